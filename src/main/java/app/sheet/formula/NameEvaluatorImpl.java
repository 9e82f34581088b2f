package app.sheet.formula;

/**
 * The name evaluator that FormulaEvaluator uses; names are looked up in the workbook of the sheet.
 */
public class NameEvaluatorImpl extends NameEvaluator {

    public NameEvaluatorImpl() {
    }
}
