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

    static CellStyle createStyle(Object value, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, CellFormat cellFormat, BorderSettings borderSettings, FormatBuilder formatBuilder, PatternInfo patternInfo) {
        return null;
    }

    default void setVisible(boolean flag) {
    }
}
