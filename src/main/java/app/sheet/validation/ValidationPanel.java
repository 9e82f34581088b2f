/*
 * Builds and checks the criteria part of a data-validity dialog: a type combo whose index 0 to 7
 * picks the validator, a comparison combo, start and end range fields and three checkboxes, all
 * placed at fixed pixel positions. initComponents must run first, because it creates every control
 * and loads the dialog's stored validation into them; after that, each combo change calls
 * updateControlState, which enables, shows and relabels the fields for the chosen type and
 * comparison. validateInput checks the panel's own fields and, on success, writes the entries back
 * in normalized form, while validateByType checks a type, an operator and strings passed in, and
 * only reports errors. Both paths use the currentValue and currentText fields as scratch: an
 * evaluation step fills currentValue, checkCellReference or checkValueNotError then derives
 * currentText, and later steps read both, so that call order must hold. Each error shown through
 * MessageBox also makes its method return false.
 */
package app.sheet.validation;

import app.model.sheet.Formula;
import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;
import app.ref.CellRef;
import app.formula2.ReferenceInput;
import app.sheet.edit.DataValidation;
import app.overlay.CellRangeHelper;
import app.formula.FormulaCalculator;
import app.formula.FormulaWriter;
import app.sheet.formula.FormulaEvaluator;
import app.ss.util.CellRefParser;
import app.ss.util.IntKeys;
import app.util.format.DateFormatter;
import app.util.format.NumberFormatter;
import app.common.number.NumberParser;
import app.util.format.TimeFormatter;

import emo.doors.address.CellAddress;
import emo.doors.value.CellValue;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Registers itself as the item listener of both of its own combos, so any selection change in
 * either combo re-runs updateControlState with both current indices.
 */
public class ValidationPanel extends EPanel implements ItemListener {
    /**
     * Sheet that supplies the sheet view, book, locale and edit position used when evaluating and
     * formatting entries.
     */
    private Sheet host;
    private ELabel startLabel;
    private ELabel endLabel;
    /**
     * Row and column of the sheet view's current cell, read once in the constructor; every formula
     * the panel parses or writes back is taken relative to this cell, so later cursor moves do not
     * affect it.
     */
    private int rowLimit;
    private int colLimit;
    /**
     * Scratch result of the latest evaluation; each parse or evaluate step overwrites it, so a
     * validator saves it before it evaluates the end field.
     */
    private Object currentValue;
    /**
     * Text form of currentValue, set by checkCellReference, checkValueNotError or a format call,
     * and read by the next parse step and by setRangeValue.
     */
    private String currentText;
    /**
     * Owner for every message box; it stays null until buildControls runs.
     */
    private ValidityDialog dialog;
    DateFormatter dateFormatter = new DateFormatter();
    TimeFormatter timeFormatter = new TimeFormatter();


    protected EComboBox typeCombo;
    protected ERange startRange;
    protected ERange endRange;
    protected ECheckBox ignoreBlankCheck;
    protected ECheckBox showDropdownCheck;
    protected ECheckBox applyAllCheck;
    protected EComboBox compareCombo;
    /**
     * Result texts compared against evaluated values to detect a failed or unknown-name
     * evaluation.
     */
    static final String VALUE_ERROR = "*VALUE!";
    static final String NAME_ERROR = "*NAME?";
    /**
     * Inclusive range of date serials the date validators accept, for example 2 and 2958466 both
     * pass while 1 fails.
     */
    static final float MAX_DATE_SERIAL = 2958466;
    static final float MIN_DATE_SERIAL = 2;
    /**
     * Bounds for time values: a time must lie in [ZERO, ONE), so 0.5 passes and 1.0 fails.
     */
    static final float ONE = 1;
    static final float ZERO = 0;
    private ETitle titleBar;
    /**
     * Tolerance for whole-number tests; a value counts as fractional only when it differs from its
     * rounded or truncated form by more than this.
     */
    static final double EPSILON = 1.0E-12;

    /**
     * Only stores the sheet and its current cell position; no control exists until initComponents
     * runs.
     */
    public ValidationPanel(Sheet host) {
        super(null);
        this.host = host;
        rowLimit = host.getSheetView().getCurrentRow();
        colLimit = host.getSheetView().getCurrentColumn();
    }

    @Override
    public void initComponents(EDialog dialog) {
        buildControls((ValidityDialog)dialog);
    }

    /**
     * Creates the controls in fixed order and positions inside a 387-pixel-wide title area, then
     * copies the dialog's stored validation into them; the listeners are attached before the
     * stored indices are selected.
     */
    private void buildControls(ValidityDialog dialog) {
        this.dialog = dialog;
        titleBar = new ETitle(" 有效性条件", 387);
        titleBar.added(this, 5, 5);
        // The position of each label is the type code used by every switch in this class: index 1
        // goes to validateInteger, 2 to decimal, 3 to list, 4 to date, 5 to time, 6 to text length
        // and 7 to the custom formula check.
        String[] typeLabels = {"任何值", "整数", "小数", "序列", "日期", "时间", "文本长度", "自定义"};
        typeCombo = new EComboBox(typeLabels, 148);
        typeCombo.added(this, 15, 23, new ELabel("允许(A):", 'A'), -1, dialog);
        typeCombo.addItemListener(this);
        // Comparison indices are grouped the same way throughout: 0 and 1 need a start and an end
        // value, 2 and 3 one value, 4 and 6 a lower bound and 5 and 7 an upper bound.
        String[] compareLabels = {"介于", "未介于", "等于", "不等于", "大于", "小于", "大于等于", "小于等于"};
        compareCombo = new EComboBox(compareLabels, 148);
        compareCombo.added(this, 15, 69, new ELabel("数据(D):", 'D'), -1, dialog);
        compareCombo.addItemListener(this);
        startRange = new ERange("", 222, 4115);
        startLabel = new ELabel("最小值(M):", 'M');
        startRange.added(this, 15, 115, startLabel, -1, dialog);
        endRange = new ERange(null, 222, 4115);
        endLabel = new ELabel("最大值(X):", 'X');
        endRange.added(this, 15, 161, endLabel, -1, dialog);
        // The two right-hand checkboxes share one width: the wider label plus 20 pixels, at least
        // 74, right-aligned with an 8-pixel margin; for label widths 90 and 96 the width is 116
        // and x is 387 - 116 - 8 = 263.
        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
        int width1 = fontMetrics.stringWidth(" 忽略空单元格(B) ");
        int width2 = fontMetrics.stringWidth(" 提供下拉箭头(N) ");
        int maxWidth = Math.max(width1, width2) + 20;
        int checkboxWidth = Math.max(maxWidth, 74);
        ignoreBlankCheck = new ECheckBox(" 忽略空单元格(B) ", true, 'B', dialog);
        ignoreBlankCheck.added(this, 387 - checkboxWidth - 8, 46);
        showDropdownCheck = new ECheckBox(" 提供下拉箭头(N) ", true, 'N', dialog);
        showDropdownCheck.added(this, 387 - checkboxWidth - 8, 69);
        applyAllCheck = new ECheckBox(" 对有同样设置的所有其他单元格应用这些更改(P)", false, 'P', dialog);
        applyAllCheck.added(this, 15, 207);
        applyAllCheck.addActionListener(dialog);
        // First lays out the controls as for type 0 so every field starts hidden or disabled
        // before the stored type is applied.
        updateControlState(0, 0);
        // Kept disabled here; the last statement of this method decides its final state.
        applyAllCheck.setEnabled(false);
        // The type must be selected before the two fillRangeText calls, because fillRangeText
        // chooses number, time or date formatting from typeCombo's current index.
        typeCombo.setSelectedIndex(dialog.validation.getType());
        compareCombo.setSelectedIndex(dialog.validation.getOperator());
        // Only types 1, 4 and 6 ask fillRangeText to format numeric formula results; for other
        // types such a result keeps its plain toString text.
        fillRangeText(dialog, isValidatableType(dialog.validation), startRange, dialog.validation.getFormula1());
        fillRangeText(dialog, isValidatableType(dialog.validation), endRange, dialog.validation.getFormula2());
        ignoreBlankCheck.setSelected(dialog.validation.isIgnoreBlank());
        showDropdownCheck.setSelected(dialog.validation.isInCellDropdown());
        // The apply-to-all box is enabled only when DataValidation.matches returns false for the
        // dialog's validation at the dialog's column and row.
        applyAllCheck.setEnabled(!new DataValidation(this.host.getBook()).matches(dialog.validation, 0, 0, dialog.column, dialog.row, false) && applyAllCheck != null);
    }

