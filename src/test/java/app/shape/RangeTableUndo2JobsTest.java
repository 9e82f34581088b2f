/*
 * Checks that undo and redo reverse each switch made to a table built from a selection: header
 * row, total row, banded style and rename. Each test runs in a fresh application whose active
 * sheet holds a header row with three data rows, turned into a table by the Table Style menu item.
 * The cursor is then left inside that table so the helpers can find it through the LIST extension.
 * Undo and redo run on the Swing event thread through the active undo manager, and the test checks
 * the table's flags, range, cells and name after each step.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Undo and redo of a table's header row, total row, banded style and name put the old values
 * back (RangeChange kinds 1 to 5), from Main.start through the Table menu.
 */
@Timeout(60)
class RangeTableUndo2JobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails when there is no display, since the application opens real
        // windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Every prompt is answered with 0 so no dialog waits for a user during the menu commands.
        MessageBox.answerer = (key, args, buttons) -> 0;
        // Header Name/Qty/Price goes to row 1, column 1, with rows 2 to 4 below, so the table
        // spans [1,1:4,3].
        ProgramDriver.fill(app, new Object[][] {{"Name", "Qty", "Price"}, {21.0, 22.0, 23.0}, {31.0, 32.0, 33.0},
            {41.0, 42.0, 43.0}}, 1, 1);
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectRange(new CellRange(1, 1, 4, 3)));
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        // Puts the cursor at row 3, column 2, inside the table, which findAtCursor in table()
        // depends on.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setActiveCell(0, 3, 2));
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so it is cleared here to keep it from reaching later tests.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private ShapeList list() {
        return (ShapeList) ProgramDriver.book(app).getExtension("LIST");
    }

    private SheetTableView table() {
        return list().findAtCursor(ProgramDriver.book(app));
    }

    /**
     * Runs on the event thread and waits for it; true undoes and false redoes the latest step.
     */
    private void undo(boolean undo) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (undo) {
                EmbedSSUtil.getActiveUndoManager(app).undo();
            } else {
                EmbedSSUtil.getActiveUndoManager(app).redo();
            }
        });
    }

    private Object cell(int row, int column) {
        return ProgramDriver.book(app).getActiveSheet().getCellValue(row, column);
    }

    @Test
    void undoOfTheHeaderRowSwitchPutsTheHeaderBack() throws Exception {
        SheetTableView t = table();
        assertTrue(t.hasHeaderRow());
        assertTrue(t.hasData());
        assertTrue(ProgramDriver.menu(app, "Switch Header Row"));
        assertFalse(t.hasHeaderRow());
        // Switching the header off empties its cell, and the range drops row 1: [1,1:4,3] becomes
        // [2,1:4,3].
        assertNull(cell(1, 1));
        assertEquals("[2,1:4,3]", String.valueOf(t.getRange()));
        undo(true);
        assertTrue(t.hasHeaderRow());
        assertTrue(t.hasData());
        assertEquals("Name", cell(1, 1));
        assertEquals("[1,1:4,3]", String.valueOf(t.getRange()));
        // Redo switches the header off again, giving the same shrunk range as the menu command.
        undo(false);
        assertFalse(t.hasHeaderRow());
        assertFalse(t.hasData());
        assertEquals("[2,1:4,3]", String.valueOf(t.getRange()));
    }

    @Test
    void undoOfTheTotalRowSwitchTakesTheTotalRowOff() throws Exception {
        SheetTableView t = table();
        assertTrue(ProgramDriver.menu(app, "Switch Total Row"));
        assertTrue(t.hasTotalRow());
        // The total row is added under the data, so the last row goes from 4 to 5.
        assertEquals("[1,1:5,3]", String.valueOf(t.getRange()));
        undo(true);
        assertFalse(t.hasTotalRow());
        assertEquals("[1,1:4,3]", String.valueOf(t.getRange()));
        undo(false);
        assertTrue(t.hasTotalRow());
        assertEquals("[1,1:5,3]", String.valueOf(t.getRange()));
    }

    @Test
    void undoOfTheBandedRowsSwitchPutsTheStyleBack() throws Exception {
        SheetTableView t = table();
        assertTrue(t.isStyleEnabled());
        assertTrue(ProgramDriver.menu(app, "Switch Banded Rows"));
        assertFalse(t.isStyleEnabled());
        undo(true);
        assertTrue(t.isStyleEnabled());
        undo(false);
        assertFalse(t.isStyleEnabled());
    }

    @Test
    void undoOfARenamePutsTheOldNameBackInTheList() throws Exception {
        SheetTableView t = table();
        String old = t.getName();
        assertNotNull(old);
        // A one-element array carries the rename result out of the lambda run on the event thread.
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> done[0] = t.rename("Sales"));
        assertTrue(done[0]);
        assertEquals("Sales", t.getName());
        assertSame(t, list().findByName("Sales"));
        undo(true);
        assertEquals(old, t.getName());
        assertSame(t, list().findByName(old));
        // Undo also takes the new name out of the list, not only off the table.
        assertNull(list().findByName("Sales"));
        undo(false);
        assertEquals("Sales", t.getName());
        assertSame(t, list().findByName("Sales"));
    }
}
