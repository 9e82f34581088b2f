/*
 * Drives the running program with synthetic mouse and key events on the sheet view to check
 * multi-range copies. Ranges added with a Ctrl-drag and copied with Ctrl+C must paste as one
 * stacked block through Ctrl+V, Paste Values and Paste Transposed, and ranges that do not line up
 * must be refused. A single cell pasted on a clicked column header must fill that column, and a
 * copied column of formulas must compute against its new place. Each test starts the program with
 * an empty clip collection, and every event is dispatched on the event thread through
 * invokeAndWait, so each step is done before the next assertion.
 */
package app.clip;

import static emo.system.ProgramDriver.menu;
import static emo.system.ProgramDriver.press;
import static emo.system.ProgramDriver.sheet;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Copy of several ranges selected with Ctrl and the mouse, pasted with Ctrl+V; a copied cell
 * pasted onto a whole column chosen by its header.
 */
@Timeout(60)
class MultiClipJobsTest {

    private AppContext app;
    private SheetView view;
    /**
     * Handed to ProgramDriver.answer in start. Tests compare it with the message keys they expect,
     * which is an empty list when no message should appear.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Skips every test, rather than failing it, when no display is available, since the
        // program opens real windows and takes real events.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        // Runs on the event thread. Clearing the clip collection means a paste can only use what
        // this test copied.
        SwingUtilities.invokeAndWait(() -> {
            app.getClipboard().clear();
            view = app.getActiveView();
        });
    }

    @AfterEach
    void close() throws Exception {
        // Removes the answer hook so later code gets normal message boxes.
        MessageBox.answerer = null;
        // app is still null when the headless assumption skipped the test, and then there is
        // nothing to close.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * Builds one left-button event and dispatches it straight to the view. BUTTON1_DOWN_MASK is
     * added for press and drag but not for release, and the click count is 1 for everything except
     * drags, which carry 0.
     */
    private void mouse(int id, int x, int y, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                modifiers | (id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK),
                x, y, id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, false, MouseEvent.BUTTON1)));
    }

    /** A mouse drag over the cells from one to the other, the keys of the modifiers held. */
    private void drag(int r1, int c1, int r2, int c2, int modifiers) throws Exception {
        // The points sit 5 pixels inside each cell's top-left corner, so the events fall in the
        // cell body. With no modifiers the drag replaces the selection; with CTRL_DOWN_MASK it
        // adds another range.
        Rectangle from = view.getCellBounds(r1, c1);
        Rectangle to = view.getCellBounds(r2, c2);
        mouse(MouseEvent.MOUSE_PRESSED, from.x + 5, from.y + 5, modifiers);
        mouse(MouseEvent.MOUSE_DRAGGED, to.x + 5, to.y + 5, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, to.x + 5, to.y + 5, modifiers);
    }

    private List<Object> row(SheetModel s, int r, int c1, int c2) {
        List<Object> shown = new ArrayList<>();
        for (int c = c1; c <= c2; c++) {
            Object v = ProgramDriver.shown(app, r, c);
            // Every Number becomes a Double, so an integer result still equals 1.0 in
            // assertEquals. Empty cells stay null.
            shown.add(v instanceof Number ? (Object) ((Number) v).doubleValue() : v);
        }
        return shown;
    }

    @Test
    void severalRangesInTheSameColumnsPasteTogether() throws Exception {
        SheetModel s = sheet(app);
        // A 3x3 block at A1 whose rows 1 and 3 are numeric and whose middle row is text, so the
        // two copied ranges skip the text row.
        ProgramDriver.edit(app, new String[][] {{"1", "2", "3"}, {"x", "y", "z"}, {"4", "5", "6"}}, 0, 0);
        drag(0, 0, 0, 2, 0);
        // A1:C1 is selected first, then A3:C3 is added with Ctrl: two ranges over the same
        // columns.
        drag(2, 0, 2, 2, InputEvent.CTRL_DOWN_MASK);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // A drag that starts and ends on E1 makes E1 the single paste target.
        drag(0, 4, 0, 4, 0);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of(), messages);
        // The two ranges land one under the other from E1, first row 1 and then row 3. The text
        // row is not pasted, so the third target row stays empty.
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), row(s, 0, 4, 6));
        assertEquals(Arrays.asList(4.0, 5.0, 6.0), row(s, 1, 4, 6));
        assertEquals(Arrays.asList(null, null, null), row(s, 2, 4, 6));
        // A single Ctrl+Z must take back the whole multi-range paste.
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(Arrays.asList(null, null, null), row(s, 0, 4, 6));
        assertEquals(Arrays.asList(null, null, null), row(s, 1, 4, 6));
        // ranges in other rows and other columns make no grid: the copy is refused (w10011)
        drag(0, 0, 0, 1, 0);
        drag(2, 3, 2, 4, InputEvent.CTRL_DOWN_MASK);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // The refusal shows up only as its message key; nothing else was recorded earlier in the
        // test.
        assertEquals(List.of("w10011"), messages);
    }

    @Test
    void severalRangesPasteAsValuesAndTransposed() throws Exception {
        SheetModel s = sheet(app);
        ProgramDriver.edit(app, new String[][] {{"1", "2", "3"}, {"x", "y", "z"}, {"4", "5", "6"}}, 0, 0);
        drag(0, 0, 0, 2, 0);
        drag(2, 0, 2, 2, InputEvent.CTRL_DOWN_MASK);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        drag(0, 4, 0, 4, 0);
        // With a multi-range clip, Paste Values gives the same stacked layout as Ctrl+V.
        menu(app, "Paste Values");
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), row(s, 0, 4, 6));
        assertEquals(Arrays.asList(4.0, 5.0, 6.0), row(s, 1, 4, 6));
        assertEquals(Arrays.asList(null, null, null), row(s, 2, 4, 6));
        drag(5, 0, 5, 0, 0);
        // At A6 the stacked 2x3 block turns into 3x2. Copied row 1 (1, 2, 3) runs down column A
        // and row 3 (4, 5, 6) runs down column B, so row 6 reads 1, 4 and row 8 reads 3, 6, with
        // column C empty.
        menu(app, "Paste Transposed");
        assertEquals(Arrays.asList(1.0, 4.0, null), row(s, 5, 0, 2));
        assertEquals(Arrays.asList(3.0, 6.0, null), row(s, 7, 0, 2));
        assertEquals(List.of(), messages);
    }

    /**
     * The 45-second limit is shorter than the class's 60 and is part of the check: filling a whole
     * column must not be slow.
     */
    @Test
    @Timeout(45)
    void aCellPastedOntoAWholeColumnFillsItQuickly() throws Exception {
        SheetModel s = sheet(app);
        ProgramDriver.edit(app, "7", 0, 0);
        drag(0, 0, 0, 0, 0);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        Rectangle c = view.getCellBounds(0, 2);
        // The press and release sit at the middle of column C's width and halfway down the header
        // strip, which is a click on column C's header.
        mouse(MouseEvent.MOUSE_PRESSED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0);
        mouse(MouseEvent.MOUSE_RELEASED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of(), messages);
        // every row of the column, as Paste Values gives it
        for (int r : new int[] {0, 1, 70000, 1048575}) {
            assertEquals(7.0, ((Number) ProgramDriver.shown(app, r, 2)).doubleValue());
        }
        // The copied cell's style also reaches a far row of the target column, not just its value.
        assertEquals(s.getCellStyle(0, 0), s.getCellStyle(1048575, 2));
    }

    /** Clicks the header of the column. */
    private void header(int col) throws Exception {
        // Only the x of the column and the header height are used; row 0 merely supplies the
        // column's bounds.
        Rectangle c = view.getCellBounds(0, col);
        mouse(MouseEvent.MOUSE_PRESSED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0);
        mouse(MouseEvent.MOUSE_RELEASED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0);
    }

    @Test
    void aCopiedColumnPastedOntoAnotherComputesItsFormulasThere() throws Exception {
        // Row 1 holds 1, 2, =A1+B1 and 10, and row 2 holds 3, 4 and =A2*B2. D1 is 10 and D2 is
        // empty, so once column C's formulas move two columns right they read C and D.
        ProgramDriver.edit(app, new String[][] {{"1", "2", "=A1+B1", "10"}, {"3", "4", "=A2*B2"}}, 0, 0);
        header(2);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        header(4);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of(), messages);
        // =C1+D1 and =C2*D2, not the source's 3 and 12
        assertEquals(Arrays.asList("13", "0"), Arrays.asList(SheetView.cellText(sheet(app), 0, 4), SheetView.cellText(sheet(app), 1, 4)));
        // After D1 becomes 20, E1 = C1+D1 = 3+20 = 23, which shows that the pasted formula reads
        // D1 live.
        ProgramDriver.edit(app, "20", 0, 3);
        assertEquals("23", SheetView.cellText(sheet(app), 0, 4));
    }
}
