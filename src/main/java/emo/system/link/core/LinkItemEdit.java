package emo.system.link.core;

import emo.doors.CellData;
import emo.doors.undo.Change;
import emo.system.link.model.LinkBase;

/**
 * The undoable change of a link item of a cell data (kind 0x4f for clients, 0x50 for sources)
 * at an index: undo puts the old item back, redo the link again.
 */
public class LinkItemEdit extends Change {

    private final CellData cells;
    private final boolean remove;
    private final int kind;
    private final int index;
    private final Object oldItem;
    private final LinkBase link;

    public LinkItemEdit(CellData cells, boolean remove, int kind, int index, Object oldItem, LinkBase link) {
        this.cells = cells;
        this.remove = remove;
        this.kind = kind;
        this.index = index;
        this.oldItem = oldItem;
        this.link = link;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        cells.setItem(kind, index, remove ? link : oldItem);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        cells.setItem(kind, index, remove ? oldItem : link);
        return true;
    }
}
