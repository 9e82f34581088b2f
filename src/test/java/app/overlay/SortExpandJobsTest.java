/*
 * Checks how Sort Ascending treats a selection that is narrower than the data around it. The first
 * test selects only A1:A3 while column B also holds data; Sort Ascending then opens a dialog, and
 * after OK column B is expected to be sorted together with A. The second test bolds a header row,
 * puts the cursor on a single cell and sorts; the header must stay on top while the rows below it
 * are sorted. Each test starts a fresh program and closes all of its windows afterwards.
 */
package app.overlay;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Sort Ascending on one column with data beside it asks whether to expand the selection. */
@Timeout(60)
class SortExpandJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // app stays null when the headless assumption aborts start(), so there is nothing to close
        // in that case.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void expandingTheSelectionSortsTheRowsTogether() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{3.0, "c"}, {1.0, "a"}, {2.0, "b"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectRange(new CellRange(0, 0, 2, 0)));
        // The JDialog given back is the question that Sort Ascending shows about the selection.
        JDialog d = ProgramDriver.later(app, "Sort Ascending", JDialog.class);
        ProgramDriver.ok(d);
        // until() polls the condition and uses the text as its description. Rows (3,c), (1,a),
        // (2,b) sorted on A become (1,a), (2,b), (3,c), so B1 is "a", B2 is "b" and A3 is 3.0 only
        // if B moved with A.
        ProgramDriver.until(() -> "rows 1 a, 2 b, 3 c", () -> "a".equals(ProgramDriver.shown(app, 0, 1))
                && "b".equals(ProgramDriver.shown(app, 1, 1)) && Double.valueOf(3).equals(ProgramDriver.shown(app, 2, 0)));
    }

    @Test
    void aBoldHeaderRowStaysOnTopOfTheSortedList() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"Name", "City"}, {"cy", "rome"}, {"ann", "oslo"}, {"bob", "lima"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 1)));
        ProgramDriver.menu(app, "Bold");
        // Only A3 is selected, so the sort must find the range from the surrounding data and leave
        // out the bold header.
        ProgramDriver.select(app, 2, 0);
        ProgramDriver.menu(app, "Sort Ascending");
        // "oslo" in B2 shows that the city moved with "ann". Sorting cy, ann, bob gives ann, bob,
        // cy under "Name".
        org.junit.jupiter.api.Assertions.assertEquals("Name ann bob cy oslo", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0)
                + " " + ProgramDriver.shown(app, 2, 0) + " " + ProgramDriver.shown(app, 3, 0) + " " + ProgramDriver.shown(app, 1, 1));
    }
}
