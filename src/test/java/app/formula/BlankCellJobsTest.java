/*
 * Drives the running program through its window to see how formulas treat an empty cell: joined
 * with an ampersand, compared with an empty text, and passed to LEN and CONCATENATE. Each test
 * types through select, keys and Enter, polls with ProgramDriver.until for one result, then
 * asserts the others.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Formulas typed into cells that read an empty cell with a text operator, a comparison or a text function. */
@Timeout(60)
class BlankCellJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails when no display is present, since the program opens a real
        // frame.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // app stays null when the assumption skipped the test or start threw, and the check keeps
        // dispose from failing then.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /** Selects the cell, types the text and presses Enter. */
    private void typeIn(int row, int col, String text) throws Exception {
        ProgramDriver.select(app, row, col);
        ProgramDriver.keys(app, text);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
    }

    @Test
    void anEmptyCellIsAnEmptyTextToAmpersandAndToAComparisonWithText() throws Exception {
        typeIn(0, 0, "Fig");
        typeIn(0, 2, "=IF(B1=\"\",\"empty\",\"full\")");
        typeIn(0, 3, "=A1&B1&\"!\"");
        // While B1 is empty, B1="" is true and A1&B1&"!" gives Fig!, so the empty cell acts as an
        // empty text in both.
        ProgramDriver.until(() -> "C1 empty", () -> "empty".equals(ProgramDriver.shown(app, 0, 2)));
        assertEquals("Fig!", ProgramDriver.shown(app, 0, 3));
        // Typing 5 into B1 recomputes both dependents: C1 turns to full and D1 to Fig5!, the
        // number joined as 5 with no decimal part.
        typeIn(0, 1, "5");
        ProgramDriver.until(() -> "C1 full", () -> "full".equals(ProgramDriver.shown(app, 0, 2)));
        assertEquals("Fig5!", ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void aTextFunctionReadsAnEmptyCellAsAnEmptyText() throws Exception {
        typeIn(0, 0, "Fig");
        typeIn(0, 2, "=LEN(B1)");
        typeIn(0, 3, "=CONCATENATE(A1,B1)");
        ProgramDriver.until(() -> "D1 Fig", () -> "Fig".equals(ProgramDriver.shown(app, 0, 3)));
        // LEN of the empty B1 reads as the Double 0.0; it is checked only after D1 shows its
        // result.
        assertEquals(0.0, ProgramDriver.shown(app, 0, 2));
    }
}
