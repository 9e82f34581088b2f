/*
 * Groups two rows, hides them, and checks two things: Shift+Down from the row above selects across
 * the hidden rows to the next shown row, and the status bar sum counts only the shown cells. The
 * clicks are synthetic mouse events dispatched straight to the sheet view on the event thread.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Rows hidden by Data > Hide Detail: Shift+Down extends the block over them to the next row shown. */
@Timeout(60)
class HiddenRowsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** A click in the middle of the cell, with Shift to extend the selection to it. */
    private void click(int row, int col, int modifiers) throws Exception {
        SheetView v = app.getActiveView();
        Rectangle r = v.getCellBounds(row, col);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            // The modifiers go into both events, and the left button mask is added only on the
            // press.
            SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(),
                    modifiers | (id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0), r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
        }
    }

    @Test
    void shiftDownExtendsOverHiddenRows() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}, {"4"}}, 0, 0);
        click(1, 0, 0);
        click(2, 0, InputEvent.SHIFT_DOWN_MASK);
        // A2:A3 is selected by a click and a Shift click and then grouped; Hide Detail is then
        // chosen with A2 active.
        ProgramDriver.menu(app, "Group");
        click(1, 0, 0);
        ProgramDriver.menu(app, "Hide Detail");
        ProgramDriver.menu(app, "Status Bar Sum");
        click(0, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(new CellRange(0, 0, 3, 0).toString(), app.getActiveView().getSelectedRanges().get(0).toString());
        // A1:A4 is selected and holds 1 to 4, yet the third label of the status bar shows 5, that
        // is 1 + 4, with the two hidden rows left out of the sum.
        assertEquals("5", ProgramDriver.all(app.getStatusBar(), JLabel.class).get(2).getText());
    }
}
