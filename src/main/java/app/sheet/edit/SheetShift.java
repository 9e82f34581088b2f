/*
 * Keeps a sheet's auto-filter range, the three row lists stored under sheet property 216, and the
 * workbook's span records in step when rows or columns are inserted, deleted or moved. The insert
 * and delete methods read the filter source from the sheet, clone it into an UndoRecord, change
 * its start and end rows or columns, write it back and mark the sheet changed. They return that
 * record, or null when the filter is untouched. For column edits inside the range, the per-column
 * criteria and flag arrays are rebuilt as well. The is…Free methods only check whether a span or
 * rect would cut the filter header or a merged range. The span methods move row or column fields
 * of matching span records in place.
 */
package app.sheet.edit;

import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.range.IndexRange;
import app.doors.obj.FilterCriteria;
import app.sheet.edit.criteria.FilterRange;
import app.sheet.edit.undo.UndoRecord;
import app.filter.ui.AutoFilter;
import app.hyperlink.SheetRangeOps;
import app.ss.util.ValueUtil;
import emo.doors.BaseObject;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.FrameContext;
import emo.doors.undo.Change;
import emo.sheet.PivotContainer;
import emo.ss1.edit.ShiftResult;
import java.awt.Color;
import java.util.Vector;

/**
 * Utilities for shifting ranges on a sheet: keeps the auto-filter range and
 * the span records in step with inserted, deleted and moved rows and columns.
 */
public class SheetShift {

	/**
	 * Delegates to SheetRangeOps.removeObjectsInRect and returns its change.
	 */
	 public static Change buildMoveCommand(Workbook db, SheetModel s,
	        int targetRow, int targetCol, int selRow, int selCol) {
	    	return SheetRangeOps.removeObjectsInRect(db, s, targetRow, targetCol, selRow, selCol);
	    }

	    /**
	     * Same as buildMoveCommand.
	     */
	    public static Change buildMoveCommandAlt(Workbook db, SheetModel s,
	        int targetRow, int targetCol, int selRow, int selCol) {
	    	return buildMoveCommand(db, s, targetRow, targetCol, selRow, selCol);
	    }

	    /**
	     * Checks whether a column span starting at row may be shifted without cutting
	     * the filter range.
	     */
	    public static boolean isSpanFree(SheetModel sheet, int row, int startCol, int length) {
	        // With no sheet or no filter source there is nothing to cut, so the span is free; the
	        // cast makes a sheet that is not a PivotContainer throw ClassCastException.
	        if (sheet == null) return true;
	        FilterSource yb = ((PivotContainer) sheet).getFilterSource();
	        if (yb == null) return true;

	        // endCol is inclusive. For example, startCol 2 with length 3 gives 4; with filter
	        // columns 3 to 6 the span neither lies clear of them nor holds them all, so the result
	        // is false.
	        int endCol = startCol + length - 1;
	        int ybRow = yb.getStartRow();
	        int ybStart = yb.getStartCol();
	        int ybEnd = yb.getEndCol();

	        // A span on a row after the header row cannot touch the filter header, so it passes
	        // whatever its columns.
	        if (row > ybRow) return true;
	        // An overlapping span is only allowed when it holds the whole filter range and the range is movable
	        return (ybStart > endCol) || (ybEnd < startCol)
	                || (ybStart >= startCol && ybEnd <= endCol && yb.isMovable());
	    }

	    /**
	     * Checks that, when the row span holds the filter header row, anchorCol is not
	     * inside the filter columns (the first filter column is allowed).
	     */
	    public static boolean isAnchorInSpan(SheetModel sheet, int anchorRow, int anchorCol, int span) {
	        if (sheet == null) return true;
	        FilterSource yb = ((PivotContainer) sheet).getFilterSource();
	        if (yb == null) return true;

	        // endRow is inclusive, so span 1 covers only anchorRow.
	        int endRow = anchorRow + span - 1;
	        int ybRow = yb.getStartRow();
	        int ybStart = yb.getStartCol();
	        int ybEnd = yb.getEndCol();

	        // A span of rows that does not include the header row never blocks.
	        if (ybRow < anchorRow || ybRow > endRow) return true;
	        // The first filter column itself passes, so with filter columns 3 to 6 an anchor at 3
	        // or 7 passes and 4, 5 or 6 fails.
	        return anchorCol <= ybStart || anchorCol > ybEnd;
	    }

