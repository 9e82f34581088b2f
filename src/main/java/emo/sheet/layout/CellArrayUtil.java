/*
 * Static helpers for sheet cell storage: they shift, grow, trim and copy one-dimensional rows of
 * CellData and two-dimensional row arrays, and rebuild format cells when rows or columns are
 * inserted. Some helpers copy or fill style indexes on a SheetModel for paste and fill operations,
 * and others merge two style ids through the StyleTable cast to StyleResolver. For style ids, -1
 * means unset and is replaced by fallbacks; where a style cell must still be written, -1 is turned
 * into -2. The region search runs in one of two ways: expandDataRegion hands sheets without doors
 * to getCurrentRegion, and otherwise grows a block with the four findBoundary helpers, each of
 * which asks boundarySteps how far one cell extends. Every method works only on its arguments and
 * keeps no state between calls.
 */
package emo.sheet.layout;

import app.formula.FunctionDispatcher;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.style.CellStyle;
import app.font.FontInfo;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import emo.ss1.cell.ValueHolder;
import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.ebeans.UIConstants;
import emo.sheet.GridModel;
import emo.sheet.SpecialCell;
import emo.sheet.StyleResolver;

import java.util.Arrays;
import java.util.Vector;

/**
 * All members are static and the class holds no fields besides the direction constants, so calls
 * do not depend on each other.
 */
public class CellArrayUtil {

    // Directions understood by boundarySteps
    private static final int UP = 0;
    /**
     * boundarySteps reads these values in its switch; findBoundaryLeft passes UP (0),
     * findBoundaryRight DOWN (1), findBoundaryDown RIGHT (2) and findBoundaryUp LEFT (3).
     */
    private static final int DOWN = 1;
    private static final int RIGHT = 2;
    private static final int LEFT = 3;

    /**
     * Returns one past the last non-null slot, so gaps inside the array count as used; for example
     * [a, null, b, null] gives 3, an all-null array gives 0 and a null array gives -1.
     */
    public static int usedLength(CellData[] cells) {
        if (cells == null) {
            return -1;
        }
        int len = cells.length;
        for (int i = len - 1; i >= 0; i--) {
            if (cells[i] != null) {
                return i + 1;
            }
        }
        return 0;
    }

    // Moves the cells after start + count to start and clears the freed tail.
    public static void removeRange(CellData[] cells, int start, int count) {
        if (cells == null) {
            return;
        }
        // The full array length counts as used here, not usedLength, so trailing null slots also
        // move; for example length 6, start 1, count 2 copies slots 3..5 to 1..3 and then nulls
        // slots 4 and 5.
        int totalUsed = cells.length;
        if (start < 0 || start >= totalUsed) {
            return;
        }
        // When the removed span reaches the end of the array, nothing is left to shift and the
        // rest of the array is simply cleared from start.
        if (start + count >= totalUsed) {
            for (int i = start; i < totalUsed; i++) {
                cells[i] = null;
            }
        } else {
            System.arraycopy(cells, start + count, cells, start, totalUsed - start - count);
            for (int i = 0; i < count; i++) {
                cells[totalUsed - i - 1] = null;
            }
        }
    }

    /** Opens a gap of maxCol slots at col, shifting later cells right; the result holds at most 16385 cells. */
    public static CellData[] insertGap(CellData[] cells, int col, int maxCol) {
        // Returns null, not the input, when the arguments are invalid, so callers must handle a
        // null result.
        if (cells == null || col < 0 || maxCol <= 0) {
            return null;
        }
        int used = usedLength(cells);
        // A column past the last used slot needs no shifting, so the same array comes back
        // unchanged.
        if (col > used) {
            return cells;
        }
        // The shift below needs used + maxCol slots; for example used 5, col 2, maxCol 3 moves
        // slots 2..4 to 5..7 and then nulls slots 2..4.
        CellData[] expanded = ValueUtil.resizeCells(cells, used + maxCol);
        System.arraycopy(expanded, col, expanded, col + maxCol, used - col);
        Arrays.fill(expanded, col, col + maxCol, null);
        // The result is cut to 16385 slots, so any cells pushed past that limit are dropped.
        if (expanded.length > 16385) {
            CellData[] fin = new CellData[16385];
            System.arraycopy(expanded, 0, fin, 0, 16385);
            expanded = fin;
        }
        return expanded;
    }

    /**
     * The result can be a new array when cells is null or too short, so callers must keep the
     * returned reference; for example col 3 with four source cells needs seven slots.
     */
    public static CellData[] overwriteRange(CellData[] cells, int col, CellData[] srcCells) {
        if (srcCells == null || col < 0) {
            return cells;
        }
        if (cells == null) {
            cells = new CellData[col + srcCells.length];
        } else if (col + srcCells.length > cells.length) {
            cells = ValueUtil.resizeCells(cells, col + srcCells.length);
        }
        System.arraycopy(srcCells, 0, cells, col, srcCells.length);
        return cells;
    }

