package app.ss.util;

import emo.doors.CellData;
import emo.doors.DocumentModel;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class graphic util used by the sheet program.
 */
public class GraphicUtil {
    public static int getAttribute(CellData cellData, int n, int n2, int n3) {
        return 0;
    }

    public static int findAttributeIndex(CellData cellData, int n, int n2, int n3) {
        return 0;
    }

    public static void setAttribute(CellData cellData, int n, int n2, int n3, int n4) {
    }

    public static int findObjectIndex(CellData cellData, int n, int n2) {
        return 0;
    }

    public static int getSeriesAttribute(CellData cellData, int n, int n2, int n3, int n4) {
        return 0;
    }

    public static void updateLinks(CellData cellData, int n, boolean flag) {
    }

    public static void updateBounds(CellData cellData, int n, boolean flag) {
    }

    public static int readStyle(CellData cellData, int n, int n2, int n3) {
        return 0;
    }

    public static int getAttributeState(CellData cellData, int n, int n2, int n3, int n4, boolean flag) {
        return 0;
    }

    public static ISolidObject[] collectObjects(CellData cellData, int n, boolean flag) {
        return null;
    }

    public static int getGroupCount(CellData cellData, int n) {
        return 0;
    }

    public static int findAttribute(CellData cellData, int n, int n2, int n3) {
        return 0;
    }

    public static void addAttribute(CellData cellData, int n, int n2, int n3, int n4, int n5) {
    }

    public static boolean hasFlag(int n, int n2) {
        return false;
    }

    public static void setShapeAttribute(DocumentModel documentModel, int n, int n2, int n3, double d) {
    }
}
