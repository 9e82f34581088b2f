package app.formula;

import app.model.sheet.SheetModel;
import emo.doors.DocumentModel;
import emo.doors.value.CellValue;
import emo.doors.value.ErrorValue;

/**
 * Class formula environment used by the sheet program: the evaluation helper that the function
 * classes (FormulaFunctions) read their argument tokens through, on the sheet of the formula.
 */
public class FormulaEnvironment implements Workbook {
    /** The sheet of the formula being computed. */
    SheetModel sheet;
    /** The context whose error a conversion sets (an error value taken as a number). */
    CallContext owner;

    /** The value of a token: a reference gives its (first) cell's value, null for an empty cell. */
    @Override
    public Object evaluate(CellValue value) {
        if (value == null || value.getType() == 118 || value.getType() == 255) {
            return null;
        }
        Object top = value instanceof app.sheet.calc.eval.value.NumberCell
                && ((app.sheet.calc.eval.value.NumberCell) value).reference instanceof java.util.List
                ? ((app.sheet.calc.eval.value.NumberCell) value).reference // a copy of a resolved range
                : CallContext.computeTop(sheet, new CellValue[] {value});
        if (top instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) top;
            top = list.isEmpty() ? null : list.get(0);
        }
        return top;
    }

    @Override
    public Object valueOf(CellValue value) {
        return evaluate(value);
    }

    /** A reference token of this parser covers one area. */
    @Override
    public int areaCount(CellValue value) {
        return value instanceof app.sheet.formula.token.operand.RefOperand
                || value instanceof app.sheet.formula.parse.tokens.AreaRef
                || value instanceof app.sheet.formula.values.RangeRefOperand ? 1 : 0;
    }

    @Override
    public SheetModel currentModel() {
        return sheet;
    }

    @Override
    public SheetModel sheetOf(DocumentModel svi) {
        return sheet;
    }

    /** The workbook of the document (INFO reads the folder of its file). */
    @Override
    public emo.sheet.SheetBase bookOf(DocumentModel doc) {
        return (emo.sheet.SheetBase) doc.getWorkbook();
    }

    /** A value as a number; text that is no number and an error value set the error and give NaN. */
    @Override
    public double toDouble(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                // not a number: #VALUE! below
            }
        }
        if (owner != null) {
            owner.setError((short) (v instanceof ErrorValue ? ((ErrorValue) v).getCode() : 7));
        }
        return Double.NaN;
    }

    @Override
    public String textOf(CellValue value) {
        return toText(value);
    }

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
        return sheet;
    }
}
