/*
 * Turns tab- and newline-separated text into cell values on one table of a sheet and returns the
 * edits as an undoable change list. paste and pasteWithOption look up the table, send a share
 * message carrying the text, and hand off to buildPaste. buildPaste splits the text into a vector
 * of lines, each a vector of fields, checks merged areas and the target rectangle through
 * checkPasteRange, then writes each cell through applyCell. Each line of text fills the next
 * column index from the start column, and each field of a line fills the next row index from the
 * start row. The static bounds and overlays are overwritten by every buildPaste call, and bounds
 * is read back afterwards through getBounds.
 */
package app.sheet.edit.paste;

import app.clip.paste.PasteHandler;
import app.persist.ShareMessages;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import app.hyperlink.LinkUtil;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.mark.LineBreakMark;
import app.style.CellStyle;
import app.cell.IndexedRange;
import app.model.object.ObjectValue;
import app.model.sheet.CellAttributes;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.undo.Edit;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RangeOps;
import emo.ss1.command.ConversionCommand;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.util.Vector;

public class CellPasteTask {
	private int sheetIndex;
    private int tableIndex;
	private int column;
	private int row;
	private String text;
	private String label;
	/**
	 * Last column and last row written by the latest buildPaste that got past its checks; null
	 * after an empty or rejected paste.
	 */
	private static int[] bounds;
	private static int TAB_CHAR = 9;
	private static int NEWLINE_CHAR = 10;

	public static int[] getBounds() {
		return bounds;
	}

    /**
     * The parameter i is stored as the start row; nothing is parsed until paste or pasteWithOption
     * runs.
     */
    public CellPasteTask(int sheetIndex, int tableIndex, int column, int i, String text, String label) {
        this.sheetIndex = sheetIndex;
        this.tableIndex = tableIndex;
        this.column = column;
        this.row = i;
        this.text = text;
        this.label = label;
    }

    /**
     * Always asks buildPaste to embed the change with its undo label; pasteWithOption lets the
     * caller choose instead.
     */
    public Change paste(AppContext context){
    	SheetModel sheetModel = context.getDocument().getSheet(sheetIndex).getTables()
    			.getTable(tableIndex);
    	ShareMessages.sendIntMessage(sheetModel.getWorkbook(), String.valueOf('G'),
    			sheetModel.getWorkbook().getShareId(), sheetModel.getWorkbook().getShareUser(), text, null);
        return buildPaste(sheetModel, column, row, text, true, label);
    }

    public Change pasteWithOption(AppContext context, boolean embedCellStr){
    	SheetModel sheetModel = context.getDocument().getSheet(sheetIndex).getTables()
    			.getTable(tableIndex);
    	ShareMessages.sendIntMessage(sheetModel.getWorkbook(), String.valueOf('G'),
    			sheetModel.getWorkbook().getShareId(), sheetModel.getWorkbook().getShareUser(), text, null);
    	return buildPaste(sheetModel, column, row, text, embedCellStr, label);
    }

