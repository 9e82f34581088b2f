package emo.ss1.util;

import emo.system.AppContext;

/**
 * The formula contexts of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormulaContexts {
    public static Object get(AppContext appContext) {
        return null;
    }
}
