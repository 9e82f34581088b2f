package emo.ss1.util;

import emo.system.AppContext;

/**
 * The formula contexts of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormulaContexts {
    private static final java.util.Map<AppContext, app.formula.FormulaRefUtil> contexts = new java.util.HashMap<>();

    /** The token reader and writer of an application context, made on first use. */
    public static synchronized app.formula.FormulaRefUtil get(AppContext appContext) {
        return contexts.computeIfAbsent(appContext, k -> new app.formula.FormulaRefUtil());
    }
}
