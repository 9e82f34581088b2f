package emo.doors;

import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Object-table helpers of the cell store, used when pasting drawing objects.
 */
public class DoorsCodecUtil extends CodecUtil {

    protected DoorsCodecUtil() {
    }

    /**
     * Takes the object at column (the layer of objects of the given kind) out of the mediator.
     */
    public static void removeObject(CellCommentMediator mediator, int kind, int column, int version) {
        if (mediator != null) {
            mediator.removeObject(column);
        }
    }

    /** The name data with the entry of key taken out, so that the object gets a default name. */
    public static short[] makeDefaultName(short[] nameData, int key) {
        if (nameData == null) {
            return null;
        }
        short[] out = new short[nameData.length];
        int n = 0;
        for (int i = 0; i + 1 < nameData.length; i += 2) {
            if (nameData[i] != (short) key) {
                out[n++] = nameData[i];
                out[n++] = nameData[i + 1];
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }
}
