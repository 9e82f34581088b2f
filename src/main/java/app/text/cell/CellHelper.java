package app.text.cell;

import app.editor.model.text.DocumentModel;
import emo.doors.CellData;
import emo.doors.DataBinder;

/**
 * Class cell helper used by the sheet program.
 */
public class CellHelper {
    public static void prepareCell(CellNode cellNode, CellData cellData, int n) {
    }

    public static void restoreCell(CellNode cellNode, CellData cellData, int n) {
    }

    public static Object copyCell(DocumentModel documentModel, int n, int n2, DataBinder dataBinder) {
        return null;
    }
}
