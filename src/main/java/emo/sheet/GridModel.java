package emo.sheet;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import java.awt.Color;

/**
 * The class type of GridModel.
 */
public class GridModel {
    private Object view;
    private int lastRow;
    private int rowCount;
    private int columnCount;
    private int lastCol;
    private int rowTotal;
    private SheetModel source;
    private PivotContainer doc;

    public GridModel(SheetModel a0) {
        this.source = a0;
    }

    public GridModel(PivotContainer a0) {
        this.doc = a0;
    }


    public Object getCellAt(int n1, int n2) {
        return null;
    }

    public Object getCell(int n1, int n2) {
        return null;
    }

    public int getColumnCount(int n) {
        return 0;
    }

    public Object getView() {
        return view;
    }

    public Object getValueAt(int n1, int n2) {
        return null;
    }

    public int getLastRow() {
        return lastRow;
    }

    public void setCell(int n1, int n2, CellData cellData, int n3) {
    }

    public int getCellCount(int n) {
        return 0;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCells(int n, CellData[] cellDatas) {
    }

    public void setCellAt(int n1, int n2, Object value) {
    }

    public boolean getCellObject(int n1, int n2) {
        return false;
    }

    public void setRowHeaderColor(int n1, Color color, int n2) {
    }

    public void setCellAt(int n1, int n2, Object value, int n3) {
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getLastCol() {
        return lastCol;
    }

    public Object getRowEnd(int n) {
        return null;
    }

    public int getRowStart(int n) {
        return 0;
    }

    public Object getCellData(int n1, int n2) {
        return null;
    }

    public void setCellData(int n1, int n2, Object value, int n3) {
    }

    public int getRowTotal() {
        return rowTotal;
    }

    public void setCell(int n1, int n2, Object value) {
    }

    public Object copy() {
        return null;
    }

    public void replaceCell(int n1, int n2, CellData cellData) {
    }
}