	    /**
	     * Checks whether a rect (startRow,startCol,width,height) may be used without
	     * partly overlapping the filter header.
	     */
	    public static boolean isOverlapFree(SheetModel sheet, int startRow, int startCol, int width, int height) {
	        if (sheet == null) return true;
	        FilterSource yb = ((PivotContainer) sheet).getFilterSource();
	        if (yb == null) return true;

	        int ybRow = yb.getStartRow();
	        int ybStart = yb.getStartCol();
	        int ybEnd = yb.getEndCol();
	        // The header is tested as a rect one row high starting at ybStart and ybEnd - ybStart
	        // + 1 columns wide; the caller's four values are passed in the same argument
	        // positions.
	        int band = ybRow;

	        // If the rect overlaps the header then the header must lie inside it
	        if (ValueUtil.intersects(band, ybStart, 1, ybEnd - ybStart + 1, startRow, startCol, width, height)) {
	            // If overlapped but not fully contained -> blocked
	            if (!ValueUtil.isContainedIn(band, ybStart, 1, ybEnd - ybStart + 1, startRow, startCol, width, height)) {
	                // Partial overlap is the only blocking case: a rect that holds the whole
	                // header, or misses it, passes.
	                return false;
	            }
	        }
	        return true;
	    }

	    public static boolean isRangeFree(SheetModel s, int startRow, int startCol, int length) {
	        // startRow serves as the row compared with the header row, exactly as in isSpanFree.
	        return isSpanFree(s, startRow, startCol, length);
	    }

	    public static boolean isVerticalFree(SheetModel s, int row, int col, int len) {
	        // The bound is built from col and len and compared with merged-range columns, so it is
	        // the last column of the tested span. For example, col 2 and len 3 give 4; a merged
	        // range over columns 3 to 5 starting after row straddles it and fails the check.
	        int endRow = col + len - 1;
	        Vector v = s.getMergedRanges();
	        // No merged-range list means nothing can be split.
	        if (v == null) return true;
	        int e = v.size();
	        // The list is walked from its end, and the first straddling range ends the walk with
	        // false.
	        while (e-- > 0) {
	            CellRange r = (CellRange) v.get(e);
	            // Merged ranges that start at or before row are not considered.
	            if (r.getStartRow() <= row) continue;
	            // A range fails when it crosses the right bound (starts at or before it and ends
	            // after it) or crosses col (starts before it and ends at or after it).
	            if ((r.getStartCol() <= endRow && r.getEndCol() > endRow) || (r.getStartCol() < col && r.getEndCol() >= col)) {
	                return false;
	            }
	        }
	        return true;
	    }

	    public static boolean isHorizontalFree(SheetModel s, int row, int col, int len) {
	        // Mirror of isVerticalFree: the bound built from row and len is compared with
	        // merged-range rows, and ranges whose first column is at or before col are skipped.
	        int endCol = row + len - 1;
	        Vector v = s.getMergedRanges();
	        if (v == null) return true;
	        int e = v.size();
	        while (e-- > 0) {
	            CellRange r = (CellRange) v.get(e);
	            if (r.getStartCol() <= col) continue;
	            if ((r.getStartRow() <= endCol && r.getEndRow() > endCol) || (r.getStartRow() < row && r.getEndRow() >= row)) {
	                return false;
	            }
	        }
	        return true;
	    }
	    
