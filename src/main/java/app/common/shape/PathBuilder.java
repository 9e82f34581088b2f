package app.common.shape;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * Path builder.
 */
public class PathBuilder {

    private CachedPath topRight;
    private CachedPath topLeft;
    private CachedPath bottomRight;
    private CachedPath bottomLeft;
    private EdgeShape right;
    private EdgeShape left;
    private EdgeShape top;
    private EdgeShape bottom;

    public void setTopRight(CachedPath cachedPath) {
        this.topRight = cachedPath;
    }

    public void setTopLeft(CachedPath cachedPath) {
        this.topLeft = cachedPath;
    }

    public void setBottomRight(CachedPath cachedPath) {
        this.bottomRight = cachedPath;
    }

    public void setBottomLeft(CachedPath cachedPath) {
        this.bottomLeft = cachedPath;
    }

    public void setClosed(int i, boolean flag) {
    }

    public void setSides(boolean flag, boolean flag2, boolean flag3, boolean flag4) {
    }

    public void setRight(EdgeShape edgeShape) {
        this.right = edgeShape;
    }

    public void setLeft(EdgeShape edgeShape) {
        this.left = edgeShape;
    }

    public void paint(Graphics graphics, float f, float f2, float f3, float f4, float f5, Shape shape) {
    }

    public void reset() {
    }

    public void setInsets(float f, float f2, float f3, float f4) {
    }

    public void setTop(EdgeShape edgeShape) {
        this.top = edgeShape;
    }

    public void setBottom(EdgeShape edgeShape) {
        this.bottom = edgeShape;
    }
}
