package app.drawing.control;

import emo.interfaces.graphics.ISolidObject;
import java.util.Vector;

/**
 * Flags arranger.
 */
public class FlagsArranger {

    private int[] indices;

    public int objectIndex(ISolidObject iSolidObject) {
        return 0;
    }

    public int[] getIndices() {
        return indices;
    }

    public Vector collectObjects(int i, int i2, int i3, int i4, boolean flag) {
        return null;
    }

    public void ensureCapacity(int i) {
    }
}
