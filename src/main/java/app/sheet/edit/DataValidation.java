package app.sheet.edit;

import app.model.sheet.Formula;
import app.model.sheet.Workbook;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.ss.util.ValueUtil;
import emo.doors.CloneableObject;
import emo.doors.PersistentObject;
import emo.doors.RecordStore;
import emo.sheet.layout.DoorLayoutUtil;

/**
 * Validation settings for a cell range. It is stored as a 14-field record: field 0 holds the
 * record id and fields 1 to 13 hold the settings in declaration order.
 */
public class DataValidation implements CloneableObject, PersistentObject
{
    /**
     * Not persisted. Only non-strict formula matching and toString need it, and both call
     * getFormulaEnvironment on it.
     */
    private transient Workbook sheet;

    /**
     * 0 means the object has not been saved yet. save() adds a new record while this is 0 or less,
     * and updates fields in place once it is positive.
     */
    private int recordId; // internal record identifier
    private int allowType;
    private int dataOperator;
    /**
     * The minimum and maximum bounds may each be a plain value, a Formula, or null.
     */
    private Object minimum;
    private Object maximum;
    private boolean ignoreBlank;
    private boolean dropDown;
    private boolean showMessage;
    private String title;
    private String message;

    private boolean showErrorAlert;
    private int alertStyle;
    private String alertTitle;
    private String alertMessage;

    /**
     * Defaults: the four display flags are true and the four texts are empty. The int settings are
     * 0 and the bounds are null.
     */
    public DataValidation(Workbook book) {
        recordId = 0;
        ignoreBlank = true;
        sheet = book;
        dropDown = true;
        showMessage = true;
        title = "";
        message = "";
        showErrorAlert = true;
        alertTitle = "";
        alertMessage = "";
    }

    /**
     * Leaves the workbook null. Call setSheet before toString or non-strict matching if a bound
     * may be a Formula.
     */
    public DataValidation() {
        this(null);
    }



    /**
     * Constructs a saved data validation record.
     * @param storage the record store holding the record.
     * @param recId the record identifier.
     */
    public DataValidation(RecordStore storage, int recId) {
        // Reads the fields in the same order save() writes them. Slot 0 is skipped because recId
        // already gives the id. A record with another layout fails here with a ClassCastException.
        recordId = recId;
        Object[] values = storage.getRecord(recId);
        allowType = ((Integer)values[1]).intValue();
        dataOperator = ((Integer)values[2]).intValue();
        minimum = values[3];
        maximum = values[4];
        ignoreBlank = ((Boolean)values[5]).booleanValue();
        dropDown = ((Boolean)values[6]).booleanValue();
        showMessage = ((Boolean)values[7]).booleanValue();
        title = (String)values[8];
        message = (String)values[9];
        showErrorAlert = ((Boolean)values[10]).booleanValue();
        alertStyle = ((Integer)values[11]).intValue();
        alertTitle = (String)values[12];
        alertMessage = (String)values[13];
        sheet = storage.getDocument().getWorkbook();
    }

