package emo.doors.value;

/**
 * An error value: a formula token and a result whose type code is the error code, 7 to 13
 * (#VALUE!, #DIV/0!, #N/A, #NULL!, #NAME?, #NUM!, #REF!: the numbering of FormulaFunctions). The shared instances are those of
 * {@link CellValue#CELL_7_13}.
 */
public class ErrorValue extends CellValue {

    public ErrorValue(short code) {
        super(code, false);
    }

    /** The shared error value of a code (other codes give #VALUE!). */
    public static ErrorValue of(int code) {
        return (ErrorValue) CellValue.errorOf(code);
    }

    /** The shared error value of a code given as an object (a number), or #VALUE!. */
    public static ErrorValue of(Object code) {
        return of(code instanceof Number ? ((Number) code).intValue() : 7);
    }

    /** The text of an error code, such as "#REF!", or null when the code is no error. */
    public static String getErrorText(short code) {
        return code >= 7 && code <= 13 ? CellValue.getText(code) : null;
    }
}
