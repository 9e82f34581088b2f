/*
 * Moves a whole sheet's contents from one model to another and records undoable edits for the move
 * in a ChangeList. copySheet and copySheetWithStyles first add a contents move, an outline swap
 * when the source has a document, and a CopyUndoAction snapshot. They then fill the target through
 * applySheetCopy or pasteSheetContent and end the list. applySheetCopy with a null list, as
 * CopyUndoAction.redo calls it, skips the cell copy and recording but still moves ranges, link,
 * defaults and flags. prepareUndo moves the grid model and ranges directly and returns the
 * snapshot without applying it.
 */
package app.clip.paste;

import app.formula.FormulaRefUtil;
import app.layout.ChartHolder;
import app.print.action.FormatUndoAction;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.recalc.RangeTracker;
import app.ss.util.ValueUtil;
import app.ui.pagenav.OutlineHelper;
import app.calc.cell.FormulaCell;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.chart.store.DataSaver;
import app.model.assist.AssistantInterface;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import emo.doors.CodecUtil;
import emo.sheet.GridModel;
import emo.sheet.PivotContainer;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.MessageBox;

import java.io.File;
import java.util.Vector;

public class SheetCopier {

	public static emo.doors.undo.Change copySheet(SheetModel source,
			SheetModel target) {
		emo.doors.undo.ChangeList result = new emo.doors.undo.ChangeList();

		result.addEdit(RevisionTracker.moveSheetContents(source, target));

		if (source.getDocument() != null)
			result.addEdit(OutlineHelper.swapOutlineRanges(source, target));

		// The snapshot is built before applySheetCopy runs, so it reads the models as they stand
		// before this method's copy step.
		result.addEdit(new CopyUndoAction(source, target));

		applySheetCopy(source, target, result);
		result.end();
		return result;
	}

	protected static emo.doors.undo.Change copySheetWithStyles(SheetModel source,
			SheetModel target, AssistantInterface[] handlers) {
		emo.doors.undo.ChangeList result = new emo.doors.undo.ChangeList();

		result.addEdit(RevisionTracker.moveSheetContents(source, target));

		if (source.getDocument() != null)
			result.addEdit(OutlineHelper.swapOutlineRanges(source, target));

		result.addEdit(new CopyUndoAction(source, target));

		// The handlers are only used at the end, where they are passed on to
		// SheetPaste.pasteCellObjects.
		pasteSheetContent(source, target, handlers, result);

		result.end();
		return result;
	}

