package app.cell.comment;

import emo.interfaces.graphics.ISolidObject;

/**
 * Cell edit view.
 */
public class CellEditView {

    private Object parent;
    private int width;
    private int height;
    private Object region;
    private int editMode;
    private boolean modelChanged;
    private int paneIndex;
    private Object viewLocation;
    private boolean focus;

    public Object getParent() {
        return parent;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Object getRegion() {
        return region;
    }

    public int getEditMode() {
        return editMode;
    }

    public void beginEdit(ISolidObject iSolidObject) {
    }

    public void resetView() {
    }

    public void updateState(boolean flag, boolean flag2) {
    }

    public void getEditor() {
    }

    public void setModelChanged(boolean flag) {
        this.modelChanged = flag;
    }

    public int getPaneIndex() {
        return paneIndex;
    }

    public Object getViewLocation() {
        return viewLocation;
    }

    public void repaint() {
    }

    public boolean hasFocus() {
        return focus;
    }

    public void requestFocus() {
    }

    public void stopEdit() {
    }
}
