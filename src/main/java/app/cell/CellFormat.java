package app.cell;

/**
 * The number format of a cell: the index of the format in the book's format table.
 */
public class CellFormat {

    public int formatIndex;

    public CellFormat() {
    }

    public CellFormat(int formatIndex) {
        this.formatIndex = formatIndex;
    }
}
