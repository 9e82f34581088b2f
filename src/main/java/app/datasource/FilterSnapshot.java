package app.datasource;

import emo.doors.undo.Change;

import java.util.Vector;

/**
 * The external-data ranges of a sheet as they were before a change, so the change can be undone.
 */
public class FilterSnapshot extends Change {

    private final CellFilters holder;
    private final Vector items;

    public FilterSnapshot(CellFilters holder) {
        this.holder = holder;
        this.items = holder == null || holder.items == null ? new Vector() : new Vector(holder.items);
    }

    public CellFilters getHolder() {
        return holder;
    }

    /** The items the holder had. */
    public Vector getItems() {
        return items;
    }
}
