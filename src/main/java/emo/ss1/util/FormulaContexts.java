package emo.ss1.util;

import emo.system.AppContext;

/**
 * The class type of FormulaContexts.
 */
public class FormulaContexts {
    public static Object get(AppContext appContext) {
        return null;
    }
}
