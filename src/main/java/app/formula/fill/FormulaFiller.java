/*
 * Runs a lookup-fill workflow over a block whose first row and first column hold header labels.
 * The constructor builds a reference text for the selection, expanding a single cell to its data
 * region, then creates a ValidationState and passes itself to a ValidationWorker. The remaining
 * methods do the rest of the work. They check a chosen source range and target cell, and sort the
 * header labels into number, text and logical groups, storing the cell order in the state. They
 * also build lookup formulas from localized function names and write the resulting value or header
 * value into one target cell inside an undoable change list. Apart from getState, the methods that
 * read the state field dereference it without a null check, so they depend on doFill having
 * created it.
 */
package app.formula.fill;

import app.ref.CellRef;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.formula2.ReferenceInput;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.overlay.AutoFillHandler;
import app.overlay.CellBorderStyle;
import app.formula.FormulaCalculator;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import app.input.SheetView;
import app.calc.cell.FormulaCell;
import app.ss.util.EmbedSSUtil;
import app.ss.util.SortComparator;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.doors.value.CellValue;
import emo.doors.undo.ChangeList;
import emo.sheet.LayoutModel;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds the selection's reference text and the shared ValidationState. Every fill, validation and
 * sort step reads from or writes to these two fields.
 */
public class FormulaFiller {
	/**
	 * Reference text for the selection or its data region, set once by computeFormula and read
	 * back through getFormula.
	 */
	private String formula;
	/**
	 * Holds the source range, source sheet, sorted header orders, minima, user selections and
	 * typed inputs. It is null until doFill reaches the point where the state is created, or until
	 * getState is called.
	 */
	private ValidationState state;

	/**
	 * All setup runs inside the constructor, so the worker already exists when the caller receives
	 * the object.
	 */
	public FormulaFiller(Workbook workbook) {
		doFill(workbook);
	}

	/**
	 * If more than one sheet is selected or there is no selection, a message is shown and the
	 * method returns early, leaving both state and formula null.
	 */
	private void doFill(Workbook workbook) {
		SheetModel sheet = workbook.getActiveSheet();
		if (workbook.getSelectedSheets().length > 1) {
			MessageBox.show("w11309");
			return;
		}
		Vector vector = sheet.getSelection();
		if (vector == null) {
			MessageBox.show("w11307");
			return;
		}
		// A one-cell selection is widened to the surrounding data region. That region stays
		// selected while the worker is created and is replaced by the saved selection right
		// afterwards.
		if (isSingleCell(vector)) {
			CellRange range = (CellRange) vector.get(0);
			CellRange region = CellArrayUtil.findDataRegion(sheet, range.getStartRow(), range.getStartColumn());
			computeFormula(sheet, region);
			Vector v = new Vector();
			v.add(region);
			sheet.setSelection(v, true);
		} else {
			// With several cells or areas selected, the reference text is built from the whole
			// selection vector rather than from a detected region.
			computeFormula(sheet, null);
		}
		// The state is created before the worker so that the worker receives a filler whose state
		// already exists.
		state = new ValidationState();
		new ValidationWorker(workbook.getOwner().getContext().getFrame(),
				workbook.getOwner().getContext().getView(), sheet, this);
		// restore the original selection
		sheet.setSelection(vector, true);
	}

	/**
	 * Returns true only for exactly one range whose start and end are the same cell. For example,
	 * B2:B2 gives true, while B2:C2, two ranges or an empty vector give false.
	 */
	private boolean isSingleCell(Vector vectorParam) {
		    if (vectorParam.size() > 1)
		      return false;
		    // With no range in the vector, neither branch returns true, so the method falls
		    // through to false.
		    if (vectorParam.size() == 1) {
		      CellRange cellRange = (CellRange)vectorParam.get(0);
		      if (cellRange.getStartRow() == cellRange.getEndRow() && cellRange.getStartColumn() == cellRange.getEndColumn())
		        return true;
		    } 
		    return false;
		  }

	/**
	 * Checks whether a chosen source address can serve as the lookup block. It finds the open
	 * document by directory plus file name and resolves the sheet. The remaining rules are then
	 * applied in order, and the first one that fails shows its message and returns false.
	 */
	protected boolean isPasteValid(CellAddress cellAddress, SheetModel sheetModel) {
		DocumentModel docIndex = sheetModel.getOwner().getContext().getDocuments()
				.find(cellAddress.getDirectory() + cellAddress.getFileName());
		Workbook workbook = docIndex != null ? docIndex.getWorkbook() : null;
		SheetModel sheet = (workbook != null)
				? workbook.getSheet(cellAddress.getSheetId(sheetModel.getOwner().getContext())) : null;
		// A reference to another sheet is refused if either that sheet or the current one is
		// restricted. A reference to the same sheet passes this rule.
		if (sheet == null || ((sheetModel.isRestricted() || sheet.isRestricted()) && sheetModel != sheet)) {
			MessageBox.show("w10111");
			return false;
		}
		int startRow = cellAddress.getStartRow();
		int startCol = cellAddress.getStartColumn();
		int endRow = cellAddress.getEndRow();
		int endCol = cellAddress.getEndColumn();

		// An end of -1 marks a single-cell address, so the end is set to the start. For example,
		// B3 with ends of -1 becomes B3:B3.
		endRow = (endRow == -1) ? startRow : endRow;
		endCol = (endCol == -1) ? startCol : endCol;

		// Overlapping any reserved range takes priority over the shape checks below.
		if (intersectsAny(sheet, startRow, startCol, endRow, endCol)) {
			MessageBox.show("w11284");
			return false;
		} else if (startRow == 0 && endRow == 1048575) {
			MessageBox.show("w11287");
			return false;
		} else if (startCol == 0 && endCol == 16383) {
			MessageBox.show("w11288");
			return false;
		} else if ((endRow == -1 && endCol == -1) || startRow == endRow) {
			MessageBox.show("w11286");
			return false;
		} else if (startCol == endCol) {
			MessageBox.show("w11285");
			return false;
		} else if (isRowFree(sheet, startRow, startCol, endCol)) {
			MessageBox.show("w11289");
			return false;
		} else if (hasTextInRow(sheet, cellAddress)) {
			return false;
		} else if (isColumnFree(sheet, startCol, startRow, endRow)) {
			MessageBox.show("w11290");
			return false;
		} else if (hasTextInColumn(sheet, cellAddress)) {
			return false;
		} else
			return true;
	}

	/**
	 * Returns true when every cell in column colIndex from startRow to endRow, both inclusive, is
	 * null. The first non-null cell ends the scan early.
	 */
	private boolean isColumnFree(SheetModel sheetModel, int colIndex, int startRow, int endRow) {
		for (int i = startRow; i <= endRow; i++) {
			if (sheetModel.getCellValue(i, colIndex) != null)
				return false;
		}
		return true;
	}

	/**
	 * Returns true when every cell in row rowIndex from startCol to endCol, both inclusive, is
	 * null.
	 */
	private boolean isRowFree(SheetModel sheetModel, int rowIndex, int startCol, int endCol) {
		for (int i = startCol; i <= endCol; i++) {
			if (sheetModel.getCellValue(rowIndex, i) != null)
				return false;
		}
		return true;
	}

	/**
	 * Returns true when the rectangle overlaps any reserved range on the sheet. A null or empty
	 * list of reserved ranges means no overlap.
	 */
	private boolean intersectsAny(SheetModel sheetModel, int startRow, int startCol, int endRow,
			int endCol) {
		Vector vector = sheetModel.getReservedRanges();
		if (vector == null || vector.size() == 0)
			return false;
		int count = vector.size();
		for (int i = 0; i < count; i++) {
			CellRange cellRange = (CellRange) vector.get(i);
			if (!isOutside(startRow, startCol, endRow, endCol, cellRange.getStartRow(), cellRange.getStartColumn(),
					cellRange.getEndRow(), cellRange.getEndColumn()))
				return true;
		}
		return false;
	}

	/**
	 * Returns true only when the two rectangles are disjoint. Sharing even one cell counts as
	 * overlap. For example, rows 0–2 against reserved rows 3–5 are outside each other because 2 <
	 * 3, but rows 0–3 against 3–5 overlap.
	 */
	private boolean isOutside(int startRow, int startCol, int endRow, int endCol, int rangeStartRow,
			int rangeStartCol, int rangeEndRow, int rangeEndCol) {
		if (startRow > rangeEndRow || startCol > rangeEndCol || endRow < rangeStartRow
				|| endCol < rangeStartCol)
			return true;
		else
			return false;
	}

	/**
	 * Accepts the target only if DoorLayoutUtil allows a commit to its single top-left cell, the
	 * sheet does not carry the fixed name checked below, and the sheet is not read-only.
	 */
	private boolean checkTarget(SheetModel sheetModel, CellAddress cellAddress) {
		int rowIndex = cellAddress.getStartRow();
		int colIndex = cellAddress.getStartColumn();
		CellRange cellRange = new CellRange(rowIndex, colIndex, rowIndex, colIndex);
		Vector vector = new Vector();
		vector.add(cellRange);
		SheetModel[] sheetModels = new SheetModel[] { sheetModel };
		// This check runs first and shows no message of its own.
		if (!DoorLayoutUtil.canCommitDoors(sheetModel.getWorkbook(), sheetModels, vector))
			return false;
		if (sheetModel.getName().equals("日志")) {
			MessageBox.show("w11393");
			return false;
		} else if (sheetModel.isReadOnly()) {
			MessageBox.show("w10111");
			return false;
		} else
			return true;
	}

