package app.cell.comment;

import app.persist.CellStore;
import emo.doors.CellData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

/**
 * Puts comment shapes back to a snapshot (undo of a move or resize) and marks shapes for a new
 * layout.
 */
public class ShapeHelper {

    /** Restores what the snapshot holds of the object (its hide value) for the cell store. */
    public static void restoreFrom(ISolidObject object, ShapeSnapshot snapshot, CellStore store, CellData data) {
        if (object != null && snapshot != null) {
            object.setHide(snapshot.hide);
        }
    }

    public static void setHideAll(ISolidObject[] objects, int hide) {
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o != null) {
                    o.setHide(hide);
                }
            }
        }
    }

    /** Marks the shape changed so it is laid out and painted again. */
    public static void updateShape(IBaseShape shape) {
        if (shape != null) {
            shape.setChanged(true);
        }
    }
}
