/*
 * Builds the formula evaluator, reference helper and evaluation/recalculation objects for one
 * context and links them both ways; EditorContextAccess stores one per AppContext.
 */
package emo.sheet.layout;

import app.sheet.formula.FormulaEvaluator;
import app.formula.CallContext;
import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;

class EditorContext {
    
    FormulaEvaluator model;
    FormulaRefUtil helper;
    CallContext controller;
    FormulaCalculator dispatcher;
    RecalcEngine view;
    RangeTracker panel;
    
    /**
     * Creates the parts of the context and links them to each other.
     */
    EditorContext() {
        model = new FormulaEvaluator();
        helper = new FormulaRefUtil();
        controller = new CallContext(model);
        dispatcher = new FormulaCalculator(controller);
        // The calculator needs the call context to be built, so the back-link is set afterwards.
        controller.setCalculator(dispatcher);
        panel = new RangeTracker();
        view = new RecalcEngine(dispatcher, panel);
        // Calculator and tracker exist before the engine, so both get it through setters.
        dispatcher.setConfig(view);
        panel.setRecalcEngine(view);
    }
}