	/**
	 * Turns typed reference text into a CellAddress. A missing '=' is prepended, and the text is
	 * parsed at the active cell so that relative references resolve from there. Invalid text gets
	 * one message, while a reference with several areas gets a separate message.
	 */
	public static CellAddress parseFormula(String formulaText, SheetModel sheetModel) {
		if (formulaText == null || formulaText.equals("")) {
			MessageBox.show("w10111");
			return null;
		}
		if (formulaText.length() > 0 && formulaText.charAt(0) != '=') {
			formulaText = new StringBuilder(String.valueOf('=')).append(formulaText).toString();
		}
		int currentRow = sheetModel.getActiveRow();
		int currentCol = sheetModel.getActiveColumn();
		// If parsing yields anything other than a Formula, the text is treated as an invalid
		// reference.
		Object expression = FormulaEvaluator.instance.evaluateText(formulaText, sheetModel, currentRow, currentCol);
		if (!(expression instanceof Formula)) {
			MessageBox.show("w10111");
			return null;
		}
		// evaluateArray resolves the formula into reference areas. A null array or a null first
		// entry means the text named no range.
		CellRef[] refs = FormulaCalculator.evaluateArray((Formula) expression, sheetModel, currentRow, currentCol);
		if (refs == null || refs[0] == null) {
			MessageBox.show("w10111");
			return null;
		}
		if (refs.length > 1) {
			MessageBox.show("w11277");
			return null;
		}
		// When getBookIndex returns -1, the sheet's own index is used instead. The same value is
		// then passed as both book arguments of the address.
		int book = refs[0].getBookIndex(sheetModel.getOwner().getContext().getDocuments()) == -1 ? sheetModel.getIndex()
				: refs[0].getBookIndex(sheetModel.getOwner().getContext().getDocuments());
		return new CellAddress(book, book, refs[0].startRow, refs[0].startColumn, refs[0].endRow, refs[0].endColumn,
				refs[0].startFlags, refs[0].endFlags);
	}

	/**
	 * Behaves like parseFormula, except that a reference with several areas is refused with the
	 * same generic message as invalid text.
	 */
	public static CellAddress parseFormulaStrict(String formulaText, SheetModel sheetModel) {
		if (formulaText == null || formulaText.equals("")) {
			MessageBox.show("w10111");
			return null;
		}
		if (formulaText.length() > 0 && formulaText.charAt(0) != '=') {
			formulaText = new StringBuilder(String.valueOf('=')).append(formulaText).toString();
		}
		int currentRow = sheetModel.getActiveRow();
		int currentCol = sheetModel.getActiveColumn();
		Object expression = FormulaEvaluator.instance.evaluateText(formulaText, sheetModel, currentRow, currentCol);
		if (!(expression instanceof Formula)) {
			MessageBox.show("w10111");
			return null;
		}
		CellRef[] refs = FormulaCalculator.evaluateArray((Formula) expression, sheetModel, currentRow, currentCol);
		if (refs == null || refs[0] == null || refs.length > 1) {
			MessageBox.show("w10111");
			return null;
		}
		int book = refs[0].getBookIndex(sheetModel.getOwner().getContext().getDocuments()) == -1 ? sheetModel.getIndex()
				: refs[0].getBookIndex(sheetModel.getOwner().getContext().getDocuments());
		return new CellAddress(book, book, refs[0].startRow, refs[0].startColumn, refs[0].endRow, refs[0].endColumn,
				refs[0].startFlags, refs[0].endFlags);
	}

	/**
	 * Builds an address from areas that are already resolved. Null input, more than one area or a
	 * null first area shows a message and returns null.
	 */
	public static CellAddress fromBlocks(CellRef[] cellRefs, SheetModel sheetModel) {
		if (cellRefs == null || cellRefs.length > 1 || cellRefs[0] == null) {
			MessageBox.show("w11300");
			return null;
		}
		int book = cellRefs[0].getBookIndex(sheetModel.getOwner().getContext().getDocuments()) == -1 ? sheetModel.getIndex()
				: cellRefs[0].getBookIndex(sheetModel.getOwner().getContext().getDocuments());
		return new CellAddress(book, book, cellRefs[0].startRow, cellRefs[0].startColumn, cellRefs[0].endRow,
				cellRefs[0].endColumn, cellRefs[0].startFlags, cellRefs[0].endFlags);
	}

