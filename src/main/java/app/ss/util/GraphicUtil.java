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
    public static int getAttribute(CellData data, int chartIndex, int group, int attribute) {
        return 0;
    }

    public static int findAttributeIndex(CellData data, int chartIndex, int group, int attribute) {
        return 0;
    }

    public static void setAttribute(CellData dataSource, int pointer, int group, int attribute, int value) {
    }

    public static int findObjectIndex(CellData data, int chartIndex, int n) {
        return 0;
    }

    public static int getSeriesAttribute(CellData data, int chartIndex, int group, int series, int attribute) {
        return 0;
    }

    public static void updateLinks(CellData dataSource, int pointer, boolean flag) {
    }

    public static void updateBounds(CellData dataSource, int pointer, boolean flag) {
    }

    /**
     * The style word {@code attribute} of group {@code group} of the chart at row {@code rowIndex} of
     * a data block (a chart template's chart sheet, or a sheet's chart data); 0 when none is kept.
     * For 196608/16209 it is the chart's type in the high 16 bits and its subtype in the low 16.
     */
    public static int readStyle(CellData sheet, int rowIndex, int group, int attribute) {
        java.util.Map<Integer, Integer> styles = styles(sheet, rowIndex, group, false);
        Integer style = styles == null ? null : styles.get(attribute);
        return style == null ? 0 : style;
    }

    /** The style words of a group of the chart at a row of the data block, by attribute. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Integer, Integer> styles(CellData data, int row, int group, boolean make) {
        if (data == null || row < 0) {
            return null;
        }
        Object kept = data.getProperty(row, group);
        if (!(kept instanceof java.util.Map) && make) {
            kept = new java.util.HashMap<Integer, Integer>();
            data.setProperty(row, group, kept);
        }
        return kept instanceof java.util.Map ? (java.util.Map<Integer, Integer>) kept : null;
    }

    public static int getAttributeState(CellData dataSource, int pointer, int group, int index, int attribute, boolean flag) {
        return 0;
    }

    public static ISolidObject[] collectObjects(CellData dataSource, int pointer, boolean flag) {
        return null;
    }

    public static int getGroupCount(CellData data, int chartIndex) {
        return 0;
    }

    public static int findAttribute(CellData dataSource, int pointer, int group, int index) {
        return 0;
    }

    public static void addAttribute(CellData dataSource, int pointer, int group, int index, int attribute, int value) {
    }

    public static boolean hasFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }

    public static void setShapeAttribute(DocumentModel binder, int objectId, int group, int attribute, double value) {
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
     * Keeps the style word {@code attribute} of group {@code group} of the chart {@code chartRow} (its row) in the chart data of
     * objectValue (a sheet, whose chart data is its data block, or a data block); read back by
     * {@link #readStyle}. A chart not yet placed (chartRow below 0) has no row, so nothing is kept.
     */
    public static void writeStyle(Object objectValue, int chartRow, int group, int attribute, int graphicStyle) {
        CellData data = objectValue instanceof CellData ? (CellData) objectValue
                : objectValue instanceof app.model.sheet.SheetModel
                        ? ((app.model.sheet.SheetModel) objectValue).getCellData() : null;
        java.util.Map<Integer, Integer> styles = styles(data, chartRow, group, true);
        if (styles != null) {
            styles.put(attribute, graphicStyle);
        }
    }

    public static int findStyleIndex(Object objectValue, int chartId, int group) {
        return 0;
    }
}