    public static Change buildPaste(SheetModel sheetModel, int column, int row, String text, boolean embedCellStr, String label) {

    	// Reset before anything else so every early return leaves getBounds returning null.
    	bounds = null;
        if (text == null || text.length() == 0) {
			return null;
		}
        int fieldCount = 0;
        int limitRow = 0;
        int maxCol = 0;
        int initCol = 0;
        String field = null;
        Vector v = null;
        Vector rowValues = null;
        if (text != null) {
            int len = text.length();
            Workbook workbook = sheetModel.getWorkbook();
            ChangeList clist = new ChangeList();
            overlays = sheetModel.getMergedAreas();
            // One trailing newline is dropped so it does not create an empty extra line: "a\tb\n"
            // is parsed as "a\tb".
            if (text.charAt(len - 1) == NEWLINE_CHAR) {
                text = text.substring(0, len - 1);
                len--;
            }
            boolean quotedBreak = false;
            fieldCount = 0;
            limitRow = row;
            initCol = column;
            int k = 0;
            maxCol = 0;
            int start = 0;
            int msc = 0;

            copyFormat(workbook.getDefaultStyle(), workbook).merge(copyFormat(workbook.getCurrentStyle(),workbook));

            boolean startsWithQuote = false;
            // inQuote is 1 while a quoted field spans a line break; the next field is then joined
            // onto field from start - 1, so the newline itself stays in the value.
            int inQuote = 0;
            for (int j = 0; j < len; j++) {
                char ch = text.charAt(j);
            	boolean newLine = false;
        		boolean nextColumn = false;
                // Ordinary characters are skipped until the final one; only a separator or the
                // last character of the text closes a field.
                if (ch != TAB_CHAR && ch != NEWLINE_CHAR) {
                    if (j < len - 1) {
                        continue;
                    }
                    // the text ends without a separator: the rest is the last field
                    fieldCount++;
                    field = inQuote != 0 ? field.concat(text.substring(start - 1, len))
                            : text.substring(start, len);
                    if (field.charAt(0) == '"') {
                        field = field.substring(1, field.length() > 1
                                && field.charAt(field.length() - 1) == '"' ? field.length() - 1 : field.length());
                    }
                    nextColumn = true;
                    if (rowValues == null) {
                        v = new Vector();
                        rowValues = new Vector();
                    }
                    // The line vector itself, not a clone, goes into v here because no further
                    // field follows.
                    rowValues.add(field);
                    v.add(rowValues);
                    maxCol = maxCol < rowValues.size() - 1 ? rowValues.size() - 1 : maxCol;
                } else {
                    fieldCount++;
                    field = inQuote != 0 ? field.concat(text.substring(start - 1, j))
                            : text.substring(start, j);
                    
                    start = j + 1;
                    msc = field.length();
                    if (msc > 0) {
                        // a field opened by a quote keeps line breaks until the closing quote
                        startsWithQuote = field.charAt(0) == '"' && ch == NEWLINE_CHAR;
                        inQuote = startsWithQuote ? (field.charAt(msc - 1) == '"' && msc != 1 ? 0
                                : 1) : 0;
                        // For example the field "\"x" ended by a newline starts with a quote but
                        // does not end with one, so it stays open and parsing continues; a lone
                        // quote also stays open because msc is 1.
                        if (inQuote != 0) {
                            // quotedBreak marks the whole paste, so applyCell turns on wrap text
                            // for every cell it writes.
                            quotedBreak = true;
							continue;
                        }
                    }
                    newLine = inQuote == 0 && ch == NEWLINE_CHAR;
                    nextColumn = ch == TAB_CHAR;
                    if (msc > 0) {
                        startsWithQuote = field.charAt(0) == '"';
                        int fieldLength = field.length();
                        // One leading and one trailing quote are stripped: "\"ab\"" becomes "ab".
                        int end = field.charAt(fieldLength - 1) == '"' ? fieldLength - 1 : fieldLength;
                        if (startsWithQuote || end != msc - 1) {
    						field = field.substring(startsWithQuote ? 1 : 0, end);
						}
                    }
					// A newline or the last character closes the line: the field is added and a
					// clone is stored in v, so clearing rowValues afterwards leaves the stored
					// line intact.
					if (newLine || j == len - 1) {
						if (rowValues == null) {
							v = new Vector();
							rowValues = new Vector();
						}
						rowValues.add(field);
						v.add(rowValues.clone());
						// maxCol keeps the largest field index of any line, which is the row span
						// minus one.
						maxCol = maxCol < rowValues.size() - 1 ? rowValues.size() - 1 : maxCol;
						rowValues.clear();
					} else if (nextColumn) {
						if (rowValues == null) {
							v = new Vector();
							rowValues = new Vector();
						}
						rowValues.add(field);
					}
                }
                // A newline moves to the next column and returns to limitRow; a tab moves to the
                // next row, so "a\tb\nc" fills two fields in the first line and one in the second.
                column = newLine ? column + 1 : column;
                row = newLine ? limitRow : nextColumn ? row + 1 : row;
            	startsWithQuote = false;
            }
            // k becomes the last column index: three lines starting at column 2 give k = 4.
            if (v != null) {
                len = v.size();
                k = initCol + len - 1;
            } else {
                k = initCol;
            }
            // len is reused as the last row: start row 5 with a widest line of four fields gives 5
            // + 3 = 8.
            len = limitRow + maxCol;

            int loop = k - initCol;
            // Only pastes spanning more than one column index unmerge merged areas and reach the
            // size prompt.
            if (loop > 0) {
            	boolean isOverlapped = false;
            	if (overlays != null) {
	            	int n = overlays.size();
        			for (int m = 0; m < n; m++) {
        				isOverlapped = ((CellRange) overlays.get(m)).intersects(
        						initCol, limitRow, k, len);
        				if (isOverlapped) {
        					break;
        				}
        			}
            	}
            	Change change = RangeOps.unmergeRange(sheetModel, initCol, limitRow,
            			k, len, false);
            	// If a merged area intersects the target and unmerging produced no change, a
            	// warning is shown and nothing is pasted.
            	if (isOverlapped && change == null) {
            		MessageBox.show("w10005");
            		return null;
            	} else {
            		clist.add(change);
            	}
                // loop becomes the cell count: columns 2 to 4 and rows 5 to 8 give 3 * 4 = 12;
                // above 500000 the user is asked, and any reply other than 0 cancels.
                loop = (k - initCol + 1) * (len - limitRow + 1);
                if (loop > 500000 && MessageBox.show("w20493") != 0) {
                    return null;
                }
            }
            String errCode = checkPasteRange(sheetModel, initCol, limitRow,
            		k - initCol + 1, len - limitRow + 1);
            // w20060 comes back when the rectangle runs past the column or row limit; it only
            // warns, a reply of 2 cancels, otherwise the paste continues and out-of-limit cells
            // are skipped below.
            if ("w20060".equals(errCode)) {
            	if (MessageBox.show(errCode) == 2) {
            		return null;
            	}
            } else if (errCode != "CORRECT") {
            	MessageBox.show(errCode);
            	return null;
            }
            // canInputAll decides whether applyCell records a revision for each cell: clip mode in
            // a shared workbook, change tracking otherwise.
            boolean canInputAll;
            if (workbook.getShareManager().isShared()) {
            	canInputAll = PasteHandler.isInClipMode();
            } else {
                canInputAll = DoorLayoutUtil.isTrackingChanges(workbook);
            }
            if (v != null) {
                int size = v.size();
                // The conversion command covers the whole rectangle and is queued before any cell
                // edit.
                clist.add(new ConversionCommand(sheetModel, initCol,
                		limitRow, initCol + size - 1, len));
                // Columns and rows are written from last to first; indexes past 1048575 or 16383
                // are skipped one by one rather than ending the loop.
                for (int j = size - 1; j >= 0; j--) {
                    column = initCol + j;
                    if (column > 1048575) {
                    	continue;
                    }
                    rowValues = (Vector) v.get(j);
                    if (rowValues == null) {
                        continue;
                    }
                    int valueCount = rowValues.size();
                        for (int k2 = len - limitRow; k2 >= 0; k2--) {
                            row = limitRow + k2;
                            if (row > 16383) {
                            	continue;
                            }
                            Object value = null;
                            // A line shorter than the widest gets empty strings for its missing
                            // rows, so older values in the rectangle are overwritten.
                            if (valueCount < k2 + 1) {
								value = "";
							} else if (workbook.isTextFormat(sheetModel, column, row)) {
								value = rowValues.get(k2);
							} else {
								value = PasteHandler.parseCellInput((String) rowValues.get(k2), sheetModel, column, row);
							}
                            // A LineBreakMark value gets blue font and a blue single underline on
                            // top of the cell's existing style before the value is written.
                            if (value instanceof LineBreakMark) {
                            	CellStyle newStyle = sheetModel.getStyle(column, row, 0x100000);
                            	if (newStyle == null) {
                            		newStyle = new CellStyle(sheetModel);
                            	}
                            	newStyle.hasFontColor = true;
                            	newStyle.fontColor = Color.blue;
                            	newStyle.hasUnderline = true;
                            	newStyle.underlineType = 1;
                            	newStyle.hasUnderlineColor = true;
                            	newStyle.underlineColor = Color.blue;
                                clist.add(sheetModel.setCellStyle(column, row, newStyle, 0));
                            }
                            clist.add(applyCell(workbook, sheetModel, column,
                            		row, value, quotedBreak, canInputAll));
                        }
                }
                // Row heights are readjusted over the pasted column index range, clamped to the
                // limit.
                clist.add(sheetModel.adjustRowHeights(Math.min(initCol, 1048575),
                		Math.min(initCol + size - 1, 1048575)));
            }
            if (v != null) {
                v.clear();
                v = null;
            }
            // The end row and columns are clamped so the link refresh, recalculation and bounds
            // stay inside the sheet limits.
            maxCol = Math.min(limitRow + maxCol, 16383);
            column = Math.min(column, 1048575);
            int firstCol = Math.min(initCol, 1048575);
            k = Math.min(k, 1048575);
            limitRow = Math.min(limitRow, 16383);
            maxCol = Math.min(maxCol, 16383);
            clist.end();
            // When embedding is asked for, the finished list is embedded under a fixed undo label
            // and the table is flagged.
            if (embedCellStr) {
            	EmbedSSUtil.embedCell(clist, workbook, "\u7c98\u8d34");
            	sheetModel.addChangeFlag(0x1000000L);
            }
            LinkUtil.refreshLinksInRange(firstCol, limitRow, k - firstCol + 1, maxCol - limitRow + 1, sheetModel);
            RecalcEngine.recalcRange(workbook, sheetModel, firstCol, limitRow, k, maxCol);
            bounds = new int[] {k, maxCol};
            return clist;
        }
        return null;
    }

