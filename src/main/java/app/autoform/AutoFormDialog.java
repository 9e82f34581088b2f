/*
 * Shows a sheet range as a form, one record at a time: the range's first row supplies the field
 * labels, each later row is one record, and a blank form past the last record appends a new row.
 * Buttons, the scroll bar, the mouse wheel and the arrow keys move between records. Each move
 * first writes typed changes back through saveRecordRows, which validates them and gathers the
 * writes in one ChangeList. It then updates currentIndex through setCurrentRecord and refills the
 * fields through showRecord. A criteria mode reuses the same fields to enter filters, collects the
 * matching record indexes in matchRows and steps through them. The text shown in recordLabel also
 * serves as the mode flag that most handlers test.
 */
package app.autoform;

import app.formula.FormulaRefUtil;
import app.sheet.formula.CellStyleEntry;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import app.input.SheetView;
import app.filter.ui.FilterItem;
import app.sheet.validation.CellValidator;
import app.shape.SheetTableView;
import app.sheet.edit.DoorManager;
import app.sheet.pivot.layout.SheetHitUtil;
import app.overlay.CellRangeHelper;
import app.ss.util.IntKeys;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.ss.util.TextMetrics;
import app.media.insert.MediaItem;
import app.util.cell.CellWrapper;
import app.style.CellStyle;
import app.cell.IndexedRange;
import app.cell.CellRange;
import app.cell.ChartValue;
import app.model.object.ObjectValue;
import app.model.sheet.Document2;
import app.doc.api.DocumentItem;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.Formula;
import emo.doors.undo.ChangeList;
import emo.doors.FrameContext;
import emo.sheet.layout.CriteriaHelper;
import app.model.sheet.StyleTable;
import emo.ss1.edit.CellRangeEdit;

import emo.ebeans.AutoFormScrollBar;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.DocumentEvent;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.SwingConstants;

/**
 * Record index i maps to sheet row rowOffset + i + 1. Index recordCount - 1 is the blank slot for
 * a new record, because recordCount also counts the header row. With rowOffset 10 and recordCount
 * 4, the records sit on rows 11 to 13, and index 3 writes row 14.
 */
public class AutoFormDialog extends EDialog implements MouseWheelListener, MouseListener, KeyListener, AdjustmentListener, ActionListener, Document2 {

	private static final long serialVersionUID = 1L;

	/**
	 * Rolling down while the scroll bar is already at its maximum does nothing. Any other roll
	 * saves pending edits and then moves by the rotation amount from the scroll bar's current
	 * value.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (this.scrollBar == null) {
			return;
		} else {
			int rotation = e.getWheelRotation();
			if (rotation == 0) {
				return;
			}
			if (rotation <= 0 || this.scrollBar.getValue() != this.scrollBar.getMaximum()) {
				if (editing) {
					// This must be decided before saving: if the edit was on the blank slot and a
					// row can be appended, the save creates a record, so recordCount has to grow
					// afterwards.
					boolean adding = this.currentIndex >= this.recordCount - 1 && canAddRecord();
					if (!saveRecordRows(sheet, currentIndex + rowOffset + 1, colOffset, columnCount))
						return;
					if (adding) {
						this.recordCount++;
						this.scrollBar.setMaximum(this.recordCount);
					}
				}
				// Clamped to 0 at the low end. At the high end it stops on the blank slot
				// (recordCount - 1) when a row can be appended, otherwise on the last record
				// (recordCount - 2). For example, with recordCount 4, value 2 and rotation 3, the
				// result is 3 or 2.
				this.currentIndex = this.scrollBar.getValue() + rotation;
				if (currentIndex < 0)
					currentIndex = 0;
				if (currentIndex >= this.recordCount - 1) {
					if (canAddRecord()) {
						this.currentIndex = this.recordCount - 1;
					} else {
						this.currentIndex = this.recordCount - 2;
					}
				}
				this.setCurrentRecord(currentIndex);
				showRecord(this.currentIndex + 1);
			}
		}
	}

	/**
	 * Returns false when pending edits fail to save, or when moving forward from the last record
	 * or the blank slot while no row can be appended. When a new record was being typed and saves,
	 * recordCount grows by one and the scroll bar range is widened to match.
	 */
	public boolean confirmMove(boolean advancing) {
		if (this.editing) {
			if (!saveRecordRows(sheet, currentIndex + rowOffset + 1, colOffset, columnCount))
				return false;

			if (this.recordLabel.getText().equals("创建记录")) {
				this.recordCount++;
				this.scrollBar.setMaximum(this.recordCount);
			}

			this.editing = false;
		}

		if (advancing && this.currentIndex >= this.recordCount - 2 && !this.canAddRecord())
			return false;

		return true;
	}

	/**
	 * Besides showing "n/total", its text marks the mode: "创建记录" is the blank new-record form,
	 * "匹配查找" is the criteria form, and handlers compare against these strings.
	 */
	private ELabel recordLabel;
	private EButton createButton;
	private EButton deleteButton;
	private EButton restoreButton;
	private EButton prevButton;
	private EButton nextButton;
	private EButton updateButton;
	private EButton matchButton;
	EButton closeButton;
	private AutoFormScrollBar scrollBar;
	private ELabel[] labels;
	ETextField[] fields;
	Component[] components;
	/**
	 * Zero-based record index. The value recordCount - 1 means the blank new-record form.
	 */
	private int currentIndex;
	private Workbook app;
	/**
	 * When set, the next scroll bar adjustment event is ignored and the flag is cleared. This lets
	 * code change the scroll bar value without re-entering the navigation logic.
	 */
	private boolean skipScrollEvent;
	/**
	 * Number of rows in the range, including the header row, so the number of records is
	 * recordCount - 1.
	 */
	private int recordCount;
	private int columnCount;
	/**
	 * True while the criteria form is open or while navigation steps through matches.
	 */
	private boolean matchMode;
	/**
	 * Texts from each field at the last criteria parse, one per column. They refill the fields
	 * when criteria mode is entered again or restored.
	 */
	private String[] matchTexts;
	private FilterItem[] matchCriteria;
	/**
	 * Set when a character is typed into a record field. It tells the navigation paths that the
	 * record must be written before moving.
	 */
	private boolean editing;
	private ELabel matchLabel;
	/**
	 * Mnemonic letters already taken. It is seeded with the button letters, and each label's
	 * chosen character is added so that no two controls share one.
	 */
	private ArrayList shortcutKeys;
	/**
	 * Set on entering criteria mode, so that parseCriteria reads the fields only once per entry.
	 */
	private boolean criteriaPending;
	/**
	 * Position in matchRows of the match last shown, or -1 before the first one.
	 */
	private int currentMatchIndex;
	/**
	 * Record indexes (Integer) of rows meeting matchCriteria, in the order findMatchingRows
	 * returns them.
	 */
	private ArrayList matchRows;
	private SheetModel sheet;
	private SheetView view;

	/**
	 * rowOffset and colOffset locate the header row's first cell. recordCount includes the header
	 * row. helper may be null, in which case deletes shift cells directly.
	 */
	public AutoFormDialog(Frame frame, SheetView view, SheetModel sheet, int rowOffset, int colOffset, int recordCount, int columnCount, SheetTableView helper) {
		super(frame, true, null);
		this.view = view;
		this.setTitle(sheet.getName());
		this.sheet = sheet;
		this.app = sheet.getWorkbook();
		this.rowOffset = rowOffset;
		this.recordCount = recordCount;
		this.colOffset = colOffset;
		this.columnCount = columnCount;
		this.helper = helper;
		this.buildForm(rowOffset, colOffset, this.recordCount, columnCount);
	}

	public String getSpecialTitle() {
		return "自动表单";
	}