	private static void pasteSheetContent(SheetModel source, SheetModel target,
			AssistantInterface[] handlers, emo.doors.undo.ChangeList result) {
		// Updates of the target book are switched off while copying and restored in finally.
		boolean wasSuspended = target.getBook().isUpdating();
		try {
			target.getBook().setUpdating(false);
			// Searches the whole source sheet from 0,0 over 1048576 by 16384; a non-empty result
			// with a protected target book shows message w11031 and returns before anything is
			// copied, while finally still restores the updating flag.
			String sharedMessage = SheetClipUtils.findRegionCodes(source.getDocument().getAppContext(),
					source.getBook().getBookName(), source.getSheetIndex(), 0, 0, 1048576, 16384);
			if (sharedMessage != null && sharedMessage.length() > 0) {
				if (DoorLayoutUtil.isProtectedSheet(target.getBook())) {
					MessageBox.show("w11031");
					return;
				}
			}

			if (result != null) {
				// 1048575 and 16383 are one less than the 1048576 and 16384 extents used elsewhere
				// here; these conversion edits are recorded for both models before any cell
				// changes.
				result.addEdit(new emo.ss1.command.ConversionCommand(target, -1, -1,
						1048575, -1));
				result.addEdit(new emo.ss1.command.ConversionCommand(target, -1, -1, -1,
						16383));
				result.addEdit(new emo.ss1.command.ConversionCommand(source, -1, -1,
						1048575, -1));
				result.addEdit(new emo.ss1.command.ConversionCommand(source, -1, -1, -1,
						16383));

				result.addEdit(SheetClipUtils.clearRangeCommand(target, 0, 0, 1048576,
						16384, 4));

				// Cells are walked from the last row and column back to the used start, so rows
				// and columns before getUsedStart are not visited in this loop.
				int[] viewport = source.getUsedStart();
				int startRow = viewport[0];
				int startCol = viewport[1];
				int rowCount = source.getRowCount() - 1;
				int colCount = source.getColumnCount() - 1;
				int flag = 1342177280;

				// Copies between different books carry an extra flag.
				if (source.getBook() != target.getBook()) {
					flag |= 0x4000000;
				}

				for (int r = rowCount; r >= startRow; r--) {
					for (int c = colCount; c >= startCol; c--) {
						CellData cell = source.getCell(r, c);
						if (cell == null) {
							continue;
						}
						// sameSheet is true when both models share a book; within one book a plain
						// cell object is shared through setCell, while cross-book copies and
						// sheet-bound, chart, object or formula cells go through
						// CodecUtil.copyCell with the flag.
						boolean sameSheet = target.getBook() == source.getBook();
						boolean needSpecial = cell instanceof emo.sheet.SheetBoundCell
								|| (cell != null && cell.getValue() instanceof ChartValue)
								|| (cell != null && cell.getValue() instanceof ChartHolder)
								|| (cell != null && cell.getValue() instanceof ObjectValue)
								|| (cell != null && cell.getValue() instanceof FormulaCell);
						if (sameSheet && !needSpecial) {
							target.setCell(r, c, cell);
						} else {
							CodecUtil.copyCell(source, r, c, target, r, c, flag);
						}

						// After each copy the target content is fixed up: an IndexedRange is
						// resolved against the source document, or cleared when there is none; an
						// object value is registered with the target's object manager; chart data
						// is saved into the target document's store.
						Object content = target.getCellContent(r, c);
						if (content instanceof IndexedRange) {
							if (source.getDocument() != null) {
								target.setCellContent(r, c, ((IndexedRange) content)
										.resolve(source.getDocument()));
							} else {
								target.setCellContent(r, c, null);
							}
						} else if (content instanceof ObjectValue) {
							target.getObjectManager().register(target, r, c,
									(ObjectValue) content);
						} else if (content instanceof ChartHolder) {
							DataSaver ds = ((ChartHolder) content).getDataSaver();
							if (ds != null) {
								ds.justSave(target.getDocument().getStore(),
										((ChartHolder) content).getChartData(),
										((ChartHolder) content).getChartIndex(), 0, false, 0);
							}
						}
					}
				}

				// Copies the entries at column -1 for each row and at row -1 for each column, each
				// from the last index down to 0.
				for (int r = rowCount; r >= 0; r--) {
					CodecUtil.copyCell(source, r, -1, target, r, -1, flag);
				}
				for (int c = colCount; c >= 0; c--) {
					CodecUtil.copyCell(source, -1, c, target, -1, c, flag);
				}
			}

			source.transferTo(target);
			source.setLinkedSheet(null);

			result.addEdit(DoorManager.buildMarkDoors(source.getDocument().getAppContext(),
					source.getBook().getBookName(), source.getSheetIndex(), target.getBook().getBookName(),
					target.getSheetIndex()));
			result.addEdit(RangeTracker.createRestoreEdit(target));

			Vector rangeList = ValueUtil.deepClone(source
					.getRanges());
			target.setRanges(rangeList);

			String href = source.getLinkPath();
			if (href != null) {
				target.setLinkFile(new File(href));
			} else {
				target.setLinkName(null);
				target.setLinkLocation(null);
			}

			SheetModel[] sources = new SheetModel[] { source };
			SheetModel[] targets = new SheetModel[] { target };

			FormulaRefUtil.updateRefsInSheets(source.getBook(),
					target.getBook(), sources, targets, false);
			FormulaRefUtil.updateRefsInAllSheets(source.getBook(),
					target.getBook(), sources, targets, false);

			if (source.getDefaultColumnWidth() != target.getDefaultColumnWidth()) {
				target.setDefaultColumnWidth(source.getDefaultColumnWidth());
			} else {
				target.fireChange(8);
			}

			if (source.getDefaultRowHeight() != target.getDefaultRowHeight()) {
				target.setDefaultRowHeight(source.getDefaultRowHeight());
			} else {
				target.fireChange(4);
			}

			// Hidden and locked are only set to true here, so a target that is already hidden or
			// locked stays so even when the source is not.
			if (source.isHidden()) {
				target.setHidden(true);
			}

			if (source.isLocked()) {
				target.setLocked(true);
			}

			// The tab color is carried by color, not index: source index 5 is looked up in the
			// source book's color table, and that color's position in the target book's table
			// becomes the target index; the source is then reset to -1.
			if (source.getTabColorIndex() > -1) {
				target.setTabColorIndex(target.getBook().getColorTable().indexOf(
						source.getBook().getColorTable().getColor(source.getTabColorIndex())));
				source.setTabColorIndex(-1);
			}

			result.addEdit(new FormatUndoAction(target, target.getCellFilters(), 1));
			SheetClipUtils.remapValidations(source, target, source.getBook(), target.getBook());
			// Built before setValidations replaces the list, so it receives the validations the
			// target had until now.
			result.addEdit(new FormatUndoAction(target, target.getValidations(), 0));
			Vector filters = ValueUtil
					.deepClone(source.getValidations());
			target.setValidations(filters);

			target.setDefaultGridColor(source.isDefaultGridColor());
			target.setGridColor(source.getGridColor());

			if (!target.getBook().isReadOnly()) {
				result.addEdit(SheetPaste.pasteCellObjects(source, target, handlers));
			}

			// The source is left with the default grid color, no ranges and no link, since its
			// contents now sit in the target.
			source.setDefaultGridColor(true);
			source.setGridColor(null);
			source.setRanges(new Vector());
			source.setLinkName(null);
			source.setLinkLocation(null);
			((PivotContainer) target).cachedStartRow = 0;
			((PivotContainer) target).cachedStartColumn = 0;
			((PivotContainer) target).cachedEndRow = 0;
			((PivotContainer) target).cachedEndColumn = 0;
			target.fireChange(16777216);
		} finally {
			target.getBook().setUpdating(wasSuspended);
		}
	}

