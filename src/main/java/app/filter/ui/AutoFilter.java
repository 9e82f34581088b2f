/*
 * Implements a sheet or table auto-filter: it builds a filtered column's drop-down item list,
 * turns the chosen entry into a numbered rule on a FilterSource, and hides or shows the data rows
 * below the header row to match. A list choice runs through paintCell, getCommandType and the
 * dialogs to applyConditionTo, then filterRows, filterByRule and one per-rule method, ending in
 * showFilterResult for a sheet or updateSelectedRows for a table. The per-rule methods share
 * rowHidden, indexed by row minus header row minus one, so it must be sized from lastRow before
 * filtering. While applying is set, a pass only marks rowHidden; changing picks table storage over
 * sheet properties.
 */
package app.filter.ui;

import b.a2.editor.cell.SheetEditor;
import app.formula.FormulaRefUtil;
import app.sheet.recalc.RecalcEngine;
import app.sheet.formula.FormulaEvaluator;
import b.a2.formula.eval.token.FormulaToken;
import b.a2.formula.eval.token.ValueRef;
import b.a2.j.fill.SortHandler;
import app.doors.obj.FilterCriteria;
import app.clip.paste.PasteHandler;
import app.conditional.ConditionalFormatting;
import app.conditional.ModeState;
import app.view.events.CellPainter;
import app.view.events.SheetViewModel;
import app.hyperlink.LinkUtil;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.sheet.layout.TextOps;
import b.a2.ui.list.ValidationHost;
import b.a2.ui.range.RangeChecker;
import app.input.SheetView;
import app.persist.ShareMessages;
import b.data.CellFormat;
import app.style.CellStyle;
import app.style.IndexList;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import b.model.sheet.InputField;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import b.util.ObjectLookup;
import app.ss.util.SortComparator;
import b.util.SortUtil;
import app.ss.util.ValueUtil;
import app.attr.NumberUtil;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import app.resource.text.ResourceTable;
import emo.doors.value.CellValue;
import emo.ebeans.UIConstants;
import emo.sheet.PaintProvider;
import emo.ss1.cell.ValueHolder;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.CriteriaHelper;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * An instance works on one FilterSource at a time through the source field. showDropdown and
 * paintCell create and bind an instance when a source has none. rowHidden, the color lists and the
 * flags are rebuilt by each entry point rather than kept from call to call, so a method that reads
 * them depends on which entry point ran last on this instance.
 */
public class AutoFilter implements CellPainter, SheetViewModel, Serializable {

	/**
	 * Set by chooseCustomFilter and chooseColorFilter from getCurrentCriteria after their dialog
	 * closes, and read there to choose between rules 4 and 1 or 11 and 12.
	 */
	private FilterCriteria currentCondition;

	/**
	 * Reassigned by most entry points (updateFilter, selectCondition, collectFilterItems,
	 * applySelection, applyConditionTo). getCurrentCriteria, setCurrentCriteria and
	 * getCurrentRuleType index it with column, so both must describe the same filter when they are
	 * called.
	 */
	private FilterSource source;

	/**
	 * A sheet column, not an index into the filter; the criteria accessors subtract the source's
	 * start column from it.
	 */
	private int column;

	/**
	 * Last data row a filtering pass visits, inclusive. It starts at the source's end row, can
	 * grow when buildRange extends the range, and can drop by one when the last row holds an array
	 * formula or the token pattern hasLockedCell checks for.
	 */
	private int lastRow;

	/**
	 * The list last shown by showDropdown; getCustomItems reads the value entries out of it by
	 * position, so its layout must stay the one getFilterItems produces.
	 */
	private Vector items;

	/**
	 * Set when a visible cell in the column is empty, blank text, or zero on a sheet that hides
	 * zeros. It makes getFilterItems append two entries at the end, and getCommandType maps those
	 * last two indexes to rules 8 and 9.
	 */
	private boolean hasBlankItems;

	/**
	 * Set when a visible cell holds a number that is not treated as blank; chooseTopTen returns -1
	 * without opening its dialog when it is false.
	 */
	private boolean hasNumberItems;

	/**
	 * Set to true just before a dialog is shown. A dialog confirms by calling
	 * setDialogOpen(false); if the flag is still true once show returns, the choice is treated as
	 * cancelled and -1 is returned.
	 */
	private boolean dialogOpen;

	/**
	 * When true, clearFilterRows and showRows skip the embedded-view update and the full repaint
	 * after restoring rows.
	 */
	public boolean keepSelection;

	/**
	 * While true, the per-rule methods only mark rowHidden and touch neither the sheet nor the
	 * hidden and shown lists; collectFilterItems sets it to find which rows the other columns'
	 * rules hide.
	 */
	private boolean applying;

	boolean wasHidden;

	/**
	 * Entry j stands for row startRow + 1 + j. An entry set by one rule makes every later rule
	 * skip that row, so the rules of several columns combine with AND.
	 */
	private boolean[] rowHidden;

	/**
	 * Distinct fill indexes found in the column, in order of first appearance; selectCondition
	 * picks one by list position.
	 */
	private IndexList rowSet;

	/**
	 * Distinct font colors of the column as RGB ints, in order of first appearance.
	 */
	private IndexList colorSet;

	/**
	 * True when at least one fill color was collected, whatever the name suggests.
	 */
	private boolean hasNumericFilter;

	private boolean hasColorFilter;

	/**
	 * Decides whether getFilterItems inserts the color-filter entry at index 5, which shifts every
	 * value entry down by one.
	 */
	private boolean hasAnyFilter;

	/**
	 * Set when a styled cell's fill index is below 1 or not found in the resource table; index 0
	 * of the fill list then stands for cells without such a fill.
	 */
	private boolean hasUnmatchedRows;

	/**
	 * Set when a visible cell has no font color or the default window font color; index 0 of the
	 * font list then stands for those cells.
	 */
	private boolean hasColorBlank;

	/**
	 * Set by collectColorsAndStats: true when the column's rule is 11, or there are two or more
	 * fills, or one fill plus cells without one, so there is more than one fill to pick from.
	 */
	private boolean numberRule;

	private boolean colorRule;

	/**
	 * True when the operation works on a table found at the cell; hidden and shown rows are then
	 * read from and written to the FilterSource instead of sheet property 216.
	 */
	private boolean changing;

	/**
	 * Toggles the filter: a sheet that has one loses it and gets its rows back; otherwise any
	 * advanced filter is cleared and a new filter is set on the given range, the selection, or the
	 * table the selection lies in.
	 */
	public void applyFilter(SheetModel sfs, Vector range) {
		Workbook wb = sfs.getWorkbook();
		PasteHandler.cancelPaste(sfs.getDocument().getMainControl());
		// The first selected range is used to look for a table; a table found there gets its own
		// filter toggled further down instead of a sheet filter.
		ShapeList sl = (ShapeList) sfs.getWorkbook().getService("LIST");
		SheetTableView tableView = null;
		if (sl != null) {
			Vector selection = sfs.getSelectedRanges();
			if (selection != null && selection.size() != 0) {
				CellRange cr = (CellRange) selection.elementAt(0);
				tableView = sl.findFirst(sfs, cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(), cr.getEndColumn());
			}
		}
		FilterSource fs = sfs.getAutoFilter();
		if (fs != null) {
			sfs.getEditor().getInputHandler().setTarget(null);
			// The rule types are scanned from the end; one positive entry is enough to mean rows
			// may be hidden. With rows to restore clearFilterRows runs; otherwise only the stored
			// workbook filter data is cleared.
			int[] status = fs.getRuleTypes();
			boolean submit = false;
			for (int i = status.length; i-- > 0;) {
				if (status[i] > 0) {
					submit = true;
					break;
				}
			}
			if (submit) {
				clearFilterRows(sfs);
			} else {
				clearFilterState(wb, sfs);
			}
			// The filter is taken off the sheet only after its rows are restored.
			sfs.setAutoFilter(null);
		} else {
			// An advanced filter, or a stored hidden-row list under attribute 216 with key 2, is
			// cleared before a new filter is made, so two filters never hide rows on the sheet at
			// once.
			if (sfs.getAdvancedFilter() != null || sfs.getAttribute(216, 2) != null) {
				sfs.getEditor().getInputHandler().setTarget(null);
				clearFilterRows(sfs);
				sfs.setAdvancedFilter(null);
			}
			// Inside a table the table toggles its own filter and the sheet-level refresh at the
			// end is skipped.
			if (tableView != null) {
				tableView.toggleFilter();
				return;
			}
			if (range != null) {
				// Several ranges cannot share one filter: the message is shown, toolbar item 224
				// is unselected and 225 disabled, and nothing else changes.
				if (range.size() > 1) {
					MessageBox.show("w10011");
					sfs.getDocument().getMainControl().getToolbar().setItemSelected(224, false);
					sfs.getDocument().getMainControl().getToolbar().setItemEnabled(225, false);
					return;
				}
				if (!applyFilterRange(sfs, (CellRange) range.elementAt(0))) {
					return;
				}
			} else {
				Vector selection = sfs.getSelectedRanges();
				// When CriteriaHelper.isDoorUnchanged accepts the selection, the range is grown
				// from the active cell to its data region; otherwise the single selected range is
				// taken as it is.
				if (CriteriaHelper.isDoorUnchanged(sfs, selection)) {
					if (!applyFilterFromSelection(sfs, selection)) {
						return;
					}
				} else {
					if (selection == null || selection.size() > 1) {
						MessageBox.show("w10011");
						sfs.getDocument().getMainControl().getToolbar().setItemSelected(224, false);
						sfs.getDocument().getMainControl().getToolbar().setItemEnabled(225, false);
						return;
					}
					if (!applyFilterRange(sfs, (CellRange) selection.elementAt(0))) {
						return;
					}
				}
			}
		}
		// Reached only when a filter was removed or created; the embedded view, the repainter and
		// the document are refreshed in that order.
		EmbedSSUtil.getInstance(wb.getDocument().getMainControl()).update(wb.getDocumentKey());
		wb.getRepainter().repaint();
		wb.getDocument().refresh();
	}

	/**
	 * Unhides every row of the source's range, drops the stored hidden and shown lists and hands
	 * the source back to the table view. When not applying, it also resets rowHidden, header
	 * colors and hidden state and recalculates, the table counterpart of clearFilterRows.
	 */
	public void showRows(SheetModel sfs, FilterSource fs, SheetTableView tableView) {
		Workbook wb = sfs.getWorkbook();
		boolean oldState = wb.isEventsEnabled();
		// Events stay off during the bulk row changes and are restored in the finally block, even
		// when a step throws.
		wb.setEventsEnabled(false);
		try {
			int first = fs.getStartRow();
			int last = fs.getEndRow();
			for (int i = first; i <= last; i++) {
				sfs.setRowHidden(i, false);
				LinkUtil.refreshRows(i, i, sfs);
			}
			lastRow = last;
			fs.setHiddenRows(null);
			// Header colors are reset only when shown rows were recorded, since only a filtering
			// pass marks them.
			if (fs.getShownRows() != null) {
				for (int i = first; i <= last; i++) {
					sfs.setRowHeaderColor(i, Color.black);
				}
			}
			fs.setShownRows(null);
			tableView.setDataRange(fs);
			// Lists every row of the range for the link refresh; first 4 and last 6 give {4, 5,
			// 6}.
			int[] rows = new int[last - first + 1];
			for (int i = 0; i < last - first + 1; i++) {
				rows[i] = first + i;
			}
			LinkUtil.refreshLinksInRows(rows, sfs);
			if (!applying) {
				if (rowHidden != null) {
					for (int i = 0; i < rowHidden.length; i++) {
						rowHidden[i] = false;
					}
				}
				// lastRow was just set to the end row, so this keeps it unless it lies above the
				// start row.
				lastRow = lastRow >= fs.getStartRow() ? lastRow : fs.getEndRow();
				for (int i = fs.getStartRow(); i <= lastRow; i++) {
					CriteriaHelper.applyColorIfChanged(sfs, i, UIConstants.MENU_FONTCOLOR);
					if (sfs.isRowHidden(i)) {
						sfs.setRowHidden(i, false);
					}
				}
				// Formulas over the whole width of the rows are recalculated because they may
				// depend on rows that were hidden.
				RecalcEngine.recalcRange(wb, sfs, fs.getStartRow(), 0, fs.getEndRow(), sfs.getLastColumn());
				CriteriaHelper.repaint(sfs);
				if (!keepSelection) {
					EmbedSSUtil.getInstance(sfs.getDocument().getMainControl()).update(wb.getDocumentKey());
					wb.getRepainter().repaint();
				}
				wb.getStatusBar().update(sfs);
			}
		} finally {
			wb.setEventsEnabled(oldState);
		}
	}

	/**
	 * Sets rule action on filter column col, counted from the start column, then reruns every
	 * column's rule from a clean rowHidden. Action 0 first reapplies the whole selection through
	 * applySelection; actions outside 0 to 10 change no rule but still rerun the filter.
	 */
	public void setCondition(SheetModel sheet, int col, int action, String firstValue, int firstOperator, String secondValue, int secondOperator) {
		if (col < 0 || sheet == null) {
			return;
		}
		FilterSource sc = sheet.getAutoFilter();
		if (sc == null) {
			return;
		}
		int startCol = sc.getStartColumn();
		// col is a position inside the filter: with start column 3 and end column 5 only 0, 1 and
		// 2 pass.
		if (col >= sc.getEndColumn() - startCol + 1) {
			return;
		}
		switch (action) {
			case 0:
				sc.setRuleType(col, 7);
				applySelection(sheet, null, sc);
				break;
			case 1:
				sc.setRuleType(col, 1);
				// Rules 1 and 4 store the same operators and values and differ only in the sixth
				// constructor flag; filterByEquals requires both conditions and filterByNotEquals
				// accepts either.
				sc.setCriteria(col, new FilterCriteria(false, 0, false, firstOperator, firstValue, false, secondOperator, secondValue));
				break;
			case 2:
				sc.setRuleType(col, 2);
				// parseTopCount falls back to 10 when firstValue is not an integer.
				sc.setCriteria(col, new FilterCriteria(true, parseTopCount(firstValue), false, 0, null, false, 0, null));
				break;
			case 3:
				sc.setRuleType(col, 3);
				// Rules 2 and 3, and 5 and 6, each store the parsed count and differ from each
				// other only in the first and third constructor flags.
				sc.setCriteria(col, new FilterCriteria(true, parseTopCount(firstValue), true, 0, null, false, 0, null));
				break;
			case 4:
				sc.setRuleType(col, 4);
				sc.setCriteria(col, new FilterCriteria(false, 0, false, firstOperator, firstValue, true, secondOperator, secondValue));
				break;
			case 5:
				sc.setRuleType(col, 5);
				sc.setCriteria(col, new FilterCriteria(false, parseTopCount(firstValue), false, 0, null, false, 0, null));
				break;
			case 6:
				sc.setRuleType(col, 6);
				sc.setCriteria(col, new FilterCriteria(false, parseTopCount(firstValue), true, 0, null, false, 0, null));
				break;
			case 7:
				sc.setRuleType(col, 7);
				break;
			case 8:
				sc.setRuleType(col, 8);
				break;
			case 9:
				sc.setRuleType(col, 9);
				break;
			case 10:
				sc.setRuleType(col, 10);
				sc.setCriteria(col, new FilterCriteria(false, 0, false, 0, firstValue, false, 0, null));
				break;
			default:
				break;
		}
		// Cleared so that filterRange writes its result to the sheet instead of only marking
		// rowHidden.
		applying = false;
		sheet.setAutoFilter(sc);
		CellRange range = buildRange(sheet, sc, null);
		// buildRange may have pushed the source's end row down to the current region, so the pass
		// reaches the larger of the two.
		lastRow = Math.max(sc.getEndRow(), range.getEndRow());
		// A fresh array is all false, so no hiding from an earlier pass carries over; start row 2
		// and lastRow 10 give 8 slots for rows 3 to 10.
		rowHidden = new boolean[lastRow - sc.getStartRow()];
		Workbook wb = sheet.getWorkbook();
		boolean oldState = wb.isEventsEnabled();
		try {
			wb.setEventsEnabled(false);
			// Index -1 matches no column, so filterRows takes its branch that runs every column's
			// rule.
			filterRange(sheet, sc, -1, null);
		} finally {
			wb.setEventsEnabled(oldState);
		}
	}

