package app.draw.mediator;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Media attributes.
 */
public class MediaAttributes {

    private Object mainControl;
    private ISolidObject[] selectedObjects;
    private Object model;
    private ShapeView view;
    private boolean objectSelect;
    private int appType;
    private boolean objectSelected;

    public Object getMainControl() {
        return mainControl;
    }

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public void deSelectAll() {
    }

    public Object getModel() {
        return model;
    }

    public ShapeView getView() {
        return view;
    }

    public void insertMedia(String text, String text2) {
    }

    public Object addObject(ISolidObject iSolidObject) {
        return null;
    }

    public void select(ISolidObject iSolidObject, boolean flag) {
    }

    public void synchronizeState(ISolidObject iSolidObject) {
    }

    public void insertPicture(String text) {
    }

    public boolean isObjectSelect() {
        return objectSelect;
    }

    public void formatAutoShape(boolean flag, int i) {
    }

    public void formatAutoShape() {
    }

    public int getAppType() {
        return appType;
    }

    public void setObjectSelected(boolean flag) {
        this.objectSelected = flag;
    }
}
