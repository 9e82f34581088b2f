/*
 * Static helpers that decide whether ranges called doors may be inserted, removed, merged, cleared
 * or moved on a set of sheets, and that carry out the follow-up edits: border recalculation,
 * object removal, outline levels, and style and reference remapping. Many checks run a fixed chain
 * of gates (door manager, hit test, protection, object overflow, range handler) and stop at the
 * first failure, showing a MessageBox message by its code; several ask a question and treat an
 * answer of 2 as a refusal. Door anchors are read from the document's doorTable, whose rows start
 * with an int key holding the sheet id at index 3 and the anchor row and column at 4 and 5, while
 * each sheet also keeps its own door list. Border helpers weigh neighbouring cell styles through
 * the workbook's StyleTable and return style indices or bitmasks. Sheet size limits are written as
 * literals: 16384 columns (last index 16383) and 1048576 rows (last index 1048575).
 */
package emo.sheet.layout;

import app.chart.data.ControlObject;
import app.style.CellStyle;
import app.layout.ChartHolder;
import app.cell.ChartValue;
import app.format.RangeAnchor;
import app.model.calc.context.EvalContext;
import emo.doors.CellData;
import app.model.cell.CellFormat;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.cell.RangeProtection;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.book.data.ClipItemHolder;
import app.model.object.ObjectValue;
import app.object.group.ObjectContainer;
import app.object.group.ObjectGroup;
import app.formula.FormulaCalculator;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.dialog.border.BorderCalculator;
import app.filter.ui.AutoFilter;
import app.sheet.dialog.view.DoorAction;
import app.sheet.edit.ConditionalFormat;
import app.sheet.edit.DoorManager;
import app.sheet.edit.SheetShift;
import app.doors.obj.FormatCondition;
import app.sheet.pivot.layout.SheetHitUtil;
import app.overlay.PrintRangeManager;
import app.conditional.ModeState;
import app.sheet.edit.view.DataEntry;
import app.sheet.edit.view.SheetData;
import app.sheet.format.ProtectedRanges;
import app.sheet.layout.TextOps;
import app.hyperlink.LinkUtil;
import app.hyperlink.SheetRangeOps;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import emo.file.print.PrintSettings;
import app.calc.cell.FormulaCell;
import app.ss.util.EmbedSSUtil;
import app.util.FormatFactory;
import app.ss.util.GraphicUtil;
import app.ss.util.ValueUtil;
import app.media.insert.MediaInserter;
import app.media.insert.MediaItem;
import app.common.shape.ShapeFactory;
import emo.chart.dialog.wizard.ChartWizardUtil;
import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.doors.DataTable;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.doors.IdMapper;
import emo.doors.SheetMoveListener;
import emo.doors.typeregistry.ByteEncoder;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.GridModel;
import emo.sheet.PivotContainer;
import emo.sheet.RangeOps;
import emo.sheet.SheetTable;
import emo.sheet.StyleTableExt;
import emo.ss1.iter.CellIterator;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * No instance state: each member is static, and many methods show MessageBox messages while they
 * check, so a call can have visible effects even when it only returns false.
 */
public class DoorLayoutUtil {
    /**
     * Side codes returned by getDoorSide and switched on by mergeDoorsInDirection, which maps them
     * to the flags 4, 2, 8 and 6 for canProcess.
     */
    public static final int SIDE_TOP = 0;   // 0
    public static final int SIDE_LEFT = 1;     // 1
    public static final int SIDE_BOTTOM = 2;     // 2
    public static final int SIDE_RIGHT = 3;    // 3

    /**
     * Total height of rows first..last inclusive, summed one row at a time from the model; gives 0
     * when first is greater than last.
     */
    public static int sumRange(SheetModel m, int first, int last) {
        int s = 0;
        for (int i = first; i <= last; i++) s += m.getRowHeight(i);
        return s;
    }

