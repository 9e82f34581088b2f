package emo.system.link.model;

import emo.doors.CellData;
import emo.doors.undo.Change;

/**
 * The undoable change of a link in a cell data's slot (row, column): the caller has put the new
 * link there; undo puts the old one back and redo the new one again. The second form records a
 * change of a linked chart object; its undo and redo keep the applied state only.
 */
public class LinkChange extends Change {

    private final CellData cells;
    private final int row;
    private final int column;
    private final Object oldLink;
    private final Object newLink;
    private final boolean remove;
    private Object[] objectParts;

    public LinkChange(CellData cells, boolean remove, int row, int column, Object oldLink, Object newLink) {
        this.cells = cells;
        this.remove = remove;
        this.row = row;
        this.column = column;
        this.oldLink = oldLink;
        this.newLink = newLink;
    }

    /** A change of a linked object's content and anchor (rows and columns). */
    public LinkChange(Object object, Object content, Object cellContent, int r1, int c1, int r2, int c2,
            boolean remove) {
        this(null, remove, r1, c1, null, null);
        objectParts = new Object[] {object, content, cellContent, r2, c2};
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (cells != null) {
            cells.setObject(row, column, oldLink);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (cells != null) {
            cells.setObject(row, column, newLink);
        }
        return true;
    }

    public boolean isRemove() {
        return remove;
    }

    public Object[] getObjectParts() {
        return objectParts;
    }
}
