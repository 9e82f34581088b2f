package app.chart.data;

import emo.doors.undo.Change;
import emo.system.AppContext;

/**
 * The undo step that moves the data ranges of charts when cells move: the book, the source and
 * target sheets, the moved block (source row and column, target row and column) and its size.
 * Undo moves the ranges back.
 */
public class ChartRangeMoveEdit extends Change {

    private final AppContext context;
    private final String bookName;
    private final int fromSheet;
    private final int toSheet;
    private final int[] move;

    public ChartRangeMoveEdit(AppContext context, String bookName, int fromSheet, int toSheet, int fromRow,
            int fromCol, int toRow, int toCol, int rows, int cols) {
        this.context = context;
        this.bookName = bookName;
        this.fromSheet = fromSheet;
        this.toSheet = toSheet;
        this.move = new int[] {fromRow, fromCol, toRow, toCol, rows, cols};
    }

    public String getBookName() {
        return bookName;
    }

    public int getFromSheet() {
        return fromSheet;
    }

    public int getToSheet() {
        return toSheet;
    }

    /** {fromRow, fromCol, toRow, toCol, rows, cols} */
    public int[] getMove() {
        return move.clone();
    }
}
