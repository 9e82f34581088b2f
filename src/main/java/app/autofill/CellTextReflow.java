package app.autofill;

import app.style.CellStyle;
import app.model.sheet.CellAttributes;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.print.action.FillResultHandler;
import app.clip.paste.PasteHandler;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.ss.util.format.CellLookup;
import app.ss.util.font.DefaultFontSource;
import app.text.render.TextRenderContext;
import app.calc.cell.FormulaCell;
import app.command.BorderCommand;

import app.font.FontInfo;
import emo.commonkit.font.FontMetrics;
import emo.commonkit.font.FontMetricsCache;
import emo.commonkit.font.FontRenderOptions;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.Enumeration;
import java.util.Vector;

// Collects text from a vertical region of cells in one column and re-wraps it so
// that every line fits the column width.
public class CellTextReflow {

	// --- Dialog message resource keys ---
	private static final String CODE_INVALID_CELL = "w10058";
	private static final String CODE_NOT_EDITABLE = "w10011";
	private static final String CODE_ROW_OVERFLOW = "w20060";
	private static final String CODE_ROW_OVERFLOW_LIMIT = "w20059";

	/**
	 * Lines that would land past this row are dropped in endLine.
	 */
	private static final int MAX_ROW_INDEX = 1048575;

	// Padding subtracted from the width of every column.
	private static final int SPLIT_SPAN = 2;

	// --- Layout state ---

	private FontMetrics fontMetrics;            // current font metrics
	private FontInfo fontInfo;
	private TextRenderContext fontContext;      // rendering context passed to fontMetrics
	private float defaultHeight;        // fallback height; the sheet default is used when zero
	private float spaceWidth;           // rendered width of a single space
	private float accumulatedHeight;    // summed width of the columns, the width of one line
	private float remainingWidth;       // width still available on the current line
	SheetModel sheet;               // worksheet
	int startRow;                       // column of the region
	int startCol;                       // first row of the region
	private int rowCount;               // number of rows in the region
	private int lineIndex;              // number of lines produced so far
	private Vector lines;               // wrapped line strings (null = empty line)
	private StringBuffer lineBuffer;    // buffer for the line being built
	String docId;                   // id of the workbook
	int sheetId;                        // sheet index
	private ChangeList undoGroup;                // undo/redo action container

	// Bounding box of all rows that were actually written (for selection update).
	private int minRow;
	private int maxRow;

	// Whether hidden rows should be left untouched.
	private boolean skipHidden;

	// Creates a fresh, unattached reflow helper.
	public CellTextReflow() {
		// Extreme start values let the first written row set both bounds; flushLines checks them
		// to see whether any row was written.
		minRow = Integer.MAX_VALUE;
		maxRow = Integer.MIN_VALUE;
	}

	// Reflows the cells that make up the active selection.
	public static void reflowSelection(Workbook book) {
		new CellTextReflow().reflowActiveSelection(book);
	}

	// Reflows an explicit range of cells.
	public static void reflowRange(Workbook book, int[] sheets, Vector ranges) {
		new CellTextReflow().reflowRangeInPlace(book, sheets, ranges);
	}

