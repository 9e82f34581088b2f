package app.input;

import static org.junit.jupiter.api.Assertions.*;

import app.formula.ui.FormulaBar;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sheet view's input, selection and layout jobs (issue 8), from Main.start, driven by key and
 * mouse events dispatched to the view as the window system would.
 */
@Timeout(60)
class SheetViewJobsTest {

    private AppContext app;
    private SheetView view;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            view = app.getActiveView();
            view.requestFocusInWindow();
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetModel sheet() {
        return view.getActiveSheet();
    }

    /** The component that takes keys now: the cell editor while a cell is edited, else the view. */
    private Component target() {
        Object editor = view.getEditingComponent();
        return editor == null ? view : (Component) editor;
    }

    private void key(int code, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component c = target();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
                    KeyEvent.CHAR_UNDEFINED));
        });
    }

    private void key(int code) throws Exception {
        key(code, 0);
    }

    private void type(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (char ch : text.toCharArray()) {
                Component c = target();
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, ch));
            }
        });
    }

    private void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                modifiers | (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0),
                x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    private void click(int row, int column, int modifiers) throws Exception {
        Rectangle r = view.getCellBounds(row, column);
        mouse(MouseEvent.MOUSE_PRESSED, r.x + 5, r.y + 5, modifiers, 1);
        mouse(MouseEvent.MOUSE_RELEASED, r.x + 5, r.y + 5, modifiers, 1);
    }

    private void at(int row, int column) {
        assertEquals(row + "," + column, view.getActiveRow() + "," + view.getActiveColumn());
    }

    private int[] bounds() {
        CellRange[] r = view.getSelector().getRanges();
        CellRange last = r[r.length - 1];
        return new int[] {last.getStartRow(), last.getStartColumn(), last.getEndRow(), last.getEndColumn()};
    }

    @Test
    void mouseSelectsCellsBlocksRowsColumnsAndSeveralRanges() throws Exception {
        click(2, 1, 0);
        at(2, 1);
        click(4, 3, InputEvent.SHIFT_DOWN_MASK);
        at(2, 1);
        assertArrayEquals(new int[] {2, 1, 4, 3}, bounds());
        // a drag from B2 to C6 selects the block, the press cell staying active
        Rectangle from = view.getCellBounds(1, 1);
        Rectangle to = view.getCellBounds(5, 2);
        mouse(MouseEvent.MOUSE_PRESSED, from.x + 4, from.y + 4, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, to.x + 4, to.y + 4, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, to.x + 4, to.y + 4, 0, 1);
        at(1, 1);
        assertArrayEquals(new int[] {1, 1, 5, 2}, bounds());
        // Ctrl adds a second range; the sheet holds both
        click(8, 4, InputEvent.CTRL_DOWN_MASK);
        at(8, 4);
        assertEquals(2, view.getSelector().getRanges().length);
        assertEquals(2, sheet().getSelectedRanges().size());
        // column header: whole column; row header with Shift: whole rows
        Rectangle c = view.getCellBounds(0, 2);
        mouse(MouseEvent.MOUSE_PRESSED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0, 1);
        assertEquals(2, view.getSelectionKind(true));
        assertEquals(2, view.getActiveColumn());
        click(3, 0, 0);
        Rectangle r = view.getCellBounds(5, 0);
        mouse(MouseEvent.MOUSE_PRESSED, view.getHeaderWidth() / 2, r.y + r.height / 2, InputEvent.SHIFT_DOWN_MASK, 1);
        assertEquals(1, view.getSelectionKind(true));
        assertArrayEquals(new int[] {3, 0, 5, SheetView.MAX_COLUMN}, bounds());
        at(3, 0);
        assertEquals(1, sheet().getSelectedRanges().size());
    }

    @Test
    void keysMoveTheActiveCell() throws Exception {
        key(KeyEvent.VK_DOWN);
        at(1, 0);
        key(KeyEvent.VK_RIGHT);
        at(1, 1);
        key(KeyEvent.VK_TAB);
        at(1, 2);
        key(KeyEvent.VK_ENTER);
        at(2, 2);
        key(KeyEvent.VK_HOME);
        at(2, 0);
        key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(view.getActiveRow() > 5);
        key(KeyEvent.VK_PAGE_UP);
        at(2, 0);
        SwingUtilities.invokeAndWait(() -> {
            sheet().setCellValue(2, 3, "x");
            sheet().setCellValue(2, 4, "y");
        });
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(2, 3);
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(2, 4);
        key(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(0, 0);
        key(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        at(0, 0);
        assertArrayEquals(new int[] {0, 0, 1, 1}, bounds());
        key(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        at(0, 0);
    }

    @Test
    void typingEditsTheCellInPlace() throws Exception {
        click(1, 1, 0);
        type("abc");
        assertTrue(view.isEditing());
        key(KeyEvent.VK_ESCAPE);
        assertFalse(view.isEditing());
        assertNull(sheet().getCellValue(1, 1));
        type("12");
        key(KeyEvent.VK_ENTER);
        assertEquals(12.0, ((Number) sheet().getCellValue(1, 1)).doubleValue());
        at(2, 1);
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_F2);
        assertEquals("12", view.getEditingText());
        type("3");
        key(KeyEvent.VK_TAB);
        assertEquals(123.0, ((Number) sheet().getCellValue(1, 1)).doubleValue());
        at(1, 2);
        type("one");
        key(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK | InputEvent.ALT_MASK);
        type("two");
        assertTrue(view.isEditing());
        key(KeyEvent.VK_ENTER);
        assertEquals("one\ntwo", String.valueOf(sheet().getCellValue(1, 2)));
    }

    @Test
    void formulaBarShowsAndEditsTheActiveCell() throws Exception {
        FormulaBar bar = app.getFormulaBar();
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(3, 2, "hello"));
        click(3, 2, 0);
        assertEquals("C4", bar.nameEditor.getText());
        assertEquals("hello", bar.getText());
        type("wor");
        assertEquals("wor", bar.getText());
        key(KeyEvent.VK_ESCAPE);
        SwingUtilities.invokeAndWait(() -> {
            bar.formulaField.setText("=2*21");
            bar.formulaField.dispatchEvent(new KeyEvent(bar.formulaField, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("42", view.cellText(sheet(), 3, 2));
        at(4, 2);
        click(3, 2, 0);
        assertTrue(bar.getText().startsWith("="), bar.getText());
    }
}