    /**
     * Returns true for type codes 1, 4 and 6 and false for every other code, including the unused
     * ones; it only feeds the formatNumbers flag of fillRangeText.
     */
    private boolean isValidatableType(DataValidation validation) {
        int type = validation.getType();
        switch (type) {
            case 1:
            case 4:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns a stored condition value into field text. A Formula is first moved by
     * CellRangeHelper.shiftRichText using offsets built from the dialog's sheet fields minus its
     * column and row, then written as formula text if it is still a Formula; a plain Number is
     * formatted by the selected type; anything else uses toString, and null leaves the field
     * empty. The parameter named startRange receives either range field.
     */
    private void fillRangeText(ValidityDialog dialog, boolean formatNumbers, ERange startRange, Object v) {
        String strResult = "";
        if (v != null) {
            SheetModel sheetView = this.host.getSheetView();
            if (v instanceof Formula) {
                Object object = CellRangeHelper.shiftRichText(sheetView, (Formula)v, dialog.column, dialog.row, dialog.sheetId - dialog.column, dialog.sheetKey - dialog.row);
                if (object instanceof Formula) {
                    // The formula text is written relative to the dialog's sheetId and sheetKey,
                    // the same values used to build the shift offsets above.
                    strResult = FormulaWriter.formulaText((Formula)object, sheetView, dialog.sheetId, dialog.sheetKey);
                } else if (formatNumbers && object instanceof Number) {
                    strResult = formatNumber(((Number)object).doubleValue());
                } else {
                    strResult = object.toString();
                }
            } else if (v instanceof Number) {
                switch (this.typeCombo.getSelectedIndex()) {
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                        // Types 1, 2, 6 and 7 show numbers without a zero fraction, for example
                        // 12.0 becomes "12".
                        strResult = formatNumber(((Number)v).doubleValue());
                        break;
                    case 5:
                        // Type 5 shows the stored day fraction as a 12-hour clock time, so 0.5 is
                        // rendered with the h:mm:ss AM/PM pattern.
                        strResult = formatTime(((Number)v).doubleValue());
                        break;
                    case 4:
                        // Type 4 shows a date, with a time part only when the serial has a
                        // fraction.
                        strResult = formatDateTime(((Number)v).doubleValue());
                        break;
                    default:
                        strResult = v.toString();
                        break;
                }
            } else {
                strResult = v.toString();
            }
        }
        startRange.setText(strResult);
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        updateControlState(this.typeCombo.getSelectedIndex(), this.compareCombo.getSelectedIndex());
    }

    /**
     * Restores the defaults of a fresh panel: both combos at index 0, both checkboxes ticked and
     * both range fields empty; the apply-to-all box is left as it is.
     */
    protected void resetControls() {
        this.compareCombo.setSelectedIndex(0);
        this.typeCombo.setSelectedIndex(0);
        this.ignoreBlankCheck.setSelected(true);
        this.showDropdownCheck.setSelected(true);
        if (this.startRange != null) {
            this.startRange.setText("");
        }
        if (this.endRange != null) {
            this.endRange.setText("");
        }
    }

    /**
     * Returns true when typeCombo does not exist yet or the type is 0. Otherwise the chosen
     * validator returns false on the first failing check, after showing its message, and true
     * after rewriting the fields in normalized form.
     */
    protected boolean validateInput() {
        if (this.typeCombo != null) {
            switch (this.typeCombo.getSelectedIndex()) {
                case 1:
                    return validateInteger();
                case 2:
                    return validateDecimal();
                case 3:
                    return validateList();
                case 4:
                    return validateDate();
                case 5:
                    return validateTime();
                case 6:
                    return validateTextLength();
                case 7:
                    return validateCustomFormula();
            }
        }
        return true;
    }

    /**
     * Empty text fails with w10096. Text that parses as a reference spanning more than one row or
     * column, such as A1:B2, fails with w10110. Text not starting with '=' is accepted unchanged.
     * A formula is evaluated, and error results are rejected before the field is rewritten.
     */
    private boolean validateCustomFormula() {
        String strText = this.startRange.getText();
        if (strText != null && strText.length() != 0) {
            // A leading '=' is removed only for this reference test, and the reference is resolved
            // at the sheet's edit row and column.
            CellRef cellRef = CellRefParser.parseRefAt(strText.charAt(0) == '=' ? strText.substring(1) : strText, this.host.getSheetView(), this.host.getEditRow(), this.host.getEditColumn());
            if (cellRef != null && (cellRef.startRow < cellRef.endRow || cellRef.startColumn < cellRef.endColumn)) {
                return showError("w10110", this.startRange);
            }
            // A bare TRUE or FALSE gets '=' prepended so that it is evaluated as a formula instead
            // of being accepted as literal text below.
            if (strText.equalsIgnoreCase("TRUE") || strText.equalsIgnoreCase("FALSE")) {
                strText = '=' + strText;
            }
            // Character code 61 is '=': only text that starts with it goes on to evaluation.
            if (strText.indexOf(61) != 0) {
                return true;
            }
            if (!parseInput(this.host, strText, false)) {
                return false;
            }
            // parseInput has just set currentValue to a non-null result, so toString cannot fail
            // here.
            this.currentText = this.currentValue.toString();
            if (this.currentText.equals("*VALUE!")) {
                return showError("w10110", this.startRange);
            }
            if (this.currentText.equals("*NAME?")) {
                return showError("w10024", this.startRange);
            }
            // A Formula result is written back as canonical formula text; any other result is
            // written back as its string form.
            return setRangeValue(this.host, this.startRange, this.currentValue, this.currentText);
        }
        return showError("w10096", this.startRange);
    }

    /**
     * Checks text-length bounds: each bound must be a whole number from 0 to 65536, for example
     * "3.5" fails with w10034, "-1" with w10035 and "70000" with w10037. When the end field is
     * visible, the start must not exceed the end. Both fields are rewritten only after every check
     * passes.
     */
    private boolean validateTextLength() {
        float fMax;
        int selectedIndex = this.compareCombo.getSelectedIndex();
        String strMinVal = this.startRange.getText();
        // showRangeErrorByKind always returns false, so an empty start field always stops the
        // method here after its message, which also means charAt calls further down never see
        // empty text.
        if (strMinVal.length() == 0 && !showRangeErrorByKind("w10092", "w10100", "w10102", "w10101", this.startRange, selectedIndex)) {
            return false;
        }
        if (parseInput(this.host, strMinVal, false) && checkCellReference(this.host, this.startRange)) {
            // A null evaluation result is parsed as empty text. The value is narrowed to float
            // before the checks.
            float fParseLength = (float) NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
            // A float differs from itself only when it is NaN, so this catches text that does not
            // parse as a number.
            if (fParseLength != fParseLength) {
                return reportErrorByIndex(selectedIndex, "w10126", "w10036", "w10022");
            }
            // Normalized text, for example 4.0 becomes "4"; it is what gets written back to the
            // start field.
            this.currentText = formatNumber(fParseLength);
            if (Math.abs(fParseLength - Math.rint(fParseLength)) > EPSILON) {
                return showError("w10034", this.startRange);
            }
            if (fParseLength < ZERO) {
                return showError("w10035", this.startRange);
            }
            if (fParseLength > 65536.0f) {
                return showError("w10037", this.startRange);
            }
            // The start value and text are saved because evaluating the end field overwrites
            // currentValue and currentText.
            Object savedValue = this.currentValue;
            String savedText = this.currentText;
            if (this.endRange.isVisible()) {
                String strMaxVal = this.endRange.getText();
                if (strMaxVal.length() == 0) {
                    return showError("w10092", this.endRange);
                }
                if (!parseInput(this.host, strMaxVal, true) || !checkCellReference(this.host, this.endRange)) {
                    return false;
                }
                fMax = (float) NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
                if (fMax != fMax) {
                    return showError("w10022", this.endRange);
                }
                this.currentText = formatNumber(fMax);
            } else {
                // With the end field hidden, the end equals the start, so the checks below pass
                // for it and the start can never exceed the end.
                fMax = fParseLength;
            }
            if (Math.abs(fMax - Math.rint(fMax)) > EPSILON) {
                return showError("w10034", this.endRange);
            }
            if (fMax < ZERO) {
                return showError("w10035", this.endRange);
            }
            if (fMax > 65536.0f) {
                return showError("w10037", this.endRange);
            }
            if (fParseLength > fMax) {
                return showError("w10023", this.endRange);
            }
            // The start field is rewritten first from the saved copy; the end field then receives
            // the latest scratch values, which equal the start's when the end field is hidden.
            setRangeValue(this.host, this.startRange, savedValue, savedText);
            return setRangeValue(this.host, this.endRange, this.currentValue, this.currentText);
        }
        return false;
    }

    /**
     * Checks time bounds as day fractions in [0, 1), evaluated through FormulaEvaluator on the
     * sheet view; for example 0.25 passes and 1.0 fails. With the end field hidden, only the start
     * field is rewritten; with it shown, the end must lie in range and not be before the start.
     */
    private boolean validateTime() {
        double dMin = 0.0;
        double dMax = 0.0;
        int selectedIndex = this.compareCombo.getSelectedIndex();
        String strMinVal = this.startRange.getText();
        if (strMinVal.length() == 0 && !showRangeErrorByKind("w10095", "w10099", "w10105", "w10106", this.startRange, selectedIndex)) {
            return false;
        }
        if (parseInput(this.host, strMinVal, false) && checkCellReference(this.host, this.startRange)) {
            // Evaluates the text form set by checkCellReference, not the raw entry, so a formula
            // contributes its computed result.
            double dParseTime = FormulaEvaluator.evaluateNumber(this.currentValue == null ? "" : this.currentText, this.host.getSheetView());
            if (Double.isNaN(dParseTime)) {
                return reportErrorByIndex(selectedIndex, "w10124", "w10031", "w10032");
            }
            // An out-of-range start gets the same operator-based message as an unparseable one.
            if (dParseTime < ZERO || dParseTime >= (double) ONE) {
                return reportErrorByIndex(selectedIndex, "w10124", "w10031", "w10032");
            }
            // The start text is replaced by its formatted time before it is saved for write-back.
            this.currentText = formatTime(dParseTime);
            Object savedValue = this.currentValue;
            String savedText = this.currentText;
            if (this.endRange.isVisible()) {
                String strMaxVal = this.endRange.getText();
                if (strMaxVal.length() == 0) {
                    return showError("w10095", this.endRange);
                }
                if (!parseInput(this.host, strMaxVal, true) || !checkCellReference(this.host, this.endRange)) {
                    return false;
                }
                dMax = FormulaEvaluator.evaluateNumber(this.currentValue == null ? "" : this.currentText, this.host.getSheetView());
                if (Double.isNaN(dMax)) {
                    return showError("w10032", this.endRange);
                }
            } else {
                dMax = dParseTime;
            }
            // Without an end field there is nothing to compare, so the start is written back and
            // the check succeeds.
            if (!this.endRange.isVisible()) {
                setRangeValue(this.host, this.startRange, savedValue, savedText);
                return true;
            }
            if (dMax < ZERO || dMax >= (double) ONE) {
                return showError("w10032", this.endRange);
            }
            if (dParseTime > dMax) {
                return showError("w10033", this.endRange);
            }
            // The end field is rewritten with its formatted time only when all end checks pass.
            this.currentText = formatTime(dMax);
            return setRangeValue(this.host, this.endRange, this.currentValue, this.currentText);
        }
        return false;
    }

    /**
     * Checks date bounds as serial numbers between MIN_DATE_SERIAL and MAX_DATE_SERIAL. An entry
     * starting with '=' whose remainder does not evaluate to a number through the app context is
     * taken as a formula and skips the range checks; otherwise the serial must be in range. The
     * start is compared with the end only when the end field is visible and the end is not such a
     * formula, for example start 10 and end 5 fail with w10030.
     */
    private boolean validateDate() {
        double dMin = 0.0;
        double dMax = 0.0;
        int selectedIndex = this.compareCombo.getSelectedIndex();
        String strMinVal = this.startRange.getText();
        if (strMinVal.length() == 0 && !showRangeErrorByKind("w10094", "w10098", "w10103", "w10104", this.startRange, selectedIndex)) {
            return false;
        }
        if (parseInput(this.host, strMinVal, false) && checkCellReference(this.host, this.startRange)) {
            // The text cannot be empty here because the empty case returned above.
            boolean isFormulaMin = strMinVal.charAt(0) == '=';
            // If the part after '=' evaluates to a number, the entry is handled like a plain value
            // and range-checked below.
            if (isFormulaMin && !Double.isNaN(FormulaEvaluator.evaluateNumber(this.host.getBook().getContext().getAppContext(), strMinVal.substring(1)))) {
                isFormulaMin = false;
            }
            if (isFormulaMin) {
                // A formula start has no number to check, so 0 is used as its serial.
                dMin = 0.0;
            } else {
                dMin = FormulaEvaluator.evaluateNumber(this.currentValue == null ? "" : this.currentText, this.host.getSheetView());
                if (Double.isNaN(dMin)) {
                    return reportErrorByIndex(selectedIndex, "w10123", "w10028", "w10029");
                }
                if (dMin < (double) MIN_DATE_SERIAL || dMin > (double) MAX_DATE_SERIAL) {
                    return reportErrorByIndex(selectedIndex, "w10123", "w10028", "w10029");
                }
            }
            // The start text is normalized to a date, or to a date and time when the serial has a
            // fraction.
            this.currentText = formatDateTime(dMin);
            Object savedValue = this.currentValue;
            String savedText = this.currentText;
            // When the end range is shown, its formula state decides the comparison below
            boolean isFormulaMax = isFormulaMin;
            if (this.endRange.isVisible()) {
                String strMaxVal = this.endRange.getText();
                if (strMaxVal.length() == 0) {
                    return showError("w10094", this.endRange);
                }
                if (!parseInput(this.host, strMaxVal, false) || !checkCellReference(this.host, this.endRange)) {
                    return false;
                }
                // The end gets its own formula test; its result replaces the start's for the
                // comparison below.
                isFormulaMax = strMaxVal.charAt(0) == '=';
                if (isFormulaMax) {
                    dMax = FormulaEvaluator.evaluateNumber(this.host.getBook().getContext().getAppContext(), strMaxVal.substring(1));
                    if (!Double.isNaN(dMax)) {
                        isFormulaMax = false;
                    }
                }
                if (isFormulaMax) {
                    isFormulaMax = true;
                } else {
                    // A non-formula end is read from the text set by checkCellReference and must
                    // lie in the same serial range as the start.
                    dMax = FormulaEvaluator.evaluateNumber(this.currentValue == null ? "" : this.currentText, this.host.getSheetView());
                    if (Double.isNaN(dMax)) {
                        return showError("w10029", this.endRange);
                    }
                    if (dMax < (double) MIN_DATE_SERIAL || dMax > (double) MAX_DATE_SERIAL) {
                        return showError("w10029", this.endRange);
                    }
                }
                this.currentText = formatDateTime(dMax);
            } else {
                // The value -1 marks a missing end; it is never compared, because the comparison
                // below also requires the end field to be visible.
                dMax = -1.0d;
            }
            if (!isFormulaMax && this.endRange.isVisible()) {
                if (dMin > dMax) {
                    return showError("w10030", this.endRange);
                }
                this.currentText = formatDateTime(dMax);
                // Only the end field is rewritten in this branch.
                return setRangeValue(this.host, this.endRange, this.currentValue, this.currentText);
            }
            // Reached when the end field is hidden or the end is a formula; only the start field
            // is rewritten.
            setRangeValue(this.host, this.startRange, savedValue, savedText);
            return true;
        }
        return false;
    }

    /**
     * Checks a list source: empty fails with w10093, and text not starting with '=' is accepted
     * unchanged as a literal list. A formula must resolve through parseFormulaValue to a
     * single-row or single-column reference and is then written back as canonical formula text at
     * the panel position.
     */
    private boolean validateList() {
        String strEntry = this.startRange.getText();
        if (strEntry == null || strEntry.length() == 0) {
            return showError("w10093", this.startRange);
        }
        if (strEntry.indexOf(61) != 0) {
            return true;
        }
        this.currentValue = parseFormulaValue(strEntry, this.rowLimit, this.colLimit);
        if (this.currentValue == null) {
            return false;
        }
        // The result of parseFormulaValue is cast to Formula before being written back as formula
        // text.
        this.startRange.setText(FormulaWriter.formulaText((Formula) this.currentValue, this.host.getSheetView(), this.rowLimit, this.colLimit));
        return true;
    }

    /**
     * Resolves a list-source formula. A lone "=" fails, as do an unparseable formula, an
     * unresolved reference, a reference whose end sheet differs from its start sheet and a block
     * wider than one row and one column; for example A1:A5 passes while A1:C3 fails. Each failure
     * shows w10038, or w10024 for an unknown name, and returns null.
     */
    private Object parseFormulaValue(String str, int row, int col) {
        if (str.length() <= 1) {
            showError("w10038", this.startRange);
            return null;
        }
        if (this.host == null) {
            return null;
        }
        SheetModel sheetView = this.host.getSheetView();
        Formula formula = FormulaEvaluator.evaluateRefs(str, sheetView, row, col);
        if (formula == null) {
            showError("w10038", this.startRange);
            return null;
        }
        CellRef refParser = FormulaCalculator.evaluateCellValue(formula, sheetView, row, col);
        if (refParser == null) {
            showError("w10038", this.startRange);
            return null;
        }
        // A reference whose end sheet name is absent or empty passes this test; only a named end
        // sheet that differs from the start sheet fails.
        if (refParser.endSheetName != null && refParser.endSheetName.length() > 0 && !refParser.endSheetName.equals(refParser.sheetName)) {
            showError("w10038", this.startRange);
            return null;
        }
        // The local names do not match their sources: refStartX holds the start row, refStartY the
        // start column, refEndY the end row and refEndX the end column.
        int refStartX = refParser.startRow;
        int refStartY = refParser.startColumn;
        int refEndY = refParser.endRow;
        int refEndX = refParser.endColumn;
        // The block test runs only when all four coordinates are set; a -1 in any of them skips
        // it.
        if (refStartY != -1 && refEndX != -1 && refStartX != -1 && refEndY != -1 && refStartY != refEndX && refStartX != refEndY) {
            showError("w10038", this.startRange);
            return null;
        }
        if (this.host == null) {
            return null;
        }
        // The formula is evaluated a second time, at the same row and column, to get the value
        // that is returned.
        this.currentValue = ReferenceInput.evaluateAt(this.host.getSheetView(), row, col, str);
        if (this.currentValue == null) {
            showError("w10038", this.startRange);
            return null;
        }
        // When the value is a Formula holding a CellValue, the cell's text is used, so error texts
        // such as *VALUE! can be recognized.
        String text = this.currentValue.toString();
        if (this.currentValue instanceof Formula) {
            Object formulaValue = ((Formula) this.currentValue).getValue();
            if (formulaValue instanceof CellValue) {
                text = ((CellValue) formulaValue).getText();
            }
        }
        // A second block test on the evaluated reference: when both the row span and the column
        // span are non-zero, both ends are set and the result is not *VALUE!, the source is
        // rejected, with w10024 when the text is *NAME?.
        if (refEndY - refStartX != 0 && refEndX - refStartY != 0 && !text.equals("*VALUE!") && refEndX != -1 && refEndY != -1) {
            if (text.equals("*NAME?")) {
                showError("w10024", this.startRange);
                return null;
            }
            showError("w10038", this.startRange);
            return null;
        }
        return this.currentValue;
    }

    /**
     * Checks decimal bounds: any number is allowed, and the only range rule is that the start must
     * not exceed a visible end. Both fields are rewritten from their evaluated values when the
     * checks pass.
     */
    private boolean validateDecimal() {
        double dMax;
        int selectedIndex = this.compareCombo.getSelectedIndex();
        String strMinVal = this.startRange.getText();
        if (strMinVal.length() == 0 && !showRangeErrorByKind("w10092", "w10097", "w10102", "w10101", this.startRange, selectedIndex)) {
            return false;
        }
        if (parseInput(this.host, strMinVal, false) && checkCellReference(this.host, this.startRange)) {
            // No normalization is applied here, unlike the integer check, so the written-back text
            // is exactly what checkCellReference produced.
            double dMin = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
            if (dMin != dMin) {
                return reportErrorByIndex(selectedIndex, "w10125", "w10036", "w10022");
            }
            Object savedValue = this.currentValue;
            String savedText = this.currentText;
            if (this.endRange.isVisible()) {
                String strMaxVal = this.endRange.getText();
                if (strMaxVal.length() == 0) {
                    return showError("w10092", this.endRange);
                }
                if (!parseInput(this.host, strMaxVal, true) || !checkCellReference(this.host, this.endRange)) {
                    return false;
                }
                dMax = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
                if (dMax != dMax) {
                    return showError("w10022", this.endRange);
                }
            } else {
                dMax = dMin;
            }
            if (dMin > dMax) {
                return showError("w10023", this.endRange);
            }
            setRangeValue(this.host, this.startRange, savedValue, savedText);
            return setRangeValue(this.host, this.endRange, this.currentValue, this.currentText);
        }
        return false;
    }

    /**
     * Picks one of four message codes from the comparison index: 0 and 1 choose the first, 2 and 3
     * the second, 4 and 6 the third, and every other index, such as 5 or 7, the fourth. Focus then
     * moves to the given field. It always returns false.
     */
    private boolean showRangeErrorByKind(String code1, String code2, String code3, String code4, ERange range, int errorKindIndex) {
        switch (errorKindIndex) {
            case 0:
            case 1:
                return showError(code1, range);
            case 2:
            case 3:
                return showError(code2, range);
            case 4:
            case 6:
                return showError(code3, range);
            default:
                return showError(code4, range);
        }
    }

    /**
     * Formats a number with Double.toString and drops the fraction when it is all zeros, for
     * example 5.0 becomes "5" and 2.5 stays "2.5". Exponent forms such as 1.0E10 are left
     * untouched, and a float argument is widened to double first.
     */
    public static String formatNumber(double value) {
        String text = String.valueOf(value);
        if (text.indexOf("E") < 0 && text.indexOf("e") < 0) {
            int lastIndexOf = text.lastIndexOf(".");
            if (lastIndexOf > 0 && isAllZeros(text.substring(lastIndexOf + 1))) {
                text = text.substring(0, lastIndexOf);
            }
        }
        return text;
    }

    /**
     * Null or empty input counts as all zeros, so a trailing "." would also be removed.
     */
    private static boolean isAllZeros(String digits) {
        int length;
        if (digits != null && (length = digits.length()) > 0) {
            char[] chars = digits.toCharArray();
            for (int i = 0; i < length; i++) {
                if (chars[i] != '0') {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Checks integer bounds like the decimal check, but also rejects fractional values, and
     * normalizes both texts, for example 3.0 becomes "3". The start must not exceed a visible end,
     * and both fields are rewritten when every check passes.
     */
    private boolean validateInteger() {
        int selectedIndex = this.compareCombo.getSelectedIndex();
        String strMinVal = this.startRange.getText();
        if (strMinVal.length() == 0 && !showRangeErrorByKind("w10092", "w10097", "w10102", "w10101", this.startRange, selectedIndex)) {
            return false;
        }
        if (parseInput(this.host, strMinVal, false) && checkCellReference(this.host, this.startRange)) {
            double dMin = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
            if (dMin != dMin) {
                return reportErrorByIndex(selectedIndex, "w10125", "w10036", "w10022");
            }
            this.currentText = formatNumber(dMin);
            // The cast to long truncates toward zero: -2.5 becomes -2, a difference of 0.5, so the
            // value fails as fractional.
            if (dMin > -9.223372036854776E18d && dMin < 9.223372036854776E18d && Math.abs(dMin - ((double) ((long) dMin))) > EPSILON) {
                return showError("w10026", this.startRange);
            }
            Object savedValue = this.currentValue;
            String savedText = this.currentText;
            double dMax;
            if (this.endRange.isVisible()) {
                String strMaxVal = this.endRange.getText();
                if (strMaxVal.length() == 0) {
                    return showError("w10092", this.endRange);
                }
                if (!parseInput(this.host, strMaxVal, true) || !checkCellReference(this.host, this.endRange)) {
                    return false;
                }
                dMax = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
                if (dMax != dMax) {
                    return showError("w10022", this.endRange);
                }
                // The end text is normalized the same way as the start, for example 10.0 becomes
                // "10".
                this.currentText = formatNumber(dMax);
            } else {
                dMax = dMin;
            }
            // Only values inside ±9.223372036854776E18 are checked for a fraction.
            if (dMax > -9.223372036854776E18d && dMax < 9.223372036854776E18d && Math.abs(dMax - ((double) ((long) dMax))) > EPSILON) {
                return showError("w10026", this.endRange);
            }
            if (dMin > dMax) {
                return showError("w10023", this.endRange);
            }
            setRangeValue(this.host, this.startRange, savedValue, savedText);
            return setRangeValue(this.host, this.endRange, this.currentValue, this.currentText);
        }
        return false;
    }

    /**
     * Chooses a message by comparison index: 2 and 3 give code1, 0, 1, 4 and 6 give code2, and any
     * other index gives code3. Focus always goes to the start field. It always returns false.
     */
    private boolean reportErrorByIndex(int comparisonOp, String code1, String code2, String code3) {
        if (comparisonOp != 2 && comparisonOp != 3) {
            if (comparisonOp != 0 && comparisonOp != 1 && comparisonOp != 4 && comparisonOp != 6) {
                return showError(code3, this.startRange);
            }
            return showError(code2, this.startRange);
        }
        return showError(code1, this.startRange);
    }

    /**
     * Shows the message for the given code through MessageBox, then moves focus to the field's
     * editor so the user can correct it. It always returns false, so callers write return
     * showError(...).
     */
    protected boolean showError(String message, ERange range) {
        MessageBox.show(this.dialog, message);
        range.editor.requestFocus();
        return false;
    }

    /**
     * For each type, sets five flags for the comparison combo, the start field, the end field, the
     * ignore-blank box and the dropdown box, then calls that type's label setter. The label
     * setters set field visibility again, so the end field's final visibility follows the
     * comparison: with type 1 and comparison 2 it is hidden. The dropdown box is shown only for
     * type 3.
     */
    private void updateControlState(int typeIndex, int compareIndex) {
        switch (typeIndex) {
            case 0:
                // Type 0 disables the comparison and ignore-blank controls and hides both fields.
                setControlsVisible(false, false, false, false, false);
                return;
            case 1:
                setControlsVisible(true, true, true, true, false);
                setStartLabels(compareIndex);
                return;
            case 2:
                setControlsVisible(true, true, true, true, false);
                updateLabels(compareIndex);
                return;
            case 3:
                // A list source uses only the start field and never uses a comparison.
                setControlsVisible(false, true, false, true, true);
                setSourceLabel();
                return;
            case 4:
                setControlsVisible(true, true, true, true, false);
                setDateLabels(compareIndex);
                return;
            case 5:
                setControlsVisible(true, true, true, true, false);
                setTimeLabels(compareIndex);
                return;
            case 6:
                setControlsVisible(true, true, true, true, false);
                setLengthLabels(compareIndex);
                return;
            case 7:
                // A custom formula uses only the start field and leaves the comparison combo
                // disabled.
                setControlsVisible(false, true, false, true, false);
                setFormulaLabels();
                return;
            default:
                return;
        }
    }

    /**
     * Comparison indices outside 0 to 7 leave the labels and visibility unchanged, though the
     * start field is still marked non-absolute.
     */
    private void setStartLabels(int compareIndex) {
        switch (compareIndex) {
            case 0:
            case 1:
                setLabelTexts("最小值(M):", 'M', true, "最大值(X):", 'X', true);
                break;
            case 2:
            case 3:
                setLabelTexts("数值(V):", 'V', true, null, '\0', false);
                break;
            case 4:
            case 6:
                setLabelTexts("最小值(M):", 'M', true, null, '\0', false);
                break;
            case 5:
            case 7:
                setLabelTexts("最大值(X):", 'X', true, null, '\0', false);
                break;
        }
        this.startRange.setAbsolute(false);
    }

    /**
     * Decimal bounds use the same labels as integer bounds.
     */
    private void updateLabels(int index) {
        this.setStartLabels(index);
    }

    /**
     * The only label setter that marks the start field absolute; every other setter passes false.
     */
    private void setSourceLabel() {
        this.setLabelTexts("数据源(S):", 'S', true, null, '\0', false);
        this.startRange.setAbsolute(true);
    }

    private void setDateLabels(int index) {
        switch (index) {
            case 0:
            case 1:
                setLabelTexts("起始日期(S):", 'S', true, "终止日期(N):", 'N', true);
                break;
            case 2:
            case 3:
                setLabelTexts("日期(T):", 'T', true, null, '\0', false);
                break;
            case 4:
            case 6:
                setLabelTexts("起始日期(S):", 'S', true, null, '\0', false);
                break;
            case 5:
            case 7:
                setLabelTexts("终止日期(N):", 'N', true, null, '\0', false);
                break;
        }
        this.startRange.setAbsolute(false);
    }

    private void setTimeLabels(int index) {
        switch (index) {
            case 0:
            case 1:
                setLabelTexts("起始时间(S):", 'S', true, "终止时间(N):", 'N', true);
                break;
            case 2:
            case 3:
                setLabelTexts("时间(T):", 'T', true, null, '\0', false);
                break;
            case 4:
            case 6:
                setLabelTexts("起始时间(S):", 'S', true, null, '\0', false);
                break;
            case 5:
            case 7:
                setLabelTexts("终止时间(N):", 'N', true, null, '\0', false);
                break;
        }
        this.startRange.setAbsolute(false);
    }

    private void setLengthLabels(int index) {
        switch (index) {
            case 0:
            case 1:
                setLabelTexts("最小值(M):", 'M', true, "最大值(X):", 'X', true);
                break;
            case 2:
            case 3:
                setLabelTexts("长度(L):", 'L', true, null, '\0', false);
                break;
            case 4:
            case 6:
                setLabelTexts("最小值(M):", 'M', true, null, '\0', false);
                break;
            case 5:
            case 7:
                setLabelTexts("最大值(X):", 'X', true, null, '\0', false);
                break;
        }
        this.startRange.setAbsolute(false);
    }

    private void setFormulaLabels() {
        setLabelTexts("公式(F):", 'F', true, null, '\0', false);
        this.startRange.setAbsolute(false);
    }

    /**
     * Parameter order is comparison combo enabled, start field visible, end field visible,
     * ignore-blank enabled and dropdown box visible.
     */
    private void setControlsVisible(boolean compare, boolean start, boolean end, boolean ignore, boolean dropdown) {
        this.compareCombo.setEnabled(compare);
        this.startRange.setVisible(start);
        this.endRange.setVisible(end);
        this.ignoreBlankCheck.setEnabled(ignore);
        this.showDropdownCheck.setVisible(dropdown);
    }

    /**
     * Sets the label text, mnemonic and visibility of both fields together; a hidden end field
     * gets null text and a zero mnemonic.
     */
    private void setLabelTexts(String startText, char startMnemonic, boolean startVisible,
                               String endText, char endMnemonic, boolean endVisible) {
        this.startLabel.setText(startText);
        this.startLabel.setDisplayedMnemonic(startMnemonic);
        this.startRange.setTitleLabel(this.startLabel);
        this.startRange.setVisible(startVisible);
        this.endLabel.setText(endText);
        this.endLabel.setDisplayedMnemonic(endMnemonic);
        this.endRange.setVisible(endVisible);
        this.endRange.setTitleLabel(this.endLabel);
    }

    /**
     * A Formula is written back as formula text relative to the panel position, while any other
     * value uses the prepared text. It always returns true, so validators can return its result
     * directly.
     */
    private boolean setRangeValue(Sheet host, ERange range, Object value, String text) {
        if (value instanceof Formula) {
            range.setText(FormulaWriter.formulaText((Formula) value, host.getSheetView(), this.rowLimit, this.colLimit));
        } else {
            range.setText(text);
        }
        return true;
    }

    /**
     * Evaluates an entry through the editor model at the panel position; a null result returns
     * false without a message. For entries without '.', the fixed-decimal option is then applied,
     * so "5." keeps its value while "5" may be scaled.
     */
    private boolean parseInput(Sheet host, String input, boolean isEndRange) {
        // Character code 46 is '.'; the test runs on the raw text before evaluation, and null
        // input counts as having no '.'.
        boolean hasDecimal = input == null ? false : input.indexOf(46) > -1;
        if (host == null) {
            return false;
        }
        this.currentValue = emo.sheet.layout.EditorContextAccess.getModel(host.getSheetView().getWorkbook().getAppContext()).evaluateChecked(input, host.getSheetView(), this.rowLimit, this.colLimit);
        if (this.currentValue == null) {
            return false;
        }
        if (this.currentValue == null && input != null) {
            if (isEndRange) {
                this.endRange.editor.requestFocus();
            } else {
                this.startRange.editor.requestFocus();
            }
            return false;
        }
        if (!hasDecimal) {
            // With truncate set, a Formula result is replaced by its scaled value, so when fixed
            // decimals are active the later checks see a value rather than a Formula.
            this.currentValue = applyPrecision(host.getBook().getContext().getAppContext(), this.currentValue, true);
        }
        return true;
    }

    // Applies the fixed decimal places setting to an entered value
    protected static Object applyPrecision(AppContext context, Object value, boolean truncate) {
        // Scaling happens only when the options enable fixed decimals with a non-zero place count;
        // otherwise the value comes back unchanged.
        int decimalPlaces;
        if (context.getOptions().isFixedDecimal() && (decimalPlaces = context.getOptions().getFixedDecimalPlaces()) != 0) {
            value = roundValue(value, decimalPlaces, truncate);
        }
        return value;
    }

    /**
     * Numbers are scaled. A Formula is replaced by its scaled value when truncate is set,
     * recursing through nested Formulas, and kept as it is otherwise. Any other value is returned
     * unchanged.
     */
    private static Object roundValue(Object value, int decimalPlaces, boolean truncate) {
        if (value instanceof Number) {
            // The value is divided by 10 to the power of decimalPlaces. With 2 places, 5
            // becomes 0.05 before IntKeys.toValue.
            return scaleValue(((Number) value).doubleValue(), decimalPlaces);
        }
        if (value instanceof Formula) {
            if (truncate) {
                return roundValue(((Formula) value).getValue(), decimalPlaces, truncate);
            }
            return value;
        }
        return value;
    }

    private static Object scaleValue(double value, int decimalPlaces) {
        // Dividing by ten to the number of places turns 1234 with 3 places into 1.234 before
        // IntKeys.toValue wraps it.
        return IntKeys.toValue(value / powerOfTen(decimalPlaces));
    }

    private static double powerOfTen(int exponent) {
        return Math.pow(10.0d, exponent);
    }

    /**
     * Derives currentText from currentValue and rejects unusable formula results, so it must run
     * right after a successful parse step. A Formula is recalculated at the sheet view's current
     * cell. If the field's cell address names a sheet, the entry fails with w10125 for the host
     * sheet and w10122 for another sheet; *VALUE! and *NAME? results also fail. A non-formula
     * number becomes General-formatted text in the host locale.
     */
    private boolean checkCellReference(Sheet host, ERange range) {
        if (this.currentValue instanceof Formula) {
            SheetModel sheetView = host.getSheetView();
            FormulaCalculator.recalc((Formula) this.currentValue, sheetView, sheetView.getCurrentRow(), sheetView.getCurrentColumn());
            // the text of the formula's result (Formula.getText holds the formula itself)
            this.currentText = String.valueOf(((Formula) this.currentValue).getValue());
            CellAddress cellAddress = (CellAddress) range.getCellAddress();
            if (cellAddress != null && cellAddress.hasSheet()) {
                if (cellAddress.getSheetIndex(sheetView.getWorkbook().getContext().getAppContext()) == host.getIndex()) {
                    return showError("w10125", range);
                }
                return showError("w10122", range);
            } else if (this.currentText.equals("*VALUE!")) {
                return showError("w10125", range);
            } else {
                if (this.currentText.equals("*NAME?")) {
                    return showError("w10024", range);
                }
                return true;
            }
        }
        this.currentText = this.currentValue instanceof Number ? NumberFormatter.formatValue(((Number) this.currentValue).doubleValue(), 0, "General", host.getLocale()) : this.currentValue.toString();
        return true;
    }

    /**
     * Argument-driven counterpart of validateInput, using the same type codes. It evaluates
     * through ReferenceInput with no fixed-decimal scaling. Only comparison indices 0 and 1 cause
     * the maximum to be read, since no field visibility is involved. Mostly it reports without
     * moving focus, and it never writes text back to the fields.
     */
    protected boolean validateByType(Sheet host, int validationType, int comparisonOp, String minVal, String maxVal) {
        switch (validationType) {
            case 1:
                return validateIntegerRange(host, comparisonOp, minVal, maxVal);
            case 2:
                return validateDecimalRange(host, comparisonOp, minVal, maxVal);
            case 3:
                return validateFormulaReference(host, minVal);
            case 4:
                return validateDateRange(host, comparisonOp, minVal, maxVal);
            case 5:
                return validateTimeRange(host, comparisonOp, minVal, maxVal);
            case 6:
                return validateFloatRange(host, comparisonOp, minVal, maxVal);
            case 7:
                return validateFormulaInput(host, minVal);
            default:
                return true;
        }
    }

    /**
     * Shows the message for a code without moving focus and always returns false.
     */
    private boolean showErrorMessage(String errorCode) {
        MessageBox.show(this.dialog, errorCode);
        return false;
    }

    /**
     * Same rules as validateCustomFormula for empty text, text without '=' and error results, but
     * without the multi-cell reference test or the TRUE and FALSE handling.
     */
    private boolean validateFormulaInput(Sheet host, String input) {
        if (input == null || input.length() == 0) {
            return showErrorMessage("w10096");
        }
        if (input.indexOf(61) != 0) {
            return true;
        }
        if (!evaluateInput(host, input)) {
            return false;
        }
        this.currentText = this.currentValue.toString();
        if (this.currentText.equals("*VALUE!")) {
            return showErrorMessage("w10110");
        }
        if (this.currentText.equals("*NAME?")) {
            return showErrorMessage("w10024");
        }
        return true;
    }

    /**
     * Text-length counterpart for type 6: bounds must be whole numbers from 0 to 65536 and the
     * minimum must not exceed the maximum. Float.parseFloat throws for empty or non-numeric text
     * such as "abc", which becomes an operator-based message.
     */
    private boolean validateFloatRange(Sheet host, int comparisonOp, String minVal, String maxVal) {
        float fMin = 0.0f;
        float fMax = 0.0f;
        if (minVal.length() == 0 && !showErrorByKind("w10092", "w10100", "w10102", "w10101", comparisonOp)) {
            return false;
        }
        if (evaluateInput(host, minVal) && checkValueNotError()) {
            try {
                fMin = Float.parseFloat(this.currentValue == null ? "" : this.currentText);
            } catch (NumberFormatException e) {
                return reportErrorIndex(comparisonOp, "w10126", "w10036", "w10022");
            }
            this.currentText = formatNumber(fMin);
            // A float holds every whole number up to 16777216 exactly, so an accepted bound up to
            // 65536 is compared exactly here.
            if (Math.abs(fMin - Math.rint(fMin)) > EPSILON) {
                return showErrorMessage("w10034");
            }
            if (fMin < ZERO) {
                return showErrorMessage("w10035");
            }
            if (fMin > 65536.0f) {
                return showErrorMessage("w10037");
            }
            if (comparisonOp == 0 || comparisonOp == 1) {
                if (maxVal.length() == 0) {
                    return showErrorMessage("w10092");
                }
                if (!evaluateInput(host, maxVal) || !checkValueNotError()) {
                    return false;
                }
                try {
                    fMax = Float.parseFloat(this.currentValue == null ? "" : this.currentText);
                } catch (NumberFormatException e2) {
                    return showError("w10022", this.endRange);
                }
                this.currentText = formatNumber(fMax);
            } else {
                // For operators other than 0 and 1 the maximum equals the minimum, so the
                // following checks repeat on it and the order check cannot fail.
                fMax = fMin;
            }
            if (Math.abs(fMax - Math.rint(fMax)) > EPSILON) {
                return showErrorMessage("w10034");
            }
            if (fMax < ZERO) {
                return showErrorMessage("w10035");
            }
            if (fMax > 65536.0f) {
                return showErrorMessage("w10037");
            }
            if (fMin > fMax) {
                return showErrorMessage("w10023");
            }
            return true;
        }
        return false;
    }

    /**
     * Time counterpart: the minimum must lie in [0, 1) or fails with w10031, and the maximum, read
     * only for operators 0 and 1, must lie in the same range or fails with w10032. The minimum
     * must also not exceed the maximum, and both values are narrowed to float.
     */
    private boolean validateTimeRange(Sheet host, int comparisonOp, String minVal, String maxVal) {
        float fMin = 0.0f;
        float fMax = 0.0f;
        if (minVal.length() == 0 && !showErrorByKind("w10095", "w10099", "w10105", "w10106", comparisonOp)) {
            return false;
        }
        if (evaluateInput(host, minVal) && checkValueNotError()) {
            try {
                fMin = Float.parseFloat(this.currentValue == null ? "" : this.currentText);
            } catch (NumberFormatException e) {
                return reportErrorIndex(comparisonOp, "w10124", "w10031", "w10032");
            }
            if (fMin < ZERO || fMin >= ONE) {
                return showErrorMessage("w10031");
            }
            this.currentText = formatTime(fMin);
            if (comparisonOp == 0 || comparisonOp == 1) {
                if (maxVal.length() == 0) {
                    return showErrorMessage("w10095");
                }
                if (!evaluateInput(host, maxVal) || !checkValueNotError()) {
                    return false;
                }
                try {
                    fMax = Float.parseFloat(this.currentValue == null ? "" : this.currentText);
                } catch (NumberFormatException e2) {
                    return showErrorMessage("w10032");
                }
            } else {
                fMax = fMin;
            }
            if (fMax < ZERO || fMax >= ONE) {
                return showErrorMessage("w10032");
            }
            if (fMin > fMax) {
                return showErrorMessage("w10033");
            }
            this.currentText = formatTime(fMax);
            return true;
        }
        return false;
    }

    /**
     * Date counterpart: the minimum must be a serial from MIN_DATE_SERIAL to MAX_DATE_SERIAL. For
     * operators 0 and 1 the maximum must also be in range and not before the minimum, for example
     * 100 to 50 fails with w10030. Unlike validateDate, no entry is exempted as a formula.
     */
    private boolean validateDateRange(Sheet host, int comparisonOp, String minVal, String maxVal) {
        float fMin = 0.0f;
        float fMax = 0.0f;
        if (minVal.length() == 0 && !showErrorByKind("w10094", "w10098", "w10103", "w10104", comparisonOp)) {
            return false;
        }
        if (evaluateInput(host, minVal) && checkValueNotError()) {
            try {
                fMin = Float.parseFloat(this.currentValue == null ? "" : this.currentText);
            } catch (NumberFormatException e) {
                return reportErrorIndex(comparisonOp, "w10123", "w10028", "w10029");
            }
            // The serial bounds fit exactly in a float, but a time part is stored with less
            // precision, which does not affect these range tests.
            if (fMin < MIN_DATE_SERIAL || fMin > MAX_DATE_SERIAL) {
                return reportErrorIndex(comparisonOp, "w10123", "w10028", "w10029");
            }
            this.currentText = formatDateTime(fMin);
            if (comparisonOp == 0 || comparisonOp == 1) {
                if (maxVal.length() == 0) {
                    return showErrorMessage("w10094");
                }
                if (!evaluateInput(host, maxVal) || !checkValueNotError()) {
                    return false;
                }
                try {
                    fMax = Float.parseFloat(this.currentValue == null ? "" : this.currentText);
                } catch (NumberFormatException e2) {
                    return showErrorMessage("w10029");
                }
                this.currentText = formatDateTime(fMax);
                if (fMax < MIN_DATE_SERIAL || fMax > MAX_DATE_SERIAL) {
                    return showErrorMessage("w10029");
                }
                if (fMin > fMax) {
                    return showErrorMessage("w10030");
                }
                this.currentText = formatDateTime(fMax);
            } else {
                fMax = -1.0f;
            }
            return true;
        }
        return false;
    }

    /**
     * List-source counterpart: empty fails with w10093, text without '=' is accepted, and a
     * formula is accepted only when evaluateFormula resolves it.
     */
    private boolean validateFormulaReference(Sheet host, String input) {
        if (input == null || input.length() == 0) {
            return showErrorMessage("w10093");
        }
        if (input.indexOf(61) != 0) {
            return true;
        }
        this.currentValue = evaluateFormula(host, input, this.rowLimit, this.colLimit);
        return this.currentValue != null;
    }

    /**
     * Resolves a list-source formula at the given row and column. An empty remainder after '=' or
     * an unparseable reference shows w50015 with the formula as argument. A reference naming a
     * sheet shows w10122, and a block wider than one row and one column shows w10038, with the
     * same evaluated-result test as parseFormulaValue.
     */
    private Object evaluateFormula(Sheet host, String formula, int row, int col) {
        String strippedFormula = formula.substring(1);
        if (strippedFormula.length() == 0) {
            MessageBox.showWithArgument(this.dialog, "w50015", formula);
            return null;
        }
        CellRef refParser = CellRefParser.parseRefAt(strippedFormula, host.getSheetView(), row, col);
        if (refParser == null) {
            MessageBox.showWithArgument(this.dialog, "w50015", formula);
            return null;
        }
        // The reference passes only when both its start sheet and end sheet lookups, made against
        // the active sheet index, return -1.
        if (!(refParser.findStartSheet(host.getBook().getContext().getActiveSheetIndex()) == -1 && refParser.findEndSheet(host.getBook().getContext().getActiveSheetIndex()) == -1)) {
            showErrorMessage("w10122");
            return null;
        }
        int refStartX = refParser.startRow;
        int refStartY = refParser.startColumn;
        int refEndY = refParser.endRow;
        int refEndX = refParser.endColumn;
        // The local names follow parseFormulaValue: X for the start row and end column, Y for the
        // start column and end row.
        if (refStartY != -1 && refEndX != -1 && refStartX != -1 && refEndY != -1 && refStartY != refEndX && refStartX != refEndY) {
            showErrorMessage("w10038");
            return null;
        }
        this.currentValue = ReferenceInput.evaluateAt(host.getSheetView(), row, col, formula);
        if (this.currentValue == null) {
            MessageBox.showWithArgument(this.dialog, "w50015", formula);
            return null;
        }
        String text = this.currentValue.toString();
        if (this.currentValue instanceof Formula) {
            Object formulaValue = ((Formula) this.currentValue).getValue();
            if (formulaValue instanceof CellValue) {
                text = ((CellValue) formulaValue).getText();
            }
        }
        if (refEndY - refStartX != 0 && refEndX - refStartY != 0 && !text.equals("*VALUE!") && refEndX != -1 && refEndY != -1) {
            if (text.equals("*NAME?")) {
                showErrorMessage("w10024");
                return null;
            }
            MessageBox.showWithArgument(this.dialog, "w50015", formula);
            return null;
        }
        return this.currentValue;
    }

    /**
     * Decimal counterpart: any numbers are allowed, and the minimum must not exceed the maximum
     * when operator 0 or 1 supplies one.
     */
    private boolean validateDecimalRange(Sheet host, int comparisonOp, String minVal, String maxVal) {
        double dMax;
        if (minVal.length() == 0 && !showErrorByKind("w10092", "w10097", "w10102", "w10101", comparisonOp)) {
            return false;
        }
        if (evaluateInput(host, minVal) && checkValueNotError()) {
            double fDec = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
            if (fDec != fDec) {
                return reportErrorIndex(comparisonOp, "w10125", "w10036", "w10022");
            }
            if (comparisonOp == 0 || comparisonOp == 1) {
                if (maxVal.length() == 0) {
                    return showErrorMessage("w10092");
                }
                if (!evaluateInput(host, maxVal) || !checkValueNotError()) {
                    return false;
                }
                dMax = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
                if (dMax != dMax) {
                    return showErrorMessage("w10022");
                }
            } else {
                dMax = fDec;
            }
            if (fDec > dMax) {
                return showErrorMessage("w10023");
            }
            return true;
        }
        return false;
    }

    /**
     * Same grouping as showRangeErrorByKind, but without moving focus; it always returns false.
     */
    private boolean showErrorByKind(String code1, String code2, String code3, String code4, int errorKindIndex) {
        switch (errorKindIndex) {
            case 0:
            case 1:
                return showErrorMessage(code1);
            case 2:
            case 3:
                return showErrorMessage(code2);
            case 4:
            case 6:
                return showErrorMessage(code3);
            case 5:
            default:
                return showErrorMessage(code4);
        }
    }

    /**
     * Integer counterpart: both bounds must be whole numbers and the minimum must not exceed the
     * maximum, for example 3 and 3.5 fail on the second bound with w10026. A fractional minimum is
     * reported with focus on the start field.
     */
    private boolean validateIntegerRange(Sheet host, int comparisonOp, String minVal, String maxVal) {
        double dMax;
        if (minVal.length() == 0 && !showErrorByKind("w10092", "w10097", "w10102", "w10101", comparisonOp)) {
            return false;
        }
        if (evaluateInput(host, minVal) && checkValueNotError()) {
            double dParseInt = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
            if (dParseInt != dParseInt) {
                return reportErrorIndex(comparisonOp, "w10125", "w10036", "w10022");
            }
            this.currentText = formatNumber(dParseInt);
            // Only values inside ±9.223372036854776E18 are checked for a fraction; for example, 7.25
            // fails.
            if (dParseInt > -9.223372036854776E18d && dParseInt < 9.223372036854776E18d && Math.abs(dParseInt - ((double) ((long) dParseInt))) > EPSILON) {
                return showError("w10026", this.startRange);
            }
            if (comparisonOp == 0 || comparisonOp == 1) {
                if (maxVal.length() == 0) {
                    return showErrorMessage("w10092");
                }
                if (!evaluateInput(host, maxVal) || !checkValueNotError()) {
                    return false;
                }
                dMax = NumberParser.parseDouble(this.currentValue == null ? "" : this.currentText);
                if (dMax != dMax) {
                    return showErrorMessage("w10022");
                }
                this.currentText = formatNumber(dMax);
            } else {
                dMax = dParseInt;
            }
            // The cast to long truncates toward zero, so -4.5 gives -4 and a difference of 0.5,
            // which counts as fractional.
            if (dMax > -9.223372036854776E18d && dMax < 9.223372036854776E18d && Math.abs(dMax - ((double) ((long) dMax))) > EPSILON) {
                return showErrorMessage("w10026");
            }
            if (dParseInt > dMax) {
                return showErrorMessage("w10023");
            }
            return true;
        }
        return false;
    }

    /**
     * Same mapping as reportErrorByIndex, but without moving focus; it always returns false.
     */
    private boolean reportErrorIndex(int comparisonOp, String code1, String code2, String code3) {
        switch (comparisonOp) {
            case 2:
            case 3:
                return showErrorMessage(code1);
            case 0:
            case 1:
            case 4:
            case 6:
                return showErrorMessage(code2);
            default:
                return showErrorMessage(code3);
        }
    }

    /**
     * Evaluates the entry through ReferenceInput at the panel position; a null sheet or a null
     * result gives false with no message.
     */
    private boolean evaluateInput(Sheet host, String input) {
        if (host == null) {
            return false;
        }
        this.currentValue = ReferenceInput.evaluateAt(host.getSheetView(), this.rowLimit, this.colLimit, input);
        if (this.currentValue == null) {
            return false;
        }
        return true;
    }

    /**
     * Must follow a successful evaluateInput, since it reads currentValue without a null check. It
     * sets currentText to the plain toString form, with no General formatting, then rejects
     * *VALUE! with w10125 and *NAME? with w10024.
     */
    private boolean checkValueNotError() {
        this.currentText = this.currentValue.toString();
        if (this.currentText.equals("*VALUE!")) {
            return showErrorMessage("w10125");
        }
        if (this.currentText.equals("*NAME?")) {
            return showErrorMessage("w10024");
        }
        return true;
    }

    /**
     * A serial with no fraction is shown as a date only, for example 45000.0; one with a fraction,
     * such as 45000.5, also shows the time. Values beyond the int range are clamped by the cast
     * and so take the date-and-time pattern.
     */
    String formatDateTime(double d) {
        if (d != ((double) ((int) d))) {
            return this.dateFormatter.format(d, "yyyy-M-d h:mm:ss");
        }
        return this.dateFormatter.format(d, "yyyy-M-d");
    }

    /**
     * Shows a day fraction as a 12-hour clock time with seconds and an AM/PM marker.
     */
    String formatTime(double d) {
        return this.timeFormatter.format(d, "h:mm:ss AM/PM");
    }

    /**
     * Returns null until buildControls has created the field.
     */
    public ERange getStartRange() {
        return startRange;
    }

    public ERange getEndRange() {
        return endRange;
    }
}