    /**
     * The copy always has length slots and pads with null when the source runs out; for example
     * length-5 cells, start 3, length 4 copies two cells and leaves the last two null. A start at
     * or past the end gives null.
     */
    public static CellData[] copyRange(CellData[] cells, int start, int length) {
        if (cells == null) {
            return null;
        }
        CellData[] result = null;
        if (start < cells.length) {
            result = new CellData[length];
            System.arraycopy(cells, start, result, 0, Math.min(cells.length - start, length));
        }
        return result;
    }

    /**
     * Same rule as usedLength but applied to whole rows: one past the last non-null row, 0 when
     * none, -1 for a null array.
     */
    public static int usedRowCount(CellData[][] crossCells) {
        if (crossCells == null) {
            return -1;
        }
        int len = crossCells.length;
        for (int i = len - 1; i >= 0; i--) {
            if (crossCells[i] != null) {
                return i + 1;
            }
        }
        return 0;
    }

    // Moves the rows after start + count to start and clears the freed tail.
    public static void removeRows(CellData[][] crossCells, int start, int count) {
        if (crossCells == null) {
            return;
        }
        // As in removeRange, the full length counts as used; rows after start + count move up and
        // the freed rows at the bottom are set to null.
        int totalUsed = crossCells.length;
        if (start < 0 || start >= totalUsed) {
            return;
        }
        if (start + count >= totalUsed) {
            for (int i = start; i < totalUsed; i++) {
                crossCells[i] = null;
            }
        } else {
            System.arraycopy(crossCells, start + count, crossCells, start, totalUsed - start - count);
            for (int i = 0; i < count; i++) {
                crossCells[totalUsed - i - 1] = null;
            }
        }
    }

    /**
     * Sets the cells of numRows rows starting at startRow. Rows from startRow &lt;= 1 get a plain
     * format cell (or none); later rows get styles merged from rowCells and firstRowCells.
     */
    public static void applyCellStyle(GridModel sd, CellData[] rowCells, CellData[] firstRowCells,
            int startRow, int numRows) {
        // Nothing is done on a grid whose last row is -1 or when the row span is empty.
        if (sd.getLastRow() == -1 || startRow < 0 || numRows <= 0) {
            return;
        }
        // For startRow 0 or 1, each row gets either no cells or a single cached format cell, which
        // is made only while the view has a selection.
        if (startRow <= 1) {
            ValueHolder vh = sd.getView().hasSelection()
                    ? (ValueHolder) ObjectCellPool.cachedFormat(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB())
                    : null;
            CellData[] cs = null;
            if (vh != null) {
                cs = new CellData[1];
                cs[0] = (CellData) ObjectCellPool.cachedCell(vh);
            }
            // The same cs array object is passed for every row; each row does not get its own
            // copy.
            for (int r = 0; r < numRows; r++) {
                sd.setRowCells(startRow + r, cs);
            }
        } else {
            // rowCells enters applyFormatRange as newCells and firstRowCells enters it as
            // oldCells.
            applyFormatRange(sd, rowCells, firstRowCells, startRow, numRows);
        }
    }

    /**
     * Reads the doors of the sheet model and sorts them with sortDoors.
     */
    public static Vector sortedDoorsOf(SheetModel sm, boolean force, boolean byRow) {
        return sortDoors(sm.getDoors(), force, byRow);
    }

    public static Vector sortDoors(Vector doors, boolean force, boolean byRow) {
        // A null list gives null, and a list with fewer than two ranges is returned as the same
        // object without cloning.
        if (doors == null) {
            return null;
        }
        int num = doors.size();
        if (num < 2) {
            return doors;
        }
        Vector vector = new Vector(num);
        // Each range is cloned, so the setBottomRow and setRightCol calls below change the clones
        // and not the ranges held in doors.
        for (int i = 0; i < num; i++) {
            vector.add((CellRange) ((CellRange) doors.get(i)).clone());
        }
        CellRange[] ranges = new CellRange[num];
        // box is used only when force is set, where it collects every sorted range.
        Vector box = new Vector(num * 4 / 3 + 1);
        vector.copyInto(ranges);
        Arrays.sort(ranges, new RangeComparator(byRow));
        vector.clear();
        // Without force, the first sorted range is kept and sets a boundary. A later range ending
        // before the boundary is kept. One crossing it is trimmed to end just before it. One
        // starting at or past it is dropped. Each kept range moves the boundary to its own start.
        if (!force) {
            CellRange cp = ranges[0];
            vector.add(cp);
            if (byRow) {
                int row = cp.getTopRow();
                for (int i = 1; i < num; i++) {
                    CellRange cr = ranges[i];
                    // For example, with a boundary of row 10, range 5–12 is trimmed to 5–9 and the
                    // boundary moves to 5; a following range 7–8 is then dropped, because it
                    // neither crosses row 5 nor ends before it.
                    if (cr.getTopRow() < row && cr.getBottomRow() >= row) {
                        cr.setBottomRow(row - 1);
                        vector.add(cr);
                        row = cr.getTopRow();
                    } else if (cr.getBottomRow() < row) {
                        vector.add(cr);
                        row = cr.getTopRow();
                    }
                }
            } else {
                // This is the same walk as the row case above, done on columns with left and right
                // edges.
                int col = cp.getLeftCol();
                for (int i = 1; i < num; i++) {
                    CellRange cr = ranges[i];
                    if (cr.getLeftCol() < col && cr.getRightCol() >= col) {
                        cr.setRightCol(col - 1);
                        vector.add(cr);
                        col = cr.getLeftCol();
                    } else if (cr.getRightCol() < col) {
                        vector.add(cr);
                        col = cr.getLeftCol();
                    }
                }
            }
        } else {
            // With force, every sorted clone is returned and nothing is trimmed or dropped.
            for (int i = 0; i < num; i++) {
                box.add(ranges[i]);
            }
            vector = box;
        }
        return vector;
    }

