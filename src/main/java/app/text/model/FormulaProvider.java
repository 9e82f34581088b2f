package app.text.model;

import app.calc.cell.FormulaCell;

/**
 * A copied cell text that may be a formula.
 */
public class FormulaProvider implements FormulaCell {

    private final String text;
    private final boolean formula;

    public FormulaProvider(String text, boolean formula) {
        this.text = text;
        this.formula = formula;
    }

    @Override
    public String getText() {
        return text;
    }

    /** Whether the text is a formula rather than a value. */
    public boolean isFormula() {
        return formula;
    }
}
