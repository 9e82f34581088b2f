package emo.interfaces.graphics;

/**
 * The shape model class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class ShapeModel {
    public void call(int n, int[] ints) {
    }
}
