/*
 * An undo step for a live link that changed place. It holds either an area link's range lists, the
 * ones before and after, or one cell link's range and storage id before and after. Undo and redo
 * first run Change's own step and stop with false if it fails; then they put back the old or the
 * new state.
 */
package app.hyperlink;

import emo.doors.CellRange;
import emo.doors.undo.Change;
import java.util.Vector;

/**
 * Class undo record used by the sheet program.
 */
public class UndoRecord extends Change {
    AreaLink link;
    Vector original;
    Vector vector;

    public UndoRecord() {
    }

    public UndoRecord(AreaLink link, Vector original, Vector vector) {
        this.link = link;
        this.original = original;
        this.vector = vector;
    }

    /**
     * Set only by the cell-link constructor; when cellLink is null, the area-link fields decide
     * what undo and redo do.
     */
    CellLink cellLink;
    CellRange oldRange;
    CellRange newRange;
    int oldHost;
    int newHost;

    /**
     * A cell link moved from oldRange to newRange (and from storage oldHost to newHost); context
     * and the two addresses are kept for the message only.
     */
    public UndoRecord(Object context, CellLink link, CellRange oldRange, CellRange newRange,
            int oldHost, int newHost, Object oldAddress, Object newAddress) {
        this.cellLink = link;
        this.oldRange = oldRange;
        this.newRange = newRange;
        this.oldHost = oldHost;
        this.newHost = newHost;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // A cell link takes precedence: its range always goes back, and its host id only when the
        // storage changed.
        if (cellLink != null) {
            cellLink.setRange(oldRange);
            if (oldHost != newHost) {
                cellLink.setHostId(oldHost);
            }
        } else if (link != null && original != null) {
            // The saved list is passed as it is, so the link gets the same Vector that this record
            // holds.
            link.setRanges(original);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Redo mirrors undo, with newRange and newHost; a record with neither a cell link nor a
        // list does nothing and still returns true.
        if (cellLink != null) {
            cellLink.setRange(newRange);
            if (oldHost != newHost) {
                cellLink.setHostId(newHost);
            }
        } else if (link != null && vector != null) {
            link.setRanges(vector);
        }
        return true;
    }
}
