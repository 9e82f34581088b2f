/*
 * Types values and formulas into cells with real key events and records the key of every message
 * box the program raises. The test compares the two. A formula that reads its own cell's position
 * raises no message. A SUM whose range includes its own cell raises the circular-reference
 * warning.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A formula typed into a cell that it reads itself (a circle of one) warns of the circular reference. */
@Timeout(60)
class SelfReferenceJobsTest {

    private AppContext app;
    /**
     * Synchronized because message boxes are answered on the event thread while the test thread
     * reads the list.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Answering 0 closes each message at once, and its key is kept for the checks.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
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
    void aSumOverItsOwnCellWarnsButItsOwnRowNumberDoesNot() throws Exception {
        typeIn(0, 0, "4");
        typeIn(1, 0, "6");
        // ROW(B1) is 1 and COLUMN(B1) is 2, so B1 shows 3. Naming its own cell here is not treated
        // as a circle.
        typeIn(0, 1, "=ROW(B1)+COLUMN(B1)");
        assertEquals(3.0, ProgramDriver.shown(app, 0, 1));
        assertEquals(List.of(), messages);
        // A3 falls inside A1:A3, so the SUM reads its own cell.
        typeIn(2, 0, "=SUM(A1:A3)");
        // The warning can arrive after the entry has been committed, so the test polls for its
        // key.
        ProgramDriver.until(() -> "the circular reference warning " + messages, () -> messages.contains("W10151"));
        // The computed value is still 4 + 6 = 10 from A1 and A2.
        assertEquals(10.0, ProgramDriver.shown(app, 2, 0));
    }
}