	/**
	 * Writes the fill result into the target cell. Mode 4 builds and evaluates a lookup formula.
	 * Mode 5 copies the column-key value and mode 6 copies the row-key value. When reversed is
	 * false, the keys in mode 4 are references to cells stored in the state. When it is true, the
	 * keys are literal texts taken from typed input or from header cells.
	 */
	protected boolean applyFill(SheetModel sheetModel, int autoFillMode, CellAddress cellAddress,
			boolean reversed) {
		if (!checkTarget(sheetModel, cellAddress))
			return false;
		int rowIndex = cellAddress.getStartRow();
		int colIndex = cellAddress.getStartColumn();
		Object cellValue = sheetModel.getCellValue(rowIndex, colIndex);
		// Overwriting a non-empty cell that is not an IndexedRange needs confirmation. A dialog
		// result of 2 cancels the whole fill.
		if (cellValue != null && !(cellValue instanceof IndexedRange)) {
			int result = MessageBox.show("w20009");
			if (result == 2)
				return false;
		}
		SheetModel sourceSheet = state.getSourceSheet();
		String[] formulas = state.getInputs();
		String formulaText = "";
		// Slot 0 receives the column-key text and slot 1 the row-key text.
		String[] referencedCoords = new String[3];
		CellRange fillRange = state.getRange();
		int startRow = fillRange.getStartRow();
		int startCol = fillRange.getStartColumn();
		if (autoFillMode == 4) {
			int endRow = fillRange.getEndRow();
			int endCol = fillRange.getEndColumn();
			int rowCount = 0;
			int colCount = 0;
			// The five range texts are relative to the block's top-left cell. For block B2:E6,
			// rangeRef covers B2:E6, columnRef the header row B2:E2 and rowRef the header column
			// B2:B6. columnRefExcl covers C2:E6 without the header column, and rowRefExcl covers
			// B3:E6 without the header row.
			String rangeRef = ValueUtil.formatRangeRef(startCol, startRow, fillRange.getColumnCount(),
					fillRange.getRowCount());
			String columnRef = ValueUtil.formatRangeRef(startCol, startRow, fillRange.getColumnCount(), 1);
			String rowRef = ValueUtil.formatRangeRef(startCol, startRow, 1, fillRange.getRowCount());
			String columnRefExcl = ValueUtil.formatRangeRef(startCol + 1, startRow, fillRange.getColumnCount() - 1,
					fillRange.getRowCount());
			String rowRefExcl = ValueUtil.formatRangeRef(startCol, startRow + 1, fillRange.getColumnCount(),
					fillRange.getRowCount() - 1);
			Workbook targetBook = sheetModel.getWorkbook();
			Workbook sourceBook = sourceSheet.getWorkbook();
			String leftColRef;
			String topRowRef;
			String leftRowRef;
			String bottomColRef;
			String bottomRowRef;
			// These texts qualify the ranges with the source sheet so that the formula works from
			// another sheet. Despite their names, topRowRef covers the first column and leftRowRef
			// covers the first row. buildRefString takes the row before the column, while
			// buildRefList takes the column first.
			if (targetBook == sourceBook) {
				leftColRef = ReferenceInput.buildRefString(sourceSheet,
						new CellRange(startRow, startCol, endRow, endCol), rowIndex, colIndex, true,
						EmbedSSUtil.supported);
				topRowRef = ReferenceInput.buildRefString(sourceSheet,
						new CellRange(startRow, startCol, endRow, startCol), rowIndex, colIndex,
						true, EmbedSSUtil.supported);
				leftRowRef = ReferenceInput.buildRefString(sourceSheet,
						new CellRange(startRow, startCol, startRow, endCol), rowIndex, colIndex,
						true, EmbedSSUtil.supported);
				bottomColRef = ReferenceInput.buildRefString(sourceSheet,
						new CellRange(startRow, startCol + 1, endRow, endCol), rowIndex, colIndex,
						true, EmbedSSUtil.supported);
				bottomRowRef = ReferenceInput.buildRefString(sourceSheet,
						new CellRange(startRow + 1, startCol, endRow, endCol), rowIndex, colIndex,
						true, EmbedSSUtil.supported);
			} else {
				// When the source is in another workbook, one single-element vector is reused:
				// element 0 is replaced before each buildRefList call.
				Vector ranges = new Vector();
				ranges.add(new CellRange(startRow, startCol, endRow, endCol));
				leftColRef = ReferenceInput.buildRefList(sourceBook, sourceSheet, ranges,
						colIndex, rowIndex, true, EmbedSSUtil.supported);
				ranges.setElementAt(new CellRange(startRow, startCol, endRow, startCol), 0);
				topRowRef = ReferenceInput.buildRefList(sourceBook, sourceSheet, ranges,
						colIndex, rowIndex, true, EmbedSSUtil.supported);
				ranges.setElementAt(new CellRange(startRow, startCol, startRow, endCol), 0);
				leftRowRef = ReferenceInput.buildRefList(sourceBook, sourceSheet, ranges,
						colIndex, rowIndex, true, EmbedSSUtil.supported);
				ranges.setElementAt(new CellRange(startRow, startCol + 1, endRow, endCol), 0);
				bottomColRef = ReferenceInput.buildRefList(sourceBook, sourceSheet, ranges,
						colIndex, rowIndex, true, EmbedSSUtil.supported);
				ranges.setElementAt(new CellRange(startRow + 1, startCol, endRow, endCol), 0);
				bottomRowRef = ReferenceInput.buildRefList(sourceBook, sourceSheet, ranges,
						colIndex, rowIndex, true, EmbedSSUtil.supported);
			}

			// This branch fills the keys with references to the column-value and row-value cells
			// the user picked. A key cell on the target sheet gets a plain relative reference, and
			// one in the same workbook gets a sheet-qualified reference. A key cell in another
			// workbook gets a book-qualified list reference.
			if (reversed == false) {
				SheetModel leftColSheet = state.getColumnValueSheet();
				SheetModel leftRowSheet = state.getRowValueSheet();
				Workbook leftColBook = leftColSheet.getWorkbook();
				Workbook leftRowBook = leftRowSheet.getWorkbook();
				Vector ranges = new Vector();

				CellAddress start = state.getColumnValueAddress();
				CellAddress end = state.getRowValueAddress();
				int columnValueRow = start.getStartRow();
				int columnValueCol = start.getStartColumn();
				int rowValueRow = end.getStartRow();
				int rowValueCol = end.getStartColumn();
				if (leftColSheet == sheetModel) {
					referencedCoords[0] = ValueUtil.toReference(colIndex, rowIndex, columnValueCol,
							columnValueRow, 1, 1, false, EmbedSSUtil.supported);
				} else if (leftColBook == targetBook) {
					referencedCoords[0] = ReferenceInput.buildRefString(leftColSheet,
							new CellRange(columnValueRow, columnValueCol, columnValueRow, columnValueCol),
							rowIndex, colIndex, false, EmbedSSUtil.supported);
				} else {
					// The vector was just created, so the first call adds element 0. The row-key
					// block below reuses the same vector by replacing that element.
					if (ranges == null || ranges.size() == 0) {
						ranges.add(new CellRange(columnValueRow, columnValueCol, columnValueRow, columnValueCol));
					} else {
						ranges.setElementAt(
								new CellRange(columnValueRow, columnValueCol, columnValueRow, columnValueCol), 0);
					}

					referencedCoords[0] = ReferenceInput.buildRefList(leftColBook, leftColSheet, ranges,
							colIndex, rowIndex, true, EmbedSSUtil.supported);
					ranges.setElementAt(new CellRange(startRow, startCol, endRow, startCol), 0);
				}

				if (leftRowSheet == sheetModel) {
					referencedCoords[1] = ValueUtil.toReference(colIndex, rowIndex, rowValueCol,
							rowValueRow, 1, 1, false, EmbedSSUtil.supported);
				} else if (leftRowBook == targetBook) {
					referencedCoords[1] = ReferenceInput.buildRefString(leftRowSheet,
							new CellRange(rowValueRow, rowValueCol, rowValueRow, rowValueCol), rowIndex,
							colIndex, false, EmbedSSUtil.supported);
				} else {
					if (ranges == null || ranges.size() == 0) {
						ranges.add(new CellRange(rowValueRow, rowValueCol, rowValueRow, rowValueCol));
					} else {
						ranges.setElementAt(new CellRange(rowValueRow, rowValueCol, rowValueRow, rowValueCol), 0);
					}

					referencedCoords[1] = ReferenceInput.buildRefList(leftRowBook, leftRowSheet, ranges,
							colIndex, rowIndex, true, EmbedSSUtil.supported);
				}
			}

			// The case depends on which key the user typed. A column key counts as typed when the
			// column is editable and its selection is 0, and a row key likewise. In the last case,
			// both keys come from the header lists.
			if (state.isColumnEditable() && state.getColumnSelection() == 0) {
				if (reversed == true) {
					referencedCoords[0] = this.formatValue(formulas[0], sheetModel);
					// Subtracting 2 when editable, or 1 otherwise, turns the list selection into a
					// position in rowOrder. For example, selection 3 with rowEditable reads
					// rowOrder[1].
					int refRow = state.getRowOrder()[state.getRowSelection() - (state.isRowEditable() ? 2 : 1)];
					int refCol = startCol;
					Object refValue = sourceSheet.getCellValue(refRow, refCol);
					referencedCoords[1] = this.formatCell(this.unwrapValue(refValue), sourceSheet,
							refRow, refCol);
				}

				// When the target is the source sheet, unqualified ranges are enough. Otherwise
				// the sheet-qualified texts built above are used.
				if (sheetModel == sourceSheet) {
					formulaText = this.buildChain(referencedCoords[0], columnRefExcl, referencedCoords[1],
							rowRef);
				} else {
					formulaText = this.buildChain(referencedCoords[0], bottomColRef, referencedCoords[1],
							topRowRef);
				}

				// The pair formula gives the 1-based position of the row key in the header column,
				// so the result row is startRow + position − 1. For example, startRow 1 with
				// position 3 gives row 3. evalInt returns -1 on failure, which would give startRow
				// − 2.
				rowCount = startRow + this.evalInt(
						this.buildPair(referencedCoords[1], rowRef), sourceSheet, rowIndex, colIndex) - 1;
				// With a typed column key, the result column is taken as the first data column.
				colCount = startCol + 1;
			} else if (state.isRowEditable() && state.getRowSelection() == 0) {
				if (reversed) {
					int refRow = startRow;
					int refCol = state.getColumnOrder()[state.getColumnSelection()
							- (state.isColumnEditable() ? 2 : 1)];
					Object refValue = sourceSheet.getCellValue(refRow, refCol);
					referencedCoords[0] = this.formatCell(this.unwrapValue(refValue), sourceSheet,
							refRow, refCol);
					referencedCoords[1] = this.formatValue(formulas[1], sheetModel);
				}

				if (sheetModel == sourceSheet) {
					formulaText = this.buildOffset(referencedCoords[1], rowRefExcl, referencedCoords[0],
							columnRef);
				} else {
					formulaText = this.buildOffset(referencedCoords[1], bottomRowRef, referencedCoords[0],
							leftRowRef);
				}

				rowCount = startRow + 1;
				// Mirrors the case above: the column key's position in the header row gives the
				// result column, and the row is fixed to the first data row.
				colCount = startCol + this.evalInt(
						this.buildPair(referencedCoords[0], leftRowRef), sourceSheet, rowIndex, colIndex)
						- 1;
			} else {
				if (reversed == true) {
					int refRow = startRow;
					int refCol = state.getColumnOrder()[state.getColumnSelection()
							- (state.isColumnEditable() ? 2 : 1)];
					Object refValue = sourceSheet.getCellValue(refRow, refCol);
					referencedCoords[0] = this.formatCell(this.unwrapValue(refValue), sourceSheet,
							refRow, refCol);
					refRow = state.getRowOrder()[state.getRowSelection() - (state.isRowEditable() ? 2 : 1)];
					refCol = startCol;
					refValue = sourceSheet.getCellValue(refRow, refCol);
					referencedCoords[1] = this.formatCell(this.unwrapValue(refValue), sourceSheet,
							refRow, refCol);
				}

				if (sheetModel == sourceSheet) {
					formulaText = this.buildCompound(rangeRef, referencedCoords[1], rowRef,
							referencedCoords[0], columnRef);
				} else {
					formulaText = this.buildCompound(leftColRef, referencedCoords[1], topRowRef,
							referencedCoords[0], leftRowRef);
				}

				rowCount = startRow + this.evalInt(
						this.buildPair(referencedCoords[1], rowRef), sourceSheet, rowIndex, colIndex) - 1;
				colCount = startCol + this.evalInt(
						this.buildPair(referencedCoords[0], leftRowRef), sourceSheet, rowIndex, colIndex) - 1;
			}

			// The lookup text is parsed at the target cell. rowCount and colCount only tell
			// writeCell which source cell's indent to copy.
			Object result = FormulaEvaluator.instance.evaluateValue(formulaText, sheetModel, rowIndex, colIndex, 1);
			this.writeCell(sourceSheet, sheetModel, result, rowIndex, colIndex, rowIndex, colIndex,
					4, 0, 0, rowCount, colCount);
		} else {
			// Modes 5 and 6 write the typed key text itself. valueRow and valueCol point at the
			// first data cell, and refCol or refRow at the chosen header cell. An offset of 0 is
			// used when the editable selection is 0, which makes it read the first order entry.
			if (autoFillMode == 5) {
				int valueRow = startRow;
				int valueCol = startCol + 1;
				int originRow = startRow;
				int refCol = state.getColumnOrder()[state.getColumnSelection()
						- (state.isColumnEditable() ? (state.getColumnSelection() == 0 ? 0 : 2) : 1)];
				this.writeCell(sourceSheet, sheetModel, formulas[0], rowIndex, colIndex, valueRow,
						valueCol, 5, originRow, refCol, 0, 0);
			} else if (autoFillMode == 6) {
				int valueCol = startCol;
				int valueRow = startRow + 1;
				int refRow = state.getRowOrder()[state.getRowSelection()
						- (state.isRowEditable() ? (state.getRowSelection() == 0 ? 0 : 2) : 1)];
				this.writeCell(sourceSheet, sheetModel, formulas[1], rowIndex, colIndex, valueRow,
						valueCol, 6, refRow, startCol, 0, 0);
			}
		}

		return true;
	}

