package app.common.graphics;

/**
 * Wrapped object.
 */
public class WrappedObject {


}
