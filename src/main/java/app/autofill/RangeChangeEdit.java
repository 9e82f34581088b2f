package app.autofill;

import emo.doors.undo.Change;
import emo.system.AppContext;

/**
 * Marks the ranges of a text reflow in the undo history: the document, the sheets and their
 * ranges ({@code ranges[sheet][range]} = {row, col, rows, cols}); {@code before} says whether it
 * stands before or after the changed cells, so undo and redo repaint the ranges at the right end.
 */
public class RangeChangeEdit extends Change {

    private final AppContext context;
    private final Object documentId;
    private final int[] sheets;
    private final int[][][] ranges;
    private final boolean before;

    public RangeChangeEdit(AppContext context, Object documentId, int[] sheets, int[][][] ranges, boolean before) {
        this.context = context;
        this.documentId = documentId;
        this.sheets = sheets;
        this.ranges = ranges;
        this.before = before;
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
            repaint();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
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
