package emo.ss.dialog.pivot;

import emo.doors.CellRange;
import java.awt.Point;

/**
 * The pivot drop handler class of the spreadsheet: it keeps the choices it is given and hands them
 * back.
 */
public class PivotDropHandler {
    public static int dropState;
    private Object sheet;
    private Object nullValue;

    public PivotDropHandler(Object a0, Object a1, Object a2) {
        this.sheet = a0;
        this.nullValue = a2;
    }


    public Object dispatch(int n, Object value1, Object value2) {
        return null;
    }

    public boolean dropAt(Point point) {
        return false;
    }

    public void dragEnter(Object value) {
    }

    public void dragExit(Object value) {
    }

    public void dragOverPoint(Point point) {
    }

    public void endDrag(Object value) {
    }

    public void attach(Object value1, Object value2) {
    }

    public boolean acceptRange(CellRange cellRange) {
        return false;
    }
}
