package app.sheet.layout;

import app.model.sheet.SheetModel;
import java.awt.geom.Point2D;

/**
 * CellGeometry of the sheet (app.sheet.layout).
 */
public class CellGeometry {

    public static Point2D toPoint(SheetModel p0, Object p1, Object p2, Object p3, Object p4) {
        return null;
    }
}
