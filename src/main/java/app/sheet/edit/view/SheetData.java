package app.sheet.edit.view;

import app.model.sheet.SheetModel;
import app.sheet.ranges.CellRangeList;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * The window state of a sheet in a view: up to four panes (0 top left, 1 top right, 2 bottom
 * left, 3 bottom right when the window is split or frozen), each with its first visible cell, its
 * extent, its selected ranges and the anchor cell of the selection; the split and the active pane.
 */
public class SheetData implements Cloneable {
    /** Split flag bits: 4 split into columns, 8 split into rows. */
    public static final int SPLIT_COLUMNS = 4;
    public static final int SPLIT_ROWS = 8;

    private SheetModel sheet;
    private int sheetId;
    private int index;
    private int tabIndex;
    private boolean selected;
    private boolean active;
    private int flags;
    private int activePane;
    private int splitRow;
    private int splitColumn;
    private int[] topRow = new int[4];
    private int[] leftColumn = new int[4];
    private int[] extentX = new int[4];
    private int[] extentY = new int[4];
    private int[] anchorRow = new int[4];
    private int[] anchorColumn = new int[4];
    private Vector[] selections = new Vector[4];
    private int originX;
    private int originY;
    private int areaWidth;
    private int areaHeight;

    /** The object value just inserted from a link, until the view has shown it. */
    public Object pendingLink;
    /** True while the sheet shown has a background picture. */
    public boolean backgroundSet;
    /** The zoom of the view showing the sheet (1 is 100%). */
    private float scale = 1.0f;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SheetData() {
        for (int i = 0; i < 4; i++) {
            resetPane(i);
        }
    }

    public void setSheet(SheetModel sheet) {
        this.sheet = sheet;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    /** A copy of this state for the same sheet. */
    @Override
    public Object clone() {
        return bindTo(sheet);
    }

    /** A copy of this state for the same sheet in another document. */
    public SheetData bindTo(SheetModel other) {
        SheetData copy;
        try {
            copy = (SheetData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.topRow = topRow.clone();
        copy.leftColumn = leftColumn.clone();
        copy.extentX = extentX.clone();
        copy.extentY = extentY.clone();
        copy.anchorRow = anchorRow.clone();
        copy.anchorColumn = anchorColumn.clone();
        copy.selections = new Vector[4];
        for (int i = 0; i < 4; i++) {
            copy.selections[i] = new Vector(selections[i]);
        }
        copy.sheet = other;
        return copy;
    }

    /** The first selected range of a pane. */
    public CellRange getRange(int pane) {
        Vector v = selections[pane];
        return v.isEmpty() ? new CellRange(anchorRow[pane], anchorColumn[pane], anchorRow[pane], anchorColumn[pane])
                : (CellRange) v.get(0);
    }

    public Vector getSelection(int pane) {
        return selections[pane];
    }

    public void setSelection(int pane, Vector ranges) {
        selections[pane] = ranges != null ? ranges : new Vector();
    }

    /** Selects copies of ranges in a pane; the anchor goes to the start of the first one. */
    public void applyRange(int pane, Vector ranges) {
        Vector copy = new Vector();
        if (ranges != null) {
            for (Object r : ranges) {
                copy.add(r instanceof CellRange ? new CellRange((CellRange) r) : r);
            }
        }
        selections[pane] = copy;
        if (!copy.isEmpty() && copy.get(0) instanceof CellRange) {
            CellRange first = (CellRange) copy.get(0);
            setAnchor(pane, first.getStartRow(), first.getStartColumn());
        }
    }

    public CellRangeList getAreaRanges(int pane) {
        return new CellRangeList(selections[pane]);
    }

    /**
     * The selected ranges of the panes the window shows: pane 0 alone when it is not split (the
     * others hold only their reset cell, A1), then pane 0's anchor cell {row, column}, as the
     * sheet's setViewData takes them back.
     */
    public Object[] toArray() {
        Vector all = new Vector();
        for (int i = 0; i < (getSplitFlags() == 0 ? 1 : selections.length); i++) {
            all.addAll(selections[i]);
        }
        all.add(new int[] {anchorRow[0], anchorColumn[0]});
        return all.toArray();
    }

    public void setPaneOrigin(int pane, int row, int column) {
        topRow[pane] = row;
        leftColumn[pane] = column;
    }

    public void setPaneExtent(int pane, int x, int y) {
        extentX[pane] = x;
        extentY[pane] = y;
    }

    public int getTopRow(int pane) {
        return topRow[pane];
    }

    public int getLeftColumn(int pane) {
        return leftColumn[pane];
    }

    public int getAnchorRow(int pane) {
        return anchorRow[pane];
    }

    public int getAnchorColumn(int pane) {
        return anchorColumn[pane];
    }

    public void setAnchor(int pane, int row, int column) {
        anchorRow[pane] = row;
        anchorColumn[pane] = column;
    }

    /** Clears the origin, extent and selection of a pane that is no longer shown. */
    public void clearPane(int pane) {
        topRow[pane] = 0;
        leftColumn[pane] = 0;
        extentX[pane] = 0;
        extentY[pane] = 0;
        selections[pane] = new Vector();
    }

    /** Puts a pane back to its start: A1 at the top left and A1 selected. */
    public void resetPane(int pane) {
        clearPane(pane);
        anchorRow[pane] = 0;
        anchorColumn[pane] = 0;
        selections[pane].add(new CellRange(0, 0, 0, 0));
    }

    public int getActivePane() {
        return activePane;
    }

    public void setActivePane(int pane) {
        this.activePane = pane;
    }

    public int getSplitFlags() {
        return flags & (SPLIT_COLUMNS | SPLIT_ROWS);
    }

    public void setSplitFlags(int splitFlags) {
        flags = (flags & ~(SPLIT_COLUMNS | SPLIT_ROWS)) | (splitFlags & (SPLIT_COLUMNS | SPLIT_ROWS));
    }

    public int getFlags() {
        return flags;
    }

    /** The cell at which the window is split: the first row and column of the lower right pane. */
    public void setSplitCell(int row, int column) {
        splitRow = row;
        splitColumn = column;
    }

    public int getSplitY() {
        return splitRow;
    }

    public int getSplitX() {
        return splitColumn;
    }

    /** The pane whose selection a paste applies to: the active pane of a split window, else 0. */
    public int getStyleIndex() {
        return getSplitFlags() != 0 ? activePane : 0;
    }

    public void setArea(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.areaWidth = width;
        this.areaHeight = height;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getAreaWidth() {
        return areaWidth;
    }

    public int getAreaHeight() {
        return areaHeight;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSheetId(int sheetId) {
        this.sheetId = sheetId;
    }

    public int getSheetId() {
        return sheetId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