	/**
	 * Returns the key as formula text. It first tries a number from the sheet. If that fails, it
	 * tries a number from the application context and returns it with Double.toString. Otherwise
	 * the key is quoted with inner quotes doubled, so a"b becomes "a""b". A number from the sheet
	 * is wrapped in one of two functions, depending on whether it is greater than 1.
	 */
	private String formatValue(String formulaText, SheetModel sheetModel) {
		double result = FormulaEvaluator.evaluateNumber(formulaText, sheetModel);
		if (Double.isNaN(result)) {
			result = FormulaEvaluator.evaluateNumber(sheetModel.getOwner().getContext(), formulaText);
			if (Double.isNaN(result))
				return new StringBuilder("\"").append(formulaText.replace("\"", "\"\"")).append("\"").toString();
			else
				return Double.toString(result);
		}
		if (result > 1)
			return wrapFunctionA(formulaText);
		else
			return wrapFunctionB(formulaText);
	}

	/**
	 * Wraps the text in quotes inside the function that ValueUtil names for code 382. The text's
	 * own quotes are not doubled here.
	 */
	private String wrapFunctionA(String text) {
		return new StringBuilder(String.valueOf(ValueUtil.functionName(382))).append("(\"").append(text)
				.append("\")").toString();
	}

	/**
	 * Works the same way with the function named for code 394.
	 */
	private String wrapFunctionB(String text) {
		return new StringBuilder(String.valueOf(ValueUtil.functionName(394))).append("(\"").append(text)
				.append("\")").toString();
	}

	/**
	 * Writes one value as a single change list. The steps run in this order: conversion command,
	 * optional indent copy, revision record, view entry, cell write, end of the list, formula
	 * registration, recalculation and embed update. sheetModel is the source sheet, whose cells
	 * supply the indent and numeric checks, while targetSheet receives the value.
	 */
	private void writeCell(SheetModel sheetModel, SheetModel targetSheet, Object cellValue,
			int row, int col, int startRow, int startCol, int autoFillMode, int sourceRow,
			int sourceCol, int destRow, int destCol) {
		ChangeList changeList = new ChangeList();
		changeList.add(new ConversionCommand(targetSheet, row, col, row, col));
		int indentLevel = 0;
		Workbook workbook = sheetModel.getWorkbook();
		// For a typed key in mode 5 or 6, indent and type come from the first data cell. If that
		// cell is numeric, the typed text is turned into a number when it parses as one.
		if (((autoFillMode == 5) && state.isColumnEditable() && state.getColumnSelection() == 0)
				|| ((autoFillMode == 6) && state.isRowEditable() && state.getRowSelection() == 0)) {
			if (unwrapValue(sheetModel.getCellValue(startRow, startCol)) instanceof Number)
				cellValue = evaluateNumberObject(sheetModel.getOwner().getContext(), cellValue);
			indentLevel = workbook.getLayoutModel()
					.getIndentLevel(sheetModel.getStyleIndex(startRow, startCol));
		} else if ((autoFillMode == 5) || (autoFillMode == 6)) {
			if (unwrapValue(sheetModel.getCellValue(sourceRow, sourceCol)) instanceof Number)
				cellValue = unwrapValue(sheetModel.getCellValue(sourceRow, sourceCol));
			indentLevel = workbook.getLayoutModel()
					.getIndentLevel(sheetModel.getStyleIndex(sourceRow, sourceCol));
		}
		// In mode 4, the indent comes from the result cell at destRow and destCol.
		if (autoFillMode == 4)
			indentLevel = workbook.getLayoutModel()
					.getIndentLevel(sheetModel.getStyleIndex(destRow, destCol));
		// The workbook is switched to the target's, so the indent style is applied through the
		// target's layout model.
		workbook = targetSheet.getWorkbook();
		// An indent of 0 leaves the target's style unchanged.
		if (indentLevel >= 1) {
			int styleId = targetSheet.getStyleIndex(row, col);
			int newStyleId = workbook.getLayoutModel().applyIndentLevel(styleId, indentLevel);
			targetSheet.setStyleIndex(row, col, newStyleId, -1);
		}

		// The change counter is reset before recording. The VerticalSliceAction captures the count
		// for this one-cell change, and the counter is reset again so that no other edit inherits
		// it.
		if (DoorLayoutUtil.isTrackingChanges(workbook) && !RevisionTracker.disabled) {
			RevisionTracker.changeCount = 0;
			RevisionTracker.record(targetSheet, row, col, 1, 1, cellValue);
			changeList.add(new VerticalSliceAction(workbook, RevisionTracker.changeCount));
			RevisionTracker.changeCount = 0;
		}

		changeList.add(DoorManager.createView(workbook));
		DoorLayoutUtil.prepareEdit(workbook, targetSheet, row, col, row, col);
		Object existingValue = targetSheet.getCellValue(row, col);
		// A ChartValue already in the cell is released from the calc chain before it is
		// overwritten.
		if (existingValue instanceof ChartValue) {
			((ChartValue) existingValue).release(targetSheet.getCalcChain(), 24,
					targetSheet.getCalcChain().getVersion());
		}

		targetSheet.setCellValue(row, col, cellValue);
		// The change list is closed before formula registration and recalculation, so those steps
		// run after the recorded edit.
		changeList.end();
		if (cellValue instanceof Formula)
			((Formula) cellValue).register(targetSheet.getFormulaRegistry());

		RecalcEngine.recalcRange(workbook, targetSheet, row, col, row, col);
		// Passes the closed change list and the target sheet's index to the embed update under a
		// fixed label.
		EmbedSSUtil.embedCellWith(sheetModel.getOwner().getContext(), changeList, "查阅", targetSheet
				.getWorkbook().getId(), new int[] { targetSheet.getIndex() }, true, false);
	}

	/**
	 * Parses the text as a number. It returns a boxed double on success and the original object
	 * when the result is NaN. The cast requires the value to be a String.
	 */
	private Object evaluateNumberObject(AppContext context, Object formula) {
		double result = FormulaEvaluator.evaluateNumber(context, (String) formula);
		if (!Double.isNaN(result))
			return result;
		else
			return formula;
	}

	/**
	 * Accepts a single cell, an address with both ends -1, or a range that exactly matches the
	 * merged area starting at its top-left cell. For example, A1:B2 passes only if A1 begins a
	 * merge that ends at B2. A larger or smaller merge, or no merge at all, shows a message.
	 */
	protected boolean isRangeValid(CellAddress cellAddress, SheetModel sheetModel) {
		DocumentModel docIndex = sheetModel.getOwner().getContext().getDocuments()
				.find(cellAddress.getDirectory() + cellAddress.getFileName());
		Workbook workbook = (docIndex != null) ? docIndex.getWorkbook() : null;
		SheetModel sheet = (workbook != null)
				? workbook.getSheet(cellAddress.getSheetId(sheetModel.getOwner().getContext())) : null;
		if (sheet == null || ((sheetModel.isRestricted() || sheet.isRestricted()) && sheetModel != sheet)) {
			MessageBox.show("w10111");
			return false;
		}
		int startRow = cellAddress.getStartRow();
		int startCol = cellAddress.getStartColumn();
		int endRow = cellAddress.getEndRow();
		int endCol = cellAddress.getEndColumn();
		if ((startRow == endRow && startCol == endCol) || (endRow == -1 && endCol == -1))
			return true;
		CellRange cellRange = sheet.getMergedRange(startRow, startCol);
		if (cellRange == null || cellRange.getStartRow() != startRow || cellRange.getStartColumn() != startCol
				|| cellRange.getEndRow() != endRow || cellRange.getEndColumn() != endCol) {
			MessageBox.show("w11277");
			return false;
		}
		return true;
	}

	/**
	 * Stores the reference text in the field. With no region, the whole selection vector is
	 * formatted. Otherwise a single rectangle is formatted relative to the active cell.
	 */
	private void computeFormula(SheetModel sheetModel, CellRange range) {
		if (range == null) {
			formula = ReferenceInput.buildRefList(null, null, sheetModel.getSelection(),
					sheetModel.getActiveColumn(), sheetModel.getActiveRow(), true, EmbedSSUtil.supported);
		} else {
			formula = ValueUtil.toReference(sheetModel.getActiveColumn(), sheetModel.getActiveRow(),
					range.getStartColumn(), range.getStartRow(), range.getColumnCount(), range.getRowCount(), true,
					EmbedSSUtil.supported);
		}
	}