    /**
     * Position of the first element whose id equals id; each element is cast to DataTable, so a
     * list holding another type fails with ClassCastException, while null entries are skipped.
     * Returns -1 for a null or empty list or when nothing matches.
     */
    public static int indexOfObjectById(Vector objs, int id) {
        int n;
        if (objs != null && (n = objs.size()) != 0) {
            for (int i = 0; i < n; i++) {
                DataTable o = (DataTable) objs.get(i);
                if (o != null && o.getId() == id) return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Position of the sheet in the list by identity (==), not equals; -1 for a null or empty list
     * or when that exact object is absent.
     */
    public static int indexOfSheet(Vector sheets, SheetModel sheet) {
        int count;
        if (sheets != null && (count = sheets.size()) != 0) {
            for (int i = 0; i < count; i++) {
                if (sheets.get(i) == sheet) return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Picks a style index for the cell at (row, col) from a run of like-typed cells before it:
     * first up to five cells above in the same column, then, if that gives -1, up to five cells to
     * its left in the same row. The result is passed through the calc engine's toStyleIndex, so
     * the workbook must be a SheetTable whose calcEngine is a StyleTableExt.
     */
    public static int resolveTargetIndex(Workbook book, SheetModel sheet, int row, int col) {
        Object val = sheet.getCellValue(row, col);
        int result = -1;
        // Only rows 3 and up are searched, so at least three cells lie above; e.g. row 4 scans
        // rows 0–3 and row 9 scans rows 4–8.
        if (row >= 3) result = findSeriesIndex(book, sheet, row <= 5 ? 0 : row - 5, row - 1, col, col, val);
        if (result == -1 && col >= 3)
            result = findSeriesIndex(book, sheet, row, row, col <= 5 ? 0 : col - 5, col - 1, val);
        return ((StyleTableExt) ((SheetTable) book).calcEngine).toStyleIndex(result);
    }

    /**
     * Returns a style index for a series of at least three cells sharing the current value's kind,
     * or -1. Each cell's raw style is cloned with its top and left edges stripped; the stripped
     * clones are added to the style table and their indices combined by CellStyler.recalcCell into
     * result. The nearest cell's borders (the last slot) are then kept only where the series
     * agrees, and what survives is laid over result's style to give the returned index.
     */
    private static int findSeriesIndex(Workbook book, SheetModel sheet, int r1, int r2, int c1, int c2, Object current) {
        // Kind of the current value: 1 for Number, 2 for String or FormulaCell, 0 for anything
        // else, which has no series.
        int type = 0;
        if (current instanceof Number) type = 1;
        else if (current instanceof String || current instanceof FormulaCell) type = 2;
        if (type == 0) return -1;
        // A range spanning several rows is a column series; a single row is a row series.
        // resolveTargetIndex passes at least three cells either way, so last - 1 below is a valid
        // slot.
        boolean vertical = r2 - r1 != 0;
        int len = vertical ? r2 - r1 + 1 : c2 - c1 + 1;
        int[] styleIdxs = new int[len];
        CellStyle[] styles = new CellStyle[len];
        // i walks the slots in scan order; matched counts cells of the same kind as the current
        // value, wherever they sit in the series.
        int i = 0, matched = 0;
        StyleTable table = book.getStyleTable();
        for (int r = r1; r <= r2; r++) {
            for (int c = c1; c <= c2; c++) {
                Object v = sheet.getCellValue(r, c);
                if (type == 1 && v instanceof Number) matched++;
                else if (type == 2 && (v instanceof String || v instanceof FormulaCell)) matched++;
                CellStyle st = CellStyler.cellStyleAtRaw(book, sheet, r, c);
                // A cell without a style takes a null slot and index -1.
                if (st == null) {
                    styles[i] = null;
                    styleIdxs[i++] = -1;
                } else {
                    // The clone keeps the table's shared style untouched while its top and left
                    // edges are removed.
                    CellStyle cp = (CellStyle) st.clone();
                    cp.stripTop();
                    cp.stripLeft();
                    // A clone with nothing left after stripping counts as no style for the border
                    // pass below, though its index is still added to the table.
                    if (!cp.hasContent()) {
                        styles[i] = null;
                    } else {
                        // The slot keeps an unnormalized copy for the border comparison, while the
                        // normalized clone is what gets added to the table.
                        styles[i] = new CellStyle(book.getDocument());
                        styles[i].copyFrom(cp);
                        cp = cp.normalize();
                    }
                    styleIdxs[i++] = table.addStyle(cp);
                }
            }
        }
        // Fewer than three cells of the same kind means no series; e.g. two numbers and one string
        // among three cells gives -1.
        if (matched < 3) return -1;
        int result = CellStyler.recalcCell(styleIdxs);
        // With no style on the nearest cell there are no borders to carry, so the combined index
        // stands.
        if (styles[styles.length - 1] == null) return result;
        int nullCount = 0;
        for (int j = 0; j < styles.length; j++) if (styles[j] == null) nullCount++;
        int last = styles.length - 1;
        if (vertical) {
            // In a column series any gap in styles stops the edge check: only diagonal lines of
            // the nearest cell are carried, with its top and bottom edges cleared first; without
            // diagonals result is returned unchanged.
            if (nullCount != 0) {
                if (!styles[last].hasDiagDown && !styles[last].hasDiagUp) return result;
                styles[last].clearTopEdge();
                styles[last].clearBottomEdge();
                // No combined style, so the nearest cell's style is added on its own.
                if (result == -1) return table.addStyle(styles[last]);
                // Otherwise the nearest cell's style is laid over a clone of the combined one (or
                // over a fresh style when the table has nothing at that index) and the merge is
                // added as a new entry.
                CellStyle base = table.getStyle(result);
                if (base != null) base = (CellStyle) base.clone();
                else base = new CellStyle(book.getDocument());
                base.copyFrom(styles[last]);
                return table.addStyle(base);
            }
            // Every slot is non-null here since nullCount is 0. The nearest cell keeps its top
            // edge only if each earlier cell has a top edge with the same line style and an equal
            // color (two nulls count as equal), and likewise for the bottom; e.g. a red top on the
            // nearest cell is cleared when the first cell's top is black.
            for (int j = 0; j < last; j++) {
                if (styles[last].hasTop && styles[j].hasTop) {
                    if (styles[last].topStyle != styles[j].topStyle
                            || (styles[last].topColor == null && styles[j].topColor != null)
                            || (styles[last].topColor != null && !styles[last].topColor.equals(styles[j].topColor))) {
                        styles[last].clearTopEdge();
                    }
                } else if (styles[last].hasTop && !styles[j].hasTop) {
                    styles[last].clearTopEdge();
                }
                if (styles[last].hasBottom && styles[j].hasBottom) {
                    if (styles[last].bottomStyle != styles[j].bottomStyle
                            || (styles[last].bottomColor == null && styles[j].bottomColor != null)
                            || (styles[last].bottomColor != null && !styles[last].bottomColor.equals(styles[j].bottomColor))) {
                        styles[last].clearBottomEdge();
                    }
                } else if (styles[last].hasBottom && !styles[j].hasBottom) {
                    styles[last].clearBottomEdge();
                }
            }
        } else {
            // A row series tolerates up to two unstyled cells before falling back to the
            // diagonal-only rule used for column series.
            if (nullCount > 2) {
                if (!styles[last].hasDiagDown && !styles[last].hasDiagUp) return result;
                styles[last].clearTopEdge();
                styles[last].clearBottomEdge();
                if (result == -1) return table.addStyle(styles[last]);
                CellStyle base = table.getStyle(result);
                if (base != null) base = (CellStyle) base.clone();
                else base = new CellStyle(book.getDocument());
                base.copyFrom(styles[last]);
                return table.addStyle(base);
            }
            // In a row series the nearest cell's top line may come from its own top edge or,
            // failing that, from the bottom edge of the cell before it; its bottom line only from
            // its own bottom edge. topOk and bottomOk start true only when such a line exists.
            boolean topOk = false, bottomOk = false;
            int topVal = -1, bottomVal = -1;
            Color topColor = null, bottomColor = null;
            if (styles[last].hasTop) {
                topOk = true;
                topVal = styles[last].topStyle;
                topColor = styles[last].topColor;
            } else if (styles[last - 1] != null && styles[last - 1].hasBottom) {
                topOk = true;
                topVal = styles[last - 1].bottomStyle;
                topColor = styles[last - 1].bottomColor;
            }
            if (styles[last].hasBottom) {
                bottomOk = true;
                bottomVal = styles[last].bottomStyle;
                bottomColor = styles[last].bottomColor;
            }
            // Each earlier cell must show the same line, either on its own edge or on a
            // neighbour's matching edge.
            for (int j = 0; j < last; j++) {
                if (topOk) {
                    if (styles[j] != null && styles[j].hasTop) {
                        if (topVal != styles[j].topStyle || (topColor == null && styles[j].topColor != null)
                                || (topColor != null && !topColor.equals(styles[j].topColor))) topOk = false;
                    } else if (j == 0) {
                        if (c1 > 0) {
                            CellStyle ref = CellStyler.cellStyleAtRaw(book, sheet, r1, c1 - 1);
                            if (ref != null && ref.hasBottom) {
                                if (topVal != ref.bottomStyle || (topColor == null && ref.bottomColor != null)
                                        || (topColor != null && !topColor.equals(ref.bottomColor))) topOk = false;
                            } else topOk = false;
                        }
                    } else if (styles[j - 1] != null && styles[j - 1].hasBottom) {
                        // Other cells without a top edge lean on the previous cell's bottom edge;
                        // with neither, the top line is dropped.
                        if (topVal != styles[j - 1].bottomStyle
                                || (topColor == null && styles[j - 1].bottomColor != null)
                                || (topColor != null && !topColor.equals(styles[j - 1].bottomColor))) topOk = false;
                    } else topOk = false;
                }
                if (bottomOk) {
                    if (styles[j] != null && styles[j].hasBottom) {
                        if (bottomVal != styles[j].bottomStyle || (bottomColor == null && styles[j].bottomColor != null)
                                || (bottomColor != null && !bottomColor.equals(styles[j].bottomColor)))
                            bottomOk = false;
                    } else {
                        // A cell without a bottom edge may rely on the top edge of the next cell,
                        // except the cell just before the nearest one, which fails outright
                        // because j + 1 equals last.
                        if (j + 1 < last) {
                            if (styles[j + 1] != null && styles[j + 1].hasTop) {
                                if (bottomVal != styles[j + 1].topStyle
                                        || (bottomColor == null && styles[j + 1].topColor != null)
                                        || (bottomColor != null && !bottomColor.equals(styles[j + 1].topColor)))
                                    bottomOk = false;
                            } else bottomOk = false;
                        } else bottomOk = false;
                    }
                }
            }
            // Lines that any earlier cell did not share are removed from the nearest cell's style
            // before merging.
            if (!topOk) styles[last].clearTopEdge();
            if (!bottomOk) styles[last].clearBottomEdge();
        }
        // Nothing left to carry means the combined index is the answer; otherwise the remaining
        // edges are merged over the combined style as in the branches above.
        if (!styles[last].hasContent()) return result;
        if (result == -1) return table.addStyle(styles[last]);
        CellStyle base = table.getStyle(result);
        if (base != null) base = (CellStyle) base.clone();
        else base = new CellStyle(book.getDocument());
        base.copyFrom(styles[last]);
        return table.addStyle(base);
    }

    /**
     * Re-runs the sheet's autofilter when its range starts on a row inside r1..r2 and its columns
     * lie wholly inside c1..c2; e.g. a filter on row 3, columns 2–5 is re-run for rows 0–10,
     * columns 0–6, but not for columns 3–6. A null sheet or a sheet without a filter source is
     * left alone.
     */
    public static void reapplyAutoFilter(SheetModel m, int r1, int c1, int r2, int c2) {
        if (m == null) return;
        FilterSource fs = m.getFilterSource();
        if (fs == null) return;
        int sr = fs.getStartRow();
        int sc = fs.getStartColumn();
        int ec = fs.getEndColumn();
        if (sr >= r1 && sr <= r2 && sc >= c1 && ec <= c2) {
            AutoFilter af = fs.getFilter();
            if (af != null) af.applyFilter(m, null);
            else {
                AutoFilter f = new AutoFilter();
                f.applyFilter(m, null);
            }
        }
    }

    /**
     * Where two cells' borders meet, whether the first one is drawn: the wider wins, then the
     * higher line type, then the darker color; a full tie keeps the first.
     */
    public static boolean isFirstBorderPreferred(int type1, float width1, java.awt.Color color1, int type2, float width2, java.awt.Color color2) {
        if (width1 != width2) {
            return width1 > width2;
        }
        if (type1 != type2) {
            return type1 > type2;
        }
        // Ties on width and type fall to the sum of red, green and blue: black (0) beats white
        // (765), and a null color counts as 0, the darkest.
        int light1 = color1 == null ? 0 : color1.getRed() + color1.getGreen() + color1.getBlue();
        int light2 = color2 == null ? 0 : color2.getRed() + color2.getGreen() + color2.getBlue();
        return light1 <= light2;
    }

    /**
     * Reports whether the list mixes block ranges (neither row nor column doors, kind 0) with row
     * or column doors (kind 1). The first change of kind shows a message and returns true, e.g.
     * block, block, row gives true at the third entry; a uniform or empty list gives false.
     */
    public static boolean hasMixedDoorOrientation(CellRange[] ranges) {
        int n = ranges.length;
        int prevKind = -1;
        for (int i = 0; i < n; i++) {
            if (!ranges[i].isRowDoor() && !ranges[i].isColumnDoor()) {
                if (prevKind == 1) {
                    MessageBox.showMessage("w10293");
                    return true;
                }
                prevKind = 0;
            } else {
                if (prevKind == 0) {
                    MessageBox.showMessage("w10293");
                    return true;
                }
                prevKind = 1;
            }
        }
        return false;
    }

    /**
     * Returns false only when, over all selected sheets together, all four size checks have failed
     * at least once (fail == 15); any check that never failed keeps the result true. The bits test
     * used columns, used rows, columns used in the door's rows and rows used in its columns, each
     * plus the total size of all ranges, against 16384 columns and 1048576 rows.
     */
    public static boolean canFitRowsAndColumns(Workbook book, Vector ranges) {
        byte fail = 0;
        int[] indices = book.getSelectedIndices();
        for (int k = 0; k < indices.length; k++) {
            SheetModel m = book.getSheetAt(indices[k]);
            int sr = 0, sc = 0;
            int totalH = 0, totalW = 0, endH = 0, endW = 0;
            // The list is walked from its end, so after the loop sr, sc, endH and endW describe
            // the range at index 0, while totalH and totalW add up every range; e.g. ranges of 3
            // and 5 rows give totalH 8.
            for (int n = ranges.size(); n-- > 0; ) {
                CellRange rng = (CellRange) ranges.get(n);
                sr = rng.getStartRow();
                sc = rng.getStartCol();
                endH = rng.getRowCount();
                endW = rng.getColCount();
                totalH += endH;
                totalW += endW;
            }
            if (m.getUsedColumns() + totalW > 16384) fail |= 1;
            if (m.getUsedRows() + totalH > 1048576) fail |= 2;
            // countUsedColumns covers the rows of the range at index 0 and countUsedRows its
            // columns; e.g. 16380 used columns plus 5 inserted columns exceed 16384 and set bit 4.
            if (m.countUsedColumns(sr, sr + endH - 1) + totalW > 16384) fail |= 4;
            if (m.countUsedRows(sc, sc + endW - 1) + totalH > 1048576) fail |= 8;
        }
        if (fail == 15) return false;
        return true;
    }

    /**
     * Returns true when no door range of the workbook, on the active sheet, holds a door-table
     * anchor, an overlapping door or a ChartHolder value; on the first range that does, it shows a
     * message and returns false. A null book, door list or active sheet returns true without any
     * check.
     */
    public static boolean hasBlockingDoorOverlap(Workbook book) {
        if (book == null) return true;
        Vector doors = book.getDoors();
        if (doors == null) return true;
        SheetModel sheet = book.getActiveSheet();
        if (sheet == null) return true;
        int n = doors.size();
        for (int i = 0; i < n; i++) {
            CellRange rng = (CellRange) doors.get(i);
            int r1 = rng.getStartRow();
            int c1 = rng.getStartCol();
            int r2 = rng.getEndRow();
            int c2 = rng.getEndCol();
            // A range passes only when both the door-table check and the chart check find nothing.
            if (!DoorLayoutUtil.hasDoorOverlapInRange(sheet, r1, c1, r2, c2)) {
                if (!hasOleObjectInRange(sheet, r1, c1, r2, c2)) continue;
            }
            MessageBox.showMessage("w10505");
            return false;
        }
        return true;
    }

    /**
     * Scans every cell the iterator yields in the rectangle and stops at the first ChartHolder
     * value.
     */
    private static boolean hasOleObjectInRange(SheetModel sheet, int r1, int c1, int r2, int c2) {
        CellIterator it = sheet.iterateCells(r1, c1, r2, c2);
        while (it.hasNext()) {
            CellData cd = (CellData) it.next();
            Object obj = cd.getValue();
            if (obj instanceof ChartHolder) return true;
        }
        return false;
    }

    /**
     * Maps a side code to the flag canProcess expects (top 4, left 2, bottom 8, right 6; any other
     * value sends 0) and runs it over the selected sheets with the ranges copied into an array.
     * The workbook must be a SheetTable.
     */
    public static boolean mergeDoorsInDirection(Workbook book, int direction, Vector ranges) {
        int flag = 0;
        switch (direction) {
            case SIDE_TOP:
                flag = 4;
                break;
            case SIDE_LEFT:
                flag = 2;
                break;
            case SIDE_BOTTOM:
                flag = 8;
                break;
            case SIDE_RIGHT:
                flag = 6;
                break;
        }
        CellRange[] arr = new CellRange[ranges.size()];
        ranges.toArray(arr);
        return ((SheetTable) book).canProcess(book.getSelectedSheets(), arr, flag, 0);
    }

    /**
     * Same check with options 0, which leaves messages on.
     */
    public static boolean canApplyDoorsToSheets(Workbook book, SheetModel[] sheets, int direction, CellRange[] ranges) {
        return validateDoorsForSheets(book, sheets, direction, ranges, 0);
    }

    /**
     * Checks that each range can be inserted in the given direction on every sheet: 0 and 2 shift
     * columns, 1 and 3 shift rows. For each range the sheet gate runs first; then the used extent
     * plus the columns or rows added so far must fit, and no existing door that would be pushed
     * may end past the last index. Messages appear unless bit 8 of options is set. The first
     * failure returns false; other direction values only run the accumulation.
     */
    public static boolean validateDoorsForSheets(Workbook book, SheetModel[] sheets, int direction, CellRange[] ranges, int options) {
        boolean strict = (options & 8) == 0;
        for (int s = 0; s < sheets.length; s++) {
            SheetModel m = sheets[s];
            // A sheet without row or column door support fails the whole set at once.
            if (!m.supportsRowDoors() && !m.supportsColumnDoors()) return false;
            int pr0 = 0, pc0 = 0, accH = 0, accW = 0;
            for (int i = 0; i < ranges.length; i++) {
                CellRange rng = ranges[i];
                int r = rng.getStartRow();
                int c = rng.getStartCol();
                int h = rng.getRowCount();
                int w = rng.getColCount();
                if (r < 0 || c < 0 || rng.getEndRow() < 0 || rng.getEndCol() < 0) return false;
                // Only the part of a range beyond the previous range's end is added, counted from
                // that end: rows 2–4 then rows 3–6 add 3 and then 6 - 4 + 1 = 3, so accH is 6.
                int dr = rng.getEndRow() - pr0 + 1;
                int dc = rng.getEndCol() - pc0 + 1;
                if (dr < h) accH += dr;
                else accH += h;
                if (dc < w) accW += dc;
                else accW += w;
                // The next range is measured from this one's end row and column.
                pr0 = rng.getEndRow();
                pc0 = rng.getEndCol();
                switch (direction) {
                    case 0:
                        if (!canApplyRowDoor(book, m, c, w)) return false;
                        // Over rows 0..1048575, the used columns plus all columns inserted so far
                        // must fit in 16384.
                        if (m.getColumnLimit(0, 1048575, false) + accW > 16384) {
                            if (strict) MessageBox.showMessage("w10004");
                            return false;
                        }
                        Vector rowDoors = m.getDoors();
                        if (rowDoors != null) {
                            for (int j = rowDoors.size() - 1; j >= 0; j--) {
                                CellRange rd = (CellRange) rowDoors.get(j);
                                // An existing door ending at or right of the insertion column
                                // moves right by accW and may not end past column 16383; e.g. a
                                // door ending at column 16380 with accW 5 is refused.
                                if (c <= rd.getEndCol() && rd.getEndCol() + accW > 16383) {
                                    if (strict) MessageBox.showMessage("w10004");
                                    return false;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (!canApplyColumnDoor(book, m, r, h)) return false;
                        // Over columns 0..16383, the used rows plus all rows inserted so far must
                        // fit in 1048576.
                        if (m.getRowLimit(0, 16383, false) + accH > 1048576) {
                            if (strict) MessageBox.showMessage("w10004");
                            return false;
                        }
                        Vector colDoors = m.getDoors();
                        if (colDoors != null) {
                            for (int j = colDoors.size() - 1; j >= 0; j--) {
                                CellRange cd = (CellRange) colDoors.get(j);
                                // A door ending at or below row r moves down by accH and may not
                                // end past row 1048575.
                                if (r <= cd.getEndRow() && cd.getEndRow() + accH > 1048575) {
                                    if (strict) MessageBox.showMessage("w10004");
                                    return false;
                                }
                            }
                        }
                        break;
                    case 2:
                        if (!canApplyBlockDoor(book, m, r, c, h, w)) return false;
                        // A block insert shifts only rows r..r+h-1, so the used-column count is
                        // taken over those rows.
                        if (m.getColumnLimit(r, r + h - 1, false) + accW > 16384) {
                            if (strict) MessageBox.showMessage("w10004");
                            return false;
                        }
                        Vector flipped = m.getDoors();
                        if (flipped != null) {
                            for (int j = flipped.size() - 1; j >= 0; j--) {
                                CellRange pd = (CellRange) flipped.get(j);
                                // Only doors whose rows meet the block's rows and that end at or
                                // right of column c are pushed right.
                                if (r + h - 1 >= pd.getStartRow() && r <= pd.getEndRow() && c <= pd.getEndCol()
                                        && pd.getEndCol() + accW > 16383) {
                                    if (strict) MessageBox.showMessage("w10004");
                                    return false;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!canApplyFlippedDoor(book, m, r, c, h, w)) return false;
                        // Mirror of the block case: the used-row count is taken over columns
                        // c..c+w-1.
                        if (m.getRowLimit(c, c + w - 1, false) + accH > 1048576) {
                            if (strict) MessageBox.showMessage("w10004");
                            return false;
                        }
                        Vector blocks = m.getDoors();
                        if (blocks != null) {
                            for (int j = blocks.size() - 1; j >= 0; j--) {
                                CellRange pb = (CellRange) blocks.get(j);
                                // Only doors sharing the block's columns and ending at or below
                                // row r are pushed down.
                                if (c + w - 1 >= pb.getStartCol() && c <= pb.getEndCol() && r <= pb.getEndRow()
                                        && pb.getEndRow() + accH > 1048575) {
                                    if (strict) MessageBox.showMessage("w10004");
                                    return false;
                                }
                            }
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Gate for inserting h whole rows at r, run in order: door manager, hit test, object overflow
     * (with message), range handler. The first false wins and later gates do not run.
     */
    public static boolean canApplyColumnDoor(Workbook book, SheetModel sheet, int r, int h) {
        if (!DoorManager.canAddDoor(book.getDocument().getContext(), false, true, book.getDocument().getBookName(),
                sheet.getSheetIndex(), r, 0, r + h - 1, 0))
            return false;
        if (!SheetHitUtil.canInsertAt(false, true, sheet, r, 0, r + h - 1, 0)) return false;
        // Whole rows shift, so objects are tested across columns 0..16383.
        if (hasObjectOverflow(sheet, r, 0, h, 16384, false)) {
            MessageBox.showMessage("w10842");
            return false;
        }
        if (!book.getRangeHandler().canInsertRows(book, sheet, r, h)) return false;
        return true;
    }

    /**
     * Gate for inserting w whole columns at c, in the same order as canApplyColumnDoor but
     * shifting columns.
     */
    public static boolean canApplyRowDoor(Workbook book, SheetModel sheet, int c, int w) {
        if (!DoorManager.canAddDoor(book.getDocument().getContext(), false, false, book.getDocument().getBookName(),
                sheet.getSheetIndex(), 0, c, 0, c + w - 1))
            return false;
        if (!SheetHitUtil.canInsertAt(false, false, sheet, 0, c, 0, c + w - 1)) return false;
        // Rows 0..1048575 are passed, so objects in any row are tested against the column shift.
        if (hasObjectOverflow(sheet, 0, c, 1048576, w, true)) {
            MessageBox.showMessage("w10842");
            return false;
        }
        if (!book.getRangeHandler().canInsertColumns(book, sheet, c, w)) return false;
        return true;
    }

    /**
     * Gate for inserting an h by w block at (r, c) that shifts rows within its columns. A question
     * is asked when RangeChecker.overlapsStart is false; answer 2 cancels, any other answer goes
     * on.
     */
    public static boolean canApplyFlippedDoor(Workbook book, SheetModel sheet, int r, int c, int h, int w) {
        int er = r + h - 1, ec = c + w - 1;
        if (!DoorManager.canAddDoor(book.getDocument().getContext(), true, true, book.getDocument().getBookName(),
                sheet.getSheetIndex(), r, c, r + h - 1, c + w - 1))
            return false;
        if (!SheetHitUtil.canInsertAt(true, true, sheet, r, c, er, ec)) return false;
        // A span that is not free shows a message and stops before the question is asked.
        if (!SheetShift.isSpanFree(sheet, r, c, w)) {
            MessageBox.showMessage("w10431");
            return false;
        }
        if (!RangeChecker.overlapsStart(sheet, r, c, c + w - 1)) {
            if (MessageBox.showMessage("w20150") == 2) return false;
        }
        if (hasObjectOverflow(sheet, r, c, h, w, false)) {
            MessageBox.showMessage("w10842");
            return false;
        }
        if (!book.getRangeHandler().canInsertSpanRows(book, sheet, r, c, h, w)) return false;
        return true;
    }

    /**
     * Checks list tables (the workbook's LIST object) against a block insert at r1..r2, c1..c2,
     * passing at once when findFirst finds a list at the active cell. Otherwise each table in the
     * way is shifted as the insert would move it; if it would still meet the range with a
     * different width, or it spans rows (or columns) outside the range, a message is shown and
     * false returned.
     */
    private static boolean checkListMergeConflicts(Workbook book, SheetModel sheet, int r1, int c1, int r2, int c2, boolean horizontal) {
        ShapeList region = (ShapeList) book.getNamedObject("LIST");
        if (region == null) return true;
        int activeRow = sheet.getActiveRow();
        int activeCol = sheet.getActiveColumn();
        if (region.findFirst(sheet, activeRow, activeCol, activeRow, activeCol) != null) return true;
        Collection shapes = region.getShapes(sheet);
        if (shapes == null) return true;
        for (SheetTableView stv : (Collection<SheetTableView>) shapes) {
            if (stv == null) continue;
            CellRange rng = stv.getRange();
            int sc = rng.getBlockStartCol();
            int sr = rng.getBlockStartRow();
            int ec = rng.getBlockEndCol();
            int er = rng.getBlockEndRow();
            // horizontal shifts tables down by the range's height, otherwise right by its width;
            // tables clear of the range are skipped. E.g. inserting at rows 5–7, columns 2–3 moves
            // a table at rows 5–10, columns 4–6 to columns 6–8, which no longer meets the range
            // but fails the row test below because rows 5–10 are not within 5–7.
            if (horizontal) {
                if (r1 > er || c2 < sc || c1 > ec) continue;
                sr += r2 - r1 + 1;
                er += r2 - r1 + 1;
            } else {
                if (c1 > ec || r2 < sr || r1 > er) continue;
                sc += c2 - c1 + 1;
                ec += c2 - c1 + 1;
            }
            // After shifting, a table still meeting the range passes only when it is exactly as
            // wide as the range (c2 - c1 equals ec - sc).
            if (c2 >= sc && r2 >= sr && c1 <= ec && r1 <= er) {
                if (c2 - c1 == ec - sc) continue;
                MessageBox.showMessage("w11419");
                return false;
            }
            // The unshifted table must lie within the range's columns (horizontal) or rows
            // (otherwise).
            if (horizontal) {
                if (c1 <= rng.getBlockStartCol() && rng.getBlockEndCol() <= c2) continue;
                MessageBox.showMessage("w11419");
                return false;
            }
            if (r1 <= rng.getBlockStartRow() && rng.getBlockEndRow() <= r2) continue;
            MessageBox.showMessage("w11419");
            return false;
        }
        return true;
    }

    /**
     * Gate for inserting an h by w block at (r, c) that pushes cells right: door manager, hit
     * test, free range (message), filter question (answer 2 cancels), object overflow (message),
     * list tables, range handler.
     */
    public static boolean canApplyBlockDoor(Workbook book, SheetModel sheet, int r, int c, int h, int w) {
        if (!DoorManager.canAddDoor(book.getDocument().getContext(), true, false, book.getDocument().getBookName(),
                sheet.getSheetIndex(), r, c, r + h - 1, c + w - 1))
            return false;
        if (!SheetHitUtil.canInsertAt(true, false, sheet, r, c, r + h - 1, c + w - 1)) return false;
        if (!SheetShift.isRangeFree(sheet, r, c, h)) {
            MessageBox.showMessage("w10431");
            return false;
        }
        if (!RangeChecker.hasFilterCell(sheet, r, c, r + h - 1)) {
            if (MessageBox.showMessage("w20150") == 2) return false;
        }
        if (hasObjectOverflow(sheet, r, c, h, w, true)) {
            MessageBox.showMessage("w10842");
            return false;
        }
        if (!checkListMergeConflicts(book, sheet, r, c, r + h - 1, c + w - 1, false)) return false;
        if (!book.getRangeHandler().canInsertBlock(book, sheet, r, c, h, w)) return false;
        return true;
    }

    /**
     * Whether count more sheets fit in target under 65536; book is only null-checked.
     */
    private static boolean isWithinSheetLimit(Workbook book, int count, Workbook target) {
        if (book == null || target == null) return false;
        if (target.getSheetCount() + count <= 65536) return true;
        return false;
    }

    /** Readies cells r1..r2, c1..c2 of a sheet for a new value: the sheet is marked for repaint. */
    public static void prepareEdit(Workbook book, SheetModel sheet, int r1, int c1, int r2, int c2) {
        // An empty or reversed range, e.g. r1 5 and r2 4, leaves the sheet untouched.
        if (r1 <= r2 && c1 <= c2) {
            sheet.setRepaintPending(true);
        }
    }

    /**
     * Sheets plus defined names must not exceed 65536 together; a null book fails.
     */
    public static boolean isSheetWithinLimit(Workbook book) {
        if (book == null) return false;
        if (book.getSheetList().size() + book.getNameList().size() <= 65536) return true;
        return false;
    }

    /**
     * Maps mode 0–3 to the flags 5, 3, 9 and 7, each one more than mergeDoorsInDirection's flag
     * for the same number (other modes send 0), and asks canProcess for the given sheets.
     */
    public static boolean applyDoorsToSheetsByMode(Workbook book, SheetModel[] sheets, int mode, Vector doors) {
        int dir = 0;
        switch (mode) {
            case 0:
                dir = 5;
                break;
            case 1:
                dir = 3;
                break;
            case 2:
                dir = 9;
                break;
            case 3:
                dir = 7;
                break;
        }
        CellRange[] arr = new CellRange[doors.size()];
        doors.toArray(arr);
        return ((SheetTable) book).canProcess(sheets, arr, dir, 0);
    }

    /**
     * Runs the mode's pair gate for each remaining door on each sheet, from the last door to the
     * first: mode 0 checks columns, 1 rows, 2 and 3 blocks. A sheet supporting neither row nor
     * column doors fails the batch.
     */
    public static boolean applyDoorsToSheetsBatch(Workbook book, SheetModel[] sheets, int mode, CellRange[] doors) {
        for (int i = 0; i < sheets.length; i++) {
            SheetModel m = sheets[i];
            if (!m.supportsRowDoors() && !m.supportsColumnDoors()) return false;
            // doors is replaced by the filtered array, so each later sheet filters what earlier
            // sheets left.
            doors = filterDoorsAgainstSheet(m, doors);
            int n = doors.length;
            while (n-- > 0) {
                CellRange rng = doors[n];
                int r = rng.getStartRow();
                int c = rng.getStartCol();
                int h = rng.getRowCount();
                int w = rng.getColCount();
                switch (mode) {
                    case 0:
                        if (!canApplyRowDoorSpan(book, m, c, w)) return false;
                        break;
                    case 1:
                        if (!canApplyRowDoorRange(book, m, r, h)) return false;
                        break;
                    case 2:
                        if (!canApplyColumnDoorSpan(book, m, r, c, h, w)) return false;
                        break;
                    case 3:
                        if (!canApplyBlockDoorFull(book, m, r, c, h, w)) return false;
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Pair-door gate for h whole rows at r: door manager, move hit test, protection (message),
     * door-overlap question, list tables, then the range handler.
     */
    public static boolean canApplyRowDoorRange(Workbook book, SheetModel sheet, int r, int h) {
        if (!DoorManager.canAddDoorPair(book.getDocument().getContext(), false, true, book.getDocument().getBookName(),
                sheet.getSheetIndex(), r, 0, r + h - 1, 0))
            return false;
        if (!SheetHitUtil.canMoveTo(false, true, sheet, 0, r, 16383, r + h - 1)) return false;
        if (isRangeLocked(sheet, r, 0, r + h - 1, 16383)) {
            MessageBox.showMessage("w11392");
            return false;
        }
        // isRangeUnblocked fails only when the door-overlap question gets answer 1; any other
        // answer, or no overlap, goes on.
        if (!isRangeUnblocked(sheet, r, 0, r + h - 1, 1048575)) return false;
        if (!checkListRangeConflicts(book, sheet, r, 0, r + h - 1, 16383, true)) return false;
        if (!book.getRangeHandler().canInsertRows(book, sheet, r, h)) return false;
        return true;
    }

    /**
     * Refuses a whole-row change at r1..r2 when a list table meets the range, starts on one of its
     * rows and ends below r2: rows 5–7 against a table at rows 6–9 fail, against rows 5–7 or 3–9
     * pass.
     */
    private static boolean checkListRangeConflicts(Workbook book, SheetModel sheet, int r1, int c1, int r2, int c2, boolean horizontal) {
        ShapeList region = (ShapeList) book.getNamedObject("LIST");
        if (region == null) return true;
        Collection shapes = region.getShapes(sheet);
        if (shapes == null) return true;
        for (SheetTableView stv : (Collection<SheetTableView>) shapes) {
            if (stv == null) continue;
            CellRange rng = stv.getRange();
            int sc = rng.getBlockStartCol();
            int sr = rng.getBlockStartRow();
            int ec = rng.getBlockEndCol();
            int er = rng.getBlockEndRow();
            if (c2 >= sc && r2 >= sr && c1 <= ec && r1 <= er && (r1 > sr || er > r2) && r1 <= sr && sr <= r2) {
                MessageBox.showMessage("w11419");
                return false;
            }
        }
        return true;
    }

    /**
     * Pair-door gate for w whole columns at c: door manager, move hit test, protection,
     * door-overlap question, range handler.
     */
    public static boolean canApplyRowDoorSpan(Workbook book, SheetModel sheet, int c, int w) {
        if (!DoorManager.canAddDoorPair(book.getDocument().getContext(), false, false, book.getName(),
                sheet.getSheetIndex(), 0, c, 0, c + w - 1))
            return false;
        if (!SheetHitUtil.canMoveTo(false, false, sheet, c, 0, c + w - 1, 1048575)) return false;
        if (isRangeLocked(sheet, 0, c, 1048575, c + w - 1)) {
            MessageBox.showMessage("w11392");
            return false;
        }
        if (!isRangeUnblocked(sheet, 0, c, 1048575, c + w - 1)) return false;
        if (!book.getRangeHandler().canInsertColumns(book, sheet, c, w)) return false;
        return true;
    }

    /**
     * Pair-door gate for an h by w block shifting rows within columns c..c+w-1; the free-cell
     * question cancels on answer 2.
     */
    public static boolean canApplyBlockDoorFull(Workbook book, SheetModel sheet, int r, int c, int h, int w) {
        if (!DoorManager.canAddDoorPair(book.getDocument().getContext(), true, true, book.getDocument().getBookName(),
                sheet.getSheetIndex(), r, c, r + h - 1, c + w - 1))
            return false;
        if (!SheetHitUtil.canMoveTo(true, true, sheet, c, r, c + w - 1, r + h - 1)) return false;
        if (isRangeLocked(sheet, r, c, r + h - 1, c + w - 1)) {
            MessageBox.showMessage("w11392");
            return false;
        }
        if (!RangeChecker.hasFreeCellsForBlock(sheet, r, c, c + w - 1)) {
            if (MessageBox.showMessage("w20150") == 2) return false;
        }
        if (!isRangeUnblocked(sheet, r, c, r + h - 1, c + w - 1)) return false;
        if (!SheetShift.isVerticalFree(sheet, r, c, w)) {
            MessageBox.showMessage("w10431");
            return false;
        }
        if (!book.getRangeHandler().canInsertSpanRows(book, sheet, r, c, h, w)) return false;
        return true;
    }

    /**
     * Pair-door gate for an h by w block ending with canInsertBlock; checks run in the same order
     * as canApplyBlockDoorFull with the row-based free test.
     */
    public static boolean canApplyColumnDoorSpan(Workbook book, SheetModel sheet, int r, int c, int h, int w) {
        if (!DoorManager.canAddDoorPair(book.getDocument().getContext(), true, false, book.getDocument().getBookName(),
                sheet.getSheetIndex(), r, c, r + h - 1, c + w - 1))
            return false;
        if (!SheetHitUtil.canMoveTo(true, false, sheet, c, r, c + w - 1, r + h - 1)) return false;
        if (isRangeLocked(sheet, r, c, r + h - 1, c + w - 1)) {
            MessageBox.showMessage("w11392");
            return false;
        }
        if (!RangeChecker.hasFreeRowForBlock(sheet, r, c, r + h - 1)) {
            if (MessageBox.showMessage("w20150") == 2) return false;
        }
        if (!isRangeUnblocked(sheet, r, c, r + h - 1, c + w - 1)) return false;
        if (!SheetShift.isOverlapFree(sheet, r, c, h, w)) {
            MessageBox.showMessage("w10431");
            return false;
        }
        if (!book.getRangeHandler().canInsertBlock(book, sheet, r, c, h, w)) return false;
        return true;
    }

    /**
     * Whether any door of the sheet ends at or right of column c and its rows meet r..r+h-1 as
     * rangesOverlap defines it; null entries are skipped.
     */
    public static boolean hasDoorAtRowSpan(SheetModel m, int r, int c, int h) {
        Vector doors = m.getDoors();
        if (doors == null) return false;
        int n = doors.size();
        if (n == 0) return false;
        int er = r + h - 1;
        for (int i = 0; i < n; i++) {
            CellRange rng = (CellRange) doors.get(i);
            if (rng == null) continue;
            int sr = rng.getStartRow();
            int er2 = rng.getEndRow();
            if (c <= rng.getEndCol() && rangesOverlap(r, er, sr, er2)) return true;
        }
        return false;
    }

    /**
     * Column counterpart: a door ending at or below row r whose columns meet c..c+w-1 by
     * rangesOverlap.
     */
    public static boolean hasDoorAtColumnSpan(SheetModel m, int r, int c, int w) {
        Vector doors = m.getDoors();
        if (doors == null) return false;
        int n = doors.size();
        if (n == 0) return false;
        int ec = c + w - 1;
        for (int i = 0; i < n; i++) {
            CellRange rng = (CellRange) doors.get(i);
            if (rng == null) continue;
            int sc = rng.getStartCol();
            int en = rng.getEndRow();
            int ec2 = rng.getEndCol();
            if (r <= en && rangesOverlap(c, ec, sc, ec2)) return true;
        }
        return false;
    }

    /**
     * Asymmetric span test: true when the first span starts before the second and ends inside it
     * short of its end, starts with it and ends sooner, or starts inside it. Traced: (2,5) vs
     * (3,8) true, (2,9) vs (3,8) false, (3,8) vs (3,8) false, (4,12) vs (3,8) true.
     */
    private static boolean rangesOverlap(int start1, int end1, int start2, int end2) {
        if (start1 < start2) {
            if (end1 >= start2 && end1 < end2) return true;
            return false;
        } else if (start1 == start2) {
            if (end1 < end2) return true;
            return false;
        } else {
            if (start1 <= end2) return true;
            return false;
        }
    }

    /**
     * Scans each cell of the block for an ObjectValue, ChartHolder, ControlObject or ChartValue,
     * stopping at the first; the work grows with rows times columns.
     */
    public static boolean containsInteractiveObject(SheetModel m, int r1, int c1, int r2, int c2) {
        for (int r = r1; r <= r2; r++) {
            for (int c = c1; c <= c2; c++) {
                CellData d = m.getCellData(r, c);
                if (d != null && d.getValue() != null) {
                    Object obj = d.getValue();
                    if (obj instanceof ObjectValue || obj instanceof ChartHolder || obj instanceof ControlObject || obj instanceof ChartValue)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True when each door's range passes isRangeFreeOfDoors, checked from the last door back; a
     * null argument gives false. Each call may ask questions, so several can appear in one run.
     */
    public static boolean allDoorsAvailable(SheetModel[] sheets, Vector doors) {
        if (sheets == null || doors == null) return false;
        for (int i = doors.size(); i-- > 0; ) {
            CellRange dr = (CellRange) doors.get(i);
            if (DoorLayoutUtil.isRangeFreeOfDoors(sheets, dr.getStartRow(), dr.getStartCol(), dr.getRowCount(), dr.getColCount()))
                continue;
            return false;
        }
        return true;
    }

    /**
     * Asks about objects at most once across the sheets (answer 2 cancels) and about the first
     * sheet whose range meets a door; that second answer decides at once, 1 or 2 giving false and
     * any other true, so later sheets are not examined.
     */
    public static boolean isRangeFreeOfDoors(SheetModel[] sheets, int r1, int c1, int h, int w) {
        if (sheets == null) return false;
        boolean first = false;
        for (int i = 0; i < sheets.length; i++) {
            SheetModel mm = sheets[i];
            if (mm != null) {
                if (!first && SheetRangeOps.hasObjectAt(mm, r1, c1, h, w)) {
                    if (MessageBox.showMessage("w20430") == 2) return false;
                    first = true;
                }
                if (hasDoorOverlapInRange(mm, r1, c1, r1 + h - 1, c1 + w - 1)) {
                    int code = MessageBox.showMessage("q50438");
                    if (code == 1 || code == 2) return false;
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Blocks only on answer 1 to the door-overlap question from getConflictCode; no overlap gives
     * -1 and passes.
     */
    private static boolean isRangeUnblocked(SheetModel sheet, int r1, int c1, int r2, int c2) {
        if (getConflictCode(sheet, r1, c1, r2, c2) == 1) return false;
        return true;
    }

    /**
     * Walks the document's door table from its end; each row's first element is an int key whose
     * slots 3, 4 and 5 hold sheet id, anchor row and anchor column. A row of this sheet counts
     * when its anchor lies in the rectangle or the door found at the anchor overlaps it. No table
     * gives false.
     */
    public static boolean hasDoorOverlapInRange(SheetModel sheet, int r1, int c1, int r2, int c2) {
        Object[][] table = ((FrameContext) sheet.getDocument()).doorTable;
        if (table == null) return false;
        int sid = sheet.getSheetId();
        int n = table.length;
        while (n-- > 0) {
            int[] key = (int[]) table[n][0];
            if (key[3] != sid) continue;
            int r = key[4];
            int c = key[5];
            if (r >= r1 && r <= r2 && c >= c1 && c <= c2) return true;
            CellRange d = sheet.getDoorAt(r, c);
            if (d != null && d.overlapsRect(r1, c1, r2, c2)) return true;
        }
        return false;
    }

    /**
     * Gate for clearing a rectangle on every selected sheet: the size limit from ValueUtil, then
     * DoorManager.clearPending, then per sheet placement, protection and door overlap, each with
     * its own message.
     */
    public static boolean canClearRange(Workbook book, int r1, int c1, int r2, int c2) {
        SheetModel[] sheets = book.getSelectedSheets();
        if (sheets == null) return false;
        int h = r2 - r1 + 1;
        int w = c2 - c1 + 1;
        if (!ValueUtil.checkRangeLimit(sheets.length, h, w, true)) return false;
        DoorManager.clearPending();
        for (int i = 0; i < sheets.length; i++) {
            if (!RangeChecker.canPlace(sheets[i], r1, c1, r2, c2)) return false;
            if (isRangeLocked(sheets[i], r1, c1, r2, c2)) {
                MessageBox.showMessage("w11392");
                return false;
            }
            if (hasDoorOverlapInRange(sheets[i], r1, c1, r2, c2)) {
                MessageBox.showMessage("w10505");
                return false;
            }
        }
        return true;
    }

    /**
     * Every door range must pass canRemoveDoorRange on all sheets; doors are read from the end and
     * the vector must not be null.
     */
    public static boolean allDoorsRemovable(SheetModel[] sheets, Vector doors) {
        if (sheets == null) return false;
        for (int i = doors.size() - 1; i >= 0; i--) {
            CellRange dr = (CellRange) doors.get(i);
            if (!canRemoveDoorRange(sheets, dr.getStartRow(), dr.getStartCol(), dr.getEndRow(), dr.getEndCol()))
                return false;
        }
        return true;
    }

    /**
     * Same per-sheet order as canClearRange, with RangeChecker.canRemoveRange as the first test.
     */
    private static boolean canRemoveDoorRange(SheetModel[] sheets, int r1, int c1, int r2, int c2) {
        DoorManager.clearPending();
        for (int i = 0; i < sheets.length; i++) {
            if (!RangeChecker.canRemoveRange(sheets[i], r1, c1, r2, c2)) return false;
            if (isRangeLocked(sheets[i], r1, c1, r2, c2)) {
                MessageBox.showMessage("w11392");
                return false;
            }
            if (hasDoorOverlapInRange(sheets[i], r1, c1, r2, c2)) {
                MessageBox.showMessage("w10505");
                return false;
            }
        }
        return true;
    }

    public static boolean canMergeDoors(Workbook book, SheetModel[] sheets, Vector doors) {
        return canCommitDoors(book, sheets, doors);
    }

    /**
     * Runs the commit check on the selected sheets.
     */
    public static boolean canMergeSheetDoors(Workbook book, Vector doors) {
        return canCommitDoors(book, book.getSelectedSheets(), doors);
    }

    /**
     * Combined gate for committing doors: per sheet, the doors split around free rows go through
     * the door manager and the hit test for that sheet alone; then, across all sheets, the unsplit
     * doors must not hit a protected range (checked silently), must not be refused at the
     * door-overlap question and must pass checkDoorsSpan. A null sheet array skips the per-sheet
     * part.
     */
    public static boolean canCommitDoors(Workbook book, SheetModel[] sheets, Vector doors) {
        int n = sheets != null ? sheets.length : 0;
        for (int i = 0; i < n; i++) {
            Vector filtered = toDoorVector(sheets[i], doors);
            SheetModel[] single = new SheetModel[]{sheets[i]};
            if (!DoorManager.canPlaceDoorsOnSheets(book.getDocument().getContext(), book.getName(), single, filtered))
                return false;
            if (!SheetHitUtil.canPlaceAll(single, filtered)) return false;
        }
        // The batch check returns true when a range is protected, which fails the commit.
        if (applyDoorsToSheetsBatchCheck(book, sheets, doors, 0, true, true)) return false;
        if (!noConflictingDoorRows(sheets, doors)) return false;
        if (!checkDoorsSpan(sheets, doors)) return false;
        return true;
    }

    /**
     * False as soon as the grid holds a cell object in any door range on any sheet. Door rows are
     * clipped to the grid's last row, and each row's scan stops at the smaller of c2 and
     * getRowEnd(r + 1).
     */
    public static boolean hasNoConflictingCells(SheetModel[] sheets, Vector doors) {
        int t = sheets.length;
        while (t-- > 0) {
            GridModel g = sheets[t].getGrid();
            int mr = g.getRowCount() - 1;
            int n = doors.size();
            while (n-- > 0) {
                CellRange rng = (CellRange) doors.get(n);
                int r1 = rng.getStartRow();
                int c1 = rng.getStartCol();
                int r2 = rng.getEndRow();
                int c2 = rng.getEndCol();
                if (mr < r2) r2 = mr;
                for (int r = r1; r <= r2; r++) {
                    int mc = Math.min(g.getRowEnd(r + 1), c2);
                    for (int c = c1; c <= mc; c++) {
                        if (g.getCellObject(r, c) != null) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the verdict of the first door that meets a door-table entry: answer 0 accepts all at
     * once, 1 or 2 refuses; any other answer, and doors with no overlap (-1), move on to the next
     * door and sheet. Null sheets are skipped.
     */
    private static boolean noConflictingDoorRows(SheetModel[] sheets, Vector doors) {
        int i = sheets.length;
        while (i-- > 0) {
            SheetModel m = sheets[i];
            if (m == null) continue;
            int n = doors.size();
            while (n-- > 0) {
                CellRange rng = (CellRange) doors.get(n);
                int stage = getConflictCode(m, rng.getStartRow(), rng.getStartCol(), rng.getEndRow(), rng.getEndCol());
                if (stage == 0) return true;
                if (stage == 1 || stage == 2) return false;
            }
        }
        return true;
    }

    /**
     * Asks the overlap question only when the range meets a door-table entry and returns the
     * answer; -1 means no question was asked.
     */
    private static int getConflictCode(SheetModel sheet, int r1, int c1, int r2, int c2) {
        if (hasDoorOverlapInRange(sheet, r1, c1, r2, c2)) return MessageBox.showMessage("q50438");
        return -1;
    }

    /**
     * Checks the workbook's door list on its selected sheets.
     */
    public static boolean canApplyAllDoors(Workbook book) {
        return canApplyDoors(book, book.getSelectedSheets(), book.getDoors());
    }

    public static boolean canApplyDoors(Workbook book, SheetModel[] sheets, Vector doors) {
        // the check is true when a range is protected; the doors can be applied when it is not
        return !applyDoorsToSheetsBatchCheck(book, sheets, doors, 0, true, false);
    }

    /**
     * Returns the raw protection check: true means a range is protected, so the result reads
     * opposite to canApplyDoors.
     */
    public static boolean canApplyDoorsFlag(Workbook book, SheetModel[] sheets, Vector doors, boolean flag) {
        return applyDoorsToSheetsBatchCheck(book, sheets, doors, 0, flag, false);
    }

    /**
     * True as soon as any door range is protected on any sheet, with sheets and doors walked from
     * the end. Null arguments or a busy workbook return false, which reads as nothing protected.
     * showWarn and silent are handed on as the warn and batch arguments of isRangeProtected.
     */
    public static boolean applyDoorsToSheetsBatchCheck(Workbook book, SheetModel[] sheets, Vector doors, int mode, boolean showWarn, boolean silent) {
        if (book == null || sheets == null || doors == null) return false;
        if (book.isBusy()) return false;
        int t = sheets.length;
        while (t-- > 0) {
            int n = doors.size();
            while (n-- > 0) {
                CellRange dr = (CellRange) doors.get(n);
                int r1 = dr.getStartRow();
                int c1 = dr.getStartCol();
                int r2 = dr.getEndRow();
                int c2 = dr.getEndCol();
                if (isRangeProtected(sheets[t], r1, c1, r2, c2, mode, showWarn, silent)) return true;
            }
        }
        return false;
    }

    /**
     * Runs checkDoorsSpan on the selected sheets and the workbook's doors.
     */
    public static boolean canCheckSheetDoors(Workbook book) {
        return checkDoorsSpan(book.getSelectedSheets(), book.getDoors());
    }

    /**
     * Stops at the first door whose cells hold objects and decides by its level: 1 accepts at
     * once, 2 refuses, -1 and others go on. Null arguments accept.
     */
    public static boolean checkDoorsSpan(SheetModel[] sheets, Vector doors) {
        if (sheets == null || doors == null) return true;
        int t = sheets.length;
        while (t-- > 0) {
            int n = doors.size();
            while (n-- > 0) {
                CellRange dr = (CellRange) doors.get(n);
                int r1 = dr.getStartRow();
                int c1 = dr.getStartCol();
                int h = dr.getRowCount();
                int w = dr.getColCount();
                int part = getDoorConflictLevel(sheets[t], r1, c1, h, w);
                if (part == 1) return true;
                if (part == 2) return false;
            }
        }
        return true;
    }

    /**
     * Visits each cell of the h by w block through SheetRangeOps.handleObjectClick, passing first
     * = true until some cell returns other than -1. A 2 returns at once; otherwise the last cell's
     * result is returned, e.g. -1 then 1 for a two-cell block gives 1, and 1 then -1 gives -1.
     * Without any object in the block it returns -1 with no visit.
     */
    public static int getDoorConflictLevel(SheetModel sheet, int r1, int c1, int h, int w) {
        if (!SheetRangeOps.hasObjectAt(sheet, r1, c1, h, w)) return -1;
        boolean first = true;
        int result = -1;
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                result = SheetRangeOps.handleObjectClick(sheet, r1 + r, c1 + c, true, first);
                if (result == 2) return 2;
                first = first && result == -1;
            }
        }
        return result;
    }

    /**
     * Per door, from the last: protection refuses with a message, a door-overlap answer of 1
     * refuses, and, while flag is false, an object question is asked (answer 2 refuses) after
     * which flag is set so later doors skip it.
     */
    public static boolean canAddDoors(Vector doors, SheetModel sheet, boolean flag) {
        int n = doors.size();
        while (--n >= 0) {
            CellRange dr = (CellRange) doors.get(n);
            int r1 = dr.getStartRow();
            int c1 = dr.getStartCol();
            int r2 = dr.getEndRow();
            int c2 = dr.getEndCol();
            if (isRangeLocked(sheet, r1, c1, r2, c2)) {
                MessageBox.showMessage("w11392");
                return false;
            }
            if (!isRangeUnblocked(sheet, r1, c1, r2, c2)) return false;
            if (!flag) {
                if (SheetRangeOps.hasObjectAt(sheet, r1, c1, r2 - r1 + 1, c2 - c1 + 1)) {
                    if (MessageBox.showMessage("w20430") == 2) return false;
                    flag = true;
                }
            }
        }
        return true;
    }

    /**
     * Refuses with a message when any door range, on a sheet that has doors, is reported free by
     * isDoorRangeFree or overlaps objects; sheets without doors are skipped.
     */
    public static boolean removeAllowedSheets(SheetModel[] sheets, Vector doors) {
        int i = sheets.length;
        while (--i >= 0) {
            SheetModel m = sheets[i];
            Vector items = m.getDoors();
            if (items == null || items.size() == 0) continue;
            int j = doors.size();
            while (--j >= 0) {
                CellRange dr = (CellRange) doors.get(j);
                int r1 = dr.getStartRow();
                int c1 = dr.getStartCol();
                int r2 = dr.getEndRow();
                int c2 = dr.getEndCol();
                if (m.isDoorRangeFree(r1, c1, r2, c2, true)) {
                    MessageBox.showMessage("w10008");
                    return false;
                }
                if (SheetHitUtil.overlapsObjects(m, r1, c1, r2, c2)) {
                    MessageBox.showMessage("w10941");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Refuses when a door range cuts an existing door of the sheet: it overlaps the door's block
     * without covering it whole. E.g. rows 0–5 against a door at rows 3–8 fail; rows 0–10 in
     * columns that cover the door pass.
     */
    public static boolean canDeleteDoorsOverlap(Workbook book, SheetModel[] sheets, Vector doors, ChangeList changes) {
        int i = sheets.length;
        while (--i >= 0) {
            Vector items = sheets[i].getDoors();
            if (items == null || items.size() == 0) continue;
            int j = doors.size();
            while (--j >= 0) {
                CellRange dr = (CellRange) doors.get(j);
                int r1 = dr.getStartRow();
                int c1 = dr.getStartCol();
                int h = dr.getRowCount();
                int w = dr.getColCount();
                int r2 = r1 + h - 1;
                int c2 = c1 + w - 1;
                // a whole-sheet range ends the check for this sheet
                if (h == 1048576 && w == 16384) break;
                for (int k = items.size() - 1; k >= 0; k--) {
                    CellRange d = (CellRange) items.elementAt(k);
                    if (d.overlapsRect(r1, c1, r2, c2)
                            && !(r1 <= d.getBlockStartRow() && r2 >= d.getBlockEndRow()
                            && c1 <= d.getBlockStartCol() && c2 >= d.getBlockEndCol())) {
                        MessageBox.showMessage("w10008");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True when there are at least two sheets and any of them has doors per hasDoorsInSheet.
     */
    public static boolean hasMultiSheetDoorLinks(SheetModel[] sheets) {
        int n = sheets != null ? sheets.length : 0;
        if (n <= 1) return false;
        for (int i = 0; i < n; i++) {
            if (hasDoorsInSheet(sheets[i])) return true;
        }
        return false;
    }

    /**
     * One committed ChangeList gathering each sheet's change record for the doors with kind 4,
     * sheets taken from last to first.
     */
    public static Change collectDoorBorders(SheetModel[] sheets, Vector doors) {
        ChangeList cl = new ChangeList();
        int i = sheets.length;
        while (i-- > 0) cl.add(sheets[i].collectChange(doors, 4));
        cl.commit();
        return cl;
    }

    /**
     * Removes through the book handler each object anchored in the door table on this sheet inside
     * the h by w block at (r1, c1), and returns whether any was removed; no table gives false.
     */
    public static boolean clearDoorsInRange(Workbook book, SheetModel sheet, int r1, int c1, int h, int w) {
        Object[][] table = ((FrameContext) book.getDocument()).doorTable;
        if (table == null) return false;
        boolean any = false;
        int r2 = r1 + h - 1;
        int c2 = c1 + w - 1;
        int sid = sheet.getSheetId();
        int n = table.length;
        while (n-- > 0) {
            int[] key = (int[]) table[n][0];
            if (key[3] != sid) continue;
            if (key[4] < r1 || key[4] > r2 || key[5] < c1 || key[5] > c2) continue;
            // The value removed is the sheet's current cell value at the anchor.
            book.getDocument().getContext().getBookHandler().removeObject(book.getDocument(), sheet.getCellValue(key[4], key[5]));
            any = true;
        }
        return any;
    }

    /**
     * Like collectDoorBorders but built from each sheet's change history; null sheets give null.
     */
    public static Change collectDoorBordersFromCells(SheetModel[] sheets, Vector doors) {
        if (sheets == null) return null;
        ChangeList cl = new ChangeList();
        int i = sheets.length;
        while (i-- > 0) cl.add(sheets[i].collectChangeHistory(doors, 4));
        cl.commit();
        return cl;
    }

    /**
     * Change record of kind 4 for one door's rectangle, committed on its own.
     */
    public static Change collectDoorBorder(SheetModel m, CellRange dr) {
        ChangeList cl = new ChangeList();
        cl.add(m.collectChangeRange(dr.getStartRow(), dr.getStartCol(), dr.getEndRow(), dr.getEndCol(), 4));
        cl.commit();
        return cl;
    }

    /**
     * For each door, from the last, and each piece after splitting at heading rows: objects in the
     * piece are cleared, its state is recorded with kind 5, door borders are recalculated and
     * links refreshed, in that order. The list is committed once after all doors.
     */
    public static ChangeList buildDoorBorders(Workbook book, SheetModel sheet, Vector doors) {
        ChangeList cl = new ChangeList();
        int n = doors.size();
        while (n-- > 0) {
            CellRange[] allowed = DoorLayoutUtil.splitDoorForBlocks(sheet, (CellRange) doors.get(n));
            for (int i = 0; i < allowed.length; i++) {
                CellRange a = allowed[i];
                int sr0 = a.getStartRow();
                int sc0 = a.getStartCol();
                int er0 = a.getEndRow();
                int ec0 = a.getEndCol();
                int r = a.getRowCount();
                int c = a.getColCount();
                DoorLayoutUtil.refreshCellRange(book, sheet, sr0, sc0, sr0 + r - 1, sc0 + c - 1);
                cl.add(sheet.collectChangeRange(sr0, sc0, er0, ec0, 5));
                BorderCalculator.calcDoorBorders(book, sheet, sr0, sc0, r, c);
                LinkUtil.refreshLinksInRange(sr0, sc0, r, c, sheet);
                LinkUtil.refreshAndRestoreLinks(book, sheet, sr0, sc0, r, c, false);
            }
        }
        cl.commit();
        return cl;
    }

    /**
     * Vector form of filterDoorsAgainstSheet; the input vector is left as it is.
     */
    public static Vector toDoorVector(SheetModel sheet, Vector doors) {
        CellRange[] arr = new CellRange[doors.size()];
        doors.toArray(arr);
        CellRange[] filtered = DoorLayoutUtil.filterDoorsAgainstSheet(sheet, arr);
        Vector v = new Vector(filtered.length);
        for (int i = 0; i < filtered.length; i++) v.add(filtered[i]);
        return v;
    }

    /**
     * When the sheet has doors, splits each range into runs of rows that isRowFree reports as not
     * free, dropping the free rows; otherwise returns the same array. E.g. rows 10–14 with row 12
     * free give 10–11 and 13–14.
     */
    public static CellRange[] filterDoorsAgainstSheet(SheetModel sheet, CellRange[] doors) {
        if (!hasDoorsInSheet(sheet)) return doors;
        int n = doors != null ? doors.length : 0;
        Vector parts = new Vector(n);
        for (int i = 0; i < n; i++) {
            CellRange d = doors[i];
            int r = d.getStartRow();
            int c = d.getStartCol();
            int h = d.getRowCount();
            int w = d.getColCount();
            int count = 0;
            for (int k = 0; k < h; k++) {
                if (sheet.isRowFree(r + k)) {
                    // A free row closes the current run; count is the run's length so far, so the
                    // run began count rows back.
                    if (count > 0) {
                        parts.addElement(new CellRange(r + k - count, c, r + k - 1, c + w - 1));
                        count = 0;
                    }
                } else {
                    count++;
                }
            }
            // A run that reaches the range's last row is closed here.
            if (count > 0) parts.addElement(new CellRange(r + h - count, c, r + h - 1, c + w - 1));
        }
        CellRange[] result = new CellRange[parts.size()];
        parts.toArray(result);
        return result;
    }

    /**
     * Splits a door at heading rows only when the sheet has a filter source (bounds from its start
     * and end rows) or fill info (bounds from the area's row index and column index); with neither
     * the door comes back whole. The sheet must be a PivotContainer.
     */
    public static CellRange[] splitDoorForBlocks(SheetModel sheet, CellRange dr) {
        int r1 = dr.getStartRow();
        int r2 = dr.getEndRow();
        int c1 = dr.getStartCol();
        int c2 = dr.getEndCol();
        int header1, header2;
        if (((PivotContainer) sheet).getFilterSource() != null) {
            header1 = ((PivotContainer) sheet).getFilterSource().getStartRow();
            header2 = ((PivotContainer) sheet).getFilterSource().getEndRow();
        } else if (((PivotContainer) sheet).getFillInfo() != null) {
            RangeAnchor ha = ((PivotContainer) sheet).getFillInfo().getArea();
            header1 = ha.getRowIndex();
            header2 = ha.getColIndex();
        } else return new CellRange[]{dr};
        return splitDoorAtHeadings(sheet, r1, c1, r2, c2, header1, header2, dr);
    }

    /**
     * When r1..r2 meets hs..he, rebuilds the door as runs of rows for which isDoorColumn is false;
     * e.g. rows 10–14 with row 12 flagged give 10–11 and 13–14, and a flagged last row adds no
     * tail. Otherwise the whole range returns in a one-element array.
     */
    private static CellRange[] splitDoorAtHeadings(SheetModel sheet, int r1, int c1, int r2, int c2, int hs, int he, CellRange whole) {
        if (r2 >= hs && he >= r1) {
            CellRange[] result = null;
            int s = r1, e = r1;
            for (int r = r1; r <= r2; r++) {
                if (DoorLayoutUtil.isDoorColumn(sheet, r)) {
                    if (e >= s) result = DoorLayoutUtil.appendDoor(result, s, e, c1, c2);
                    s = r + 1;
                } else e = r;
            }
            if (s <= r2) result = DoorLayoutUtil.appendDoor(result, s, e, c1, c2);
            return result;
        }
        return new CellRange[]{whole};
    }

    /**
     * Returns a new array one longer with (r1, c1)-(r2, c2) at the end; a null array starts a
     * one-element array.
     */
    private static CellRange[] appendDoor(CellRange[] arr, int r1, int r2, int c1, int c2) {
        if (arr == null) return new CellRange[]{new CellRange(r1, c1, r2, c2)};
        CellRange[] a = new CellRange[arr.length + 1];
        System.arraycopy(arr, 0, a, 0, arr.length);
        a[arr.length] = new CellRange(r1, c1, r2, c2);
        return a;
    }

    /**
     * Clears objects in each door's range on every sheet through refreshCellRange; null entries
     * are skipped.
     */
    public static void removeDoorsFromSheets(SheetModel[] sheets, Vector doors) {
        if (sheets == null || doors == null) return;
        int n = doors.size();
        while (n-- > 0) {
            CellRange rng = (CellRange) doors.get(n);
            if (rng == null) continue;
            DoorLayoutUtil.removeDoorRange(sheets, rng.getStartRow(), rng.getStartCol(), rng.getEndRow(), rng.getEndCol());
        }
    }

    public static void removeDoorRange(SheetModel[] sheets, int r1, int c1, int r2, int c2) {
        if (sheets == null) return;
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] == null) continue;
            refreshCellRange(sheets[i].getBook(), sheets[i], r1, c1, r2, c2);
        }
    }

    /**
     * Refreshes and restores links over each door range on each non-null sheet.
     */
    public static void refreshDoorBorders(SheetModel[] sheets, Vector doors) {
        if (sheets == null || doors == null) return;
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] == null) continue;
            int n = doors.size();
            while (n-- > 0) {
                CellRange rng = (CellRange) doors.get(n);
                if (rng == null) continue;
                int r = rng.getStartRow();
                int c = rng.getStartCol();
                int hh = rng.getRowCount();
                int ww = rng.getColCount();
                LinkUtil.refreshAndRestoreLinks(sheets[i].getBook(), sheets[i], r, c, hh, ww, false);
            }
        }
    }

    /**
     * Removes the media for each MediaItem value in the grid; other values and null rows are left
     * alone.
     */
    public static void disposeCellObjects(CellData[][] objects) {
        if (objects == null) return;
        int rows = objects.length;
        if (rows == 0) return;
        for (int i = 0; i < rows; i++) {
            if (objects[i] == null) continue;
            for (int j = 0; j < objects[i].length; j++) {
                CellData cd = objects[i][j];
                if (cd != null) {
                    Object obj = cd.getValue();
                    if (obj == null) continue;
                    if (!(obj instanceof MediaItem)) continue;
                    MediaInserter.removeMedia(obj);
                }
            }
        }
    }

    /**
     * Clears charts, media and cell objects in the rectangle through refreshCellObject. Rows past
     * the row count are dropped (r1 3 to r2 100 on a 10-row sheet visits rows 3–9), and each row
     * stops at c2 or one before the grid's start of the next row, whichever is smaller.
     */
    public static void refreshCellRange(Workbook book, SheetModel m, int r1, int c1, int r2, int c2) {
        int mr = m.getRowCount();
        if (r1 >= mr) return;
        if (r2 >= mr) r2 = mr - 1;
        GridModel g = m.getGrid();
        for (int r = r1; r <= r2; r++) {
            int mc = Math.min(g.getRowStart(r + 1) - 1, c2);
            for (int c = c1; c <= mc; c++) {
                DoorLayoutUtil.refreshCellObject(book, m, r, c, g.getCellObject(r, c));
            }
        }
    }

    public static void refreshCellObject(Workbook book, SheetModel sheet, int r, int c, Object value) {
        handleCellObject(book, sheet, r, c, value, 0);
    }

    /** Removes the array formula value (found at r, c) from the sheet: the values of its whole range are cleared. */
    public static void removeArray(Workbook book, SheetModel sheet, int r, int c, Object value, int flag) {
        if (!(value instanceof app.base.ArrayFormula)) return;
        int[] range = ((app.base.ArrayFormula) value).getRange();
        sheet.clearRange(range[0], range[1], range[2], range[3], flag);
    }

    /**
     * Chart holders are removed from the book, cleared from the cell, flagged in the active undo
     * manager and marked dirty; media is removed without touching the cell; ObjectValues leave the
     * sheet's object store and the cell. Null and other values do nothing.
     */
    public static void handleCellObject(Workbook book, SheetModel sheet, int r, int c, Object value, int flag) {
        if (value == null) return;
        if (value instanceof ChartHolder) {
            book.getDocument().getContext().getBookHandler().removeObject(book.getDocument(), value);
            sheet.setCellObject(r, c, null, flag);
            EmbedSSUtil.getActiveUndoManager(book.getDocument().getContext()).markChanged();
            RangeOps.markDirty();
        } else if (value instanceof MediaItem) {
            MediaInserter.removeMedia(value);
        } else if (value instanceof ObjectValue) {
            sheet.getObjectStore().removeObject(sheet, (ObjectValue) value);
            sheet.setCellObject(r, c, null, flag);
            RangeOps.markDirty();
        }
    }

    /**
     * Compares each pair once (i < j) and shows a message at the first overlap.
     */
    public static boolean hasOverlappingDoors(CellRange[] ranges) {
        int n = ranges.length;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (!ranges[i].overlapsWith(ranges[j])) continue;
                MessageBox.showMessage("w10292");
                return true;
            }
        }
        return false;
    }

    /**
     * Vector form of validateDoors; null gives false.
     */
    public static boolean hasDoorOverlaps(Vector ranges) {
        if (ranges == null) return false;
        CellRange[] arr = new CellRange[ranges.size()];
        ranges.toArray(arr);
        return validateDoors(arr);
    }

    /**
     * At most one message appears, since the overlap test runs only when orientation is not mixed.
     * Fewer than two ranges give false.
     */
    public static boolean validateDoors(CellRange[] ranges) {
        if (ranges.length < 2) return false;
        if (!hasMixedDoorOrientation(ranges) && !hasOverlappingDoors(ranges)) return false;
        return true;
    }

    /**
     * Protection check with no flags, no warning and no dialog.
     */
    public static boolean isRangeLocked(SheetModel m, int r1, int c1, int r2, int c2) {
        return isRangeLockedFlag(m, r1, c1, r2, c2, false);
    }

    public static boolean isRangeLockedFlag(SheetModel m, int r1, int c1, int r2, int c2, boolean flag) {
        return isRangeProtected(m, r1, c1, r2, c2, 0, false, flag);
    }

    /**
     * Decides whether a locked sheet forbids changing the rectangle. Sheets supporting no row,
     * column or block doors count as protected; among the others an unlocked sheet is not. With
     * flags set, none allowed by the sheet's door flags refuses, while any in mask 0x207C allows.
     * A rectangle meeting a protected range refuses unless the sheet has a conflict with its code;
     * in batch mode a DoorAction dialog may release it.
     */
    public static boolean isRangeProtected(SheetModel m, int r1, int c1, int r2, int c2, int flags, boolean warn, boolean batch) {
        if (m.supportsRowDoors() || m.supportsColumnDoors() || m.supportsBlockDoors()) {
            if (m.isLocked()) {
                if (flags != 0) {
                    if ((flags & m.getDoorFlags()) == 0) {
                        if (warn) MessageBox.showMessage("w11392");
                        return true;
                    }
                    if ((flags & 0x207C) != 0) return false;
                }
                // getHitCode can give null, which skips to the warning path below.
                if (ProtectedRanges.hasDoorAt(m, r1, c1, r2, c2)) {
                    RangeProtection code = ProtectedRanges.getHitCode(m, r1, c1, r2, c2);
                    if (code != null) {
                        if (((PivotContainer) m).hasConflictWith(code)) return false;
                        if (batch) {
                            // The dialog receives a vector whose first element starts as -1; if
                            // that element is no longer -1 afterwards, the range counts as
                            // released and false is returned.
                            Vector descs = new Vector();
                            descs.add(Integer.valueOf(-1));
                            descs.add(code);
                            new DoorAction(m.getDocument().getContext().getFrame(), m.getBook(), descs);
                            if (((Integer) descs.get(0)).intValue() != -1) return false;
                            return true;
                        }
                    }
                    if (warn) MessageBox.showMessage("w11392");
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Classifies a block on a locked sheet by whether it touches a protected range (hasDoorAt) and
     * reaches one at its end (overlapsEnd): only the first gives SIDE_LEFT, only the second
     * SIDE_BOTTOM, both SIDE_RIGHT, neither SIDE_TOP. Unlocked sheets give SIDE_TOP.
     */
    public static int getDoorSide(SheetModel m, int r, int c, int h, int w) {
        if (!m.isLocked()) return SIDE_TOP;
        int er = r + h - 1;
        int er2 = r + h - 1;
        boolean left = ProtectedRanges.hasDoorAt(m, r, c, er, c + w - 1);
        boolean right = ProtectedRanges.overlapsEnd(m, r, c, er2, c + w - 1);
        if (left && !right) return SIDE_LEFT;
        if (!left && right) return SIDE_BOTTOM;
        if (left && right) return SIDE_RIGHT;
        return SIDE_TOP;
    }

    /**
     * Read-only target, protected target and the sheet limit are checked in that order, each with
     * a message; the limit is checked with the number of doors as the count.
     */
    public static boolean canPasteDoors(Workbook book, Vector doors, Workbook target) {
        if (target.isReadOnly()) {
            MessageBox.showMessage("w11414");
            return false;
        }
        if (isProtectedSheet(target)) {
            MessageBox.showMessage("w10454");
            return false;
        }
        if (!isWithinSheetLimit(book, doors != null ? doors.size() : 0, target)) {
            MessageBox.showMessage("w10714");
            return false;
        }
        return true;
    }

    /**
     * Refuses, with messages, null input, an empty selection or one covering every sheet, a
     * protected workbook, a selection leaving no visible sheet, and sheets with door-table
     * entries; finally each sheet must support row doors and pass isLogSheet.
     */
    public static boolean canDeleteSheets(Workbook book, SheetModel[] sheets) {
        if (book == null || sheets == null) {
            MessageBox.showMessage("w10082");
            return false;
        }
        int count = sheets.length;
        // E.g. selecting all three sheets of a three-sheet book is refused.
        if (count == 0 || count == book.getSheetList().size()) {
            MessageBox.showMessage("w10082");
            return false;
        }
        if (isProtectedSheet(book)) {
            MessageBox.showMessage("w10454");
            return false;
        }
        if (!hasSheetsOutside(book, sheets)) {
            MessageBox.showMessage("w10082");
            return false;
        }
        if (hasDoorsOnSheets(book, sheets)) {
            MessageBox.showMessage("w10078");
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (!sheets[i].supportsRowDoors() || !isLogSheet(sheets[i])) return false;
        }
        return true;
    }

    public static boolean canDeleteAllSheets(Workbook book) {
        return canDeleteSheetsFromArray(book, book.getSelectedSheets());
    }

    /**
     * Shared by the delete-all and copy checks: a null or empty selection, door-table entries on
     * the sheets, or a sheet matched by hasLogSheet each refuse with a message.
     */
    private static boolean canDeleteSheetsFromArray(Workbook book, SheetModel[] sheets) {
        if (book == null || sheets == null) {
            MessageBox.showMessage("w10146");
            return false;
        }
        int count = sheets.length;
        if (count == 0) {
            MessageBox.showMessage("w10146");
            return false;
        }
        if (hasDoorsOnSheets(book, sheets)) {
            MessageBox.showMessage("w10078");
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (hasLogSheet(sheets[i])) {
                MessageBox.showMessage("w10640");
                return false;
            }
        }
        return true;
    }

    /**
     * Move gate in a fixed order: source read-only, null or empty selection, either book
     * protected, sheet limit in the target, a visible sheet left behind, at least one sheet left,
     * target read-only, door entries, then per sheet row-door support and the name test on the
     * sheet found by id.
     */
    public static boolean canMoveSheets(Workbook book, SheetModel[] sheets, Workbook target) {
        if (book.isReadOnly()) {
            MessageBox.showMessage("w11414");
            return false;
        }
        if (book == null || sheets == null) {
            MessageBox.showMessage("w10146");
            return false;
        }
        int count = sheets.length;
        if (count == 0) {
            MessageBox.showMessage("w10146");
            return false;
        }
        if (isProtectedSheet(book)) {
            MessageBox.showMessage("w10454");
            return false;
        }
        if (isProtectedSheet(target)) {
            MessageBox.showMessage("w10454");
            return false;
        }
        if (!isWithinSheetLimit(book, count, target)) {
            MessageBox.showMessage("w10714");
            return false;
        }
        if (!hasSheetsOutside(book, sheets)) {
            MessageBox.showMessage("w10082");
            return false;
        }
        if (!hasEnoughSheets(book, sheets)) {
            MessageBox.showMessage("w10149");
            return false;
        }
        if (target.isReadOnly()) {
            MessageBox.showMessage("w11414");
            return false;
        }
        if (hasDoorsOnSheets(book, sheets)) {
            MessageBox.showMessage("w10078");
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (!sheets[i].supportsRowDoors() || !isLogSheet(book.getSheetById(sheets[i].getSheetId())))
                return false;
        }
        return true;
    }

    /**
     * True when some visible sheet of the book is not in the selection, matched by identity.
     */
    private static boolean hasSheetsOutside(Workbook book, SheetModel[] sheets) {
        Vector all = book.getSheetList();
        int n = all.size();
        while (--n >= 0) {
            SheetModel sm = (SheetModel) all.get(n);
            boolean check = true;
            int k = sheets.length;
            while (--k >= 0) {
                if (sm != sheets[k]) continue;
                check = false;
                break;
            }
            if (!check || sm.isHiddenSheet()) continue;
            return true;
        }
        return false;
    }

    /**
     * At least one sheet must remain after taking the selection out: 3 sheets less 3 selected
     * fails.
     */
    private static boolean hasEnoughSheets(Workbook book, SheetModel[] sheets) {
        if (book.getSheetCount() - sheets.length <= 0) return false;
        return true;
    }

    public static boolean canCopySheet(Workbook book, Workbook target) {
        return canCopySheets(book, book.getSelectedSheets(), target);
    }

    /**
     * Target read-only and protection come first, then the delete-all checks on the source sheets.
     */
    public static boolean canCopySheets(Workbook book, SheetModel[] sheets, Workbook target) {
        if (target.isReadOnly()) {
            MessageBox.showMessage("w11414");
            return false;
        }
        if (isProtectedSheet(target)) {
            MessageBox.showMessage("w10454");
            return false;
        }
        return canDeleteSheetsFromArray(book, sheets);
    }

    /**
     * True when any door-table key's sheet id (slot 3) matches a given sheet; no table gives
     * false.
     */
    private static boolean hasDoorsOnSheets(Workbook book, SheetModel[] sheets) {
        Object[][] table = ((FrameContext) book.getDocument()).doorTable;
        if (table == null) return false;
        for (int i = table.length; i-- > 0; ) {
            int[] key = (int[]) table[i][0];
            for (int k = sheets.length; k-- > 0; ) {
                if (key[3] == sheets[k].getSheetId()) return true;
            }
        }
        return false;
    }

    /**
     * An empty selection refuses silently; then the name test, door entries and workbook
     * protection each refuse with a message.
     */
    public static boolean canHideSheets(Workbook book, SheetModel[] sheets) {
        if (sheets == null || sheets.length == 0) return false;
        if (hasLogSheetAny(sheets)) {
            MessageBox.showMessage("w10640");
            return false;
        }
        if (hasDoorsOnSheets(book, sheets)) {
            MessageBox.showMessage("w10078");
            return false;
        }
        if (isProtectedSheet(book)) {
            MessageBox.showMessage("w10454");
            return false;
        }
        return true;
    }

    private static boolean hasLogSheetAny(SheetModel[] sheets) {
        for (int i = sheets.length; i-- > 0; ) {
            if (hasLogSheet(sheets[i])) return true;
        }
        return false;
    }

    /**
     * Compares the sheet's name with a fixed string; a null sheet gives false.
     */
    private static boolean hasLogSheet(SheetModel m) {
        if (m != null && "\u65e5\u5fd7".equals(m.getName())) return true;
        return false;
    }

    /**
     * Inverse of hasLogSheet, with a message shown when it matches.
     */
    private static boolean isLogSheet(SheetModel m) {
        if (hasLogSheet(m)) {
            MessageBox.showMessage("w10640");
            return false;
        }
        return true;
    }

    /**
     * Returns 2 on any refusal, after a message except where isLogSheet or row-door support fails
     * silently or with its own message; otherwise the result of removeItems on the source
     * SheetTable. Both books must be SheetTables, and isFeatureEnabled on either refuses.
     */
    public static int mergeSheetDoors(Workbook book, SheetModel[] sheets, Workbook target) {
        if (book == null || sheets == null) {
            MessageBox.showMessage("w10146");
            return 2;
        }
        int count = sheets.length;
        if (count == 0) {
            MessageBox.showMessage("w10146");
            return 2;
        }
        if (book.isReadOnly()) {
            MessageBox.showMessage("w11414");
            return 2;
        }
        if (((SheetTable) book).isFeatureEnabled()) {
            MessageBox.showMessage("w10454");
            return 2;
        }
        if (target.isReadOnly()) {
            MessageBox.showMessage("w11414");
            return 2;
        }
        SheetTable tt = (SheetTable) target;
        if (tt.isFeatureEnabled()) {
            MessageBox.showMessage("w10454");
            return 2;
        }
        if (!isWithinSheetLimit(book, count, target)) {
            MessageBox.showMessage("w10714");
            return 2;
        }
        for (int i = 0; i < count; i++) {
            if (!sheets[i].supportsRowDoors()) return 2;
            if (!isLogSheet(sheets[i])) return 2;
        }
        SheetTable bt = (SheetTable) book;
        return bt.removeItems(sheets);
    }

    /**
     * Passes the sheets, target and duplicates to the source book's PrintRangeManager; nothing
     * happens when there is none.
     */
    public static void notifyDoorsMoved(Workbook book, SheetModel[] sheets, Workbook target, SheetModel[] dupes, int mode) {
        PrintRangeManager mgr = PrintRangeManager.forContext(book);
        if (mgr == null) return;
        mgr.copyNames(sheets, target, dupes, mode);
    }

    /**
     * Searches from the end, so with repeated ids the last match's position is returned; null
     * entries are skipped.
     */
    public static int indexOfSheetById(SheetModel[] sheets, int id) {
        if (sheets == null) return -1;
        int n = sheets.length;
        while (--n >= 0) {
            SheetModel sm = sheets[n];
            if (sm == null) continue;
            if (sm.getSheetId() == id) return n;
        }
        return -1;
    }

    /**
     * null for a null or empty array; otherwise names in the same order.
     */
    public static String[] getSheetNames(SheetModel[] sheets) {
        if (sheets == null || sheets.length <= 0) return null;
        String[] lines = new String[sheets.length];
        int n = sheets.length;
        while (n-- > 0) lines[n] = sheets[n].getName();
        return lines;
    }

    /**
     * A sheet has doors when the LIST object holds shapes for it or when property 216 slot 2 or
     * slot 0 holds a non-empty int array; those properties must be int arrays when set.
     */
    public static boolean hasDoorsInSheet(SheetModel sheet) {
        ShapeList region = (ShapeList) sheet.getBook().getNamedObject("LIST");
        if (region != null && region.getShapes(sheet) != null && !region.getShapes(sheet).isEmpty()) return true;
        Object obj = sheet.getPropertyValue(216, 2);
        if (obj != null && ((int[]) obj).length > 0) return true;
        Object value = sheet.getPropertyValue(216, 0);
        if (value != null && ((int[]) value).length > 0) return true;
        return false;
    }

    /**
     * Delegates to isRowFree only on sheets that have doors; otherwise false, as for null.
     */
    public static boolean isDoorColumn(SheetModel m, int i) {
        if (m != null && DoorLayoutUtil.hasDoorsInSheet(m)) return m.isRowFree(i);
        return false;
    }

    /**
     * Property 600010 must be Boolean true and EmbedSSUtil.isLocked false for a true result.
     */
    public static boolean isProtectedSheet(Workbook book) {
        if (book == null) return false;
        Object obj = book.getProperty(600010, 1, 1);
        if (obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
            if (EmbedSSUtil.isLocked()) return false;
            return true;
        }
        return false;
    }

    /**
     * Tests whether shifting cells would push an object past the last column (16383) or row
     * (1048575). horizontal shifts by w columns across rows r..r+h-1, otherwise by h rows across
     * columns c..c+w-1. Objects with cell position other than 2 are tested by their block;
     * position-2 objects of type 10 by their comment cell.
     */
    private static boolean hasObjectOverflow(SheetModel sheet, int r, int c, int h, int w, boolean horizontal) {
        ISolidObject[] objs = (ISolidObject[]) sheet.getObjectsHolder().call(1, null);
        if (objs == null) return false;
        int er = r + h - 1, ec = c + w - 1, n = objs.length;
        for (int i = 0; i < n; i++) {
            if (objs[i].getCellPosition() != 2) {
                int sr = objs[i].getStartRow();
                int sc = objs[i].getStartColumn();
                int er2 = objs[i].getEndRow();
                int ec2 = objs[i].getEndColumn();
                boolean hf = objs[i].isHorizontalFlip();
                boolean vf = objs[i].isVerticalFlip();
                // Horizontal shift: an unflipped object must lie wholly within the rows, a
                // vertically flipped one only has to meet them; the edge tested is its end column,
                // or its start column when flipped horizontally. E.g. end column 16380 plus w 5
                // gives 16385, past 16383, so true.
                if (horizontal) {
                    if (vf) {
                        if (er2 < r || sr > er) continue;
                        if (hf) {
                            if (sc + w > 16383) return true;
                        } else if (ec2 + w > 16383) return true;
                    } else {
                        if (sr < r || er2 > er) continue;
                        if (hf) {
                            if (sc + w > 16383) return true;
                        } else if (ec2 + w > 16383) return true;
                    }
                } else if (hf) {
                    if (ec2 < c || sc > ec) continue;
                    if (vf) {
                        if (sr + h > 1048575) return true;
                    } else if (er2 + h > 1048575) return true;
                } else {
                    if (sc < c || ec2 > ec) continue;
                    if (vf) {
                        if (sr + h > 1048575) return true;
                    } else if (er2 + h > 1048575) return true;
                }
            } else if (objs[i].getObjectType() == 10) {
                // The comment cell counts only when it lies in the shifted rows (or columns).
                int cr = objs[i].getCommentRow();
                int cc = objs[i].getCommentColumn();
                if (horizontal) {
                    if (cr < r || cr > r + h - 1) continue;
                    if (cc + w > 16383) return true;
                } else {
                    if (cc < c || cc > c + w - 1) continue;
                    if (cr + h > 1048575) return true;
                }
            }
        }
        return false;
    }

    /**
     * For each sheet, finds the last row (rotate) or column not reported free by stepping down
     * from the sheet's end, counts the non-free rows or columns covered by the doors, overlaps
     * once, and asks wouldOverflowObjects whether objects would pass that index. The first sheet
     * that fails shows a message and returns false.
     */
    public static boolean hasSpaceForDoors(SheetModel[] sheets, Vector doors, boolean rotate) {
        int cnt = doors.size();
        int spare = 0;
        SheetIndexComparator cmp = new SheetIndexComparator(true);
        for (int s = 0; s < sheets.length; s++) {
            if (sheets[s] == null) continue;
            spare = 0;
            int lim = rotate ? 1048575 : 16383;
            CellRange[] ranges = new CellRange[cnt];
            doors.copyInto(ranges);
            // The copy is sorted with SheetIndexComparator and walked from the end; last marks the
            // first index not yet counted, so if 2–5 is visited before 4–7, rows 2–5 and then only
            // 6–7 are counted.
            Arrays.sort(ranges, cmp);
            // rotate counts rows, otherwise columns; lim first steps down from the last index past
            // free ones.
            if (rotate) {
                while (sheets[s].isRowFree(lim)) lim--;
                int last = 0;
                for (int i = cnt - 1; i >= 0; i--) {
                    int start = ranges[i].getStartRow();
                    int end = ranges[i].getEndRow();
                    if (start > last) last = start;
                    if (last <= end) {
                        for (int j = last; j <= end; j++) spare += sheets[s].isRowFree(j) ? 0 : 1;
                        last = end + 1;
                    }
                }
            } else {
                while (sheets[s].isColumnFree(lim)) lim--;
                int last = 0;
                for (int i = cnt - 1; i >= 0; i--) {
                    int start = ranges[i].getStartCol();
                    int end = ranges[i].getEndCol();
                    if (start > last) last = start;
                    if (last <= end) {
                        for (int j = last; j <= end; j++) spare += sheets[s].isColumnFree(j) ? 0 : 1;
                        last = end + 1;
                    }
                }
            }
            // spare holds the count of non-free rows or columns inside the doors, not their full
            // size.
            if (wouldOverflowObjects(sheets[s], doors, spare, lim, rotate)) {
                MessageBox.showMessage("w10842");
                return false;
            }
        }
        return true;
    }

    public static boolean hasPendingItems(Workbook book) {
        Vector items = book.getPendingItems();
        if (items != null && items.size() > 0) return true;
        return false;
    }

    /**
     * Objects at position 0 are ignored; position-1 objects get an offset reduced by doors ending
     * before them. The object's far edge, or near edge when flipped on that axis, plus the offset
     * past lim means overflow.
     */
    private static boolean wouldOverflowObjects(SheetModel sheet, Vector doors, int extra, int lim, boolean rotate) {
        ISolidObject[] objs = (ISolidObject[]) sheet.getObjectsHolder().call(1, null);
        if (objs == null) return false;
        int n = objs.length;
        for (int i = 0; i < n; i++) {
            int pos = objs[i].getCellPosition();
            if (pos == 0) continue;
            int sr = objs[i].getStartRow();
            int sc = objs[i].getStartColumn();
            int er = objs[i].getEndRow();
            int ec = objs[i].getEndColumn();
            boolean hf = objs[i].isHorizontalFlip();
            boolean vf = objs[i].isVerticalFlip();
            int off = extra;
            if (pos == 1) off = adjustOffsetForDoors(doors, extra, rotate, sr, sc, er, ec, hf, vf);
            if (rotate) {
                if (vf) {
                    if (sr + off > lim) return true;
                } else if (er + off > lim) return true;
            } else {
                if (hf) {
                    if (sc + off > lim) return true;
                } else if (ec + off > lim) return true;
            }
        }
        return false;
    }

    /**
     * Subtracts the size of each door ending at or before the object's reference line: its top row
     * (bottom when vertically flipped) for rows, left column (right when flipped) for columns.
     * E.g. offset 6, doors ending at rows 3 (2 rows) and 20 (4 rows), object top row 10: 6 - 2 =
     * 4.
     */
    private static int adjustOffsetForDoors(Vector doors, int offset, boolean rotate, int ur, int uc, int lr, int lc, boolean hf, boolean vf) {
        int m = doors.size();
        for (int i = 0; i < m; i++) {
            CellRange d = (CellRange) doors.get(i);
            if (rotate) {
                int sr = d.getEndRow();
                int hh = d.getRowCount();
                if (vf) {
                    if (sr <= lr) offset -= hh;
                } else if (sr <= ur) offset -= hh;
            } else {
                int sc = d.getEndCol();
                int ww = d.getColCount();
                if (hf) {
                    if (sc <= lc) offset -= ww;
                } else if (sc <= uc) offset -= ww;
            }
        }
        return offset;
    }

    /**
     * Unboxes each element, which must be an Integer; null gives null.
     */
    public static int[] toIntArray(Vector vec) {
        if (vec != null) {
            int n = vec.size();
            int[] arr = new int[n];
            for (int i = 0; i < n; i++) arr[i] = ((Integer) vec.get(i)).intValue();
            return arr;
        } else return null;
    }

    /**
     * Boxes each value in order; the capacity is sized a third above n.
     */
    public static Vector toIntVector(int[] arr) {
        if (arr == null) return null;
        int n = arr.length;
        Vector v = new Vector(n * 4 / 3 + 1);
        for (int i = 0; i < n; i++) v.add(Integer.valueOf(arr[i]));
        return v;
    }

    /**
     * Copies the vector into a new array of its size; null gives null.
     */
    public static CellRange[] toDoorArray(Vector vec) {
        if (vec == null) return null;
        CellRange[] arr = new CellRange[vec.size()];
        vec.toArray(arr);
        return arr;
    }

    /**
     * When the books differ, folds the source's default style into the sheet's own, column and row
     * styles, each re-added to the target's style table, then maps each conditional-format
     * condition's style index from source to target ids. The same workbook does nothing.
     */
    public static void moveSheetStyles(Workbook src, Workbook dst, SheetModel sheet) {
        if (src == dst) return;
        CellStyle style = src.getDefaultStyle();
        if (style != null) {
            StyleTable table = dst.getStyleTable();
            CellStyle existing = null;
            int idx = sheet.getStyleIndex();
            // An index of 1 or more names a table style to merge into; otherwise the default style
            // is added as it is.
            if (sheet != null && idx >= 1) existing = table.getStyle(idx);
            if (existing == null) sheet.setStyleIndex(table.addStyle(style));
            else {
                existing.mergeFrom(style);
                sheet.setStyleIndex(table.addStyle(existing));
            }
            // Columns and rows are walked from the highest index down; indices below 1 have no
            // style and are skipped, and each styled entry is cloned before merging so the table's
            // shared entry is not changed.
            int n = sheet.getMaxColumn();
            while (n-- > 0) {
                int v = sheet.getColumnStyleIndex(n);
                if (v < 1) continue;
                CellStyle cs = table.getStyle(v);
                if (cs == null) continue;
                cs = (CellStyle) cs.clone();
                cs.mergeFrom(style);
                sheet.setColumnStyleIndex(n, table.addStyle(cs), 2);
            }
            int k = sheet.getMaxRow();
            while (k-- > 0) {
                int v = sheet.getRowStyleIndex(k);
                if (v < 1) continue;
                CellStyle rs = table.getStyle(v);
                if (rs == null) continue;
                rs = (CellStyle) rs.clone();
                rs.mergeFrom(style);
                sheet.setRowStyleIndex(k, table.addStyle(rs), 2);
            }
        }
        Vector formats = sheet.getConditionalFormats();
        if (formats != null) {
            IdMapper scm = src.getIdMapper();
            IdMapper dcm = dst.getIdMapper();
            int n = formats.size();
            for (int i = 0; i < n; i++) {
                ConditionalFormat cf = (ConditionalFormat) formats.get(i);
                if (cf == null) continue;
                FormatCondition[] conds = cf.getStyle().getConditions();
                if (conds == null) continue;
                for (int j = 0; j < conds.length; j++) {
                    if (conds[j] == null) continue;
                    // IdMapper translates the condition's style index from the source mapper to
                    // the target one.
                    int id = IdMapper.mapId(scm, dcm, 268435484, conds[j].getStyleIndex(), 0);
                    conds[j].setStyleIndex(id);
                }
            }
            sheet.setConditionalFormats(formats);
        }
    }

    /**
     * Works out which borders of the block (r1, c1)-(r2, c2) can be carried onto merged. For each
     * side pickBorderWinner chooses between a cell's style and its neighbour's; if
     * compareStyleRegions gives 0 for some cell along that side, a bit is set: 0x1, 0x2, 0x4 and
     * 0x8 for the four scans, 0x10 for diagonals. Sides without a bit have their line copied into
     * merged, and the bitmask is returned.
     */
    public static int mergeBordersForRange(SheetModel sheet, int r1, int c1, int r2, int c2, CellStyle merged) {
        int result = 0;
        int r2Lim = r2;
        int c2Lim = c2;
        int firstIdx = sheet.getCellStyleIndex(r1, c1);
        // ValueUtil's fill direction limits the scans: 2 ends the column scan one before the
        // merged end column, 1 ends the row scan one before the merged end row, and 3 opens both
        // to the whole sheet.
        int fill = ValueUtil.getFillDirection(r1, c1, r2, c2);
        if (2 == fill) {
            c2Lim = sheet.getMergedEndCol(r1, c1, r2, c2) - 1;
        } else if (1 == fill) {
            r2Lim = sheet.getMergedEndRow(r1, c1, r2, c2) - 1;
        } else if (3 == fill) {
            r2Lim = sheet.getRowCount() - 1;
            c2Lim = sheet.getColumnCount() - 1;
        }
        // The sheet background, or ValueUtil's default color, replaces null border colors during
        // comparisons.
        Color c = sheet.getBackground();
        if (c == null) c = ValueUtil.getDefaultColor();
        StyleTableExt table = (StyleTableExt) sheet.getBook().getStyleTable();
        int leftIdx = firstIdx;
        int firstGroup = table.getFormatGroup(firstIdx);
        // The first cell is weighed against the cell above it with side 52; the winner's group is
        // then compared with each later cell of row r1, weighed the same way.
        if (r1 > 0) leftIdx = pickBorderWinner(table, firstIdx, sheet.getCellStyleIndex(r1 - 1, c1), 52, c);
        CellStyle leftSrc = table.getStyle(leftIdx);
        if (leftSrc != null && (leftSrc.hasLeft && leftSrc.leftStyle >= 0 || leftSrc.hasRight && leftSrc.rightStyle >= 0)) {
            int group = table.getFormatGroup(leftIdx);
            for (int i = c1 + 1; i <= c2Lim; i++) {
                int cur = sheet.getCellStyleIndex(r1, i);
                int win = cur;
                if (r1 > 0) win = pickBorderWinner(table, cur, sheet.getCellStyleIndex(r1 - 1, i), 52, c);
                int curGroup = table.getFormatGroup(win);
                if (table.compareStyleRegions(group, curGroup, (firstIdx == leftIdx) ? 52 : 55, (cur == win) ? 52 : 55) == 0) {
                    result |= 0x1;
                    break;
                }
            }
            if ((result & 0x1) == 0) {
                // When the first cell's own style wins, its left edge is copied; when the
                // neighbour wins, its right edge fills merged's left fields.
                if (leftIdx == firstIdx) {
                    if (leftSrc.hasLeft && leftSrc.leftStyle >= 0) merged.copyLeftFrom(leftSrc);
                } else {
                    merged.hasLeft = leftSrc.hasRight;
                    merged.leftStyle = leftSrc.rightStyle;
                    merged.leftWidth = leftSrc.rightWidth;
                    merged.leftColor = leftSrc.rightColor;
                }
            }
        }
        int topIdx = firstIdx;
        // The second scan weighs the first cell against the cell to its left with side 53 and
        // walks down column c1.
        if (c1 > 0) topIdx = pickBorderWinner(table, firstIdx, sheet.getCellStyleIndex(r1, c1 - 1), 53, c);
        CellStyle topSrc = table.getStyle(topIdx);
        if (topSrc != null && (topSrc.hasTop && topSrc.topStyle >= 0 || topSrc.hasBottom && topSrc.bottomStyle >= 0)) {
            int group = table.getFormatGroup(topIdx);
            for (int i = r1 + 1; i <= r2Lim; i++) {
                int cur = sheet.getCellStyleIndex(i, c1);
                int win = cur;
                if (c1 > 0) win = pickBorderWinner(table, cur, sheet.getCellStyleIndex(i, c1 - 1), 53, c);
                int curGroup = table.getFormatGroup(win);
                if (table.compareStyleRegions(group, curGroup, (firstIdx == topIdx) ? 53 : 54, (cur == win) ? 53 : 54) == 0) {
                    result |= 0x2;
                    break;
                }
            }
            if ((result & 0x2) == 0) {
                // As before, a winning neighbour's bottom edge fills merged's top fields.
                if (topIdx == firstIdx) {
                    if (topSrc.hasTop && topSrc.topStyle >= 0) merged.copyTopFrom(topSrc);
                } else {
                    merged.hasTop = topSrc.hasBottom;
                    merged.topStyle = topSrc.bottomStyle;
                    merged.topWidth = topSrc.bottomWidth;
                    merged.topColor = topSrc.bottomColor;
                }
            }
        }
        int lastIdx = sheet.getCellStyleIndex(r2, c2);
        int bottomIdx = lastIdx;
        // The third scan uses the last cell and the cell to its right (side 54, skipped at column
        // 16383) and walks down column c2 from r1.
        if (c2 < 16383) bottomIdx = pickBorderWinner(table, lastIdx, sheet.getCellStyleIndex(r2, c2 + 1), 54, c);
        CellStyle bottomSrc = table.getStyle(bottomIdx);
        if (bottomSrc != null && (bottomSrc.hasTop && bottomSrc.topStyle >= 0 || bottomSrc.hasBottom && bottomSrc.bottomStyle >= 0)) {
            int group = table.getFormatGroup(bottomIdx);
            for (int i = r1; i <= r2Lim; i++) {
                int cur = sheet.getCellStyleIndex(i, c2);
                int win = cur;
                if (c2 < 16383) win = pickBorderWinner(table, cur, sheet.getCellStyleIndex(i, c2 + 1), 54, c);
                int curGroup = table.getFormatGroup(win);
                if (table.compareStyleRegions(group, curGroup, (lastIdx == bottomIdx) ? 54 : 53, (cur == win) ? 54 : 53) == 0) {
                    result |= 0x4;
                    break;
                }
            }
            if ((result & 0x4) == 0) {
                if (bottomIdx == lastIdx) {
                    if (bottomSrc.hasBottom && bottomSrc.bottomStyle >= 0) merged.copyBottomFrom(bottomSrc);
                } else {
                    merged.hasBottom = bottomSrc.hasTop;
                    merged.bottomStyle = bottomSrc.topStyle;
                    merged.bottomWidth = bottomSrc.topWidth;
                    merged.bottomColor = bottomSrc.topColor;
                }
            }
        }
        int rightIdx = lastIdx;
        // The fourth scan uses the last cell and the cell below (side 55, skipped at row 1048575)
        // and walks across row r2 from c1.
        if (r2 < 1048575) rightIdx = pickBorderWinner(table, lastIdx, sheet.getCellStyleIndex(r2 + 1, c2), 55, c);
        CellStyle rightSrc = table.getStyle(rightIdx);
        if (rightSrc != null && (rightSrc.hasLeft && rightSrc.leftStyle >= 0 || rightSrc.hasRight && rightSrc.rightStyle >= 0)) {
            int group = table.getFormatGroup(rightIdx);
            for (int i = c1; i <= c2Lim; i++) {
                int cur = sheet.getCellStyleIndex(r2, i);
                int win = cur;
                if (r2 < 1048575) win = pickBorderWinner(table, cur, sheet.getCellStyleIndex(r2 + 1, i), 55, c);
                int curGroup = table.getFormatGroup(win);
                if (table.compareStyleRegions(group, curGroup, (lastIdx == rightIdx) ? 55 : 52, (cur == win) ? 55 : 52) == 0) {
                    result |= 0x8;
                    break;
                }
            }
            if ((result & 0x8) == 0) {
                if (rightIdx == lastIdx) {
                    if (rightSrc.hasRight && rightSrc.rightStyle >= 0) merged.copyRightFrom(rightSrc);
                } else {
                    merged.hasRight = rightSrc.hasLeft;
                    merged.rightStyle = rightSrc.leftStyle;
                    merged.rightWidth = rightSrc.leftWidth;
                    merged.rightColor = rightSrc.leftColor;
                }
            }
        }
        // Diagonals come from the last cell's style; if any cell of the limited block compares 0
        // with the first cell's group on region 56 or 57, 0x10 is returned at once without copying
        // them.
        CellStyle diagSrc = table.getStyle(lastIdx);
        if (diagSrc != null && (diagSrc.hasDiagDown && diagSrc.diagDownStyle >= 0 || diagSrc.hasDiagUp && diagSrc.diagUpStyle >= 0)) {
            for (int i = r1; i <= r2Lim; i++) {
                for (int j = c1; j <= c2Lim; j++) {
                    int index = sheet.getCellStyleIndex(i, j);
                    int group = table.getFormatGroup(index);
                    if (table.compareStyleRegions(firstGroup, group, 56, 56) == 0 || table.compareStyleRegions(firstGroup, group, 57, 57) == 0) return result | 0x10;
                }
            }
            merged.copyDiagDownFrom(diagSrc);
            merged.copyDiagUpFrom(diagSrc);
            return result;
        }
        return result;
    }

    /**
     * Returns whichever index shows the stronger line where two styles meet: 52 weighs index1's
     * left against index2's right, 53 top against bottom, 54 bottom against top, 55 right against
     * left. A missing style yields the other if it has that edge, else -1; null colors become
     * defColor; unknown sides return index1.
     */
    private static int pickBorderWinner(StyleTable table, int index1, int index2, int side, Color defColor) {
        if (index1 == index2) return index1;
        CellStyle s1 = table.getStyle(index1);
        CellStyle s2 = table.getStyle(index2);
        switch (side) {
            case 52:
                if (s1 == null) {
                    return s2 != null && s2.hasRight && s2.rightStyle >= 0 ? index2 : -1;
                }
                if (s2 == null) {
                    return s1.hasLeft && s1.leftStyle >= 0 ? index1 : -1;
                }
                return isBorderWeightGreater(s1.leftStyle, s1.leftWidth, (s1.leftColor != null) ? s1.leftColor : defColor, s2.rightStyle, s2.rightWidth, (s2.rightColor != null) ? s2.rightColor : defColor) ? index1 : index2;
            case 53:
                if (s1 == null) {
                    return s2 != null && s2.hasBottom && s2.bottomStyle >= 0 ? index2 : -1;
                }
                if (s2 == null) {
                    return s1.hasTop && s1.topStyle >= 0 ? index1 : -1;
                }
                return isBorderWeightGreater(s1.topStyle, s1.topWidth, (s1.topColor != null) ? s1.topColor : defColor, s2.bottomStyle, s2.bottomWidth, (s2.bottomColor != null) ? s2.bottomColor : defColor) ? index1 : index2;
            case 54:
                if (s1 == null) {
                    return s2 != null && s2.hasTop && s2.topStyle >= 0 ? index2 : -1;
                }
                if (s2 == null) {
                    return s1.hasBottom && s1.bottomStyle >= 0 ? index1 : -1;
                }
                return isBorderWeightGreater(s1.bottomStyle, s1.bottomWidth, (s1.bottomColor != null) ? s1.bottomColor : defColor, s2.topStyle, s2.topWidth, (s2.topColor != null) ? s2.topColor : defColor) ? index1 : index2;
            case 55:
                if (s1 == null) {
                    return s2 != null && s2.hasLeft && s2.leftStyle >= 0 ? index2 : -1;
                }
                if (s2 == null) {
                    return s1.hasRight && s1.rightStyle >= 0 ? index1 : -1;
                }
                return isBorderWeightGreater(s1.rightStyle, s1.rightWidth, (s1.rightColor != null) ? s1.rightColor : defColor, s2.leftStyle, s2.leftWidth, (s2.leftColor != null) ? s2.leftColor : defColor) ? index1 : index2;
            default:
                return index1;
        }
    }

    /**
     * True when the first line outweighs the second or both share style, width and the same Color
     * object. Tests run in order: ShapeFactory weight, borderStyleRank, the sum 5R + 10G + 2B with
     * the lower (darker) winning, then colorBrightnessRank with the higher winning; a full tie
     * gives false. E.g. black (0) against white (4335) gives true. With a negative style, the
     * first wins only if its own style is non-negative.
     */
    public static boolean isBorderWeightGreater(int style1, float width1, Color color1, int style2, float width2, Color color2) {
        if (style1 == style2 && width1 == width2 && color1 == color2) return true;
        if (style1 >= 0 && style2 >= 0) {
            float wb1 = ShapeFactory.weightOf(style1, width1);
            float wb2 = ShapeFactory.weightOf(style2, width2);
            if (wb1 > wb2) return true;
            if (wb1 < wb2) return false;
            int rc1 = borderStyleRank(style1);
            int rc2 = borderStyleRank(style2);
            if (rc1 > rc2) return true;
            if (rc1 < rc2) return false;
            int v1 = color1.getRGB();
            int w1 = (5 * (v1 >> 16 & 0xFF)) + (10 * (v1 >> 8 & 0xFF)) + (2 * (v1 & 0xFF));
            int v2 = color2.getRGB();
            int w2 = (5 * (v2 >> 16 & 0xFF)) + (10 * (v2 >> 8 & 0xFF)) + (2 * (v2 & 0xFF));
            if (w1 < w2) return true;
            if (w1 > w2) return false;
            if (colorBrightnessRank(v1) > colorBrightnessRank(v2)) return true;
            return false;
        }
        return style1 >= 0;
    }

    /**
     * Ranks line types for tie-breaking: 0 gives 5, 1 gives 0, 2 to 5 give 4 down to 1 (so 3 gives
     * 3), others keep their value.
     */
    private static int borderStyleRank(int cur) {
        switch (cur) {
            case 0:
                return 5;
            case 1:
                return 0;
            case 2:
            case 3:
            case 4:
            case 5:
                return 6 - cur;
            default:
                return cur;
        }
    }

    /**
     * Tie-break score from the RGB channels: with red above blue it is red + green when blue
     * exceeds green, else blue + max(red, green); otherwise red + max(blue, green) when red is
     * below green, else blue + green. E.g. (200, 50, 100) gives 250.
     */
    private static int colorBrightnessRank(int rc) {
        int red = rc >> 16 & 0xFF;
        int green = rc >> 8 & 0xFF;
        int blue = rc & 0xFF;
        if (red > blue) {
            if (blue > green) return red + green;
            else return blue + Math.max(red, green);
        } else if (red < green) return red + Math.max(blue, green);
        else return blue + green;
    }

    /**
     * Serializes a value: CellAttribute writes itself, Boolean becomes a 4-byte int 1 or 0,
     * Integer 4 bytes, Long 8, Double its 8-byte IEEE bit pattern, String via ByteEncoder; any
     * other type gives null.
     */
    public static byte[] getDataBytes(DataTable cell, Object val, int sub) {
        if (val instanceof CellAttribute) return ((CellAttribute) val).getBytes(cell, sub);
        if (val instanceof Boolean) {
            byte[] buf = new byte[4];
            ByteEncoder.writeInt(buf, 0, ((Boolean) val).booleanValue() ? 1 : 0);
            return buf;
        } else if (val instanceof Integer) {
            byte[] buf = new byte[4];
            ByteEncoder.writeInt(buf, 0, ((Integer) val).intValue());
            return buf;
        } else if (val instanceof Long) {
            byte[] buf = new byte[8];
            ByteEncoder.writeLong(buf, 0, ((Long) val).longValue());
            return buf;
        } else if (val instanceof Double) {
            byte[] buf = new byte[8];
            ByteEncoder.writeLong(buf, 0, Double.doubleToLongBits(((Double) val).doubleValue()));
            return buf;
        } else if (val instanceof String) return ByteEncoder.encodeString((String) val);
        else return null;
    }

    /**
     * After sheets move between books, walks each changed document's sheets except the moving ones
     * and updates chart references in their clip items; in mode 0 the references are also renamed
     * from the old book name to the new. moving and moved must each hold at least one sheet.
     */
    public static void updateReferencesOnMove(AppContext ctx, SheetModel[] moving, SheetModel[] moved, int mode) {
        Vector list = ctx.getDocument().getChangedSheets();
        if (list == null) return;
        int cnt = list.size();
        if (cnt == 0) return;
        // Both book names are read from the first sheet of each array.
        String oldbook = moving[0].getBook().getName();
        String newbook = moved[0].getBook().getName();
        for (int i = 0; i < cnt; i++) {
            Workbook book = ((DocumentModel) list.get(i)).getSheet();
            Vector ss = null;
            // The alternate sheet list is used when the moved sheets support column doors; a
            // document without a workbook or list is skipped.
            if (book == null || (ss = moved[0].supportsColumnDoors() ? book.getAlternateSheetList() : book.getSheetList()) == null)
                continue;
            if (ss.size() == 0) continue;
            int n = ss.size();
            while (n-- > 0) {
                SheetModel m = (SheetModel) ss.get(n);
                if (m == null || DoorLayoutUtil.containsSheet(moving, m)) continue;
                Vector objects = collectReferenceTargets(m);
                if (objects == null) continue;
                for (int j = objects.size() - 1; j >= 0; j--) {
                    ChartWizardUtil.updateChartReferences(m, ((ClipItemHolder) objects.get(j)).getId(), moving, moved, mode, true);
                    if (mode == 0)
                        ChartWizardUtil.renameChartReferences(m.getDataTable(), ((ClipItemHolder) objects.get(j)).getId(), oldbook, newbook);
                }
            }
        }
    }

    /**
     * Relinks each clip item reference found on moving from that sheet to moved.
     */
    public static void updateReferencesFromSheet(SheetModel moved, SheetModel moving) {
        Vector objects = collectReferenceTargets(moving);
        if (objects == null) return;
        for (int i = objects.size() - 1; i >= 0; i--) {
            ChartWizardUtil.relinkChartReferences(moving, moved, ((ClipItemHolder) objects.get(i)).getId());
        }
    }

    /**
     * First sheet with an equal name; a null name gives -1.
     */
    public static int indexOfSheetByName(String name, SheetModel[] sheets) {
        if (name == null) return -1;
        for (int i = 0; i < sheets.length; i++) {
            if (!name.equals(sheets[i].getName())) continue;
            return i;
        }
        return -1;
    }

    /**
     * Identity search; a null or empty array gives false.
     */
    public static boolean containsSheet(SheetModel[] sheets, SheetModel sm) {
        if (sheets == null || sheets.length <= 0) return false;
        int n = sheets.length;
        while (n-- > 0) {
            if (sheets[n] != sm) continue;
            return true;
        }
        return false;
    }

    /**
     * Renames references on each sheet of the vector, from the last; null does nothing.
     */
    public static void renameReferences(Vector sheets, String oldname, String newname) {
        for (int n = (sheets != null ? sheets.size() : 0) - 1; n >= 0; n--) {
            DoorLayoutUtil.renameSheetReferences((SheetModel) sheets.get(n), oldname, newname);
        }
    }

    private static void renameSheetReferences(SheetModel m, String oldname, String newname) {
        Vector objects = collectReferenceTargets(m);
        if (objects == null) return;
        DataTable st = m.getDataTable();
        for (int i = objects.size() - 1; i >= 0; i--) {
            ChartWizardUtil.renameChartReferences(st, ((ClipItemHolder) objects.get(i)).getId(), oldname, newname);
        }
    }

    /**
     * Gathers ClipItemHolder objects whose references may need updating: with no clip item on the
     * sheet, each cell value that is one; otherwise the clip item plus type-3 objects found for
     * its id, one level inside type-22 objects and inside type-21 groups with their type-22
     * members. Then each sheet object of type 3, or type-3 child of an ObjectContainer, is added.
     * Returns null rather than an empty vector.
     */
    private static Vector collectReferenceTargets(SheetModel m) {
        if (m == null) return null;
        Vector objects = new Vector();
        ClipItemHolder clip = m.getClipItem();
        if (clip == null) {
            CellIterator it = m.iterateAll();
            while (it.hasNext()) {
                CellData d = (CellData) it.next();
                if (d.getValue() instanceof ClipItemHolder) objects.add((ClipItemHolder) d.getValue());
            }
        } else {
            objects.add(clip);
            ISolidObject[] sos = GraphicUtil.getObjectsForId(m.getDataTable(), clip.getId(), false);
            if (sos != null) {
                int n = sos.length;
                for (int i = 0; i < n; i++) {
                    if (sos[i].getObjectType() == 3) {
                        objects.add((ClipItemHolder) sos[i].getDataByPointer());
                    } else if (sos[i].getObjectType() == 22) {
                        ISolidObject[] objs = sos[i].getObjects();
                        if (objs == null) continue;
                        int objCount = objs.length;
                        for (int j = 0; j < objCount; j++) {
                            if (objs[j].getObjectType() == 3) objects.add((ClipItemHolder) objs[j].getDataByPointer());
                        }
                    } else if (sos[i].getObjectType() == 21) {
                        ISolidObject[] objs = ((ObjectGroup) sos[i]).getCurrentObjects();
                        if (objs == null) continue;
                        int objCount = objs.length;
                        for (int j = 0; j < objCount; j++) {
                            if (objs[j].getObjectType() == 3) objects.add((ClipItemHolder) objs[j].getDataByPointer());
                            else if (objs[j].getObjectType() == 22) {
                                ISolidObject[] innerObjs = objs[j].getObjects();
                                if (innerObjs == null) continue;
                                int innerCount = innerObjs.length;
                                for (int k = 0; k < innerCount; k++) {
                                    if (innerObjs[k].getObjectType() == 3)
                                        objects.add((ClipItemHolder) innerObjs[k].getDataByPointer());
                                }
                            }
                        }
                    }
                }
            }
        }
        ISolidObject[] sos = (ISolidObject[]) m.getObjectsHolder().call(1, null);
        int n = sos != null ? sos.length : 0;
        for (int i = 0; i < n; i++) {
            if (sos[i] != null) {
                if (sos[i] instanceof ObjectContainer) {
                    ISolidObject[] ch = ((ObjectContainer) sos[i]).getObjects();
                    if (ch == null) continue;
                    for (int j = ch.length - 1; j >= 0; j--) {
                        if (ch[j] == null || ch[j].getObjectType() != 3) continue;
                        objects.add((ClipItemHolder) ch[j].getDataByPointer());
                    }
                } else if (sos[i].getObjectType() == 3)
                    objects.add((ClipItemHolder) sos[i].getDataByPointer());
            }
        }
        return objects.size() > 0 ? objects : null;
    }

    /**
     * Walks containers and calls onMove on each SheetMoveListener found: Vector elements from the
     * end, Hashtable and HashMap values, and elements of object arrays. Other objects and
     * primitive arrays are left alone.
     */
    public static void relinkReferences(Object obj, Workbook src, Workbook dst, int mode, int sub) {
        if (obj == null) return;
        if (obj instanceof SheetMoveListener) {
            ((SheetMoveListener) obj).onMove(src, dst, mode, sub);
            return;
        }
        if (obj instanceof Vector) {
            Vector v = (Vector) obj;
            int n = v.size();
            while (n-- > 0) relinkReferences(v.get(n), src, dst, mode, sub);
            return;
        } else if (obj instanceof Hashtable) {
            Hashtable ht = (Hashtable) obj;
            Enumeration keys = ht.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = ht.get(key);
                relinkReferences(value, src, dst, mode, sub);
                ht.put(key, value);
            }
            return;
        } else if (obj instanceof HashMap) {
            HashMap hm = (HashMap) obj;
            for (Object key : hm.keySet()) {
                Object value = hm.get(key);
                relinkReferences(value, src, dst, mode, sub);
                // put with an existing key replaces the value without a structural change, so the
                // keySet iteration carries on.
                hm.put(key, value);
            }
            return;
        }
        Class cls = obj.getClass();
        Class componentType = cls.getComponentType();
        if (componentType != null) {
            int n = Array.getLength(obj);
            if (n == 0) return;
            if (componentType.isPrimitive()) return;
            for (int i = 0; i < n; i++) {
                relinkReferences(Array.get(obj, i), src, dst, mode, sub);
            }
            return;
        }
    }

    /**
     * Raises the outline level by one over the door's rows (b true) or columns. Entries past the
     * sheet's last used row or column but inside the door receive a header cell in slot -1 with a
     * fresh level format; entries up to that point are raised, capped at 9 (3 becomes 4, 9 stays).
     * Entries without an outline take the fresh format.
     */
    public static void incrementLabels(SheetModel sheet, boolean b, CellRange dr) {
        if (b) {
            int start = dr.getStartRow();
            int end = dr.getEndRow();
            // lastRow is clamped into start..end: a door at rows 5–20 on a sheet whose max row is
            // 12 gives 12, so rows 13–20 get header cells and rows 5–12 are raised.
            int lastRow = Math.max(start, Math.min(sheet.getMaxRow(), end));
            CellFormat st = FormatFactory.createFormat(-1, 0, 1, UIConstants.MENU_FONTCOLOR.getRGB());
            CellData lcd = FormatFactory.createCellData(st);
            // All those rows share one CellData and are written with flag 1026, from the bottom
            // up.
            for (int i = end; i > lastRow; i--) {
                sheet.setCellData(i, -1, lcd, 1026);
            }
            for (int row = lastRow; row >= start; row--) {
                CellFormat old = sheet.getRowOutline(row);
                CellFormat next;
                if (old == null) {
                    next = st;
                } else {
                    // The level is a byte; a level above 9 after raising is skipped rather than
                    // stored.
                    byte newLevel = (byte) (old.getLevel() + 1);
                    if (newLevel > 9) continue;
                    next = old.withLevel(newLevel);
                }
                sheet.setRowStyle(row, next, 2);
            }
            return;
        }
        int startCol = dr.getStartCol();
        int endCol = dr.getEndCol();
        int lastCol = Math.max(startCol, Math.min(sheet.getMaxColumn(), endCol));
        CellFormat st = FormatFactory.createFormat(-1, 0, 1, UIConstants.MENU_FONTCOLOR.getRGB());
        CellData lcd = FormatFactory.createCellData(st);
        for (int column = endCol; column > lastCol; column--) {
            sheet.setCellData(-1, column, lcd, 1026);
        }
        for (int column = lastCol; column >= startCol; column--) {
            CellFormat old = sheet.getColumnOutline(column);
            CellFormat next;
            if (old == null) {
                next = st;
            } else {
                byte newLevel = (byte) (old.getLevel() + 1);
                if (newLevel > 9) continue;
                next = old.withLevel(newLevel);
            }
            sheet.setColumnStyle(column, next, 2);
        }
    }

    /**
     * Lowers outline levels by one over the door's rows (clipped to the row count) or columns;
     * level-0 entries are skipped, and entries with no outline format have null written back.
     */
    public static void decrementLabels(SheetModel sheet, boolean b, CellRange dr) {
        if (b) {
            int start = dr.getStartRow();
            int end = dr.getEndRow();
            int lastRow = Math.min(sheet.getRowCount() - 1, end);
            if (lastRow < start) lastRow = start;
            for (int i = lastRow; i >= start; i--) {
                CellFormat st = sheet.getRowOutline(i);
                if (st != null) {
                    byte newLevel = (byte) (st.getLevel() - 1);
                    if (newLevel < 0) continue;
                    st = st.withLevel(newLevel);
                }
                sheet.setRowStyle(i, st, 2);
            }
            return;
        }
        int startCol = dr.getStartCol();
        int endCol = dr.getEndCol();
        for (int column = startCol; column <= endCol; column++) {
            CellFormat st = sheet.getColumnOutline(column);
            if (st != null) {
                byte newLevel = (byte) (st.getLevel() - 1);
                if (newLevel < 0) continue;
                st = st.withLevel(newLevel);
            }
            sheet.setColumnStyle(column, st, 2);
        }
    }

    /**
     * Clears nonzero outline levels on rows up to the max row and columns up to the max column;
     * when any row changed, the sheet is marked with 16 and its row hash and version reset, and
     * with 32 and the column pair for columns.
     */
    public static void clearDoorLabels(SheetModel sheet) {
        boolean clear = false;
        int start = 0;
        int end = sheet.getMaxRow();
        for (int i = start; i <= end; i++) {
            CellFormat oldFormat = sheet.getRowOutline(i);
            if (oldFormat != null && oldFormat.getLevel() != 0) {
                sheet.setRowStyle(i, oldFormat.clearLevel(), 1);
                clear = true;
            }
        }
        if (clear) {
            sheet.markModified(16L);
            ((PivotContainer) sheet).rowHash = 0;
            ((PivotContainer) sheet).rowVersion = 0;
        }
        boolean columnsCleared = false;
        int endCol = sheet.getMaxColumn();
        for (int column = start; column <= endCol; column++) {
            CellFormat oldFormat = sheet.getColumnOutline(column);
            if (oldFormat != null && oldFormat.getLevel() != 0) {
                sheet.setColumnStyle(column, oldFormat.clearLevel(), 1);
                columnsCleared = true;
            }
        }
        if (columnsCleared) {
            sheet.markModified(32L);
            ((PivotContainer) sheet).colHash = 0;
            ((PivotContainer) sheet).colVersion = 0;
        }
    }

    /**
     * Adjusts sheet-index references in data entries after a change at sheet position applyCount:
     * anIndex 0 raises later indices, other values lower them, and 2 remaps through the workbook.
     * When defaultValue's type is 10 only type-10 entries change: their first index, if at or
     * after applyCount and above 0, drops by one. Otherwise type-0 entries are updated, with next
     * as the sheet they fall back to.
     */
    public static void adjustDoorRefs(Workbook array, DataEntry[] dataEntry, Vector applyText, int applyCount, int defaultValue, int anIndex) {
        if (dataEntry == null) return;
        if (applyCount < 0) return;
        if (ValueUtil.typeOf(defaultValue) == 10) {
            for (int len = dataEntry.length - 1; len >= 0; len--) {
                if (dataEntry[len] != null && ValueUtil.typeOf(dataEntry[len].getType()) == 10) {
                    int[] dataArray = dataEntry[len].getIndexes();
                    if (dataArray != null && dataArray[0] >= applyCount && dataArray[0] > 0) {
                        dataArray[0]--;
                    }
                }
            }
            return;
        }
        int next = applyCount;
        // For anIndex other than 2, next is the first visible sheet after applyCount (wrapping to
        // 0), lowered by one when it lies after applyCount; with no later sheet it is the nearest
        // visible sheet before. E.g. applyCount 1 among 4 sheets with sheet 2 hidden: next steps
        // to 3, then becomes 2.
        if (anIndex != 2) {
            int n = applyText.size();
            if (applyCount + 1 < n) {
                next++;
                while (((SheetModel) applyText.get(next)).isHiddenSheet()) {
                    if (++next >= n) {
                        next = 0;
                    }
                }
                if (next > applyCount) next--;
            } else {
                for (int i = applyCount - 1; i >= 0; i--) {
                    if (!((SheetModel) applyText.get(i)).isHiddenSheet()) {
                        next = i;
                        break;
                    }
                }
            }
        }
        for (int index = dataEntry.length - 1; index >= 0; index--) {
            if (dataEntry[index] == null || ValueUtil.typeOf(dataEntry[index].getType()) != 0) continue;
            int[] ref = dataEntry[index].getIndexes();
            // An entry without indexes gets next alone.
            if (ref == null) {
                dataEntry[index].setIndexes(new int[]{next});
                continue;
            }
            // anIndex 2: the entry whose sheet index equals defaultValue moves to the first
            // visible sheet from next, wrapping to 0; after the second wrap the sheet reached is
            // made visible and used. Other entries have each index inside applyText translated
            // through indexOfSheetRef.
            if (anIndex == 2) {
                if (dataEntry[index].getSheetIndex() == defaultValue) {
                    SheetModel sheet = array.getSheetAt(next);
                    int q = 0;
                    while (sheet != null && sheet.isHiddenSheet()) {
                        next++;
                        sheet = array.getSheetAt(next);
                        if (sheet == null) {
                            next = 0;
                            sheet = array.getSheetAt(next);
                            q++;
                        }
                        if (q != 2) continue;
                        if (sheet != null) sheet.setHiddenFlag(false);
                        break;
                    }
                    dataEntry[index].setIndexes(new int[]{next});
                    continue;
                }
                for (int j = ref.length - 1; j >= 0; j--) {
                    if (ref[j] < applyText.size()) {
                        ref[j] = array.indexOfSheetRef((SheetModel) applyText.get(ref[j]));
                    }
                }
                continue;
            }
            // Several indexes: walking from the end, one equal to applyCount either collapses the
            // list to one index (anIndex 0: applyCount for the entry at defaultValue, else the
            // first index) or is removed; larger ones move up for anIndex 0 and down otherwise.
            // E.g. [1, 3, 5] with applyCount 3 and anIndex 1 gives [1, 4]; with anIndex 0 and a
            // non-default entry, [1].
            if (ref.length != 1) {
                for (int j = ref.length - 1; j >= 0; j--) {
                    if (ref[j] == applyCount) {
                        if (anIndex == 0) {
                            if (dataEntry[index].getSheetIndex() == defaultValue) {
                                ref = new int[]{applyCount};
                                break;
                            }
                            ref = new int[]{ref[0]};
                            break;
                        }
                        int[] shorter = new int[ref.length - 1];
                        System.arraycopy(ref, 0, shorter, 0, j);
                        if (j + 1 < ref.length) {
                            System.arraycopy(ref, j + 1, shorter, j, ref.length - (j + 1));
                        }
                        ref = shorter;
                    } else if (ref[j] > applyCount) {
                        if (anIndex == 0) ref[j]++;
                        else ref[j]--;
                    }
                }
                dataEntry[index].setIndexes(ref);
                continue;
            }
            // A single index equal to applyCount points to next for the entry at defaultValue, or
            // moves up by one for anIndex 0; a larger index moves up for anIndex 0 and down
            // otherwise.
            if (ref[0] == applyCount) {
                if (dataEntry[index].getSheetIndex() == defaultValue) {
                    ref[0] = next;
                } else if (anIndex == 0) {
                    ref[0]++;
                }
                dataEntry[index].setIndexes(ref);
            } else if (ref[0] > applyCount) {
                if (anIndex == 0) ref[0]++;
                else ref[0]--;
                dataEntry[index].setIndexes(ref);
            }
        }
    }

    /**
     * Builds style records for a hidden sheet from the sheet's style array. If hidden supports
     * column doors, each record is cloned and pointed at it with its id. Otherwise one record is
     * made per type-0 data entry, tied to that entry's sheet index, cloning existing records in
     * order and then the sheet's style for -1 (or a new one); with no type-0 entries a single
     * record with sheet id 0 is returned.
     */
    public static SheetData[] copyDoorStyles(SheetModel sheet, Workbook book, SheetModel hidden) {
        SheetData[] formats = sheet.getStyleArray();
        int n = formats != null ? formats.length : 0;
        if (hidden.supportsColumnDoors()) {
            SheetData[] result = new SheetData[n];
            for (int i = 0; i < n; i++) {
                result[i] = (SheetData) formats[i].clone();
                result[i].setSheet(hidden);
                result[i].setSheetId(hidden.getSheetId());
            }
            return result;
        }
        DataEntry[] entries = book.getDataEntries();
        int q = 0;
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (ValueUtil.typeOf(entries[i].getType()) == 0) {
                    q++;
                }
            }
        }
        if (q == 0) {
            SheetData[] result = new SheetData[1];
            SheetData[] oldf = sheet.getStyleArray();
            if (formats != null) result[0] = (SheetData) oldf[0].clone();
            else result[0] = new SheetData();
            result[0].setSheet(hidden);
            result[0].setSheetId(0);
            return result;
        }
        int total = entries.length;
        SheetData[] result = new SheetData[q];
        int k = 0;
        for (int i = 0; i < q; i++) {
            // k moves to the next type-0 entry, so record i pairs with the i-th such entry.
            while (k < total && ValueUtil.typeOf(entries[k].getType()) != 0) {
                k++;
            }
            if (k >= total) k = book.getSheetIdMax();
            if (i < n) {
                result[i] = (SheetData) formats[i].clone();
                result[i].setSheet(hidden);
                result[i].setSheetId(entries[k].getSheetIndex());
            } else {
                SheetData dx = sheet.getStyleFor(-1);
                result[i] = (dx != null) ? (SheetData) dx.clone() : new SheetData();
                result[i].setSheet(hidden);
                result[i].setSheetId(entries[k].getSheetIndex());
            }
            k++;
        }
        return result;
    }

    /**
     * Remaps style references for sheets from oldBook. Across books, the sheet style and each cell
     * style index are rebuilt in book's calc engine unless the index is -1 or the mapped active
     * index, and -2 becomes that index. Within one book, the formats vector of name and id pairs
     * is either rebuilt into a new list (b true) or merged into book's, and renamed entries lead
     * to style group remaps in cells.
     */
    public static void relinkSheetRefs(Workbook oldBook, Workbook book, SheetModel[] sheets, boolean b) {
        if (oldBook != book) {
            int activeIndex = IdMapper.mapId(oldBook.getIdMapper(), book.getIdMapper(), 268435484, ((SheetTable) oldBook).activeIndex, 0);
            // When the mapped active index already equals book's, nothing is rewritten.
            if (activeIndex == ((SheetTable) book).activeIndex) return;
            for (int i = sheets.length - 1; i >= 0; i--) {
                SheetModel sheet = sheets[i];
                if (activeIndex != ((PivotContainer) sheet).styleSheetId) {
                    CellStyle style = (CellStyle) ((SheetTable) oldBook).cursor.clone();
                    style.copyFrom(((SheetTable) book).calcEngine.getStyle(((PivotContainer) sheet).styleSheetId));
                    sheet.setStyleIndex(((SheetTable) book).calcEngine.addStyle(style));
                }
                CellIterator it = sheet.iterateAll();
                while (it.hasNext()) {
                    CellData cd = (CellData) it.next();
                    int index = cd.getStyleIndex();
                    if (index == -1 || index == activeIndex) continue;
                    int styleIndex;
                    if (index == -2) {
                        styleIndex = activeIndex;
                    } else {
                        CellStyle style = (CellStyle) ((SheetTable) oldBook).cursor.clone();
                        style.copyFrom(((SheetTable) book).calcEngine.getStyle(index));
                        styleIndex = ((SheetTable) book).calcEngine.addStyle(style);
                    }
                    sheet.putCell(it.getRow(), it.getCol(), cd.withStyle(styleIndex));
                }
            }
            return;
        }
        Vector tmp = oldBook.getFormats();
        if (tmp == null || tmp.size() == 0) return;
        int len = tmp.size();
        int[] arrays = b ? null : new int[len];
        IdMapper oldMapper = oldBook.getIdMapper();
        IdMapper mapper = book.getIdMapper();
        StyleTable table = book.getStyleTable();
        CellStyle nameStyle = null;
        Vector pivot = b ? new Vector() : book.getFormats();
        // book's list holds name and id in alternating slots, so half its size is the number of
        // pairs; they are split into parallel arrays for lookup by id.
        int capacity = pivot != null ? pivot.size() / 2 : 0;
        String[] nameArray = new String[capacity];
        long[] idArray = new long[capacity];
        int n = pivot != null ? pivot.size() : 0;
        int widest = 0;
        for (int i = 0; i < n; i += 2) {
            Object o = pivot.get(i);
            if (o instanceof String) nameArray[widest] = (String) o;
            Object idValue = pivot.get(i + 1);
            if (idValue instanceof Number) idArray[widest] = ((Number) idValue).longValue();
            widest++;
        }
        for (int i = 0; i < len; i += 2) {
            String name = (String) tmp.get(i);
            long id = -1L;
            Object o = tmp.get(i + 1);
            if (o instanceof Long) {
                long longValue = (Long) o;
                // The upper 32 bits of the stored id are kept and the lower 32 mapped from the old
                // id space to the new: an id with 5 above and 7 below keeps 5 and gets 7's
                // mapping.
                id = longValue >> 32 << 32 | IdMapper.mapId(oldMapper, mapper, 268435484, (int) longValue, 0);
            }
            if (b) {
                pivot.add(name);
                pivot.add(Long.valueOf(id));
            } else {
                // An id already present under another name records, at slots i and i + 1, the
                // style groups for the incoming name and the existing one, so cells can be moved
                // from the first to the second.
                int found = findIndexInArray(idArray, id);
                if (found >= 0) {
                    if (!name.equals(nameArray[found])) {
                        if (nameStyle == null) {
                            nameStyle = new CellStyle(book.getDocument());
                            nameStyle.fresh = true;
                        }
                        nameStyle.nameValue = name;
                        arrays[i] = ((StyleTableExt) table).getStyleGroup(table.addStyle(nameStyle));
                        nameStyle.nameValue = nameArray[found];
                        arrays[i + 1] = ((StyleTableExt) table).getStyleGroup(table.addStyle(nameStyle));
                    }
                } else {
                    // A new id whose name is already taken gets a unique name: '_' and the
                    // document serial are appended, then numbers from 96 up until free; with
                    // serial 7, 'A' tries 'A_7', 'A_796', 'A_79697'.
                    if (book.getPropertyId(name) != -1L) {
                        if (nameStyle == null) {
                            nameStyle = new CellStyle(book.getDocument());
                            nameStyle.fresh = true;
                        }
                        nameStyle.nameValue = name;
                        arrays[i] = ((StyleTableExt) table).getStyleGroup(table.addStyle(nameStyle));
                        name = name + '_' + book.getDocument().getSerial();
                        int tries = 0;
                        for (; book.getPropertyId(name) != -1L; name = name + (95 + tries)) {
                            tries++;
                        }
                        nameStyle.nameValue = name;
                        arrays[i + 1] = ((StyleTableExt) table).getStyleGroup(table.addStyle(nameStyle));
                    }
                    book.putProperty(name, id);
                }
            }
        }
        if (b) {
            book.setFormats(pivot);
            return;
        }
        // Cells are rewritten only when at least one pair was recorded.
        if (nameStyle == null) return;
        for (int sheetIndex = sheets.length - 1; sheetIndex >= 0; sheetIndex--) {
            SheetModel sheet = sheets[sheetIndex];
            int v = sheet.getStyleIndex();
            if (v >= 1) {
                sheet.setStyleIndex(mapStyleIndex(table, v, arrays));
            }
            CellIterator it = sheet.iterateAll();
            while (it.hasNext()) {
                CellData cd = (CellData) it.next();
                int index = cd.getStyleIndex();
                if (index < 1) continue;
                int styleIndex = mapStyleIndex(table, index, arrays);
                if (styleIndex != index) {
                    sheet.putCell(it.getRow(), it.getCol(), cd.withStyle(styleIndex));
                }
            }
        }
    }

    /**
     * Finds the pair whose first slot equals the style's group and remaps the index with the
     * pair's second slot; no match or no group leaves it unchanged.
     */
    private static int mapStyleIndex(StyleTable table, int value, int[] mappings) {
        int group = ((StyleTableExt) table).getStyleGroup(value);
        if (group != -1) {
            for (int j = 0; j < mappings.length; j += 2) {
                if (mappings[j] == group) {
                    return ((StyleTableExt) table).remapIndex(value, mappings[j + 1]);
                }
            }
            return value;
        } else {
            return value;
        }
    }

    /**
     * Last position holding key, or -1.
     */
    private static int findIndexInArray(long[] keys, long key) {
        for (int i = keys.length - 1; i >= 0; i--) {
            if (key == keys[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Value in news at the first position where olds equals event, or -1.
     */
    private static int findMappedIndex(int[] olds, int[] news, int event) {
        for (int i = 0; i < olds.length; i++) {
            if (olds[i] == event) {
                return news[i];
            }
        }
        return -1;
    }

    /**
     * Copies the source's rows of property table 600009 to the end of the target's, setting the
     * target's highest sheet level in column 4, a mapped sheet id in column 5 (or a new style id)
     * and a re-appended property in column 8, then moves each sheet's per-sheet cells from old-id
     * to new-id offsets. Source rows are cleared as they are copied; copying stops at the first
     * source row with nothing in column 1. oldSheets and newSheets pair up by position.
     */
    public static void remapSheetTables(Workbook source, Workbook target, SheetModel[] oldSheets, SheetModel[] newSheets) {
        int n = oldSheets.length;
        int[] olds = new int[n];
        int[] news = new int[n];
        for (int i = 0; i < n; i++) {
            olds[i] = oldSheets[i].getSheetId();
            news[i] = newSheets[i].getSheetId();
        }
        int q = -1;
        for (int i = 0; i < target.getSheetCount(); i++) {
            int index = target.getSheetLevel(i);
            if (q < index) {
                q = index;
            }
        }
        DataTable tb = target.getPropertyTable(600009);
        DataTable ta = source.getPropertyTable(600009);
        int targetRow = 0;
        // Rows start at 1: targetRow ends on the first row from 1 whose column-1 cell is empty.
        do {
            targetRow++;
        } while (tb.getCell(targetRow, 1) != null);
        int sourceRow = 0;
        while (true) {
            sourceRow++;
            if (ta.getCell(sourceRow, 1) == null) return;
            tb.setValue(targetRow, ta.getValueAt(sourceRow));
            tb.setInt(targetRow, 4, q);
            // The source row's column-5 value is an Integer sheet id; one not found in olds gets
            // target.nextStyleId().
            int newid = findMappedIndex(olds, news, (Integer) ta.getCell(sourceRow, 5));
            if (newid == -1) newid = target.nextStyleId();
            tb.setInt(targetRow, 5, newid);
            tb.setInt(targetRow, 8, target.appendProperty(0, source.getPropertyArray(0, (Integer) ta.getCell(sourceRow, 8))));
            ta.setValue(sourceRow, null);
            // Block base for a row is 3728 + 256 × (row − 1) − 1, e.g. 3983 for row 2; the value
            // at base + sheet id moves from the old id to the new.
            int newBase = 3728 + 256 * (targetRow - 1) - 1;
            int oldBase = 3728 + 256 * (sourceRow - 1) - 1;
            for (int i = 0; i < n; i++) {
                // Ten cell blocks at id-based offsets (257 through 3073 plus the id) are moved
                // from olds[i] in the source row to news[i] in the target row, and the new id
                // itself is written at news[i] + 2305.
                tb.setCell(news[i] + 257, targetRow, ta.getCell(olds[i] + 257, sourceRow));
                tb.setCell(news[i] + 513, targetRow, ta.getCell(olds[i] + 513, sourceRow));
                tb.setCell(news[i] + 769, targetRow, ta.getCell(olds[i] + 769, sourceRow));
                tb.setCell(news[i] + 1025, targetRow, ta.getCell(olds[i] + 1025, sourceRow));
                tb.setCell(news[i] + 1281, targetRow, ta.getCell(olds[i] + 1281, sourceRow));
                tb.setCell(news[i] + 1537, targetRow, ta.getCell(olds[i] + 1537, sourceRow));
                tb.setCell(news[i] + 1793, targetRow, ta.getCell(olds[i] + 1793, sourceRow));
                tb.setCell(news[i] + 2561, targetRow, ta.getCell(olds[i] + 2561, sourceRow));
                tb.setCell(news[i] + 2817, targetRow, ta.getCell(olds[i] + 2817, sourceRow));
                tb.setCell(news[i] + 3073, targetRow, ta.getCell(olds[i] + 3073, sourceRow));
                tb.setInt(news[i] + 2305, targetRow, news[i]);
                tb.setValue(newBase + news[i], ta.getValueAt(oldBase + olds[i]));
                ta.setValue(oldBase + olds[i], null);
            }
            targetRow++;
        }
    }

    /**
     * Moves, or copies, each door of a that intersects doorA by the offset from doorA's start to
     * doorB's: doorA at (2, 3) and doorB at (10, 5) move a door at (2, 3)-(4, 6) to (10, 5)-(12,
     * 8). When any door moves, a keeps its remaining list and b's list is set to the moved doors
     * only. Walking from the end keeps removal by index from skipping entries.
     */
    public static void moveDoorsBetweenSheets(SheetModel a, SheetModel b, CellRange doorA, CellRange doorB, boolean copy) {
        if (a == null || b == null || doorA == null || doorB == null) return;
        Vector regionA = a.getDoors();
        if (regionA == null || regionA.size() == 0) return;
        int dr = doorB.getStartRow() - doorA.getStartRow();
        int dc = doorB.getStartCol() - doorA.getStartCol();
        Vector regionB = new Vector();
        int cnt = regionA.size();
        while (--cnt >= 0) {
            CellRange d = (CellRange) regionA.get(cnt);
            if (!doorA.intersects(d)) continue;
            if (!copy) regionA.remove(cnt);
            CellRange moved = new CellRange();
            moved.setStartRow(d.getStartRow() + dr);
            moved.setStartCol(d.getStartCol() + dc);
            moved.setEndRow(d.getEndRow() + dr);
            moved.setEndCol(d.getEndCol() + dc);
            regionB.add(moved);
        }
        if (regionB.size() > 0) {
            a.setDoors(regionA);
            b.setDoors(regionB);
        }
    }

    /**
     * Re-evaluates cells in the rectangle from bottom-right to top-left whose attribute 32708 is a
     * formula index: the cached cell's text is formatted, then the cell is cleared when the text
     * is empty or stored again as a parsed value with a style built in the shared
     * ModeState.rangeMode.
     */
    public static void evaluateFormulaCells(EvalContext ev, SheetModel m, int r1, int c1, int r2, int c2) {
        if (m == null) return;
        GridModel g = m.getGrid();
        DataTable data = m.getDataTable();
        for (int r = r2; r >= r1; r--) {
            for (int c = c2; c >= c1; c--) {
                // The grid read uses (r + 1, c + 1); a missing cell passes Integer.MAX_VALUE to
                // ValueUtil.isFormulaIndex.
                CellData cd = (CellData) g.getCellData(r + 1, c + 1);
                int v = (cd != null) ? cd.getAttribute(32708) : Integer.MAX_VALUE;
                FormulaCell cell = ValueUtil.isFormulaIndex(v) ? (FormulaCell) data.getCache(23, v) : null;
                if (cell == null) continue;
                String rv = null;
                // One is taken off the cell's length; text is formatted only when more than zero
                // remains, so a length of 1 leaves rv null and clears the cell.
                long length = cell.getLengthIn(ev) - 1L;
                if (length > 0L) {
                    rv = PrintSettings.formatText(ev, cell.getValueIn(ev), length, (int) length);
                }
                if (rv == null || rv.length() <= 0) {
                    g.setCellData(r, c, null, 0);
                } else {
                    ModeState.ensureModes(m);
                    // rangeMode is shared static state: it is reset for each cell and handed to
                    // storeCellValue, so its contents are valid only for the current cell.
                    CellStyle mode = ModeState.rangeMode;
                    mode.clearAll();
                    mode.isSet = true;
                    boolean isNumericText = ValueUtil.isNumericText(rv);
                    Object value;
                    // Text that ValueUtil treats as numeric keeps the formula cell itself as the
                    // value.
                    if (isNumericText) {
                        mode.isFormula = isNumericText;
                        value = cell;
                    } else {
                        // Other text is parsed: a non-empty string sets the flag by the same
                        // numeric test, an empty string becomes null, a Formula is recalculated at
                        // the cell, and no result falls back to the raw text with the flag set.
                        value = FormulaEvaluator.evaluateText(rv, m, r, c);
                        if (value instanceof String) {
                            if (((String) value).length() != 0)
                                mode.isFormula = ValueUtil.isNumericText((String) value);
                            else value = null;
                        } else if (value instanceof Formula) {
                            FormulaCalculator.recalc((Formula) value, m, r, c);
                        } else if (value == null && rv != null) {
                            value = rv;
                            mode.isFormula = true;
                        }
                        m.setCellStyle(r, c, FormulaEvaluator.getResultCache(m), 0);
                    }
                    // With the flag set, a string loses its first character (a five-character
                    // string keeps its last four) and a formula cell gets the text format.
                    if (mode.isFormula) {
                        if (value instanceof String) {
                            value = ((String) value).substring(1);
                        } else if (value instanceof FormulaCell) {
                            TextOps.applyTextFormat(m, (FormulaCell) value);
                        }
                    }
                    storeCellValue(m, r, c, mode, value);
                }
            }
        }
    }

    /**
     * Cells already holding a Formula are left alone; a Formula value clears the cell object
     * without setting the style; anything else is stored together with the style.
     */
    private static void storeCellValue(SheetModel m, int r, int c, CellStyle style, Object value) {
        if (!isFormulaCell(m, r, c)) {
            if (value != null && value instanceof Formula) {
                m.setCellObject(r, c, null, 0);
                return;
            }
            m.setCellObject(r, c, value, 0);
            m.setCellStyle(r, c, style, 0);
        }
    }

    private static boolean isFormulaCell(SheetModel m, int r, int c) {
        return m.getCellValue(r, c) instanceof Formula;
    }

    /**
     * Whether the cells of the range (r1, c1)-(r2, c2) may be changed: the sheet is not protected,
     * or every cell of the range within the used area has an unlocked style (cells past the used
     * area take the style of the last used row and column, so they are checked there once).
     */
    public static boolean isUnlocked(SheetModel sheet, int r1, int c1, int r2, int c2) {
        if (sheet == null || !sheet.isProtected()) {
            return true;
        }
        // E.g. rows 0–1048575 with last used row 9 check rows 0–10 only.
        int lastRow = Math.min(r2, Math.max(r1, sheet.getLastRow() + 1));
        int lastCol = Math.min(c2, Math.max(c1, sheet.getLastColumn() + 1));
        for (int r = r1; r <= lastRow; r++) {
            for (int c = c1; c <= lastCol; c++) {
                app.style.CellStyle style = sheet.getCellAttr(r, c);
                if (style == null || style.locked) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the structure of the sheet's workbook (its sheets) is protected. */
    public static boolean isStructureLocked(SheetModel sheet) {
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        return book != null && book.isStructureProtected();
    }

    /** Whether the workbook is locked against changes such as new charts. */
    public static boolean isLocked(Workbook book) {
        return book != null && (book.isLocked() || book.isReadOnly());
    }

    /** Whether the document lets the given ranges be changed: false for a read-only workbook. */
    public static boolean canModify(emo.doors.DocumentModel doc, Vector ranges) {
        return doc == null || doc.getWorkbook() == null || !doc.getWorkbook().isReadOnly();
    }

    /** Whether the book is open read-only. */
    public static boolean isReadOnly(app.model.book.BookModel book) {
        return book != null && book.isReadOnly();
    }

    /** Whether the row is left out of range edits: it is hidden or filtered out. */
    public static boolean isRowExcluded(SheetModel sheet, int row) {
        return sheet.isRowHidden(row);
    }

    /** Whether the book is shared with other users. */
    public static boolean isSharedWorkbook(Workbook book) {
        return book != null && emo.ss1.util.ShareCheck.isShared(book);
    }

    /** Whether changes to the book are tracked (slot 1 of the revision settings). */
    public static boolean isTrackingChanges(Workbook book) {
        return isProtectedSheet(book);
    }

    /**
     * Whether the rows x cols block at (row, col) may be written: 2 (refused, message shown) when
     * the sheet is protected and a cell of the block is locked, else 0.
     */
    public static int checkOverwrite(SheetModel sheet, int row, int col, int rows, int cols) {
        if (sheet == null || !sheet.isProtected()) return 0;
        // Checks each cell of the block; the first locked one shows a message.
        for (int r = row; r < row + rows; r++) {
            for (int c = col; c < col + cols; c++) {
                if (sheet.isCellLocked(r, c)) {
                    emo.system.MessageBox.show("w10017");
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Whether the rows x cols block at (row, col) may be written over its array formulas: 2
     * (refused, message shown) when an array or shared formula region lies partly inside it, else 0.
     */
    public static int checkArrayFormula(SheetModel sheet, int row, int col, int rows, int cols) {
        app.model.sheet.RangeDirtyRegion[] regions = sheet == null ? null : sheet.getRegions();
        if (regions == null) return 0;
        int lastRow = row + rows - 1, lastCol = col + cols - 1;
        for (app.model.sheet.RangeDirtyRegion g : regions) {
            if (g == null) continue;
            // E.g. a region at rows 2–4 against a block at rows 3–6 in the same columns overlaps
            // without lying inside, so 2 is returned; one at rows 3–5 passes.
            boolean overlaps = g.getFirstRow() <= lastRow && g.getLastRow() >= row
                    && g.getFirstColumn() <= lastCol && g.getLastColumn() >= col;
            boolean inside = g.getFirstRow() >= row && g.getLastRow() <= lastRow
                    && g.getFirstColumn() >= col && g.getLastColumn() <= lastCol;
            if (overlaps && !inside) {
                emo.system.MessageBox.show("w10066");
                return 2;
            }
        }
        return 0;
    }

    /** Whether the sheet has an autofilter. */
    public static boolean isFilterActive(SheetModel sheet) {
        return sheet.getFilterSource() != null;
    }

    /** Whether the book is shared with other users (some edits are refused then). */
    public static boolean isSharedBook(Workbook book) {
        return book != null && (book.isShared() || book.isSharedEditing());
    }

    /**
     * The ranges of the list that touch the sheet's cells, each clipped to the sheet's last row
     * (1048575) and column (16383); entries that are not ranges are skipped.
     */
    public static Vector clipRanges(SheetModel sheet, Vector ranges) {
        Vector out = new Vector();
        if (ranges == null) {
            return out;
        }
        // E.g. (-1, 0)-(2000000, 20000) becomes (0, 0)-(1048575, 16383); a range starting past the
        // last row is dropped.
        for (int i = 0; i < ranges.size(); i++) {
            Object o = ranges.get(i);
            if (!(o instanceof CellRange)) {
                continue;
            }
            CellRange r = (CellRange) o;
            int sr = Math.max(0, r.getStartRow());
            int sc = Math.max(0, r.getStartColumn());
            int er = Math.min(1048575, r.getEndRow());
            int ec = Math.min(16383, r.getEndColumn());
            if (sr <= er && sc <= ec) {
                out.add(new CellRange(sr, sc, er, ec));
            }
        }
        return out;
    }
}
