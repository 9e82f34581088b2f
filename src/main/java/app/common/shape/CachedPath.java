package app.common.shape;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The joint where the borders of four cells meet: the widths of the up, right, down and left
 * edges meeting there, and the square it fills (as wide as the widest edge).
 */
public class CachedPath {

    private final EdgeShape up;
    private final EdgeShape right;
    private final EdgeShape down;
    private final EdgeShape left;

    public CachedPath(EdgeShape up, EdgeShape right, EdgeShape down, EdgeShape left) {
        this.up = up;
        this.right = right;
        this.down = down;
        this.left = left;
    }

    /** Side of the joint square: the widest edge meeting there. */
    public float getSize() {
        float w = 0;
        for (EdgeShape e : new EdgeShape[] {up, right, down, left}) {
            if (e != null) {
                w = Math.max(w, e.getWidth());
            }
        }
        return w;
    }

    /** The edge whose colour the joint takes: the widest one. */
    public EdgeShape getDominant() {
        EdgeShape best = null;
        for (EdgeShape e : new EdgeShape[] {up, right, down, left}) {
            if (e != null && (best == null || e.getWidth() > best.getWidth())) {
                best = e;
            }
        }
        return best;
    }

    /** Fills the joint centred on (x, y). */
    public void paint(Graphics2D g, float x, float y, float scale) {
        EdgeShape e = getDominant();
        if (e == null) {
            return;
        }
        float s = Math.max(1f, getSize() * scale);
        g.setColor(e.getColor());
        g.fill(new Rectangle2D.Float(x - s / 2, y - s / 2, s, s));
    }
}
