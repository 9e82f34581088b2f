package app.ss.util;

import emo.doors.CellData;
import emo.doors.DataTable;
import emo.doors.DocumentModel;
import emo.doors.DoorsSheet;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class graphic util used by the sheet program.
 */
public class GraphicUtil {
    public static int getAttribute(CellData data, int chartIndex, int n, int n2) {
        return 0;
    }

    public static int findAttributeIndex(CellData data, int chartIndex, int n, int n2) {
        return 0;
    }

    public static void setAttribute(CellData dataSource, int pointer, int n, int n2, int linkDst) {
    }

    public static int findObjectIndex(CellData data, int chartIndex, int n) {
        return 0;
    }

    public static int getSeriesAttribute(CellData data, int chartIndex, int n, int n2, int n3) {
        return 0;
    }

    public static void updateLinks(CellData dataSource, int pointer, boolean flag) {
    }

    public static void updateBounds(CellData dataSource, int pointer, boolean flag) {
    }

    public static int readStyle(CellData sheet, int rowIndex, int n, int n2) {
        return 0;
    }

    public static int getAttributeState(CellData dataSource, int pointer, int n, int n2, int n3, boolean flag) {
        return 0;
    }

    public static ISolidObject[] collectObjects(CellData dataSource, int pointer, boolean flag) {
        return null;
    }

    public static int getGroupCount(CellData data, int chartIndex) {
        return 0;
    }

    public static int findAttribute(CellData dataSource, int pointer, int n, int n2) {
        return 0;
    }

    public static void addAttribute(CellData dataSource, int pointer, int n, int n2, int n3, int n4) {
    }

    public static boolean hasFlag(int n, int n2) {
        return (n & n2) != 0;
    }

    public static void setShapeAttribute(DocumentModel binder, int objectId, int n, int n2, double d) {
    }

    public static ISolidObject[] getRangeObjects(int dataId, int rangeId, boolean flag) {
        return null;
    }

    public static ISolidObject[] getObjectsForId(DataTable dataTable, int id, boolean flag) {
        return null;
    }

    public static ISolidObject[] getObjects(CellData cellData, int dataPointer) {
        return null;
    }

    public static DoorsSheet getObjectSheet(CellData cellData, int dataPointer) {
        return null;
    }

    public static void writeStyle(Object objectValue, int n, int n2, int n3, int graphicStyle) {
    }

    public static int findStyleIndex(Object objectValue, int n, int n2) {
        return 0;
    }
}
