/*
 * Checks that undoing and redoing Insert > Rows and Edit > Delete Rows carry row heights along
 * with the rows. Row 7 grows on its own as its font is enlarged, and row 5 is set by hand to 30
 * through Row Height.... heights renders rows 1 to 9 as text, with * marking a custom height.
 * until waits for that text to match, and its message reports the heights actually seen.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertTrue;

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

/** Undo and Redo of Insert > Rows and Edit > Delete Rows put the rows' heights back where they were. */
@Timeout(90)
class RowUndoJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private int height(int row) throws Exception {
        // A one-element array lets the lambda run on the event thread hand its result back.
        int[] h = new int[1];
        SwingUtilities.invokeAndWait(() -> h[0] = ProgramDriver.sheet(app).getRowHeight(row));
        return h[0];
    }

    /** The heights of the first rows, with * for a height set by hand. */
    private String heights() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 9; r++) {
            int row = r;
            boolean[] custom = new boolean[1];
            SwingUtilities.invokeAndWait(() -> custom[0] = ProgramDriver.sheet(app).isRowHeightCustom(row));
            // Each row's height is followed by "* " when set by hand, otherwise by a space.
            b.append(height(r)).append(custom[0] ? "* " : " ");
        }
        return b.toString();
    }

    private void until(String what, String state) throws Exception {
        // The message supplier reads the heights again, so a failure reports the state it saw
        // rather than the expected one.
        ProgramDriver.until(() -> what + ": " + state + ", not " + heightsOrError(), () -> heights().equals(state));
    }

    private String heightsOrError() {
        try {
            return heights();
        } catch (Exception e) {
            // The exception's text stands in for the heights, so building the failure message
            // cannot itself fail.
            return e.toString();
        }
    }

    @Test
    void undoAndRedoOfInsertedAndDeletedRowsMoveTheHeights() throws Exception {
        ProgramDriver.edit(app, "Big text", 6, 0);
        ProgramDriver.select(app, 6, 0);
        int plain = height(6);
        // Six Larger Font steps on A7 make its row grow automatically, and the wait requires more
        // than 6 extra pixels.
        for (int i = 0; i < 6; i++) {
            ProgramDriver.menu(app, "Larger Font");
        }
        ProgramDriver.until(() -> "taller row 7", () -> height(6) > plain + 6);
        int grown = height(6);
        ProgramDriver.select(app, 4, 0);
        ProgramDriver.later(app, "Row Height...");
        javax.swing.JDialog d = ProgramDriver.window(emo.ss.dialog.format.SizeDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, javax.swing.JTextField.class, null).setText("30"));
        ProgramDriver.ok(d);
        ProgramDriver.until(() -> "row 5 set by hand", () -> height(4) > plain);
        int set = height(4);
        String p = plain + " ";
        // Rows 1 to 4 are plain, row 5 is set by hand, row 6 is plain, row 7 has grown, and rows 8
        // and 9 are plain.
        String start = p + p + p + p + set + "* " + p + grown + " " + p + p;
        until("heights set", start);
        // A row inserted at row 2 shifts each height down one place; deleting row 2 shifts them up
        // one place.
        String inserted = p + p + p + p + p + set + "* " + p + grown + " " + p;
        String deleted = p + p + p + set + "* " + p + grown + " " + p + p + p;
        String[] menus = {"Rows", "Delete Rows"};
        String[] after = {inserted, deleted};
        // For each command the test applies it, undoes, redoes and undoes again, checking the
        // heights after every step.
        for (int i = 0; i < 2; i++) {
            ProgramDriver.select(app, 1, 0);
            assertTrue(ProgramDriver.menu(app, menus[i]));
            until(menus[i], after[i]);
            ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
            until("undo of " + menus[i], start);
            ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
            until("redo of " + menus[i], after[i]);
            ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
            until("undo again of " + menus[i], start);
        }
    }
}