	    public static Change insertRows(SheetModel s, int startRow, int count) {
	        if (s == null) return null;
	        FilterSource yb = ((PivotContainer) s).getFilterSource();
	        if (yb == null) return null;
	        int yStart = yb.getStartRow();
	        int yEnd = yb.getEndRow();
	        // Rows inserted after the filter's last row leave it alone, and no undo record is
	        // made.
	        if (startRow > yEnd) return null;
	        // The clone is taken before any setter runs, so the undo record holds the old bounds.
	        UndoRecord undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	        // Inserting at or above the header pushes the whole range down; inserting inside only
	        // grows the end. With filter rows 5 to 10, two rows at 7 give 5 to 12 and two rows at
	        // 3 give 7 to 12.
	        if (startRow <= yStart) yb.setStartRow(yStart + count);
	        yb.setEndRow(yEnd + count);
	        ((PivotContainer) s).setFilterSource(yb);
	        // The stored row lists must move with the range, or they would point at the wrong
	        // rows.
	        shiftStyleIndices(s, startRow, count);
	        s.markChanged(34359738368L);
	        return undo;
	    }
	    
	    public static void shiftStyleIndices(SheetModel s, int startRow, int count) {
	        if (s == null) return;
	        Workbook db = s.getWorkbook();
	        if (db == null) return;
	        // The three slots under key 216 (the filter's shown rows, its span and its hidden rows, which
	        // AutoFilter keeps with the sheet) are shifted the same way.
	        for (int i = 0; i < 3; i++) {
	            // Each slot is replaced by the result, so a slot holding something other than an
	            // int[] becomes null.
	            db.setSheetProperty(s.getSheetIndex(), 216, i, shiftIndexArray(db.getSheetProperty(s.getSheetIndex(), 216, i), startRow, count));
	        }
	    }

	    public static int[] shiftIndexArray(Object arr, int startRow, int count) {
	        // Any value other than an int[], null included, yields null.
	        if (!(arr instanceof int[])) return null;
	        int[] a = (int[]) arr;
	        int e = a.length;
	        if (e > 0) {
	            while (e-- > 0) {
	                // The array is changed in place and returned. Entries at or after startRow
	                // move down by count, so {4, 8} with startRow 6 and count 2 becomes {4, 10}.
	                if (a[e] >= startRow) {
	                    a[e] += count;
	                }
	            }
	        }
	        return a;
	    }

	    public static Change insertColumns(SheetModel s, int startCol, int count) {
	        if (s == null) return null;
	        FilterSource yb = ((PivotContainer) s).getFilterSource();
	        if (yb == null) return null;
	        UndoRecord undo = null;
	        int yStart = yb.getStartCol();
	        int yEnd = yb.getEndCol();
	        // Inserting at or left of the first filter column shifts the whole range right.
	        // Inserting right of the range changes nothing and returns null.
	        if (startCol <= yStart) {
	            undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	            yb.setStartCol(yb.getStartCol() + count);
	            yb.setEndCol(yb.getEndCol() + count);
	            ((PivotContainer) s).setFilterSource(yb);
	            s.markChanged(34359738368L);
	        } else if (startCol >= yStart && startCol <= yEnd) {
	            AutoFilter yc = yb.getAutoFilter();
	            if (yc == null) {
	                yc = new AutoFilter();
	                yb.setAutoFilter(yc);
	            }
	            // keepSelection stays true only while the criteria are rebuilt and is set back to
	            // false at the end of this branch.
	            yc.keepSelection = true;
	            undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	            FilterCriteria[] criteria = ((FilterRange) yb).getCriteria();
	            int newLen = criteria.length + count;
	            // Example: filter columns 3 to 6 (four criteria) with two columns inserted at 5
	            // give relStart 2, lenFromRel 2, relEnd 4 and newLen 6. Old entries 0 and 1 stay,
	            // old 2 and 3 move to 4 and 5, and slots 2 and 3 get new FilterCriteria.
	            int relStart = startCol - yStart;
	            int lenFromRel = criteria.length - relStart;
	            int relEnd = relStart + count;
	            FilterCriteria[] newCriteria = new FilterCriteria[newLen];
	            System.arraycopy(criteria, relStart, newCriteria, relEnd, lenFromRel);
	            System.arraycopy(criteria, 0, newCriteria, 0, relStart);
	            for (int i = relStart; i < relEnd; i++) {
	                newCriteria[i] = new FilterCriteria();
	            }
	            // Flags are laid out the same way; the inserted slots keep the array default of 0.
	            int[] indices = yb.getColumnFlags();
	            int[] newIndices = new int[newLen];
	            System.arraycopy(indices, 0, newIndices, 0, relStart);
	            System.arraycopy(indices, relStart, newIndices, relEnd, lenFromRel);
	            indices = newIndices;
	            // Only the end moves: the first filter column is unchanged when inserting inside.
	            yb.setEndCol(yb.getEndCol() + count);
	            yb.setCriteria(newCriteria);
	            yb.setColumnFlags(indices);
	            ((PivotContainer) s).setFilterSource(yb);
	            noOp();
	            s.markChanged(34359738368L);
	            yc.keepSelection = false;
	        }
	        return undo;
	    }