	/**
	 * Turns a position in the color dialog's fill or font list into a fill index or RGB value and
	 * sets it as the column's rule through setFilterItem. col is counted from the filter's start
	 * column.
	 */
	public void selectCondition(SheetModel sheet, int col, int action, int selectedIndex) {
		rowSet = new IndexList();
		colorSet = new IndexList();
		source = sheet.getAutoFilter();
		if (source == null) {
			return;
		}
		int start = source.getStartRow();
		lastRow = source.getEndRow();
		int sheetCol = source.getStartColumn() + col;
		rowHidden = new boolean[lastRow - start];
		// The sheet's hidden rows are copied only when the column has no active rule, so rows that
		// are already hidden give no colors.
		if (source.getRuleType(col) <= 0) {
			copyRowHidden(sheet, rowHidden, start, lastRow);
		}
		// Collection starts one row below the header, which matches rowHidden's indexing from slot
		// 0.
		collectColorsAndStats(sheet, rowSet, colorSet, start + 1, sheetCol, lastRow, source.getRuleType(col));
		int value = -1;
		int fillCount = rowSet.size();
		int fontCount = colorSet.size();
		boolean noColor = false;
		// index 0 of the list stands for "no color" when such cells exist
		switch (action) {
			case 11:
				// With unmatched fills, position 0 is the no-fill entry and position k is rowSet
				// entry k - 1; rowSet {5, 9} and position 2 give fill 9. Without them position k
				// maps to entry k directly.
				if (fillCount > 0) {
					if (hasUnmatchedRows) {
						if (fillCount < selectedIndex - 1) {
							value = -1;
							break;
						}
						if (selectedIndex != 0) {
							value = rowSet.get(selectedIndex - 1);
							break;
						}
						noColor = true;
						break;
					}
					if (fillCount < selectedIndex) {
						value = -1;
						break;
					}
					value = rowSet.get(selectedIndex);
				}
				break;
			case 12:
				// Same mapping for font colors, where hasColorBlank adds the leading no-color
				// entry.
				if (fontCount > 0) {
					if (hasColorBlank) {
						if (fontCount < selectedIndex - 1) {
							value = -1;
							break;
						}
						if (selectedIndex != 0) {
							value = colorSet.get(selectedIndex - 1);
							break;
						}
						noColor = true;
						break;
					}
					if (fontCount <= selectedIndex) {
						value = -1;
						break;
					}
					value = colorSet.get(selectedIndex);
				}
				break;
			default:
				break;
		}
		// value stays -1 when the lists are empty or the position is out of range, and is passed
		// on that way.
		setFilterItem(sheet, col, action, value, noColor, source);
	}

	/**
	 * Stores a rule 11 or 12 criterion for filter column col, with minor as a fill index or an RGB
	 * value and bl as the no-color choice, then reruns every rule.
	 */
	private void setFilterItem(SheetModel sheet, int col, int action, int minor, boolean bl, FilterSource sc) {
		if (col < 0 || sheet == null) {
			return;
		}
		if (sc == null) {
			return;
		}
		int startCol = sc.getStartColumn();
		if (col >= sc.getEndColumn() - startCol + 1) {
			return;
		}
		FilterCriteria fc = new FilterCriteria();
		switch (action) {
			case 11:
				sc.setRuleType(col, 11);
				// Both color fields of the criterion are set together, since filterByRule picks
				// the color test by rule number and the dialogs read the criterion back.
				fc.setColor(minor);
				fc.setFillColor(true);
				fc.setCellColorRule(true);
				fc.setFontColorRule(false);
				break;
			case 12:
				sc.setRuleType(col, 12);
				fc.setColor(minor);
				fc.setFillColor(false);
				fc.setCellColorRule(false);
				fc.setFontColorRule(true);
				break;
			default:
				break;
		}
		applying = false;
		fc.setNoColor(bl);
		sc.setCriteria(col, fc);
		sheet.setAutoFilter(sc);
		CellRange range = buildRange(sheet, sc, null);
		lastRow = Math.max(sc.getEndRow(), range.getEndRow());
		// Unlike setCondition, the array from selectCondition is kept and only grown when
		// buildRange extended the range; new slots start false.
		if (rowHidden.length < lastRow - sc.getStartRow()) {
			rowHidden = Arrays.copyOf(rowHidden, lastRow - sc.getStartRow());
		}
		Workbook wb = sheet.getWorkbook();
		boolean oldState = wb.isEventsEnabled();
		try {
			wb.setEventsEnabled(false);
			filterRange(sheet, sc, -1, null);
		} finally {
			wb.setEventsEnabled(oldState);
		}
	}

	/**
	 * Any value Integer.parseInt rejects, null included, gives 10; "5" gives 5 and "abc" gives 10.
	 */
	private int parseTopCount(String s) {
		int i;
		try {
			i = Integer.parseInt(s);
		} catch (Exception ex) {
			i = 10;
		}
		return i;
	}

	public void refreshFilter(SheetModel sfs, FilterSource fs, boolean change) {
		// undo is false, so the share message at the end of updateFilter is sent.
		updateFilter(sfs, fs, change, false);
	}

	/**
	 * Clears rules and shows the rows they hid. With change false every rule type of fs is zeroed
	 * and the filter stored back on the sheet; with change true the table drop-down is reset.
	 * Unless undo, a share message carries a copy of the filter.
	 */
	public void updateFilter(SheetModel sfs, FilterSource fs, boolean change, boolean undo) {
		Workbook wb = sfs.getWorkbook();
		ShapeList sl = (ShapeList) wb.getService("LIST");
		Vector selection = sfs.getSelectedRanges();
		// Set before clearFilterRows, which reads it to choose between the source's lists and the
		// sheet properties.
		changing = change;
		source = fs;
		sfs.getEditor().getInputHandler().setTarget(null);
		if (!change && fs != null) {
			// The rule types are zeroed in place and stored back: {0, 2, 11} becomes {0, 0, 0}.
			int[] status = fs.getRuleTypes();
			int size;
			if (status != null && (size = status.length) != 0) {
				for (int i = 0; i < size; i++) {
					status[i] = 0;
				}
			}
			fs.setRuleTypes(status);
			sfs.setAutoFilter(fs);
		} else if (sfs.getAdvancedFilter() != null) {
			sfs.setAdvancedFilter(null);
		}
		clearFilterRows(sfs);
		ValidationHost vh = null;
		// A table's drop-down is used only when the table has a filter source; a sheet filter uses
		// the active view's drop-down.
		if (change) {
			if (sl != null && selection != null) {
				CellRange cr = (CellRange) selection.elementAt(0);
				SheetTableView tableView = sl.findFirst(sfs, cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(), cr.getEndColumn());
				if (tableView != null && tableView.getFilterSource() != null) {
					vh = tableView.getDropdown();
				}
			}
		} else {
			vh = wb.getDocument().getMainControl().getActiveView().getDropdown();
		}
		if (vh != null) {
			// The drop-down gets the zeroed rule types so no column still shows an active rule.
			int[] status = fs.getRuleTypes();
			for (int i = status.length; --i >= 0;) {
				status[i] = 0;
			}
			fs.setRuleTypes(status);
			vh.setAutoFilter(fs);
		}
		if (!undo) {
			int row = sfs.getActiveRow();
			int col = sfs.getActiveColumn();
			Object property = null;
			if (change) {
				SheetTableView tableView = sl.findFirst(sfs, row, col, row, col);
				if (tableView != null) {
					property = ((b.a2.j.m.b) tableView.getFilterSource()).clone();
				}
			} else {
				property = sfs.getAutoFilter() == null ? null : ((b.a2.j.m.b) sfs.getAutoFilter()).clone();
			}
			Workbook book = sfs.getWorkbook();
			String operator = String.valueOf(']');
			int[] sheetIndex = new int[]{sfs.getSheetIndex()};
			Vector range = sfs.getSelectedRanges();
			// The operand holds the filter copy, the active cell and 7, the code getCommandType
			// returns for index 2, with no value.
			Object[] operand = new Object[]{property, row, col, 7, null};
			ShareMessages.sendIntMessage(book, operator, sheetIndex, range, null, operand);
		}
		wb.getDocument().refresh();
	}

	public void filterRange(SheetModel sheet, FilterSource source, int index, SheetTableView tableView) {
		// noSheet false selects flag 1 instead of 67108865 for each setRowFiltered call.
		filterRows(sheet, source, index, tableView, false);
	}

	/**
	 * Runs the rule of one column or of all columns. When not applying and changeIndex names a
	 * column, only that column's rule runs on top of rowHidden, which must already hold the other
	 * columns' result, and the result is shown at once.
	 */
	public void filterRows(SheetModel sheet, FilterSource source, int changeIndex, SheetTableView tableView, boolean noSheet) {
		int[] status = source.getRuleTypes();
		FilterCriteria[] arr = ((b.a2.j.m.b) source).getCriteria();
		int size = status.length;
		IndexList hiddenRows = new IndexList();
		IndexList shownRows = new IndexList();
		int col = source.getStartColumn();
		int startRow = source.getStartRow();
		// The one-column branch needs applying false; collectFilterItems passes a valid index with
		// applying set, so it falls to the loop below instead.
		if (!applying && changeIndex >= 0 && changeIndex < size) {
			filterByRule(sheet, startRow, lastRow, col + changeIndex, status[changeIndex], arr[changeIndex], hiddenRows, shownRows, noSheet);
			if (tableView != null) {
				updateSelectedRows(sheet, hiddenRows, shownRows, source, tableView);
				CriteriaHelper.repaint(sheet);
			} else {
				showFilterResult(sheet, startRow, lastRow, hiddenRows, shownRows);
			}
			return;
		}
		// Every column except changeIndex runs its rule, last column first. With applying set this
		// tells collectFilterItems which rows the other columns hide, so the drop-down offers
		// their values; with -1 it reruns the whole filter.
		for (int i = size - 1; i >= 0; i--) {
			if (status[i] != -1 && i != changeIndex) {
				filterByRule(sheet, startRow, lastRow, col + i, status[i], arr[i], hiddenRows, shownRows, noSheet);
			}
		}
		// A marking-only pass leaves the sheet, the table and the stored lists untouched.
		if (!applying) {
			if (tableView != null) {
				updateSelectedRows(sheet, hiddenRows, shownRows, source, tableView);
			} else {
				showFilterResult(sheet, startRow, lastRow, hiddenRows, shownRows);
			}
		}
	}

