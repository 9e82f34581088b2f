/*
 * Checks that Format > Style... opens with 常规 selected on a plain cell, and that Sort Ascending on
 * A1:B3 moves a cell comment with its row while Undo moves it back. The sort test fills column A
 * with 3, 1, 2 and column B with c, a, b. It attaches a comment to B1 through the menus and
 * follows that same ISolidObject through the sort and the undo, by the cell it belongs to and by
 * its y position. warnings is handed to ProgramDriver.answer and must stay empty.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Format > Style... on a plain cell opens with the built-in Normal style (常规) selected; Data > Sort
 * Ascending takes the cells' comments with their rows, and Undo puts them back.
 */
@Timeout(60)
class StyleSortJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void styleDialogSelectsNormalOnAPlainCell() throws Exception {
        ProgramDriver.select(app, 2, 2);
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> list = ProgramDriver.all(d.getContentPane(), JList.class).stream()
                .filter(l -> "styles".equals(l.getName())).findFirst().get();
        Object[] picked = new Object[1];
        // The selected value is read on the event thread before the dialog is disposed.
        SwingUtilities.invokeAndWait(() -> picked[0] = list.getSelectedValue());
        SwingUtilities.invokeAndWait(d::dispose);
        assertEquals("常规", picked[0]);
        assertEquals(List.of(), warnings);
    }

    /**
     * The comment object on a cell of the active sheet; the asserts below expect null for a cell
     * without one.
     */
    private ISolidObject comment(int row, int col) {
        return ProgramDriver.sheet(app).getCommentObject(row, col);
    }

    @Test
    void sortAscendingTakesTheCommentWithItsRow() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{3.0, "c"}, {1.0, "a"}, {2.0, "b"}}, 0, 0);
        ProgramDriver.select(app, 0, 1);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        // Escape leaves comment editing before the selection is changed for the sort.
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        ISolidObject c = comment(0, 1);
        assertTrue(c != null);
        // The box's y before the sort: once c's row moves from index 0 to index 2 the box must lie
        // lower, and Undo must restore exactly this y.
        int y = c.getY();
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 2, 1)));
        assertTrue(ProgramDriver.menu(app, "Sort Ascending"));
        // Sorting by column A orders 1, 2, 3, so c lands in row index 2; waiting on that value
        // shows that the sort has finished.
        ProgramDriver.until(() -> "sorted", () -> "c".equals(ProgramDriver.sheet(app).getCellValue(2, 1)));
        assertEquals(c, comment(2, 1), "the comment on the cell of c, now B3");
        assertNull(comment(0, 1));
        assertTrue(c.getY() > y, "its box beside the moved cell");
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.until(() -> "undone", () -> "c".equals(ProgramDriver.sheet(app).getCellValue(0, 1)));
        assertEquals(c, comment(0, 1));
        assertNull(comment(2, 1));
        assertEquals(y, c.getY());
        assertEquals(List.of(), warnings);
    }
}
