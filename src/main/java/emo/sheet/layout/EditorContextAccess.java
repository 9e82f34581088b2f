package emo.sheet.layout;

import app.sheet.formula.FormulaEvaluator;
import app.formula.CallContext;
import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;

import emo.system.AppContext;

/**
 * Every getter reads from one EditorContext stored per AppContext, so objects from different
 * getters are the same ones wired together in its constructor.
 */
public class EditorContextAccess {
    
    /** The window this access object was made for by {@link #of}. */
    private AppContext app;

    /** An access object bound to one program window. */
    public static EditorContextAccess of(AppContext app) {
        EditorContextAccess access = new EditorContextAccess();
        access.app = app;
        return access;
    }

    /** Drops the recalculation state of the window (its formula context stays). */
    public void refresh() {
        if (app != null) {
            getView(app).resetState();
        }
    }

    /**
     * Reads the context stored in the given <code>app</code>, creating and
     * storing a new one on first use.
     * 
     * @param app the <code>AppContext</code> instance
     * @return the context instance
     */
    private static EditorContext getEditorContext(AppContext app) {
        // The context is created on the first request and stored under its class key. Later calls
        // with the same app get that same instance, and each AppContext has its own.
        EditorContext env = app.getComponent(EditorContext.class);
        if (env == null) {
            env = new EditorContext();
            app.putComponent(EditorContext.class, env);
        }
        return env;
    }
    
    /**
     * Gets the model.
     */
    public static FormulaEvaluator getModel(AppContext app) {
        return getEditorContext(app).model;
    }
    
    /**
     * Gets the controller.
     */
    public static CallContext getController(AppContext app) {
        return getEditorContext(app).controller;
    }
    
    /**
     * Gets the dispatcher.
     */
    public static FormulaCalculator getDispatcher(AppContext app) {
        return getEditorContext(app).dispatcher;
    }
    
    /**
     * Gets the view.
     */
    public static RecalcEngine getView(AppContext app) {
        return getEditorContext(app).view;
    }
    
    /**
     * Gets the helper.
     */
    public static FormulaRefUtil getHelper(AppContext app) {
        return getEditorContext(app).helper;
    }
    
    /**
     * Gets the panel.
     */
    public static RangeTracker getPanel(AppContext app) {
        return getEditorContext(app).panel;
    }
}
