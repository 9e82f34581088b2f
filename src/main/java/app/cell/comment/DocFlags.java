package app.cell.comment;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.ActiveEditor;
import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The drawing layer of one sheet: its floating objects with their ids and cell anchors, the cells
 * that hold comments, the print flags and the layer's edit state. Sheets hand it out under several
 * getters (object layer, drawing, doc flags).
 */
public class DocFlags extends app.model.chart.ObjectLayer {

    /** One object of the layer and the cell it is anchored to. */
    private static final class Entry {
        final ISolidObject object;
        int row;
        int col;
        final int id;

        Entry(ISolidObject object, int row, int col, int id) {
            this.object = object;
            this.row = row;
            this.col = col;
            this.id = id;
        }
    }

    /** A pending update (layout, flags, undo) of the layer; each call gives the change it made. */
    public final class Pending {
        /** Re-lays the objects out and gives the change. */
        public Change update() {
            pendingLayout = false;
            return new Change();
        }

        public Change update(Object view) {
            return update();
        }

        public Change createEdit() {
            return new Change();
        }

        public Change refresh() {
            return update();
        }

        public Change flush() {
            return update();
        }

        public Change build() {
            return new Change();
        }

        public Change getFlagValue() {
            return new Change();
        }

        /** Drops the recorded steps. */
        public void clear() {
            pendingLayout = false;
            recording = false;
        }

        public void invalidate() {
            pendingLayout = true;
        }

        /** Starts recording the object moves that the next edit makes. */
        public void startRecording(Object owner) {
            recording = true;
        }

        public void begin(Object owner) {
            startRecording(owner);
        }

        /** Stops recording and gives the change that was recorded. */
        public Change stopRecording() {
            recording = false;
            return new Change();
        }

        public Change collect() {
            return stopRecording();
        }

        public Change collectFor(Object ranges, boolean all) {
            return stopRecording();
        }

