/*
 * Holds one object and the flavors it is offered in; each supported flavor yields that same
 * object, and any other flavor raises UnsupportedFlavorException. The flavor array is copied on
 * the way in and out, so callers cannot change which flavors are offered.
 */
package emo.system;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Data put on the clipboard or dragged: one object offered in the flavors given. */
public class BaseTransferable implements Transferable {

    private Object data;
    private final DataFlavor[] flavors;

    public BaseTransferable(Object data, DataFlavor[] flavors) {
        this.data = data;
        // A null array offers no flavors, so every flavor is then unsupported.
        this.flavors = flavors == null ? new DataFlavor[0] : flavors.clone();
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : flavors) {
            if (f.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data;
    }

    public Object getData() {
        return data;
    }

    /** Drops the data. */
    public void dispose() {
        // After this, getTransferData and getData return null, even for supported flavors.
        data = null;
    }
}
