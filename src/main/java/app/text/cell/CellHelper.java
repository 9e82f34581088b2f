/*
 * Groups static helpers that take a CellNode with CellData, or a DocumentModel range with a
 * DataBinder. copyCell returns null, so its callers must handle a null node.
 */
package app.text.cell;

import app.editor.model.text.DocumentModel;
import emo.doors.CellData;
import emo.doors.DataBinder;

/**
 * Class cell helper used by the sheet program.
 */
public class CellHelper {
    public static void prepareCell(CellNode cellNode, CellData cellData, int startId) {
    }

    public static void restoreCell(CellNode cellNode, CellData cellData, int targetId) {
    }

    public static CellNode copyCell(DocumentModel doc, int start, int n, DataBinder dataBinder) {
        return null;
    }
}