    /**
     * Returns "CORRECT" or the first warning code found, checked in this order: door clipping
     * fails (w10013), window clipping fails (w10203), an array formula overlaps (w11392), the end
     * passes the limits (w20060), a cell holds an IndexedRange (w10505). DoorManager is marked
     * valid only when both clip checks pass.
     */
    public static String checkPasteRange(SheetModel sheetModel, int startCol,
            int startRow, int colLength, int rowLength) {
		String wn_name = sheetModel.getWorkbook().getWindowName();
		// Pending door state is cleared before each check.
		DoorManager.clearPending();
		
		if (!DoorManager.clipDoorsForMove(sheetModel.getDocument().getAppContext(), wn_name, 
				sheetModel.getSheetId(), startCol, startRow, 
				startCol + colLength - 1, startRow + rowLength - 1)) {
			DoorManager.setValid(false);
			return "w10013";
		}
		if (!DoorManager.clipWindowsInRect(sheetModel.getDocument().getAppContext(), wn_name, 
				sheetModel.getSheetId(), startCol, startRow, 
				startCol + colLength - 1, startRow + rowLength - 1)) {
			DoorManager.setValid(false);
			return "w10203";
		}
		DoorManager.setValid(true);
		
		if (sheetModel.getWorkbook().intersectsArrayFormula(sheetModel, startCol, startRow,
                colLength, rowLength)) {
            return "w11392";
        }
        // The IndexedRange scan runs from the paste origin to the paste end.
        int maxDataCol = startCol + colLength - 1;
        int maxDataRow = startRow +
                rowLength - 1;
        if (maxDataCol > 1048575 || maxDataRow > 16383) {
            return "w20060";
        }
        // Scanned from bottom right to top left; the first IndexedRange found ends the scan.
        for (int row = maxDataRow; row >= startRow; row--) {
            for (int col = maxDataCol; col >= startCol; col--) {
                if (sheetModel.getCellValue(col, row) instanceof IndexedRange) {
                    return "w10505";
                }
            }
        }
        return "CORRECT";
    }

