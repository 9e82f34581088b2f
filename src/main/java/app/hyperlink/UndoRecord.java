package app.hyperlink;

import java.util.Vector;

/**
 * Class undo record used by the sheet program.
 */
public class UndoRecord {
    public UndoRecord() {
    }

    public UndoRecord(AreaLink areaLink, Vector vector, Vector vector2) {
    }
}
