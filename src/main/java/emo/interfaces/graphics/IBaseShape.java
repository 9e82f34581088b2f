package emo.interfaces.graphics;

/**
 * The class type of IBaseShape.
 */
public class IBaseShape {
}
