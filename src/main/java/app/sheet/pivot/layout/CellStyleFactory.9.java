package app.sheet.pivot.layout;
import app.ss.util.IntKeys;
import app.style.CellStyle;
import app.style.IndexList;
import app.model.sheet.PivotItem;
import app.model.sheet.PivotCell;
import app.model.sheet.PivotEntry;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;

import emo.doors.CellRange;
import emo.doors.Disposable;

import java.awt.Color;
import java.util.Vector;

/**
 * Paints fills, fonts, borders and alignment onto the sheet cells of a pivot layout. The pattern
 * is chosen by an int style type: -1 and 0 to 9 have their own branches, and any other value takes
 * the default branches.
 */
public class CellStyleFactory implements Disposable, PivotItem {

	// ---------------------------- data ----------------------------

	private CellSet model; // 数据源
	private CellRange origin;
	private CellRange dimensions;
	private ColumnArea columnItems;
	private CellRange bodyBounds;
	private CellRange cellBounds;
	/**
	 * Static, so every instance refers to the same list.
	 */
	private static IndexList sharedCache;

	boolean disposed = false;

	private void paintEdges(SheetModel sheetModel, int styleType) {
		int startCol = origin.getFirstColumn();
		int startRow = origin.getFirstRow();
		int endCol = startCol + cellBounds.getColumnSpan();
		Workbook workbook = sheetModel.getWorkbook();
		// One row per data field when the column area has data fields, else one. This can be 0
		// only when data fields are flagged but the list is empty; then no total band is drawn and
		// the thin top border below closes the table.
		int rowSpan = (!columnItems.hasDataFields()) ? 1 : model.getDataFields().size();
		int endRow = startRow + cellBounds.getRowSpan();

		// The total band covers rowSpan rows from endRow. endRow is then pulled back by rowSpan so
		// the body pass does not restyle those rows. Example: 3 data fields give a span of 2 in
		// paintSideBorders and move endRow up by 3.
		if (model.hasTotalRows() && rowSpan > 0) {
			paintSideBorders(sheetModel, styleType, startCol, endRow, endCol, rowSpan - 1);
			endRow -= rowSpan;
		}

		// Header rows are painted as one block with span headerCols - 1, and the body starts right
		// after them.
		int headerCols = bodyBounds.getRowCount();
		paintBorderStyle(sheetModel, styleType, startCol, startRow, endCol, headerCols - 1);
		paintCellBorders(workbook, sheetModel, headerCols + startRow, endRow, startCol, endCol, styleType);

		if (!model.hasTotalRows() || rowSpan == 0) {
			CellStyle style = new CellStyle(workbook.getActiveSheet());
			style.hasTopBorder = true;
			style.topBorderStyle = 0;
			style.topBorderWidth = 0.25f;
			paintSegment(sheetModel, origin.getFirstRow() + cellBounds.getEndRow(), startCol, origin.getFirstRow() + cellBounds.getEndRow(), startCol + cellBounds.getEndColumn(), style);
		}
	}

