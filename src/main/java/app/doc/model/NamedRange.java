package app.doc.model;

import app.model.sheet.Formula;

/**
 * A defined name and the formula (range reference) it stands for.
 */
public class NamedRange {

    private final String name;
    private final Formula formula;

    public NamedRange(String name, Formula formula) {
        this.name = name;
        this.formula = formula;
    }

    public String getName() {
        return name;
    }

    public Formula getFormula() {
        return formula;
    }

    /** The formula as text (the range address after "="), or null. */
    public String getFormulaText() {
        return formula == null ? null : formula.toString();
    }
}
