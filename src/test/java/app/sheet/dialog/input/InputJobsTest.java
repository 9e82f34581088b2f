/*
 * Runs the Data > Input... command against a live program window. The test selects C1:C3 on the
 * event thread, opens the dialog, and installs a RepaintManager that records every component given
 * a dirty region. It then types 7 and presses OK. It checks that the dialog closed, that all three
 * cells hold 7, and that the active view was among the components repainted.
 */
package app.sheet.dialog.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Input...: the value typed goes into every selected cell, and the view shows it at once. */
@Timeout(60)
class InputJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Aborts the test as skipped rather than failed when no display is available, so a
        // headless build still passes.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Putting null back lets Swing return to its default RepaintManager, so the recording
        // manager installed by the test does not outlive it.
        RepaintManager.setCurrentManager(null);
        ProgramDriver.closeAll();
    }

    @Test
    void inputFillsTheSelectionAndRepaintsTheView() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<CellRange>();
            // Arguments run first row, first column, last row, last column, so this is rows 0 to 2
            // of column 2, the cells the loop below reads.
            sel.add(new CellRange(0, 2, 2, 2));
            ProgramDriver.sheet(app).setSelection(sel);
        });
        ProgramDriver.later(app, "Input...");
        JDialog d = ProgramDriver.dialog();
        List<JComponent> dirty = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // Installed on the event thread before OK is pressed, so the repaint caused by the
            // input is caught; the super call keeps painting working normally.
            RepaintManager.setCurrentManager(new RepaintManager() {
                @Override
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    dirty.add(c);
                    super.addDirtyRegion(c, x, y, w, h);
                }
            });
            ProgramDriver.find(d, JTextField.class, null).setText("7");
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        SheetModel sheet = ProgramDriver.sheet(app);
        for (int r = 0; r <= 2; r++) {
            assertEquals(7.0, ((Number) sheet.getCellValue(r, 2)).doubleValue());
        }
        // The recorder holds components, so this checks the view object itself was marked dirty,
        // not just one of its children.
        assertTrue(dirty.contains(app.getActiveView()), "the view is repainted");
    }
}
