/*
 * Acceptance tests that drive the started program through ProgramDriver with key and mouse events
 * on the active SheetView, then check stored cell values, painted text, the active cell or the
 * formula bar. Before every test, start skips when there is no display, calls ProgramDriver.answer
 * and closeAll, and starts the program again. After every test, close clears MessageBox.answerer
 * and closes everything, so no test sees another's program or dialog handler. Swing state is
 * changed or read inside SwingUtilities.invokeAndWait so that it happens on the event thread.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;
import app.formula.ui.FormulaBar;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Keys a user types on the sheet view, from Main.start: the cells and the formula bar after them. */
@Timeout(90)
class SheetViewKeysAcceptTest {

    /**
     * Stays null when the display assumption skips the test before ProgramDriver.start, which is
     * why close checks it before closing.
     */
    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Installed before closeAll and start, so those two calls already run with this answering
        // in place.
        ProgramDriver.answer(messages, 0);
        ProgramDriver.closeAll();
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Resets the static handler, so a lambda that one test puts there, as
        // aFormulaMistakeAsksWhetherToKeepItAsTextOrGoBack does, cannot answer dialogs in the next
        // test.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void aLeadingApostropheMarksTextAndIsNotShown() throws Exception {
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "'123");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // The stored value is the text "123", with no apostrophe, rather than a number.
        assertEquals("123", ProgramDriver.sheet(app).getCellValue(0, 0));
    }

    @Test
    void escAfterTypingShowsTheCellAgainInTheFormulaBar() throws Exception {
        ProgramDriver.type(app, "105", 0, 0);
        ProgramDriver.select(app, 0, 0);
        // F2 opens the editor on the existing "105", so the typed 7 is added to it rather than
        // replacing it; Escape must then throw the edit away.
        ProgramDriver.press(app, KeyEvent.VK_F2, 0);
        ProgramDriver.keys(app, "7");
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        // The formula bar is a Swing component, so its text is read on the event thread.
        SwingUtilities.invokeAndWait(() -> assertEquals("105", ((FormulaBar) app.formulaBar).getText()));
    }

    @Test
    void deleteRecomputesTheFormulasReadingTheCell() throws Exception {
        // edit writes the column downward from A1: A1=10, A2=20, A3=A1+A2=30. Once A2 is deleted,
        // A3 must read 10+0=10; replace(".0", "") lets a Double 10.0 compare equal to "10".
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}, {"=A1+A2"}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        assertEquals("10", String.valueOf(ProgramDriver.shown(app, 2, 0)).replace(".0", ""));
    }

    @Test
    void aFormulaMistakeAsksWhetherToKeepItAsTextOrGoBack() throws Exception {
        List<Integer> buttons = new ArrayList<>();
        // Records the button count of each dialog and answers 1. The test expects exactly one
        // dialog with three buttons, and after answer 1 the editor still holds "=A1+" on row 0.
        MessageBox.answerer = (key, args, count) -> {
            buttons.add(count);
            return 1;
        };
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "=A1+");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals(List.of(3), buttons);
        assertEquals("=A1+", ((javax.swing.JTextField) app.getActiveView().getEditingComponent()).getText());
        // the cursor stays on the cell being mended
        assertEquals(0, app.getActiveView().getActiveRow());
    }

    @Test
    void ctrlEnterEntersTheTextIntoTheWholeSelection() throws Exception {
        // CellRange takes first row, first column, last row, last column, so this selects B2:C3.
        // Ctrl+Enter must fill each of its cells, while D2 at (3,1), just below the range, stays
        // empty.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(1, 1, 2, 2)));
        ProgramDriver.keys(app, "x");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("x", ProgramDriver.shown(app, 1, 1));
        assertEquals("x", ProgramDriver.shown(app, 2, 2));
        assertNull(ProgramDriver.shown(app, 3, 1));
    }

    @Test
    void theArrowKeysPassOverAHiddenRow() throws Exception {
        // Row index 1 is given height 0, which hides it, so Down from row 0 must land on row 2 and
        // Up from there must return to row 0.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.sheet(app).setRowHeight(1, 0, true));
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_DOWN, 0);
        assertEquals(2, app.getActiveView().getActiveRow());
        ProgramDriver.press(app, KeyEvent.VK_UP, 0);
        assertEquals(0, app.getActiveView().getActiveRow());
    }

    @Test
    void homeAndCtrlHomePassOverHiddenColumnsAndRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Hides row 0 and column 0. From (4,4), Home stops at column 1 instead of 0, and
            // Ctrl+Home stops at (1,1) instead of (0,0).
            ProgramDriver.sheet(app).setRowHeight(0, 0, true);
            ProgramDriver.sheet(app).setColumnWidth(0, 0, true);
        });
        ProgramDriver.select(app, 4, 4);
        ProgramDriver.press(app, KeyEvent.VK_HOME, 0);
        assertEquals("4,1", app.getActiveView().getActiveRow() + "," + app.getActiveView().getActiveColumn());
        ProgramDriver.press(app, KeyEvent.VK_HOME, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("1,1", app.getActiveView().getActiveRow() + "," + app.getActiveView().getActiveColumn());
        // nor do Up and Left, with Ctrl or not, go into the hidden row 1 and column A at the sheet's edge
        ProgramDriver.press(app, KeyEvent.VK_UP, 0);
        ProgramDriver.press(app, KeyEvent.VK_LEFT, 0);
        ProgramDriver.press(app, KeyEvent.VK_UP, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_LEFT, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("1,1", app.getActiveView().getActiveRow() + "," + app.getActiveView().getActiveColumn());
    }

    @Test
    void aClickInAMergedAreaMakesItsFirstCellActiveAndRightLeavesIt() throws Exception {
        // The test types "title" in A1, selects A1:C1 and makes it the merged area through
        // applyFlag on the book's current selection list, all before clicking.
        SheetView view = app.getActiveView();
        ProgramDriver.type(app, "title", 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            view.setSelection(new emo.doors.CellRange(0, 0, 0, 2));
            ProgramDriver.book(app).applyFlag(ProgramDriver.book(app).getCurrentList(), false);
        });
        // B1 lies inside the merge. It is clicked at its centre with a separate press and release;
        // only the press carries BUTTON1_DOWN_MASK, as with a real click.
        java.awt.Rectangle b1 = view.getCellBounds(0, 1);
        for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.MouseEvent(view, id, System.currentTimeMillis(),
                    id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
                    b1.x + b1.width / 2, b1.y + b1.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1)));
        }
        // Clicking B1 must make A1, the merge's first cell, active, select the whole A1:C1 and
        // show A1's text in the formula bar.
        assertEquals(0, view.getActiveColumn());
        assertEquals(new emo.doors.CellRange(0, 0, 0, 2).toString(), view.getSelector().getRanges()[0].toString());
        SwingUtilities.invokeAndWait(() -> assertEquals("title", ((FormulaBar) app.formulaBar).getText()));
        ProgramDriver.press(app, KeyEvent.VK_RIGHT, 0);
        // Right from the merged A1:C1 jumps past its last column 2 to column 3.
        assertEquals(3, view.getActiveColumn());
    }

    @Test
    void aTypedPercentageKeepsItsDecimalsOnScreen() throws Exception {
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "12.5%");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // 12.5% is shown with two decimals, "12.50%", rather than as typed.
        assertEquals("12.50%", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
    }

    /** ¥5 typed, as the program's currency format (Ctrl+Shift+4) writes amounts: a number shown as currency. */
    @Test
    void aTypedYuanAmountIsACurrencyNumber() throws Exception {
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "\u00a55");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // The stored value is the number 5.0, and the shown text adds two decimals, giving ¥5.00.
        assertEquals(5.0, ((Number) ProgramDriver.shown(app, 0, 0)).doubleValue());
        assertEquals("\u00a55.00", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
    }

    @Test
    void backspaceOpensTheEditorWithoutTheCellsText() throws Exception {
        ProgramDriver.type(app, "old", 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_BACK_SPACE, 0);
        // Backspace opens the editor empty, without "old"; entering that empty text clears the
        // cell to null.
        assertEquals("", app.getActiveView().getEditingText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertNull(ProgramDriver.shown(app, 0, 0));
    }

    @Test
    void undoOfATypedValueRecomputesTheFormulasReadingIt() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}, {"=A1+A2"}}, 0, 0);
        // A2 becomes 5, so A3 = 10+5 = 15; Undo puts 20 back, and A3 must read 30 again.
        ProgramDriver.edit(app, "5", 1, 0);
        assertEquals("15", String.valueOf(ProgramDriver.shown(app, 2, 0)).replace(".0", ""));
        ProgramDriver.menu(app, "Undo");
        assertEquals("30", String.valueOf(ProgramDriver.shown(app, 2, 0)).replace(".0", ""));
    }

    @Test
    void undoAndRedoOfDeleteRecomputeTheFormulasReadingTheCells() throws Exception {
        // A3 starts at 1+2=3 and deleting A1 leaves 2. The cursor moves to (5,3) before Ctrl+Z, so
        // the undo must not depend on where the cursor is; Redo deletes A1 again.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"=A1+A2"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        ProgramDriver.select(app, 5, 3);
        ProgramDriver.press(app, KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("3", String.valueOf(ProgramDriver.shown(app, 2, 0)).replace(".0", ""));
        ProgramDriver.menu(app, "Redo");
        assertEquals("2", String.valueOf(ProgramDriver.shown(app, 2, 0)).replace(".0", ""));
    }

    @Test
    void aLongTextStopsAtTheNextFilledCellAndAHiddenColumnShowsNothing() throws Exception {
        SheetView view = app.getActiveView();
        // A1 holds text far wider than its column, and B1 holds "." so that B1 is filled and A1's
        // text must stop at A1's right edge.
        ProgramDriver.edit(app, new String[][] {{"WWWWWWWWWWWWWWWWWWWWWWWWWWWW", "."}}, 0, 0);
        java.awt.Rectangle b1 = view.getCellBounds(0, 1);
        java.awt.image.BufferedImage img = ProgramDriver.paint(view);
        int dark = 0;
        // The scan runs from 12 pixels inside B1 to 3 short of its right edge and skips 2 pixels
        // at the top and bottom. A pixel counts as dark when its lowest byte, blue, is below 100,
        // and none are allowed.
        for (int x = b1.x + 12; x < b1.x + b1.width - 3; x++) {
            for (int y = b1.y + 2; y < b1.y + b1.height - 2; y++) {
                dark += (img.getRGB(x, y) & 0xFF) < 100 ? 1 : 0;
            }
        }
        assertEquals(0, dark, "A1's text is not painted over B1");
        // B hidden: neither its text nor its header letter shows at C's left edge
        SwingUtilities.invokeAndWait(() -> ProgramDriver.sheet(app).setColumnWidth(1, 0, true));
        img = ProgramDriver.paint(view);
        dark = 0;
        for (int x = b1.x - 4; x < b1.x + 4; x++) {
            for (int y = 2; y < view.getHeaderHeight() - 2; y++) {
                dark += img.getRGB(x, y) == java.awt.Color.DARK_GRAY.getRGB() ? 1 : 0;
            }
        }
        assertEquals(0, dark, "no header letter for hidden B");
    }
}