	/**
	 * Builds the labels from the header row and builds the fields from the first record. It then
	 * places the buttons to the right of the field column and the scroll bar. If the dialog would
	 * be taller than the screen, the fields are split into two columns.
	 */
	private void buildForm(int row, int col, int recordCount, int columnCount) {
		int dataRow = row + 1;
		this.columnCount = columnCount;
		super.setResizable(false);
		this.currentIndex = 0;
		this.recordLabel = new ELabel();
		this.recordLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// A recordCount of 1 means only the header row exists, so the form opens on the blank
		// new-record slot.
		if (recordCount <= 1) {
			this.recordLabel.setText("创建记录");
		} else {
			this.recordLabel.setText("1/" + String.valueOf(recordCount - 1));
		}

		this.matchLabel = new ELabel();
		int labelWidth = 0;

		this.labels = new ELabel[this.columnCount];
		this.initShortcutKeys();
		for (int index = 0; index < this.columnCount; index++) {

			int column = index + col;
			Object value = sheet.getCellValue(row, column);
			String title = ValueUtil.formatValue(this.app, value, sheet.getCellStyle(row, column));
			// Header text longer than 128 characters gives no label. Non-empty titles get a
			// trailing colon.
			if (title.length() > 128)
				title = "";
			else if (title.length() != 0)
				title = title + ':';
			ELabel label = new ELabel(title);
			label.addMouseListener(this);
			int width = this.measureText(title) + 12;
			this.assignMnemonic(label);
			this.labels[index] = label;
			if (labelWidth < width)
				labelWidth = width;
		}

		int buttonWidth = 0;
		buttonWidth = Math.max(buttonWidth, this.measureText("创建(W)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("删除(D)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("恢复(R)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("前条记录(P)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("后条记录(N)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("更新(U)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("匹配查找(A)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("关闭(C)"));
		buttonWidth = Math.max(buttonWidth, this.measureText("创建记录"));
		// Buttons get 6 pixels of padding, plus 6 more when the widest caption exceeds 80, and are
		// never narrower than 80. For example, a widest caption of 90 gives 102.
		buttonWidth += 6;
		if (buttonWidth - 6 > 80) {
			buttonWidth += 6;
		}
		buttonWidth = Math.max(buttonWidth, 80);
		// The button column starts after the label column, the 80-pixel field, the gaps and the
		// 18-pixel scroll bar. With labelWidth 60 that is 196, and with a button width of 86 the
		// dialog is 298 wide.
		int buttonX = 6 + labelWidth + 80 + 20 + 18 + 12;
		int dialogWidth = buttonX + buttonWidth + 16;
		this.setSize(dialogWidth, 0);
		this.panel.setSize(dialogWidth, 0);
		this.fields = new ETextField[this.columnCount];
		this.fieldValues = new Object[this.columnCount];
		// Slots 0 to columnCount-1 hold the fields, and the next eight hold the buttons in the
		// order they are created below.
		this.components = new Component[this.columnCount + 8];
		Workbook workbook = sheet.getWorkbook();

		for (int index = 0; index < columnCount; index++) {
			int column = index + colOffset;
			Object value = sheet.getCellValue(dataRow, column);
			// Cells holding formulas, ranges, charts, media or objects get a disabled field
			// showing the unwrapped result. The user cannot overwrite them here.
			if (this.isEditableValue(value)) {
				value = this.unwrapReference(value);
				CellStyle style = sheet.getCellStyle(dataRow, column);
				String text = SheetView.formatCellText(workbook, sheet, dataRow, column, value, style, true);
				// With quotePrefix set, the leading apostrophe produced by formatting is hidden
				// from the field text.
				if (text.length() > 0 && style != null && text.charAt(0) == '\'' && style.quotePrefix) {
					text = text.substring(1);
				}
				ETextField field = new ETextField(text, 80);
				field.setEnabled(false);
				field.setTitleLabel(this.labels[index]);
				field.added(this.panel, 8, index * 20 + 20, this.labels[index], labelWidth, this);
				this.fields[index] = field;
				this.components[index] = field;
				this.fields[index].addKeyListener(this);
			} else {
				CellStyle style = sheet.getCellStyle(dataRow, column);
				String text = SheetView.formatCellText(workbook, sheet, dataRow, column, value, style, true);
				if (text.length() > 0 && style != null && text.charAt(0) == '\'' && style.quotePrefix) {
					text = text.substring(1);
				}
				ETextField field = new ETextField(text, 80);
				field.added(this.panel, 8, index * 20 + 20, this.labels[index], labelWidth, this);
				this.fields[index] = field;
				this.components[index] = field;
				this.fields[index].addKeyListener(this);
			}
		}

		// At most 12 fields fit the fixed 266-pixel height. Above that, each field adds 20 pixels,
		// so 15 fields give 306.
		int scrollHeight = columnCount <= 12 ? 266 : 20 * columnCount + 6;
		this.scrollBar = new AutoFormScrollBar(1);
		this.scrollBar.setMaximum(recordCount);
		this.scrollBar.setValues(0, recordCount, 0, recordCount);
		this.scrollBar.setUnitIncrement(1);
		this.scrollBar.setBlockIncrement(10);
		this.scrollBar.setVisibleAmount(1);
		this.scrollBar.setAutoscrolls(true);
		this.scrollBar.addAdjustmentListener(this);
		EBeanUtilities.added(this.recordLabel, this.panel, buttonX, 6, buttonWidth, 20);
		this.createButton = new EButton("创建(W)", 'W');
		this.components[columnCount] = this.createButton;
		this.createButton.addActionListener(this);
		this.createButton.added(this.panel, buttonX, 33, buttonWidth, this);
		this.deleteButton = new EButton("删除(D)", 'D');
		this.components[columnCount + 1] = this.deleteButton;
		// With only the header row there is no record to delete.
		if (recordCount == 1) {
			this.deleteButton.setEnabled(false);
		}

		this.deleteButton.addActionListener(this);
		this.deleteButton.added(this.panel, buttonX, 65, buttonWidth, this);
		this.restoreButton = new EButton("恢复(R)", 'R');
		this.components[columnCount + 2] = this.restoreButton;
		this.restoreButton.setEnabled(false);
		this.restoreButton.addActionListener(this);
		this.restoreButton.added(this.panel, buttonX, 95, buttonWidth, this);
		this.prevButton = new EButton("前条记录(P)", 'P');
		this.components[columnCount + 3] = this.prevButton;
		this.prevButton.addActionListener(this);
		this.prevButton.setEnabled(false);
		this.prevButton.added(this.panel, buttonX, 133, buttonWidth, this);
		this.nextButton = new EButton("后条记录(N)", 'N');
		this.components[columnCount + 4] = this.nextButton;
		// With only the header row, Next is disabled. The scroll bar follows Prev, which is still
		// disabled at this point.
		if (recordCount == 1) {
			this.nextButton.setEnabled(false);
			if (this.prevButton.isEnabled()) {
				this.scrollBar.setEnabled(true);
			} else {
				this.scrollBar.setEnabled(false);
			}
		}

		this.nextButton.addActionListener(this);
		this.nextButton.added(this.panel, buttonX, 163, buttonWidth, this);
		this.updateButton = new EButton("更新(U)", 'U');
		this.components[columnCount + 5] = this.updateButton;
		this.updateButton.addActionListener(this);
		this.updateButton.added(this.panel, buttonX, 193, buttonWidth, this);
		this.matchButton = new EButton("匹配查找(A)", 'A');
		this.components[columnCount + 6] = this.matchButton;
		this.matchButton.addActionListener(this);
		this.matchButton.added(this.panel, buttonX, 223, buttonWidth, this);
		this.closeButton = new EButton("关闭(C)", 'C');
		this.components[columnCount + 7] = this.closeButton;
		this.closeButton.addActionListener(this);
		this.closeButton.added(this.panel, buttonX, 259, buttonWidth, this);
		EBeanUtilities.added(this.scrollBar, this.panel, 20 + labelWidth + 80, 16, 18, scrollHeight);
		// The dialog height is the scroll bar height plus 69 pixels, which leaves room below for
		// matchLabel.
		int dialogHeight = this.scrollBar.getHeight() + 16 + 53;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int dialogX = 96;
		int dialogY = 66;
		if (dialogHeight > screenHeight) {
			// Too tall for the screen: move the overflowing fields into a second column.
			dialogHeight = screenHeight - 12;
			this.scrollBar.setSize(18, dialogHeight - 47);
			int splitIndex = 0;
			int usedHeight = 0;
			// splitIndex is one less than the first label whose cumulative 20-pixel row passes the
			// scroll bar height. With a 709-pixel bar that happens at index 35, so the split is at
			// 34.
			for (int index = 0; index < this.labels.length; index++) {
				usedHeight += 20;
				if (usedHeight > this.scrollBar.getHeight()) {
					splitIndex = index - 1;
					break;
				}
			}

			if (splitIndex > 0) {
				// Label splitIndex + n takes the vertical position of label n, so the second
				// column lines up with the first.
				for (int index = splitIndex; index < this.labels.length; index++) {
					int x = this.scrollBar.getX() - 5;
					int y = this.labels[index - splitIndex].getY();
					this.labels[index].setLocation(x, y);
					this.fields[index].setLocation(x + 11 + labelWidth, y);
				}

				// The scroll bar and buttons shift right past two field columns, and the dialog
				// width is recomputed from the new button column.
				int columnX = (20 + labelWidth + 80) * 2 + 5;
				this.scrollBar.setLocation(columnX, this.scrollBar.getY());
				columnX += 30;
				this.createButton.setLocation(columnX, this.createButton.getY());
				this.deleteButton.setLocation(columnX, this.deleteButton.getY());
				this.restoreButton.setLocation(columnX, this.restoreButton.getY());
				this.prevButton.setLocation(columnX, this.prevButton.getY());
				this.nextButton.setLocation(columnX, this.nextButton.getY());
				this.updateButton.setLocation(columnX, this.updateButton.getY());
				this.matchButton.setLocation(columnX, this.matchButton.getY());
				this.closeButton.setLocation(columnX, this.closeButton.getY());
				this.recordLabel.setLocation(columnX + 1, 11);
				dialogWidth = columnX + 80 + 19;
			}
		}

		// If the default top at 66 would push the bottom off screen, the dialog starts at 6.
		if (dialogY + dialogHeight > screenHeight) {
			dialogY = 6;
		}

		this.setLocation(dialogX, dialogY);
		this.init(-1, dialogWidth, dialogHeight);
		this.matchLabel.setBounds(6, this.scrollBar.getHeight() + 18, this.getSize().width - 12, 20);
		EBeanUtilities.added(this.matchLabel, this.panel, 6, this.scrollBar.getHeight() + 18, this.getSize().width - 12, 20);
		this.setFocusTraversalPolicy(new ClipPasteHelper2());
		this.scrollBar.setFocusable(false);
		this.panel.addMouseWheelListener(this);
		this.initAppearance();
	}

	private void initAppearance() {
		this.recordLabel.setOpaque(false);
		this.createButton.setOpaque(false);
		this.deleteButton.setOpaque(false);
		this.restoreButton.setOpaque(false);
		this.prevButton.setOpaque(false);
		this.nextButton.setOpaque(false);
		this.updateButton.setOpaque(false);
		this.matchButton.setOpaque(false);
		this.closeButton.setOpaque(false);
		this.scrollBar.setOpaque(false);
		int i = this.labels.length;
		while (i-- > 0) {
			this.labels[i].setOpaque(false);
			this.fields[i].setOpaque(false);
		}
		// On a read-only sheet, create, delete and every field are disabled. Criteria mode later
		// re-enables the fields for entering filters.
		if (this.sheet.isReadOnly()) {
			this.createButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
			int j = this.labels.length;
			while (j-- > 0) {
				this.fields[j].setEnabled(false);
			}
		}
	}

	/**
	 * Used by the Update button on an existing record. It always resets Restore and the Delete
	 * caption, but it writes the row only when there are pending edits, and then shows "更新" as the
	 * label.
	 */
	private void resetUpdate() {
		this.restoreButton.setEnabled(false);
		this.deleteButton.setText("删除(D)");
		this.deleteButton.setMnemonic('D');
		if (!this.editing)
			return;
		if (!this.matchButton.isEnabled())
			this.matchButton.setEnabled(true);
		saveRecordRows(sheet, rowOffset + currentIndex + 1, colOffset, columnCount);
		this.recordLabel.setText("更新");
	}

	private void clearFields() {
		for (int i = 0; i < this.columnCount; i++) {
			this.fields[i].setText("");
		}

		this.editing = false;
	}

	/**
	 * rowIndex is relative to the header row: 1 is the first record. Any value outside 0 to
	 * recordCount-1, such as recordCount, shows the blank new-record form instead.
	 */
	private void showRecord(int rowIndex) {
		this.restoreButton.setEnabled(false);
		if (rowIndex >= 0 && rowIndex < this.recordCount) {
			rowIndex += this.rowOffset;
			// fetchDisplayTexts also disables fields whose cells hold formulas or objects.
			String[] texts = this.fetchDisplayTexts(this.sheet, rowIndex, this.colOffset, this.columnCount);
			int focusedIndex = 0;

			if (sheet.isReadOnly()) {
				int k = 0;
				for (k = 0; k < columnCount; k++) {
					this.fields[k].setEnabled(false);
				}
			}
			for (int index = 0; index < this.columnCount; index++) {
				this.fields[index].setText(texts[index]);
				if (this.fields[index].hasFocus())
					focusedIndex = index;
			}

			// If a field had focus, its new text is selected, so typing replaces it.
			if (this.fields[focusedIndex].hasFocus())
				this.fields[focusedIndex].selectAll();
		} else {
			int count = this.recordCount;
			ETextField firstField = null;
			for (int k = 0; k < this.columnCount; k++) {
				ETextField field = this.fields[k];
				field.setText("");
				boolean editable = true;
				// Focus skips columns whose last record holds a formula. On append, saveRecordRows
				// copies those formulas down instead of taking typed input. The count > 1 test
				// keeps the header row out of this check.
				if (count > 1 && sheet.getCellValue(rowOffset + count - 1, k + colOffset) instanceof Formula) {
					editable = false;
				}
				if (firstField == null && editable) {
					firstField = field;
				}
			}

			if (firstField != null)
				firstField.requestFocus();
			this.recordLabel.setText("创建记录");
			this.editing = false;
		}
	}

	/**
	 * Focuses the first enabled field. If all are disabled, focus stays where it was.
	 */
	private void focusFirstField() {
		int count = this.fields.length;
		for (int j = 0; j < count; j++) {
			ETextField field = this.fields[j];
			if (field.isEnabled()) {
				field.requestFocus();
				break;
			}
		}

	}

	private int measureText(String s) {
		return TextMetrics.stringWidth(s);
	}

	/**
	 * i is a 1-based record number, giving "i/records" such as "2/3" when recordCount is 4. Any i
	 * at or past recordCount, or an empty range, gives the new-record caption.
	 */
	private String recordTitle(int i) {
		if (this.recordCount > 0) {
			if (i >= this.recordCount) {
				int lastIndex = this.recordCount - 1;
				return "创建记录";
			} else {
				return String.valueOf(i) + "/" + String.valueOf(this.recordCount - 1);
			}
		} else {
			return "创建记录";
		}
	}

	/**
	 * Builds the matchLabel caption by joining each non-blank criterion as "(header:text)" with
	 * "&&" after a fixed prefix. It needs matchTexts and matchRows from an earlier parseCriteria.
	 */
	private void applyMatchFilter() {
		StringBuilder builder = null;
		String[] headers = this.fetchDisplayTexts(this.sheet, this.rowOffset, this.colOffset, this.columnCount);
		for (int j = 0; j < this.columnCount; j++) {
			String s = this.matchTexts[j];
			if (s.length() > 0) {
				if (builder == null) {
					builder = new StringBuilder("\u5339\u914d\u67e5\u627e");
				} else {
					builder.append("&&");
				}
				builder.append('(').append(headers[j]).append(':').append(s).append(')');
			}
		}

		if (builder != null) {
			this.matchLabel.setText(builder.toString());
			// With one match or none there is nowhere to step, so navigation is disabled.
			if (this.matchRows.size() == 0 || this.matchRows.isEmpty() || this.matchRows.size() == 1) {
				this.nextButton.setEnabled(false);
				this.prevButton.setEnabled(false);
				this.scrollBar.setEnabled(false);
			}
		} else {
			// No criterion was entered, so criteria mode ends.
			this.matchMode = false;
			this.matchLabel.setText("");
		}
	}

	/**
	 * Turns the criteria form into FilterItems. Each non-blank field gives one item for its
	 * column, with the operator prefix removed and the rest evaluated at that column in the
	 * current row.
	 */
	private void parseCriteria() {
		if (!this.criteriaPending) {
			return;
		}
		this.criteriaPending = false;
		int row = this.currentIndex + this.rowOffset;
		FilterItem[] criteria = new FilterItem[this.fields.length];
		this.matchTexts = new String[this.fields.length];
		int count = 0;
		for (int index = 0; index < this.fields.length; index++) {

			String text = this.fields[index].getText();
			this.matchTexts[index] = text;
			if (text.length() == 0)
				continue;
			int operator = CriteriaHelper.parseOperator(text);
			// Strip the comparison operator prefix from the criterion text.
			switch (operator) {
			// Code 1 drops only a leading '=' when present. The other codes drop a one- or
			// two-character prefix, and any other code keeps the text as typed.
			case 1:
				if (text.charAt(0) == '=') {
					text = text.substring(1);
				}
				break;
			case 2:
			case 4:
			case 6:
				text = text.substring(2);
				break;
			case 3:
			case 5:
				text = text.substring(1);
				break;
			}

			Object value = FormulaEvaluator.instance.evaluateRaw(text, sheet, row, index + this.colOffset);

			// A criterion that evaluates to a number with operator code 7 is filed under code 1.
			if (value instanceof Number && operator == 7) {
				operator = 1;
			}

			// The first item gets 0 as its last argument, and later items get 1.
			if (count == 0) {
				criteria[count++] = new FilterItem(this.colOffset + index, operator, text, value, 0);
			} else {
				criteria[count++] = new FilterItem(this.colOffset + index, operator, text, value, 1);
			}
		}

		if (this.matchRows == null) {
			this.matchRows = new ArrayList();
		}
		if (count == 0) {
			this.matchCriteria = null;
			this.matchRows.clear();
			return;
		}
		// The array is trimmed to the filled slots, because blank fields were skipped.
		if (count != this.fields.length) {
			FilterItem[] trimmed = new FilterItem[count];
			System.arraycopy(criteria, 0, trimmed, 0, count);
			criteria = trimmed;
		}
		this.matchCriteria = criteria;
		this.refreshMatchRows();
		// the search goes on from the record shown: the matches up to it are passed
		this.currentMatchIndex = -1;
		// Leaves currentMatchIndex on the last match at or before the current record. With matches
		// [0, 3, 5] and currentIndex 4, the result is 1. With currentIndex 0 below the first match
		// 2, the result stays -1.
		while (this.currentMatchIndex + 1 < this.matchRows.size() && (Integer) this.matchRows.get(this.currentMatchIndex + 1) <= this.currentIndex) {
			this.currentMatchIndex++;
		}
	}

	private void refreshMatchRows() {
		if (this.matchCriteria != null) {
			// Searches the header row through the last record. The first entry of the returned
			// array is skipped, and sheet rows become record indexes by subtracting rowOffset + 1.
			// With rowOffset 10, row 13 becomes record 2.
			int rows[] = CriteriaHelper.findMatchingRows(this.matchCriteria, sheet, new CellRange(colOffset, colOffset + columnCount - 1, rowOffset, rowOffset + recordCount - 1));
			this.matchRows.clear();
			int j = 1;
			for (int k = rows.length; j < k; j++) {
				this.matchRows.add(IntKeys.valueOf(rows[j] - this.rowOffset - 1));
			}
		}
	}

	/**
	 * The row is removed only after checkWritable passes. The label and buttons are refreshed
	 * either way.
	 */
	private void deleteCurrentRecord() {
		this.matchLabel.setText("");

		if (this.checkWritable(app, this.sheet, this.rowOffset + this.currentIndex + 1, this.colOffset, this.columnCount)) {
			// Later records move up one row, so the record now shown at currentIndex is the one
			// that followed the deleted record.
			this.shiftRowsUp(this.rowOffset + this.currentIndex + 1, this.columnCount);
			this.recordCount--;
			// The deleted record also leaves the match list, so currentMatchIndex now refers to the
			// following match, and the later matches move up one row.
			if (this.matchMode && this.currentMatchIndex < this.matchRows.size()) {
				this.matchRows.remove(this.currentMatchIndex);
				for (int k = this.currentMatchIndex; k < this.matchRows.size(); k++) {
					this.matchRows.set(k, IntKeys.valueOf(((Integer) this.matchRows.get(k)) - 1));
				}
			}
			// If the deleted record was the last one, the form moves to the blank new-record slot.
			if (this.currentIndex >= this.recordCount - 1) {
				this.setCurrentRecord(this.recordCount - 1);
			}
			this.scrollBar.setMaximum(this.recordCount);
			this.reloadCurrent();
		}

		this.recordLabel.setText(this.recordTitle(this.currentIndex + 1));
		// If any records remain, Delete follows whether a real record is shown. If none remain,
		// the form returns to an empty state with navigation disabled and the blank new-record
		// form showing.
		if (this.recordCount > 1) {
			if (!this.recordLabel.getText().equals("创建记录")) {
				this.deleteButton.setEnabled(true);
			} else {
				this.deleteButton.setEnabled(false);
			}

			if (this.matchButton != null) {
				this.matchButton.setEnabled(true);
			}

			if (this.currentIndex >= this.recordCount - 1) {
				this.nextButton.setEnabled(false);
			}
		} else {
			if (this.matchButton != null && this.matchButton.isEnabled()) {
				this.matchButton.setEnabled(false);
			}

			this.deleteButton.setEnabled(false);
			this.deleteButton.transferFocus();
			this.setCurrentRecord(0);
			this.scrollBar.setUnitIncrement(this.scrollBar.getMaximum());
			this.scrollBar.setVisibleAmount(this.scrollBar.getMaximum());
			this.recordLabel.setText("创建记录");
			this.prevButton.setEnabled(false);
			this.nextButton.setEnabled(false);
			this.scrollBar.setEnabled(false);
		}
	}

	/**
	 * Moves to the blank new-record form and leaves match mode. If the row after the last record
	 * cannot take a record, it stays on the last record instead. When edits are pending, they are
	 * saved first, through saveNewRecord or saveRecordRows.
	 */
	private void moveForward() {
		this.matchMode = false;
		this.deleteButton.setEnabled(false);

		if (!this.editing) {
			// Already on the new-record form with nothing typed, so there is nothing to do.
			if (this.recordLabel.getText().equals("创建记录")) {
				return;
			}
			// canAddRecord shows its own message when it refuses, so no other feedback is given
			// here.
			if (!canAddRecord()) {
				this.setCurrentRecord(this.recordCount - 2);
				if (this.scrollBar.getValue() > 0)
					this.prevButton.setEnabled(true);
				this.showRecord(this.currentIndex + 1);
				this.deleteButton.setEnabled(true);
				return;
			}
			this.prevButton.setEnabled(true);
			this.setCurrentRecord(this.recordCount - 1);
			this.showRecord(this.recordCount);
		} else {
			if (!canAddRecord()) {
				if (!saveRecordRows(sheet, this.rowOffset + this.currentIndex + 1, this.colOffset, this.columnCount))
					return;
				this.setCurrentRecord(this.recordCount - 2);
				if (this.scrollBar.getValue() > 0)
					this.prevButton.setEnabled(true);
				this.showRecord(this.currentIndex + 1);
				this.deleteButton.setEnabled(true);
				return;
			}
			this.saveNewRecord();
		}

		if (this.recordLabel.getText().equals("创建记录"))
			this.nextButton.setEnabled(false);
		this.scrollBar.setEnabled(true);
		this.restoreButton.setEnabled(false);
	}

	/**
	 * Writes the current row, then goes to the next blank slot if another row can be appended,
	 * otherwise stays on the record just saved. It returns false only when the write was refused.
	 * Closing the dialog relies on this to keep it open.
	 */
	private boolean saveNewRecord() {
		if (!saveRecordRows(sheet, rowOffset + currentIndex + 1, colOffset, columnCount)) {
			return false;
		}
		if (!matchButton.isEnabled()) {
			matchButton.setEnabled(true);
		}

		// The label is still the new-record caption only if the row just written was an appended
		// record.
		if (recordLabel.getText().equals("创建记录"))
			recordCount++;
		currentIndex = recordCount - 1;
		if (!canAddRecord()) {
			currentIndex = recordCount - 2;
			showRecord(currentIndex + 1);
			deleteButton.setEnabled(true);
			setCurrentRecord(currentIndex);
			scrollBar.setMaximum(recordCount);
			return true;
		}
		setCurrentRecord(currentIndex);
		showRecord(recordCount);
		prevButton.setEnabled(true);
		recordLabel.setText("创建记录");
		return true;
	}

	/**
	 * Checks that row rowOffset + recordCount, the first row past the last record, can receive a
	 * new record. The row must be within 1048575, and every cell in the span must have no value
	 * and not be occupied. Each refusal shows the same message.
	 */
	private boolean canAddRecord() {
		int row = rowOffset + recordCount;
		if (row > 1048575) {
			MessageBox.showMessage(this, "w10825");
			return false;
		}
		int lastCol = (colOffset + columnCount) - 1;
		for (int k = colOffset; k <= lastCol; k++) {
			if (sheet.getCellValue(row, k) != null) {
				MessageBox.showMessage(this, "w10825");
				return false;
			} else if (sheet.isCellOccupied(row, k)) {
				MessageBox.showMessage(this, "w10825");
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops typed changes by rereading the current row. On the blank slot it shows an empty form
	 * instead.
	 */
	private void reloadCurrent() {
		if (currentIndex >= recordCount - 1) {
			showRecord(recordCount);
			return;
		}
		String[] texts = fetchDisplayTexts(sheet, (currentIndex + rowOffset + 1), colOffset, columnCount);
		for (int i = 0; i < columnCount; i++) {
			fields[i].setText(texts[i]);
		}
		restoreButton.setEnabled(false);
		editing = false;
	}

	/**
	 * Puts the criteria from the last parse back into the fields, or blanks them when none were
	 * ever parsed.
	 */
	private void restoreSaved() {
		if (matchTexts != null) {

			for (int i = 0; i < this.columnCount; i++) {
				String s = this.matchTexts[i];
				if (s != null) {
					this.fields[i].setText(s);
				}
			}
		} else {
			for (int i = 0; i < this.columnCount; i++)
				this.fields[i].setText("");
		}
		this.restoreButton.setEnabled(false);
	}

	/**
	 * The button mnemonic letters, including L, which the Delete button uses as its clear caption
	 * in criteria mode.
	 */
	private void initShortcutKeys() {
		this.shortcutKeys = new ArrayList();
		shortcutKeys.add("W");
		shortcutKeys.add("D");
		shortcutKeys.add("R");
		shortcutKeys.add("P");
		shortcutKeys.add("N");
		shortcutKeys.add("U");
		shortcutKeys.add("A");
		shortcutKeys.add("L");
		shortcutKeys.add("C");
	}

	/**
	 * Picks the first character of the label text that no earlier control has taken, in either
	 * case. Characters for which getNumericValue is negative are skipped. Labels with no usable
	 * character get no mnemonic.
	 */
	private void assignMnemonic(ELabel label) {
		String s = label.getText();
		for (int i = 0; i < s.length(); i++) {
			boolean available = true;
			char ch = Character.toLowerCase(s.charAt(i));
			int j = this.shortcutKeys.size();
			for (int k = 0; k < j; k++) {
				char key = ((String) this.shortcutKeys.get(k)).charAt(0);
				if (key == ch || key == Character.toUpperCase(ch) || key == Character.toLowerCase(ch) || Character.getNumericValue(ch) < 0) {
					available = false;
				}
			}

			if (available) {
				label.setDisplayedMnemonic(ch);
				this.shortcutKeys.add(String.valueOf(ch));
				return;
			}
		}

	}

	/**
	 * Looks up DoorManager rectangles for this sheet. The first rectangle that starts inside [col,
	 * col+span) and ends at or below row decides the result. The result is false when that
	 * rectangle also ends inside the span, and true, with an optional message chosen by
	 * checkSheet, when it runs past the span's right edge.
	 */
	private boolean hasConflict(Workbook workbook, int sheetId, int row, int col, int span, boolean warn) {
		CellStyleEntry[] rects = DoorManager.getDoorRects(workbook.getApplication().getAppKey(), workbook.getName(), sheetId);
		int count = 0;
		if (rects != null) {
			count = rects.length;
		}
		if (count == 0) {
			return false;
		}

		for (int j1 = 0; j1 < count; j1++) {

			if (rects[j1].getStartColumn() >= col && rects[j1].getStartColumn() < col + span && rects[j1].getEndRow() >= row) {
				if (rects[j1].getEndColumn() < col + span)
					return false;
				if (warn) {
					if (DoorManager.checkSheet(workbook, row, col) == 0) {
						MessageBox.showDialog("w10013");
					} else {
						MessageBox.showDialog("w10203");
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Without helper, deletes the record row by moving each cell of records row+1 to the last
	 * record up one row. Attached objects move with their cells, formulas are re-targeted by -1
	 * row, the vacated last row is cleared, and the range is recalculated. With helper, the
	 * deletion is delegated to tryInsert on that one-row span.
	 */
	private void shiftRowsUp(int row, int count) {
		if (helper == null) {
			int endCol = colOffset + count;
			int lastRow = rowOffset + recordCount - 1;
			for (int k = colOffset; k < endCol; k++) {
				for (int j = row + 1; j <= lastRow; j++) {
					ISolidObject comment = sheet.getSolidObject(j, k);

					if (comment != null) {
						comment.setCommentRow(j - 1);
						comment.setCommentColumn(k);
					}

					// The cell is copied first, and its formula is then replaced by a copy shifted
					// up one row, so references keep pointing at the same relative cells.
					sheet.setCellData(j - 1, k, sheet.getCellData(j, k), 1);
					CellData data = sheet.getCellData(j - 1, k);
					if (data != null && data.getValue() instanceof Formula) {
						Formula shifted = CellRangeHelper.shiftRichTextTarget(sheet, (Formula) data.getValue(),
								j, k, -1, 0, true, false);
						sheet.setCellFormula(j - 1, k, shifted, 1);
					}
				}

				sheet.setCellData(lastRow, k, null, 1);
			}

			RecalcEngine.recalcRange(app, sheet, row, colOffset, lastRow, colOffset + columnCount - 1);

			sheet.fireChange(4194304L);

			// The workbook is marked as edited in the active undo manager.
			EmbedSSUtil.getActiveUndoManager(app.getApplication().getAppKey()).markEdited(app.getDocumentId());

		} else {
			this.helper.tryInsert(5, row, colOffset, row, colOffset + count - 1, null);
		}
	}

	public void mouseClicked(MouseEvent mouseevent) {
		EBeanUtilities.setHelpMessage("自动表单", "列标签");
	}

	public void mouseEntered(MouseEvent mouseevent) {
		EBeanUtilities.setHelpMessage("自动表单", "列标签");
	}

	public void mouseExited(MouseEvent mouseevent) {
	}

	public void mousePressed(MouseEvent mouseevent) {
	}

	public void mouseReleased(MouseEvent mouseevent) {
	}

	/**
	 * Key handling applies only to the fields. In criteria mode only Enter counts: it parses the
	 * criteria and, by setting currentMatchIndex to 0 before movePrevious decrements and clamps
	 * it, jumps to the first match.
	 */
	public void keyPressed(KeyEvent keyevent) {
		boolean fromField = false;
		if (keyevent.getSource() instanceof ETextField)
			fromField = true;
		if (!fromField)
			return;
		int keyCode = keyevent.getKeyCode();

		if (recordLabel.getText().equals("匹配查找")) {
			if (keyevent.getKeyChar() == '\n') {
				parseCriteria();
				currentMatchIndex = 0;
				movePrevious();
			}
			return;
		}

		boolean ctrlDown = (keyevent.getModifiers() & KeyEvent.CTRL_MASK) != 0;

		// Down leaves match mode. It steps to the next record, or to the new-record form from the
		// last record or when Ctrl is held.
		if (keyCode == KeyEvent.VK_DOWN) {
			if (matchMode) {
				matchMode = false;
				matchLabel.setText("");
			}
			if (!ctrlDown && currentIndex < recordCount - 2) {
				moveNext();
			} else {
				moveForward();
			}
			return;
		}

		if (keyCode == KeyEvent.VK_UP) {
			if (matchMode) {
				matchMode = false;
				matchLabel.setText("");
			}

			// Ctrl+Up saves the row and jumps to the first record. Plain Up steps back one record.
			if (ctrlDown) {
				if (saveRecordRows(sheet, currentIndex + rowOffset + 1, colOffset, columnCount)) {
					setCurrentRecord(0);
				}
			} else
				movePrevious();
			return;
		}

		if (keyevent.getKeyChar() == '\n') {
			// The flag keeps the scroll bar change made by the move from running the scroll
			// handler a second time.
			skipScrollEvent = true;
			if (recordLabel.getText().equals("创建记录") || currentIndex >= recordCount - 2) {
				moveForward();
				return;
			} else {
				moveNext();
				return;
			}
		} else {
			return;
		}
	}

	public void keyReleased(KeyEvent keyevent) {
	}

	/**
	 * Typing a character into a field marks the record as edited and enables restore. Enter,
	 * action keys and Alt combinations do not. Criteria typed on the criteria form edit no record.
	 */
	public void keyTyped(KeyEvent keyevent) {
		if (!(keyevent.getSource() instanceof ETextField) || keyevent.isActionKey() || keyevent.isAltDown() || keyevent.getKeyChar() == '\n') {
			return;
		} else {
			restoreButton.setEnabled(true);
			editing = !recordLabel.getText().equals("匹配查找");
			return;
		}
	}

	/**
	 * Handles user scrolling. It leaves match mode, saves pending edits (restoring the old scroll
	 * position if saving fails), then shows the record at the new value. The button states are set
	 * from whether that is the first record, the blank slot or one in between.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (!scrollBar.isEnabled()) {
			return;
		}
		if (skipScrollEvent) {
			skipScrollEvent = false;
			return;
		}
		if (matchMode) {
			matchMode = false;
			matchLabel.setText("");
		}
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
		scrollBar.setEnabled(true);
		if (editing) {
			// Decided before saving, as in mouseWheelMoved: a saved edit on the blank slot becomes
			// a record, so the count must grow.
			boolean adding = currentIndex >= recordCount - 1 && canAddRecord();
			if (!saveRecordRows(sheet, currentIndex + rowOffset + 1, colOffset, columnCount)) {
				// The scroll bar is put back on the record whose save failed, without this handler
				// running again.
				skipScrollEvent = true;
				setCurrentRecord(currentIndex);
				skipScrollEvent = false;
				return;
			}
			if (adding) {
				recordCount++;
				scrollBar.setMaximum(recordCount);
			}
			recordLabel.setText(recordTitle(currentIndex + 1));
			editing = false;
		}
		currentIndex = e.getValue();
		if (currentIndex == 0) {
			prevButton.setEnabled(false);
			nextButton.setEnabled(true);
			scrollBar.setEnabled(true);
		} else if (currentIndex >= recordCount - 1) {
			nextButton.setEnabled(false);
			deleteButton.setEnabled(false);
			prevButton.setEnabled(true);
			scrollBar.setEnabled(true);
		} else {
			deleteButton.setEnabled(true);
		}
		if (!matchMode) {
			// A value at or past recordCount blanks the form and raises recordCount by one.
			if (e.getValue() >= recordCount) {
				recordLabel.setText("创建记录");
				clearFields();
				recordCount++;
			} else {
				editing = false;
				recordLabel.setText(recordTitle(currentIndex + 1));
				showRecord(currentIndex + 1);
			}
			if (!editing && matchMode)
				clearFields();
		} else {
			if (e.getValue() >= recordCount) {
				recordLabel.setText("创建记录");
				clearFields();
				matchMode = false;
			} else {
				recordLabel.setText(recordTitle(currentIndex + 1));
			}
			deleteButton.setText("删除(D)");
			deleteButton.setMnemonic('D');
		}
		if (sheet.isReadOnly()) {
			deleteButton.setEnabled(false);
		}
	}

	/**
	 * skipScrollEvent stays set for the whole handler, so scroll bar values changed by
	 * setCurrentRecord inside it do not run the scroll handler. It is cleared at the end.
	 */
	public void actionPerformed(ActionEvent actionevent) {

		Object source = actionevent.getSource();
		skipScrollEvent = true;

		if (source == createButton) {
			this.matchLabel.setText("");
			deleteButton.setEnabled(false);
			moveForward();
			focusFirstField();
		} else if (source == deleteButton) {
			editing = false;
			// In record mode the button reads "删除(D)" and deletes after the confirmation dialog
			// returns 0. In criteria mode it reads "清除(L)" and only blanks the criteria fields,
			// enabling Restore when saved criteria exist.
			if (((EButton) actionevent.getSource()).getText() == "删除(D)") {
				if (recordCount > 1) {
					if (MessageBox.showDialog("w20467") == 0) {
						restoreButton.setEnabled(false);
						deleteCurrentRecord();
					}
				}
			} else {
				clearFields();
				restoreButton.setEnabled(false);

				if (matchTexts != null) {
					int index = matchTexts.length;
					while (index-- > 0) {
						if (matchTexts[index] != null) {
							restoreButton.setEnabled(true);
							break;

						}
					}
				}
			}

			if (currentIndex == recordCount) {
				nextButton.setEnabled(false);
				if (prevButton.isEnabled()) {
					scrollBar.setEnabled(true);
				} else {
					scrollBar.setEnabled(false);
				}
			}
			focusFirstField();
		} else if (source == restoreButton) {
			editing = false;
			matchLabel.setText("");
			// In criteria mode, Restore brings back the last parsed criteria. On a record, it
			// rereads the row.
			if (matchMode && recordLabel.getText().equalsIgnoreCase("匹配查找")) {
				restoreSaved();
			} else {
				reloadCurrent();
			}
			focusFirstField();
			editing = false;
		} else if (source == prevButton) {
			movePrevious();
		} else if (source == nextButton) {
			moveNext();
		} else if (source == updateButton) {
			// On the new-record form, Update behaves like Create.
			if (recordLabel.getText().equals("创建记录")) {
				matchLabel.setText("");
				deleteButton.setEnabled(false);
				moveForward();
				focusFirstField();
			} else {
				resetUpdate();
			}
		} else if (source == matchButton) {
			// With no records there is nothing to search, so the Match button disables itself.
			if (recordCount == 1) {
				matchMode = false;
				scrollBar.transferFocus();
				matchButton.setEnabled(false);
				return;
			}
			// A second press leaves criteria mode. It restores the record buttons according to
			// position and read-only state, and shows the current record again.
			if (matchMode) {
				scrollBar.setEnabled(true);
				updateButton.setEnabled(true);
				if (sheet.isReadOnly()) {
					createButton.setEnabled(false);
					deleteButton.setEnabled(false);
					int j = 0;
					for (j = 0; j < columnCount; j++) {
						fields[j].setEnabled(false);
					}
				} else {
					createButton.setEnabled(true);
				}

				matchMode = false;
				if (currentIndex > 0) {
					prevButton.setEnabled(true);
					scrollBar.setEnabled(true);
				}
				if (currentIndex < recordCount - 1) {
					nextButton.setEnabled(true);
					scrollBar.setEnabled(true);
					deleteButton.setEnabled(true);
					recordLabel.setText(recordTitle(currentIndex + 1));
				} else {
					recordLabel.setText("创建记录");
					matchButton.transferFocus();
					deleteButton.setEnabled(false);
				}
				deleteButton.setText("删除(D)");
				deleteButton.setMnemonic('D');
				showRecord(currentIndex + 1);
				editing = false;
				matchLabel.setText("");
			} else {
				// Entering criteria mode disables Create, Update and the scroll bar. It enables
				// every field, even on a read-only sheet, because criteria are never written to
				// the sheet. It prefills the fields with the previous criteria and turns Delete
				// into a clear button.
				matchMode = true;
				criteriaPending = true;
				this.createButton.setEnabled(false);
				updateButton.setEnabled(false);
				// Starts at the shown record, though parseCriteria recomputes it once the criteria
				// are read.
				currentMatchIndex = currentIndex;
				if (sheet.isReadOnly()) {
					int i = 0;
					for (i = 0; i < columnCount; i++) {

						fields[i].setEnabled(true);
					}
				}
				clearFields();
				if (matchTexts != null) {
					for (int l = 0; l < columnCount; l++) {
						fields[l].setText(matchTexts[l]);
					}
				}
				deleteButton.setText("清除(L)");
				deleteButton.setMnemonic('L');
				deleteButton.setEnabled(true);
				recordLabel.setText("匹配查找");
				scrollBar.transferFocus();
				scrollBar.setEnabled(false);
				editing = false;
				focusFirstField();
			}
		} else if (source == closeButton) {
			// Pending edits are saved before closing. If the save is refused, the dialog stays
			// open.
			if (!editing || saveNewRecord()) {
				close();
			}
		}

		skipScrollEvent = false;
	}

	/**
	 * In match mode, steps to the previous match. Otherwise it saves pending edits and steps back
	 * one record, stopping at 0. The shared tail then updates the caption and buttons.
	 */
	private void movePrevious() {
		if (matchMode) {
			boolean parsed = criteriaPending;
			parseCriteria();
			applyMatchFilter();
			// from a record that doesn't meet the criteria, the step back starts after the last match passed
			if (parsed && !matchRows.contains(currentIndex)) {
				currentMatchIndex++;
			}
		}

		if (matchMode) {
			if (matchRows == null || matchRows.isEmpty()) {
				return;
			}
			currentMatchIndex--;
			// Clamped to the list bounds, so stepping back from the first match stays on it.
			if (currentMatchIndex >= matchRows.size()) {
				currentMatchIndex = matchRows.size() - 1;
			}
			if (currentMatchIndex < 0) {
				currentMatchIndex = 0;
			}
			currentIndex = (Integer) matchRows.get(currentMatchIndex);
			setCurrentRecord(currentIndex);
			showRecord(currentIndex + 1);
			recordLabel.setText(recordTitle(currentIndex + 1));
			if (currentIndex == (Integer) matchRows.get(0)) {
				prevButton.setEnabled(false);
				if (!nextButton.isEnabled()) {
					scrollBar.setEnabled(false);
				} else {
					scrollBar.setEnabled(true);
				}
			}
		} else {
			if (editing) {
				if (!saveRecordRows(sheet, currentIndex + rowOffset + 1, colOffset, columnCount)) {
					return;
				}
				// A save made on the blank slot has appended a record, so recordCount and the
				// scroll range grow.
				if (currentIndex >= recordCount - 1) {
					recordCount++;
					scrollBar.setMaximum(recordCount);
				}
				restoreButton.setEnabled(false);
				editing = false;
			}
			if (currentIndex > 0) {
				currentIndex--;
			}
			setCurrentRecord(currentIndex);
			showRecord(currentIndex + 1);
		}
		if (recordCount > 1) {
			deleteButton.setText("删除(D)");
			deleteButton.setMnemonic('D');
			recordLabel.setText(recordTitle(currentIndex + 1));
		}
		if (sheet.isReadOnly()) {
			createButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			createButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
		updateButton.setEnabled(true);
		if (currentIndex == 0) {
			prevButton.setEnabled(false);
			if (!nextButton.isEnabled()) {
				scrollBar.setEnabled(false);
			} else {
				scrollBar.setEnabled(true);
			}
		}
		if (currentIndex < recordCount) {
			if (matchMode) {
				if (!matchRows.isEmpty() && matchRows.size() != 1) {
					nextButton.setEnabled(true);
					scrollBar.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
					if (prevButton.isEnabled()) {
						scrollBar.setEnabled(true);
					} else {
						scrollBar.setEnabled(false);
					}
				}
			} else {
				nextButton.setEnabled(true);
				scrollBar.setEnabled(true);
			}
		}
	}

	/**
	 * In match mode, steps to the next match and clamps at the last one. Otherwise it saves
	 * pending edits and steps forward one record, stopping at the last record (recordCount - 2).
	 */
	private void moveNext() {

		updateButton.setEnabled(true);
		if (recordCount > 1) {
			deleteButton.setText("删除(D)");
			deleteButton.setMnemonic('D');
		}
		if (matchMode) {
			parseCriteria();
			applyMatchFilter();
		}
		if (matchMode) {
			if (matchRows == null || matchRows.isEmpty()) {
				nextButton.setEnabled(false);
				prevButton.setEnabled(false);
				scrollBar.setEnabled(false);
				return;
			}
			int size = matchRows.size();
			// after a delete, currentMatchIndex may already refer to the match after the record shown
			if (currentMatchIndex >= 0 && currentMatchIndex < size && (Integer) matchRows.get(currentMatchIndex) > currentIndex) {
				currentMatchIndex--;
			}
			currentMatchIndex++;
			if (currentMatchIndex >= size) {
				nextButton.setEnabled(false);
				if (prevButton.isEnabled()) {
					scrollBar.setEnabled(true);
				} else {
					scrollBar.setEnabled(false);
				}
				currentMatchIndex = size - 1;
			}
			currentIndex = (Integer) matchRows.get(currentMatchIndex);
			setCurrentRecord(currentIndex);
			showRecord(currentIndex + 1);
			recordLabel.setText(recordTitle(currentIndex + 1));
			if (currentIndex == (Integer) matchRows.get(matchRows.size() - 1)) {
				nextButton.setEnabled(false);
				if (prevButton.isEnabled()) {
					scrollBar.setEnabled(true);
				} else {
					scrollBar.setEnabled(false);
				}
			}
		} else {
			if (editing) {
				if (!saveRecordRows(sheet, currentIndex + rowOffset + 1, colOffset, columnCount)) {
					return;
				}
				editing = false;
			}
			if (currentIndex < recordCount - 2) {
				currentIndex++;
			}
			setCurrentRecord(currentIndex);
			this.showRecord(currentIndex + 1);

		}
		if (sheet.isReadOnly()) {
			createButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			createButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
		editing = false;
		if (currentIndex >= recordCount) {
			nextButton.setEnabled(false);
			if (prevButton.isEnabled()) {
				scrollBar.setEnabled(true);
			} else {
				scrollBar.setEnabled(false);
			}
		}
		if (currentIndex > 0) {
			prevButton.setEnabled(true);
		}
	}

	/**
	 * True for formulas, ranges, charts, media and object values. The form shows these cells but
	 * disables their fields, so they are never written from here.
	 */
	private boolean isEditableValue(Object obj) {
		if ((obj instanceof Formula) || (obj instanceof IndexedRange) || (obj instanceof ChartValue) || (obj instanceof MediaItem) || (obj instanceof ObjectValue)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sheet row of the header. Records start one row below it.
	 */
	int rowOffset;
	int colOffset;
	/**
	 * When non-null, record deletion and automatic range extension go through it.
	 */
	private SheetTableView helper;
	/**
	 * Per-field values parsed during the last save. null means the field was unchanged or
	 * disabled.
	 */
	private Object fieldValues[];

	/**
	 * Iterates over columnCount, not count. As a side effect it disables fields whose cells hold
	 * formulas or objects, and it never re-enables any field.
	 */
	private String[] fetchDisplayTexts(SheetModel model, int row, int col, int count) {
		String texts[] = new String[count];
		Workbook workbook = model.getWorkbook();
		for (int index = 0; index < columnCount; index++) {
			Object value = unwrapValue(model.getCellValue(row, index + col));
			if (isEditableValue(value)) {
				// Formula and object cells show their value formatted with the cell style and are
				// locked against typing.
				texts[index] = ValueUtil.formatValue(workbook, value, model.getCellStyle(row, index + col));
				fields[index].setEnabled(false);
			} else {
				CellStyle style = model.getCellStyle(row, col + index);
				texts[index] = SheetView.formatCellText(workbook, model, row, col + index, value, style, true);
				if (texts[index].length() > 0 && style != null && texts[index].charAt(0) == '\'' && style.quotePrefix) {
					texts[index] = texts[index].substring(1);
				}
			}
		}
		return texts;
	}

	/**
	 * Writes the form to the given row. Only enabled fields whose text differs from the row's
	 * current display text are evaluated, so untouched fields keep their exact cell contents. Any
	 * parse failure, formula input or validation refusal stops the save, closes the change list,
	 * focuses the offending field and returns false.
	 */
	private boolean saveRecordRows(SheetModel model, int row, int col, int count) {

		Workbook workbook = model.getWorkbook();
		// Workbook notifications are off during the write and restored in the finally block, even
		// on early return or exception.
		boolean notifying = workbook.isNotifying();
		workbook.setNotifying(false);
		try {
			// A row past the append row is pulled back to it. With rowOffset 10 and recordCount 4,
			// the row is at most 14.
			if (row > (rowOffset + recordCount)) {
				row = rowOffset + recordCount;
			}
			if (checkWritable(model.getWorkbook(), model, row, col, count)) {
				ChangeList changelist = new ChangeList();
				// The row's prior state is captured first so that the whole record write lands in
				// one change list.
				changelist.addEdit(new CellRangeEdit(model, row, col, row, col + this.columnCount - 1, 1));
				if (this.recordLabel.getText().equals("创建记录")) {
					// A new record takes over the styles of the row above it.
					int lastCol = col + this.columnCount - 1;
					for (int column = col; column <= lastCol; column++) {
						model.setStyleIndex(row, column, workbook.getStyleTable().copyStyle(model.getStyleIndex(row - 1, column)), 1);
					}
				}
				String texts[] = this.fetchDisplayTexts(model, row, col, count);
				for (int index = 0; index < this.fields.length; index++) {

					if (this.fields[index].isEnabled()) {

						String text = this.fields[index].getText();
						this.fieldValues[index] = null;
						// Unchanged text leaves fieldValues null, so the write loop below skips
						// that cell.
						if (!text.equals(texts[index])) {
							try {
								this.fieldValues[index] = FormulaEvaluator.instance.evaluateRaw(text, model, row, index + col);

								// Typed formulas are refused: the form accepts only plain values.
								if (this.fieldValues[index] instanceof Formula) {
									MessageBox.showMessage(this, "w10830");
									RecalcEngine.recalcRange(workbook, model, row, col, row, col + columnCount - 1);
									model.fireChange(4194304L);
									// The change list is closed even on refusal, which keeps the
									// style copy already made for a new row.
									changelist.end();
									EmbedSSUtil.embedCell(changelist, model.getWorkbook(), "键入");
									this.fields[index].requestFocus();
									this.refreshFieldEnabled();
									return false;
								}
							} catch (Exception exception) {
								MessageBox.showMessage(this, "w10830");
								RecalcEngine.recalcRange(workbook, model, row, col, row, col + columnCount - 1);
								model.fireChange(4194304L);
								changelist.end();
								EmbedSSUtil.embedCell(changelist, model.getWorkbook(), "键入");
								this.fields[index].requestFocus();
								this.refreshFieldEnabled();
								return false;
							}
							if (CellValidator.validateInput(this.view, model, this.fieldValues[index], row, index + col) != 0) {
								RecalcEngine.recalcRange(workbook, model, row, col, row, col + columnCount - 1);
								model.fireChange(4194304L);
								changelist.end();
								EmbedSSUtil.embedCell(changelist, model.getWorkbook(), "键入");
								this.fields[index].requestFocus();
								this.refreshFieldEnabled();
								return false;
							}
						}
					}
				}

				if (helper != null && FrameContext.of(this).isAutoExtend() && helper.needsExpansion(row, row, col, col + columnCount - 1)) {
					helper.expandRowsOnDrag(row, row, col, col + this.columnCount - 1, null, false);
				}

				for (int index = 0; index < this.fieldValues.length; index++) {
					Object value = this.fieldValues[index];
					int column = index + col;
					if (!this.fields[index].isEnabled() || value == null) {
						// When appending a record, formulas in the row above are carried down.
						Object above = row == rowOffset + recordCount ? model.getCellValue(row - 1, column) : null;
						if (!(above instanceof Formula))
							continue;
						value = FormulaRefUtil.offset((Formula) above, 1, 0, model, row - 1, column, false, true);
					}
					changelist.addEdit(model.setCellValues(row, column, 1, 1, value, 5));
				}

				RecalcEngine.recalcRange(workbook, model, row, col, row, col + columnCount - 1);
				model.fireChange(4194304L);
				changelist.addEdit(model.adjustRowHeights(row, row));
				changelist.end();
				EmbedSSUtil.embedCell(changelist, model.getWorkbook(), "键入");

				this.editing = false;
				this.refreshFieldEnabled();
				this.focusFirstField();
				// Matches are recomputed, because the saved values may change which records meet
				// the criteria.
				this.refreshMatchRows();
				return true;
			}
			this.refreshFieldEnabled();
		} finally {
			workbook.setNotifying(notifying);
		}
		return false;
	}

	/**
	 * If any field is disabled, the current record is shown again. This refills every field from
	 * the sheet and discards typed text.
	 */
	private void refreshFieldEnabled() {
		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].isEnabled()) {
				showRecord(currentIndex + 1);
				return;
			}
		}
	}

	/**
	 * Refuses the row when it is locked, when it runs into a DoorManager rectangle, or when it
	 * overlaps sheet objects, and shows a dialog for each case. Only the rectangle case also
	 * enables Restore.
	 */
	private boolean checkWritable(Workbook workbook, SheetModel model, int row, int col, int count) {

		if (workbook.isRangeLocked(model, row, col, 1, count)) {
			MessageBox.showDialog("w11392");
			return false;
		} else if (this.hasConflict(workbook, model.getSheetId(), row, col, count, false)) {
			MessageBox.showDialog("w10013");
			this.restoreButton.setEnabled(true);
			return false;
		} else if (SheetHitUtil.overlapsSheetObjects(workbook, row, col, row, col + count - 1)) {
			MessageBox.showDialog("w10941");
			return false;
		}
		return true;
	}

	/**
	 * Peels wrappers and formulas down to the underlying result value, repeating as long as one
	 * wraps another.
	 */
	private Object unwrapReference(Object obj) {
		if (obj instanceof CellWrapper) {
			return unwrapReference(((CellWrapper) obj).getValue());
		}
		if (obj instanceof Formula) {
			return unwrapReference(((Formula) obj).getResult());
		}
		return obj;
	}

	/**
	 * Removes only one CellWrapper and keeps formulas, so isEditableValue can still recognise
	 * them.
	 */
	private Object unwrapValue(Object obj) {
		if (obj instanceof CellWrapper) {
			return ((CellWrapper) obj).getValue();
		}
		return obj;
	}

	/**
	 * Moves the scroll bar and caption but never the field texts, so callers follow it with
	 * showRecord. An index at or past recordCount adds a slot, and index recordCount - 1 shows the
	 * new-record caption.
	 */
	private void setCurrentRecord(int i) {

		currentIndex = i;
		if (i >= recordCount) {
			recordCount++;
			scrollBar.setMaximum(recordCount);
			scrollBar.setValue(recordCount);
			recordLabel.setText("创建记录");
		} else if (i >= recordCount - 1) {
			scrollBar.setMaximum(recordCount);
			scrollBar.setValue(i);
			recordLabel.setText("创建记录");
		} else {
			scrollBar.setValue(i);
			recordLabel.setText(recordTitle(i + 1));
		}
	}

	/**
	 * Esc (27) with pending edits discards them: the new-record form is blanked and a record is
	 * reread. Esc on the criteria form, Esc without edits, and every other key go to the
	 * superclass.
	 */
	public void checkEscAndCR(int i) {
		if (i == 27 && editing) {
			String s = recordLabel.getText();
			if (s.equals("创建记录")) {
				showRecord(recordCount);
				return;
			}
			if (!s.equals("匹配查找")) {
				reloadCurrent();
				return;
			}
		}
		super.checkEscAndCR(i);
	}

	/**
	 * Removes the listeners this dialog registered and drops its references to controls, match
	 * state, the workbook, the sheet and the view. The dialog cannot be used after this.
	 */
	protected void extraAction() {
		panel.removeMouseWheelListener(this);
		recordLabel = null;
		createButton = null;
		deleteButton = null;
		restoreButton = null;
		prevButton = null;
		nextButton = null;
		updateButton = null;
		matchButton = null;
		closeButton = null;
		scrollBar.removeAdjustmentListener(this);
		scrollBar = null;
		int i = labels.length;
		while (i-- > 0) {
			labels[i].removeMouseListener(this);
			labels[i] = null;
			fields[i].removeKeyListener(this);
			fields[i] = null;
		}
		labels = null;
		fields = null;
		int j = components.length;
		while (j-- > 0)
			components[j] = null;

		components = null;
		if (matchTexts != null) {
			int index = matchTexts.length;
			while (index-- > 0)
				matchTexts[index] = null;
		}
		matchTexts = null;
		matchLabel = null;
		shortcutKeys.clear();
		shortcutKeys = null;
		if (matchRows != null) {
			matchRows.clear();
			matchRows = null;
		}
		matchCriteria = null;
		app = null;
		sheet = null;
		view = null;

	}

	/**
	 * The Document2 members keep no state: the setters and event handler do nothing, and the
	 * queries return null or 0.
	 */
	public void setContext(AppContext ctx) {
	}

	public void handleEvent(DocumentEvent event) {
	}

	public Object query(int id, Object obj) {
		return null;
	}

	public DocumentItem[][] getItems() {
		return null;
	}

	public void setState(int type) {
	}

	public int getState() {
		return 0;
	}

}