    /**
     * Maps a position to one of five codes; the starting 40 is overwritten on every path.
     */
    public static int borderCode(int row, int col) {
        int code = 40;
        // The corner cases are checked before the single-edge cases, so a position on both the
        // last row and the last column gives 50 and not 10 or 30.
        if (row == 1 && col == 1) {
            code = 40;
        } else if (row == 1048576 && col == 16384) {
            code = 50;
        } else if (row == 1048576) {
            code = 10;
        } else if (col == 16384) {
            code = 30;
        } else {
            code = 20;
        }
        return code;
    }

    /**
     * Builds one template row named returns from newCells and oldCells, then writes it to row2
     * rows starting at row; rows below 1 and an empty newCells are ignored.
     */
    private static void applyFormatRange(GridModel gd, CellData[] newCells, CellData[] oldCells, int row, int row2) {
        if (row < 1) {
            return;
        }
        int use = 0;
        if (newCells == null || (use = newCells.length) == 0) {
            return;
        }
        // The template is as wide as the longer of the two input arrays.
        use = Math.max((oldCells != null ? oldCells.length : 0), use);
        CellData[] returns = new CellData[use];
        StyleTable styleTable = gd.getView().getDocument().getStyleTable();
        int df = gd.getView().getDefaultStyle();
        // Slot 0 style: ol comes from newCells[0] and nl from oldCells[0], each falling back to
        // the view default. The two are merged, and a result equal to the default becomes -1,
        // meaning no explicit style.
        int ol = newCells[0] != null ? newCells[0].styleId() : -1;
        if (ol == -1) {
            ol = df;
        }
        int nl = (oldCells != null && oldCells.length > 0 && oldCells[0] != null) ? oldCells[0].styleId() : -1;
        if (nl == -1) {
            nl = df;
        }
        ol = ((StyleResolver) styleTable).resolveStyle(ol, nl);
        if (ol == df) {
            ol = -1;
        }
        // The slot-0 value is taken from newCells[0], unwrapped from a ValueHolder if it is one.
        Object v = newCells[0] != null ? newCells[0].getValue() : null;
        if (v instanceof ValueHolder) {
            v = ((ValueHolder) v).getValue(false);
        }
        // Slot 0 holds a typed cell when a style exists, a plain value cell when only a value
        // exists, and null otherwise.
        returns[0] = ol != -1 ? (CellData) ObjectCellPool.cachedTypedCell(v, ol) : (v != null ? (CellData) ObjectCellPool.cachedCell(v) : null);
        // m --> 1 reads as m-- > 1, so m runs from use - 1 down to 1 and slot 0 is skipped; for
        // example use 4 visits 3, 2 and 1.
        for (int m = use; m --> 1;) {
            // The base style for column m comes from grid row 0 and falls back to the default when
            // that cell is missing.
            CellData oc = (CellData) gd.getCellAt(0, m);
            int base = oc != null ? oc.styleId() : df;
            // Each side falls back in turn: its own slot m, then its slot 0, then the base.
            // newCells is known to be non-null here because of the early return.
            ol = newCells != null && newCells.length > m && newCells[m] != null ? newCells[m].styleId() : -1;
            if (ol == -1 && newCells[0] != null) {
                ol = newCells[0].styleId();
            }
            if (ol == -1) {
                ol = base;
            }
            nl = oldCells != null && oldCells.length > m && oldCells[m] != null ? oldCells[m].styleId() : -1;
            if (nl == -1 && oldCells != null && oldCells[0] != null) {
                nl = oldCells[0].styleId();
            }
            if (nl == -1) {
                nl = base;
            }
            ol = ((StyleResolver) styleTable).resolveStyle(ol, nl);
            // Slot m is filled only when its merged style differs from slot 0; otherwise it stays
            // null. -1 is written as -2, so an explicit style cell is still stored.
            nl = returns[0] != null ? returns[0].styleId() : -1;
            if (ol != nl) {
                if (ol == -1) {
                    ol = -2;
                }
                returns[m] = (CellData) ObjectCellPool.cachedTypedCell((Object) null, ol);
            }
        }
        // copyCells is applied once for each row instead of handing returns to setRowCells
        // directly.
        for (int m = 0; m < row2; m++) {
            gd.setRowCells(row + m, (CellData[]) ValueUtil.copyCells(returns));
        }
    }

