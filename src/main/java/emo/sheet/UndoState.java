package emo.sheet;

import app.model.object.ObjectValue;
import app.model.sheet.SheetModel;

import java.awt.Component;
import java.awt.Container;

/**
 * The undo state of a sheet's cell objects: an object value overwritten in a cell is released
 * (its component taken off the sheet and the value marked detached) so that undo can attach it
 * again.
 */
public class UndoState {

    public void releaseValue(SheetModel sheet, ObjectValue value) {
        if (value == null) {
            return;
        }
        Component c = value.getComponent();
        Container parent = c == null ? null : c.getParent();
        if (parent != null) {
            parent.remove(c);
            parent.repaint();
        }
        value.setAttached(false);
    }
}
