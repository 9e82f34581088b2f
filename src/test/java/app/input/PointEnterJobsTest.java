/*
 * Checks that Enter commits a formula after F4 changed a reference in it, or after cells were
 * clicked into it. key sends each event to the window's most recent focus owner, or to the view
 * while there is none, so a key reaches whatever component last asked for focus. keys types a
 * string that way, click presses and releases inside a cell, until polls the editor's text, and
 * entered waits for the committed value. Setup puts 4 and 6 in B2 and C2 and 3 in G1.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Enter after F4 or after clicking cells in a formula enters it: each key goes to the
 * window's focus owner (the last one asked for, as the window has no focus without a window manager).
 */
@Timeout(60)
class PointEnterJobsTest {

    private AppContext app;
    private SheetView view;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.closeAll();
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{null, 4.0, 6.0}}, 1, 0);
        ProgramDriver.type(app, "3", 0, 6);
        SwingUtilities.invokeAndWait(() -> {
            view = app.getActiveView();
            view.requestFocusInWindow();
        });
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    /** Presses (and types) the key in the component the window gives its keys to, as a user's key goes. */
    private void key(int code, char ch) throws Exception {
        // A printable character is pressed and then typed; CHAR_UNDEFINED marks a key such as F4
        // that is only pressed.
        for (int id : ch == KeyEvent.CHAR_UNDEFINED ? new int[] {KeyEvent.KEY_PRESSED} : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED}) {
            SwingUtilities.invokeAndWait(() -> {
                Component owner = SwingUtilities.getWindowAncestor(view).getMostRecentFocusOwner();
                // none while the window's own focus is still coming: the view, given it at the start
                Component c = owner == null ? view : owner;
                // KEY_TYPED events carry VK_UNDEFINED as their key code, as AWT requires.
                c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : code, ch));
            });
        }
    }

    private void keys(String text) throws Exception {
        for (char ch : text.toCharArray()) {
            key(KeyEvent.getExtendedKeyCodeForChar(ch), ch);
        }
    }

    private void click(int row, int column) throws Exception {
        Rectangle r = view.getCellBounds(row, column);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1)));
        }
    }

    private void until(String text) throws Exception {
        ProgramDriver.until(() -> "the editor reading " + text + ": " + view.getEditingText(), () -> text.equals(view.getEditingText()));
    }

    private void entered(int row, double value) throws Exception {
        ProgramDriver.until(() -> "G" + (row + 1) + " showing " + value + ", editor " + view.getEditingText(),
                () -> view.getEditingText() == null && ProgramDriver.shown(app, row, 6) instanceof Number
                        && ((Number) ProgramDriver.shown(app, row, 6)).doubleValue() == value);
        // Enter also moved the active cell down one row, to row + 1.
        assertEquals(row + 1, view.getActiveRow());
    }

    @Test
    void enterAfterF4EntersTheFormula() throws Exception {
        ProgramDriver.select(app, 2, 6);
        keys("=G1");
        until("=G1");
        // F4 makes the reference absolute: =G1 becomes =$G$1.
        key(KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED);
        until("=$G$1");
        keys("*2");
        until("=$G$1*2");
        key(KeyEvent.VK_ENTER, '\n');
        // G1 holds 3, so =$G$1*2 gives 6 in G3.
        entered(2, 6);
    }

    @Test
    void enterAfterClickingCellsEntersTheFormula() throws Exception {
        ProgramDriver.select(app, 4, 6);
        keys("=");
        until("=");
        click(1, 1);
        keys("*");
        until("=B2*");
        // The first click put B2 in; after the typed * this click adds C2.
        click(1, 2);
        until("=B2*C2");
        key(KeyEvent.VK_ENTER, '\n');
        // B2 and C2 hold 4 and 6, so =B2*C2 gives 24 in G5.
        entered(4, 24);
    }
}
