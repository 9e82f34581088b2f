package app.format;

import app.core.sheet.Sheet;
import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * Class cell formatter used by the sheet program.
 */
public class CellFormatter {

    /** The text a value shows in a cell, with the width the cell gives it. */
    public static class Result {
        private final String text;
        private final int width;

        public Result(String text, int width) {
            this.text = text;
            this.width = width;
        }

        public String getText() {
            return text;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Formats value (of the given type code) with the number format formatCode: a number goes
     * through the format's first section as a decimal pattern ("General" or an unreadable code
     * gives the plain number), any other value its own text. sheet, style and localized are kept
     * for formats that need them; an empty text means the caller uses its own.
     */
    public static Result format(int type, Object value, int formatIndex, String formatCode, Object sheet,
            Object style, int width, boolean localized) {
        if (value == null) {
            return new Result("", width);
        }
        String text = null;
        if (value instanceof Number && formatCode != null && formatCode.length() > 0
                && !"General".equalsIgnoreCase(formatCode)) {
            String section = formatCode.split(";", -1)[0].replace("\"", "");
            try {
                text = new java.text.DecimalFormat(section).format(((Number) value).doubleValue());
            } catch (IllegalArgumentException e) {
                text = null;
            }
        }
        if (text == null) {
            if (value instanceof Double && ((Double) value) == Math.rint((Double) value)
                    && !Double.isInfinite((Double) value)
                    && (Double) value >= Long.MIN_VALUE && (Double) value < Long.MAX_VALUE) {
                text = String.valueOf(((Double) value).longValue());
            } else {
                text = String.valueOf(value);
            }
        }
        return new Result(text, width);
    }
    public static emo.doors.undo.Edit format(Workbook workbook, Sheet sheet, int currentRow, int currentCol, int endRow, int endCol, CellStyle style, int flags) {
        return null;
    }
}
