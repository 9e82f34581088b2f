/*
 * Sorts the rows of a sheet range, or its columns when the settings say left to right, by up to
 * three key lines, and writes the reordered cells back with undo records. The entry points load
 * the sheet's stored sort settings and work out the range from the selection, merged areas, a
 * table or the current region. They then either show SortDialog, which reads labels and hands back
 * choices through the SheetStateAccessor methods, or go straight to applyFillState. applyFillState
 * runs computeFill: prepareSortRange snapshots key values, mergeSortIndexes orders slot indexes,
 * and writeSortedCells moves values, styles, heights, comments, hyperlinks, held objects and
 * invalid-data marks. computeFillExt and applyFillRange sort a CellData matrix through packed long
 * keys instead. Much of the working state is static or lives on INSTANCE, so one sort must finish
 * before the next begins.
 */
package app.overlay;

import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.SortComparator;
import app.ss.util.ValueUtil;
import app.common.value.WrappedValue;
import app.cell.IndexedRange;
import app.datasource.CellFilters;
import app.datasource.FilterItem;
import app.formula2.ReferenceInput;
import app.gui.dialog.sort.ExpandSelectionPrompt;
import app.chart.dialog.common.SortDialog;
import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaRefUtil;
import app.sheet.formula.CellStyleEntry;
import app.sheet.edit.DoorManager;
import app.sheet.edit.SheetShift;
import app.clip.paste.PasteHandler;
import app.view.events.SheetStateAccessor;
import app.sheet.pivot.layout.SheetHitUtil;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.input.SheetView;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.doors.FrameContext;
import emo.doors.RecordTable;
import emo.doors.undo.ChangeList;
import emo.doors.keys.TableKeys;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.PivotContainer;
import emo.sheet.StyleRegistry;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.CriteriaHelper;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.ss1.undo.FrameStateEdit;
import emo.ss1.undo.HeaderStyleEdit;
import emo.ss1.edit.RangeContentEdit;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.lists.BuiltInLists;

import java.util.HashMap;
import java.util.Vector;

/**
 * Implements the SheetStateAccessor callbacks that SortDialog uses to read range labels and flags
 * and to hand back the user's choices; those choices land in fillFlags, headerFlags and
 * pendingValues.
 */
public class AutoFillHandler implements SheetStateAccessor {
	/**
	 * Set by fillWithReverse and fillCommitted; createFillState turns it into the low bit of the
	 * settings flags (1 when false, 0 when true).
	 */
	private boolean reverse;
	/**
	 * True only while fillWithReverse or fillCommitted runs; fillFromCell and fillSingleCell then
	 * apply default settings at once instead of opening SortDialog, and ExpandSelectionPrompt is
	 * told about it.
	 */
	private boolean committing;
	/**
	 * Custom-order choice taken from headerFlags[0] by buildFillState; being static it carries
	 * over into every later createFillState call.
	 */
	private static int savedState;
	/**
	 * Settings loaded from the sheet or last built; the flag getters fall back to it when their
	 * arrays are null.
	 */
	private FillState currentFill;
	/**
	 * Left null before SortDialog opens; a non-null value afterwards means the dialog was
	 * confirmed. applyFillStateWith stores it as sheet attribute values and clears it.
	 */
	private Object[] pendingValues;
	/**
	 * Seven dialog values: [0], [2] and [4] are the three 1-based keys (0 for none), [1], [3] and
	 * [5] their directions (0 means ascending), [6] the header flag.
	 */
	private int[] fillFlags;
	/**
	 * Three dialog values: [0] the custom order, bit 1 of [1] the width matching, and in [2] bit 1
	 * case sensitivity and bit 2 the cleared left-to-right setting.
	 */
	private int[] headerFlags;
	/**
	 * Label lists handed to the dialog; sheetNames holds the sort-order list names built by
	 * getSortOrderNames.
	 */
	private String[] headerNames, rowNames, sheetNames;
	/**
	 * Deep copy of the selection taken before the dialog, so fillSingleCell can reselect it
	 * afterwards.
	 */
	private CellRange[] snapshot;
	/**
	 * The range being sorted; findFillStart, the header decisions and setExtendBlocked shift its
	 * start row.
	 */
	private CellRange currentRange;
	/**
	 * fullStep holds when the range is exactly unitStep rows high; extendBlocked true means the
	 * top unitStep rows are kept out of the sort as a header.
	 */
	private boolean fullStep, extendBlocked;
	/**
	 * One entry per visible line (slot) of the range, each holding that line's cells across the
	 * range; used by the matrix path and cleared after it.
	 */
	private static CellData[][] cellMatrix;
	// high 32 bits: index into cellMatrix, low 32 bits: original row or column
	private static long[] sortKeys;
	/**
	 * Per active key, the key cell's value for each slot, indexed [key][slot]; filled by
	 * prepareSortRange and dropped once the order is known.
	 */
	private static Object[][] sortValues;
	/**
	 * Sheet row (or column) of each slot, in sheet order.
	 */
	private static int[] positions;
	/**
	 * Slot indexes, permuted by mergeSortIndexes so that order[i] is the slot whose line lands on
	 * the i-th visible line.
	 */
	private static int[] order;
	/**
	 * One flag per row (or column) offset in the range; only the first line of each merged step is
	 * set, and true means the line is hidden and stays put.
	 */
	private boolean[] skipped;
	/**
	 * Number of keys in use (at most three); sortColumns holds their 0-based offsets inside the
	 * range and sortAscending their directions, in priority order.
	 */
	private int sortKeyCount;
	private int[] sortColumns = new int[3];
	private boolean[] sortAscending = new boolean[3];
	/**
	 * Shared by every sort; custom order, case sensitivity, direction and strictTypes are set on
	 * it before each run and are not reset afterwards.
	 */
	private static SortComparator comparator = new SortComparator();
	/**
	 * Bounds of the current run of equal keys while groupSortByKey or groupSortByThreeKeys scans
	 * sortKeys.
	 */
	private int runStart;
	private int runEnd;
	/**
	 * Code from CellArrayUtil.borderCode for the range's size; 50 or 30 makes a row sort carry row
	 * styles, 50 or 10 makes a column sort carry column styles.
	 */
	private int borderCode = -1;
	/**
	 * Single shared handler that every static entry point works through.
	 */
	public static AutoFillHandler INSTANCE = new AutoFillHandler();
	/** The handler under the name the formula filler uses. */
	public static final AutoFillHandler shared = INSTANCE;
	/** The outline each sheet shows around its marked data range. */
	private final java.util.HashMap<SheetModel, CellBorderStyle> markedRanges = new java.util.HashMap<>();

	/** Shows (or with an inactive style, drops) the outline of a marked range on the sheet. */
	public void apply(SheetModel sheet, CellBorderStyle style) {
		if (style.isActive()) {
			markedRanges.put(sheet, style);
		} else {
			markedRanges.remove(sheet);
		}
		// Set whether the style was stored or removed, so a dropped outline is redrawn away as
		// well.
		sheet.setRepaintPending(true);
	}

	/**
	 * Null when no outline is stored for the sheet.
	 */
	public CellBorderStyle getMarkedRange(SheetModel sheet) {
		return markedRanges.get(sheet);
	}
	/**
	 * Set by checkDoorSpans: colStep is the row count of the merged areas tiling the range and
	 * steps the row loops, rowStep their column count and steps the column loops; both are 1
	 * without merges.
	 */
	private static int colStep;
	private static int rowStep;
	/**
	 * Height of the header band: 1 by default, raised by intersectRange to the tallest merged area
	 * crossing the top row, and 0 when the header sits just above the range or the range is a
	 * table.
	 */
	private int unitStep = 1;
	/**
	 * Table found at the start cell by fillFromCell, or set through setTable; when present its
	 * body replaces the computed range.
	 */
	private SheetTableView table;

	/**
	 * Runs the interactive flow; committing keeps whatever value it has, so normally SortDialog
	 * opens.
	 */
	public static void fill(SheetView view) {
		AutoFillHandler.INSTANCE.doAutoFill(view);
	}

	public static void fillWithReverse(SheetView view, boolean reverse) {
		// The flags are set on the shared instance before the run and committing is reset
		// afterwards, so settings are applied without a dialog only during this call.
		AutoFillHandler.INSTANCE.reverse = reverse;
		AutoFillHandler.INSTANCE.committing = true;
		AutoFillHandler.INSTANCE.doAutoFill(view);
		AutoFillHandler.INSTANCE.committing = false;
		// Afterwards the three entries under the sheet's stored settings id are cleared.
		releaseFillState(view.getWorkbook());
	}

	/**
	 * Does nothing when there is no active sheet or no settings id stored at attribute (210, 8).
	 */
	private static void releaseFillState(Workbook sheetKit) {
		SheetModel activeSheet = sheetKit.getActiveSheet();
		if (activeSheet == null) {
			return;
		}
		int doorAttr = activeSheet.getSheetId();
		// Attribute (210, 8) holds an int array whose first element is the id applyFillStateWith
		// stored the settings values under.
		int[] headerIds = sheetKit.getAttribute(doorAttr, 210, 8);
		if (headerIds == null) {
			return;
		}
		int flagId = headerIds[0];
		sheetKit.setAttribute(doorAttr, flagId, 0, null);
		sheetKit.setAttribute(doorAttr, flagId, 1, null);
		sheetKit.setAttribute(doorAttr, flagId, 2, null);
	}

	private void doAutoFill(SheetView view) {
		SheetModel sheet = view.getWorkbook().getActiveSheet();
		// Any pending paste is cancelled before the selection is read.
		PasteHandler.cancelPaste(view.getAppContext());
		if (sheet != null) {
			Vector ranges = sheet.getSelectedRanges();
			if (ranges == null) {
				return;
			}
			// Settings are loaded before any dialog so the flag getters start from the stored
			// values.
			loadFillState(sheet);
			view.getWorkbook().getObjectManager().clearSelection();
			unitStep = 1;
			// A single cell, or a selection that is exactly one merged area, is grown into a data
			// region by fillSingleRange; any other selection is sorted as selected by
			// fillSingleCell.
			if (isRepeatFill(sheet, ranges)) {
				fillSingleRange(view, sheet, ranges);
			} else {
				fillSingleCell(view, sheet, ranges);
			}
		}
	}

	/**
	 * Without stored settings it uses zeroed arrays of length 3 and 7; buildFillState accepts only
	 * a seven-entry fillFlags.
	 */
	private void loadFillState(SheetModel sheet) {
		Workbook sheetKit = sheet.getWorkbook();
		Object flagId = sheetKit.getAttribute(sheet.getSheetId(), 210, 8);
		if (flagId instanceof int[]) {
			currentFill = FillState.load(sheet.getAttributeStore(), ((int[]) flagId)[0]);
			headerFlags = currentFill.getHeaderFlags();
			fillFlags = currentFill.getFillFlags();
		} else {
			currentFill = null;
			headerFlags = new int[3];
			fillFlags = new int[7];
		}
	}

