package app.formula;

import app.model.sheet.SheetModel;
import emo.doors.DocumentModel;

/**
 * Class formula environment used by the sheet program.
 */
public class FormulaEnvironment implements Workbook {
    /** The text of a token value: strings as they are, numbers in general format, else null. */
    public String toText(emo.doors.value.CellValue value) {
        Object v = valueOf(value);
        if (value instanceof app.sheet.formula.parse.tokens.StringCell) {
            v = ((app.sheet.formula.parse.tokens.StringCell) value).value;
        } else if (value instanceof app.sheet.formula.parse.tokens.DoubleCell) {
            v = ((app.sheet.formula.parse.tokens.DoubleCell) value).value;
        } else if (value instanceof app.sheet.formula.parse.tokens.LongCell) {
            v = ((app.sheet.formula.parse.tokens.LongCell) value).value;
        } else if (value instanceof app.sheet.formula.parse.tokens.IntegerCell) {
            v = ((app.sheet.formula.parse.tokens.IntegerCell) value).value;
        }
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof Number) {
            return emo.sheet.layout.ValueUtils.formatGeneral(((Number) v).doubleValue());
        }
        return v == null ? null : v.toString();
    }

    public SheetModel getSheet(DocumentModel dm) {
        return null;
    }
}
