/*
 * Snapshots two sheet models when built: the ranges, link file, tab color index, grid color,
 * hidden and locked state and style regions of each, and the default column width and row height
 * of source. undo writes all of these back, turns range tracking on again for both models and
 * updates formula references between their books. redo runs SheetCopier.applySheetCopy from target
 * into source with no change list. Both return false and skip the restore when the base change
 * refuses or either model has no book.
 */
package app.clip.paste;

import app.formula.FormulaRefUtil;
import app.sheet.recalc.RangeTracker;
import app.ss.util.ValueUtil;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

class CopyUndoAction extends emo.doors.undo.ChangeAction {

	private boolean sourceFlag;

	private Color sourceColor;

	private int sourceHeight;

	private int sourceWidth;

	private File sourceFile;

	private boolean sourceHidden;

	private boolean sourceLocked;

	/**
	 * Element-wise clones of the ranges of source, taken in the constructor and put back on source
	 * by undo.
	 */
	private Vector clonedRows;

	private SheetModel source, target;

	private boolean targetFlag;

	private Color targetColor;

	private Vector savedRows;

	/**
	 * Tab color index of source, not a sheet position; undo writes it back through
	 * setTabColorIndex.
	 */
	int sourceSheetIndex;

	int targetSheetIndex;

	private boolean targetHidden;

	private boolean targetLocked;

	private File targetFile;

	private RangeDirtyRegion[] targetStyles;

	private RangeDirtyRegion[] sourceStyles;

	/**
	 * Reads everything from the live models, so it must run before any copy step changes them;
	 * SheetCopier builds it before applySheetCopy or before the grid-model move in prepareUndo.
	 */
	CopyUndoAction(SheetModel target, SheetModel source) {
		Vector ranges = source.getRanges();
		clonedRows = new Vector();
		if (ranges != null) {
			for (int i = 0, count = ranges.size(); i < count; i++) {
				CellRange original = (CellRange) ranges.get(i);
				clonedRows.add(original.clone());
			}
		}

		savedRows = ValueUtil.deepClone(target.getRanges());

		// A null link path leaves sourceFile null, and undo then clears the link name and location
		// instead of restoring a file.
		String foreignFile = source.getBook().getSheet(source.getSheetIndex())
				.getLinkPath();
		if (foreignFile != null) {
			sourceFile = new File(foreignFile);
		}

		foreignFile = target.getBook().getSheet(target.getSheetIndex()).getLinkPath();
		if (foreignFile != null) {
			targetFile = new File(foreignFile);
		}

		sourceSheetIndex = source.getTabColorIndex();
		targetSheetIndex = target.getTabColorIndex();

		this.target = target;
		this.source = source;

		sourceFlag = source.isDefaultGridColor();
		sourceColor = source.getGridColor();
		targetFlag = target.isDefaultGridColor();
		targetColor = target.getGridColor();
		sourceWidth = source.getDefaultColumnWidth();
		sourceHeight = source.getDefaultRowHeight();

		targetHidden = target.isHidden();
		targetLocked = target.isLocked();
		sourceHidden = source.isHidden();
		sourceLocked = source.isLocked();

		targetStyles = target.getStyleRegions();
		sourceStyles = source.getStyleRegions();
	}

	@Override
	public boolean undo() {
		// 标志字段混乱不容易操作 此时 source 其实是复制的 目标表，target是复制的源表。
		if (super.undo()) {
			if (source.getBook() != null && target.getBook() != null) {
				source.setRanges(clonedRows);
				if (sourceFile != null) {
					source.setLinkFile(sourceFile);
				} else {
					source.setLinkName(null);
					source.setLinkLocation(null);
				}

				source.setTabColorIndex(sourceSheetIndex);
				source.setDefaultGridColor(sourceFlag);
				source.setGridColor(sourceColor);

				// Either the setter runs or change 8 is fired directly, so a notification goes out
				// even when the width already matches; the row height below follows the same
				// pattern.
				if (sourceWidth != source.getDefaultColumnWidth()) {
					source.setDefaultColumnWidth(sourceWidth);
				} else {
					source.fireChange(8);
				}

				if (sourceHeight != source.getDefaultRowHeight()) {
					source.setDefaultRowHeight(sourceHeight);
				} else {
					source.fireChange(4);
				}

				target.setRanges(savedRows);
				target.setDefaultGridColor(targetFlag);
				target.setGridColor(targetColor);
				if (targetFile != null) {
					target.setLinkFile(targetFile);
				} else {
					target.setLinkName(null);
					target.setLinkLocation(null);
				}

				target.setHidden(targetHidden);
				target.setLocked(targetLocked);

				source.setHidden(sourceHidden);
				source.setLocked(sourceLocked);
				target.setTabColorIndex(targetSheetIndex);

				SheetCopyOps.storeStyles(source, sourceStyles);
				SheetCopyOps.storeStyles(target, targetStyles);
				RangeTracker.setTracking(target, true);
				RangeTracker.setTracking(source, true);

				source.fireChange(16777216);

				SheetModel[] sources = new SheetModel[] { source };
				SheetModel[] targets = new SheetModel[] { target };

				// Books and sheet arrays are passed in the reverse order of the call SheetCopier
				// makes after copying.
				FormulaRefUtil.updateRefsInAllSheets(source.getBook(),
						target.getBook(), sources, targets, false);

				return true;
			}
			return false;
		}

		return false;
	}

	@Override
	public boolean redo() {
		if (super.redo()) {
			if (source.getBook() != null && target.getBook() != null) {
				// Repeats the copy from target into source with a null change list, so
				// applySheetCopy skips the cell copy, the reference updates and all recorded
				// edits.
				SheetCopier.applySheetCopy(target, source, null);
				source.fireChange(262144);
				source.fireChange(16777216);
				return true;
			}
			return false;
		}

		return false;
	}

	@Override
	public void release() {
		super.release();
		clonedRows = null;
		target = null;
		source = null;
	}

}
