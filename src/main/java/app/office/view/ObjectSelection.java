package app.office.view;

import app.core.text.container.TextContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class object selection used by the sheet program.
 */
public class ObjectSelection {
    ISolidObject[] selectedObjects;
    ShapeView view;

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public ISolidObject getSolidObject(TextContainer textContainer) {
        return null;
    }

    public void select(ISolidObject solidObject, boolean multi, boolean notify, boolean repaint) {
    }

    /** Whether objects are selected. */
    public boolean isSelected() {
        return selectedObjects != null && selectedObjects.length > 0;
    }

    public ShapeView getView() {
        return view;
    }

    /** The object whose bean (its properties) is being edited, or null. */
    private Object currentBean;
    /** Whether the ribbon shows the data of the selected object. */
    private boolean ribbonObjectData;

    public Object getCurrentBean() {
        return currentBean;
    }

    public void setCurrentBean(Object bean) {
        currentBean = bean;
    }

    /** Whether objects (not cells) are selected. */
    public boolean isObjectSelect() {
        return selectedObjects != null && selectedObjects.length > 0;
    }

    public void setSelectedObjects(ISolidObject[] objects) {
        selectedObjects = objects;
    }

    /** Marks that the ribbon shows the selected object's data. */
    public void setRibbonObjectData() {
        ribbonObjectData = true;
    }

    public boolean isRibbonObjectData() {
        return ribbonObjectData;
    }
}
