package emo.net.onlinediscussion;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share and online services, which this program lacks: the s utility class keeps
 * what it is given and reports it back; nothing is sent.
 */
public class SUtility {
    private static final Map<Object, String> stringOfACellByKey = new HashMap<>();

    public static String getStringOfACell(SheetModel sheetModel, int row, int column, CellData cellData) {
        return stringOfACellByKey.get(Arrays.asList(sheetModel, row, column, cellData));
    }

    /**
     * Shares the active workbook of the main control ({@code control}) with the other programs on this
     * machine: collaboration is turned on, so edits are sent as messages, and the link to the share
     * relay is opened (the relay is started here when none runs). {@code owner} is the owner frame.
     */
    public static void showShareWorkBook(Object control, Object owner) {
        emo.system.AppContext app = emo.system.AppContext.of(control);
        if (app == null) {
            return;
        }
        app.getSettings().set(-3, true);
        emo.doors.DocumentModel doc = app.getDocumentManager().getActiveDocument();
        if (doc != null && doc.getWorkbook() instanceof emo.sheet.SheetBase) {
            // the shared file names the book in the messages: its path, or its name before it is saved
            ((emo.sheet.SheetBase) doc.getWorkbook()).setBookId(doc.getFilePath() != null ? doc.getFilePath() : doc.getName());
        }
        try {
            ShareServer.instance(owner).connect();
        } catch (java.io.IOException e) {
            app.getSettings().set(-3, false);
        }
    }

    /** Records the answer {@link #getStringOfACell} gives for these arguments. */
    public static void putStringOfACell(SheetModel sheetModel, int row, int column, CellData cellData, String text) {
        stringOfACellByKey.put(Arrays.asList(sheetModel, row, column, cellData), text);
    }
}
