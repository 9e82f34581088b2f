/*
 * Tests type text over a selected block and press Ctrl+Enter, then read back each cell. Rows and
 * columns are zero-based. They check that plain text and relative formulas reach every cell, that
 * one Undo clears the whole entry, and that row heights stay as they were.
 */
package app.clip.paste;

import static emo.system.ProgramDriver.keys;
import static emo.system.ProgramDriver.menu;
import static emo.system.ProgramDriver.press;
import static emo.system.ProgramDriver.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Ctrl+Enter enters what is typed into each cell of the selected block (RangeFill.pasteRange), one undo step. */
@Timeout(60)
class CtrlEnterJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // @AfterEach still runs when the display assumption aborts start, and app is then still
        // null, so closeAll is skipped.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * Selection first, then the typed keys, then Ctrl+Enter; the text is entered into the block
     * rather than moved down by a plain Enter.
     */
    private void ctrlEnter(CellRange block, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(block));
        keys(app, text);
        press(app, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
    }

    @Test
    void aBlockOnOneRowTakesTheTextInEachCell() throws Exception {
        ctrlEnter(new CellRange(5, 0, 5, 2), "East");
        assertEquals("East,East,East", shown(app, 5, 0) + "," + shown(app, 5, 1) + "," + shown(app, 5, 2));
        assertEquals(List.of(), messages);
        menu(app, "Undo");
        // One Undo empties the middle cell too, so the three-cell entry was a single step.
        assertNull(shown(app, 5, 1));
    }

    /** A formula goes into each cell with its references moved, over a small block and one of more than 5 cells. */
    @Test
    void aFormulaReadsEachCellsOwnRowAndColumn() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "2"}, {"3", "4"}, {"5", "6"}}, 0, 0);
        // D1:E3 gets six formulas with relative references, so D1 reads A1*10=10, E1 reads
        // B1*10=20, and so on down to E3 reading B3*10=60.
        ctrlEnter(new CellRange(0, 3, 2, 4), "=A1*10");
        // A5 becomes =A3+1=6 and B5 becomes =B3+1=7.
        ctrlEnter(new CellRange(4, 0, 4, 1), "=A3+1");
        assertEquals("10.0,20.0,30.0,40.0,50.0,60.0,6.0,7.0", shown(app, 0, 3) + "," + shown(app, 0, 4) + "," + shown(app, 1, 3) + ","
                + shown(app, 1, 4) + "," + shown(app, 2, 3) + "," + shown(app, 2, 4) + "," + shown(app, 4, 0) + "," + shown(app, 4, 1));
        ProgramDriver.edit(app, "7", 2, 1);
        // Setting B3 to 7 recomputes E3 to 70 and B5 to 8, while A5 stays 6; the entered formulas
        // stay live.
        assertEquals("70.0,6.0,8.0", shown(app, 2, 4) + "," + shown(app, 4, 0) + "," + shown(app, 4, 1));
        assertEquals(List.of(), messages);
    }

    /** Under a row set to its own height (Row Height...), the rows below keep theirs and the entry comes at once. */
    @Test
    void underARowOfItsOwnHeightTheRowsBelowKeepTheirHeight() throws Exception {
        ProgramDriver.select(app, 0, 0);
        // Opened with later and not menu, so the test can go on and fill in the dialog that the
        // menu item brings up.
        ProgramDriver.later(app, "Row Height...");
        javax.swing.JDialog d = ProgramDriver.window(emo.ss.dialog.format.SizeDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, javax.swing.JTextField.class, null).setText("30"));
        ProgramDriver.ok(d);
        // The heights go into an array because the lambdas run on the event thread and can only
        // write back through a captured final reference.
        int[] h = new int[3];
        SwingUtilities.invokeAndWait(() -> h[0] = ProgramDriver.sheet(app).getRowHeight(0));
        ctrlEnter(new CellRange(1, 1, 1, 1), "North");
        assertEquals("North", shown(app, 1, 1));
        SwingUtilities.invokeAndWait(() -> {
            h[1] = ProgramDriver.sheet(app).getRowHeight(2) + ProgramDriver.sheet(app).getRowHeight(1048575);
            h[2] = ProgramDriver.sheet(app).getRowHeight(0);
        });
        // Both checked rows below must be at the default height, and row 0 must keep the 30 set
        // before Ctrl+Enter.
        assertEquals(2 * emo.sheet.PivotContainer.DEFAULT_ROW_HEIGHT + "," + h[0], h[1] + "," + h[2]);
    }
}
