package emo.interfaces.graphics;

import app.layout.ChartHolder;
import app.model.sheet.Document2;
import app.model.sheet.SheetModel;
import java.awt.geom.Point2D;

/**
 * The class type of ShapeView.
 */
public class ShapeView {
    private Object mediator;
    private int appType;
    private int viewScale;
    private int editMode;
    private int wHScale;
    private Object editor;
    private ISolidObject[] selectedObjects;
    private boolean selected;
    private boolean changed;

    public Object getMediator() {
        return mediator;
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
    }

    public int getAppType() {
        return appType;
    }

    public int getViewScale() {
        return viewScale;
    }

    public Point2D getViewLocation(Document2 document2, SheetModel sheetModel, int n) {
        return null;
    }

    public void stopEdit() {
    }

    public int getEditMode() {
        return editMode;
    }

    public int getWHScale() {
        return wHScale;
    }

    public void beginEdit() {
    }

    public Object getEditor() {
        return editor;
    }

    public void beginEdit(ISolidObject iSolidObject) {
    }

    public void recalcTextBox(ISolidObject iSolidObject, int n) {
    }

    public ISolidObject getSolidObject(ChartHolder chartHolder) {
        return null;
    }

    public ISolidObject[] getSelectedObjects(int n) {
        return null;
    }

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public void deSelectAll(boolean flag) {
    }

    public boolean isSelected() {
        return selected;
    }
}
