package emo.system;

import java.awt.Point;
import java.awt.Rectangle;

/** The drag that draws a new shape: where it started and where the mouse is now. */
public class AutoShapeDrag {

    private Point start;
    private Point current;
    private int shapeType;

    public void begin(int shapeType, Point start) {
        this.shapeType = shapeType;
        this.start = new Point(start);
        this.current = new Point(start);
    }

    public void moveTo(Point p) {
        current = new Point(p);
    }

    public boolean isActive() {
        return start != null;
    }

    public int getShapeType() {
        return shapeType;
    }

    /** The rectangle dragged so far; empty when no drag runs. */
    public Rectangle getBounds() {
        if (start == null) {
            return new Rectangle();
        }
        return new Rectangle(Math.min(start.x, current.x), Math.min(start.y, current.y),
                Math.abs(current.x - start.x), Math.abs(current.y - start.y));
    }

    public void end() {
        start = null;
        current = null;
    }
}
