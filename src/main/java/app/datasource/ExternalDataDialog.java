/*
 * Builds and runs a modal dialog for the properties of an external data range. Every constructor
 * stores a sheet, a mode and a DisplaySettings, then calls setSettings, which lays the controls
 * out from those settings, records their enabled states and sizes the dialog. The boolean *Enabled
 * fields hold the enabled state of each option while unchecking "save query definition" disables
 * the options, so that updateEnableState can restore them when the box is checked again. On OK,
 * actionPerformed checks the spinner and the name. It then either clears the range covered by the
 * FilterItem (query definition not saved) or writes every control back into the settings and
 * applies the refresh interval to the FilterItem. Mode 1 never builds the format and layout
 * section, so those check boxes stay null and each use of them is guarded by dialogMode != 1.
 */
package app.datasource;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JSeparator;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.QualifiedRef;
import doors.persist.DisplaySettings;
import emo.system.MessageBox;

/**
 * Listens for actions from the save-query box and the OK button, and for item changes on the two
 * check boxes that gate dependent controls.
 */
public class ExternalDataDialog extends EDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Enabled state of the save-password box to restore when save query is checked again; the
	 * fields below do the same for their own controls.
	 */
	private boolean savePasswordEnabled;

	private boolean backgroundRefreshEnabled;
	private boolean refreshIntervalEnabled;
	private boolean autoRefreshEnabled;
	private boolean deleteExternalDataEnabled;

	private boolean includeFieldNamesEnabled;
	private boolean keepSortEnabled;
	private boolean includeRowNumbersEnabled;
	private boolean keepFormatEnabled;
	private boolean adjustWidthEnabled;

	/**
	 * Taken from the refresh-interval box's selection rather than its enabled state, because the
	 * spinner and the minutes label are only usable while that box is checked.
	 */
	private boolean refreshMinutesEnabled;

	/**
	 * Panel width: the widest radio label plus 20 px; the name field, the separators and the
	 * button positions are all measured against it.
	 */
	private int optionWidth;
	/**
	 * Bottom of the button row, set at the end of initControls and passed to init.
	 */
	private int dialogHeight;
	/**
	 * Self-reference passed as the last argument when the name field is added to the panel.
	 */
	private ExternalDataDialog dialog;

	/**
	 * Source of every initial control value and target of all writes when OK succeeds.
	 */
	private DisplaySettings settings;

	// 保存查询定义
	private ECheckBox saveQueryCheck;
	// 保存密码
	private ECheckBox savePasswordCheck;

	// 允许后台刷新
	private ECheckBox backgroundRefreshCheck;
	// 刷新频率
	private ECheckBox refreshIntervalCheck;
	// 打开时自动刷新
	private ECheckBox autoRefreshOnOpenCheck;
	// 保存文件之前删除外部数据
	private ECheckBox deleteExternalDataCheck;

	// 包含字段名
	private ECheckBox includeFieldNamesCheck;
	// 保留列排序/筛选/布局
	private ECheckBox keepSortCheck;
	// 包含行号
	private ECheckBox includeRowNumbersCheck;
	// 保留单元格格式
	private ECheckBox keepFormatCheck;
	// 调整列宽
	private ECheckBox adjustWidthCheck;

	// 名称
	private ELabel nameLabel;
	// 查询定义
	private ELabel queryLabel;
	private ELabel minutesLabel;
	private ELabel refreshLabel;
	private ELabel formatLabel;
	private ELabel rowCountLabel;

	/**
	 * The three refresh-behaviour choices, stored in the settings as data option 1, 2 and 3. They
	 * are always created but only added to the panel when dialogMode is not 1.
	 */
	private ERadioButton radio1;
	private ERadioButton radio2;
	private ERadioButton radio3;

	private ESpinner refreshMinutesSpinner;
	private ETextField nameField;

	private JSeparator topSeparator;
	private JSeparator refreshSeparator;
	private JSeparator formatSeparator;

	// 为 true 时取消保存查询定义不再询问
	private boolean fixedMode;
	// 1 时不显示数据格式及布局选项，2 时锁定部分选项
	private byte dialogMode;
	/**
	 * Null unless the FilterItem constructor supplies it; otherwise OK looks up the item at the
	 * cursor.
	 */
	private FilterItem query;

	private SheetModel sheet;

	private int initialX;

	/**
	 * Mode 0 with fixedMode left false, so unchecking save query asks the user before disabling
	 * the options.
	 */
	public ExternalDataDialog(Frame ownerFrame, Workbook workbook, DisplaySettings settings) {

		this(ownerFrame, workbook, settings, (byte) 0);
	}
	
	public ExternalDataDialog(Frame ownerFrame, Workbook workbook, DisplaySettings settings, byte mode) {

		super(ownerFrame, true);

		sheet = workbook.getActiveSheet();
		// Must be set before setSettings, because initControls and bindControlState read it to
		// decide which controls exist.
		dialogMode = mode;
		setSettings(settings);
		// OK is only created inside initControls, so focus can be given only after setSettings.
		ok.grabFocus();
	}
	
	public ExternalDataDialog(Dialog ownerDialog, Workbook workbook, DisplaySettings settings) {
		this(ownerDialog, workbook, settings, (byte) 0);
	}
	
	/**
	 * With a dialog as owner, fixedMode is true, so unchecking save query never shows the
	 * confirmation.
	 */
	public ExternalDataDialog(Dialog ownerDialog, Workbook workbook, DisplaySettings settings, byte mode) {

		super(ownerDialog, true);

		sheet = workbook.getActiveSheet();
		dialogMode = mode;
		fixedMode = true;
		setSettings(settings);
		ok.grabFocus();
	}
	
	public ExternalDataDialog(Frame ownerFrame, SheetModel sheet1, DisplaySettings settings) {

		super(ownerFrame, true);

		sheet = sheet1;
		fixedMode = true;
		setSettings(settings);
		ok.grabFocus();
	}

	/**
	 * The settings come from the item's own definition, and query is preset so OK applies to this
	 * item without a cursor lookup.
	 */
	public ExternalDataDialog(Frame ownerFrame, SheetModel sheet1, FilterItem q, byte mode) {

		super(ownerFrame, true);

		dialogMode = mode;
		sheet = sheet1;
		fixedMode = true;
		query = q;
		setSettings(q.getDefinition().getSettings());
		ok.grabFocus();
	}

	/**
	 * The order matters: initControls reads this.settings, bindControlState reads the controls
	 * initControls built, and init needs the width and height computed by initControls.
	 */
	private void setSettings(DisplaySettings settings) {

		this.settings = settings;
		dialog = this;

		initControls();
		bindControlState();

		init(initialX, optionWidth, dialogHeight);
	}

	private void initControls() {

		setTitle("外部数据区域属性");

		radio1 = new ERadioButton("如果有新数据，则插入单元格，并删除没有使用的单元格(C)", false, 'C');
		radio2 = new ERadioButton("如果有新数据，则插入整行，清除没有使用的单元格(W)", false, 'W');
		radio3 = new ERadioButton("用新数据覆盖原单元格内容，并清除没有使用的单元格内容(O)", false, 'O');

		// Example: if the radio labels measure 380, 410 and 395 px, w is 410 and optionWidth is
		// 430.
		int w = Math.max(Math.max(radio1.getPreferredSize().width, radio2.getPreferredSize().width),
				radio3.getPreferredSize().width);

		optionWidth = w + 20;

		int x = 0;
		int y = 0;

		nameLabel = new ELabel("名称(N):", 'N');
		// Narrowed by the label width so that the label and the field together span optionWidth.
		nameField = new ETextField(settings.getName(), optionWidth - nameLabel.getPreferredSize().width);
		nameField.added(panel, x, y, nameLabel, nameLabel.getPreferredSize().width, dialog);
		addKey(nameField, 'N');

		y += 20;
		queryLabel = new ELabel("查询定义");
		queryLabel.added(panel, x, y);

		x += queryLabel.getPreferredSize().width;

		y += 10;
		topSeparator = new JSeparator();
		// Starts just right of the group title and runs to the panel's right edge.
		EBeanUtilities.added(topSeparator, panel, x, y, optionWidth - queryLabel.getPreferredSize().width, topSeparator.getPreferredSize().height);

		x = 10;

		// 第二列控件的偏移量取以下三个标签中最宽者
		int dim = 0;
		int t = emo.commonkit.font.FontKit.getFontMetrics(nameField.getFont()).stringWidth("刷新频率(R)");
		dim = dim < t ? t : dim;

		t = emo.commonkit.font.FontKit.getFontMetrics(nameField.getFont()).stringWidth("包含字段名(E)");
		dim = dim < t ? t : dim;

		t = emo.commonkit.font.FontKit.getFontMetrics(nameField.getFont()).stringWidth("包含行号(U)");
		dim = dim < t ? t : dim;

		// Second-column x is 10 + dim; if the widest label measures 80 px, dim becomes 105 and the
		// spinner and the right-hand check boxes start at x = 115.
		dim += 25;

		y += 10;
		saveQueryCheck = new ECheckBox("保存查询定义(Q)", settings.isSaveQuery(), 'Q', this);
		saveQueryCheck.added(panel, x, y);
		addKey(saveQueryCheck, 'Q');

		y += 20;
		savePasswordCheck = new ECheckBox("保存密码(P)", settings.isSavePassword(), 'P', this);
		savePasswordCheck.added(panel, x, y);
		addKey(savePasswordCheck, 'P');

		int d = 0;
		y += 20;
		refreshLabel = new ELabel("刷新控件");
		refreshLabel.added(panel, d, y);

		d += refreshLabel.getPreferredSize().width;

		y += 10;
		refreshSeparator = new JSeparator();
		EBeanUtilities.added(refreshSeparator, panel, d, y, optionWidth - refreshLabel.getPreferredSize().width,
				refreshSeparator.getPreferredSize().height);

		x = 10;
		y += 10;
		backgroundRefreshCheck = new ECheckBox("允许后台刷新(B)", settings.isBackgroundRefresh(), 'B', this);
		backgroundRefreshCheck.added(panel, x, y);
		addKey(backgroundRefreshCheck, 'B');

		y += 20;
		refreshIntervalCheck = new ECheckBox("刷新频率(R)", settings.isRefreshPeriodically(), 'R', this);
		refreshIntervalCheck.added(panel, x, y);
		addKey(refreshIntervalCheck, 'R');

		x += dim;
		refreshMinutesSpinner = new ESpinner(settings.getRefreshMinutes(), 1, 60);
		refreshMinutesSpinner.added(panel, x, y);
		refreshMinutesSpinner.getEditor().setLimit(5);
		refreshMinutesSpinner.setLimit(1.0D, 99999D, true, false, 1.0D);

		// Places the minutes label 68 px to the right of where the spinner starts.
		x += 68;
		minutesLabel = new ELabel("分钟");
		minutesLabel.added(panel, x, y);

		x = 10;
		y += 20;
		// Mode 1 uses a different label wording.
		autoRefreshOnOpenCheck =
				new ECheckBox(dialogMode != 1
						? "打开电子表格文档时，自动刷新(I)" : "打开文件时，自动刷新(I)", settings.isRefreshOnOpen(), 'I', this);
		autoRefreshOnOpenCheck.added(panel, x, y);
		addKey(autoRefreshOnOpenCheck, 'I');
		// Indented 10 px under auto-refresh-on-open, because bindControlState and itemStateChanged
		// enable it only while that box is checked.
		x += 10;
		y += 20;
		deleteExternalDataCheck = new ECheckBox("保存文件之前删除外部数据(D)", settings.isDeleteBeforeSave(), 'D', this);
		deleteExternalDataCheck.added(panel, x, y);
		addKey(deleteExternalDataCheck, 'D');

		y += 20;
		// In mode 1 everything in this block is skipped, and the format check boxes and
		// formatLabel stay null.
		if (dialogMode != 1) {
			d = x = 0;
			formatLabel = new ELabel("数据格式及布局");
			formatLabel.added(panel, x, y);

			d += formatLabel.getPreferredSize().width;

			y += 10;
			formatSeparator = new JSeparator();
			EBeanUtilities.added(formatSeparator, panel, d, y, optionWidth - formatLabel.getPreferredSize().width,
					formatSeparator.getPreferredSize().height);

			x = 10;
			y += 10;
			includeFieldNamesCheck = new ECheckBox("包含字段名(E)", settings.isIncludeFieldNames(), 'E', this);
			includeFieldNamesCheck.added(panel, x, y);
			addKey(includeFieldNamesCheck, 'E');

			x += dim;
			keepSortCheck = new ECheckBox("保留列排序/筛选/布局(L)", settings.isKeepSort(), 'L', this);
			keepSortCheck.added(panel, x, y);
			addKey(keepSortCheck, 'L');

			x = 10;
			y += 20;
			includeRowNumbersCheck = new ECheckBox("包含行号(U)", settings.isIncludeRowNumbers(), 'U', this);
			includeRowNumbersCheck.added(panel, x, y);
			addKey(includeRowNumbersCheck, 'U');

			x += dim;
			keepFormatCheck = new ECheckBox("保留单元格格式(S)", settings.isKeepFormat(), 'S', this);
			keepFormatCheck.added(panel, x, y);
			addKey(keepFormatCheck, 'S');

			x = 10;
			y += 20;
			adjustWidthCheck = new ECheckBox("调整列宽(A)", settings.isAdjustWidth(), 'A', this);
			adjustWidthCheck.added(panel, x, y);
			addKey(adjustWidthCheck, 'A');
			addKey(radio3, 'O');

			y += 20;
			rowCountLabel = new ELabel("数据区域中的行数是否随刷新而改变:");
			rowCountLabel.added(panel, x, y);

			x += 10;
			y += 20;
			radio1.added(panel, x, y);

			y += 20;
			radio2.added(panel, x, y);

			y += 20;
			radio3.added(panel, x, y);

			new EButtonGroup(new ERadioButton[] { radio1, radio2, radio3 }, this, null);

			// 1: 插入单元格，2: 插入整行，3: 覆盖原单元格
			if (settings.getDataOption() == 1) {

				radio1.setSelected(true);

			}
			else if (settings.getDataOption() == 2) {

				radio2.setSelected(true);
			}
			else if (settings.getDataOption() == 3) {

				radio3.setSelected(true);
			}

			y += 20;
		}

		// With optionWidth 430, Cancel sits at x = 356 and OK at x = 275, 81 px to its left; the
		// dialog height is the button row's y plus 22.
		y += 8;
		cancel = new EButton("取消");
		cancel.added(panel, optionWidth - 74, y, this);

		ok = new EButton("确定");
		ok.added(panel, optionWidth - 81 - 74, y, this);

		dialogHeight = y + 22;
	}

	/**
	 * The enabled states are recorded here before anything is disabled, so these are the states
	 * that updateEnableState restores.
	 */
	private void bindControlState() {

		savePasswordEnabled = savePasswordCheck.isEnabled();

		backgroundRefreshEnabled = backgroundRefreshCheck.isEnabled();
		refreshIntervalEnabled = refreshIntervalCheck.isEnabled();
		refreshMinutesEnabled = refreshIntervalCheck.isSelected();
		refreshMinutesSpinner.setEnabled(refreshMinutesEnabled);
		minutesLabel.setEnabled(refreshMinutesEnabled);
		autoRefreshEnabled = autoRefreshOnOpenCheck.isEnabled();
		// Delete-before-save is usable only while auto refresh on open is checked, the same rule
		// itemStateChanged applies later.
		deleteExternalDataEnabled = autoRefreshOnOpenCheck.isSelected();
		deleteExternalDataCheck.setEnabled(deleteExternalDataEnabled);

		if (dialogMode != 1) {
			includeFieldNamesEnabled = includeFieldNamesCheck.isEnabled();
			keepSortEnabled = keepSortCheck.isEnabled();
			includeRowNumbersEnabled = includeRowNumbersCheck.isEnabled();
			keepFormatEnabled = keepFormatCheck.isEnabled();
			adjustWidthEnabled = adjustWidthCheck.isEnabled();

			// Mode 2 forces save password off, include field names on, and row numbers and keep
			// sort off, all disabled.
			if (dialogMode == 2) {

				savePasswordCheck.setSelected(false);
				savePasswordCheck.setEnabled(false);

				includeFieldNamesCheck.setSelected(true);
				includeFieldNamesCheck.setEnabled(false);

				includeRowNumbersCheck.setSelected(false);
				includeRowNumbersCheck.setEnabled(false);

				keepSortCheck.setSelected(false);
				keepSortCheck.setEnabled(false);
			}
		}

		// When save query starts unchecked and fixedMode is false, this already shows the
		// confirmation message while the dialog is being built.
		updateEnableState();

		// Attached after the initial state is set up.
		autoRefreshOnOpenCheck.addItemListener(this);
		refreshIntervalCheck.addItemListener(this);
		saveQueryCheck.addActionListener(this);
		ok.addActionListener(this);
	}

	public void setNameFieldEnabled(boolean b) {

		nameField.setEnabled(b);
	}

	/**
	 * 处理对话框按钮动作事件。
	 * 
	 * @param e
	 *            指定的动作事件。
	 */
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source == saveQueryCheck) {
			updateEnableState();
		}
		else if (source == ok) {

			// Any non-zero spinner error blocks OK and returns focus to the spinner; error type 2
			// shows one message and every other type shows the other.
			if (refreshMinutesSpinner.getErrorType() != 0) {

				MessageBox.show(refreshMinutesSpinner.getErrorType() == 2 ? "w10085" : "w10326");

				refreshMinutesSpinner.requestFocus();
				return;
			}

			Workbook workbook = sheet.getWorkbook();
			// With save query unchecked and an item found, the range's data is filtered out and
			// the dialog closes without writing any settings. If no item is found, control falls
			// through to the normal save.
			if (!saveQueryCheck.isSelected()) {

				if (query == null) {

					query = CellFilters.itemAtCursor(workbook, sheet);
				}

				if (query != null) {

					int[] area = query.getArea();
					// Filtering is switched off around filterOutRange and back on before the
					// status is recomputed for the active cell.
					CellFilters.setEnabled(false);
					CellFilters.filterOutRange(workbook, sheet, area[1], area[0], area[3], area[2]);
					CellFilters.setEnabled(true);
					CellFilters.updateStatus(workbook, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
					workbook.refreshView();
					
					close();
					return;
				}
			}

			// The spinner value is truncated to a whole number of minutes.
			int minutes = (int) refreshMinutesSpinner.getValue();

			String name = nameField.getText();
			if (saveQueryCheck.isSelected()) {

				if (name.length() == 0 || name.trim().length() == 0) {

					MessageBox.showFor(this, "w10118");
					nameField.requestFocus();
					return;
				}
				// The name must parse as a QualifiedRef once spaces become underscores, so "my
				// query" is tested as "my_query". The settings still receive the text with its
				// spaces.
				try {

					new QualifiedRef(name.replaceAll(" ", "_"));
				}
				catch (Exception e1) {

					MessageBox.show("w10118");

					nameField.requestFocus();
					return;
				}
			}

			settings.setName(nameField.getText());
			settings.setSaveQuery(saveQueryCheck.isSelected());
			settings.setSavePassword(savePasswordCheck.isSelected());
			settings.setBackgroundRefresh(backgroundRefreshCheck.isSelected());
			settings.setRefreshPeriodically(refreshIntervalCheck.isSelected());
			settings.setRefreshMinutes(minutes);
			settings.setRefreshOnOpen(autoRefreshOnOpenCheck.isSelected());
			settings.setDeleteBeforeSave(deleteExternalDataCheck.isSelected());
			// The format check boxes exist only when dialogMode is not 1.
			if (dialogMode != 1) {
				settings.setIncludeFieldNames(includeFieldNamesCheck.isSelected());
				settings.setKeepSort(keepSortCheck.isSelected());
				settings.setIncludeRowNumbers(includeRowNumbersCheck.isSelected());
				settings.setKeepFormat(keepFormatCheck.isSelected());
				settings.setAdjustWidth(adjustWidthCheck.isSelected());
			}

			if (radio1.isSelected()) {

				settings.setDataOption(1);
			}
			else if (radio2.isSelected()) {

				settings.setDataOption(2);
			}
			else if (radio3.isSelected()) {

				settings.setDataOption(3);
			}

			// This lookup also covers the save-query path, where the earlier lookup did not run.
			if (query == null) {

				query = CellFilters.itemAtCursor(workbook, sheet);
			}

			if (query != null) {

				// The minutes are always passed; the flag records whether periodic refresh is on.
				if (refreshIntervalCheck.isSelected()) {

					query.setRefreshInterval(minutes, true);
				}
				else {
					query.setRefreshInterval(minutes, false);
				}

				query.apply(workbook, sheet.getSheetId());
			}
			this.close();
			
			workbook.refreshView();
		}
	}

	/**
	 * Checked: every option goes back to its remembered enabled state. Unchecked: each option's
	 * current enabled state is stored in its flag just before it is disabled, so re-checking
	 * restores exactly what was usable.
	 */
	private void updateEnableState() {

		if (saveQueryCheck.isSelected()) {

			nameField.setEnabled(true);
			savePasswordCheck.setEnabled(savePasswordEnabled);
			backgroundRefreshCheck.setEnabled(backgroundRefreshEnabled);
			refreshIntervalCheck.setEnabled(refreshIntervalEnabled);
			refreshMinutesSpinner.setEnabled(refreshMinutesEnabled);
			minutesLabel.setEnabled(refreshMinutesEnabled);
			autoRefreshOnOpenCheck.setEnabled(autoRefreshEnabled);
			deleteExternalDataCheck.setEnabled(deleteExternalDataEnabled);

			if (dialogMode != 1) {

				includeFieldNamesCheck.setEnabled(includeFieldNamesEnabled);
				keepSortCheck.setEnabled(keepSortEnabled);
				includeRowNumbersCheck.setEnabled(includeRowNumbersEnabled);
				keepFormatCheck.setEnabled(keepFormatEnabled);
				adjustWidthCheck.setEnabled(adjustWidthEnabled);
			}

			radio1.setEnabled(true);
			radio2.setEnabled(true);
			radio3.setEnabled(true);
		}
		else {
			// Only the non-fixed path asks the user. The fixed path also leaves include field
			// names, include row numbers and the radios as they are.
			if (!fixedMode) {

				// 提示框返回 2 时恢复选中保存查询定义
				if (MessageBox.show("w20164") == 2) {

					saveQueryCheck.setSelected(true);
					// The mode-2 locks are applied here because the return below skips the block
					// at the end of the method.
					if (dialogMode == 2) {

						savePasswordCheck.setSelected(false);
						savePasswordCheck.setEnabled(false);

						includeFieldNamesCheck.setSelected(true);
						includeFieldNamesCheck.setEnabled(false);

						includeRowNumbersCheck.setSelected(false);
						includeRowNumbersCheck.setEnabled(false);

						keepSortCheck.setSelected(false);
						keepSortCheck.setEnabled(false);
					}
					return;
				}

				nameField.setEnabled(false);

				savePasswordEnabled = savePasswordCheck.isEnabled();
				savePasswordCheck.setEnabled(false);
				backgroundRefreshEnabled = backgroundRefreshCheck.isEnabled();
				backgroundRefreshCheck.setEnabled(false);
				refreshIntervalEnabled = refreshIntervalCheck.isEnabled();
				refreshIntervalCheck.setEnabled(false);
				refreshMinutesEnabled = refreshMinutesSpinner.isEnabled();
				refreshMinutesSpinner.setEnabled(false);
				minutesLabel.setEnabled(false);
				autoRefreshEnabled = autoRefreshOnOpenCheck.isEnabled();
				autoRefreshOnOpenCheck.setEnabled(false);

				deleteExternalDataEnabled = deleteExternalDataCheck.isEnabled();
				deleteExternalDataCheck.setEnabled(false);

				if (dialogMode != 1) {
					includeFieldNamesEnabled = includeFieldNamesCheck.isEnabled();
					includeFieldNamesCheck.setEnabled(false);
					keepSortEnabled = keepSortCheck.isEnabled();
					keepSortCheck.setEnabled(false);
					includeRowNumbersEnabled = includeRowNumbersCheck.isEnabled();
					includeRowNumbersCheck.setEnabled(false);
					keepFormatEnabled = keepFormatCheck.isEnabled();
					keepFormatCheck.setEnabled(false);
					adjustWidthEnabled = adjustWidthCheck.isEnabled();
					adjustWidthCheck.setEnabled(false);
				}
				radio1.setEnabled(false);
				radio2.setEnabled(false);
				radio3.setEnabled(false);
			}
			else {
				nameField.setEnabled(false);

				savePasswordEnabled = savePasswordCheck.isEnabled();
				savePasswordCheck.setEnabled(false);

				backgroundRefreshEnabled = backgroundRefreshCheck.isEnabled();
				backgroundRefreshCheck.setEnabled(false);

				refreshIntervalEnabled = refreshIntervalCheck.isEnabled();
				refreshIntervalCheck.setEnabled(false);

				refreshMinutesEnabled = refreshMinutesSpinner.isEnabled();
				refreshMinutesSpinner.setEnabled(false);
				minutesLabel.setEnabled(false);

				autoRefreshEnabled = autoRefreshOnOpenCheck.isEnabled();
				autoRefreshOnOpenCheck.setEnabled(false);

				deleteExternalDataEnabled = deleteExternalDataCheck.isEnabled();
				deleteExternalDataCheck.setEnabled(false);

				if (dialogMode != 1) {
					keepSortEnabled = keepSortCheck.isEnabled();
					keepSortCheck.setEnabled(false);

					keepFormatEnabled = keepFormatCheck.isEnabled();
					keepFormatCheck.setEnabled(false);

					adjustWidthEnabled = adjustWidthCheck.isEnabled();
					adjustWidthCheck.setEnabled(false);
				}

			}
		}

		// Needed because the flags were recorded in bindControlState before the mode-2 locks, so
		// restoring from them would otherwise re-enable these four boxes.
		if (dialogMode == 2) {

			savePasswordCheck.setSelected(false);
			savePasswordCheck.setEnabled(false);

			includeFieldNamesCheck.setSelected(true);
			includeFieldNamesCheck.setEnabled(false);

			includeRowNumbersCheck.setSelected(false);
			includeRowNumbersCheck.setEnabled(false);

			keepSortCheck.setSelected(false);
			keepSortCheck.setEnabled(false);
		}

		saveQueryCheck.requestFocus();
	}

	/**
	 * Keeps delete-before-save tied to auto-refresh-on-open, and the spinner and minutes label
	 * tied to the refresh-interval box. Focus moves to the spinner when it becomes enabled,
	 * otherwise it goes back to the box that changed.
	 */
	public void itemStateChanged(ItemEvent e) {

		Object source = e.getSource();
		if (source == autoRefreshOnOpenCheck) {

			deleteExternalDataCheck.setEnabled(autoRefreshOnOpenCheck.isSelected());
			autoRefreshOnOpenCheck.requestFocus();
		}
		else if (source == refreshIntervalCheck) {

			boolean b = refreshIntervalCheck.isSelected();
			refreshMinutesSpinner.setEnabled(b);
			minutesLabel.setEnabled(b);
			if (b) {

				refreshMinutesSpinner.requestFocus();
				return;
			}

			refreshIntervalCheck.requestFocus();
		}
	}

    /**
     * With editable false the dialog only shows the range's properties: its check boxes, text
     * fields and lists are disabled.
     */
    public void setEditable(boolean editable) {
        // Walks the whole content pane; the *Enabled flags are not touched.
        setInputsEnabled(getContentPane(), editable);
    }

    /**
     * A matched control is switched and not descended into; any other container, such as a panel,
     * is searched recursively. Check boxes and radio buttons are matched because they are
     * JToggleButton subclasses.
     */
    private static void setInputsEnabled(java.awt.Container container, boolean enabled) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof javax.swing.JToggleButton || c instanceof javax.swing.text.JTextComponent
                    || c instanceof javax.swing.JComboBox || c instanceof javax.swing.JSpinner) {
                c.setEnabled(enabled);
            } else if (c instanceof java.awt.Container) {
                setInputsEnabled((java.awt.Container) c, enabled);
            }
        }
    }
}
