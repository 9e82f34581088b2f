/*
 * Drives the running program with keystrokes through ProgramDriver. The test starts the program,
 * types a large number into A1 and a tiny negative number into A2, pressing Enter after each. It
 * then checks the text A1 shows, and the formula bar text once the active cell is moved back up to
 * A2. After each test the frame is disposed on the event thread and ProgramDriver.closeAll runs.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A typed number past 15 digits, or a tiny one, shows in scientific form in the cell and the formula bar. */
@Timeout(60)
class NumberTextJobsTest {

    /**
     * Stays null when the display assumption skips the test, because the skip comes before start.
     */
    private AppContext app;

    @AfterEach
    void close() throws Exception {
        // A skipped test never assigned app, so there is no frame to dispose.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
        ProgramDriver.closeAll();
    }

    @Test
    void largeAndTinyNumbersShowInScientificForm() throws Exception {
        // Any test that needs a display is skipped, not failed, on a headless machine.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.select(app, 0, 0);
        // Typed into A1, which start leaves selected through the select call above.
        ProgramDriver.keys(app, "1E+25");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        ProgramDriver.keys(app, "-1.23E-22");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // The second entry is typed without selecting a cell, so the wait on row 1 depends on
        // Enter moving the active cell down from A1 to A2.
        ProgramDriver.until(() -> "entry in A2", () -> ProgramDriver.shown(app, 1, 0) != null);
        assertEquals("1E+25", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        // The second Enter moved the active cell below A2, and Up brings it back so the formula
        // bar shows A2's entry.
        ProgramDriver.press(app, KeyEvent.VK_UP, 0);
        // The message supplier reads the bar when the wait fails, so the failure shows the text
        // that was actually there.
        ProgramDriver.until(() -> "-1.23E-22 in the formula bar, not " + app.getFormulaBar().getText(),
                () -> "-1.23E-22".equals(app.getFormulaBar().getText()));
    }
}
