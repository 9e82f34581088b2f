package emo.interfaces.graphics;

/**
 * The class type of ShapeModel.
 */
public class ShapeModel {
    public void call(int n, int[] ints) {
    }
}
