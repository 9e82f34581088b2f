package app.base.layout.cell;

import app.editor.model.text.DocumentModel;
import app.text.cell.CellNode;

/**
 * A table of a text document: its text span (start..end offsets), its grid of cells (rows of
 * {@link CellNode}), the sheet range it was made from and its layout attributes.
 * <p>
 * Stand-in for the word processor's table element: the cells are kept as given, no layout is
 * done.
 */
public class Element2 {

    /** Layout attributes of the table. */
    public static class Attributes {
        private long offset;
        private boolean floating;
        private byte state;
        private boolean fixed;

        public long getOffset() {
            return offset;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public boolean isFloating() {
            return floating;
        }

        public void setFloating(boolean floating) {
            this.floating = floating;
        }

        public byte getState() {
            return state;
        }

        public void setState(byte state) {
            this.state = state;
        }

        public boolean isFixed() {
            return fixed;
        }

        public void setFixed(boolean fixed) {
            this.fixed = fixed;
        }
    }

    /** One row of the table. */
    public class Row {
        private final int index;

        Row(int index) {
            this.index = index;
        }

        public int getCellCount() {
            return index >= 0 && index < cells.length ? cells[index].length : 0;
        }
    }

    /** A text span start..end. */
    public static class Span {
        private final long start;
        private final long end;

        public Span(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    private final Attributes attributes = new Attributes();
    private CellNode[][] cells = new CellNode[0][];
    private long start;
    private long end;
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int sheetIndex;
    private int sheetId;

    public Element2() {
    }

    public Element2(long start, long end, CellNode[][] cells) {
        this.start = start;
        this.end = end;
        setCells(cells);
    }

    public void setCells(CellNode[][] cells) {
        this.cells = cells == null ? new CellNode[0][] : cells;
    }

    /** Sets the sheet range the table was made from. */
    public void setSource(int sheetIndex, int sheetId, int startRow, int startCol, int endRow, int endCol) {
        this.sheetIndex = sheetIndex;
        this.sheetId = sheetId;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public Span getBounds(long offset, DocumentModel model) {
        return new Span(start, end);
    }

    public int getRowCount() {
        return cells.length;
    }

    public int getColumnCount() {
        int n = 0;
        for (CellNode[] row : cells) {
            n = Math.max(n, row.length);
        }
        return n;
    }

    public Row getRow(int index) {
        return new Row(index);
    }

    public CellNode getCell(int col, int row) {
        return row >= 0 && row < cells.length && col >= 0 && col < cells[row].length ? cells[row][col] : null;
    }

    /** The cell at a text offset: the first cell when the offset lies in the table. */
    public CellNode findCell(long offset, DocumentModel model) {
        return offset >= start && offset < end ? getCell(0, 0) : null;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getStartColumn() {
        return startCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public int getEndColumn() {
        return endCol;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getSheetId() {
        return sheetId;
    }

    public Attributes getAttributes() {
        return attributes;
    }
}
