/*
 * Paints one cell's border box from state set beforehand: four edges, four corner joints, per-side
 * draw flags, closed marks and insets. Callers set the parts and then call paint. reset returns
 * every field to its default, so one builder can be reused across cells. paint shrinks the box by
 * the insets, draws each enabled edge along its side, then fills the joints at the shrunken box's
 * corners.
 */
package app.common.shape;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Builds and paints the border of one cell box: its four edges, the joints at its corners, which
 * sides are drawn and which are closed (run into the neighbour), and the insets of the box.
 */
public class PathBuilder {

    private EdgeShape top;
    private EdgeShape right;
    private EdgeShape bottom;
    private EdgeShape left;
    private CachedPath topLeft;
    private CachedPath topRight;
    private CachedPath bottomLeft;
    private CachedPath bottomRight;
    /**
     * Sides are indexed 0 top, 1 right, 2 bottom, 3 left, the same order that setSides, setClosed
     * and paint use.
     */
    private final boolean[] sides = {true, true, true, true};
    private final boolean[] closed = new boolean[4];
    private float insetTop;
    private float insetLeft;
    private float insetBottom;
    private float insetRight;

    public void reset() {
        // Edges and corners are cleared so that nothing from the previous cell is painted for the
        // next one.
        top = right = bottom = left = null;
        topLeft = topRight = bottomLeft = bottomRight = null;
        for (int i = 0; i < 4; i++) {
            sides[i] = true;
            closed[i] = false;
        }
        insetTop = insetLeft = insetBottom = insetRight = 0;
    }

    public void setTop(EdgeShape top) {
        this.top = top;
    }

    public void setRight(EdgeShape right) {
        this.right = right;
    }

    public void setBottom(EdgeShape bottom) {
        this.bottom = bottom;
    }

    public void setLeft(EdgeShape left) {
        this.left = left;
    }

    public void setTopLeft(CachedPath corner) {
        this.topLeft = corner;
    }

    public void setTopRight(CachedPath corner) {
        this.topRight = corner;
    }

    public void setBottomLeft(CachedPath corner) {
        this.bottomLeft = corner;
    }

    public void setBottomRight(CachedPath corner) {
        this.bottomRight = corner;
    }

    /** Which sides (top, right, bottom, left) are drawn. */
    public void setSides(boolean top, boolean right, boolean bottom, boolean left) {
        sides[0] = top;
        sides[1] = right;
        sides[2] = bottom;
        sides[3] = left;
    }

    /** Marks side {@code index} (0 top, 1 right, 2 bottom, 3 left) as closed. */
    public void setClosed(int index, boolean value) {
        closed[index] = value;
    }

    public boolean isClosed(int index) {
        return closed[index];
    }

    public void setInsets(float top, float left, float bottom, float right) {
        this.insetTop = top;
        this.insetLeft = left;
        this.insetBottom = bottom;
        this.insetRight = right;
    }

    public void paint(Graphics g, int x, int y, int w, int h, float scale, Shape clip) {
        // The int box is widened to float and painted by the float overload.
        paint(g, (float) x, (float) y, (float) w, (float) h, scale, clip);
    }

    /** Paints the drawn sides of the box and its corner joints. */
    public void paint(Graphics g, float x, float y, float w, float h, float scale, Shape clip) {
        // For example, x=10, y=20, w=100, h=30 with insets 2, 3, 2, 3 (top, left, bottom, right)
        // gives a box at (13, 22) of size 94×26.
        float bx = x + insetLeft;
        float by = y + insetTop;
        float bw = w - insetLeft - insetRight;
        float bh = h - insetTop - insetBottom;
        EdgeShape[] edges = {top, right, bottom, left};
        // Maps the side order to EdgeShape kinds: top 0, right 5, bottom 1, left 4. The kind is
        // written into the edge before each paint, so an EdgeShape object shared with another side
        // or cell takes the right line every time.
        int[] kinds = {0, 5, 1, 4};
        for (int i = 0; i < 4; i++) {
            if (sides[i] && edges[i] != null) {
                edges[i].setKind(kinds[i]);
                edges[i].paint(g, bx, by, bw, bh, scale, clip);
            }
        }
        // Joints are filled after the edges so that their squares cover the line ends. They are
        // drawn whether or not their sides are enabled. The copied Graphics carries the clip and
        // is disposed, which leaves the caller's clip unchanged.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (clip != null) {
                g2.clip(clip);
            }
            if (topLeft != null) {
                topLeft.paint(g2, bx, by, scale);
            }
            if (topRight != null) {
                // With the example box, the top-right joint is centred at (107, 22).
                topRight.paint(g2, bx + bw, by, scale);
            }
            if (bottomLeft != null) {
                bottomLeft.paint(g2, bx, by + bh, scale);
            }
            if (bottomRight != null) {
                bottomRight.paint(g2, bx + bw, by + bh, scale);
            }
        } finally {
            g2.dispose();
        }
    }
}
