/*
 * Connects a sheet view to a format dialog: it opens the dialog with itself as listener, supplies
 * the style id shared by the selection on every selected sheet, and applies the value the dialog
 * returns. createFormat wraps resolveStyleIndex's result in a FormatBuilder, where -1 means there
 * is no single style within a sheet or across sheets. applyFormat hands the builder's value to
 * CellFormatActions.setFontSizeIndex.
 */
package app.border;

import app.conditional.CellFormatActions;
import app.dialog.FormatDialog;
import app.dialog.FormatDialogListener;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.style.FormatBuilder;
import emo.doors.CellRange;

import java.awt.Frame;
import java.util.Vector;

public class StyleDialogController implements FormatDialogListener {

	private SheetView sheet;

	public StyleDialogController(SheetView sheet) {
		this.sheet = sheet;
	}

	public void showDialog(Frame frame) {
		new FormatDialog(this.sheet.getContext(), frame, true, this.sheet.getMainControl().getFormatInfo().getDialogData(), this, 0);
	}

	public FormatBuilder createFormat() {
		FormatBuilder builder = new FormatBuilder();
		builder.setValue(this.resolveStyleIndex(this.sheet.getWorkbook()));
		return builder;
	}

	/**
	 * Needs at least one selected sheet index. For example, sheets resolving to 5, 5 and -1 give
	 * -1, and so does a first sheet at -1 followed by any real id.
	 */
	private int resolveStyleIndex(Workbook workbook) {
		if(workbook.getSelectedRanges().size() < 1) {
			return -1;
		} else {
			int[] sheetIndexes = workbook.getSelectedSheetIndexes();
			int styleIndex = this.resolveColumnStyle(workbook.getSheet(sheetIndexes[0]));

			for(int i = 1; i < sheetIndexes.length; ++i) {
				int otherIndex = this.resolveColumnStyle(workbook.getSheet(sheetIndexes[i]));
				if(styleIndex == -1 && otherIndex != -1 || styleIndex != -1 && styleIndex != otherIndex) {
					return -1;
				}
			}

			return styleIndex;
		}
	}

	/**
	 * Returns the single style id used by every selected range of the sheet. Returns -1 for a null
	 * sheet or on the first mismatch. Returns the built-in Normal style's (常规) index when the first
	 * range's start cell has no style given.
	 */
	private int resolveColumnStyle(SheetModel model) {
		if(model == null) {
			return -1;
		} else {
			CellStyle firstStyle = null;
			Vector ranges = model.getCellSelection();
			int maxRow = model.getMaxRow();
			int count = ranges.size();

			for(int r = 0; r < count; ++r) {
				CellRange range = (CellRange)ranges.get(r);
				int startRow = range.getStartRow();
				int endRow = range.getEndRow();
				int startColumn = range.getStartColumn();
				int endColumn = range.getEndColumn();
				int[] columnStyles = null;
				int index = endColumn;

				int value;
				// collect column style ids, sized by the right-most styled column
				while(index >= startColumn) {
					value = model.getStyleId(-1, index);
					// Allocated at the first styled column met while scanning right to left, with
					// size index+1. For example, columns 2 to 6 with column 4 styled give length
					// 5, with columns 0 and 1 left at 0.
					if(value >= 1 && columnStyles == null) {
						columnStyles = new int[index + 1];
					}

					if(columnStyles != null) {
						columnStyles[index] = value;
					}

					--index;
				}

				if(endRow > maxRow) {
					endRow = maxRow;
				}

				if(firstStyle == null) {
					firstStyle = model.getCellStyle(startRow, startColumn);
				}

				// If clipping moved endRow above startRow but columns carry styles, the start row
				// is still checked.
				if(endRow < startRow && columnStyles != null) {
					endRow = startRow;
				}

				for(index = startRow; index <= endRow; ++index) {
					value = model.getRowLength(index) - 1;
					// For a row shorter than the range, the endColumn cell is compared. Without
					// column styles the rest of the row is skipped; otherwise the check extends to
					// the last styled column.
					if(value < startColumn || value < endColumn) {
						if(!this.sameStyle(firstStyle, model.getCellStyle(index, endColumn))) {
							return -1;
						}

						if(columnStyles == null) {
							continue;
						}

						if(value < columnStyles.length) {
							value = columnStyles.length - 1;
						}
					}

					if(value > endColumn) {
						value = endColumn;
					}

					for(int column = startColumn; column <= value; ++column) {
						if(!this.sameStyle(firstStyle, model.getCellStyle(index, column))) {
							return -1;
						}
					}
				}
			}

			return firstStyle != null && firstStyle.styleId != 0?firstStyle.styleId:(int)this.sheet.getWorkbook().getNamedStyle("常规");
		}
	}

	/**
	 * A null on either side counts as a mismatch, so a null first style makes any comparison
	 * return -1.
	 */
	private boolean sameStyle(CellStyle first, CellStyle second) {
		return first != null && second != null && first.styleId == second.styleId;
	}

	/**
	 * A null builder is ignored.
	 */
	public void applyFormat(FormatBuilder builder) {
		if(builder != null) {
			(new CellFormatActions(this.sheet)).setFontSizeIndex(builder.getValue());
		}
	}
}
