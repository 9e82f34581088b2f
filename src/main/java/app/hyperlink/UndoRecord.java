package app.hyperlink;

import emo.doors.undo.Change;
import java.util.Vector;

/**
 * Class undo record used by the sheet program.
 */
public class UndoRecord extends Change {
    AreaLink areaLink;
    Vector vector;
    Vector vector2;

    public UndoRecord() {
    }

    public UndoRecord(AreaLink areaLink, Vector vector, Vector vector2) {
        this.areaLink = areaLink;
        this.vector = vector;
        this.vector2 = vector2;
    }
}
