package app.sheet.edit.paste;

/**
 * CellMoveHelper of the sheet (app.sheet.edit.paste).
 */
public class CellMoveHelper {

    public static void move(Object p0, Object p1, boolean p2, boolean p3, boolean p4) {
    }
}
