/*
 * A FormatRule subclass, also typed as RowHeaderRule, with two constructors that fill separate
 * field pairs: a SheetModel with a FormatRange, or an untyped model with a CellRange; the pair not
 * passed stays null.
 */
package app.sheet.names.rules;

import app.api.cond.rules.FormatRule;
import app.api.cond.rules.RowHeaderRule;
import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import emo.doors.CellRange;

/**
 * RowHeaderRuleImpl of the sheet (app.sheet.names.rules).
 */
public class RowHeaderRuleImpl extends FormatRule implements RowHeaderRule {
    private CellRange range1;
    private Object model1;
    private FormatRange range;
    private SheetModel model;

    public RowHeaderRuleImpl(SheetModel model, FormatRange range) {
        this.model = model;
        this.range = range;
    }

    public RowHeaderRuleImpl(Object model, CellRange range) {
        this.model1 = model;
        this.range1 = range;
    }
}