	// Reflow driven by an index rather than the active selection: the range is
	// supplied directly as sheet/range arrays. Returns 1 when reflow ran, 0 otherwise.
	public int reflowRangeInPlace(Workbook book, int[] sheets, Vector ranges) {

		PasteHandler.cancelPaste(book.getDocument().getAppContext());

		MergeArea area = MergeArea.createFromSheet(book, sheets, ranges, true, true);

		// Exactly one range is accepted; more returns 0 without a message.
		if (area == null || area.ranges.length != 1) {
			return 0;
		}

		docId = book.getBookId();
		sheet = book.getSheet(sheets[0]);
		sheetId = sheets[0];

		if (sheet == null) {
			return 0;
		}

		// Stop when the area cannot be reflowed.
		if (!area.isSingle()) {
			MessageBox.show(CODE_NOT_EDITABLE);
			return 0;
		}

		startRow = area.left;
		startCol = area.top;
		// Rows from top to bottom inclusive: top 4, bottom 9 gives 6.
		rowCount = area.bottom - startCol + 1;

		// Trim trailing empty rows.
		while (rowCount > 0) {

			// cellText returns this as a marker for a non-text cell and has already shown the
			// message, so the reflow just stops.
			Object cellValue = cellText(rowCount - 1);
			if (cellValue == this) {
				return 0;
			}
			if (cellValue != null) {
				break;
			}

			rowCount--;
		}

		if (rowCount < 1) {
			return 0;
		}

		// Sum the widths of the columns in the block to get the line width.
		for (int col = startRow; col <= area.right; col++) {
			// Two units come off each column: columns of 64 and 80 give a line width of 140. The
			// field starts at 0 in a new instance.
			accumulatedHeight += sheet.getColumnWidth(col) - SPLIT_SPAN;
		}

		// Compute the new layout (returns false on non-string cells).
		if (!layoutLines()) {
			return 0;
		}

		// Lines may not shrink below the original row span.
		int lineCount = Math.max(lineIndex, rowCount);
		int[] sheetArr = {sheetId};
		int[][] rangeArr = {{startRow, startCol, (startRow + 1), (startCol + lineCount - 1)}};

		// Stop when the target range cannot be changed.
		AbstractFill.fillFlags = 0x0;
		if (AbstractFill.isBlockedArea(docId, sheet, rangeArr, true, false)) {
			return 0;
		}

		// From here lineIndex holds the last sheet row the lines reach, not a count; top row 4
		// with 8 lines gives 11. It still counts lines dropped past MAX_ROW_INDEX, so a value
		// above it selects CODE_ROW_OVERFLOW.
		lineIndex += startCol - 1;

		// Ask before writing past the end of the region.
		if (lineIndex > area.bottom) {
			// A nonzero answer cancels; 0 lets the lines run past the region.
			if (MessageBox.show(lineIndex > MAX_ROW_INDEX ? CODE_ROW_OVERFLOW : CODE_ROW_OVERFLOW_LIMIT) != 0) {
				return 0;
			}
		}

		int[][][] fillRanges = {rangeArr};

		// Register the undo group.
		undoGroup = new ChangeList();
		undoGroup.addEdit(new RangeChangeEdit(book.getDocument().getAppContext(), docId, sheetArr, fillRanges, true));
		undoGroup.addEdit(new DropdownPanel(this, lineCount));
		// Read before flushLines, since it decides whether each written cell gets a revision
		// record.
		boolean protection = DoorLayoutUtil.isTrackingChanges(book);
		flushLines(protection);
		undoGroup.addEdit(new RangeChangeEdit(book.getDocument().getAppContext(), docId, sheetArr, fillRanges, false));

		if (protection) {
			undoGroup.addEdit(new VerticalSliceAction(book, RevisionTracker.editCount));
			// Reset only after the count has been handed to the action, so the next edit counts
			// from zero.
			RevisionTracker.editCount = 0;
			RevisionTracker.limitWarned = false;
		}

		undoGroup.end();

		// Notify about the changed range.
		AbstractFill.commitFill(book.getDocument().getAppContext(), docId, sheetArr, fillRanges);

		// Record the edit under its undo name.
		EmbedSSUtil.embedCell(undoGroup, book, "\u5185\u5bb9\u91cd\u6392");

		// Refresh the view.
		BorderCommand.refresh(book.getDocument().getAppContext());
		return 1;
	}

