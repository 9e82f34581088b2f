package app.common.number;

import app.core.sheet.Sheet;
import app.style.CellStyle;

/**
 * Number display.
 */
public class NumberDisplay {

    public static Object format(Sheet sheet, double d, int i, String text, boolean flag, CellStyle cellStyle) {
        return null;
    }
}
