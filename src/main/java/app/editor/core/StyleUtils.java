package app.editor.core;

import app.editor.model.text.DocumentModel;
import app.sheet.edit.CellInfo;
import emo.doors.CellData;
import emo.doors.FormatTable;

/**
 * Class style utils used by the sheet program.
 */
public class StyleUtils {
    public static FormatTable getFormatTable(DocumentModel model) {
        return null;
    }

    private final FormatTable formatTable = new FormatTable();

    /** The format table of these styles. */
    public FormatTable getFormatTable() {
        return formatTable;
    }

    public static CellInfo getValue(CellData style, int index, int subIndex) {
        return null;
    }
}
