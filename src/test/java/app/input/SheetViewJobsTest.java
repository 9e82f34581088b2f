/*
 * Drives a live sheet window with synthesized key and mouse events and checks what the view does
 * with them. It covers moving the active cell, growing selections, editing in place and through
 * the formula bar, resizing, fitting and hiding rows and columns, accepting dropped files, touch
 * and middle-button scrolling, and painting. Each test starts a fresh program, takes its active
 * view and focuses it. The helpers run every event on the Swing event thread with invokeAndWait,
 * so each step is fully handled before the next assertion reads the view or the sheet model.
 * Teardown resets the static message answerer and disposes the frame.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import app.cell.ChartValue;
import app.formula.ui.FormulaBar;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import app.style.color.ColorPalette;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sheet view's input, selection and layout jobs, from Main.start, driven by key and
 * mouse events dispatched to the view as the window system would.
 */
@Timeout(60)
class SheetViewJobsTest {

    /**
     * The running program, set in start; it stays null when the display assumption skips the test,
     * which is why close checks it.
     */
    private AppContext app;
    /**
     * The active sheet view of the program; it is read and focused on the event thread in start.
     */
    private SheetView view;

    @BeforeEach
    void start() throws Exception {
        // A failed assumption skips the test instead of failing it, and it does so before app is
        // assigned.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Both the lookup and the focus request run on the event dispatch thread, as every touch
        // of Swing state in this class does.
        SwingUtilities.invokeAndWait(() -> {
            view = app.getActiveView();
            view.requestFocusInWindow();
        });
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is a static field, so a handler set by one test, such as one that throws on
        // any message, must not reach the next test.
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /**
     * Looked up again on each call instead of cached, so it always returns whatever sheet the view
     * shows at that moment.
     */
    private SheetModel sheet() {
        return view.getActiveSheet();
    }

    /** The component that takes keys now: the cell editor while a cell is edited, else the view. */
    private Component target() {
        // The editor comes back as an Object and is cast, so it must be a Component whenever it is
        // not null.
        Object editor = view.getEditingComponent();
        return editor == null ? view : (Component) editor;
    }

    /**
     * Sends only a KEY_PRESSED with CHAR_UNDEFINED and no KEY_TYPED, so it tests key bindings;
     * text must go through type. The target is chosen inside the event-thread task, so it reflects
     * an editor opened by an earlier event.
     */
    private void key(int code, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component c = target();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
                    KeyEvent.CHAR_UNDEFINED));
        });
    }

    /**
     * Plain key with no modifiers.
     */
    private void key(int code) throws Exception {
        key(code, 0);
    }

    /**
     * Sends one KEY_TYPED per character and looks up the target again before each one. For "abc"
     * typed on the view, 'a' goes to the view and opens the editor, and 'b' and 'c' go into that
     * editor. typingEditsTheCellInPlace later shows that the first character is kept, since "12"
     * is stored as 12.
     */
    private void type(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (char ch : text.toCharArray()) {
                Component c = target();
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, ch));
            }
        });
    }

    /**
     * Presses and drags get BUTTON1_DOWN_MASK added to the given modifiers, because those events
     * report the held button. Releases and moves get only the modifiers. The event goes straight
     * to the view and always names button 1.
     */
    private void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                modifiers | (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0),
                x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    /**
     * Presses and releases 5 pixels in from the cell's top-left corner, away from the grid lines,
     * where a press on a header border would start a resize instead of a selection.
     */
    private void click(int row, int column, int modifiers) throws Exception {
        Rectangle r = view.getCellBounds(row, column);
        mouse(MouseEvent.MOUSE_PRESSED, r.x + 5, r.y + 5, modifiers, 1);
        mouse(MouseEvent.MOUSE_RELEASED, r.x + 5, r.y + 5, modifiers, 1);
    }

    /** Runs the menu item with the given label, as a click on it does. */
    private void menu(String label) throws Exception {
        // Searches each top-level menu's direct items only. getItem returns null for separators,
        // hence the null check. The AssertionError thrown inside the task reaches the test wrapped
        // by invokeAndWait, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
                    javax.swing.JMenuItem item = bar.getMenu(i).getItem(j);
                    if (item != null && label.equals(item.getText())) {
                        item.doClick();
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + label);
        });
    }

    private void at(int row, int column) {
        // Compares "row,column" strings so a failure shows both coordinates at once.
        assertEquals(row + "," + column, view.getActiveRow() + "," + view.getActiveColumn());
    }

    private int[] bounds() {
        // Reads the last range, which is the one that the latest Ctrl click or drag added. The
        // result is ordered start row, start column, end row, end column.
        CellRange[] r = view.getSelector().getRanges();
        CellRange last = r[r.length - 1];
        return new int[] {last.getStartRow(), last.getStartColumn(), last.getEndRow(), last.getEndColumn()};
    }

    @Test
    void mouseSelectsCellsBlocksRowsColumnsAndSeveralRanges() throws Exception {
        click(2, 1, 0);
        at(2, 1);
        // Shift extends from the active cell B3 to D5 without moving the active cell, giving rows
        // 2 to 4 and columns 1 to 3.
        click(4, 3, InputEvent.SHIFT_DOWN_MASK);
        at(2, 1);
        assertArrayEquals(new int[] {2, 1, 4, 3}, bounds());
        // a drag from B2 to C6 selects the block, the press cell staying active
        Rectangle from = view.getCellBounds(1, 1);
        Rectangle to = view.getCellBounds(5, 2);
        mouse(MouseEvent.MOUSE_PRESSED, from.x + 4, from.y + 4, 0, 1);
        // A drag event carries a click count of 0, as the window system sends it.
        mouse(MouseEvent.MOUSE_DRAGGED, to.x + 4, to.y + 4, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, to.x + 4, to.y + 4, 0, 1);
        at(1, 1);
        assertArrayEquals(new int[] {1, 1, 5, 2}, bounds());
        // Ctrl adds a second range; the sheet holds both
        click(8, 4, InputEvent.CTRL_DOWN_MASK);
        at(8, 4);
        assertEquals(2, view.getSelector().getRanges().length);
        // The sheet model keeps its own list of selected ranges, and it must agree with the
        // selector's two.
        assertEquals(2, sheet().getSelectedRanges().size());
        // column header: whole column; row header with Shift: whole rows
        Rectangle c = view.getCellBounds(0, 2);
        // Half the header height lands inside column C's header rather than in a cell, so the
        // whole column is selected.
        mouse(MouseEvent.MOUSE_PRESSED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, c.x + c.width / 2, view.getHeaderHeight() / 2, 0, 1);
        // The selection kind reads 2 after this column header press and 1 after the row header
        // press below.
        assertEquals(2, view.getSelectionKind(true));
        assertEquals(2, view.getActiveColumn());
        // Clicking A4 makes (3,0) the anchor. The Shift press on row 6's header then extends it to
        // whole rows 4 to 6, ending at MAX_COLUMN.
        click(3, 0, 0);
        Rectangle r = view.getCellBounds(5, 0);
        mouse(MouseEvent.MOUSE_PRESSED, view.getHeaderWidth() / 2, r.y + r.height / 2, InputEvent.SHIFT_DOWN_MASK, 1);
        assertEquals(1, view.getSelectionKind(true));
        assertArrayEquals(new int[] {3, 0, 5, SheetView.MAX_COLUMN}, bounds());
        at(3, 0);
        // The Shift extension leaves a single range in the sheet model, dropping the earlier Ctrl
        // range.
        assertEquals(1, sheet().getSelectedRanges().size());
    }

    @Test
    void keysMoveTheActiveCell() throws Exception {
        // From A1: Down gives A2, Right gives B2, Tab moves right to C2, and Enter moves down to
        // C3.
        key(KeyEvent.VK_DOWN);
        at(1, 0);
        key(KeyEvent.VK_RIGHT);
        at(1, 1);
        key(KeyEvent.VK_TAB);
        at(1, 2);
        key(KeyEvent.VK_ENTER);
        at(2, 2);
        // Home goes back to column A on the same row.
        key(KeyEvent.VK_HOME);
        at(2, 0);
        key(KeyEvent.VK_PAGE_DOWN);
        // Page Down moves by the visible height, which depends on the window size, so only a move
        // past row 5 is required; Page Up must return exactly to row 2.
        assertTrue(view.getActiveRow() > 5);
        key(KeyEvent.VK_PAGE_UP);
        at(2, 0);
        SwingUtilities.invokeAndWait(() -> {
            // Fills D3 and E3 so that Ctrl+Right has a run of values to stop at.
            sheet().setCellValue(2, 3, "x");
            sheet().setCellValue(2, 4, "y");
        });
        // Both the extended and the older Ctrl masks are set, so a handler reading either one sees
        // Ctrl. From A3 it jumps over empty B3 and C3 to D3, then to E3 at the end of the run.
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(2, 3);
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(2, 4);
        key(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(0, 0);
        // Shift+Down and Shift+Right grow the block to A1:B2 while A1 stays active.
        key(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        at(0, 0);
        assertArrayEquals(new int[] {0, 0, 1, 1}, bounds());
        // Shift+Tab in the first column stays there (in the block it would go to its last cell)
        key(KeyEvent.VK_LEFT);
        // Left collapses the block first, so Shift+Tab starts from a single cell in column A.
        key(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        at(0, 0);
    }

    @Test
    void typingEditsTheCellInPlace() throws Exception {
        // B2 is the cell edited throughout this test.
        click(1, 1, 0);
        type("abc");
        assertTrue(view.isEditing());
        // Escape throws the typed text away, and the cell stays null.
        key(KeyEvent.VK_ESCAPE);
        assertFalse(view.isEditing());
        assertNull(sheet().getCellValue(1, 1));
        type("12");
        // Enter stores "12" as the number 12.0 and moves down to B3.
        key(KeyEvent.VK_ENTER);
        assertEquals(12.0, ((Number) sheet().getCellValue(1, 1)).doubleValue());
        at(2, 1);
        key(KeyEvent.VK_UP);
        // F2 opens the editor on the stored value, so typing "3" appends to give 123. Tab commits
        // it and moves right to C2.
        key(KeyEvent.VK_F2);
        assertEquals("12", view.getEditingText());
        type("3");
        key(KeyEvent.VK_TAB);
        assertEquals(123.0, ((Number) sheet().getCellValue(1, 1)).doubleValue());
        at(1, 2);
        type("one");
        // Alt+Enter puts a line break into the text instead of committing, so editing goes on
        // after "two".
        key(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK | InputEvent.ALT_MASK);
        type("two");
        assertTrue(view.isEditing());
        key(KeyEvent.VK_ENTER);
        // String.valueOf keeps the comparison working whatever type the stored text has.
        assertEquals("one\ntwo", String.valueOf(sheet().getCellValue(1, 2)));
    }

    /** F2 on a number no one typed (a filled or computed value) edits it as the bar shows it. */
    @Test
    void f2EditsAWholeNumberWithoutDecimals() throws Exception {
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(3, 3, Double.valueOf(16)));
        click(3, 3, 0);
        // Double.toString of 16 gives "16.0", so passing here requires the view to format whole
        // numbers itself.
        key(KeyEvent.VK_F2);
        assertEquals("16", view.getEditingText());
    }

    @Test
    void formulaBarShowsAndEditsTheActiveCell() throws Exception {
        FormulaBar bar = app.getFormulaBar();
        // The name box names the active cell, which is A1 right after start.
        assertEquals("A1", bar.nameEditor.getText());
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(3, 2, "hello"));
        click(3, 2, 0);
        // Row 3, column 2 is C4.
        assertEquals("C4", bar.nameEditor.getText());
        assertEquals("hello", bar.getText());
        // The bar follows the in-cell edit as it is typed.
        type("wor");
        assertEquals("wor", bar.getText());
        // Escape cancels the typing, so C4 keeps "hello" until the formula below replaces it.
        key(KeyEvent.VK_ESCAPE);
        SwingUtilities.invokeAndWait(() -> {
            // The formula is set into the field and Enter is pressed on the field itself, so it
            // commits as a formula entry. The cell then shows 42, which is 2 times 21, and the
            // active cell moves down to C5.
            bar.formulaField.setText("=2*21");
            bar.formulaField.dispatchEvent(new KeyEvent(bar.formulaField, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("42", view.cellText(sheet(), 3, 2));
        at(4, 2);
        click(3, 2, 0);
        // Back on C4, the bar shows the formula rather than its value; the text is passed as the
        // failure message.
        assertTrue(bar.getText().startsWith("="), bar.getText());
    }

    @Test
    void formulaBarShowsAPastedNumberAndTheCellAgainAfterUndo() throws Exception {
        FormulaBar bar = app.getFormulaBar();
        click(0, 0, 0);
        type("10");
        key(KeyEvent.VK_ENTER);
        click(0, 0, 0);
        // Copy and paste are sent with CTRL_DOWN_MASK alone, without the older CTRL_MASK.
        key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        click(0, 1, 0);
        key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals("10", bar.getText());
        // Undo removes the paste, and the bar, still on B1, must follow the cell back to empty.
        key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(null, sheet().getCellValue(0, 1));
        assertEquals("", bar.getText());
    }

    @Test
    void headerBorderDragResizesAndDoubleClickFits() throws Exception {
        int hh = view.getHeaderHeight();
        int edge = view.getColumnX(0, 2, true); // right border of column B
        // The press sits on the border at half the header height, then a 30-pixel drag to the
        // right.
        mouse(MouseEvent.MOUSE_PRESSED, edge, hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, edge + 30, hh / 2, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, edge + 30, hh / 2, 0, 1);
        // 102 is the default width of 72 plus the 30 dragged pixels.
        assertEquals(102, sheet().getColumnWidth(1));
        int bottom = view.getRowY(0, 3, true); // bottom border of row 3
        mouse(MouseEvent.MOUSE_PRESSED, view.getHeaderWidth() / 2, bottom, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, view.getHeaderWidth() / 2, bottom + 12, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, view.getHeaderWidth() / 2, bottom + 12, 0, 1);
        // Row 3 has index 2; its height becomes the default plus the 12 dragged pixels.
        assertEquals(sheet().getDefaultRowHeight() + 12, sheet().getRowHeight(2));
        // a double click on the border fits the column to its widest text
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(5, 3, "a rather long text for one column"));
        // The right border of column D, the column whose text was just set.
        int edgeD = view.getColumnX(0, 4, true);
        // A click count of 2 makes this press a double click on the border.
        mouse(MouseEvent.MOUSE_PRESSED, edgeD, hh / 2, 0, 2);
        mouse(MouseEvent.MOUSE_RELEASED, edgeD, hh / 2, 0, 2);
        int width = sheet().getColumnWidth(3);
        // Only a range is checked, because the fitted width depends on the font's metrics.
        assertTrue(width > 150 && width < 400, "fitted width " + width);
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(5, 3, "short"));
        // A single double-click press, with no release, is enough to fit again, this time narrower
        // for "short".
        mouse(MouseEvent.MOUSE_PRESSED, view.getColumnX(0, 4, true), hh / 2, 0, 2);
        assertTrue(sheet().getColumnWidth(3) < 60, "fitted again " + sheet().getColumnWidth(3));
    }

    /** A double click on a header border fits the column and the row to a cell's large font. */
    @Test
    void doubleClickOnABorderFitsToTheCellsFontSize() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"a rather long text here"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            // A 36-point style on A1, which holds the text, so the fit has to use this font's size
            // and not the default.
            CellStyle big = new CellStyle(sheet());
            big.fontSize = 36f;
            sheet().setCellStyle(0, 0, big, 0);
        });
        // Double clicks on A's right border in the column header and on row 1's bottom border in
        // the row header.
        mouse(MouseEvent.MOUSE_PRESSED, view.getColumnX(0, 1, true), view.getHeaderHeight() / 2, 0, 2);
        mouse(MouseEvent.MOUSE_PRESSED, view.getHeaderWidth() / 2, view.getRowY(0, 1, true), 0, 2);
        assertTrue(sheet().getColumnWidth(0) > 300, "fitted width " + sheet().getColumnWidth(0));
        assertTrue(sheet().getRowHeight(0) > 40, "fitted height " + sheet().getRowHeight(0));
    }

    /** With columns B:D selected, a double click on a border fits each column to its own text, one Undo. */
    @Test
    void doubleClickOnABorderOfSelectedColumnsFitsEachColumn() throws Exception {
        // Puts "x" in B1, the long text in C1 and "y" in D1.
        ProgramDriver.edit(app, new String[][] {{"x", "a much longer text in C", "y"}}, 0, 1);
        int hh = view.getHeaderHeight() / 2;
        // A drag in the column header from B to D selects columns B:D.
        mouse(MouseEvent.MOUSE_PRESSED, view.getCellBounds(0, 1).x + 5, hh, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, view.getCellBounds(0, 3).x + 5, hh, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, view.getCellBounds(0, 3).x + 5, hh, 0, 1);
        // A double click on C's right border, inside the selection, fits all three selected
        // columns.
        mouse(MouseEvent.MOUSE_PRESSED, view.getColumnX(0, 3, true), hh, 0, 2);
        assertTrue(sheet().getColumnWidth(1) < 40 && sheet().getColumnWidth(3) < 40 && sheet().getColumnWidth(2) > 120,
                sheet().getColumnWidth(1) + " " + sheet().getColumnWidth(2) + " " + sheet().getColumnWidth(3));
        // One Undo must restore both B and C to the default 72, so the fit was a single step.
        key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(72, sheet().getColumnWidth(1));
        assertEquals(72, sheet().getColumnWidth(2));
    }

    /** A column's border dragged onto its left border hides it (the status bar leaves it out); dragged out again, it shows. */
    @Test
    void aColumnBorderDraggedToNoWidthHidesTheColumn() throws Exception {
        // Puts 1, 2 and 4 in A1, B1 and C1.
        ProgramDriver.edit(app, new String[][] {{"1", "2", "4"}}, 0, 0);
        int hh = view.getHeaderHeight();
        // B's left border, where B's right border is dragged so that B's width becomes zero.
        int left = view.getColumnX(0, 1, true);
        mouse(MouseEvent.MOUSE_PRESSED, view.getColumnX(0, 2, true), hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, left, hh / 2, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, left, hh / 2, 0, 1);
        assertTrue(sheet().isColumnHidden(1));
        assertEquals(0, view.getColumnWidth(1));
        // Selects A1:C1. The sum label reads 5, which is 1 plus 4, leaving out hidden B's 2.
        click(0, 0, 0);
        click(0, 2, InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.menu(app, "Status Bar Sum");
        assertEquals("5", ProgramDriver.all(app.getStatusBar(), javax.swing.JLabel.class).get(2).getText());
        // Pressing at the same x grabs hidden B's zero-width border, and a 40-pixel drag shows it
        // again at width 40.
        mouse(MouseEvent.MOUSE_PRESSED, left, hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, left + 40, hh / 2, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, left + 40, hh / 2, 0, 1);
        assertEquals(40, view.getColumnWidth(1));
        // Undo takes back only the reveal, so B is hidden at width 0 again.
        key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(0, view.getColumnWidth(1));
    }

    /** A row's border dragged onto its top border hides it (the status bar leaves it out); Undo shows it again. */
    @Test
    void aRowBorderDraggedToNoHeightHidesTheRow() throws Exception {
        // Puts 1, 2 and 4 in A1, A2 and A3.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"4"}}, 0, 0);
        int hw = view.getHeaderWidth() / 2;
        int top = view.getRowY(0, 1, true);
        // Row 2's bottom border is dragged up onto its top border, hiding row 2.
        mouse(MouseEvent.MOUSE_PRESSED, hw, view.getRowY(0, 2, true), 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, hw, top, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, hw, top, 0, 1);
        assertTrue(sheet().isRowHidden(1));
        click(0, 0, 0);
        click(2, 0, InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.menu(app, "Status Bar Sum");
        // Again the sum is 5, which is 1 plus 4, without hidden row 2's 2.
        assertEquals("5", ProgramDriver.all(app.getStatusBar(), javax.swing.JLabel.class).get(2).getText());
        key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertFalse(sheet().isRowHidden(1));
        // Undo also brings back the default height, not just the visibility.
        assertEquals(sheet().getDefaultRowHeight(), sheet().getRowHeight(1));
    }

    @Test
    void droppedPicturesAndFilesGoIntoTheDropCellAsOneUndoStep() throws Exception {
        // A real 8 by 8 PNG so that the picture can be read; the second file is empty and only its
        // extension matters.
        java.io.File picture = java.io.File.createTempFile("drop", ".png");
        picture.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        java.io.File text = java.io.File.createTempFile("drop", ".wav");
        text.deleteOnExit();
        Rectangle r = view.getCellBounds(2, 2);
        // Any message during the drop fails the test.
        MessageBox.answerer = (k, a, b) -> {
            throw new AssertionError("message " + k);
        };
        // A one-element array carries the result out of the lambda.
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> done[0] = view.dropFiles(java.util.Arrays.asList(picture, text),
                new java.awt.Point(r.x + 3, r.y + 3)));
        assertTrue(done[0]);
        assertTrue(sheet().getCellValue(2, 2) instanceof ChartValue);
        assertNotNull(sheet().getCellValue(3, 2)); // the sound went into the next empty cell
        // After the drop, the active cell is the one that took the sound.
        at(3, 2);
        // One Undo through the menu must clear both cells, proving the drop was a single step.
        menu("Undo");
        assertNull(sheet().getCellValue(2, 2));
        assertNull(sheet().getCellValue(3, 2));
    }

    private java.awt.image.BufferedImage paint() throws Exception {
        // The view paints into an offscreen RGB image of its own size, on the event thread.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(view.getWidth(), view.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Graphics2D g = image.createGraphics();
            view.paint(g);
            g.dispose();
        });
        return image;
    }

    private static int count(java.awt.image.BufferedImage image, Rectangle r, java.awt.Color color) {
        // Counts pixels of the color in the rectangle, comparing only the low 24 bits because
        // getRGB also returns alpha. The rectangle must lie inside the image, or getRGB throws.
        // For example, a 3 by 3 rectangle gives at most 9.
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                n += (image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void cellsArePaintedWithValuesFormatsBordersMergesAndTheSelection() throws Exception {
        // Style for B1: number format, bold red text and a palette fill.
        CellStyle money = new CellStyle();
        money.numberFormat = "#,##0.00";
        money.bold = true;
        money.fontColor = java.awt.Color.RED;
        money.filled = true;
        money.fillIndex = 34; // light yellow in the palette
        CellStyle bordered = new CellStyle();
        // Style for B2: a blue bottom border of type 1.
        bordered.hasBottom = true;
        bordered.bottomType = 1;
        bordered.bottomColor = java.awt.Color.BLUE;
        SwingUtilities.invokeAndWait(() -> {
            sheet().setCellValue(0, 1, 1234.5);
            sheet().setCellStyle(0, 1, money, 0);
            sheet().setCellStyle(1, 1, bordered, 0);
            sheet().setCellValue(2, 2, "merged");
            sheet().mergeCells(2, 2, 2, 2, 0, false);
            // Selects E6:F7, rows 5 to 6 and columns 4 to 5.
            view.getSelector().selectRange(new CellRange(5, 4, 6, 5), true);
        });
        // 1234.5 under "#,##0.00" reads 1,234.50.
        assertEquals("1,234.50", view.cellText(sheet(), 0, 1));
        java.awt.image.BufferedImage image = paint();
        Rectangle b1 = view.getCellBounds(0, 1);
        java.awt.Color yellow = ColorPalette.colors[34];
        // A 3 by 3 patch one pixel in from B1's corner must be fill only, all 9 pixels in palette
        // color 34.
        assertTrue(count(image, new Rectangle(b1.x + 1, b1.y + 1, 3, 3), yellow) == 9, "fill");
        assertTrue(count(image, b1, java.awt.Color.RED) > 10, "red bold digits");
        Rectangle b2 = view.getCellBounds(1, 1);
        // Every pixel of B2's last pixel row must be blue, one per pixel of width.
        assertEquals(b2.width, count(image, new Rectangle(b2.x, b2.y + b2.height - 1, b2.width, 1), java.awt.Color.BLUE), "bottom border");
        // no grid line between C3 and D3 inside the merged area, but one between E3 and F3
        Rectangle d3 = view.getCellBounds(2, 3);
        // Samples a one-pixel-wide, four-pixel-tall strip at D3's left edge and expects no pixel
        // of this color; the same strip shape at F3 expects four.
        assertEquals(0, count(image, new Rectangle(d3.x - 1, d3.y + d3.height, 1, 4), new java.awt.Color(0xD4, 0xD4, 0xD4)));
        Rectangle f3 = view.getCellBounds(2, 5);
        assertEquals(4, count(image, new Rectangle(f3.x - 1, f3.y + 2, 1, 4), new java.awt.Color(0xD4, 0xD4, 0xD4)));
        // the selected block is shaded, the cells around it are not
        Rectangle f7 = view.getCellBounds(6, 5);
        // F7 lies inside the selected block, so its center pixel must not be white; G7, just
        // outside it, must be.
        int shaded = image.getRGB(f7.x + f7.width / 2, f7.y + f7.height / 2) & 0xFFFFFF;
        assertNotEquals(0xFFFFFF, shaded);
        Rectangle g7 = view.getCellBounds(6, 6);
        assertEquals(0xFFFFFF, image.getRGB(g7.x + g7.width / 2, g7.y + g7.height / 2) & 0xFFFFFF);
    }

    @Test
    void touchPanScrollsTheSheetAndPinchZooms() throws Exception {
        // A one-element array carries the screen location out of the event-thread task.
        java.awt.Point[] origin = new java.awt.Point[1];
        SwingUtilities.invokeAndWait(() -> {
            origin[0] = view.getLocationOnScreen();
        });
        // the driver hands gestures to the active window: this one, whatever other tests left behind
        emo.ebeans.EShortcut.activeWindow = app.getFrame();
        // A point 300 pixels into the view, in screen coordinates, which the gestures use.
        int x = origin[0].x + 300;
        int y = origin[0].y + 300;
        // the finger moves up by 5 rows and left by 2 columns: the sheet scrolls down and right
        emo.ebeans.mt.TouchDevice.pan(x, y, x - 2 * view.getColumnWidth(0), y - 5 * view.getRowHeight(0), 4);
        // An empty task waits until the events that the gesture queued have been handled.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(5, view.getTopRow(0));
        assertEquals(2, view.getLeftColumn(0));
        emo.ebeans.mt.TouchDevice.zoom(x, y, 100, 150, 3);
        SwingUtilities.invokeAndWait(() -> { });
        // The expected zoom of 1.5 equals 150 over 100, the two values passed to the pinch.
        assertEquals(1.5f, view.getZoom(), 0.001f);
    }

    @Test
    void middleButtonAutoScrollScrollsTowardsThePointerUntilTheNextPress() throws Exception {
        Rectangle d7 = view.getCellBounds(6, 3);
        int x = d7.x + 5;
        int y = d7.y + 5;
        // A middle press and release at D7 starts auto scroll and leaves the active cell at A1.
        middle(MouseEvent.MOUSE_PRESSED, x, y);
        middle(MouseEvent.MOUSE_RELEASED, x, y);
        at(0, 0);
        // the pointer 60 pixels below the press: the sheet scrolls down, row by row
        mouse(MouseEvent.MOUSE_MOVED, x, y + 60, 0, 0);
        // The scroll proceeds over time after the move, so the test polls every 10 ms for up to 10
        // seconds until the top row reaches 3.
        for (long end = System.currentTimeMillis() + 10000; view.getTopRow(0) < 3; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end, "no scrolling down");
        }
        // The pointer moved only downward, so no column scrolling takes place.
        assertEquals(0, view.getLeftColumn(0));
        // a press again ends it, selecting nothing: the sheet stays where it is
        middle(MouseEvent.MOUSE_PRESSED, x, y + 60);
        middle(MouseEvent.MOUSE_RELEASED, x, y + 60);
        // Taken right after the stopping press, so the later move must leave the sheet here.
        int top = view.getTopRow(0);
        assertFalse(view.isAutoScroll());
        assertEquals(-1, view.getScrollDirection());
        assertEquals(java.awt.Cursor.DEFAULT_CURSOR, view.getCursor().getType(), "the pointer's own cursor again");
        mouse(MouseEvent.MOUSE_MOVED, x, y + 120, 0, 0);
        // Flushes the event queue so any scroll caused by the move would already show.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(top, view.getTopRow(0));
        at(0, 0);
    }

    private void middle(int id, int x, int y) throws Exception {
        // Button 2 is held only on the press; the click count is always 1.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON2_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON2)));
    }

    @Test
    void ctrlShiftArrowsExtendTheBlockFromItsMovingEnd() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Fills B3:C8 so that Ctrl arrows stop at row 7 and column C.
            for (int r = 2; r <= 7; r++) {
                sheet().setCellValue(r, 1, "b");
                sheet().setCellValue(r, 2, "c");
            }
        });
        click(2, 1, 0);
        int ctrlShift = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
        // Ctrl+Shift+Down moves the block's moving end to B8. Ctrl+Shift+Right then moves that end
        // to C8, giving B3:C8 instead of only the top row.
        key(KeyEvent.VK_DOWN, ctrlShift);
        key(KeyEvent.VK_RIGHT, ctrlShift);
        assertArrayEquals(new int[] {2, 1, 7, 2}, bounds(), "B3:C8, not B3:C3");
        // Ctrl+Shift+Up moves the moving end from row 7 back to row 2, leaving B3:C3 with B3 still
        // active.
        key(KeyEvent.VK_UP, ctrlShift);
        assertArrayEquals(new int[] {2, 1, 2, 2}, bounds());
        at(2, 1);
    }

    @Test
    void shiftBackspaceKeepsTheActiveCellAndCtrlBackspaceShowsIt() throws Exception {
        click(2, 1, 0);
        // Selects B3:D5 with B3 active.
        click(4, 3, InputEvent.SHIFT_DOWN_MASK);
        // Shift+Backspace shrinks the selection to the active cell B3 without opening an editor.
        key(KeyEvent.VK_BACK_SPACE, InputEvent.SHIFT_DOWN_MASK);
        assertArrayEquals(new int[] {2, 1, 2, 1}, bounds());
        assertNull(view.getEditingComponent(), "no editor opens");
        // Scrolls away first so that Ctrl+Backspace has something to bring back into view.
        SwingUtilities.invokeAndWait(() -> view.scrollTo(0, 300, 0));
        key(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK);
        assertTrue(view.getTopRow(0) <= 2, "scrolled back to B3, top row " + view.getTopRow(0));
    }

    @Test
    void rulesAtTheEdgesAndRefusals() throws Exception {
        // the cursor stops at the sheet's edges; Ctrl+arrows cross empty cells to the edge
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_LEFT);
        at(0, 0);
        // Shift+Enter moves up, but row 0 is the top edge.
        key(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK);
        at(0, 0);
        // Column A is empty, so Ctrl+Down runs to MAX_ROW, and a plain Down cannot go further.
        key(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(SheetView.MAX_ROW, 0);
        key(KeyEvent.VK_DOWN);
        at(SheetView.MAX_ROW, 0);
        SwingUtilities.invokeAndWait(() -> {
            // Fills C1:F1 with v2 to v5.
            for (int c = 2; c <= 5; c++) {
                sheet().setCellValue(0, c, "v" + c);
            }
        });
        key(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        click(0, 4, 0);
        // From E1, Ctrl+Left goes to C1, the start of the filled run, not to column A.
        key(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK);
        at(0, 2);
        // a line break makes the row taller; a resize of one of several selected columns resizes all
        type("a");
        // Alt+Enter makes the text two lines, and committing grows row 1 to at least twice the
        // default height.
        key(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK | InputEvent.ALT_MASK);
        type("b");
        key(KeyEvent.VK_ENTER);
        assertTrue(sheet().getRowHeight(0) >= 2 * sheet().getDefaultRowHeight());
        int hh = view.getHeaderHeight();
        Rectangle b = view.getCellBounds(0, 1);
        // Clicking B's header and Shift-clicking C's header selects columns B:C.
        mouse(MouseEvent.MOUSE_PRESSED, b.x + b.width / 2, hh / 2, 0, 1);
        Rectangle c = view.getCellBounds(0, 2);
        mouse(MouseEvent.MOUSE_PRESSED, c.x + c.width / 2, hh / 2, InputEvent.SHIFT_DOWN_MASK, 1);
        // Dragging C's right border 8 pixels resizes both selected columns to 80, the default 72
        // plus 8.
        int edge = view.getColumnX(0, 3, true);
        mouse(MouseEvent.MOUSE_PRESSED, edge, hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, edge + 8, hh / 2, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, edge + 8, hh / 2, 0, 1);
        assertEquals(80, sheet().getColumnWidth(1));
        assertEquals(80, sheet().getColumnWidth(2));
        menu("Undo");
        // Undo restores B to 72 as well, so both widths were one step.
        assertEquals(72, sheet().getColumnWidth(1));
        // a drop on the headers is refused; a file that is no picture and no media is not put in
        boolean[] dropped = new boolean[1];
        java.io.File text = java.io.File.createTempFile("drop", ".txt");
        text.deleteOnExit();
        // The point (2,2) lies in the header corner, not over any cell, so the drop is refused.
        SwingUtilities.invokeAndWait(() -> dropped[0] = view.dropFiles(java.util.Arrays.asList(text), new java.awt.Point(2, 2)));
        assertFalse(dropped[0]);
        String[] told = new String[1];
        // Records the message key and answers 0 instead of showing a dialog.
        MessageBox.answerer = (k, a, buttons) -> {
            told[0] = k;
            return 0;
        };
        Rectangle r = view.getCellBounds(4, 4);
        SwingUtilities.invokeAndWait(() -> view.dropFiles(java.util.Arrays.asList(text), new java.awt.Point(r.x + 3, r.y + 3)));
        assertEquals("w10177", told[0]);
        // The .txt file is refused with that message, and E5 stays empty.
        assertNull(sheet().getCellValue(4, 4));
    }

    @Test
    void ctrlClickedHeadersAreShadedWithTheOthers() throws Exception {
        Rectangle r2 = view.getCellBounds(2, 1);
        Rectangle r9 = view.getCellBounds(9, 4);
        int hw = view.getHeaderWidth();
        int hh = view.getHeaderHeight();
        // Each entry is x, y and modifiers: row 3's header, row 10's header with Ctrl, then column
        // B's header, then column E's header with Ctrl.
        for (int[] p : new int[][] {{hw / 2, r2.y + 4, 0}, {hw / 2, r9.y + 4, InputEvent.CTRL_DOWN_MASK},
                {r2.x + 4, hh / 2, 0}, {r9.x + 4, hh / 2, InputEvent.CTRL_DOWN_MASK}}) {
            mouse(MouseEvent.MOUSE_PRESSED, p[0], p[1], p[2], 1);
            mouse(MouseEvent.MOUSE_RELEASED, p[0], p[1], p[2], 1);
            java.awt.image.BufferedImage img = ProgramDriver.paint(view);
            // the header pixel of the row (or column) clicked, and of the one clicked before, are shaded
            if (p[0] < hw) {
                assertEquals(0xD2D2D2, img.getRGB(2, p[1]) & 0xFFFFFF);
                // After the plain press this samples the same row again; after the Ctrl press it
                // checks that row 3 stays shaded next to row 10.
                assertEquals(0xD2D2D2, img.getRGB(2, r2.y + 4) & 0xFFFFFF);
            } else {
                assertEquals(0xD2D2D2, img.getRGB(p[0], 2) & 0xFFFFFF);
                // The same pair of checks for column headers, sampled two pixels down in the
                // header strip.
                assertEquals(0xD2D2D2, img.getRGB(r2.x + 4, 2) & 0xFFFFFF);
            }
        }
    }

    @Test
    void deleteColumnsTakesTheColumnOfEachRangeSelectedWithCtrl() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"a1", "b1", "c1", "d1"}, {"a2", "b2", "c2", "d2"}}, 0, 0);
        // Clicking A2 and Ctrl-clicking C1 gives two ranges, one in column A and one in column C.
        click(1, 0, 0);
        click(0, 2, InputEvent.CTRL_DOWN_MASK);
        // The menu helper returns true here, and the action removes the columns of both ranges.
        assertTrue(ProgramDriver.menu(app, "Delete Columns"));
        // A and C go; B and D move to A and B
        assertEquals(Arrays.asList("b1", "d1", null), Arrays.asList(sheet().getCellValue(0, 0), sheet().getCellValue(0, 1), sheet().getCellValue(0, 2)));
        assertEquals(Arrays.asList("b2", "d2", null), Arrays.asList(sheet().getCellValue(1, 0), sheet().getCellValue(1, 1), sheet().getCellValue(1, 2)));
    }
}
