/*
 * Keeps the sheet and a value given at construction. Every query answers null or false, and each
 * drag callback returns without acting, so any caller always sees the drop refused.
 */
package emo.ss.dialog.pivot;

import emo.doors.CellRange;
import java.awt.Point;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * The pivot drop handler class of the spreadsheet: it keeps the choices it is given and hands them
 * back.
 */
public class PivotDropHandler {
    /**
     * Public and static, so one value is shared by every handler; no method here reads or writes
     * it.
     */
    public static int dropState;
    private Object sheet;
    private Object nullValue;

    /**
     * The target argument is not kept.
     */
    public PivotDropHandler(Object sheet, Object target, Object nullValue) {
        this.sheet = sheet;
        this.nullValue = nullValue;
    }


    public Object dispatch(int n, Object value1, Object value2) {
        return null;
    }

    public boolean dropAt(Point point) {
        return false;
    }

    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dragExit(DropTargetEvent dropTargetEvent) {
    }

    public void dragOverPoint(Point point) {
    }

    public void endDrag(DragSourceDropEvent dragSourceDropEvent) {
    }

    public void attach(Object value1, Object value2) {
    }

    public boolean acceptRange(CellRange cellRange) {
        return false;
    }
}
