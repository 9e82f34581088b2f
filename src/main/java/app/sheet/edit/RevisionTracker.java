/*
 * Keeps a revision log for each workbook and the marks that show it. Entries live in field 20 of
 * data table 0: slot 0 holds a closing text and slots 1..1024 hold the entries. Each tagged cell
 * points at its entry's slot through attribute 16249, authors sit in field 2 of table 600010, and
 * the filter and highlight settings are read from (600010, 1, n). The recorders screen an entry,
 * list its author, take the next slot, store the entry and paint header colors; the move methods
 * shift earlier entries, log new ones and return undo edits; the display methods repaint headers,
 * give hover text and build a list sheet; mergeRevisionHistory copies another workbook's entries
 * and cell values, asking the user on conflicts. All state is static and shared: callers reset
 * limitWarned and editCount around each batch, and storedMode changes how the shift methods pick a
 * move type.
 */
package app.sheet.edit;

import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.formula.RowFunctions;
import b.a2.dialog.revision.ConflictDialog;
import app.hyperlink.SheetRangeOps;
import b.a2.j.action.CellAttributeChange;
import app.doors.obj.FilterCriteria;
import app.clip.paste.CellPasteHelper;
import app.clip.paste.PasteHandler;
import app.clip.paste.RangeAssistant;
import app.clip.paste.SheetCopier;
import b.a2.sheetops.SheetProtectionUtil;
import app.input.SheetView;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.layout.ChartHolder;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import b.core.model.CellHolder;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.calc.cell.FormulaCell;
import b.ui.revision.text.RevisionFilterText;
import app.ss.util.ClassLoaderUtil;
import b.util.DisplayUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import app.media.insert.MediaItem;
import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.eiobeans.com.MacroComponentContainer;
import emo.sheet.PivotContainer;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

/**
 * Every member is static, so the counters and flags below are shared by all workbooks in the
 * process. The batch methods reset editCount and limitWarned themselves; any other caller must do
 * the same before relying on them.
 */
public final class RevisionTracker {


	/** Set while revisions must not be recorded (e.g. while revisions are being applied). */
	public static boolean disabled;
	/** Cells recorded since the counter was last cleared. */
	public static int changeCount;
	/** The recorded cell changes: {sheet, row, col, rows, cols, value}. */
	public static final java.util.Vector recordedCells = new java.util.Vector();

	/** Records a change of rows x cols cells from row, col of a sheet to value. */
	public static void record(SheetModel sheet, int row, int col, int rows, int cols, Object value) {
		// The array keeps the arguments in the order the field's javadoc lists, and nothing in
		// this class removes elements from the list.
		recordedCells.add(new Object[]{sheet, row, col, rows, cols, value});
		// changeCount grows by the area of the block, so 3 rows by 4 columns adds 12; the product
		// is plain int arithmetic with no check on the sizes.
		changeCount += rows * cols;
	}

	/**
	 * Counts entries stored by recordCellEditNoCheck, recordCellEditCounted,
	 * recordCellEditLimited, recordEditLogged and recordAndLog since the last reset.
	 * moveRangeBetween and moveSheetContents hand it to an undo edit and then set it back to 0,
	 * while applyEditsToSelection, diffSheets and resetRevisions zero it.
	 */
	public static int editCount = 0;

	/**
	 * This is the highest slot index an entry may take in field 20 of data table 0. Slot 0 holds
	 * the closing text, so the log holds at most 1024 entries, in slots 1..1024, and at a count of
	 * 1025 the next entry is refused.
	 */
	public static final int maxHistory = 1024;

	/**
	 * Set once the history limit has been hit, so the warning shows only once. While it is set,
	 * recordCellEdit, its NoCheck, Counted and Limited variants and recordAndLog refuse every
	 * entry; recordEditLogged uses it only to hold back a second warning. The batch methods and
	 * resetRevisions clear it.
	 */
	public static boolean limitWarned = false;

	public static long lastTimestamp = 0;
	
	/**
	 * When false, shiftCellRevisions and shiftRangeRevisions work out each entry's move type from
	 * the block and store it on the entry. When true, they reuse the type already stored on it.
	 */
	static boolean storedMode = false;

	// Header color used to mark the rows and columns of highlighted revisions.
	private static final Color c_history = DisplayUtil.rgb(177, 33, 9);

	/**
	 * Joins the first three values of RowFunctions.currentDateTime() with '-' and no zero padding,
	 * so 5, 6 and 7 give "5-6-7". getTimeText makes its own call, so the two texts can come from
	 * different instants.
	 */
	public static String getDateText() {
		int[] inters = RowFunctions.currentDateTime();
		StringBuffer cde = new StringBuffer();
		cde.append(inters[0]).append('-').append(inters[1]).append('-').append(inters[2]);
		return cde.toString();
	}
	
	/**
	 * Gives the fourth value, a colon, then the fifth value padded to two digits. The fourth is
	 * not padded, so 9 and 5 give "9:05" and 14 and 30 give "14:30".
	 */
	public static String getTimeText() {
		int[] inters = RowFunctions.currentDateTime();
		StringBuffer cde = new StringBuffer();
		cde.append(inters[3]);
		cde.append(':');
		if(inters[4] < 10){
			cde.append('0');
		}
		cde.append(inters[4]);
		return cde.toString();
	}
	/**
	 * Stores ca as the next log entry and returns its slot index, or -1 when the entry is refused.
	 * The steps run in this order: sheet-index guard, refreshSheet, the limitWarned and
	 * hasValueChange checks, author listing, taking a slot from the count, and the limit test.
	 * Unlike the Counted variant, it does not add to editCount. The author is listed before the
	 * limit test, so the name is kept even when the entry is then refused.
	 */
	public static int recordCellEdit(Workbook workbook, CellAttributes ca) {	
		if (!isSmallRevisionRef(ca)) {
			return -1;
		}
		refreshSheet(workbook);

		if (limitWarned || !hasValueChange(workbook, ca)) {
			return -1;
		}
		String author = workbook.getDocument().getAppContext().getOptions().getUserName();
		addAuthor(workbook, author);
		// The next free slot is the field's count. An empty log gives 0, which becomes 1 because
		// slot 0 is reserved for the closing text; with slots 0..4 used the count is 5, so the
		// entry goes to slot 5.
		int idx = workbook.getDataTable(0).getCount(20);
		if (idx == 0) {
			idx++;
		}
		// When a slot past maxHistory would be needed, the warning shows once, and limitWarned
		// then stops later calls at the earlier check.
		if (idx > maxHistory ) {
			if (!limitWarned) {
				MessageBox.show("w10375");
				limitWarned = true;
			}
			return -1;
		}
		// The prefix "author,date time:  " is put on ca before it is stored.
		setRevisionSummary(ca);
		// Headers are painted right away only for an entry that passes isActiveRevision, meaning
		// the highlight flag is on, the mode, author and area filters accept it, and it is not
		// resolved.
		if (isActiveRevision(ca, workbook)) {
			paintRevisionBorders(workbook, ca);
		}

		// The entry keeps its own slot index; getIndex later orders related entries and fills the
		// number column of the list sheet.
		ca.setIndex(idx);
		workbook.setData(0, 20, idx, ca);
		
		StringBuffer cde = new StringBuffer();
		cde.append("历史记录的结尾是");
		cde.append(getDateText());
		cde.append("的");
		cde.append(getTimeText());
		cde.append("对所做更改进行保存");
		cde.append("。");
		// Slot 0 gets a fresh closing text on every stored entry; showRevisionList prints it below
		// its table.
		workbook.setData(0, 20, 0, cde.toString());

		return idx;
	}

	/**
	 * Logs one entry for each cell of the x-row by y-column block from (row, cel), all with the
	 * new value iValue, and points each stored cell's attribute 16249 at its slot. limitWarned is
	 * cleared first so the limit warning can show once in this call. For example, row 2, cel 1, x
	 * 2 and y 3 visit the six cells (2,1) through (3,3).
	 */
	public static void applyEditToRange(SheetModel sheet, int row, int cel, int x, int y, Object iValue) {
		limitWarned = false;
		Workbook workbook = sheet.getWorkbook();
		for(int i=row; i < (row + x); i++) {
			for (int j = cel; j < (cel + y); j++) {
				// In a shared workbook, cells whose attribute 16249 already holds
				// Integer.MAX_VALUE are skipped.
				if (sheet.getWorkbook().getShareInfo().isShared() && sheet.getCellAttribute(i, j, 16249) == Integer.MAX_VALUE) {
					continue;
				} 
				Object oValue = sheet.getCellValue(i, j);
				// The entry pairs the cell's current value with iValue; recordCellEditCounted
				// drops it when hasValueChange finds the two equal.
				CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格", sheet.getIndex(), oValue, iValue, i, j, workbook);
				int idx = recordCellEditCounted(workbook, ca);
				// A refused entry (-1) leaves the cell's attribute as it was.
				if (idx >= 0) {
					sheet.setCellAttribute(i, j, 16249, idx);
				}
			}
		}
		
		// The sheet is marked changed once after the loop, with the same flag value every batch
		// method here passes.
		sheet.markChanged(274877906944L);
	}