    /**
     * Fills columns col..col+col2-1 in rows 1..row with a style merged from the column to the left
     * (col - 1) and the column to the right of the gap (col + col2). It then rebuilds the same
     * columns of row 0.
     */
    public static void insertFormatGap(GridModel gd, int col, int col2, int row) {
        StyleTable styleTable = gd.getView().getDocument().getStyleTable();
        // maxCol is the used column count of row 0 and limits the row-0 writes at the end.
        int maxCol = gd.getColumnCount(0);
        // The row-0 cells on both sides of the gap give each row its last fallback before the
        // default style.
        CellData oc = (CellData) gd.getCellAt(0, col);
        int ocst = oc != null ? oc.styleId() : -1;
        CellData nc = (CellData) gd.getCellAt(0, col + col2);
        int ncst = nc != null ? nc.styleId() : -1;
        int df = gd.getView().getDefaultStyle();
        for (int k = 1; k <= row; k++) {
            int maxC = gd.getColumnCount(k);
            // Rows whose used column count is below col are left untouched.
            if (col <= maxC) {
                CellData hc = (CellData) gd.getCellAt(k, 0);
                int hcst = hc != null ? hc.styleId() : -1;
                // Left style: the left neighbour, then the row's column-0 cell, then row 0 at col,
                // then the default. Right style: the right neighbour, then the column-0 cell, then
                // row 0 at col + col2, then the default.
                CellData pc = (CellData) gd.getCellAt(k, col - 1);
                int ol = pc != null ? pc.styleId() : -1;
                if (ol == -1) {
                    ol = hcst;
                }
                if (ol == -1) {
                    ol = ocst;
                }
                if (ol == -1) {
                    ol = df;
                }
                nc = (CellData) gd.getCellAt(k, col + col2);
                int nl = nc != null ? nc.styleId() : hcst;
                if (nl == -1) {
                    nl = ncst;
                }
                if (nl == -1) {
                    nl = df;
                }
                ol = ((StyleResolver) styleTable).resolveStyle(ol, nl);
                nc = null;
                // A cell is made only when the merged style differs from the row's column-0 style;
                // otherwise null is written and the gap cells are cleared. -1 is stored as -2.
                if (ol != hcst) {
                    if (ol == -1) {
                        ol = -2;
                    }
                    nc = (CellData) ObjectCellPool.cachedTypedCell((Object) null, ol);
                }
                for (int m = 0; m < col2; m++) {
                    // Slots past the row's used column count are skipped, so rows are not
                    // lengthened.
                    if (col + m <= maxC) {
                        gd.setCellAt(k, col + m, nc);
                    }
                }
            }
        }
        // Row 0 gets its own style merged from its two gap neighbours, with -1 taken as the
        // default; a result equal to the default is stored as no style.
        if (col < maxCol) {
            ocst = ocst == -1 ? df : ocst;
            ncst = ncst == -1 ? df : ncst;
            int ol = ((StyleResolver) styleTable).resolveStyle(ocst, ncst);
            ol = ol == df ? -1 : ol;
            // The value of row 0 at col, unwrapped from a ValueHolder, is carried into every gap
            // slot of row 0.
            Object o = oc != null ? oc.getValue() : null;
            if (o instanceof ValueHolder) {
                o = ((ValueHolder) o).getValue(false);
            }
            CellData value = ol != -1 ? (CellData) ObjectCellPool.cachedTypedCell(o, ol) : (CellData) ObjectCellPool.cachedCell(o);
            // Each slot gets its own clone of value. When no cell was produced, the gap slots of
            // row 0 are cleared instead.
            if (value != null) {
                for (int m = 0; m < col2; m++) {
                    if (col + m < maxCol) {
                        gd.setCellAt(0, col + m, (CellData) ((CellAttribute) value).clone());
                    }
                }
            } else {
                for (int m = 0; m < col2; m++) {
                    if (col + m < maxCol) {
                        gd.setCellAt(0, col + m, null);
                    }
                }
            }
        }
    }

    /**
     * 서식 인덱스와 셀들을 특정 영역에 붙여넣기.
     */
    public static void pasteValues(int[][] indexs, int src,
            CellData[] cells, SheetModel sm, int startcol, int startrow, int row, int col) {
        // The index block covers first coordinates startcol+row through src+row-1 and second
        // coordinates startrow through startrow+col-1; indexs is read by column (cpcol) and then
        // by row (cprow).
        int pcol = src + row - 1;
        int prow = startrow + col - 1;
        int cpcol = 0, cprow;
        for (int k = startcol + row; k <= pcol; k++) {
            cprow = 0;
            for (int j = startrow; j <= prow; j++) {
                int id = sm.getIndexAt(k, j);
                // An index is written only when it differs and not both are unset. For example,
                // target -1 with source -2 is skipped, while target 3 with source -1 is written.
                if (id != indexs[cpcol][cprow] && (indexs[cpcol][cprow] >= 1 || id != -1)) {
                    sm.setIndexAt(k, j, indexs[cpcol][cprow], 0);
                }
                cprow++;
            }
            cpcol++;
        }
        int o = startcol + row - 1;
        // Cells are pasted only when there is exactly one cell for each second coordinate.
        // cells[i] goes into every first coordinate from startcol to startcol+row-1 along line j.
        if (cells != null && cells.length == col) {
            for (int j = startrow, i = 0; j <= prow; j++, i++) {
                for (int k = startcol; k <= o; k++) {
                    // Where the index there is -1 and the pasted cell has no style, the cell is
                    // cleared instead of set.
                    if (sm.getIndexAt(k, j) == -1
                            && cells[i].styleId() == -1) {
                        sm.setCell(k, j, null);
                        continue;
                    }
                    sm.setCell(k, j, cells[i]);
                }
            }
        }
    }
    
