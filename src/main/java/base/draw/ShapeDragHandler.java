package base.draw;

import emo.interfaces.graphics.ISolidObject;
import emo.system.DragDropAdapter;
import emo.system.DragDropHandler;

/**
 * Drag and drop of shapes in a sheet's shape layer. It keeps the shapes being dragged so the
 * sheet's drop handler can move them when the view scrolls.
 */
public class ShapeDragHandler extends DragDropHandler {

    private final Object view;
    private final DragDropAdapter owner;
    private ISolidObject[] movingObjects = new ISolidObject[0];

    public ShapeDragHandler(Object view, DragDropAdapter owner) {
        this.view = view;
        this.owner = owner;
    }

    public Object getView() {
        return view;
    }

    public DragDropAdapter getOwner() {
        return owner;
    }

    public ISolidObject[] getMovingObjects() {
        return movingObjects;
    }

    public void setMovingObjects(ISolidObject[] objects) {
        this.movingObjects = objects == null ? new ISolidObject[0] : objects;
    }
}