	    private static void noOp() {} // intentionally empty

	    public static Change insertRowsAt(SheetModel s, int startRow, int startCol, int rowCount, int colCount) {
	        if (s == null) return null;
	        FilterSource yb = ((PivotContainer) s).getFilterSource();
	        if (yb == null) return null;
	        // The inserted block must overlap the filter columns and start no later than its last
	        // row. Otherwise null is returned; if it passes, colCount plays no further part.
	        if (startCol + colCount - 1 < yb.getStartCol() || startCol > yb.getEndCol() || startRow > yb.getEndRow()) {
	            // Outside the filter range -> no action
	            return null;
	        }
	        return insertRows(s, startRow, rowCount);
	    }

	    
	    public static Change insertColumnsInside(SheetModel s, int startRow, int startCol, int rowHeight, int colWidth) {
	        if (s == null) return null;
	        FilterSource yb = ((PivotContainer) s).getFilterSource();
	        if (yb == null) return null;
	        UndoRecord undo = null;
	        int yStart = yb.getStartRow();
	        int xStart = yb.getStartCol();
	        int xEnd = yb.getEndCol();
	        // The range moves right by colWidth only when the block's rows include the header row
	        // and the block starts at or left of the first filter column; otherwise null is
	        // returned.
	        if (startRow <= yStart && startRow + rowHeight - 1 >= yStart && startCol <= xStart) {
	            undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	            yb.setStartCol(xStart + colWidth);
	            yb.setEndCol(xEnd + colWidth);
	            ((PivotContainer) s).setFilterSource(yb);
	            s.markChanged(34359738368L);
	        }
	        return undo;
	    }

	   
	    public static Change deleteRows(SheetModel s, int startRow, int count) {
	        if (s == null) return null;
	        FilterSource yb = ((PivotContainer) s).getFilterSource();
	        if (yb == null) return null;
	        // Deleting only rows after the filter leaves it alone and returns null.
	        if (startRow > yb.getEndRow()) return null;
	        UndoRecord undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	        int yStart = yb.getStartRow();
	        int yEnd = yb.getEndRow();
	        int endRow = startRow + count - 1;
	        FilterSource newYb = null;
	        // A deletion that starts above the header moves the range up only if it also ends
	        // above the header. One that reaches the header leaves newYb null, and the filter is
	        // removed.
	        if (startRow < yStart) {
	            if (endRow < yStart) {
	                yb.setStartRow(yStart - count);
	                yb.setEndRow(yEnd - count);
	                newYb = yb;
	            }
	        } else if (startRow == yStart) {
	            newYb = null;
	        } else if (endRow < yEnd) {
	            yb.setEndRow(yEnd - count);
	            newYb = yb;
	        } else {
	            yb.setEndRow(startRow - 1);
	            newYb = yb;
	        }
	        if (newYb == null) {
	            ((PivotContainer) s).setFilterSource(null);
	            // The undo record is flagged as a removal, and rows yStart through yEnd are
	            // unhidden and recoloured by clearRows.
	            undo.markRemoved();
	            clearRows(s, yStart, yEnd - yStart);
	        } else {
	            ((PivotContainer) s).setFilterSource(newYb);
	            s.markChanged(34359738368L);
	            // The surviving filter's stored row lists are adjusted by the same deletion.
	            shiftStylesAfterDelete(s, startRow, count);
	        }
	        return undo;
	    }

