package app.sheet.formula;

/**
 * NameEvaluatorImpl of the sheet (app.sheet.formula).
 */
public class NameEvaluatorImpl extends NameEvaluator {

    public NameEvaluatorImpl() {

    }
}
