package app.sheet.formula;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.formula.token.ExcelNumCell;
import app.style.CellStyle;
import emo.doors.value.CellValue;

/**
 * Gives the number that a defined name stands for: a name defined as a number (Rate = 0.05) or
 * as a single cell holding a number. Anything else gives NaN.
 */
public class NameEvaluator {

    private CellStyle style;

    public NameEvaluator() {
    }

    /** The style of the cell the last name pointed at, or null. */
    public CellStyle getStyle() {
        return style;
    }

    public double parseNumber(String text, SheetModel model, int row, int col) {
        style = null;
        // A plain number (a criterion such as "6") is its own value; names are looked up below.
        if (text != null && text.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return Double.parseDouble(text.trim());
        }
        if (text == null || model == null || model.getWorkbook() == null) {
            return Double.NaN;
        }
        Formula named = model.getWorkbook().getNamedFormula(model, text.trim());
        if (named == null || named.getTokens() == null || named.getTokens().length != 1) {
            return Double.NaN;
        }
        CellValue token = named.getTokens()[0];
        if (token instanceof ExcelNumCell) {
            return ((ExcelNumCell) token).value;
        }
        if (token instanceof NumberCell) {
            NumberCell ref = (NumberCell) token;
            Object value = model.getCellValue(ref.row, ref.col);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
        }
        return Double.NaN;
    }
}