	    public static void clearRows(SheetModel s, int startRow, int count) {
	        if (s == null) return;
	        Workbook db = s.getWorkbook();
	        if (db == null) return;
	        CellData cd = db.getCellData(s.getSheetId());
	        if (cd == null) return;
	        // count is turned into the last row and the loop includes it, so callers pass end
	        // minus start to cover both ends.
	        count += startRow;
	        for (int i = startRow; i <= count; i++) {
	            s.setRowHidden(i, false);
	            s.setRowColor(i, Color.black);
	        }
	        // The same three slots under key 216 are cleared here through the sheet's CellData.
	        cd.setValue(216, 2, null);
	        cd.setValue(216, 1, null);
	        cd.setValue(216, 0, null);
	    }

	    
	    public static void shiftStylesAfterDelete(SheetModel s, int startRow, int count) {
	        if (s == null) return;
	        Workbook db = s.getWorkbook();
	        if (db == null) return;
	        int at = s.getSheetIndex();
	        // Slots 0 and 2 are lists of row indices, while slot 1 is a two-element first and last
	        // row pair.
	        db.setSheetProperty(at, 216, 0, adjustIndexArrayOnDelete(db.getSheetProperty(at, 216, 0), startRow, count));
	        db.setSheetProperty(at, 216, 1, adjustSpanPair(db.getSheetProperty(at, 216, 1), startRow, count));
	        db.setSheetProperty(at, 216, 2, adjustIndexArrayOnDelete(db.getSheetProperty(at, 216, 2), startRow, count));
	    }

	    public static int[] adjustSpanPair(Object obj, int startRow, int count) {
	        // Anything that is not an int[] of length two yields null; otherwise the pair is
	        // changed in place.
	        if (!(obj instanceof int[])) return null;
	        int[] a = (int[]) obj;
	        if (a.length != 2) return null;
	        // Example with pair {5, 10}: deleting rows 7 and 8 gives {5, 8}; rows 3 to 7 give {3,
	        // 5}; rows 2 and 3 give {3, 8}. Rows 4 to 12 swallow the whole pair, and null is
	        // returned.
	        int endRow = startRow + count - 1;
	        if (a[0] < startRow) {
	            if (a[1] <= endRow) {
	                a[1] = startRow - 1;
	            } else {
	                a[1] = a[1] - count;
	            }
	        } else if (a[0] > endRow) {
	            a[0] -= count;
	            a[1] -= count;
	        } else if (a[1] <= endRow) {
	            return null;
	        } else {
	            a[0] = startRow;
	            a[1] -= count;
	        }
	        return a;
	    }

	    public static int[] adjustIndexArrayOnDelete(Object obj, int startRow, int count) {
	        if (!(obj instanceof int[])) return null;
	        int[] a = (int[]) obj;
	        if (a.length > 0) {
	            int endRow = startRow + count - 1;
	            int e = a.length;
	            while (e-- > 0) {
	                // Rows before the deletion keep their index. Deleted rows are marked -1, and
	                // later rows move up by count. So {2, 7, 9} with startRow 7 and count 2
	                // becomes {2, -1, 7} and then {2, 7}.
	                if (a[e] < startRow) continue;
	                if (a[e] >= startRow && a[e] <= endRow) {
	                    a[e] = -1;
	                } else {
	                    a[e] -= count;
	                }
	            }
	        }
	        return compactIndexArray(a);
	    }

