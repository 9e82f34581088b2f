package app.sheet.clip;

import app.base.doc.node.Target;
import app.base.layout.cell.Element2;
import app.editor.model.text.DocumentModel;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import app.text.cell.CellNode;
import app.text.view.DocumentView;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Vector;

/**
 * ClipHandler of the sheet (app.sheet.clip).
 */
public class ClipHandler {
    public static Object mode;

    /** The clip being pasted, set by bind. */
    protected ClipItem clip;
    /** The clip's cells by row (ArrayList of ArrayList), set by the subclass's bind. */
    protected ArrayList lists;
    /** Rows of the clip. */
    protected int rowCount;
    /** Whether the user has confirmed inserting rows in this paste. */
    protected boolean checkedRows;
    private int depth;

    void bind(ClipItem p0) {
        this.clip = p0;
    }

    /** Nesting of fillSelection calls: 0 for the outermost call. */
    int depth() {
        return depth;
    }

    /** Pastes the bound clip over the ranges (start, end pairs of document offsets). */
    void pasteSelection(boolean p0, long[] p1, DocumentModel p2, DocumentView p3, ClipItem p4) {
        if (clip != p4) {
            bind(p4);
        }
        fillSelection(new Target(p1[0], p1[p1.length - 1], false), p2, p3, p1);
    }

    /** Fills the selection with the clip; nested calls see depth() above 0. */
    void fillSelection(Target t, DocumentModel model, DocumentView view, long[] ranges) {
        depth++;
        try {
            fillRange(t, ranges, model, view);
        } finally {
            depth--;
        }
    }

    void fillSeries(Target t, long[] ranges, DocumentModel model, DocumentView view) {
        fillSelection(t, model, view, ranges);
    }

    void copyLabels(Target t, long[] ranges, DocumentModel model, DocumentView view) {
        fillSelection(t, model, view, ranges);
    }

    void copyRange(Target t, long[] ranges, DocumentModel model, DocumentView view) {
        fillSelection(t, model, view, ranges);
    }

    void moveCells(Target t, long[] range, DocumentModel model, DocumentView view) {
        fillSelection(new Target(t.getStart(), t.getEnd(), true), model, view, range);
    }

    void mergeRows(Target t, long[] range, DocumentModel model, DocumentView view) {
        fillSelection(t, model, view, range);
    }

    public Element2 fillRange(Target t, long[] range, DocumentModel model, DocumentView view) {
        return insertCells(t, range, model, view, false);
    }

    /** Writes the clip's text over the range of the view's text; the base gives no table. */
    Element2 insertCells(Target t, long[] range, DocumentModel model, DocumentView view, boolean isRecord) {
        Object text = clip == null ? null : clip.getData(ClipItem.TEXT_DATAFLAVOR);
        if (view != null && text != null) {
            view.replace(text.toString(), range[0], range[range.length - 1], null);
        }
        return null;
    }

    /** Whether the range has an empty target cell. */
    boolean prepareRange(long[] range, DocumentView view, DocumentModel model, boolean isPrint) {
        return range == null || range.length == 0;
    }

    /** Writes rows of the clip into the table col, rows [from, from + count) at rowIndex. */
    void applyRows(DocumentModel model, DocumentView view, Element2 col, int colIndex, int rowIndex, int count,
            int top, int step, boolean copyAttrs, Object extra) {
        for (int r = 0; r < count && r < top; r++) {
            ArrayList row = getList(mapIndex(r));
            if (row == null || col == null) {
                continue;
            }
            for (int c = 0; c < row.size(); c++) {
                CellNode cell = col.getCell(colIndex + c, rowIndex + r);
                if (cell != null && copyAttrs) {
                    copyCellAttributes(model, r, c, null, rowIndex + r, colIndex + c, cell, col);
                }
            }
        }
    }

    /** Copies the attributes of clip cell (r, c) to the target cell; the base keeps the target's. */
    void copyCellAttributes(DocumentModel model, int r, int c, SheetModel dest,
                            int destRow, int destCol, CellNode cell, Element2 col) {
    }

    boolean isUniformColumns() {
        return true;
    }

    void restoreBorders(DocumentView view, CellNode cell, int[] root, SheetModel dest) {
    }

    ArrayList getList(int r) {
        return lists == null || r >= lists.size() ? null : (ArrayList) lists.get(r);
    }

    boolean hasCell(int row, int col) {
        ArrayList l = getList(row);
        return l != null && col < l.size() && l.get(col) != null;
    }

    int mapIndex(int r) {
        return r;
    }

    CellStyle getCellAt(int r, int c) {
        return null;
    }

    Vector getShapes() {
        return new Vector();
    }

    float getScale(int r) {
        return 0;
    }
}
