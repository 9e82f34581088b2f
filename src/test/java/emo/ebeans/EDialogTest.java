/*
 * Starts the program on the event thread with A1:A2 selected, then drives the random-fill dialog
 * through the base dialog rules: Escape gives CANCEL and fills nothing, while the default button
 * is OK and fills the selection. The dialog is built with invokeLater and then found by polling
 * the open windows. Tear-down disposes every window so the next test starts with none.
 */
package emo.ebeans;

import static org.junit.jupiter.api.Assertions.*;

import app.formula2.RandomFillDialog;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The dialog rules every dialog rests on, on a dialog of the program (fill with random numbers). */
class EDialogTest {

    private Workbook book;
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            book = app.getDocumentManager().getActiveDocument().getWorkbook();
            Vector<CellRange> sel = new Vector<>();
            // A1:A2 is the range the dialog fills, so A1 and A2 are the cells the tests read.
            sel.add(new CellRange(0, 0, 1, 0)); // A1:A2
            book.setSelection(sel, true);
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private RandomFillDialog open() throws Exception {
        // The dialog is built on the event thread without waiting, which leaves this thread free
        // to look for it among the open windows.
        SwingUtilities.invokeLater(() -> new RandomFillDialog(app.getFrame(), book));
        // Tries 100 times with 50 ms between tries, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof RandomFillDialog && w.isShowing()) {
                    return (RandomFillDialog) w;
                }
            }
            Thread.sleep(50);
        }
        fail("the dialog did not open");
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    /** Sends the key to the dialog's root pane the way Swing does for a key pressed in the dialog. */
    private static void press(EDialog d, int key) {
        // The action is looked up from the root pane's key bindings for the key with no modifiers
        // and called directly. A missing binding gives null here and the test fails with a
        // NullPointerException.
        java.awt.event.ActionListener a = d.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(key, 0));
        a.actionPerformed(new java.awt.event.ActionEvent(d.getRootPane(), 0, null));
    }

    @Test
    void escapeClosesTheDialogAsCancelAndNothingIsFilled() throws Exception {
        RandomFillDialog d = open();
        SwingUtilities.invokeAndWait(() -> press(d, KeyEvent.VK_ESCAPE));
        assertFalse(d.isShowing());
        assertEquals(EDialog.CANCEL, d.getResult());
        // A1 still empty shows that cancelling wrote nothing.
        assertNull(book.getActiveSheet().getCellValue(0, 0));
    }

    @Test
    void okIsTheDefaultButtonAndClosesTheDialogAsOk() throws Exception {
        RandomFillDialog d = open();
        // The same button object must be the root pane's default, which is what Enter in the
        // dialog presses.
        assertSame(d.ok, d.getRootPane().getDefaultButton());
        SwingUtilities.invokeAndWait(() -> d.getRootPane().getDefaultButton().doClick());
        assertFalse(d.isShowing());
        assertEquals(EDialog.OK, d.getResult());
        // the default bounds 0 and 1
        Object v = book.getActiveSheet().getCellValue(1, 0);
        assertTrue(v instanceof Number && ((Number) v).doubleValue() >= 0 && ((Number) v).doubleValue() <= 1, "A2 holds " + v);
    }
}
