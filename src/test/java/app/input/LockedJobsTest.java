/*
 * Drives the running program through Swing and AWT events to check two jobs. The first is Remove
 * Duplicates with its option to list the duplicates on a new sheet, which must add a sheet and
 * must not leave w11414 in the messages. The second is Ctrl+. stepping the active cell round the
 * corners of a selected 3 by 3 block while the block stays selected. Each test starts the program,
 * hands ProgramDriver.answer the messages list that the assertions read, and closes every window
 * afterwards.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A new book is not locked; Ctrl+. moves the active cell round the selected block's corners. */
@Timeout(60)
class LockedJobsTest {

    private AppContext app;
    private SheetView view;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Skips the test rather than failing it where no display exists, since the program opens
        // real windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.answer(messages, 0);
        // Read on the event thread, where Swing state belongs.
        SwingUtilities.invokeAndWait(() -> view = app.getActiveView());
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so it is cleared here or the next test would inherit it.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void removeDuplicatesListsThemOnANewSheetInANewBook() throws Exception {
        // Rows a 1, b 2, a 1 from A1, so the third row repeats the first.
        ProgramDriver.fill(app, new Object[][] {{"a", 1.0}, {"b", 2.0}, {"a", 1.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 2, 1)));
        JDialog dialog = ProgramDriver.later(app, "Remove Duplicates...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(dialog.getContentPane(), JCheckBox.class,
                "List the duplicates on a new sheet").doClick());
        ProgramDriver.ok(dialog);
        // Polls until a second sheet exists; the first lambda builds the failure text with the
        // messages seen so far.
        ProgramDriver.until(() -> "list sheet; messages " + messages, () -> ProgramDriver.book(app).getSheetCount() > 1);
        assertFalse(messages.contains("w11414"), messages.toString());
        // the list sheet, put before the data: the repeated row and its count
        assertEquals("a", ProgramDriver.book(app).getSheetAt(0).getCellValue(1, 0));
        assertEquals(1.0, ProgramDriver.book(app).getSheetAt(0).getCellValue(1, 1));
    }

    @Test
    void ctrlPeriodMovesToTheNextCornerKeepingTheBlock() throws Exception {
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(1, 1, 3, 3)));
        // Expected active cell after each press on the block of rows 1 to 3 and columns 1 to 3:
        // top right, bottom right, bottom left, then back to top left.
        int[][] corners = {{1, 3}, {3, 3}, {3, 1}, {1, 1}};
        for (int[] corner : corners) {
            ProgramDriver.press(app, KeyEvent.VK_PERIOD, InputEvent.CTRL_DOWN_MASK);
            ProgramDriver.until(() -> "active cell " + corner[0] + "," + corner[1] + " but "
                    + view.getActiveRow() + "," + view.getActiveColumn(),
                    () -> view.getActiveRow() == corner[0] && view.getActiveColumn() == corner[1]);
            // The last selected range must still be the whole block after every press; only the
            // active cell moves.
            CellRange block = (CellRange) view.getSelectedRanges().lastElement();
            assertEquals("1 1 3 3", block.getStartRow() + " " + block.getStartColumn() + " "
                    + block.getEndRow() + " " + block.getEndColumn());
        }
    }
}