    /**
     * 서식 인덱스를 steplen 만큼 떨어진 위치로 복사한다 (end 에서 start 까지 역순).
     * @param Row 첫 인덱스
     * @param start 범위 시작
     * @param col 개수
     * @param steplen 간격
     * @param end 범위 끝
     */
    public static void fillDownRows(SheetModel sm, int Row, int start,
                                        int col, int steplen, int end) {
        int m, o, i, j;
        boolean canfill;
        // o is the last first coordinate of the block, Row + col - 1.
        o = Row + col - 1;
        // j runs from end down to start. With a positive steplen, each target j + steplen is then
        // written only after it has been read as a source.
        for (j = end; j >= start; j--) {
            // Line j is copied only if either the source line or the target line has a line index.
            canfill = sm.getLineIndex(j) != -1 || sm.getLineIndex(j + steplen) != -1;
            for (i = Row; i <= o; i++) {
                // Targets with a span index are skipped. A source index of -1 is written as -2, so
                // the target is still given an explicit value.
                if (canfill && sm.getSpanIndexAt(i, j + steplen) == -1) {
                    m = sm.getIndexAt(i, j);
                    sm.setIndexAt(i, j + steplen, m != -1 ? m : -2, 0);
                }
            }
        }
    }
    
    /**
     * fillcol - Len 위치의 서식 인덱스를 채운다 (특수 셀은 건너뜀).
     * @param start 범위 시작
     * @param fillcol 기준 위치
     * @param len 개수
     * @param Len 간격
     */
    public static void fillLeftColumns(SheetModel sm, int start,
                                        int fillcol, int len, int Len) {
        // Walks k from start + len - 1 down to start and fills position (k, fillcol - Len).
        int end = start + len - 1;
        int x, j, k;
        // When the sheet has no default style (-1), -2 is written in its place.
        int defaultIndex = sm.getDefaultStyle() == -1 ? -2 : sm.getDefaultStyle();
        CellData cl;
        for (k = end; k >= start; k--) {
            // A SpecialCell at either the reference or the target position leaves that k
            // untouched.
            cl = sm.getCell(k, fillcol);
            if (cl != null && cl instanceof SpecialCell) {
                continue;
            }
            cl = sm.getCell(k, fillcol - Len);
            if (cl != null && cl instanceof SpecialCell) {
                continue;
            }
            // If the reference column has a line index, the target gets k's alt line index when
            // set, otherwise the column's index. If only the target column has one, the target
            // gets k's alt index or the default. If neither has one, nothing is written.
            x = sm.getLineIndex(fillcol);
            j = sm.getAltLineIndex(k);
            if (x != -1) {
                if (j != -1) {
                    sm.setIndexAt(k, fillcol - Len, j, 0);
                } else {
                    sm.setIndexAt(k, fillcol - Len, x, 0);
                }
            } else if (sm.getLineIndex(fillcol - Len) != -1) {
                if(j!=-1){
                    sm.setIndexAt(k, fillcol - Len, j, 0);
                } else{
                    sm.setIndexAt(k, fillcol - Len, defaultIndex, 0);
                }
            }
        }
    }
    
    /**
     * fillrow - len 위치의 서식 인덱스를 채운다 (특수 셀은 건너뜀).
     * @param fillrow 기준 위치
     * @param start 범위 시작
     * @param len 간격
     * @param col 개수
     */
    public static void fillRightColumns(SheetModel sm,
                                            int fillrow, int start, int len, int col) {
        // o is the last second coordinate, start + col - 1; targets are (fillrow - len, j) for
        // each j up to o.
        int x, m, j, o = start + col - 1;
        int defaultIndex = sm.getDefaultStyle() == -1 ? -2 : sm.getDefaultStyle();
        CellData cl;
        for (j = start; j <= o; j++) {
            cl = sm.getCell(fillrow, j);
            if (cl != null && cl instanceof SpecialCell) {
                continue;
            }
            cl = sm.getCell(fillrow - len, j);
            if (cl != null && cl instanceof SpecialCell) {
                continue;
            }
            // This mirrors fillLeftColumns. The alt line index of fillrow, or else of the target,
            // decides whether to write. The value is j's line index when set, otherwise fillrow's
            // alt index or the default.
            x = sm.getAltLineIndex(fillrow);
            if (x != -1) {
                m = sm.getLineIndex(j);
                if (m != -1) {
                    sm.setIndexAt(fillrow - len, j, m, 0);
                } else {
                    sm.setIndexAt(fillrow - len, j, x, 0);
                }
            } else if (sm.getAltLineIndex(fillrow - len) != -1) {
                m = sm.getLineIndex(j);
                if (m != -1) {
                    sm.setIndexAt(fillrow - len, j, m, 0);
                } else {
                    sm.setIndexAt(fillrow - len, j, defaultIndex, 0);
                }
            }
        }
    }
    
