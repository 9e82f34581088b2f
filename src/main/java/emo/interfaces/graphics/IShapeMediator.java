package emo.interfaces.graphics;

import java.util.Vector;
import java.awt.Point;
import java.awt.Cursor;
import java.awt.Component;
import emo.system.link.ClipItem;
import emo.system.AutoShapeDrag;
import emo.doors.undo.ChangeList;
import emo.doors.CellSheet;
import app.shape.object.Canvas;
import app.media.paste.ColorFilter;
import app.chart.menu.SheetActions;
import app.model.edit.DeleteLinkEdit;
import app.text.view.DocumentView;
import emo.doors.undo.Change;
import emo.system.AppContext;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The mediator between a sheet view and the drawing objects on it: it keeps the objects and the
 * selection, adds and removes objects with undo records, and holds the view and model it works
 * for. Subclasses add the kinds of objects (comments, charts, ranges) they manage.
 */
public class IShapeMediator {
    /** The view the mediator works in, all views it has been shown in, and its model. */
    protected ShapeView view;
    protected java.util.ArrayList views = new java.util.ArrayList();
    protected ShapeModel model;
    /** The main control, under the names the subclasses use. */
    protected AppContext context;
    protected app.doc.graphics.ObjectContent objectContent;
    private Canvas currentCanvas;
    private CellSheet activeCellSheet;
    private int defaultColumn;
    private boolean focused;
    /**
     * The objects, back to front: the layers of the model when it keeps them (the order that Bring
     * to Front / Send to Back change, CellCommentMediator.changePosition), else the mediator's own.
     */
    private final List<ISolidObject> own = new ArrayList<>();
    private final List<ISolidObject> objects = new java.util.AbstractList<ISolidObject>() {
        private List<ISolidObject> list() {
            return model instanceof app.cell.comment.ClipPasteHelper ? ((app.cell.comment.ClipPasteHelper) model).layerList() : own;
        }

        public ISolidObject get(int i) {
            return list().get(i);
        }

        public int size() {
            return list().size();
        }

        public ISolidObject set(int i, ISolidObject o) {
            return list().set(i, o);
        }

        public void add(int i, ISolidObject o) {
            list().add(i, o);
        }

        public ISolidObject remove(int i) {
            return list().remove(i);
        }
    };
    private final List<ISolidObject> selection = new ArrayList<>();
    private boolean objectSelect;
    private Rectangle viewPortSize;
    private Object baseShape;
    private int appType;
    private boolean objectSelected;
    private int formatPainterInfo;

    private boolean commentsShown;

    /** Shows or hides the comments of the objects the mediator manages. */
    public void setCommentsShown(boolean shown) {
        commentsShown = shown;
    }

    public boolean isCommentsShown() {
        return commentsShown;
    }

    public IShapeMediator() {
    }

    public IShapeMediator(ShapeModel model, AppContext context) {
        this.model = model;
        this.context = context;
    }

    /** Sets the view the mediator works in. */
    public void setView(ShapeView view) {
        this.view = view;
        if (view != null) {
            view.setMediator(this);
        }
    }

    public ShapeView getView() {
        if (view == null) {
            view = new app.sheetdraw.SheetDrawingView();
            view.setMediator(this);
        }
        return view;
    }

    /** The selected objects, in the order they were selected; null when none is. */
    public ISolidObject[] getSelectedObjects() {
        return selection.isEmpty() ? null : selection.toArray(new ISolidObject[0]);
    }

    /** The objects the mediator manages, back to front. */
    public ISolidObject[] getObjects() {
        return objects.toArray(new ISolidObject[0]);
    }

    public ShapeModel getModel() {
        return model;
    }

    /**
     * For an object type (an Integer), a new object of that type; for content (a picture's value,
     * a chart's holder, say), a new object holding it.
     */
    public ISolidObject getSolidObject(Object value) {
        ISolidObject object = null;
        if (value instanceof Integer) {
            object = new ISolidObject();
            object.setObjectType((Integer) value);
            if ((Integer) value == 10 || (Integer) value == 15) {
                // a comment (10) or a text box (15): the text box data holds its text
                object.setDataByPointer(new app.doc.text.box.TextBoxData(null));
            }
        } else if (value != null) {
            object = new ISolidObject();
            object.setDataByPointer(value);
            if (model instanceof app.cell.comment.ClipPasteHelper) {
                // the book the object is made in (a chart moves into a cell of its own book only: PictureInserter.moveObjects)
                object.getShapeByPointer().setBookName(((app.cell.comment.ClipPasteHelper) model).getWorkbook().getBookName());
            }
            if (value instanceof app.layout.ChartHolder) {
                // a chart's holder: a chart object (type 3)
                object.setObjectType(3);
            }
        }
        return object;
    }

