/*
 * Mutable holder of a text, a row index, a kind code and four integer bounds, used by
 * recalculation as a RecalcCell. Its book, sheet and row/column getters read the same fields as
 * the plain getters.
 */
package app.sheet.edit;

import app.sheet.formula.recalc.RecalcCell;

public class CellInfo implements RecalcCell, Cloneable {

    private String text;
    private int row;
    /**
     * Set by neither constructor, so it stays 0 until setKind is called.
     */
    private int kind;
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Leaves text null and every integer 0.
     */
    public CellInfo() {
    }

    public CellInfo(String cellText, int cellRow, int leftBound, int topBound, int rightBound, int bottomBound) {
        text = cellText;
        row = cellRow;
        left = leftBound;
        top = topBound;
        right = rightBound;
        bottom = bottomBound;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // The names DoorManager uses: text is the book name, row the sheet index, left and right the
    // first and last row, top and bottom the first and last column.
    public String getBookName() { return text; }
    public int getSheetIndex() { return row; }
    public int getStartRow() { return left; }
    public int getEndRow() { return right; }
    public int getStartColumn() { return top; }
    public int getEndColumn() { return bottom; }

    public int getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public int getRow() {
        return row;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setKind(int i) {
        kind = i;
    }

    public void setText(String s) {
        text = s;
    }

    public void setRow(int i) {
        row = i;
    }

    public void setLeft(int i) {
        left = i;
    }

    public void setTop(int i) {
        top = i;
    }

    public void setRight(int i) {
        right = i;
    }

    public void setBottom(int i) {
        bottom = i;
    }
}