	// rule: 1 custom (and), 2/3 top count/percent, 4 custom (or), 5/6 bottom count/percent,
	// 8 blanks, 9 non-blanks, 10 value, 11 fill color, 12 font color
	private void filterByRule(SheetModel sheet, int startRow, int lastRow, int col, int rule,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		// Rules 0 and 7 and any unlisted number fall to default and change nothing, so a column
		// without a rule keeps every row.
		switch (rule) {
			case 1:
				filterByEquals(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 2:
				filterTopCount(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 3:
				filterTopPercent(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 4:
				filterByNotEquals(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 5:
				filterBottomCount(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 6:
				filterBottomPercent(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 8:
				filterBlanks(sheet, startRow, lastRow, col, hiddenRows, shownRows, noSheet);
				break;
			case 9:
				filterNonBlanks(sheet, startRow, lastRow, col, hiddenRows, shownRows, noSheet);
				break;
			case 10:
				filterByCellText(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 11:
				filterByColor(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			case 12:
				filterByFontColor(sheet, startRow, lastRow, col, criteria, hiddenRows, shownRows, noSheet);
				break;
			default:
				return;
		}
	}

	/**
	 * Rule 1: a row stays only when its cell passes both conditions. Each condition value is
	 * prepared once before the loop: literal holds hasWildcard's result, and filter holds the
	 * parsed value, the value without its wildcard suffix, or null.
	 */
	private void filterByEquals(SheetModel sheet, int startRow, int lastRow,
			int col, FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		int operate0 = criteria.getFirstOperator();
		String toFind0 = criteria.getFirstValue();
		Object filter0 = null;
		boolean literal0;
		if (!(literal0 = CriteriaHelper.hasWildcard(toFind0))) {
			filter0 = CriteriaHelper.parseValue(toFind0);
		} else if (operate0 != 3 && operate0 != 5) {
			if (operate0 == 4 || operate0 == 6) {
				filter0 = CriteriaHelper.stripWildcardSuffix(toFind0);
			}
		} else {
			toFind0 = CriteriaHelper.stripWildcardSuffix(toFind0);
			literal0 = false;
		}
		int operate1 = criteria.getSecondOperator();
		String toFind1 = criteria.getSecondValue();
		Object filter1 = null;
		boolean literal1;
		if (!(literal1 = CriteriaHelper.hasWildcard(toFind1))) {
			filter1 = CriteriaHelper.parseValue(toFind1);
		} else if (operate1 != 3 && operate1 != 5) {
			if (operate1 == 4 || operate1 == 6) {
				filter1 = CriteriaHelper.stripWildcardSuffix(toFind1);
			}
		} else {
			toFind1 = CriteriaHelper.stripWildcardSuffix(toFind1);
			literal1 = false;
		}
		// SortComparator's negation is a static switch, so each pass sets it; this one compares
		// plainly and filterByNotEquals negates.
		SortComparator.setNegated(false);
		for (int i = startRow + 1; i <= lastRow; i++) {
			// Every data row header is marked, whether the row ends up shown or hidden.
			sheet.markRowHeader(i, Color.blue, 0);
			// A row hidden by an earlier rule stays hidden; the sheet is only told when it does
			// not already hide the row.
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else {
				Object value = sheet.getCellValue(i, col);
				// A row that fails is marked in rowHidden even while applying, so later rules and
				// the item list skip it.
				if (CriteriaHelper.matchesCriteria(sheet, value, i, col, operate0, filter0, toFind0, literal0, false, null)
						&& CriteriaHelper.matchesCriteria(sheet, value, i, col, operate1, filter1, toFind1, literal1, false, null)) {
					if (!applying) {
						shownRows.insert(i);
						sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
					}
				} else {
					rowHidden[i - startRow - 1] = true;
					if (!applying) {
						hiddenRows.insert(i);
						sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
					}
				}
			}
		}
	}

	/**
	 * Rule 4: a row is hidden only when it fails the first condition and also fails the second,
	 * unless the second operator is 0, in which case the first alone decides. Passing either
	 * condition keeps the row.
	 */
	private void filterByNotEquals(SheetModel sheet, int startRow, int lastRow,
			int col, FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		int operate0 = criteria.getFirstOperator();
		String toFind0 = criteria.getFirstValue();
		Object filter0 = null;
		boolean literal0;
		if (!(literal0 = CriteriaHelper.hasWildcard(toFind0))) {
			filter0 = CriteriaHelper.parseValue(toFind0);
		} else if (operate0 != 3 && operate0 != 5) {
			if (operate0 == 4 || operate0 == 6) {
				filter0 = CriteriaHelper.stripWildcardSuffix(toFind0);
			}
		} else {
			toFind0 = CriteriaHelper.stripWildcardSuffix(toFind0);
			literal0 = false;
		}
		int operate1 = criteria.getSecondOperator();
		String toFind1 = criteria.getSecondValue();
		Object filter1 = null;
		boolean literal1;
		if (!(literal1 = CriteriaHelper.hasWildcard(toFind1))) {
			filter1 = CriteriaHelper.parseValue(toFind1);
		} else if (operate1 != 3 && operate1 != 5) {
			if (operate1 == 4 || operate1 == 6) {
				filter1 = CriteriaHelper.stripWildcardSuffix(toFind1);
			}
		} else {
			toFind1 = CriteriaHelper.stripWildcardSuffix(toFind1);
			literal1 = false;
		}
		// Negated comparison for this rule only; filterByEquals switches it back before its own
		// pass.
		SortComparator.setNegated(true);
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else {
				Object cell = sheet.getCellValue(i, col);
				if (!CriteriaHelper.matchesCriteria(sheet, cell, i, col, operate0, filter0, toFind0, literal0, false, null)
						&& (operate1 == 0 || !CriteriaHelper.matchesCriteria(sheet, cell, i, col, operate1, filter1, toFind1, literal1, false, null))) {
					rowHidden[i - startRow - 1] = true;
					if (!applying) {
						hiddenRows.insert(i);
						sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
					}
				} else if (!applying) {
					shownRows.insert(i);
					sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
				}
			}
		}
	}

	/**
	 * Empties the three slots of the sheet's workbook filter data after restoring the header color
	 * of each row listed in slot (0, 0), when that slot holds an int array.
	 */
	private void clearFilterState(Workbook wb, SheetModel sfs) {
		if (wb == null || sfs == null) {
			return;
		}
		CellData data = wb.getFilterData(sfs.getSheetIndex());
		if (data == null) {
			return;
		}
		Object obj = data.get(0, 0);
		if (obj instanceof int[]) {
			int[] list = (int[]) obj;
			for (int i = 0; i < list.length; i++) {
				CriteriaHelper.applyColorIfChanged(sfs, list[i], UIConstants.MENU_FONTCOLOR);
			}
		}
		data.set(0, 2, null);
		data.set(0, 1, null);
		data.set(0, 0, null);
	}

	private void updateSelectedRows(SheetModel sheet, IndexList hiddenRows, IndexList shownRows,
			FilterSource source, SheetTableView tableView) {
		// the formulas reading the rows (the table's total row) are computed again, as showFilterResult does for the sheet
		RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, source.getStartRow(), 0, source.getEndRow(), sheet.getLastColumnIn(source.getStartRow(), source.getEndRow()));
		// Shown rows are replaced, while hidden rows are merged with the ones stored before, since
		// a table pass can run a single column's rule.
		source.setShownRows(shownRows.toArray());
		if (hiddenRows == null) {
			return;
		}
		int[] oldRows = source.getHiddenRows();
		int[] newRows = hiddenRows.toArray();
		// The stored list is kept sorted, which both binary searches below rely on.
		if (oldRows == null) {
			Arrays.sort(newRows);
			source.setHiddenRows(newRows);
			return;
		}
		int oldCount = oldRows.length;
		int newCount = hiddenRows.size();
		// merge the previously hidden rows with the new ones
		if (oldCount < newCount) {
			// Both branches give the union: old {4, 7} and new {5, 7, 9} take this branch, 4 is
			// added and the result is {4, 5, 7, 9}.
			Arrays.sort(newRows);
			for (int i = oldCount - 1; i >= 0; i--) {
				if (Arrays.binarySearch(newRows, oldRows[i]) < 0) {
					hiddenRows.insert(oldRows[i]);
				}
			}
		} else {
			hiddenRows.clear();
			for (int i = oldCount - 1; i >= 0; i--) {
				hiddenRows.insert(oldRows[i]);
			}
			for (int i = newCount - 1; i >= 0; i--) {
				if (Arrays.binarySearch(oldRows, newRows[i]) < 0) {
					hiddenRows.insert(newRows[i]);
				}
			}
		}
		int[] merged = hiddenRows.toArray();
		Arrays.sort(merged);
		source.setHiddenRows(merged);
		// The table gets the source back only after the merged list is in it.
		tableView.setDataRange(source);
	}

	/**
	 * Same union as updateSelectedRows, but the list is kept in workbook sheet property 216 under
	 * key; showFilterResult passes key 2.
	 */
	private void updateHiddenRows(Workbook wb, int sheetIndex, IndexList hiddenRows, int key) {
		if (hiddenRows == null) {
			return;
		}
		int[] oldRows = wb.getSheetProperty(sheetIndex, 216, key);
		int[] newRows = hiddenRows.toArray();
		if (oldRows == null) {
			Arrays.sort(newRows);
			wb.setSheetProperty(sheetIndex, 216, key, newRows);
			return;
		}
		int oldCount = oldRows.length;
		int newCount = hiddenRows.size();
		// Old {3, 8} and new {8} take the else branch: 3 and 8 are put back and 8 is not added
		// twice, giving {3, 8}.
		if (oldCount < newCount) {
			Arrays.sort(newRows);
			for (int i = oldCount - 1; i >= 0; i--) {
				if (Arrays.binarySearch(newRows, oldRows[i]) < 0) {
					hiddenRows.insert(oldRows[i]);
				}
			}
		} else {
			hiddenRows.clear();
			for (int i = oldCount - 1; i >= 0; i--) {
				hiddenRows.insert(oldRows[i]);
			}
			for (int i = newCount - 1; i >= 0; i--) {
				if (Arrays.binarySearch(oldRows, newRows[i]) < 0) {
					hiddenRows.insert(newRows[i]);
				}
			}
		}
		int[] merged = hiddenRows.toArray();
		Arrays.sort(merged);
		wb.setSheetProperty(sheetIndex, 216, key, merged);
	}

	/**
	 * Rule 2. collectNumericValues returns the visible numbers sorted ascending, or null when
	 * there are none; rows whose number is above the threshold are hidden, as are non-numbers.
	 */
	private void filterTopCount(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		double[] values = collectNumericValues(sheet, startRow, lastRow, col, noSheet);
		if (values == null) {
			return;
		}
		int length = values.length;
		if (length == 0) {
			return;
		}
		// The count is capped at the number of values, so a count of 10 over 4 numbers uses 4.
		int limit = criteria.getCount();
		if (limit > length) {
			limit = length;
		}
		// findKthValue returns values[limit - 1]; values {1, 3, 3, 8} with limit 2 give 3, so the
		// rows holding 1, 3 and 3 stay and the row holding 8 is hidden.
		double threshold = findKthValue(values, limit);
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (isGreaterThan(sheet.getCellValue(i, col), threshold)) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
	}

	/**
	 * Returns values[limit - 1]; the loop only walks forward past entries equal to it, so the
	 * result is the same value.
	 */
	private double findKthValue(double[] values, int limit) {
		double current = values[limit - 1];
		int length = values.length;
		int j = 0;
		for (; limit + j < length; j++) {
			if (values[limit + j] != current) {
				break;
			}
			current = values[limit + j];
		}
		return current;
	}

	/**
	 * Rule 3 uses a position within the sorted numbers: the count times the number of values over
	 * 100, minus one, clamped to the array.
	 */
	private void filterTopPercent(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		double[] values = collectNumericValues(sheet, startRow, lastRow, col, noSheet);
		if (values == null) {
			return;
		}
		int length = values.length;
		if (length == 0) {
			return;
		}
		// 10 values at 30 give 3 - 1 = 2, so values[2], the third smallest, is the threshold; at 5
		// the product truncates to 0 and -1 clamps to 0.
		int limit = (int) ((float) length * criteria.getCount() / 100.0F) - 1;
		if (limit < 0) {
			limit = 0;
		}
		if (limit >= length) {
			limit = length - 1;
		}
		double threshold = values[limit];
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (isGreaterThan(sheet.getCellValue(i, col), threshold)) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
	}

	/**
	 * Rule 5 hides rows whose number is below values[length - limit]; values {1, 3, 5, 8} with
	 * count 2 give threshold 5, hiding the rows holding 1 and 3.
	 */
	private void filterBottomCount(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		double[] values = collectNumericValues(sheet, startRow, lastRow, col, noSheet);
		if (values == null) {
			return;
		}
		int length = values.length;
		// No empty check is needed here because collectNumericValues returns null when no number
		// is found.
		int limit = criteria.getCount();
		if (limit > length) {
			limit = length;
		}
		double threshold = values[length - limit];
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (isLessThan(sheet.getCellValue(i, col), threshold)) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
	}

	/**
	 * Rule 6 counts positions from the top of the sorted numbers and hides rows below the
	 * threshold.
	 */
	private void filterBottomPercent(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		double[] values = collectNumericValues(sheet, startRow, lastRow, col, noSheet);
		if (values == null) {
			return;
		}
		int length = values.length;
		if (length == 0) {
			return;
		}
		// 10 values at 30 give 10 - 3 = 7, so values[7] is the threshold and the three largest
		// stay, ties included; at 5 the product truncates to 0, and 10 is brought back to 9.
		int limit = length - (int) ((float) length * criteria.getCount() / 100.0F);
		if (limit < 0) {
			limit = 0;
		}
		if (limit >= length) {
			limit--;
		}
		double threshold = values[limit];
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (isLessThan(sheet.getCellValue(i, col), threshold)) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
	}

	/**
	 * Anything that is not a number after CriteriaHelper.unwrapValue counts as past the threshold, so
	 * top and bottom rules hide text, blank and error rows.
	 */
	private boolean isGreaterThan(Object cellValue, double threshold) {
		// Cell values are unwrapped first, so a formula counts by its result.
		Object value = CriteriaHelper.unwrapValue(cellValue);
		if (value instanceof Number) {
			if (((Number) value).doubleValue() > threshold) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	private boolean isLessThan(Object cellValue, double threshold) {
		// Mirrors isGreaterThan: a non-number counts as below the threshold, so bottom rules hide
		// text, blanks and errors too.
		Object value = CriteriaHelper.unwrapValue(cellValue);
		if (value instanceof Number) {
			if (((Number) value).doubleValue() < threshold) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Rule 8 keeps blank rows and hides the others.
	 */
	private void filterBlanks(SheetModel sheet, int startRow, int lastRow, int col,
			IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		// Read once per pass from the workbook options; a zero counts as blank only when the sheet
		// hides zeros.
		boolean zeroAsBlank = !sheet.isZeroShown(sheet.getWorkbook().getOptions());
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (isBlank(sheet.getCellValue(i, col), zeroAsBlank)) {
				if (!applying) {
					shownRows.insert(i);
					sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
				}
			} else {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			}
		}
	}

	/**
	 * Rule 9 is the reverse of rule 8: blank rows are hidden and the others kept.
	 */
	private void filterNonBlanks(SheetModel sheet, int startRow, int lastRow, int col,
			IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		boolean zeroAsBlank = !sheet.isZeroShown(sheet.getWorkbook().getOptions());
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (isBlank(sheet.getCellValue(i, col), zeroAsBlank)) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
	}

	/**
	 * Blank means null, empty text, text accepted by CriteriaHelper.isBlank, or zero when the
	 * sheet does not show zeros.
	 */
	private boolean isBlank(Object cellValue, boolean zeroAsBlank) {
		// The null check comes before unwrapValue, so an empty cell needs no unwrapping.
		if (cellValue == null) {
			return true;
		}
		Object value = CriteriaHelper.unwrapValue(cellValue);
		if (value instanceof String) {
			if (((String) value).length() == 0 || CriteriaHelper.isBlank((String) value)) {
				return true;
			}
		} else if (value instanceof Number && zeroAsBlank && ((Number) value).doubleValue() == 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Rule 10 compares the cell's formatted, trimmed display text with the criterion, ignoring
	 * case. Because the cell's style formats the value, a number shown as "1,000" matches "1,000"
	 * and not "1000". Empty display text never matches, so an empty criterion keeps no rows.
	 */
	private void filterByCellText(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		String condition = criteria.getFirstValue();
		if (condition == null) {
			condition = "";
		}
		Workbook wb = sheet.getWorkbook();
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else {
				String str = ValueUtil.format(wb, sheet.getCellValue(i, col), sheet.getCellStyle(i, col));
				if (str != null && str.length() > 0) {
					str = str.trim();
				}
				if (str != null && str.length() != 0 && condition.equalsIgnoreCase(str)) {
					if (!applying) {
						shownRows.insert(i);
						sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
					}
				} else {
					rowHidden[i - startRow - 1] = true;
					if (!applying) {
						hiddenRows.insert(i);
						sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
					}
				}
			}
		}
		// When the sheet info count for key 80 is positive, link state is refreshed over the whole
		// range after the pass.
		if (sheet.getSheetInfo().getCount(80) > 0) {
			LinkUtil.refreshRows(startRow + 1, lastRow, sheet);
		}
	}

	/**
	 * Clears keys 0 and 2 of property 216, the shown and hidden lists showFilterResult writes; key
	 * 1 is left alone.
	 */
	private void clearFilterFlags(SheetModel sfs) {
		Workbook wb = sfs.getWorkbook();
		wb.setSheetProperty(sfs.getSheetIndex(), 216, 0, null);
		wb.setSheetProperty(sfs.getSheetIndex(), 216, 2, null);
	}

	/**
	 * Sheet-filter end step: stores shown rows under 216 key 0, merges hidden rows under key 2,
	 * updates the status line, recalculates and repaints, and enables toolbar item 225.
	 */
	void showFilterResult(SheetModel sfs, int startRow, int lastRow, IndexList hiddenRows, IndexList shownRows) {
		sfs.getDocument().getMainControl().getToolbar().setItemEnabled(225, true);
		if (sfs.getSheetInfo().getCount(80) > 0) {
			// Links are refreshed for the hidden rows, or for the shown rows when nothing was
			// hidden.
			LinkUtil.refreshLinksInRows(hiddenRows.size() == 0 ? shownRows.toArray() : hiddenRows.toArray(), sfs);
		}
		Workbook wb = sfs.getWorkbook();
		int index = sfs.getSheetIndex();
		// The shown list replaces the stored one, while the hidden list is merged by
		// updateHiddenRows.
		wb.setSheetProperty(index, 216, 0, shownRows.toArray());
		updateHiddenRows(wb, index, hiddenRows, 2);
		CriteriaHelper.repaint(sfs);
		// The status text carries two numbers: lastRow minus startRow, the data rows below the
		// header, and the shown-row count; startRow 1 and lastRow 11 give 10.
		wb.getStatusBar().showMessage(sfs,
				new StringBuilder("\u5728 ").append(lastRow - startRow).append(' ').append("\u6761\u8bb0\u5f55\u4e2d\u627e\u5230")
				.append(' ').append(shownRows.size()).append(' ').append("\u4e2a").toString());
		RecalcEngine.recalcRange(wb, sfs, startRow, 0, lastRow, sfs.getLastColumnIn(startRow, lastRow));
		EmbedSSUtil.getInstance(wb.getDocument().getMainControl()).update(wb.getDocumentKey());
		wb.getRepainter().repaint();
	}

	/**
	 * Reapplies every rule from scratch. lastRow only grows, rowHidden is rebuilt, the rows are
	 * shown again through clearFilterRows or showRows, then filterRange runs every column.
	 */
	public void applySelection(SheetModel sheet, SheetTableView tableView, FilterSource source) {
		this.source = source;
		lastRow = Math.max(source.getEndRow(), lastRow);
		rowHidden = new boolean[lastRow - source.getStartRow()];
		if (tableView == null) {
			clearFilterRows(sheet);
		} else {
			showRows(sheet, source, tableView);
		}
		filterRange(sheet, source, -1, tableView);
		// Disabled after filterRange, so item 225 ends disabled even though showFilterResult
		// enabled it.
		sheet.getDocument().getMainControl().getToolbar().setItemEnabled(225, false);
	}

	/**
	 * Unhides the rows the filter hid and clears the stored lists. With changing set the lists
	 * come from source, which must then belong to a table found at its start cell; otherwise they
	 * come from property 216 and are cleared there.
	 */
	public void clearFilterRows(SheetModel sheet) {
		Workbook wb = sheet.getWorkbook();
		boolean oldState = wb.isEventsEnabled();
		wb.setEventsEnabled(false);
		try {
			int[] hiddenRows;
			if (changing) {
				hiddenRows = source.getHiddenRows();
			} else {
				hiddenRows = wb.getSheetProperty(sheet.getSheetIndex(), 216, 2);
			}
			int max = 0;
			if (hiddenRows != null) {
				int size = hiddenRows.length;
				if (size > 0) {
					int index = size;
					// The hidden list is sorted, so entry 0 and the last entry bound the rows to
					// recalculate.
					while (index-- > 0) {
						sheet.setRowHidden(hiddenRows[index], false);
						LinkUtil.refreshRows(hiddenRows[index], hiddenRows[index], sheet);
					}
					max = hiddenRows[size - 1];
					// the formulas reading the rows shown again (SUBTOTAL) are computed again, for the advanced filter too
					RecalcEngine.recalcRange(wb, sheet, hiddenRows[0], 0, max, sheet.getLastColumnIn(hiddenRows[0], max));
				}
				if (!changing) {
					wb.setSheetProperty(sheet.getSheetIndex(), 216, 2, null);
				}
			}
			int[] shownRows;
			if (changing) {
				shownRows = source.getShownRows();
			} else {
				shownRows = wb.getSheetProperty(sheet.getSheetIndex(), 216, 0);
			}
			// max widens to the last shown row so the recoloring below reaches every row the
			// filter touched.
			if (shownRows != null) {
				int size = shownRows.length;
				if (size > 0) {
					max = max >= shownRows[size - 1] ? max : shownRows[size - 1];
				}
			}
			if (!changing) {
				wb.setSheetProperty(sheet.getSheetIndex(), 216, 0, null);
			}
			LinkUtil.refreshLinksInRows(hiddenRows, sheet);
			if (!applying) {
				int[] selectedRange;
				// A table uses its range without the total row; a sheet uses the {row, lastRow}
				// pair applyConditionTo stored under key 1.
				if (changing) {
					ShapeList sl = (ShapeList) wb.getService("LIST");
					int row = source.getStartRow();
					int col = source.getStartColumn();
					CellRange range = sl.findFirst(sheet, row, col, row, col).getRangeWithoutTotal();
					selectedRange = new int[]{range.getStartRow(), range.getEndRow()};
				} else {
					selectedRange = wb.getSheetProperty(sheet.getSheetIndex(), 216, 1);
				}
				// The rows from the range start to the larger of its end and max get their header
				// color back and are unhidden, so a row left hidden by a pass without stored lists
				// is covered too.
				if (selectedRange != null && selectedRange.length >= 2) {
					if (rowHidden != null) {
						for (int i = 0; i < rowHidden.length; i++) {
							rowHidden[i] = false;
						}
					}
					int end = max >= selectedRange[1] ? max : selectedRange[1];
					for (int i = selectedRange[0]; i <= end; i++) {
						CriteriaHelper.applyColorIfChanged(sheet, i, UIConstants.MENU_FONTCOLOR);
						if (sheet.isRowHidden(i)) {
							sheet.setRowHidden(i, false);
						}
					}
					RecalcEngine.recalcRange(wb, sheet, selectedRange[0], 0, selectedRange[1], sheet.getLastColumn());
				} else if (hiddenRows != null && hiddenRows.length > 0 && shownRows != null && shownRows.length > 0) {
					for (int row = Math.min(hiddenRows[0], shownRows[0]); row <= max; row++) {
						CriteriaHelper.applyColorIfChanged(sheet, row, UIConstants.MENU_FONTCOLOR);
						if (sheet.isRowHidden(row)) {
							sheet.setRowHidden(row, false);
						}
					}
				}
				CriteriaHelper.repaint(sheet);
				if (!keepSelection) {
					EmbedSSUtil.getInstance(wb.getDocument().getMainControl()).update(wb.getDocumentKey());
					wb.getRepainter().repaint();
				}
				wb.getStatusBar().update(sheet);
			}
		} finally {
			wb.setEventsEnabled(oldState);
		}
	}

	/**
	 * Grows the active cell of the first selected range to its data region and sets a filter
	 * there. A lone empty cell shows message w10377 and fails.
	 */
	private boolean applyFilterFromSelection(SheetModel sheet, Vector cellRanges) {
		if (cellRanges != null && cellRanges.size() >= 1) {
			CellRange cr = (CellRange) cellRanges.get(0);
			CellRange range = CellArrayUtil.expandDataRegion(sheet, cr.getActiveRow(), cr.getActiveColumn(), cr.getActiveRow(), cr.getActiveColumn());
			int row = range.getStartRow();
			int col = range.getStartColumn();
			Object value;
			if (RangeChecker.isSingleCell(range) && ((value = sheet.getCellValue(row, col)) == null || "".equals(value))) {
				MessageBox.show("w10377");
				sheet.getDocument().getMainControl().getToolbar().setItemSelected(224, false);
				sheet.getDocument().getMainControl().getToolbar().setItemEnabled(225, false);
				return false;
			}
			boolean empty = true;
			boolean hasBorder = false;
			boolean hasBorderBelow = false;
			Workbook wb = sheet.getWorkbook();
			// The first row is scanned right to left. It is empty when no cell has a value; the
			// border checks stop once a bordered cell is found in the row below.
			for (int c = range.getEndColumn(); c >= col; c--) {
				if (sheet.getCellValue(row, c) != null) {
					empty = false;
				}
				if (!hasBorderBelow) {
					hasBorderBelow = sheet.getOwnStyle(row + 1, c) != null && sheet.getOwnStyle(row + 1, c).hasBorder(wb);
					if (!hasBorder) {
						CellStyle style = sheet.getOwnStyle(row, c);
						hasBorder = style != null && style.hasBorder(wb);
					}
				}
			}
			// an empty first row is not used as the header row
			if (empty) {
				range.setStartRow(range.getStartRow() + 1);
				// An empty first row that has a border while the row below has none is kept as the
				// header after all.
				if (hasBorder && !hasBorderBelow) {
					range.setStartRow(range.getStartRow() - 1);
				}
			}
			ShapeList sl = (ShapeList) wb.getService("LIST");
			if (sl != null) {
				SheetTableView tableView = sl.findFirstAccepting(sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
				if (tableView != null) {
					// When the region reaches a table, it is cut back to the side of the table the
					// active cell is on.
					range = adjustRangeForMerge(cr, range, tableView);
				}
			}
			return applyFilterRange(sheet, range);
		}
		return false;
	}

	/**
	 * Returns a copy of range cut at the table edge on the active cell's side. Table rows 10 to 20
	 * and an active row 5 in the table's columns give end row 9. A cell outside the table's
	 * columns cuts at the table's columns, and a cell inside the table's rows and columns leaves
	 * the range unchanged.
	 */
	private CellRange adjustRangeForMerge(CellRange cr, CellRange range, SheetTableView tableView) {
		CellRange result = new CellRange(range);
		int row = cr.getStartRow();
		int col = cr.getStartColumn();
		CellRange table = tableView.getRange();
		int tableStartRow = table.getStartRow();
		int tableStartCol = table.getStartColumn();
		int tableEndRow = table.getEndRow();
		int tableEndCol = table.getEndColumn();
		if (col >= tableStartCol && col <= tableEndCol) {
			if (row < tableStartRow) {
				result.setEndRow(tableStartRow - 1);
			}
			if (row > tableEndRow) {
				result.setStartRow(tableEndRow + 1);
			}
		} else {
			if (col < tableStartCol) {
				result.setEndColumn(tableStartCol - 1);
			}
			if (col > tableEndCol) {
				result.setStartColumn(tableEndCol + 1);
			}
		}
		return result;
	}

	/**
	 * Returns row when it, or any row above it down to row 1, has cells; otherwise the first row
	 * below it with cells, or row when there is none.
	 */
	private int findFirstNonEmptyRow(SheetModel sheet, int row) {
		int count = sheet.getRowCount();
		for (int i = row; i > 0; i--) {
			if (sheet.getRowLength(i) > 0) {
				return row;
			}
		}
		for (int i = row; i < count; i++) {
			if (sheet.getRowLength(i) > 0) {
				return i;
			}
		}
		return row;
	}

	/**
	 * Returns one less than the smallest first column of any row that has cells, or 0 on an empty
	 * sheet; rows starting at columns 3 and 5 give 2.
	 */
	private int findFirstUsedColumn(SheetModel sheet) {
		int count = sheet.getRowCount();
		int col = Integer.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			if (sheet.getRowCellCount(i) != 0) {
				int first = sheet.getRowFirstColumn(i);
				if (col > first) {
					col = first;
				}
			}
		}
		return col == Integer.MAX_VALUE ? 0 : col - 1;
	}

	/**
	 * Fits range to the sheet and to the used area, drops trailing rows with no content or visible
	 * formatting, and creates the filter. A null range shows message w10011 and an area with
	 * nothing in it shows w10377; both reset toolbar items 224 and 225 and return false.
	 */
	private boolean applyFilterRange(SheetModel sheet, CellRange range) {
		if (range == null) {
			MessageBox.show("w10011");
			sheet.getDocument().getMainControl().getToolbar().setItemSelected(224, false);
			sheet.getDocument().getMainControl().getToolbar().setItemEnabled(225, false);
			return false;
		}
		// The start row and column are never moved left of or above the range, only further in.
		int startRow = Math.max(range.getStartRow(), findFirstNonEmptyRow(sheet, range.getStartRow()));
		int startCol = Math.max(range.getStartColumn(), findFirstUsedColumn(sheet));
		int endCol = Math.min(range.getEndColumn(), sheet.getColumnCount() - 1);
		int endRow = Math.min(range.getEndRow(), sheet.getRowCount() - 1);
		boolean hasData = false;
		if (endRow < startRow) {
			int tmp = startRow;
			endRow = startRow;
			startRow = tmp;
		}
		if (endCol < startCol) {
			int tmp = startCol;
			endCol = startCol;
			startCol = tmp;
		}
		// shrink the end row up to the last row that has content or formatting
		rows: while (endRow >= startRow) {
			int col = endCol;
			while (true) {
				if (col >= startCol) {
					Object cellValue = CriteriaHelper.unwrapValue(sheet.getCellContent(endRow, col));
					if (cellValue == null) {
						CellStyle style = ConditionalFormatting.getStyle(sheet, endRow, col);
						if (style == null) {
							col--;
							continue;
						}
						if (style.fillIndex > 1) {
							hasData = true;
						} else if (cellValue instanceof FormulaCell) {
							if (TextOps.getColors(sheet, (FormulaCell) cellValue).size() <= 0) {
								col--;
								continue;
							}
							hasData = true;
						} else {
							if (style.fontColor == null) {
								col--;
								continue;
							}
							hasData = true;
						}
					} else {
						hasData = true;
					}
				}
				if (hasData) {
					break;
				}
				endRow--;
				continue rows;
			}
			break;
		}
		// Every row came out empty, so there is nothing to filter.
		if (!hasData) {
			MessageBox.show("w10377");
			sheet.getDocument().getMainControl().getToolbar().setItemSelected(224, false);
			sheet.getDocument().getMainControl().getToolbar().setItemEnabled(225, false);
			return false;
		}
		int count = countColumns(sheet, startRow, startCol, endCol);
		FilterCriteria[] arr = new FilterCriteria[count];
		int[] status = new int[count];
		for (int i = 0; i < count; i++) {
			arr[i] = new FilterCriteria();
		}
		// A last row holding an array formula is left out of the filtered range.
		if (hasArrayFormula(sheet, endRow, startCol, endCol)) {
			endRow--;
		}
		// The filter object is created by class name through ClassLoaderUtil with the bounds, rule
		// types of 0 for every column and one empty criterion per column, then bound to this
		// instance.
		FilterSource filter = (FilterSource) ClassLoaderUtil.create("b.a2.j.m.b", startRow, endRow, startCol, endCol, status, arr);
		filter.setFilter(this);
		sheet.setAutoFilter(filter);
		// Lists left from a previous filter on the sheet would otherwise be read by
		// clearFilterRows.
		clearFilterFlags(sheet);
		SheetView view = sheet.getDocument().getMainControl().getActiveView();
		if (view != null) {
			view.scrollTo(-1, startRow, startCol);
		}
		return true;
	}

	/**
	 * Counts the columns startCol to endCol, less one for each header cell before endCol that
	 * isMerged reports; columns 3 to 6 with column 4 merged give 3 instead of 4.
	 */
	private int countColumns(SheetModel sheet, int row, int startCol, int endCol) {
		int adjust = 0;
		for (int i = startCol; i < endCol; i++) {
			if (sheet.isMerged(row, i, row, i)) {
				adjust--;
			}
			adjust++;
		}
		return adjust + 1;
	}

	/**
	 * Opens the drop-down for the cell: prefers the table's filter source over the sheet's, binds
	 * an AutoFilter when the source has none, builds the item list and picks the entry to
	 * highlight from the column's rule.
	 */
	public void showDropdown(Object host, int row, int col) {
		if (!(host instanceof ValidationHost)) {
			return;
		}
		SheetView view = ((ValidationHost) host).getView();
		if (!(view instanceof SheetView)) {
			return;
		}
		Workbook wb = view.getWorkbook();
		if (wb == null) {
			return;
		}
		SheetModel sheet = wb.getActiveSheet();
		if (sheet == null) {
			return;
		}
		ShapeList sl = (ShapeList) wb.getService("LIST");
		FilterSource fs = null;
		if (sl != null) {
			SheetTableView tableView = sl.findFirst(sheet, row, col, row, col);
			if (tableView != null) {
				fs = tableView.getFilterSource();
			}
		}
		if (fs == null) {
			fs = sheet.getAutoFilter();
		}
		if (fs == null) {
			return;
		}
		AutoFilter filter = fs.getFilter();
		if (filter == null) {
			filter = new AutoFilter();
			fs.setFilter(filter);
			filter.source = fs;
		}
		filter.column = col;
		Vector list = filter.getFilterItems(sheet, row, col);
		int ruleIndex = col - fs.getStartColumn();
		int rule = fs.getRuleType(ruleIndex);
		int selected = 2;
		String text = null;
		// Rules 1 and 4 highlight the custom entry (4), count and percent rules the top-ten entry
		// (3), color rules the color entry (5). Rule 10 highlights nothing and passes its text
		// instead; no rule highlights entry 2.
		switch (rule) {
			case 1:
			case 4:
				selected = 4;
				break;
			case 2:
			case 3:
			case 5:
			case 6:
				selected = 3;
				break;
			case 8:
				// The blank pair sits at the end, so rule 8 takes the next-to-last position and
				// rule 9 the last.
				selected = filter.hasBlankItems ? list.size() - 2 : 4;
				break;
			case 9:
				selected = filter.hasBlankItems ? list.size() - 1 : 4;
				break;
			case 10:
				text = ((b.a2.j.m.b) fs).getCriteria()[ruleIndex].getFirstValue();
				selected = -1;
				break;
			case 11:
			case 12:
				selected = 5;
				break;
			default:
				break;
		}
		((ValidationHost) host).showList(col, filter.items = list != null && list.size() != 0 ? list : defaultItems(), selected, text, filter.hasAnyFilter);
	}

	public boolean isChangeSet() {
		return changing;
	}

	/**
	 * Prepends fixed entries to the column's values: positions 0 and 1 are the sort entries
	 * paintCell handles, and 2, 3 and 4 map in getCommandType to rule 7, the top-ten dialog and
	 * the custom dialog. Values start at 5, or 6 when the color entry is inserted.
	 */
	public Vector getFilterItems(SheetModel sfs, int row, int col) {
		hasBlankItems = false;
		Vector v = collectFilterItems(sfs, row, col);
		v.insertElementAt("\u5347\u5e8f\u6392\u5217", 0);
		v.insertElementAt("\u964d\u5e8f\u6392\u5217", 1);
		v.insertElementAt("(\u5168\u90e8)", 2);
		v.insertElementAt("(\u524d 10 \u4e2a...)", 3);
		v.insertElementAt("(\u81ea\u5b9a\u4e49...)", 4);
		// collectFilterItems has set hasAnyFilter by this point, which is why the values are
		// collected before the entries are inserted.
		if (hasAnyFilter) {
			v.insertElementAt("\u6309\u989c\u8272\u7b5b\u9009...", 5);
		}
		if (hasBlankItems) {
			v.add("(\u7a7a\u767d)");
			v.add("(\u975e\u7a7a\u767d)");
		}
		return v;
	}

	/**
	 * Builds the source's range, extended down to the end of the current region around its last
	 * row and first column. The region stops above any table it reaches. The range never shrinks,
	 * and the source's end row is updated to match: rows 2 to 10 with a region reaching 14 both
	 * become 2 to 14.
	 */
	private CellRange buildRange(SheetModel sheet, FilterSource source, ShapeList sl) {
		int startRow = source.getStartRow();
		int endRow = source.getEndRow();
		int startCol = source.getStartColumn();
		int endCol = source.getEndColumn();
		CellRange range = new CellRange(startRow, startCol, endRow, endCol);
		CellRange used = CellArrayUtil.getCurrentRegion(sheet, endRow, startCol);
		if (sl != null) {
			SheetTableView table = sl.findFirstAccepting(sheet, used.getStartRow(), used.getStartColumn(), used.getEndRow(), used.getEndColumn());
			if (table != null) {
				used.setEndRow(table.getRange().getStartRow() - 1);
			}
		}
		if (range.getEndRow() < used.getEndRow()) {
			range.setEndRow(used.getEndRow());
			source.setEndRow(used.getEndRow());
		}
		return range;
	}

	/**
	 * Slot j takes the hidden state of row row + 1 + j, so callers pass the header row.
	 */
	private void copyRowHidden(SheetModel sheet, boolean[] hidden, int row, int lastRow) {
		for (int i = row + 1, j = 0; i <= lastRow; i++, j++) {
			hidden[j] = sheet.isRowHidden(i);
		}
	}

	/**
	 * Gathers the distinct values and colors of the column's visible data rows for the drop-down,
	 * setting the fill, font and blank flags on the way.
	 */
	private Vector collectFilterItems(SheetModel sheet, int row, int col) {
		ShapeList sl = (ShapeList) sheet.getWorkbook().getService("LIST");
		SheetTableView tableView = null;
		if (sl != null) {
			tableView = sl.findFirst(sheet, row, col, row, col);
		}
		boolean inTable = false;
		// A table's filter source is cut to the table's data rows, the total row left out, before
		// it is used.
		if (tableView != null && tableView.getFilterSource() != null) {
			source = tableView.getFilterSource();
			CellRange dataRange = tableView.getRangeWithoutTotal();
			source.setEndRow(dataRange.getEndRow());
			tableView.setDataRange(source);
			inTable = true;
		} else {
			source = sheet.getAutoFilter();
		}
		column = col;
		CellRange range = inTable
				? new CellRange(source.getStartRow(), source.getStartColumn(), source.getEndRow(), source.getEndColumn())
				: buildRange(sheet, source, sl);
		lastRow = source.getEndRow();
		if (lastRow < range.getEndRow()) {
			lastRow = range.getEndRow();
		}
		int ruleIndex = col - source.getStartColumn();
		// Sized from the drop-down row, which the indexing below treats as the header row.
		rowHidden = new boolean[lastRow - row];
		// With a rule on this column, the other columns' rules mark rowHidden without touching the
		// sheet, so the list offers every value those rules leave visible. Without one, the
		// sheet's own hidden rows are copied.
		applying = true;
		Workbook wb = sheet.getWorkbook();
		if (!inTable && hasArrayFormula(sheet, lastRow, range.getStartColumn(), range.getEndColumn())) {
			lastRow--;
		}
		boolean filtered = source.getRuleType(ruleIndex) > 0;
		if (filtered) {
			filterRange(sheet, source, ruleIndex, tableView);
		} else {
			copyRowHidden(sheet, rowHidden, row, lastRow);
		}
		rowSet = new IndexList();
		colorSet = new IndexList();
		CellStyle baseStyle = ModeState.getMode(sheet, 5);
		ResourceTable table = sheet.getDocument().getResourceTable();
		applying = false;
		boolean zeroAsBlank = !sheet.isZeroShown(wb.getOptions());
		EntrySet seen = new EntrySet();
		EntrySet numbers = null;
		EntrySet texts = null;
		String[] others = new String[9];
		hasNumberItems = false;
		hasBlankItems = false;
		int count = 0;
		SortComparator.setNegated(false);
		// count grows only with a new distinct entry, so the scan stops after 10000 entries.
		for (int i = row + 1; i <= lastRow && count < 10000; i++) {
			// A column without a rule also skips rows the sheet hides; with a rule, rowHidden
			// alone decides.
			if (!rowHidden[i - row - 1] && (filtered || !sheet.isRowHidden(i))) {
				Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(i, col));
				CellStyle style = ConditionalFormatting.applyRuleStyles(sheet, i, col, baseStyle);
				if (style != null) {
					int fill = style.fillIndex;
					// A fill counts only when it is at least 1 and found in the resource table
					// under key 268435479; any other style marks hasUnmatchedRows.
					if (fill >= 1 && ObjectLookup.find(table, 268435479, fill) != null) {
						if (!rowSet.contains(fill)) {
							rowSet.add(fill);
						}
					} else {
						hasUnmatchedRows = true;
					}
				}
				// A formula result takes its colors from TextOps.getColors, several per cell;
				// other cells take the style's font color.
				if (value instanceof FormulaCell) {
					ArrayList list = TextOps.getColors(sheet, (FormulaCell) value);
					int size = list.size();
					for (int j = 0; j < size; j++) {
						Object color = list.get(j);
						if (color != null && !((Color) color).equals(UIConstants.WINDOW_FONTCOLOR)) {
							int rgb = ((Color) color).getRGB();
							if (!colorSet.contains(rgb)) {
								colorSet.add(rgb);
							}
						} else {
							hasColorBlank = true;
						}
					}
				} else if (style != null) {
					Color fontColor = style.fontColor;
					if (fontColor != null && !fontColor.equals(UIConstants.WINDOW_FONTCOLOR)) {
						int rgb = fontColor.getRGB();
						if (!colorSet.contains(rgb)) {
							colorSet.add(rgb);
						}
					} else {
						hasColorBlank = true;
					}
				}
				// Zero on a sheet that hides zeros counts as a blank item, not as a number.
				if (zeroAsBlank && value instanceof Number && ((Number) value).doubleValue() == 0.0) {
					hasBlankItems = true;
				} else if (value instanceof Number) {
					hasNumberItems = true;
					if (numbers == null) {
						numbers = new EntrySet();
					}
					String str = ValueUtil.format(wb, value, sheet.getCellStyle(i, col));
					if (str != null && str.length() > 0) {
						str = str.trim();
					}
					NumberEntry entry = new NumberEntry();
					entry.text = str;
					entry.value = value;
					// Duplicates are found by the upper-cased display text, so "abc" and "ABC"
					// give one entry and the first one seen is kept.
					String key = str.toUpperCase();
					if (!seen.contains(key)) {
						seen.add(key);
						numbers.addEntry(entry);
						count++;
					}
				} else if (value instanceof CellValue) {
					int code = ((CellValue) value).getCode();
					String text = CellValue.getText(code);
					if (!seen.contains(text)) {
						seen.add(text);
						// Booleans take slots 0 and 1 and error codes the slots from 2 up, code 7
						// going to slot 2, so booleans list before errors in the result.
						others[code - 7 + 2] = text;
						count++;
					}
				} else if (value instanceof Boolean) {
					String text = null;
					int index = -1;
					if (value == Boolean.FALSE) {
						index = 0;
						text = "FALSE";
					} else if (value == Boolean.TRUE) {
						index = 1;
						text = "TRUE";
					}
					if (!seen.contains(text)) {
						seen.add(text);
						others[index] = text;
						count++;
					}
				} else {
					String str = ValueUtil.format(wb, value, sheet.getFormatStyle(i, col, 1048576));
					if (str != null && str.length() > 0) {
						str = str.trim();
					}
					if (str != null && str.length() != 0) {
						if (texts == null) {
							texts = new EntrySet();
						}
						TextEntry entry = new TextEntry();
						entry.text = str;
						entry.value = value.toString();
						String key = str.toUpperCase();
						if (!seen.contains(key)) {
							seen.add(key);
							texts.addEntry(entry);
							count++;
						}
					} else {
						hasBlankItems = true;
					}
				}
			}
		}
		// The fill and font flags and hasAnyFilter are recomputed from what this scan collected,
		// replacing values left by collectColorsAndStats.
		numberRule = hasNumericFilter = rowSet.size() > 0;
		colorRule = hasColorFilter = colorSet.size() > 0;
		hasAnyFilter = numberRule || colorRule;
		// The result lists numbers, then text, then FALSE and TRUE, then errors, each group in its
		// own order.
		Vector result = new Vector(count);
		if (numbers != null) {
			numbers.sort();
			result.addAll(numbers.getValues());
		}
		if (texts != null) {
			texts.sort();
			result.addAll(texts.getValues());
		}
		for (int i = 0; i < 9; i++) {
			if (others[i] != null) {
				result.add(others[i]);
			}
		}
		return result;
	}

	/**
	 * Like collectFilterItems but returns a list in which number-like entries are sorted by
	 * numeric value. Entries are collected per type into sorted lists, number-like text included,
	 * and the scan is capped at 1000 entries.
	 */
	private Vector collectItemsWithNumbers(Vector result, SheetModel sfs, int row, int col) {
		ShapeList sl = (ShapeList) sfs.getWorkbook().getService("LIST");
		SheetTableView tableView = null;
		if (sl != null) {
			tableView = sl.findFirst(sfs, row, col, row, col);
		}
		boolean inTable = false;
		if (tableView != null && tableView.getFilterSource() != null) {
			source = tableView.getFilterSource();
			CellRange dataRange = tableView.getRangeWithoutTotal();
			source.setEndRow(dataRange.getEndRow());
			tableView.setDataRange(source);
			inTable = true;
		} else {
			source = sfs.getAutoFilter();
		}
		column = col;
		CellRange range = inTable
				? new CellRange(source.getStartRow(), source.getStartColumn(), source.getEndRow(), source.getEndColumn())
				: buildRange(sfs, source, sl);
		lastRow = source.getEndRow();
		if (lastRow < range.getEndRow()) {
			lastRow = range.getEndRow();
		}
		int ruleIndex = col - source.getStartColumn();
		rowHidden = new boolean[lastRow - row];
		applying = true;
		Workbook wb = sfs.getWorkbook();
		if (!inTable && hasArrayFormula(sfs, lastRow, range.getStartColumn(), range.getEndColumn())) {
			lastRow--;
		}
		boolean filtered = source.getRuleType(ruleIndex) > 0;
		if (filtered) {
			filterRange(sfs, source, ruleIndex, tableView);
		} else {
			copyRowHidden(sfs, rowHidden, row, lastRow);
		}
		rowSet = new IndexList();
		colorSet = new IndexList();
		hasNumericFilter = true;
		collectColorsAndStats(sfs, rowSet, colorSet, row + 1, col, lastRow, source.getRuleType(ruleIndex));
		applying = false;
		boolean zeroAsBlank = !sfs.isZeroShown(wb.getOptions());
		Vector numeric = null;
		Vector logical = null;
		Vector errors = null;
		hasNumberItems = false;
		hasBlankItems = false;
		int count = 0;
		SortComparator.setNegated(false);
		for (int i = row + 1; i <= lastRow && count < 1000; i++) {
			if (!rowHidden[i - row - 1] && (filtered || !sfs.isRowHidden(i))) {
				Object obj = CriteriaHelper.unwrapValue(sfs.getCellValue(i, col));
				if (zeroAsBlank && obj instanceof Number && ((Number) obj).doubleValue() == 0.0) {
					hasBlankItems = true;
				} else if (obj instanceof Number) {
					hasNumberItems = true;
					if (numeric == null) {
						numeric = new Vector();
					}
					CellStyle cs = sfs.getCellStyle(i, col);
					String str = ValueUtil.format(wb, obj, cs);
					if (str != null && str.length() > 0) {
						str = str.trim();
					}
					// A number shown through a number format other than types 1, 6 and 8, whose
					// display text has a character isNumeric rejects, is listed as text.
					if (cs != null && cs.hasNumberFormat && cs.formatType != 1 && cs.formatType != 6 && cs.formatType != 8 && !isNumeric(str)) {
						count += addString(result, str);
					} else {
						count += addNumber(numeric, str, obj);
					}
				} else if (obj instanceof CellValue) {
					if (errors == null) {
						errors = new Vector();
					}
					count += addString(errors, ValueUtil.format(wb, obj, null));
				} else if (obj instanceof Boolean) {
					if (logical == null) {
						logical = new Vector();
					}
					count += addString(logical, ValueUtil.format(wb, obj, null));
				} else {
					String str = ValueUtil.format(wb, obj, sfs.getFormatStyle(i, col, 1048576));
					if (str != null && str.length() > 0) {
						str = str.trim();
					}
					if (str != null && str.length() != 0) {
						// Text made only of digits and number symbols that evaluates to a number
						// joins the numeric entries.
						Object v = parseNumber(str, sfs);
						if (v != null) {
							if (numeric == null) {
								numeric = new Vector();
							}
							count += addNumber(numeric, str, v);
						} else {
							count += addString(result, str);
						}
					} else if (!hasBlankItems) {
						hasBlankItems = true;
					}
				}
			}
		}
		// Entries in result that also appear in the boolean or error lists are removed, and count
		// is lowered by the same amount.
		if (result != null && result.size() > 0) {
			if (logical != null) {
				count -= removeMatching(result, logical);
			}
			if (errors != null) {
				count -= removeMatching(result, errors);
			}
		}
		if (logical == null && errors == null && numeric == null) {
			return result;
		}
		Vector sorted = new Vector(count);
		Vector merged = new Vector(count);
		Vector unique = new Vector(count);
		int size;
		if (numeric != null && (size = numeric.size()) > 0) {
			// numeric holds value/text pairs, the text is at the odd positions
			for (int i = 1; i < size; i += 2) {
				Object v = numeric.get(i);
				if (!(v instanceof String)) {
					Vector texts = (Vector) v;
					int n = texts.size();
					for (int j = 0; j < n; j++) {
						merged.add((String) texts.get(j));
					}
				} else {
					merged.add(v.toString());
				}
			}
			// The texts of every numeric pair are flattened, sorted and reduced to unique strings
			// before the numeric ordering below.
			SortUtil.sort(merged, false);
			unique.add((String) merged.get(0));
			int last = 0;
			int mergedSize = merged.size();
			for (int i = 1; i < mergedSize; i++) {
				if (!((String) merged.get(i)).equals(unique.get(last))) {
					unique.add((String) merged.get(i));
					last++;
				}
			}
			sorted.add(unique.get(0));
			int end = 0;
			int back = 0;
			int uniqueSize = unique.size();
			// Insertion by evaluated value: an entry not below the last one is appended; otherwise
			// the walk goes back to the first entry not greater. With sorted ["1", "5"] and "3"
			// the walk stops at index 0 and "3" goes in at 1, giving ["1", "3", "5"].
			for (int i = 1; i < uniqueSize; i++) {
				if (FormulaEvaluator.evaluateNumber((String) unique.get(i), sfs) >= FormulaEvaluator.evaluateNumber((String) sorted.get(end), sfs)) {
					sorted.add(unique.get(i));
					end++;
				} else {
					for (; end >= back && FormulaEvaluator.evaluateNumber((String) sorted.get(end - back), sfs)
							> FormulaEvaluator.evaluateNumber((String) unique.get(i), sfs); back++) {
					}
					sorted.insertElementAt(unique.get(i), end - back + 1);
					end++;
					back = 0;
				}
			}
		}
		// Text, errors and booleans follow the numbers in that order.
		sorted.addAll(result);
		if (errors != null) {
			sorted.addAll(errors);
		}
		if (logical != null) {
			sorted.addAll(logical);
		}
		return sorted;
	}

	private Object parseNumber(String str, SheetModel sfs) {
		// Only strings isNumeric accepts are evaluated, and only a Number result is returned.
		if (isNumeric(str)) {
			Object v = FormulaEvaluator.evaluateWithPosition(str, sfs, 0, 0);
			if (v instanceof Number) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Every character must be a digit or one of the listed symbols; "$1,200.50" passes, "12a"
	 * fails and an empty string passes.
	 */
	private boolean isNumeric(String str) {
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if ((c < '0' || c > '9') && c != '-' && c != '$' && c != '\uffe5' && c != ':'
					&& c != '/' && c != '.' && c != 'E' && c != ' ' && c != '('
					&& c != ')' && c != '%' && c != ',' && c != '+') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when any cell of the row across the columns is a Formula that FormulaRefUtil reports as
	 * an array formula; callers then leave that row out.
	 */
	private boolean hasArrayFormula(SheetModel sheet, int row, int startCol, int endCol) {
		if (sheet == null) {
			return false;
		}
		for (int i = startCol; i <= endCol; i++) {
			Object cell = sheet.getCellValue(row, i);
			if (cell instanceof Formula && FormulaRefUtil.isArrayFormula((Formula) cell, sheet)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the numbers of the rows not marked in rowHidden, sorted ascending, or null when
	 * there are none. Rows already marked are told to the sheet as filtered when not applying.
	 */
	private double[] collectNumericValues(SheetModel sheet, int startRow, int lastRow, int col, boolean noSheet) {
		int size = lastRow - startRow;
		double[] values = new double[size];
		int index = 0;
		for (int i = startRow + 1; i <= lastRow; i++) {
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
			} else {
				Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(i, col));
				if (value instanceof Number) {
					if (index == size) {
						size *= 2;
						double[] tmp = new double[size];
						System.arraycopy(values, 0, tmp, 0, index);
						values = tmp;
					}
					values[index++] = ((Number) value).doubleValue();
				}
			}
		}
		if (index == 0) {
			return null;
		}
		// A row gives at most one value, so the array is cut to the values found before sorting.
		if (index < size) {
			double[] tmp = new double[index];
			System.arraycopy(values, 0, tmp, 0, index);
			Arrays.sort(tmp);
			return tmp;
		}
		Arrays.sort(values);
		return values;
	}

	// binary insert into a list of value/text pairs sorted by value
	private int addNumber(Vector vector, String source, Object target) {
		// Pair k keeps its value at 2k and its text, or a Vector of texts, at 2k + 1. An equal
		// value only adds its text if it is new ignoring case: 1 and 1.0 shown as "1" and "1.00"
		// end in one pair holding both. Returns 1 when something was stored, 0 for a duplicate.
		int startCount = 0;
		int endCount = vector.size() / 2;
		int cursor = endCount / 2;
		while (startCount < endCount) {
			double result = NumberUtil.compare(((Number) target).doubleValue(), ((Number) vector.get(cursor * 2)).doubleValue());
			if (result < 0) {
				if (endCount == cursor) {
					cursor--;
					break;
				}
				endCount = cursor;
			} else {
				if (result == 0) {
					Object obj = vector.get(cursor * 2 + 1);
					if (obj instanceof String) {
						if (source.equalsIgnoreCase(obj.toString())) {
							return 0;
						}
						Vector sub = new Vector();
						sub.add(obj);
						sub.add(source);
						vector.set(cursor * 2 + 1, sub);
						return 1;
					}
					Vector sub = (Vector) obj;
					int length = sub.size();
					while (length-- > 0) {
						if (source.equalsIgnoreCase((String) sub.get(length))) {
							return 0;
						}
					}
					sub.add(source);
					return 1;
				}
				if (startCount == cursor) {
					cursor++;
					break;
				}
				startCount = cursor;
			}
			cursor = (startCount + endCount) / 2;
		}
		vector.insertElementAt(target, cursor * 2);
		vector.insertElementAt(source, cursor * 2 + 1);
		return 1;
	}

	/**
	 * Binary insert into a list kept sorted by SortComparator without negation; a string comparing
	 * equal is not inserted and 0 is returned, otherwise 1.
	 */
	private int addString(Vector list, String str) {
		int startCount = 0;
		int endCount = list.size();
		int cursor = endCount / 2;
		while (startCount < endCount) {
			int t = SortComparator.compare(str, (String) list.get(cursor), false);
			if (t < 0) {
				if (endCount == cursor) {
					cursor--;
					break;
				}
				endCount = cursor;
			} else {
				if (t <= 0) {
					return 0;
				}
				if (startCount == cursor) {
					cursor++;
					break;
				}
				startCount = cursor;
			}
			cursor = (startCount + endCount) / 2;
		}
		list.insertElementAt(str, cursor);
		return 1;
	}

	/**
	 * Both lists must be sorted by the same comparator. A merge walk removes each range entry
	 * equal to a filter entry: range ["A", "FALSE", "X"] and filter ["FALSE"] lose "FALSE" and
	 * return 1.
	 */
	private int removeMatching(Vector range, Vector filter) {
		int filterIndex = 0;
		int filterSize = filter.size();
		int rangeSize = range.size();
		int removed = 0;
		for (int i = 0; i < rangeSize && filterIndex < filterSize; i++) {
			String element = (String) range.get(i);
			while (filterIndex < filterSize) {
				int cmp = SortComparator.compare(element, (String) filter.get(filterIndex), false);
				if (cmp < 0) {
					break;
				}
				filterIndex++;
				if (cmp != 0) {
					continue;
				}
				range.remove(i);
				i--;
				rangeSize--;
				removed++;
				break;
			}
		}
		return removed;
	}

	/**
	 * Handles a choice from the drop-down: positions 0 and 1 sort the column, others become a rule
	 * applied to the table's or the sheet's filter and sent as a share message.
	 */
	public void paintCell(AppContext control, Container editor, Object value, int row,
			int col, int selectedIndex, int itemCount) {
		SheetView view = editor instanceof SheetView ? (SheetView) editor : null;
		if (view == null) {
			view = control.getActiveView();
		}
		Workbook book = view.getWorkbook();
		// the first two list entries sort the column
		if (selectedIndex < 2) {
			InputField field = view.getInputField();
			// Editing is cancelled and the input field emptied before sorting, so a pending edit
			// is not written into the sorted column.
			view.cancelEditing();
			if (field.getLength() != 0) {
				field.setText("");
			}
			SortHandler.sortColumn(view, row, col, selectedIndex == 0);
			return;
		}
		boolean oldState = book.isEventsEnabled();
		book.setEventsEnabled(false);
		changing = false;
		try {
			SheetModel sfs = book.getActiveSheet();
			ShapeList sl = (ShapeList) book.getService("LIST");
			AutoFilter af = null;
			if (sl != null) {
				// A table at the cell takes precedence over the sheet filter and sets changing,
				// which decides how the share message copies the filter.
				SheetTableView tableView = sl.findFirst(sfs, row, col, row, col);
				if (tableView != null) {
					af = tableView.getFilterSource().getFilter();
					changing = true;
					if (af == null) {
						af = new AutoFilter();
						tableView.getFilterSource().setFilter(af);
					}
				}
			}
			if (af == null) {
				FilterSource fSource = sfs.getAutoFilter();
				if (fSource == null) {
					return;
				}
				af = fSource.getFilter();
				if (af == null) {
					af = new AutoFilter();
					fSource.setFilter(af);
				}
			}
			af.column = col;
			// -1 means a dialog was cancelled or top-ten had no numbers, and nothing is applied or
			// sent.
			int actionCommand = af.getCommandType(value, selectedIndex, itemCount, sfs, row, col);
			if (actionCommand != -1 && af != null) {
				af.applyCondition(sfs, row, col, actionCommand, value);
				Object property = null;
				if (changing) {
					SheetTableView tableView = sl.findFirst(sfs, row, col, row, col);
					if (tableView != null) {
						property = ((b.a2.j.m.b) tableView.getFilterSource()).clone();
					}
				} else {
					property = ((b.a2.j.m.b) sfs.getAutoFilter()).clone();
				}
				ShareMessages.sendIntMessage(sfs.getWorkbook(), String.valueOf(']'), new int[]{sfs.getSheetIndex()}, sfs.getSelectedRanges(), null,
						new Object[]{property, row, col, actionCommand, value});
			}
		} finally {
			// The view holds mode 14 for a table or 10 for a sheet while events are switched back
			// on, then gets its old mode back.
			int oldMode = view.getMode();
			if (changing) {
				view.setMode(14);
			} else {
				view.setMode(10);
			}
			book.setEventsEnabled(oldState);
			view.setMode(oldMode);
			EmbedSSUtil.getInstance(book.getDocument().getMainControl()).update(book.getDocumentKey());
			book.getRepainter().repaint();
		}
	}

	/**
	 * Rule 11 keeps rows by fill. With hasUnmatchedRows from the last color scan, a no-color
	 * choice hides rows whose fill is in the resource table, and a color choice hides rows without
	 * a style or with another fill. Without it, only styled rows with another fill are hidden.
	 */
	private void filterByColor(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		DocumentModel doc = sheet.getDocument();
		int color = criteria.getColor();
		boolean noColor = criteria.isNoColor();
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			CellStyle style = ConditionalFormatting.getStyle(sheet, i, col);
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
				continue;
			}
			if (hasUnmatchedRows) {
				if (noColor) {
					if (style != null && ObjectLookup.contains(doc.getResourceTable(), 268435479, style.fillIndex)) {
						rowHidden[i - startRow - 1] = true;
						if (!applying) {
							hiddenRows.insert(i);
							sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
						}
						continue;
					}
				} else if (style == null || style.fillIndex != color) {
					rowHidden[i - startRow - 1] = true;
					if (!applying) {
						hiddenRows.insert(i);
						sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
					}
					continue;
				}
			} else if (style != null && style.fillIndex != color) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
				continue;
			}
			if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
		if (sheet.getSheetInfo().getCount(80) > 0) {
			LinkUtil.refreshRows(startRow + 1, lastRow, sheet);
		}
	}

	/**
	 * Rule 12 keeps rows by font color. A formula result passes when containsColor finds a match.
	 * Another cell fails a no-color choice when it has a non-default font color, and fails a color
	 * choice when it lacks a font color or its RGB differs.
	 */
	private void filterByFontColor(SheetModel sheet, int startRow, int lastRow, int col,
			FilterCriteria criteria, IndexList hiddenRows, IndexList shownRows, boolean noSheet) {
		boolean noColor = criteria.isNoColor();
		int color = criteria.getColor();
		for (int i = startRow + 1; i <= lastRow; i++) {
			sheet.markRowHeader(i, Color.blue, 0);
			CellStyle style = ConditionalFormatting.getStyle(sheet, i, col);
			Object obj = CriteriaHelper.unwrapValue(sheet.getCellValue(i, col));
			if (rowHidden[i - startRow - 1]) {
				if (!applying && !sheet.isRowHidden(i)) {
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
				continue;
			}
			if (obj instanceof FormulaCell) {
				if (!containsColor(sheet, obj, noColor, color)) {
					rowHidden[i - startRow - 1] = true;
					if (!applying) {
						hiddenRows.insert(i);
						sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
					}
					continue;
				}
			} else if (noColor && style != null && style.fontColor != null && !UIConstants.WINDOW_FONTCOLOR.equals(style.fontColor)
					|| !noColor && (style == null || style.fontColor == null || color != style.fontColor.getRGB())) {
				rowHidden[i - startRow - 1] = true;
				if (!applying) {
					hiddenRows.insert(i);
					sheet.setRowFiltered(i, true, noSheet ? 67108865 : 1);
				}
				continue;
			}
			if (!applying) {
				shownRows.insert(i);
				sheet.setRowFiltered(i, false, noSheet ? 67108865 : 1);
			}
		}
		if (sheet.getSheetInfo().getCount(80) > 0) {
			LinkUtil.refreshRows(startRow + 1, lastRow, sheet);
		}
	}

	/**
	 * For a no-color choice, any null or default text color of the formula result counts as a
	 * match; otherwise any color with the same RGB does. A result with no colors never matches.
	 */
	private boolean containsColor(SheetModel sfs, Object value, boolean noColor, int color) {
		ArrayList array = TextOps.getColors(sfs, (FormulaCell) value);
		int size = array.size();
		if (size > 0) {
			if (noColor) {
				for (int i = size - 1; i >= 0; i--) {
					Object c = array.get(i);
					if (c == null || ((Color) c).equals(UIConstants.WINDOW_FONTCOLOR)) {
						return true;
					}
				}
				return false;
			}
			for (int i = 0; i < size; i++) {
				Object c = array.get(i);
				if (c != null && color == ((Color) c).getRGB()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Maps a list position to a rule: 2 gives 7, 3 and 4 open dialogs, 5 opens the color dialog
	 * when offered, and the last two give 8 and 9 when the blank pair is listed. Any other
	 * non-empty entry gives 10, and an empty one gives 0.
	 */
	private int getCommandType(Object comp, int selectedIndex, int length,
			SheetModel sheet, int row, int col) {
		if (comp == null) {
			return 0;
		}
		String cmp = comp.toString();
		switch (selectedIndex) {
			case 2:
				return 7;
			case 3:
				return chooseTopTen(sheet.getDocument().getMainControl());
			case 4:
				return chooseCustomFilter(sheet, row, col);
			default:
				if (hasAnyFilter && selectedIndex == 5) {
					return chooseColorFilter(sheet, row, col);
				}
				if (hasBlankItems) {
					if (selectedIndex == length - 2) {
						return 8;
					}
					if (selectedIndex == length - 1) {
						return 9;
					}
				}
				if (!"".equals(cmp)) {
					return 10;
				}
				return 0;
		}
	}

	/**
	 * A confirmed dialog's criterion decides the rule: top with percent 3, top 2, bottom with
	 * percent 6, bottom 5, matching the numbers setCondition uses.
	 */
	private int chooseTopTen(AppContext control) {
		if (!hasNumberItems) {
			return -1;
		}
		dialogOpen = true;
		new TopTenDialog(control.getFrame(), this).show();
		if (dialogOpen) {
			return -1;
		}
		FilterCriteria fc = getCurrentCriteria();
		boolean percent = fc.isPercent();
		return fc.isTop() ? percent ? 3 : 2 : percent ? 6 : 5;
	}

	/**
	 * The dialog gets the cell's display text, or "" for an empty cell, and the column's value
	 * entries; the stored criterion's or-flag picks rule 4 over 1.
	 */
	private int chooseCustomFilter(SheetModel sheet, int row, int col) {
		dialogOpen = true;
		Object value = sheet.getCellValue(row, col);
		String[] items = getCustomItems();
		new CustomFilterDialog(sheet.getDocument().getMainControl().getFrame(),
				value == null ? "" : ValueUtil.getDisplayText(sheet, row, col), this, items).show();
		if (dialogOpen) {
			return -1;
		}
		this.currentCondition = getCurrentCriteria();
		return this.currentCondition.isOr() ? 4 : 1;
	}

	/**
	 * The confirmed criterion's fill flag picks rule 11 over 12.
	 */
	private int chooseColorFilter(SheetModel sheet, int row, int col) {
		dialogOpen = true;
		new ColorFilterDialog(sheet, sheet.getDocument().getMainControl().getFrame(), row, this).show();
		if (dialogOpen) {
			return -1;
		}
		currentCondition = getCurrentCriteria();
		return currentCondition.isFillColor() ? 11 : 12;
	}

	/**
	 * Collects the fills and font colors of the column's rows from startRow to lastRow, with
	 * rowHidden indexed from startRow, then removes duplicates and sets the flags that decide
	 * which color choices are offered. A negative ruleType also skips rows the sheet hides.
	 */
	private void collectColorsAndStats(SheetModel sheet, IndexList fills, IndexList fontColors,
			int startRow, int col, int lastRow, int ruleType) {
		ArrayList list = new ArrayList();
		IndexList fillRows = new IndexList();
		IndexList colorOrder = new IndexList();
		DocumentModel doc = sheet.getDocument();
		hasUnmatchedRows = false;
		hasColorBlank = false;
		int num = 0;
		for (int i = startRow; i <= lastRow; i++) {
			if (!rowHidden[i - startRow] && (ruleType >= 0 || !sheet.isRowHidden(i))) {
				Object obj = CriteriaHelper.unwrapValue(sheet.getCellValue(i, col));
				CellStyle style = ConditionalFormatting.getStyle(sheet, i, col);
				if (style != null) {
					int fill = style.fillIndex;
					if (fill >= 1 && ObjectLookup.find(doc.getResourceTable(), 268435479, fill) != null) {
						fills.add(fill);
						fillRows.add(i);
					} else {
						hasUnmatchedRows = true;
					}
				}
				if (obj instanceof FormulaCell) {
					ArrayList colors = TextOps.getColors(sheet, (FormulaCell) obj);
					int size = colors.size();
					if (size > 0) {
						for (int j = 0; j < size; j++) {
							Object color = colors.get(j);
							if (color != null && !((Color) color).equals(UIConstants.WINDOW_FONTCOLOR)) {
								list.add((Color) color);
								colorOrder.add(num++);
							} else {
								hasColorBlank = true;
							}
						}
					}
				} else if (style != null) {
					Color fontColor = style.fontColor;
					if (fontColor != null && !fontColor.equals(UIConstants.WINDOW_FONTCOLOR)) {
						list.add(fontColor);
						colorOrder.add(num++);
					} else {
						hasColorBlank = true;
					}
				}
			}
		}
		// remove duplicates, keeping the order of first appearance
		int fillCount = fills.size();
		// Fills [7, 3, 7, 5] from rows [4, 5, 6, 7] sort to [3, 5, 7, 7] with [5, 7, 4, 6],
		// compact to [3, 5, 7] with [5, 7, 4], and sort back to [7, 3, 5], the order of first
		// appearance.
		if (fillCount > 2) {
			sortPairsAscending(fills, fillRows, 0, fillCount - 1);
			fillCount = compactPairs(fills, fillRows, fillCount);
			sortPairs(fills, fillRows, 0, fillCount - 1);
		} else if (fillCount == 2) {
			if (fills.elementAt(0) == fills.elementAt(1)) {
				fills.remove(1);
				fillRows.remove(1);
			}
			fillCount = fills.size();
		}
		int fontCount = list.size();
		for (int i = 0; i < fontCount; i++) {
			fontColors.add(((Color) list.get(i)).getRGB());
		}
		if (fontCount > 2) {
			sortPairsAscending(fontColors, colorOrder, 0, fontCount - 1);
			fontCount = compactPairs(fontColors, colorOrder, fontCount);
			sortPairs(fontColors, colorOrder, 0, fontCount - 1);
		} else if (fontCount == 2) {
			if (fontColors.elementAt(0) == fontColors.elementAt(1)) {
				fontColors.remove(1);
				colorOrder.remove(1);
			}
			fontCount = fontColors.size();
		}
		// For rules up to 10 the color entry is left out when there is nothing to choose: no
		// colors, one fill on every styled cell with at most one unmixed font color, or one
		// unmixed font color and no fill. For color rules it is left out only when no color was
		// found.
		if (ruleType <= 10 && (fillCount == 0 && fontCount == 0
				|| fillCount == 1 && !hasUnmatchedRows && (fontCount == 0 || fontCount == 1 && !hasColorBlank)
				|| fillCount == 0 && fontCount == 1 && !hasColorBlank)
				|| ruleType > 10 && fillCount == 0 && fontCount == 0) {
			hasAnyFilter = false;
		} else {
			hasAnyFilter = true;
		}
		hasNumericFilter = fillCount == 0 ? false : true;
		hasColorFilter = fontCount == 0 ? false : true;
		// numberRule and colorRule are true when the column already has that color rule, or when
		// there is more than one choice of fill or of font color.
		if (ruleType != 11 && fillCount < 2 && (fillCount != 1 || !hasUnmatchedRows)) {
			numberRule = false;
		} else {
			numberRule = true;
		}
		if (ruleType != 12 && fontCount < 2 && (fontCount != 1 || !hasColorBlank)) {
			colorRule = false;
		} else {
			colorRule = true;
		}
	}

	// sorts both lists by the second one, ties by the first
	private void sortPairs(IndexList set1, IndexList set2, int startIndex, int endIndex) {
		// Quick sort that swaps a pivot through the range and recurses on both sides; both lists
		// move together so each pair stays aligned.
		if (startIndex >= endIndex) {
			return;
		}
		int startCount = startIndex;
		int endCount = endIndex;
		int cursor = (startCount + endCount) / 2;
		int swapKey;
		int swapTie;
		while (startCount < endCount) {
			while (startCount < cursor) {
				if (set2.get(startCount) > set2.get(cursor)) {
					swapKey = set2.get(startCount);
					set2.set(startCount, set2.get(cursor));
					set2.set(cursor, swapKey);
					swapTie = set1.get(startCount);
					set1.set(startCount, set1.get(cursor));
					set1.set(cursor, swapTie);
					cursor = startCount;
					break;
				}
				if (set2.get(startCount) == set2.get(cursor) && set1.get(startCount) > set1.get(cursor)) {
					swapTie = set1.get(startCount);
					set1.set(startCount, set1.get(cursor));
					set1.set(cursor, swapTie);
					cursor = startCount;
					break;
				}
				startCount++;
			}
			while (cursor < endCount) {
				if (set2.get(cursor) > set2.get(endCount)) {
					swapKey = set2.get(endCount);
					set2.set(endCount, set2.get(cursor));
					set2.set(cursor, swapKey);
					swapTie = set1.get(endCount);
					set1.set(endCount, set1.get(cursor));
					set1.set(cursor, swapTie);
					cursor = endCount;
					break;
				}
				if (set2.get(endCount) == set2.get(cursor) && set1.get(cursor) > set1.get(endCount)) {
					swapTie = set1.get(endCount);
					set1.set(endCount, set1.get(cursor));
					set1.set(cursor, swapTie);
					cursor = endCount;
					break;
				}
				endCount--;
			}
		}
		sortPairs(set1, set2, startIndex, cursor - 1);
		sortPairs(set1, set2, cursor + 1, endIndex);
	}

	// sorts both lists by the first one, ties by the second
	private void sortPairsAscending(IndexList set1, IndexList set2, int startIndex, int endIndex) {
		// Used before compactPairs, so pairs with equal first values sit together with the
		// smallest second value first.
		if (startIndex > endIndex) {
			return;
		}
		int startCount = startIndex;
		int endCount = endIndex;
		int cursor = (startCount + endCount) / 2;
		int swapKey;
		int swapTie;
		while (startCount < endCount) {
			while (startCount < cursor) {
				if (set1.get(startCount) > set1.get(cursor)) {
					swapKey = set1.get(startCount);
					set1.set(startCount, set1.get(cursor));
					set1.set(cursor, swapKey);
					swapTie = set2.get(startCount);
					set2.set(startCount, set2.get(cursor));
					set2.set(cursor, swapTie);
					cursor = startCount;
					break;
				}
				if (set1.get(startCount) == set1.get(cursor) && set2.get(startCount) > set2.get(cursor)) {
					swapTie = set2.get(startCount);
					set2.set(startCount, set2.get(cursor));
					set2.set(cursor, swapTie);
					cursor = startCount;
					break;
				}
				startCount++;
			}
			while (cursor < endCount) {
				if (set1.get(cursor) > set1.get(endCount)) {
					swapKey = set1.get(endCount);
					set1.set(endCount, set1.get(cursor));
					set1.set(cursor, swapKey);
					swapTie = set2.get(endCount);
					set2.set(endCount, set2.get(cursor));
					set2.set(cursor, swapTie);
					cursor = endCount;
					break;
				}
				if (set1.get(endCount) == set1.get(cursor) && set2.get(cursor) > set2.get(endCount)) {
					swapTie = set2.get(endCount);
					set2.set(endCount, set2.get(cursor));
					set2.set(cursor, swapTie);
					cursor = endCount;
					break;
				}
				endCount--;
			}
		}
		sortPairsAscending(set1, set2, startIndex, cursor - 1);
		sortPairsAscending(set1, set2, cursor + 1, endIndex);
	}

	/**
	 * Keeps the first pair of each run of equal set1 values; set1 must be sorted and size at least
	 * 1. [3, 5, 5, 7] with [5, 7, 9, 4] become [3, 5, 7] with [5, 7, 4], and 3 is returned.
	 */
	private int compactPairs(IndexList set1, IndexList set2, int size) {
		IndexList nset1 = new IndexList();
		IndexList nset2 = new IndexList();
		int old = set1.elementAt(0);
		nset1.add(old);
		nset2.add(set2.elementAt(0));
		for (int i = 1; i < size; i++) {
			int k = set1.elementAt(i);
			if (k != old) {
				old = k;
				nset1.add(old);
				nset2.add(set2.elementAt(i));
			}
		}
		set1.clear();
		set2.clear();
		int length = nset1.size();
		for (int i = 0; i < length; i++) {
			set1.add(nset1.elementAt(i));
			set2.add(nset2.elementAt(i));
		}
		return length;
	}

	/**
	 * Returns the value entries of items for the custom dialog, skipping the leading fixed
	 * entries, 6 when the color entry was inserted and 5 otherwise. The two blank entries are
	 * dropped when the last element is the one getFilterItems appends last. Fewer than three items
	 * give {""}.
	 */
	private String[] getCustomItems() {
		int size;
		if (items != null && (size = items.size()) >= 3) {
			if ("(\u975e\u7a7a\u767d)".equals(items.lastElement())) {
				size -= 2;
			}
			String[] a;
			if (hasAnyFilter) {
				a = new String[size - 6];
				for (int i = 6; i < size; i++) {
					a[i - 6] = (String) items.elementAt(i);
				}
				return a;
			}
			a = new String[size - 5];
			for (int i = 5; i < size; i++) {
				a[i - 5] = (String) items.elementAt(i);
			}
			return a;
		}
		return new String[]{""};
	}

	public void applyCondition(SheetModel sheet, int row, int col, int conditionType, Object condition) {
		// noSheet false selects the plain row-filter flags in applyConditionTo and filterRows.
		applyConditionTo(sheet, row, col, conditionType, condition, false);
	}

	/**
	 * Sets rule conditionType on the column and applies it on top of rowHidden, which still holds
	 * the other columns' result from collectFilterItems; filterRows then runs this column's rule
	 * alone.
	 */
	public void applyConditionTo(SheetModel sheet, int row, int col,
			int conditionType, Object condition, boolean noSheet) {
		ShapeList sl = (ShapeList) sheet.getWorkbook().getService("LIST");
		source = null;
		changing = false;
		SheetTableView tableView = null;
		if (sl != null) {
			tableView = sl.findFirst(sheet, row, col, row, col);
			if (tableView != null) {
				source = tableView.getFilterSource();
				changing = true;
			}
		}
		if (source == null) {
			source = sheet.getAutoFilter();
		}
		if (source == null) {
			return;
		}
		column = col;
		lastRow = source.getEndRow();
		Workbook wb = sheet.getWorkbook();
		int index = sheet.getSheetIndex();
		if (!changing) {
			// The pair {row, lastRow} is stored for clearFilterRows, which later uses it as the
			// span of rows to restore.
			wb.setSheetProperty(index, 216, 1, new int[]{row, lastRow});
		}
		if (!changing && hasLockedCell(sheet, lastRow, source.getStartColumn(), source.getEndColumn())) {
			lastRow--;
		}
		// An existing array is reused on purpose, since it carries the marking from the drop-down
		// pass.
		if (rowHidden == null) {
			rowHidden = new boolean[lastRow - source.getStartRow()];
		}
		sheet.getEditor().getInputHandler().setTarget(null);
		int selectedColumn = col - source.getStartColumn();
		source.setRuleType(selectedColumn, conditionType);
		// The column's stored criterion is fetched after column and source are set, and edited in
		// place.
		FilterCriteria criteria = getCurrentCriteria();
		switch (conditionType) {
			case 0:
			case 7: {
				criteria.setFirstOperator(1);
				criteria.setFirstValue("");
				criteria.setSecondOperator(0);
				criteria.setSecondValue("");
				criteria.setOr(false);
				source.setRuleType(selectedColumn, 0);
				int[] status = source.getRuleTypes();
				boolean noRules = true;
				// Only rules other than 0 and 7 count; when none remain every row is shown and
				// nothing is filtered again.
				for (int i = 0; i < status.length; i++) {
					if (status[i] != 0 && status[i] != 7) {
						noRules = false;
						break;
					}
				}
				if (noRules) {
					clearFilterRows(sheet);
					if (!changing) {
						sheet.setAutoFilter(source);
					} else {
						sheet.setChanged(8589934592L);
					}
					wb.getDocument().refresh();
					return;
				}
				if (!changing) {
					wb.setSheetProperty(index, 216, 2, null);
					wb.setSheetProperty(index, 216, 0, null);
					sheet.setAutoFilter(source);
				} else {
					sheet.setChanged(8589934592L);
				}
				// With other rules left, the rows are marked straight from rowHidden, which holds
				// those rules' result, without running any rule.
				IndexList hiddenRows = new IndexList();
				IndexList shownRows = new IndexList();
				for (int i = row + 1; i <= lastRow; i++) {
					if (rowHidden[i - row - 1]) {
						sheet.setRowFiltered(i, true, !noSheet ? 260 : 67109124);
						hiddenRows.insert(i);
					} else {
						shownRows.insert(i);
						sheet.setRowFiltered(i, false, !noSheet ? 260 : 67109124);
						sheet.markRowHeader(i, Color.blue, 0);
					}
				}
				showFilterResult(sheet, row, lastRow, hiddenRows, shownRows);
				return;
			}
			case 2:
			case 3:
				// Count rules keep the count the dialog stored and only reset the text conditions.
				criteria.setFirstOperator(1);
				criteria.setFirstValue("");
				criteria.setSecondOperator(0);
				criteria.setSecondValue("");
				criteria.setOr(false);
				break;
			case 10:
				// The chosen list entry becomes the trimmed text rule 10 compares with.
				criteria.setFirstValue(condition.toString().trim());
				criteria.setSecondValue("");
				criteria.setFirstOperator(1);
				criteria.setSecondOperator(0);
				criteria.setOr(false);
				break;
			default:
				break;
		}
		source.setCriteria(selectedColumn, criteria);
		if (!changing) {
			sheet.setAutoFilter(source);
		} else {
			sheet.setChanged(8589934592L);
		}
		// The document is refreshed before the rows are filtered.
		wb.getDocument().refresh();
		filterRows(sheet, source, selectedColumn, changing ? tableView : null, noSheet);
	}

	/**
	 * True when a cell of the row is a ValueHolder with exactly three tokens, the first a ValueRef
	 * and the third with id 469; applyConditionTo then leaves that row out.
	 */
	private boolean hasLockedCell(SheetModel sheet, int row, int startCol, int endCol) {
		for (int i = startCol; i <= endCol; i++) {
			Object cellValue = sheet.getCellValue(row, i);
			if (cellValue instanceof ValueHolder) {
				FormulaToken[] tokens = ((ValueHolder) cellValue).getTokens();
				if (tokens != null && tokens.length >= 3 && tokens.length == 3 && tokens[2].getId() == 469 && tokens[0] instanceof ValueRef) {
					return true;
				}
			}
		}
		return false;
	}

	public void setCurrentCriteria(FilterCriteria criteria) {
		// column must lie within the source's columns: column 5 with start column 3 writes
		// criterion 2.
		source.setCriteria(column - source.getStartColumn(), criteria);
	}

	public FilterCriteria getCurrentCriteria() {
		// Same indexing as setCurrentCriteria, used by the dialogs and the rule choosers to read
		// what was confirmed.
		return ((b.a2.j.m.b) source).getCriteriaAt(column - source.getStartColumn());
	}

	int getCurrentRuleType() {
		return source.getRuleTypes()[column - source.getStartColumn()];
	}

	/**
	 * For key 0 returns the number of fill choices, one more when unmatched cells add the no-fill
	 * entry; key 1 does the same for font colors. Any other key, or a sheet without a filter,
	 * gives -1. col is counted from the start column.
	 */
	public int getColorCount(SheetModel sheet, int col, int key) {
		rowSet = new IndexList();
		colorSet = new IndexList();
		source = sheet.getAutoFilter();
		if (source == null) {
			return -1;
		}
		int start = source.getStartRow();
		lastRow = source.getEndRow();
		int sheetCol = source.getStartColumn() + col;
		rowHidden = new boolean[lastRow - start];
		if (source.getRuleType(col) <= 0) {
			copyRowHidden(sheet, rowHidden, start, lastRow);
		}
		collectColorsAndStats(sheet, rowSet, colorSet, start + 1, sheetCol, lastRow, source.getRuleType(col));
		switch (key) {
			case 0:
				return hasUnmatchedRows ? rowSet.size() + 1 : rowSet.size();
			case 1:
				return hasColorBlank ? colorSet.size() + 1 : colorSet.size();
			default:
				return -1;
		}
	}

	public void setDialogOpen(boolean b) {
		// Dialogs pass false to confirm a choice; the choosers treat the flag still being true as
		// a cancel.
		dialogOpen = b;
	}

	public boolean hasNumericFilter() {
		return hasNumericFilter;
	}

	public boolean hasColorFilter() {
		return hasColorFilter;
	}

	public boolean hasUnmatchedRows() {
		return hasUnmatchedRows;
	}

	public boolean hasColorBlank() {
		return hasColorBlank;
	}

	public IndexList getColorSet() {
		return colorSet;
	}

	public IndexList getRowSet() {
		return rowSet;
	}

	public boolean isNumberRule() {
		return numberRule;
	}

	public boolean isColorRule() {
		return colorRule;
	}

	/**
	 * Builds one paint per fill index in rowSet, in order, skipping indexes whose format gives no
	 * paint, so the array can be shorter than rowSet.
	 */
	public Paint[] getRowPaints(SheetModel sfs, int col) {
		int count = rowSet.size();
		ResourceTable table = sfs.getWorkbook().getResourceTable();
		ArrayList list = new ArrayList();
		CellFormat[] formats = new CellFormat[count];
		PaintProvider provider = (PaintProvider) sfs.getStyleSource();
		for (int i = 0; i < count; i++) {
			formats[i] = provider.getFormat(rowSet.elementAt(i));
			Paint paint = formats[i].getPaint(table, 268435479, rowSet.elementAt(i));
			if (paint != null) {
				list.add(paint);
			}
		}
		count = list.size();
		Paint[] paints = new Paint[count];
		for (int i = 0; i < count; i++) {
			paints[i] = (Paint) list.get(i);
		}
		return paints;
	}

	public void restoreFilter(SheetModel sfs) {
		Workbook wb = sfs.getWorkbook();
		boolean oldState = wb.isEventsEnabled();
		try {
			wb.setEventsEnabled(false);
			// The filter is rebuilt from the first int of sheet attribute 210 with key 9, then
			// every rule runs again on a fresh rowHidden.
			Object obj = sfs.getAttribute(210, 9);
			if (obj instanceof int[]) {
				FilterSource fs = (FilterSource) ClassLoaderUtil.create("b.a2.j.m.b", sfs.getSheetInfo(), ((int[]) obj)[0]);
				sfs.setAutoFilter(fs);
				CellRange range = buildRange(sfs, fs, null);
				lastRow = fs.getEndRow();
				if (lastRow < range.getEndRow()) {
					lastRow = range.getEndRow();
				}
				rowHidden = new boolean[lastRow - fs.getStartRow()];
				filterRange(sfs, fs, -1, null);
			}
		} finally {
			wb.setEventsEnabled(oldState);
		}
	}

	/**
	 * The same three entries getFilterItems places at positions 2 to 4, shown when the column
	 * gives no list.
	 */
	private Vector defaultItems() {
		Vector result = new Vector();
		result.add("(\u5168\u90e8)");
		result.add("(\u524d 10 \u4e2a...)");
		result.add("(\u81ea\u5b9a\u4e49...)");
		return result;
	}

	public void setSource(FilterSource fs) {
		source = fs;
	}

	/**
	 * row is a position in rowHidden, 0 being the first row below the header, not a sheet row.
	 */
	public boolean isRowFiltered(int row) {
		return rowHidden[row];
	}

	public boolean hasFilterIcon(SheetModel model) {
		// True when the sheet carries attribute 216 with key 2.
		if (model.getAttribute(216, 2) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Data, Filter, Show All (PivotMenuHandler 224): every rule of the filter is cleared and the
	 * rows it hid are shown again; the drop-downs stay. Without an AutoFilter, the advanced
	 * filter's rows are shown.
	 */
	public void showAll(SheetModel sfs, FilterSource fs) {
		FilterSource source = fs != null ? fs : sfs.getAutoFilter();
		if (source != null) {
			// refreshFilter passes change false, so every rule type is zeroed, the rows come back
			// and a share message is sent.
			refreshFilter(sfs, source, false);
		} else {
			// no AutoFilter: the rows the advanced filter hid (kept with the sheet) are shown
			clearFilterRows(sfs);
		}
	}

	/** Binds this filter to the source it works on. */
	public void attach(FilterSource fs) {
		setSource(fs);
	}

	/** Data, Filter, AutoFilter (PivotMenuHandler 225) on a sheet that has a filter: turns it off. */
	public void apply(SheetModel sfs, FilterSource fs, boolean added) {
		// applyFilter decides for itself, from whether the sheet has a filter, to turn it off or
		// to create one.
		applyFilter(sfs, null);
	}

	/** Data, Filter, AutoFilter on a sheet with no filter: a filter is set on the selection. */
	public void reset(SheetModel sfs) {
		applyFilter(sfs, null);
	}
}
