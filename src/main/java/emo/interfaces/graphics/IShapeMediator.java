package emo.interfaces.graphics;

import app.chart.menu.SheetActions;
import app.model.edit.DeleteLinkEdit;
import app.text.view.DocumentView;
import emo.doors.undo.Change;
import emo.system.AppContext;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mediator between a sheet view and the drawing objects on it: it keeps the objects and the
 * selection, adds and removes objects with undo records, and holds the view and model it works
 * for. Subclasses add the kinds of objects (comments, charts, ranges) they manage.
 */
public class IShapeMediator {
    private ShapeView view;
    private final List<ISolidObject> objects = new ArrayList<>();
    private final List<ISolidObject> selection = new ArrayList<>();
    private Object model;
    private AppContext mainControl;
    private boolean objectSelect;
    private Rectangle viewPortSize;
    private Object baseShape;
    private int appType;
    private boolean objectSelected;
    private int formatPainterInfo;
    private final Map<Object, ISolidObject> solidObjectByKey = new HashMap<>();
    private final Map<Object, ISolidObject[]> selectedObjectsByKey = new HashMap<>();
    private final Map<Object, ShapeView> viewByKey = new HashMap<>();
    private final Map<Object, ISolidObject[]> selectedObjectsAndCommentByKey = new HashMap<>();

    private boolean commentsShown;

    /** Shows or hides the comments of the objects the mediator manages. */
    public void setCommentsShown(boolean shown) {
        commentsShown = shown;
    }

    public boolean isCommentsShown() {
        return commentsShown;
    }

    public ShapeView getView() {
        return view;
    }

    /** The selected objects, in the order they were selected. */
    public ISolidObject[] getSelectedObjects() {
        return selection.toArray(new ISolidObject[0]);
    }

    /** The objects the mediator manages, back to front. */
    public ISolidObject[] getObjects() {
        return objects.toArray(new ISolidObject[0]);
    }

    public Object getModel() {
        return model;
    }

    public ISolidObject getSolidObject(Object value) {
        return solidObjectByKey.get(Arrays.asList((Object) value));
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    public IShapeMediator call(int n, Object value) {
        return null;
    }

    /** Makes the object the only selected one. */
    public void synchronizeState(ISolidObject object) {
        deSelectAll();
        select(object, false);
    }

    public void fireChangeEvent(ISolidObject[] iSolidObjects, int n) {
    }

    /** Makes the objects the selected ones. */
    public void synchronizeState(ISolidObject[] selected) {
        deSelectAll();
        for (int i = 0; selected != null && i < selected.length; i++) {
            select(selected[i], true);
        }
    }

    public void selectAll() {
        selection.clear();
        selection.addAll(objects);
        objectSelected = !selection.isEmpty();
    }

    public Change deleteSelectObjects() {
        return deleteSelectObjects(true);
    }

    public boolean isObjectSelect() {
        return !selection.isEmpty();
    }

    /** The selected objects; {@code kind} 0 gives all of them, another kind those of that type. */
    public ISolidObject[] getSelectedObjects(int kind) {
        if (kind == 0) {
            return getSelectedObjects();
        }
        return selection.stream().filter(o -> o.getObjectType() == kind).toArray(ISolidObject[]::new);
    }

    /** Removes the selected objects; the change returned puts them back on undo. */
    public Change deleteSelectObjects(boolean notify) {
        ISolidObject[] removed = getSelectedObjects();
        objects.removeAll(selection);
        deSelectAll();
        return new ObjectsChange(removed, false);
    }

    public void insertOrganization() {
    }

    public ShapeView getView(DocumentView documentView) {
        return viewByKey.get(Arrays.asList((Object) documentView));
    }

    public Rectangle getViewPortSize() {
        return viewPortSize;
    }

    public void fireUndoableEditUpdate(DeleteLinkEdit deleteLinkEdit, String text) {
    }

    public void deSelectAll() {
        selection.clear();
        objectSelected = false;
    }

    /** Selects an object; unless {@code multi}, the others are deselected first. */
    public void select(ISolidObject object, boolean multi) {
        if (!multi) {
            selection.clear();
        }
        if (object != null && !selection.contains(object)) {
            selection.add(object);
        }
        objectSelected = !selection.isEmpty();
    }

    /** Adds an object on top of the others; the change returned takes it out again on undo. */
    public Change addObject(ISolidObject object) {
        objects.add(object);
        return new ObjectsChange(new ISolidObject[] {object}, true);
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

    public ISolidObject[] getSelectedObjectsAndComment(int kind) {
        return getSelectedObjects(kind);
    }

    public void select(ISolidObject object, boolean multi, boolean notify, boolean repaint) {
        select(object, multi);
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

    /** Records the answer {@link #getSolidObject} gives for these arguments. */
    public void putSolidObject(Object value, ISolidObject iSolidObject) {
        solidObjectByKey.put(Arrays.asList((Object) value), iSolidObject);
    }

    /** Records the answer {@link #getSelectedObjects} gives for these arguments. */
    public void putSelectedObjects(int n, ISolidObject[] iSolidObjects) {
        selectedObjectsByKey.put(Arrays.asList((Object) n), iSolidObjects);
    }

    /** Records the answer {@link #getView} gives for these arguments. */
    public void putView(DocumentView documentView, ShapeView shapeView) {
        viewByKey.put(Arrays.asList((Object) documentView), shapeView);
    }

    /** Records the answer {@link #getSelectedObjectsAndComment} gives for these arguments. */
    public void putSelectedObjectsAndComment(int n, ISolidObject[] iSolidObjects) {
        selectedObjectsAndCommentByKey.put(Arrays.asList((Object) n), iSolidObjects);
    }

    /** Undo record of objects added to ({@code added}) or removed from the mediator. */
    private final class ObjectsChange extends Change {
        private final ISolidObject[] changed;
        private final boolean added;

        ObjectsChange(ISolidObject[] changed, boolean added) {
            this.changed = changed;
            this.added = added;
        }

        private void apply(boolean add) {
            for (ISolidObject object : changed) {
                if (add) {
                    objects.add(object);
                } else {
                    objects.remove(object);
                    selection.remove(object);
                }
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply(!added);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply(added);
            return true;
        }
    }
}
