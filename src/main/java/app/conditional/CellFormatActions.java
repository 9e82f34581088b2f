package app.conditional;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.EComboItem;
import java.awt.Color;
import java.util.Vector;

/**
 * Cell format actions.
 */
public class CellFormatActions {

    private SheetView sheetView;

    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int underlineType;
    private Color underlineColor;
    private Color color;
    private boolean wrapText;
    private int indent;
    private int fontColor;

    public CellFormatActions(SheetView sheetView) {
        this.sheetView = sheetView;
    }

    public static Object buildHighlightCellCommand(SheetModel sheetModel, int i, int i2, int i3, int i4, boolean flag, int i5) {
        return null;
    }

    public void setAlignment(int i, boolean flag) {
    }

    public static void removeFormat(Workbook workbook, SheetModel[] sheetModels, Vector vector, int i) {
    }

    public static void applyFormat(Workbook workbook, SheetModel[] sheetModels, Vector vector, int i) {
    }

    public void setFontSize(float f, EComboItem eComboItem) {
    }

    public void setBold(boolean flag) {
        this.bold = flag;
    }

    public void setItalic(boolean flag) {
        this.italic = flag;
    }

    public void setUnderline(boolean flag) {
        this.underline = flag;
    }

    public void setUnderlineType(int i) {
        this.underlineType = i;
    }

    public void setUnderlineColor(Color color) {
        this.underlineColor = color;
    }

    public void setUnderlineTypeAndColor(int i, Color color) {
    }

    public void verticalAlignTop() {
    }

    public void verticalAlignCenter() {
    }

    public void verticalAlignBottom() {
    }

    public void verticalAlignJustify() {
    }

    public void verticalAlignDistributed() {
    }

    public void resetVerticalAlign() {
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void growFont() {
    }

    public void shrinkFont() {
    }

    public void resetFontSize() {
    }

    public void enlargeFont() {
    }

    public void reduceFont() {
    }

    public void setWrapText(boolean flag) {
        this.wrapText = flag;
    }

    public void setIndent(int i) {
        this.indent = i;
    }

    public void increaseIndent() {
    }

    public void alignRight() {
    }

    public void alignCenter() {
    }

    public void alignLeft() {
    }

    public void alignJustify() {
    }

    public void setFontColor(int i) {
        this.fontColor = i;
    }

    public void setFill(Workbook workbook, int i, int i2) {
    }
}
