/*
 * Applies font, alignment, number-format, fill and named-style changes to the object being edited
 * or to the selected cells of a workbook. Public setters first check whether the view is editing
 * an object, and if so send the change to a TextCursor, a chart's text view or ChartFactory.
 * Otherwise a create or build method fills a fresh CellStyle, raising the Set flag of each
 * attribute it fills, hands it to a Workbook or CellStyler call and returns the Change. The setter
 * registers that Change through EmbedSSUtil.fireUndoableEdit with a label and reports the value
 * through a BorderCommand record call. Instance methods read everything through the view field, so
 * a view must be set first.
 */
package app.sheet.format.conditional;

import app.persist.ShareMessages;
import app.ss.util.EmbedSSUtil;
import app.common.numberformat.FormatStringUtil;
import app.util.format.NumberFormatter;
import emo.doors.value.CellValue;
import app.format.FormatUtil;
import app.command.BorderCommand;
import app.model.sheet.ActiveEditor;
import app.conditional.PictureInserter;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.text.view.DocumentView;
import app.sheet.layout.TextOps;
import app.sheet.text.edit.TextCursor;
import app.input.SheetView;
import app.style.CellStyle;
import app.style.font.FontUtil;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditor;
import emo.chart.control.ChartFactory;
import emo.commonkit.font.FontDescriptor;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.ebeans.EComboItem;
import emo.ss.dialog.format.FormatDialogHelper;
import emo.ss1.command.ConversionCommand;
import emo.ss1.edit.RangeStyleUndo;
import emo.ss1.edit.RowHeightUndo;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.util.Vector;

/**
 * Instances are not bound to one workbook; each call reads the workbook, sheets and selection from
 * view at that moment, so one instance follows whatever the view currently shows.
 */
public class FillTask {
	/**
	 * Source of the workbook, active editor and main control for every instance method; it is null
	 * after the no-argument constructor until setHost is called.
	 */
	private SheetView view;
	/**
	 * Ascending list of the 25 standard sizes from 1 to 72 that nearestFontSize binary-searches;
	 * the search depends on this order, and the two ends are the sizes nearestFontSize returns
	 * unchanged on an exact hit.
	 */
	private double[] fontSizes = { 1.0D, 2.0D, 3.0D, 4.0D, 5.0D, 5.5D, 6.5D, 7.5D, 8.0D, 9.0D, 10.0D, 10.5D, 11.0D, 12.0D, 14.0D, 16.0D, 18.0D, 20.0D, 22.0D, 24.0D, 26.0D, 28.0D, 36.0D, 48.0D, 72.0D };
	/**
	 * Refreshed by hasSelection with the workbook's current selection ranges each time a selection
	 * check runs.
	 */
	private Vector selection;
	/**
	 * Scratch style reused by the underline, font-size, border-preset, decimal and text-direction
	 * methods; each of them replaces it before use, so its value only reflects the most recent of
	 * those calls.
	 */
	private CellStyle style;

	/**
	 * Leaves view null, so setHost must be called before any method that reads the view.
	 */
	public FillTask() {
	}

	public FillTask(SheetView view) {
		this.view = view;
	}

	/**
	 * Rebinds the instance to another view; later calls read workbook, editor and selection from
	 * it.
	 */
	public void setHost(SheetView view) {
		this.view = view;
	}

