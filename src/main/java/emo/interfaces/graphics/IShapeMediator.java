package emo.interfaces.graphics;

import app.model.edit.DeleteLinkEdit;
import app.text.view.DocumentView;
import emo.doors.undo.Change;
import emo.system.AppContext;
import java.awt.Rectangle;

/**
 * The class type of IShapeMediator.
 */
public class IShapeMediator {
    private ShapeView view;
    private ISolidObject[] selectedObjects;
    private Object model;
    private AppContext mainControl;
    private boolean objectSelect;
    private Rectangle viewPortSize;
    private Object baseShape;
    private int appType;

    public ShapeView getView() {
        return view;
    }

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public Object getModel() {
        return model;
    }

    public ISolidObject getSolidObject(Object value) {
        return null;
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    public Change call(int n, Object value) {
        return null;
    }

    public void synchronizeState(Object value) {
    }

    public void fireChangeEvent(ISolidObject[] iSolidObjects, int n) {
    }

    public void selectAll() {
    }

    public Change deleteSelectObjects() {
        return null;
    }

    public boolean isObjectSelect() {
        return objectSelect;
    }

    public Object getSelectedObjects(int n) {
        return null;
    }

    public Change deleteSelectObjects(boolean flag) {
        return null;
    }

    public void insertOrganization() {
    }

    public ShapeView getView(DocumentView documentView) {
        return null;
    }

    public Rectangle getViewPortSize() {
        return viewPortSize;
    }

    public void fireUndoableEditUpdate(DeleteLinkEdit deleteLinkEdit, String text) {
    }

    public void deSelectAll() {
    }

    public void select(ISolidObject iSolidObject, boolean flag) {
    }

    public Change addObject(ISolidObject iSolidObject) {
        return null;
    }

    public Object getBaseShape() {
        return baseShape;
    }

    public int getAppType() {
        return appType;
    }

    public void insertBarCode(Object value) {
    }

    public void formatAutoShape() {
    }

    public void formatBarCode() {
    }

    public ISolidObject[] getSelectedObjectsAndComment(int n) {
        return null;
    }

    public void select(ISolidObject iSolidObject, boolean flag1, boolean flag2, boolean flag3) {
    }
}
