package emo.system;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * Handles drag and drop for a component: whether a drag may start, the data dragged, where a
 * drop may go, and the drop itself. The base refuses drags, accepts nothing and counts the
 * drags ended; a subclass overrides what it handles.
 */
public class DragDropHandler {

    private int dragCount;

    public boolean allowsDrag() {
        return false;
    }

    /** The data of a drag that starts; null for none. */
    public Transferable createTransferable(DragGestureEvent event) {
        return null;
    }

    public boolean canImport(Transferable transferable) {
        return false;
    }

    public boolean canDropAt(Point point, Transferable transferable) {
        return canImport(transferable);
    }

    public void dragEnter(DropTargetDragEvent event) {
    }

    public void dragOver(DropTargetDragEvent event) {
    }

    public void dragExit(DropTargetEvent event) {
    }

    /** Takes a drop; false when it is not taken. */
    public boolean drop(DropTargetDropEvent event) {
        return importData(event);
    }

    public boolean importData(DropTargetDropEvent event) {
        return false;
    }

    public void dragMouseMoved(DragSourceDragEvent event) {
    }

    /** A drag that started here ended. */
    public void dragDropEnd(DragSourceDropEvent event) {
        dragCount++;
    }

    /** The count of drags ended. */
    public int getDragCount() {
        return dragCount;
    }

    /** Handles an event of the drag (by id); null when not handled. */
    public Object handleEvent(int id, Object event, Object args) {
        return null;
    }
}
