package app.sheet.pivot.layout;

import app.model.sheet.SheetModel;
import app.model.table.PivotItem;
import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * A pivot table placed on a sheet: its data model (CellSet), its anchor cell, its page, row,
 * column and data fields and the areas of the sheet they take.
 */
public class PivotItemModel implements PivotItem, app.core.model.PivotItem {
    private CellSet model;
    private SheetModel sheet;
    private CellRange anchor = new CellRange(0, 0, 0, 0);
    private Vector dataFields = new Vector();
    private Vector pageFields = new Vector();
    private Vector rowFields = new Vector();
    private Vector columnFields = new Vector();
    private Object renderCache;
    private int[][] pageFieldMap = new int[0][];
    private CellRange pageArea = new CellRange();
    private CellRange rowArea = new CellRange();
    private CellRange columnArea = new CellRange();
    private CellRange dataArea = new CellRange();
    private final int[] selectedField = {-1, -1, -1, -1};

    public PivotItemModel() {
    }

    public PivotItemModel(CellSet model, SheetModel sheet) {
        this.model = model;
        this.sheet = sheet;
    }

    public CellSet getModel() {
        return model;
    }

    public void setModel(CellSet model) {
        this.model = model;
    }

    /** Sets the model and the sheet of the table; returns true when the model changed. */
    public boolean applyModel(CellSet model, SheetModel sheet) {
        boolean changed = this.model != model;
        this.model = model;
        if (sheet != null) {
            this.sheet = sheet;
        }
        return changed;
    }

    @Override
    public SheetModel getSheet() {
        return sheet;
    }

    @Override
    public CellRange getAnchor() {
        return anchor;
    }

    public void setAnchor(CellRange anchor) {
        this.anchor = anchor;
    }

    /** Selects the field at index in area (page, row, column or data) and its item range. */
    public void selectField(int area, int index, int first, int last) {
        selectedField[0] = area;
        selectedField[1] = index;
        selectedField[2] = first;
        selectedField[3] = last;
    }

    public int[] getSelectedField() {
        return selectedField.clone();
    }

    public Vector getDataFields() {
        return dataFields;
    }

    public Vector getPageFields() {
        return pageFields;
    }

    @Override
    public Vector getRowFields() {
        return rowFields;
    }

    @Override
    public Vector getColumnFields() {
        return columnFields;
    }

    public Object getRenderCache() {
        return renderCache;
    }

    public void setRenderCache(Object renderCache) {
        this.renderCache = renderCache;
    }

    @Override
    public int[][] getPageFieldMap() {
        return pageFieldMap;
    }

    @Override
    public CellRange getPageArea() {
        return pageArea;
    }

    @Override
    public CellRange getRowArea() {
        return rowArea;
    }

    @Override
    public CellRange getColumnArea() {
        return columnArea;
    }

    @Override
    public CellRange getDataArea() {
        return dataArea;
    }

    public void setAreas(CellRange pageArea, CellRange rowArea, CellRange columnArea, CellRange dataArea) {
        this.pageArea = pageArea;
        this.rowArea = rowArea;
        this.columnArea = columnArea;
        this.dataArea = dataArea;
    }

    /** The row field at position index of the row area (level is ignored for flat layouts). */
    public PivotField getRowFieldAt(int index, int level) {
        return index >= 0 && index < rowFields.size() ? (PivotField) rowFields.get(index) : null;
    }

    public PivotField getColumnFieldAt(int index, int level) {
        return index >= 0 && index < columnFields.size() ? (PivotField) columnFields.get(index) : null;
    }

    /**
     * The items a click hits: value carries the item index in its low 32 bits; a negative index
     * hits none. mode is the view's selection mode and does not change the result here.
     */
    public int[] getHitItems(long value, int mode) {
        int index = (int) value;
        return index >= 0 ? new int[] {index} : new int[0];
    }

    private int pressedColumn = -1;
    private int pressedRow = -1;

    /** Shows the filter button at col, row of the table (relative to its anchor) as pressed. */
    public void paintFilterButton(int col, int row) {
        pressedColumn = col;
        pressedRow = row;
    }

    public int[] getPressedButton() {
        return new int[] {pressedColumn, pressedRow};
    }

    /** Index of the row field shown at row, col of the row area, or -1. */
    @Override
    public Object getRowElementAt(int row, int col, boolean header) {
        int index = col - rowArea.getStartColumn();
        return rowArea.contains(row, col) && index < rowFields.size() ? index : -1;
    }

    /** Index of the column field shown at row, col of the column area, or -1. */
    @Override
    public Object getColumnElementAt(int row, int col, boolean header) {
        int index = row - columnArea.getStartRow();
        return columnArea.contains(row, col) && index < columnFields.size() ? index : -1;
    }
}
