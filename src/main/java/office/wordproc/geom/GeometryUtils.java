package office.wordproc.geom;

import office.doc.model.shape.RectBox;

/**
 * Geometry helpers of the text layout.
 */
public class GeometryUtils {

    private GeometryUtils() {
    }

    /** A pooled rectangle; give it back with recycle when done. */
    public static RectBox obtainRect() {
        return RectBox.obtain();
    }
}
