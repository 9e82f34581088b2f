/*
 * Modal dialog with three tabs (settings, input message, error alert) that edits one
 * DataValidation and writes it over each selected range of the active sheet. The constructor
 * records the active cell and the selection, initValidation picks the range's validation or a
 * fresh one, and initComponents builds the tabs and buttons. OK runs each panel's check, then
 * validateAndApply copies panel values into validation and evaluates the bounds. It then writes or
 * removes validation per range inside one undo record, with automatic calculation off. Clear All
 * resets the panels, and the apply-all box switches between matching cells and the original
 * selection.
 */
package app.sheet.validation;

import app.formula2.ReferenceInput;
import app.input.SheetView;
import app.overlay.CellRangeHelper;
import app.print.action.FormatUndoAction;
import app.sheet.edit.DataValidation;
import app.sheet.edit.ValidationRange;
import app.sheet.formula.FormulaEvaluator;
import app.ss.util.EmbedSSUtil;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.sheet.PivotContainer;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * 数据有效性对话框
 * 单元格数据有效性设置的模态对话框
 */
public class ValidityDialog extends EDialog implements ActionListener {
    // 属性页
    private ValidationPanel settingsPanel;
    private InputPanel inputPanel;
    private ErrorAlertPanel errorPanel;
    private ETabbedPane tabbedPane;

    // 按钮
    private EButton clearAllButton; // 全部清除(R)

    // 数据模型
    DataValidation validation; // 正在编辑的数据有效性
    /**
     * Set from the constructor argument and used to build ValidationPanel and fresh validations;
     * validateAndApply works on the workbook's active sheet through a local of the same name
     * instead.
     */
    private SheetModel sheet;
    private SheetView view;
    /**
     * Captured at construction and written back by restoreSelection when the apply-all box is
     * cleared.
     */
    private Vector originalSelection; // 原始选区

    // 上下文
    int sheetId;
    /**
     * sheetId and sheetKey hold the workbook's active row and column at construction. They anchor
     * the search for matching cells, the active cell restored after selection changes, and the
     * origin used when evaluating bounds.
     */
    int sheetKey;
    int targetColumn;
    int targetRow;
    int column;
    /**
     * Set from existingRange.getTop() and getLeft(), or -1 each for a new validation;
     * validateAndApply passes them to matches.
     */
    int row;

    // 静态状态
    private static int selectedTab = 0; // 上次选中的页索引
    /**
     * Both fields are static, so the last tab and the dialog size carry over to the next dialog
     * opened in the same process.
     */
    private static int savedSize; // 保存的对话框尺寸

    // 公式结果（用于公式验证回调）
    Object formulaResult;

    /**
     * 构造函数
     * @param frame 父窗口
     * @param view 表格视图
     * @param existingRange 已有的数据有效性（可为 null）
     * @param targetColumn 目标列
     * @param targetRow 目标行
     * @param sheet 工作表
     */
    public ValidityDialog(Frame frame, SheetView view,
                          ValidationRange existingRange,
                          int targetColumn, int targetRow,
                          SheetModel sheet) {
        // Modal, so the caller's thread waits until the dialog is closed.
        super(frame, true);
        setTitle("数据有效性");
        // The selection is captured before anything can change it, so restoreSelection has the
        // original to return to.
        this.originalSelection = sheet.getSelectedRanges();
        this.view = view;
        dialogFlag = 8;

        // 获取工作簿当前活动单元格位置
        this.sheetId = this.view.getWorkbook().getActiveRow();
        this.sheetKey = this.view.getWorkbook().getActiveColumn();

        // initValidation must run first: it sets the sheet field that initComponents passes to
        // ValidationPanel.
        initValidation(existingRange, targetColumn, targetRow, sheet);
        initComponents();
    }

    /**
     * 初始化验证对象
     * 使用已有范围的验证或新建 DataValidation
     */
    private void initValidation(ValidationRange existingRange,
                                int targetColumn, int targetRow,
                                SheetModel sheet) {
        if (existingRange != null) {
            // 使用已有验证
            validation = existingRange.getValidation();
            column = existingRange.getTop();
            row = existingRange.getLeft();
        } else {
            // 新建验证
            validation = new DataValidation(sheet.getWorkbook());
            // -1 marks that no existing range supplied the validation.
            column = -1;
            row = -1;
        }
        this.sheet = sheet;
        this.targetColumn = targetColumn;
        this.targetRow = targetRow;
    }

