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
    /** The sheet of the last evaluation: the reference results are read on it. */
    public app.model.sheet.SheetModel sheet;

    public static Object formatValue(Object element) {
        return null;
    }

    public void reset() {
    }

    /** The plain value of a result token: Double, String, Boolean, or the error token itself. */
    public Object toObject(CellValue cell) {
        return cell == null ? null : CallContext.compute(sheet, new CellValue[]{cell});
    }

    /** The values of an area result on the sheet of the last evaluation, row by row. */
    public CellValue resolveRange(RangeCell result) {
        if (result == null) {
            return null;
        }
        Object values = CallContext.areaValues(sheet, result);
        if (!(values instanceof CallContext.AreaValues)) {
            return null;
        }
        CallContext.AreaValues area = (CallContext.AreaValues) values;
        app.sheet.formula.values.MatrixCell matrix = new app.sheet.formula.values.MatrixCell(area.rows, area.cols);
        for (int r = 0; r < area.rows; r++) {
            for (int c = 0; c < area.cols; c++) {
                matrix.set(r, c, area.at(r, c));
            }
        }
        return matrix;
    }

    public CellValue toMatrix(CellValue result) {
        return null;
    }

    /** Decodes length bytes from offset in the named charset (UTF-8 when it is unknown). */
    public static String decodeString(String encoding, byte[] bytes, int offset, int length) {
        try {
            return new String(bytes, offset, length, encoding == null ? "UTF-8" : encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes, offset, length, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
