package app.draw.shape;

/**
 * Updatable shape.
 */
public class UpdatableShape {


}
