/*
 * Gathers the formatting of the selected cells into a PatternInfo for the cell format dialog, and
 * applies the dialog's result back to the cells or to the text being edited. showDialog builds the
 * data through createBorderData and fillBorderData, which either takes the text cursor's own
 * pattern or walks every selected sheet with collectCellFormats. On that walk, merge_attr_records
 * and form_attr_records share the recorded attribute fields and their uniform flags. The first
 * style seeds the values, and each later style only clears flags. handleCommand passes the dialog
 * result to applyBorderData, which builds a CellStyle, applies it, refreshes the format bar and
 * records the change.
 */
package app.border;

import app.input.SheetView;
import app.sheet.layout.TextOps;
import app.ss.util.ValueUtil;
import app.calc.cell.FormulaCell;
import app.text.model.TextAttrReader;
import app.sheet.text.edit.TextCursor;
import app.style.CellStyle;
import app.format.style.PatternInfo;
import app.dialog.format.FormatCellsDialog;
import app.command.BorderCommand;
import app.api.dialog.DialogCallback;
import app.model.event.text.TextRef;
import app.model.sheet.ActiveEditor;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.FontConstants;
import emo.system.AppContext;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 单元格格式对话框的数据收集与应用
 */
public class BorderDialog implements DialogCallback {

	private AppContext mainControl;

	public AppContext getIMainControl() {
		return mainControl;
	}

	/**
	 * Built fresh on each applyBorderData call and then handed to the format bar by
	 * updateFormatState.
	 */
	private CellStyle formatState;

	/**
	 * While true, the next merged style seeds the recorded values instead of being compared with
	 * them. collectCellFormats sets it, and the first merge clears it, even when that merge
	 * receives null.
	 */
	private boolean initialized = true;

	/**
	 * Each flag starts true and is only ever cleared during a walk, once any style differs.
	 * collectCellFormats then writes a mixed marker for every cleared flag.
	 */
	private boolean fontNameUniform = true;
	private boolean fontFamilyUniform = true;
	private boolean lineStyleUniform = true;
	private boolean fontSizeUniform = true;
	private boolean colorUniform = true;
	private boolean colorIndexUniform = true;
	private boolean backgroundUniform = true;
	private boolean boldUniform = true;
	private boolean italicUniform = true;
	private boolean underlineUniform = true;
	private boolean strikeUniform = true;

	private boolean topBorderUniform = true;
	private boolean bottomBorderUniform = true;
	private boolean leftBorderUniform = true;
	private boolean rightBorderUniform = true;

	private boolean diagonalDownUniform = true;
	private boolean diagonalUpUniform = true;

	/**
	 * Recorded values come from the first style seen, and later styles are only compared against
	 * them.
	 */
	private String fontName;
	private String fontFamily;
	private String styleName;

	private int lineStyle;
	private float fontSize = 12F;
	private java.awt.Color textColor;
	private int colorIndex;
	private java.awt.Color backgroundColor;

	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strike;
	private boolean topBorder;
	private boolean bottomBorder;
	private boolean leftBorder;
	private boolean rightBorder;

	private boolean diagonalDown;
	private boolean diagonalUp;

	public BorderDialog(AppContext mainControl) {
		this.mainControl = mainControl;
	}

	public void showDialog(Frame frame) {
		showDialogWithMode(frame, false);
	}

	public void showDialogWithMode(Frame frame, boolean modal) {
		new FormatCellsDialog(frame, true, createBorderData(), 0, this, modal);
	}

	public PatternInfo createBorderData() {
		Vector<CellRange> ranges = mainControl.getMainFrame().getActivePane().getWorkbook().getActiveSheet().getSelectedRanges();
		return fillBorderData(new PatternInfo(), ranges);
	}

	/**
	 * A TextCursor in edit mode receives the pattern directly, and the method returns without
	 * building a cell style. While any other editor is active, the pattern is dropped. Outside
	 * editing, nothing is applied or recorded unless the pattern changes something.
	 */
	public void applyBorderData(PatternInfo patterninfo) {
		if (mainControl.getActiveView().isEditing()) {
			ActiveEditor teditor = mainControl.getActiveView().getActiveEditor();
			if (teditor instanceof TextCursor)
				((TextCursor) teditor).applyPattern(patterninfo);
			return;
		}
		formatState = new CellStyle(mainControl);
		formatState.setFromPattern(patterninfo);
		if (formatState.hasChanges()) {
			mainControl.getEditControl().stopEdit();
			formatState.apply();
			updateFormatState();
			BorderCommand.recordFormat(mainControl, patterninfo);
		}
	}

