package app.names;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The script object model (SheetAdapter) works on the open workbook when a macro host calls it. */
@Timeout(60)
class ScriptModelJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    @Test
    void theWorkbookObjectAddsRenamesAndFindsSheets() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Workbook book = main.getActiveView().getWorkbook();
            SheetAdapter adapter = new SheetAdapter(book);
            int before = book.getSheetCount();
            adapter.addSheet();
            assertEquals(before + 1, book.getSheetCount(), "addSheet adds a sheet to the workbook");
            String first = book.getSheet(0).getName();
            assertTrue(adapter.renameSheet(first, "Data"));
            assertEquals("Data", book.getSheet(0).getName());
            assertEquals(0, adapter.getSheetIndex("Data"));
            assertEquals(before + 1, adapter.getSheets().length);
            assertEquals(book.getActiveSheet(), ((WorksheetWrapper) adapter.getActiveSheet()).model);
        });
    }
}