    /**
     * end - 1 부터 max(end - step, row) 까지 서식 인덱스를 채운다.
     * @param start 범위 시작
     * @param row 하한
     * @param col 개수
     * @param step 간격
     * @param end 범위 끝
     */
    public static void fillUpRows(SheetModel sm, int start, int row,
                                      int col, int step, int end) {
        int x, o = start + col - 1, i, j;
        int defaultIndex = sm.getDefaultStyle() == -1 ? -2 : sm.getDefaultStyle();
        // The lower limit stops the walk at row even when step is larger; for example end 10, step
        // 3 and row 5 visit j = 9, 8, 7, while row 8 visits only 9 and 8.
        int max = Math.max(end - step, row);
        for (j = end - 1; j >= max; j--) {
            for (i = o; i >= start; i--) {
                // Only lines with a line index are written. Each gets the alt line index of i, or
                // the default (-2 when the sheet default is -1).
                if (sm.getLineIndex(j) != -1) {
                    x = sm.getAltLineIndex(i);
                    if (x != -1) {
                        sm.setIndexAt(i, j, x, 0);
                    } else {
                        sm.setIndexAt(i, j, defaultIndex, 0);
                    }
                }
            }
        }
    }
    
    /**
     * 원 셀의 스타일을 value 의 스타일과 병합한 사본을 반환한다.
     * @param styleTable 스타일 테이블
     * @param oc 원 셀
     * @param value 대상 셀
     * @return 병합된 셀, 없으면 null
     */
    public static CellData mergeCellStyle(StyleTable styleTable,
            CellData oc, CellData value) {
        // A missing source cell gives null whatever value is.
        if (oc == null) {
            return (CellData) null;
        }
        // Only value's style id feeds the merge; its own contents are never copied into the
        // result.
        int id = oc.styleId();
        int valueId = value == null ? -1 : value.styleId();
        int index = ((StyleResolver) styleTable).resolveStyle(id, valueId);
        // Both ids -1 with an unchanged merge gives null. An unchanged id gives a plain copy of
        // oc. A changed id gives a copy of oc carrying the merged id; for example id 5 merged to 7
        // returns oc's copy with style 7.
        if (id != index || id != -1) {
            if (id == index && id == -1) {
                value = null;
            } else if (id == index) {
                value = oc.copy();
            } else {
                value = oc.copy();
                value = value.withStyleId(index);
            }
        } else {
            value = null;
        }
        return value;
    }
    
    public static int resolveIndex(StyleTable styleTable, int id, int valueId) {
        // An id of -1 returns -1 without calling the resolver.
        if (id == -1) {
            return -1;
        }
        // For any id other than -1 the branches below leave index as resolveStyle returned it.
        int index = ((StyleResolver) styleTable).resolveStyle(id, valueId);
        if (id != index || id != -1) {
            if (id == index && id == -1) {
                index = -1;
            } else if (id == index) {
                index = id;
            }
        } else {
            index = -1;
        }
        return index;
    }
    
    public static String cellTypeLabel(SheetModel sm, StyleTable st, int row, int col) {
        Object obj = null;
        CellStyle cs;
        // With a null model, obj stays null and neither type test passes, so labels[8] is
        // returned.
        if ((sm != null)
                && ((obj = FunctionDispatcher.normalizeValue(sm.getRawValue(row, col))) instanceof String)) {
            // A String value uses the style's index when it is 0..7, labels[8] for any other
            // index, and labels[0] when no style is found.
            if ((cs = CellStyler.fetchStyleAt(st, sm, row, col)) != null) {
                if ((cs.index >= 0) && (cs.index < 8)) {
                    return FontInfo.labels[cs.index];
                }
                return FontInfo.labels[8];
            }
            return FontInfo.labels[0];
        } else if ((obj instanceof Number)
                && ((cs = CellStyler.fetchStyleAt(st, sm, row, col)) != null) && (cs.kind == 9)) {
            if ((cs.index >= 0) && (cs.index < 8)) {
                return FontInfo.labels[cs.index];
            }
            return FontInfo.labels[8];
        } else {
            return FontInfo.labels[8];
        }
    }
    
    /**
     * Scans rows start..end of column col, capped at the grid's last row. It skips rows shorter
     * than col and empty cells, and returns the first non-zero RIGHT step count, or 0 if none is
     * found.
     */
    private static int findBoundaryDown(GridModel sd, int start, int end, int col, Vector ranges) {
        int count, k = start;
        int len = end;
        CellData cd;
        for (; k <= len && k <= sd.getLastRow(); k++) {
            if (sd.getColumnCount(k) >= col && (cd = (CellData) sd.getCellAt(k, col)) != null && (count = boundarySteps(sd, k, col, 2, ranges)) != 0) {
                return count;
            }
        }
        return 0;
    }

