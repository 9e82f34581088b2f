/*
 * Checks that Insert > Rows and Columns insert one row or column for each one selected, and one
 * before each range of a Ctrl-selection. Values are entered through ProgramDriver.edit, and
 * selections are made either by setting a CellRange on the view or by dispatching real mouse
 * presses through click. Results are read as shown values, with number parsing them. The last test
 * inserts while a cell is still being edited and checks that the pending edit survives, then
 * commits.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Rows and Columns over a selected block insert as many rows or columns as it has. */
@Timeout(60)
class InsertOverSelectionJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void rowsOverTwoSelectedRowsInsertTwo() throws Exception {
        // A1 to A3 hold 1, 2, 3 and A4 sums them.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}, {"=SUM(A1:A3)"}}, 0, 0);
        // Whole rows 2 and 3 (columns 0 to 16383) are selected, so two rows go in above row 2.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 0, 2, 16383)));
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertNull(ProgramDriver.shown(app, 1, 0));
        assertNull(ProgramDriver.shown(app, 2, 0));
        // A2's 2 moves two rows to A4, and the sum moves from A4 to A6 and still gives 6.
        assertEquals(2.0, number(3, 0));
        assertEquals(6.0, number(5, 0));
    }

    @Test
    void columnsOverTwoSelectedColumnsInsertTwo() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "2", "3"}}, 0, 0);
        // A1:B1 spans two columns, so two go in at A: the 1 moves to C1 and the 3 from C1 to E1.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 1)));
        assertTrue(ProgramDriver.menu(app, "Columns"));
        assertNull(ProgramDriver.shown(app, 0, 1));
        assertEquals(1.0, number(0, 2));
        assertEquals(3.0, number(0, 4));
    }

    @Test
    void rowsAndColumnsGoInBeforeEachRangeSelectedWithCtrl() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "b", "c", "d"}, {"2"}, {"3"}, {"=SUM(A1:A3)"}}, 0, 0);
        click(1, 0, 0);
        // Ctrl adds A4 as a second range, so one row goes in before A2 and one before the old A4.
        click(3, 0, InputEvent.CTRL_DOWN_MASK);
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertNull(ProgramDriver.shown(app, 1, 0));
        assertEquals(2.0, number(2, 0));
        // A2 is empty, the 2 is now in A3, the new empty row is A5, and the sum sits in A6.
        assertNull(ProgramDriver.shown(app, 4, 0));
        assertEquals(6.0, number(5, 0));
        click(0, 1, 0);
        click(0, 3, InputEvent.CTRL_DOWN_MASK);
        assertTrue(ProgramDriver.menu(app, "Columns"));
        // One column goes in before B1, shifting b, c and d right by one; another goes in before
        // d's new place, E1, so E1 is empty and d ends in F1.
        assertEquals(Arrays.asList(null, "b", "c", null, "d"), Arrays.asList(ProgramDriver.shown(app, 0, 1),
                ProgramDriver.shown(app, 0, 2), ProgramDriver.shown(app, 0, 3), ProgramDriver.shown(app, 0, 4), ProgramDriver.shown(app, 0, 5)));
    }

    @Test
    void rowsAndColumnsWhileACellIsEditedGoInAndTheEditGoesOn() throws Exception {
        // A5 holds 7 and E1 doubles it; typing =A5+1 into C2 without Enter leaves the edit open
        // while Rows runs.
        ProgramDriver.edit(app, "7", 4, 0);
        ProgramDriver.edit(app, "=A5*2", 0, 4);
        ProgramDriver.select(app, 1, 2);
        ProgramDriver.keys(app, "=A5+1");
        assertTrue(ProgramDriver.offered(app, "Rows"));
        assertTrue(ProgramDriver.menu(app, "Rows"));
        // 7 moves to A6 and E1 follows it to show 14, while the edit text stays =A5+1 in both the
        // cell and the formula bar.
        assertEquals(7.0, number(5, 0));
        assertEquals(14.0, number(0, 4));
        assertEquals("=A5+1", app.getActiveView().getEditingText());
        assertEquals("=A5+1", app.formulaBar.getText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // The committed formula now reads the empty new A5, giving 0 + 1.
        assertEquals(1.0, number(1, 2));
        // The two undos take back the commit and the inserted row, so 7 is back in A5.
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(7.0, number(4, 0));
        ProgramDriver.select(app, 1, 3);
        ProgramDriver.keys(app, "hello");
        // A column inserted while D2 is edited moves E1 to F1, and the typed text stays in the
        // formula bar.
        assertTrue(ProgramDriver.menu(app, "Columns"));
        assertEquals(14.0, number(0, 5));
        assertEquals("hello", app.formulaBar.getText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("hello", ProgramDriver.shown(app, 1, 3));
    }

    /** A click on the cell, the keys of the modifiers held. */
    private void click(int row, int col, int modifiers) throws Exception {
        SheetView view = app.getActiveView();
        Rectangle r = view.getCellBounds(row, col);
        // Only the press carries the button-down mask; both events land 5 pixels inside the cell's
        // corner, and the caller's modifiers (Ctrl here) are added to each.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    modifiers | (id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0), r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1)));
        }
    }

    /** What the cell shows, as a number. */
    private double number(int row, int col) {
        // Parses the shown value's text, so an empty cell, read as "null", throws
        // NumberFormatException.
        return Double.parseDouble(String.valueOf(ProgramDriver.shown(app, row, col)));
    }
}
