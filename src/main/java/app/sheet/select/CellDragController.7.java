package app.sheet.select;

import app.input.SheetView;
import app.print.action.FillResultHandler;
import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import app.ss.util.EmbedSSUtil;
import app.commands.RefreshHelper;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.undo.ChangeList;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class CellDragController implements Disposable, PaintOverlay {
    private CellRange[] doors;
    private int activeIndex;
    private Rectangle[] boundsRects;
    private Rectangle[] grabRects;
    private Rectangle[] areaRects;
    private boolean dirty;
    private boolean compact;
    private int anchorX;
    private int anchorY;
    private boolean dirty3;
    private boolean disposed;
    private byte dragEdge;
    private int dragRow;
    private int dragCol;
    private Vector pending;
    private boolean dragging;
    private SheetView view;
    private SelectionModel selectionModel;
    private String label;
    private boolean cutMode;
    private Rectangle bounds3 = new Rectangle(0, 0, 0, 16);
    private static Font font;
    private static final int DEFAULT_MODE = 1;

    /**
     * Moves the candidate cell (curX row, curY column) inside rect until it is off any merged
     * range, then off hidden rows and columns. origX picks the walk: 0 steps down and wraps to the
     * next column, 1 steps right and wraps to the next row, 2 steps up and 3 steps left, wrapping
     * back the same way. Returns false without touching the anchor when the walk leaves rect.
     */
    private boolean findFreeSlot(Vector merge, int origX, CellRange rect, int curX, int curY) {
        boolean wrap = false;
        int r1 = rect.getStartRow();
        int c1 = rect.getStartColumn();
        int r2 = rect.getEndRow();
        int c2 = rect.getEndColumn();
        if (merge != null) {
            wrap = true;
        }
        // Any move sets wrap again, so every merged range is checked once more: the new position
        // may fall in a range already passed in this scan.
        while (wrap) {
            wrap = false;
            for (int k = merge.size() - 1; k >= 0; --k) {
                CellRange cr = (CellRange) merge.get(k);
                int mr1 = cr.getStartRow();
                int mc1 = cr.getStartColumn();
                int mr2 = cr.getEndRow();
                int mc2 = cr.getEndColumn();
                if (cr.contains(curX, curY)) {
                    boolean inOneDoor = isPartialOverlap(cr, rect);
                    // Landing on the top-left cell of a merged range that lies wholly inside rect
                    // is a valid stop; that cell stands for the whole merge.
                    if (curX == mr1 && curY == mc1 && !inOneDoor) {
                        wrap = false;
                        break;
                    }
                    if (origX == 0) {
                        curX = mr2 + 1;
                        if (curX > r2) {
                            curX = r1;
                            ++curY;
                        }
                        wrap = true;
                        continue;
                    }
                    if (origX == 1) {
                        curY = mc2 + 1;
                        if (curY > c2) {
                            curY = c1;
                            ++curX;
                        }
                        wrap = true;
                        continue;
                    }
                    if (origX == 2) {
                        if (curY == mc1 && !inOneDoor) {
                            curX = mr1;
                            wrap = false;
                            break;
                        }
                        // A merge lying wholly inside rect is jumped in one step, to the row above
                        // it. One that crosses rect's edge is only stepped one row at a time, so
                        // cells of rect beside it are not skipped.
                        if (!inOneDoor) {
                            curX = mr1 - 1;
                        } else {
                            --curX;
                        }
                        if (curX < r1) {
                            curX = r2;
                            --curY;
                        }
                        wrap = true;
                        continue;
                    }
                    if (origX != 3) continue;
                    if (curX == mr1 && !inOneDoor) {
                        curY = mc1;
                        wrap = false;
                        break;
                    }
                    if (!inOneDoor) {
                        curY = mc1 - 1;
                    } else {
                        --curY;
                    }
                    if (curY < c1) {
                        curY = c2;
                        --curX;
                    }
                    wrap = true;
                    continue;
                }
            }
        }
        SheetModel model = this.view.getSheetModel();
        // skip hidden rows and columns
        while (model.getRowHeight(curX) == 0) {
            // 1048575 and 16383 are the last row and column indices. The stop keeps the walk from
            // running past the sheet edge when every row or column that way is hidden.
            if (curX >= 1048575 || curX <= 0) break;
            if (origX == 0 || origX == 1) {
                ++curX;
                continue;
            }
            if (origX != 2 && origX != 3) continue;
            --curX;
        }
        while (model.getColumnWidth(curY) == 0) {
            if (curY >= 16383 || curY <= 0) break;
            if (origX == 1 || origX == 0) {
                ++curY;
                continue;
            }
            if (origX != 3 && origX != 2) continue;
            --curY;
        }
        // The hidden-row skip can push the position outside rect. A false result then leaves
        // anchorX and anchorY as they were.
        if (curX < r1 || curX > r2 || curY < c1 || curY > c2) return false;
        this.anchorX = curX;
        this.anchorY = curY;
        return true;
    }

    /**
     * True only when the two ranges overlap and newRange is not wholly inside oldRange. A range
     * wholly inside, or disjoint, gives false.
     */
    private boolean isPartialOverlap(CellRange newRange, CellRange oldRange) {
        if (newRange.getStartRow() >= oldRange.getStartRow() && newRange.getStartColumn() >= oldRange.getStartColumn() && newRange.getEndRow() <= oldRange.getEndRow() && newRange.getEndColumn() <= oldRange.getEndColumn()) {
            return false;
        }
        return newRange.getStartRow() <= oldRange.getEndRow() && newRange.getEndRow() >= oldRange.getStartRow() && newRange.getStartColumn() <= oldRange.getEndColumn() && newRange.getEndColumn() >= oldRange.getStartColumn();
    }

    public void setCursor(int x, int y) {
        setCursorPos(x, y, true);
    }

    /**
     * The model and controller state are updated only when the position changes. Setting the
     * current cell again does nothing.
     */
    public void setCursorPos(int x, int y, boolean scroll) {
        if (this.selectionModel.getRow() != x || this.selectionModel.getColumn() != y) {
            this.selectionModel.setCursor(x, y, scroll);
            this.restoreState(scroll);
        }
    }

    public int getCursorX() {
        return this.selectionModel.getRow();
    }

    public int getCursorY() {
        return this.selectionModel.getColumn();
    }

    /**
     * Pixel width is the end cell's right edge minus the start cell's left edge. A range spanning
     * every row or every column takes the full sheet height or width instead.
     */
    public void recalcRects() {
        int count = this.doors.length;
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        for (int i = count - 1; i >= 0; --i) {
            int cs = this.doors[i].getStartRow();
            int rs = this.doors[i].getStartColumn();
            rect.x = 0;
            rect.y = 0;
            rect.height = 0;
            rect.width = 0;
            rect = this.view.fillCellBounds(rect, 0, cs, rs, false);
            int x = rect.x;
            int y = rect.y;
            int re = this.doors[i].getEndRow();
            int rb = this.doors[i].getEndColumn();
            int w = 0;
            int h = 0;
            if (re == 1048575 && cs == 0 && rb == 16383 && rs == 0) {
                h = this.computeFullHeight();
                w = this.computeFullWidth();
            } else if (re == 1048575 && cs == 0) {
                h = this.computeFullHeight();
                rect = this.view.getCellBounds(0, 0, rb, false);
                w = rect.x + rect.width - x;
            } else if (rb == 16383 && rs == 0) {
                w = this.computeFullWidth();
                rect = this.view.getCellBounds(0, re, 0, false);
                h = rect.y + rect.height - y;
            } else {
                rect = this.view.getCellBounds(0, re, rb, false);
                w = rect.x + rect.width - x;
                h = rect.y + rect.height - y;
            }
            this.boundsRects[i].x = x;
            this.boundsRects[i].y = y;
            this.boundsRects[i].width = w;
            this.boundsRects[i].height = h;
        }
        // Both derived arrays are built from boundsRects, so they must follow the loop above.
        this.grabRects = this.computeRects(this.boundsRects, this.anchorX, this.anchorY);
        this.areaRects = this.buildOutlineRects();
    }

    public void refreshCachedRects() {
        this.areaRects = this.buildOutlineRects();
    }

    /**
     * Returns 0 when there are no doors. doors must not be null here, unlike in getLastDoor.
     */
    public int getLastRight() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getEndRow();
    }

    public int getLastBottom() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getEndColumn();
    }

    /**
     * A new range is returned when there are no doors, not null.
     */
    public CellRange getLastDoor() {
        if (this.doors == null || this.doors.length <= 0) {
            return new CellRange(0, 0, 0, 0);
        }
        return this.doors[this.doors.length - 1];
    }

    /**
     * With no doors, or an index past the end, a new zero range is returned. Writing to it does
     * not change the selection.
     */
    public CellRange getSelectedDoor() {
        if (this.doors == null || this.doors.length <= activeIndex) {
            return new CellRange(0, 0, 0, 0);
        }
        return this.doors[activeIndex];
    }

    public boolean isEditing() {
        return selectionModel.isEditing();
    }

    public int getLastLeft() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getStartRow();
    }

    public int getLastTop() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getStartColumn();
    }

    public CellRange[] getDoors() {
        return selectionModel.getRanges();
    }

    public Rectangle[] getRects() {
        return selectionModel.getRects();
    }

    public void setDoorState(boolean flags, int source) {
        this.selectionModel.setState(flags, source);
        this.restoreState(true);
    }

    public void selectDoor(CellRange door, int source) {
        this.placeDoor(door, -1, -1, true, source);
    }

    public void selectAt(int col, int row) {
        CellRange range = this.mergeRange(col, row, col, row);
        this.selectDoorSilently(range, true);
    }

    public void selectDoorSilently(CellRange door, boolean flags) {
        this.placeDoor(door, -1, -1, flags, 8);
    }

    public void moveDoorTo(CellRange door, int src, int targetLeftCol) {
        this.placeDoor(door, src, targetLeftCol, true, 8);
    }

    /**
     * A null range, or one the sheet protection does not allow, leaves the selection unchanged.
     * The model is cleared only after both checks pass.
     */
    public void placeDoor(CellRange door, int flags, int value, boolean scroll, int direction) {
        if (door == null) {
            return;
        }
        boolean ok = this.view.getEditor().getProtection().canSelect(new CellRange[]{door});
        if (!ok) {
            return;
        }
        this.view.getEditor().getStatus().setSelectionChanged(true);
        this.selectionModel.clear();
        int left = door.getStartRow();
        int top = door.getStartColumn();
        int right = door.getEndRow();
        int bottom = door.getEndColumn();
        this.applySelection(left, top, right, bottom, flags, value, scroll, direction);
    }

    /**
     * The active range is the first one that holds (x, y). If none holds it, the last range
     * becomes active, with its top-left cell as anchor.
     */
    public void placeDoors(Vector doors, int x, int y, boolean scroll) {
        if (doors == null) {
            return;
        }
        int len = doors.size();
        if (len == 0) {
            return;
        }
        this.clearSelection();
        CellRange[] ranges = new CellRange[len];
        Rectangle[] rects = new Rectangle[len];
        int targetIdx = -1;
        for (int i = 0; i < len; ++i) {
            CellRange r = (CellRange) doors.get(i);
            ranges[i] = this.mergeRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            rects[i] = this.rangeBounds(ranges[i]);
            if (targetIdx != -1 || !ranges[i].contains(x, y)) continue;
            targetIdx = i;
        }
        if (targetIdx < 0) {
            this.selectionModel.setRanges(ranges, rects, len - 1, 8);
            this.anchorX = ranges[len - 1].getStartRow();
            this.anchorY = ranges[len - 1].getStartColumn();
            this.loadModel(scroll);
            return;
        }
        CellRange targetRange = ranges[targetIdx];
        int R1 = targetRange.getStartRow();
        int C1 = targetRange.getStartColumn();
        int R2 = targetRange.getEndRow();
        int C2 = targetRange.getEndColumn();
        // 3: whole sheet, 1: all rows, 2: all columns
        int state = 0;
        if (R1 == 0 && R2 == 1048575 && C1 == 0 && C2 == 16383) {
            state = 3;
        } else if (R1 == 0 && R2 == 1048575) {
            state = 1;
        } else if (C1 == 0 && C2 == 16383) {
            state = 2;
        }
        Vector merge = this.view.getSheetModel().getMergedRanges();
        CellRange merged = null;
        boolean fullSpan = true;
        if (merge != null && merge.size() != 0) {
            fullSpan = false;
            Iterator iterator = merge.iterator();
            while (iterator.hasNext()) {
                CellRange cr = (CellRange) iterator.next();
                if (!cr.contains(x, y)) continue;
                merged = new CellRange(cr);
                // fullSpan stays true when there are no merges, or when the merge under (x, y)
                // spans every row or every column, matching the selection's state.
                if (state == 1 && cr.getRowCount() == 1048576 || state == 2 && cr.getColumnCount() == 16384) {
                    fullSpan = true;
                }
                break;
            }
        }
        this.anchorX = x;
        this.anchorY = y;
        if (merged != null) {
            this.anchorX = merged.getStartRow();
            this.anchorY = merged.getStartColumn();
        }
        boolean autoShift = false;
        if (state == 2) {
            // On a whole-width selection, a merge covering several rows moves the anchor to the
            // next free column. If none is left past 16383, the anchor stays on the merge's
            // top-left cell.
            if (merged != null && merged.getStartRow() != merged.getEndRow() && !fullSpan) {
                this.anchorY = this.findNextFreePos(merge, this.anchorX, this.anchorY, false);
                if (this.anchorY > 16383) {
                    this.anchorX = merged.getStartRow();
                    this.anchorY = merged.getStartColumn();
                } else {
                    autoShift = true;
                }
            }
        } else if (state == 1 && merged != null && merged.getStartColumn() != merged.getEndColumn() && !fullSpan) {
            this.anchorX = this.findNextFreePos(merge, this.anchorX, this.anchorY, true);
            if (this.anchorX > 1048575) {
                this.anchorX = merged.getStartRow();
                this.anchorY = merged.getStartColumn();
            } else {
                autoShift = true;
            }
        }
        // When the anchor was moved off the merge, the target range is not widened to the merge.
        if (merged != null && !autoShift) {
            // widen the target range to cover the merged cell
            targetRange.setStartColumn(Math.min(merged.getStartColumn(), C1));
            targetRange.setStartRow(Math.min(merged.getStartRow(), R1));
            targetRange.setEndColumn(Math.max(merged.getEndColumn(), C2));
            targetRange.setEndRow(Math.max(merged.getEndRow(), R2));
            rects[targetIdx] = this.rangeBounds(targetRange);
        }
        this.selectionModel.setRanges(ranges, rects, targetIdx, 8);
        CellRange lead = ranges[targetIdx];
        // The cursor moves without scrolling, and only when the anchor differs from the active
        // range's top-left cell.
        if (this.anchorX != lead.getStartRow() || this.anchorY != lead.getStartColumn()) {
            this.setCursorPos(this.anchorX, this.anchorY, false);
        }
        this.loadModel(scroll);
    }

    /**
     * Moves one coordinate past merged ranges that cover the position: horizontal moves the row
     * sx, otherwise the column sy. Example: sx 5 inside a merge over rows 5–7 that spans several
     * columns gives 8. The result can exceed the last row or column index when no free cell
     * remains, and callers must check for that.
     */
    private int findNextFreePos(Vector merge, int sx, int sy, boolean horizontal) {
        if (merge == null) {
            return horizontal ? sx : sy;
        }
        int len = merge.size();
        if (len <= 0) {
            return horizontal ? sx : sy;
        }
        CellRange[] list = new CellRange[len];
        CellRange[] ranges2 = new CellRange[len];
        merge.toArray(list);
        int i = len - 1;
        boolean keep = true;
        int count = 0;
        boolean unchanged = true;
        while (i >= 0) {
            if (horizontal) {
                if (sx > 1048575) break;
                // A range in the same band that ends at or past sx but did not move it is kept,
                // because a later move may bring sx into it. Ranges that moved it, or lie outside
                // the band, are dropped.
                if (list[i].getStartColumn() <= sy && sy <= list[i].getEndColumn() && list[i].getEndRow() >= sx) {
                    if (list[i].contains(sx, sy) && list[i].getBaseStartColumn() != list[i].getBaseEndColumn()) {
                        sx = Math.max(sx, list[i].getEndRow()) + 1;
                        unchanged = false;
                        keep = false;
                    }
                } else {
                    keep = false;
                }
            } else {
                if (sy > 16383) break;
                if (list[i].getStartRow() <= sx && sx <= list[i].getEndRow() && list[i].getEndColumn() >= sy) {
                    if (list[i].contains(sx, sy) && list[i].getBaseStartRow() != list[i].getBaseEndRow()) {
                        sy = Math.max(sy, list[i].getEndColumn()) + 1;
                        unchanged = false;
                        keep = false;
                    }
                } else {
                    keep = false;
                }
            }
            // ranges that may still block the position are checked again in the next pass
            if (keep) {
                ranges2[count++] = list[i];
            } else {
                keep = true;
            }
            if (--i >= 0) continue;
            // Stops after a pass with no move, or when nothing is left to recheck. This bounds the
            // loop by the number of merged ranges.
            if (unchanged || count <= 0) break;
            i = count - 1;
            count = 0;
            list = ranges2;
            unchanged = true;
        }
        return horizontal ? sx : sy;
    }

    public void selectDoors(CellRange[] ranges, int x, int y, boolean scroll) {
        if (ranges == null) {
            return;
        }
        int len = ranges.length;
        this.clearSelection();
        for (int i = 0; i < len; ++i) {
            int r1 = ranges[i].getStartRow();
            int c1 = ranges[i].getStartColumn();
            int r2 = ranges[i].getEndRow();
            int c2 = ranges[i].getEndColumn();
            this.selectRange(r1, c1, r2, c2, false, 8);
            // The anchor is reset to (x, y) for each range and moved to the top-left cell of a
            // merge holding it. Only the value after the last range counts.
            this.anchorX = x;
            this.anchorY = y;
            Vector merge = this.view.getSheetModel().getMergedRanges();
            if (merge == null || merge.size() == 0) continue;
            for (int k = merge.size() - 1; k >= 0; --k) {
                CellRange cr = (CellRange) merge.get(k);
                if (!cr.contains(this.anchorX, this.anchorY)) continue;
                this.anchorX = cr.getStartRow();
                this.anchorY = cr.getStartColumn();
            }
        }
        // The test uses the anchor after merge snapping, but the cursor is set to the unsnapped
        // (x, y).
        if (this.anchorX != x || this.anchorY != y) {
            this.setCursorPos(x, y, false);
        }
        this.loadModel(scroll);
    }

    public void selectDoorAt(CellRange door, int x, int y, boolean scroll) {
        if (door == null) {
            return;
        }
        int r1 = door.getStartRow();
        int c1 = door.getStartColumn();
        int r2 = door.getEndRow();
        int c2 = door.getEndColumn();
        CellRange range = this.mergeRange(r1, c1, r2, c2);
        this.selectDoorSilently(range, false);
        this.anchorX = x;
        this.anchorY = y;
        Vector merge = this.view.getSheetModel().getMergedRanges();
        if (merge != null && merge.size() != 0) {
            // The scan runs from the last merged range down, and each match overwrites the anchor.
            // The final anchor is the top-left cell of the last match found.
            for (int k = merge.size() - 1; k >= 0; --k) {
                CellRange cr = (CellRange) merge.get(k);
                if (!cr.contains(this.anchorX, this.anchorY)) continue;
                this.anchorX = cr.getStartRow();
                this.anchorY = cr.getStartColumn();
            }
        }
        this.setCursorPos(this.anchorX, this.anchorY, false);
        this.loadModel(scroll);
    }

    public void selectDoorList(Vector doors, int activeIdx, boolean scroll) {
        if (doors == null) {
            return;
        }
        int len = doors.size();
        if (len == 0) {
            return;
        }
        // Only the model is cleared here. clearSelection would also reset controller state through
        // clearState.
        this.selectionModel.clear();
        CellRange[] ranges = new CellRange[len];
        Rectangle[] rects = new Rectangle[len];
        // An out-of-range index falls back to the last range.
        if (activeIdx < 0 || activeIdx >= len) {
            activeIdx = len - 1;
        }
        for (int i = 0; i < len; ++i) {
            CellRange r = (CellRange) doors.get(i);
            ranges[i] = this.mergeRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            rects[i] = this.rangeBounds(ranges[i]);
            if (i != activeIdx) continue;
            this.anchorX = ranges[i].getStartRow();
            this.anchorY = ranges[i].getStartColumn();
        }
        this.selectionModel.setRanges(ranges, rects, activeIdx, 8);
        this.loadModel(scroll);
        RefreshHelper.refreshSelection(this.view.getDocument(), this.selectionModel.getRanges(), this.view.getScrollRow(), this.view.getScrollColumn());
    }

    public void clearSelection() {
        this.selectionModel.clear();
        this.clearState(false);
    }

    /**
     * dragRow or dragCol of -50 clears the whole range. A drag point inside the range clears the
     * part past it and keeps the rest selected. A point outside, with the other value -1, fills
     * out to it. Example: rows 2–10 and dragRow 5 clears rows 6–10 and leaves rows 2–5 selected.
     * Columns 2–4 and dragCol 7 fills columns 5–7 and leaves columns 2–7 selected.
     */
    private void splitDoor(CellRange inputRange) {
        ChangeList cl;
        // Taken before any change, so the undo edit below gets the selection as it was before the
        // drag.
        Vector undo = this.view.getSelectedRanges();
        int cs = inputRange.getStartRow();
        int rs = inputRange.getStartColumn();
        int ce = inputRange.getEndRow();
        int rb = inputRange.getEndColumn();
        if (this.dragRow == -50) {
            Vector vList2 = new Vector<CellRange>();
            CellRange range3 = new CellRange(cs, rs, ce, rb);
            vList2.add(range3);
            // clearCells and fillCells take no range. The area to change is passed through the
            // view's selection, so the selection must be set before each call and reset to the
            // result after it.
            this.view.setSelectedRanges(vList2);
            this.view.getEditor().clearCells(true, true);
            CellRange range4 = new CellRange(cs, rs, ce, rb);
            vList2.clear();
            vList2.add(range4);
            this.view.setSelectedRanges(vList2);
        } else if (this.dragCol == -50) {
            Vector vList1 = new Vector<CellRange>();
            CellRange range1 = new CellRange(cs, rs, ce, rb);
            vList1.add(range1);
            this.view.setSelectedRanges(vList1);
            this.view.getEditor().clearCells(true, false);
            CellRange range2 = new CellRange(cs, rs, ce, rb);
            vList1.clear();
            vList1.add(range2);
            this.view.setSelectedRanges(vList1);
        } else if (this.dragRow >= cs && this.dragRow <= ce) {
            Vector vList2 = new Vector<CellRange>();
            CellRange range3 = new CellRange(this.dragRow + 1, rs, ce, rb);
            vList2.add(range3);
            this.view.setSelectedRanges(vList2);
            this.view.getEditor().clearCells(true, true);
            CellRange range4 = new CellRange(cs, rs, this.dragRow, rb);
            vList2.clear();
            vList2.add(range4);
            this.view.setSelectedRanges(vList2);
        } else if (this.dragCol >= rs && this.dragCol <= rb) {
            Vector vList1 = new Vector<CellRange>();
            CellRange range1 = new CellRange(cs, this.dragCol + 1, ce, rb);
            vList1.add(range1);
            this.view.setSelectedRanges(vList1);
            this.view.getEditor().clearCells(true, false);
            CellRange range2 = new CellRange(cs, rs, ce, this.dragCol);
            vList1.clear();
            vList1.add(range2);
            this.view.setSelectedRanges(vList1);
        } else if (this.dragRow == -1 && this.dragCol > rb) {
            Vector vList4 = new Vector<CellRange>();
            CellRange range5 = new CellRange(cs, rb + 1, ce, this.dragCol);
            vList4.add(range5);
            this.view.setSelectedRanges(vList4);
            this.view.getEditor().fillCells(true, false);
            CellRange range6 = new CellRange(cs, rs, ce, this.dragCol);
            vList4.clear();
            vList4.add(range6);
            this.view.setSelectedRanges(vList4);
        } else if (this.dragRow == -1 && this.dragCol < rs) {
            Vector vList5 = new Vector<CellRange>();
            CellRange range7 = new CellRange(cs, this.dragCol, ce, rs - 1);
            vList5.add(range7);
            this.view.setSelectedRanges(vList5);
            this.view.getEditor().fillCells(true, false);
            CellRange range8 = new CellRange(cs, this.dragCol, ce, rb);
            vList5.clear();
            vList5.add(range8);
            this.view.setSelectedRanges(vList5);
        } else if (this.dragCol == -1 && this.dragRow > ce) {
            Vector vList3 = new Vector<CellRange>();
            CellRange range5 = new CellRange(ce + 1, rs, this.dragRow, rb);
            vList3.add(range5);
            this.view.setSelectedRanges(vList3);
            this.view.getEditor().fillCells(true, true);
            CellRange range6 = new CellRange(cs, rs, this.dragRow, rb);
            vList3.clear();
            vList3.add(range6);
            this.view.setSelectedRanges(vList3);
        } else if (this.dragCol == -1 && this.dragRow < cs) {
            Vector vList5 = new Vector<CellRange>();
            CellRange range7 = new CellRange(this.dragRow, rs, cs - 1, rb);
            vList5.add(range7);
            this.view.setSelectedRanges(vList5);
            this.view.getEditor().fillCells(true, true);
            CellRange range8 = new CellRange(this.dragRow, rs, ce, rb);
            vList5.clear();
            vList5.add(range8);
            this.view.setSelectedRanges(vList5);
        }
        this.clearDrag();
        // Only an undo edit that is a FillResultHandler is told the before and after selections.
        // Any other current edit is left as it is.
        if (!((cl = (ChangeList) EmbedSSUtil.getActiveUndoManager(this.view.getDocument()).getCurrentEdit()) instanceof FillResultHandler)) return;
        ((FillResultHandler) cl).rangesChanged(undo, this.view.getSelectedRanges());
    }

    /**
     * isBusy and isLocked both report whether dragEdge is nonzero.
     */
    public boolean isBusy() {
        return this.dragEdge != 0;
    }

    public boolean isLocked() {
        return this.dragEdge != 0;
    }

    public boolean isFlagged() {
        return this.dirty;
    }
}