	// Reflows the text within the currently selected range.
	// Returns 1 when the selection was re-wrapped, 0 otherwise.
	public int reflowActiveSelection(Workbook book) {

		PasteHandler.cancelPaste(book.getDocument().getAppContext());

		MergeArea area = MergeArea.createFromCursor(book, true, true);

		if (area == null || area.ranges.length != 1) {
			return 0;
		}

		docId = book.getBookId();
		sheet = book.getActiveSheet();
		sheetId = sheet.getIndex();

		if (sheet == null) {
			return 0;
		}

		// Stop when the area cannot be reflowed.
		if (!area.isSingle()) {
			MessageBox.show(CODE_NOT_EDITABLE);
			return 0;
		}

		startRow = area.left;
		startCol = area.top;
		rowCount = area.bottom - startCol + 1;

		// Trim trailing empty rows.
		while (rowCount > 0) {

			Object cellValue = cellText(rowCount - 1);
			if (cellValue == this) {
				return 0;
			}
			if (cellValue != null) {
				break;
			}

			rowCount--;
		}

		if (rowCount < 1) {
			return 0;
		}

		// Check whether any hidden rows lie inside the selection.
		boolean checkHidden = true;

		for (int r = 0; r < rowCount; r++) {
			if (sheet.isRowHidden(startCol + r)) {
				checkHidden = false;

				// Ask the user whether hidden rows should be skipped.
				skipHidden = MessageBox.show("w20558") == 0;
				break;
			}
		}

		// Sum the widths of the columns in the block to get the line width.
		for (int col = startRow; col <= area.right; col++) {
			accumulatedHeight += sheet.getColumnWidth(col) - SPLIT_SPAN;
		}

		// Compute the new layout (returns false on non-string cells).
		if (!layoutLines()) {
			return 0;
		}

		// Lines may not shrink below the original row span.
		int targetLineCount = Math.max(lineIndex, rowCount);

		// Hidden-row prompt may be needed when reflow expands the region.
		if (checkHidden && targetLineCount != rowCount) {
			for (int r = 0; r < targetLineCount; r++) {
				if (sheet.isRowHidden(startCol + r)) {

					// Ask the user whether hidden rows should be skipped.
					skipHidden = MessageBox.show("w20558") == 0;
					break;
				}
			}
		}

		int[] sheetArr = {sheetId};
		int[][] rangeArr = {{startRow, startCol, (startRow + 1), (startCol + targetLineCount - 1)}};

		// Stop when the target range cannot be changed.
		AbstractFill.fillFlags = 0x0;
		if (AbstractFill.isBlockedArea(docId, sheet, rangeArr, true, false)) {
			return 0;
		}

		lineIndex += startCol - 1;

		// Ask before writing past the end of the region.
		if (lineIndex > area.bottom) {
			if (MessageBox.show(lineIndex > MAX_ROW_INDEX ? CODE_ROW_OVERFLOW : CODE_ROW_OVERFLOW_LIMIT) != 0) {
				return 0;
			}
		}

		int[][][] fillRanges = {rangeArr};

		// Register the undo group.
		undoGroup = new ChangeList();
		undoGroup.addEdit(new RangeChangeEdit(book.getDocument().getAppContext(), docId, sheetArr, fillRanges, true));
		undoGroup.addEdit(new DropdownPanel(this, targetLineCount));
		boolean protection = DoorLayoutUtil.isTrackingChanges(book);
		flushLines(protection);
		undoGroup.addEdit(new RangeChangeEdit(book.getDocument().getAppContext(), docId, sheetArr, fillRanges, false));

		if (protection) {
			undoGroup.addEdit(new VerticalSliceAction(book, RevisionTracker.editCount));
			RevisionTracker.editCount = 0;
			RevisionTracker.limitWarned = false;
		}

		undoGroup.end();

		// Notify about the changed range.
		AbstractFill.commitFill(book.getDocument().getAppContext(), docId, sheetArr, fillRanges);

		// Record the edit under its undo name.
		EmbedSSUtil.embedCell(undoGroup, book, "\u5185\u5bb9\u91cd\u6392");

		// Update the selection to match the newly wrapped text region.
		Vector bounds = new Vector();
		bounds.add(new CellRange(minRow, startRow, maxRow, startRow));
		sheet.setSelectedRanges(bounds, true);

		// Hand the new selection back to the pending undo object for restoring later.
		ChangeList paEdit = (ChangeList) EmbedSSUtil.getActiveUndoManager(book.getDocument().getAppContext()).getLastEdit();

		if (paEdit != null) {
			((FillResultHandler) paEdit).updateSelection(new int[] {area.left, area.top, area.right, area.bottom}, new int[] {startRow, minRow, startRow, maxRow});
		}

		// Refresh the view.
		BorderCommand.refresh(book.getDocument().getAppContext());
		return 1;
	}

	// Writes each wrapped line into the sheet.
	// Setting skipHidden = true leaves hidden rows untouched.
	void flushLines(boolean insertCol) {

		Enumeration e = lines.elements();
		int r = 0;

		while (e.hasMoreElements()) {

			// Skip hidden rows when the flag is set.
			if (skipHidden) {
				if (sheet.isRowHidden(startCol + r)) {
					// A hidden row is passed over without using a line, so later lines move down
					// one row each.
					r++;
					continue;
				}
			}

			writeCell(r++, e.nextElement(), insertCol);
		}

		// Clear any leftover rows below the wrapped text.
		while (r < rowCount) {

			// Skip hidden rows when the flag is set.
			if (skipHidden) {
				if (sheet.isRowHidden(startCol + r)) {
					r++;
					continue;
				}
			}

			writeCell(r++, null, insertCol);
		}

		if (minRow != Integer.MAX_VALUE && maxRow != Integer.MIN_VALUE) {
			// Switch the flag off and back on when it was set.
			AppContext doc = sheet.getDocument().getAppContext();
			boolean revBtn = doc.isNotifying();

			if (revBtn) {
				doc.setNotifying(false);
			}

			if (revBtn) {
				doc.setNotifying(true);
			}
		}

		// The lines are consumed here, so writing again needs a new layoutLines call.
		lines.clear();
		lines = null;
	}

