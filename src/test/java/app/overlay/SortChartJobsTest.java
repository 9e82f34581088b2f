/*
 * Drives the whole program through ProgramDriver to check that sorting rows carries a chart held
 * in a cell along with its row, through undo and redo as well. It fills A1:B3, charts row 2 into a
 * cell, selects A1:B3, runs Sort Ascending, then presses Ctrl+Z and Ctrl+Y. After each step rows()
 * reads column A together with a # mark for the row holding the cell object. start() installs a
 * MessageBox answerer that returns 0, so any message returns at once; close() removes it and
 * closes every window.
 */
package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Sort Ascending: a chart put in a cell goes with its row. */
@Timeout(60)
class SortChartJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Any message box is answered with button 0 without waiting, so a sort that asks something
        // cannot hang the test.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Column A top to bottom, a chart in a cell marked #. */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 3; r++) {
            // Each row adds its shown value and then "# " or " ". For example "East " + "North " +
            // "West# " trims to "East North West#".
            b.append(ProgramDriver.shown(app, r, 0)).append(ProgramDriver.sheet(app).getCellObject(r, 0) != null ? "# " : " ");
        }
        return b.toString().trim();
    }

    @Test
    void aChartInACellGoesWithItsRow() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"East", 10.0}, {"West", 20.0}, {"North", 5.0}}, 0, 0);
        // CellRange(1, 0, 1, 1) is row index 1 (West, 20) across columns A and B, so the chart
        // object sits in that row.
        assertTrue(ProgramDriver.chart(app, new CellRange(1, 0, 1, 1)));
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 2, 1)));
        assertTrue(ProgramDriver.menu(app, "Sort Ascending"));
        // Sorting East, West, North by name gives East, North, West, and the # follows West to the
        // last row.
        assertEquals("East North West#", rows());
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // Undo restores the typed order and moves the chart back to row 2 with West.
        assertEquals("East West# North", rows());
        ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("East North West#", rows());
    }
}
