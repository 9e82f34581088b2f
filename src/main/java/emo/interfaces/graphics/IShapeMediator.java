package emo.interfaces.graphics;

import app.chart.menu.SheetActions;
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
    private boolean objectSelected;
    private int formatPainterInfo;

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

    public IShapeMediator call(int n, Object value) {
        return null;
    }

    public void synchronizeState(ISolidObject iSolidObject) {
    }

    public void fireChangeEvent(ISolidObject[] iSolidObjects, int n) {
    }

    public void selectAll() {
    }

    public Object deleteSelectObjects() {
        return null;
    }

    public boolean isObjectSelect() {
        return objectSelect;
    }

    public ISolidObject[] getSelectedObjects(int n) {
        return null;
    }

    public Object deleteSelectObjects(boolean flag) {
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

    public void setObjectSelected(boolean flag) {
        this.objectSelected = flag;
    }

    public void insertEvermorePlug() {
    }

    public void showBarCodeDlg(SheetActions sheetActions) {
    }

    public void insertTemplate(Object value, Double doubleValue, boolean flag, ISolidObject[] iSolidObjects) {
    }

    public void setFormatPainterInfo(int n) {
        this.formatPainterInfo = n;
    }
}