	private void paintBorderStyle(SheetModel sheetModel, int styleType, int startCol, int startRow, int endCol, int span) {
		CellStyle style = new CellStyle(sheetModel);
		switch (styleType) {
			// Style 7 falls through and gets the same white-on-black header as 0 and 4.
			case 7:

			case 0:
			case 4:
				style.hasFontColor = true;
				style.fontColor = Color.WHITE;
				style.setFillColor(sheetModel.getWorkbook(), Color.BLACK);
				style.setBold(true);

				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 1:
				applyColors(sheetModel.getWorkbook(), IntKeys.b(0xff, 0xff, 0xcc), Color.BLACK, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.topBorderStyle = 0;
				style.topBorderWidth = 2.25f;
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				// One style object is changed between calls, so each segment takes the fields set
				// before its call. The left border is set only for the first column and is cleared
				// before the right border is added. The right border is then used by the
				// last-column call after the switch.
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderColor = IntKeys.R;
				style.leftBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftBorderStyle = -1;
				style.leftBorderColor = null;
				style.leftBorderWidth = 0f;
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderColor = IntKeys.R;
				style.rightBorderWidth = 0.25f;

				break;

			case 2:
			case 8:
			case 9:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, Color.BLACK, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;

				if (styleType == 2) {
					style.hasTopBorder = true;
					style.topBorderStyle = 0;
					style.topBorderWidth = 2.25f;
				}

				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 3:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, IntKeys.B, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 5:
				style.hasFontColor = true;
				style.fontColor = IntKeys.D;
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.setBold(true);
				style.hasBottomBorder = true;
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 2.25f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);

				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 2.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftBorderStyle = -1;
				style.leftBorderWidth = 0f;
				break;

			case 6:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, Color.BLACK, style);
				style.setBold(true);
				style.hasFontSize = true;
				style.fontSize = 14f;
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftBorderStyle = -1;
				style.leftBorderWidth = 0f;
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.25f;
				break;

			// Returns early, so the default header gets no alignment, unlike the cases that break.
			default:
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topBorderStyle = 0;
				style.bottomBorderStyle = 0;
				style.topBorderWidth = 0.25f;
				style.bottomBorderWidth = 0.25f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasLeftBorder = false;
				style.leftBorderStyle = -1;
				style.leftBorderWidth = 0f;
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.25f;

				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				return;
		}
		// Only cases that break reach here, and the last column gets whatever border state the
		// case left on the style.
		style.hasAlignment = true;
		style.alignment = 0x03;

		paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
	}

	private void paintSideBorders(SheetModel sheetModel, int styleType, int startCol, int startRow, int endCol,
	                              int span) {
		CellStyle style = new CellStyle(sheetModel);
		style.setBold(true);

		switch (styleType) {
			case 0:
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.25f;

				// The last column is painted before any fill is set. The first column is painted
				// last, after the font and fill are switched to white on black.
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);

				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasFontColor = true;
				style.fontColor = Color.WHITE;
				style.setFillColor(sheetModel.getWorkbook(), Color.BLACK);
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				return;

			case 1:
				style.setFillColor(sheetModel.getWorkbook(), IntKeys.b(0xff, 0xff, 0xcc));
				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.topBorderStyle = 0;
				style.topBorderWidth = 2.25f;

				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol, style);
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.25f;

				paintCell(sheetModel, startRow, endCol, style);
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.25f;
				style.hasRightBorder = false;
				style.rightBorderStyle = -1;
				style.rightBorderWidth = 0f;
				paintCell(sheetModel, startRow, startCol, style);
				break;

			case 2:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, IntKeys.R, style);
				style.hasFontSize = true;
				style.fontSize = 14f;

				style.hasAlignment = true;
				style.alignment = 1;


				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol, style);
				break;

			case 3:
				applyColors(sheetModel.getWorkbook(), Color.WHITE, IntKeys.B, style);
				style.hasFontSize = true;
				style.fontSize = 14f;
				// The last column is painted before alignment 1 is set, so only the other columns
				// are aligned.
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.hasAlignment = true;
				style.alignment = 1;


				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol - 1, style);
				break;

			case 8:
			case 9:
			case 4:
				style.hasFontColor = true;
				style.fontColor = Color.WHITE;
				style.setFillColor(sheetModel.getWorkbook(), Color.BLACK);
				if(styleType == 8 || styleType ==9 ){
					style.hasFontSize = true;
					style.fontSize = 14f;
				}
				paintSegment(sheetModel, startRow, startCol, startRow + span, endCol, style);
				break;

			case 5:
				style.hasFontColor = true;
				style.fontColor = IntKeys.E;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);

				style.hasFontSize = true;
				style.fontSize = 14f;
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topBorderStyle = 0;
				style.bottomBorderStyle = 0;
				style.topBorderWidth = 2.25f;
				style.bottomBorderWidth = 2.25f;

				style.bottomBorderColor = style.topBorderColor = Color.GRAY;

				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 2.25f;

				style.rightBorderColor = Color.GRAY;
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.hasRightBorder = false;
				style.rightBorderStyle = -1;
				style.rightBorderWidth = 0f;

				style.rightBorderColor = null;
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 2.25f;
				style.leftBorderColor = Color.GRAY;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				break;

			case 6:
				style.hasFontSize = true;
				style.fontSize = 16f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topBorderStyle = 0;
				style.bottomBorderStyle = 0;
				style.topBorderWidth = 2.25f;
				style.bottomBorderWidth = 2.25f;
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.hasRightBorder = false;
				style.rightBorderStyle = -1;
				style.rightBorderWidth = 0f;
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				break;

			case 7:
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.bottomBorderStyle = 1;
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.25f;
				style.bottomBorderWidth = 0.25f;
				// Both edge columns are painted before the white fill is added, so only the inner
				// columns get it.
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				break;

			default:
				style.hasTopBorder = true;
				style.hasBottomBorder = true;
				style.topBorderStyle = 0;
				style.bottomBorderStyle = 0;
				style.topBorderWidth = 0.25f;
				style.bottomBorderWidth = 0.25f;
				style.setFillColor(sheetModel.getWorkbook(), Color.WHITE);
				paintSegment(sheetModel, startRow, startCol + 1, startRow + span, endCol - 1, style);
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, startCol, startRow + span, startCol, style);
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.25f;
				paintSegment(sheetModel, startRow, endCol, startRow + span, endCol, style);
				break;
		}
	}


	private void paintCellBorders(Workbook workbook, SheetModel sheetModel, int startRow, int endRow, int startCol,
	                              int endCol, int styleType) {

		Vector entries = model.getFields();
		// 1 marks item lists, 2 marks hidden fields (or every column for style -1)
		byte[] arrayCode = new byte[entries.size()];
		PivotEntry entry = null;

		for (int i = entries.size(); --i >= 0; ) {
			if (styleType == -1) {
				arrayCode[i] = 2;
			} else {
				entry = (PivotEntry) entries.elementAt(i);
				if (entry instanceof PivotField && ((PivotField) entry).isHidden()) {
					arrayCode[i] = 2;
				} else if (entry instanceof ItemList) {
					arrayCode[i] = 1;
				}
			}
		}

		CellStyle edgeStyle = new CellStyle(workbook.getActiveSheet());
		CellStyle rightStyle = new CellStyle(workbook.getActiveSheet());
		if (styleType == 1 || styleType == 6) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasRightBorder = true;
			edgeStyle.hasLeftBorder = true;
			rightStyle.rightBorderStyle = 0;
			edgeStyle.leftBorderStyle = 0;
			rightStyle.rightBorderWidth = 0.25f;
			edgeStyle.leftBorderWidth = 0.25f;
			rightStyle.setFillColor(workbook, Color.WHITE);

		} else if (styleType == 5 || styleType == 9) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasRightBorder = true;
			edgeStyle.hasLeftBorder = true;
			edgeStyle.leftBorderStyle = 0;
			edgeStyle.leftBorderWidth = 2.25f;

			rightStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.rightBorderStyle = 1;
			rightStyle.rightBorderWidth = 0.25f;

			if (styleType == 9) {
				edgeStyle.leftBorderWidth = 0.25f;
				edgeStyle.leftBorderColor = rightStyle.rightBorderColor = IntKeys.I;
			}
			if (styleType == 5) {
				rightStyle.rightBorderColor = IntKeys.E;
			}
		} else if (styleType == 7) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			Color lineColor = sheetModel.getGridColor();
			if (lineColor == null) {
				lineColor = Color.LIGHT_GRAY;
			}
			rightStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasRightBorder = true;
			edgeStyle.hasLeftBorder = true;

			rightStyle.rightBorderStyle = 0;
			edgeStyle.leftBorderStyle = 0;
			rightStyle.rightBorderWidth = 0.25f;
			edgeStyle.leftBorderWidth = 0.25f;
			rightStyle.rightBorderColor = lineColor;
			edgeStyle.leftBorderColor = lineColor;
		} else if (styleType == 8) {
			rightStyle.hasRightBorder = true;
			edgeStyle.hasTopBorder = true;
			rightStyle.rightBorderStyle = 0;
			edgeStyle.topBorderStyle = 0;
			rightStyle.rightBorderWidth = 0.25f;
			edgeStyle.topBorderWidth = 0.25f;
			edgeStyle.topBorderColor = Color.WHITE;
			Color lineColor = sheetModel.getGridColor();
			if (lineColor == null) {
				lineColor = Color.LIGHT_GRAY;
			}
			rightStyle.rightBorderColor = lineColor;
		} else if (styleType == -1) {
			edgeStyle.setFillColor(workbook, Color.WHITE);
			rightStyle.hasLeftBorder = true;
			edgeStyle.hasLeftBorder = true;
			rightStyle.hasRightBorder = true;
			edgeStyle.leftBorderStyle = 0;
			rightStyle.leftBorderStyle = 0;
			rightStyle.rightBorderStyle = 0;
			edgeStyle.leftBorderWidth = 0.25f;
			rightStyle.leftBorderWidth = 0.25f;
			rightStyle.rightBorderWidth = 0.25f;
		} else {
			rightStyle.hasTopBorder = true;
			edgeStyle.hasTopBorder = true;
			rightStyle.topBorderStyle = 0;
			edgeStyle.topBorderStyle = 0;
			rightStyle.topBorderWidth = 0.25f;
			edgeStyle.topBorderWidth = 0.25f;
			edgeStyle.topBorderColor = rightStyle.topBorderColor = Color.WHITE;
		}

		paintSegment(sheetModel, startRow, startCol, endRow, startCol, edgeStyle);
		// With style 9 the right column is drawn per row from the last row of the column cell
		// grid. A row with a cell gets rightStyle, a row without one gets a white top border. Row
		// j is startRow + j.
		if (styleType == 9) {
			PivotCell[][] temp = columnItems.getCellGrid();
			if (temp != null) {
				PivotCell[] temp2 = temp[temp.length - 1];
				CellStyle temp3 = new CellStyle(workbook.getActiveSheet());
				temp3.hasTopBorder = true;
				temp3.topBorderStyle = 0;
				temp3.topBorderWidth = 0.25f;
				temp3.topBorderColor = Color.WHITE;
				for (int j = temp2.length; --j >= 0; ) {
					if (temp2[j] != null) {
						paintCell(sheetModel, startRow + j, endCol, rightStyle);
					} else {
						paintCell(sheetModel, startRow + j, endCol, temp3);
					}
				}
			}
		} else {
			paintSegment(sheetModel, startRow, endCol, endRow, endCol, rightStyle);
		}
		// edgeStyle is reset and reused for the fill of the whole area or for the white style of
		// unmarked empty cells.
		edgeStyle.reset();
		// Without a column cell grid, one style covers the whole cell range and the per-row pass
		// below is skipped.
		if (columnItems.getCellGrid() == null) {
			if (styleType == 0) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftBorderStyle = 0;
				edgeStyle.topBorderStyle = 0;
				edgeStyle.leftBorderWidth = 0.25f;
				edgeStyle.topBorderWidth = 0.25f;
				edgeStyle.leftBorderColor = Color.WHITE;
			} else if (styleType == 1) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftBorderStyle = 0;
				edgeStyle.topBorderStyle = 0;
				edgeStyle.topBorderWidth = 2f;
				edgeStyle.leftBorderWidth = 0.25f;
				edgeStyle.leftBorderColor = Color.WHITE;
				edgeStyle.setFillColor(workbook, IntKeys.X);
			} else if (styleType == 2) {
				edgeStyle.setFillColor(workbook, IntKeys.R);
			} else if (styleType == 3) {
				edgeStyle.setFillColor(workbook, IntKeys.B);
			} else if (styleType == 4 || styleType == 8 || styleType == 9) {
				edgeStyle.setFillColor(workbook, Color.BLACK);
			} else if (styleType == 5) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasBottomBorder = true;
				edgeStyle.leftBorderStyle = 0;
				edgeStyle.bottomBorderStyle = 0;
				edgeStyle.bottomBorderWidth = 2f;
				edgeStyle.leftBorderWidth = 0.25f;
				edgeStyle.bottomBorderColor = Color.GRAY;
				edgeStyle.leftBorderColor = Color.WHITE;
			} else if (styleType == 6) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftBorderStyle = 0;
				edgeStyle.topBorderStyle = 0;
				edgeStyle.topBorderWidth = 2f;
				edgeStyle.leftBorderWidth = 0.25f;
				edgeStyle.leftBorderColor = Color.WHITE;
			} else if (styleType == 7) {
				edgeStyle.hasLeftBorder = true;
				edgeStyle.hasTopBorder = true;
				edgeStyle.leftBorderStyle = 0;
				edgeStyle.topBorderStyle = 0;
				edgeStyle.leftBorderWidth = 0.25f;
				edgeStyle.topBorderWidth = 0.25f;
				edgeStyle.leftBorderColor = Color.WHITE;
			}
			int m = workbook.getStyleTable().addStyle(edgeStyle);
			setRangeStyle(sheetModel, this.origin.getStartRow() + cellBounds.getStartRow(), this.origin.getStartColumn() + cellBounds.getStartColumn(), this.origin.getStartRow() - 1 + cellBounds.getEndRow(), this.origin.getStartColumn() + cellBounds.getEndColumn(), m);
			return;
		}
		edgeStyle.setFillColor(workbook, Color.WHITE);
		int oddStyleId = workbook.getStyleTable().addStyle(edgeStyle);
		int rightStyleId = workbook.getStyleTable().addStyle(rightStyle);

		int currentCol;
		CellData leftData;
		int rightCol = dimensions.getEndColumn() + startCol;
		// Slots up to 10 are read below, so the pool needs at least 11 entries. Null slots are
		// allowed and mean nothing is painted there.
		CellStyle[] stylePool = createStyles(workbook, styleType);
		boolean paintFill = (styleType == 7 || styleType == 6 || styleType == 4 || styleType == 3 || styleType == 1);
		int row = startRow;

		int prevCol = 0;
		int totalCol = 0;
		int totalData = 0;
		CellStyle cellStyle2 = null;
		int[] temp2 = null;

		for (; row <= endRow; row++) {
			currentCol = findFirstContent(sheetModel, row, startCol, rightCol, arrayCode, stylePool, oddStyleId, styleType);
			// A row with no value in the scanned columns, or with a result beyond 0x3fff, gets
			// only the vertical edges. The state images are built once on the first such row and
			// reused for later rows.
			if (currentCol < 0 || currentCol > 0x3fff) {
				if (temp2 == null) {
					temp2 = makeStateImages(workbook, sheetModel, styleType, false);
				}
				drawVerticalEdge(sheetModel, row, startCol, endCol, dimensions.getColumnCount(), styleType, false, null, temp2);
				continue;
			}
			// 4: content starts in the last column; 0, 1, 2: first, odd or even offset
			int lastPos = 0;
			if (currentCol == rightCol) {
				lastPos = 4;
				if ((styleType == 5 || styleType == 9) && rightStyle != null) {
					sheetModel.setCellStyle(row, endCol, rightStyleId, 1024);
				}
			} else if (currentCol == startCol) {
				lastPos = 0;
			} else if ((currentCol - startCol) % 2 == 1) {
				lastPos = 1;
			} else if ((currentCol - startCol) % 2 == 0) {
				lastPos = 2;
				if (styleType == 8 && rightStyle != null) {
					sheetModel.setCellStyle(row, endCol, rightStyleId, 1024);
				}
			}
			int k;
			// Content in the last column always uses slot 9 for cells and slot 10 for the tail.
			if (lastPos == 4) {
				k = 9;

			} else if (styleType == -1) {
				cellStyle2 = stylePool[lastPos];
				k = lastPos;
			} else {
				k = lastPos + 3;
				cellStyle2 = stylePool[lastPos + 6];
			}

			prevCol = 0;
			totalData = 0;
			totalCol = currentCol;
			while (true) {
				// Each continue moves totalCol one cell right. Every other path reaches the single
				// break below, so the loop ends at the first empty cell or past rightCol.
				if (totalCol <= rightCol) {
					leftData = sheetModel.getCell(row, totalCol);
					if (leftData == null || leftData.getValue() == null) {
						// The first empty cell ends the row. The rest up to rightCol gets
						// cellStyle2, or stays untouched if that is null.
						if (cellStyle2 == null) {
							totalCol = rightCol + 1;
						} else {
							paintSegment(sheetModel, row, totalCol, row, rightCol, cellStyle2);
							totalCol = rightCol + 1;
						}
					} else if (lastPos == 4 || !paintFill) {
						paintCell(sheetModel, row, totalCol, stylePool[k]);
						totalCol++;
						continue;
					} else {
						// Once prevCol is set, every later cell first takes cellStyle2.
						if (prevCol != 0) {
							paintCell(sheetModel, row, totalCol, cellStyle2);
						}
						CellData rightData = sheetModel.getCell(row, endCol);
						// While the endCol cell holds a value, the row keeps cellStyle2 cell by
						// cell. Otherwise this cell gets the pool style, and the rest up to endCol
						// - 1 takes the shared white style.
						if (rightData != null && rightData.getValue() != null) {
							prevCol = 1;
							paintCell(sheetModel, row, totalCol, cellStyle2);
							totalCol++;
							continue;
						}
						paintCell(sheetModel, row, totalCol, stylePool[k]);
						totalCol = rightCol + 1;
						totalData = 1;
					}
				}
				if (totalData != 0) {
					setRangeStyle(sheetModel, row, totalCol, row, endCol - 1, oddStyleId);
				} else {
					// A null tail style leaves the rest of the row as it is.
					CellStyle temp3 = stylePool[(lastPos == 4) ? 10 : lastPos];
					if (temp3 == null) {
						break;
					}
					paintSegment(sheetModel, row, totalCol, row, endCol, temp3);
				}
				break;
			}
		}
	}

	// Styles the marked columns of one row and returns the first column with content, or -1.
	private int findFirstContent(SheetModel sheetModel, int row, int startCol, int rightCol, byte[] arrayCode,
	                             CellStyle[] stylePool, int oddStyleId, int styleType) {
		CellData data;
		int firstContent = -1;
		int col;
		CellStyle cellStyle2 = null;
		// Only columns from startCol to rightCol are scanned, and at most the first value found is
		// returned.
		for (col = startCol; col <= rightCol; col++) {
			data = sheetModel.getCell(row, col);
			// Columns not marked 1 or 2 only record where content starts. Their empty cells,
			// except in the first column, get the shared white style.
			if (arrayCode[col - startCol] != 1 && arrayCode[col - startCol] != 2) {
				if (data == null) {
					if (col != startCol) {
						sheetModel.setCellStyle(row, col, oddStyleId, 1024);
					}
				} else if (firstContent == -1) {
					if (data.getValue() != null) {
						firstContent = col;
					}
				}
			} else {
				// Marked columns are striped by offset from startCol: slot 3 for the first column,
				// 4 for odd offsets, 5 for even ones. rightCol itself is not painted here.
				cellStyle2 = null;
				if (col == startCol) {
					cellStyle2 = stylePool[3];
				} else if ((col - startCol) % 2 == 1) {
					cellStyle2 = stylePool[4];
				} else if ((col - startCol) % 2 == 0) {
					cellStyle2 = stylePool[5];
				}
				if (col != rightCol && cellStyle2 != null) {
					paintCell(sheetModel, row, col, cellStyle2);
				}
				if (data != null && data.getValue() != null) {
					if (firstContent < 0) {
						if (data.getValue() != null) {
							firstContent = col;
						}
					}
					// With style -1 every column is marked, so the scan stops at the first value.
					// The caller then styles from that column to rightCol.
					if (styleType == -1) {
						break;
					}
				}
			}
		}
		return firstContent;
	}

}
