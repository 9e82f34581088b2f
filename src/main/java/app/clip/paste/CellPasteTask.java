package app.clip.paste;

import emo.doors.DocumentModel;

/**
 * A paste of plain text (text copied in another program, or the program's own cells as text) into
 * the cells from a start cell: tabs part the columns and line breaks the rows. The work is
 * {@link PasteCommand}'s; this is the form the paste handler calls.
 */
public class CellPasteTask extends PasteCommand {

    public CellPasteTask(DocumentModel document, int sheetIndex, int row, int col, String text, String label) {
        super(document, sheetIndex, row, col, text, label);
    }

    /** {endRow, endCol} of the last paste, or null before any. */
    public static int[] getLastExtent() {
        return getLastRange();
    }
}
