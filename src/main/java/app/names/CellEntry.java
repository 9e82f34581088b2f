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

    /**
     * With this constructor both texts stay null until their setters are called.
     */
    public CellEntry(Workbook sheet) {
        cellData = new DataValidation(sheet);
    }

    /**
     * Here too both texts stay null until set.
     */
    public CellEntry() {
        cellData = new DataValidation();
    }

    public CellEntry(DataValidation cell, int row, int col, SheetModel model) {
        // Works on a clone, so the setters below change the clone rather than the object passed
        // in.
        cellData = (DataValidation) cell.clone();

        // Both values are kept as text. Null becomes "", a String is kept as is, and anything else
        // is formatted for the given cell.
        Object obj = cell.getDisplayValue();
        if (obj == null) {
            displayText = "";
        } else if (obj instanceof String) {
            displayText = (String) obj;
        } else {
            displayText = FormatHelper.toText(obj, row, col, model, row, col);
        }

        obj = cell.getFormulaValue();
        if (obj == null) {
            formulaText = "";
        } else if (obj instanceof String) {
            formulaText = (String) obj;
        } else {
            formulaText = FormatHelper.toText(obj, row, col, model, row, col);
        }
    }

    public void setRow(int row) {
        cellData.setRow(row);
    }

    public int getRow() {
        return cellData.getRow();
    }

    public void setColumn(int col) {
        cellData.setColumn(col);
    }

    public int getColumn() {
        return cellData.getColumn();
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
        cellData.setStyleIndex(i);
    }

    public int getStyleIndex() {
        return cellData.getStyleIndex();
    }

    public void setBold(boolean bol) {
        cellData.setBold(bol);
    }

    public void setItalic(boolean bol) {
        cellData.setItalic(bol);
    }

    public boolean isBold() {
        return cellData.isBold();
    }

    public boolean isItalic() {
        return cellData.isItalic();
    }

    public void setFontName(String name) {
        cellData.setFontName(name);
    }

    public String getFontName() {
        return cellData.getFontName();
    }

    public void setFontFamily(String name) {
        cellData.setFontFamily(name);
    }

    public String getFontFamily() {
        return cellData.getFontFamily();
    }

    public void setFormat(String format) {
        cellData.setFormat(format);
    }

    public String getFormat() {
        return cellData.getFormat();
    }

    public void setPattern(String pattern) {
        cellData.setPattern(pattern);
    }

    public String getPattern() {
        return cellData.getPattern();
    }

    public void setWrap(boolean bol) {
        cellData.setWrap(bol);
    }

    public boolean isWrap() {
        return cellData.isWrap();
    }

    public void setLocked(boolean bol) {
        cellData.setLocked(bol);
    }

    public boolean isLocked() {
        return cellData.isLocked();
    }

    public DataValidation resolveCell(SheetModel model, int row, int col) {
        // Both texts are evaluated at the given cell and written into the wrapped object. That
        // same object is returned, not a copy, so each call overwrites the previous values.
        cellData.setSheetIndex(model.getSheetIndex());
        cellData.setDisplayValue(ReferenceInput.evaluateAt(model, row, col, displayText));
        cellData.setFormulaValue(ReferenceInput.evaluateAt(model, row, col, formulaText));
        return cellData;
    }
}