	/**
	 * Logs one entry per non-empty cell the iterator returns for rows r0..r1 and columns c0..c1,
	 * pairing the cell's value with null, and tags each stored cell with its slot. editCount and
	 * limitWarned are reset first, so after the call editCount holds the number of entries this
	 * selection added.
	 */
	public static void applyEditsToSelection(SheetModel sheet, int r0, int c0, int r1, int c1) {
		Object oValue = null;
		limitWarned = false;
		int sheetIndex = sheet.getIndex();
		editCount = 0;
		Workbook workbook = sheet.getWorkbook();
		CellIterator iter = sheet.cellIterator(r0, c0, r1, c1);
		while(iter.hasNext()) {
			int row = iter.getRow();
			int cel = iter.getColumn();
			// The row and column are read before next() is called; in a shared workbook a cell
			// whose attribute 16249 is Integer.MAX_VALUE is passed over.
			if (sheet.getWorkbook().getShareInfo().isShared() && sheet.getCellAttribute(row, cel, 16249) == Integer.MAX_VALUE) {
				continue;
			} 
			CellHolder cell = iter.next();
			Object iValue = cell.getValue();
			// Empty cells are not logged.
			if (iValue == null) {
				continue;
			}
			
			CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
					sheetIndex, iValue, oValue, row, cel, workbook);
			int idx = recordCellEditCounted(workbook, ca);
			if (idx >= 0) {
				sheet.setCellAttribute(row, cel, 16249, idx);
			}
		}
		sheet.markChanged(274877906944L);
	}
	
	/**
	 * Follows the same steps as recordCellEdit but screens with canRecordEdit instead of
	 * hasValueChange, so an entry whose two values are equal, or both null, is still stored. Each
	 * stored entry adds one to editCount; applyArrayEdits and moveRangeBetween use this variant.
	 */
	public static int recordCellEditNoCheck(Workbook workbook, CellAttributes ca) {
		if (isSmallRevisionRef(ca) == false) {
			return -1;
		}
		refreshSheet(workbook);
		if (limitWarned || !canRecordEdit(workbook, ca)) {
			return -1;
		}
		String author = workbook.getDocument().getAppContext().getOptions().getUserName();
		addAuthor(workbook, author);
		int idx = workbook.getDataTable(0).getCount(20);
		if (idx == 0) {
			idx++;
		}
		if (idx > maxHistory) {
			if (!limitWarned) {
				MessageBox.show("w10375");
				limitWarned = true;
			}
			return -1;
		}
		setRevisionSummary(ca);
		if (isActiveRevision(ca, workbook)) {
			paintRevisionBorders(workbook, ca);
		}

		ca.setIndex(idx);
		workbook.setData(0, 20, idx, ca);
		
		StringBuffer cde = new StringBuffer();
		cde.append("历史记录的结尾是");
		cde.append(getDateText());
		cde.append("的");
		cde.append(getTimeText());
		cde.append("对所做更改进行保存");
		cde.append("。");
		workbook.setData(0, 20, 0, cde.toString());

		editCount++;
		return idx;
	}
	
	/**
	 * Matches recordCellEdit except that each stored entry adds one to editCount, which callers
	 * pass on as the size of an undo edit.
	 */
	public static int recordCellEditCounted(Workbook workbook, CellAttributes ca) {
		if (isSmallRevisionRef(ca) == false) {
			return -1;
		}
		refreshSheet(workbook);
		if (limitWarned || !hasValueChange(workbook, ca)) {
			return -1;
		}
		String author = workbook.getDocument().getAppContext().getOptions().getUserName();
		addAuthor(workbook, author);
		int idx = workbook.getDataTable(0).getCount(20);
		if (idx == 0) {
			idx++;
		}
		if (idx > maxHistory) {
			if (!limitWarned) {
				MessageBox.show("w10375");
				limitWarned = true;
			}
			return -1;
		}
		setRevisionSummary(ca);
		if (isActiveRevision(ca, workbook)) {
			paintRevisionBorders(workbook, ca);
		}

		ca.setIndex(idx);
		workbook.setData(0, 20, idx, ca);
		
		StringBuffer cde = new StringBuffer();
		cde.append("历史记录的结尾是");
		cde.append(getDateText());
		cde.append("的");
		cde.append(getTimeText());
		cde.append("对所做更改进行保存");
		cde.append("。");
		workbook.setData(0, 20, 0, cde.toString());

		editCount++;
		return idx;
	}

	/**
	 * Works like recordCellEditCounted, except that past the limit it sets limitWarned without
	 * showing any message.
	 */
	public static int recordCellEditLimited(Workbook workbook, CellAttributes ca) {
		if (isSmallRevisionRef(ca) == false) {
			return -1;
		}
		refreshSheet(workbook);

		if (limitWarned || !hasValueChange(workbook, ca)) {
			return -1;
		}
		
		String author = workbook.getDocument().getAppContext().getOptions().getUserName();
		addAuthor(workbook, author);
		int idx = workbook.getDataTable(0).getCount(20);
		if (idx == 0) {
			idx++;
		}
		if (idx > maxHistory ) {
			limitWarned = true;
			return -1;
		}
		setRevisionSummary(ca);
		if (isActiveRevision(ca, workbook)) {
			paintRevisionBorders(workbook, ca);
		}

		ca.setIndex(idx);
		workbook.setData(0, 20, idx, ca);
		
		StringBuffer cde = new StringBuffer();
		cde.append("历史记录的结尾是");
		cde.append(getDateText());
		cde.append("的");
		cde.append(getTimeText());
		cde.append("对所做更改进行保存");
		cde.append("。");
		workbook.setData(0, 20, 0, cde.toString());

		editCount++;
		return idx;
	}
	
	/**
	 * Moves the logged positions of "修订单元格" entries in a block of r1 rows by c1 columns from (r0,
	 * c0) to (r2, c2), then redoes header colors. Sheet indices are not looked at, so matching
	 * entries on any sheet are moved. For example, with a 4x4 block moved from (2,3) to (10,5), an
	 * entry at (3,4) becomes (11,6).
	 */
	public static void shiftCellRevisions(Workbook workbook, int r0, int c0, int r1, int c1, int r2, int c2) {
		CellData data = workbook.getDataTable(0);
		// The block spans rows r0..r0+r1-1 and columns c0..c0+c1-1, so r1 and c1 are counts, not
		// end positions.
		CellRange cellRange = new CellRange(r0, c0, r0 + r1 - 1, c0 + c1 - 1);
		String defType = "0";

		Object obj;
		int i;
		int fromRow, fromCol;
		
		// The scan runs to the log's end (its count), past the empty slots before a change redone
		// after the log was emptied.
		for (i = 1, obj = data.get(20, i); 
				i < data.getCount(20); i++, obj = data.get(20, i)) {
			CellAttributes ca = (CellAttributes) obj;
			
			if(ca == null || !ca.getAction().equals("修订单元格")) {
				continue;
			}
			CellRange sourceRange = ca.getSourceRange();
			String type = "0";
			// Outside storedMode the type is recomputed and stored: "1" when the source range has
			// a corner inside the block, "2" otherwise. A type "2" entry can therefore reach the
			// collapse branch below only in storedMode, when its stored type is "2" and it still
			// crosses the block.
			if (!storedMode) {
				if(rangeCrossesRect(sourceRange, cellRange)){
					type = "1";
					ca.setMoveType(type);
				}else{
					type = "2";
					ca.setMoveType(type);
				}
			}else {
				type = ca.getMoveType();
			}
			// Entries without a source range, and entries with no corner in the block, keep their
			// position.
			if (sourceRange == null) {
				continue;
			}
			if(!rangeCrossesRect(sourceRange, cellRange)) {
				continue;
			}
			fromRow = sourceRange.getStartRow();
			fromCol = sourceRange.getStartColumn();
			// Type "1" entries are shifted by the block's offset (r2 - r0, c2 - c0) and reduced to
			// their start cell.
			if (type.equals("1")) {
				int row = fromRow + r2 - r0;
				int col = fromCol + c2 - c0;
				sourceRange = new CellRange(row, col, row, col);
				ca.setSourceRange(sourceRange);
			}else if(type.equals("2")){
				// Type "2" entries stay where they are but are reduced to their start cell.
				sourceRange = new CellRange(fromRow, fromCol, fromRow, fromCol);
				ca.setSourceRange(sourceRange);
			}			
		}	
		// Header colors are redone from the updated positions once every entry has been looked at.
		refreshRevisionColors(workbook);
	}

	/**
	 * Like shiftCellRevisions, but reaching the shift needs only rangesOverlap with the block.
	 * Moved entries take sheet index `index`, and type "2" entries take fromSheet. Between two
	 * sheets only the entries on fromSheet (where the block lies) are looked at.
	 */
	public static void shiftRangeRevisions(Workbook workbook, int index, int fromSheet, int r0, int c0, int r1, int c1, int r2, int c2) {
		CellData data = workbook.getDataTable(0);
		CellRange cellRange = new CellRange(r0, c0, r0 + r1 - 1, c0 + c1 - 1);
		String defType = "0";

		Object obj;
		int i;
		int fromRow, fromCol;
		
		for (i = 1, obj = data.get(20, i); 
				i < data.getCount(20); i++, obj = data.get(20, i)) {
			CellAttributes ca = (CellAttributes) obj;
			
			// When index equals fromSheet, the sheet test is off and entries on every sheet are
			// looked at.
			if(ca == null || !ca.getAction().equals("修订单元格") || (index != fromSheet && ca.getSheetIndex() != fromSheet)) {
				continue;
			}
			CellRange sourceRange = ca.getSourceRange();
			String type = "0";
			// The type still comes from rangeCrossesRect, but the gate below uses rangesOverlap.
			// So outside storedMode, an entry that overlaps the block without a corner inside it
			// reaches the type "2" branch. For example, an entry at rows 0..10 by columns 0..10
			// against a block at rows 3..4 by columns 3..4 is collapsed to (0,0) on fromSheet.
			if (!storedMode) {
				if(rangeCrossesRect(sourceRange, cellRange)){
					type = "1";
					ca.setMoveType(type);
				}else{
					type = "2";
					ca.setMoveType(type);
				}
			}else{
				type =  ca.getMoveType();
			}
			
			if (sourceRange == null) {
				continue;
			}
			if(!rangesOverlap(sourceRange, cellRange)) {
				continue;
			}
			fromRow = sourceRange.getStartRow();
			fromCol = sourceRange.getStartColumn();
			if (type.equals("1")) {
				int row = fromRow + r2 - r0;
				int col = fromCol + c2 - c0;
				sourceRange = new CellRange(row, col, row, col);
				ca.setSourceRange(sourceRange);
				ca.setSheetIndex(index);
			}else if(type.equals("2")){
				sourceRange = new CellRange(fromRow, fromCol, fromRow, fromCol);
				ca.setSourceRange(sourceRange);
				ca.setSheetIndex(fromSheet);
			}			
		}	
		refreshRevisionColors(workbook);
	}
	
	/**
	 * Empties one workbook's log, and sets attribute 16249 of each entry's getRange() start cell
	 * to -1. Colors are cleared first because clearAllRevisionColors reads the entries that
	 * clear(20) then removes. The author list is kept; clearAuthors empties it separately.
	 */
	public static void resetRevisions(Workbook workbook) {
		clearAllRevisionColors(workbook);
		// the cells let go of the slots (attribute 16249) that the next changes take again
		for (int i = 1; i < workbook.getDataTable(0).getCount(20); i++) {
			CellAttributes ca = (CellAttributes) workbook.getDataTable(0).get(20, i);
			SheetModel sheet = ca == null ? null : workbook.getSheet(ca.getSheetIndex());
			if (sheet != null && ca.getRange() != null) {
				sheet.setCellAttribute(ca.getRange().getStartRow(), ca.getRange().getStartColumn(), 16249, -1);
			}
		}
		workbook.getDataTable(0).clear(20);
		limitWarned = false;
		editCount = 0;
	}

	/** Ends the sharing of a workbook: its share protection (property 15) and revisions go. */
	public static void unshare(Workbook workbook) {
		workbook.setProperty(0, 1, 15, null);
		resetRevisions(workbook);
	}

	/**
	 * Compares ca's author with author exactly and case-sensitively; a null author on ca throws.
	 */
	private static boolean matchesAuthor(CellAttributes ca, String author) {
		String modifier = ca.getAuthor();
		if (modifier.equals(author)) {
			return true;
		}
		return false;
	}

	/**
	 * True when both the row spans and the column spans of the two ranges intersect; two spans
	 * intersect when an end of one lies inside the other. Ends are inclusive, so rows 2..5 and
	 * 5..9 overlap. Rows 2..5 by columns 0..1 against rows 4..9 by column 3 share rows 4..5 but no
	 * column, so the result is false.
	 */
	public static boolean rangesOverlap(CellRange range1, CellRange range2) {
		int r1 = range1.getStartRow(), r2 = range1.getStartColumn();
		int r3 = range1.getEndRow(), r4 = range1.getEndColumn();
		int c1 = range2.getStartRow(), c2 = range2.getStartColumn();
		int c3 = range2.getEndRow(), c4 = range2.getEndColumn();
		
		return ((r1 >= c1 && r1 <= c3) || (r3 >= c1 && r3 <= c3) ||
				(c1 >= r1 && c1 <= r3) || (c3 >= r1 && c3 <= r3)) &&
			   ((r2 >= c2 && r2 <= c4) || (r4 >= c2 && r4 <= c4) ||
				(c2 >= r2 && c2 <= r4) || (c4 >= r2 && c4 <= r4));
	}
	
	/**
	 * True only when at least one corner of range1 lies inside range2; the last two tests repeat
	 * the first two grouped another way. Unlike rangesOverlap, it is false when range1 encloses
	 * range2 with its corners outside: rows 0..10 by columns 0..10 against rows 3..4 by columns
	 * 3..4 gives false here but true from rangesOverlap. With a one-cell range1, it only tests
	 * whether that cell lies in range2.
	 */
	private static boolean rangeCrossesRect(CellRange range1, CellRange range2) {
		int r1 = range1.getStartRow(), r2 = range1.getStartColumn();
		int r3 = range1.getEndRow(), r4 = range1.getEndColumn();
		int c1 = range2.getStartRow(), c2 = range2.getStartColumn();
		int c3 = range2.getEndRow(), c4 = range2.getEndColumn();
		
		boolean criteria1a = (r1 >= c1 && r1 <= c3) && ((r2 >= c2 && r2 <= c4) || (r4 >= c2 && r4 <= c4));
		boolean criteria1b = (r3 >= c1 && r3 <= c3) && ((r2 >= c2 && r2 <= c4) || (r4 >= c2 && r4 <= c4));
		
		boolean criteria2a = (r2 >= c2 && r2 <= c4) && ((r1 >= c1 && r1 <= c3) || (r3 >= c1 && r3 <= c3));
		boolean criteria2b = (r4 >= c2 && r4 <= c4) && ((r1 >= c1 && r1 <= c3) || (r3 >= c1 && r3 <= c3));
		
		if ( criteria1a || criteria1b || criteria2a || criteria2b) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the area filter. The sheet index stored at (600010, 1, 13), 0 when absent, must be
	 * the entry's sheet or target sheet, and then its source or target range must overlap one of
	 * the areas.
	 */
	private static boolean inRevisionArea(CellAttributes ca,
			CellRange[] revisionArea, Workbook workbook) {		
		
		int currentSheetIndex = 0;
		Object resultObject = workbook.getData(600010, 1, 13);
		if (resultObject != null) {
			currentSheetIndex = ((Integer) resultObject).intValue();
		}
		
		if (currentSheetIndex != ca.getSheetIndex() && currentSheetIndex != ca.getTargetSheetIndex()) {
			return false;
		}
		
		return overlapsAnyRange(ca, revisionArea);
	}

	/**
	 * Tests both the source and the target range of rev against each area in turn and stops at the
	 * first overlap. A null range is skipped, and an empty array gives false.
	 */
	private static boolean overlapsAnyRange(CellAttributes rev, CellRange[] sectors) {
		int numSectors = sectors.length;
		for(int i = 0; i < numSectors; i++) {
			CellRange sectorRange = sectors[i];
			CellRange actionA = rev.getSourceRange();
			if (actionA != null) {
				if (rangesOverlap(actionA, sectorRange) ) {
					return true;
				}
			}
			CellRange actionB = rev.getTargetRange();
			if (actionB != null) {
				if (rangesOverlap(actionB, sectorRange) ) {
					return true;
				}
			}	
		}
		return false;
	}

	/**
	 * This is the gate for the list sheet: flag (600010, 1, 5) must be true and the entry must
	 * pass isRevisionApplicable. Resolved entries still count here, unlike in isActiveRevision.
	 */
	private static boolean isRevisionVisible(Workbook workbook, CellAttributes ca) {
		boolean hiliteBorders = false;
		Object resultObject = workbook.getData(600010, 1, 5);
		if (resultObject != null) {
			hiliteBorders = ((Boolean) resultObject).booleanValue();
		}

		if (hiliteBorders 
				&& isRevisionApplicable(ca, workbook)) {
			return true;
		}
		return false;
	}

	/**
	 * This is the gate for header painting and hover text. Flag (600010, 1, 6) must be true, the
	 * entry must pass the mode, author and area filters of isRevisionApplicable, and it must not
	 * be resolved. A missing flag counts as false.
	 */
	public static boolean isActiveRevision(CellAttributes ca, Workbook workbook) {
		boolean hiliteBorders = false;
		Object resultObject = workbook.getData(600010, 1, 6);
		if (resultObject != null) {
			hiliteBorders = ((Boolean) resultObject).booleanValue();
		}

		if (hiliteBorders
				&& isRevisionApplicable(ca, workbook)
				&& !ca.isResolved()) {
			return true;
		}
		return false;
	}

	/**
	 * Decides for the block row1..row2 by col1..col2. When the source range misses the block, it
	 * returns true as soon as the target range overlaps it, without reading the flag or the
	 * filters. When neither range is set, or only the target is set and it misses, the result is
	 * false. In every other case the result is the isActiveRevision test.
	 */
	public static boolean isRevisionActiveAt(CellAttributes ca, Workbook workbook, int row1, int col1, int row2, int col2) {
		boolean hiliteBorders = false;
		CellRange sourceRange = ca.getSourceRange();
		CellRange targetRange = ca.getTargetRange();
		CellRange test = new CellRange(row1, col1, row2, col2);
		if (sourceRange == null && targetRange == null ) {
			return false;
		}
		if (sourceRange != null && targetRange != null) {
			if (!rangesOverlap(sourceRange, test) && !rangesOverlap(targetRange, test)) {
				return false;
			}
		}
		if (sourceRange != null) {
			if (!rangesOverlap(sourceRange, test)) {
				if (targetRange != null && rangesOverlap(targetRange, test)) {
					return true;
				}
				return false;
			}
		}
		// With the source range null, the inner test always takes its else branch, so a missing
		// source and a target that misses end in false.
		if (targetRange != null && !rangesOverlap(targetRange, test) && sourceRange == null) {
			if (sourceRange != null && !rangesOverlap(sourceRange, test)) {
			
			} else {
				return false;
			}
		}
		Object resultObject = workbook.getData(600010, 1, 6);
		if (resultObject != null) {
			hiliteBorders = ((Boolean) resultObject).booleanValue();
		}

		if (hiliteBorders
				&& isRevisionApplicable(ca, workbook)
				&& !ca.isResolved()) {
			return true;
		}
		return false;
	}

	/**
	 * The current user's entries always get rgb(5,5,150). Other authors take the color at their
	 * position in the author list (table 600010, field 2, from slot 1), wrapped modulo the ten
	 * colors; an author not in the list takes the position of the first empty slot. For example,
	 * slot 3 gives orange and slot 12 gives 12 % 10 = 2, light gray.
	 */
	public static Color getRevisionColor(Workbook workbook, CellAttributes ca) {

		CellData data = workbook.getDataTable(600010);
		Color[] cols = { Color.green, Color.yellow, Color.lightGray, Color.orange,
				Color.cyan, Color.black, Color.magenta, Color.darkGray, Color.pink,
				Color.red };
		int numColors = cols.length;

		// The current user's changes always use the same color.
		String currentUser = workbook.getDocument().getAppContext().getOptions().getUserName();
		if (ca.getAuthor().equals( currentUser ) ) {
			return DisplayUtil.rgb(5,5,150);
		}

		int i = 1;
		Object user = data.get(2,i);
		while ( user != null && !ca.getAuthor().equals( user ) ) {
			user = data.get(2,++i);
		}
		// One modulo already brings i below numColors, so the loop body runs at most once.
		while (i >= numColors) {
			i %= numColors;
		}
		return cols[i];
	}

	/**
	 * Colors with c_history the row and column headers covered by the source range on the entry's
	 * sheet, and by the target range on its target sheet (or on the same sheet when that index is
	 * -1). "移动电子表格文档" entries and entries whose sheet is missing are skipped. A range over rows
	 * 0..1048575 leaves row headers alone and one over columns 0..16383 leaves column headers
	 * alone, so a whole-column entry marks only its columns. Headers already in c_history are not
	 * set again.
	 */
	public static void paintRevisionBorders(Workbook workbook, CellAttributes ca) {
		if ( ca.getAction().equals("移动电子表格文档") ){
			return;
		}
		int sheetIndex;
		int kRow, kCol;
		CellRange actionA, actionB;
		sheetIndex = ca.getSheetIndex();
		actionA = ca.getSourceRange();
		actionB = ca.getTargetRange();
		SheetModel sheet = workbook.getSheet(sheetIndex);
		if(sheet ==null){
			return;
		}
		if ( actionA != null ) {
			kCol = actionA.getStartRow();
			kRow = actionA.getStartColumn();

			int r1 = actionA.getEndRow();
			int r2 = actionA.getEndColumn();
			if (kCol == 0 && r1 == 1048575) {
				
			}else {
				for(int i = kCol; i <= r1; i++) {
					Color c = sheet.getRowHeaderColor(i);
					if (!c.equals(c_history)){
						sheet.setRowHeaderColor(i, c_history);
					}					
				}	
			}
			if (kRow == 0 && r2 == 16383) {
			}else {
				for(int i = kRow; i <= r2; i++) {
					Color c = sheet.getColumnHeaderColor(i);
					if (!c.equals(c_history)){
						sheet.setColumnHeaderColor(i, c_history);					
					}
				}
			}
		}
		
		if ( actionB != null ) {
			if(ca.getTargetSheetIndex() != -1) {
				sheet = workbook.getSheet(ca.getTargetSheetIndex());
			}
			
			kCol = actionB.getStartRow();
			kRow = actionB.getStartColumn();
			
			int r1 = actionB.getEndRow();
			int r2 = actionB.getEndColumn();
			if (kCol == 0 && r1 == 1048575) {
				
			}else {
				for(int i = kCol; i <= r1; i++) {
					Color c = sheet.getRowHeaderColor(i);
					if (!c.equals(c_history)){
						sheet.setRowHeaderColor(i, c_history);
					}					
				}
			}
			if (kRow == 0 && r2 == 16383) {
				return;
			}else {
				for(int i = kRow; i <= r2; i++) {
					Color c = sheet.getColumnHeaderColor(i);
					if (!c.equals(c_history)){
						sheet.setColumnHeaderColor(i, c_history);					
					}
				}
			}
		}
	}
	
	/**
	 * Undoes paintRevisionBorders for one entry by setting the headers of both ranges back to
	 * black, on the same sheets paint would use. It has no full-span shortcut, so an entry
	 * covering rows 0..1048575 loops over every row header.
	 */
	public static void clearRevisionColors(Workbook workbook, CellAttributes ca) {
		if ( ca.getAction().equals("移动电子表格文档") ){
			return;
		}

		int sheetIndex;
		int kRow, kCol;
		CellRange actionA, actionB;
		sheetIndex = ca.getSheetIndex();
		actionA = ca.getSourceRange();
		actionB = ca.getTargetRange();
		SheetModel sheet = workbook.getSheet(sheetIndex);
		if(sheet == null) {
			return;
		}
		if ( actionA != null ) {
			kCol = actionA.getStartRow();
			kRow = actionA.getStartColumn();
			int r1 = actionA.getEndRow();
			int r2 = actionA.getEndColumn();
			for(int i = kCol; i <= r1; i++) {
				Color c = sheet.getRowHeaderColor(i);
				if (!c.equals(Color.black)){
					sheet.setRowHeaderColor(i, Color.black);
				}				
			}	
			for(int i = kRow; i <= r2; i++) {
				Color c = sheet.getColumnHeaderColor(i);
				if (!c.equals(Color.black)){
					sheet.setColumnHeaderColor(i, Color.black);
				}			
			}	
		}
		
		if ( actionB != null ) {
			if(ca.getTargetSheetIndex() != -1) {
				sheet = workbook.getSheet(ca.getTargetSheetIndex());
			}
			kCol = actionB.getStartRow();
			kRow = actionB.getStartColumn();
			int r1 = actionB.getEndRow();
			int r2 = actionB.getEndColumn();
			for(int i = kCol; i <= r1; i++) {
				Color c = sheet.getRowHeaderColor(i);
				if (!c.equals(Color.black)){
					sheet.setRowHeaderColor(i, Color.black);
				}				
			}	
			for(int i = kRow; i <= r2; i++) {
				Color c = sheet.getColumnHeaderColor(i);
				if (!c.equals(Color.black)){
					sheet.setColumnHeaderColor(i, Color.black);
				}			
			}	
			
		}
	}

	/**
	 * Repaints only when DoorLayoutUtil.isProtectedSheet is true for the workbook; otherwise
	 * header colors are left as they are.
	 */
	public static void refreshRevisions(Workbook workbook) {
		if (DoorLayoutUtil.isProtectedSheet(workbook)) {
			refreshRevisionColors(workbook);
		}
	}
	
	/**
	 * Makes two passes over slots 1..count-1, skipping empty slots: the first resets every entry's
	 * headers to black, the second paints the active ones. Painting in its own pass keeps a later
	 * entry's reset from wiping headers that an earlier active entry shares.
	 */
	public static void refreshRevisionColors(Workbook workbook) {
		CellData revisData = workbook.getDataTable(0);
		if (revisData == null) {
			return;
		}
		
		int currentRevisNumber;
		Object resultObject;
		CellAttributes ca;
		
		currentRevisNumber = 1;
		resultObject = revisData.get(20, currentRevisNumber);
		while (currentRevisNumber < revisData.getCount(20)) {
			ca = (CellAttributes) resultObject;
			if (ca != null) clearRevisionColors(workbook, ca);
			
			currentRevisNumber++;
			resultObject = revisData.get(20, currentRevisNumber);
		}
		
		currentRevisNumber = 1;
		resultObject = revisData.get(20, currentRevisNumber);
		while (currentRevisNumber < revisData.getCount(20)) {
			ca = (CellAttributes) resultObject;
			if (ca != null && isActiveRevision(ca, workbook)) {
				paintRevisionBorders(workbook, ca);
			}
			
			currentRevisNumber++;
			resultObject = revisData.get(20, currentRevisNumber);
		}
	}
	
	/**
	 * Runs the first pass of refreshRevisionColors alone, returning every logged entry's headers
	 * to black, whether active or not.
	 */
	public static void clearAllRevisionColors(Workbook workbook ) {
		CellData revisData = workbook.getDataTable(0);
		if (revisData == null) {
			return;
		}
		
		int currentRevisNumber;
		Object resultObject;
		CellAttributes ca;
		
		currentRevisNumber = 1;
		resultObject = revisData.get(20, currentRevisNumber);
		while (currentRevisNumber < revisData.getCount(20)) {
			ca = (CellAttributes) resultObject;
			if (ca != null) clearRevisionColors(workbook, ca);
			
			currentRevisNumber++;
			resultObject = revisData.get(20, currentRevisNumber);
		}
	}


	/**
	 * Stores on ca the prefix "author,date time:  ", with a comma and no space, then a colon and
	 * two spaces. describeRevisionFull builds the same prefix itself and adds a newline.
	 */
	private static void setRevisionSummary(CellAttributes ca) {
		StringBuffer b = new StringBuffer();
		b.append(ca.getAuthor());
		b.append(",");
		b.append(ca.getDate());
		b.append(' ');
		b.append(ca.getTime());
		b.append(":  ");
		String summary = b.toString();
		ca.setSummary(summary);
	}

	/**
	 * Describes one entry without the author prefix, worded by action. A cell edit gives its
	 * address and its old and new texts in curly quotes. A range move gives single or multiple
	 * cells and its source and target ranges, with sheet names in parentheses when the entry has a
	 * target sheet. A whole-sheet move gives both sheet names. Any other action gives an empty
	 * string.
	 */
	public static String describeRevision(Workbook workbook, CellAttributes ca) {
		String summary = "";
		StringBuffer b = new StringBuffer();
		String actionType = ca.getAction();

		int c1, r1, c2, r2;
		if(actionType.equals("修订单元格")) {
			b.append("修订过的单元格 ");
			b.append(ca.getAddress());
			b.append(" 从 \u201c");
			b.append(ca.getOldText());
			b.append("\u201d 修订为 \u201c");
			b.append(ca.getNewText());
			b.append("\u201d");
			b.append("。");
		} else if(actionType.equals("移动范围")) {
			if (ca.getSourceRange() != null) {
				c1 = ca.getSourceRange().getStartRow();
				c2 = ca.getSourceRange().getEndRow();
				r1 = ca.getSourceRange().getStartColumn();
				r2 = ca.getSourceRange().getEndColumn();
				if (c1 == c2 && r1 == r2) {
					b.append("移动单元格");
				} else {
					b.append("移动多个单元格");
				}
				if(ca.getTargetSheetIndex() != -1) {
					String sheetName = workbook.getSheet(ca.getSheetIndex()).getName();
					b.append("(");
					b.append(sheetName);
					b.append(")");
				}
				b.append(ca.formatRange(ca.getSourceRange()));
			} else {
				b.append("移动单元格");
				b.append(ca.formatRange(ca.getSourceRange()));
			}
			if (ca.getTargetRange() != null) {
				c1 = ca.getTargetRange().getStartRow();
				c2 = ca.getTargetRange().getEndRow();
				r1 = ca.getTargetRange().getStartColumn();
				r2 = ca.getTargetRange().getEndColumn();
				if (c1 == c2 && r1 == r2) {
					b.append("到单元格");
				} else {
					b.append(" 到单元格");
				}
				if(ca.getTargetSheetIndex() != -1) {
					String sheetName = workbook.getSheet(ca.getTargetSheetIndex()).getName();
					b.append("(");
					b.append(sheetName);
					b.append(")");
				}
				b.append(ca.formatRange(ca.getTargetRange()));
			} else {
				b.append("到单元格");
				b.append(ca.formatRange(ca.getTargetRange()));
			}
			b.append("。");
		} else if(actionType.equals("移动电子表格文档")) {
			b.append("移动整个电子表格文档 ");
			b.append("(");
			int sheetIndex1 = ca.getSheetIndex();
			int sheetIndex2 = ca.getTargetSheetIndex();
			if(sheetIndex1 != -1) {
				b.append(workbook.getSheet(sheetIndex1).getName());
			}
			b.append(")");
			b.append(" 到电子表格文档 ");
			b.append("(");
			if(sheetIndex2 != -1) {
				b.append(workbook.getSheet(sheetIndex2).getName());
			}
			b.append(")");
			b.append("。");
		}
		return summary.concat(b.toString());
	}


	/**
	 * Builds the hover text: the author prefix and a newline, then the action text. Beyond
	 * describeRevision's cases, it names whole-column ranges (rows 0..1048575) by column and
	 * whole-row ranges (columns 0..16383) by row number, and it null-checks sheets before taking
	 * their names. mergeCellRange splits this text at its first newline, so the prefix must stay
	 * on the first line.
	 */
	private static String describeRevisionFull(Workbook workbook, CellAttributes ca) {
		StringBuffer b = new StringBuffer();
		String summary = "";

		b.append(ca.getAuthor());
		b.append(",");
		b.append(ca.getDate());
		b.append(' ');
		b.append(ca.getTime());
		b.append(":  ");
		b.append('\n');
		summary = b.toString();
		b.setLength(0);

		String actionType = ca.getAction();
		CellRange sourceRange = ca.getSourceRange();
	    CellRange targetRange = ca.getTargetRange();

	    int c1, r1, c2, r2;
	    if(actionType.equals("修订单元格")) {
	    	b.append("修订过的单元格 ");
	    	b.append(ca.getAddress());
	    	b.append(" 从 \u201c");
	    	b.append(ca.getOldText());
	    	b.append("\u201d 修订为 \u201c");
	    	b.append(ca.getNewText());
	    	b.append("\u201d");
			b.append("。");
	    } else if(actionType.equals("移动范围")) {
	        if (sourceRange != null)
	        {
	            c1 = sourceRange.getStartRow();
	            c2 = sourceRange.getEndRow();
	            r1 = sourceRange.getStartColumn();
	            r2 = sourceRange.getEndColumn();
	            if (c1 == c2 && r1 == r2) {
	            	b.append("移动单元格");
	            } else if (c1 == 0 && c2 == 1048575) {
	            	b.append(" 移动列 ");
	            } else if (r1 == 0 && r2 == 16383) {
	            	b.append(" 移动行 ");
	            } else {
	            	b.append("移动多个单元格");
	            }
	            if(ca.getTargetSheetIndex() != -1 &&
	            		workbook.getSheet(ca.getSheetIndex()) != null) {
	                String sheetName = workbook.getSheet(ca.getSheetIndex()).getName();
	                b.append("(");
	                b.append(sheetName);
	                b.append(")");
	            }
	            // Whole columns are written by column name, as one name or as first:last; columns
	            // 2..4 give columnName(2) + ":" + columnName(4).
	            if(c1 == 0 && c2 == 1048575) {
	            	if(r1 == r2) {
	            		b.append(formatAxisText(workbook.getDocument().getAppContext(), r1));
	            	}else {
	            		b.append(formatAxisText(workbook.getDocument().getAppContext(), r1)); 
	            		b.append(":");
	            		b.append(formatAxisText(workbook.getDocument().getAppContext(), r2));
	            	}
	            }else if(r1 == 0 && r2 == 16383){
	            	// Whole rows are written by their first row only, 1-based, so a range starting
	            	// at row 6 gives "7", or "R7" in R1C1 style.
	            	b.append(formatAxisLabel(workbook.getDocument().getAppContext(), c1));
	            }else{
	            	b.append(ca.formatRange(sourceRange));
	            }	            
	        } else {
	        	b.append("移动单元格");
	        	b.append(ca.formatRange(sourceRange));
	        }
	        if (targetRange != null){
	            c1 = targetRange.getStartRow();
	            c2 = targetRange.getEndRow();
	            r1 = targetRange.getStartColumn();
	            r2 = targetRange.getEndColumn();
	            if (c1 == c2 && r1 == r2) {
	            	b.append("到单元格");
	            } else if (c1 == 0 && c2 == 1048575) {
	            	b.append(" 到列 ");
	            } else if (r1 == 0 && r2 == 16383) {
	            	b.append(" 到行 ");
	            } else {
	            	b.append(" 到单元格");
	            }
	            if(ca.getTargetSheetIndex() != -1) {
	                String sheetName = workbook.getSheet(ca.getTargetSheetIndex()).getName();
	                b.append("(");
	                b.append(sheetName);
	                b.append(")");
	            }
	            if(c1 == 0 && c2 == 1048575) {
	            	if(r1 == r2) {
	            		b.append(formatAxisText(workbook.getDocument().getAppContext(), r1));
	            	}else {
	            		b.append(formatAxisText(workbook.getDocument().getAppContext(), r1)); 
	            		b.append(":");
	            		b.append(formatAxisText(workbook.getDocument().getAppContext(), r2));
	            	}
	            }else if(r1 == 0 && r2 == 16383){
	            	b.append(formatAxisLabel(workbook.getDocument().getAppContext(), c1));
	            }else{
	            	b.append(ca.formatRange(targetRange));
	            }
	        } else {
	        	b.append("到单元格");
	        	b.append(ca.formatRange(targetRange));
	        }
			b.append("。");
	    } else if(actionType.equals("移动电子表格文档")) {
			b.append("移动整个电子表格文档 ");
            b.append("(");
			int sheetIndex1 = ca.getSheetIndex();
			int sheetIndex2 = ca.getTargetSheetIndex();
			if(sheetIndex1 != -1 && workbook.getSheet(sheetIndex1) != null) {
				b.append(workbook.getSheet(sheetIndex1).getName());
			}
			b.append(")");
			b.append(" 到电子表格文档 ");
            b.append("(");
			if(sheetIndex2 != -1 && workbook.getSheet(sheetIndex2) != null) {
				b.append(workbook.getSheet(sheetIndex2).getName());
			}
			b.append(")");
			b.append("。");
		}

		return summary.concat(b.toString());
	}

	/**
	 * Returns the hover text for cell (row, col), or null. The lookup goes through the cell's
	 * attribute 16249 to a single slot rather than scanning the log. The entry must be unresolved,
	 * belong to this sheet as source or target, cover the cell and pass isActiveRevision, and the
	 * workbook must pass DoorLayoutUtil.isProtectedSheet.
	 */
	public static String getRevisionTextAt(SheetModel sheet, int row, int col) {
		Workbook workbook = sheet.getWorkbook();

		if (!DoorLayoutUtil.isProtectedSheet(workbook)) {
			return null;
		}
		int sheetIndex = sheet.getIndex();
		CellData revisData = workbook.getDataTable(0);
		CellAttributes revision;
		CellRange cellRange = new CellRange(row, col, row, col);

		boolean found = false;
		int sourceIndex, targetIndex;
		CellRange actionA, actionB;
		String txtAction = null;

		int index = sheet.getCellAttribute(row, col, 16249);
		if(!ValueUtil.isValidIndex(index)) {
			return null;
		}
		revision = (CellAttributes)revisData.get(20, index);
		if (revision == null) {
			return null;
		}
		
		sourceIndex = revision.getSheetIndex();
		targetIndex = revision.getTargetSheetIndex();
		if ( revision.isResolved() ) {
			return null;
		}
		if (sourceIndex != sheetIndex
				&& targetIndex != sheetIndex ) {
			return null;
		}

		actionA = revision.getSourceRange();
		actionB = revision.getTargetRange();
		// With a one-cell first range, rangeCrossesRect only asks whether the cell lies in the
		// entry's range. An entry without a target sheet is accepted when either range covers the
		// cell; otherwise the covering range must belong to the sheet asked about.
		if (targetIndex == -1
				&& (actionA != null && rangeCrossesRect(cellRange, actionA)
						|| actionB != null && rangeCrossesRect(cellRange, actionB))) {
			if (isActiveRevision(revision, workbook)) {
				found = true;
			}
		} else if ((sourceIndex == sheetIndex && actionA != null && rangeCrossesRect(cellRange, actionA))
				|| (targetIndex == sheetIndex && actionB != null && rangeCrossesRect(cellRange, actionB))) {
			found = true;
		}
		// The active test is applied again to every found case, so both branches end with the same
		// requirement.
		if (found) {
			found = false;
			if (isActiveRevision(revision, workbook)) {
				found = true;
			}
		}
		if (found) {
			txtAction = describeRevisionFull(workbook, revision);
		}
		return txtAction;
	}

	/**
	 * Filters entries for a search. noRejected 0 or 1 keeps only entries that are not rejected,
	 * and any other value matches nothing. overrideModifierList 0 accepts every author, 1 everyone
	 * but the current user, and k of 2 or more the author at (600010, 2, k - 1), or the empty name
	 * when that slot is empty. A null range list accepts any position; otherwise the entry must be
	 * on sheetIndex and overlap one of the ranges.
	 */
	public static boolean matchesRevisionAt(Workbook workbook, CellAttributes ca,
			int sheetIndex, int noRejected, int overrideModifierList, CellRange[] findRangeRevision) {
		boolean notRejected = false;
		boolean authorMatches = false;
		String user = "";
		boolean outOfRange = false;
		
		if (noRejected == 0 || noRejected == 1) {
			if (ca.isRejected()) {
				notRejected = false;
			} else {
				notRejected = true;
			}
		}

		if (overrideModifierList == 0) {
			authorMatches = true;
		} else if (overrideModifierList == 1) {
			if (ca.getAuthor().equals(workbook.getDocument().getAppContext().getOptions().getUserName())) {
				authorMatches = false;
			} else {
				authorMatches = true;
			}
		} else {
			Object resultObject = workbook.getData(600010, 2, overrideModifierList - 1);
			if (resultObject != null) {
				user = (String) resultObject;
			}
			if (ca.getAuthor().equals(user)) {
				authorMatches = true;
			}
		}

		if (findRangeRevision == null) {
			outOfRange = true;
		} else if (findRangeRevision != null && ca.getSheetIndex() == sheetIndex) {
			outOfRange = overlapsAnyRange(ca, findRangeRevision);
		} else {
			outOfRange = false;
		}
		if (outOfRange && notRejected && authorMatches) {
			return true;
		}
		return false;
	}

	/**
	 * True when some logged entry passes matchesRevisionAt. Unlike the count-bounded scans, this
	 * loop stops at the first empty slot, and an empty slot 1 gives false at once.
	 */
	public static boolean hasMatchingRevision(Workbook workbook, int sheetIndex, 
			int noRejected, int overrideModifierList, CellRange[] findRangeRevision) {
        boolean revisionFound = false;
        CellData revisData = workbook.getDataTable(0);

		if( revisData.get(20, 1) == null){
			return false;
		}
	    int currentRevisNumber;
		Object resultObject;
	    CellAttributes ca;

	            currentRevisNumber = 1;
				resultObject = revisData.get(20, currentRevisNumber);
	            while (resultObject != null) {

	                ca = (CellAttributes) resultObject;
	                revisionFound = matchesRevisionAt(workbook, ca,
						sheetIndex, noRejected, overrideModifierList,
						findRangeRevision);
	                if (revisionFound) {
	                	break;
	                }
					currentRevisNumber++;
	                resultObject = revisData.get(20, currentRevisNumber);
	            }	    
		return revisionFound;
	}

	/**
	 * Puts the row label (axis1) and the column name (axis2) in reference-style order: row first
	 * in R1C1, column first otherwise. For example, axis1 4 and axis2 2 in A1 style give
	 * columnName(2) followed by "5".
	 */
	public static String formatCellAddress(AppContext appCtx, int axis1, int axis2) {
		StringBuffer cde = new StringBuffer();
		if (appCtx.getOptions().isR1C1()) {
					cde.append(formatAxisLabel(appCtx, axis1));
					cde.append(formatAxisText(appCtx, axis2));
        } else {
					cde.append(formatAxisText(appCtx, axis2));
					cde.append(formatAxisLabel(appCtx, axis1));
        }
			return cde.toString();
	}

	/**
	 * Turns a 0-based row into its 1-based label, with an R prefix in R1C1 style, so 4 gives "5"
	 * or "R5".
	 */
	private static String formatAxisLabel(AppContext ac, int axis1) {
		StringBuffer cde = new StringBuffer();
		if (ac.getOptions().isR1C1()) {
			cde.append('R');
            cde.append(axis1 + 1);
		} else {
			cde.append(axis1+1);
		} 
		return cde.toString();
	}
	
	/**
	 * Takes the column name from the active document's workbook, whatever workbook the caller
	 * works on, and gives an empty string when no document or workbook is active.
	 */
	public static String formatAxisText(AppContext ac, int axis1) {
		DocumentModel doc = ac.getDocumentManager().getActiveDocument();
		if (doc != null) {
			Workbook workbook = doc.getWorkbook();
			if(workbook != null) {
				return workbook.columnName(axis1);
			}
		}
		return "";
	}
	
	/**
	 * Combines three filters read from table 600010, field 1: the show mode at slot 8, the author
	 * choice at slot 9 and the area list at slot 10. All three must pass.
	 */
	private static boolean isRevisionApplicable(CellAttributes ca,
			Workbook workbook) {
		boolean isApplicable = false;
		int currentModeShow = 0;
		CellRange [] findRangeRevision;
		boolean outOfRange = false;
		int modifierListIndex;
		
		Object modeShow = workbook.getData(600010, 1, 8);
		if (modeShow instanceof Integer) {
			currentModeShow = ((Integer) modeShow).intValue();
		} else {
			currentModeShow  = -1;
		}
		// Mode 0 hides entries that are rejected and not restored, and mode 1 shows every entry.
		// Any other value, including a missing or non-Integer setting (read as -1), leaves
		// isApplicable false, so nothing passes.
		switch (currentModeShow) {
			case 0: {
				if (ca.isRejected() && !ca.isRestored()) {
					isApplicable = false;
				} else {
					isApplicable = true;
				}
				break;
			}
			case 1: {
				isApplicable = true;
				break;
			}
		}
		Object data = workbook.getData(600010, 1, 9);
		if (data != null) {
			modifierListIndex =  ((Integer) data).intValue();
		} else {
			modifierListIndex = 0;
		}
		
		// Author choice 0 or absent means authorOptions[0] (every author), and 1 means
		// authorOptions[1] (everyone but the current user). A value k above 1 takes the name at
		// (600010, 2, k - 1), keeping authorOptions[0] when that slot is empty. A stored name
		// equal to one of the option texts is treated as that option.
		String colorUser = RevisionFilterText.authorOptions[0];
		if (modifierListIndex == 1) {
			colorUser = RevisionFilterText.authorOptions[1];
		} else if (modifierListIndex > 1) {
			data = workbook.getData(600010, 2, modifierListIndex - 1);
			if (data != null) {
				colorUser = (String) data;
			}
		}
		boolean modifierMatches;
		if(colorUser.equals(RevisionFilterText.authorOptions[0])) {
			modifierMatches = true;
		}else if(colorUser.equals(RevisionFilterText.authorOptions[1])) {
			modifierMatches = !ca.getAuthor().equals(workbook.getDocument().getAppContext().getOptions().getUserName());
		}else {
			modifierMatches = matchesAuthor(ca, colorUser);
		}
		
		// A null or empty area list means no area restriction; otherwise inRevisionArea decides.
		findRangeRevision = (CellRange[]) workbook.getData(600010, 1, 10);
		boolean noRestrictions = findRangeRevision == null || findRangeRevision.length == 0;
		if (noRestrictions) {
			outOfRange = true;
		} else {
			outOfRange = inRevisionArea(ca, findRangeRevision, workbook);
		}
		
		if (isApplicable && modifierMatches && outOfRange) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new sheet listing every entry that passes isRevisionVisible, one row each under a
	 * header row, then adds an auto filter, writes slot 0's text below the table, sizes columns
	 * and activates the sheet. When no entry passes, it sets (600010, 1, 5) to false on the active
	 * document, shows a message and adds no sheet.
	 */
	public static void showRevisionList(Workbook workbook) {
		refreshSheet(workbook);

		CellData revisData = workbook.getDataTable(0);
		if(revisData == null) {
			return;
		}
		int currentRevisNumber;
		Object resultObject;
		CellAttributes ca;
		boolean showRevis = false;
		currentRevisNumber = 1;
		resultObject = revisData.get(20, currentRevisNumber);
		// up to the log's end (its count): a change redone after the log was emptied stands past empty slots
		while (currentRevisNumber < revisData.getCount(20)) {
			ca = (CellAttributes) resultObject;
			if (ca != null && isRevisionVisible(workbook, ca)) {
				showRevis = true;
				break;
			}
			currentRevisNumber++;
			resultObject = revisData.get(20, currentRevisNumber);
		}

		if (!showRevis) {
			workbook.getDocument().getAppContext().getDocumentManager().getActiveDocument()
					.setAttribute(600010, 1, 5, false);
			MessageBox.show("w10283");
			return;
		}

		// If newSheet gives null, nothing is listed.
		SheetModel sheet = workbook.newSheet();
		if (sheet == null) {
			return;
		}
		sheet.initialize("", 2075);
		
		sheet.setCell(0, 1, ObjectCellPool.cachedCell("日期"));
		sheet.setCell(0, 2, ObjectCellPool.cachedCell("时间"));
		sheet.setCell(0, 3, ObjectCellPool.cachedCell("作者"));
		sheet.setCell(0, 4, ObjectCellPool.cachedCell("修订"));
		sheet.setCell(0, 5, ObjectCellPool.cachedCell("工作表"));
		sheet.setCell(0, 6, ObjectCellPool.cachedCell("范围"));
		sheet.setCell(0, 7, ObjectCellPool.cachedCell("新值"));
		sheet.setCell(0, 8, ObjectCellPool.cachedCell("旧值"));

		CellStyle headerStyle = new CellStyle(workbook.getDocument());
        headerStyle.bold = true;
        headerStyle.fontColor = Color.blue;
        headerStyle.fontSize = 14f;
        headerStyle.setWrapText(true);
        headerStyle.customized = true;
        sheet.setRowStyle(0, headerStyle);

		// Cell (0,0) gets its own style from the workbook's style table, and its text holds a line
		// break.
		sheet.setCell(0, 0, ObjectCellPool.cachedTypedCell("操作\n编号",
				workbook.getStyleTable().addStyle(headerStyle)));

		String revAction;
		String sheetNumbers = "";
		String addlDateTime;
		int sourceIndex, targetIndex;
		Object obj;
		int row, i;
		row = 1;
		currentRevisNumber = 1;
		obj = revisData.get(20, currentRevisNumber);
		while (currentRevisNumber < revisData.getCount(20)) {
			ca = (CellAttributes) obj;
			if (ca != null && isRevisionVisible( workbook, ca)) {
				// Columns 0..8 take the slot number, date, time, author, action, sheet names,
				// address, new value and old value; each visible entry fills the next row,
				// starting from row 1.
				sheet.setCell(row, 0, ObjectCellPool.cachedCell(DisplayUtil.indexText(ca.getIndex())));
				sheet.setCell(row, 1, ObjectCellPool.cachedCell(ca.getDate()));
				sheet.setCell(row, 2, ObjectCellPool.cachedCell(ca.getTime()));
				sheet.setCell(row, 3, ObjectCellPool.cachedCell(ca.getAuthor()));
				sheet.setCell(row, 4, ObjectCellPool.cachedCell(ca.getAction()));

				sourceIndex = ca.getSheetIndex();
				targetIndex = ca.getTargetSheetIndex();
				
				sheetNumbers = "";
				if(sourceIndex != -1 && workbook.getSheet(sourceIndex) != null) {
					sheetNumbers = workbook.getSheet(sourceIndex).getName();
				}
				// A target sheet adds the locale list separator and its name after the source
				// sheet's name.
				if(targetIndex != -1 && workbook.getSheet(targetIndex) != null) {
					sheetNumbers += ListSeparator.get() + workbook.getSheet(targetIndex).getName();
				}
				sheet.setCell(row, 5, ObjectCellPool.cachedCell(
						sheetNumbers));

				addlDateTime = ca.getAddress();
				sheet.setCell(row, 6, ObjectCellPool.cachedCell(
						addlDateTime));

				revAction = ca.getAction();
				Object oNewValue = ca.getNewValue();
				Object oOldValue;
				
				// The value itself is written when the entry is not a range move, its new text is
				// not a chart, media or formula object, and it is either not a cell edit or has a
				// non-null, non-numeric new value; formulas are written as their text at the
				// entry's start cell. Otherwise an Integer, Long or Double is written as is and
				// anything else as its stored text, so numbers stay numeric. A cell edit to
				// Integer 5 writes 5; a cell edit to null writes getNewText().
				if(!isMoveRangeRevision(ca) 
						&& !isNonValueObject(ca.getNewText()) 
						&& (!revAction.equals("修订单元格") 
							|| oNewValue != null 
							&& !(oNewValue instanceof Integer)
							&& !(oNewValue instanceof Long)
							&& !(oNewValue instanceof Double))) {
					if(oNewValue instanceof Formula) {
						int r0 = ca.getSourceRange().getStartRow();
						int c0 = ca.getSourceRange().getStartColumn();
						sheet.setCell(row, 7, 
								ObjectCellPool.cachedCell(FormulaWriter.formulaText((Formula)oNewValue, 
										workbook.getSheet(sourceIndex), r0, c0)));
					}else {
						sheet.setCell(row, 7, 
								ObjectCellPool.cachedCell(
										ca.getNewValue()));
					}
				} else {
					if(!(oNewValue instanceof Integer)
							&& !(oNewValue instanceof Long)
							&& !(oNewValue instanceof Double)) {
						sheet.setCell(row, 7, 
								ObjectCellPool.cachedCell(
										ca.getNewText()));
					}else {
						sheet.setCell(row, 7, 
								ObjectCellPool.cachedCell(
										oNewValue));
					}	
				}
				oOldValue = ca.getOldValue();
				// The old-value column follows the same rules, with the object test made on the
				// old value itself.
				if(!isMoveRangeRevision(ca) 
						&& !isNonValueObject(ca.getOldValue()) 
						&& (!revAction.equals("修订单元格") 
							|| oOldValue != null 
							&& !(oOldValue instanceof Integer)
							&& !(oOldValue instanceof Long)
							&& !(oOldValue instanceof Double))) {
					if(oOldValue instanceof Formula) {
						int r0 = ca.getSourceRange().getStartRow();
						int c0 = ca.getSourceRange().getStartColumn();
						sheet.setCell(row, 8, 
								ObjectCellPool.cachedCell(FormulaWriter.formulaText((Formula)oOldValue, 
										workbook.getSheet(sourceIndex), r0, c0)));
					}else {
						sheet.setCell(row, 8, 
								ObjectCellPool.cachedCell(
										ca.getOldValue()));
					}
				} else {
					if(!(oOldValue instanceof Integer)
							&& !(oOldValue instanceof Long)
							&& !(oOldValue instanceof Double)) {
						sheet.setCell(row, 8, 
								ObjectCellPool.cachedCell(
										ca.getOldText()));
					}else {
						sheet.setCell(row, 8, 
								ObjectCellPool.cachedCell(
										oOldValue));
					}	
				}
				row++;
			}
			currentRevisNumber++;
			obj = revisData.get(20, currentRevisNumber);
		}
		
		currentRevisNumber++;
		int columns = 9;
		// Each of the listed columns 0..8 gets one blank criterion and operator code 0.
		FilterCriteria[] criteria = new FilterCriteria[columns];
		int[] opCodes = new int[columns];
		for (int j = 0; j < columns; j++) {
			criteria[j] = new FilterCriteria();
			opCodes[j] = 0;
		}
		((PivotContainer) sheet).setAutoFilter((FilterSource)
				ClassLoaderUtil.createInstance("b.a2.j.m.b", 0, 0, 0,
				8, opCodes, criteria));

		// One blank row is left before slot 0's text: with entries in rows 1..3, row ends at 4 and
		// the text goes to row 5.
		row++;
		sheet.setValue(row, 0, revisData.get(20, 0));

		// fitRange runs over columns 3..8 before each of them is widened by 16.
		sheet.fitRange(3, 0, 8, 1048575);

		for (i = 3; i <= 8; i++) {
			sheet.setColumnWidth(i,
				sheet.getColumnWidth(i) + 16, false);
		}
		workbook.getDocument().getAppContext().getMainView()
		.activateSheet(sheet);
	}

	/**
	 * Runs workbook.update() with EmbedSSUtil.locked set and clears the flag afterwards; the
	 * recorders call it before reading the log count.
	 */
	public static void refreshSheet(Workbook workbook) {
		EmbedSSUtil.locked = true;
		workbook.update();
		EmbedSSUtil.locked = false;
	}
	

	private static boolean isMoveRangeRevision(CellAttributes rev) {
	    if(rev.getAction().equals("移动范围")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Chart values, media items and formulas count as objects that the list sheet does not write
	 * as plain values.
	 */
	private static boolean isNonValueObject(Object obj) {
		if(obj instanceof ChartValue ||
				obj instanceof MediaItem || 
				obj instanceof Formula) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * This is the looser screen used by recordCellEditNoCheck. A protected sheet refuses, move
	 * actions pass, an IndexedRange on either side refuses, and everything else passes, including
	 * equal values and two nulls; the last two branches give the same answer.
	 */
	public static boolean canRecordEdit(Workbook workbook, CellAttributes nca) {
		Object oValue = nca.getNewValue();
		Object iValue = nca.getOldValue();
		String revAction = nca.getAction();
		if (workbook != null) {
			SheetModel sheet = workbook.getSheet(nca.getSheetIndex());
			if (sheet != null && sheet.isProtected()) {
				return false;
			}
		}
		
		if(revAction.equals("移动范围") || revAction.equals("移动电子表格文档")) {
			return true;
		}else if((iValue instanceof IndexedRange) || (oValue instanceof IndexedRange)) {
			return false;
		}else if (iValue == null || oValue == null) {
			return true;
		}else {
			return true;
		}
	}


	/**
	 * This screen is used by most recorders. A protected sheet refuses and move actions always
	 * pass. Two null values, or an IndexedRange on either side, count as no change, while one null
	 * counts as a change. Two media items, two chart values or two FormulaCells compare by their
	 * texts, and anything else compares with equals. Integer 5 against Double 5.0 is a change,
	 * because Integer.equals rejects a Double.
	 */
	public static boolean hasValueChange(Workbook workbook, CellAttributes nca) {
		Object nObj = nca.getNewValue();
		Object oObj = nca.getOldValue();
		String m = nca.getAction();
		if (workbook != null) {
			SheetModel sheet = workbook.getSheet(nca.getSheetIndex());
			if (sheet != null && sheet.isProtected()) {
				return false;
			}
		}
		if(m.equals("移动范围") || m.equals("移动电子表格文档")) {
			return true;
		}else if (oObj == null && nObj == null) {
			return false;
		}else if((oObj instanceof IndexedRange) || (nObj instanceof IndexedRange)){
			return false;
		}else if(nObj == null|| oObj == null){
			return true;
		}else if((nObj instanceof MediaItem && oObj instanceof MediaItem)
				|| (nObj instanceof ChartValue && oObj instanceof ChartValue) 
				|| (nObj instanceof FormulaCell && oObj instanceof FormulaCell)) {
			if(nca.getNewText().equals(nca.getOldText())) {
				return false;
			}
		}else {
			if (nObj.equals(oObj)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends item at the first empty slot of field 2 of table 600010, starting at slot 1, unless
	 * an equal name is already listed.
	 */
	public static void addAuthor(Workbook workbook, String item) {
		CellData cell = workbook.getDataTable(600010);
		Object j = null;
		int i = 1;
		int repeat;

		repeat = 0;
		j = cell.get(2, i);
		while (j != null) {
			if ((item).equals(j)) {
				repeat = 1;
				break;
			}
			i++;
			j = cell.get(2, i);
		}

		if(repeat != 1){
			cell.set(2, i, item);
		}
	}

	/**
	 * Empties the whole author list, which also changes the colors getRevisionColor hands out,
	 * since they depend on list positions.
	 */
	public static void clearAuthors(Workbook workbook) {
		CellData cell = workbook.getDataTable(600010);
		cell.reset(2);
	}

	/**
	 * Returns the count minus one, the highest slot in use; an empty log gives 0, and a count of 6
	 * gives 5.
	 */
	public static int getLastRevisionIndex(Workbook workbook) {
		CellData revisData = workbook.getDataTable(0);
		int idx = revisData.getCount(20);
		if (idx > 0) {
			idx--;
		}
		return idx;
	}
	
	/**
	 * Logs a cell-edit entry, with otherSheet's index, for each cell whose values differ between
	 * the two sheets. Rows are walked 1-based and cells read at (i-1, j-1), so the first and last
	 * column numbers from the sheets are used as 1-based, with 0 taken as an empty row. Cells only
	 * in sheet are logged as null then sheet's value; cells only in otherSheet, and shared cells,
	 * are logged with otherSheet's value first. editCount starts at 0 and ends as the number
	 * logged; recordAndLog paints no headers.
	 */
	public static void diffSheets(SheetModel sheet , SheetModel otherSheet ) {
        int dim1 = sheet.getRowCount();
        int dim2 = otherSheet.getRowCount();
        int i, j;
        
		int currentSheetIndex;
        int rowIndex1, col, rowIndex2, nRows;
        boolean localModified = true;
        Object iValue;
        Object oValue;
        CellHolder inValue;
        localModified = true;
        currentSheetIndex = otherSheet.getIndex();
		editCount = 0;
        Workbook workbook = otherSheet.getWorkbook();
        // A single buffer is shared by every recordAndLog call as scratch space for slot 0's text.
        StringBuffer cde = new StringBuffer();
        // Rows both sheets have are compared first, up to the shorter row count, and then the
        // extra rows of the longer sheet are logged whole.
        if (dim1 > dim2) {
            i = 1;
            for ( ; i <= dim2; i++) {
                nRows = sheet.getLastColumnInRow(i-1);
                col = otherSheet.getLastColumnInRow(i-1);
                if (nRows != 0 || col != 0) {
                    rowIndex1 = sheet.getFirstColumnInRow(i-1);
                    rowIndex2 = otherSheet.getFirstColumnInRow(i-1);
                    // When sheet's row reaches further, the shared part runs from sheet's first
                    // column to otherSheet's last and sheet's extra cells follow; when
                    // otherSheet's row is empty, all of sheet's cells are logged.
                    if (nRows > col) {
                        if (col == 0) {
                            j = rowIndex1;
                            while (j<= nRows) {
								oValue = null;
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                localModified = isValueDifferent(oValue, iValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, oValue, iValue, i-1, j-1, workbook);
									recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        } else {
                            j = rowIndex1;
                            while (j<= col) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    oValue = inValue.getValue();
                                } else {
                                    oValue = null;
                                }
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                            while (j<= nRows) {
								oValue = null;
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                localModified = isValueDifferent(oValue, iValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, oValue, iValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        }
                    } else {
                        // Otherwise, an empty sheet row logs otherSheet's cells from otherSheet's
                        // own first column, and a non-empty one compares from sheet's first column
                        // to sheet's last before logging otherSheet's remaining cells.
                        if (nRows == 0) {
							oValue = null;
                            j = rowIndex2;
                            while (j<= col) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        } else {
                            j = rowIndex1;
                            while (j<= nRows) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    oValue = inValue.getValue();
                                } else {
                                    oValue = null;
                                }
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                            while (j<= col) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
								oValue = null;
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        }
                    }
                }
            }
            
            // Rows beyond otherSheet's row count exist only in sheet and are logged with null
            // first.
            for (i = dim2 + 1; i <= dim1; i++) {
                rowIndex1 = sheet.getFirstColumnInRow(i-1);
                nRows = sheet.getLastColumnInRow(i-1);
                if (nRows != 0) {
                    j = rowIndex1;
                    while (j<= nRows) {
						oValue = null;
                        inValue = sheet.getCellHolder(i-1, j-1);
                        if (inValue != null) {
                            iValue = inValue.getValue();
                        } else {
                            iValue = null;
                        }
                        localModified = isValueDifferent(oValue, iValue);
                        if (localModified) {
							CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
									currentSheetIndex, oValue, iValue,
									i - 1, j - 1, workbook);
                            recordAndLog(workbook, ca, cde);
                        }
                        j++;
                    }
                }
            }
        } else {
            // This is the same walk, but here otherSheet has at least as many rows, so its extra
            // rows are taken afterwards.
            i = 1;
            for ( ; i<= dim1; i++) {
                nRows = sheet.getLastColumnInRow(i-1);
                col = otherSheet.getLastColumnInRow(i-1);
                if ((nRows != 0) || (col != 0) ) {
                    rowIndex1 = sheet.getFirstColumnInRow(i-1);
                    rowIndex2 = otherSheet.getFirstColumnInRow(i-1);
                    if (nRows > col) {
                        if (col == 0) {
                            j = rowIndex1;
                            while (j<= nRows) {
								oValue = null;
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                localModified = isValueDifferent(oValue, iValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, oValue, iValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        } else {
                            j = rowIndex1;
                            while (j<= col) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    oValue = inValue.getValue();
                                } else {
                                    oValue = null;
                                }
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                            while (j<= nRows) {
								oValue = null;
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                localModified = isValueDifferent(oValue, iValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, oValue, iValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        }
                    } else {
                        if (nRows == 0) {
                            j = rowIndex2;
                            while (j<= col) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
								oValue = null;
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        } else {
                            j = rowIndex1;
                            while (j<= nRows) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
                                inValue = sheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    oValue = inValue.getValue();
                                } else {
                                    oValue = null;
                                }
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                            while (j<= col) {
                                inValue = otherSheet.getCellHolder(i-1, j-1);
                                if (inValue != null) {
                                    iValue = inValue.getValue();
                                } else {
                                    iValue = null;
                                }
								oValue = null;
                                localModified = isValueDifferent(iValue, oValue);
                                if (localModified) {
									CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
											currentSheetIndex, iValue, oValue,
											i - 1, j - 1, workbook);
                                    recordAndLog(workbook, ca, cde);
                                }
                                j++;
                            }
                        }
                    }
                }
            }
            // Rows beyond sheet's row count exist only in otherSheet and are logged with its value
            // first.
            for (i = dim1 + 1; i<= dim2; i++) {
                nRows = otherSheet.getLastColumnInRow(i-1);
                if (nRows != 0) {
                    j = otherSheet.getFirstColumnInRow(i-1);
                    while (j<= nRows) {
						oValue = null;
                        inValue = otherSheet.getCellHolder(i-1, j-1);
                        if (inValue != null) {
                            iValue = inValue.getValue();
                        } else {
                            iValue = null;
                        }
                        localModified = isValueDifferent(iValue, oValue);
                        if (localModified) {
							CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
									currentSheetIndex, iValue, oValue,
									i - 1, j - 1, workbook);
                            recordAndLog(workbook, ca, cde);
                        }
                        j++;
                    }
                }
            }
		}
	}

	/**
	 * Logs one cell-edit entry for every cell from (getMaxRow() - 1, getMaxColumn() - 1) down to
	 * (0, 0), pairing values[i][col] with the sheet's current value, and tags each stored cell
	 * with its slot. values[i][col] reads as null when the array is shorter or the row is null;
	 * values with 2 rows on a sheet whose max row is 4 use null for rows 3 and 2. Because
	 * recordCellEditNoCheck is used, unchanged cells are logged too.
	 */
	public static void applyArrayEdits(Object[][] values, SheetModel sheet) {
		int rows = sheet.getMaxRow() - 1;
		int cols = sheet.getMaxColumn() - 1;

		// A max row or column of 0 or less leaves no cell to walk.
		if(rows < 0 ||  cols < 0){
			return;
		}
		Workbook workbook = sheet.getWorkbook();
		int i = rows;
		Object oValue = null;
		int lastArrayRow;
		int col;
		int lastArrayCol;
		Object iValue;
		if (values!=null) {
			lastArrayRow = values.length -1;
		}
		else {
			lastArrayRow = -1;
		}
		while (i >= 0) {
			if (lastArrayRow < i) {
				lastArrayCol = -1;
			}
			else {
				if (values[i] == null) {
					lastArrayCol = -1;
				}
				else {
					lastArrayCol = values[i].length -1;
				}
			}
			col = cols;
			while (col >= 0) {
				if (lastArrayCol >= col) {
					oValue = values[i][col];
				} else {
					oValue = null;
				}
				iValue = sheet.getCellValue(i,col);
				CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
						sheet.getIndex(), oValue, iValue, i, col, sheet.getWorkbook());
				int idx = recordCellEditNoCheck(workbook, ca);
				if (idx >= 0) {
					sheet.setCellAttribute(i, col, 16249, idx);
				}
				col--;
			}
			i--;
		}
		
        sheet.markChanged(274877906944L);
	}
	
	/**
	 * Applies the value rules of hasValueChange without the sheet and action tests, but formulas
	 * are found as Formula rather than FormulaCell and compared by valueToText, so two formulas
	 * with the same text count as equal.
	 */
	private static boolean isValueDifferent(Object o, Object n) {
		if (o == null && n == null) {
			return false;
		}else if((n instanceof IndexedRange) || (o instanceof IndexedRange)){
			return false;
		}else if(n == null|| o == null){
			return true;
		}else if((n instanceof MediaItem && o instanceof MediaItem)
				|| (n instanceof ChartValue && o instanceof ChartValue) 
				|| (n instanceof Formula && o instanceof Formula)) {
			if(valueToText(n) != null
					&& valueToText(n).equals(valueToText(o))) {
				return false;
			}
		}else {
			if (n.equals(o)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Gives the text used to compare objects. null gives the fixed text "<空白>", a string gives
	 * itself, chart values, media items and formulas give their getText(), and anything else its
	 * toString().
	 */
	public static String valueToText(Object v) {
		String eText = "";
		if(v == null) {
			return "<空白>";
		}
		String text = "";
		if(v instanceof String) {
			text = v.toString();
		}else if(v instanceof ChartValue) {
			text = ((ChartValue)v).getText();
		}else if(v instanceof MediaItem) {
			text = ((MediaItem)v).getText();
		}else if(v instanceof Formula) {
			text = ((Formula)v).getText();
		}else {
			text = v.toString();
		}
		return text;
	}

	/**
	 * This leaner recorder serves diffSheets: it checks no values and paints no headers. It
	 * honours limitWarned and the sheet-index guard, lists the author, runs refreshSheet and takes
	 * the next slot as the others do, then clears and reuses the caller's buffer for slot 0's text
	 * and adds one to editCount.
	 */
	private static void recordAndLog(Workbook workbook, CellAttributes ca, StringBuffer i) {
		if (limitWarned == false && isSmallRevisionRef(ca)) {
				CellData revisData = workbook.getDataTable(0);
				String author = workbook.getDocument().getAppContext().getOptions().getUserName();
				addAuthor(workbook, author);
				refreshSheet(workbook);
				int numRevisions = revisData.getCount(20);
				
				if ( numRevisions == 0) {
					numRevisions++;
				}
				if (numRevisions > maxHistory ) {
					if (!limitWarned) {
						MessageBox.show("w10375");
						limitWarned = true;
					}
					return;
				}
				setRevisionSummary(ca);
				ca.setIndex(numRevisions);
				revisData.set(20, numRevisions, ca);

				String atConcat;
		        
		        i.setLength(0);
		        i.append("历史记录的结尾是");
		        i.append(getDateText());
		        i.append("的");
		        i.append(getTimeText());
		        i.append("对所做更改进行保存");
		        i.append("。");
		        atConcat = i.toString();
		        revisData.set(20, 0, atConcat);
				editCount++;
			}
	}
	
	
	/**
	 * Records the revisions for the block that source describes landing at target, and returns
	 * them as a ChangeList. It returns null when neither workbook passes
	 * DoorLayoutUtil.isProtectedSheet, or when the target workbook is shared outside clip mode.
	 * Across two documents (different document keys), each side gets per-cell cell-edit entries;
	 * within one document, earlier entries are shifted and one "移动范围" entry is logged. editCount
	 * and limitWarned are reset after each phase.
	 */
	public static Change moveRangeBetween(Assistant source, Assistant target){
		String oSubsiteURL = source.getDocumentKey();
		String oFileURL = target.getDocumentKey();
		Workbook workbook0 = source.getWorkbook();
		Workbook workbook1 = target.getWorkbook();
		boolean isShareAware0 = DoorLayoutUtil.isProtectedSheet(workbook0);
		boolean isShareAware1 = DoorLayoutUtil.isProtectedSheet(workbook1);
		if (!isShareAware0 && !isShareAware1) {
			return null;
		}
		// A shared target workbook is recorded only while PasteHandler is in clip mode.
		if (workbook1.getShareInfo().isShared()) {
			if(PasteHandler.isInClipMode() == false) {
				return null;
			}
			
		}
		ChangeList cl = new ChangeList();
		int sourceIndex = source.getSheetIndex();
		int targetIndex = target.getSheetIndex();
		SheetModel sheet0 = workbook0.getSheet(sourceIndex);
		SheetModel sheet1 = workbook1.getSheet(targetIndex);
		int sourceRow = source.getRow();
		int sourceCol = source.getColumn();
		int targetRow = target.getRow();
		int targetCol = target.getColumn();
		int rows = source.getRowCount();
		int cols = source.getColumnCount();
		int rowOffset= targetRow - sourceRow;
		int colOffset= targetCol - sourceCol;
		// The attribute edits for both blocks are added before any attribute 16249 in them is
		// rewritten below.
		cl.addEdit(new CellAttributeChange(sheet1, targetRow, targetCol, targetRow+rows-1, targetCol+cols-1, 16249));
		cl.addEdit(new CellAttributeChange(sheet0, sourceRow, sourceCol, sourceRow+rows-1, sourceCol+cols-1, 16249));
		// With different document keys, each side is handled only if its workbook passes the check
		// again.
		if(!oSubsiteURL.equals(oFileURL)) {
			boolean isShareAware2 = DoorLayoutUtil.isProtectedSheet(workbook0);
			boolean isShareAware3 = DoorLayoutUtil.isProtectedSheet(workbook1);
			// newValue stays null through the source loop, so every source cell is logged as
			// changing to null.
			Object newValue = null;
			if (isShareAware2) {
				EmbedSSUtil.locked = true;
				workbook0.update();
				EmbedSSUtil.locked = false;
				for (int i = sourceRow; i < sourceRow + rows; i++) {
					for (int j = sourceCol; j < sourceCol + cols; j++) {
						Object oldValue = sheet0.getCellValue(i, j);
						
						CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
								sourceIndex, oldValue, newValue, i, j, workbook0);
						// The cell takes whatever slot recordCellEditNoCheck returns, -1 when the
						// entry is refused.
						sheet0.setCellAttribute(i, j, 16249, recordCellEditNoCheck(workbook0, ca));
					}
				}
				// The undo edit is given the number of entries this phase added, and the counters
				// are reset before the target phase.
				cl.addEdit(new HorizontalSliceAction(workbook0, editCount));
				editCount = 0;
				limitWarned = false;
			}
			if (isShareAware3) {
				EmbedSSUtil.locked = true;
				workbook1.update();
				EmbedSSUtil.locked = false;
				for (int i = targetRow; i < targetRow + rows; i++) {
					for (int j = targetCol; j < targetCol + cols; j++) {
						// Target cell (i,j) reads the source cell offset by (rowOffset,colOffset). With the
						// source at (2,3) and the target at (10,5), target (11,6) reads source
						// (3,4).
						newValue = sheet0.getCellValue(i - rowOffset, j- colOffset);
						
						Object oldValue = sheet1.getCellValue(i, j);
						CellAttributes ca = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格",
								targetIndex, oldValue, newValue, i, j, workbook1);
						sheet1.setCellAttribute(i, j, 16249, recordCellEditNoCheck(workbook1, ca));
					}
				}
				cl.addEdit(new HorizontalSliceAction(workbook1, editCount));
				editCount = 0;
				limitWarned = false;
			}
			
			cl.end();
			return cl;
		} else {
			CellRange r1 = new CellRange(sourceRow, sourceCol, sourceRow + rows - 1, sourceCol + cols - 1);
			CellRange r2 = new CellRange(targetRow, targetCol, targetRow + rows - 1, targetCol + cols - 1);
			
			// On the same sheet, entries already in the block are shifted first, then one move
			// entry is logged for the whole block.
			if (sourceIndex== targetIndex){
				CellAttributes ca;
				Workbook workbook = workbook0;
				shiftCellRevisions(workbook, sourceRow, sourceCol, rows, cols, targetRow, targetCol);
				ca = (CellAttributes) ClassLoaderUtil.createInstance("b.a2.j.m.q", "移动范围", sourceIndex, null, null, r1, r2, workbook0);
				int idx = recordCellEditCounted(workbook, ca);
				if (idx >= 0) {
					// Both blocks' cells take the move entry's slot, so either block leads to it.
					for (int i = rows - 1; i >= 0; i--) {
						for (int j = cols - 1; j >= 0; j--) {
							sheet0.setCellAttribute(sourceRow + i, sourceCol + j, 16249, idx);
							sheet1.setCellAttribute(targetRow+ i, targetCol + j, 16249, idx);
						}
					}
				}
				cl.addEdit(new MoveRangeAction(workbook0, ca));
				editCount = 0;
				limitWarned = false;
				cl.end();
				return cl;
			}else {
				// Across sheets, entries on the source sheet are shifted onto the target sheet
				// index, and the logged entry carries both sheet indices.
				shiftRangeRevisions(workbook1, targetIndex, sourceIndex, sourceRow, sourceCol, rows, cols, targetRow, targetCol);
				CellAttributes ca = (CellAttributes) ClassLoaderUtil.createInstance("b.a2.j.m.q", "移动范围", sourceIndex, targetIndex, null, null, r1, r2, workbook0);
				int idx = recordCellEditCounted(workbook0, ca);
				if (idx >= 0) {
					for (int i = rows - 1; i >= 0; i--) {
						for (int j = cols - 1; j >= 0; j--) {
							sheet0.setCellAttribute(sourceRow + i, sourceCol + j, 16249, idx);
							sheet1.setCellAttribute(targetRow+ i, targetCol + j, 16249, idx);
						}
					}
				}
				cl.addEdit(new MoveRangeAction(workbook0, ca));
				editCount = 0;
				limitWarned = false;
				cl.end();
				return cl;
			}
		}
	}
	
	/**
	 * Records, for to_sheet, a change to from_sheet's value in each differing cell, and returns a
	 * ChangeList, or null under the same two conditions as moveRangeBetween. Within one workbook,
	 * a single "移动电子表格文档" entry covers the whole grid. Across workbooks, the source cells are
	 * logged as changing to null, and the target cells are compared with the source over the
	 * larger of the two sheets' row and column counts.
	 */
	public static Change moveSheetContents(SheetModel from_sheet,
			SheetModel to_sheet) {
		Workbook from_workbook = from_sheet.getWorkbook();		
		Workbook to_workbook = to_sheet.getWorkbook();
			
		boolean fromShareAware = DoorLayoutUtil.isProtectedSheet(from_workbook);
		boolean toShareAware = DoorLayoutUtil.isProtectedSheet(to_workbook);
		
		if (!fromShareAware && !toShareAware) {
			return null;
		}
		if (to_workbook.getShareInfo().isShared() && !PasteHandler.isInClipMode()) {
			return null;
		}
		ChangeList cl = new ChangeList();
		
		int fromRows, fromCols;											
		int toRows, toCols;
		int maxRows;
		int maxCols;
		
		fromRows = from_sheet.getRowCount();
		fromCols = from_sheet.getColumnCount();
		toRows = to_sheet.getRowCount();
		toCols = to_sheet.getColumnCount();
		
		maxRows = (fromRows > toRows) ? fromRows : toRows;
		maxCols = (fromCols > toCols) ? fromCols : toCols;
		int fromIndex, toIndex;
	
		if (from_workbook == to_workbook){
			fromIndex = from_sheet.getIndex();
			toIndex = to_sheet.getIndex();
			CellRange r1 = new CellRange(0, 0, 1048575, 16383);
			CellRange r2 = new CellRange(0, 0, 1048575, 16383);
			
			CellAttributes ca;
			ca = (CellAttributes ) ClassLoaderUtil.createInstance("b.a2.j.m.q",
					"移动电子表格文档", fromIndex, toIndex, null, null, r1, r2, from_workbook);
			// The rectangle is the whole grid (rows 0..1048575, columns 0..16383) and the offset
			// is zero. Every "修订单元格" entry with a source range therefore keeps its start cell,
			// collapsed to one cell, and gets sheet index toIndex.
			shiftRangeRevisions(to_workbook, toIndex, toIndex, 0, 0,
					1048576, 16384, 0, 0);

			// recordCellEdit does not add to editCount, and paintRevisionBorders skips this
			// action, so no headers are colored for it.
			recordCellEdit(from_workbook, ca);
			cl.addEdit(new MoveRangeAction(to_workbook, ca));
			cl.end();
			editCount = 0;
			limitWarned = false;
		} else {
			int h, i;
			int x;
			int sheetIndex;
			Object oldValue, newValue;
			x = 0;
			newValue = null;

			if (fromShareAware) {
				CellAttributes ca;
				Workbook workbook0 = from_workbook;
				EmbedSSUtil.locked = true;
				workbook0.update();
				EmbedSSUtil.locked = false;
				sheetIndex = from_sheet.getIndex();
				for (h = 0; h < fromRows; h++) {
					for (i = 0; i < fromCols; i++) {
						oldValue = from_sheet.getCellValue(h, i);
						// newValue is still null here, so only non-empty source cells are recorded,
						// each as cleared.
						if (isValueDifferent(oldValue, newValue)) {
							ca = ClassLoaderUtil.createInstance("b.a2.j.m.q",
									"修订单元格", sheetIndex, oldValue, newValue, h, i,
									workbook0);
							recordEditLogged(workbook0, ca);
						}
					}
				}
				cl.addEdit(new HorizontalSliceAction(workbook0, editCount));
				editCount = 0;
				limitWarned = false;
			}
			if (toShareAware) {
				EmbedSSUtil.locked = true;
				to_workbook.update();
				EmbedSSUtil.locked = false;

				CellAttributes ca;
				Workbook workbook0 = to_workbook;
				sheetIndex = to_sheet.getIndex();
				// The walk covers the larger extent in each direction, so cells only in to_sheet
				// are also compared against from_sheet's value at the same position.
				for (i = 0; i < maxRows; i++) {
					for (x = 0; x < maxCols; x++) {
						newValue = from_sheet.getCellValue(i, x);
						
						oldValue = to_sheet.getCellValue(i, x);
						if (isValueDifferent(oldValue, newValue)) {
							ca = ClassLoaderUtil.createInstance("b.a2.j.m.q",
									"修订单元格", sheetIndex, oldValue, newValue, i, x,
									workbook0);
							recordEditLogged(workbook0, ca);
						}
					}
				}
				cl.addEdit(new HorizontalSliceAction(to_workbook, editCount));
				editCount = 0;
				limitWarned = false;
			}
				cl.end();
		}
		return cl;			
	}
	
	
	/**
	 * moveSheetContents uses this recorder. It skips refreshSheet and the value screen, since
	 * callers compare first, and has no limitWarned gate; limitWarned only keeps the warning from
	 * showing twice. The author is listed by a direct setData at the first empty slot of (600010,
	 * 2), and each stored entry adds one to editCount.
	 */
	public static void recordEditLogged(Workbook workbook, CellAttributes ca) {
        if (isSmallRevisionRef(ca) == false) {
            return ;
        }
		CellData revisData = workbook.getDataTable(0);
		
		CellData cell = workbook.getDataTable(600010);
		String j;
		int i;
		String author = workbook.getDocument().getAppContext().getOptions().getUserName();
		boolean repeat = false;
		j = (String)cell.get(2, 1);
		i = 1;
		while (j != null) {
			if (j.equals(author) ) {
				repeat = true;
				break;
			}
			i++;
			j = (String)cell.get(2, i);
		}		
		if(!repeat) {
			workbook.setData(600010, 2, i, author);
		}
		    
		int idx = revisData.getCount(20);
		    
		if ( idx == 0) {
		    idx++;
		}
		if (idx > maxHistory ) {
			if (!limitWarned) {
				MessageBox.show("w10375");
				limitWarned = true;
			}
			return ;
		}
		setRevisionSummary(ca);
		ca.getTargetSheetIndex();
		if (isActiveRevision(ca, workbook)) {
			paintRevisionBorders(workbook, ca);
		}
		
		ca.setIndex(idx);
	        revisData.set(20, idx, ca);
	        
	        StringBuffer cde = new StringBuffer();
	        cde.append("历史记录的结尾是");
	        cde.append(getDateText());
	        cde.append("的");
	        cde.append(getTimeText());
	        cde.append("对所做更改进行保存");
	        cde.append("。");
	        String atConcat = cde.toString();
		revisData.set(20, 0, atConcat);
		editCount++;
	}

    /**
     * Collects entries after ca (index+1 to the last slot) whose ranges overlap ca's ranges on
     * matching sheets. Entries that are both rejected and resolved are skipped. When ca is a
     * "修订单元格" entry, only entries with the same action are returned. Empty slots (left by a
     * change redone after the log was emptied) are skipped.
     */
    private static Vector findRelatedRevisions(Workbook workbook, CellAttributes ca){
        int lastRevisionIndex;
        Vector relatedWriteRevisions = new Vector();
        int baseRevision;
        int startingRevision;
        CellAttributes nextRevision;
        boolean isColumnEdit = false;
        String ik = ca.getAction();
		
        if ( ik != null && ik.equals("修订单元格")){
            isColumnEdit = true;
        }

        baseRevision = ca.getIndex();
        startingRevision = baseRevision+1;
        CellData data = workbook.getDataTable(0);
        lastRevisionIndex = getLastRevisionIndex(workbook);

		CellRange sourceRange = ca.getSourceRange();
		CellRange targetRange = ca.getTargetRange();
		int sheetIndex = ca.getSheetIndex();
		int targetIndex = ca.getTargetSheetIndex();
		
		for(int progressStatus = startingRevision; progressStatus<= lastRevisionIndex; progressStatus++) {
			boolean findRevis = false;
			nextRevision = (CellAttributes)data.get(20, progressStatus);
			if (nextRevision == null || nextRevision.isRejected() && nextRevision.isResolved()) {
					continue;
			}
			
			int nextSheetIndex = nextRevision.getSheetIndex();
			int nextTargetIndex = nextRevision.getTargetSheetIndex();
					
			CellRange nextSourceRange = nextRevision.getSourceRange();
			CellRange nextTargetRange = nextRevision.getTargetRange();
			// When neither entry has a target sheet, they must share a sheet and some pairing of
			// their ranges must overlap.
			if(targetIndex == -1 && nextTargetIndex == -1) {
				if((sheetIndex == nextSheetIndex) 
						&& ((nextSourceRange !=null 
							&& ((sourceRange != null && rangesOverlap(nextSourceRange, sourceRange)) 
									|| (targetRange != null && rangesOverlap(nextSourceRange, targetRange)))) 
						|| (nextTargetRange != null 
								&& ((sourceRange != null &&rangesOverlap(nextTargetRange, sourceRange)) 
								|| (targetRange != null && rangesOverlap(nextTargetRange, targetRange)))))) {
					
					findRevis = true;
				}
			}else {
				// When ca has no target sheet and the next entry does: if both of its sheets
				// match, any pairing counts; if only its source sheet matches, only its source
				// range is tried; if only its target sheet matches, only its target range is
				// tried.
				if(targetIndex == -1) {
					if(sheetIndex == nextSheetIndex && sheetIndex == nextTargetIndex) {
						if((nextSourceRange !=null && ((sourceRange != null && rangesOverlap(nextSourceRange, sourceRange)) 
								|| (targetRange != null && rangesOverlap(nextSourceRange, targetRange)))) 
									|| (nextTargetRange != null && ((sourceRange != null &&rangesOverlap(nextTargetRange, sourceRange)) 
											|| (targetRange != null && rangesOverlap(nextTargetRange, targetRange))))) {
							findRevis = true;
						}
					}else if(sheetIndex == nextSheetIndex) {
						if(nextSourceRange !=null && ((sourceRange != null && rangesOverlap(nextSourceRange, sourceRange)) 
								|| (targetRange != null && rangesOverlap(nextSourceRange, targetRange)))){
							findRevis = true;
						}
					}else if(sheetIndex == nextTargetIndex){
						if(nextTargetRange != null 
							&& ((sourceRange != null && rangesOverlap(nextTargetRange, sourceRange)) 
								|| (targetRange != null && rangesOverlap(nextTargetRange, targetRange)))) {
							findRevis = true;
						}
					}
				}else if(nextTargetIndex == -1) {
					// When ca has a target sheet and the next entry does not: if both of ca's
					// sheets match, any pairing counts; a next entry on ca's sheet is tried
					// against ca's source range, one on ca's target sheet against ca's target
					// range.
					if(sheetIndex == nextSheetIndex && targetIndex == nextSheetIndex) {
						if((nextSourceRange !=null && ((sourceRange != null && rangesOverlap(nextSourceRange, sourceRange)) 
								|| (targetRange != null && rangesOverlap(nextSourceRange, targetRange)))) 
									|| (nextTargetRange != null && ((sourceRange != null &&rangesOverlap(nextTargetRange, sourceRange)) 
											|| (targetRange != null && rangesOverlap(nextTargetRange, targetRange))))) {
							findRevis = true;
						}
					}else if(sheetIndex == nextSheetIndex) {
						if((nextSourceRange != null && sourceRange != null 
								&& rangesOverlap(nextSourceRange, sourceRange))
								|| (nextTargetRange != null && sourceRange != null
								&& rangesOverlap(nextTargetRange, sourceRange))) {
							findRevis = true;
						}
					}else if(targetIndex == nextSheetIndex){
						if((nextSourceRange != null && targetRange != null 
								&& rangesOverlap(nextSourceRange, targetRange))
								|| (nextTargetRange != null && targetRange != null
								&& rangesOverlap(nextTargetRange, targetRange))) {
							findRevis = true;
						}
					}
				}else {
					// When both have target sheets, both sheet indices must match, and only
					// source-to-source or target-to-target overlaps count.
					if(targetIndex == nextTargetIndex && sheetIndex == nextSheetIndex) {
						if((nextSourceRange !=null && sourceRange != null && rangesOverlap(nextSourceRange, sourceRange)) 
								|| (nextTargetRange != null && targetRange != null &&rangesOverlap(nextTargetRange, targetRange))) {
							findRevis = true;
						}
					}
				}
			}
			
		// A cell-edit ca collects only cell-edit entries; any other action collects every entry
		// found.
		if (findRevis == true) {
	                
	    	 if (isColumnEdit) {
				if (nextRevision.getAction().equals("修订单元格")) {
					relatedWriteRevisions.add(nextRevision);
				}
			} else {
				relatedWriteRevisions.add(nextRevision);
			}
		}
	}
	return relatedWriteRevisions;
    }
   
    
    /**
     * Closes the related set transitively. Each collected entry's own related entries are appended
     * unless an equal one is already listed, and the loop bound grows as entries are added, so new
     * ones are scanned too. The loop ends because findRelatedRevisions only returns entries in
     * slots after the given one's index. For example, ca at slot 3 finds {5}, slot 5 finds {7} and
     * slot 7 finds none, so the sorted result is [5, 7].
     */
    public static Vector collectRelatedRevisions(Workbook workbook, CellAttributes ca){
        Vector relatedRevisions = findRelatedRevisions(workbook, ca);
        Vector recursiveCall = new Vector();
        CellAttributes listed;
        int priorSize, newSize;
        
        priorSize = relatedRevisions.size();
        
        for (int i=0; i<priorSize; i++) {
            recursiveCall = findRelatedRevisions(workbook, (CellAttributes)relatedRevisions.get(i));
        
            if (recursiveCall.size() == 0) {
            	continue;
            }
            int quadSize;
            boolean exists = false;
        	quadSize = recursiveCall.size();
            newSize = relatedRevisions.size();
            for ( int k=0; k < quadSize; k++) {
                 // The parameter ca is reused as the loop variable.
                 ca = (CellAttributes) recursiveCall.get(k);
                 for (int j = 0; j<newSize; j++){
                     listed = (CellAttributes) relatedRevisions.get(j);
                     if (ca.equals(listed)) {
                         exists = true;
                         break;
                    }
                 }
                 if (exists == false) {
                     relatedRevisions.add(ca);
                 }
                 exists = false;
            }
            priorSize = relatedRevisions.size();
        }
        
        return sortRevisionsByIndex(relatedRevisions);
    }
    
    /**
     * Sorts in place by getIndex, ascending, by selection: for each position, the smallest
     * remaining entry is removed and reinserted there. The same Vector is returned, and
     * Vector.remove takes out the first element equal to the one chosen.
     */
    private static Vector sortRevisionsByIndex(Vector relatedRevisions){
        int sizeOfVector = relatedRevisions.size();
        int curRowIndex, rowIndex;
        CellAttributes ca, curCA; 
        
        if ( sizeOfVector == 0) {
            return relatedRevisions;
        }
        ca = (CellAttributes) relatedRevisions.get(0);
        curRowIndex = ca.getIndex();
       
        for (int i=0; i<sizeOfVector; i++){
            ca = (CellAttributes) relatedRevisions.get(i);
            rowIndex = ca.getIndex();
            curCA = ca;
            curRowIndex = rowIndex;
            
            for ( int j=i+1; j<sizeOfVector; j++) {
                ca = (CellAttributes) relatedRevisions.get(j);
                rowIndex = ca.getIndex();
                if ( curRowIndex > rowIndex) {
                    curRowIndex = rowIndex;
                    curCA = ca;
                }
            }
            relatedRevisions.remove(curCA);
            relatedRevisions.insertElementAt(curCA, i);
            
        }
        return relatedRevisions;
     }  

	/**
	 * Only entries whose sheet and target sheet indices are both below 100000 are logged; -1 for
	 * no target sheet passes.
	 */
	private static boolean isSmallRevisionRef(CellAttributes ca) {
		return ((ca.getSheetIndex() < 100000) && (ca.getTargetSheetIndex() < 100000));
	}

	
	/**
	 * True when some active entry on this sheet, as source or target, has a range on this sheet
	 * containing (r, c). It scans slots 1..count-1, skipping empty ones, and gives false for a
	 * null sheet or a workbook that fails DoorLayoutUtil.isProtectedSheet.
	 */
	public static boolean isCellInRevision(SheetModel activeSheet, int r, int c) {
		if(activeSheet == null) {
			return false;
		}
		if(!DoorLayoutUtil.isProtectedSheet(activeSheet.getWorkbook())) {
			return false;
		}
		Workbook workbook = activeSheet.getWorkbook();
		CellData revisData = workbook.getDataTable(0);
		int currentRevisNumber;
		Object resultObject;
		CellAttributes ca;
		int i = activeSheet.getIndex();
		currentRevisNumber = 1;
		resultObject = revisData.get(20, currentRevisNumber);
		while (currentRevisNumber < revisData.getCount(20)) {
			ca = (CellAttributes) resultObject;
			if (ca != null && ((ca.getSheetIndex() == i) || ca.getTargetSheetIndex() == i)
					&& isActiveRevision(ca, workbook)) {
				if (i == ca.getSheetIndex()) {
					CellRange range = ca.getSourceRange();
					if (range != null) {
						int r1 = range.getStartRow();
						int c1 = range.getStartColumn();
						int r2 = range.getEndRow();
						int c2 = range.getEndColumn();
						if (r >= r1 && r <= r2 
								&& c >= c1 && c <= c2) {
							return true;
						}
					}
				}
				if (i == ca.getTargetSheetIndex()) {
					CellRange range = ca.getTargetRange();
					if (range != null) {
						int r1 = range.getStartRow();
						int c1 = range.getStartColumn();
						int r2 = range.getEndRow();
						int c2 = range.getEndColumn();
						if (r >= r1 && r <= r2 
								&& c >= c1 && c <= c2) {
							return true;
						}
					}
				}
			}
			currentRevisNumber++;
			resultObject = revisData.get(20, currentRevisNumber);
		}
		return false;
	}

	/**
	 * Writes the entry's old value back into its source start cell through setCellObject, but only
	 * when SheetRangeOps.isNotHandledClick allows it for that cell, and returns whether the value
	 * was written. Entries without a source range are left alone.
	 */
	public static boolean restoreCellValue(Workbook workbook, CellAttributes ca) {
		CellRange sourceRange = ca.getSourceRange();
		Object iValue = ca.getOldValue();
		int index = ca.getSheetIndex();
		if (sourceRange != null) {
			int r = sourceRange.getStartRow();
			int c = sourceRange.getStartColumn();
			SheetModel ss = workbook.getSheet(index);
			
			boolean reWriteVal = SheetRangeOps.isNotHandledClick(ss, r, c, true);
			if(reWriteVal) {
				setCellObject(ss, r, c, iValue);
				return true;
			}
		}
		return false;
	}

	/**
	 * Works only when both ranges have the same row and column counts. targetSheetIndex holds the
	 * entry's source sheet index and sourceSheetIndex its target sheet index. Entries are then
	 * shifted from the targetRange block to sourceRange's origin. EmbedSSUtil.locked is cleared on every return
	 * path.
	 */
	public static boolean moveRevisionRange(Workbook workbook, CellAttributes ca) {
		CellRange sourceRange = ca.getSourceRange();
		CellRange targetRange = ca.getTargetRange();
		String sheetName = workbook.getFileName();
		
		if(sourceRange == null || targetRange == null) {
			return false;
		}
		// The a1 values come from the source range and the b1 values from the target range: start
		// row, start column, row count and column count.
		int a1c0 = sourceRange.getStartRow();
		int a1r0 = sourceRange.getStartColumn();
		int b1c0 = targetRange.getStartRow();
		int b1r0 = targetRange.getStartColumn();
		int a1cw = sourceRange.getRowCount();
		int a1rh = sourceRange.getColumnCount();
		int b1cw = targetRange.getRowCount();
		int b1rh = targetRange.getColumnCount();
		
		int targetSheetIndex = ca.getSheetIndex();
		int sourceSheetIndex = ca.getTargetSheetIndex();
		EmbedSSUtil.locked = true;

        // When the entry has a target sheet, a clip at the target block's origin on
        // sourceSheetIndex (the entry's target sheet) is pasted at the source origin on
        // targetSheetIndex (the entry's sheet). Entries are then shifted from the target block
        // back to the source origin.
        if(a1cw == b1cw && a1rh == b1rh) {
		    if(sourceSheetIndex != -1) {
                Assistant assistant = PasteHandler.createRangeAssistant(
                		workbook.getDocument().getAppContext(), sheetName,
                		targetSheetIndex, a1c0, a1r0, a1cw, a1rh);
                CellPasteHelper.createPasteAction(PasteHandler.createRangeClip(
                		workbook.getDocument().getAppContext(), sheetName,
                		sourceSheetIndex, b1c0, b1r0, a1cw, a1rh), assistant,
                (byte) -1);
                shiftRangeRevisions(workbook, targetSheetIndex,
                		sourceSheetIndex, b1c0, b1r0, a1cw, a1rh, a1c0, a1r0);
                EmbedSSUtil.locked = false;
                return true;
		    }
            // Without a target sheet, the clip and the destination are both on the entry's sheet,
            // and shiftCellRevisions does the shift.
            Assistant assistant = PasteHandler.createRangeAssistant(
            		workbook.getDocument().getAppContext(), sheetName,
            		targetSheetIndex, a1c0, a1r0, a1cw, a1rh);
            CellPasteHelper.createPasteAction(PasteHandler.createRangeClip(
            		workbook.getDocument().getAppContext(), sheetName,
            		targetSheetIndex, b1c0, b1r0, a1cw, a1rh), assistant,
            (byte) -1);
            
            shiftCellRevisions(workbook, b1c0, b1r0, a1cw, a1rh, a1c0, a1r0);
            EmbedSSUtil.locked = false;
            return true;
		}
		EmbedSSUtil.locked = false;
		return false;
	}
	

	/**
	 * Needs both the entry's sheet and its target sheet. It copies between them with SheetCopier,
	 * then applies the whole-grid, zero-offset shift on the source sheet index, so outside
	 * storedMode every cell-edit entry with a source range keeps its start cell, collapsed, and
	 * takes that index. EmbedSSUtil.locked is held during both steps.
	 */
	public static boolean copyRevisionSheet(Workbook workbook, CellAttributes ca) {
		SheetModel sourceSheet = workbook.getSheet(ca.getSheetIndex());
		SheetModel targetSheet = workbook.getSheet(ca.getTargetSheetIndex());
		if(sourceSheet != null && targetSheet != null) {
			EmbedSSUtil.locked = true;
			SheetCopier.copySheet(targetSheet, sourceSheet);
			shiftRangeRevisions(workbook, sourceSheet.getIndex(), sourceSheet.getIndex(), 0, 0, 1048576, 16384, 0, 0);
			EmbedSSUtil.locked = false;
			return true;
		}
		return false;
	}

    /**
     * Replaces one cell's value and keeps the object manager in step. An ObjectValue being
     * replaced is removed first, a new ObjectValue is added at (wRow, wColumn), then the value is
     * put and only that cell is recalculated.
     */
    public static void setCellObject(SheetModel sheet, int wRow, int wColumn, Object oCellData){
		Workbook workbook = sheet.getWorkbook();
        Object oldValue = sheet.getCellValue(wRow, wColumn);
		if (oldValue instanceof ObjectValue) {
			sheet.getObjectManager().removeObject(sheet, (ObjectValue) oldValue);
		}
		if (oCellData instanceof ObjectValue) {
			sheet.getObjectManager().addObject(sheet, wRow, wColumn, (ObjectValue) oCellData);
		}
        sheet.putValue(wRow, wColumn, oCellData, 1);
        RecalcEngine.recalcRange(workbook, sheet, wRow, wColumn, wRow, wColumn);
    }
    
	/**
	 * Copies attribute 16249 of the assistant's block, from its origin, into a new array sized by
	 * the RangeAssistant's row and column counts. ca must be a RangeAssistant, and the recall
	 * sizes must not exceed those counts, or the cast or the array index fails. Array cells
	 * outside the recalled part stay 0.
	 */
	public static int[][] saveCellIds(Assistant ca, int recallRowHeight, int recallColumnHeight) {
		SheetModel sheet = ca.getSheet();
		int row0 = ca.getRow();
		int col0 = ca.getColumn();
		int[][] cellIdHolder = new int[((RangeAssistant) ca).rowCount][((RangeAssistant) ca).columnCount];
		for (int row = 0; row < recallRowHeight; row++) {
			for (int column = 0; column < recallColumnHeight; column++) {
				cellIdHolder[row][column] = 
					sheet.getCellAttribute(row + row0, column + col0, 16249);
			}
		}
		return cellIdHolder;
	}
	
	/**
	 * Writes the saved ids back at the assistant's current origin, over the recalled rows and
	 * columns only.
	 */
	public static void restoreCellIds(Assistant ca, int[][] cellIdHolder, int recallRowHeight, int recallColumnHeight) {
		SheetModel sheet = ca.getSheet();
		int row0 = ca.getRow();
		int col0 = ca.getColumn();
		for (int row = 0; row < recallRowHeight; row++) {
			for (int column = 0; column < recallColumnHeight; column++) {
				sheet.setCellAttribute(row + row0, column + col0,
						16249, cellIdHolder[row][column]);
			}
		}
		return;
	}

	/**
	 * Marks every entry in coordinates rejected and resolved. The cells of the last entry's source
	 * range, on its sheet, and of its target range, on its target sheet, then point at that last
	 * entry's slot. A null or empty vector does nothing.
	 */
	public static void applyRevisionPositions(Vector coordinates, Workbook workbook) {
		if (coordinates == null || coordinates.size() == 0) {
			return;
		}
		for (int i = 0; i < coordinates.size(); i++) {
			CellAttributes ca = (CellAttributes) coordinates.get(i);
			ca.setRejected(true);
			ca.setResolved(true);
		}
		CellAttributes revision = (CellAttributes) 
			coordinates.get(coordinates.size() - 1);
		CellRange sourceRange = revision.getSourceRange();
		CellRange targetRange = revision.getTargetRange();
		
		if (sourceRange != null) {
			int c0 = sourceRange.getStartRow();
			int r0 = sourceRange.getStartColumn();
			int c1 = sourceRange.getEndRow();
			int r1 = sourceRange.getEndColumn();
			SheetModel sheet = workbook.getSheet(revision.getSheetIndex());
			int idx = revision.getIndex();
			if (sheet != null) {
				for (int c = c0; c <= c1; c++) {
					for(int r = r0; r <= r1; r++) {
						sheet.setCellAttribute(c, r, 16249, idx);
					}
				}
			}
		}
		if (targetRange != null) {
			int c0 = targetRange.getStartRow();
			int r0 = targetRange.getStartColumn();
			int c1 = targetRange.getEndRow();
			int r1 = targetRange.getEndColumn();
			SheetModel sheet = workbook.getSheet(revision.getTargetSheetIndex());
			int idx = revision.getIndex();
			if (sheet != null) {
				for (int c = c0; c <= c1; c++) {
					for(int r = r0; r <= r1; r++) {
						sheet.setCellAttribute(c, r, 16249, idx);
					}
				}
			}
		}
	}
	
	/**
	 * Folds baseDoc's log into targetDoc, newest slot first. An entry is taken when targetDoc has
	 * no (0, 1, 15) array or when its merge version is at least field 2 of that array, and its
	 * deep copy gets the target's current version. Cell values of its source range, then of its
	 * target range, are merged by mergeCellRange. When any source cell was written, the copy is
	 * logged in targetDoc and its cells are tagged. Afterwards the target array's fields 0 and 1
	 * take baseDoc's values, and field 2 goes up by one if anything was merged.
	 */
	public static void mergeRevisionHistory(Workbook baseDoc, Workbook targetDoc) {
		int numModifications = baseDoc.getDataTable(0).getCount(20);
		boolean mergedAny = false;
		int[] thisBefore = (int[]) targetDoc.getData(0, 1, 15);
		int changeMode = -1;
		// The walk starts at the last slot: a count of 6 covers slots 5 down to 1, never slot 0.
		numModifications--;
		
		while (numModifications > 0) {
			b.a2.j.m.q revision = (b.a2.j.m.q) baseDoc.getData(0, 20, numModifications);
		
			if (revision == null) {
				numModifications--;
				continue;
			}
			if (thisBefore == null || revision.getMergeVersion() >= thisBefore[2]) {
				b.a2.j.m.q revisionCopy = (b.a2.j.m.q) ValueUtil.deepCopy(revision);
				if (thisBefore != null) {
					revisionCopy.setMergeVersion(((int[]) targetDoc.getData(0, 1, 15))[2]);
				}
				
				CellRange sourceRange = revision.getSourceRange();
				// changeMode carries the conflict choice from one call to the next; it starts at
				// -1, so the first conflict asks the user.
				int[] mergeResult = mergeCellRange(changeMode,
						baseDoc.getSheet(revisionCopy.getSheetIndex()), targetDoc.getSheet(revisionCopy.getSheetIndex()),
						sourceRange.getStartRow(), sourceRange.getStartColumn(), sourceRange.getEndRow(), sourceRange.getEndColumn());
				changeMode = mergeResult[0];

				if (mergeResult[1] == 1) {
					// The cells take whatever slot recordCellEdit returns, -1 when the copy is
					// refused.
					int ec = recordCellEdit(targetDoc, revisionCopy);
					int beginRow = sourceRange.getStartRow();
					int endRow = sourceRange.getEndRow();
					int beginCol = sourceRange.getStartColumn();
					int endCol = sourceRange.getEndColumn();
					for (int h = beginRow; h <= endRow; h++) {
						for (int i = beginCol; i <= endCol; i++) {
							targetDoc.getSheet(revisionCopy.getSheetIndex()).setCellAttribute(h, i, 16249, ec);
						}
					}
					if (revision.getTargetRange() != null) {
						CellRange targetRange = revision.getTargetRange();
						beginRow = targetRange.getStartRow();
						endRow = targetRange.getEndRow();
						beginCol = targetRange.getStartColumn();
						endCol = targetRange.getEndColumn();
						for (int h = beginRow; h <= endRow; h++) {
							for (int i = beginCol; i <= endCol; i++) {
								// Target-range cells are tagged on the entry's target sheet, if it has one.
								targetDoc.getSheet(revisionCopy.getTargetSheetIndex() == -1 ? revisionCopy.getSheetIndex() : revisionCopy.getTargetSheetIndex()).setCellAttribute(h, i, 16249, ec);
							}
						}
					}
				}
				if (!mergedAny) {
					mergedAny = mergeResult[1] == 1;
				}
				CellRange targetRange = revision.getTargetRange();
				if (targetRange != null) {
					int sheetIndex = revisionCopy.getTargetSheetIndex() == -1 ? revisionCopy.getSheetIndex() : revisionCopy.getTargetSheetIndex();
					// The target range is merged with the current mode, but its result neither
					// changes changeMode nor counts toward mergedAny.
					mergeCellRange(changeMode, baseDoc.getSheet(sheetIndex), targetDoc.getSheet(sheetIndex),
							targetRange.getStartRow(), targetRange.getStartColumn(), targetRange.getEndRow(), targetRange.getEndColumn());
				}
			}
			numModifications--;
		}
		if (mergedAny) {
			MessageBox.show("c11446");
			if (thisBefore != null) {
				thisBefore[2]++;
				targetDoc.setData(0, 1, 15, thisBefore);
			}
		}
		if (thisBefore != null) {
			int[] now = (int[]) baseDoc.getData(0, 1, 15);
			if (now != null) {
				thisBefore[0] = now[0];
				thisBefore[1] = now[1];
				targetDoc.setData(0, 1, 15, thisBefore);
			}
		}
	}
	
	/**
	 * Copies base values into doc over the block and returns {mode, written}, where written
	 * becomes 1 once a cell is written. A base value that is a macro container, IndexedRange,
	 * ChartHolder or ChartValue is skipped. A doc cell that is empty or has no hover revision text
	 * takes the base value outright. A doc cell with revision text and a different value is a
	 * conflict: while the mode is below 2, a ConflictDialog asks and its choice becomes the mode;
	 * modes 1 and 3 overwrite, and other modes keep the doc value.
	 */
	private static int[] mergeCellRange(int changeMode, SheetModel baseSheet, 
			SheetModel doc, int beginRow, int beginCol, int endRow, int endCol) {
		int numbers[] = new int[2];
		numbers[0] = changeMode;
		
	    Object iValue, oValue;
	    
		for (int wRow = beginRow; wRow <= endRow; wRow++) {
			for (int wColumn = beginCol; wColumn <= endCol; wColumn++) {
				iValue = baseSheet.getCellValue(wRow, wColumn);
				oValue = doc.getCellValue(wRow, wColumn);
				if (changeMode == 2) {
					numbers[0] = changeMode;
					numbers[1] = 0;
				}
                if (iValue == null
                     || !(iValue instanceof MacroComponentContainer)
					 && !(iValue instanceof IndexedRange)
					 && !(iValue instanceof ChartHolder)
					 && !(iValue instanceof ChartValue)) { 
					if ((oValue != null) && (getRevisionTextAt(doc, wRow, wColumn) != null)) {
						if (!oValue.equals(iValue)) {
							if (changeMode < 2) {
								// The dialog texts are: [0] the sheet name, [1] doc's text from
								// its first newline, [2] base's first line trimmed with its last
								// character replaced by a space, and [3] base's text from that
								// newline. For example, a first line "u,d t:  " trims to "u,d t:"
								// and becomes "u,d t ".
								String[] texts = new String[4];
								texts[0] = doc.getName();
								String temp = getRevisionTextAt(doc, wRow, wColumn);
								texts[1] = temp.substring(temp.indexOf("\n"), temp.length());
								String baseText = getRevisionTextAt(baseSheet, wRow, wColumn);
								if (baseText != null) {
									int firstSpace = baseText.indexOf("\n");
									texts[2] = baseText;
									if (firstSpace >= 0) {
										texts[2] = baseText.substring(0, firstSpace);
										texts[2] = texts[2].trim();
										texts[2] = texts[2].substring(0, texts[2].length() - 1).concat(" ");
									}
									texts[3] = baseText.substring(firstSpace, baseText.length());
								}
                                ConflictDialog dialog = new ConflictDialog(doc.getWorkbook().getDocument().getAppContext().getWindow(), texts);
                                dialog.show();
                                
                                changeMode = dialog.getChoice();
                                numbers[0] = changeMode;
                             }								
							
							if (changeMode == 1 || changeMode == 3) {
								// The doc cell is cleared before the copied base value is set.
								doc.clearRange(wRow, wColumn, wRow, wColumn, 0);
								doc.setValue(wRow, wColumn, copyCellValue(baseSheet, doc, iValue, wRow, wColumn));
								numbers[1] = 1;
							}
						}
					} else {
						doc.setValue(wRow, wColumn, copyCellValue(baseSheet, doc, iValue, wRow, wColumn));
						numbers[1] = 1;
					}
				}
			}
		}			
		return numbers;
	}
	
    /**
     * Makes a value for doc from a base value. Formulas of kind 1 are rebuilt from the base
     * sheet's shared-formula table, re-based by the cell's offset from the stored base cell; other
     * formulas are copied; each gets a copy of its cached value. All other values go through
     * cloneCellValue.
     */
    private static Object copyCellValue(SheetModel baseSheet,
			SheetModel doc, Object iValue, int wRow, int wColumn) {
		Object oValue;
		if(iValue instanceof Formula) {
			Formula f = (Formula)iValue;
			Object refText = f.getCachedValue();
			if (f.getKind() == 1) {
				// The shared entry is picked by the index FormulaRefUtil.readDataLength reads from
				// the formula's data. Offsets are passed column first, so a cell at (10,4) against
				// a base at (8,2) gives 2 and 2.
				RangeDirtyRegion frmStore = baseSheet.getSharedFormulas()[FormulaRefUtil.readDataLength(f.getData())];
				Formula nf = FormulaRefUtil.copyAndRemap(frmStore.getFormula(), wColumn - frmStore.getBaseColumn(), 
							wRow - frmStore.getBaseRow(), baseSheet, wRow, wColumn, true);
				
				oValue = cloneCellValue(baseSheet, doc, refText);
				nf.setCachedValue(oValue);
				oValue = nf;
			}else {
				oValue = cloneCellValue(baseSheet, doc, iValue);
				((Formula) oValue).setCachedValue(cloneCellValue(baseSheet, doc, refText));
			}
		}else {
			oValue = cloneCellValue(baseSheet, doc, iValue);
		}
		return oValue;
	}

	/**
	 * CellAttribute values are cloned from the base sheet's cells to the doc sheet's, and anything
	 * else is deep-copied.
	 */
	private static Object cloneCellValue(SheetModel baseSheet,
			SheetModel doc, Object iValue) {
		Object oValue;
		if (iValue instanceof CellAttribute) {
			CellAttribute a = 
				(CellAttribute) iValue;
			oValue = a.clone(baseSheet.getSheetData(), -1, doc.getSheetData(), -1, 0);
		}else {
			oValue = ValueUtil.deepCopy(
					iValue);
		}
		return oValue;
	}

	
	/**
	 * Resets fields 0 and 1 of data (0,1,15) and keeps field 2. Protection UI is refreshed only
	 * for sheets whose unprotect succeeds. Undo is cleared before saving. A save that throws an
	 * IOException leaves the document modified and is told in a message. The UI refresh runs
	 * whether or not the save throws.
	 */
	public static void clearAllRevisions(Workbook workbook) {
		
		// The array at (0, 1, 15) must exist; a null there throws before anything is reset.
		int[] thisBefore = (int[]) workbook.getData(0, 1, 15);
		thisBefore[0] = 0;
		thisBefore[1] = 0;
		workbook.setData(0, 1, 15, thisBefore);
		
		Vector vec = workbook.getSheets();
		
		Object obj = null;
		for(int i = 0, len = vec.size(); i < len; i++) {
			obj = vec.get(i);
			SheetModel sheet = (SheetModel)obj;
			// Share protection is dropped before unprotect is tried on the sheet.
			if(sheet.isShareProtected() == true) {
				sheet.setShareProtection(null);
				if (sheet.unprotect("")) {							
					SheetProtectionUtil.refresh(sheet);												
				}
			}
		}
		workbook.setData(0, 1, 11, null);
		DocumentModel document = workbook.getDocument();
		AppContext appCtx = document.getAppContext();
		appCtx.getToolState().setActive(false);
		// The modified flag is cleared before the save, and the catch sets it back when writing
		// fails.
		document.setModified(false);
		appCtx.getUndoManager().clear();
		workbook.resetState();
		try {
			workbook.getIO().save(document);
		} catch (IOException e) {
			// not written: the document stays modified, and the user is told as File > Save tells
			document.setModified(true);
			javax.swing.JOptionPane.showMessageDialog(appCtx.getFrame(), "The file could not be written.");
		}
		appCtx.getUiManager().refresh(document, document.getFrame());
	}
    

	/** New shapes (sheets) were added to the workbook: the revision marks are drawn again. */
	public static void register(Vector shapes, Workbook workbook) {
		// Nothing happens for a null or empty vector; otherwise the same
		// DoorLayoutUtil.isProtectedSheet gate as refreshRevisions applies.
		if (shapes != null && !shapes.isEmpty()) {
			refreshRevisions(workbook);
		}
	}
}