	/**
	 * Returns the input unchanged for a null pattern or an empty selection. While a TextCursor
	 * edits, it returns the cursor's own PatternInfo instead of filling the given one.
	 */
	private PatternInfo fillBorderData(PatternInfo patterninfo, Vector<CellRange> as) {
		if (patterninfo == null || as.size() < 1)
			return patterninfo;
		if (mainControl.getActiveView() != null && mainControl.getActiveView().isEditing()) {
			if (mainControl.getActiveView().getActiveEditor() instanceof TextCursor)
				return ((TextCursor) (mainControl.getActiveView().getActiveEditor())).getPatternInfo();
		} else {
			collectCellFormats(patterninfo, as);
		}
		return patterninfo;
	}

	/**
	 * Font name, family and size are reset to defaults, and all flags to true, so each walk starts
	 * fresh. Colors, bold and border values are not reset here; init_attr_records replaces them
	 * only when the first style has the matching Set flag.
	 */
	protected void collectCellFormats(PatternInfo patterninfo, Vector<CellRange> as) {
		if (as.size() < 1)
			return;
		Workbook tworkbook = mainControl.getMainFrame().getActivePane().getWorkbook();
		fontName = FontConstants.DEFAULT_FONT_NAME;
		fontFamily = FontConstants.DEFAULT_FONT_FAMILY;
		fontSize = FontConstants.DEFAULT_FONT_SIZE;
		initialized = true;
		fontNameUniform = fontFamilyUniform = lineStyleUniform = fontSizeUniform = colorUniform = true;
		colorIndexUniform = backgroundUniform = boldUniform = italicUniform = underlineUniform = true;
		strikeUniform = topBorderUniform = bottomBorderUniform = leftBorderUniform = true;
		rightBorderUniform = diagonalDownUniform = diagonalUpUniform = true;
		SheetModel tsheet;
		int[] sheetids = tworkbook.getSelectedSheetIds();
		// The same ranges are applied to every selected sheet, visited from the last id to the
		// first, and the recorded state accumulates across sheets.
		for (int k = sheetids.length - 1; k >= 0; k--) {
			tsheet = tworkbook.getSheetById(sheetids[k]);
			collectCellBorderFormats(tworkbook, tsheet, as);
		}
		// Mixed values are written as an empty string, -1 or the mixed setters. Tri-states use 0
		// for off, 2 for on and 1 for mixed, so one bold cell and one plain cell give a bold state
		// of 1.
		patterninfo.setFontName(fontNameUniform ? fontName : "");
		patterninfo.setFontFamily(fontFamilyUniform ? fontFamily : "");
		patterninfo.setLineStyle(lineStyleUniform ? (byte) lineStyle : (byte) -1);
		patterninfo.setFontSize(fontSizeUniform ? fontSize : -1F);
		if (colorUniform)
			patterninfo.setTextColor(textColor);
		else
			patterninfo.setTextColorMixed(true);
		patterninfo.setColorIndex(colorIndexUniform ? colorIndex : -1);
		if (backgroundUniform)
			patterninfo.setBackgroundColor(backgroundColor);
		else
			patterninfo.setBackgroundColorMixed(true);
		patterninfo.setBoldState(boldUniform ? (byte) (bold ? 2 : 0) : (byte) 1);
		// Italic is written as 0 whenever bold is mixed, whatever the italic flag says. Strike
		// follows the same rule with underline.
		patterninfo.setItalicState(!boldUniform ? (byte) 0
				: italicUniform ? (byte) (italic ? 2 : 0) : (byte) 1);
		patterninfo.setUnderlineState(underlineUniform ? (byte) (underline ? 2 : 0) : (byte) 1);
		patterninfo.setStrikeState(!underlineUniform ? (byte) 0
				: strikeUniform ? (byte) (strike ? 2 : 0) : (byte) 1);
		patterninfo.setTopBorderState(topBorderUniform ? (byte) (topBorder ? 2 : 0) : (byte) 1);
		patterninfo.setBottomBorderState(bottomBorderUniform ? (byte) (bottomBorder ? 2 : 0) : (byte) 1);
		patterninfo.setLeftBorderState(leftBorderUniform ? (byte) (leftBorder ? 2 : 0) : (byte) 1);
		patterninfo.setRightBorderState(rightBorderUniform ? (byte) (rightBorder ? 2 : 0) : (byte) 1);
		patterninfo.setDiagonalDownState(diagonalDownUniform ? (byte) (diagonalDown ? 2 : 0) : (byte) 1);
		patterninfo.setDiagonalUpState(diagonalUpUniform ? (byte) (diagonalUp ? 2 : 0) : (byte) 1);
		// These are written from the seeded values even when the matching attribute is mixed.
		patterninfo.setStyleName(styleName);
		patterninfo.setDefaultFontSize(fontSize);
		patterninfo.setDefaultLineStyle((byte) lineStyle);
	}

