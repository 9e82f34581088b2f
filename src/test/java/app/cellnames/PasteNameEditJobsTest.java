/*
 * Checks that choosing a name in Paste Name while a formula is being typed into a cell inserts the
 * name into the edit text, and that the finished formula computes. The name is defined directly
 * through PrintRangeManager, the dialog is opened from the menu, and typing continues after it
 * closes. Teardown disposes the frame directly.
 */
package app.cellnames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.overlay.PrintRangeManager;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Paste Name... while a formula is typed into a cell puts the name in at the caret. */
@Timeout(60)
class PasteNameEditJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    @Test
    void theChosenNameGoesIntoTheFormulaBeingTyped() throws Exception {
        // B1:B4 = 1, 2, 3 and 4.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}, {"4"}}, 0, 1);
        SwingUtilities.invokeAndWait(() -> assertTrue(PrintRangeManager.defineNameWithUndo(ProgramDriver.book(app), "Vals", "=Sheet1!$B$1:$B$4")));
        ProgramDriver.select(app, 0, 3);
        // Typing into D1 starts an in-cell edit holding "=SUM(", which stays open while the dialog
        // is used.
        ProgramDriver.keys(app, "=SUM(");
        PasteNameDialog d = ProgramDriver.later(app, "Paste Name...", PasteNameDialog.class);
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        // The dialog did not commit the edit; the name was added to the text still being typed.
        assertEquals("=SUM(Vals", app.getActiveView().getEditingText());
        ProgramDriver.keys(app, ")");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // D1 = 1 + 2 + 3 + 4 = 10.
        assertEquals(10.0, ProgramDriver.shown(app, 0, 3));
    }
}
