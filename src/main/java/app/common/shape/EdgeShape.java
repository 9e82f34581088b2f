package app.common.shape;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * Edge shape.
 */
public class EdgeShape {

    private int kind;

    public void paint(Graphics graphics, float f, float f2, float f3, float f4, float f5, Shape shape) {
    }

    public void setKind(int i) {
        this.kind = i;
    }
}
