package app.formula;

import app.sheet.calc.eval.value.RangeCell;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.value.CellValue;

/**
 * Class eval engine used by the sheet program.
 */
public class EvalEngine {
    public FormulaEvaluator owner;
    public String resultText;

    public static Object formatValue(Object element) {
        return null;
    }

    public void reset() {
    }

    public Object toObject(CellValue cell) {
        return null;
    }

    public CellValue resolveRange(RangeCell result) {
        return null;
    }

    public CellValue toMatrix(CellValue result) {
        return null;
    }

    public void decodeString(String stringValue, byte[] bytes, int n, int n2) {
    }
}