	    public static int[] compactIndexArray(int[] src) {
	        int numRm = 0;
	        int e = src.length;
	        while (e-- > 0) {
	            if (src[e] == -1) {
	                ++numRm;
	            }
	        }
	        // When every entry is -1, or the array is empty, the result is null instead of an
	        // empty array.
	        if (numRm == src.length) {
	            return null;
	        }
	        // With nothing removed the same array is returned; otherwise a shorter copy keeps the
	        // remaining order.
	        if (numRm == 0) {
	            return src;
	        }
	        int[] a = new int[src.length - numRm];
	        int j = 0;
	        for (int i = 0; i < src.length; i++) {
	            if (src[i] == -1) continue;
	            a[j++] = src[i];
	        }
	        return a;
	    }

	    
	    public static Change deleteColumns(SheetModel s, int startCol, int count) {
	        if (s == null) return null;
	        FilterSource yb = s.getFilterSource();
	        if (yb == null) return null;
	        int yStart = yb.getStartCol();
	        int yEnd = yb.getEndCol();
	        int endCol = startCol + count - 1;
	        // Deleting every filter column removes the filter and clears its rows, and null is
	        // returned, so no undo record is made in this case.
	        if (startCol <= yStart && endCol >= yEnd) {
	            s.setFilterSource(null);
	            IndexRange el = yb.getRowRange();
	            clearRows(s, el.getStart(), el.getEnd() - el.getStart());
	            return null;
	        }
	        // A deletion wholly left of the filter moves the range left by count.
	        if (endCol < yStart) {
	            UndoRecord undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	            yb.setStartCol(yb.getStartCol() - count);
	            yb.setEndCol(yb.getEndCol() - count);
	            s.setFilterSource(yb);
	            s.markChanged(34359738368L);
	            return undo;
	        }
	        // This branch covers a deletion that starts inside the range or covers its first
	        // column.
	        if (startCol >= yStart && startCol <= yEnd || yStart >= startCol && yStart <= endCol) {
	            AutoFilter yc = yb.getAutoFilter();
	            if (yc == null) {
	                yc = new AutoFilter();
	                yb.setAutoFilter(yc);
	            }
	            yc.keepSelection = true;
	            int restOff = 1;
	            // A deletion reaching past the last filter column is clipped to end there. restOff
	            // 0 then stops anything being copied from after it.
	            if (startCol + count > yEnd) {
	                count = yEnd - startCol + 1;
	                restOff = 0;
	            }
	            FilterCriteria[] criteria = ((FilterRange) yb).getCriteria();
	            int[] indices = yb.getColumnFlags();
	            int newLen = criteria.length - count;
	            int relStart = startCol - yStart;
	            int relEnd = relStart + count;
	            int lenFromEnd = criteria.length - relEnd;
	            // A deletion starting left of the filter leaves a negative relStart. Example:
	            // filter columns 5 to 9 with four columns deleted from 3 give newLen 1, relStart
	            // -2 and relEnd 2; newLen becomes 3 and relStart 0. The range moves to 3 to 7 and
	            // count drops to 2, so criteria 2 to 4 end up over columns 3 to 5.
	            if (relStart < 0) {
	                newLen -= relStart;
	                relStart = 0;
	            }
	            UndoRecord undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	            boolean hit = false;
	            // The deleted criteria are reset and their flags zeroed; hit records whether any
	            // deleted column had a flag above 0.
	            for (int i = relStart; i < relEnd; i++) {
	                criteria[i] = new FilterCriteria();
	                if (!hit && indices[i] > 0) {
	                    hit = true;
	                }
	                indices[i] = 0;
	            }
	            if (startCol < yStart) {
	                int off = yStart - startCol;
	                yb.setStartCol(yb.getStartCol() - off);
	                yb.setEndCol(yb.getEndCol() - off);
	                ((PivotContainer) s).filterSource = yb;
	                count -= off;
	            }
	            FilterCriteria[] newCriteria = new FilterCriteria[newLen];
	            if (restOff != 0) {
	                System.arraycopy(criteria, relEnd, newCriteria, relStart, lenFromEnd);
	            }
	            System.arraycopy(criteria, 0, newCriteria, 0, relStart);
	            int[] newIndices = new int[newLen];
	            System.arraycopy(indices, 0, newIndices, 0, relStart);
	            if (restOff != 0) {
	                System.arraycopy(indices, relEnd, newIndices, relStart, lenFromEnd);
	            }
	            indices = newIndices;
	            yb.setEndCol(yb.getEndCol() - count);
	            yb.setCriteria(newCriteria);
	            yb.setColumnFlags(indices);
	            s.setFilterSource(yb);
	            // The selection is applied again only when a deleted column carried a flag.
	            if (hit) {
	                yc.applySelection(s, null, yb);
	            }
	            noOp();
	            s.markChanged(34359738368L);
	            yc.keepSelection = false;
	            return undo;
	        }
	        return null;
	    }

