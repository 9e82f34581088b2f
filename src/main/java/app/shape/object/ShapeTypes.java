package app.shape.object;

/**
 * Class shape types used by the sheet program.
 */
public class ShapeTypes {
    public static boolean isInline(int shapeType) {
        return false;
    }
}
