/*
 * Presses shortcut keys on the active sheet view and checks the cell text, the editor text, the
 * comments and the selection they leave. Cell text is read through SheetView.cellText, so both
 * number formats and the formula display show in it. Number formats, the formula display, Shift+F2
 * comments, Ctrl+' copying from the cell above and the F8 extend mode each have one test.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import app.cell.data.CommentStore;
import app.style.CellStyle;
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

/** The shortcut keys the key dispatcher takes by their command codes, pressed on the sheet view. */
@Timeout(60)
class KeyCodesJobsTest {

    private static final int CTRL_SHIFT = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

    private AppContext app;
    private SheetView view;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.answer(messages, 0);
        // The view is read once on the event thread and reused by every step of the test.
        SwingUtilities.invokeAndWait(() -> view = app.getActiveView());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private String shown(int row, int col) {
        return SheetView.cellText(ProgramDriver.sheet(app), row, col);
    }

    private CellStyle style(int row, int col) {
        CellStyle s = ProgramDriver.sheet(app).getCellStyle(row, col);
        return s != null ? s : new CellStyle();
    }

    @Test
    void ctrlShiftDigitsSetTheNumberFormats() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1.5}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        // 1.5 reads 1.50 after Ctrl+Shift+1, 150% after Ctrl+Shift+5 (1.5 times 100), and 1.5
        // again after Ctrl+Shift+`.
        ProgramDriver.press(app, KeyEvent.VK_1, CTRL_SHIFT);
        assertEquals("1.50", shown(0, 0));
        ProgramDriver.press(app, KeyEvent.VK_5, CTRL_SHIFT);
        assertEquals("150%", shown(0, 0));
        ProgramDriver.press(app, KeyEvent.VK_BACK_QUOTE, CTRL_SHIFT);
        assertEquals("1.5", shown(0, 0));
    }

    @Test
    void ctrlBackQuoteShowsTheFormulasAndAgainTheirValues() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1.5, 2.0}}, 0, 0);
        ProgramDriver.type(app, "=A1+B1", 0, 2);
        ProgramDriver.select(app, 0, 2);
        // Ctrl+` switches C1 to its formula text while the plain value in A1 still reads 1.5;
        // pressed again, C1 shows 1.5 + 2.0 = 3.5.
        ProgramDriver.press(app, KeyEvent.VK_BACK_QUOTE, InputEvent.CTRL_DOWN_MASK);
        assertEquals("=A1+B1", shown(0, 2));
        assertEquals("1.5", shown(0, 0));
        ProgramDriver.press(app, KeyEvent.VK_BACK_QUOTE, InputEvent.CTRL_DOWN_MASK);
        assertEquals("3.5", shown(0, 2));
    }

    @Test
    void shiftF2InsertsACommentAtTheActiveCellNotTheCellEditor() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1.5}}, 2, 3);
        SwingUtilities.invokeAndWait(() -> view.setActiveCell(0, 2, 3));
        // D3 is active but not being edited; Shift+F2 must leave no cell editor open and must mark
        // D3 with a comment.
        ProgramDriver.press(app, KeyEvent.VK_F2, InputEvent.SHIFT_DOWN_MASK);
        assertNull(view.getEditingText());
        assertTrue(CommentStore.isMarkedCell(ProgramDriver.sheet(app), 2, 3));
        assertNotNull(ProgramDriver.sheet(app).getCommentObject(2, 3));
    }

    @Test
    void ctrlQuoteCopiesTheValueOrFormulaFromTheCellAbove() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1.5, 2.0}, {3.0, 4.0}}, 0, 0);
        ProgramDriver.type(app, "=A1*2", 2, 0);
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.press(app, KeyEvent.VK_QUOTE, InputEvent.CTRL_DOWN_MASK);
        // B1 above holds 2.0, so Ctrl+' opens the editor on B2 with the text 2.
        assertEquals("2", view.getEditingText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("2", shown(1, 1));
        ProgramDriver.select(app, 3, 0);
        ProgramDriver.press(app, KeyEvent.VK_QUOTE, InputEvent.CTRL_DOWN_MASK);
        // A3 holds =A1*2, and the copy keeps its references unchanged rather than moving them
        // down, so A4 computes 1.5*2 = 3.
        assertEquals("=A1*2", view.getEditingText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("3", shown(3, 0));
    }

    @Test
    void f8ExtendsTheSelectionWithTheArrowsUntilPressedAgain() throws Exception {
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_F8, 0);
        ProgramDriver.press(app, KeyEvent.VK_DOWN, 0);
        ProgramDriver.press(app, KeyEvent.VK_RIGHT, 0);
        assertEquals(new emo.doors.CellRange(0, 0, 1, 1).toString(), view.getSelector().getRanges()[0].toString());
        // With F8 off again, Down moves the single active cell from A1 to A2 instead of extending
        // the block.
        ProgramDriver.press(app, KeyEvent.VK_F8, 0);
        ProgramDriver.press(app, KeyEvent.VK_DOWN, 0);
        assertEquals(new emo.doors.CellRange(1, 0, 1, 0).toString(), view.getSelector().getRanges()[0].toString());
    }
}