	// ---------------------------------------------------------------------
	// Cell writing
	// ---------------------------------------------------------------------

	// Writes the given text (null clears the cell) into one cell of the region.
	// Style overrides are applied as needed.
	private void writeCell(int row, Object cellText, boolean insertCol) {

		row += startCol;
		// Read before setCellValue so the revision record gets the value being replaced.
		Object oldObj = sheet.getCellValue(row, startRow);			// original text

		// Every written cell takes the alignment and indent of the region's first cell.
		CellStyle style = sheet.getCellStyle(startCol, startRow);		// style of the first cell
		CellStyle nstyle = sheet.findStyle(row, startRow, 1048576);// the cell's own style

		// Cleared cells (null text) keep their style unchanged.
		if (cellText != null) {
			// The cell already has a style: build an overriding one.
			if (nstyle != null) {

				CellStyle sp = new CellStyle(sheet);

				sp.mergeWithExisting = true;
				sp.replaceExisting = false;

				if (style != null && (style.alignmentSet || style.indentSet)) {
					sp.horizontalAlignment = style.horizontalAlignment;
					sp.verticalAlignment = style.verticalAlignment;
					sp.indent = style.indent;
					sp.alignmentFlags = style.alignmentFlags;

					sp.textRotation = style.textRotation;
					sp.indentFlags = style.indentFlags;
					sp.indentSet = style.indentSet;
					sp.alignmentSet = style.alignmentSet;
				}

				// Register the style change in the undo group.
				if (undoGroup != null) {
					undoGroup.addEdit(sheet.applyStyle(row, startRow, row, startRow, sp, 260));
				}

			} else if (nstyle == null) {
				if (style != null && (style.alignmentSet || style.indentSet)) {

					CellStyle sp = new CellStyle(sheet);

					sp.horizontalAlignment = style.horizontalAlignment;
					sp.verticalAlignment = style.verticalAlignment;
					sp.indent = style.indent;
					sp.alignmentFlags = style.alignmentFlags;
					sp.textRotation = style.textRotation;
					sp.indentFlags = style.indentFlags;
					sp.indentSet = style.indentSet;
					sp.alignmentSet = style.alignmentSet;

					// Register the style change in the undo group.
					if (undoGroup != null) {
						undoGroup.addEdit(sheet.applyStyle(row, startRow, row, startRow, sp, 260));
					}

				}
			}
		}

		if (insertCol) {
			// Record a revision for the cell.
			int flag = RevisionTracker.recordCellEditCounted(sheet.getWorkbook(), ClassLoaderUtil.createInstance(
					"b.a2.j.m.q", "\u4fee\u8ba2\u5355\u5143\u683c",
					sheet.getIndex(), oldObj, cellText, row, startRow, sheet.getWorkbook()

			));
			sheet.setAttribute(row, startRow, 16249, flag);
		} 

		sheet.setCellValue(row, startRow, cellText, 1);

		// Track the min/max row range of the written data for selection update.
		minRow = minRow > row ? row : minRow;
		maxRow = maxRow < row ? row : maxRow;
	}

	// ---------------------------------------------------------------------
	// Text extraction
	// ---------------------------------------------------------------------

	// Returns the text stored in the n-th row of the region, or null when the
	// cell is empty. Returns this when the cell is not a plain string.
	private Object cellText(int n) {

		// startCol + n is the sheet row and startRow the column, as the region fields are used
		// throughout.
		CellData c = sheet.getCell(startCol + n, startRow);	// source cell

		if (c != null) {

			Object obj = c.getValue();						// string, FormulaCell, or null

			if (obj != null) {

				if (obj instanceof String) {
					return obj;
				} else if (obj instanceof FormulaCell) {
					return ValueUtil.toText((FormulaCell) obj);
				}

				// Any value that is neither String nor FormulaCell stops the reflow.
				MessageBox.show(CODE_INVALID_CELL);
				return this;
			}
		}

		return null;
	}

