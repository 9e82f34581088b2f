/*
 * A FormatRule subclass, also typed as ShapeRule, with two constructors that fill separate field
 * pairs: a SheetModel with a FormatRange, or an untyped model with a CellRange; the other pair
 * stays null.
 */
package app.sheet.names.rules;

import app.api.cond.rules.FormatRule;
import app.api.cond.rules.ShapeRule;
import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import emo.doors.CellRange;

/**
 * ShapeRuleImpl of the sheet (app.sheet.names.rules).
 */
public class ShapeRuleImpl extends FormatRule implements ShapeRule {
    private CellRange range1;
    private Object model1;
    private FormatRange range;
    private SheetModel model;

    public ShapeRuleImpl(SheetModel model, FormatRange range) {
        this.model = model;
        this.range = range;
    }

    public ShapeRuleImpl(Object model, CellRange range) {
        this.model1 = model;
        this.range1 = range;
    }
}
