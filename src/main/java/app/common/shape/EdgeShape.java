package app.common.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * One border line of a cell: its line type (1 solid, 2 dashed, 3 dotted, 4 double ...), colour
 * and width, and which edge it draws (kind 0 top, 1 bottom, 2 diagonal down, 3 diagonal up,
 * 4 left, 5 right).
 */
public class EdgeShape {

    private final int type;
    private final Color color;
    private final float width;
    private int kind;

    public EdgeShape(int type, Color color, float width) {
        this.type = type;
        this.color = color;
        this.width = width;
    }

    public int getType() {
        return type;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /** The stroke of the line type at the given scale. */
    public Stroke getStroke(float scale) {
        float w = Math.max(1f, width * scale);
        switch (type) {
            case 2:
                return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4 * w, 2 * w}, 0f);
            case 3:
                return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {w, w}, 0f);
            default:
                return new BasicStroke(w);
        }
    }

    /** Draws the edge of the cell box x, y, w, h, clipped to the given shape. */
    public void paint(Graphics g, float x, float y, float w, float h, float scale, Shape clip) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (clip != null) {
                g2.clip(clip);
            }
            g2.setColor(color != null ? color : Color.black);
            g2.setStroke(getStroke(scale));
            g2.draw(lineOf(x, y, w, h));
            if (type == 4) {
                float d = Math.max(2f, width * scale);
                g2.draw(lineOf(x + d, y + d, w - 2 * d, h - 2 * d));
            }
        } finally {
            g2.dispose();
        }
    }

    private Line2D lineOf(float x, float y, float w, float h) {
        switch (kind) {
            case 1:
                return new Line2D.Float(x, y + h, x + w, y + h);
            case 2:
                return new Line2D.Float(x, y, x + w, y + h);
            case 3:
                return new Line2D.Float(x, y + h, x + w, y);
            case 4:
                return new Line2D.Float(x, y, x, y + h);
            case 5:
                return new Line2D.Float(x + w, y, x + w, y + h);
            default:
                return new Line2D.Float(x, y, x + w, y);
        }
    }
}