    public AppContext getMainControl() {
        return context;
    }

    /**
     * Runs command n of the model on its arguments (an int or float array, floats rounded) and
     * returns the model's undo record; other calls answer null.
     */
    public Object call(int n, Object value) {
        if (model != null && value instanceof float[]) {
            float[] f = (float[]) value;
            int[] args = new int[f.length];
            for (int i = 0; i < f.length; i++) {
                args[i] = Math.round(f[i]);
            }
            value = args;
        }
        if (model != null && value instanceof int[]) {
            return model.call(n, (int[]) value);
        }
        return null;
    }

    /** Makes the object the only selected one (null: none is selected). */
    public void synchronizeState(ISolidObject object) {
        deSelectAll();
        if (object != null) {
            select(object, false);
        }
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
        objects.forEach(o -> o.setSelected(view, true));
        selectionChanged();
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
        // back to front, with their layers, where undo puts them back
        ISolidObject[] removed = objects.stream().filter(selection::contains).toArray(ISolidObject[]::new);
        int[] layers = java.util.Arrays.stream(removed).mapToInt(objects::indexOf).toArray();
        objects.removeAll(selection);
        deSelectAll();
        repaintView(removed);
        return new ObjectsChange(removed, false, layers);
    }

    /**
     * Puts a new organization chart (a diagram, object type 21) on the drawing layer through
     * {@link #addOrganization}, which sizes and places it, adds it as one undo step and selects it.
     */
    public void insertOrganization() {
        ISolidObject chart = new app.object.shape.OrgChartShape();
        chart.setObjectType(21);
        addOrganization(chart);
    }

    /** The view the mediator works in (it has one, whichever document view asks). */
    public ShapeView getView(DocumentView documentView) {
        return getView();
    }

    public Rectangle getViewPortSize() {
        return viewPortSize;
    }

    public void fireUndoableEditUpdate(DeleteLinkEdit deleteLinkEdit, String text) {
    }

    /** Hands an undoable change of the objects to the model's undo records. */
    public void fireUndoableEditUpdate(Change change, String text) {
        if (model != null) {
            model.fireUndoableEditUpdate(change, text);
        }
    }

    public void deSelectAll() {
        for (ISolidObject o : selection) {
            o.setSelected(view, false);
        }
        selection.clear();
        selectionChanged();
    }

    /**
     * Keeps the flag with the selection and, on a sheet's drawing layer, the program's object mode
     * (16384: objects selected, whose selection the Chart and Edit commands then take); a sheet
     * view calls it for the layer it shows when it shows another sheet.
     */
    public void selectionChanged() {
        objectSelected = !selection.isEmpty();
        if (context != null && view instanceof app.cell.comment.CellEditView) {
            if (objectSelected) {
                context.getStateManager().addState(16384);
            } else {
                context.getStateManager().removeState(16384);
            }
        }
    }

    /** Selects an object; unless {@code multi}, the others are deselected first. */
    public void select(ISolidObject object, boolean multi) {
        if (!multi) {
            deSelectAll();
        }
        if (object != null && !selection.contains(object)) {
            selection.add(object);
            // the object knows it is selected (the chart commands ask it, ChartMenuActions.showChartWizard)
            object.setSelected(view, true);
        }
        selectionChanged();
    }

    /** Adds an object on top of the others; the change returned takes it out again on undo. */
    public Change addObject(ISolidObject object) {
        objects.add(object);
        repaintView(new ISolidObject[] {object});
        return new ObjectsChange(new ISolidObject[] {object}, true);
    }

    /** Adds the objects on top of the others; the change returned takes them out again on undo. */
    public Change addObjects(ISolidObject[] added) {
        for (int i = 0; added != null && i < added.length; i++) {
            objects.add(added[i]);
        }
        repaintView(added);
        return new ObjectsChange(added == null ? new ISolidObject[0] : added, true);
    }

