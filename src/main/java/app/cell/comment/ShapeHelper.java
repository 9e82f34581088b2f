package app.cell.comment;

import app.persist.CellStore;
import emo.doors.CellData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

/**
 * Shape helper.
 */
public class ShapeHelper {

    public static void updateShape(IBaseShape iBaseShape) {
    }

    public static void restoreFrom(ISolidObject iSolidObject, ShapeSnapshot shapeSnapshot, CellStore cellStore, CellData cellData) {
    }
}