	/**
	 * While an object is being edited, the flag goes to the text cursor, to the chart's text view
	 * when its text is being edited, or to the selected chart element through
	 * ChartFactory.setTextFlag with code 3. A chart whose selected index is below 0 is left alone.
	 * Otherwise the selected cells are changed through createBoldCommand.
	 */
	public void setBold(boolean bold) {
		if(view.isEditingObject()) {
			ActiveEditor editor = view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setBold(bold);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						// A chart in text-editing state can still report no text view; then
						// nothing is changed.
						if(textView == null) {
							return;
						}

						textView.getController().setBold(textView, bold);
					} else {
						ChartFactory.setTextFlag(chart, bold, 3);
					}

				}
			}
		} else {
			Workbook book = view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			// Sheets and ranges are read before this check, but nothing is applied when the
			// selection holds no range.
			if(!this.hasSelection()) {
				return;
			}

			// The cell change runs only when the active sheet has flag bit 4 set or
			// DoorLayoutUtil.canApplyDoors rejects the selection; otherwise the method ends
			// without building a Change or recording anything.
			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createBoldCommand(book, sheets, ranges, bold, 4);
				// The edit is registered first and the value is then recorded through
				// BorderCommand with the workbook's main control.
				EmbedSSUtil.fireUndoableEdit(change, book, "粗体");
				BorderCommand.recordBold(book.getBinder().getMainControl(), bold);
			}
		}

	}

	/**
	 * Builds a style that only raises the font-style part: fontStyleChange is 1 to turn bold on
	 * and 2 to turn it off, and the fresh style's own italic flag is passed back to setFontStyle.
	 * Selector 1 is handed to applyFontAttributes where createItalicCommand passes 2 and the other
	 * font commands pass 0.
	 */
	public Change createBoldCommand(Workbook book, SheetModel[] sheets, Vector ranges, boolean bold, int flags) {
		CellStyle boldStyle = new CellStyle(book.getBinder());
		boldStyle.fontStyleSet = true;
		boldStyle.fontStyleChange = bold?1:2;
		boldStyle.setFontStyle(bold, boldStyle.italic);
		return book.applyFontAttributes(sheets, ranges, boldStyle, 1, flags);
	}

	/**
	 * Same dispatch as setBold, using chart text flag code 4 and createItalicCommand for cells.
	 */
	public void setItalic(boolean italic) {
		if(view.isEditingObject()) {
			ActiveEditor editor = view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setItalic(italic);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setItalic(textView, italic);
					} else {
						ChartFactory.setTextFlag(chart, italic, 4);
					}

				}
			}
		} else {
			Workbook book = view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createItalicCommand(book, sheets, ranges, italic, 4);
				EmbedSSUtil.fireUndoableEdit(change, book, "斜体");
				BorderCommand.recordItalic(book.getBinder().getMainControl(), italic);
			}
		}

	}

	/**
	 * fontStyleChange is 3 for italic on and 4 for italic off; the fresh style's bold flag is
	 * passed back to setFontStyle alongside the requested italic value.
	 */
	public Change createItalicCommand(Workbook book, SheetModel[] sheets, Vector ranges, boolean italic, int flags) {
		CellStyle italicStyle = new CellStyle(book.getBinder());
		italicStyle.fontStyleSet = true;
		italicStyle.fontStyleChange = italic?3:4;
		italicStyle.setFontStyle(italicStyle.bold, italic);
		return book.applyFontAttributes(sheets, ranges, italicStyle, 2, flags);
	}

	/**
	 * Same dispatch as setBold; chart elements outside text editing get the name through
	 * ChartFactory.setTextFont followed by ChartFactory.refreshText.
	 */
	public void setFontName(String fontName) {
		if(view.isEditingObject()) {
			ActiveEditor editor = view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setFontName(fontName);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setFontName(textView, fontName);
					} else {
						ChartFactory.setTextFont(chart, fontName, 1);
						ChartFactory.refreshText(chart);
					}

				}
			}
		} else {
			Workbook book = view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createFontNameCommand(book, sheets, ranges, fontName, 4);
				EmbedSSUtil.fireUndoableEdit(change, book, "字体");
				BorderCommand.recordFontName(book.getBinder().getMainControl(), fontName);
			}
		}

	}

	/**
	 * FontUtil.isAsianFont decides whether the name fills the Asian or the Latin font slot; the
	 * other slot's Set flag stays false. The general fontName is filled in both cases before
	 * syncFont, and selector 0 is passed to applyFontAttributes.
	 */
	public Change createFontNameCommand(Workbook book, SheetModel[] sheets, Vector ranges, String fontName, int flags) {
		boolean asian = FontUtil.isAsianFont(fontName);
		CellStyle fontStyle = new CellStyle(book.getBinder());
		if(asian) {
			fontStyle.asianFontSet = true;
			fontStyle.asianFontName = fontName;
		} else {
			fontStyle.latinFontSet = true;
			fontStyle.latinFontName = fontName;
		}

		fontStyle.fontNameSet = true;
		fontStyle.fontName = fontName;
		fontStyle.syncFont();
		return book.applyFontAttributes(sheets, ranges, fontStyle, 0, flags);
	}

	/**
	 * Static entry that applies a named style to the current selection with flags 4; the resulting
	 * Change, null when the name is null or the user cancels, is registered and the name recorded.
	 */
	public static void applyCellStyle(Workbook book, String styleName) {
		SheetModel[] sheets = book.getSelectedSheets();
		Vector ranges = book.getSelectionRanges();
		int flags = 4;
		Change change = buildCellStyleCommand(book, sheets, ranges, styleName, flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "样式");
		BorderCommand.recordStyle(book.getBinder().getMainControl(), styleName);
	}

	/**
	 * Applies a named style to the selection and may register or redefine that style on the way. A
	 * name not yet in the workbook's style list gets its entry from computeStyleMask and is
	 * applied as is; a known name is checked with isUniformStyle, and the user may redefine it
	 * from the selected cells. The stored or rebuilt style is then merged by part mask and
	 * applied, through applyDefaultStyle for the name isUniformStyle gives to unnamed cells,
	 * otherwise through applyToSelection.
	 */
	public static Change buildCellStyleCommand(Workbook book, SheetModel[] sheets, Vector ranges, String styleName, int flags) {
		// A null name returns null before anything is read.
		if(styleName == null) {
			return null;
		}

		// One slot per part, in the order number format, alignment, font, border, fill,
		// protection, the order of the FormatDialogHelper comparisons below. Both arrays start
		// true and the helpers only lower a slot to false, never raise it.
		boolean[] styleMatches = new boolean[]{true, true, true, true, true, true};
		boolean[] cellMatches = new boolean[]{true, true, true, true, true, true};
		// On a protected sheet the applied style carries no style name and new names are not
		// stored in the workbook.
		boolean protectedSheet = DoorLayoutUtil.isProtectedSheet(book);
		StyleTable styles = book.getStyleTable();
		// high 32 bits hold the part mask, low bits the style index
		long entry = book.getNamedStyle(styleName);
		// An unknown name can yield no style here; a blank CellStyle is then used instead.
		CellStyle namedStyle = book.getStyleTable().getStyle((int)entry);
		Vector styleNames = book.getStyleNames();
		CellStyle newStyle;
		if(namedStyle != null) {
			newStyle = (CellStyle)namedStyle.clone();
		} else {
			newStyle = new CellStyle(book.getBinder());
		}

		if(protectedSheet) {
			newStyle.styleNameSet = false;
			newStyle.styleName = null;
		} else {
			newStyle.styleNameSet = true;
			newStyle.styleName = styleName;
		}

		// A name missing from the style list is stored with the entry from computeStyleMask
		// (unless the sheet is protected) and the cloned style is applied with applyFormat; none
		// of the redefine logic below runs for it.
		if(!styleNames.contains(styleName)) {
			// cellMatches is still all true here and computeStyleMask never writes it, so the mask
			// in this entry is 255.
			long mask = computeStyleMask(book, styleName, styleMatches, cellMatches);
			if(!protectedSheet) {
				book.putNamedStyle(styleName, mask);
			}

			return book.applyFormat(sheets, ranges, newStyle, flags);
		}

		// isUniformStyle is true only when every selected cell already carries this name and some
		// part differs from the named style; only then is the user asked whether to redefine it.
		if(isUniformStyle(book, styleName, styleMatches, cellMatches)) {
			// Answer 2 returns null; answer 0 rebuilds the entry from the selection; any other
			// answer keeps the stored entry and reapplies it.
			int answer = MessageBox.confirm("c60998", styleName, "");
			if(answer == 2) {
				return null;
			}

			if(answer == 0) {
				// Each of the six blocks below keeps or changes one part bit: a set bit is dropped
				// when the cells disagree among themselves on that part, and a clear bit is set
				// when the cells differ from the named style but agree with each other. Example:
				// mask 3 with cells disagreeing on alignment becomes 3 & 29 = 1.
				int partMask = (int)(entry >> 32);
				if((partMask & 1) != 0) {
					if(!cellMatches[0]) {
						partMask &= 30;
					}
				} else if(!styleMatches[0] && cellMatches[0]) {
					partMask |= 1;
				}

				if((partMask & 2) != 0) {
					if(!cellMatches[1]) {
						partMask &= 29;
					}
				} else if(!styleMatches[1] && cellMatches[1]) {
					partMask |= 2;
				}

				if((partMask & 4) != 0) {
					if(!cellMatches[2]) {
						partMask &= 27;
					}
				} else if(!styleMatches[2] && cellMatches[2]) {
					partMask |= 4;
				}

				if((partMask & 8) != 0) {
					if(!cellMatches[3]) {
						partMask &= 23;
					}
				} else if(!styleMatches[3] && cellMatches[3]) {
					partMask |= 8;
				}

				if((partMask & 16) != 0) {
					if(!cellMatches[4]) {
						partMask &= 15;
					}
				} else if(!styleMatches[4] && cellMatches[4]) {
					partMask |= 16;
				}

				if((partMask & 32) != 0) {
					if(!cellMatches[5]) {
						partMask &= 31;
					}
				} else if(!styleMatches[5] && cellMatches[5]) {
					partMask |= 32;
				}

				// The redefined style is read from the top-left cell of the first selection range,
				// added to the style table, and its index joined with the new mask into entry;
				// FormatDialogHelper.registerStyle then receives that style and the name.
				SheetModel activeSheet = book.getActiveSheet();
				CellRange firstRange = (CellRange)ranges.get(0);
				newStyle = activeSheet.getCellStyle(firstRange.getStartRow(), firstRange.getStartColumn());
				entry = (long)partMask << 32 | styles.addStyle(newStyle);
				FormatDialogHelper.registerStyle(book, newStyle, styleName);
			}
		}

		// The six part bits 1, 2, 4, 8, 16 and 32 are passed to mergeStyle in the same order as
		// the slots of the match arrays.
		int parts = (int)(entry >> 32);
		CellStyle merged = FormatDialogHelper.mergeStyle(newStyle, (parts & 1) != 0, (parts & 2) != 0, (parts & 4) != 0, (parts & 8) != 0, (parts & 16) != 0, (parts & 32) != 0);
		// The name compared here is the one isUniformStyle assigns to cells without a style name;
		// for it the selected cells' attributes are cleared and the merged style is handed to
		// applyDefaultStyle rather than to the selection.
		if(styleName.equals("常规")) {
			ChangeList changes = null;
			// A ChangeList is only collected when flags has bit 4; without it the attributes are
			// still changed but null is returned.
			if((flags & 4) != 0) {
				changes = new ChangeList();
			}

			// partFlags marks the parts the merged style defines, using the same bit values as the
			// part mask (number format 1, alignment 2, font 4, border 8, fill 16, protection 32);
			// 64 is added unconditionally to form clearFlags for CellStyler.clearAttribute.
			byte partFlags = 0;
			if(merged.numberFormatSet) {
				partFlags |= 1;
			}

			if(merged.horizontalAlignSet) {
				partFlags |= 2;
			}

			if(merged.protectionSet) {
				partFlags |= 32;
			}

			if(merged.fontSizeSet) {
				partFlags |= 4;
			}

			if(merged.borderSet) {
				partFlags |= 8;
			}

			if(merged.fillSet) {
				partFlags |= 16;
			}

			byte clearFlags = (byte)(partFlags | 64);
			// Sheets, and each sheet's own selection ranges, are walked from last to first; a
			// sheet with no selection is skipped.
			int sheetIndex = sheets.length;

			while(sheetIndex-- > 0) {
				SheetModel sheet = sheets[sheetIndex];
				Vector sheetRanges = sheet.getSelectionRanges();
				if(sheetRanges != null && sheetRanges.size() != 0) {
					Vector mergedRegions = sheet.getMergedRegions();
					CellStyle mergeStyle = null;

					for(int i = sheetRanges.size() - 1; i >= 0; --i) {
						CellRange range = (CellRange)sheetRanges.get(i);
						Change cleared = CellStyler.clearAttribute(sheet, clearFlags, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), flags);
						if(changes != null) {
							changes.add(cleared);
						}

						// After a range is cleared, every merged region intersecting it gets a
						// style that raises only the merge flag, applied with bit 4 removed from
						// flags; the result of that call is not added to changes.
						if(mergedRegions != null && mergedRegions.size() != 0) {
							for(int j = mergedRegions.size() - 1; j >= 0; --j) {
								CellRange region = (CellRange)mergedRegions.get(j);
								if(range.intersects(region)) {
									// The merge-only style is created at most once per sheet and
									// reused for every intersecting region on that sheet.
									if(mergeStyle == null) {
										mergeStyle = new CellStyle(book.getBinder());
										mergeStyle.mergeSet = true;
										mergeStyle.merged = true;
									}

									CellStyler.applyStyleToRange(book, sheet, region.getStartRow(), region.getStartColumn(), region.getEndRow(), region.getEndColumn(), mergeStyle, flags & ~4);
								}
							}
						}
					}
				}
			}

			// The default-style change is appended after all clearAttribute changes, and end
			// closes the list.
			Change defaultChange = book.applyDefaultStyle(merged, flags);
			if(changes != null) {
				changes.add(defaultChange);
				changes.end();
			}

			// In this branch the entry is stored even on a protected sheet, and the style box is
			// reloaded after the two 295 events carry the style name list.
			book.putNamedStyle(styleName, entry);
			book.getBinder().getMainControl().getEventBus().fire(295, "data", styleNames.toArray());
			book.getBinder().getMainControl().getEventBus().fire(295, "displayData", null);
			book.getBinder().getMainControl().styleBox.reload(0);
			return changes;
		} else {
			// For any other name the merged style goes to applyToSelection, the entry is stored
			// unless the sheet is protected, and the same two events pass the name list on.
			Change change = book.applyToSelection(merged, flags);
			if(!protectedSheet) {
				book.putNamedStyle(styleName, entry);
			}

			book.getBinder().getMainControl().getEventBus().fire(295, "data", styleNames.toArray());
			book.getBinder().getMainControl().getEventBus().fire(295, "displayData", null);
			return change;
		}
	}

	/**
	 * Object editing passes underline on or off as type 1 or 0; chart elements outside text
	 * editing also update the main control's font state before setTextAttribute with code 17.
	 * Cells skip the sheet-flag and canApplyDoors gate: a style with underline type 2 (on) or 0
	 * (off) and a black underline colour goes with its label to applyStyleUndoable rather than
	 * through fireUndoableEdit.
	 */
	public void setUnderline(boolean underline) {
		if(view.isEditingObject()) {
			ActiveEditor editor = view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setUnderline(underline);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setUnderline(textView, underline?1:0, null, 1);
					} else {
						this.view.getMainControl().getFontState().underline = underline;
						ChartFactory.setTextAttribute(chart, underline?1:0, null, 17);
					}

				}
			}
		} else {
			if(!this.hasSelection()) {
				return;
			}

			// this.style is rebuilt here from the main control and read again by the record call,
			// so the recorded type and colour are those just applied.
			this.style = new CellStyle(this.view.getMainControl());
			this.style.underlineChange = underline?1:2;
			this.style.underlineSet = true;
			if(underline) {
				this.style.underline = 2;
			} else {
				this.style.underline = 0;
			}

			this.style.underlineColor = Color.black;
			this.view.getWorkbook().applyStyleUndoable(this.style, 0, "下划线");
			BorderCommand.recordUnderline(this.view.getMainControl(), this.style.underline, this.style.underlineColor);
		}

	}

	/**
	 * Passes the underline type number unchanged to every target; for cells
	 * createUnderlineTypeCommand treats 0 as off and any other value as on.
	 */
	public void setUnderlineType(int underlineType) {
		if(this.view.isEditingObject()) {
			ActiveEditor editor = this.view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setUnderlineType(underlineType);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setUnderline(textView, underlineType, null, 1);
					} else {
						ChartFactory.setTextAttribute(chart, underlineType, null, 17);
					}

				}
			}
		} else {
			Workbook book = this.view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createUnderlineTypeCommand(book, sheets, ranges, underlineType, 4);
				EmbedSSUtil.fireUndoableEdit(change, book, "下划线");
				BorderCommand.recordUnderline(book.getBinder().getMainControl(), underlineType, null);
			}
		}

	}

	/**
	 * underlineChange is 1 for a non-zero type and 2 for type 0, and the type is stored as given;
	 * the colour parts stay unset.
	 */
	public Change createUnderlineTypeCommand(Workbook book, SheetModel[] sheets, Vector ranges, int underlineType, int flags) {
		CellStyle underlineStyle = new CellStyle(book.getBinder());
		underlineStyle.underlineChange = underlineType != 0?1:2;
		underlineStyle.underlineSet = true;
		underlineStyle.underline = underlineType;
		return book.applyFontAttributes(sheets, ranges, underlineStyle, 0, flags);
	}

	/**
	 * Like setUnderlineType but also carries a colour: chart text views get mode 0, and chart
	 * elements get code 5, after which the font state's underline flag follows whether the type is
	 * non-zero.
	 */
	public void setUnderlineTypeAndColor(int underlineType, Color color) {
		if(this.view.isEditingObject()) {
			ActiveEditor editor = this.view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setUnderlineStyle(underlineType, color);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setUnderline(textView, underlineType, color, 0);
					} else {
						ChartFactory.setTextAttribute(chart, underlineType, color, 5);
						this.view.getMainControl().getFontState().underline = underlineType != 0;
					}

				}
			}
		} else {
			Workbook book = this.view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createUnderlineTypeAndColorCommand(book, sheets, ranges, underlineType, color, 4);
				EmbedSSUtil.fireUndoableEdit(change, book, "下划线");
				BorderCommand.recordUnderline(book.getBinder().getMainControl(), underlineType, color);
			}
		}

	}

	/**
	 * Same as createUnderlineTypeCommand with underlineColorSet raised, so the colour argument is
	 * passed on as given, including null.
	 */
	public Change createUnderlineTypeAndColorCommand(Workbook book, SheetModel[] sheets, Vector ranges, int underlineType, Color color, int flags) {
		CellStyle underlineStyle = new CellStyle(book.getBinder());
		underlineStyle.underlineChange = underlineType != 0?1:2;
		underlineStyle.underlineSet = true;
		underlineStyle.underline = underlineType;
		underlineStyle.underlineColorSet = true;
		underlineStyle.underlineColor = color;
		return book.applyFontAttributes(sheets, ranges, underlineStyle, 0, flags);
	}

	/**
	 * Changing only the colour also sends underline type 2, the value setUnderline uses for on,
	 * when the main control's font state says underline is off, and -1 otherwise; this holds for
	 * chart text views (mode 2) and chart elements (code 5). Cells follow the usual gate through
	 * createUnderlineColorCommand.
	 */
	public void setUnderlineColor(Color color) {
		if(this.view.isEditingObject()) {
			ActiveEditor editor = this.view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setUnderlineColor(color);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						if(!this.view.getMainControl().getFontState().underline) {
							textView.getController().setUnderline(textView, 2, color, 2);
						} else {
							textView.getController().setUnderline(textView, -1, color, 2);
						}

					} else if(!this.view.getMainControl().getFontState().underline) {
						ChartFactory.setTextAttribute(chart, 2, color, 5);
					} else {
						ChartFactory.setTextAttribute(chart, -1, color, 5);
					}
				}
			}
		} else {
			Workbook book = this.view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createUnderlineColorCommand(book, sheets, ranges, color, 4);
				EmbedSSUtil.fireUndoableEdit(change, book, "下划线");
				BorderCommand.recordUnderlineColor(book.getBinder().getMainControl(), color);
			}
		}

	}

	/**
	 * If no selected cell is underlined, the style also sets underline type 2 with underlineChange
	 * 1, so colouring an un-underlined selection underlines it; when any cell already has an
	 * underline, only the colour is set.
	 */
	public Change createUnderlineColorCommand(Workbook book, SheetModel[] sheets, Vector ranges, Color color, int flags) {
		CellStyle underlineStyle = new CellStyle(book.getBinder());
		if(!this.hasTextEffectCells()) {
			underlineStyle.underlineChange = 1;
			underlineStyle.underlineSet = true;
			underlineStyle.underline = 2;
		}

		underlineStyle.underlineColorSet = true;
		underlineStyle.underlineColor = color;
		return book.applyFontAttributes(sheets, ranges, underlineStyle, 0, flags);
	}

	/**
	 * Scans every selection range on every selected sheet and returns true at the first underlined
	 * cell. The ranges come from the workbook once, and the same rectangles are checked on each
	 * selected sheet.
	 */
	private boolean hasTextEffectCells() {
		Workbook book = this.view.getWorkbook();
		int[] sheetIndexes = book.getSelectedSheetIndexes();
		Vector ranges = this.view.getWorkbook().getSelectionRanges();
		int count = ranges.size();

		for(int i = 0; i < count; ++i) {
			CellRange range = (CellRange)ranges.get(i);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();
			int endRow = range.getEndRow();
			int endColumn = range.getEndColumn();

			for(int j = 0; j < sheetIndexes.length; ++j) {
				if(this.hasTextEffectInRange(book.getSheetAt(sheetIndexes[j]), startRow, startColumn, endRow, endColumn)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Cells with a style index below 1 are skipped, and a run of consecutive cells sharing one
	 * index is looked up only once through lastIndex; any style with underline above 0 counts. A
	 * null sheet gives false.
	 */
	private boolean hasTextEffectInRange(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
		if(sheet == null) {
			return false;
		} else {
			StyleTable styles = sheet.getWorkbook().getStyleTable();
			int lastIndex = -1;

			for(int row = startRow; row <= endRow; ++row) {
				for(int column = startColumn; column <= endColumn; ++column) {
					int styleIndex = sheet.getStyleIndex(row, column);
					if(styleIndex >= 1 && lastIndex != styleIndex) {
						if(styles.getStyle(styleIndex).underline > 0) {
							return true;
						}

						lastIndex = styleIndex;
					}
				}
			}

			return false;
		}
	}

	/**
	 * The float size is used for chart elements and cells, while the combo item drives the text
	 * cursor and chart text view; after a chart text view change the item's shown text is set to
	 * FontUtil.formatSize(size). Cells get a style with only the size set, applied through
	 * applyQuickStyle without the sheet-flag gate.
	 */
	public void setFontSize(float size, EComboItem item) {
		if(this.view.isEditingObject()) {
			ActiveEditor editor = this.view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setFontSize(item);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setFontSize(textView, item);
						item.setSelectedItem(FontUtil.formatSize(size));
					} else {
						ChartFactory.setTextSize(chart, size, 2);
					}

				}
			}
		} else {
			if(!this.hasSelection()) {
				return;
			}

			this.style = new CellStyle(this.view.getMainControl());
			this.style.fontSizeSet = true;
			this.style.fontSize = size;
			this.style.syncFont();
			this.view.getWorkbook().applyQuickStyle(this.style);
			BorderCommand.recordFontSize(this.view.getMainControl(), size);
		}

	}

	/**
	 * Effect codes are shared with createSuperOrSubscriptCommand; for chart elements outside text
	 * editing, codes 4 to 11 become text flags 8 to 15 (the code plus 4) and any other code leaves
	 * the flag at -1.
	 */
	public void setSuperOrSubscript(int effect, boolean enabled) {
		if(this.view.isEditingObject()) {
			ActiveEditor editor = this.view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setFontEffect(effect, enabled);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setFontEffect(textView, effect, enabled);
					} else {
						int chartFlag = -1;
						switch(effect) {
						case 4:
							chartFlag = 8;
							break;
						case 5:
							chartFlag = 9;
							break;
						case 6:
							chartFlag = 10;
							break;
						case 7:
							chartFlag = 11;
							break;
						case 8:
							chartFlag = 12;
							break;
						case 9:
							chartFlag = 13;
							break;
						case 10:
							chartFlag = 14;
							break;
						case 11:
							chartFlag = 15;
						}

						ChartFactory.setTextFlag(chart, enabled, chartFlag);
					}

				}
			}
		} else {
			Workbook book = this.view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				// Codes 5 and 6 get their own undo labels; every other code falls back to the font
				// label set after the Change is built.
				String label = null;
				if(effect == 5) {
					label = "上标";
				} else if(effect == 6) {
					label = "下标";
				}

				Change change = this.createSuperOrSubscriptCommand(book, sheets, ranges, effect, enabled, 4);
				if(label == null) {
					label = "字体";
				}

				EmbedSSUtil.fireUndoableEdit(change, book, label);
				// The view is repainted after the edit is registered and before the effect is
				// recorded.
				this.view.repaint();
				BorderCommand.recordFontEffect(book.getBinder().getMainControl(), effect, enabled);
			}
		}

	}

	/**
	 * The code is shifted by 2 before the switch: effect 1 selects case 3, 4 strike, 5
	 * superscript, 6 subscript, 7 to 9 the effect cases 9 to 11, and 10 and 11 the two mark
	 * values; any other code returns null without touching the workbook. Several cases also swap
	 * the font colour between black and white depending on getCommonFontColor.
	 */
	public Change createSuperOrSubscriptCommand(Workbook book, SheetModel[] sheets, Vector ranges, int effect, boolean enabled, int flags) {
		CellStyle effectStyle = new CellStyle(book.getBinder());
		effect += 2;
		switch(effect) {
		case 3:
			effectStyle.effectSet = true;
			effectStyle.effect = enabled?2:0;
			// A white common colour is changed to black whether the effect is set or cleared; a
			// mixed selection, where the common colour is null, keeps its colours.
			if(Color.white.equals(this.getCommonFontColor())) {
				effectStyle.fontColorSet = true;
				effectStyle.fontColor = Color.black;
			}

			// The byte given to setEffectState matches the effect value set above: 2 here and 1 in
			// case 9.
			effectStyle.setEffectState((byte)2);
			break;
		case 6:
			effectStyle.strikeSet = true;
			effectStyle.strike = enabled?2:0;
			break;
		case 7:
			effectStyle.scriptSet = true;
			effectStyle.superscript = enabled;
			effectStyle.script = enabled?1:0;
			break;
		case 8:
			effectStyle.scriptSet = true;
			effectStyle.subscript = enabled;
			effectStyle.script = enabled?2:0;
			break;
		case 9:
			effectStyle.effectSet = true;
			effectStyle.effect = enabled?1:0;
			if(Color.white.equals(this.getCommonFontColor())) {
				effectStyle.fontColorSet = true;
				effectStyle.fontColor = Color.black;
			}

			effectStyle.setEffectState((byte)1);
			break;
		case 10:
			effectStyle.effectSet = true;
			// Enabling effect 4 turns an all-black selection white and disabling it turns an
			// all-white selection black; any other common colour is left as is.
			if(enabled) {
				effectStyle.effect = 4;
				if(Color.black.equals(this.getCommonFontColor())) {
					effectStyle.fontColorSet = true;
					effectStyle.fontColor = Color.white;
				}
			} else {
				effectStyle.effect = 0;
				if(Color.white.equals(this.getCommonFontColor())) {
					effectStyle.fontColorSet = true;
					effectStyle.fontColor = Color.black;
				}
			}
			break;
		case 11:
			effectStyle.effectSet = true;
			if(enabled) {
				// Same colour swap as case 10, with effect value 8.
				effectStyle.effect = 8;
				if(Color.black.equals(this.getCommonFontColor())) {
					effectStyle.fontColorSet = true;
					effectStyle.fontColor = Color.white;
				}
			} else {
				effectStyle.effect = 0;
				if(Color.white.equals(this.getCommonFontColor())) {
					effectStyle.fontColorSet = true;
					effectStyle.fontColor = Color.black;
				}
			}
			break;
		case 12:
			// Cases 12 and 13 share the mark attribute with values 1 and 2, so turning either off
			// writes mark 0 whatever the other had set.
			effectStyle.markSet = true;
			effectStyle.mark = enabled?1:0;
			break;
		case 13:
			effectStyle.markSet = true;
			effectStyle.mark = enabled?2:0;
			break;
		default:
			return null;
		}

		return book.applyFontAttributes(sheets, ranges, effectStyle, 0, flags);
	}

	/**
	 * Returns the font colour shared by the whole selection on all selected sheets, or null when
	 * it varies. The reference is the active cell's style colour, or black when the active cell's
	 * index is below 1; a reference style without colour returns null at once. Cells using the
	 * active cell's index are skipped, as are indices whose style lookup is null.
	 */
	private Color getCommonFontColor() {
		Workbook book = this.view.getWorkbook();
		int[] sheetIds = book.getSelectedSheetIds();
		Vector ranges = book.getSelectionRanges();
		int activeRow = book.getActiveRow();
		int activeColumn = book.getActiveColumn();
		int activeIndex = book.getActiveSheet().getStyleIndex(activeRow, activeColumn);
		StyleTable styles = book.getStyleTable();
		Color color = Color.black;
		if(activeIndex >= 1) {
			color = styles.getStyle(activeIndex).fontColor;
			if(color == null) {
				return null;
			}
		}

		// Example: a black active cell and one selected cell whose style has red text give null;
		// if every other cell shares the active style or has black text, black is returned.
		for(int i = 0; i < sheetIds.length; ++i) {
			SheetModel sheet = book.getSheetById(sheetIds[i]);
			int count = ranges.size();

			for(int j = 0; j < count; ++j) {
				CellRange range = (CellRange)ranges.get(j);
				int startRow = range.getStartRow();
				int endRow = range.getEndRow();
				int startColumn = range.getStartColumn();
				int endColumn = range.getEndColumn();

				for(int row = startRow; row <= endRow; ++row) {
					for(int column = startColumn; column <= endColumn; ++column) {
						int styleIndex = sheet.getStyleIndex(row, column);
						if(styleIndex != activeIndex) {
							CellStyle cellStyle = styles.getStyle(styleIndex);
							if(cellStyle != null && !color.equals(cellStyle.fontColor)) {
								return null;
							}
						}
					}
				}
			}
		}

		return color;
	}

	/**
	 * Works on the view's selection and sets horizontal alignment: presets outside 0 to 7 become
	 * 0, the indent is reset to 0 for every preset except 1, and the style goes to applyFormat
	 * with flags 0 after the ShareMessages broadcast. No Change is kept or registered here.
	 */
	public void setBorderPreset(Workbook book, SheetModel[] sheets, Vector ranges, int preset) {
		if(this.hasSelection()) {
			if(preset < 0 || preset > 7) {
				preset = 0;
			}

			this.style = new CellStyle(book.getBinder());
			if(preset != 1) {
				this.style.indentSet = true;
				this.style.indent = 0;
			}

			this.style.horizontalAlignSet = true;
			this.style.horizontalAlign = preset;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, this.style);
			book.applyFormat(sheets, ranges, this.style, 0);
		}

	}

	/**
	 * Each setFormatOption method follows one pattern: build the Change with flags 4 from the
	 * currently selected sheets and ranges, register it under the cell-format label, then record
	 * the option through BorderCommand.
	 */
	public void setFormatOptionA() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionACommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionA(book.getBinder().getMainControl());
	}

	/**
	 * Requests horizontal alignment 1 and leaves the indent unset; the style is broadcast through
	 * ShareMessages before applyFormat builds the Change.
	 */
	public Change createFormatOptionACommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.horizontalAlignSet = true;
			optionStyle.horizontalAlign = 1;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionB() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionBCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionB(book.getBinder().getMainControl());
	}

	/**
	 * Horizontal alignment 2 with the indent reset to 0.
	 */
	public Change createFormatOptionBCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.horizontalAlignSet = true;
			optionStyle.horizontalAlign = 2;
			optionStyle.indentSet = true;
			optionStyle.indent = 0;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionC() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionCCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionC(book.getBinder().getMainControl());
	}

	/**
	 * Horizontal alignment 3 with the indent reset to 0.
	 */
	public Change createFormatOptionCCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.horizontalAlignSet = true;
			optionStyle.indentSet = true;
			optionStyle.horizontalAlign = 3;
			optionStyle.indent = 0;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionD() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionDCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionD(book.getBinder().getMainControl());
	}

	/**
	 * Horizontal alignment 0; the indent is assigned 0 but indentSet stays false here, unlike
	 * options B and C.
	 */
	public Change createFormatOptionDCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.horizontalAlignSet = true;
			optionStyle.horizontalAlign = 0;
			optionStyle.indent = 0;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionE() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionECommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionE(book.getBinder().getMainControl());
	}

	/**
	 * Horizontal alignment 5; as in option D the indent value is written without indentSet.
	 */
	public Change createFormatOptionECommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.horizontalAlignSet = true;
			optionStyle.indent = 0;
			optionStyle.horizontalAlign = 5;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionF() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionFCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionF(book.getBinder().getMainControl());
	}

	/**
	 * Horizontal alignment 7, with the indent value written without indentSet.
	 */
	public Change createFormatOptionFCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.horizontalAlignSet = true;
			optionStyle.indent = 0;
			optionStyle.horizontalAlign = 7;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionG() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionGCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionG(book.getBinder().getMainControl());
	}

	/**
	 * Options G to J set only the vertical alignment, to 0, 1, 2 and 3 respectively.
	 */
	public Change createFormatOptionGCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.verticalAlignSet = true;
			optionStyle.verticalAlign = 0;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionH() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionHCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionH(book.getBinder().getMainControl());
	}

	public Change createFormatOptionHCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.verticalAlignSet = true;
			optionStyle.verticalAlign = 1;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionI() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionICommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionI(book.getBinder().getMainControl());
	}

	public Change createFormatOptionICommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.verticalAlignSet = true;
			optionStyle.verticalAlign = 2;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionJ() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionJCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionJ(book.getBinder().getMainControl());
	}

	public Change createFormatOptionJCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.verticalAlignSet = true;
			optionStyle.verticalAlign = 3;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	public void setFormatOptionK(boolean enabled) {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFormatOptionKCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), enabled, flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordFormatOptionK(book.getBinder().getMainControl(), enabled);
	}

	/**
	 * Sets only the wrap flag to the value passed, so one method turns wrapping both on and off.
	 */
	public Change createFormatOptionKCommand(Workbook book, SheetModel[] sheets, Vector ranges, boolean enabled, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle optionStyle = new CellStyle(book.getBinder());
			optionStyle.wrapTextSet = true;
			optionStyle.wrapText = enabled;
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, optionStyle);
			return book.applyFormat(sheets, ranges, optionStyle, flags);
		}
	}

	/**
	 * The currency code is also passed to the record call, so the chosen variant is recorded with
	 * the edit.
	 */
	public void setCurrencyFormat(int currency) {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createCurrencyFormatCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), currency, flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordCurrencyFormat(book.getBinder().getMainControl(), currency);
	}

	/**
	 * Starts from the category and pattern in the main control's settings. Code 8 keeps both; any
	 * other code forces category 3 and replaces the pattern for codes 0 to 6, 9 and 10, while an
	 * unlisted code such as 7 keeps the settings pattern with category 3. The style also carries a
	 * fixed style name.
	 */
	public Change createCurrencyFormatCommand(Workbook book, SheetModel[] sheets, Vector ranges, int currency, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle currencyStyle = new CellStyle(book.getBinder());
			int category = book.getBinder().getMainControl().getSettings().getCurrencyCategory();
			String pattern = book.getBinder().getMainControl().getSettings().getCurrencyPattern();
			if(currency != 8) {
				category = 3;
				switch(currency) {
				case 0:
					pattern = "_ [$￥-804]* #,##0.00_ ;_ [$￥-804]* -#,##0.00_ ;_ [$￥-804]* \"-\"??_ ;_ @_ ";
					break;
				case 1:
					pattern = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
					break;
				case 2:
					pattern = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
					break;
				case 3:
					pattern = "_-[$¥-411]* #,##0.00_-;-[$¥-411]* #,##0.00_-;_-[$¥-411]* \"-\"??_-;_-@_-";
					break;
				case 4:
					pattern = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
					break;
				case 5:
					pattern = "_-[$£-809]* #,##0.00_-;-[$£-809]* #,##0.00_-;_-[$£-809]* \"-\"??_-;_-@_-";
					break;
				case 6:
					pattern = "_ [$€-2] * #,##0.00_ ;_ [$€-2] * -#,##0.00_ ;_ [$€-2] * \"-\"??_ ;_ @_ ";
					break;
				case 9:
					pattern = "_-[$¥-804]* #,##0.00_-;-[$¥-804]* #,##0.00_-;_-[$¥-804]* \"-\"??_-;_-@_-";
					break;
				case 10:
					pattern = "_ * #,##0.00  [$€-1]_-;_ * #,##0.00  [$€-1]-;_ * \"-\"??[$€-1]_- ;_ @_";
					break;
				default:
					break;
				}
			}

			currencyStyle.numberFormatSet = true;
			currencyStyle.numberCategory = category;
			currencyStyle.numberFormat = pattern;
			currencyStyle.styleNameSet = true;
			currencyStyle.styleName = "货币";
			// Here the Change is built before the ShareMessages broadcast, the reverse of the
			// percent and thousands commands, and PictureInserter.reapplyNumberFormat then
			// receives the same style.
			Change change = book.applyFormat(sheets, ranges, currencyStyle, flags);
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), ranges, null, currencyStyle);
			PictureInserter.reapplyNumberFormat(this.view, currencyStyle);
			return change;
		}
	}

	public void setPercentFormat() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createPercentFormatCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordPercentFormat(book.getBinder().getMainControl());
	}

	/**
	 * Fixed pattern with category 6 and its own style name; the broadcast uses the workbook's
	 * current selection rather than the ranges argument.
	 */
	public Change createPercentFormatCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle percentStyle = new CellStyle(book.getBinder());
			percentStyle.numberFormatSet = true;
			String pattern = "0%";
			percentStyle.numberCategory = 6;
			percentStyle.numberFormat = pattern;
			percentStyle.styleNameSet = true;
			percentStyle.styleName = "百分比";
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), book.getSelectionRanges(), null, percentStyle);
			return book.applyFormat(sheets, ranges, percentStyle, flags);
		}
	}

	public void setThousandsFormat() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createThousandsFormatCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordThousandsFormat(book.getBinder().getMainControl());
	}

	/**
	 * Category 3 with a fixed pattern and its own style name; the style is broadcast, applied,
	 * then passed to PictureInserter.reapplyNumberFormat.
	 */
	public Change createThousandsFormatCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			CellStyle thousandsStyle = new CellStyle(book.getBinder());
			thousandsStyle.numberFormatSet = true;
			thousandsStyle.numberCategory = 3;
			thousandsStyle.numberFormat = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
			thousandsStyle.styleNameSet = true;
			thousandsStyle.styleName = "千位分隔";
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), book.getSelectionRanges(), null, thousandsStyle);
			Change change = book.applyFormat(sheets, ranges, thousandsStyle, flags);
			PictureInserter.reapplyNumberFormat(this.view, thousandsStyle);
			return change;
		}
	}

	/**
	 * Renders a value with the General format and the given font so the decimal commands can count
	 * the shown digits; the first argument is 0 for a Double and 1 for anything else, and 500 is
	 * passed as a fixed argument.
	 */
	private static String formatGeneralValue(Object value, FontDescriptor font, boolean localeFormat) {
		return NumberFormatter.format(value instanceof Double?0:1, value, 0, "General", font, 500, localeFormat).getText();
	}

	public void setAutoDecimalFormat() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createAutoDecimalCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordAutoDecimal(book.getBinder().getMainControl());
	}

	/**
	 * Adds one decimal place to the active cell's number format and applies the result to the
	 * whole selection. Each pass of the range loop reads the active cell, so the applied style
	 * depends on that cell alone. Categories 4, 5, 7, 9 and 10 return null; a styled cell has each
	 * format section widened, and an unstyled cell gets a format derived from its General text.
	 */
	public Change createAutoDecimalCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			SheetModel sheet = book.getActiveSheet();
			boolean localeFormat = book.getBinder().getMainControl().getSettings().isLocaleFormat(book.getBinder());
			FontDescriptor font = NumberFormatter.getDefaultFont();
			int count = ranges.size();

			for(int i = 0; i < count; ++i) {
				int row = sheet.getActiveRow();
				int column = sheet.getActiveColumn();
				Object value = sheet.getCellValue(row, column);
				// A formula is replaced by its computed value so numeric results are widened like
				// constants.
				if(value instanceof Formula) {
					value = ((Formula)value).getValue();
				}

				this.style = sheet.getCellStyle(row, column);
				if(this.style != null && this.style.numberCategory != 0) {
					this.style = (CellStyle)this.style.clone();
					int category = this.style.numberCategory;
					if(category == 4 || category == 5 || category == 7 || category == 10 || category == 9) {
						return null;
					}

					String section = this.style.numberFormat;
					StringBuffer buffer = new StringBuffer();
					// When splitSections returns null, the whole format is treated as a single
					// section.
					String[] split = FormatStringUtil.splitSections(section);
					String[] sections = split == null ? new String[]{this.style.numberFormat} : split;

					for(int j = 0; j < sections.length; ++j) {
						section = sections[j];
						// Digits are searched after the first ']' so a bracketed prefix is
						// skipped; without ']' indexOf gives -1 and the search starts at the
						// beginning. A section with no '0' after that point is left as is.
						int index = section.indexOf(']');
						if(section.indexOf('0', index) != -1) {
							buffer.setLength(0);
							// '0E+00' becomes '0.0E+00'. A section without '.' gets '.0' after
							// each '0' found, so '#,##0' becomes '#,##0.0'; a section with '.'
							// gets an extra '0' right after the point, so '0.00' becomes '0.000'.
							if(section.equals("0E+00")) {
								sections[j] = "0.0E+00";
							} else if(section.indexOf('.', index) == -1) {
								for(; (index = section.indexOf('0', index)) != -1; section = section.substring(index + 1, section.length())) {
									buffer = buffer.append(section.substring(0, index + 1).concat(".0"));
								}

								sections[j] = buffer.append(section).toString();
							} else {
								for(; (index = section.indexOf('.', index)) != -1; section = section.substring(index + 1, section.length())) {
									buffer = buffer.append(section.substring(0, index + 1).concat("0"));
								}

								sections[j] = buffer.append(section).toString();
							}
						}
					}

					this.style = new CellStyle(book.getBinder());
					this.style.numberFormatSet = true;
					this.style.numberCategory = category;
					// The sections are rejoined with ';' for one to four sections.
					switch(sections.length) {
					case 1:
						this.style.numberFormat = sections[0];
						break;
					case 2:
						this.style.numberFormat = String.valueOf(sections[0]) + ";" + sections[1];
						break;
					case 3:
						this.style.numberFormat = String.valueOf(sections[0]) + ";" + sections[1] + ";" + sections[2];
						break;
					case 4:
						this.style.numberFormat = String.valueOf(sections[0]) + ";" + sections[1] + ";" + sections[2] + ";" + sections[3];
						break;
					default:
						this.style.numberFormat = section;
					}
				} else {
					// Unstyled cells are only handled for Long and Double values; anything else
					// returns null.
					if(!(value instanceof Long) && !(value instanceof Double)) {
						return null;
					}

					String text = formatGeneralValue(value, font, localeFormat);
					StringBuffer buffer = new StringBuffer("0.0");
					this.style = new CellStyle(book.getBinder());
					this.style.numberFormatSet = true;
					this.style.numberCategory = 1;
					// For E notation the result is category 8 with one more mantissa decimal than
					// shown, capped at ten inserted zeros: '1.23E+20' shows two decimals, so two
					// zeros are inserted after the point of '0.0E+00', giving '0.000E+00'.
					if(text.contains("E")) {
						buffer.setLength(0);
						buffer.append("0.0E+00");
						this.style.numberCategory = 8;
						if(text.indexOf('.') != -1) {
							int digits = text.indexOf('E') - text.indexOf('.') - 1;
							if(digits > 10) {
								digits = 10;
							}

							while(digits-- > 0) {
								buffer.insert(text.indexOf('.') + 1, "0");
							}
						}

						this.style.numberFormat = buffer.toString();
					} else {
						// Plain decimal text yields category 1 with one decimal more than shown,
						// capped at ten: '3.14' gives digits 3 and format '0.000_ ', and a Double
						// shown without a point gives '0.0_ '. A Long, or the Double 1.0, keeps
						// plain '0.0' without the trailing '_ '.
						if(value instanceof Double && ((Double)value).doubleValue() != 1.0D) {
							int digits = text.indexOf('.') == -1 ? 1 : text.length() - text.indexOf('.');
							if(digits > 10) {
								digits = 10;
							}

							for(int j = 0; j < digits - 1; ++j) {
								buffer.append("0");
							}

							buffer.append("_ ");
						}

						this.style.numberFormat = buffer.toString();
					}
				}
			}

			// The format just computed in this.style is broadcast, applied to every selected range
			// and passed to PictureInserter.reapplyNumberFormat.
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), book.getSelectionRanges(), null, this.style);
			Change change = book.applyFormat(sheets, ranges, this.style, flags);
			PictureInserter.reapplyNumberFormat(this.view, this.style);
			return change;
		}
	}

	public void setRemoveTrailingZeros() {
		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createRemoveTrailingZerosCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		BorderCommand.recordRemoveTrailingZeros(book.getBinder().getMainControl());
	}

	/**
	 * Removes one decimal place from the active cell's number format and applies the result to the
	 * selection. Unstyled cells derive a format from their General text, which must contain a
	 * point; styled cells shorten each section, and categories 4, 5, 7, 9 and 10 return null.
	 */
	public Change createRemoveTrailingZerosCommand(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(!this.hasSelection()) {
			return null;
		} else {
			SheetModel sheet = book.getActiveSheet();
			StringBuffer buffer = new StringBuffer();
			int row = sheet.getActiveRow();
			int column = sheet.getActiveColumn();
			Object value = sheet.getCellValue(row, column);
			boolean localeFormat = book.getBinder().getMainControl().getSettings().isLocaleFormat(book.getBinder());
			FontDescriptor font = NumberFormatter.getDefaultFont();
			this.style = sheet.getCellStyle(row, column);
			if(value instanceof Formula) {
				value = ((Formula)value).getValue();
			}

			if(this.style == null || this.style.numberCategory == 0) {
				if(!(value instanceof Double) && !(value instanceof Long)) {
					return null;
				}

				this.style = new CellStyle(book.getBinder());
				this.style.numberFormatSet = true;
				this.style.numberCategory = 1;
				String text = formatGeneralValue(value, font, localeFormat);
				if(text.indexOf('.') == -1) {
					return null;
				}

				// E notation: one shown decimal gives '0E+00', two give '0.0E+00', and more give
				// one fewer than shown, e.g. '1.234E+05' with three decimals becomes '0.00E+00'.
				// The category stays 1 on this path.
				if(text.contains("E")) {
					int digits = text.indexOf('E') - text.indexOf('.') - 1;
					if(digits > 10) {
						digits = 10;
					}

					if(digits == 1) {
						buffer.append("0E+00");
					} else if(digits == 2) {
						buffer.append("0.0E+00");
					} else {
						buffer.append("0.0E+00");
						int position = text.indexOf('.') + 1;
						int remaining = digits - 2;

						while(remaining-- > 0) {
							buffer.insert(position, 0);
						}
					}
				} else {
					// A Long returns null here even when its General text holds a point.
					if(value instanceof Long) {
						return null;
					}

					// digits counts the point plus the shown decimals, capped at ten: '3.14' gives
					// 3 and format '0.0_ ', while one decimal such as '2.5' gives digits 2 and
					// format '0_ '.
					int digits = text.length() - text.indexOf('.');
					if(digits > 10) {
						digits = 10;
					}

					if(digits != 2) {
						buffer.append("0.");

						for(int i = 0; i < digits - 2; ++i) {
							buffer.append("0");
						}

						buffer.append("_ ");
					} else {
						buffer.append("0_ ");
					}
				}

				this.style.numberFormat = buffer.toString();
			} else {
				int category = this.style.numberCategory;
				if(category == 4 || category == 5 || category == 7 || category == 10 || category == 9) {
					return null;
				}

				String section = this.style.numberFormat;
				String[] split = FormatStringUtil.splitSections(section);
				String[] sections = split == null ? new String[]{this.style.numberFormat} : split;

				for(int i = 0; i < sections.length; ++i) {
					section = sections[i];
					// The point is searched after the first ']' so bracketed prefixes are skipped;
					// sections without a point are left unchanged.
					int index = section.indexOf('.', section.indexOf(']'));
					if(index != -1) {
						// '0.0E+00' becomes '0E+00' with category 11, and the loop stops there,
						// leaving any later sections unchanged.
						if(index == 1 && section.equals("0.0E+00")) {
							sections[i] = "0E+00";
							category = 11;
							break;
						}

						buffer.setLength(0);
						// With exactly one zero after the point, the point and that zero are
						// removed ('0.0' becomes '0'); otherwise the zero right after the point is
						// dropped ('#,##0.00' becomes '#,##0.0').
						if(section.indexOf(".0") != -1 && section.indexOf(".00") == -1) {
							for(; section.indexOf(".0") != -1; section = section.substring(index + 2, section.length())) {
								buffer = buffer.append(section.substring(0, index));
							}
						} else {
							for(; section.indexOf(".0") != -1; section = section.substring(index + 2, section.length())) {
								buffer = buffer.append(section.substring(0, index + 1));
							}
						}

						sections[i] = buffer.append(section).toString();
					}
				}

				this.style = new CellStyle(book.getBinder());
				this.style.numberFormatSet = true;
				this.style.numberCategory = category;
				// Only one to four sections are rejoined with ';'.
				switch(sections.length) {
				case 1:
					this.style.numberFormat = sections[0];
					break;
				case 2:
					this.style.numberFormat = String.valueOf(sections[0]) + ";" + sections[1];
					break;
				case 3:
					this.style.numberFormat = String.valueOf(sections[0]) + ";" + sections[1] + ";" + sections[2];
					break;
				case 4:
					this.style.numberFormat = String.valueOf(sections[0]) + ";" + sections[1] + ";" + sections[2] + ";" + sections[3];
				}
			}

			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.getSelectedSheetIndexes(), book.getSelectionRanges(), null, this.style);
			Change change = book.applyFormat(sheets, ranges, this.style, flags);
			PictureInserter.reapplyNumberFormat(this.view, this.style);
			return change;
		}
	}

	/**
	 * Requires a selection even while editing an object; a text cursor steps its own size and
	 * other editors are ignored. For cells the active cell's size steps below 72 to the next
	 * standard size, from 72 to the next multiple of 10 (72 to 80, 95 to 100), and from 1630 up to
	 * 1638. Only the size is applied through applyQuickStyle; the font state and toolbar are then
	 * refreshed and the size recorded.
	 */
	public void increaseFontSize() {
		if(this.hasSelection()) {
			if(this.view.isEditingObject()) {
				ActiveEditor editor = this.view.getActiveEditor();
				if(editor instanceof TextCursor) {
					((TextCursor)editor).increaseFontSize();
				}

			} else {
				Workbook book = this.view.getWorkbook();
				int row = book.getActiveRow();
				int column = book.getActiveColumn();
				CellStyle current = book.getActiveSheet().getCellStyle(row, column);
				CellStyle copy;
				// A cell without a style starts from a new CellStyle's default size.
				if(current == null) {
					copy = new CellStyle(book.getBinder());
				} else {
					copy = (CellStyle)current.clone();
				}

				double size = copy.fontSize;
				double newSize;
				if(size >= 1638.0D) {
					newSize = 1638.0D;
				} else if(size >= 1630.0D) {
					newSize = 1638.0D;
				} else if(size >= 72.0D) {
					newSize = ((int)size / 10 + 1) * 10;
				} else {
					newSize = this.nearestFontSize(size, true);
				}

				CellStyle sizeStyle = new CellStyle(book.getBinder());
				sizeStyle.fontSizeSet = true;
				sizeStyle.fontSize = (float)newSize;
				book.applyQuickStyle(sizeStyle);
				this.view.getMainControl().getFontState().fontSize = (float)newSize;
				this.view.getMainControl().getToolbar().refresh();
				BorderCommand.recordFontSize(book.getBinder().getMainControl(), newSize);
			}
		}
	}

	/**
	 * Mirror of increaseFontSize: 1638 or more drops to 1630, 1630 to 1637 to 1620, 90 up to 1629
	 * to ten times one less than the tens part (95 to 80, 90 to 80), above 72 and below 90 to 72,
	 * and 72 or less to the next smaller standard size, staying at 1.
	 */
	public void decreaseFontSize() {
		if(this.hasSelection()) {
			if(this.view.isEditingObject()) {
				ActiveEditor editor = this.view.getActiveEditor();
				if(editor instanceof TextCursor) {
					((TextCursor)editor).decreaseFontSize();
				}

			} else {
				Workbook book = this.view.getWorkbook();
				int row = book.getActiveRow();
				int column = book.getActiveColumn();
				CellStyle current = book.getActiveSheet().getCellStyle(row, column);
				CellStyle copy;
				if(current == null) {
					copy = new CellStyle(book.getBinder());
				} else {
					copy = (CellStyle)current.clone();
				}

				double size = copy.fontSize;
				double newSize;
				if(size >= 1638.0D) {
					newSize = 1630.0D;
				} else if(size >= 1630.0D) {
					newSize = 1620.0D;
				} else if(size >= 90.0D) {
					newSize = ((int)size / 10 - 1) * 10;
				} else if(size > 72.0D) {
					newSize = 72.0D;
				} else {
					newSize = this.nearestFontSize(size, false);
				}

				CellStyle sizeStyle = new CellStyle(book.getBinder());
				sizeStyle.fontSizeSet = true;
				sizeStyle.fontSize = (float)newSize;
				book.applyQuickStyle(sizeStyle);
				this.view.getMainControl().getFontState().fontSize = (float)newSize;
				this.view.getMainControl().getToolbar().refresh();
				BorderCommand.recordFontSize(book.getBinder().getMainControl(), newSize);
			}
		}
	}

	/**
	 * Chart elements outside text editing get the colour through setTextAttribute with type -1 and
	 * code 16. The cell path uses the usual sheet-flag and canApplyDoors gate but passes flags
	 * 1028 instead of 4.
	 */
	public void setFontColor(Color color) {
		if(this.view.isEditingObject()) {
			ActiveEditor editor = this.view.getActiveEditor();
			if(editor instanceof TextCursor) {
				((TextCursor)editor).setFontColor(color);
			} else if(editor instanceof ChartEditor) {
				ChartControl chart = ((ChartEditor)editor).getSelectedObject();
				if(chart != null && chart.getSelectedIndex() >= 0) {
					if(chart.isTextEditing()) {
						DocumentView textView = chart.getTextView();
						if(textView == null) {
							return;
						}

						textView.getController().setFontColor(textView, color);
					} else {
						ChartFactory.setTextAttribute(chart, -1, color, 16);
					}

				}
			}
		} else {
			Workbook book = this.view.getWorkbook();
			SheetModel[] sheets = book.getSelectedSheets();
			Vector ranges = book.getSelectionRanges();
			SheetModel activeSheet = book.getActiveSheet();
			if(!this.hasSelection()) {
				return;
			}

			if((activeSheet.getFlags() & 4) != 0 || !DoorLayoutUtil.canApplyDoors(book, sheets, ranges)) {
				Change change = this.createFontColorCommand(book, sheets, ranges, color, 1028);
				EmbedSSUtil.fireUndoableEdit(change, book, "字体");
				BorderCommand.recordFontColor(book.getBinder().getMainControl(), color);
			}
		}

	}

	/**
	 * A null colour is applied as black.
	 */
	public Change createFontColorCommand(Workbook book, SheetModel[] sheets, Vector ranges, Color color, int flags) {
		CellStyle colorStyle = new CellStyle(book.getBinder());
		colorStyle.fontColorSet = true;
		colorStyle.fontColor = color == null?Color.black:color;
		return book.applyFontAttributes(sheets, ranges, colorStyle, 0, flags);
	}

	/**
	 * The index is applied as a fill colour to the selection. While the main control is recording,
	 * the macro target's state is captured before the Change is built, and the captured change
	 * afterwards is recorded through BorderCommand.recordValue.
	 */
	public void setFontSizeIndex(int index) {
		CellValue before = null;
		if(this.view.getMainControl().isRecording()) {
			before = FormatUtil.capture(this.view.getDocument().getMacroContext().getTarget(), 268435479, 0);
		}

		Workbook book = this.view.getWorkbook();
		int flags = 4;
		Change change = this.createFontSizeIndexCommand(book, book.getSelectedSheets(), book.getSelectionRanges(), index, flags);
		EmbedSSUtil.fireUndoableEdit(change, book, "设置单元格格式");
		if(this.view.getMainControl().isRecording()) {
			CellValue after = FormatUtil.captureChange(this.view.getDocument().getMacroContext().getTarget(), 268435479, index, null, before, 1);
			BorderCommand.recordValue(this.view.getMainControl(), after);
		}

	}

	/**
	 * Returns null for null sheets or ranges or an empty selection. The fill style is added to the
	 * style table once and its index is written with mask 16 into every range of every selected
	 * sheet, marking the sheet dirty per range. Undo recording is off during this and restored in
	 * finally; the ChangeList exists only when flags has bit 4, otherwise null is returned after
	 * the cells change.
	 */
	public Change createFontSizeIndexCommand(Workbook book, SheetModel[] sheets, Vector ranges, int index, int flags) {
		if(sheets != null && ranges != null && this.hasSelection()) {
			CellStyle fillStyle = new CellStyle(book.getBinder());
			fillStyle.fillSet = true;
			fillStyle.fillColor = index;
			int styleIndex = book.getStyleTable().addStyle(fillStyle);
			boolean undoRecording = book.isUndoRecording();
			book.setUndoRecording(false);

			try {
				ChangeList changes = (flags & 4) != 0 ? new ChangeList() : null;

				for(int i = sheets.length - 1; i >= 0; --i) {
					for(int j = ranges.size() - 1; j >= 0; --j) {
						CellRange range = (CellRange)ranges.get(j);
						int startRow = range.getStartRow();
						int startColumn = range.getStartColumn();
						int endRow = range.getEndRow();
						int endColumn = range.getEndColumn();
						Change change = CellStyler.applyShortStyle(sheets[i], styleIndex, (short)16, startRow, startColumn, endRow, endColumn, flags);
						if(changes != null) {
							changes.add(change);
						}

						sheets[i].markDirty(16777216L);
					}
				}

				if(changes != null) {
					changes.end();
				}

				return changes;
			} finally {
				book.setUndoRecording(undoRecording);
			}
		} else {
			return null;
		}
	}

	/**
	 * Null with an empty selection; otherwise the static builder works on the view's workbook.
	 */
	public Change createHighlightCommand(boolean highlight) {
		return !this.hasSelection()?null:buildHighlightCommand(this.view.getWorkbook(), highlight);
	}

	/**
	 * Highlight on gives blue text with a blue type-2 underline; off gives black text, underline 0
	 * and a black underline colour. The range style also raises the font-name, size and font-style
	 * flags with syncFont. Only the active sheet's selection is changed, with undo recording off
	 * until the finally block restores it.
	 */
	public static Change buildHighlightCommand(Workbook book, boolean highlight) {
		boolean undoRecording = book.isUndoRecording();
		book.setUndoRecording(false);

		try {
			CellStyle rangeStyle = new CellStyle(book.getBinder());
			rangeStyle.asianFontSet = true;
			rangeStyle.fontNameSet = true;
			rangeStyle.fontSizeSet = true;
			rangeStyle.fontStyleSet = true;
			rangeStyle.syncFont();
			rangeStyle.fontColorSet = true;
			rangeStyle.underlineColorSet = true;
			rangeStyle.underlineSet = true;
			int underline = 0;
			Color color = Color.black;
			if(highlight) {
				underline = 2;
				color = Color.blue;
			}

			rangeStyle.fontColor = color;
			rangeStyle.underline = underline;
			rangeStyle.underlineColor = color;
			ChangeList changes = new ChangeList();
			SheetModel sheet = book.getActiveSheet();
			Vector ranges = book.getSelectionRanges();
			int count = ranges.size();

			for(int i = 0; i < count; ++i) {
				CellRange range = (CellRange)ranges.elementAt(i);
				int startRow = range.getStartRow();
				int startColumn = range.getStartColumn();
				int endRow = range.getEndRow();
				int endColumn = range.getEndColumn();
				// The ConversionCommand for a range is added to the list before any of its cells
				// changes.
				changes.add(new ConversionCommand(sheet, startRow, startColumn, endRow, endColumn));

				for(int row = startRow; row <= endRow; ++row) {
					for(int column = startColumn; column <= endColumn; ++column) {
						Object value = sheet.getCellValue(row, column);
						// Formula cells are cloned, the clone's text gets the same colour and
						// underline through TextOps, and the clone is written back into the cell
						// before the range style is applied.
						if(value instanceof FormulaCell) {
							FormulaCell formula = (FormulaCell)value;
							CellData data = sheet.getCellData();
							FormulaCell copy = (FormulaCell)formula.clone(data, -1, data, -1, 0);
							CellStyle textStyle = new CellStyle(book.getBinder());
							textStyle.fontColorSet = true;
							textStyle.fontColor = color;
							textStyle.underlineSet = true;
							textStyle.underline = underline;
							textStyle.underlineColorSet = true;
							textStyle.underlineColor = color;
							TextOps.applyStyle(sheet, copy, textStyle);
							sheet.setCellValue(row, column, copy);
						}
					}
				}

				// The range style goes to applyToRange with 0 as last argument; its result is not
				// added to changes.
				book.applyToRange(startRow, startColumn, endRow, endColumn, rangeStyle, 0);
			}

			book.getActiveSheet().markDirty(16777216L);
			changes.end();
			return changes;
		} finally {
			book.setUndoRecording(undoRecording);
		}
	}

	/**
	 * Same highlight style as buildHighlightCommand, applied to one rectangle of the given sheet
	 * through sheet.applyStyle without touching formula text; the dirty mark goes to the
	 * workbook's active sheet.
	 */
	public static Change buildHighlightCellCommand(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, boolean highlight, int flags) {
		Workbook book = sheet.getWorkbook();
		boolean undoRecording = book.isUndoRecording();
		book.setUndoRecording(false);

		try {
			CellStyle rangeStyle = new CellStyle(book.getBinder());
			rangeStyle.asianFontSet = true;
			rangeStyle.fontNameSet = true;
			rangeStyle.fontSizeSet = true;
			rangeStyle.fontStyleSet = true;
			rangeStyle.syncFont();
			rangeStyle.fontColorSet = true;
			rangeStyle.underlineColorSet = true;
			rangeStyle.underlineSet = true;
			int underline = 0;
			Color color = Color.black;
			if(highlight) {
				underline = 2;
				color = Color.blue;
			}

			rangeStyle.fontColor = color;
			rangeStyle.underline = underline;
			rangeStyle.underlineColor = color;
			Change change = sheet.applyStyle(startRow, startColumn, endRow, endColumn, rangeStyle, 0, flags);
			book.getActiveSheet().markDirty(16777216L);
			return change;
		} finally {
			book.setUndoRecording(undoRecording);
		}
	}

	/**
	 * Static entry that clears the formats of the current selection with flags 4.
	 */
	public static void clearSelectionFormat(Workbook book) {
		SheetModel[] sheets = book.getSelectedSheets();
		Vector ranges = book.getSelectionRanges();
		int flags = 4;
		applyClearSelectionFormat(book, sheets, ranges, flags);
	}

	/**
	 * For each selected sheet and range, last to first, formats are cleared, rows whose computed
	 * height exceeds their current height are grown with a RowHeightUndo added before each change,
	 * and adjustRowHeights runs with bit 4 forced on. The list is registered as one edit, then
	 * broadcast through ShareMessages with "1"; the second message is skipped when flags has bit
	 * 67108864. Null sheets do nothing.
	 */
	public static void applyClearSelectionFormat(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(sheets != null) {
			ChangeList changes = new ChangeList();

			for(int i = sheets.length - 1; i >= 0; --i) {
				for(int j = ranges.size() - 1; j >= 0; --j) {
					CellRange range = (CellRange)ranges.elementAt(j);
					int startRow = range.getStartRow();
					int startColumn = range.getStartColumn();
					int endRow = range.getEndRow();
					int endColumn = range.getEndColumn();
					changes.add(CellStyler.clearFormats(sheets[i], startRow, startColumn, endRow, endColumn, flags));
					// computeRowHeights may return null, which skips the growth step; entry k
					// belongs to row startRow + k.
					int[] heights = RowHeightKit.computeRowHeights(sheets[i], startRow, endRow);
					if(heights != null) {
						for(int k = heights.length - 1; k >= 0; --k) {
							if(heights[k] > sheets[i].getRowHeight(startRow + k, true)) {
								if(changes != null) {
									changes.add(new RowHeightUndo(sheets[i], startRow + k, false));
								}

								sheets[i].setRowHeight(startRow + k, heights[k], false, 0);
							}
						}
					}

					changes.add(sheets[i].adjustRowHeights(startRow, endRow, flags | 4));
				}
			}

			book.getActiveSheet().markDirty(16777216L);
			changes.end();
			EmbedSSUtil.fireUndoableEdit(changes, book, "设置单元格格式");
			ShareMessages.sendIntRangeWith(book, String.valueOf('\r'), book.toSheetIndexes(sheets), ranges, "1", null);
			if((flags & 67108864) == 0) {
				ShareMessages.sendIntMessage(book, String.valueOf('\r'), book.toSheetIndexes(sheets), ranges, "1", null);
			}

			BorderCommand.recordClearFormat(book.getBinder().getMainControl());
		}
	}

	public static void clearSelectionFormatDefault(Workbook book) {
		SheetModel[] sheets = book.getSelectedSheets();
		Vector ranges = book.getSelectionRanges();
		int flags = 4;
		applyClearSelectionFormatDefault(book, sheets, ranges, flags);
	}

	/**
	 * Like applyClearSelectionFormat but resets each range through CellStyler.applyStyleDefault,
	 * with no explicit row growth, and broadcasts "0" instead of "1".
	 */
	public static void applyClearSelectionFormatDefault(Workbook book, SheetModel[] sheets, Vector ranges, int flags) {
		if(sheets != null) {
			ChangeList changes = new ChangeList();

			for(int i = sheets.length - 1; i >= 0; --i) {
				for(int j = ranges.size() - 1; j >= 0; --j) {
					CellRange range = (CellRange)ranges.elementAt(j);
					int startRow = range.getStartRow();
					int startColumn = range.getStartColumn();
					int endRow = range.getEndRow();
					int endColumn = range.getEndColumn();
					changes.add(CellStyler.applyStyleDefault(sheets[i], startRow, startColumn, endRow, endColumn, flags));
					changes.add(sheets[i].adjustRowHeights(startRow, endRow, flags | 4));
				}
			}

			book.getActiveSheet().markDirty(16777216L);
			changes.end();
			EmbedSSUtil.fireUndoableEdit(changes, book, "设置单元格格式");
			ShareMessages.sendIntRangeWith(book, String.valueOf('\r'), book.toSheetIndexes(sheets), ranges, "0", null);
			if((flags & 67108864) == 0) {
				ShareMessages.sendIntMessage(book, String.valueOf('\r'), book.toSheetIndexes(sheets), ranges, "0", null);
			}

			BorderCommand.recordClearFormat(book.getBinder().getMainControl());
		}
	}

	/**
	 * Returns the indent of a clone of the given style, or 0 for null.
	 */
	public int getFormatRIndex(CellStyle cellStyle) {
		int indent = 0;
		if(cellStyle != null) {
			indent = ((CellStyle)cellStyle.clone()).indent;
		}

		return indent;
	}

	/**
	 * Also stores the ranges in selection; one or more ranges count as a selection.
	 */
	private boolean hasSelection() {
		this.selection = this.view.getWorkbook().getSelectionRanges();
		return this.selection.size() < 1?false:true;
	}

	/**
	 * True when every cell of every selection range on the active sheet carries styleName, an
	 * unset name counting as the name used for unnamed cells, and at least one part differs from
	 * the named style. A cell with no style-table entry or another name returns false at once. For
	 * cells whose index differs from the named style's, styleMatches compares parts with the named
	 * style and cellMatches with the range's top-left cell.
	 */
	private static boolean isUniformStyle(Workbook book, String styleName, boolean[] styleMatches, boolean[] cellMatches) {
		SheetModel sheet = book.getActiveSheet();
		Vector ranges = sheet.getSelectionRanges();
		if(ranges != null && ranges.size() >= 1) {
			// An unknown name gives no style here, so a blank style carrying the name used for
			// unnamed cells is compared instead.
			int namedIndex = (int)book.getNamedStyle(styleName);
			CellStyle namedStyle = book.getStyleTable().getStyle(namedIndex);
			if(namedStyle == null) {
				namedStyle = new CellStyle(book.getBinder());
				namedStyle.styleNameSet = true;
				namedStyle.styleName = "常规";
			}

			int count = ranges.size();

			for(int i = 0; i < count; ++i) {
				CellRange range = (CellRange)ranges.get(i);
				int startRow = range.getStartRow();
				int endRow = range.getEndRow();
				int startColumn = range.getStartColumn();
				int endColumn = range.getEndColumn();
				CellStyle firstStyle = sheet.getCellStyle(startRow, startColumn);
				if(firstStyle == null) {
					firstStyle = new CellStyle(book.getBinder());
					firstStyle.styleNameSet = true;
					firstStyle.styleName = "常规";
				}

				for(int row = startRow; row <= endRow; ++row) {
					for(int column = startColumn; column <= endColumn; ++column) {
						int styleIndex = sheet.getStyleIndex(row, column);
						CellStyle cellStyle = book.getStyleTable().getStyle(styleIndex);
						if(cellStyle == null) {
							return false;
						}

						CellStyle copy = (CellStyle)cellStyle.clone();
						if(!copy.styleNameSet) {
							copy.styleName = "常规";
						}

						if(!styleName.equals(copy.styleName)) {
							return false;
						}

						if(namedIndex != styleIndex) {
							styleMatches[0] = styleMatches[0]?FormatDialogHelper.sameNumberFormat(namedStyle, copy):styleMatches[0];
							styleMatches[1] = styleMatches[1]?FormatDialogHelper.sameAlignment(namedStyle, copy):styleMatches[1];
							styleMatches[2] = styleMatches[2]?FormatDialogHelper.sameFont(namedStyle, copy):styleMatches[2];
							styleMatches[3] = styleMatches[3]?FormatDialogHelper.sameBorder(namedStyle, copy):styleMatches[3];
							styleMatches[4] = styleMatches[4]?FormatDialogHelper.sameFill(namedStyle, copy):styleMatches[4];
							styleMatches[5] = styleMatches[5]?FormatDialogHelper.sameProtection(namedStyle, copy):styleMatches[5];
							cellMatches[0] = cellMatches[0]?FormatDialogHelper.sameNumberFormat(firstStyle, copy):cellMatches[0];
							cellMatches[1] = cellMatches[1]?FormatDialogHelper.sameAlignment(firstStyle, copy):cellMatches[1];
							cellMatches[2] = cellMatches[2]?FormatDialogHelper.sameFont(firstStyle, copy):cellMatches[2];
							cellMatches[3] = cellMatches[3]?FormatDialogHelper.sameBorder(firstStyle, copy):cellMatches[3];
							cellMatches[4] = cellMatches[4]?FormatDialogHelper.sameFill(firstStyle, copy):cellMatches[4];
							cellMatches[5] = cellMatches[5]?FormatDialogHelper.sameProtection(firstStyle, copy):cellMatches[5];
						}
					}
				}
			}

			// Example: a selection that agrees with the named style in every part returns false
			// even though all names match, so no confirmation is asked.
			return !styleMatches[0] || !styleMatches[1] || !styleMatches[2] || !styleMatches[3] || !styleMatches[4] || !styleMatches[5];
		} else {
			return false;
		}
	}

	/**
	 * Builds the entry for a newly named style. For each range the top-left cell's style is the
	 * reference, and styleMatches slots turn false where cells differ from it. The last range's
	 * top-left style is cloned, given the name, added to the style table, and its index placed in
	 * the low bits under the mask. No ranges give -1.
	 */
	private static long computeStyleMask(Workbook book, String styleName, boolean[] styleMatches, boolean[] cellMatches) {
		SheetModel sheet = book.getActiveSheet();
		Vector ranges = sheet.getSelectionRanges();
		if(ranges != null && ranges.size() >= 1) {
			StyleTable styles = book.getStyleTable();
			CellStyle firstStyle = null;
			int count = ranges.size();

			for(int i = 0; i < count; ++i) {
				CellRange range = (CellRange)ranges.get(i);
				int startRow = range.getStartRow();
				int endRow = range.getEndRow();
				int startColumn = range.getStartColumn();
				int endColumn = range.getEndColumn();
				firstStyle = styles.getStyle(sheet.getStyleIndex(startRow, startColumn));

				for(int row = startRow; row <= endRow; ++row) {
					for(int column = startColumn; column <= endColumn; ++column) {
						CellStyle cellStyle = styles.getStyle(sheet.getStyleIndex(row, column));
						if(cellStyle != null) {
							CellStyle copy = (CellStyle)cellStyle.clone();
							styleMatches[0] = styleMatches[0]?FormatDialogHelper.sameNumberFormat(firstStyle, copy):styleMatches[0];
							styleMatches[1] = styleMatches[1]?FormatDialogHelper.sameAlignment(firstStyle, copy):styleMatches[1];
							styleMatches[2] = styleMatches[2]?FormatDialogHelper.sameFont(firstStyle, copy):styleMatches[2];
							styleMatches[3] = styleMatches[3]?FormatDialogHelper.sameBorder(firstStyle, copy):styleMatches[3];
							styleMatches[4] = styleMatches[4]?FormatDialogHelper.sameFill(firstStyle, copy):styleMatches[4];
							styleMatches[5] = styleMatches[5]?FormatDialogHelper.sameProtection(firstStyle, copy):styleMatches[5];
						}
					}
				}
			}

			// The mask starts at 255 and each false cellMatches slot ANDs in a fixed value; for
			// example only slot 2 false gives 255 & 27 = 27.
			int mask = 255;
			if(!cellMatches[0]) {
				mask &= 30;
			}

			if(!cellMatches[1]) {
				mask &= 29;
			}

			if(!cellMatches[2]) {
				mask &= 27;
			}

			if(!cellMatches[3]) {
				mask &= 23;
			}

			if(!cellMatches[4]) {
				mask &= 15;
			}

			if(!cellMatches[5]) {
				mask &= 31;
			}

			CellStyle newStyle;
			if(firstStyle == null) {
				newStyle = new CellStyle(book.getBinder());
			} else {
				newStyle = (CellStyle)firstStyle.clone();
			}

			newStyle.styleNameSet = true;
			newStyle.styleName = styleName;
			return (long)mask << 32 | styles.addStyle(newStyle);
		} else {
			return -1L;
		}
	}

	/**
	 * Direction 0 for left-to-right and 1 otherwise is applied to the selection with argument 5,
	 * wrapped in its own ChangeList, and registered under a label chosen by the direction.
	 */
	public void setTextDirection(boolean leftToRight) {
		if(this.hasSelection()) {
			this.style = new CellStyle(this.view.getMainControl());
			this.style.directionSet = true;
			this.style.direction = leftToRight?0:1;
			ChangeList changes = new ChangeList();
			Change change = this.view.getWorkbook().applyToSelection(this.style, 5);
			changes.add(change);
			changes.end();
			EmbedSSUtil.fireUndoableEdit(changes, this.view.getWorkbook(), leftToRight?"从左至右文字方向":"从右至左文字方向");
		}
	}

	// binary search in the standard font sizes for the next larger or smaller size
	private double nearestFontSize(double size, boolean larger) {
		// An exact hit returns the neighbouring entry, except that 72 stays 72 going up and 1
		// stays 1 going down. On a miss the loop ends with low at the first larger entry and high
		// at the last smaller one, so 13 gives 14 going up and 12 going down.
		int high = this.fontSizes.length - 1;
		int low = 0;
		double result = -1.0D;

		while(low <= high) {
			int middle = (low + high) / 2;
			if(size == this.fontSizes[middle]) {
				if(larger) {
					if(size == 72.0D) {
						result = size;
					} else {
						result = this.fontSizes[middle + 1];
					}
				} else if(size == 1.0D) {
					result = size;
				} else {
					result = this.fontSizes[middle - 1];
				}

				return result;
			}

			if(size < this.fontSizes[middle]) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}

		if(larger) {
			result = this.fontSizes[low];
		} else {
			result = this.fontSizes[high];
		}

		return result;
	}

	/**
	 * Fills alternate rows of each selection range with colorIndex and the rows between with fill
	 * -1. Indices below 1 return at once; otherwise busy state is set and undo recording switched
	 * off, both restored in finally even on the early returns inside. Every range on every
	 * selected sheet must span at least two rows, or a message is shown and nothing changes; 10000
	 * rows or more in total asks the user, and a non-zero answer cancels.
	 */
	public void setAlternatingBackground(Workbook book, int colorIndex, int flags) {
		if(colorIndex < 1) {
			return;
		}

		AppContext.setBusy(true);
		boolean undoRecording = book.isUndoRecording();
		book.setUndoRecording(false);

		try {
			Vector ranges = book.getSelectionRanges();
			if(ranges == null) {
				return;
			}

			SheetModel[] sheets = book.getSelectedSheets();
			int rowTotal = 0;
			int sheetIndex = sheets.length;

			while(--sheetIndex >= 0) {
				Vector sheetRanges = sheets[sheetIndex].getSelectionRanges();
				int rangeIndex = sheetRanges.size();

				while(--rangeIndex >= 0) {
					CellRange range = (CellRange)sheetRanges.elementAt(rangeIndex);
					if(range == null) {
						continue;
					}

					if(range.getRowCount() < 2) {
						MessageBox.showMessage("w11267");
						return;
					}

					rowTotal += range.getRowCount();
				}
			}

			if(rowTotal >= 10000 && MessageBox.showMessage("w51268") != 0) {
				return;
			}

			CellStyle bandStyle = new CellStyle(book.getBinder());
			bandStyle.fillSet = true;
			bandStyle.fillColor = colorIndex;
			CellStyle plainStyle = new CellStyle(book.getBinder());
			plainStyle.fillSet = true;
			plainStyle.fillColor = -1;
			// Both encoded parts come from colorIndex, since bandStyle.fillColor was just set to
			// it.
			String codes = CodecUtil.encode(bandStyle.fillColor) + CodecUtil.encode(colorIndex);
			// One broadcast goes out before the cells change and a second after, carrying
			// bandStyle's style-table index.
			ShareMessages.sendIntMessage(book, String.valueOf('\n'), book.toSheetIndexes(sheets), ranges, codes, bandStyle);
			ChangeList changes = new ChangeList();
			int index = sheets.length;

			while(--index >= 0) {
				this.applyAlternatingBackgroundToCell(changes, book, sheets[index], bandStyle, plainStyle);
			}

			changes.end();
			EmbedSSUtil.fireUndoableEdit(changes, book, "设置交替背景");
			ShareMessages.sendIntRangeWith(book, String.valueOf('\n'), book.toSheetIndexes(sheets), ranges, codes, book.getStyleTable().addStyle(bandStyle));
		} finally {
			book.setUndoRecording(undoRecording);
			AppContext.setBusy(false);
		}
	}

	/**
	 * Adds both styles to the style table and, for each of the sheet's own selection ranges,
	 * records a RangeStyleUndo for the whole range before writing the fill with mask 16 row by row
	 * from the bottom. Example: four rows get plain, band, plain, band from top to bottom.
	 */
	public void applyAlternatingBackgroundToCell(ChangeList changes, Workbook book, SheetModel sheet, CellStyle bandStyle, CellStyle plainStyle) {
		int bandIndex = book.getStyleTable().addStyle(bandStyle);
		int plainIndex = book.getStyleTable().addStyle(plainStyle);
		Vector ranges = sheet.getSelectionRanges();
		int index = ranges.size();

		while(--index >= 0) {
			CellRange range = (CellRange)ranges.elementAt(index);
			int firstRow = range.getFirstRow();
			int firstColumn = range.getFirstColumn();
			int lastColumn = range.getLastColumn();
			// parity is chosen from the bottom so that the first row always keeps the plain fill
			boolean plain = range.getRowCount() % 2 != 0;
			if(changes != null) {
				// The undo entry is only created when a ChangeList is given; the row writes pass 0
				// as flags and their results are not kept.
				changes.add(new RangeStyleUndo(sheet, firstRow, firstColumn, range.getLastRow(), lastColumn, 0));
			}

			for(int row = range.getLastRow(); row >= firstRow; row--) {
				CellStyler.applyShortStyle(sheet, plain?plainIndex:bandIndex, (short)16, row, firstColumn, row, lastColumn, 0);
				plain = !plain;
			}
		}

		sheet.markDirty(16777216L);
	}
}
