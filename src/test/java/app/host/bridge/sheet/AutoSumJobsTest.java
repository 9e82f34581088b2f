/*
 * Checks Insert > AutoSum on a single cell and on a selected block, using ProgramDriver's edit,
 * select, press and menu helpers. Each test starts the program fresh and closes it all afterwards.
 */
package app.host.bridge.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > AutoSum: the sum of the numbers above goes into the active cell, and the formula bar shows it. */
@Timeout(60)
class AutoSumJobsTest {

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
    void theFormulaBarShowsTheSum() throws Exception {
        // Puts 4 in A1 and 6 in A2, starting at row 0, column 0.
        ProgramDriver.edit(app, new String[][] {{"4"}, {"6"}}, 0, 0);
        // A3 takes the sum, 4 + 6 = 10, and the formula bar shows =SUM(A1:A2).
        ProgramDriver.select(app, 2, 0);
        ProgramDriver.menu(app, "AutoSum");
        assertEquals(10.0, ProgramDriver.shown(app, 2, 0));
        assertEquals("=SUM(A1:A2)", app.formulaBar.getText());
    }

    @Test
    void aSelectedBlockGetsTheSumOfEachColumnBelowItInOneUndoStep() throws Exception {
        // Fills A1:B3 with B2 left blank.
        ProgramDriver.edit(app, new String[][] {{"1", "10"}, {"2", ""}, {"3", "20"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        // Two Shift+Down and one Shift+Right presses extend the selection from A1 to A1:B3.
        ProgramDriver.press(app, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.menu(app, "AutoSum");
        // A1 keeps its input, compared as text so the check does not depend on the value's type.
        assertEquals("1", String.valueOf(ProgramDriver.shown(app, 0, 0)));
        // The sums go into row 4, just below the block: A4 = 1+2+3 = 6 and B4 = 10+20 = 30, with
        // the blank cell skipped.
        assertEquals(6.0, ProgramDriver.shown(app, 3, 0));
        assertEquals(30.0, ProgramDriver.shown(app, 3, 1));
        // One Undo clears both sums, so they were added as a single undo step.
        ProgramDriver.menu(app, "Undo");
        assertNull(ProgramDriver.shown(app, 3, 0));
        assertNull(ProgramDriver.shown(app, 3, 1));
    }
}