	public static void applySheetCopy(SheetModel source,
			SheetModel target, emo.doors.undo.ChangeList result) {
		// Updates of the target book are switched off while copying and restored in finally.
		boolean wasSuspended = target.getBook().isUpdating();
		try {
			target.getBook().setUpdating(false);
			String sharedMessage = SheetClipUtils.findRegionCodes(source.getDocument().getAppContext(),
					source.getBook().getBookName(), source.getSheetIndex(), 0, 0, 1048576, 16384);
			if (sharedMessage != null && sharedMessage.length() > 0) {
				if (DoorLayoutUtil.isProtectedSheet(target.getBook())) {
					MessageBox.show("w11031");
					return;
				}
			}

			// Range tracking is switched off on both models and nothing in this method turns it
			// back on; CopyUndoAction.undo sets it to true again.
			RangeTracker.setTracking(source, false);
			RangeTracker.setTracking(target, false);

			if (result != null) {
				result.addEdit(new emo.ss1.command.ConversionCommand(target, -1, -1,
						1048575, -1));
				result.addEdit(new emo.ss1.command.ConversionCommand(target, -1, -1, -1,
						16383));
				result.addEdit(new emo.ss1.command.ConversionCommand(source, -1, -1,
						1048575, -1));
				result.addEdit(new emo.ss1.command.ConversionCommand(source, -1, -1, -1,
						16383));

				result.addEdit(SheetClipUtils.clearRangeCommand(target, 0, 0, 1048576,
						16384, 4));
				result.addEdit(DoorManager.createViewFor(target.getBook(), 0));

				// clearPending and setValid(false) run before the cell loop, and the door-marking
				// edit is added after it.
				DoorManager.clearPending();
				DoorManager.setValid(false);

				int rowCount = source.getRowCount();
				int colCount = source.getColumnCount();
				int flag = 1342177280;
				if (source.getBook() != target.getBook()) {
					flag |= 0x4000000;
				}

				// Index -1 stands for whole rows and whole columns.
				for (int r = rowCount - 1; r >= -1; r--) {
					for (int c = colCount - 1; c >= -1; c--) {
						CodecUtil.copyCell(source, r, c, target, r, c, flag);
					}
				}

				result.addEdit(DoorManager.buildMarkDoors(source.getDocument().getAppContext(),
						source.getBook().getBookName(), source.getSheetIndex(), target.getBook().getBookName(),
						target.getSheetIndex()));
			}

			// transferTo and every step below run even when result is null.
			source.transferTo(target);
			if (result != null) {
				result.addEdit(RangeTracker.createRestoreEdit(target));
			}

			Vector rangeList = ValueUtil.deepClone(source
					.getRanges());
			target.setRanges(rangeList);

			String href = source.getLinkPath();
			if (href != null) {
				target.setLinkFile(new File(href));
			} else {
				target.setLinkName(null);
				target.setLinkLocation(null);
			}

			// Formula references are only rewritten while edits are being recorded, so the redo
			// path leaves them unchanged.
			if (result != null) {
				SheetModel[] sources = new SheetModel[] { source };
				SheetModel[] targets = new SheetModel[] { target };

				FormulaRefUtil.updateRefsInSheets(source.getBook(),
						target.getBook(), sources, targets, false);
				FormulaRefUtil.updateRefsInAllSheets(source.getBook(),
						target.getBook(), sources, targets, false);
			}

			if (source.getDefaultColumnWidth() != target.getDefaultColumnWidth()) {
				target.setDefaultColumnWidth(source.getDefaultColumnWidth());
			} else {
				target.fireChange(8);
			}

			if (source.getDefaultRowHeight() != target.getDefaultRowHeight()) {
				target.setDefaultRowHeight(source.getDefaultRowHeight());
			} else {
				target.fireChange(4);
			}

			if (source.isHidden()) {
				target.setHidden(true);
			}

			if (source.isLocked()) {
				target.setLocked(true);
			}

			if (source.getTabColorIndex() > -1) {
				target.setTabColorIndex(target.getBook().getColorTable().indexOf(
						source.getBook().getColorTable().getColor(source.getTabColorIndex())));
				source.setTabColorIndex(-1);
			}

			SheetClipUtils.remapValidations(source, target, source.getBook(), target.getBook());
			Vector filters = ValueUtil
					.deepClone(source.getValidations());
			target.setValidations(filters);

			target.setDefaultGridColor(source.isDefaultGridColor());
			target.setGridColor(source.getGridColor());

			// Clearing the source is recorded as an edit only after the target has been filled
			// from it.
			if (result != null) {
				result.addEdit(SheetClipUtils.clearRangeCommand(source, 0, 0, 1048576,
						16384, 4));
				result.addEdit(DoorManager.createViewFor(source.getBook(), 0));
			}

			source.setDefaultGridColor(true);
			source.setGridColor(null);
			source.setRanges(new Vector());
			source.setLinkName(null);
			source.setLinkLocation(null);
			target.fireChange(16777216);
		} finally {
			target.getBook().setUpdating(wasSuspended);
		}
	}

	/**
	 * Builds the snapshot before anything moves, then gives the target a copy of the source's grid
	 * model and deep-cloned ranges, and leaves the source with a fresh GridModel and an empty
	 * range list. The returned action is not added to any list; both models must be PivotContainer
	 * instances or the casts throw.
	 */
	public static emo.doors.undo.Change prepareUndo(SheetModel source,
			SheetModel target) {
		CopyUndoAction action = new CopyUndoAction(source, target);
		((PivotContainer) target).setGridModel(((PivotContainer) source).getGridModel().copy());

		Vector rangeList = ValueUtil.deepClone(source
				.getRanges());
		target.setRanges(rangeList);

		((PivotContainer) source).setGridModel(new GridModel(source));
		source.setRanges(new Vector());

		return action;
	}

}