    /**
     * Writes one value with its style; returns a one-entry change list when a revision is recorded
     * and null otherwise, and buildPaste adds the result to its list either way.
     */
    private static Change applyCell(Workbook workbook, SheetModel sheetModel,
            int col, int row, Object value, boolean fromMicroSoft,
            boolean canInputBecauseProtected) {
        ChangeList change = null;

        CellStyle copy = sheetModel.getCellStyle(col, row);
        // fromMicroSoft carries quotedBreak: cells from a paste with quoted line breaks get wrap
        // text, with a new pool style when the cell had none.
        if (fromMicroSoft) {
            if (copy == null) {
                copy = new CellStyle(workbook.getStylePool());
            }
            copy.hasWrapText = true;
            copy.wrapText = true;
        }
        Object oldValue = sheetModel.getCellValue(col, row);
        // An object value in the old cell is removed from the object manager before the cell is
        // overwritten.
        if (oldValue instanceof ObjectValue) {
            sheetModel.getObjectManager().removeObject(sheetModel,
                    (ObjectValue) oldValue);
        }

        if (value == null) {
            CellStyler.applyStyleToRange(workbook, sheetModel, col, row, col, row, copy,
                    3072);
            sheetModel.setCellValue(col, row, value);
        } else {
            // In embed mode 1, formulas are switched to mode 0 before being stored.
            if (value instanceof Formula) {
            	if (EmbedSSUtil.getCurrentMode() == 1) {
                	((Formula)value).setMode(new Integer(0));
            	}
            }
            CellStyle lockStyle = FormulaEvaluator.getResultCache(sheetModel);
            // The lock style is used alone when the cell had no style; otherwise it is merged into
            // a clone of the cell's style.
            if (copy == null) {
                copy = lockStyle;
            } else {
                copy = (CellStyle) copy.clone();
                copy.merge(lockStyle);
            }
            CellStyler.applyStyleToRange(workbook, sheetModel, col, row, col, row, copy,
                    3072);
            sheetModel.setCellValue(col, row, value);
        }
        // Records the old and new value as a revision attribute on the cell, then wraps the
        // running edit count in a VerticalSliceAction and resets the count and the warned flag for
        // the next edit.
        if (canInputBecauseProtected) {
            sheetModel.setCellAttribute(col, row,
                    16249,
                    RevisionTracker.recordCellEditCounted(workbook,
                            ClassLoaderUtil.createInstance(
                                    "b.a2.j.m.q",
                                    "\u4fee\u8ba2\u5355\u5143\u683c", sheetModel.getSheetId(),
                                    oldValue, value, col, row, workbook)));
            change = new ChangeList();
            change.add(new VerticalSliceAction(workbook,
                                    RevisionTracker.editCount));

            RevisionTracker.editCount = 0;
            RevisionTracker.limitWarned = false;

        }
        if (change != null) {
            change.end();
        }
        return change;
    }


