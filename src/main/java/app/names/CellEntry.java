/*
 * Wraps a copy of a data validation and keeps its minimum and maximum as editable text, while
 * every other accessor reads or writes a field of that wrapped validation. The four-argument
 * constructor turns each bound into text at the given cell, and resolveCell later parses both
 * texts at a cell and writes them back. resolveCell returns the wrapped object itself, so any
 * setter called afterwards also changes the validation it returned.
 */
package app.names;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.formula.FormatHelper;
import app.formula2.ReferenceInput;
import app.sheet.edit.DataValidation;
import emo.interfaces.ss.ma.CellEntryInfo;

/**
 * 包装单元格数据，并以文本形式保存其中的两个公式值。
 */
public class CellEntry implements CellEntryInfo {

    /**
     * 单元格信息
     */
    private DataValidation cellData;

    /**
     * 第一个值的文本
     */
    private String displayText;

    /**
     * 第二个值的文本
     */
    private String formulaText;

    public CellEntry(Workbook sheet) {
        cellData = new DataValidation(sheet);
    }

    public CellEntry() {
        cellData = new DataValidation();
    }

    public CellEntry(DataValidation cell, int row, int col, SheetModel model) {
        // Works on a clone, so edits made through this entry land on the copy and not on the
        // validation passed in.
        cellData = (DataValidation) cell.clone();

        // A null minimum becomes an empty string and a String is kept as it is. Any other value is
        // rendered as text for the given row and column of the model.
        Object obj = cell.getMinimum();
        if (obj == null) {
            displayText = "";
        } else if (obj instanceof String) {
            displayText = (String) obj;
        } else {
            displayText = FormatHelper.toText(obj, row, col, model, row, col);
        }

        // The maximum follows the same three cases as the minimum and ends up in formulaText.
        obj = cell.getMaximum();
        if (obj == null) {
            formulaText = "";
        } else if (obj instanceof String) {
            formulaText = (String) obj;
        } else {
            formulaText = FormatHelper.toText(obj, row, col, model, row, col);
        }
    }

    public void setRow(int row) {
        // The row is kept in the validation's allow-type field, and getRow reads it back from
        // there.
        cellData.setAllowType(row);
    }

    public int getRow() {
        return cellData.getAllowType();
    }

    public void setColumn(int col) {
        // The column is kept in the validation's data-operator field.
        cellData.setDataOperator(col);
    }

    public int getColumn() {
        return cellData.getDataOperator();
    }

    public void setDisplayText(String text) {
        this.displayText = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setFormulaText(String s) {
        this.formulaText = s;
    }

    public String getFormulaText() {
        return formulaText;
    }

    public void setStyleIndex(int i) {
        cellData.setAlertStyle(i);
    }

    public int getStyleIndex() {
        return cellData.getAlertStyle();
    }

    public void setBold(boolean bol) {
        cellData.setIgnoreBlank(bol);
    }

    public void setItalic(boolean bol) {
        cellData.setDropDown(bol);
    }

    public boolean isBold() {
        return cellData.isIgnoreBlank();
    }

    public boolean isItalic() {
        return cellData.isDropDown();
    }

    public void setFontName(String name) {
        cellData.setTitle(name);
    }

    public String getFontName() {
        return cellData.getTitle();
    }

    public void setFontFamily(String name) {
        cellData.setMessage(name);
    }

    public String getFontFamily() {
        return cellData.getMessage();
    }

    public void setFormat(String format) {
        cellData.setAlertTitle(format);
    }

    public String getFormat() {
        return cellData.getAlertTitle();
    }

    public void setPattern(String pattern) {
        cellData.setAlertMessage(pattern);
    }

    public String getPattern() {
        return cellData.getAlertMessage();
    }

    public void setWrap(boolean bol) {
        cellData.setShowMessage(bol);
    }

    public boolean isWrap() {
        return cellData.isShowMessage();
    }

    public void setLocked(boolean bol) {
        cellData.setShowErrorAlert(bol);
    }

    public boolean isLocked() {
        return cellData.isShowErrorAlert();
    }

    public DataValidation resolveCell(SheetModel model, int row, int col) {
        // The workbook is set first so the validation belongs to the model's workbook before both
        // bounds are replaced.
        cellData.setSheet(model.getWorkbook());
        // Both texts are evaluated at the given row and column, so relative references resolve
        // against that cell.
        cellData.setMinimum(ReferenceInput.evaluateAt(model, row, col, displayText));
        cellData.setMaximum(ReferenceInput.evaluateAt(model, row, col, formulaText));
        return cellData;
    }
}
