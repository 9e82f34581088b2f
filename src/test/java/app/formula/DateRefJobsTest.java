/*
 * Types a date and two formulas into the running program's window, then checks both the stored
 * value and the text the view draws. A1 gets 2024-01-15, B1 adds 30 days to it and C1 subtracts A1
 * from B1; the test waits until C1 holds 30 before reading the formatted texts.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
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

/** A formula typed with days added to a date cell shows a date; a date less a date shows the days. */
@Timeout(60)
class DateRefJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails when no display is present.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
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

    /** The text the view shows in the cell. */
    private String text(int row, int col) throws Exception {
        // A one-element array carries the text out of the lambda run on the event thread.
        String[] t = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            emo.sheet.SheetTable book = ProgramDriver.book(app);
            t[0] = SheetView.formatCellText(book, book.getActiveSheet(), row, col, null, null, true);
        });
        return t[0];
    }

    @Test
    void daysAddedToADateCellShowADate() throws Exception {
        typeIn(0, 0, "2024-01-15");
        typeIn(0, 1, "=A1+30");
        typeIn(0, 2, "=B1-A1");
        ProgramDriver.until(() -> "C1 30", () -> Double.valueOf(30).equals(ProgramDriver.shown(app, 0, 2)));
        // B1 shows a date, 30 days after January 15 being February 14, printed without leading
        // zeros; C1 shows the plain day count.
        assertEquals("2024-2-14", text(0, 1));
        assertEquals("30", text(0, 2));
    }
}