	/**
	 * True for a one-cell selection or one that covers exactly a merged area; the first merged
	 * area sharing the selection's top-left corner decides, and a selection of more than one range
	 * gives false.
	 */
	private boolean isRepeatFill(SheetModel sheet, Vector ranges) {
		if (ranges != null && ranges.size() <= 1) {
			CellRange frontier = (CellRange) ranges.get(0);
			int startRow = frontier.getStartRow();
			int startCol = frontier.getStartColumn();
			if (startRow == frontier.getEndRow() && startCol == frontier.getEndColumn()) {
				return true;
			}
			Vector bounds = sheet.getMergedRanges();
			if (bounds == null || bounds.size() == 0) {
				return false;
			}
			int i = bounds.size();
			while (--i >= 0) {
				CellRange sr = (CellRange) bounds.get(i);
				if (sr.getStartRow() == startRow && sr.getStartColumn() == startCol) {
					if (sr.getEndRow() == frontier.getEndRow() && sr.getEndColumn() == frontier.getEndColumn()) {
						return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Records undo and posts the edit, since resync is true.
	 */
	public void applyFillState(SheetModel sheet, FillState frontier) {
		applyFillStateWith(sheet, frontier, true);
	}

	/**
	 * Unpacks the settings, sorts, then stores the filter item's state and any dialog values;
	 * nothing after the sort runs when computeFill returns false.
	 */
	public void applyFillStateWith(SheetModel sheet, FillState frontier, boolean resync) {
		SortComparator.setCollation(frontier.getCollation());
		int[] keys = new int[3];
		keys[0] = frontier.getFirstKey();
		keys[1] = frontier.getSecondKey();
		keys[2] = frontier.getThirdKey();
		boolean[] directions = new boolean[3];
		directions[0] = frontier.isFirstAscending();
		directions[1] = frontier.isSecondAscending();
		directions[2] = frontier.isThirdAscending();
		int startRow = frontier.row;
		int startCol = frontier.column;
		int rowCount = frontier.rowCount;
		int colCount = frontier.columnCount;
		int keyOrder = frontier.getCustomOrder();
		// The case-sensitivity setting travels in the parameter named ascending; verticalFill
		// (sorting rows) is the opposite of left to right.
		boolean ascending = frontier.isCaseSensitive();
		boolean verticalFill = !frontier.isLeftToRight();
		if (!computeFill(sheet, startRow, startCol, rowCount, colCount, keys, directions, keyOrder, ascending, verticalFill, resync)) {
			return;
		}
		// The filter item whose area holds the range's top-left cell takes the settings.
		updateFilterItem(sheet, startRow, startCol, rowCount, colCount, frontier);
		if (pendingValues != null) {
			Workbook sheetKit = sheet.getWorkbook();
			int sheetId = sheet.getSheetId();
			// An existing settings id is reused; otherwise a new id is created and recorded at
			// attribute (210, 8) so loadFillState finds it next time.
			Object flags = sheetKit.getAttribute(sheetId, 210, 8);
			if (flags != null) {
				int stateId = ((int[]) flags)[0];
				sheetKit.setAttributeValues(sheetId, stateId, pendingValues);
			} else {
				int stateId = sheetKit.addAttributeValues(sheetId, pendingValues);
				sheetKit.setAttribute(sheetId, 210, 8, new int[]{stateId});
			}
			pendingValues = null;
		}
	}

	/**
	 * Clamps the range, picks the active keys, gathers key values, orders the slots, writes the
	 * cells and broadcasts a 'P' message; returns false when nothing can be sorted.
	 */
	private boolean computeFill(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, int[] keys, boolean[] dir, int keyOrder,
			boolean ascending, boolean verticalFill, boolean resync) {
		// A positive keyOrder selects a custom list order; otherwise the comparator falls back to
		// plain value order.
		if (keyOrder > 0) {
			comparator.setCustomOrder(sheet.getControl().getContext(), keyOrder);
		} else {
			comparator.customOrder = false;
		}
		comparator.setCaseSensitive(ascending);
		comparator.strictTypes = true;
		borderCode = CellArrayUtil.borderCode(rowCount, colCount);
		int endRow = startRow + rowCount - 1;
		int endCol = startCol + colCount - 1;
		int maxCol = sheet.getMaxColumnCount() - 1;
		int maxRow = sheet.getMaxRowCount() - 1;
		// The end is clamped to the sheet's last row; e.g. with 100 rows, start 95 and count 10
		// give end 99 and rowCount 5.
		if (endRow >= maxRow) {
			endRow = maxRow;
			if (startRow > endRow) {
				return false;
			}
			rowCount = endRow - startRow + 1;
		}
		if (endCol >= maxCol) {
			endCol = maxCol;
			if (startCol > endCol) {
				return false;
			}
			colCount = endCol - startCol + 1;
		}
		// valueCount is the number of cells across one line (columns when sorting rows); a key
		// beyond it is dropped, e.g. key 5 in a three-column range becomes 0.
		int valueCount = colCount;
		if (!verticalFill) {
			valueCount = rowCount;
		}
		if (valueCount == 0) {
			return false;
		}
		if (valueCount < keys[0]) {
			keys[0] = 0;
		}
		if (valueCount < keys[1]) {
			keys[1] = 0;
		}
		if (valueCount < keys[2]) {
			keys[2] = 0;
		}
		sortKeyCount = 0;
		// Active keys are packed in priority order; keys {0, 2, 3} give sortColumns {1, 2} and
		// sortKeyCount 2.
		for (int i = 0; i < 3; ++i) {
			if (keys[i] <= 0) {
				continue;
			}
			sortColumns[sortKeyCount] = keys[i] - 1;
			sortAscending[sortKeyCount] = dir[i];
			++sortKeyCount;
		}
		// Sized per key here; prepareSortRange allocates and fills each inner array.
		sortValues = new Object[sortKeyCount][];
		if (!prepareSortRange(sheet, startRow, startCol, rowCount, colCount, verticalFill, keys[0], keys[1], keys[2])) {
			return false;
		}
		if (order.length == 0) {
			return false;
		}
		// With resync false nothing is recorded for undo or posted.
		ChangeList list = null;
		if (resync) {
			list = new ChangeList();
		}
		Workbook sheetKit = sheet.getWorkbook();
		FrameContext frameContext = sheetKit.getFrame();
		// The frame's tracked state goes in first so undo restores it around the content edit.
		if (frameContext.trackedState != null && list != null) {
			list.addEdit(new FrameStateEdit(sheetKit, frameContext.trackedState));
		}
		HashMap tokenMap = new HashMap<>();
		if (order != null) {
			int len = order.length;
			int[] tmp = new int[len];
			// mergeSortIndexes alternates between order and tmp, so tmp starts as a copy; the
			// sorted result ends in order.
			sortIndexes(0, len, tmp);
			sortValues = null;
			// compareRows leaves secondaryPass set, so it is cleared before the cells are written.
			SortComparator.secondaryPass = false;
			if (list != null) {
				// Recorded before writeSortedCells so the edit captures the range's contents
				// before they move.
				list.addEdit(new RangeContentEdit(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1));
			}
			writeSortedCells(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, verticalFill, tokenMap, list);
		}
		if (list != null) {
			list.end();
			EmbedSSUtil.postEdit(list, sheetKit, "\u6392\u5e8f");
		}
		Vector ranges = new Vector<>(1);
		ranges.add(new CellRange(startRow, startCol, endRow, endCol));
		StringBuilder buffer = new StringBuilder();
		// Nine characters: each key as a char followed by "0" for ascending or "1", then keyOrder
		// as a char, "0" when case sensitive, and "0" when sorting rows; e.g. key 2 alone,
		// ascending, no custom order, case insensitive, rows gives char 2, "0", char 0, "0", char
		// 0, "0", char 0, "1", "0".
		buffer.append((char) keys[0]).append(dir[0] ? "0" : "1").append((char) keys[1]).append(dir[1] ? "0" : "1").append((char) keys[2])
				.append(dir[2] ? "0" : "1").append((char) keyOrder).append(ascending ? "0" : "1").append(verticalFill ? "0" : "1");
		ShareMessages.sendIntMessage(sheetKit, String.valueOf('P'), new int[]{sheet.getSheetId()}, ranges, buffer.toString(), null);
		// The static working arrays are released so later calls start clean.
		positions = null;
		order = null;
		skipped = null;
		return true;
	}

	/**
	 * Matrix variant: keys are 1-based offsets across a line, each with its own direction; the
	 * range is clamped as in computeFill.
	 */
	private boolean computeFillExt(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, int keyCol, boolean keyAsc, int sortCol2,
			boolean sortAsc2, int sortCol3, boolean sortAsc3, int keyOrder, boolean ascending, boolean verticalFill, boolean resync) {
		if (keyOrder > 0) {
			comparator.setCustomOrder(sheet.getControl().getContext(), keyOrder);
		} else {
			comparator.customOrder = false;
		}
		comparator.setCaseSensitive(ascending);
		borderCode = CellArrayUtil.borderCode(rowCount, colCount);
		int endRow = startRow + rowCount - 1;
		int endCol = startCol + colCount - 1;
		int maxCol = sheet.getMaxColumnCount() - 1;
		int maxRow = sheet.getMaxRowCount() - 1;
		if (endRow >= maxRow) {
			endRow = maxRow;
			if (startRow > endRow) {
				return false;
			}
			rowCount = endRow - startRow + 1;
		}
		if (endCol >= maxCol) {
			endCol = maxCol;
			if (startCol > endCol) {
				return false;
			}
			colCount = endCol - startCol + 1;
		}
		// Set before buildCellMatrix because a custom order sorts the first key inside
		// collectSortKeysBody, which reads this direction.
		comparator.ascending = keyAsc;
		if (buildCellMatrix(sheet, startRow, startCol, rowCount, colCount, verticalFill, keyCol, sortCol2, sortCol3) == null) {
			return false;
		}
		if (cellMatrix.length == 0) {
			return false;
		}
		int valueCount = cellMatrix[0].length;
		if (valueCount == 0) {
			return false;
		}
		if (valueCount < keyCol) {
			keyCol = 0;
		}
		if (valueCount < sortCol2) {
			sortCol2 = 0;
		}
		if (valueCount < sortCol3) {
			sortCol3 = 0;
		}
		ChangeList list = null;
		if (resync) {
			list = new ChangeList();
		}
		Workbook sheetKit = sheet.getWorkbook();
		FrameContext frameContext = sheetKit.getFrame();
		if (frameContext.trackedState != null && list != null) {
			list.addEdit(new FrameStateEdit(sheetKit, frameContext.trackedState));
		}
		HashMap tokenMap = new HashMap<>();
		if (cellMatrix != null) {
			int len = cellMatrix.length;
			long[] tmp = new long[sortKeys.length];
			// The first key is sorted here only without a custom order; with one,
			// collectSortKeysBody has already placed the keys.
			if (keyCol > 0 && !comparator.customOrder) {
				seedSortKeys(keyCol, keyAsc, len, tmp);
			}
			// Later keys only reorder runs that tie on the earlier keys, and the comparator is
			// told this is a secondary pass.
			SortComparator.secondaryPass = true;
			if (sortCol2 > 0) {
				comparator.ascending = sortAsc2;
				groupSortByKey(keyCol, sortCol2, sortAsc2, len, tmp);
			}
			if (sortCol3 > 0) {
				comparator.ascending = sortAsc3;
				groupSortByThreeKeys(keyCol, sortCol2, sortCol3, sortAsc3, len, tmp);
			}
			SortComparator.secondaryPass = false;
			if (list != null) {
				list.addEdit(new RangeContentEdit(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1));
			}
			writeFilledCells(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, verticalFill, tokenMap, list);
		}
		if (list != null) {
			list.end();
			EmbedSSUtil.postEdit(list, sheetKit, "\u6392\u5e8f");
		}
		Vector ranges = new Vector<>(1);
		ranges.add(new CellRange(startRow, startCol, endRow, endCol));
		StringBuilder buffer = new StringBuilder();
		buffer.append((char) keyCol).append(keyAsc ? "0" : "1").append((char) sortCol2).append(sortAsc2 ? "0" : "1").append((char) sortCol3).append(sortAsc3 ? "0" : "1")
				.append((char) keyOrder).append(ascending ? "0" : "1").append(verticalFill ? "0" : "1");
		ShareMessages.sendIntMessage(sheetKit, String.valueOf('P'), new int[]{sheet.getSheetId()}, ranges, buffer.toString(), null);
		// Recalculates the full range after the writes.
		RecalcEngine.recalcRange(sheetKit, sheet, startRow, startCol, endRow, endCol);
		cellMatrix = null;
		skipped = null;
		return true;
	}

	/**
	 * Same matrix sort as computeFillExt but without clamping to the sheet size and without a 'P'
	 * message; the passes for second and third keys return early when those keys are 0.
	 */
	public void applyFillRange(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, int keyCol, boolean keyAsc, int sortCol2,
			boolean sortAsc2, int sortCol3, boolean sortAsc3, int keyOrder, boolean ascending, boolean verticalFill) {
		if (keyOrder > 0) {
			comparator.setCustomOrder(sheet.getControl().getContext(), keyOrder);
		} else {
			comparator.customOrder = false;
		}
		comparator.setCaseSensitive(ascending);
		int endRow = startRow + rowCount - 1;
		int endCol = startCol + colCount - 1;
		comparator.ascending = keyAsc;
		if (buildCellMatrix(sheet, startRow, startCol, rowCount, colCount, verticalFill, keyCol, sortCol2, sortCol3) == null) {
			return;
		}
		ChangeList list = new ChangeList();
		Workbook sheetKit = sheet.getWorkbook();
		FrameContext frameContext = sheetKit.getFrame();
		if (frameContext.trackedState != null) {
			list.addEdit(new FrameStateEdit(sheetKit, frameContext.trackedState));
		}
		int len = cellMatrix.length;
		long[] tmp = new long[sortKeys.length];
		if (!comparator.customOrder) {
			seedSortKeys(keyCol, keyAsc, len, tmp);
		}
		comparator.ascending = sortAsc2;
		SortComparator.secondaryPass = true;
		groupSortByKey(keyCol, sortCol2, sortAsc2, len, tmp);
		comparator.ascending = sortAsc3;
		groupSortByThreeKeys(keyCol, sortCol2, sortCol3, sortAsc3, len, tmp);
		SortComparator.secondaryPass = false;
		writeFilledCells(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, verticalFill, new HashMap<>(), list);
		RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, startRow, startCol, endRow, endCol);
	}

	/**
	 * Does nothing when the sheet has no filters or none covers the range's top-left cell.
	 */
	private void updateFilterItem(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, FillState fillState) {
		CellFilters filters = CellFilters.load(sheet.getWorkbook(), sheet, false);
		if (filters == null) {
			return;
		}
		FilterItem filter = filters.findItemAt(startRow, startCol);
		if (filter != null) {
			filter.setSortState(fillState);
			filters.persistItem(filter, filters.indexOf(filter));
		}
	}

	/**
	 * Adjusts a moved cell's value: a formula is recorded in tokenMap under srcCol << 16 | srcRow
	 * (row 5, column 3 gives 196613) and gets its references shifted; an IndexedRange queues {id,
	 * dstRow << 12 | dstCol, srcRow << 12 | srcCol} (row 2, column 7 packs to 8199); an
	 * ObjectValue is moved to the target cell.
	 */
	private Object applyCellValue(SheetModel sheet, Object cellObj, Vector refChanges, int srcRow, int srcCol, int dstRow, int dstCol, HashMap tokenMap) {
		if (cellObj instanceof Formula) {
			if (tokenMap != null) {
				int flatKey = srcCol << 16 | srcRow;
				tokenMap.put(IntKeys.valueOf(flatKey), cellObj);
			}
			cellObj = offsetFormula(sheet, (Formula) cellObj, dstRow, dstCol, srcRow, srcCol);
		} else if (cellObj instanceof IndexedRange) {
			int packedLeft = dstRow << 12 | dstCol;
			int packedRight = srcRow << 12 | srcCol;
			refChanges.add(new int[]{((IndexedRange) cellObj).getId(), packedLeft, packedRight});
		} else if (cellObj instanceof ObjectValue) {
			sheet.getObjectManager().moveObject((ObjectValue) cellObj, dstRow, dstCol);
		}
		return cellObj;
	}

	/** The object the cell holds beside its value (null for a chart that is the cell's value itself). */
	private static Object heldObject(SheetModel sheet, int row, int col) {
		// Identity with the cell value means the object is the value itself, which already travels
		// with the cell data.
		Object o = sheet.getCellObject(row, col);
		return o == sheet.getCellValue(row, col) ? null : o;
	}

	/** Puts the objects on the cells of the lines to (width cells across from across), as writeSortedCells orders them. */
	private static boolean placeObjects(SheetModel sheet, Object[] objects, int[] to, int across, int width, boolean verticalFill) {
		// Entry i belongs to line to[i / width] at offset across + i % width; with width 3, entry
		// 4 goes to line to[1], offset across + 1. Returns true so undo and redo can chain it.
		for (int i = 0; i < objects.length; i++) {
			sheet.setCellObject(verticalFill ? to[i / width] : across + i % width, verticalFill ? across + i % width : to[i / width], objects[i]);
		}
		return true;
	}

	/**
	 * Writes the sorted order kept in order and positions back to the sheet, line by line,
	 * carrying along the cells' attachments, styles and heights, and adds each step to changes
	 * when it is non-null.
	 */
	private void writeSortedCells(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, boolean verticalFill, HashMap tokenMap,
			ChangeList changes) {
		StyleTable styleManager = sheet.getWorkbook().getStyleTable();
		Vector ranges = new Vector<>();
		int valueCount = order.length;
		CellData[] values = new CellData[valueCount];
		int baseState = sheet.getSheetStyle();
		// the cells' comments go with their rows (columns): the line of slot order[i] lands on the
		// i-th line not skipped, as the passes below move the cells
		int[] from = new int[valueCount], to = new int[valueCount];
		// Pairs each source line with its target; e.g. rows 10 to 13 with row 11 hidden, positions
		// {10, 12, 13} and order {2, 0, 1} give from {13, 10, 12} and to {10, 12, 13}.
		for (int line = verticalFill ? startRow : startCol, i = 0; line <= (verticalFill ? endRow : endCol) && i < valueCount; line += verticalFill ? colStep : rowStep) {
			if (!skipped[line - (verticalFill ? startRow : startCol)]) {
				from[i] = positions[order[i]];
				to[i++] = line;
			}
		}
		if (sheet.getObjectLayer() != null) {
			// The object layer moves the comments between the line pairs within the range's
			// perpendicular bounds and returns the change for undo.
			emo.doors.undo.Change comments = sheet.getObjectLayer().followSort(sheet, from, to, verticalFill, verticalFill ? startCol : startRow, verticalFill ? endCol : endRow);
			if (changes != null) {
				changes.addEdit(comments);
			}
		}
		// the cells' hyperlinks go with their lines too (the sort's RangeContentEdit keeps them for undo)
		int across = verticalFill ? startCol : startRow, width = (verticalFill ? endCol : endRow) - across + 1;
		// Every hyperlink is read before any is written, so an early write cannot overwrite a link
		// still to be read.
		app.ss.util.mark.LineBreakMark[] links = new app.ss.util.mark.LineBreakMark[valueCount * width];
		for (int i = 0; i < links.length; i++) {
			links[i] = verticalFill ? sheet.getHyperlink(from[i / width], across + i % width) : sheet.getHyperlink(across + i % width, from[i / width]);
		}
		for (int i = 0; i < links.length; i++) {
			sheet.setHyperlink(verticalFill ? to[i / width] : across + i % width, verticalFill ? across + i % width : to[i / width], links[i], 1);
		}
		// and the objects their cells hold (a chart put in a cell; one that is the cell's value goes with it), put back by undo
		Object[] held = new Object[links.length], were = new Object[links.length];
		for (int i = 0; i < held.length; i++) {
			held[i] = heldObject(sheet, verticalFill ? from[i / width] : across + i % width, verticalFill ? across + i % width : from[i / width]);
			were[i] = heldObject(sheet, verticalFill ? to[i / width] : across + i % width, verticalFill ? across + i % width : to[i / width]);
		}
		emo.doors.undo.Change objects = new emo.doors.undo.Change() {
			@Override
			public boolean undo() {
				return super.undo() && placeObjects(sheet, were, to, across, width, verticalFill);
			}

			@Override
			public boolean redo() {
				return super.redo() && placeObjects(sheet, held, to, across, width, verticalFill);
			}
		};
		// The objects are placed now; the Change only records how to redo or undo it.
		placeObjects(sheet, held, to, across, width, verticalFill);
		if (changes != null) {
			changes.addEdit(objects);
		}
		// and the invalid-data circles of their cells, put back by undo
		if (sheet instanceof PivotContainer && ((PivotContainer) sheet).getInvalidCellMarks().cells != null) {
			app.marks.ListHolder marks = ((PivotContainer) sheet).getInvalidCellMarks();
			int[][] before = marks.cells, after = new int[before.length][];
			for (int k = 0; k < before.length; k++) {
				int[] c = after[k] = before[k];
				for (int i = 0; i < valueCount && (verticalFill ? c[1] : c[0]) >= across && (verticalFill ? c[1] : c[0]) < across + width; i++) {
					if (from[i] == (verticalFill ? c[0] : c[1])) {
						after[k] = verticalFill ? new int[] {to[i], c[1]} : new int[] {c[0], to[i]};
						break;
					}
				}
			}
			marks.cells = after;
			if (changes != null) {
				changes.addEdit(new emo.doors.undo.Change() {
					@Override
					public boolean undo() {
						if (!super.undo()) {
							return false;
						}
						marks.cells = before;
						return true;
					}

					@Override
					public boolean redo() {
						if (!super.redo()) {
							return false;
						}
						marks.cells = after;
						return true;
					}
				});
			}
		}
		// Each column takes two passes: the first reads every source cell and settles its style,
		// the second writes. Writing during the first pass would overwrite rows not yet read.
		if (verticalFill) {
			boolean weightedFill = false;
			// With border code 50 or 30 the source rows' styles are carried to the target rows;
			// otherwise a cell without its own style borrows one from its row, column or sheet.
			if (borderCode == 50 || borderCode == 30) {
				weightedFill = true;
			}
			int[] savedStyles = null;
			// Source row heights are taken in the first column and compared in the last one, after
			// every cell of the row is written.
			int[] savedHeights = new int[valueCount];
			if (weightedFill) {
				savedStyles = new int[valueCount];
			}
			for (int col = startCol; col <= endCol; ++col) {
				int vIdx = 0;
				boolean first = col == startCol;
				boolean last = col == endCol;
				int columnState = sheet.getColumnStyle(col);
				for (int destRow = startRow; destRow <= endRow; destRow += colStep) {
					if (!skipped[destRow - startRow]) {
						int srcRow = positions[order[vIdx]];
						// A line that stays in place is skipped in both passes.
						if (srcRow != destRow) {
							values[vIdx] = sheet.getCellData(srcRow, col);
							if (first) {
								savedHeights[vIdx] = sheet.getRowHeight(srcRow);
							}
							int srcStyle = sheet.getStyleIndex(srcRow, col);
							int destStyle = sheet.getStyleIndex(destRow, col);
							int newState = srcStyle;
							if (weightedFill) {
								if (first) {
									savedStyles[vIdx] = sheet.getRowStyle(srcRow);
								}
							} else if (srcStyle == -1) {
								newState = sheet.getRowStyle(srcRow);
								if (newState != sheet.getRowStyle(destRow) && newState == -1) {
									newState = columnState;
									if (newState == -1) {
										newState = baseState;
										if (newState == -1) {
											newState = -2;
										}
									}
								}
							}
							// remapIndex combines the wanted style with the target cell's base;
							// when they already match the value is used as is.
							if (newState != destStyle) {
								newState = remapIndex(styleManager, destStyle, newState);
							}
							// A new CellData is made only when the style changes; an empty source
							// cell becomes a pooled cell holding just that style.
							if (newState != srcStyle) {
								if (values[vIdx] == null) {
									values[vIdx] = ObjectCellPool.create(null, newState);
								} else {
									values[vIdx] = values[vIdx].withStyle(newState);
								}
							}
						}
						++vIdx;
					}
				}
				vIdx = 0;
				for (int destRow = startRow; destRow <= endRow; destRow += colStep) {
					if (!skipped[destRow - startRow]) {
						int srcRow = positions[order[vIdx]];
						if (srcRow != destRow) {
							// The target row's style changes only once, from the first column, and
							// the HeaderStyleEdit is recorded before it.
							if (first && weightedFill) {
								int savedStyle = savedStyles[vIdx];
								int rowState = sheet.getRowStyle(destRow);
								if (savedStyle != rowState) {
									if (changes != null) {
										changes.addEdit(new HeaderStyleEdit(sheet, destRow, -1, destRow, -1));
									}
									sheet.setRowStyle(destRow, remapIndex(styleManager, rowState, savedStyle), 0);
								}
							}
							// A formula comes back with shifted references, so its CellData is
							// rebuilt around the new formula.
							Object valueObj = applyCellValue(sheet, values[vIdx] == null ? null : values[vIdx].getValue(), ranges, srcRow, col, destRow, col, tokenMap);
							if (valueObj instanceof Formula) {
								sheet.setCellData(destRow, col, values[vIdx].withValue(valueObj), 1026);
							} else {
								sheet.setCellData(destRow, col, values[vIdx], 1026);
							}
							syncCommentAt(sheet, destRow, col);
							// On the last column, a row without a custom height whose height
							// differs from its source row's gets the automatic height, recorded
							// for undo when changes is present.
							if (last && !sheet.isCustomRowHeight(destRow) && sheet.getRowHeight(destRow) != savedHeights[vIdx]) {
								if (changes != null) {
									changes.addEdit(sheet.setRowHeight(destRow, RowHeightKit.getAutoRowHeight(sheet, destRow), false, 4));
								} else {
									sheet.setRowHeight(destRow, RowHeightKit.getAutoRowHeight(sheet, destRow), false, 0);
								}
							}
						}
						++vIdx;
					}
				}
				// Only the first column reads savedStyles, so it is released after that column.
				savedStyles = null;
			}
			values = null;
			savedHeights = null;
		} else {
			// With border code 50 or 10 the source columns' styles are carried to the target
			// columns, set from the first row only.
			boolean southFill = false;
			if (borderCode == 50 || borderCode == 10) {
				southFill = true;
			}
			int[] savedStyles = null;
			if (southFill) {
				savedStyles = new int[valueCount];
			}
			for (int row = startRow; row <= endRow; ++row) {
				int vIdx = 0;
				boolean first = row == startRow;
				int rowState = sheet.getRowStyle(row);
				for (int col = startCol; col <= endCol; col += rowStep) {
					if (!skipped[col - startCol]) {
						int srcCol = positions[order[vIdx]];
						if (srcCol != col) {
							values[vIdx] = sheet.getCellData(row, srcCol);
							int srcStyle = sheet.getStyleIndex(row, srcCol);
							int destStyle = sheet.getStyleIndex(row, col);
							int newState = srcStyle;
							if (southFill) {
								if (first) {
									savedStyles[vIdx] = sheet.getColumnStyle(srcCol);
								}
							} else if (rowState == -1 && newState == -1) {
								newState = sheet.getColumnStyle(srcCol);
								if (newState != sheet.getColumnStyle(col) && newState == -1) {
									newState = baseState;
									if (newState == -1) {
										newState = -2;
									}
								}
							}
							if (newState != destStyle) {
								newState = remapIndex(styleManager, destStyle, newState);
							}
							if (newState != srcStyle) {
								if (values[vIdx] == null) {
									values[vIdx] = ObjectCellPool.create(null, newState);
								} else {
									values[vIdx] = values[vIdx].withStyle(newState);
								}
							}
						}
						++vIdx;
					}
				}
				vIdx = 0;
				for (int col = startCol; col <= endCol; col += rowStep) {
					if (!skipped[col - startCol]) {
						int srcCol = positions[order[vIdx]];
						if (srcCol != col) {
							if (first && southFill) {
								int savedStyle = savedStyles[vIdx];
								int cellState = sheet.getColumnStyle(col);
								if (savedStyle != cellState) {
									if (changes != null) {
										changes.addEdit(new HeaderStyleEdit(sheet, -1, col, -1, col));
									}
									sheet.setColumnStyle(col, remapIndex(styleManager, cellState, savedStyle), 0);
								}
							}
							Object valueObj = applyCellValue(sheet, values[vIdx] == null ? null : values[vIdx].getValue(), ranges, row, srcCol, row, col, tokenMap);
							if (valueObj instanceof Formula) {
								sheet.setCellData(row, col, values[vIdx].withValue(valueObj), 1026);
							} else {
								sheet.setCellData(row, col, values[vIdx], 1026);
							}
							syncCommentAt(sheet, row, col);
						}
						++vIdx;
					}
				}
			}
		}
		Workbook workbook = sheet.getWorkbook();
		RecalcEngine.recalcRange(workbook, sheet, startRow, startCol, endRow, endCol);
		// The sheet change flag is added only in mode 1; the frame is told about the change in any
		// case.
		if (EmbedSSUtil.currentMode == 1) {
			sheet.addChangeFlag(16777216L);
		}
		workbook.getFrame().fireChanged();
	}

	/**
	 * Writes cellMatrix back in sortKeys order; a slot whose matrix index equals its sorted
	 * position did not move and is skipped. All changes gathered in refChanges are applied at the
	 * end.
	 */
	private void writeFilledCells(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, boolean verticalFill, HashMap tokenMap, ChangeList changes) {
		int dataIdx;
		Workbook workbook = sheet.getWorkbook();
		Vector refChanges = new Vector<>();
		StyleTable styleManager = sheet.getWorkbook().getStyleTable();
		if (verticalFill) {
			// First pass: for each moving slot, keep the style and height of the sheet row it came
			// from (the low 32 bits) before any row is overwritten.
			int[] origRowH = new int[sortKeys.length];
			int[] origRowStyle = new int[sortKeys.length];
			dataIdx = 0;
			for (int i = startRow; i <= endRow; i += colStep) {
				if (skipped[i - startRow]) {
					continue;
				}
				if (dataIdx == (int) (sortKeys[dataIdx] >>> 32)) {
					++dataIdx;
					continue;
				}
				int origRow = (int) (sortKeys[dataIdx] & -1L);
				origRowStyle[dataIdx] = sheet.getRowStyle(origRow);
				origRowH[dataIdx] = sheet.getRowHeight(origRow);
				++dataIdx;
			}
			dataIdx = 0;
			for (int i = startRow; i <= endRow; i += colStep) {
				if (skipped[i - startRow]) {
					continue;
				}
				if (dataIdx == (int) (sortKeys[dataIdx] >>> 32)) {
					++dataIdx;
					continue;
				}
				// Here origRow is the matrix slot (high bits) and currentRow the sheet row the
				// slot came from (low bits).
				int origRow = (int) (sortKeys[dataIdx] >>> 32);
				int currentRow = (int) (sortKeys[dataIdx] & -1L);
				int rowStyle = origRowStyle[dataIdx];
				int rowStyle2 = sheet.getRowStyle(i);
				// Row styles travel with the data when border code is 50 or 30; the
				// HeaderStyleEdit goes in before the change.
				if ((borderCode == 50 || borderCode == 30) && rowStyle != rowStyle2) {
					if (changes != null) {
						changes.addEdit(new HeaderStyleEdit(sheet, i, -1, i, -1));
					}
					rowStyle2 = rowStyle;
					sheet.setRowStyle(i, rowStyle, -1);
				}
				int dataIdx2 = 0;
				int col = startCol;
				while (col <= endCol) {
					// A growth of tokenMap during applyCellValue shows the cell held a formula
					// whose references changed.
					int tokenSize = tokenMap.size();
					Object cellObj = applyCellValue(sheet, cellMatrix[origRow][dataIdx2] == null ? null : cellMatrix[origRow][dataIdx2].getValue(),
							refChanges, currentRow, col, i, col, tokenMap);
					int oldStyle = cellMatrix[origRow][dataIdx2] == null ? -1 : cellMatrix[origRow][dataIdx2].getStyle();
					// A cell with no style takes its source row's style; the target's stored
					// style, or its row's, is the base remapIndex derives from.
					int wantedStyle = oldStyle == -1 ? rowStyle : oldStyle;
					int cellStyle = sheet.getStoredCellStyle(i, col);
					if (cellStyle == -1) {
						cellStyle = rowStyle2;
					}
					int newStyle = remapIndex(styleManager, cellStyle, wantedStyle);
					// The original CellData is reused when neither the style nor a formula
					// changed.
					if (newStyle == oldStyle && tokenMap.size() == tokenSize) {
						sheet.setCellData(i, col, cellMatrix[origRow][dataIdx2], 1026);
					} else {
						CellData newData;
						// Cells holding attribute data are cloned so that data travels with the value;
						// plain cells come from the pool.
						if (cellMatrix[origRow][dataIdx2] instanceof CellAttribute) {
							newData = (CellData) ((CellAttribute) cellMatrix[origRow][dataIdx2]).clone();
							newData.setValueAndStyle(cellObj, newStyle);
						} else {
							newData = ObjectCellPool.create(cellObj, newStyle);
						}
						sheet.setCellData(i, col, newData, 1026);
					}
					// When the result has no style but both the target cell and its row had one,
					// the cell style is set to -2.
					if (newStyle == -1 && cellStyle != -1 && rowStyle2 != -1) {
						sheet.setCellStyle(i, col, -2, 0);
					}
					syncCommentAt(sheet, i, col);
					++col;
					++dataIdx2;
				}
				// Row heights are refit as in writeSortedCells, comparing against the source row's
				// saved height.
				if (!sheet.isCustomRowHeight(i) && sheet.getRowHeight(i) != origRowH[dataIdx]) {
					if (changes != null) {
						changes.addEdit(sheet.setRowHeight(i, RowHeightKit.getAutoRowHeight(sheet, i), false, 4));
					} else {
						sheet.setRowHeight(i, RowHeightKit.getAutoRowHeight(sheet, i), false, 0);
					}
				}
				++dataIdx;
			}
		} else {
			dataIdx = 0;
			for (int i = startCol; i <= endCol; i += rowStep) {
				if (skipped[i - startCol]) {
					continue;
				}
				if (dataIdx == (int) (sortKeys[dataIdx] >>> 32)) {
					++dataIdx;
					continue;
				}
				// Column order: origCol is the matrix slot and currentCol the sheet column it came
				// from; colStyle is that column's style, colStyle2 the target's.
				int origCol = (int) (sortKeys[dataIdx] >>> 32);
				int currentCol = (int) (sortKeys[dataIdx] & -1L);
				int colStyle = sheet.getColumnStyle(currentCol);
				int colStyle2 = sheet.getColumnStyle(i);
				int dataIdx2 = 0;
				int row = startRow;
				while (row <= endRow) {
					Object cellObj = cellMatrix[origCol][dataIdx2] == null ? null : cellMatrix[origCol][dataIdx2].getValue();
					int refSize = refChanges.size();
					int tokenSize = tokenMap.size();
					Object shifted = applyCellValue(sheet, cellObj, refChanges, row, currentCol, row, i, tokenMap);
					int dataIdx5 = cellMatrix[origCol][dataIdx2] == null ? -1 : cellMatrix[origCol][dataIdx2].getStyle();
					if (dataIdx5 == -1) {
						dataIdx5 = colStyle;
					}
					int oldColW = sheet.getStyleIndex(row, i);
					if (oldColW == -1) {
						oldColW = colStyle2;
					}
					int newStyle = remapIndex(styleManager, oldColW, dataIdx5);
					// In this direction a recorded formula or a queued range reference forces a new
					// cell object.
					if (newStyle == dataIdx5 && refChanges.size() == refSize && tokenMap.size() == tokenSize) {
						sheet.setCellData(row, i, cellMatrix[origCol][dataIdx2], 1026);
					} else {
						CellData newData;
						if (cellMatrix[origCol][dataIdx2] instanceof CellAttribute) {
							newData = (CellData) ((CellAttribute) cellMatrix[origCol][dataIdx2]).clone();
							newData.setValueAndStyle(shifted, newStyle);
						} else {
							newData = ObjectCellPool.create(shifted, newStyle);
						}
						sheet.setCellData(row, i, newData, 1026);
					}
					syncCommentAt(sheet, row, i);
					++row;
					++dataIdx2;
				}
				++dataIdx;
			}
		}
		// All queued range references are updated in one call.
		if (refChanges.size() > 0) {
			SheetShift.updateSpanRecords(workbook, refChanges);
		}
		RecalcEngine.recalcRange(workbook, sheet, startRow, startCol, endRow, endCol);
		sheet.addChangeFlag(16777216L);
		workbook.getFrame().fireChanged();
	}

	/**
	 * Keeps newState when equal; otherwise derives a style from newState on the base index of
	 * oldState.
	 */
	private int remapIndex(StyleTable styleManager, int oldState, int newState) {
		if (newState == oldState) {
			return newState;
		}
		int newX = ((StyleRegistry) styleManager).getBaseIndex(oldState);
		return ((StyleRegistry) styleManager).deriveStyle(newState, newX);
	}

	/**
	 * A comment found at the target cell is re-anchored to its new row and column.
	 */
	private static void syncCommentAt(SheetModel sheet, int dstRow, int dstCol) {
		ISolidObject comment = sheet.getComment(dstRow, dstCol);
		if (comment != null) {
			comment.setCommentRow(dstRow);
			comment.setCommentColumn(dstCol);
		}
	}

	/**
	 * Shifts references by the move; e.g. a formula from row 12 to row 10 shifts by -2 rows and 0
	 * columns.
	 */
	private Formula offsetFormula(SheetModel sheet, Formula cellObj, int dstRow, int dstCol, int srcRow, int srcCol) {
		return FormulaRefUtil.offset(cellObj, dstRow - srcRow, dstCol - srcCol, sheet, srcRow, srcCol, true, false);
	}

	/**
	 * Sorts all of sortKeys on the 1-based key level; does nothing for level 0 or fewer than two
	 * slots.
	 */
	private void seedSortKeys(int level, boolean ascending, int len, long[] tmp) {
		if (level == 0 || len < 2) {
			return;
		}
		// mergeSortKeys alternates between arrays, so tmp begins as a copy and the result lands in
		// sortKeys.
		System.arraycopy(sortKeys, 0, tmp, 0, sortKeys.length);
		mergeSortKeys(tmp, sortKeys, level - 1, 0, len, ascending);
	}

	/**
	 * With no first key it is a full sort on the second key; otherwise runs of slots equal on the
	 * first key are each sorted on the second. First-key values A, A, B, B, B give runs [0, 2) and
	 * [2, 5).
	 */
	private void groupSortByKey(int first, int second, boolean ascending, int len, long[] tmp) {
		if (second == 0 || len < 2) {
			return;
		}
		if (first == 0) {
			seedSortKeys(second, ascending, len, tmp);
		} else {
			CellData[] mainGroup = cellMatrix[(int) (sortKeys[0] >>> 32)];
			int mark = first - 1;
			int sortCol = second - 1;
			CellData current = mainGroup[mark];
			runEnd = runStart = 0;
			for (int i = 1; i < len; ++i) {
				CellData next = cellMatrix[(int) (sortKeys[i] >>> 32)][mark];
				if (comparator.compareCells(current, next) == 0) {
					runEnd = i;
					continue;
				}
				// A run of one slot needs no sort; runEnd is inclusive, hence runEnd + 1.
				if (runStart != runEnd) {
					sortRun(sortCol, ascending, runStart, runEnd + 1, tmp);
				}
				current = next;
				runStart = runEnd = i;
			}
			if (runStart != runEnd) {
				sortRun(sortCol, ascending, runStart, runEnd + 1, tmp);
			}
		}
	}

	/**
	 * A zero key collapses this to the two-key grouping of the others; with all three, runs must
	 * tie on both the first and second keys before being sorted on the third.
	 */
	private void groupSortByThreeKeys(int first, int second, int third, boolean ascending, int len, long[] tmp) {
		if (len < 2) {
			return;
		}
		if (first == 0) {
			groupSortByKey(second, third, ascending, len, tmp);
			return;
		}
		if (second == 0) {
			groupSortByKey(first, third, ascending, len, tmp);
			return;
		}
		if (third == 0) {
			groupSortByKey(first, second, ascending, len, tmp);
			return;
		}
		int mark = first - 1;
		int nextMark = second - 1;
		int sortCol = third - 1;
		CellData[] mainGroup = cellMatrix[(int) (sortKeys[0] >>> 32)];
		CellData current = mainGroup[mark];
		CellData nextGroup = cellMatrix[(int) (sortKeys[0] >>> 32)][nextMark];
		runEnd = runStart = 0;
		for (int i = 1; i < len; ++i) {
			CellData next = cellMatrix[(int) (sortKeys[i] >>> 32)][mark];
			CellData nextNext = cellMatrix[(int) (sortKeys[i] >>> 32)][nextMark];
			if (comparator.compareCells(current, next) == 0 && comparator.compareCells(nextGroup, nextNext) == 0) {
				runEnd = i;
				continue;
			}
			if (runStart != runEnd) {
				sortRun(sortCol, ascending, runStart, runEnd + 1, tmp);
			}
			current = next;
			nextGroup = nextNext;
			runStart = runEnd = i;
		}
		if (runStart != runEnd) {
			sortRun(sortCol, ascending, runStart, runEnd + 1, tmp);
		}
	}

	/**
	 * The whole array is copied so tmp agrees with sortKeys outside the run being sorted.
	 */
	private void sortRun(int sortCol, boolean ascending, int startRow, int endRow, long[] tmp) {
		System.arraycopy(sortKeys, 0, tmp, 0, sortKeys.length);
		mergeSortKeys(tmp, sortKeys, sortCol, startRow, endRow, ascending);
	}

	private void sortIndexes(int startRow, int endRow, int[] tmp) {
		System.arraycopy(order, 0, tmp, 0, order.length);
		mergeSortIndexes(tmp, order, startRow, endRow);
	}

	/**
	 * Compares two slots key by key and returns the first non-zero result, negated for a
	 * descending key; the comparator's direction and secondaryPass are set for each key first.
	 * Equal on every key gives 0.
	 */
	private int compareRows(int a, int b) {
		for (int i = 0; i < sortKeyCount; ++i) {
			Object[] values = sortValues[i];
			comparator.ascending = sortAscending[i];
			SortComparator.secondaryPass = i > 0;
			int result = comparator.compareValues(values[a], values[b]);
			if (result == 0) {
				continue;
			}
			return sortAscending[i] ? result : -result;
		}
		return 0;
	}

	/**
	 * Top-down merge sort of slot indexes that alternates src and dst each level and leaves the
	 * result in src; ties keep their left-first order.
	 */
	private void mergeSortIndexes(int[] dst, int[] src, int from, int to) {
		int size = to - from;
		if (size <= 1) {
			return;
		}
		if (size == 2) {
			if (compareRows(src[from + 1], src[from]) < 0) {
				swapInt(src, from + 1, from);
			}
			return;
		}
		// The unsigned shift keeps the midpoint correct even if from + to overflows.
		int mid = from + to >>> 1;
		mergeSortIndexes(src, dst, from, mid);
		mergeSortIndexes(src, dst, mid, to);
		// Halves already in order are copied as they stand; halves wholly reversed are swapped as
		// blocks; only otherwise does the element merge run.
		if (compareRows(dst[mid - 1], dst[mid]) <= 0) {
			System.arraycopy(dst, from, src, from, size);
			return;
		}
		if (compareRows(dst[from], dst[to - 1]) > 0) {
			System.arraycopy(dst, mid, src, from, to - mid);
			System.arraycopy(dst, from, src, from + to - mid, mid - from);
			return;
		}
		int j = from;
		int k = mid;
		for (int i = from; i < to; ++i) {
			if (k < to && (j >= mid || compareRows(dst[j], dst[k]) > 0)) {
				src[i] = dst[k++];
				continue;
			}
			src[i] = dst[j++];
		}
	}

	/**
	 * Merge sort of packed keys by the matrix cell in column sortCol of each key's slot; for
	 * descending every comparison is reversed. Result ends in src.
	 */
	private void mergeSortKeys(long[] dst, long[] src, int sortCol, int from, int to, boolean ascending) {
		int size = to - from;
		if (size <= 1) {
			return;
		}
		if (size == 2) {
			if (ascending) {
				if (comparator.compareCells(cellMatrix[(int) (src[from + 1] >>> 32)][sortCol], cellMatrix[(int) (src[from] >>> 32)][sortCol]) < 0) {
					swapLong(src, from + 1, from);
				}
				return;
			}
			if (comparator.compareCells(cellMatrix[(int) (src[from + 1] >>> 32)][sortCol], cellMatrix[(int) (src[from] >>> 32)][sortCol]) > 0) {
				swapLong(src, from + 1, from);
			}
			return;
		}
		int mid = (from + to) / 2;
		mergeSortKeys(src, dst, sortCol, from, mid, ascending);
		mergeSortKeys(src, dst, sortCol, mid, to, ascending);
		if (ascending) {
			if (comparator.compareCells(cellMatrix[(int) (dst[mid - 1] >>> 32)][sortCol], cellMatrix[(int) (dst[mid] >>> 32)][sortCol]) <= 0) {
				System.arraycopy(dst, from, src, from, size);
				return;
			}
			if (comparator.compareCells(cellMatrix[(int) (dst[from] >>> 32)][sortCol], cellMatrix[(int) (dst[to - 1] >>> 32)][sortCol]) >= 0) {
				System.arraycopy(dst, mid, src, from, to - mid);
				System.arraycopy(dst, from, src, from + to - mid, mid - from);
				return;
			}
		} else {
			if (comparator.compareCells(cellMatrix[(int) (dst[mid - 1] >>> 32)][sortCol], cellMatrix[(int) (dst[mid] >>> 32)][sortCol]) >= 0) {
				System.arraycopy(dst, from, src, from, size);
				return;
			}
			if (comparator.compareCells(cellMatrix[(int) (dst[from] >>> 32)][sortCol], cellMatrix[(int) (dst[to - 1] >>> 32)][sortCol]) <= 0) {
				System.arraycopy(dst, mid, src, from, to - mid);
				System.arraycopy(dst, from, src, from + to - mid, mid - from);
				return;
			}
		}
		int j = from;
		int k = mid;
		for (int i = from; i < to; ++i) {
			if (ascending) {
				// Takes from the right half only when the left element compares strictly after it,
				// so equal cells keep left first within this merge.
				if (k < to && (j >= mid || comparator.compareCells(cellMatrix[(int) (dst[j] >>> 32)][sortCol], cellMatrix[(int) (dst[k] >>> 32)][sortCol]) > 0)) {
					src[i] = dst[k++];
					continue;
				}
				src[i] = dst[j++];
				continue;
			}
			if (k < to && (j >= mid || comparator.compareCells(cellMatrix[(int) (dst[j] >>> 32)][sortCol], cellMatrix[(int) (dst[k] >>> 32)][sortCol]) < 0)) {
				src[i] = dst[k++];
				continue;
			}
			src[i] = dst[j++];
		}
	}

	private static void swapLong(long[] keys, int a, int b) {
		long tmp = keys[a];
		keys[a] = keys[b];
		keys[b] = tmp;
	}

	private static void swapInt(int[] keys, int a, int b) {
		int tmp = keys[a];
		keys[a] = keys[b];
		keys[b] = tmp;
	}

	/**
	 * Stops the sort when the range crosses a door rectangle, is protected, or overlaps sheet
	 * objects; the first and last cases show a message here.
	 */
	private boolean isBlockedRange(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount) {
		if (hasDoorOverlap(sheet, startRow, startCol, rowCount, colCount)) {
			return true;
		}
		if (DoorLayoutUtil.isRangeProtected(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, 0, true, true)) {
			return true;
		}
		if (SheetHitUtil.overlapsObjects(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1)) {
			MessageBox.show("w10941");
			return true;
		}
		return false;
	}

	// Validates that the merged areas inside the range all have the same size and tile it exactly
	private boolean checkDoorSpans(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount) {
		// Returns true (after a message) when the merged areas don't fit; e.g. a 6 by 4 range
		// tiled by 2 by 2 areas needs 3 × 2 = 6 of them and sets both steps to 2.
		int sn;
		Vector ranges = sheet.getMergedRanges();
		colStep = 1;
		rowStep = 1;
		// Without merged areas the range is accepted with steps of 1.
		if (ranges == null || (sn = ranges.size()) == 0) {
			return false;
		}
		int colStepN = 0;
		int rowStepN = 0;
		int mergeCount = 0;
		int r1 = startRow;
		int c1 = startCol;
		int r2 = startRow + rowCount - 1;
		int c2 = startCol + colCount - 1;
		boolean first = true;
		for (int i = 0; i < sn; ++i) {
			CellRange cr = (CellRange) ranges.get(i);
			int mr1 = cr.getStartRow();
			int mr2 = cr.getEndRow();
			int mc1 = cr.getStartColumn();
			int mc2 = cr.getEndColumn();
			int mrSkip = cr.getRowCount();
			int mcSkip = cr.getColumnCount();
			// Areas that only partly overlap the range count as well.
			if (!rectIntersects(r1, c1, r2, c2, mr1, mc1, mr2, mc2)) continue;
			++mergeCount;
			if (first) {
				first = false;
				colStepN = mrSkip;
				rowStepN = mcSkip;
				continue;
			}
			if (colStepN == mrSkip && rowStepN == mcSkip) continue;
			MessageBox.show("w10324");
			return true;
		}
		if (mergeCount == 0) {
			return false;
		}
		if (rowCount % colStepN != 0 || colCount % rowStepN != 0) {
			MessageBox.show("w10324");
			return true;
		}
		if (rowCount / colStepN * (colCount / rowStepN) != mergeCount) {
			MessageBox.show("w10324");
			return true;
		}
		colStep = colStepN;
		rowStep = rowStepN;
		return false;
	}

	/**
	 * The first door rectangle crossing the range decides; type 1 shows one message, any other
	 * type another.
	 */
	private boolean hasDoorOverlap(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount) {
		int endRow = startRow + rowCount - 1;
		int endCol = startCol + colCount - 1;
		CellStyleEntry[] entries = DoorManager.getDoorRects(sheet.getControl().getContext(), sheet.getWorkbook().getDoorModel(), sheet.getSheetIndex());
		CellStyleEntry blocking = null;
		if (entries == null) {
			return false;
		}
		int count = entries.length;
		for (int i = 0; i < count; ++i) {
			CellStyleEntry door = entries[i];
			if (door == null || !rectIntersects(startRow, startCol, endRow, endCol, door.getStartRow(), door.getStartColumn(), door.getEndRow(), door.getEndColumn())) continue;
			blocking = door;
			break;
		}
		if (blocking == null) {
			return false;
		}
		if (blocking.getType() == 1) {
			MessageBox.show("w10013");
		} else {
			MessageBox.show("w10203");
		}
		return true;
	}

	/**
	 * Bounds are inclusive: rows 1 to 3 and rows 3 to 5 intersect.
	 */
	private boolean rectIntersects(int r1, int c1, int r2, int c2, int mr1, int mc1, int mr2, int mc2) {
		return r2 >= mr1 && r1 <= mr2 && c2 >= mc1 && c1 <= mc2;
	}

	/**
	 * Checks the range, records hidden lines and collects each visible line's key values; returns
	 * false when the range is blocked, the merges don't tile it, or no visible line remains.
	 */
	private boolean prepareSortRange(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, boolean verticalFill, int sortCol1, int sortCol2, int sortCol3) {
		if (isBlockedRange(sheet, startRow, startCol, rowCount, colCount)) {
			return false;
		}
		if (checkDoorSpans(sheet, startRow, startCol, rowCount, colCount)) {
			return false;
		}
		// Ranges are clamped to row 1048575 and column 16383.
		if (startRow + rowCount > 1048575) {
			if (startRow > 1048575) {
				return false;
			}
			rowCount = 1048575 - startRow + 1;
		}
		if (startCol + colCount > 16383) {
			if (startCol > 16383) {
				return false;
			}
			colCount = 16383 - startCol + 1;
		}
		int hiddenCount = 0;
		int count = 0;
		if (verticalFill) {
			skipped = new boolean[rowCount];
			int i = 0;
			while (i < rowCount) {
				skipped[i] = sheet.isRowHidden(startRow + i);
				if (skipped[i]) {
					// In a merged step a hidden first line needs every other line of its group
					// hidden too; otherwise a message is shown and the sort stops.
					if (colStep > 1) {
						for (int j = startRow + i + 1; j < startRow + i + colStep; ++j) {
							if (sheet.isRowHidden(j)) continue;
							MessageBox.show("w10324");
							return false;
						}
					}
					++hiddenCount;
				}
				i += colStep;
			}
			// Slots are the visible groups; e.g. 6 rows with colStep 2 and one hidden group leave
			// 6 / 2 - 1 = 2.
			count = rowCount / colStep - hiddenCount;
		} else {
			skipped = new boolean[colCount];
			int i = 0;
			while (i < colCount) {
				skipped[i] = sheet.isColumnHidden(startCol + i);
				if (skipped[i]) {
					for (int j = startCol + i + 1; j < startCol + i + rowStep; ++j) {
						if (sheet.isColumnHidden(j)) continue;
						MessageBox.show("w10324");
						return false;
					}
					++hiddenCount;
				}
				i += rowStep;
			}
			count = colCount / rowStep - hiddenCount;
		}
		if (count <= 0) {
			return false;
		}
		// order starts as the identity, positions records each slot's sheet line, and sortValues
		// holds each key's cell value per slot.
		int index = 0;
		positions = new int[count];
		order = new int[count];
		for (int k = 0; k < sortKeyCount; ++k) {
			sortValues[k] = new Object[count];
		}
		if (verticalFill) {
			int maxRow = startRow + rowCount;
			for (int i = startRow; i < maxRow; i += colStep) {
				if (!sheet.isRowHidden(i)) {
					for (int k = 0; k < sortKeyCount; ++k) {
						sortValues[k][index] = sheet.getCellValue(i, startCol + sortColumns[k]);
					}
					order[index] = index;
					positions[index++] = i;
				}
			}
			return true;
		}
		int maxCol = startCol + colCount;
		for (int i = startCol; i < maxCol; i += rowStep) {
			if (!sheet.isColumnHidden(i)) {
				for (int k = 0; k < sortKeyCount; ++k) {
					sortValues[k][index] = sheet.getCellValue(startRow + sortColumns[k], i);
				}
				order[index] = index;
				positions[index++] = i;
			}
		}
		return true;
	}

	/**
	 * Performs the checks of prepareSortRange, then fills cellMatrix as [slot][offset across] and
	 * builds sortKeys; returns null when blocked or empty.
	 */
	private CellData[][] buildCellMatrix(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, boolean verticalFill, int sortCol1, int sortCol2, int sortCol3) {
		if (isBlockedRange(sheet, startRow, startCol, rowCount, colCount)) {
			return null;
		}
		if (checkDoorSpans(sheet, startRow, startCol, rowCount, colCount)) {
			return null;
		}
		if (startRow + rowCount > 1048575) {
			if (startRow > 1048575) {
				return null;
			}
			rowCount = 1048575 - startRow + 1;
		}
		if (startCol + colCount > 16383) {
			if (startCol > 16383) {
				return null;
			}
			colCount = 16383 - startCol + 1;
		}
		int hiddenCount = 0;
		int count = 0;
		if (verticalFill) {
			skipped = new boolean[rowCount];
			int i = 0;
			while (i < rowCount) {
				skipped[i] = sheet.isRowHidden(startRow + i);
				if (skipped[i]) {
					if (colStep > 1) {
						for (int j = startRow + i + 1; j < startRow + i + colStep; ++j) {
							if (sheet.isRowHidden(j)) continue;
							MessageBox.show("w10324");
							return null;
						}
					}
					++hiddenCount;
				}
				i += colStep;
			}
			count = rowCount / colStep - hiddenCount;
			cellMatrix = new CellData[count][colCount];
		} else {
			skipped = new boolean[colCount];
			int i = 0;
			while (i < colCount) {
				skipped[i] = sheet.isColumnHidden(startCol + i);
				if (skipped[i]) {
					for (int j = startCol + i + 1; j < startCol + i + rowStep; ++j) {
						if (sheet.isColumnHidden(j)) continue;
						MessageBox.show("w10324");
						return null;
					}
					++hiddenCount;
				}
				i += rowStep;
			}
			count = colCount / rowStep - hiddenCount;
			cellMatrix = new CellData[count][rowCount];
		}
		if (cellMatrix.length <= 0 || cellMatrix[0] == null) {
			return null;
		}
		if (cellMatrix[0].length <= 0) {
			return null;
		}
		// With a custom order collectSortKeysBody fills the matrix and already orders the keys by
		// the first usable key.
		if (comparator.customOrder) {
			collectSortKeysBody(sheet, startRow, startCol, rowCount, colCount, verticalFill, sortCol1, sortCol2, sortCol3);
			return cellMatrix;
		}
		long rowKey = 0L;
		if (verticalFill) {
			sortKeys = new long[cellMatrix.length];
			int maxRow = startRow + rowCount;
			int i = startRow;
			while (i < maxRow) {
				if (!sheet.isRowHidden(i)) {
					int j = 0;
					int k = startCol;
					while (j < colCount) {
						cellMatrix[(int) rowKey][j] = sheet.getCellData(i, k);
						++j;
						++k;
					}
					// Keys start in sheet order as slot << 32 | line; slot 2 on row 15 packs to
					// 8589934607.
					sortKeys[(int) rowKey] = rowKey << 32 | i;
					rowKey += 1L;
				}
				i += colStep;
			}
		} else {
			sortKeys = new long[cellMatrix.length];
			int maxCol = startCol + colCount;
			int i = startCol;
			while (i < maxCol) {
				if (!sheet.isColumnHidden(i)) {
					int j = 0;
					int k = startRow;
					while (j < rowCount) {
						cellMatrix[(int) rowKey][j] = sheet.getCellData(k, i);
						++j;
						++k;
					}
					sortKeys[(int) rowKey] = rowKey << 32 | i;
					rowKey += 1L;
				}
				i += rowStep;
			}
		}
		return cellMatrix;
	}

	// Groups the rows by value type of the key cell, sorts each group and concatenates them into sortKeys
	private void collectSortKeysBody(SheetModel sheet, int startRow, int startCol, int rowCount, int colCount, boolean verticalFill, int sortCol1, int sortCol2, int sortCol3) {
		long[] emptyKeys = null;
		int emptyKeyCount = 0;
		long[] fillKeys = null;
		long[] numberKeys = null;
		int numberKeyCount = 0;
		double[] numberValues = null;
		long[] numberRowCols = null;
		int numberRowColCount = 0;
		String[] stringValues = null;
		long[] stringRowCols = null;
		int stringRowColCount = 0;
		boolean[] boolValues = null;
		long[] boolRowCols = null;
		int boolRowColCount = 0;
		long[] errorKeys = null;
		int errorKeyCount = 0;
		Workbook workbook = sheet.getWorkbook();
		long cursor = 0L;
		if (verticalFill) {
			int keyCol = 0;
			int tmpIndex = cellMatrix[0].length;
			// The first key that lies inside a line is used; with none the method returns without
			// filling the matrix or sortKeys.
			if (sortCol1 > tmpIndex || sortCol1 <= 0) {
				if (sortCol2 > tmpIndex || sortCol2 <= 0) {
					if (sortCol3 > tmpIndex || sortCol3 <= 0) {
						return;
					}
					keyCol = sortCol3;
				} else {
					keyCol = sortCol2;
				}
			} else {
				keyCol = sortCol1;
			}
			--keyCol;
			int realCol = keyCol + startCol;
			int maxRow = startRow + rowCount;
			for (int row = startRow; row < maxRow; row += colStep) {
				if (!sheet.isRowHidden(row)) {
					int j = 0;
					int c2 = startCol;
					while (j < colCount) {
						cellMatrix[(int) cursor][j] = sheet.getCellData(row, c2);
						++j;
						++c2;
					}
					// Empty cells count as type 7; otherwise classify gives the type and leaves
					// the converted key in SortComparator.lastValue, which is read right after.
					int cardType;
					if (cellMatrix[(int) cursor][keyCol] == null) {
						cardType = 7;
					} else {
						cardType = SortComparator.classify(cellMatrix[(int) cursor][keyCol].getValue(), workbook, sheet, row, realCol);
					}
					switch (cardType) {
					case 1:
						numberRowCols = appendLong(numberRowCols, numberRowColCount, cursor << 32 | row);
						numberValues = appendDouble(numberValues, numberRowColCount++, ((Number) SortComparator.lastValue).doubleValue());
						break;
					case 2:
					case 5:
					case 6:
						stringValues = appendString(stringValues, stringRowColCount, (String) SortComparator.lastValue);
						stringRowCols = appendLong(stringRowCols, stringRowColCount++, cursor << 32 | row);
						break;
					case 3:
						boolValues = appendBoolean(boolValues, boolRowColCount, (Boolean) SortComparator.lastValue);
						boolRowCols = appendLong(boolRowCols, boolRowColCount++, cursor << 32 | row);
						break;
					case 4:
						errorKeys = appendLong(errorKeys, errorKeyCount++, cursor << 32 | row);
						break;
					case 7:
						emptyKeys = appendLong(emptyKeys, emptyKeyCount++, cursor << 32 | row);
						break;
					// Any other type code goes to a default group ordered by the code itself, kept
					// in numberKeys beside fillKeys.
					default:
						fillKeys = appendLong(fillKeys, numberKeyCount, cursor << 32 | row);
						numberKeys = appendLong(numberKeys, numberKeyCount++, cardType);
						break;
					}
					cursor += 1L;
				}
			}
		} else {
			int keyRow = 0;
			int tmpIndex = cellMatrix[0].length;
			if (sortCol1 > tmpIndex || sortCol1 <= 0) {
				if (sortCol2 > tmpIndex || sortCol2 <= 0) {
					if (sortCol3 > tmpIndex || sortCol3 <= 0) {
						return;
					}
					keyRow = sortCol3;
				} else {
					keyRow = sortCol2;
				}
			} else {
				keyRow = sortCol1;
			}
			--keyRow;
			int realRow = keyRow + startRow;
			int maxCol = startCol + colCount;
			for (int col = startCol; col < maxCol; col += rowStep) {
				if (!sheet.isColumnHidden(col)) {
					int j = 0;
					int r2 = startRow;
					while (j < rowCount) {
						cellMatrix[(int) cursor][j] = sheet.getCellData(r2, col);
						++j;
						++r2;
					}
					int cardType;
					if (cellMatrix[(int) cursor][keyRow] == null) {
						cardType = 7;
					} else {
						cardType = SortComparator.classify(cellMatrix[(int) cursor][keyRow].getValue(), workbook, sheet, realRow, col);
					}
					switch (cardType) {
					case 1:
						numberRowCols = appendLong(numberRowCols, numberRowColCount, cursor << 32 | col);
						numberValues = appendDouble(numberValues, numberRowColCount++, ((Number) SortComparator.lastValue).doubleValue());
						break;
					// In this direction types 5 and 6 are not grouped with strings and fall to the
					// default group.
					case 2:
						stringValues = appendString(stringValues, stringRowColCount, (String) SortComparator.lastValue);
						stringRowCols = appendLong(stringRowCols, stringRowColCount++, cursor << 32 | col);
						break;
					case 3:
						boolValues = appendBoolean(boolValues, boolRowColCount, (Boolean) SortComparator.lastValue);
						boolRowCols = appendLong(boolRowCols, boolRowColCount++, cursor << 32 | col);
						break;
					case 4:
						errorKeys = appendLong(errorKeys, errorKeyCount++, cursor << 32 | col);
						break;
					case 7:
						emptyKeys = appendLong(emptyKeys, emptyKeyCount++, cursor << 32 | col);
						break;
					default:
						fillKeys = appendLong(fillKeys, numberKeyCount, cursor << 32 | col);
						numberKeys = appendLong(numberKeys, numberKeyCount++, cardType);
						break;
					}
					cursor += 1L;
				}
			}
		}
		// Numbers, strings and default codes are each sorted by the comparator's direction;
		// booleans are only split into false then true.
		if (numberRowCols != null) {
			sortDoubles(numberValues, numberRowCols, 0, numberRowColCount - 1);
		}
		if (boolRowCols != null) {
			// moves false values in front of true values
			int i = 0;
			int j = boolRowColCount - 1;
			while (i < j) {
				if (boolValues[i]) {
					if (!boolValues[j]) {
						boolValues[i] = false;
						boolValues[j] = true;
						long tmp = boolRowCols[i];
						boolRowCols[i] = boolRowCols[j];
						boolRowCols[j] = tmp;
						i++;
						continue;
					}
					j--;
					continue;
				}
				i++;
			}
		}
		if (stringRowCols != null) {
			sortStrings(stringValues, stringRowCols, 0, stringRowColCount - 1);
		}
		if (fillKeys != null) {
			sortLongs(numberKeys, fillKeys, 0, numberKeyCount - 1);
		}
		int dstKeyOffset = 0;
		sortKeys = new long[cellMatrix.length];
		// Ascending joins default codes, numbers, strings, booleans and errors; descending
		// reverses that group order; empty cells come last either way.
		if (comparator.ascending) {
			if (fillKeys != null) {
				System.arraycopy(fillKeys, 0, sortKeys, dstKeyOffset, numberKeyCount);
				dstKeyOffset += numberKeyCount;
			}
			if (numberRowCols != null) {
				System.arraycopy(numberRowCols, 0, sortKeys, dstKeyOffset, numberRowColCount);
				dstKeyOffset += numberRowColCount;
			}
			if (stringRowCols != null) {
				System.arraycopy(stringRowCols, 0, sortKeys, dstKeyOffset, stringRowColCount);
				dstKeyOffset += stringRowColCount;
			}
			if (boolRowCols != null) {
				System.arraycopy(boolRowCols, 0, sortKeys, dstKeyOffset, boolRowColCount);
				dstKeyOffset += boolRowColCount;
			}
			if (errorKeys != null) {
				System.arraycopy(errorKeys, 0, sortKeys, dstKeyOffset, errorKeyCount);
				dstKeyOffset += errorKeyCount;
			}
			if (emptyKeys != null) {
				System.arraycopy(emptyKeys, 0, sortKeys, dstKeyOffset, emptyKeyCount);
			}
		} else {
			if (errorKeys != null) {
				System.arraycopy(errorKeys, 0, sortKeys, dstKeyOffset, errorKeyCount);
				dstKeyOffset += errorKeyCount;
			}
			if (boolRowCols != null) {
				System.arraycopy(boolRowCols, 0, sortKeys, dstKeyOffset, boolRowColCount);
				dstKeyOffset += boolRowColCount;
			}
			if (stringRowCols != null) {
				System.arraycopy(stringRowCols, 0, sortKeys, dstKeyOffset, stringRowColCount);
				dstKeyOffset += stringRowColCount;
			}
			if (numberRowCols != null) {
				System.arraycopy(numberRowCols, 0, sortKeys, dstKeyOffset, numberRowColCount);
				dstKeyOffset += numberRowColCount;
			}
			if (fillKeys != null) {
				System.arraycopy(fillKeys, 0, sortKeys, dstKeyOffset, numberKeyCount);
				dstKeyOffset += numberKeyCount;
			}
			if (emptyKeys != null) {
				System.arraycopy(emptyKeys, 0, sortKeys, dstKeyOffset, emptyKeyCount);
			}
		}
	}

	/**
	 * Grows from 16 by doubling when full; the caller passes the current count and increments it
	 * afterwards, so the 17th value grows 16 to 32.
	 */
	private long[] appendLong(long[] values, int count, long value) {
		if (values == null) {
			values = new long[16];
		}
		if (values.length == count) {
			long[] tmpValues = new long[values.length * 2];
			System.arraycopy(values, 0, tmpValues, 0, values.length);
			values = tmpValues;
		}
		values[count] = value;
		return values;
	}

	private double[] appendDouble(double[] values, int count, double value) {
		if (values == null) {
			values = new double[16];
		}
		if (values.length == count) {
			double[] tmpValues = new double[values.length * 2];
			System.arraycopy(values, 0, tmpValues, 0, values.length);
			values = tmpValues;
		}
		values[count] = value;
		return values;
	}

	private String[] appendString(String[] values, int count, String value) {
		if (values == null) {
			values = new String[16];
		}
		if (values.length == count) {
			String[] tmpValues = new String[values.length * 2];
			System.arraycopy(values, 0, tmpValues, 0, values.length);
			values = tmpValues;
		}
		values[count] = value;
		return values;
	}

	private boolean[] appendBoolean(boolean[] values, int count, boolean value) {
		if (values == null) {
			values = new boolean[16];
		}
		if (values.length == count) {
			boolean[] tmpValues = new boolean[values.length * 2];
			System.arraycopy(values, 0, tmpValues, 0, values.length);
			values = tmpValues;
		}
		values[count] = value;
		return values;
	}

	/**
	 * Quicksort of strings with their packed keys kept alongside; the middle element is moved to
	 * the end as pivot and compareText with the width setting orders them in the comparator's
	 * direction. Sides with two or more elements recurse.
	 */
	private static void sortStrings(String[] strings, long[] keys, int from, int to) {
		swapString(strings, keys, (from + to) / 2, to);
		int i = from - 1;
		int j = to;
		String targetString = strings[to];
		if (comparator.ascending) {
			while (true) {
				i++;
				if (SortComparator.compareText(strings[i], targetString, SortComparator.matchWidth) >= 0) {
					while (j != 0) {
						j--;
						if (SortComparator.compareText(strings[j], targetString, SortComparator.matchWidth) <= 0) {
							break;
						}
					}
					swapString(strings, keys, i, j);
					if (i >= j) {
						break;
					}
				}
			}
		} else {
			while (true) {
				i++;
				if (SortComparator.compareText(strings[i], targetString, SortComparator.matchWidth) <= 0) {
					while (j != 0) {
						j--;
						if (SortComparator.compareText(strings[j], targetString, SortComparator.matchWidth) >= 0) {
							break;
						}
					}
					swapString(strings, keys, i, j);
					if (i >= j) {
						break;
					}
				}
			}
		}
		swapString(strings, keys, i, j);
		swapString(strings, keys, i, to);
		if (i - from > 1) {
			AutoFillHandler.sortStrings(strings, keys, from, i - 1);
		}
		if (to - i > 1) {
			AutoFillHandler.sortStrings(strings, keys, i + 1, to);
		}
	}

	/**
	 * Same partitioning as sortStrings over numeric key values, by plain numeric comparison.
	 */
	private static void sortDoubles(double[] values, long[] keys, int from, int to) {
		swapDouble(values, keys, (from + to) / 2, to);
		int i = from - 1;
		int j = to;
		double targetValue = values[to];
		if (comparator.ascending) {
			while (true) {
				i++;
				if (!(values[i] < targetValue)) {
					while (j != 0) {
						j--;
						if (!(values[j] > targetValue)) {
							break;
						}
					}
					swapDouble(values, keys, i, j);
					if (i >= j) {
						break;
					}
				}
			}
		} else {
			while (true) {
				i++;
				if (!(values[i] > targetValue)) {
					while (j != 0) {
						j--;
						if (!(values[j] < targetValue)) {
							break;
						}
					}
					swapDouble(values, keys, i, j);
					if (i >= j) {
						break;
					}
				}
			}
		}
		swapDouble(values, keys, i, j);
		swapDouble(values, keys, i, to);
		if (i - from > 1) {
			AutoFillHandler.sortDoubles(values, keys, from, i - 1);
		}
		if (to - i > 1) {
			AutoFillHandler.sortDoubles(values, keys, i + 1, to);
		}
	}

	/**
	 * Same partitioning over the default group's type codes, moving the keys in step.
	 */
	private static void sortLongs(long[] values, long[] keys, int from, int to) {
		int half = (from + to) / 2;
		swapLong(values, half, to);
		swapLong(keys, half, to);
		int i = from - 1;
		int j = to;
		double targetValue = values[to];
		if (comparator.ascending) {
			while (true) {
				i++;
				if (!(values[i] < targetValue)) {
					while (j != 0) {
						j--;
						if (!(values[j] > targetValue)) {
							break;
						}
					}
					swapLong(values, i, j);
					swapLong(keys, i, j);
					if (i >= j) {
						break;
					}
				}
			}
		} else {
			while (true) {
				i++;
				if (!(values[i] > targetValue)) {
					while (j != 0) {
						j--;
						if (!(values[j] < targetValue)) {
							break;
						}
					}
					swapLong(values, i, j);
					swapLong(keys, i, j);
					if (i >= j) {
						break;
					}
				}
			}
		}
		swapLong(values, i, j);
		swapLong(keys, i, j);
		swapLong(values, i, to);
		swapLong(keys, i, to);
		if (i - from > 1) {
			AutoFillHandler.sortLongs(values, keys, from, i - 1);
		}
		if (to - i > 1) {
			AutoFillHandler.sortLongs(values, keys, i + 1, to);
		}
	}

	/**
	 * Swaps both parallel arrays so each value stays beside its key.
	 */
	private static void swapDouble(double[] values, long[] keys, int a, int b) {
		double tmpDouble = values[a];
		values[a] = values[b];
		values[b] = tmpDouble;
		long tmpKey = keys[a];
		keys[a] = keys[b];
		keys[b] = tmpKey;
	}

	private static void swapString(String[] strings, long[] keys, int a, int b) {
		String tmpString = strings[a];
		strings[a] = strings[b];
		strings[b] = tmpString;
		long tmpKey = keys[a];
		keys[a] = keys[b];
		keys[b] = tmpKey;
	}

	/**
	 * Moves cr's start row down by one when its first row looks like a header: styles or value
	 * classes differ between the first and second rows in some column, or between the second and
	 * third; otherwise cr is returned unchanged.
	 */
	public static CellRange findFillEnd(SheetModel sheet, CellRange cr) {
		int row = cr.getStartRow();
		boolean textMode = true;
		for (int i = cr.getStartColumn(); i <= cr.getEndColumn(); ++i) {
			if (sheet.getCellStyle(row, i) != sheet.getCellStyle(row + 1, i)) {
				cr.setStartRow(cr.getStartRow() + 1);
				return cr;
			}
			if (sheet.getCellStyle(row + 1, i) != sheet.getCellStyle(row + 2, i)) {
				textMode = false;
			}
			Object first = AutoFillHandler.unwrapCell(sheet.getCellValue(row, i));
			Object second = AutoFillHandler.unwrapCell(sheet.getCellValue(row + 1, i));
			// The second-to-third class check runs only in columns where the first two values are
			// both non-null.
			if (first != null && second != null) {
				if (first.getClass() != second.getClass()) {
					cr.setStartRow(cr.getStartRow() + 1);
					return cr;
				}
				Object third = AutoFillHandler.unwrapCell(sheet.getCellValue(row + 2, i));
				if (second != null && third != null && second.getClass() != third.getClass()) {
					textMode = false;
				}
			}
		}
		if (!textMode) {
			cr.setStartRow(cr.getStartRow() + 1);
		}
		return cr;
	}

	/**
	 * Formulas yield their cached value and wrappers their inner value, repeatedly until a plain
	 * value remains.
	 */
	private static Object unwrapCell(Object obj) {
		if (obj instanceof Formula) {
			return AutoFillHandler.unwrapCell(((Formula) obj).getCachedValue());
		}
		if (obj instanceof WrappedValue) {
			return AutoFillHandler.unwrapCell(((WrappedValue) obj).getInner());
		}
		return obj;
	}

	/**
	 * Grows the sort range from the selection's top-left cell, then reselects the original range.
	 */
	private void fillSingleRange(SheetView view, SheetModel sheet, Vector ranges) {
		CellRange cr = (CellRange) ranges.get(0);
		fillFromCell(view, sheet, cr.getStartRow(), cr.getStartColumn(), false);
		view.getSelector().selectRange(cr, true);
	}

	public static void fillCommitted(SheetView view, int row, int col, boolean reverse) {
		AutoFillHandler.INSTANCE.reverse = reverse;
		AutoFillHandler.INSTANCE.committing = true;
		// The selection is saved and restored around the run; committing makes fillFromCell apply
		// settings without a dialog.
		Vector oldSelectedRanges = view.getSelectionVector();
		SheetModel sheet = view.getSheet();
		AutoFillHandler.INSTANCE.loadFillState(sheet);
		AutoFillHandler.INSTANCE.fillFromCell(view, sheet, row, col, true);
		view.setSelectionVector(oldSelectedRanges);
		AutoFillHandler.INSTANCE.committing = false;
		AutoFillHandler.releaseFillState(view.getWorkbook());
	}

	/**
	 * Finds the range around a cell (table body, or current region plus any filter area above),
	 * adjusts its start for headers and merges, then sorts with default settings when committing
	 * or after SortDialog otherwise.
	 */
	private void fillFromCell(SheetView view, SheetModel sheet, int startRow, int startCol, boolean reverse) {
		int firstRow;
		Object obj;
		FilterSource iFilter;
		CellRange range;
		ShapeList shapeList = (ShapeList) sheet.getWorkbook().getExtension("LIST");
		this.table = shapeList != null ? shapeList.findFirst(sheet, startRow, startCol, startRow, startCol) : null;
		if (this.table != null) {
			range = this.table.getRangeWithoutTotalRow();
		} else {
			// A lone empty cell has nothing to sort, so a message is shown and nothing changes.
			range = CellArrayUtil.getCurrentRegion(sheet, startRow, startCol);
			if (range.getRowCount() == 1 && range.getColumnCount() == 1
					&& ((obj = sheet.getCellValue(range.getStartRow(), range.getStartColumn())) == null || "".equals(obj))) {
				MessageBox.show("w10377");
				return;
			}
		}
		// When a filter area covers the column and starts above the cell and above the region, the
		// region is extended up to the filter's first row.
		if ((iFilter = ((PivotContainer) sheet).getFilterSource()) != null && iFilter.getStartColumn() <= startCol && iFilter.getEndColumn() >= startCol
				&& (firstRow = iFilter.getStartRow()) < startRow && iFilter.getEndRow() >= startRow && range.getStartRow() > firstRow) {
			range.setStartRow(firstRow);
		}
		// Reverse sorting starts just below the given cell.
		if (reverse) {
			range.setStartRow(startRow + 1);
		}
		this.currentRange = CriteriaHelper.adjustRange(sheet, range, startRow, startCol);
		this.currentRange = this.findFillStart(sheet, this.currentRange);
		// Committed runs use the table's body, or stop at a totals row of an overlapping table,
		// and require the key column inside the range.
		if (this.committing) {
			if (this.table != null) {
				this.currentRange = this.table.getRangeWithoutHeader();
			} else if (shapeList != null) {
				SheetTableView tableView = shapeList.findFirstOverlap(sheet, this.currentRange.getStartRow(), this.currentRange.getStartColumn(),
						this.currentRange.getEndRow(), this.currentRange.getEndColumn());
				if (tableView != null) {
					int totalsRow = tableView.getTotalsRange().getStartRow();
					if (totalsRow >= this.currentRange.getStartRow() && totalsRow <= this.currentRange.getEndRow()) {
						this.currentRange.setEndRow(totalsRow - 1);
					}
				}
			}
			view.getSelector().selectRange(this.currentRange, true);
			if (this.isOutsideRange(startCol, this.currentRange)) {
				MessageBox.show("w10297");
				return;
			}
			// The key is the start column's 1-based offset in the range; reverse forces a header
			// with the range starting just below the cell.
			FillState fillState = this.createFillState(sheet, this.currentRange, startCol, reverse);
			if (reverse) {
				fillState.setHasHeader(true);
				fillState.row = startRow + 1;
			}
			this.applyFillState(sheet, fillState);
			return;
		}
		// Interactive runs keep a copy of the selection, prepare labels and flags, drop the header
		// rows when needed, and apply settings only when the dialog set pendingValues.
		this.snapshot = AutoFillHandler.copyRanges(view.getSelector().getRanges());
		if (this.prepareFill(sheet, this.currentRange)) {
			this.fullStep = this.currentRange.getRowCount() == this.unitStep;
			if (!this.fullStep && this.extendBlocked) {
				this.currentRange.setStartRow(this.currentRange.getStartRow() + this.unitStep);
			} else if (this.fullStep) {
				this.extendBlocked = false;
			}
			view.getSelector().selectRange(this.currentRange, true);
			if (this.isBlockedRange(sheet, this.currentRange.getStartRow(), this.currentRange.getStartColumn(), this.currentRange.getRowCount(),
					this.currentRange.getColumnCount())) {
				return;
			}
			this.pendingValues = null;
			new SortDialog(sheet.getWorkbook(), sheet.getControl().getContext().getFrame(), this).show();
			if (this.pendingValues != null) {
				this.currentFill = this.buildFillState();
				this.applyFillState(sheet, this.currentFill);
				this.pendingValues = null;
			}
		}
	}

	/**
	 * Inclusive bounds: a column equal to the start or end column counts as inside.
	 */
	private boolean isOutsideRange(int col, CellRange range) {
		if (col >= range.getStartColumn() && col <= range.getEndColumn()) {
			return false;
		}
		return true;
	}

	/**
	 * The first merged area crossing the range's top row and starting on a different row moves the
	 * start to that area's top and returns at once; otherwise the range is clamped to row 1048575
	 * and column 16383.
	 */
	private CellRange findFillStart(SheetModel sheet, CellRange cellRange) {
		this.unitStep = 1;
		Vector ranges = sheet.getMergedRanges();
		if (ranges != null) {
			int size = ranges.size();
			for (int i = 0; i < size; ++i) {
				CellRange cr = (CellRange) ranges.get(i);
				if (cr == null) continue;
				CellRange firstRange = this.intersectRange(cr, cellRange);
				if (firstRange == null) continue;
				return firstRange;
			}
		}
		if (cellRange.getStartRow() > 1048575) {
			cellRange.setStartRow(1048575);
		}
		if (cellRange.getEndRow() > 1048575) {
			cellRange.setEndRow(1048575);
		}
		if (cellRange.getStartColumn() > 16383) {
			cellRange.setStartColumn(16383);
		}
		if (cellRange.getEndColumn() > 16383) {
			cellRange.setEndColumn(16383);
		}
		return cellRange;
	}

	/**
	 * Every merged area crossing r2's top row raises unitStep to its height; only one starting on
	 * another row moves r2's start. E.g. top row 5 with an area on rows 4 to 6 gives unitStep 3
	 * and start 4; an area on rows 5 to 6 gives unitStep 2 and null.
	 */
	private CellRange intersectRange(CellRange r1, CellRange r2) {
		int endRow = r2.getStartRow();
		if (r1.intersects(endRow, r2.getStartColumn(), endRow, r2.getEndColumn())) {
			int step = r1.getRowCount();
			this.unitStep = step > this.unitStep ? step : this.unitStep;
			if (r1.getStartRow() != endRow) {
				r2.setStartRow(r1.getStartRow());
				return r2;
			}
		}
		return null;
	}

	/**
	 * Turns the dialog's arrays into settings for currentRange; returns null unless fillFlags has
	 * seven entries. The custom order is also saved into savedState.
	 */
	private FillState buildFillState() {
		if (this.fillFlags == null || this.fillFlags.length != 7) {
			return null;
		}
		int preKey = 0;
		FillState fillState = new FillState();
		if (this.headerFlags != null) {
			AutoFillHandler.savedState = preKey = this.headerFlags[0];
			fillState.setCaseSensitive((this.headerFlags[2] & 1) != 0);
			fillState.setLeftToRight((this.headerFlags[2] & 2) == 0);
			fillState.setMatchWidth((this.headerFlags[1] & 1) != 0);
		}
		fillState.row = this.currentRange.getStartRow();
		fillState.column = this.currentRange.getStartColumn();
		fillState.rowCount = this.currentRange.getRowCount();
		fillState.columnCount = this.currentRange.getColumnCount();
		fillState.setFirstKey(this.fillFlags[0]);
		fillState.setSecondKey(this.fillFlags[2]);
		fillState.setThirdKey(this.fillFlags[4]);
		fillState.setCustomOrder(preKey);
		fillState.setFirstAscending(this.fillFlags[1] == 0);
		fillState.setSecondAscending(this.fillFlags[3] == 0);
		fillState.setThirdAscending(this.fillFlags[5] == 0);
		fillState.setHasHeader(this.fillFlags[6] != 0 && this.headerFlags[1] != 0);
		return fillState;
	}

	/**
	 * For more than two rows the header test runs (reverse skips it); a header outside a table
	 * drops unitStep rows from the top. The flags byte packs 1 when not reverse, 8 without a
	 * header block, 16 for width matching and 64 for stroke order; e.g. key column 2 in a range
	 * starting at column 0 gives key 3.
	 */
	private FillState createFillState(SheetModel sheet, CellRange cellRange, int currentCol, boolean reverse) {
		int startRow = cellRange.getStartRow();
		int startCol = cellRange.getStartColumn();
		int rowCount = cellRange.getRowCount();
		int colCount = cellRange.getColumnCount();
		if (rowCount > 2) {
			int sortMode = reverse ? 0 : this.computeFillDirection(sheet, startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1);
			this.fullStep = cellRange.getRowCount() == this.unitStep;
			if (!this.fullStep && sortMode < 0 && this.table == null) {
				startRow += this.unitStep;
				rowCount -= this.unitStep;
			}
			this.extendBlocked = sortMode >= 0;
		} else {
			this.extendBlocked = false;
		}
		int flags = (this.reverse ? 0 : 1) | (!this.extendBlocked ? 8 : 0) | (SortComparator.matchWidth ? 16 : 0) | (SortComparator.useStrokeOrder() ? 64 : 0);
		this.currentFill = new FillState(startRow, startCol, rowCount, colCount, currentCol - startCol + 1, 0, 0, AutoFillHandler.savedState, (byte) flags);
		return this.currentFill;
	}

	/**
	 * Sorts the single selected range as it stands; several ranges show a message. rangeHeight
	 * holds the sheet's active column, which becomes the key.
	 */
	private void fillSingleCell(SheetView view, SheetModel sheet, Vector oldSelectedRanges) {
		if (oldSelectedRanges == null) {
			return;
		}
		if (oldSelectedRanges.size() > 1) {
			MessageBox.show("w10011");
			return;
		}
		CellRange cr = (CellRange) oldSelectedRanges.get(0);
		int rangeHeight = sheet.getActiveColumn();
		this.currentRange = (CellRange) cr.clone();
		int leftCol = this.currentRange.getStartColumn();
		int topRow = this.currentRange.getStartRow();
		this.currentRange.setEndRow(this.currentRange.getEndRow() > sheet.getMaxRowCount() ? sheet.getMaxRowCount() : this.currentRange.getEndRow());
		this.currentRange = CriteriaHelper.adjustRange(sheet, cr, topRow, leftCol);
		// The selection's own top-left corner is restored after adjustRange.
		this.currentRange.setStartRow(topRow);
		this.currentRange.setStartColumn(leftCol);
		if (this.committing) {
			if (this.isOutsideRange(rangeHeight, this.currentRange)) {
				MessageBox.show("w10297");
				return;
			}
			if (this.table != null) {
				this.currentRange = this.table.getRangeWithoutHeader();
			}
			if (this.prepareFill(sheet, this.currentRange)) {
				this.applyFillState(sheet, this.createFillState(sheet, this.currentRange, rangeHeight, false));
			}
			return;
		}
		// After the dialog, or when the range is blocked, the earlier selection and active cell
		// are put back.
		this.snapshot = AutoFillHandler.copyRanges(view.getSelector().getRanges());
		CellRange oldCopy = this.currentRange;
		if (this.prepareFill(sheet, this.currentRange)) {
			int rowOriginal = view.getActiveRow();
			int colOriginal = view.getActiveColumn();
			this.fullStep = this.currentRange.getRowCount() == this.unitStep;
			boolean stepExtend = false;
			if (!this.fullStep && this.extendBlocked) {
				stepExtend = true;
				this.currentRange.setStartRow(this.currentRange.getStartRow() + this.unitStep);
			} else if (this.fullStep) {
				this.extendBlocked = false;
			}
			if (this.table != null) {
				this.currentRange = this.table.getRangeWithoutHeader();
			}
			// The range is reselected only when the header step or table replaced it.
			if (stepExtend || oldCopy != this.currentRange) {
				view.getSelector().selectRangeWithActive(this.currentRange, this.currentRange.getStartRow(), this.currentRange.getStartColumn(), true);
			}
			if (this.isBlockedRange(sheet, this.currentRange.getStartRow(), this.currentRange.getStartColumn(), this.currentRange.getRowCount(),
					this.currentRange.getColumnCount())) {
				if (this.snapshot != null && this.snapshot.length != 0) {
					view.getSelector().selectRange(this.snapshot[0], true);
					view.getSelector().setActiveCell(rowOriginal, colOriginal);
				}
				return;
			}
			this.pendingValues = null;
			new SortDialog(sheet.getWorkbook(), sheet.getControl().getContext().getFrame(), this).show();
			if (this.pendingValues != null) {
				this.currentFill = this.buildFillState();
				this.applyFillState(sheet, this.currentFill);
				this.pendingValues = null;
			}
			if (this.snapshot != null && this.snapshot.length != 0) {
				view.getSelector().selectRange(this.snapshot[0], true);
				view.getSelector().setActiveCell(rowOriginal, colOriginal);
			}
		}
	}

	/**
	 * Each range is cloned so later selection changes leave the copy intact; null passes through.
	 */
	private static CellRange[] copyRanges(CellRange[] ranges) {
		if (ranges == null) {
			return ranges;
		}
		CellRange[] result = new CellRange[ranges.length];
		for (int i = 0; i < ranges.length; ++i) {
			result[i] = (CellRange) ranges[i].clone();
		}
		return result;
	}

	/**
	 * A one-row or one-column selection with data next to it prompts whether to expand: 0 cancels,
	 * 1 grows to the data region, anything else keeps the selection. Then it decides whether a
	 * header exists, sets the key from the active column, builds the dialog labels and stores the
	 * range.
	 */
	private boolean prepareFill(SheetModel sheet, CellRange cellRange) {
		if (this.table != null) {
			cellRange = this.table.getRangeWithoutHeader();
		}
		int startRow = cellRange.getStartRow();
		int startCol = cellRange.getStartColumn();
		int endRow = cellRange.getEndRow();
		int endCol = cellRange.getEndColumn();
		int rangeRow = sheet.getActiveRow();
		int rangeHeight = sheet.getActiveColumn();
		if (startRow == endRow && this.hasNeighborRow(sheet, rangeRow, rangeHeight, endRow, endCol)
				|| startCol == endCol && this.hasNeighborColumn(sheet, rangeRow, rangeHeight, endRow, endCol)) {
			switch (ExpandSelectionPrompt.ask(sheet.getControl().getContext().getFrame(), true, this.committing)) {
			case 0:
				return false;
			case 1:
				cellRange = this.findFillStart(sheet, CellArrayUtil.expandDataRegion(sheet, startRow, startCol, endRow, endCol));
				startRow = cellRange.getStartRow();
				startCol = cellRange.getStartColumn();
				endRow = cellRange.getEndRow();
				endCol = cellRange.getEndColumn();
				break;
			default:
				break;
			}
		} else {
			cellRange = this.findFillStart(sheet, cellRange);
		}
		// A header is assumed when the first row looks like one; otherwise, when the row above
		// looks like a header for the range grown up by one row, the header lies outside and
		// unitStep becomes 0.
		this.extendBlocked = this.computeFillDirection(sheet, startRow, startCol, endRow, endCol) < 0;
		if (!this.extendBlocked && startRow > 0) {
			this.extendBlocked = this.computeFillDirection(sheet, startRow - 1, startCol, endRow, endCol) < 0;
			if (this.extendBlocked) {
				this.unitStep = 0;
			}
		}
		if (this.table != null) {
			this.unitStep = 0;
		}
		if (this.fillFlags == null) {
			this.fillFlags = new int[7];
		}
		// With bit 1 of headerFlags[2] set the header block is cleared and fillFlags[6] keeps its
		// value.
		if (this.headerFlags != null && (this.headerFlags[2] & 1) != 0) {
			this.extendBlocked = false;
		} else {
			this.fillFlags[6] = this.extendBlocked ? 1 : 0;
		}
		// The key is the active column's 1-based offset in the range, or 0 when that column lies
		// outside.
		if (rangeHeight >= cellRange.getStartColumn() && rangeHeight <= cellRange.getEndColumn()) {
			this.fillFlags[0] = rangeHeight - cellRange.getStartColumn() + 1;
		} else {
			this.fillFlags[0] = 0;
		}
		// Labels come from the header row, which is the row above the range when unitStep is 0.
		int keyRow = this.unitStep == 0 ? startRow - 1 : startRow;
		this.buildHeaderNames(sheet, keyRow, startCol, endCol);
		this.buildRowNames(startCol, endCol);
		this.currentRange = cellRange;
		return true;
	}

	/**
	 * Entry 0 is a fixed label; each column then gets its header cell's display text, or for an
	 * empty cell a fixed prefix with the column's number or letters.
	 */
	private void buildHeaderNames(SheetModel sheet, int row, int startCol, int endCol) {
		boolean useDigits = EmbedSSUtil.useNumericColumns();
		this.headerNames = new String[endCol - startCol + 2];
		this.headerNames[0] = "(\u65e0)";
		int i = 1;
		for (int j = startCol; j <= endCol; ++j) {
			this.headerNames[i] = this.cellLabel(sheet, row, j, useDigits);
			++i;
		}
	}

	private String cellLabel(SheetModel sheet, int row, int col, boolean useDigits) {
		if (sheet.getCellValue(row, col) == null) {
			String label = useDigits
					? Integer.toString(col + 1)
					: this.columnLabel(col);
			return new StringBuilder("(\u6309\u5217 ")
					.append(label)
					.append(')').toString();
		}
		else {
			return ValueUtil.getDisplayText(sheet, row, col);
		}
	}

	/**
	 * Same layout as buildHeaderNames, always using the column number or letters after a fixed
	 * prefix.
	 */
	private void buildRowNames(int startCol, int endCol) {
		this.rowNames = new String[endCol - startCol + 2];
		this.rowNames[0] = "(\u65e0)";
		int i = 1;
		if (EmbedSSUtil.useNumericColumns()) {
			for (int j = startCol; j <= endCol; ++j) {
				this.rowNames[i] = "\u6309\u5217 ".concat(Integer.toString(j + 1));
				++i;
			}
		} else {
			for (int j = startCol; j <= endCol; ++j) {
				this.rowNames[i] = "\u6309\u5217 ".concat(this.columnLabel(j));
				++i;
			}
		}
	}

	private String columnLabel(int col) {
		return ReferenceInput.columnName(col);
	}

	/**
	 * True on the first value found in the row above the active row or the row below endRow, from
	 * the active column to endCol.
	 */
	private boolean hasNeighborRow(SheetModel sheet, int rangeRow, int rangeHeight, int endRow, int endCol) {
		if (rangeRow > 0) {
			int preventAdjacent = rangeRow - 1;
			for (int y = rangeHeight; y <= endCol; ++y) {
				if (sheet.getCellValue(preventAdjacent, y) == null) continue;
				return true;
			}
		}
		if (endRow < sheet.getMaxRowCount()) {
			int preventAdjacent = endRow + 1;
			for (int y = rangeHeight; y <= endCol; ++y) {
				if (sheet.getCellValue(preventAdjacent, y) == null) continue;
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Checks the column left of the active column and the one right of endCol, from one row above
	 * to one row below the range.
	 */
	private boolean hasNeighborColumn(SheetModel sheet, int rangeRow, int rangeHeight, int endRow, int endCol) {
		int rowStart = rangeRow > 0 ? rangeRow - 1 : rangeRow;
		int rowEnd = endRow < sheet.getMaxRowCount() ? endRow + 1 : endRow;
		if (rangeHeight > 0) {
			int preventAdjacent = rangeHeight - 1;
			for (int y = rowStart; y <= rowEnd; ++y) {
				if (sheet.getCellValue(y, preventAdjacent) == null) continue;
				return true;
			}
		}
		if (endCol < sheet.getMaxColumnCount()) {
			int preventAdjacent = endCol + 1;
			for (int y = rowStart; y <= rowEnd; ++y) {
				if (sheet.getCellValue(y, preventAdjacent) == null) continue;
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * True when every value read for row from startRow to endRow is null; false at the first
	 * non-null one.
	 */
	private boolean isColumnEmpty(SheetModel sheet, int col, int startRow, int endRow) {
		for (int row = startRow; row <= endRow; ++row) {
			if (sheet.getCellValue(col, row) == null) continue;
			return false;
		}
		return true;
	}

	// Returns -1 when the first row looks like a header, otherwise 0 or 1
	private int computeFillDirection(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
		// Callers test only for a negative result, so 0 and 1 both mean no header; 0 comes from
		// single rows, empty first lines and a lone value over an empty cell.
		if (startRow == endRow) {
			return 0;
		}
		if (this.isColumnEmpty(sheet, startRow, startCol, endCol)) {
			return 0;
		}
		if (startCol == endCol) {
			Object topObj = sheet.getCellValue(startRow, startCol);
			Object bottomObj = sheet.getCellValue(startRow + 1, startCol);
			if (topObj != null && bottomObj == null) {
				return 0;
			}
		}
		Workbook sheetKit = sheet.getWorkbook();
		int topStyle = 0;
		for (int y = startCol; y <= endCol; ++y) {
			int topType = sheet.getStoredCellStyle(startRow, y);
			int bottomType = sheet.getStoredCellStyle(startRow + this.unitStep, y);
			// A stored style that differs between the first row and the row unitStep below, where
			// either is set, marks a header.
			if (topType != bottomType && (topType >= 0 || bottomType >= 0)) {
				return -1;
			}
			int topKind = SortComparator.classify(sheet.getCellValue(startRow, y), sheetKit, sheet, startRow, y);
			int bottomKind = SortComparator.classify(sheet.getCellValue(startRow + 1, y), sheetKit, sheet, startRow + 1, y);
			// When both rows have values of different classes the first row is treated as a
			// header.
			if (bottomKind != 7 && topKind != 7) {
				if (bottomKind != topKind) {
					return -1;
				}
				// The row above, when its style index is set and its value type matches the first
				// row's, makes the result 0 instead of 1.
				if (topStyle == 0 && startRow > 0) {
					int stateTop = sheet.getStyleIndex(startRow - 1, y);
					if (stateTop != 0) {
						topStyle = sheet.getStyleIndex(startRow - 1, y) != stateTop ? 1 : 0;
						if (topStyle == 0) {
							topStyle = CriteriaHelper.valueType(sheet.getCellValue(startRow - 1, y), sheet.getCellFormatData(startRow - 1, y))
									== CriteriaHelper.valueType(sheet.getCellValue(startRow, y), sheet.getCellFormatData(startRow, y)) ? 1 : 0;
						}
					}
				}
			}
		}
		return topStyle != 0 ? 0 : 1;
	}

	@Override
	public void setFillFlags(int[] flags) {
		this.fillFlags = flags;
	}

	/**
	 * Falls back to the loaded settings, or to a zeroed seven-entry array, when the dialog has set
	 * nothing.
	 */
	@Override
	public int[] getFillFlags() {
		if (this.fillFlags == null) {
			if (this.currentFill == null) {
				this.fillFlags = new int[7];
			} else {
				this.fillFlags = this.currentFill.getFillFlags();
			}
		}
		return this.fillFlags;
	}

	@Override
	public void setHeaderFlags(int[] flags) {
		this.headerFlags = flags;
	}

	/**
	 * Same fallback as getFillFlags, with three entries.
	 */
	@Override
	public int[] getHeaderFlags() {
		if (this.headerFlags == null) {
			this.headerFlags = this.currentFill == null ? new int[3] : this.currentFill.getHeaderFlags();
		}
		return this.headerFlags;
	}

	@Override
	public String[] getHeaderNames() {
		return this.headerNames;
	}

	@Override
	public String[] getRowNames() {
		return this.rowNames;
	}

	/**
	 * Entry 0 is a fixed label, then one per row of currentRange numbered from 1 after a fixed
	 * prefix; rows 4 to 6 give four entries numbered 5, 6 and 7.
	 */
	@Override
	public String[] getLineLabels() {
		int topRow = this.currentRange.getStartRow();
		int bottomRow = this.currentRange.getEndRow();
		String[] labels = new String[bottomRow - topRow + 2];
		labels[0] = "(\u65e0)";
		int i = 1;
		for (int j = topRow; j <= bottomRow; ++j) {
			labels[i] = "\u6309\u884c ".concat(Integer.toString(j + 1));
			++i;
		}
		return labels;
	}

	/**
	 * Lists the built-in order names, then one entry per custom list, joined from its record's
	 * columns 2 onward with ", " after every item. The count comes from the custom-list record at
	 * the start index, or the built-in count.
	 */
	@Override
	public String[] getSortOrderNames(AppContext k) {
		int startIdx = k.getCustomListInfo().getStartIndex();
		RecordTable bias = k.getDataStore().getTable(TableKeys.customLists());
		Object obj = bias == null ? null : bias.get(startIdx, 1);
		int rCount = obj instanceof Integer ? ((Integer) obj).intValue() : BuiltInLists.NAMES.length;
		this.sheetNames = new String[rCount + 1];
		int initCount = BuiltInLists.NAMES.length;
		this.sheetNames[0] = "(\u6b63\u5e38)";
		for (int i = 1; i <= initCount; ++i) {
			this.sheetNames[i] = BuiltInLists.NAMES[i - 1];
		}
		if (rCount > initCount) {
			StringBuffer buffer = new StringBuffer();
			for (int i = initCount; i < rCount; ++i) {
				int sheetIdx = ((Integer) bias.get(i + 1 + startIdx, 1)).intValue() - 1;
				buffer.setLength(0);
				for (int j = 0; j <= sheetIdx; ++j) {
					buffer.append((String) bias.get(i + 1 + startIdx, j + 2));
					buffer.append(", ");
				}
				this.sheetNames[i + 1] = buffer.toString();
			}
		}
		return this.sheetNames;
	}

	/**
	 * Acts only when the value changes: the start row moves down or up by unitStep and the range
	 * is reselected.
	 */
	@Override
	public void setExtendBlocked(SheetView container, boolean state) {
		if (container != null && container.getSelector() != null && state ^ this.extendBlocked) {
			if (state) {
				this.currentRange.setStartRow(this.currentRange.getStartRow() + this.unitStep);
			} else {
				this.currentRange.setStartRow(this.currentRange.getStartRow() - this.unitStep);
			}
			container.getSelector().selectRange(this.currentRange, true);
			this.extendBlocked = state;
		}
	}

	public static void setTable(SheetTableView table) {
		AutoFillHandler.INSTANCE.table = table;
	}

	/**
	 * True only when the range is exactly one header step high and no header is blocked out.
	 */
	@Override
	public boolean isFullStepOnly() {
		if (this.fullStep && !this.extendBlocked) {
			return true;
		}
		return false;
	}

	/**
	 * Called by SortDialog; a non-null value after show signals that the settings should be
	 * applied.
	 */
	@Override
	public void setPendingValues(Object[] values) {
		this.pendingValues = values;
	}
}