	/**
	 * Font name, family and size are copied unconditionally, and every other attribute only when
	 * its Set flag is on. fontStyle bit 1 means bold and bit 2 italic. decoration bit 1 means
	 * underline and bit 2 strike. borderFlags bits 1, 2, 4 and 8 mean top, bottom, left and right.
	 * diagonalFlags bit 1 means up and bit 2 down.
	 */
	private void init_attr_records(CellStyle cellstyle) {
		if (cellstyle == null)
			return;
		fontName = cellstyle.fontName;
		fontFamily = cellstyle.fontFamily;
		styleName = cellstyle.styleName;
		if (cellstyle.lineStyleSet)
			lineStyle = cellstyle.lineStyle;
		fontSize = cellstyle.fontSize;
		if (cellstyle.textColorSet)
			textColor = cellstyle.textColor;
		if (cellstyle.colorIndexSet)
			colorIndex = cellstyle.colorIndex;
		if (cellstyle.backgroundColorSet)
			backgroundColor = cellstyle.backgroundColor;
		if (cellstyle.fontStyleSet) {
			bold = (cellstyle.fontStyle & 1) != 0;
			italic = (cellstyle.fontStyle & 2) != 0;
		}
		if (cellstyle.decorationSet) {
			underline = (cellstyle.decoration & 1) != 0;
			strike = (cellstyle.decoration & 2) != 0;
		}
		if (cellstyle.borderFlagsSet) {
			topBorder = (cellstyle.borderFlags & 1) != 0;
			bottomBorder = (cellstyle.borderFlags & 2) != 0;
			leftBorder = (cellstyle.borderFlags & 4) != 0;
			rightBorder = (cellstyle.borderFlags & 8) != 0;
		}
		if (cellstyle.diagonalFlagsSet) {
			diagonalDown = (cellstyle.diagonalFlags & 2) != 0;
			diagonalUp = (cellstyle.diagonalFlags & 1) != 0;
		}
	}

