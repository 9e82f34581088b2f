package app.sheet.pivot.layout;
import app.ss.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.style.IndexList;
import app.ss.util.IntKeys;

import emo.doors.Disposable;

import java.awt.Color;

/**
 * 数据透视表单元格构造器
 */
public class CellStyleFactory implements Disposable,PivotItem {


	private static IndexList sharedCache;

	private CellRange columnItems;

	/**
	 * 创建样式数组
	 */
	private CellStyle[] createCellStyles(Workbook workbook, SheetModel sheet, int aReportType,
			boolean aHasColumnDims, boolean aHasRowDims, int aFlags) {
		// Holds sixteen style slots, 0 to 15. Slots 6 to 14 form a three-by-three grid, with rows
		// top, body and bottom and columns first, middle and last, so index = 6 + 3 * row +
		// column. For example, the middle column's bottom style is at 6 + 3 * 2 + 1 = 13. Several
		// slots often hold the same instance, so a style read back from the array must be cloned
		// before any change meant for one slot only. A slot that no branch sets stays null.
		CellStyle[] cellStyles = new CellStyle[16];
		// Every style starts from the workbook's default format, so any property a branch does not
		// set keeps the workbook default.
		CellStyle normalStyle = new CellStyle(workbook.getDefaultFormat());
		switch (aReportType) {
		case -1: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			// Row dims shade the shared style of slots 0 to 2 with pattern type 2. Most branches
			// apply the same shading to the top-row slots 6 to 8.
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// The three slots share one instance, so the row-dims shading applies to all of them
			// at once.
			cellStyles[2] = cellStyles[1] = cellStyles[0] = normalStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			labelStyle.hasTopBorder = true;
			labelStyle.topBorderType = 0;
			labelStyle.topBorderWidth = 0.25F;
			cellStyles[5] = cellStyles[4] = cellStyles[3] = labelStyle;
			
			CellStyle valStyle = new CellStyle(workbook.getDefaultFormat());
			valStyle.hasTopBorder = true;
			valStyle.hasBottomBorder = true;
			valStyle.topBorderType = 0;
			valStyle.bottomBorderType = 0;
			valStyle.topBorderWidth = 0.25F;
			valStyle.bottomBorderWidth = 0.25F;
			cellStyles[15] = valStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBackground(workbook, Color.WHITE);
			firstColumnStyle.hasRightBorder = true;
			firstColumnStyle.hasLeftBorder = true;
			firstColumnStyle.rightBorderType = 0;
			firstColumnStyle.leftBorderType = 0;
			firstColumnStyle.rightBorderWidth = 0.25F;
			firstColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[9] = firstColumnStyle;
			
			CellStyle firstColumnTopStyle = (CellStyle) firstColumnStyle.clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				firstColumnTopStyle.setShaded(true);
				firstColumnTopStyle.hasPattern = true;
				firstColumnTopStyle.patternType = 2;
				firstColumnTopStyle.hasBottomBorder = true;
				firstColumnTopStyle.bottomBorderType = 0;
				firstColumnTopStyle.bottomBorderWidth = 0.25F;
			}
			cellStyles[6] = firstColumnTopStyle;
			
			// Cloned from slot 9, the plain first-column style, and not from the top variant. Slot
			// 12 therefore has no top border or shading.
			CellStyle firstColumnBottomStyle = (CellStyle) cellStyles[9].clone();
			firstColumnBottomStyle.hasBottomBorder = true;
			firstColumnBottomStyle.bottomBorderType = 0;
			firstColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[12] = firstColumnBottomStyle;
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBackground(workbook, Color.WHITE);
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightBorderWidth = 0.25F;
			middleColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[10] = middleColumnStyle;
			
			CellStyle middleColumnTopStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnTopStyle.hasTopBorder = true;
			middleColumnTopStyle.topBorderType = 0;
			middleColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				middleColumnTopStyle.setShaded(true);
				middleColumnTopStyle.hasPattern = true;
				middleColumnTopStyle.patternType = 2;
				middleColumnTopStyle.hasBottomBorder = true;
				middleColumnTopStyle.bottomBorderType = 0;
				middleColumnTopStyle.bottomBorderWidth = 0.25F;
			}
			cellStyles[7] = middleColumnTopStyle;
			
			CellStyle middleColumnBottomStyle = (CellStyle) cellStyles[10].clone();
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.hasLeftBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.leftBorderType = 0;
			lastColumnStyle.rightBorderWidth = 0.25F;
			lastColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = lastColumnStyle;
			
