package app.sheet.layout;

import app.model.sheet.SheetModel;

import java.awt.geom.Point2D;

/**
 * Positions on a sheet: the point of a place inside a cell, from the sizes of the rows and
 * columns before it.
 */
public final class CellGeometry {

    private CellGeometry() {
    }

    /**
     * The point at horScale of the width and verScale of the height of the cell row, col (scales
     * from 0 to 1, or in 1/1024 of the cell when above 1), measured from the top left of the sheet.
     */
    public static Point2D toPoint(SheetModel sheet, Object row, Object col, Object horScale, Object verScale) {
        int r = ((Number) row).intValue();
        int c = ((Number) col).intValue();
        double x = 0;
        for (int i = 0; i < c; i++) {
            x += sheet.getColumnWidth(i);
        }
        double y = 0;
        for (int i = 0; i < r; i++) {
            y += sheet.getRowHeight(i);
        }
        x += fraction(horScale) * sheet.getColumnWidth(c);
        y += fraction(verScale) * sheet.getRowHeight(r);
        return new Point2D.Double(x, y);
    }

    private static double fraction(Object scale) {
        double f = scale instanceof Number ? ((Number) scale).doubleValue() : 0;
        return f > 1 ? f / 1024.0 : Math.max(0, f);
    }
}