	/**
	 * The style id of each cell is resolved in this order: the cell's own id, then the row style,
	 * then the column style from aint, then the sheet default. An id below 1 only marks inherited,
	 * and the workbook default is then merged once after all ranges.
	 */
	private void collectCellBorderFormats(Workbook tworkbook, SheetModel tsheet, Vector<CellRange> as) {
		TextAttrReader cx = ValueUtil.getTextAttrReader(tsheet);
		FormulaCell tformulacell;
		// 上一次合并的样式号
		int formatcache = -1;
		int styleid = -1;
		// 是否有单元格使用默认样式
		boolean inherited = false;
		int defaultStyleid = tsheet.getDefaultStyleId();
		// The upper row bound is clamped to the last used row, but never below the start row. For
		// rows 50 to 1048575 with a last row of 20, the bound becomes 50, and row 50 is still
		// visited.
		int i = tsheet.getLastRow();
		int j = as.size();
		for (int k = 0; k < j; k++) {
			CellRange trec = as.get(k);
			// As used below, maxrow holds the start row, maxcol the end row, firstrow the start
			// column and firstcol the end column.
			int maxrow = trec.getStartRow();
			int maxcol = trec.getEndRow();
			int firstrow = trec.getStartColumn();
			int firstcol = trec.getEndColumn();
			if (maxcol > i) {
				maxcol = i;
				if (maxcol < maxrow)
					maxcol = maxrow;
			}
			// 列格式.
			int[] aint = (int[]) null;
			// Columns are scanned from the end column down. The array is allocated at the first
			// styled column found, sized so that every lower column fits. For columns 2 to 5 with
			// only column 3 styled, aint becomes int[4] and receives entries 3 and 2, so len is 4.
			for (int col = firstcol; col >= firstrow; col--) {
				int col_style = tsheet.getStyleId(-1, col);
				if (col_style >= 1 && aint == null)
					aint = new int[col + 1];
				if (aint != null)
					aint[col] = col_style;
			}

			int len = aint == null ? 0 : aint.length;

			for (int row = maxrow; row <= maxcol; row++) {
				// len_temp is the last column index present in the row. When the row ends before
				// the range, the style at the row's end column is merged once for the empty tail,
				// and len_temp is stretched over the styled columns. It is then capped at the end
				// column.
				int len_temp = tsheet.getColumnCount(row) - 1;
				if (len_temp < firstrow || len_temp < firstcol) {
					merge_attr_records(tsheet.getCellStyle(row, firstcol));
					if (len_temp < len)
						len_temp = len - 1;
				}
				if (len_temp > firstcol)
					len_temp = firstcol;
				Object obj;
				int row_style = tsheet.getStyleId(row, -1);
				for (int col = firstrow; col <= len_temp; col++) {
					CellData tcelldata = tsheet.getCellData(row, col);
					if (tcelldata != null) {
						styleid = tcelldata.getStyleId();
						obj = tcelldata.getValue();
					} else {
						styleid = -1;
						obj = null;
					}
					if (styleid == -1)
						styleid = row_style;
					if (styleid == -1 && col < len)
						styleid = aint[col];
					if (styleid == -1)
						styleid = defaultStyleid;
					// Ids below 1 stand for the default style and are merged only once, after the
					// walk.
					if (styleid < 1) {
						inherited = true;
					} else if (styleid != formatcache) {
						merge_attr_records(tsheet.getCellStyle(row, col));
						formatcache = styleid;
					}
					// For formula cells, the text runs inside the formula are also compared
					// through the sheet's text attribute reader.
					if (obj instanceof FormulaCell) {
						tformulacell = (FormulaCell) obj;
						ArrayList arraylist = TextOps.getTextRefs(tsheet, tformulacell);
						form_attr_records(cx, arraylist);
					}
				}

			}

		}

		// The user default style is preferred over the workbook default when one is set.
		if (inherited) {
			if (tworkbook.getUserDefaultStyle() != null)
				merge_attr_records(tworkbook.getUserDefaultStyle());
			else
				merge_attr_records(tworkbook.getDefaultStyle());
		}
	}

	/**
	 * Compares every attribute with the recorded value and clears the flag on a difference. No
	 * flag is ever set back to true here.
	 */
	private void merge_attr_records(CellStyle cellstyle) {
		if (initialized) {
			init_attr_records(cellstyle);
			initialized = false;
			return;
		}
		if (cellstyle == null)
			return;
		if (fontNameUniform && !fontName.equals(cellstyle.fontName))
			fontNameUniform = false;
		if (fontFamilyUniform && !fontFamily.equals(cellstyle.fontFamily))
			fontFamilyUniform = false;
		if (lineStyleUniform && lineStyle != cellstyle.lineStyle)
			lineStyleUniform = false;
		if (fontSizeUniform && fontSize != cellstyle.fontSize)
			fontSizeUniform = false;
		// Two null colors count as equal, while null against a non-null color counts as a
		// difference.
		if (colorUniform
				&& (textColor != null && !textColor.equals(cellstyle.textColor) || textColor == null
						&& cellstyle.textColor != null))
			colorUniform = false;
		if (colorIndexUniform && colorIndex != cellstyle.colorIndex)
			colorIndexUniform = false;
		// Background is reported mixed whenever either color index is below 1, before the colors
		// themselves are compared. For example, a recorded index of 0 always makes it mixed.
		if (colorIndex < 1 || cellstyle.colorIndex < 1)
			backgroundUniform = false;
		if (backgroundUniform
				&& (backgroundColor != null && !backgroundColor.equals(cellstyle.backgroundColor) || backgroundColor == null
						&& cellstyle.backgroundColor != null))
			backgroundUniform = false;
		if (boldUniform
				&& bold != ((cellstyle.fontStyle & 1) != 0))
			boldUniform = false;
		if (italicUniform
				&& italic != ((cellstyle.fontStyle & 2) != 0))
			italicUniform = false;
		if (underlineUniform
				&& underline != ((cellstyle.decoration & 1) != 0))
			underlineUniform = false;
		if (strikeUniform
				&& strike != ((cellstyle.decoration & 2) != 0))
			strikeUniform = false;
		if (topBorderUniform
				&& topBorder != ((cellstyle.borderFlags & 1) != 0))
			topBorderUniform = false;
		if (bottomBorderUniform
				&& bottomBorder != ((cellstyle.borderFlags & 2) != 0))
			bottomBorderUniform = false;
		if (leftBorderUniform
				&& leftBorder != ((cellstyle.borderFlags & 4) != 0))
			leftBorderUniform = false;
		if (rightBorderUniform
				&& rightBorder != ((cellstyle.borderFlags & 8) != 0))
			rightBorderUniform = false;
		if (diagonalDownUniform && diagonalDown != ((cellstyle.diagonalFlags & 2) != 0))
			diagonalDownUniform = false;
		if (diagonalUpUniform && diagonalUp != ((cellstyle.diagonalFlags & 1) != 0))
			diagonalUpUniform = false;
	}

