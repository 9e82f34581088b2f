package app.cell.paint;

import app.core.sheet.Sheet;

/**
 * Range painter.
 */
public class RangePainter {

    public static Object repaint(int i, int i2, int i3, int i4, Sheet sheet) {
        return null;
    }
}