    /**
     * Returns a new style from the workbook's pool holding the font and character fields of copy;
     * a null copy gives the new pool style unchanged.
     */
    public static CellStyle copyFormat(CellStyle copy, Workbook workBook) {
        CellStyle base = new CellStyle(workBook.getStylePool());
        if (copy == null) {
            return base;
        }
        // Fields are read from a clone of copy.
        CellStyle source = (CellStyle) copy.clone();

        base.hasFontName = source.hasFontName;
        base.fontName = source.fontName;
        base.fontStyle = source.fontStyle;
        base.hasFontSize = source.hasFontSize;
        base.hasBold = source.hasBold;
        base.hasItalic = source.hasItalic;
        base.hasStrikethrough = source.hasStrikethrough;
        base.fontSize = source.fontSize;
        base.bold = source.bold;
        base.italic = source.italic;
        base.charSpacing = source.charSpacing;
        base.charScale = source.charScale;
        base.strikethrough = source.strikethrough;
        base.hidden = source.hidden;
        base.emphasis = source.emphasis;
        base.hasFontColor = source.hasFontColor;
        base.fontColor = source.fontColor;
        base.hasUnderline = source.hasUnderline;
        base.underlineType = source.underlineType;
        base.hasUnderlineColor = source.hasUnderlineColor;
        base.underlineColor = source.underlineColor;
        base.hasSuperscript = source.hasSuperscript;
        base.superscript = source.superscript;
        base.hasSubscript = source.hasSubscript;
        base.subscript = source.subscript;
        base.shadow = source.shadow;
        base.outline = source.outline;
        base.hasSmallCaps = source.hasSmallCaps;
        base.smallCaps = source.smallCaps;
        base.hasAllCaps = source.hasAllCaps;
        base.allCaps = source.allCaps;
        base.emboss = source.emboss;
        base.engrave = source.engrave;
        base.doubleStrikethrough = source.doubleStrikethrough;
        return base;
    }

    /**
     * Merged areas of the table being pasted into, reloaded by each buildPaste call before the
     * overlap check.
     */
    private static Vector overlays;

}
