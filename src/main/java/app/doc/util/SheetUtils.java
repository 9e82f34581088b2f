package app.doc.util;

import app.editor.model.text.DocumentModel;
import app.text.view.DocumentView;

/**
 * Reads the selection of a text view: as {start, end} offsets, as ranges, and as the index of the
 * row (paragraph) it starts in.
 */
public class SheetUtils {

    /** {start, end} of the view's selection. */
    public static long[] getSelection(DocumentView view) {
        return view == null ? new long[] {0, 0} : new long[] {view.getSelectionStart(), view.getSelectionEnd()};
    }

    public static long[] getRanges(DocumentView view) {
        return getSelection(view);
    }

    /** Index of the line of the view's text that holds the selection's start (or end). */
    public static int findIndex(DocumentView view, long[] selection, boolean atEnd) {
        if (view == null || selection == null || selection.length < 2) {
            return -1;
        }
        String text = view.getText();
        long pos = Math.min(text == null ? 0 : text.length(), atEnd ? selection[1] : selection[0]);
        int index = 0;
        for (int i = 0; i < pos; i++) {
            if (text.charAt(i) == '\n') {
                index++;
            }
        }
        return index;
    }

    /** Index of the column of a table row that holds offset {@code pos} (0 when none). */
    public static int locate(DocumentModel model, long rowStart, long pos) {
        return (int) Math.max(0, pos - rowStart);
    }

    /** The kind of selection of the view: 4 for a collapsed selection, 0 otherwise. */
    public static int getMode(DocumentView view, byte axis) {
        long[] s = getSelection(view);
        return s[0] == s[1] ? 4 : 0;
    }
}