	/**
	 * Creates the state on first call if it does not exist yet, so callers never receive null from
	 * here.
	 */
	ValidationState getState() {
		if (state == null)
			state = new ValidationState();
		return state;
	}

	protected String getFormula() {
		return formula;
	}

	/**
	 * Scans the start column from startRow to endRow, header cell included, and stops at the first
	 * cell whose unwrapped value is a CellValue. It shows the message itself and returns true.
	 */
	private boolean hasTextInColumn(SheetModel sheetModel, CellAddress cellAddress) {
		int startRow = cellAddress.getStartRow();
		int endRow = cellAddress.getEndRow();
		int colIndex = cellAddress.getStartColumn();
		for (int i = startRow; i <= endRow; i++) {
			if (unwrapValue(sheetModel.getCellValue(i, colIndex)) instanceof CellValue) {
				MessageBox.show("w11279");
				return true;
			}
		}
		return false;
	}

	/**
	 * The row scan starts at startCol + 1, so the corner cell is checked only by the column scan.
	 */
	private boolean hasTextInRow(SheetModel sheetModel, CellAddress cellAddress) {
		int rowIndex = cellAddress.getStartRow();
		int startCol = cellAddress.getStartColumn();
		int endCol = cellAddress.getEndColumn();
		for (int i = startCol + 1; i <= endCol; i++) {
			if (unwrapValue(sheetModel.getCellValue(rowIndex, i)) instanceof CellValue) {
				MessageBox.show("w11279");
				return true;
			}
		}
		return false;
	}

	/**
	 * Produces "=NAME(a,PAIR(b,c,),PAIR(x,y,))". NAME and PAIR stand for the localized names
	 * ValueUtil gives for codes 607 and 609, and the separator comes from ListSeparator.
	 */
	private String buildCompound(String a, String b, String c, String x, String y) {
		String prefix = new StringBuilder("=").append(ValueUtil.functionName(607)).append("(").toString();
		char separator = ListSeparator.current();
		return new StringBuilder(String.valueOf(prefix)).append(a).append(separator).append(buildPair(b, c))
				.append(separator).append(buildPair(x, y)).append(")").toString();
	}

	/**
	 * The separator after p2 leaves a third argument empty, which gives "PAIR(p1,p2,)".
	 */
	private String buildPair(String p1, String p2) {
		char separator = ListSeparator.current();
		return new StringBuilder(String.valueOf(ValueUtil.functionName(609))).append("(").append(p1)
				.append(separator).append(p2).append(separator).append(")")
				.toString();
	}

	/**
	 * Produces "=NAME(first,second,PAIR(third,fourth,))" using the function named for code 605.
	 */
	private String buildChain(String first, String second, String third, String fourth) {
		String prefix = new StringBuilder("=").append(ValueUtil.functionName(605)).append("(").toString();
		char separator = ListSeparator.current();
		return new StringBuilder(String.valueOf(prefix)).append(first)
				.append(separator).append(second).append(separator)
				.append(buildPair(third, fourth)).append(")").toString();
	}

	/**
	 * Like buildChain, but uses the function named for code 613 and puts a space after the first
	 * separator.
	 */
	private String buildOffset(String first, String second, String third, String fourth) {
		String prefix = new StringBuilder("=").append(ValueUtil.functionName(613)).append("(").toString();
		char separator = ListSeparator.current();
		return new StringBuilder(String.valueOf(prefix)).append(first)
				.append(separator).append(" ").append(second).append(separator)
				.append(buildPair(third, fourth)).append(")").toString();
	}

	// text input must not sort before the smallest text label; numeric input must not be below the numeric minimum
	private boolean checkBound(double inputNumber, double minimumNumber, String inputValue,
			boolean dateFill) {
		// A NaN input means the key is text. In that case the header labels after the corner are
		// scanned: the first row when dateFill is true, otherwise the first column. The smallest
		// string or formula-cell text is kept as formatted by compareText.
		if (Double.isNaN(inputNumber)) {
			CellRange cellRange = state.getRange();
			SheetModel sheetModel = state.getSourceSheet();
			Workbook workbook = sheetModel.getWorkbook();
			int fixedIndex;
			int startIndex;
			int endIndex;
			Object cellValue;
			if (dateFill) {
				fixedIndex = cellRange.getStartRow();
				startIndex = cellRange.getStartColumn() + 1;
				endIndex = cellRange.getEndColumn();
			} else {
				fixedIndex = cellRange.getStartColumn();
				startIndex = cellRange.getStartRow() + 1;
				endIndex = cellRange.getEndRow();
			}
			boolean found = false;
			String result = "";
			String temp = "";
			// The first text label found seeds the result. Each later one replaces it when
			// compareText orders the current result after it.
			for (int i = startIndex; i <= endIndex; i++) {
				cellValue = unwrapValue(dateFill ? sheetModel.getCellValue(fixedIndex, i)
						: sheetModel.getCellValue(i, fixedIndex));
				if (cellValue instanceof String || cellValue instanceof FormulaCell) {
					temp = ValueUtil.format(workbook, cellValue,
							new CellStyle(workbook.getOwner()));
					if (!found) {
						result = temp;
						found = true;
					} else if (SortComparator.compareText(result, temp, false) > 0)
						result = temp;
				}
			}
			// If no text label exists, the result stays "" and the key is refused.
			if (result == "" || SortComparator.compareText(inputValue, result, false) < 0) {
				MessageBox.show("w11281");
				return false;
			}
			return true;
		}
		// A numeric key is refused when its header has no numbers, or when it is below the stored
		// minimum. For example, minimum 5 with key 3 gives a message and false.
		boolean outsideRange = (dateFill && !state.isColumnNumeric())
				|| (!dateFill && !state.isRowNumeric());
		if (outsideRange || minimumNumber > inputNumber) {
			MessageBox.show("w11281");
			return false;
		}
		return true;
	}

	/**
	 * Previews the lookup for the typed keys and stores the formatted texts in the state. Mode 0
	 * takes both keys from the headers, mode 1 uses sourceValue as the column key and mode 2 uses
	 * targetValue as the row key. The formula is parsed at the source sheet's active cell and
	 * recalculated. A computed value that is a CellValue, or a parse that is not a Formula, ends
	 * with a message and false.
	 */
	protected boolean fillFormula(SheetModel sheetModel, String sourceValue, String targetValue,
			int autoFillMode) {
		CellRange cellRange = state.getRange();
		int startRow = cellRange.getStartRow();
		int startCol = cellRange.getStartColumn();

		SheetModel parent = state.getSourceSheet();
		int activeRow = parent.getActiveRow();
		int activeCol = parent.getActiveColumn();

		String rangeRef = ValueUtil.formatRangeRef(startCol, startRow, cellRange.getColumnCount(),
				cellRange.getRowCount());
		String columnRef = ValueUtil.formatRangeRef(startCol, startRow, cellRange.getColumnCount(), 1);
		String rowRef = ValueUtil.formatRangeRef(startCol, startRow, 1, cellRange.getRowCount());
		String columnRefExcl = ValueUtil.formatRangeRef(startCol + 1, startRow, cellRange.getColumnCount() - 1,
				cellRange.getRowCount());
		String rowRefExcl = ValueUtil.formatRangeRef(startCol, startRow + 1, cellRange.getColumnCount(),
				cellRange.getRowCount() - 1);

		String targetRef = "";
		String[] referenceOriginal = new String[2];

		int targetRow = 0;
		int targetCol = 0;

		switch (autoFillMode) {
            case 0: {
                int originalRow = startRow;
                // The selection offset picks the chosen header's position in the sorted order. For
                // example, selection 2 on a non-editable list reads columnOrder[1].
                int originalCol = state.getColumnOrder()[state.getColumnSelection() - (state.isColumnEditable() ? 2 : 1)];
                referenceOriginal[0] = this.formatCell(this.unwrapValue(parent.getCellValue(originalRow, originalCol)), parent, originalRow, originalCol);
                int referenceRow = state.getRowOrder()[state.getRowSelection() - (state.isRowEditable() ? 2 : 1)];
                int referenceCol = startCol;
                referenceOriginal[1] = this.formatCell(this.unwrapValue(parent.getCellValue(referenceRow, referenceCol)), parent, referenceRow, referenceCol);
                targetRef = this.buildCompound(rangeRef, referenceOriginal[1], rowRef, referenceOriginal[0], columnRef);
                // targetRow and targetCol locate the result cell inside the block. Only its style
                // is used, to format the preview.
                targetRow = startRow + this.evalInt(this.buildPair(referenceOriginal[1], rowRef), sheetModel, activeRow, activeCol) - 1;
                targetCol = startCol + this.evalInt(this.buildPair(referenceOriginal[0], columnRef), sheetModel, activeRow, activeCol) - 1;
                break;
            }
            case 1: {
                referenceOriginal[0] = this.formatValue(sourceValue, sheetModel);
                int referenceRow = state.getRowOrder()[state.getRowSelection() - (state.isRowEditable() ? 2 : 1)];
                int referenceCol = startCol;
                referenceOriginal[1] = this.formatCell(this.unwrapValue(parent.getCellValue(referenceRow, referenceCol)), parent, referenceRow, referenceCol);
                targetRef = this.buildChain(referenceOriginal[0], columnRefExcl, referenceOriginal[1], rowRef);
                targetRow = startRow + this.evalInt(this.buildPair(referenceOriginal[1], rowRef), sheetModel, activeRow, activeCol) - 1;
                targetCol = startCol + 1;
                break;
            }
            case 2: {
                int originalRow = startRow;
                int originalCol = state.getColumnOrder()[state.getColumnSelection() - (state.isColumnEditable() ? 2 : 1)];
                referenceOriginal[0] = this.formatCell(this.unwrapValue(parent.getCellValue(originalRow, originalCol)), parent, originalRow, originalCol);
                referenceOriginal[1] = this.formatValue(targetValue, sheetModel);
                targetRef = this.buildOffset(referenceOriginal[1], rowRefExcl, referenceOriginal[0], columnRef);
                targetRow = startRow + 1;
                targetCol = startCol + this.evalInt(this.buildPair(referenceOriginal[0], columnRef), sheetModel, activeRow, activeCol) - 1;
                break;
            }
            default:
                break;
        }

        Object result = FormulaEvaluator.instance.evaluateValue(targetRef, parent, activeRow, activeCol, 1);
        if (result instanceof Formula) {
            FormulaCalculator.recalc((Formula) result, sheetModel, activeRow, activeCol);
            if (!(((Formula) result).getValue() instanceof CellValue)) {
                String[] newFormulas = new String[3];
                CellStyle style;
                // A typed key is formatted like the first data cell of its axis, or with a new
                // default style when that cell has none. A key picked from the headers is passed
                // through unchanged.
                if (state.isColumnEditable() && state.getColumnSelection() == 0) {
                    style = sheetModel.getCellStyle(startRow, startCol + 1);
                    if (style == null) {
                        style = new CellStyle(sheetModel);
                    }
                    Object value = this.evaluateNumberValue(sourceValue, parent);
                    newFormulas[0] = ValueUtil.format(parent.getWorkbook(), value, style);
                } else {
                    newFormulas[0] = sourceValue;
                }

                if (state.isRowEditable() && state.getRowSelection() == 0) {
                    style = sheetModel.getCellStyle(startRow + 1, startCol);
                    if (style == null) {
                        style = new CellStyle(sheetModel);
                    }
                    Object value = this.evaluateNumberValue(targetValue, parent);
                    newFormulas[1] = ValueUtil.format(parent.getWorkbook(), value, style);
                } else {
                    newFormulas[1] = targetValue;
                }

                // A null computed value is shown as "0". Otherwise the result is formatted with
                // the result cell's style.
                if (((Formula) result).getValue() == null) {
                    newFormulas[2] = "0";
                } else {
                    style = sheetModel.getCellStyle(targetRow, targetCol);
                    if (style == null) {
                        style = new CellStyle(sheetModel);
                    }

                    newFormulas[2] = ValueUtil.format(parent.getWorkbook(), result, style);
                }

                state.setResults(newFormulas);
                return true;
            }
        }

        MessageBox.show("w11278");
		return false;
	}