    /**
     * 初始化对话框组件
     */
    private void initComponents() {
        // 初始化属性页容器
        tabbedPane = new ETabbedPane();
        // Fixed pixel layout: the tabs fill 387 by 257, the buttons sit at y 264, and 387 by 286
        // is the size given to init.
        tabbedPane.setBounds(0, 0, 387, 257);

        // 创建三个子面板
        settingsPanel = new ValidationPanel(sheet);
        settingsPanel.setOpaque(false);
        inputPanel = new InputPanel();
        inputPanel.setOpaque(false);
        errorPanel = new ErrorAlertPanel();
        errorPanel.setOpaque(false);

        // 添加属性页
        tabbedPane.add("设置", settingsPanel);
        tabbedPane.add("输入信息", inputPanel);
        tabbedPane.add("出错警告", errorPanel);

        panel.add(tabbedPane);

        // 全部清除按钮
        int textWidth = getFontMetrics(UIConstants.FONT)
                .stringWidth("全部清除(R)") + 20;
        // Text width plus 20 pixels of padding, but never narrower than 74.
        int clearWidth = Math.max(textWidth, 74);
        clearAllButton = new EButton("全部清除(R)", 'R',
                panel, 0, 264, clearWidth, this);
        clearAllButton.addActionListener(this);

        // 确定按钮
        ok = new EButton("确定");
        // The OK button registers this dialog as its listener, so its clicks arrive at
        // actionPerformed.
        ok.added(panel, 232, 264, this);
        ok.addActionListener(this);

        // 取消按钮
        cancel = new EButton("取消");
        cancel.added(panel, 313, 264, this);

        // 初始化对话框大小
        savedSize = init(savedSize, 387, 286);

        // 设置初始选中页
        tabbedPane.setSelectedIndex(selectedTab);
    }

    /**
     * 处理按钮事件
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Checks run in tab order: settings, input, error. The first failure stops the chain and
        // keeps the dialog open, as does a false result from validateAndApply.
        if (source == ok) {
            // "确定"按钮处理
            // 验证各页输入
            if (!settingsPanel.validateInput()) {
                return;
            }
            if (!inputPanel.validateInput()) {
                return;
            }
            if (!errorPanel.validateInput()) {
                return;
            }

            // 应用验证
            if (!validateAndApply()) {
                return;
            }

            // 关闭并刷新
            close();
            // Hints are refreshed only after the dialog has closed.
            CellValidator.updateHint(view);

        } else if (source == clearAllButton) {
            // "全部清除"按钮：重置所有属性页到默认值
            if (settingsPanel.typeCombo != null) {
                // A panel is reset only if its controls exist; validateAndApply uses the same
                // non-null checks before saving each panel.
                settingsPanel.resetControls();
            }
            if (inputPanel.showMessageCheck != null) {
                inputPanel.resetToDefaults();
            }
            if (errorPanel.enableCheck != null) {
                errorPanel.resetToDefaults();
            }
            // 重置验证对象
            validation = new DataValidation(sheet.getWorkbook());
            // validation has just been replaced by a fresh object, so any earlier edits are
            // discarded; focus returns to the Clear All button.
            clearAllButton.requestFocus();

        } else if (source == settingsPanel.applyAllCheck) {
            // "应用于所有相同设置的单元格"复选框
            if (settingsPanel.applyAllCheck.isSelected()) {
                // Checking the box selects every range with an equal validation; clearing it puts
                // back the selection captured at construction.
                selectMatchingCells();
            } else {
                restoreSelection();
            }
        }
    }

    /**
     * 选择所有具有相同验证的单元格
     */
    private void selectMatchingCells() {
        // 获取当前单元格的验证
        DataValidation current = CellRangeHelper.getFormattedCell(sheet, sheetId, sheetKey, false);
        // If the anchor cell has no validation, the selection is left as it is.
        if (current == null) {
            return;
        }

        // 查找所有匹配的单元格
        Vector ranges = new Vector();
        Vector vrList = sheet.getValidationRanges();
        int count = vrList.size();
        // Read right after getFormattedCell from static fields of CellRangeHelper, and passed to
        // matches together with each range's top-left corner.
        int offsetRow = CellRangeHelper.lastOffsetRow;
        int offsetCol = CellRangeHelper.lastOffsetCol;

        for (int i = 0; i < count; i++) {
            ValidationRange vr = (ValidationRange) vrList.elementAt(i);
            DataValidation v = vr.getValidation();
            if (current.matches(v, offsetRow, offsetCol,
                    vr.getTop(), vr.getLeft(), false)) {
                // Ends are inclusive: a range with top 2 and height 3 covers rows 2 to 4.
                CellRange range = new CellRange(
                        vr.getTop(), vr.getLeft(),
                        vr.getTop() + vr.getHeight() - 1,
                        vr.getLeft() + vr.getWidth() - 1);
                ranges.addElement(range);
            }
        }

        // 设置选择并恢复活动单元格
        view.getSheetModel().setSelectedRanges(ranges, true);
        // After the selection changes, the active cell is set back to the anchor.
        view.getSheetModel().setActiveCell(sheetId, sheetKey);
    }

