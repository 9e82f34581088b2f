package app.doc.model;

/**
 * Named range.
 */
public class NamedRange {

    private String formula;

    public String getFormula() {
        return formula;
    }
}
