/*
 * Shows a modal dialog that collects a data range, an optional criteria range and an optional
 * copy-to range, then hands them to the filter host as an advanced-filter request. The constructor
 * fills each range field from query windows found on the sheet, falling back to the ranges the
 * host already holds, and selects the current list range on the active view. Focusing any range
 * field evaluates its text and highlights the referenced cells on the active sheet. On confirm,
 * each address is resolved to a sheet and checked before the host receives the ranges, the choice
 * of copying and the unique-records flag.
 */
package app.filter.ui;

import app.cell.CellRange;
import app.ref.CellRef;
import app.data.book.FilterRanges;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.select.FilterTable;
import app.input.SheetView;
import app.view.events.RangeSelectionListener;
import app.doors.obj.FilterResult;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import emo.doors.RangeArea;
import emo.doors.address.CellAddress;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.sheet.layout.CriteriaHelper;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class AdvancedFilterDialog extends EDialog implements
		EButtonGroupListener, ActionListener, FocusListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance: the constructor passes it to init and stores the returned value
	 * back.
	 */
	private static int sCopyCount;
	private ERadioButton keepInPlaceButton;
	private ERadioButton copyToButton;
	private ERange sourceRange;
	private ERange conditionRange;
	/**
	 * Starts disabled; selected enables it only while the copy-to radio button (index 1) is
	 * chosen.
	 */
	private ERange targetRange;
	private ECheckBox uniqueOnlyCheckBox;
	private Workbook context;
	private RangeSelectionListener filterHost;

	public AdvancedFilterDialog(Frame frame, Workbook context,
			RangeSelectionListener filterHost) {
		super(frame, true);
		this.context = context;
		this.filterHost = filterHost;

		setTitle("高级筛选");

		new ETitle("方式", 230).added(panel, 0, 0);

		// The host's ranges supply fallback field texts and the range pre-selected on the view;
		// the view selection is cleared when the window closes.
		FilterRanges filterRange = filterHost.getRange();
		SheetView document = context.getMainControl().getAppContext().getActiveView();
		CellRange region = filterRange.getListRange();

		if (document != null && region != null) {
			FilterTable selection = document.getFilterTable();
			int col1 = region.getStartColumn();
			int row1 = region.getStartRow();
			int col2 = region.getEndColumn();
			int row2 = region.getEndRow();

			// Any negative coordinate skips the selection, so an unset range leaves the view
			// unchanged.
			if (col1 >= 0 && row1 >= 0 && col2 >= 0 && row2 >= 0)
				selection.selectRange(col1, row1, col2, row2);
		}
		// Without an active view the workbook's active sheet is used to format the range texts.
		SheetModel sheetModel = document != null ? document.getSheetModel() : context.getActiveSheet();
		String[] texts = splitRangeTexts(sheetModel);
		String rangeText = texts[0];
		// An empty query-window text for the data range falls back to the host's list range, or to
		// empty text when there is none.
		rangeText = (rangeText == null || rangeText.length() == 0) ? ((region == null) ? ""
				: region.toText(sheetModel)) : rangeText;
		sourceRange = new ERange(rangeText, 140, 32);

		rangeText = texts[1];
		// The condition field falls back to the host's criteria range on empty text, while the
		// target below falls back only when its text is null.
		rangeText = (rangeText == null || rangeText.length() == 0) ? filterRange.getCriteriaRange().toText(
				sheetModel) : rangeText;
		conditionRange = new ERange(rangeText, 140, 96);

		rangeText = texts[2];
		rangeText = (rangeText == null) ? filterRange.getCopyToRange().toText(sheetModel) : rangeText;
		targetRange = new ERange(rangeText, 140, 32);
		targetRange.setEnabled(false);
		sourceRange.added(panel, 0, 65, new ELabel("数据区域(L):",
				'L'), 90, this);
		conditionRange.added(panel, 0, 85, new ELabel("条件区域(C):",
				'C'), 90, this);
		targetRange.added(panel, 0, 105, new ELabel("复制到(T):",
				'T'), 90, this);

		keepInPlaceButton = new ERadioButton(" 在原有区域显示筛选结果(F)", true,
				'F');
		copyToButton = new ERadioButton(" 将筛选结果复制到其他位置(O)", false,
				'O');
		keepInPlaceButton.added(panel, 5, 20);
		copyToButton.added(panel, 5, 40);
		// The button group reports choices to selected, which toggles the target field.
		new EButtonGroup(new ERadioButton[] { keepInPlaceButton, copyToButton },
				this, ok, this);

		uniqueOnlyCheckBox = new ECheckBox(" 选择不重复的记录(R)", false,
				'R', this);
		uniqueOnlyCheckBox.added(panel, 0, 130);

		ok = new EButton("确定", panel, 75, 158, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, 156, 158, this);

		// Focus listeners drive the reference highlighting in focusGained.
		sourceRange.editor.addFocusListener(this);
		conditionRange.editor.addFocusListener(this);
		targetRange.editor.addFocusListener(this);

		sCopyCount = init(sCopyCount, 230, 180);
		sourceRange.editor.requestFocus();
	}

	/**
	 * Returns texts for data, criteria and target in that order, taken from the first three query
	 * windows, or three empty strings when none are found.
	 */
	private String[] splitRangeTexts(SheetModel sheetModel) {
		FormulaCell[] windows = CriteriaHelper.findQueryWindows(sheetModel);

		if (windows != null) {
			String sourceText = getRangeText(windows[0], sheetModel);
			String conditionText = getRangeText(windows[1], sheetModel);
			String targetText = getRangeText(windows[2], sheetModel);
			return new String[] { sourceText, conditionText, targetText };
		}
		return new String[] { "", "", "" };
	}

	/**
	 * Returns empty text for a missing or invalid window; otherwise cuts the formula text after
	 * its first '!' when the window's sheet index is positive and equals this sheet's id, and
	 * after its first '=' otherwise.
	 */
	private String getRangeText(FormulaCell window, SheetModel sheetModel) {
		if (window == null || !window.isValidIn(sheetModel))
			return "";
		int rangeIndex = window.getSheetIndex(sheetModel.getBookId());
		String body = window.getFormulaText(sheetModel.getBookId());
		int sepPos = (rangeIndex > 0 && rangeIndex == sheetModel.getSheetId()) ? body
				.indexOf('!') : body.indexOf('=');
		// For example "=A1:C9" becomes "A1:C9"; text with no separator is returned unchanged.
		if (sepPos >= 0) {
			return body.substring(sepPos + 1);
		}
		return body;
	}

	/**
	 * Checks the data, criteria and target fields in that order and stops at the first failure,
	 * focusing and selecting the faulty field so the dialog stays open.
	 */
	public void actionPerformed(ActionEvent evt) {
		CellAddress eAddr = (CellAddress) sourceRange.getCellAddress();
		// An empty or unparsable data range is refused before any sheet lookup.
		if (eAddr == null) {
			MessageBox.showMessage(this, "w10928");
			return;
		}
		// Used to compare restriction: a range on another sheet is refused when either that sheet
		// or the active sheet is restricted.
		SheetModel sheetModel = context.getActiveSheet();
		Workbook doc = null;
		DocumentModel docm = context.getMainControl().getAppContext().getFilterContext()
				.findDocument(String.valueOf(eAddr.getPath()) + eAddr.getName());
		if (docm != null)
			doc = docm.getWorkbook();
		SheetModel sourceSheet = doc != null ? doc.getSheet(eAddr.resolveSheetId(context
				.getMainControl().getAppContext())) : null;
		if (sourceSheet == null
				|| ((sourceSheet.isRestricted() || sheetModel.isRestricted()) && sourceSheet != sheetModel)) {
			MessageBox.showWarning("w10111");
			sourceRange.editor.requestFocus();
			sourceRange.editor.selectAll();
			return;
		}
		if (doc == null)
			doc = context;
		((AdvancedFilter) filterHost).setSourceSheet(sourceSheet);
		// The address is clamped to the resolved sheet before the range is built; CellRange takes
		// start and end column first, then start and end row.
		CriteriaHelper.clampRange(eAddr, sourceSheet);
		CellRange sourceRange = new CellRange(eAddr.getStartColumn(), eAddr.getEndColumn(),
				eAddr.getStartRow(), eAddr.getEndRow());
		sourceRange.setSheet(sourceSheet);

		// The variable sourceSheet is reused below, so after an empty criteria field it still
		// holds the data sheet and the empty criteria range is tied to it.
		CellAddress cAddr = (CellAddress) conditionRange.getCellAddress();
		// Text that names no range is refused, as an empty field is not.
		if (cAddr == null && conditionRange.getText().trim().length() != 0) {
			conditionRange.showError(conditionRange.getErrorType());
			return;
		}
		if (cAddr != null) {
			docm = context.getMainControl().getAppContext().getFilterContext()
					.findDocument(String.valueOf(cAddr.getPath()) + cAddr.getName());
			doc = docm != null ? docm.getWorkbook() : null;
			sourceSheet = doc != null ? doc.getSheet(cAddr.resolveSheetId(context
					.getMainControl().getAppContext())) : null;
			if (sourceSheet == null
					|| ((sourceSheet.isRestricted() || sheetModel.isRestricted()) && sourceSheet != sheetModel)) {
				MessageBox.showWarning("w10111");
				conditionRange.editor.requestFocus();
				conditionRange.editor.selectAll();
				return;
			}
			((AdvancedFilter) filterHost).setCriteriaSheet(sourceSheet);
		}
		CriteriaHelper.clampRange(cAddr, sourceSheet);
		// An empty criteria field yields an empty CellRange rather than null.
		CellRange cRange = cAddr == null ? new CellRange() : new CellRange(
				cAddr.getStartColumn(), cAddr.getEndColumn(), cAddr.getStartRow(), cAddr.getEndRow());
		cRange.setSheet(sourceSheet);

		// The target is checked like the others and is also refused when its sheet is read-only.
		CellAddress tAddr = (CellAddress) targetRange.getCellAddress();
		if (tAddr != null) {
			docm = context.getMainControl().getAppContext().getFilterContext()
					.findDocument(String.valueOf(tAddr.getPath()) + tAddr.getName());
			doc = docm != null ? docm.getWorkbook() : null;
			sourceSheet = doc != null ? doc.getSheet(tAddr.resolveSheetId(context
					.getMainControl().getAppContext())) : null;
			if (sourceSheet == null
					|| ((sourceSheet.isRestricted() || sheetModel.isRestricted()) && sourceSheet != sheetModel)) {
				MessageBox.showWarning("w10111");
				targetRange.editor.requestFocus();
				targetRange.editor.selectAll();
				return;
			} else if (sourceSheet.isReadOnly()) {
				MessageBox.showWarning("w10111");
				targetRange.editor.requestFocus();
				targetRange.editor.selectAll();
				return;
			}
			((AdvancedFilter) filterHost).setExtractSheet(sourceSheet);

			// A single-cell target such as E1 has end column and row of -1; both are set to the
			// start so it becomes E1:E1.
			if (tAddr.getEndColumn() == -1)
				tAddr.setEndColumn(tAddr.getStartColumn());
			if (tAddr.getEndRow() == -1)
				tAddr.setEndRow(tAddr.getStartRow());

			// When copying, an explicit sheet id in the target that differs from the id resolved
			// through the application context is reported with error type 6.
			if (copyToButton.isSelected()) {
				int index = tAddr.getSheetId();
				if (index >= 0 && index != tAddr.resolveSheetId(context.getMainControl().getAppContext())) {
					targetRange.showError(6);
					return;
				}
			}
		}
		CellRange tRange = tAddr == null ? new CellRange() : new CellRange(
				tAddr.getStartColumn(), tAddr.getEndColumn(), tAddr.getStartRow(), tAddr.getEndRow());
		// The host receives all three ranges plus both check states; the dialog then closes and
		// the host refreshes.
		filterHost.applySelection(new FilterResult(sourceRange, cRange,
				tRange), copyToButton.isSelected(), uniqueOnlyCheckBox
				.isSelected());
		tRange.setSheet(sourceSheet);
		close();
		filterHost.refresh();
	}

	/**
	 * Closing through the window frame clears the selection the constructor made on the view's
	 * filter table and repaints the view.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			SheetView editor = context.getMainControl().getAppContext()
					.getActiveView();
			if (editor != null) {
				editor.getFilterTable().clearSelection();
				editor.refreshView();
			}
		}
	}

	/**
	 * Index 1 is copyToButton in the group built in the constructor.
	 */
	public void selected(EButtonGroup group, int index) {
		targetRange.setEnabled(index == 1);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void reset() {
	}

	/**
	 * Only range editors trigger highlighting; nothing happens without an active view.
	 */
	public void focusGained(FocusEvent e) {
		Object component = e.getSource();
		if (component instanceof ERange.Editor) {
			AppContext application = context.getMainControl().getAppContext();
			SheetView view = application
					.getActiveView();
			if (view == null)
				return;

			// This local shadows the workbook field and refers to the view's sheet, which is
			// reactivated before evaluation.
			SheetModel context = view.getSheetModel();
			view.activateSheet(context.getSheetId());
			String str = ((ERange.Editor) component).getText();

			// Texts shorter than two characters, or blank after trimming, are ignored, so "A1" is
			// highlighted but "B" is not.
			if (str != null && str.length() > 1) {
				str = str.trim();
				if (str.length() == 0)
					return;
				if (str.charAt(0) != '=') { // 不然算公式出错
					str = '=' + str;
				}
				// A null result means the text did not evaluate to references and nothing is
				// highlighted.
				CellRef[] ranges = FormulaEvaluator.evaluateToReferences(str,
						context);
				if (ranges == null)
					return;
				int sheetid = context.getSheetId();
				int count = ranges.length;
				Vector vector = new Vector();
				FilterContext doc = application.getFilterContext();
				// References are walked from last to first, so the highlight array holds them in
				// reverse order.
				for (int i = count - 1; i >= 0; --i) {
					// Keeps references with no sheet (id -1) or on the active sheet; references to
					// other sheets are dropped.
					if (ranges[i].getSheetId(doc) == -1
							|| ranges[i].getSheetId(doc) == sheetid)
						vector.add(new RangeArea(
								ranges[i].startColumn, ranges[i].startRow,
								ranges[i].endColumn, ranges[i].endRow));
				}
				if (vector.size() > 0) {
					view.highlightRanges((RangeArea[]) vector
							.toArray(new RangeArea[vector.size()]),
							false);
				}
			}
		}
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * Reactivates the active view's current sheet, if a view exists.
	 */
	@Override
	protected void extraAction() {
		SheetView editor = context.getMainControl().getAppContext()
				.getActiveView();
		if (editor != null)
			editor.activateSheet(editor.getSheetModel().getSheetId());
	}
}
