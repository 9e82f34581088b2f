package app.cell.data;

import app.core.sheet.Sheet;

/**
 * Comment store.
 */
public class CommentStore {

    public static Object deleteComments(Sheet sheet, int i, int i2, int i3, int i4, int i5) {
        return null;
    }

    public static boolean isMarkedCell(Sheet sheet, int i, int i2) {
        return false;
    }

    public static boolean hasComments(Sheet sheet) {
        return false;
    }
}
