/*
 * An undoable step between two object selections. Undo deselects the after objects and then
 * selects the before ones, and redo does the reverse. Each acts only when the base Change accepts
 * the call, and otherwise returns false.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import emo.doors.undo.Change;

/**
 * An undo step that puts back the object selection from before an edit.
 */
public class SelectionUndo extends Change {

    private final Object mediator;
    private final ISolidObject[] before;
    private final ISolidObject[] after;

    public SelectionUndo(Object mediator, ISolidObject[] before, ISolidObject[] after) {
        this.mediator = mediator;
        this.before = before;
        this.after = after;
    }

    public ISolidObject[] getBefore() {
        return before;
    }

    public ISolidObject[] getAfter() {
        return after;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Deselecting before selecting matters when an object is in both arrays: it ends up
        // selected, because the select pass runs last.
        select(after, false);
        select(before, true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        select(before, false);
        select(after, true);
        return true;
    }

    /**
     * Null arrays and null entries are skipped, and setSelected always receives null as its first
     * argument.
     */
    private static void select(ISolidObject[] objects, boolean selected) {
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o != null) {
                    o.setSelected(null, selected);
                }
            }
        }
    }
}
