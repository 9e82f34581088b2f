package app.shape.object;

/**
 * Class shape types used by the sheet program.
 */
public class ShapeTypes {
}
