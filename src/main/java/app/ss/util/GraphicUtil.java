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

    /**
     * The style word {@code n2} of attribute group {@code n} of the chart at row {@code rowIndex} of
     * a data block (a chart template's chart sheet, or a sheet's chart data); 0 when none is kept.
     * For 196608/16209 it is the chart's type in the high 16 bits and its subtype in the low 16.
     */
    public static int readStyle(CellData sheet, int rowIndex, int n, int n2) {
        java.util.Map<Integer, Integer> styles = styles(sheet, rowIndex, n, false);
        Integer style = styles == null ? null : styles.get(n2);
        return style == null ? 0 : style;
    }

    /** The style words of group n of the chart at a row of the data block, by attribute. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Integer, Integer> styles(CellData data, int row, int n, boolean make) {
        if (data == null || row < 0) {
            return null;
        }
        Object kept = data.getProperty(row, n);
        if (!(kept instanceof java.util.Map) && make) {
            kept = new java.util.HashMap<Integer, Integer>();
            data.setProperty(row, n, kept);
        }
        return kept instanceof java.util.Map ? (java.util.Map<Integer, Integer>) kept : null;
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

    /**
     * Keeps the style word n3 of attribute group n2 of the chart n (its row) in the chart data of
     * objectValue (a sheet, whose chart data is its data block, or a data block); read back by
     * {@link #readStyle}. A chart not yet placed (n below 0) has no row, so nothing is kept.
     */
    public static void writeStyle(Object objectValue, int n, int n2, int n3, int graphicStyle) {
        CellData data = objectValue instanceof CellData ? (CellData) objectValue
                : objectValue instanceof app.model.sheet.SheetModel
                        ? ((app.model.sheet.SheetModel) objectValue).getCellData() : null;
        java.util.Map<Integer, Integer> styles = styles(data, n, n2, true);
        if (styles != null) {
            styles.put(n3, graphicStyle);
        }
    }

    public static int findStyleIndex(Object objectValue, int n, int n2) {
        return 0;
    }
}
