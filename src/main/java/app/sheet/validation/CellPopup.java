/*
 * Places and paints the drop-down arrow for a cell that has a list validation, and opens that
 * cell's list of choices. The arrow geometry lives in an ArrowButtonHandle, and updateLayout
 * recomputes it from the cell width, row height and pane before every paint or hit test, so the
 * arrow follows resizes and merges. openPopup fills items with value triples, pads an empty result
 * to one blank triple, and opens a ListDropdownMenu under the cell. A chosen entry comes back
 * through insertValue, which writes the active cell as one undoable change and then recalculates
 * it. dispatchMouse screens clicks against editing and sheet protection before handing them to the
 * arrow handle.
 */
package app.sheet.validation;

import app.style.CellStyle;
import app.cell.ChartValue;
import app.calc.cell.FormulaCell;
import app.text.view.DocumentView;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.text.attr.TextAttributes;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorManager;
import app.sheet.edit.DataValidation;
import app.overlay.CellRangeHelper;
import app.conditional.PictureInserter;
import app.sheet.pivot.layout.SheetHitUtil;
import app.view.events.CellPainter;
import app.formula.ui.FormulaBar;
import app.hyperlink.LinkUtil;
import app.sheet.layout.CellUtil;
import app.chart.util.ProtectionUtil;
import app.shape.SheetTableView;
import app.sheet.text.edit.TextCursor;
import app.formula2.ReferenceInput;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.util.cell.CellWrapper;

