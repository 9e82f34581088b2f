package app.sheet.select;

import emo.doors.CellRange;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The cell selection that CellDragController drives: the selected ranges with their pixel
 * bounds, the index of the active range, the anchor cell (anchorX is the row, anchorY the
 * column) and the cursor cell. Listeners hear of each change through fireChanged.
 */
public class SelectionModel {

    private CellRange[] ranges = new CellRange[0];
    private Rectangle[] rects = new Rectangle[0];
    private int activeIndex;
    private int anchorRow;
    private int anchorColumn;
    private int row;
    private int column;
    private int type;
    private boolean editing;
    private int stateSource;
    private final List<ChangeListener> listeners = new ArrayList<>();

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners that the selection changed. */
    public void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(listeners)) {
            l.stateChanged(e);
        }
    }

    public CellRange[] getRanges() {
        return ranges;
    }

    public Rectangle[] getRects() {
        return rects;
    }

    public Rectangle[] getRectangles() {
        return rects;
    }

    /** The selected ranges as a list. */
    public Vector getSelection() {
        Vector v = new Vector();
        for (CellRange r : ranges) {
            v.add(r);
        }
        return v;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int getAnchorX() {
        return anchorRow;
    }

    public int getAnchorY() {
        return anchorColumn;
    }

    public int getAnchorRow() {
        return anchorRow;
    }

    public int getAnchorColumn() {
        return anchorColumn;
    }

    /** The cursor's row. */
    public int getRow() {
        return row;
    }

    /** The cursor's column. */
    public int getColumn() {
        return column;
    }

    /** The kind of the last selection (0 cells, 8 whole rows or columns). */
    public int getType() {
        return type;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Makes one range the whole selection, with its active and anchor cell at (row, col). */
    public void selectRange(CellRange range, Rectangle bounds, int row, int col, int type) {
        setRanges(new CellRange[] {range}, new Rectangle[] {bounds}, 0, type);
        this.anchorRow = row;
        this.anchorColumn = col;
        this.row = row;
        this.column = col;
    }

    public void select(CellRange range, Rectangle bounds, int row, int col, int type) {
        selectRange(range, bounds, row, col, type);
    }

    /** Replaces the active range, keeping the anchor. */
    public void resizeRange(CellRange range, Rectangle bounds, int type) {
        if (ranges.length == 0) {
            setRanges(new CellRange[] {range}, new Rectangle[] {bounds}, 0, type);
            return;
        }
        ranges = ranges.clone();
        rects = rects.clone();
        ranges[activeIndex] = range;
        rects[activeIndex] = bounds;
        this.type = type;
    }

    /** Moves the active cell to (row, col) in range {@code index}. */
    public void moveTo(int index, int row, int col, Rectangle clip, boolean repaint) {
        this.activeIndex = Math.max(0, Math.min(index, Math.max(0, ranges.length - 1)));
        this.anchorRow = row;
        this.anchorColumn = col;
        this.row = row;
        this.column = col;
    }

    public void setCursor(int row, int col, boolean scroll) {
        this.row = row;
        this.column = col;
    }

    /** Sets the editing state and the source that set it. */
    public void setState(boolean editing, int source) {
        this.editing = editing;
        this.stateSource = source;
    }

    public int getStateSource() {
        return stateSource;
    }

    public void setRanges(CellRange[] ranges, Rectangle[] rects, int activeIndex, int type) {
        this.ranges = ranges == null ? new CellRange[0] : ranges;
        this.rects = rects == null ? new Rectangle[0] : rects;
        this.activeIndex = Math.max(0, Math.min(activeIndex, Math.max(0, this.ranges.length - 1)));
        this.type = type;
    }

    /** Empties the selection. */
    public void clear() {
        ranges = new CellRange[0];
        rects = new Rectangle[0];
        activeIndex = 0;
    }

    /** Empties the selection and puts the anchor and cursor at A1. */
    public void reset() {
        clear();
        anchorRow = anchorColumn = row = column = 0;
        editing = false;
    }

    /** Drops the listeners; the model is not used afterwards. */
    public void release() {
        listeners.clear();
        clear();
    }
}