			CellStyle lastColumnTopStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnTopStyle.hasTopBorder = true;
			lastColumnTopStyle.topBorderType = 0;
			lastColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				lastColumnTopStyle.setShaded(true);
				lastColumnTopStyle.hasPattern = true;
				lastColumnTopStyle.patternType = 2;
				lastColumnTopStyle.hasBottomBorder = true;
				lastColumnTopStyle.bottomBorderType = 0;
				lastColumnTopStyle.bottomBorderWidth = 0.25F;
			}
			cellStyles[8] = lastColumnTopStyle;
			
			CellStyle lastColumnBottomStyle = (CellStyle) cellStyles[11].clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			break;
		}
			
		case 10: {
			normalStyle.setBold(true);
			normalStyle.hasFontColor = true;
			normalStyle.fontColor = Color.WHITE;
			normalStyle.setBackground(workbook, Color.BLACK);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.setBackground(workbook, Color.WHITE);
			headerStyle.hasLeftBorder = true;
			headerStyle.hasTopBorder = true;
			headerStyle.leftBorderType = 0;
			headerStyle.topBorderType = 0;
			headerStyle.leftBorderWidth = 0.25F;
			headerStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
			}
			cellStyles[2] = headerStyle;
			
			// Slot 1 is the bold copy of slot 2. Both keep slot 2's left and top borders.
			CellStyle boldHeaderStyle = (CellStyle) headerStyle.clone();
			boldHeaderStyle.setBold(true);
			if (aHasRowDims) {
				boldHeaderStyle.setShaded(true);
				boldHeaderStyle.hasPattern = true;
				boldHeaderStyle.patternType = 2;
			}
			cellStyles[1] = boldHeaderStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			labelStyle.hasTopBorder = true;
			labelStyle.topBorderType = 0;
			labelStyle.topBorderWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = labelStyle;
			
			CellStyle totalStyle = (CellStyle) labelStyle.clone();
			totalStyle.hasBottomBorder = true;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomBorderWidth = 0.25F;
			if (aFlags == 0) {
				totalStyle.hasTopBorder = true;
				totalStyle.topBorderType = 0;
				totalStyle.topBorderWidth = 0.25F;
			}
			cellStyles[15] = totalStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBold(true);
			firstColumnStyle.hasFontColor = true;
			firstColumnStyle.fontColor = Color.WHITE;
			firstColumnStyle.setBackground(workbook, Color.BLACK);
			// Slots 6, 9 and 12 share one bold, white-on-black instance. With row dims, slot 6
			// alone is replaced by a shaded clone below.
			cellStyles[12] = 
			cellStyles[9] = 
			cellStyles[6] = firstColumnStyle;
			// The clone keeps slots 9 and 12 unshaded while slot 6 alone gets the row-dims
			// shading.
			if (aHasRowDims) {
				CellStyle shadedFirstColumnStyle = (CellStyle) firstColumnStyle.clone();
				shadedFirstColumnStyle.setShaded(true);
				shadedFirstColumnStyle.hasPattern = true;
				shadedFirstColumnStyle.patternType = 2;
				cellStyles[6] = shadedFirstColumnStyle;
			}
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBold(true);
			middleColumnStyle.setBackground(workbook, Color.WHITE);
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightBorderWidth = 0.25F;
			middleColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[10] = middleColumnStyle;
			
			CellStyle middleColumnTopStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnTopStyle.hasTopBorder = true;
			middleColumnTopStyle.topBorderType = 0;
			middleColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				middleColumnTopStyle.setShaded(true);
				middleColumnTopStyle.hasBottomBorder = true;
				middleColumnTopStyle.bottomBorderType = 0;
				middleColumnTopStyle.bottomBorderWidth = 0.25F;
				middleColumnTopStyle.hasPattern = true;
				middleColumnTopStyle.patternType = 2;
			}
			cellStyles[7] = middleColumnTopStyle;
			
			CellStyle middleColumnBottomStyle = (CellStyle) cellStyles[10].clone();
			// Slot 13 is the bold middle style from slot 10 plus a bottom border, without the top
			// variant's shading.
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.hasLeftBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.leftBorderType = 0;
			lastColumnStyle.rightBorderWidth = 0.25F;
			lastColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = lastColumnStyle;
			
			CellStyle lastColumnTopStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnTopStyle.hasTopBorder = true;
			lastColumnTopStyle.topBorderType = 0;
			lastColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				lastColumnTopStyle.setShaded(true);
				lastColumnTopStyle.hasBottomBorder = true;
				lastColumnTopStyle.bottomBorderType = 0;
				lastColumnTopStyle.bottomBorderWidth = 0.25F;
				lastColumnTopStyle.hasPattern = true;
				lastColumnTopStyle.patternType = 2;
			}
			cellStyles[8] = lastColumnTopStyle;
			
			CellStyle lastColumnBottomStyle = (CellStyle) cellStyles[8].clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			break;
		}
			
		case 11: {
			normalStyle.setBold(true);
			normalStyle.hasFontSize = true;
			normalStyle.fontSize = 14.0F;
			normalStyle.hasFontColor = true;
			normalStyle.fontColor = IntKeys.ACCENT_COLOR;
			normalStyle.setBackground(workbook, Color.LIGHT_GRAY);
			normalStyle.hasLeftBorder = true;
			normalStyle.hasRightBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			normalStyle.rightBorderWidth = 1.5F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.hasLeftBorder = true;
			headerStyle.hasTopBorder = true;
			headerStyle.leftBorderType = 0;
			headerStyle.topBorderType = 0;
			headerStyle.leftBorderWidth = 0.25F;
			headerStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
				headerStyle.hasLeftBorder = true;
				headerStyle.leftBorderType = 0;
				headerStyle.leftBorderWidth = 0.25F;
			}
			cellStyles[2] = headerStyle;
			
			CellStyle boldHeaderStyle = (CellStyle) headerStyle.clone();
			boldHeaderStyle.setBold(true);
			cellStyles[1] = boldHeaderStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			labelStyle.hasTopBorder = true;
			labelStyle.topBorderType = 0;
			labelStyle.topBorderWidth = 0.25F;
			cellStyles[5] = labelStyle;
			cellStyles[4] = labelStyle;
			cellStyles[3] = labelStyle;
			
			CellStyle totalStyle = (CellStyle) labelStyle.clone();
			// Only a positive aFlags removes the top border. Zero and negative values keep it and
			// color it with the sheet's gridline color, or LIGHT_GRAY when the sheet returns null.
			// The other branches test aFlags == 0, so there a negative value takes the same path
			// as a positive one.
			if (aFlags > 0) {
				totalStyle.hasTopBorder = false;
				totalStyle.topBorderType = -1;
				totalStyle.topBorderWidth = 0.0F;
			} else {
				// The sheet's gridline color is read twice, and LIGHT_GRAY is used when it is
				// null.
				totalStyle.topBorderColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
			}
			totalStyle.hasBottomBorder = true;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomBorderWidth = 0.25F;
			totalStyle.hasPattern = true;
			// This total style uses patternType 3. Every row-dims shading in this method uses 2.
			totalStyle.patternType = 3;
			cellStyles[15] = totalStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBold(true);
			firstColumnStyle.hasFontSize = true;
			firstColumnStyle.fontSize = 14.0F;
			firstColumnStyle.hasFontColor = true;
			firstColumnStyle.fontColor = Color.WHITE;
			firstColumnStyle.setBackground(workbook, IntKeys.ACCENT_COLOR);
			firstColumnStyle.hasRightBorder = true;
			firstColumnStyle.rightBorderType = 0;
			firstColumnStyle.rightBorderWidth = 1.5F;
			cellStyles[12] = firstColumnStyle;
			cellStyles[9] = firstColumnStyle;
			// With row dims, the local variable moves to a shaded clone stored in slot 9, and slot
			// 12 keeps the unshaded original. Line 380 clones whatever the variable holds, so slot
			// 6 inherits the shading only when row dims are present.
			if (aHasRowDims) {
				firstColumnStyle = (CellStyle) firstColumnStyle.clone();
				cellStyles[9] = firstColumnStyle;
				cellStyles[9].setShaded(true);
				cellStyles[9].hasPattern = true;
				cellStyles[9].patternType = 2;
			}
			
			CellStyle firstColumnTopStyle = (CellStyle) firstColumnStyle.clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topBorderWidth = 0.25F;
			cellStyles[6] = firstColumnTopStyle;
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBold(true);
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightBorderWidth = 0.25F;
			middleColumnStyle.leftBorderWidth = 0.25F;
			middleColumnStyle.setBackground(workbook, Color.LIGHT_GRAY);
			cellStyles[10] = middleColumnStyle;
			
			CellStyle middleColumnTopStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnTopStyle.hasTopBorder = true;
			middleColumnTopStyle.topBorderType = 0;
			middleColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				middleColumnTopStyle.hasBottomBorder = true;
				middleColumnTopStyle.bottomBorderType = 0;
				middleColumnTopStyle.bottomBorderWidth = 0.25F;
				middleColumnTopStyle.setShaded(true);
				middleColumnTopStyle.hasPattern = true;
				middleColumnTopStyle.patternType = 2;
			}
			cellStyles[7] = middleColumnTopStyle;
			
			CellStyle middleColumnBottomStyle = (CellStyle) cellStyles[10].clone();
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.hasLeftBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.leftBorderType = 0;
			lastColumnStyle.rightBorderWidth = 0.25F;
			lastColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = lastColumnStyle;
			
			CellStyle lastColumnTopStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnTopStyle.hasTopBorder = true;
			lastColumnTopStyle.topBorderType = 0;
			lastColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				lastColumnTopStyle.hasBottomBorder = true;
				lastColumnTopStyle.bottomBorderType = 0;
				lastColumnTopStyle.bottomBorderWidth = 0.25F;
				lastColumnTopStyle.setShaded(true);
				lastColumnTopStyle.hasPattern = true;
				lastColumnTopStyle.patternType = 2;
			}
			cellStyles[8] = lastColumnTopStyle;
			
			CellStyle lastColumnBottomStyle = (CellStyle) cellStyles[11].clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			break;
		}
		case 12: {
			normalStyle.setBold(true);
			normalStyle.hasFontSize = true;
			normalStyle.fontSize = 14.0F;
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.setBackground(workbook, Color.WHITE);
			headerStyle.hasTopBorder = true;
			headerStyle.topBorderType = 0;
			headerStyle.topBorderWidth = 0.25F;
			// With row dims, the top border set just above is cleared again (flag false, type -1,
			// width 0), and the header is shaded instead.
			if (aHasRowDims) {
				headerStyle.hasTopBorder = false;
				headerStyle.topBorderType = -1;
				headerStyle.topBorderWidth = 0.0F;
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
				cellStyles[2] = headerStyle;
			}
			// Slots 1 and 2 both point to headerStyle here. With row dims, that instance has
			// already lost its top border and carries the shading. Without row dims, slot 2 is
			// replaced just below by a clone with no top border, so only slot 1 keeps the border.
			cellStyles[2] =
			cellStyles[1] = headerStyle;
			if (!aHasRowDims) {
				// Without row dims, slot 2 gets its own copy without the top border, while slot 1
				// keeps headerStyle with its 0.25 top border.
				CellStyle borderlessHeaderStyle = (CellStyle) headerStyle.clone();
				borderlessHeaderStyle.hasTopBorder = false;
				borderlessHeaderStyle.topBorderType = -1;
				borderlessHeaderStyle.topBorderWidth = 0.0F;
				cellStyles[2] = borderlessHeaderStyle;
			}
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			cellStyles[5] = 
			cellStyles[4] = labelStyle;
			
			CellStyle topLabelStyle = (CellStyle) labelStyle.clone();
			topLabelStyle.hasTopBorder = true;
			topLabelStyle.topBorderType = 0;
			topLabelStyle.topBorderWidth = 0.25F;
			cellStyles[3] = topLabelStyle;
			
			// Starts from slot 4, which has a white background and no borders.
			CellStyle totalStyle = (CellStyle) cellStyles[4].clone();
			totalStyle.setItalic(true);
			totalStyle.hasRightBorder = true;
			totalStyle.hasBottomBorder = true;
			totalStyle.rightBorderType = 0;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomBorderWidth = 2.0F;
			totalStyle.rightBorderWidth = 1.75F;
			totalStyle.rightBorderColor = Color.WHITE;
			// When aFlags is 0, the white right border is dropped and its color set to null, a
			// 0.25 top border is added, and the 2.0 bottom border is thinned to 0.25. Any other
			// value keeps the 2.0 bottom border and the 1.75 white right border.
			if (aFlags == 0) {
				totalStyle.setBackground(workbook, Color.WHITE);
				totalStyle.hasRightBorder = false;
				totalStyle.rightBorderType = -1;
				totalStyle.rightBorderWidth = 0.0F;
				totalStyle.rightBorderColor = null;
				totalStyle.hasTopBorder = true;
				totalStyle.topBorderType = 0;
				totalStyle.bottomBorderWidth = 0.25F;
				totalStyle.topBorderWidth = 0.25F;
			}
			cellStyles[15] = totalStyle;
			
			CellStyle bodyStyle = new CellStyle(workbook.getDefaultFormat());
			bodyStyle.setBold(true);
			bodyStyle.setBackground(workbook, Color.WHITE);
			bodyStyle.hasRightBorder = true;
			bodyStyle.rightBorderType = 0;
			bodyStyle.rightBorderWidth = 1.5F;
			// One bold, white instance with a 1.5 right border backs six slots. A per-slot change
			// must first replace the slot with a clone, as lines 532 and 548 do.
			cellStyles[8] =
			cellStyles[12] =
			cellStyles[11] =
			cellStyles[10] =
			cellStyles[9] =
			cellStyles[7] = bodyStyle;
			// With row dims, slots 7, 8 and 9 move together onto one shaded clone with a 1.5
			// bottom border. Slots 10, 11 and 12 keep the plain shared instance.
			if (aHasRowDims) {
				cellStyles[7] = (CellStyle) bodyStyle.clone();
				cellStyles[7].hasBottomBorder = true;
				cellStyles[7].bottomBorderType = 0;
				cellStyles[7].bottomBorderWidth = 1.5F;
				cellStyles[7].setShaded(true);
				cellStyles[7].hasPattern = true;
				cellStyles[7].patternType = 2;
				cellStyles[9] = cellStyles[8] = cellStyles[7];
			}
	
			// This runs before slot 9 gets its left border, so slot 6 has no left border. It takes
			// the top border from here and, with row dims, the shading and 1.5 bottom border from
			// slot 9.
			CellStyle firstColumnTopStyle = (CellStyle) cellStyles[9].clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topBorderWidth = 0.25F;
			cellStyles[6] = firstColumnTopStyle;
			
			// Slot 9 shares its instance with slots 7 and 8 when row dims are present, and with
			// slots 7, 8, 10, 11 and 12 otherwise. The clone keeps the 1.5 left border on slot 9
			// alone.
			cellStyles[9] = (CellStyle) cellStyles[9].clone();
			cellStyles[9].hasLeftBorder = true;
			cellStyles[9].leftBorderType = 0;
			cellStyles[9].leftBorderWidth = 1.5F;
			
			// Slot 10 is always the plain shared instance here, so slots 13 and 14 share one
			// unshaded style with a 2.0 bottom border.
			CellStyle bottomStyle = (CellStyle) cellStyles[10].clone();
			bottomStyle.hasBottomBorder = true;
			bottomStyle.bottomBorderType = 0;
			bottomStyle.bottomBorderWidth = 2.0F;
			cellStyles[14] =
			cellStyles[13] = bottomStyle;
			break;
		}
		case 13: {
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, IntKeys.SUBTOTAL_FILL_COLOR);
			normalStyle.hasBottomBorder = true;
			normalStyle.hasRightBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.rightBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.rightBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			CellStyle headerStyle = new CellStyle(workbook.getDefaultFormat());
			headerStyle.setBackground(workbook, Color.WHITE);
			headerStyle.setBold(true);
			headerStyle.hasLeftBorder = true;
			headerStyle.leftBorderType = 0;
			headerStyle.leftBorderWidth = 0.25F;
			if (aHasRowDims) {
				headerStyle.hasTopBorder = false;
				headerStyle.topBorderType = -1;
				headerStyle.topBorderWidth = 0.0F;
				headerStyle.setShaded(true);
				headerStyle.hasPattern = true;
				headerStyle.patternType = 2;
			}
			// Slot 1 is bold with a left border, and slot 2 below is a separate plain white style.
			// The two get the same row-dims shading.
			cellStyles[1] = headerStyle;
			
			CellStyle plainHeaderStyle = new CellStyle(workbook.getDefaultFormat());
			plainHeaderStyle.setBackground(workbook, Color.WHITE);
			if (aHasRowDims) {
				plainHeaderStyle.setShaded(true);
				plainHeaderStyle.hasPattern = true;
				plainHeaderStyle.patternType = 2;
			}
			cellStyles[2] = plainHeaderStyle;
			
			CellStyle labelStyle = new CellStyle(workbook.getDefaultFormat());
			labelStyle.setBackground(workbook, Color.WHITE);
			cellStyles[5] = 
			cellStyles[4] = labelStyle;
	
			// Only slot 3 gets the top border. Slots 4 and 5 share the plain white label style.
			CellStyle topLabelStyle = (CellStyle) labelStyle.clone();
			topLabelStyle.hasTopBorder = true;
			topLabelStyle.topBorderType = 0;
			topLabelStyle.topBorderWidth = 0.25F;
			cellStyles[3] = topLabelStyle;
			
			CellStyle firstColumnStyle = new CellStyle(workbook.getDefaultFormat());
			firstColumnStyle.setBold(true);
			firstColumnStyle.setItalic(true);
			firstColumnStyle.setBackground(workbook, IntKeys.SUBTOTAL_FILL_COLOR);
			firstColumnStyle.hasLeftBorder = true;
			firstColumnStyle.hasRightBorder = true;
			firstColumnStyle.leftBorderType = 0;
			firstColumnStyle.rightBorderType = 0;
			firstColumnStyle.rightBorderWidth = 2.0F;
			firstColumnStyle.leftBorderWidth = 0.25F;
			cellStyles[9] = firstColumnStyle;
			
			CellStyle firstColumnTopStyle = (CellStyle) firstColumnStyle.clone();
			firstColumnTopStyle.hasTopBorder = true;
			firstColumnTopStyle.topBorderType = 0;
			firstColumnTopStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				firstColumnTopStyle.setShaded(true);
				firstColumnTopStyle.hasPattern = true;
				firstColumnTopStyle.patternType = 2;
				firstColumnTopStyle.hasBottomBorder = true;
				firstColumnTopStyle.bottomBorderType = 0;
				firstColumnTopStyle.bottomBorderWidth = 0.25F;
			}
			cellStyles[6] = firstColumnTopStyle;
			
			CellStyle firstColumnBottomStyle = (CellStyle) cellStyles[9].clone();
			firstColumnBottomStyle.hasBottomBorder = true;
			firstColumnBottomStyle.bottomBorderType = 0;
			firstColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[12] = firstColumnBottomStyle;
			
			CellStyle middleColumnStyle = new CellStyle(workbook.getDefaultFormat());
			middleColumnStyle.setBold(true);
			middleColumnStyle.setBackground(workbook, Color.WHITE);
			middleColumnStyle.hasLeftBorder = true;
			middleColumnStyle.hasRightBorder = true;
			middleColumnStyle.leftBorderType = 0;
			middleColumnStyle.rightBorderType = 0;
			middleColumnStyle.leftBorderWidth = 0.25F;
			middleColumnStyle.rightBorderWidth = 0.25F;
			cellStyles[10] = middleColumnStyle;
			cellStyles[7] = middleColumnStyle;
			// Slot 7 shares middleColumnStyle with slot 10 unless row dims are present. In that
			// case slot 7 gets its own shaded clone with a bottom border.
			if (aHasRowDims) {
				cellStyles[7] = (CellStyle) middleColumnStyle.clone();
				cellStyles[7].setShaded(true);
				cellStyles[7].hasPattern = true;
				cellStyles[7].patternType = 2;
				cellStyles[7].hasBottomBorder = true;
				cellStyles[7].bottomBorderType = 0;
				cellStyles[7].bottomBorderWidth = 0.25F;
			}
			
			// Cloned from middleColumnStyle rather than from slot 7, so slot 13 never picks up the
			// row-dims shading.
			CellStyle middleColumnBottomStyle = (CellStyle) middleColumnStyle.clone();
			middleColumnBottomStyle.hasBottomBorder = true;
			middleColumnBottomStyle.bottomBorderType = 0;
			middleColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[13] = middleColumnBottomStyle;
			
			CellStyle lastColumnStyle = new CellStyle(workbook.getDefaultFormat());
			lastColumnStyle.setBackground(workbook, Color.WHITE);
			lastColumnStyle.hasRightBorder = true;
			lastColumnStyle.rightBorderType = 0;
			lastColumnStyle.rightBorderWidth = 0.25F;
			cellStyles[8] = lastColumnStyle;
			cellStyles[11] = lastColumnStyle;
			// Same split as slots 7 and 10. Slots 8 and 11 share lastColumnStyle until row dims
			// give slot 8 its own shaded clone.
			if (aHasRowDims) {
				cellStyles[8] = (CellStyle) lastColumnStyle.clone();
				cellStyles[8].setShaded(true);
				cellStyles[8].hasPattern = true;
				cellStyles[8].patternType = 2;
				cellStyles[8].hasBottomBorder = true;
				cellStyles[8].bottomBorderType = 0;
				cellStyles[8].bottomBorderWidth = 0.25F;
			}
			
			// Like slot 13, this clone starts from the unshaded base and not from slot 8.
			CellStyle lastColumnBottomStyle = (CellStyle) lastColumnStyle.clone();
			lastColumnBottomStyle.hasBottomBorder = true;
			lastColumnBottomStyle.bottomBorderType = 0;
			lastColumnBottomStyle.bottomBorderWidth = 0.25F;
			cellStyles[14] = lastColumnBottomStyle;
			
			CellStyle totalStyle = new CellStyle(workbook.getDefaultFormat());
			totalStyle.setBackground(workbook, Color.WHITE);
			totalStyle.hasBottomBorder = true;
			totalStyle.bottomBorderType = 0;
			totalStyle.bottomBorderWidth = 0.25F;
			// Only a zero aFlags adds the total's top border, colored like the sheet gridlines or
			// LIGHT_GRAY when the sheet has none.
			if (aFlags == 0) {
				totalStyle.hasTopBorder = true;
				totalStyle.topBorderType = 0;
				totalStyle.topBorderWidth = 0.25F;
				totalStyle.topBorderColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
			}
			cellStyles[15] = totalStyle;
			break;
		}
		case 14: {
			normalStyle.setBold(true);
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			// normalStyle is reused for every style in this branch. A fresh instance is created
			// here so that slot 0 keeps its bold style while slots 1 and 2 get a separate one.
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			normalStyle.topBorderColor = Color.WHITE;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[2] = 
			cellStyles[1] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			normalStyle.leftBorderColor = Color.WHITE;
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			cellStyles[5] = 
			cellStyles[4] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[9] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 2.0F;
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[6] = normalStyle;
			
			// Cloned from slot 9 rather than from the variable, which now holds slot 6's top
			// variant. Slot 12 therefore gets the 2.0 bottom border without the top border or the
			// shading.
			normalStyle = (CellStyle) cellStyles[9].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 2.0F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = 
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 2.0F;
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[8] = 
			cellStyles[7] = normalStyle;
			
			// Cloned from slot 10, not from the top variant in slots 7 and 8, so slots 13 and 14
			// get only the 2.0 bottom border.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 2.0F;
			cellStyles[14] = 
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setItalic(true);
			// With aFlags 0, the total gets a white right border and keeps the default background.
			// Any other value gives it a white background and no right border. Both paths keep the
			// 2.0 bottom border.
			if (aFlags == 0) {
				normalStyle.hasRightBorder = true;
				normalStyle.rightBorderType = 0;
				normalStyle.rightBorderWidth = 0.25F;
				normalStyle.rightBorderColor = Color.WHITE;
			} else {
				normalStyle.setBackground(workbook, Color.WHITE);
			}
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 2.0F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 15: {
			normalStyle.hasLeftBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[2] = 
			cellStyles[1] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.hasLeftBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// Only slot 0's top border is gray. Slots 1 and 2 share the default-colored border
			// above.
			normalStyle.topBorderColor = Color.GRAY;
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			normalStyle.topBorderColor = Color.GRAY;
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, IntKeys.BAND_FILL_COLOR);
			cellStyles[6] =
			cellStyles[9] = normalStyle;
			if (aHasRowDims) {
				cellStyles[6] = (CellStyle) normalStyle.clone();
				cellStyles[6].setShaded(true);
				cellStyles[6].hasPattern = true;
				cellStyles[6].patternType = 2;
				cellStyles[6].hasRightBorder = true;
				cellStyles[6].bottomBorderType = 0;
				cellStyles[6].bottomBorderWidth = 0.25F;
			}
			
			// The variable still holds the unshaded instance in slot 9, because the shaded clone
			// went straight into slot 6. Slot 12 therefore builds on slot 9.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[12] = normalStyle;
	
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasRightBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 0.25F;
			}

			cellStyles[7] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[13] = normalStyle;
			
			// Slot 11 is slot 10 plus a right border, so the last column has both left and right
			// borders. Slot 8 below builds on slot 11 in turn.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasRightBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.rightBorderWidth = 0.25F;
			cellStyles[11] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[8] = normalStyle;
			if (aHasRowDims) {
				cellStyles[8] = (CellStyle) normalStyle.clone();
				cellStyles[8].hasPattern = true;
				cellStyles[8].patternType = 2;
				cellStyles[8].hasBottomBorder = true;
				cellStyles[8].bottomBorderType = 0;
				cellStyles[8].bottomBorderWidth = 0.25F;
			}
			
			// Starts from slot 11, so slot 14 carries both side borders plus the bottom border.
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.hasRightBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.rightBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.rightBorderWidth = 0.25F;
			cellStyles[14] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 16: {
			normalStyle.setBold(true);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 1.5F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[0] = normalStyle;
			
			// Slots 0, 1 and 2 form a chain of clones. Slot 1 keeps slot 0's bold and shading but
			// thins the top border from 1.5 to 0.25. Slot 2 then drops the bold. Cloning leaves
			// each earlier slot unchanged.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[1] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.setBold(false);
			cellStyles[2] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = normalStyle;
			
			// Slot 3 is the 0.25 label style of slots 4 and 5 with a 1.5 top border instead.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.topBorderWidth = 1.5F;
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.LIGHT_GRAY);
			cellStyles[9] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 1.5F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 1.5F;
			}
			cellStyles[6] = normalStyle;
		
			normalStyle = (CellStyle) cellStyles[9].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderWidth = 0.25F;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[10] = normalStyle;
		
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 1.5F;
			}
			cellStyles[7] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderWidth = 0.25F;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 1.5F;
			}
			cellStyles[8] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			cellStyles[14] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			// As in the other branches, a top border is added only when aFlags is 0, and its color
			// falls back to LIGHT_GRAY when the sheet reports no gridline color.
			if (aFlags == 0) {
				normalStyle.hasTopBorder = true;
				normalStyle.topBorderType = 0;
				normalStyle.topBorderWidth = 0.25F;
				normalStyle.topBorderColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
			}
			cellStyles[15] = normalStyle;
			break;
		}
		case 17: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// All three slots share one instance, so the row-dims shading covers them together.
			cellStyles[2] = 
			cellStyles[1] = 
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.LIGHT_GRAY);
			// Slots 6 and 9 share one instance until row dims give slot 6 its own shaded clone
			// with a 0.25 bottom border.
			cellStyles[6] =
			cellStyles[9] = normalStyle;
			if (aHasRowDims) {
				cellStyles[6] = (CellStyle) normalStyle.clone();
				cellStyles[6].setShaded(true);
				cellStyles[6].hasPattern = true;
				cellStyles[6].patternType = 2;
				cellStyles[6].hasBottomBorder = true;
				cellStyles[6].bottomBorderType = 0;
				cellStyles[6].bottomBorderWidth = 0.25F;
			}
			
			// The variable still holds the instance shared by slot 9, not the shaded clone in slot
			// 6, so slot 12 derives from slot 9.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderWidth = 0.25F;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = 
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle = (CellStyle) normalStyle.clone();
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 0.25F;
			}
			// Slots 7 and 8 share one top style built from the shared middle and last style of
			// slots 10 and 11.
			cellStyles[8] = 
			cellStyles[7] = normalStyle;
			
			// Built from slot 10, so slots 13 and 14 share one bottom style without the top border
			// or shading of slots 7 and 8.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[14] = 
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 18: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			cellStyles[2] = 
			cellStyles[1] = normalStyle;
			
			// Slot 0 is a bold copy of the bordered style shared by slots 1 and 2, including its
			// shading.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.setBold(true);
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.hasFontColor = true;
			normalStyle.fontColor = Color.WHITE;
			normalStyle.setBackground(workbook, IntKeys.DARK_FILL_COLOR);
			// Slots 6 and 9 share one instance. With row dims, slot 6 gets a shaded clone, and
			// slot 9 stays unshaded.
			cellStyles[9] =
			cellStyles[6] = normalStyle;
			if (aHasRowDims) {
				cellStyles[6] = (CellStyle) normalStyle.clone();
				cellStyles[6].setShaded(true);
				cellStyles[6].hasPattern = true;
				cellStyles[6].patternType = 2;
			}
			
			// The variable still holds slot 9's instance, since the shaded clone went straight
			// into slot 6. Slot 12 is slot 9 plus a 1.5 bottom border.
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasLeftBorder = true;
			normalStyle.leftBorderType = 0;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 1.5F;
			}
			cellStyles[7] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderWidth = 0.25F;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = normalStyle;		
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) { 
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 1.5F;
			}
			cellStyles[8] = normalStyle;
			
			normalStyle = (CellStyle) cellStyles[11].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			cellStyles[14] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 1.5F;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		case 19: {
			normalStyle.hasBottomBorder = true;
			normalStyle.hasTopBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
			}
			// Slots 0 to 2 share one instance, and slots 3 to 5 share another, created just below.
			cellStyles[2] = 
			cellStyles[1] = 
			cellStyles[0] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[5] = 
			cellStyles[4] = 
			cellStyles[3] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, IntKeys.HEADER_FILL_COLOR);
			cellStyles[9] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 0.25F;
			}
			cellStyles[6] = normalStyle;
			
			// Cloned from slot 9 rather than from the top variant in slot 6, so slot 12 gets only
			// a bottom border.
			normalStyle = (CellStyle) cellStyles[9].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[12] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBold(true);
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasRightBorder = true;
			normalStyle.hasLeftBorder = true;
			normalStyle.rightBorderType = 0;
			normalStyle.leftBorderType = 0;
			normalStyle.rightBorderWidth = 0.25F;
			normalStyle.leftBorderWidth = 0.25F;
			cellStyles[11] = 
			cellStyles[10] = normalStyle;
			
			normalStyle = (CellStyle) normalStyle.clone();
			normalStyle.hasTopBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.topBorderWidth = 0.25F;
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				normalStyle.hasBottomBorder = true;
				normalStyle.bottomBorderType = 0;
				normalStyle.bottomBorderWidth = 0.25F;
			}
			// Slots 7 and 8 share the top variant of the bold style that slots 10 and 11 hold.
			cellStyles[8] = 
			cellStyles[7] = normalStyle;
			
			// Slot 10 is still the plain shared instance, so slots 13 and 14 share one style with
			// a bottom border and no shading.
			normalStyle = (CellStyle) cellStyles[10].clone();
			normalStyle.hasBottomBorder = true;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			cellStyles[14] = 
			cellStyles[13] = normalStyle;
			
			normalStyle = new CellStyle(workbook.getDefaultFormat());
			normalStyle.setBackground(workbook, Color.WHITE);
			normalStyle.hasTopBorder = true;
			normalStyle.hasBottomBorder = true;
			normalStyle.topBorderType = 0;
			normalStyle.bottomBorderType = 0;
			normalStyle.bottomBorderWidth = 0.25F;
			normalStyle.topBorderWidth = 0.25F;
			cellStyles[15] = normalStyle;
			break;
		}
		// Report types without a branch get only default-format styles. With row dims, slots 0, 1,
		// 2, 6, 7 and 8 share one shaded instance, and the other ten slots stay null. Without row
		// dims, all sixteen slots are null.
		default:
			if (aHasRowDims) {
				normalStyle.setShaded(true);
				normalStyle.hasPattern = true;
				normalStyle.patternType = 2;
				cellStyles[8] = 
				cellStyles[7] = 
				cellStyles[6] = 
				cellStyles[2] = 
				cellStyles[1] = 
				cellStyles[0] = normalStyle;
			}
			break;
		}
		// The array is returned as built. Callers receive shared instances across slots and, for
		// some report types, null slots.
		return cellStyles;
	}

}