    /**
     * Scans columns start..end of one row, capped at that row's used count, and returns the first
     * non-zero DOWN step count; a negative used count gives 0.
     */
    private static int findBoundaryRight(GridModel sd, int start, int end, int row, Vector ranges) {
        CellData cd;
        int count, k = start;
        int len = end;
        int used = sd.getColumnCount(row);
        if (used < 0) {
            return 0;
        }
        if (len > used) {
            len = used;
        }
        for (; k <= len; k++) {
            if ((cd = (CellData) sd.getCellAt(row, k)) != null && (count = boundarySteps(sd, row, k, 1, ranges)) != 0) {
                return count;
            }
        }
        return 0;
    }

    /**
     * Same scan as findBoundaryDown but asks for the LEFT step count.
     */
    private static int findBoundaryUp(GridModel sd, int start, int end, int col, Vector ranges) {
        CellData cd;
        int count, k = start;
        int len = end;
        for (; k <= len && k <= sd.getLastRow(); k++) {
            if (sd.getColumnCount(k) >= col && (cd = (CellData) sd.getCellAt(k, col)) != null && (count = boundarySteps(sd, k, col, 3, ranges)) != 0) {
                return count;
            }
        }
        return 0;
    }

    /**
     * Same scan as findBoundaryRight but asks for the UP step count.
     */
    private static int findBoundaryLeft(GridModel sd, int start, int end, int row, Vector ranges) {
        CellData cd;
        int count, k = start;
        int len = end;
        int used = sd.getColumnCount(row);
        if (used < 0) {
            return 0;
        }
        if (len > used) {
            len = used;
        }
        for (; k <= len; k++) {
            if ((cd = (CellData) sd.getCellAt(row, k)) != null && (count = boundarySteps(sd, row, k, 0, ranges)) != 0) {
                return count;
            }
        }
        return 0;
    }

    /**
     * A single cell is grown as a one-cell block.
     */
    public static CellRange findDataRegion(SheetModel sm, int startRow, int startCol) {
        return expandDataRegion(sm, startRow, startCol, startRow, startCol);
    }

    /**
     * Takes and returns 0-based positions but works 1-based inside; on a sheet without doors a
     * cell or block gives its current region. top and n hold rows, da and bottom columns.
     */
    public static CellRange expandDataRegion(SheetModel sm, int startRow, int startCol, int endRow, int endCol) {
        // the walk below grows only over merged cells
        if (sm != null && sm.getDoorCount() == 0) {
            // Without doors the merged-range walk has nothing to follow, so the plain
            // current-region search is used instead.
            return getCurrentRegion(sm, startRow, startCol, endRow, endCol);
        }
        int top, da, bottom;
        GridModel sd;
        // Converts to 1-based positions, which the grid reads and the boundary helpers expect.
        startRow ++;
        startCol ++;
        endRow ++;
        endCol ++;
        if (sm != null) {
            int count = 0;
            sd = sm.getGrid();
            if (sm.getDoorCount() > 0) {
                Vector ranges;
                int rows, cols, type;
                top = startRow;
                da = startCol;
                bottom = endCol;
                int n = endRow;
                ranges = sm.getRanges();
                rows = sd.getLastRow() + 1;
                cols = sd.getLastCol() + 1;
                // A start beyond the used grid gives back the original block in 0-based form.
                if (rows < top || cols < da) {
                    return new CellRange(top - 1, da - 1, n-1, bottom-1);
                }
                // Grow the region on all four sides until no side grows any more
                while (count == 0) {
                    count = 1;
                    // The scan starts one row above top when there is one, so a neighbour touching
                    // only the corner also counts.
                    int first = top > 1 ? top - 1 : top;
                    // The growth amount is the step count that boundarySteps returns, so a merged
                    // range adds its full width in one step rather than one column.
                    while (bottom < cols - 1 && (type = findBoundaryDown(sd, first, n, bottom + 1, ranges)) != 0) {
                        bottom += type;
                        count = 0;
                    }
                    // The next scan reaches one column past the new edge, unless the edge is
                    // already at the last column.
                    int last = bottom >= cols - 1 ? bottom : bottom + 1;
                    while (n < rows - 1 && (type = findBoundaryRight(sd, da, last, n + 1, ranges)) != 0) {
                        n += type;
                        count = 0;
                    }
                    last = n >= rows - 1 ? n : n + 1;
                    while (da > 1 && (type = findBoundaryUp(sd, top, last, da - 1, ranges)) != 0) {
                        da -= type;
                        count = 0;
                    }
                    first = da > 1 ? da - 1 : da;
                    while (top > 1 && (type = findBoundaryLeft(sd, first, bottom, top - 1, ranges)) != 0) {
                        top -= type;
                        count = 0;
                    }
                }
                startRow = top;
                startCol = da;
                endRow = n;
                endCol = bottom;
            }
        }
        // Converts back to 0-based positions and clamps negatives to 0.
        startRow = startRow > 0 ? startRow - 1 : 0;
        startCol = startCol > 0 ? startCol - 1 : 0;
        endRow = endRow > 0 ? endRow - 1 : 0;
        endCol = endCol > 0 ? endCol - 1 : 0;
        return new CellRange(startRow, startCol, endRow, endCol);
    }

