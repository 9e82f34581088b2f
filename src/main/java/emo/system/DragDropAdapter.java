package emo.system;

import emo.interfaces.graphics.ShapeView;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JComponent;

/**
 * A drag and drop handler of a view: adds the data flavors it takes, the margins where dragging
 * scrolls, the bounds of the dragged image and the component it works for.
 */
public class DragDropAdapter extends DragDropHandler {

    public DataFlavor[] getFlavors() {
        return DragDropSupport.FLAVORS;
    }

    /** The data of a flavor of a transferable, or null when it has none. */
    public Object getTransferData(Transferable transferable, DataFlavor flavor) {
        try {
            return transferable.getTransferData(flavor);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isDropEnabled() {
        return true;
    }

    /** The margins in which a drag scrolls the view. */
    public Insets getMargins() {
        return new Insets(16, 16, 16, 16);
    }

    /** Scrolls the view so that point comes into sight. */
    public void autoScroll(Point point) {
        JComponent c = getComponent();
        if (c != null) {
            c.scrollRectToVisible(new Rectangle(point.x, point.y, 1, 1));
        }
    }

    /** The bounds of what is dragged; empty when nothing is. */
    public Rectangle getDragBounds() {
        return new Rectangle();
    }

    /** The component this handler works for; null when none. */
    public JComponent getComponent() {
        return null;
    }

    public ShapeView getShapeView() {
        return null;
    }

    /** Takes dropped text in a mode; false when it is not taken. */
    public boolean importText(int mode, Object helper, DropTargetDropEvent event) {
        return false;
    }

    public void dispose() {
    }

    /** The import mode of plain text. */
    public static final int TYPE_TEXT = 1;

    private Object dragObject;
    private Object dragOwner;
    private Object dropData;

    /** The object (a shape) being dragged from this view, or null for a drag of cells. */
    public Object getDragObject() {
        return dragObject;
    }

    /** The view that owns the dragged object, or null. */
    public Object getDragOwner() {
        return dragOwner;
    }

    /** Starts or ends (null, null) a drag of an object of an owner view. */
    public void setDragObject(Object object, Object owner) {
        dragObject = object;
        dragOwner = owner;
    }

    /** The data of the current drop; null when no drop is going on. */
    public Object getDropData() {
        return dropData;
    }

    public void setDropData(Object data) {
        dropData = data;
    }

    /**
     * Drops onto a shape of the view: taken when the view shows shapes and an object is being
     * dragged; false otherwise, and the drop goes to the cells.
     */
    public boolean dropOnShape(DropTargetDropEvent event) {
        return getShapeView() != null && dragObject != null;
    }
}
