/*
 * Checks that a row follows its content until its height is set by hand. Larger Font steps, line
 * breaks and Wrap Text make a row taller, while Smaller Font steps, shorter text and Ctrl+Z bring
 * it back. A height set through Row Height... stays fixed, even after a row is inserted above it.
 * height reads the model on the event thread, and larger repeats the Larger Font menu item.
 * Changes are awaited with ProgramDriver.until rather than asserted at once.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A row whose height was never set by hand grows with its text and shrinks back (RowHeightKit), from Main.start. */
@Timeout(60)
class RowHeightJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
        // closeAll runs even when start was skipped before app was set.
        ProgramDriver.closeAll();
    }

    /**
     * The one-element array carries the height read on the event thread back to the test thread.
     */
    private int height(int row) throws Exception {
        int[] h = new int[1];
        SwingUtilities.invokeAndWait(() -> h[0] = ProgramDriver.sheet(app).getRowHeight(row));
        return h[0];
    }

    private void larger(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ProgramDriver.menu(app, "Larger Font");
        }
    }

    @Test
    void largerFontMakesTheRowTallerAndSmallerFontOrUndoPutsItBack() throws Exception {
        ProgramDriver.edit(app, "Big text", 1, 0);
        ProgramDriver.select(app, 1, 0);
        int before = height(1);
        larger(6);
        // Six font steps must grow row index 1 by more than 6, while row index 2, with no text,
        // keeps its height.
        ProgramDriver.until(() -> "taller row 1", () -> height(1) > before + 6);
        assertEquals(before, height(2));
        for (int i = 0; i < 6; i++) {
            ProgramDriver.menu(app, "Smaller Font");
        }
        ProgramDriver.until(() -> "row 1 back to " + before + "", () -> height(1) == before);
        // Five steps give a reference height, so that one more step followed by a single Ctrl+Z
        // checks that Undo reverts just that last step.
        larger(5);
        int five = height(1);
        larger(1);
        ProgramDriver.until(() -> "taller row 1 again", () -> height(1) > five);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "row 1 back to " + five + " after Undo", () -> height(1) == five);
    }

    @Test
    void aRowHeightSetByHandKeepsItsHeight() throws Exception {
        ProgramDriver.edit(app, "Big text", 1, 0);
        ProgramDriver.edit(app, "Big text", 3, 0);
        ProgramDriver.select(app, 3, 0);
        ProgramDriver.later(app, "Row Height...");
        javax.swing.JDialog d = ProgramDriver.window(emo.ss.dialog.format.SizeDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, javax.swing.JTextField.class, null).setText("15"));
        ProgramDriver.ok(d);
        // A typed 15 is stored as 20, by the 4/3 ratio of the size dialog.
        ProgramDriver.until(() -> "row 3 set to 20", () -> height(3) == 20);
        // The selection spans both text rows, so the font steps must grow row index 1 past 26
        // while the hand-set row index 3 stays at 20.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(1, 0, 3, 0)));
        larger(6);
        ProgramDriver.until(() -> "taller row 1", () -> height(1) > 26);
        assertEquals(20, height(3));
        // a row inserted above: the row set by hand keeps its height where it went
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "Rows");
        ProgramDriver.until(() -> "row 3 moved to row 4", () -> height(4) == 20);
        // The hand-set row now at index 4 must also ignore two more font steps.
        ProgramDriver.select(app, 4, 0);
        larger(2);
        assertEquals(20, height(4));
    }

    @Test
    void textTypedWithLineBreaksOrWrappedMakesTheRowTaller() throws Exception {
        int one = height(1);
        ProgramDriver.edit(app, "one\ntwo\nthree", 1, 0);
        // Three lines must more than double the single-line height one; long text alone leaves row
        // index 3 at one line until Wrap Text is applied.
        ProgramDriver.until(() -> "row 1 of three lines", () -> height(1) > 2 * one);
        ProgramDriver.edit(app, "a long text that is much wider than its column", 3, 0);
        assertEquals(one, height(3));
        ProgramDriver.select(app, 3, 0);
        ProgramDriver.menu(app, "Wrap Text");
        ProgramDriver.until(() -> "row 3 wrapped", () -> height(3) > 2 * one);
        // Replacing the three lines with short text must shrink row index 1 back to exactly one
        // line.
        ProgramDriver.edit(app, "short", 1, 0);
        ProgramDriver.until(() -> "row 1 back to one line", () -> height(1) == one);
    }
}