	/**
	 * Applies the same comparisons as merge_attr_records, but reads the values through the reader
	 * for the first TextRef in the list only. A null list changes nothing.
	 */
	private void form_attr_records(TextAttrReader reader, ArrayList arraylist) {
		if (arraylist == null)
			return;
		TextRef tsheetrid = (TextRef) arraylist.get(0);
		if (fontNameUniform && !fontName.equals(reader.getFontName(tsheetrid)))
			fontNameUniform = false;
		if (fontFamilyUniform && !fontFamily.equals(reader.getFontFamily(tsheetrid)))
			fontFamilyUniform = false;
		if (lineStyleUniform && lineStyle != reader.getLineStyle(tsheetrid))
			lineStyleUniform = false;
		if (fontSizeUniform && fontSize != reader.getFontSize(tsheetrid))
			fontSizeUniform = false;
		Color color = reader.getTextColor(tsheetrid);
		if (colorUniform
				&& (textColor != null && !textColor.equals(color) || textColor == null
						&& color != null))
			colorUniform = false;
		int i = reader.getColorIndex(tsheetrid);
		if (colorIndexUniform && colorIndex != i)
			colorIndexUniform = false;
		Color color1 = reader.getBackgroundColor(tsheetrid);
		// The non-short-circuit | evaluates both sides, and the result matches the rule in
		// merge_attr_records.
		if ((colorIndex < 1) | (i < 1))
			backgroundUniform = false;
		if (backgroundUniform
				&& (backgroundColor != null && !backgroundColor.equals(color1) || backgroundColor == null
						&& color1 != null))
			backgroundUniform = false;
		if (boldUniform
				&& bold != ((reader.getFontStyle(tsheetrid) & 1) != 0))
			boldUniform = false;
		if (italicUniform
				&& italic != ((reader.getFontStyle(tsheetrid) & 2) != 0))
			italicUniform = false;
		if (underlineUniform
				&& underline != ((reader.getDecoration(tsheetrid) & 1) != 0))
			underlineUniform = false;
		if (strikeUniform
				&& strike != ((reader.getDecoration(tsheetrid) & 2) != 0))
			strikeUniform = false;
		if (topBorderUniform && topBorder != reader.isTopBorder(tsheetrid))
			topBorderUniform = false;
		if (bottomBorderUniform && bottomBorder != reader.isBottomBorder(tsheetrid))
			bottomBorderUniform = false;
		if (leftBorderUniform && leftBorder != reader.isLeftBorder(tsheetrid))
			leftBorderUniform = false;
		if (rightBorderUniform && rightBorder != reader.isRightBorder(tsheetrid))
			rightBorderUniform = false;
		if (diagonalDownUniform
				&& diagonalDown != ((reader.getDiagonalFlags(tsheetrid) & 2) != 0))
			diagonalDownUniform = false;
		if (diagonalUpUniform && diagonalUp != ((reader.getDiagonalFlags(tsheetrid) & 1) != 0))
			diagonalUpUniform = false;
	}

	/**
	 * Shows the style that was just applied on the active view's format bar.
	 */
	private void updateFormatState() {
		mainControl.getActiveView().getFormatBar().setCellStyle(formatState);
	}

	public Object handleCommand(Object param, int sheetid, int flag) {
		// Only a PatternInfo with flag equal to 0 is applied. The result is always null.
		if (param instanceof PatternInfo && flag == 0)
			applyBorderData((PatternInfo) param);
		return null;
	}

}
