package emo.ss.dialog.format;

import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * The format dialog helper class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class FormatDialogHelper {
    public static void sameNumberFormat(CellStyle cellStyle1, CellStyle cellStyle2) {
    }

    public static void sameAlignment(CellStyle cellStyle1, CellStyle cellStyle2) {
    }

    public static void sameFont(CellStyle cellStyle1, CellStyle cellStyle2) {
    }

    public static void sameBorder(CellStyle cellStyle1, CellStyle cellStyle2) {
    }

    public static void sameFill(CellStyle cellStyle1, CellStyle cellStyle2) {
    }

    public static void sameProtection(CellStyle cellStyle1, CellStyle cellStyle2) {
    }

    public static void registerStyle(Workbook workbook, CellStyle cellStyle, String text) {
    }

    public static CellStyle mergeStyle(CellStyle cellStyle, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        return null;
    }
}