	/**
	 * Prepends '=', parses and recalculates the text, and unwraps nested formula values. A Number
	 * is truncated to int, so 3.9 becomes 3. Any other outcome returns -1, which the callers add
	 * into their row and column sums.
	 */
	private int evalInt(String expression, SheetModel sheetModel, int row, int col) {
        expression = "=" + expression;
        Object result = FormulaEvaluator.instance.evaluateValue(expression, sheetModel, row, col, 1);
        if (result instanceof Formula) {
            FormulaCalculator.recalc((Formula) result, sheetModel, row, col);
            result = this.unwrapValue(result);
            if (result instanceof Number) {
                return ((Number) result).intValue();
            }
        }

        return -1;
    }

	/**
	 * Parses the text as a number or name. A NaN result falls back to the original text. The cast
	 * assumes the evaluator returns a Double.
	 */
	private Object evaluateNumberValue(String formulaText, SheetModel sheetModel) {
		Object result = FormulaEvaluator.evaluateNumberOrName(formulaText, sheetModel);
		if (Double.isNaN(((Double) result).doubleValue())) {
			result = formulaText;
		}
		return result;
	}

	/**
	 * Numbers become toString text, so a Double 2.0 gives "2.0". Anything else is formatted with
	 * the cell's style and quoted with inner quotes doubled, so Q1 becomes "Q1" in quotes.
	 */
	private String formatCell(Object value, SheetModel sheetModel, int rowIndex, int colIndex) {
		if (value instanceof Number)
			return value.toString();
		else
			return new StringBuilder("\"").append(ValueUtil.format(sheetModel.getWorkbook(), value,
					sheetModel.getCellStyle(rowIndex, colIndex)).replace("\"", "\"\"")).append("\"").toString();
	}

	/**
	 * Checks a typed key before filling. The key is first checked against its header's bound. Both
	 * texts are then quoted when not numeric, and the lookup formula is only parsed, not
	 * recalculated. Success means the parser returned a Formula. When dateFill is true, the column
	 * minimum and buildChain are used; otherwise the row minimum and buildOffset.
	 */
	protected boolean validateFill(SheetModel sheetModel, boolean dateFill, String sourceValue,
			String targetValue) {
		CellRange cellRange = state.getRange();
		int startRow = cellRange.getStartRow();
		int startCol = cellRange.getStartColumn();
		// Despite their names, referenceRef covers the header column and targetRef covers every
		// column but the first. referenceValue covers every row but the first, and columnRef
		// covers the header row.
		String columnRef = ValueUtil.formatRangeRef(startCol, startRow, cellRange.getColumnCount(), 1);
		String referenceRef = ValueUtil.formatRangeRef(startCol, startRow, 1, cellRange.getRowCount());
		String targetRef = ValueUtil.formatRangeRef(startCol + 1, startRow, cellRange.getColumnCount() - 1,
				cellRange.getRowCount());
		String referenceValue = ValueUtil.formatRangeRef(startCol, startRow + 1, cellRange.getColumnCount(),
				cellRange.getRowCount() - 1);
		AppContext context = sheetModel.getOwner().getContext();
		// targetNumber is used only to decide whether to quote the second text. Only the source
		// key is checked against a bound.
		double sourceNumber = FormulaEvaluator.evaluateNumber(context, sourceValue);
		double targetNumber = FormulaEvaluator.evaluateNumber(context, targetValue);
		String formulaText = "";
		Object result = null;
		double minimumNumber;
		if (dateFill) {
			minimumNumber = state.getColumnMinimum();
			if (!checkBound(sourceNumber, minimumNumber, sourceValue, true))
				return false;
			if (Double.isNaN(sourceNumber)) {
				sourceValue = new StringBuilder("\"").append(sourceValue.replace("\"", "\"\"")).append("\"")
						.toString();
			}

			if (Double.isNaN(targetNumber)) {
				targetValue = new StringBuilder("\"").append(targetValue.replace("\"", "\"\"")).append("\"")
						.toString();
			}

			formulaText = buildChain(sourceValue, targetRef, targetValue, referenceRef);
			result = FormulaEvaluator.instance.evaluateValue(formulaText, sheetModel,
					startRow, startCol, 1);
			if (result instanceof Formula)
				return true;
			MessageBox.show("w11278");
			return false;
		} else {
			minimumNumber = state.getRowMinimum();
			if (!checkBound(sourceNumber, minimumNumber, sourceValue, false))
				return false;
			if (Double.isNaN(sourceNumber))
				sourceValue = new StringBuilder("\"").append(sourceValue.replace("\"", "\"\"")).append("\"")
						.toString();
			if (Double.isNaN(targetNumber))
				targetValue = new StringBuilder("\"").append(targetValue.replace("\"", "\"\"")).append("\"")
						.toString();
			formulaText = buildOffset(sourceValue, referenceValue, targetValue, columnRef);
			result = FormulaEvaluator.instance.evaluateValue(formulaText, sheetModel,
					startRow, startCol, 1);
			if (result instanceof Formula)
				return true;
			MessageBox.show("w11278");
			return false;
		}
	}

	/**
	 * Marks the data part of the block through the shared AutoFillHandler, then refreshes the
	 * workbook's embed view. For block rows 1–5 and columns 1–4, horizontal mode covers rows 2–5
	 * across all 4 columns, and vertical mode covers columns 2–4 across all 5 rows.
	 */
	protected void drawBorder(SheetModel sheetModel, boolean isHorizontal) {
		CellRange cellRange = state.getRange();
		int startRow = cellRange.getStartRow();
		int startCol = cellRange.getStartColumn();
		int endRow = cellRange.getEndRow();
		int endCol = cellRange.getEndColumn();
		CellBorderStyle borderStyle;
		if (isHorizontal) {
			borderStyle = new CellBorderStyle(startRow + 1, startCol, endRow - startRow,
					endCol - startCol + 1, 1, 0, 0, 0, (byte) 0);
			borderStyle.setActive(true);
			borderStyle.setColumnWise(false);
			AutoFillHandler.shared.apply(sheetModel, borderStyle);
		} else {
			borderStyle = new CellBorderStyle(startRow, startCol + 1, endRow - startRow + 1,
					endCol - startCol, 1, 0, 0, 0, (byte) 0);
			borderStyle.setActive(true);
			borderStyle.setColumnWise(true);
			AutoFillHandler.shared.apply(sheetModel, borderStyle);
		}
		EmbedSSUtil.getInstance(sheetModel.getOwner().getContext()).refresh(
				sheetModel.getWorkbook().getId());
	}