	    public static Change deleteRowsAt(SheetModel s, int startRow, int startCol, int rowCount, int colCount) {
	        if (s == null) return null;
	        FilterSource yb = s.getFilterSource();
	        if (yb == null) return null;
	        // The block's columns must overlap the filter columns. Row handling is left entirely
	        // to deleteRows.
	        if (yb.getStartCol() > startCol + colCount - 1 || startCol > yb.getEndCol()) {
	            return null;
	        }
	        return deleteRows(s, startRow, rowCount);
	    }

	    public static Change deleteColumnsAt(SheetModel s, int startRow, int startCol, int rowHeight, int colWidth) {
	        if (s == null) return null;
	        FilterSource yb = s.getFilterSource();
	        if (yb == null) return null;
	        int yStart = yb.getStartRow();
	        int yStartCol = yb.getStartCol();
	        int yEndCol = yb.getEndCol();
	        UndoRecord undo = null;
	        // A block holding the whole header is handled as a column deletion of colWidth
	        // columns.
	        if (ValueUtil.isContainedIn(yStart, yStartCol, 1, yEndCol - yStartCol + 1, startRow, startCol, rowHeight, colWidth)) {
	            return deleteColumns(s, startCol, colWidth);
	        } else {
	            // Otherwise the range moves left by colWidth only when the block's rows include
	            // the header row and the block lies wholly left of the filter; in every other case
	            // null is returned.
	            if (yStart <= startRow + rowHeight - 1 && yStart >= startRow && startCol + colWidth - 1 < yStartCol) {
	                undo = new UndoRecord(s, (FilterSource) ((BaseObject) yb).clone());
	                yb.setStartCol(yb.getStartCol() - colWidth);
	                yb.setEndCol(yb.getEndCol() - colWidth);
	                ((PivotContainer) s).setFilterSource(yb);
	                s.markChanged(34359738368L);
	            }
	            return undo;
	        }
	    }
	    
	    // 更新 FrameContext 的 span 记录
	    public static void updateSpanRecords(Workbook db, Vector tgt) {
	        if (tgt == null || db == null) return;
	        // Each record's first element is an int[] in which, going by its use here, index 2
	        // holds an id, index 3 a sheet id, index 4 a row and index 5 a column.
	        Object[][] an = db.getContext().spanRecords;
	        if (an == null || an.length == 0) return;
	        int e = tgt.size();
	        while (e-- > 0) {
	            // Each entry is {id, new position, old position}, with the row packed above the
	            // low 12 bits and the column in them. For example, 0x5003 gives row 5, column 3.
	            int[] t = (int[]) tgt.get(e);
	            int id = t[0];
	            int r1 = (t[1] & ~0xfff) >> 12;
	            int c1 = t[1] & 0x00000FFF;
	            int r2 = (t[2] & ~0xfff) >> 12;
	            int c2 = t[2] & 0x00000FFF;
	            for (int i = an.length; i-- > 0; ) {
	                int[] a = (int[]) an[i][0];
	                // A record moves only when its id matches and it sits at the old position; it
	                // is then given the new row and column.
	                if (a[2] == id && a[4] == r2 && a[5] == c2) {
	                    a[4] = r1;
	                    a[5] = c1;
	                }
	            }
	        }
	    }

