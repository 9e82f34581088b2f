package app.common.shape;

/**
 * Shape factory.
 */
public class ShapeFactory {

    public static Object getLineWidth(int i, float f) {
        return null;
    }

    public static float weightOf(int i, float f) {
        return 0f;
    }

    public static CachedPath createCorner(EdgeShape edgeShape, EdgeShape edgeShape2, EdgeShape edgeShape3, EdgeShape edgeShape4) {
        return null;
    }
}
