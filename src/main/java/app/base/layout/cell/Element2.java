package app.base.layout.cell;

import app.editor.model.text.DocumentModel;
import app.text.cell.CellNode;

/**
 * Element2.
 */
public class Element2 {

    private int rowCount;
    private int start;
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int sheetIndex;
    private int columnCount;
    private int end;
    private int sheetId;
    private Object attributes;

    public int getRowCount() {
        return rowCount;
    }

    public int getStart() {
        return start;
    }

    public CellNode findCell(long l, DocumentModel documentModel) {
        return null;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public CellNode getCell(int i, int i2) {
        return null;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getEnd() {
        return end;
    }

    public int getSheetId() {
        return sheetId;
    }

    public Object getAttributes() {
        return attributes;
    }

    public int getRow(int i) {
        return 0;
    }
}
