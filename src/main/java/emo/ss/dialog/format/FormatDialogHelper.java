package emo.ss.dialog.format;

import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * The format dialog helper class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class FormatDialogHelper {
    /** Whether the two styles have the same number format. */
    public static boolean sameNumberFormat(CellStyle a, CellStyle b) {
        return java.util.Objects.equals(a.numberFormat, b.numberFormat) && a.formatIndex == b.formatIndex;
    }

    /** Whether the two styles align, indent, rotate and wrap alike. */
    public static boolean sameAlignment(CellStyle a, CellStyle b) {
        return a.horizontalAlign == b.horizontalAlign && a.verticalAlign == b.verticalAlign && a.indent == b.indent
                && a.rotation == b.rotation && a.wrapText == b.wrapText && a.verticalText == b.verticalText;
    }

    /** Whether the two styles have the same font. */
    public static boolean sameFont(CellStyle a, CellStyle b) {
        return java.util.Objects.equals(a.fontName, b.fontName) && a.fontSize == b.fontSize && a.bold == b.bold
                && a.italic == b.italic && a.underline == b.underline && a.fontStyle == b.fontStyle
                && java.util.Objects.equals(a.fontColor, b.fontColor);
    }

    /** Whether the two styles have the same borders. */
    public static boolean sameBorder(CellStyle a, CellStyle b) {
        return a.topType == b.topType && a.bottomType == b.bottomType && a.leftType == b.leftType && a.rightType == b.rightType
                && java.util.Objects.equals(a.topColor, b.topColor) && java.util.Objects.equals(a.bottomColor, b.bottomColor)
                && java.util.Objects.equals(a.leftColor, b.leftColor) && java.util.Objects.equals(a.rightColor, b.rightColor);
    }

    /** Whether the two styles have the same fill. */
    public static boolean sameFill(CellStyle a, CellStyle b) {
        return a.getFillPattern() == b.getFillPattern() && a.getFillColor() == b.getFillColor() && a.fillIndex == b.fillIndex;
    }

    /** Whether the two styles protect alike. */
    public static boolean sameProtection(CellStyle a, CellStyle b) {
        return a.locked == b.locked;
    }

    public static void registerStyle(Workbook workbook, CellStyle cellStyle, String text) {
    }

    public static CellStyle mergeStyle(CellStyle cellStyle, boolean keepNumberFormat, boolean keepAlignment, boolean keepFont, boolean keepBorder, boolean keepFill, boolean keepProtection) {
        return null;
    }
}