    /**
     * Texts are stored as given and may be null. recordId stays 0, so the first save adds a
     * record.
     */
    public DataValidation(Workbook book, int allowType, int operatorType, int alertStyle, boolean isIgnoreBlank, boolean drop, boolean isShowMessage, boolean isShowError,
                          String inputTitle, String inputMessage, String alertTitle, String alertMessage, Object minimum, Object maximum)
    {
        this.sheet = book;
        this.allowType = allowType;
        this.dataOperator = operatorType;
        this.alertStyle = alertStyle;
        this.ignoreBlank = isIgnoreBlank;
        dropDown = drop;
        showMessage = isShowMessage;
        showErrorAlert = isShowError;
        title = inputTitle;
        message = inputMessage;
        this.alertTitle = alertTitle;
        this.alertMessage = alertMessage;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Sets the object's allow type.
     * @param allowType the allow type.
     */
    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    /**
     * Returns the object's allow type.
     * @return the allow type.
     */
    public int getAllowType() {
        return allowType;
    }

    /**
     * Sets the object's data operator.
     * @param operator the data operator.
     */
    public void setDataOperator(int operator) {
        dataOperator = operator;
    }

    /**
     * Returns the object's data operator.
     * @return the data operator.
     */
    public int getDataOperator() {
        return dataOperator;
    }

    /**
     * Sets the object's minimum value or formula.
     * @param minimum the minimum value or Formula object.
     */
    public void setMinimum(Object minimum) {
        this.minimum = minimum;
    }

    /**
     * Returns the object's minimum value or formula.
     * @return the minimum.
     */
    public Object getMinimum() {
        return minimum;
    }

    /**
     * Sets the object's maximum value or formula.
     * @param maximum the maximum value or Formula object.
     */
    public void setMaximum(Object maximum) {
        this.maximum = maximum;
    }

    /**
     * Returns the object's maximum value or formula.
     * @return the maximum.
     */
    public Object getMaximum() {
        return maximum;
    }

    /**
     * Sets the object to ignore blank values or not.
     * @param b true if blank values are ignored, false otherwise.
     */
    public void setIgnoreBlank(boolean b) {
        ignoreBlank = b;
    }

    /**
     * Returns whether blank values are ignored.
     * @return true if blank values are ignored, false otherwise.
     */
    public boolean isIgnoreBlank() {
        return ignoreBlank;
    }

    /**
     * Sets whether to provide a drop down.
     * @param b true to display a drop down, false otherwise.
     */
    public void setDropDown(boolean b) {
        dropDown = b;
    }

    /**
     * Returns whether to display a drop down.
     * @return true to display a drop down, false otherwise.
     */
    public boolean isDropDown() {
        return dropDown;
    }

    /**
     * Sets whether to show the input prompt.
     * @param b true to show the input prompt, false otherwise.
     */
    public void setShowMessage(boolean b) {
        showMessage = b;
    }

    /**
     * Returns whether to show the input prompt.
     * @return true to show the input prompt, false otherwise.
     */
    public boolean isShowMessage() {
        return showMessage;
    }

    /**
     * Sets the title of the input prompt.
     * @param title the title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the title of the input prompt.
     * @return the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the message to display in the input prompt.
     * @param message the message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the message to display in the input prompt.
     * @return the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets whether an alert is displayed when invalid data is entered.
     * @param b true to display an alert dialog, false otherwise.
     */
    public void setShowErrorAlert(boolean b) {
        showErrorAlert = b;
    }

    /**
     * Returns whether an alert is displayed when invalid data is entered.
     * @return true to display an alert dialog, false otherwise.
     */
    public boolean isShowErrorAlert() {
        return showErrorAlert;
    }

    /**
     * Sets the alert style.
     * @param style the  style.
     */
    public void setAlertStyle(int style) {
        alertStyle = style;
    }

    /**
     * Returns the alert style.
     * @return the alert style.
     */
    public int getAlertStyle() {
        return alertStyle;
    }

    /**
     * Sets the alert title.
     * @param alertTitle the alert title.
     */
    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    /**
     * Returns the alert title.
     * @return the alert title.
     */
    public String getAlertTitle() {
        return alertTitle;
    }

    /**
     * Returns the alert message.
     * @return the alert message.
     */
    public String getAlertMessage() {
        return alertMessage;
    }

    /**
     * Sets the alert message.
     * @param alertMessage the alert message.
     */
    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    // The names the validation dialog and the reference shifting use for the settings above.
    public int getType() { return getAllowType(); }
    public int getOperator() { return getDataOperator(); }
    public Object getFormula1() { return getMinimum(); }
    public Object getFormula2() { return getMaximum(); }
    public void setFormula1(Object formula) { setMinimum(formula); }
    public void setFormula2(Object formula) { setMaximum(formula); }
    public boolean isInCellDropdown() { return isDropDown(); }
    public int getErrorStyle() { return getAlertStyle(); }
    public String getErrorTitle() { return getAlertTitle(); }
    public String getErrorMessage() { return getAlertMessage(); }

    /**
     * Checks object equality for consolidated ranges. Unlike the <code>matches</code>
     * method, if formulas are present, the object's row and column index are not taken
     * into account and strict equality is used.
     * @param obj the object to be tested.
     * @return true if the objects are equal, false otherwise.
     */
    public boolean equals(Object obj) {
        // Zero positions with strict mode means Formula bounds are compared with Formula.equals,
        // not by shape.
        return matches(obj, 0, 0, 0, 0, true);
    }

    /**
     * Returns a hash code based on the int and flag settings, which equals compares exactly.
     * @return the hash code.
     */
    public int hashCode() {
        int h = allowType;
        h = 31 * h + dataOperator;
        h = 31 * h + alertStyle;
        h = 31 * h + (ignoreBlank ? 1 : 0);
        h = 31 * h + (dropDown ? 1 : 0);
        h = 31 * h + (showMessage ? 1 : 0);
        h = 31 * h + (showErrorAlert ? 1 : 0);
        return h;
    }

    /**
     * Checks object equality for consolidated ranges. Unlike the <code>equals</code>
     * method, formula strict equality is not used. By examining the object's row and column
     * index, formula equality may be extended to include relative references.
     * @param obj the object to be tested.
     * @param myRow the row index for this object.
     * @param myCol the column index for this object.
     * @param otherRow the row index of the object to be tested.
     * @param otherCol the column index of the object to be tested.
     * @param strictFormula true for strict formula equality, false otherwise.
     * @return true if the validation objects match, false otherwise.
     */
    public boolean matches(Object obj, int myRow, int myCol, int otherRow, int otherCol, boolean strictFormula) {
        if (!(obj instanceof DataValidation)) return false;
        DataValidation v = (DataValidation)obj;
        // Three stages run in turn: bounds, then int and flag settings, then texts. Each later
        // stage runs only if the earlier ones matched.
        boolean result =    valuesMatch(sheet, v.minimum, otherRow, otherCol, minimum, myRow, myCol, strictFormula) &&
                            valuesMatch(sheet, v.maximum, otherRow, otherCol, maximum, myRow, myCol, strictFormula);
        if (result) {
            result =    allowType == v.allowType &&
                        dataOperator == v.dataOperator &&
                        ignoreBlank == v.ignoreBlank &&
                        dropDown == v.dropDown &&
                        showMessage == v.showMessage &&
                        alertStyle == v.alertStyle &&
                        showErrorAlert == v.showErrorAlert;
        }
        if (result){
            // Texts treat null and "" as equal. Bounds in strict mode do not.
            result =    stringsMatch(v.title,  title) &&
                        stringsMatch(v.message, message) &&
                        stringsMatch(v.alertTitle, alertTitle) &&
                        stringsMatch(v.alertMessage, alertMessage);
        }
        return result;
    }

    /**
     * Tests for equality between two objects.
     * @param sheet the parent sheet.
     * @param left left value or Formula object.
     * @param right right value or Formula object.
     * @return true if the objects are equal, false otherwise.
     */
    public static boolean valuesMatch(Workbook sheet, Object left, int leftRow, int leftCol,
                                      Object right, int rightRow, int rightCol, boolean exact) {
        // Strict mode: null matches only null, and anything else must pass equals.
        if (exact) {
            if ((left == null && right == null) || (left != null && right != null && left.equals(right))) return true;
            return false;
        }

        // Two formulas match when their shapes match at their own cell positions. A formula never
        // matches a non-formula.
        if (left instanceof Formula) {
            if (right instanceof Formula) {
                return FormulaRefUtil.isSameFormulaAt(sheet.getFormulaEnvironment(), (Formula)left, leftRow, leftCol, (Formula)right, rightRow, rightCol);
            }
            return false;
        }
        else if (right instanceof Formula) {
            return false;
        }
        // Other values are compared by their text, so Integer 5 and the string "5" match.
        String leftText = null;
        String rightText = null;
        if (left != null) leftText = left.toString();
        if (right != null) rightText= right.toString();

        if ((leftText == null && rightText == null) || (leftText != null && rightText != null && rightText.equals(leftText))) return true;
        return false;
    }

    /**
     * Tests for equality between two strings; null and empty strings are treated as equal.
     * @param st1 left value.
     * @param st2 right value.
     * @return true if the objects are equal, false otherwise.
     */
    private boolean stringsMatch(String st1, String st2) {
        // For example, (null, "") and ("", null) return true, while (null, "a") returns false.
        if (((st1 == null || "".equals(st1)) && (st2 == null || "".equals(st2))) ||
            (st1 != null && st2 != null && st1.equals(st2)))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns a clone of this object.
     * @return the clone.
     */
    public Object clone() {
        // The clone has recordId 0, so saving it adds a new record instead of overwriting the
        // source's record. Strings are shared because they are immutable.
        DataValidation v = new DataValidation(sheet);
        v.allowType = this.allowType;
        v.dataOperator = dataOperator;
        v.alertStyle = alertStyle;
        v.ignoreBlank = ignoreBlank;
        v.dropDown = dropDown;
        v.showMessage = showMessage;
        v.showErrorAlert = showErrorAlert;
        v.title = title;
        v.message = message;
        v.alertTitle = alertTitle;
        v.alertMessage = alertMessage;
        // Bounds go through ValueUtil.copyValue so the clone does not use the source's bound
        // objects directly.
        v.minimum = ValueUtil.copyValue(minimum);
        v.maximum = ValueUtil.copyValue(maximum);
        return v;
    }

    /**
     * Returns a standard text representation of the object's content.
     * @return the text representation of the object's content.
     */
    public String toString() {
        return "Allow:" + allowType
            + ",data:" + dataOperator
            + ",minimum:" + resolveReference(minimum)
            + ",maximum:" + resolveReference(maximum)
            + ",ignoreBlank:" + ignoreBlank
            + ",dropDown:" + dropDown
            + ",showMessage:" + showMessage
            + ",title:" + title
            + ",message:" + message
            + ",showErrorAlert:" + showErrorAlert
            + ",alertStyle:" + alertStyle
            + ",alertTitle:" + alertTitle
            + ",alertMessage:" + alertMessage;
    }

    /**
     * Returns a string representation if the object is a Formula.
     * @param obj a reference to the object to be processed.
     * @return a string representation if the object is a Formula, or just the object.
     */
    private Object resolveReference(Object obj) {
        if (obj instanceof Formula) {
            // Formula text is rendered as if the formula sat at row 0, column 0.
            return FormulaWriter.formulaText((Formula)obj, sheet.getFormulaEnvironment(), 0, 0);
        }
        return obj;
    }

    /**
     * Converts the formula references of the minimum and maximum values.
     * @param fromBook the source workbook.
     * @param toBook the destination workbook.
     * @param colDiff column offset.
     * @param rowDiff row offset.
     */
    public void adjustReferences(Workbook fromBook, Workbook toBook, int colDiff, int rowDiff) {
        // Only the bounds are relinked. All other settings are left unchanged.
        DoorLayoutUtil.relinkReferences(minimum, fromBook, toBook, colDiff, rowDiff);
        DoorLayoutUtil.relinkReferences(maximum, fromBook, toBook, colDiff, rowDiff);
    }

    /**
     * Sets the object's sheet.
     * @param book the sheet to use for this object.
     */
    public void setSheet(Workbook book) {
        this.sheet = book;
    }

    /**
     * Field indices 1 to 13 must stay in step with the loading constructor.
     */
    public int save(RecordStore storage) {
        if (recordId > 0) {
            storage.setField(recordId, 1, allowType);
            storage.setField(recordId, 2, dataOperator);
            storage.setField(recordId, 3, minimum);
            storage.setField(recordId, 4, maximum);
            storage.setField(recordId, 5, ignoreBlank);
            storage.setField(recordId, 6, dropDown);
            storage.setField(recordId, 7, showMessage);
            storage.setField(recordId, 8, title);
            storage.setField(recordId, 9, message);
            storage.setField(recordId, 10, showErrorAlert);
            storage.setField(recordId, 11, alertStyle);
            storage.setField(recordId, 12, alertTitle);
            storage.setField(recordId, 13, alertMessage);
        }
        else {
            // Slot 0 holds the current recordId (0 or less) until the store assigns an id. The
            // next lines then write the new id into field 0.
            Object[] values = new Object[] {
                recordId, allowType, dataOperator, minimum, maximum, ignoreBlank,
                dropDown, showMessage, title, message, showErrorAlert, alertStyle, alertTitle, alertMessage };
            recordId = storage.addRecord(values);
            storage.setField(recordId, 0, recordId);
        }
        return recordId;
    }

    /**
     * Clears the bounds and texts whether or not the object was ever saved. The record is removed
     * only if one exists, and the id is reset so a later save adds a new record.
     */
    public void clearAndRemove(RecordStore storage) {
        minimum = null;
        maximum = null;
        title = null;
        message = null;
        alertTitle = null;
        alertMessage = null;

        if (recordId > 0) {
            storage.removeRecord(recordId);
            recordId = 0;
        }
    }
}
