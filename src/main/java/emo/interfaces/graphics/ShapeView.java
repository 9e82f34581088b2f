package emo.interfaces.graphics;

import app.doc.edit.TextEditor;
import app.layout.ChartHolder;
import app.model.sheet.Document2;
import app.model.sheet.SheetModel;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The shape view class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class ShapeView extends app.graphics.EditableView implements base.shape.EditView {
    private IShapeMediator mediator;
    private int appType;
    private double viewScale = 1.0;
    private int editMode;
    private double wHScale = 1.0;
    private Object editor;
    private ISolidObject[] selectedObjects;
    private boolean selected;
    private Component component;
    private boolean editing;
    private boolean lineEdit;
    private boolean changed;
    private final Map<Object, Point2D> viewLocationByKey = new HashMap<>();
    private final Map<Object, ISolidObject> solidObjectByKey = new HashMap<>();

    public IShapeMediator getMediator() {
        return mediator;
    }

    public void setMediator(IShapeMediator mediator) {
        this.mediator = mediator;
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
    }

    public int getAppType() {
        return appType;
    }

    public double getViewScale() {
        return viewScale;
    }

    public Point2D getViewLocation(Document2 document, SheetModel sheetModel, int n) {
        return viewLocationByKey.get(Arrays.asList(document, sheetModel, n));
    }

    public void stopEdit() {
    }

    /** Ends the editing of a chart (or any object) in this view. */
    public void stopChartEdit() {
        if (editing) {
            editing = false;
            editObject = null;
            stopEdit();
        }
    }

    public int getEditMode() {
        return editMode;
    }

    public double getWHScale() {
        return wHScale;
    }

    public void beginEdit() {
    }

    public Object getEditor() {
        return editor;
    }

    public void beginEdit(ISolidObject iSolidObject) {
        this.editObject = iSolidObject;
        this.editing = true;
    }

    private ISolidObject editObject;

    /** The object whose text is being edited, or null. */
    public ISolidObject getEditObject() {
        return editObject;
    }

    public void recalcTextBox(ISolidObject iSolidObject, int n) {
    }

    public ISolidObject getSolidObject(ChartHolder chartHolder) {
        return solidObjectByKey.get(Arrays.asList((Object) chartHolder));
    }

    /** The selected objects; {@code n} 0 gives all of them, another kind those of that type. */
    public ISolidObject[] getSelectedObjects(int n) {
        if (n == 0 || selectedObjects == null) {
            return selectedObjects;
        }
        return java.util.Arrays.stream(selectedObjects).filter(o -> o != null && o.getObjectType() == n).toArray(ISolidObject[]::new);
    }

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public void deSelectAll(boolean flag) {
        selectedObjects = null;
        selected = false;
    }

    /** The selection of the view's objects: the view keeps it (see getSelectedObjects). */
    public ShapeView getSelection() {
        return this;
    }

    /** The handler of the view's keys: the view itself (see processEscAction). */
    public ShapeView getHandler() {
        return this;
    }

    /** Esc: ends the editing of an object's text, else drops the object selection. */
    public void processEscAction() {
        if (editing) {
            editing = false;
            editObject = null;
            stopEdit();
        } else {
            deSelectAll(true);
        }
    }

    /** Hands a key to the component that shows the objects. */
    public void dispatchEvent(java.awt.event.KeyEvent e) {
        if (component != null) {
            component.dispatchEvent(e);
        }
    }

    /** Ends a scroll that the object view drives (Shift+Page keys); the view itself does not scroll. */
    public void endScroll() {
        dirty = true;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Marks the view's objects as selected (the view then works on objects, not cells). */
    public void setObjectSelected(boolean flag) {
        this.selected = flag;
    }

    private boolean objectMode;
    private boolean dirty;

    /** Whether the view works on its objects (true) or on the cells under them. */
    public void setObjectMode(boolean flag) {
        this.objectMode = flag;
    }

    public boolean isObjectMode() {
        return objectMode;
    }

    /** Marks the view as needing a repaint. */
    public void setDirty(boolean flag) {
        this.dirty = flag;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void requestFocus() {
    }

    public void updateSelection(boolean flag) {
    }

    public Component getComponent() {
        return component;
    }

    public boolean isEditing() {
        return editing;
    }

    public void changeEditorBackground() {
    }

    public void resetEditorBounds() {
    }

    public void repaint(ISolidObject[] iSolidObjects, boolean flag) {
    }

    public boolean isLineEdit() {
        return lineEdit;
    }

    /** Records the answer {@link #getViewLocation} gives for these arguments. */
    public void putViewLocation(Document2 document, SheetModel sheetModel, int n, Point2D point2D) {
        viewLocationByKey.put(Arrays.asList(document, sheetModel, n), point2D);
    }

    /** Records the answer {@link #getSolidObject} gives for these arguments. */
    public void putSolidObject(ChartHolder chartHolder, ISolidObject iSolidObject) {
        solidObjectByKey.put(Arrays.asList((Object) chartHolder), iSolidObject);
    }

}
