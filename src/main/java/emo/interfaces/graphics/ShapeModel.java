package emo.interfaces.graphics;

import emo.doors.undo.Change;

/**
 * The class type of ShapeModel.
 */
public class ShapeModel {
    public Change call(int n, int[] ints) {
        return null;
    }
}
