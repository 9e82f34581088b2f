/*
 * Checks how Enter, Tab and their Shift forms move the active cell inside a selected block without
 * changing the block. It also checks how Shift+Home and Ctrl+Shift+Home extend the selection from
 * the active cell, and how Alt+= writes sums below a selected block. Keys go through
 * ProgramDriver.press to the sheet view, and where() reads the outcome back as one string.
 */
package app.sheet.keys;

import static emo.system.ProgramDriver.keys;
import static emo.system.ProgramDriver.press;
import static emo.system.ProgramDriver.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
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

/** The keys that move the active cell within a selected block or extend the selection. */
@Timeout(60)
class BlockKeysJobsTest {

    private AppContext app;
    private SheetView view;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> view = app.getActiveView());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** The active cell and the selected block, as "row,column in top,left:bottom,right". */
    private String where() {
        // Only the last range of the selector is reported, taken as the block the keys act on.
        CellRange[] r = view.getSelector().getRanges();
        CellRange b = r[r.length - 1];
        return view.getActiveRow() + "," + view.getActiveColumn() + " in " + b.getStartRow() + "," + b.getStartColumn() + ":"
                + b.getEndRow() + "," + b.getEndColumn();
    }

    @Test
    void enterAndTabMoveWithinTheSelectedBlock() throws Exception {
        // Block of rows 1 to 2, columns 1 to 2. Enter walks down a column and wraps to the top of
        // the next, and Tab walks along a row and wraps to the start of the next. The Shift forms
        // walk backwards, so Shift+Enter from the block's first cell wraps to its last, 2,2.
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(1, 1, 2, 2)));
        press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("2,1 in 1,1:2,2", where());
        press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("1,2 in 1,1:2,2", where());
        press(app, KeyEvent.VK_TAB, 0);
        assertEquals("2,1 in 1,1:2,2", where());
        keys(app, "East");
        // Enter both commits East into 2,1 and moves on, wrapping to 1,2.
        press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("East", shown(app, 2, 1));
        assertEquals("1,2 in 1,1:2,2", where());
        press(app, KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("1,1 in 1,1:2,2", where());
        press(app, KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("2,2 in 1,1:2,2", where());
    }

    @Test
    void shiftHomeExtendsToTheRowsStartAndCtrlShiftHomeToA1() throws Exception {
        // Shift+Home grows the block to column 0 of the same row and Ctrl+Shift+Home to 0,0, while
        // the active cell stays at 2,3.
        ProgramDriver.select(app, 2, 3);
        press(app, KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("2,3 in 2,0:2,3", where());
        press(app, KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
        assertEquals("2,3 in 0,0:2,3", where());
    }

    @Test
    void altEqualsOnASelectedBlockPutsTheSumsBelowIt() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "10"}, {"2", "20"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        // Shift+Down then Shift+Right selects A1:B2; Alt+= writes 1+2 = 3 and 10+20 = 30 in row 3
        // and leaves A1 as it was.
        press(app, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
        press(app, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
        press(app, KeyEvent.VK_EQUALS, InputEvent.ALT_DOWN_MASK);
        assertEquals("1", String.valueOf(shown(app, 0, 0)));
        assertEquals(3.0, shown(app, 2, 0));
        assertEquals(30.0, shown(app, 2, 1));
    }
}