    /**
     * 恢复原始选区
     */
    private void restoreSelection() {
        Vector restored = new Vector();
        int last = originalSelection.size() - 1;
        // The stored ranges are copied in reverse, so [A, B, C] is restored as [C, B, A].
        for (int i = last; i >= 0; i--) {
            restored.addElement(originalSelection.elementAt(i));
        }
        view.getSheetModel().setSelectedRanges(restored, true);
        view.getSheetModel().setActiveCell(sheetId, sheetKey);
    }

    /**
     * 验证并应用数据有效性设置
     * 包含撤销记录和各种类型的验证逻辑
     */
    private boolean validateAndApply() {
        Workbook workbook = view.getWorkbook();
        // A read-only workbook shows a notice and returns false before any value is read or
        // written, so the dialog stays open.
        if (workbook.isReadOnly()) {
            MessageBox.showNotice("w11392");
            return false;
        }

        // Ranges are read from and written to the workbook's active sheet.
        SheetModel sheet = workbook.getActiveSheet();
        boolean beginFormulaMin = false; // 最小值是否为公式
        boolean beginFormulaMax = false; // 最大值是否为公式
        // Both texts stay empty when the settings panel has no controls; then neither bound counts
        // as a formula.
        String startRangeText = "";
        String endRangeText = "";

        if (settingsPanel.typeCombo != null) {
            // 验证条件设置中的范围公式和数字
            saveSettings();
            // Text that does not start with '=' is a constant. Text that does is only flagged here
            // and evaluated per range later by evaluateFormula.
            startRangeText = settingsPanel.getStartRange().getText();

            // 检查最小值是否以 '=' 开头（公式）
            if (startRangeText.length() == 0 || startRangeText.charAt(0) != '=') {
                // Allow type 3 keeps the trimmed text as the minimum. Other types evaluate the
                // text at the anchor, and a null result or any exception makes the method return
                // false.
                try {
                    if (validation.getAllowType() == 3) {
                        // 类型 3 直接保存去除首尾空白的文本
                        validation.setMinimum(startRangeText.trim());
                    } else {
                        // 其他类型计算值
                        Object result = FormulaEvaluator.instance.evaluateRaw(
                                startRangeText, sheet, sheetId, this.sheetKey);
                        if (result == null) {
                            return false;
                        }
                        // 仅在范围可见时设置最小值
                        if (settingsPanel.getStartRange().isVisible()) {
                            // When the start field is hidden, null is stored instead of the
                            // evaluated result.
                            validation.setMinimum(result);
                        } else {
                            validation.setMinimum(null);
                        }
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else {
                beginFormulaMin = true;
            }

            // 检查最大值
            endRangeText = settingsPanel.getEndRange().getText();
            // The maximum follows the same split, but with no type 3 case, and a null result is
            // stored rather than ending the method.
            if (endRangeText.length() == 0 || endRangeText.charAt(0) != '=') {
                try {
                    Object result = FormulaEvaluator.instance.evaluateRaw(
                            endRangeText, sheet, sheetId, this.sheetKey);
                    if (settingsPanel.getEndRange().isVisible()) {
                        validation.setMaximum(result);
                    } else {
                        validation.setMaximum(null);
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else {
                beginFormulaMax = true;
            }
        }

        // 保存其他页的选项
        if (inputPanel.showMessageCheck != null) {
            // The other tabs' options are copied into validation before the loop, so every range
            // written below carries them.
            saveInputOptions();
        }
        if (errorPanel.enableCheck != null) {
            saveErrorOptions();
        }

        // 记录所有选定单元格数据，用于撤销
        Vector ranges = sheet.getSelectedRanges();
        // The undo recorder for the active sheet is created before any range is changed.
        emo.doors.undo.ChangeList undoRecorder = new RegionData(
                view, workbook, sheet, ((PivotContainer) sheet).sheetIndex, false);

        Workbook sheetBook = sheet.getWorkbook();
        // Automatic calculation is off while ranges are written. The finally block restores the
        // earlier setting on every exit, including a formula bound that fails inside the loop.
        boolean autoCalcWasOn = sheetBook.isAutoCalc();
        sheetBook.setAutoCalc(false);
        // Becomes false when a formula bound fails on a range after the first. Ranges written
        // before it stay written and are still recorded for undo.
        boolean allApplied = true;

        try {
            // 添加格式撤销
            undoRecorder.addEdit(new FormatUndoAction(sheet, sheet.getValidationRanges(), 0));

            // 创建空的有效性对象用于比较
            DataValidation emptyValidation = new DataValidation(workbook);

            // For each selected range, a validation that differs from a blank default is cloned,
            // gets its formula bounds evaluated for that range, and is written. One equal to the
            // default removes validation from the range instead.
            for (int r = 0; r < ranges.size(); r++) {
                CellRange range = (CellRange) ranges.elementAt(r);
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                // Sizes are end minus start plus one: rows 2 to 4 give a height of 3.
                int endCol = range.getEndColumn();

                // The comparison uses column and row from initValidation, with zero offsets.
                if (!validation.matches(emptyValidation, column, this.row, 0, 0, false)) {
                    // 有自定义设置
                    validation = (DataValidation) validation.clone();

                    // Formula bounds are evaluated only when the type combo exists and its index
                    // is not 0.
                    if (settingsPanel.typeCombo != null &&
                            settingsPanel.typeCombo.getSelectedIndex() != 0) {

                        // 处理最小值公式
                        if (beginFormulaMin) {
                            // Each formula is evaluated at the range's top-left cell and shifted
                            // by that cell's distance from the anchor.
                            if (!evaluateFormula(startRangeText, sheet, startRow, startCol,
                                    sheetId, this.sheetKey, true)) {
                                // Nothing is written yet for the first range, so no undo step is made.
                                if (r == 0) return false;
                                // A failure on a later range breaks out of the loop; the method
                                // still records undo, refreshes, and returns false.
                                allApplied = false;
                                break;
                            }
                        }

                        // 处理最大值公式
                        if (beginFormulaMax) {
                            if (!evaluateFormula(endRangeText, sheet, startRow, startCol,
                                    sheetId, this.sheetKey, false)) {
                                if (r == 0) return false;
                                allApplied = false;
                                break;
                            }
                        }
                    }

                    // 应用有效性设置
                    ((PivotContainer) sheet).setValidation(startRow, startCol, endRow - startRow + 1,
                            endCol - startCol + 1, validation, false);

                } else {
                    // 删除有效性
                    sheet.removeValidation(startRow, startCol,
                            endRow - startRow + 1, endCol - startCol + 1, false);
                }

                // 填充相关单元格
                CellValidator.applyAlert(workbook.getActiveSheet(), startRow, startCol,
                        settingsPanel.applyAllCheck == null ? false : settingsPanel.applyAllCheck.isSelected(),
                        validation);
            }

        } finally {
            sheetBook.setAutoCalc(autoCalcWasOn);
        }

        // 结束变更列表并写入嵌入单元格
        undoRecorder.end();
        // The undo list is ended before being handed to EmbedSSUtil together with its label.
        EmbedSSUtil.embedCell(undoRecorder, workbook, "设置单元格有效性");

        // 标记工作簿已修改
        workbook.markModified();

        // 更新视图并刷新
        CellValidator.updateDropdown(view, workbook, sheet, ((PivotContainer) sheet).circleInvalid, false);
        view.repaint();

        // true closes the dialog; false keeps it open even though earlier ranges may already hold
        // the new validation.
        return allApplied;
    }

    /**
     * 保存"设置"页的允许、数值条件和其他选项
     */
    private void saveSettings() {
        // Combo indexes are stored as they are, so each combo's item order must match the
        // validation's numbering.
        validation.setAllowType(settingsPanel.typeCombo.getSelectedIndex());
        validation.setDataOperator(settingsPanel.compareCombo.getSelectedIndex());
        validation.setIgnoreBlank(settingsPanel.ignoreBlankCheck.isSelected());
        validation.setDropDown(settingsPanel.showDropdownCheck.isSelected());
    }

    /**
     * 计算公式并设置最小值或最大值
     * @param input 公式字符串
     * @param sheet 表格模型
     * @param startRow 起始行
     * @param startCol 起始列
     * @param originRow 原始行（用于相对引用计算）
     * @param originCol 原始列
     * @param isMinimum true=设置最小值，false=设置最大值
     * @return true=成功，false=失败
     */
    private boolean evaluateFormula(String input, SheetModel sheet,
                                    int startRow, int startCol,
                                    int originRow, int originCol,
                                    boolean isMinimum) {
        // 计算公式
        formulaResult = ReferenceInput.evaluateAt(sheet, startRow, startCol, input);
        // result is null only when formulaResult is null, and that case is tested first below, so
        // equals is never called on null.
        String result = formulaResult == null ? null : formulaResult.toString();

        // 检查结果是否有效
        if (formulaResult == null || !(formulaResult instanceof Formula) ||
                result.equals("*REF!") || result.equals("*NUM!") ||
                result.equals("*NAME?") || result.equals("*NULL!") ||
                result.equals("*N/A") || result.equals("*DIV/0!") ||
                (result.equals("*VALUE!") && validation.getAllowType() != 3)) {
            // 公式无效
            MessageBox.showError(this, "w50015", input);
            // Either bound failing moves focus to the start-range editor.
            settingsPanel.getStartRange().editor.requestFocus();
            return false;
        }

        // 调整相对引用
        int rowOffset = startRow - originRow;
        // Offsets run from the anchor to the range's top-left: with anchor row 5 and a range
        // starting at row 8 in the same column, the row offset is 3 and the column offset 0.
        int colOffset = startCol - originCol;
        formulaResult = CellRangeHelper.shiftRichText(sheet, (Formula) formulaResult,
                originRow, originCol, rowOffset, colOffset);

        // 再次检查调整后的结果
        result = formulaResult.toString();
        // The shifted formula is checked against the same error texts; a failure here is reported
        // as w10117 through the settings panel.
        if (result.equals("*REF!") || result.equals("*NUM!") ||
                result.equals("*NAME?") || result.equals("*NULL!") ||
                result.equals("*N/A") || result.equals("*DIV/0!") ||
                (result.equals("*VALUE!") && validation.getAllowType() != 3)) {
            // 调整后无效
            settingsPanel.showError("w10117", settingsPanel.getStartRange());
            return false;
        }

        // 若公式文本的数值结果与公式值相同，则直接保存该数值
        Object value = ((Formula) formulaResult).getValue();
        // If the text after '=' evaluates to the same number as the formula's value, the plain
        // Number is stored instead of the Formula: "=5*2" gives 10 both ways, so 10 is kept.
        if (input.length() > 1 && input.charAt(0) == '=' && value instanceof Number) {
            String expr = input.substring(1);
            double exprValue = FormulaEvaluator.evaluateNumber(
                    expr, sheet);
            if (exprValue == ((Number) value).doubleValue()) {
                formulaResult = value;
            }
        }

        // 设置结果到相应属性
        if (isMinimum) {
            // The flag decides which bound receives the result; the other bound is left unchanged.
            validation.setMinimum(formulaResult);
        } else {
            validation.setMaximum(formulaResult);
        }
        return true;
    }

    /**
     * 保存"输入信息"页选项
     */
    private void saveInputOptions() {
        // The three input-message controls are copied one to one into validation.
        validation.setShowMessage(inputPanel.showMessageCheck.isSelected());
        validation.setTitle(inputPanel.titleField.getText());
        validation.setMessage(inputPanel.messageArea.getText());
    }

    /**
     * 保存"出错警告"页选项
     */
    private void saveErrorOptions() {
        // The alert style is the severity combo's index, stored without mapping.
        validation.setShowErrorAlert(errorPanel.enableCheck.isSelected());
        validation.setAlertStyle(errorPanel.severityCombo.getSelectedIndex());
        validation.setAlertTitle(errorPanel.titleField.getText());
        validation.setAlertMessage(errorPanel.messageArea.getText());
    }

    /**
     * 当切换属性页时自动验证组件状态
     */
    @Override
    protected boolean autoCheck(Component comp) {
        // Only the panel passed in is checked; any other component goes straight to the inherited
        // check.
        if (comp != null) {
            if (comp == settingsPanel) {
                if (!settingsPanel.validateInput()) return false;
            } else if (comp == inputPanel) {
                if (!inputPanel.validateInput()) return false;
            } else if (comp == errorPanel) {
                if (!errorPanel.validateInput()) return false;
            }
        }
        // A panel that passes its own check must also pass the inherited one.
        return super.autoCheck(comp);
    }

    /**
     * 对话框关闭前的清理操作
     * 保存当前选中的页索引
     */
    @Override
    protected void extraAction() {
        // 将当前选中的页索引保存到静态变量
        selectedTab = tabbedPane.getSelectedIndex();

        // 清理数据引用
        validation = null;
        // The tab index has already been stored by this point, because tabbedPane is among the
        // references cleared here.
        view = null;
        sheet = null;
        originalSelection = null;
        clearAllButton = null;
        settingsPanel = null;
        inputPanel = null;
        errorPanel = null;
        tabbedPane = null;
    }
}
