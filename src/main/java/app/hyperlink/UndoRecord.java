package app.hyperlink;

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
}