import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.ebeans.EMenuSelectionManager;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class CellPopup {
	/**
	 * Cell the arrow belongs to; the three- and four-argument constructors fill these from their
	 * start and end arguments, so the first is a row index and the second a column index.
	 */
	int row;
	int column;
	ArrowButtonHandle view;
	/**
	 * Last column of the merged range holding the cell, or the cell's own column; measureWidth
	 * rewrites it on each call and computeX reads it right after.
	 */
	private int endColumn;

	protected boolean pickerOpen;
	protected CellPainter dataSource;

	/**
	 * Flat vector of triples: element 3i is the text shown for entry i, and elements 3i+1 and 3i+2
	 * reach insertValue as the row and column of a source cell, or are null for a literal value.
	 */
	protected Vector items;
	/**
	 * True once setScaleAndCallback receives a non-null callback; a frozen popup keeps its arrow
	 * inside the cell, never rebuilds items in openPopup, and uses a different protection test in
	 * dispatchMouse.
	 */
	protected boolean frozen;
	/**
	 * Number of entries, equal to items.size() / 3 after setItems or a non-frozen openPopup; a
	 * trailing partial triple is dropped, so 7 elements give 2 entries.
	 */
	protected int itemCount;

	SheetTableView handler;

	private float scale;
	private boolean autoClose;
	int hoverIndex = -1;

	SheetView sheet;

	boolean enabled = true;
	ClipPasteHelper callback;

	private static final int ROW_HEIGHT = 14; // row height constant

	private ListDropdownMenu popupWindow;

	float zoom;

	public boolean isAutoClose() {
		return autoClose;
	}

	public ArrowButtonHandle getView() {
		return view;
	}

	public void setPosition(int row, int column) {
		this.row = row;
		this.column = column;
		updateLayout(sheet.getActivePane());
	}

	public void setHandler(SheetTableView handler) {
		this.handler = handler;
	}

	public void setHoverIndex(int index) {
		this.hoverIndex = index;
	}

	public void setItems(Vector items) {
		this.items = items;
		itemCount = items.size() / 3;
	}

	CellPainter getDataSource() {
		return dataSource;
	}

	public void setDataSource(CellPainter cp) {
		dataSource = cp;
	}

	void setPickerOpen(boolean open) {
		pickerOpen = open;
	}

	/**
	 * sheet must be assigned before updateLayout, which measures through the field; the handle is
	 * built from the parameter, so its place in the order does not matter.
	 */
	CellPopup(SheetView sheet) {
		this.view = new ArrowButtonHandle(sheet.getHost(), this);
		this.sheet = sheet;
		updateLayout(sheet.getActivePane());
	}

	protected SheetView getSheet() {
		return sheet;
	}

	public CellPopup(SheetView sheet, int startCell, int endCell, boolean isPrimary) {
		this.row = startCell;
		this.column = endCell;
		this.view = new ArrowButtonHandle(sheet.getHost(), this, isPrimary);
		this.sheet = sheet;
		updateLayout(sheet.getActivePane());
		autoClose = isPrimary;
	}

	public CellPopup(SheetView sheet, int startCell, int endCell) {
		this.row = startCell;
		this.column = endCell;
		this.view = new ArrowButtonHandle(sheet.getHost(), this);
		this.sheet = sheet;
		updateLayout(sheet.getActivePane());
	}

	/**
	 * A scale below 1 is raised to 1 unless the editor's view mode is 1, so 0.75 becomes 1.0 in
	 * other modes; updateLayout later overwrites scale with the sheet zoom. A non-null callback
	 * switches the popup into frozen mode.
	 */
	public void setScaleAndCallback(float scaleFactor, ClipPasteHelper cph) {
		if (scaleFactor < 1.0f && sheet.getEditor().getViewMode() != 1) {
			scaleFactor = 1.0f;
		}
		this.scale = scaleFactor;
		frozen = cph != null;
		this.callback = cph;
	}

	/**
	 * The arrow is a square of at most 16 pixels, no taller than the row and, when frozen, no
	 * wider than the cell: a 12-pixel row gives 12, a 20-pixel row gives 16. size must be set
	 * before computeX and computeY, which subtract it; the argument is handed on to their
	 * coordinate lookups as the pane.
	 */
	private void updateLayout(int excludeAxis) {
		int width = measureWidth();
		int height = measureHeight();

		scale = sheet.getZoom();
		int baseSize = Math.min(16, height);
		if (frozen) {
			baseSize = Math.min(baseSize, width);
		}
		ArrowButtonHandle popupView = view;
		popupView.size = baseSize;

		int x = computeX(excludeAxis);
		int y = computeY(excludeAxis);
		popupView.setArrowBounds(x, y, baseSize);
	}

	protected float getScale() {
		return scale;
	}

	public int getItemHeight() {
		return view.size;
	}

	/**
	 * Sums the column widths across a merged range, so a merge over three columns of widths 64, 64
	 * and 80 gives 208; an unmerged cell gives its own width.
	 */
	public int measureWidth() {
		SheetView sv = sheet;
		CellRange mergeRange = sv.getMergedRange(row, column);
		if (mergeRange != null) {
			endColumn = mergeRange.getEndColumn();
			int totalWidth = 0;
			for (int c = column; c <= endColumn; c++) {
				totalWidth += sv.getColumnWidth(c);
			}
			return totalWidth;
		}
		endColumn = column;
		return sv.getColumnWidth(column);
	}

	public int measureHeight() {
		return sheet.getRowHeight(row);
	}

	/**
	 * Starts from the right edge of the cell or merge. When not frozen, the arrow sits just
	 * outside that edge if any later column up to index 16383 has a nonzero extent. If none does,
	 * or when frozen, the arrow is shifted left by its size so it sits inside the cell.
	 */
	public int computeX(int columnOffset) {
		SheetView sv = sheet;
		// measureWidth must run before the loop because it sets endColumn.
		int base = sv.getColumnX(columnOffset, column, false) + measureWidth();
		if (!frozen) {
			for (int c = endColumn + 1; c <= 16383; c++) {
				if (sv.getColumnExtent(c) != 0) {
					return base;
				}
			}
		}
		return base - view.size;
	}

	/**
	 * Aligns the arrow's bottom with the row's bottom edge.
	 */
	public int computeY(int rowOffset) {
		SheetView sv = sheet;
		return sv.getRowY(rowOffset, row, false) + measureHeight() - view.size;
	}

	public void show(boolean show, boolean setFocus) {
		showAt(show, setFocus, 0, 0);
	}

	void showAt(boolean show, boolean setFocus, int mouseX, int mouseY) {
		openPopup(show, setFocus, mouseX, mouseY, null, null);
	}

	/**
	 * The pane is the focus pane when setFocus is set, otherwise the area under the mouse. When
	 * not frozen, items is rebuilt: a non-null verticalRanges is used as is, otherwise the list is
	 * built from the active cell's validation.
	 */
	void openPopup(boolean show, boolean setFocus, int mouseX, int mouseY, SheetTableView tableView, Vector verticalRanges) {
		if (show) {
			int hitState;
			if (setFocus) {
				hitState = sheet.getFocusPane();
			} else {
				hitState = CellUtil.getHitArea(sheet, false, mouseX, mouseY);
			}
			if (!frozen) {
				SheetModel sm = getSheet().getSheetModel();
				int row = sm.getActiveRow();
				int col = sm.getActiveColumn();
				// The application is marked busy while the list is gathered and cleared right
				// after.
				AppContext.setBusy(true);
				if (tableView != null) {
					items = verticalRanges;
				} else if (verticalRanges != null) {
					items = verticalRanges;
				} else {
					DataValidation cs = CellRangeHelper.getFormattedCell(sm, row, col, false);
					items = CellValidator.buildListItems(sm, row, col, cs);
				}
				// A null or empty list becomes one blank entry with null source cells, so a
				// non-frozen menu has at least one row and itemCount is at least 1.
				if (items == null)
					items = new java.util.Vector();
				if (items.size() == 0) {
					items.addElement("");
					items.addElement(null);
					items.addElement(null);
				}
				itemCount = items.size() / 3;
				AppContext.setBusy(false);
			}
			// The menu is anchored at the cell's left edge just below its row; in right-to-left
			// views x is mirrored against the sheet width.
			int x = sheet.getColumnX(hitState, column, true);
			// 支持从右到左的视图
			if (sheet.isRightToLeft()) {
				x = sheet.getWidth() - x;
			}
			int y = sheet.getRowY(hitState, row, true) + sheet.getRowHeight(row);
			// A new menu is created on every opening, and isPopupVisible checks only the latest
			// one.
			popupWindow = new ListDropdownMenu(this, this);
			popupWindow.show(sheet, x, y);
			popupWindow.grabFocus();
		} else {
			// Hiding clears the shared menu selection path rather than calling into popupWindow.
			EMenuSelectionManager.clearPath();
		}
	}

	public boolean isPopupVisible() {
		if (popupWindow != null && popupWindow.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * At least 70 pixels times the scale: with scale 1.5 and a 64-pixel cell the result is 105.
	 */
	protected int preferredWidth() {
		return Math.max(measureWidth(), (int) (getScale() * 70));
	}

	/**
	 * The third argument is passed as the pane to getTopRow and updateLayout. Nothing is drawn
	 * when disabled or when the cell's row lies above that pane's top row; otherwise the layout is
	 * redone for that pane and the arrow is painted only if it meets the clip.
	 */
	public void paint(Graphics g, SheetView sheet, int colCount) {
		if (!enabled)
			return;
		this.sheet = sheet;
		int style = sheet.getTopRow(colCount);
		if (style <= row) {
			updateLayout(colCount);
			Rectangle vp = getBounds();
			if (g.getClipBounds().intersects(vp)) {
				view.paintArrow(g);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean handleMouse(MouseEvent e, int x, int y) {
		return dispatchMouse(e, x, y, null, null);
	}

	/**
	 * A true result means the event is consumed here.
	 */
	public boolean dispatchMouse(MouseEvent e, int x, int y, SheetTableView tableView, Vector extraColumns) {

		// A press ends in-cell editing first; if editing is still on afterwards, the press is
		// swallowed so the popup does not open over the editor.
		if ((e.getID() == MouseEvent.MOUSE_PRESSED) && sheet.isEditing()) {
			sheet.stopEditing();
			if (sheet.isEditing()) {
				return true;
			}
		}

		SheetModel sm = sheet.getSheetModel();
		boolean isProtected = sm.isProtected();
		int flags = sm.getProtectionFlags();
		// On a protected sheet, a frozen popup needs bit 0x0800 of the protection flags; otherwise
		// a locked active cell blocks the click when checkEditable returns null.
		if (isProtected) {
			if (frozen) {
				if ((flags & 0x0800) == 0) {
					return true;
				}
			} else {
				int row = sm.getActiveRow();
				int col = sm.getActiveColumn();
				CellStyle styleObj = sm.getStyleAt(row, col);
				if (styleObj != null && styleObj.locked) {
					if (ProtectionUtil.checkEditable(sm, row, col, false) == null) {
						return true;
					}
				}
			}
		}
		if (tableView != null) {
			return view.dispatchMouse(e, x, y, tableView, extraColumns);
		}
		return view.handleMouse(e, x, y);
	}

	/**
	 * val is the chosen entry's text, and oldData and newData are its source row and column.
	 * Writes target the active cell of the active sheet, not the row and column fields.
	 */
	protected void insertValue(Object val, Object oldData, Object newData) {
		Workbook book = sheet.getWorkbook();
		SheetModel sm = book.getActiveSheet();
		int targetRow = sm.getActiveRow();
		int targetCol = sm.getActiveColumn();
		// Each guard aborts with no change: a failed door check, an object at the cell, a table
		// cell, or a locked cell that checkEditable rejects (null shows a message, a first element
		// of -1 returns silently).
		if (!DoorManager.canMoveDoors(book.getDocument().getMainControl(), book.getBookId(), sm.getSheetIndex(),
				targetRow, targetCol, targetRow, targetCol)) {
			return;
		}
		if (SheetHitUtil.findObjectAt(sm, targetCol, targetRow) != null) {
			MessageBox.showMessage("w10941");
			return;
		}
		boolean isTable = sm.isInTable(targetRow, targetCol);
		if (isTable) {
			MessageBox.showMessage("w11392");
			return;
		}
		if (sm.isProtected()) {
			CellStyle cs = sm.getStyleAt(targetRow, targetCol);
			if (cs != null && cs.locked) {
				Vector v = ProtectionUtil.checkEditable(sm, targetRow, targetCol, true);
				if (v == null) {
					MessageBox.showMessage("w11392");
					return;
				} else if (((Integer) v.get(0)).intValue() == -1) {
					return;
				}
			}
		}
		// The style is cloned so the number-format edits below do not change the style the sheet
		// still holds.
		CellStyle curCellStyle = sm.getCellStyle(targetRow, targetCol, 1048576);
		if (curCellStyle != null) {
			curCellStyle = (CellStyle) curCellStyle.clone();
		}
		Object newValue = null;
		ChangeList undoChanges = new ChangeList();
		// Without a source cell, a string is evaluated for the target cell, and numbers or
		// formulas get the General format; any other value leaves newValue null, which clears the
		// cell.
		if (oldData == null || newData == null) {
			if (val instanceof String) {
				newValue = ReferenceInput.evaluateAt(sm, targetRow, targetCol, (String) val);
				// 处于编辑状态时，同时把数据插入单元格编辑条中
				if (sheet.isEditing()) {
					TextCursor cursor = sheet.getCellEditor();
					DocumentView cell = cursor.getView();
					if (cell != null) {
						// The new text replaces the editor text from the caret, with the end
						// offset set to position plus text length minus 1. The caret then moves
						// past the inserted text and the step is recorded as an editor undo.
						long position = cursor.getPosition();
						long end = cell.getText().length() + position - 1;
						TextAttributes oldAttr = cell.getAttributes();
						cell.startEdit();
						cell.replace(newValue.toString(), position, end, oldAttr);
						cell.stopEdit();
						cell.getCaret().setPosition(position + newValue.toString().length());
						cell.addUndoEdit("键入");
					}
				}

			} else if (val instanceof Double || val instanceof Long || val instanceof Formula) {
				newValue = val;
				if (curCellStyle == null) {
					curCellStyle = new CellStyle(sm);
				}
				curCellStyle.formatSet = true;
				curCellStyle.formatIndex = 0;
				curCellStyle.numberFormat = "General";
			}
			// Value and style go into one ChangeList so a single undo reverts both.
			undoChanges.addEdit(sm.setValue(targetRow, targetCol, 1, 1, newValue));
			if (curCellStyle != null) {
				undoChanges.addEdit(sm.setStyle(targetRow, targetCol, targetRow, targetCol, curCellStyle, 4));
			}
		} else {
			// Here the two objects are the Integer row and column of a cell whose value is copied.
			int row, col;
			try {
				row = ((Integer) oldData).intValue();
				col = ((Integer) newData).intValue();
			} catch (NumberFormatException e) {
				return;
			}
			// 使用引用表单替换当前页
			SheetModel realsheet = CellValidator.sheet != null ? CellValidator.sheet : sm;
			// Wrappers and formulas are unwrapped first. A formula cell is then cloned with its
			// references moved from the source sheet id to the target's, and other values are
			// copied, so the target does not share the source object.
			Object val0 = realsheet.getCellValue(row, col);
			if (val0 instanceof CellWrapper) {
				val0 = ((CellWrapper) val0).getValue();
			}
			if (val0 instanceof Formula) {
				val0 = ((Formula) val0).getContent();
			}
			// 表达式的拷贝
			if (val0 instanceof FormulaCell) {
				val0 = ((FormulaCell) val0).clone(realsheet.getSheetId(), -1, sm.getSheetId(), -1, 0);
			} else {
				val0 = ValueUtil.copyValue(val0);
			}

			// A chart value also gets the picture cell format, its flag taken from whether the
			// picture mode setting is 1; chart cell content is not copied and null is written.
			if (val0 instanceof ChartValue) {
				PictureInserter.applyPictureCellFormat(sm, targetRow, targetCol,
						sm.getOwner().getMainControl().getSettings().getPictureMode() == 1);
			}
			if (val0 instanceof ChartCellContent) {
				val0 = null;
			}
			undoChanges.addEdit(sm.setValue(targetRow, targetCol, 1, 1, val0));
		}
		// Once the list is closed it is embedded under the typed label. Then only the target cell
		// is recalculated, its links are refreshed and the formula bar is redrawn.
		undoChanges.end();
		EmbedSSUtil.embedCell(undoChanges, book, "选择序列");
		RecalcEngine.recalcRange(book, sm, targetRow, targetCol, targetRow, targetCol);
		LinkUtil.refreshLinksInRange(targetRow, targetCol, 1, 1, sm);
		FormulaBar fb = sheet.getContainer().inputBar;
		fb.displayCell(targetRow, targetCol, "");

	}

	/**
	 * Uses the same pane and top-row test as paint and redoes the layout for that pane before
	 * asking the handle, so hits match what was drawn.
	 */
	public boolean hitTest(int x, int y) {
		int state = CellUtil.getHitArea(sheet, false, x, y);
		int style = sheet.getTopRow(state);
		if (style <= row) {
			updateLayout(state);
			return view.hitTest(x, y);
		}
		return false;
	}

	public Rectangle getBounds() {
		return view.bounds;
	}

}
