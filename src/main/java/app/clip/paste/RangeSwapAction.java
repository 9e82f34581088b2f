/*
 * Undoes and redoes a copy of row heights and hidden states, or of column widths and hidden states
 * when vertical is false, between sheets found by document name and sheet index. undo writes the
 * saved values back from targetOffset onward. redo reads them again from the other sheet and
 * writes them repeatCount times. setSource must be called before either, since both look the
 * sheets up through the names it stores.
 */
package app.clip.paste;

import app.model.sheet.SheetModel;
import emo.doors.DocumentModel;
import emo.system.AppContext;

class RangeSwapAction extends emo.doors.undo.ChangeAction {

	private int sourceOffset;

	private int targetOffset;

	private int repeatCount;

	/**
	 * Saved heights or widths for all repeats together, so 3 repeats of 2 rows give 6 entries.
	 */
	private int[] values;

	private boolean[] oldValues;

	private boolean[] oldFlags;

	private boolean vertical;

	private String sourceSheetName;

	private String targetSheetName;

	private int sourceRow;

	private int targetRow;

	AppContext book;

	RangeSwapAction(AppContext book, int src, int dst, int count,
			int[] oldVals, boolean[] flags, boolean isVertical,
			boolean[] prevFlags) {
		this.book = book;
		sourceOffset = src;
		targetOffset = dst;
		// A count of zero becomes one, so redo never divides values.length by zero.
		repeatCount = count != 0 ? count : 1;
		values = oldVals;
		oldValues = flags;
		vertical = isVertical;
		oldFlags = prevFlags;
	}

	public void setSource(String targetSheet, String sourceSheet,
			int targetIndex, int sourceIndex) {
		sourceSheetName = sourceSheet;
		targetSheetName = targetSheet;
		sourceRow = sourceIndex;
		targetRow = targetIndex;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		SheetModel sheet = book.getDocumentManager().getDocument(sourceSheetName)
				.getWorkbook().getSheet(sourceRow);
		if (vertical) {
			for (int i = values.length - 1; i >= 0; i--) {
				// Hidden state is changed only when it differs from the saved one; the height is
				// then set with the saved oldFlags entry as its third argument.
				if (oldValues[i] != sheet.isRowHidden(targetOffset + i)) {
					sheet.setRowHidden(targetOffset + i, oldValues[i]);
				}
				sheet.setRowHeight(targetOffset + i, values[i], oldFlags[i]);
			}
		} else {
			// Columns are addressed with the negated offset.
			for (int i = values.length - 1; i >= 0; i--) {
				if (oldValues[i] != sheet.isColumnHidden(-targetOffset + i)) {
					sheet.setColumnHidden(-targetOffset + i, oldValues[i]);
				}
				sheet.setColumnWidth(-targetOffset + i, values[i], oldFlags[i]);
			}
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		DocumentModel doc = book.getDocumentManager()
				.getDocument(targetSheetName);
		if (doc == null) {
			return false;
		}
		// Values are read from this sheet and written into the one named by sourceSheetName and
		// sourceRow, which is the same sheet that undo restores.
		SheetModel targetSheet = doc.getWorkbook().getSheet(targetRow);

		SheetModel sheet = book.getDocumentManager()
				.getDocument(sourceSheetName).getWorkbook().getSheet(sourceRow);

		if (vertical) {
			// Each block holds perLength entries: with 6 values and repeatCount 3 it is 2, so
			// block k=1 writes targetOffset+2 and +3, copied from sourceOffset and sourceOffset+1.
			int perLength = values.length / repeatCount;
			for (int k = 0; k < repeatCount; k++) {
				int offset = targetOffset + k * perLength;
				for (int i = perLength - 1; i >= 0; i--) {
					sheet.setRowHeight(offset + i, targetSheet
							.getRowHeight(sourceOffset + i, true), true);
					if (sheet.isRowHidden(offset + i) != targetSheet
							.isRowHidden(sourceOffset + i)) {
						sheet.setRowHidden(offset + i, 
										targetSheet.isRowHidden(sourceOffset + i));
					}
				}
			}
			return true;
		}

		int perLength = values.length / repeatCount;
		for (int k = 0; k < repeatCount; k++) {
			int offset = -targetOffset + k * perLength;
			for (int i = perLength - 1; i >= 0; i--) {
				sheet.setColumnWidth(offset + i, targetSheet.getColumnWidth(
						-sourceOffset + i, true), true);
				if (sheet.isColumnHidden(offset + i) != targetSheet
						.isColumnHidden(-sourceOffset + i)) {
					sheet.setColumnHidden(offset + i, targetSheet
									.isColumnHidden(-sourceOffset + i));
				}
			}
		}
		return true;

	}

	@Override
	public void release() {
		super.release();
		sourceSheetName = null;
		values = null;
		oldValues = null;
		targetSheetName = null;
		book = null;
	}

}
