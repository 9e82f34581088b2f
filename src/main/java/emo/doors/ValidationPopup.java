package emo.doors;

import app.format.style.PatternInfo;
import app.style.CellFormat;
import app.style.CellStyle;
import app.style.FormatBuilder;
import app.style.border.BorderSettings;

/**
 * The validation popup of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface ValidationPopup {
    default void setShowing(boolean flag) {
    }

    default void setPending(boolean flag) {
    }

    /** A style of the parts the switches include: the number format, alignment and font of the cell format, the borders and the fill. */
    static CellStyle createStyle(Object value, boolean number, boolean alignment, boolean font, boolean border, boolean pattern, boolean protection, CellFormat cellFormat, BorderSettings borderSettings, FormatBuilder formatBuilder, PatternInfo patternInfo) {
        CellStyle style = new CellStyle(value);
        if (number) {
            style.formatIndex = formatBuilder.getIndex();
            style.hasFormatIndex = true;
        }
        if (alignment) {
            style.horizontalAlign = cellFormat.getAlignment();
        }
        if (font) {
            style.bold = cellFormat.getBold() == 1;
            style.italic = cellFormat.getItalic() == 1;
            style.fontSize = cellFormat.getFontSize();
            style.underline = cellFormat.getUnderlineType();
        }
        if (border) {
            style.setBorders(borderSettings);
        }
        if (pattern) {
            style.setFromPattern(patternInfo);
        }
        return style;
    }

    default void setVisible(boolean flag) {
    }
}
