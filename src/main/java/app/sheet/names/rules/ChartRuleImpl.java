/*
 * A FormatRule subclass, also typed as ChartRule, with two constructors that fill separate field
 * pairs: a SheetModel with a FormatRange, or an untyped model with a CellRange; the other pair
 * stays null.
 */
package app.sheet.names.rules;

import app.api.cond.rules.ChartRule;
import app.api.cond.rules.FormatRule;
import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import emo.doors.CellRange;

/**
 * ChartRuleImpl of the sheet (app.sheet.names.rules).
 */
public class ChartRuleImpl extends FormatRule implements ChartRule {
    private CellRange range1;
    private Object model1;
    private FormatRange range;
    private SheetModel model;

    public ChartRuleImpl(SheetModel model, FormatRange range) {
        this.model = model;
        this.range = range;
    }

    public ChartRuleImpl(Object model, CellRange range) {
        this.model1 = model;
        this.range1 = range;
    }
}
