package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.FillState;
import app.persist.DataStream;
import java.util.Vector;

/**
 * Filter item.
 */
public class FilterItem {

    public boolean definition;
    public Object record;
    private SheetModel sheetModel;

    private Object document;
    private QueryDefinition queryDefinition;
    private int[] bounds;
    private Object sheet;
    private int[] range;
    private Vector removedKeys;
    private Object sheetId;
    private String[] keyValues;
    private int[] rowStates;
    private FillState sortState;
    private int[] area;

    public FilterItem(SheetModel sheetModel, int n) {
        this.sheetModel = sheetModel;
    }

    public Object getDocument() {
        return document;
    }

    public QueryDefinition getQueryDefinition() {
        return queryDefinition;
    }

    public int[] getBounds() {
        return bounds;
    }

    public Object getSheet() {
        return sheet;
    }

    public int[] getRange() {
        return range;
    }

    public Object getDefinition() {
        return definition;
    }

    public Vector getRemovedKeys() {
        return removedKeys;
    }

    public Object getSheetId() {
        return sheetId;
    }

    public String[] getKeyValues() {
        return keyValues;
    }

    public int[] getRowStates() {
        return rowStates;
    }

    public SheetModel getSheetModel() {
        return sheetModel;
    }

    public void setRefreshInterval(int i, boolean flag) {
    }

    public void bind(int i, Object value, int i2, int i3) {
    }

    public boolean toggle(int i, int i2) {
        return false;
    }

    public void setSortState(FillState fillState) {
        this.sortState = fillState;
    }

    public int[] getArea() {
        return area;
    }

    public boolean matches(int i, int i2, int i3, int i4) {
        return false;
    }

    public void reset() {
    }

    public Object getRecord() {
        return record;
    }

    public void write(DataStream dataStream) {
    }

    public void setTarget(Workbook workbook, SheetModel sheetModel) {
    }

    public void clear() {
    }

    public void replaceFormat(int i, int i2) {
    }

    public int countRows(int i, int i2) {
        return 0;
    }

    public int countColumns(int i, int i2) {
        return 0;
    }

    public int countRect(int i, int i2, int i3, int i4) {
        return 0;
    }

    public int countRectAlt(int i, int i2, int i3, int i4) {
        return 0;
    }

    public void mergeRows(int i, int i2) {
    }

    public void mergeColumns(int i, int i2) {
    }

    public void updateRect(int i, int i2, int i3, int i4) {
    }

    public void clipRect(int i, int i2, int i3, int i4) {
    }

    public boolean overlaps(int i, int i2, int i3, int i4) {
        return false;
    }

    public boolean contains(int i, int i2) {
        return false;
    }

    public void setRange(int[] ints) {
        this.range = ints;
    }
}
