/*
 * Copies the edge cell of each selected range in the active sheet over the rest of its column
 * (down, up) or row (right, left), returning how many cells were written.
 */
package app.autofill;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * Fill down, right, up or left (the directional types 0 to 3 of {@link AbstractFill#runFill}):
 * every cell of each selected range takes a copy of the edge cell the fill starts from.
 */
public final class DirectionalFill {

    public static final int DOWN = 0;
    public static final int RIGHT = 1;
    public static final int UP = 2;
    public static final int LEFT = 3;

    private DirectionalFill() {
    }

    /**
     * @return the number of cells written
     */
    public static int fillRange(Workbook book, int type) {
        SheetModel sheet = book.getActiveSheet();
        // No active sheet or no selection writes nothing and returns 0.
        Vector ranges = sheet == null ? null : sheet.getSelectedRanges();
        if (ranges == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            int sr = r.getStartRow(), er = r.getEndRow(), sc = r.getStartColumn(), ec = r.getEndColumn();
            boolean vertical = type == DOWN || type == UP;
            // Lines are columns in a vertical fill and rows in a horizontal one.
            int lineStart = vertical ? sc : sr, lineEnd = vertical ? ec : er;
            // Down and right start from the first row or column, up and left from the last: rows
            // 2..5 filled down copy row 2 into rows 3 to 5.
            int from = vertical ? (type == DOWN ? sr : er) : (type == RIGHT ? sc : ec);
            int posStart = vertical ? sr : sc, posEnd = vertical ? er : ec;
            for (int line = lineStart; line <= lineEnd; line++) {
                CellData src = vertical ? sheet.getCell(from, line) : sheet.getCell(line, from);
                for (int pos = posStart; pos <= posEnd; pos++) {
                    // The source is skipped, so 4 rows by 3 columns filled down write 9 cells.
                    if (pos == from) {
                        continue;
                    }
                    int row = vertical ? pos : line, col = vertical ? line : pos;
                    sheet.setCell(row, col, src == null ? null : src.withValue(src.getValue()), 0x401);
                    count++;
                }
            }
        }
        return count;
    }
}
