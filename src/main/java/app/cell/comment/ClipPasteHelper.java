package app.cell.comment;

import app.core.sheet.Sheet;
import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a sheet's comment canvas: the comment shapes in their stacking order (layers),
 * the temporary comment shown while the mouse rests on a cell, the selected comments and the
 * mediators that edit the canvas. It is the shape model the comment mediator works on; object
 * ids and cell anchors are kept by a drawing layer of the sheet.
 */
public class ClipPasteHelper extends ShapeModel {

    /** Records a change of the comments' shown/hidden state. */
    public final class HideTracker {
        public Change createChange() {
            return new Change();
        }
    }

    private final Sheet sheet;
    private final Workbook workbook;
    private final List<ISolidObject> layers = new ArrayList<>();
    private final List<Object> mediators = new ArrayList<>();
    private final HideTracker hideTracker = new HideTracker();
    private ISolidObject tempComment;
    private boolean tempShown;
    private ISolidObject[] selection = new ISolidObject[0];
    private boolean activeCanvas;

    private final DocFlags layer;

    public ClipPasteHelper(Sheet sheet, Workbook workbook) {
        // the sheet's drawing layer, which also keeps which cells have comments
        this.layer = sheet != null && sheet.getObjectLayer() != null ? sheet.getObjectLayer() : new DocFlags(sheet);
        this.sheet = sheet;
        this.workbook = workbook;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /** An edit of the sheet's objects also goes to the workbook's undo records, under its name. */
    @Override
    public void fireUndoableEditUpdate(Object edit, String name) {
        super.fireUndoableEditUpdate(edit, name);
        if (edit instanceof Change && workbook != null && workbook.getView() != null) {
            app.ss.util.EmbedSSUtil.postWorkbookEdit((Change) edit, workbook, name);
        }
    }

    /** The drawing layer holding the objects' ids and cell anchors. */
    public DocFlags getLayer() {
        return layer;
    }

    public ISolidObject getObject(int id) {
        return layer.getObject(id);
    }

    public int nextObjectId() {
        return layer.nextObjectId();
    }

    // layers

    public ISolidObject[] getLayers() {
        return layers.toArray(new ISolidObject[0]);
    }

    @Override
    public ISolidObject[] getCurrentObjects() {
        return getLayers();
    }

    /** The layers themselves, back to front: the objects of the mediators of this model (IShapeMediator). */
    public List<ISolidObject> layerList() {
        return layers;
    }

    public int getLayer(ISolidObject object) {
        return layers.indexOf(object);
    }

    /** Puts the object at layer {@code index} (0 is the back); gives the change. */
    public Change insertObject(int index, ISolidObject object, int flags, boolean select) {
        layers.remove(object);
        layers.add(Math.max(0, Math.min(index, layers.size())), object);
        if (layer.getObjectNumber(object) == 0) {
            layer.addObject(object);
        }
        super.addObject(object);
        if (select) {
            selection = new ISolidObject[] {object};
        }
        return new LayerChange(object, layers.indexOf(object), true);
    }

    public Change removeObject(ISolidObject object, int flags) {
        int at = layers.indexOf(object);
        layers.remove(object);
        super.removeObject(object);
        layer.removeObject(object, flags);
        return new LayerChange(object, at, false);
    }

    /** Undo record of an object put in ({@code in}) or taken out of the layers at an index. */
    private final class LayerChange extends Change {
        private final ISolidObject object;
        private final int at;
        private final boolean in;

        LayerChange(ISolidObject object, int at, boolean in) {
            this.object = object;
            this.at = at;
            this.in = in;
        }

        private void apply(boolean put) {
            layers.remove(object);
            if (put && at >= 0) {
                layers.add(Math.min(at, layers.size()), object);
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply(!in);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply(in);
            return true;
        }
    }

    /** Adds the object on top of the others. */
    public void attachObject(ISolidObject object) {
        if (!layers.contains(object)) {
            layers.add(object);
            layer.addObject(object);
            super.addObject(object);
        }
    }

    /** Makes room for a new object of the given type; gives the number of layers after it. */
    public int insertAt(int type) {
        return layers.size() + 1;
    }

    /** Removes the object at layer {@code index}; gives the number of layers left. */
    public int removeAt(int index) {
        if (index >= 0 && index < layers.size()) {
            removeObject(layers.get(index), 0);
        }
        return layers.size();
    }

    public boolean hasAutoShape() {
        return !layers.isEmpty();
    }

    // the temporary comment

    public ISolidObject getTempComment() {
        return tempComment;
    }

    public void setTempComment(ISolidObject comment) {
        this.tempComment = comment;
        if (comment == null) {
            tempShown = false;
        }
    }

    public void showTempComment(ISolidObject comment, boolean notify) {
        this.tempComment = comment;
        this.tempShown = comment != null;
    }

    public boolean isTempShown() {
        return tempShown;
    }

    // selection and use

    /** The selected comment: the one the canvas's mediators selected last, else the ones set. */
    public ISolidObject[] getCommentSelection() {
        for (Object m : mediators) {
            ISolidObject[] selected = ((emo.interfaces.graphics.IShapeMediator) m).getSelectedObjects();
            if (selected != null) {
                return new ISolidObject[] {selected[selected.length - 1]};
            }
        }
        return selection.length == 0 ? null : selection.clone();
    }

    public void setCommentSelection(ISolidObject[] selection) {
        this.selection = selection == null ? new ISolidObject[0] : selection.clone();
    }

    /** {firstRow, firstCol, lastRow, lastCol} of the cells with comments, or null when none has. */
    public int[] getUsedRange() {
        int[] r = null;
        for (int[] c : layer.getAllCommentCells()) {
            r = r == null ? new int[] {c[0], c[1], c[0], c[1]}
                    : new int[] {Math.min(r[0], c[0]), Math.min(r[1], c[1]), Math.max(r[2], c[0]), Math.max(r[3], c[1])};
        }
        return r;
    }

    /** The comment object id a cell's mark names, when the cell has that comment (else -1). */
    public int resolveCommentId(int id, int row, int col) {
        return getObject(id) != null && layer.getCommentNumber(row, col) == id ? id : -1;
    }

    public void registerMediator(Object mediator, boolean add) {
        if (add) {
            if (!mediators.contains(mediator)) {
                mediators.add(mediator);
            }
        } else {
            mediators.remove(mediator);
        }
    }

    public void setActive(boolean active) {
        this.activeCanvas = active;
    }

    public boolean isActive() {
        return activeCanvas;
    }

    public HideTracker getHideTracker() {
        return hideTracker;
    }

    private final java.util.List<java.util.function.Consumer<Object>> eventListeners = new java.util.ArrayList<>();

    public void addEventListener(java.util.function.Consumer<Object> listener) {
        eventListeners.add(listener);
    }

    /** Sends a batch event (for example a selection) as a state event and to the listeners. */
    public void fireBatchEvent(Object event) {
        fireStateChangeEvent(event);
        fireEvent(event);
    }

    /** Tells the listeners of the canvas about an event (for example a selection). */
    public void fireEvent(Object event) {
        for (java.util.function.Consumer<Object> l : new java.util.ArrayList<>(eventListeners)) {
            l.accept(event);
        }
    }
}