    /**
     * Moves the objects by dx, dy (the arrow key's direction is given too); the change returned
     * moves them back on undo.
     */
    public Change nudgeObjectByValue(final ISolidObject[] moved, final float dx, final float dy, int direction) {
        shift(moved, dx, dy);
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                shift(moved, -dx, -dy);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                shift(moved, dx, dy);
                return true;
            }
        };
    }

    private static void shift(ISolidObject[] moved, float dx, float dy) {
        for (int i = 0; moved != null && i < moved.length; i++) {
            ISolidObject o = moved[i];
            if (o != null) {
                o.setBounds(Math.round(o.getX() + dx), Math.round(o.getY() + dy), o.getWidth(), o.getHeight());
            }
        }
    }

    /** The selection model of the mediator: the mediator itself keeps the selection. */
    public IShapeMediator getSelectionModel() {
        return this;
    }

    /** The object being edited in the view, or null. */
    public ISolidObject getActiveObject() {
        return view == null ? null : view.getEditObject();
    }

    public Object getBaseShape() {
        return baseShape;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * Adds a barcode shape holding the data of the barcode dialog (the Vector {kind, text}), sized
     * to its symbol, placed where the mediator puts barcodes and selected; one undo step.
     */
    public void insertBarCode(Object value) {
        app.ss.util.barcode.ObjectData data = new app.ss.util.barcode.ObjectData();
        data.setData(value instanceof Vector ? (Vector) value : null);
        data.measure();
        ISolidObject code = new ISolidObject();
        code.setDataByPointer(data);
        code.setSize(data.getWidth(), data.getHeight());
        fireUndoableEditUpdate(addObject(code), null);
        setBarCodePos(code, false, false);
        select(code, false);
    }

    public void formatAutoShape() {
    }

    public void formatBarCode() {
    }

    /** The selected objects, comments among them (the character scaling of FormatMenuHandler 576 takes them all). */
    public ISolidObject[] getSelectedObjectsAndComment(int kind) {
        return getSelectedObjects();
    }

    public void select(ISolidObject object, boolean multi, boolean notify, boolean repaint) {
        // Selects here, not through select(object, multi): subclasses route that one to this.
        if (!multi) {
            deSelectAll();
        }
        if (object != null && !selection.contains(object)) {
            selection.add(object);
            // the object knows it is selected (the chart commands ask it, ChartMenuActions.showChartWizard)
            object.setSelected(view, true);
        }
        selectionChanged();
    }

    public void setObjectSelected(boolean flag) {
        this.objectSelected = flag;
    }

    public void insertEvermorePlug() {
    }

    /** Opens the barcode dialog; its OK inserts the barcode through the sheet's edit event 61. */
    public void showBarCodeDlg(SheetActions sheetActions) {
        AppContext main = sheetActions.getMainControl() != null ? sheetActions.getMainControl() : context;
        new app.ss.util.barcode.BarCodeDialog(main == null ? null : main.getFrame(), sheetActions);
    }

    /** Inserts a copy of the template shape at the point and selects it. */
    public void insertTemplate(Object value, java.awt.geom.Point2D point, boolean flag, ISolidObject[] iSolidObjects) {
        if (value instanceof ISolidObject) {
            ISolidObject shape = (ISolidObject) ((ISolidObject) value).clone(null, null, 0, false);
            java.awt.geom.Rectangle2D b = shape.getConnectorBounds();
            shape.setStartEnd((float) point.getX(), (float) point.getY(),
                    (float) (point.getX() + b.getWidth()), (float) (point.getY() + b.getHeight()));
            addObject(shape);
            select(shape, false);
        }
    }

    public void setFormatPainterInfo(int n) {
        this.formatPainterInfo = n;
    }

    /** The canvas being edited, or null. */
    public Canvas getCurrentCanvas() {
        return currentCanvas;
    }

    public void setCurrentCanvas(Canvas canvas) {
        this.currentCanvas = canvas;
    }

    /** The object selected first, or null. */
    public ISolidObject getCurrentBean() {
        return selection.isEmpty() ? null : selection.get(0);
    }

    /** True when one of the objects may not be selected while the sheet is protected. */
    public boolean isProtectedSelection(ISolidObject[] selected) {
        for (int i = 0; selected != null && i < selected.length; i++) {
            if (selected[i] != null && !selected[i].isCanSelectInProtect()) {
                return true;
            }
        }
        return false;
    }

    public void deSelectAll(boolean notify) {
        deSelectAll();
    }

    /** Deselects every object but {@code current}. */
    public void deSelectAll(boolean notify, ISolidObject current) {
        deSelectAll();
        if (current != null) {
            select(current, false);
        }
    }

    public int getDefaultColumn() {
        return defaultColumn;
    }

    public void setDefaultColumn(int column) {
        this.defaultColumn = column;
    }

    public CellSheet getActiveCellSheet() {
        return activeCellSheet;
    }

    public void setActiveCellSheet(CellSheet sheet) {
        this.activeCellSheet = sheet;
    }

    /** Notes whether the view the objects sit in has the focus. */
    public void parentGainFocus(boolean gain) {
        this.focused = gain;
    }

    public boolean isFocused() {
        return focused;
    }

    public void registerModel(ShapeModel newModel) {
        this.model = newModel;
    }

    public Change addObject(ISolidObject object, boolean modeless) {
        return addObject(object);
    }

    /** Makes an object of a type; the base mediator makes none. */
    public Change addObject(int type) {
        return null;
    }

    /** Removes the object at a layer (its index, back to front); the change puts it back on undo. */
    public Change removeObject(int layer) {
        if (layer < 0 || layer >= objects.size()) {
            return null;
        }
        ISolidObject removed = objects.remove(layer);
        selection.remove(removed);
        selectionChanged();
        return new ObjectsChange(new ISolidObject[] {removed}, false, new int[] {layer});
    }

    public void addGraphObject(ISolidObject shape, String operator) {
        addObject(shape);
    }

    public void addWordArtObject(ISolidObject shape) {
        addObject(shape);
    }

    /** Adds an organization chart, selected, as one undo step. */
    public void addOrganization(ISolidObject object) {
        fireUndoableEditUpdate(addObject(object), null);
        select(object, false);
    }

    public void addBean(ISolidObject shape) {
        addObject(shape);
    }

    /** Removes the selected objects. */
    public void removeBean() {
        deleteSelectObjects(false);
    }

    public void clearContent() {
        objects.clear();
        deSelectAll();
    }

    public boolean isHasAutoShape() {
        return !objects.isEmpty();
    }

    /** The base mediator sets no default attributes on new objects. */
    public void setDefaultOthers(ISolidObject object) {
    }

    /** Grouping is done by the mediators of drawing pages; the base keeps objects ungrouped. */
    public void setGroup() {
    }

    public void setUnGroup() {
    }

    public void regroup() {
    }

    public void changeType(int type) {
    }

    public void changeConnector(int type) {
    }

    public void changeEditorBackground() {
    }

    public void resetEditorBounds() {
    }

    public void showSelectComment() {
    }

    public void stopEditingView() {
    }

    public void focusNext(boolean forward) {
    }

    public void nudgeObjects(int direction, boolean zoomIn) {
    }

    public void changePosition(int direction, ISolidObject[] objects) {
    }

    public void displayOLE(ISolidObject source, String operator) {
    }

    public void popupMenu(Object object, int clickTime, Point point, boolean pop, boolean sheetMenu, Component parent) {
    }

    /** Bar codes are placed by the bar code mediator; the base places none. */
    public boolean setBarCodePos(ISolidObject object, boolean l, boolean l2) {
        return false;
    }

    public boolean setBarCodePos(ISolidObject object, long offset, boolean l, boolean l2) {
        return false;
    }

    public boolean scrollShapeToVisible(ShapeView view, ISolidObject object) {
        return object != null && objects.contains(object);
    }

    protected void clearObjectText(ISolidObject object) {
    }

    /** Clears the text of the objects; the base keeps no text, so the change holds nothing. */
    protected Change clearObjectsText(ISolidObject[] objects) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            clearObjectText(objects[i]);
        }
        ChangeList changes = new ChangeList();
        changes.end();
        return changes;
    }

    public AutoShapeDrag getAutoShapeDrag() {
        return null;
    }

    /** Adds pasted objects; the change takes them out again on undo. */
    public Change processContentAfterClone(ClipItem clip, ISolidObject[] pasted, int cutAndPaste, ColorFilter filter) {
        for (int i = 0; pasted != null && i < pasted.length; i++) {
            objects.add(pasted[i]);
        }
        return new ObjectsChange(pasted == null ? new ISolidObject[0] : pasted, true);
    }

    public Cursor getOutSizeCursor(Point point) {
        return Cursor.getDefaultCursor();
    }

    /** Link commands are handled by the mediators that hold linked objects; the base handles none. */
    public Object handleLink(int type, Object... parameters) {
        return null;
    }

    public void dispose() {
        objects.clear();
        selection.clear();
        views.clear();
    }

    /** Repaints the objects in the view the mediator works in (the sheet view paints them). */
    private void repaintView(ISolidObject[] changed) {
        if (view != null) {
            view.repaint(changed, false);
        }
    }

    /** Undo record of objects added to ({@code added}) or removed from the mediator. */
    private final class ObjectsChange extends Change {
        private final ISolidObject[] changed;
        private final boolean added;
        /** The layers of the objects removed, back to front, or null: they go on top. */
        private final int[] layers;

        ObjectsChange(ISolidObject[] changed, boolean added) {
            this(changed, added, null);
        }

        ObjectsChange(ISolidObject[] changed, boolean added, int[] layers) {
            this.changed = changed;
            this.added = added;
            this.layers = layers;
        }

        private void apply(boolean add) {
            for (int i = 0; i < changed.length; i++) {
                ISolidObject object = changed[i];
                if (add) {
                    objects.add(layers == null ? objects.size() : Math.min(layers[i], objects.size()), object);
                } else {
                    objects.remove(object);
                    selection.remove(object);
                }
            }
            selectionChanged();
            repaintView(changed);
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
