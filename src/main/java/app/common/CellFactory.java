package app.common;

import app.model.sheet.ChartCellContent;
import emo.doors.CellData;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.IntFunction;

/**
 * Makes cells: plain cells holding a value, and the drawing contents the print layout uses for
 * cells (kept in a pool so a page does not create one per cell).
 */
public class CellFactory {

    private final Deque<ChartCellContent> pool = new ArrayDeque<>();
    private final IntFunction<ChartCellContent> maker;

    /** A factory whose new contents come from {@code maker} (given the view type). */
    public CellFactory(IntFunction<ChartCellContent> maker) {
        this.maker = maker;
    }

    /** A cell holding the value, with the default style. */
    public static CellData createCell(Object value) {
        return new CellData(value, 0);
    }

    /** A content from the pool, or a new one for the view type. */
    public ChartCellContent obtain(int viewType) {
        ChartCellContent c = pool.poll();
        return c != null ? c : maker == null ? null : maker.apply(viewType);
    }

    /** Gives a content back to the pool. */
    public void recycle(ChartCellContent content) {
        if (content != null && pool.size() < 64) {
            pool.push(content);
        }
    }
}
