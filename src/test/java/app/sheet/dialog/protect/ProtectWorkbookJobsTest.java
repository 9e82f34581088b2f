/*
 * Drives Tools > Protect Workbook... through the menu and checks that structural sheet commands
 * are refused while protection is on. The program's message boxes are answered through
 * answer(messages, 0), which records their keys in messages. Protect passwords come from the
 * ProtectPrompt.answers queue, which the test fills before each prompt. Both static hooks are
 * cleared after each test so no canned answer leaks into the next one.
 */
package app.sheet.dialog.protect;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tools > Protect Workbook... keeps the workbook's sheets as they are until it is taken off. */
@Timeout(60)
class ProtectWorkbookJobsTest {

    private AppContext app;
    /**
     * Collects the key of each message the program shows; the assertions compare it against the
     * expected list of keys.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set before the program starts, so even messages shown during start-up are answered and
        // recorded.
        answer(messages, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProtectPrompt.answers = null;
        MessageBox.answerer = null;
        closeAll();
    }

    @Test
    void protectedWorkbookKeepsItsSheets() throws Exception {
        // The prompt takes "pw" from this queue; the same password must be queued again later to
        // take the protection off.
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        assertTrue(menu(app, "Protect Workbook..."));
        // Delete Sheet, Sheet, Rename Sheet and Hide Sheet are each refused; nextName supplies the
        // name a rename would use, so a refused rename is seen as the name staying "Sheet1".
        menu(app, "Delete Sheet");
        menu(app, "Sheet");
        app.getActiveView().getSheetTabs().nextName = "Budget";
        menu(app, "Rename Sheet");
        menu(app, "Hide Sheet");
        assertEquals(3, book(app).getSheetCount());
        assertEquals("Sheet1", sheet(app).getName());
        assertEquals(0, book(app).getHiddenSheets().length);
        app.chart.dialog.common.SheetPropertiesDialog d = later(app, "Sheet Properties...", app.chart.dialog.common.SheetPropertiesDialog.class);
        javax.swing.SwingUtilities.invokeAndWait(() -> find(d, javax.swing.JTextField.class, null).setText("Budget"));
        // OK is refused and the dialog stays open, so Cancel is then needed to close it.
        javax.swing.SwingUtilities.invokeAndWait(button(d, "OK")::doClick);
        javax.swing.SwingUtilities.invokeAndWait(button(d, "Cancel")::doClick);
        assertEquals("Sheet1", sheet(app).getName(), "nor by Sheet Properties...");
        // Five refusals, one each for Delete Sheet, Sheet, Rename Sheet, Hide Sheet and the Sheet
        // Properties OK, all report the same key.
        assertEquals(Collections.nCopies(5, "w11414"), messages);
        // taken off with its password, a sheet is deleted again
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        menu(app, "Protect Workbook...");
        menu(app, "Delete Sheet");
        assertEquals(2, book(app).getSheetCount());
    }

    @Test
    void protectedWorkbookKeepsItsHiddenSheetHidden() throws Exception {
        // Hidden before protection is set, so the test checks that protection also blocks
        // unhiding.
        menu(app, "Hide Sheet");
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        menu(app, "Protect Workbook...");
        app.formula2.UnhideSheetDialog d = later(app, "Unhide Sheet...", app.formula2.UnhideSheetDialog.class);
        javax.swing.JList<?> list = find(d, javax.swing.JList.class, null);
        javax.swing.SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        // The unhide is refused with one message, and the hidden-sheet count stays at 1.
        javax.swing.SwingUtilities.invokeAndWait(button(d, "\u786E\u5B9A")::doClick);
        assertEquals(1, book(app).getHiddenSheets().length, "the sheet stays hidden");
        assertEquals(List.of("w11414"), messages);
    }
}