    /**
     * 셀에서 주어진 방향으로 영역이 늘어날 칸 수. 셀을 포함하는 범위가 있으면 그 범위 끝까지,
     * 없으면 셀에 값이 있을 때 1, 그 밖에는 0.
     * @param sd 그리드
     * @param row 행 (1부터)
     * @param col 열 (1부터)
     * @param direction 방향
     * @param ranges 범위 목록
     * @return 늘어날 칸 수
     */
    private static int boundarySteps(GridModel sd, int row, int col, int direction, Vector ranges) {
        // With no ranges, the cell counts as 1 step when it has a value and 0 otherwise.
        if (ranges == null || ranges.size() == 0) {
            CellData cd = (CellData) sd.getCellAt(row, col);
            return cd.getValue() != null ? 1 : 0;
        }
        // Ranges are 0-based, so positions are converted here and the +1 is added back when
        // reading the grid.
        row--;
        col--;
        CellData cd = null;
        CellRange cr;
        int i = ranges.size();
        // Ranges are searched from last to first, and the first one that holds the cell decides
        // the result.
        while (i-- > 0) {
            cr = (CellRange) ranges.get(i);
            if (cr.contains(row, col)) {
                // A range counts only when its top-left cell has a value. The return is the
                // distance to the range's far edge plus one; for example RIGHT at 0-based column 3
                // in a range spanning columns 2..5 gives 5 - 3 + 1 = 3.
                if ((cd = (CellData) sd.getCellAt(cr.getTopRow() + 1, cr.getLeftCol() + 1)) != null && cd.getValue() != null) {
                    switch (direction) {
                        case RIGHT:
                            return cr.getRightCol() - col + 1;
                        case LEFT:
                            return col - cr.getLeftCol() + 1;
                        case DOWN:
                            return cr.getBottomRow() - row + 1;
                        case UP:
                            return row - cr.getTopRow() + 1;
                        default:
                            cd = (CellData) sd.getCellAt(row + 1, col + 1);
                            return cd.getValue() != null ? 1 : 0;
                    }
                }
                // A cell inside a range whose top-left cell is empty gives 0 and does not grow the
                // region.
                return 0;
            }
        }
        // A cell outside every range counts as 1 when it has a value.
        cd = (CellData) sd.getCellAt(row + 1, col + 1);
        return cd.getValue() != null ? 1 : 0;
    }

    /**
     * The current region around a cell: the smallest rectangle holding the cell that is bounded on
     * every side by an empty row or column (or the sheet's edge), as Ctrl+* selects it. A lone
     * cell with empty neighbours gives just that cell.
     */
    public static emo.doors.CellRange getCurrentRegion(SheetModel sheet, int row, int col) {
        return getCurrentRegion(sheet, row, col, row, col);
    }

    /** The current region around a block, grown from the block as from a cell. */
    public static emo.doors.CellRange getCurrentRegion(SheetModel sheet, int sr, int sc, int er, int ec) {
        // Each pass checks the row above, the row below, the column left and the column right of
        // the block. Each scan runs one cell past both ends, so diagonal contact counts; for
        // example block (2,2) with a value at (1,3) grows to start at row 1.
        int lastRow = sheet.getLastRow();
        int lastCol = sheet.getLastColumn();
        boolean grown = true;
        while (grown) {
            grown = false;
            // Growth stops at row and column 0 and at the sheet's last row and column, and the
            // loop ends after a pass in which no side grew.
            if (sr > 0 && hasCellInRow(sheet, sr - 1, sc - 1, ec + 1)) { sr--; grown = true; }
            if (er < lastRow && hasCellInRow(sheet, er + 1, sc - 1, ec + 1)) { er++; grown = true; }
            if (sc > 0 && hasCellInColumn(sheet, sc - 1, sr - 1, er + 1)) { sc--; grown = true; }
            if (ec < lastCol && hasCellInColumn(sheet, ec + 1, sr - 1, er + 1)) { ec++; grown = true; }
        }
        return new emo.doors.CellRange(sr, sc, er, ec);
    }

    private static boolean hasCellInRow(SheetModel sheet, int row, int c1, int c2) {
        // The start is clamped to 0 because the caller passes sc - 1, which is -1 at the left
        // edge.
        for (int c = Math.max(0, c1); c <= c2; c++) {
            if (isFilled(sheet.getCell(row, c))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCellInColumn(SheetModel sheet, int col, int r1, int r2) {
        // Same clamp, for r1 = sr - 1 at the top edge.
        for (int r = Math.max(0, r1); r <= r2; r++) {
            if (isFilled(sheet.getCell(r, col))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFilled(CellData cell) {
        // Null cells, null values and empty-string values are all treated as blank.
        return cell != null && cell.getValue() != null && !"".equals(cell.getValue());
    }

    /** The merged area of the sheet that holds cell (row, col), or the cell's own one-cell range. */
    public static CellRange getMergedRange(SheetModel sheet, int row, int col) {
        // With a null sheet or no merged list, the result is the one-cell range.
        Vector merged = sheet == null ? null : sheet.getMergedRegions();
        if (merged != null) {
            for (Object o : merged) {
                // The first containing range in list order wins; entries that are not CellRange
                // are skipped.
                if (o instanceof CellRange && ((CellRange) o).contains(row, col)) {
                    return (CellRange) o;
                }
            }
        }
        return new CellRange(row, col, row, col);
    }
}
