/*
 * Drives Data > Group and Outline through the application's menus, keys and level buttons, and
 * checks which rows or columns end up hidden. The two helpers turn hidden state into strings of
 * 'H' and '.', so one assertion covers a whole run of rows or columns. The tests cover groups
 * shifting with inserted and deleted rows, the Ctrl+Z and Ctrl+Y history of Group, Hide Detail and
 * Ungroup, and column groups. One test also checks that a SUBTOTAL(109, ...) formula is computed
 * again after each way of hiding or showing rows. That includes the outline level buttons on the
 * view's PageButtonBar.
 */
package app.sheet.action.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Group and Outline on grouped rows and columns, as a user runs them. */
@Timeout(60)
class OutlineJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails without a display, since the application opens real windows.
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    /** 'H' for each hidden column of the first n, '.' for each shown. */
    private String hiddenColumns(int n) {
        StringBuilder b = new StringBuilder();
        for (int c = 0; c < n; c++) {
            b.append(ProgramDriver.sheet(main).isColumnHidden(c) ? 'H' : '.');
        }
        return b.toString();
    }

    /** 'H' for each hidden row of the first n, '.' for each shown. */
    private String hiddenRows(int n) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < n; r++) {
            b.append(ProgramDriver.sheet(main).isRowHidden(r) ? 'H' : '.');
        }
        return b.toString();
    }

    @Test
    void aGroupMovesWithItsRowsWhenRowsAreInsertedOrDeletedAbove() throws Exception {
        // Column 0 gets Item, a, b, c and Total in rows 0 to 4, and rows 1 to 3 (a, b, c) become
        // the group.
        ProgramDriver.edit(main, new String[][] {{"Item"}, {"a"}, {"b"}, {"c"}, {"Total"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(1, 0, 3, 0)));
        assertTrue(ProgramDriver.menu(main, "Group"));
        ProgramDriver.select(main, 0, 0);
        // With the cursor on row 0 the Rows item adds a row above, so every row moves down one;
        // Total at row 5 confirms the shift.
        assertTrue(ProgramDriver.menu(main, "Rows"));
        ProgramDriver.select(main, 5, 0);
        assertEquals("Total", ProgramDriver.shown(main, 5, 0));
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        // Rows 2 to 4 are the moved group; row 0 is the new blank row, row 1 Item, and rows 5 and
        // 6 stay shown.
        assertEquals("..HHH..", hiddenRows(7), "a, b and c collapse under Total");
        ProgramDriver.select(main, 0, 0);
        // Removing row 0 moves every row up one, so the hidden run goes from rows 2 to 4 to rows 1
        // to 3.
        assertTrue(ProgramDriver.menu(main, "Delete Rows"));
        assertEquals(".HHH..", hiddenRows(6), "the collapsed rows move up with them");
    }

    @Test
    void undoTakesBackGroupAndUngroupAndRedoMakesThemAgain() throws Exception {
        // Rows 0 and 1 (a, b) are grouped and Total in row 2 is where Hide Detail is run.
        ProgramDriver.edit(main, new String[][] {{"a"}, {"b"}, {"Total"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 0, 1, 0)));
        assertTrue(ProgramDriver.menu(main, "Group"));
        ProgramDriver.select(main, 2, 0);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        assertEquals("HH.", hiddenRows(3));
        // The group's rows are selected again, since Hide Detail ran with the cursor on Total.
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 0, 1, 0)));
        assertTrue(ProgramDriver.menu(main, "Ungroup"));
        assertEquals("...", hiddenRows(3));
        // Ctrl+Z takes back Ungroup, and the group comes back still collapsed.
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("HH.", hiddenRows(3), "the group collapsed again");
        // Two more undos take back Hide Detail and then Group, leaving no outline level on row 0.
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(0, OutlineCommands.getLevel(ProgramDriver.sheet(main), 0), "no group");
        assertEquals("Total", ProgramDriver.shown(main, 2, 0), "the typing before stays");
        ProgramDriver.press(main, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals(1, OutlineCommands.getLevel(ProgramDriver.sheet(main), 0), "grouped again");
    }

    @Test
    void hideDetailInGroupedColumnsCollapsesThemAndShowDetailExpands() throws Exception {
        // Selects every row of columns 1 and 2 (1048575 is the last row index), so the group is a
        // column group.
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 1, 1048575, 2)));
        assertTrue(ProgramDriver.menu(main, "Group"));
        // The cursor on column 2 is inside the group; the later Show Detail instead runs on column
        // 3 to its right.
        ProgramDriver.select(main, 0, 2);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        assertEquals(".HH.", hiddenColumns(4));
        // on the summary column right of the group
        ProgramDriver.select(main, 0, 3);
        assertTrue(ProgramDriver.menu(main, "Show Detail"));
        assertEquals("....", hiddenColumns(4));
    }

    @Test
    void hideAndShowDetailTheirUndoAndTheLevelButtonsComputeSubtotal109Again() throws Exception {
        // SUBTOTAL(109, ...) sums A1:A3 but leaves out hidden rows: all shown gives 1+2+4 = 7,
        // with rows 0 and 1 hidden it gives 4.
        ProgramDriver.edit(main, new String[][] {{"1"}, {"2"}, {"4"}, {"=SUBTOTAL(109,A1:A3)"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 0, 1, 0)));
        assertTrue(ProgramDriver.menu(main, "Group"));
        ProgramDriver.select(main, 2, 0);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        assertEquals("HH..", hiddenRows(4));
        assertEquals(4.0, ProgramDriver.shown(main, 3, 0), "rows 1 and 2 left out");
        // Ctrl+Z takes back Hide Detail and the formula is computed again with every row.
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(7.0, ProgramDriver.shown(main, 3, 0), "Undo shows them again");
        ProgramDriver.press(main, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals(4.0, ProgramDriver.shown(main, 3, 0));
        assertTrue(ProgramDriver.menu(main, "Show Detail"));
        assertEquals(7.0, ProgramDriver.shown(main, 3, 0));
        // The view is painted first so the outline level buttons exist before they are looked up.
        ProgramDriver.paint(main.getActiveView());
        app.ui.pagenav.PageButtonBar bar = ProgramDriver.find(main.getActiveView(), app.ui.pagenav.PageButtonBar.class, null);
        // Button 1 collapses the group to its summary row and button 2 expands it.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "1").doClick());
        assertEquals(4.0, ProgramDriver.shown(main, 3, 0), "level 1 hides rows 1 and 2");
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "2").doClick());
        assertEquals(7.0, ProgramDriver.shown(main, 3, 0));
        // The group is collapsed again so that Ungroup below starts from hidden rows.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "1").doClick());
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 0, 1, 0)));
        assertTrue(ProgramDriver.menu(main, "Ungroup"));
        assertEquals(7.0, ProgramDriver.shown(main, 3, 0), "Ungroup shows the rows leaving their group");
        // The selection is still rows 0 and 1, so this regroups them before Hide Detail and Clear
        // Outline.
        assertTrue(ProgramDriver.menu(main, "Group"));
        ProgramDriver.select(main, 2, 0);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        assertTrue(ProgramDriver.menu(main, "Clear Outline"));
        assertEquals(7.0, ProgramDriver.shown(main, 3, 0), "Clear Outline shows them");
    }
}