	    public static Change shiftSpanRows(Workbook db, SheetModel s, int roff, int rlen) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        // Records on this sheet whose row is at or after roff move down by rlen. The
	        // ShiftResult is built on the first match, so null means no record moved.
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            if (a[4] >= roff) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[4] += rlen;
	            }
	        }
	        return sarc;
	    }

	    public static Change shiftSpanColumns(Workbook db, SheetModel s, int coff, int clen) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        // Column counterpart of shiftSpanRows: records at or after coff move right by clen.
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            if (a[5] >= coff) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[5] += clen;
	            }
	        }
	        return sarc;
	    }

	    public static Change shiftSpanRowsInBlock(Workbook db, SheetModel s, int startRow, int startCol, int rowCount, int colWidth) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            // Only records whose column lies in startCol to startCol + colWidth - 1 and whose
	            // row is at or after startRow move down by rowCount.
	            if (a[5] >= startCol && a[5] <= startCol + colWidth - 1 && a[4] >= startRow) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[4] += rowCount;
	            }
	        }
	        return sarc;
	    }

	    public static Change shiftSpanColumnsInBlock(Workbook db, SheetModel s, int startRow, int startCol, int rowCount, int colWidth) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            // Only records whose row lies in startRow to startRow + rowCount - 1 and whose
	            // column is at or after startCol move right by colWidth.
	            if (a[4] >= startRow && a[4] <= startRow + rowCount - 1 && a[5] >= startCol) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[5] += colWidth;
	            }
	        }
	        return sarc;
	    }

	    public static Change shrinkSpanRows(Workbook db, SheetModel s, int roff, int rlen) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            // The threshold is roff + rlen - 1. With roff 4 and rlen 3, records at row 6 or
	            // later move up by 3, so row 6 becomes 3.
	            if (a[4] >= roff + rlen - 1) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[4] -= rlen;
	            }
	        }
	        return sarc;
	    }

	    public static Change shrinkSpanColumns(Workbook db, SheetModel s, int coff, int clen) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            // Column counterpart of shrinkSpanRows: with coff 4 and clen 3, records at column
	            // 6 or later move left by 3.
	            if (a[5] >= coff + clen - 1) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[5] -= clen;
	            }
	        }
	        return sarc;
	    }

	    public static Change shrinkSpanRowsInBlock(Workbook db, SheetModel s, int startRow, int startCol, int rowCount, int colWidth) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            // Records must lie in the block's columns and at or after row startRow + rowCount
	            // - 1; they move up by rowCount.
	            if (a[5] >= startCol && a[5] <= startCol + colWidth - 1 && a[4] >= startRow + rowCount - 1) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[4] -= rowCount;
	            }
	        }
	        return sarc;
	    }

	    public static Change shrinkSpanColumnsInBlock(Workbook db, SheetModel s, int startRow, int startCol, int rowCount, int colWidth) {
	        Object[][] spans = db.getContext().spanRecords;
	        if (spans == null) return null;
	        int sid = s.getSheetId();
	        ShiftResult sarc = null;
	        for (int i = spans.length; i-- > 0; ) {
	            int[] a = (int[]) spans[i][0];
	            if (a[3] != sid) continue;
	            // Records must lie in the block's rows and at or after column startCol + colWidth
	            // - 1; they move left by colWidth.
	            if (a[4] >= startRow && a[4] <= startRow + rowCount - 1 && a[5] >= startCol + colWidth - 1) {
	                if (sarc == null) sarc = new ShiftResult(db, spans);
	                a[5] -= colWidth;
	            }
	        }
	        return sarc;
	    }
}
