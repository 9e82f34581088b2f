package app.drawing.control;

import app.cell.comment.DocFlags;
import emo.interfaces.graphics.ISolidObject;

import java.util.Vector;

/**
 * The drawing layer of a sheet as the paste code arranges it: the layer's objects by number, the
 * numbers of the selected objects, and the objects anchored in a cell range.
 */
public class FlagsArranger extends DocFlags {

    private int[] indices = new int[0];

    public FlagsArranger() {
    }

    public FlagsArranger(Object owner) {
        super(owner);
    }

    /** 0-based index of the object in the layer, or -1. */
    public int objectIndex(ISolidObject object) {
        return getObjectNumber(object) - 1;
    }

    /** Indexes of the selected objects. */
    public int[] getIndices() {
        return indices.clone();
    }

    public void setIndices(int[] indices) {
        this.indices = indices == null ? new int[0] : indices.clone();
    }

    /** The objects anchored in rows x1..x2 and columns y1..y2. */
    public Vector collectObjects(int x1, int x2, int y1, int y2, boolean anchored) {
        return getObjects(x1, x2, y1, y2, anchored);
    }
}
