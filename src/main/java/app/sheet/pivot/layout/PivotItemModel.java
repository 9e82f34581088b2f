package app.sheet.pivot.layout;

import app.model.sheet.SheetModel;
import app.model.table.PivotItem;
import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * PivotItemModel of the sheet (app.sheet.pivot.layout).
 */
public class PivotItemModel implements PivotItem, app.core.model.PivotItem {
    private CellSet model;
    private CellRange anchor;
    private Object dataFields;
    private Object renderCache;
    private Vector pageFields;
    private Object columnFields;
    private Object rowFields;
    private Object dataArea;
    private int[][] pageFieldMap;
    private CellRange rowArea;
    private Object rowLayout;
    private CellRange columnArea;
    private Object columnLayout;
    private Object pageArea;

    public Object getModel() {
        return model;
    }

    public CellRange getAnchor() {
        return anchor;
    }

    public void selectField(int p0, int p1, int p2, int p3) {
    }

    public boolean applyModel(CellSet p0, SheetModel p1) {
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

    public Object getDataArea() {
        return dataArea;
    }

    public int[][] getPageFieldMap() {
        return pageFieldMap;
    }

    public Object getRowElementAt(int p0, int p1, boolean p2) {
        return null;
    }

    public PivotField getRowFieldAt(int p0, int p1) {
        return null;
    }

    public CellRange getRowArea() {
        return rowArea;
    }

    public Object getRowLayout() {
        return rowLayout;
    }

    public Object getColumnElementAt(int p0, int p1, boolean p2) {
        return null;
    }

    public PivotField getColumnFieldAt(int p0, int p1) {
        return null;
    }

    public CellRange getColumnArea() {
        return columnArea;
    }

    public Object getColumnLayout() {
        return columnLayout;
    }

    public Object getPageArea() {
        return pageArea;
    }

    public void setModel(CellSet p0) {
        this.model = p0;
    }
}
