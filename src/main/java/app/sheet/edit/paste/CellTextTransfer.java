package app.sheet.edit.paste;

import emo.system.AppContext;

/**
 * CellTextTransfer of the sheet (app.sheet.edit.paste).
 */
public class CellTextTransfer {

    public static String readText(AppContext p0, String p1, int p2, int p3, int p4, int p5, int p6) {
        return null;
    }

    public static void moveText(AppContext p0, String p1, int p2, int p3, int p4, String p5, String p6, int p7) {
    }

    public static void writeText(int p0, int p1, int p2, int p3, int p4, int p5, String p6, String p7, Object p8, boolean p9) {
    }
}
