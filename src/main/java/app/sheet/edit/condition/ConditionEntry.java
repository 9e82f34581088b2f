package app.sheet.edit.condition;

import app.model.sheet.Formula;

/**
 * ConditionEntry of the sheet (app.sheet.edit.condition).
 */
public class ConditionEntry {
    private Formula formula;

    public void setFormula(Formula p0) {
        this.formula = p0;
    }
}