	// ---------------------------------------------------------------------
	// Layout engine
	// ---------------------------------------------------------------------

	// Computes the new line array for the supplied text rows.
	// Returns false when any row does not contain ordinary text.
	boolean layoutLines() {

		lineIndex = 0;
		lines = new Vector();
		updateMetrics();

		for (int r = 0; r < rowCount; r++) {

			// Skip hidden rows when the flag is set.
			if (skipHidden) {
				if (sheet.isRowHidden(startCol + r)) {
					continue;
				}
			}

			// Fetch the plain-text contents of the cell.
			Object cCont = cellText(r);

			if (cCont == this) {
				clearState();
				return false;
			}

			// A null cell indicates a deliberate blank line in the source.
			if (cCont == null) {

				// Terminate the current line first.
				if (lineBuffer != null) {
					endLine();
				}

				// Add a blank line for the empty cell.
				endLine();

				continue;
			}

			String cellText = (String) cCont;
			int cellLen = cellText.length();

			// Skip leading spaces.
			int start = 0;

			// Strip leading blanks.
			while (start < cellLen && cellText.charAt(start) == ' ') {
				start++;
			}

			// A cell holding only spaces adds nothing.
			if (start >= cellLen) {
				continue;
			}

			int i = start;

			// Split the cell on space so word-wrapping has clear granularity.
			while (i < cellLen) {

				// Read one code unit at a time.
				char c = cellText.charAt(i);

				// Characters up to 0xFF other than the space form words;
				// all other characters are written out individually.
				if (isWordChar(c)) {
					i++;
					continue;
				}

				// Write the run of common characters collected so far.
				if (i != start) {
					appendWord(cellText.substring(start, i));
				}

				// Any other character except the space is appended on its own.
				if (c != ' ') {

					appendChar(c);

					start = ++i;

					continue;
				}

				start = i;

				// Scan for consecutive spaces.
				while (++i < cellLen) {

					// Read one code unit at a time.
					c = cellText.charAt(i);

					// Non-space characters terminate the run.
					if (c != ' ') {
						break;
					}
				}

				// Write spaces up to the maximum the current line can hold.
				if (lineBuffer != null) {

					int count = i - start;
					// Number of spaces that fit, rounded: 17 left with 4 per space gives 4.25 +
					// 0.5, so 4. Rounding can push remainingWidth up to half a space below zero.
					int n = (int) ((remainingWidth / spaceWidth) + 0.5);

					if (n < count) {
						count = n;
					}

					for (int j = 0; j < count; j++) {

						// Write the space that fits on the current line.
						lineBuffer.append(' ');
						remainingWidth -= spaceWidth;
					}

					// If the current line is full, start a new one.
					if (count == n) {
						endLine();
					}
				}

				start = i;
			}

			// Write the trailing common-character run that didn't reach a terminator.
			if (start < i) {
				appendWord(cellText.substring(start, i));
			}
		}

		// Terminate the last line.
		if (lineBuffer != null) {
			endLine();
		}

		clearState();

		return true;
	}

	// Releases transient layout state.
	private void clearState() {
		fontMetrics = null;
		lineBuffer = null;
		fontInfo = null;
		fontContext = null;
	}