	/**
	 * Walks the cells along one line and compares each visible value with the previous visible
	 * one. Columns are used when dateFill is true, rows otherwise, and hidden ones are skipped. It
	 * returns true at the first pair where the earlier value sorts after the later one. For
	 * example, 1, 3, 2 returns true at 3 > 2. Zero or one visible cell returns false.
	 */
	public boolean hasValueGap(int startIndex, int endIndex, int fixedIndex, SheetModel sheetModel,
			boolean dateFill) {
		SortComparator comparator = new SortComparator();
		comparator.mixedTypes = true;
		Object nextValue;
		Object lastValue;
		int lastIndex = startIndex;
		boolean started = false;
		for (int i = startIndex; i <= endIndex; i++) {
			if ((!dateFill || !sheetModel.isColumnHidden(i)) && (dateFill || !sheetModel.isRowHidden(i))) {
				if (!started) {
					lastIndex = i;
					started = true;
				} else {
					nextValue = unwrapValue(dateFill ? sheetModel.getCellValue(fixedIndex, i)
							: sheetModel.getCellValue(i, fixedIndex));
					lastValue = unwrapValue(dateFill ? sheetModel.getCellValue(fixedIndex, lastIndex)
							: sheetModel.getCellValue(lastIndex, fixedIndex));
					if (comparator.compare(lastValue, nextValue) > 0)
						return true;
					else
						lastIndex = i;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when every index from startIndex to endIndex is hidden, and false at the
	 * first visible one. An empty range, with start > end, returns true.
	 */
	private boolean isRangeVisible(SheetModel sheetModel, int startIndex, int endIndex,
			boolean dateFill) {
		for (int i = startIndex; i <= endIndex; i++) {
			if (dateFill) {
				if (!sheetModel.isColumnHidden(i))
					return false;
			} else if (!dateFill && !sheetModel.isRowHidden(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the header-row choice list. Cells after the corner are grouped into numbers, text
	 * (strings and formula-cell plain text), upper-cased booleans, and everything else. Numbers,
	 * text and booleans are each sorted, and their column indices are carried along. labels[k] for
	 * k ≥ 1 matches columnOrder[k − 1]. For example, C..F holding 10, "b", 5, TRUE after corner B
	 * gives labels [fixed, 5, 10, b, TRUE] and order [E, C, D, F].
	 */
	protected String[] sortColumnValues(SheetModel sheetModel) {
		int markerRow;
		int startCol;
		int endCol;
		int colRange;
		int colRangeIndex;
		int numberIndex = 0;
		int textIndex = 0;
		int logicalIndex = 0;
		int unknownIndex = 0;
		double minimumNumber = 0;
		boolean hasNumericValue = false;
		Object cellValue;
		CellRange cellRange = state.getRange();
		if (cellRange == null) {
			// With no range in the state yet, the first selected range is adopted and stored.
			cellRange = (CellRange) sheetModel.getSelection().get(0);
			state.setRange(cellRange);
		}
		markerRow = cellRange.getStartRow();
		startCol = cellRange.getStartColumn();
		endCol = cellRange.getEndColumn();
		colRange = endCol - startCol;
		String[] labels = new String[colRange + 1];
		// labels[0] is a fixed entry placed before the headers, which is why the selection offsets
		// subtract at least 1.
		labels[0] = "无匹配的列标志";
		ArrayList[] valueLists = new ArrayList[3];
		valueLists[0] = new ArrayList();
		valueLists[1] = new ArrayList();
		valueLists[2] = new ArrayList();
		// Each index list has colRange slots, one for each column after the corner. That is the
		// most any group can hold.
		int[][] indexLists = new int[4][colRange];
		state.setColumnNumeric(false);
		// Hidden columns are skipped only on a filtered sheet, and only if isRangeVisible reports
		// that not every column in the range is hidden.
		boolean skipHiddenCols = sheetModel.isFiltered();
		boolean allColsVisible = this.isRangeVisible(sheetModel, startCol, endCol, true);
		for (int i = startCol + 1; i <= endCol; i++) {
			if (allColsVisible || !skipHiddenCols || !sheetModel.isColumnHidden(i)) {
				cellValue = unwrapValue(sheetModel.getCellValue(markerRow, i));
				if (cellValue instanceof Number) {
					if (!hasNumericValue) {
						minimumNumber = ((Number) cellValue).doubleValue();
						hasNumericValue = true;
					} else if (minimumNumber > ((Number) cellValue).doubleValue()) {
						minimumNumber = ((Number) cellValue).doubleValue();
					}
					valueLists[0].add((Number) cellValue);
					indexLists[0][numberIndex] = i;
					++numberIndex;
				} else if (cellValue instanceof String) {
					this.addItem((String) cellValue, valueLists[1], i, indexLists[1], textIndex);
					++textIndex;
				} else if (cellValue instanceof FormulaCell) {
					this.addItem(ValueUtil.toPlainText((FormulaCell) cellValue), valueLists[1], i,
							indexLists[1], textIndex);
					++textIndex;
				} else if (cellValue instanceof Boolean) {
					this.addItem(((Boolean) cellValue).toString().toUpperCase(), valueLists[2], i,
							indexLists[2], logicalIndex);
					++logicalIndex;
				} else {
					indexLists[3][unknownIndex++] = i;
				}
			}
		}
		// The numeric flag is reset to false before the scan and set only when a number is found.
		// The minimum later bounds typed numeric keys.
		if (hasNumericValue) {
			state.setColumnMinimum(minimumNumber);
			state.setColumnNumeric(true);
		}
		if (numberIndex > 1)
			this.quickSortNumbers(valueLists[0], indexLists[0], 0, numberIndex - 1);
		String[] textValues = new String[textIndex];
		if (textIndex > 1) {
			for (colRangeIndex = 0; colRangeIndex < textIndex; colRangeIndex++) {
				textValues[colRangeIndex] = (String) valueLists[1].get(colRangeIndex);
			}
			this.quickSortStrings(textValues, indexLists[1], 0, textIndex - 1);
		} else if (textIndex == 1) {
			textValues[0] = (String) valueLists[1].get(0);
		}
		String[] logicalValues = new String[logicalIndex];
		if (logicalIndex > 1) {
			for (colRangeIndex = 0; colRangeIndex < logicalIndex; colRangeIndex++) {
				logicalValues[colRangeIndex] = (String) valueLists[2].get(colRangeIndex);
			}
			this.quickSortStrings(logicalValues, indexLists[2], 0, logicalIndex - 1);
		} else if (logicalIndex == 1) {
			logicalValues[0] = (String) valueLists[2].get(0);
		}
		for (colRangeIndex = 0; colRangeIndex < numberIndex; colRangeIndex++) {
			labels[colRangeIndex + 1] = ValueUtil.format(sheetModel.getWorkbook(),
					valueLists[0].get(colRangeIndex),
					sheetModel.getCellStyle(markerRow, indexLists[0][colRangeIndex]));
		}
		for (colRangeIndex = 0; colRangeIndex < textIndex; colRangeIndex++) {
			labels[numberIndex + colRangeIndex + 1] = textValues[colRangeIndex];
		}
		for (colRangeIndex = 0; colRangeIndex < logicalIndex; colRangeIndex++) {
			labels[numberIndex + textIndex + colRangeIndex
					+ 1] = logicalValues[colRangeIndex];
		}
		// When skipped columns leave the lists shorter than the range, the trailing labels are set
		// to "".
		if (numberIndex + textIndex + logicalIndex + unknownIndex + 1 <= colRange) {
			for (colRangeIndex = numberIndex + textIndex + logicalIndex + unknownIndex
					+ 1; colRangeIndex <= colRange; colRangeIndex++) {
				labels[colRangeIndex] = "";
			}
		}
		// The order concatenates number, text, logical and other indices in the same order as the
		// labels.
		int[] allIndices = new int[colRange];
		System.arraycopy(indexLists[0], 0, allIndices, 0, numberIndex);
		System.arraycopy(indexLists[1], 0, allIndices, numberIndex, textIndex);
		System.arraycopy(indexLists[2], 0, allIndices, numberIndex + textIndex, logicalIndex);
		System.arraycopy(indexLists[3], 0, allIndices, numberIndex + textIndex + logicalIndex,
				unknownIndex);
		state.setColumnOrder(allIndices);
		return labels;
	}

	/**
	 * Mirrors sortColumnValues for the header column. It scans the rows below the corner in
	 * markerCol, stores the row minimum and numeric flag, and saves rowOrder so that labels[k]
	 * matches rowOrder[k − 1].
	 */
	protected String[] sortRowValues(SheetModel sheetModel) {
		int markerCol;
		int startRow;
		int endRow;
		int rowSpan;
		int rowRangeIndex;
		int numberIndex = 0;
		int textIndex = 0;
		int logicalIndex = 0;
		int unknownIndex = 0;
		double minimumNumber = 0;
		boolean hasNumericValue = false;
		CellRange cellRange = state.getRange();
		if (cellRange == null) {
			cellRange = (CellRange) sheetModel.getSelection().get(0);
			state.setRange(cellRange);
		}
		startRow = cellRange.getStartRow();
		endRow = cellRange.getEndRow();
		markerCol = cellRange.getStartColumn();
		rowSpan = endRow - startRow;
		String[] labels = new String[endRow - startRow + 1];
		// The fixed first entry here plays the same role as in the column list.
		labels[0] = "无匹配的行标志";
		ArrayList[] valueLists = new ArrayList[3];
		valueLists[0] = new ArrayList();
		valueLists[1] = new ArrayList();
		valueLists[2] = new ArrayList();
		int[][] indexLists = new int[4][rowSpan];
		state.setRowNumeric(false);
		boolean skipHiddenRows = sheetModel.isFiltered();
		boolean allRowsVisible = this.isRangeVisible(sheetModel, startRow, endRow, false);
		for (int i = startRow + 1; i <= endRow; i++) {
			if (allRowsVisible || !skipHiddenRows || !sheetModel.isRowHidden(i)) {
				Object cellValue = unwrapValue(sheetModel.getCellValue(i, markerCol));
				if (cellValue instanceof Number) {
					if (!hasNumericValue) {
						minimumNumber = ((Number) cellValue).doubleValue();
						hasNumericValue = true;
					} else if (minimumNumber > ((Number) cellValue).doubleValue()) {
						minimumNumber = ((Number) cellValue).doubleValue();
					}
					valueLists[0].add((Number) cellValue);
					indexLists[0][numberIndex] = i;
					++numberIndex;
				} else if (cellValue instanceof String) {
					this.addItem((String) cellValue, valueLists[1], i, indexLists[1], textIndex);
					++textIndex;
				} else if (cellValue instanceof FormulaCell) {
					this.addItem(ValueUtil.toPlainText((FormulaCell) cellValue), valueLists[1], i,
							indexLists[1], textIndex);
					++textIndex;
				} else if (cellValue instanceof Boolean) {
					this.addItem(((Boolean) cellValue).toString().toUpperCase(), valueLists[2], i,
							indexLists[2], logicalIndex);
					++logicalIndex;
				} else {
					indexLists[3][unknownIndex++] = i;
				}
			}
		}
		if (hasNumericValue) {
			state.setRowMinimum(minimumNumber);
			state.setRowNumeric(true);
		}
		if (numberIndex > 1)
			this.quickSortNumbers(valueLists[0], indexLists[0], 0, numberIndex - 1);
		String[] textValues = new String[textIndex];
		if (textIndex > 1) {
			for (rowRangeIndex = 0; rowRangeIndex < textIndex; rowRangeIndex++) {
				textValues[rowRangeIndex] = (String) valueLists[1].get(rowRangeIndex);
			}
			this.quickSortStrings(textValues, indexLists[1], 0, textIndex - 1);
		} else if (textIndex == 1) {
			textValues[0] = (String) valueLists[1].get(0);
		}
		String[] logicalValues = new String[logicalIndex];
		if (logicalIndex > 1) {
			for (rowRangeIndex = 0; rowRangeIndex < logicalIndex; rowRangeIndex++) {
				logicalValues[rowRangeIndex] = (String) valueLists[2].get(rowRangeIndex);
			}
			this.quickSortStrings(logicalValues, indexLists[2], 0, logicalIndex - 1);
		} else if (logicalIndex == 1) {
			logicalValues[0] = (String) valueLists[2].get(0);
		}
		for (rowRangeIndex = 0; rowRangeIndex < numberIndex; rowRangeIndex++) {
			labels[rowRangeIndex + 1] = ValueUtil.format(sheetModel.getWorkbook(),
					valueLists[0].get(rowRangeIndex),
					sheetModel.getCellStyle(indexLists[0][rowRangeIndex], markerCol));
		}
		for (rowRangeIndex = 0; rowRangeIndex < textIndex; rowRangeIndex++) {
			labels[numberIndex + rowRangeIndex + 1] = textValues[rowRangeIndex];
		}
		for (rowRangeIndex = 0; rowRangeIndex < logicalIndex; rowRangeIndex++) {
			labels[numberIndex + textIndex + rowRangeIndex
					+ 1] = logicalValues[rowRangeIndex];
		}
		if (numberIndex + textIndex + logicalIndex + unknownIndex + 1 <= rowSpan) {
			for (rowRangeIndex = numberIndex + textIndex + logicalIndex + unknownIndex
					+ 1; rowRangeIndex <= rowSpan; rowRangeIndex++) {
				labels[rowRangeIndex] = "";
			}
		}
		int[] allIndices = new int[rowSpan];
		System.arraycopy(indexLists[0], 0, allIndices, 0, numberIndex);
		System.arraycopy(indexLists[1], 0, allIndices, numberIndex, textIndex);
		System.arraycopy(indexLists[2], 0, allIndices, numberIndex + textIndex, logicalIndex);
		System.arraycopy(indexLists[3], 0, allIndices, numberIndex + textIndex + logicalIndex,
				unknownIndex);
		state.setRowOrder(allIndices);
		return labels;
	}

	/**
	 * Sorts the strings from n to item (both inclusive) ascending and applies every swap to
	 * indexes too, so each cell index stays with its value.
	 */
	private void quickSortStrings(String[] stringsParam, int[] indexes, int n, int item) {
		// Uses the middle element as a pivot that moves whenever it is swapped. From the left, the
		// first element that compareText ranks above the pivot, meaning a result of exactly 1,
		// swaps with it. From the right, the first pivot ranked above an element swaps the other
		// way. This ends with the pivot at k, and each side is then sorted recursively.
		if (n < item) {
			int i = n;
			int j = item;
			int k = (i + j) / 2;
			String tmpTxt;
			int tmpPos;
			while (i < j) {
				while (i < k) {
					if (SortComparator.compareText(stringsParam[i], stringsParam[k], false) == 1) {
						tmpTxt = stringsParam[i];
						stringsParam[i] = stringsParam[k];
						stringsParam[k] = tmpTxt;
						tmpPos = indexes[i];
						indexes[i] = indexes[k];
						indexes[k] = tmpPos;
						k = i;
						break;
					} else {
						++i;
					}
				}
				while (k < j) {
					if (SortComparator.compareText(stringsParam[k], stringsParam[j], false) == 1) {
						tmpTxt = stringsParam[j];
						stringsParam[j] = stringsParam[k];
						stringsParam[k] = tmpTxt;
						tmpPos = indexes[k];
						indexes[k] = indexes[j];
						indexes[j] = tmpPos;
						k = j;
						break;
					} else {
						--j;
					}
				}
			}
			this.quickSortStrings(stringsParam, indexes, n, k - 1);
			this.quickSortStrings(stringsParam, indexes, k + 1, item);
		}
	}

	/**
	 * Appends the value and records its cell index at position indexPlus. The caller increments
	 * that position afterwards.
	 */
	private void addItem(String withFlag, ArrayList target, int withFlag2, int[] valueArray,
			int indexPlus) {
		target.add(withFlag);
		valueArray[indexPlus] = withFlag2;
	}

	/**
	 * Uses the same moving-pivot scheme on the numbers' double values. Each swap stores its values
	 * back as boxed Doubles, so an Integer entry comes out as a Double, and the index array is
	 * swapped in step.
	 */
	private void quickSortNumbers(ArrayList numbers, int[] indexes, int n, int item) {
		if (n < item) {
			int i = n;
			int j = item;
			int k = (i + j) / 2;
			while (i < j) {
				while (i < k) {
					if (((Number) numbers.get(i)).doubleValue() > ((Number) numbers
							.get(k)).doubleValue()) {
						double tmpNum = ((Number) numbers.get(i)).doubleValue();
						numbers.set(i, (Number) numbers.get(k));
						numbers.set(k, tmpNum);
						int tmpPos = indexes[i];
						indexes[i] = indexes[k];
						indexes[k] = tmpPos;
						k = i;
						break;
					} else {
						++i;
					}
				}
				while (k < j) {
					if (((Number) numbers.get(k)).doubleValue() > ((Number) numbers
							.get(j)).doubleValue()) {
						double tmpNum = ((Number) numbers.get(j)).doubleValue();
						numbers.set(j, ((Number) numbers.get(k)).doubleValue());
						numbers.set(k, tmpNum);
						int tmpPos = indexes[j];
						indexes[j] = indexes[k];
						indexes[k] = tmpPos;
						k = j;
						break;
					} else {
						--j;
					}
				}
			}
			this.quickSortNumbers(numbers, indexes, n, k - 1);
			this.quickSortNumbers(numbers, indexes, k + 1, item);
		}
	}

	// formulas are replaced by their computed values
	private Object unwrapValue(Object cellValue) {
		// Nested formulas are unwrapped recursively until a non-formula value is reached. Null is
		// returned unchanged.
		if (cellValue instanceof Formula)
			return unwrapValue(((Formula) cellValue).getValue());
		else
			return cellValue;
	}
}
