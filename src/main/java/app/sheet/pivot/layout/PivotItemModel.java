package app.sheet.pivot.layout;

import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.table.HeaderCell;
import app.model.table.PivotItem;
import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * PivotItemModel of the sheet (app.sheet.pivot.layout).
 */
public class PivotItemModel implements PivotItem, PivotItem {
    private CellSet model;
    private CellRange anchor;
    private Object dataFields;
    private Object renderCache;
    private Vector pageFields;
    private Object columnFields;
    private Object rowFields;
    private CellRange dataArea;
    private int[][] pageFieldMap;
    private CellRange rowArea;
    private HeaderLayout rowLayout;
    private CellRange columnArea;
    private HeaderLayout columnLayout;
    private CellRange pageArea;
    private Object sheet;
    private CellRange area;

    public CellSet getModel() {
        return model;
    }

    public CellRange getAnchor() {
        return anchor;
    }

    public void selectField(int p0, int p1, int p2, int p3) {
        // GEN
        
    }

    public boolean applyModel(CellSet p0, SheetModel p1) {
        // GEN
        return false;
    }

    public Object getDataFields() {
        return dataFields;
    }

    public Object getRenderCache() {
        return renderCache;
    }

    public Vector getPageFields() {
        return pageFields;
    }

    public Object getColumnFields() {
        return columnFields;
    }

    public Object getRowFields() {
        return rowFields;
    }

    public CellRange getDataArea() {
        return dataArea;
    }

    public int[][] getPageFieldMap() {
        return pageFieldMap;
    }

    public PivotField getRowElementAt(int p0, int p1, boolean p2) {
        // GEN
        return null;
    }

    public PivotField getRowFieldAt(int p0, int p1) {
        // GEN
        return null;
    }

    public CellRange getRowArea() {
        return rowArea;
    }

    public HeaderLayout getRowLayout() {
        return rowLayout;
    }

    public PivotField getColumnElementAt(int p0, int p1, boolean p2) {
        // GEN
        return null;
    }

    public PivotField getColumnFieldAt(int p0, int p1) {
        // GEN
        return null;
    }

    public CellRange getColumnArea() {
        return columnArea;
    }

    public HeaderLayout getColumnLayout() {
        return columnLayout;
    }

    public CellRange getPageArea() {
        return pageArea;
    }

    public void setModel(CellSet p0) {
        this.model = p0;
    }

    public int[] getHitItems(long p0, Object p1) {
        // GEN
        return null;
    }

    public Object getSheet() {
        return sheet;
    }

    public int getIndexIn(SheetModel p0) {
        // GEN
        return 0;
    }

    public CellRange getArea() {
        return area;
    }

    public void paintFilterButton(Object p0, Object p1) {
        // GEN
        
    }

    public HeaderCell getColumnCellAt(int p0, int p1, int p2) {
        // GEN
        return null;
    }

    public HeaderCell getRowCellAt(int p0, int p1, int p2) {
        // GEN
        return null;
    }
}