        public boolean isRecording() {
            return recording;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final List<int[]> commentCells = new ArrayList<>();
    private final Pending pending = new Pending();
    private int maxObjectId;
    private boolean editing;
    private boolean locked;
    private boolean suppressed;
    private boolean layerEnabled = true;
    private boolean pendingLayout;
    private boolean recording;
    private int pendingCount;
    private ActiveEditor activeEditor;
    private IShapeMediator mediator;
    private Object target;
    private Object highlight;
    private Object owner;

    public DocFlags() {
    }

    public DocFlags(Object owner) {
        this.owner = owner;
    }

    /**
     * Attaches an object cell value put at row, col of sheet: its shape is bound to the sheet's
     * document.
     */
    public void attach(app.model.sheet.SheetModel sheet, int row, int col, app.model.object.ObjectValue object) {
        if (sheet != null && object != null) {
            object.bindObject(sheet.getDocument(), object.getSolidObject());
        }
    }

    /** The comments of the sheet as a list of {row, col} cells, or null when it has none. */
    public Vector getComments() {
        if (commentCells.isEmpty()) {
            return null;
        }
        return new Vector(commentCells);
    }

    public void addComment(int row, int col) {
        addComment(row, col, -1);
    }

    /** Records that the cell has a comment, shown by the object with the given number. */
    public void addComment(int row, int col, int objectNumber) {
        removeComment(row, col);
        commentCells.add(new int[] {row, col, objectNumber});
        markCell(row, col, objectNumber);
        show(objectNumber, true);
    }

    /**
     * Puts the comment's object (number) among the objects the sheet's drawing layer shows, or
     * takes it out: a removed comment is no longer painted, also while View, Show Comments is on.
     */
    private void show(int number, boolean shown) {
        ISolidObject object = number < 0 ? null : getObject(number);
        if (object != null && mediator != null && mediator.getModel() instanceof ClipPasteHelper) {
            List<ISolidObject> layers = ((ClipPasteHelper) mediator.getModel()).layerList();
            if (!shown) {
                layers.remove(object);
            } else if (!layers.contains(object)) {
                layers.add(object);
            }
        }
    }

    /**
     * Keeps the number of the cell's comment object in the cell's attribute 32709, where the
     * comment commands look for it; the cell becomes a cell record.
     */
    private void markCell(int row, int col, int objectNumber) {
        if (owner instanceof app.model.sheet.SheetModel) {
            app.model.sheet.SheetModel sheet = (app.model.sheet.SheetModel) owner;
            emo.doors.CellData cell = sheet.getCell(row, col);
            if (!(cell instanceof emo.sheet.CellRecord)) {
                if (objectNumber < 0) {
                    return;
                }
                cell = new emo.sheet.CellRecord(cell);
                sheet.setCell(row, col, cell);
            }
            cell.setAttribute(32709, 0, objectNumber);
        }
    }

    /** Number of the comment object of the cell, or -1 when the cell has no comment. */
    public int getCommentNumber(int row, int col) {
        for (int[] c : commentCells) {
            if (c[0] == row && c[1] == col) {
                return c.length > 2 ? c[2] : -1;
            }
        }
        return -1;
    }

    /**
     * The cells' comments follow the cells that the sheet's insert or delete of the lines r (n of
     * them; down: rows, else columns) moves: the comments of deleted cells are deleted
     * (CommentStore.deleteComments), the objects moved by SheetOps' shift of the lines, and the
     * list of comment cells and the boxes beside them go with the objects, and the book's tracked
     * changes with their cells (a deleted cell's to none). Called before the cells move; gives the
     * change that undoes it all.
     */
    public Change followComments(SheetModel sheet, emo.doors.CellRange r, boolean down, boolean insert, int n) {
        emo.doors.undo.ChangeList change = new emo.doors.undo.ChangeList();
        // the change log's entries go with their cells too (SheetOps' shifts)
        final java.util.Map<app.model.sheet.CellAttributes, emo.doors.CellRange> logBefore = logCells(sheet);
        if (commentCells.isEmpty() && logBefore.isEmpty()) {
            return change;
        }
        // the headers of the highlighted changes are marked again where the changes go
        app.sheet.edit.RevisionTracker.clearAllRevisionColors(sheet.getWorkbook());
        int rows = r.getEndRow() - r.getStartRow() + 1, cols = r.getEndColumn() - r.getStartColumn() + 1;
        boolean whole = down ? r.getStartColumn() == 0 && r.getEndColumn() >= 16383 : r.getStartRow() == 0 && r.getEndRow() >= 1048575;
        if (!insert) {
            change.add(app.cell.data.CommentStore.deleteComments(sheet, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), 5));
        }
        final List<int[]> before = new ArrayList<>();
        for (int[] c : commentCells) {
            ISolidObject o = getObject(c[2]);
            before.add(new int[] {c[0], c[1], c[2], o == null ? 0 : o.getX(), o == null ? 0 : o.getY()});
        }
        // a moved block's ranges, and the change of a cell moved with it, are no cell's slot of their
        // own (the block's cells name the move): they go with the lines by their place
        final java.util.Map<app.model.sheet.CellAttributes, emo.doors.CellRange[]> movedBefore = new java.util.IdentityHashMap<>(), movedAfter = new java.util.IdentityHashMap<>();
        logBefore.forEach((ca, cell) -> {
            int to = ca.getTargetSheetIndex() < 0 ? ca.getSheetIndex() : ca.getTargetSheetIndex();
            if (ca.getTargetRange() != null || ca.getSourceRange() != null && !ca.getSourceRange().equals(cell)) {
                movedBefore.put(ca, new emo.doors.CellRange[] {ca.getSourceRange(), ca.getTargetRange()});
                movedAfter.put(ca, new emo.doors.CellRange[] {ca.getSheetIndex() != sheet.getIndex() ? ca.getSourceRange()
                        : shifted(ca.getSourceRange(), r, down, insert, whole, n), to != sheet.getIndex() ? ca.getTargetRange()
                        : shifted(ca.getTargetRange(), r, down, insert, whole, n)});
            }
        });
        if (insert && down) {
            change.add(whole ? app.sheet.edit.SheetOps.shiftRowsDown(sheet, r.getStartRow(), n)
                    : app.sheet.edit.SheetOps.shiftRowsDownInBlock(sheet, r.getStartRow(), r.getStartColumn(), n, cols));
        } else if (insert) {
            change.add(whole ? app.sheet.edit.SheetOps.shiftColsRight(sheet, r.getStartColumn(), n)
                    : app.sheet.edit.SheetOps.shiftColsRightInBlock(sheet, r.getStartRow(), r.getStartColumn(), rows, n));
        } else if (down) {
            change.add(whole ? app.sheet.edit.SheetOps.shiftRowsUp(sheet, r.getStartRow(), n)
                    : app.sheet.edit.SheetOps.shiftRowsUpInBlock(sheet, r.getStartRow(), r.getStartColumn(), n, cols));
        } else {
            change.add(whole ? app.sheet.edit.SheetOps.shiftColsLeft(sheet, r.getStartColumn(), n)
                    : app.sheet.edit.SheetOps.shiftColsLeftInBlock(sheet, r.getStartRow(), r.getStartColumn(), rows, n));
        }
        final List<int[]> after = new ArrayList<>();
        for (int[] c : before) {
            ISolidObject o = getObject(c[2]);
            int row = o == null ? c[0] : o.getCommentRow(), col = o == null ? c[1] : o.getCommentColumn();
            // the box keeps its place beside its cell
            int dx = app.common.layout.LayoutUtil.getColumnX(sheet, c[1], col) - app.common.layout.LayoutUtil.getColumnX(sheet, col, c[1]);
            int dy = app.common.layout.LayoutUtil.getRowY(sheet, c[0], row - 1) - app.common.layout.LayoutUtil.getRowY(sheet, row, c[0] - 1);
            after.add(new int[] {row, col, c[2], c[3] + dx, c[4] + dy});
        }
        Change moved = placesChange(before, after);
        placeComments(after);
        change.add(moved);
        // a change whose cell is deleted keeps to no cell (no address): Reject All writes it nowhere
        logBefore.forEach((ca, cell) -> {
            if (!insert && ca.getSheetIndex() == sheet.getIndex() && r.contains(cell)) {
                ca.setRange(new emo.doors.CellRange(-1, -1, -1, -1));
            }
        });
        // a cell's attribute names its last change: the earlier changes of the cell go with that one
        logBefore.forEach((ca, cell) -> logBefore.forEach((last, was) -> {
            if (ca.getSheetIndex() == last.getSheetIndex() && cell.equals(was) && cell.equals(ca.getRange())) {
                ca.setRange(last.getRange());
            }
        }));
        movedAfter.forEach(DocFlags::setMoved);
        app.sheet.edit.RevisionTracker.refreshRevisionColors(sheet.getWorkbook());
        final java.util.Map<app.model.sheet.CellAttributes, emo.doors.CellRange> logAfter = logCells(sheet);
        change.add(new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                app.sheet.edit.RevisionTracker.clearAllRevisionColors(sheet.getWorkbook());
                logBefore.forEach((ca, cell) -> ca.setRange(cell));
                movedBefore.forEach(DocFlags::setMoved);
                app.sheet.edit.RevisionTracker.refreshRevisionColors(sheet.getWorkbook());
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                app.sheet.edit.RevisionTracker.clearAllRevisionColors(sheet.getWorkbook());
                logAfter.forEach((ca, cell) -> ca.setRange(cell));
                movedAfter.forEach(DocFlags::setMoved);
                app.sheet.edit.RevisionTracker.refreshRevisionColors(sheet.getWorkbook());
                return true;
            }
        });
        change.end();
        return change;
    }

    private static void setMoved(app.model.sheet.CellAttributes ca, emo.doors.CellRange[] ranges) {
        if (ranges[0] == null) {
            // its cell deleted, the change keeps to no cell
            ca.setRange(new emo.doors.CellRange(-1, -1, -1, -1));
        }
        ca.setSourceRange(ranges[0]);
        ca.setTargetRange(ranges[1]);
    }

    /**
     * Where the insert or delete of the lines r (n of them; down: rows, else columns; whole lines or
     * the cells of r's band) takes the range: null when its lines are all deleted.
     */
    private static emo.doors.CellRange shifted(emo.doors.CellRange c, emo.doors.CellRange r, boolean down, boolean insert, boolean whole, int n) {
        if (c == null || !whole && (down ? c.getStartColumn() < r.getStartColumn() || c.getEndColumn() > r.getEndColumn()
                : c.getStartRow() < r.getStartRow() || c.getEndRow() > r.getEndRow())) {
            return c;
        }
        int first = down ? r.getStartRow() : r.getStartColumn();
        int[] ends = {down ? c.getStartRow() : c.getStartColumn(), down ? c.getEndRow() : c.getEndColumn()};
        for (int i = 0; i < 2; i++) {
            // a deleted start goes to the first line after the deleted ones, a deleted end to the last before
            ends[i] = insert ? ends[i] + (ends[i] >= first ? n : 0) : ends[i] >= first + n ? ends[i] - n : ends[i] >= first ? first - i : ends[i];
        }
        return ends[1] < ends[0] ? null : down ? new emo.doors.CellRange(ends[0], c.getStartColumn(), ends[1], c.getEndColumn())
                : new emo.doors.CellRange(c.getStartRow(), ends[0], c.getEndRow(), ends[1]);
    }

    /** The cells of the change log's entries (the document's pool 0, type 20). */
    private static java.util.Map<app.model.sheet.CellAttributes, emo.doors.CellRange> logCells(SheetModel sheet) {
        java.util.Map<app.model.sheet.CellAttributes, emo.doors.CellRange> cells = new java.util.IdentityHashMap<>();
        emo.doors.CellData log = sheet.getDocument().getAttributePool(0);
        for (int i = 1; i < log.getCount(20); i++) {
            Object ca = log.get(20, i);
            if (ca instanceof app.model.sheet.CellAttributes && ((app.model.sheet.CellAttributes) ca).getRange() != null) {
                cells.put((app.model.sheet.CellAttributes) ca, ((app.model.sheet.CellAttributes) ca).getRange());
            }
        }
        return cells;
    }

    /**
     * The cells' comments follow the cells a sort moves: line from[i] (down: rows, else columns) goes
     * to line to[i] within the lines across first..last; the boxes keep their places beside their
     * cells. Gives the change that undoes it.
     */
    public Change followSort(SheetModel sheet, int[] from, int[] to, boolean down, int first, int last) {
        final List<int[]> before = new ArrayList<>(), after = new ArrayList<>();
        for (int[] c : commentCells) {
            ISolidObject o = getObject(c[2]);
            int[] b = {c[0], c[1], c[2], o == null ? 0 : o.getX(), o == null ? 0 : o.getY()};
            before.add(b);
            int row = c[0], col = c[1], across = down ? col : row;
            for (int i = 0; i < from.length && across >= first && across <= last; i++) {
                if ((down ? row : col) == from[i]) {
                    row = down ? to[i] : row;
                    col = down ? col : to[i];
                    break;
                }
            }
            int dx = app.common.layout.LayoutUtil.getColumnX(sheet, c[1], col) - app.common.layout.LayoutUtil.getColumnX(sheet, col, c[1]);
            int dy = app.common.layout.LayoutUtil.getRowY(sheet, c[0], row - 1) - app.common.layout.LayoutUtil.getRowY(sheet, row, c[0] - 1);
            after.add(new int[] {row, col, c[2], b[3] + dx, b[4] + dy});
        }
        placeComments(after);
        return placesChange(before, after);
    }

    /** The change that puts the comments back at their places before (undo) or after (redo). */
    private Change placesChange(List<int[]> before, List<int[]> after) {
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                placeComments(before);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                placeComments(after);
                return true;
            }
        };
    }

    /** Puts the comments {row, col, number, x, y} on their cells, their objects at x, y. */
    private void placeComments(List<int[]> places) {
        commentCells.clear();
        for (int[] c : places) {
            commentCells.add(new int[] {c[0], c[1], c[2]});
            ISolidObject o = getObject(c[2]);
            if (o != null) {
                o.setCommentRow(c[0]);
                o.setCommentColumn(c[1]);
                o.setBounds(c[3], c[4], o.getWidth(), o.getHeight());
            }
        }
    }

    public boolean hasComment(int row, int col) {
        for (int[] c : commentCells) {
            if (c[0] == row && c[1] == col) {
                return true;
            }
        }
        return false;
    }

    public void removeComment(int row, int col) {
        int number = getCommentNumber(row, col);
        // the cell keeps its mark: it moves with the cell, and undo gives the cell back with it
        // (the list says which marks stand, ClipPasteHelper.resolveCommentId)
        if (commentCells.removeIf(c -> c[0] == row && c[1] == col)) {
            show(number, false);
        }
    }

    private boolean commentsShown;

    /** Shows or hides this sheet's comments; the mediator repaints the drawing layer. */
    public void setCommentsShown(emo.interfaces.graphics.IShapeMediator mediator, boolean shown) {
        commentsShown = shown;
        if (mediator != null) {
            mediator.setCommentsShown(shown);
        }
        if (this.mediator != null) {
            // the sheet's own drawing layer paints its comments by it
            this.mediator.setCommentsShown(shown);
        }
    }

    public boolean isCommentsShown() {
        return commentsShown;
    }

    public boolean hasComments() {
        return !commentCells.isEmpty();
    }

    public int[][] getAllCommentCells() {
        return commentCells.toArray(new int[0][]);
    }

    public int[][] getCommentCells(int startRow, int startCol, int endRow, int endCol) {
        List<int[]> found = new ArrayList<>();
        for (int[] c : commentCells) {
            if (c[0] >= startRow && c[0] <= endRow && c[1] >= startCol && c[1] <= endCol) {
                found.add(c);
            }
        }
        return found.isEmpty() ? null : found.toArray(new int[0][]);
    }

    public boolean hasObjects() {
        return !entries.isEmpty();
    }

    public boolean hasSolidObjects() {
        return hasObjects();
    }

    /** Every object of the drawing (the hidden ones too when hidden is true). */
    public ISolidObject[] getAllObjects(boolean hidden) {
        return getCurrentObjects();
    }

    public ISolidObject[] getCurrentObjects() {
        ISolidObject[] objects = new ISolidObject[entries.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = entries.get(i).object;
        }
        return objects;
    }

    /** The name of the object with the id, or null when there is none. */
    public String getName(int id) {
        ISolidObject object = getObject(id);
        return object == null ? null : object.getName();
    }

    public ISolidObject getObject(int id) {
        for (Entry e : entries) {
            if (e.id == id) {
                return e.object;
            }
        }
        // an object the layer shows with an id of its own (a chart floated above the sheet)
        for (ISolidObject o : mediator == null || id <= 0 ? new ISolidObject[0] : mediator.getObjects()) {
            if (o.getObjectID() == id) {
                return o;
            }
        }
        return null;
    }

    /** Anchors the object at the cell and gives it the next id. */
    public void placeObject(SheetModel sheet, int row, int col, ISolidObject object) {
        for (Entry e : entries) {
            if (e.object == object) {
                e.row = row;
                e.col = col;
                pendingLayout = true;
                return;
            }
        }
        entries.add(new Entry(object, row, col, nextObjectId()));
        pendingLayout = true;
    }

    /** Adds the object to the layer (anchored at A1 until placed); gives the edit that removes it. */
    public emo.doors.undo.Edit addObject(ISolidObject object) {
        entries.add(new Entry(object, 0, 0, nextObjectId()));
        // its number, by which the cells and the comment commands know it
        object.setColumnNumber(maxObjectId);
        pendingLayout = true;
        return new emo.doors.undo.Edit();
    }

    /** Object values taken out of cells of the sheet. */
    private final java.util.List<Object> removedValues = new java.util.ArrayList<>();

    /** Takes an object value held in a cell of the sheet out of the drawing. */
    public Change removeObject(app.model.sheet.SheetModel sheet, app.model.object.ObjectValue value) {
        removedValues.add(value);
        return new Change();
    }

    public Change removeObject(ISolidObject object, int flags) {
        entries.removeIf(e -> e.object == object);
        pendingLayout = true;
        return new Change();
    }

    /**
     * The objects whose top left corner lies in the cells of rows start..end, columns
     * fixed..fixed2; not the comments, which go with their cells.
     */
    public Vector getObjectsInRange(int start, int end, int fixed, int fixed2, boolean byColumn) {
        Vector found = new Vector();
        for (Entry e : entries) {
            if (!(owner instanceof SheetModel) || e.object.getObjectType() == 10) {
                continue;
            }
            int row = cellAt((SheetModel) owner, e.object.getY(), true), col = cellAt((SheetModel) owner, e.object.getX(), false);
            if (row >= start && row <= end && col >= fixed && col <= fixed2) {
                found.add(e.object);
            }
        }
        return found;
    }

    /** {firstRow, firstCol, lastRow, lastCol} of the anchors, or null when the layer is empty. */
    public int[] getObjectBounds() {
        return boundsOf(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public int[] getObjectBoundsIn(int startCol, int startRow, int endCol, int endRow) {
        return boundsOf(startCol, startRow, endCol, endRow);
    }

    private int[] boundsOf(int startCol, int startRow, int endCol, int endRow) {
        int[] b = null;
        for (Entry e : entries) {
            if (e.row < startRow || e.row > endRow || e.col < startCol || e.col > endCol) {
                continue;
            }
            if (b == null) {
                b = new int[] {e.row, e.col, e.row, e.col};
            } else {
                b[0] = Math.min(b[0], e.row);
                b[1] = Math.min(b[1], e.col);
                b[2] = Math.max(b[2], e.row);
                b[3] = Math.max(b[3], e.col);
            }
        }
        return b;
    }

    public void selectObject(int id, int x, int y, boolean extend) {
        this.target = getObject(id);
    }

    /** The object selected with selectObject, or null when none is. */
    public Object getSelectedObject() {
        return target;
    }

    /** The selected objects (the one chosen with selectObject), empty when none is. */
    public ISolidObject[] getSelectedObjects() {
        return target instanceof ISolidObject ? new ISolidObject[] {(ISolidObject) target} : new ISolidObject[0];
    }

    /** Clears the object selection. */
    public void deSelectAll() {
        target = null;
    }

    private SheetPane view;

    /** The drawing view of the layer. */
    public SheetPane getView() {
        if (view == null) {
            view = new SheetPane();
        }
        return view;
    }

    public int getMaxObjectId() {
        return maxObjectId;
    }

    public void setMaxObjectId(int id) {
        this.maxObjectId = id;
    }

    public int nextObjectId() {
        return ++maxObjectId;
    }

    /** Queries by code: 0 the owning sheet, 1 the objects, 8 the selected ones, 4 the linked sheet (none here). */
    public Object call(int code, Object arg) {
        switch (code) {
            case 0:
                return owner;
            case 1:
                return getCurrentObjects();
            case 8:
                // the selected objects: those of the active view's drawing layer (null when none is)
                if (owner instanceof SheetModel && ((SheetModel) owner).getWorkbook() != null
                        && ((SheetModel) owner).getWorkbook().getDocument().getAppContext().getActiveView() instanceof app.input.SheetView) {
                    return ((SheetModel) owner).getWorkbook().getDocument().getAppContext().getActiveView().getShapeMediator().getSelectedObjects();
                }
                return getSelectedObjects();
            default:
                return null;
        }
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /**
     * The print flags {column, row} (PageNumberPainter numbers a trailing page the flags reach): the
     * last cell the layer's shown objects reach; {-1, -1} when none does.
     */
    public int[] getFlags() {
        int[] last = {-1, -1};
        ISolidObject[] objects = owner instanceof SheetModel ? app.sheetdraw.SheetDrawingLayers.objectsOf((SheetModel) owner) : new ISolidObject[0];
        for (ISolidObject o : objects) {
            if (o == null || o.getHide() != 0 || o.getObjectType() == 10 && o.getCommentVisible() != 1) {
                continue;
            }
            int w = o.getWidth() > 0 ? o.getWidth() : o.getX2() - o.getX();
            int h = o.getHeight() > 0 ? o.getHeight() : o.getY2() - o.getY();
            last[0] = Math.max(last[0], cellAt((SheetModel) owner, o.getX() + w - 1, false));
            last[1] = Math.max(last[1], cellAt((SheetModel) owner, o.getY() + h - 1, true));
        }
        return last;
    }

    /** The row (rows) or column that the pixel offset from the sheet's top left lies in. */
    private static int cellAt(SheetModel sheet, int offset, boolean rows) {
        int i = 0;
        while (i < (rows ? 1048575 : 16383) && (offset -= rows ? sheet.getRowHeight(i) : sheet.getColumnWidth(i)) >= 0) {
            i++;
        }
        return i;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isLayerEnabled() {
        return layerEnabled;
    }

    public void setLayerEnabled(boolean layerEnabled) {
        this.layerEnabled = layerEnabled;
    }

    public boolean hasPendingLayout() {
        return pendingLayout;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    public Object getHighlight() {
        return highlight;
    }

    public void setHighlight(Object highlight) {
        this.highlight = highlight;
    }

    public Pending getLayout() {
        return pending;
    }

    public Pending getLayoutHelper() {
        return pending;
    }

    public Pending getLayoutCache() {
        return pending;
    }

    public Pending getChanges() {
        return pending;
    }

    public Pending getFlagSet() {
        return pending;
    }

    public Pending getUndoManager() {
        return pending;
    }

    public Pending getTracker() {
        return pending;
    }

    public Pending getCache() {
        return pending;
    }

    /** Number of objects still to be placed by a paste in progress. */
    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void ensureCapacity(int count) {
        ((ArrayList<Entry>) entries).ensureCapacity(count);
    }

    /** 1-based number of the object in the layer, or 0 when it is not in the layer. */
    public int getObjectNumber(ISolidObject object) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).object == object) {
                return i + 1;
            }
        }
        return 0;
    }

    public int[] getObjectNumbers() {
        int[] numbers = new int[entries.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = i + 1;
        }
        return numbers;
    }

    /** The objects anchored in rows startRow..endRow and columns startCol..endCol. */
    public Vector<ISolidObject> getObjects(int startRow, int endRow, int startCol, int endCol, boolean anchored) {
        Vector<ISolidObject> found = new Vector<>();
        for (Entry e : entries) {
            if (e.row >= startRow && e.row <= endRow && e.col >= startCol && e.col <= endCol) {
                found.add(e.object);
            }
        }
        return found;
    }

    /** Moves the object with the given number by the row and column difference. */
    public void placeObject(int number, int rowDelta, int colDelta, boolean relative) {
        if (number >= 1 && number <= entries.size()) {
            Entry e = entries.get(number - 1);
            e.row = relative ? e.row + rowDelta : Math.max(0, e.row + rowDelta);
            e.col = relative ? e.col + colDelta : Math.max(0, e.col + colDelta);
            pendingLayout = true;
        }
    }

    public ISolidObject getEditObject() {
        return editing && target instanceof ISolidObject ? (ISolidObject) target : null;
    }

    public ActiveEditor getActiveEditor() {
        return activeEditor;
    }

    public void setActiveEditor(ActiveEditor editor) {
        this.activeEditor = editor;
        this.editing = editor != null;
    }

    public Change applyMediator(IShapeMediator mediator) {
        this.mediator = mediator;
        return new Change();
    }

    public IShapeMediator getMediator() {
        return mediator;
    }

    /** Binds a copy of the layer to its new sheet. */
    public void attachTo(Object book, boolean enabled, SheetModel sheet, int index) {
        update(null, enabled, sheet, index);
    }

    public void update() {
        pendingLayout = false;
    }

    public void update(Workbook book, boolean enabled, SheetModel sheet, int index) {
        this.owner = sheet;
        this.layerEnabled = enabled;
        pendingLayout = true;
    }

    /** True while the layer is the active one of its view (objects are being worked on). */
    public boolean isActive() {
        return editing || target != null;
    }
}