	// Appends a run of common characters to the current line for word-wrap purposes.
	// Returns false when no line is open afterwards.
	private boolean appendWord(String word) {

		float width = fontMetrics.stringWidth(word, fontContext, FontRenderOptions.useFractionalMetrics(), fontInfo.style);

		// When there is insufficient space, start a new line.
		if (remainingWidth < width) {
			if (lineBuffer != null) {

				// Width is measured again because endLine loads the next target row's font.
				endLine();

				// Recompute the width with the metrics of the new line.
				width = fontMetrics.stringWidth(word, fontContext, FontRenderOptions.useFractionalMetrics(), fontInfo.style);
			}
		}

		if (lineBuffer == null) {
			// Start a new line with the word.
			lineBuffer = new StringBuffer(word);
		} else {

			// Determine whether the tail of the current line is a common character.
			String lineText = lineBuffer.toString();
			int lineLength = lineText.length();
			boolean tailIsWord = isWordChar(lineText.charAt(lineLength - 1));

			// Determine whether the head of the new word is a common character.
			boolean headIsWord = isWordChar(word.charAt(0));

			// When both sides are common characters, separate them with a space.
			if (tailIsWord && headIsWord) {

				// Subtract the width allotted to the separator space.
				remainingWidth -= spaceWidth;

				if (remainingWidth >= width) {

					lineBuffer = lineBuffer.append(' ').append(word);

				} else {

					endLine();

					// Recompute the width with the metrics of the new line.
					width = fontMetrics.stringWidth(word, fontContext, FontRenderOptions.useFractionalMetrics(), fontInfo.style);

					lineBuffer = new StringBuffer(word);
				}
			} else {
				lineBuffer = lineBuffer.append(word);
			}
		}

		// Subtract the width of the word itself.
		remainingWidth -= width;

		// When the line overflows, start a new one.
		if (remainingWidth < 0) {
			endLine();
		}

		// Return true when lineBuffer exists, false when not.
		return (lineBuffer != null) ? true : false;
	}

	// Rendered width of a single character at the current font.
	private float charWidth(char c) {
		if (fontMetrics == null) {

			// Fall back to the default font.
			fontMetrics = FontMetricsCache.get(DefaultFontSource.getDefaultFont());
		}
		return fontMetrics.charWidth(c, fontContext, FontRenderOptions.useFractionalMetrics(), fontInfo.style);
	}

	// Appends a single non-common character to the current line (wrap by word not possible).
	// Returns false when no line is open afterwards.
	private boolean appendChar(char c) {

		float width = charWidth(c);

		// When there is insufficient space, start a new line.
		if (remainingWidth < width) {

			if (lineBuffer != null) {
				endLine();

				// Recompute the width with the metrics of the new line.
				width = charWidth(c);
			}
		}

		if (lineBuffer == null) {
			lineBuffer = new StringBuffer();
			lineBuffer.append(c);
		} else {
			lineBuffer = lineBuffer.append(c);
		}

		// Subtract the width of the character itself.
		remainingWidth -= width;

		// When the line overflows, start a new one.
		if (remainingWidth < 0) {
			endLine();
		}

		// Return true when lineBuffer exists, false when not.
		return (lineBuffer != null) ? true : false;
	}

	// Returns true when c qualifies as a common character (word-wrap candidate):
	// any character up to 0xFF except the space.
	private boolean isWordChar(char c) {

		if (c > 0xFF || c == ' ') {
			return false;
		}

		return true;
	}

	// Starts a fresh output line by recording the current lineBuffer content.
	private void endLine() {

		// Lines beyond the sheet's row range are dropped.
		int rowIndex = startCol + (lineIndex++);

		if (rowIndex <= MAX_ROW_INDEX) {
			// If lineBuffer exists, output the string; otherwise write an empty line.
			String text = (lineBuffer != null) ? lineBuffer.toString() : null;
			lines.addElement(text);
		}

		updateMetrics();

		lineBuffer = null;
	}

	// Refreshes the font metrics and width budget for the current cell row.
	private void updateMetrics() {

		// Only rows inside the sheet get new metrics.
		int rowIndex = startCol + lineIndex;

		if (rowIndex <= MAX_ROW_INDEX) {

			// Store a temporary height.
			float height = defaultHeight;

			// If the cached height has not been set, get it from the sheet.
			if (height == 0) {
				height = sheet.getDefaultHeight();
			}

			// The budget and font come from the row the next line will be written to (startCol +
			// lineIndex), not from the source row. So each output line is measured with its target
			// cell's font.
			CellStyle style = sheet.findStyle(rowIndex, startRow, 1048576);

			if (style != null) {

				if (style.fontEffectsSet && (style.superscript || style.subscript)) {
					// Scaled height for raised or lowered text; the result is not used.
					float scaledHeight = height * 0.69F;
				}
			}

			fontInfo = CellLookup.getFontInfo(sheet, style);
			fontContext = CellLookup.getRenderContext(style);

			fontMetrics = FontMetricsCache.get(fontInfo);

			// Record the width of a single space.
			spaceWidth = fontMetrics.charWidth(' ', fontContext, false, fontInfo.style);
		}

		// Reset the width budget to the full line width.
		remainingWidth = accumulatedHeight;
	}
}
