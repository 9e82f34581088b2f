/*
 * Runs Data > Sort twice on the same four rows through ProgramDriver helpers, first descending and
 * then ascending, and checks that both columns move together. Each run selects A1:B4 and waits for
 * the sort dialog. It asserts the dialog is narrower than 900 pixels, sets the combo box named
 * order1, confirms, and waits for the application to go idle. warnings is handed to
 * ProgramDriver.answer along with the answer 0.
 */
package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.dialog.common.SortDialog;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Sort... on a sheet a second time, its dialog as wide as its choices. */
@Timeout(60)
class SortAgainJobsTest {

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

    /** Data > Sort... on A1:B4, the first key's order set, OK. */
    private void sort(String order) throws Exception {
        // CellRange(0, 0, 3, 1) spans rows 0 to 3 and columns 0 to 1, that is A1:B4.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 3, 1)));
        SortDialog d = ProgramDriver.later(app, "Sort...", SortDialog.class);
        assertTrue(d.getWidth() < 900, "dialog width " + d.getWidth());
        SwingUtilities.invokeAndWait(() -> {
            for (JComboBox<?> c : ProgramDriver.all(d.getContentPane(), JComboBox.class)) {
                // The first sort key's order box is found by its component name, not by position.
                if ("order1".equals(c.getName())) {
                    c.setSelectedItem(order);
                }
            }
        });
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
    }

    private String column() {
        StringBuilder sb = new StringBuilder();
        // Joins the four displayed values of column A with spaces and trims the trailing one, for
        // example 4.0 3.0 2.0 1.0.
        for (int r = 0; r < 4; r++) {
            sb.append(ProgramDriver.shown(app, r, 0)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void sortTwiceOnTheSameSheet() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{3.0, "c"}, {1.0, "a"}, {4.0, "d"}, {2.0, "b"}}, 0, 0);
        sort("Descending");
        assertEquals("4.0 3.0 2.0 1.0", column());
        // Column B follows its key: after the descending sort, row 0 holds 4.0 beside d.
        assertEquals("d", ProgramDriver.shown(app, 0, 1));
        sort("Ascending");
        assertEquals("1.0 2.0 3.0 4.0", column());
        assertEquals("a", ProgramDriver.shown(app, 0, 1));
    }
}
