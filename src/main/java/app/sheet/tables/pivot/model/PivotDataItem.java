package app.sheet.tables.pivot.model;

import app.model.sheet.Workbook;
import app.pivot.field.PivotField;
import java.util.Vector;

/**
 * PivotDataItem of the sheet (app.sheet.tables.pivot.model).
 */
public class PivotDataItem {
    private Workbook book;
    public int id;
    public int Otherwise;
    private int index;
    private Object sourceObject;
    private int dataType;
    private Object format;
    private PivotFieldItem[] items;
    private String name;
    private int[] pageSelection;
    private int subtotalType;
    private int selectedIndex;

    public PivotDataItem(int index, Workbook book) {
        this.index = index;
        this.book = book;
    }

    public int getIndex() {
        return index;
    }

    public int save(Workbook p0) {
        // GEN
        return 0;
    }

    public Object getSourceObject() {
        return sourceObject;
    }

    public static Vector findViews(Object p0, Object p1) {
        // GEN
        return null;
    }

    public boolean canGroupByRange() {
        // GEN
        return false;
    }

    public int getDataType() {
        return dataType;
    }

    public Object getFormat() {
        return format;
    }

    public PivotFieldItem[] getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int[] getPageSelection() {
        return pageSelection;
    }

    public void setPageSelection(PivotField[] p0) {
        this.pageSelection = p0;
    }

    public int getSubtotalType() {
        return subtotalType;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int p0) {
        this.selectedIndex = p0;
    }
}
