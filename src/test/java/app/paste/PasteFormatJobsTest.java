/*
 * Checks that Edit > Paste carries the copied cell's style along with its value, and that Undo and
 * Redo handle that style too. Cells are typed, bold() sets bold through the FormatMenuHandler that
 * MenuBuilder gives out, and Copy or Cut and Paste run through the menu() helper. Values and
 * styles are then read straight from the active SheetModel. start() registers messages with
 * ProgramDriver.answer and clears the program's clipboard so that nothing from an earlier test can
 * be pasted. menu() fails if a command is not handled or if any message was recorded.
 */
package app.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.FormatMenuHandler;
import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A plain paste (Edit > Paste, command 22) brings the copied cells' format with their values. */
@Timeout(60)
class PasteFormatJobsTest {

    private AppContext app;
    /**
     * Filled through ProgramDriver.answer in start(). menu() requires it to be empty after each
     * command.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        // The clipboard is cleared on the event thread before any test copies, so a clip left by
        // another test cannot be pasted.
        SwingUtilities.invokeAndWait(() -> app.getClipboard().clear());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        // Undo and Redo are run through ProgramDriver.menu directly, so they are checked neither
        // for being handled nor for messages.
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    /** Format, Bold on the selected cell. */
    private void bold() throws Exception {
        // The handler is looked up by its class name and cast. toggleBold(true) acts on the
        // current selection, so a select() call must come first.
        SwingUtilities.invokeAndWait(() -> ((FormatMenuHandler) new MenuBuilder(app).getHandler(
                "app.chart.menu.FormatMenuHandler")).toggleBold(true));
    }

    @Test
    void pasteBringsTheCopiedCellsFormat() throws Exception {
        SheetModel sheet = ProgramDriver.book(app).getActiveSheet();
        ProgramDriver.type(app, "bold", 0, 0);
        ProgramDriver.type(app, "plain", 3, 2);
        ProgramDriver.select(app, 0, 0);
        bold();
        assertTrue(sheet.getCellStyle(0, 0).bold);
        menu("Copy");
        ProgramDriver.select(app, 3, 2);
        menu("Paste");
        assertEquals("bold", sheet.getCellValue(3, 2));
        // A null style also fails here, because the pasted cell must carry a style of its own.
        assertTrue(sheet.getCellStyle(3, 2) != null && sheet.getCellStyle(3, 2).bold, "C4 takes A1's bold");
        ProgramDriver.menu(app, "Undo");
        assertEquals("plain", sheet.getCellValue(3, 2));
        // After undo, C4 may have no style at all (null) or a style that is not bold; both count
        // as its own format back.
        assertTrue(sheet.getCellStyle(3, 2) == null || !sheet.getCellStyle(3, 2).bold, "undo gives C4 its own format back");
    }

    @Test
    void cutAndPasteMovesTheFormat() throws Exception {
        SheetModel sheet = ProgramDriver.book(app).getActiveSheet();
        ProgramDriver.type(app, "moved", 1, 1);
        ProgramDriver.select(app, 1, 1);
        bold();
        menu("Cut");
        ProgramDriver.select(app, 5, 4);
        menu("Paste");
        assertEquals("moved", sheet.getCellValue(5, 4));
        assertTrue(sheet.getCellStyle(5, 4).bold, "E6 takes B2's bold");
        // A cut leaves the source plain: either it has no style or its style is not bold.
        assertTrue(sheet.getCellStyle(1, 1) == null || !sheet.getCellStyle(1, 1).bold, "B2 is left plain");
        ProgramDriver.menu(app, "Undo");
        assertTrue(sheet.getCellStyle(1, 1).bold, "undo puts the bold back on B2");
        assertEquals("moved", sheet.getCellValue(1, 1));
        ProgramDriver.menu(app, "Redo");
        assertTrue(sheet.getCellStyle(5, 4).bold);
        // After redo B2 must still have a non-null style, because the check reads getCellStyle(1,
        // 1).bold directly.
        assertTrue(!sheet.getCellStyle(1, 1).bold);
    }
}
