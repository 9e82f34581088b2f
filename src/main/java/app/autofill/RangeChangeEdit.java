package app.autofill;

import emo.doors.undo.Change;
import emo.system.AppContext;

/**
 * Marks the ranges of a text reflow in the undo history: the document, the sheets and their
 * ranges ({@code ranges[sheet][range]} = {row, col, rows, cols}); {@code before} says whether it
 * stands before or after the changed cells, so undo and redo repaint the ranges at the right end.
 * The record before the change keeps the ranges' cells: undo puts them back, redo the changed ones.
 */
public class RangeChangeEdit extends Change {

    private final AppContext context;
    private final Object documentId;
    private final int[] sheets;
    private final int[][][] ranges;
    private final boolean before;
    /** The cells of the ranges as they were, kept by the record that stands before the change. */
    private final java.util.List<emo.ss1.edit.CellRangeEdit> cells = new java.util.ArrayList<>();

    public RangeChangeEdit(AppContext context, Object documentId, int[] sheets, int[][][] ranges, boolean before) {
        this.context = context;
        this.documentId = documentId;
        this.sheets = sheets;
        this.ranges = ranges;
        this.before = before;
        emo.doors.DocumentModel doc = context == null ? null : context.getDocuments().find((String) documentId);
        if (before && doc != null) {
            for (int i = 0; i < sheets.length; i++) {
                for (int[] r : ranges[i]) {
                    // a range is {col, row, endCol, endRow}
                    cells.add(new emo.ss1.edit.CellRangeEdit(doc.getWorkbook().getSheet(sheets[i]), r[1], r[0], r[3], r[2]));
                }
            }
        }
    }

    private void repaint() {
        Object view = context == null ? null : context.getActiveView();
        if (view instanceof java.awt.Component) {
            ((java.awt.Component) view).repaint();
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (before) {
            for (int i = cells.size(); i-- > 0;) {
                cells.get(i).undo();
            }
            repaint();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (emo.ss1.edit.CellRangeEdit c : cells) {
            c.redo();
        }
        if (!before) {
            repaint();
        }
        return true;
    }

    public Object getDocumentId() {
        return documentId;
    }

    public int[] getSheets() {
        return sheets;
    }

    public int[][][] getRanges() {
        return ranges;
    }
}
