/*
 * Tests that give key presses and mouse clicks to the sheet view of a program started through
 * ProgramDriver, and check the selection, the editor text, cell values, sheet names, status bar
 * labels and the message keys raised. Before each test, start skips without a display, starts the
 * program, installs ProgramDriver.answer and stores the active SheetView in view on the event
 * thread. The private helpers build their mouse events on the event thread and read Swing state
 * there, and all of them use that stored view or its tab bar. After each test, close clears
 * MessageBox.answerer and closes all windows.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Keys and clicks on the sheet view, from Main.start, as a user gives them. */
@Timeout(60)
class ViewKeysJobsTest {

    private AppContext app;
    /**
     * Read once in start; the sheet-switching tests still check this same object through getSheet,
     * so one view shows whichever sheet is current.
     */
    private SheetView view;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.answer(messages, 0);
        SwingUtilities.invokeAndWait(() -> view = app.getActiveView());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private void click(int row, int column) throws Exception {
        // Presses 5 pixels in from the cell's top-left corner, then releases there, as two events
        // each dispatched on the event thread.
        Rectangle r = view.getCellBounds(row, column);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1)));
        }
    }

    private String selection() throws Exception {
        // A one-element array lets the event-thread lambda hand back the string. invokeAndWait
        // returns only after the lambda has run, so s[0] is set by then; only the first range is
        // read.
        String[] s = new String[1];
        SwingUtilities.invokeAndWait(() -> s[0] = view.getSelector().getRanges()[0].toString());
        return s[0];
    }

    @Test
    void shiftSpaceSelectsTheRowAndTypesNoSpace() throws Exception {
        ProgramDriver.select(app, 3, 2);
        ProgramDriver.press(app, KeyEvent.VK_SPACE, InputEvent.SHIFT_DOWN_MASK);
        // A real Shift+Space press is followed by a typed space character, so the test sends one;
        // it must neither open the editor nor enter a space.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, ' ')));
        // The whole of row 3 is selected, columns 0 through 16383.
        assertEquals(new CellRange(3, 0, 3, 16383).toString(), selection());
        assertNull(view.getEditingComponent());
    }

    @Test
    void ctrlPageDownAndUpShowTheNextAndTheSheetBefore() throws Exception {
        String first = ProgramDriver.sheet(app).getName();
        ProgramDriver.press(app, KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK);
        // Ctrl+PageDown from the first sheet shows the sheet at index 1, and each switch leaves
        // row 0 active.
        assertEquals(ProgramDriver.book(app).getSheetAt(1).getName(), view.getSheet().getName());
        assertEquals(0, view.getActiveRow());
        ProgramDriver.press(app, KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK);
        assertEquals(first, view.getSheet().getName());
        assertEquals(0, view.getActiveRow());
    }

    @Test
    void ctrlSemicolonEntersTodayAndCtrlShiftColonTheTimeEachUndone() throws Exception {
        ProgramDriver.select(app, 0, 0);
        // The pattern yyyy/M/d writes month and day without leading zeros; after Enter the cell
        // must hold a Number that is shown in that same text.
        String today = new SimpleDateFormat("yyyy/M/d").format(new Date());
        ProgramDriver.press(app, KeyEvent.VK_SEMICOLON, InputEvent.CTRL_DOWN_MASK);
        assertEquals(today, view.getEditingText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertTrue(ProgramDriver.shown(app, 0, 0) instanceof Number);
        assertEquals(today, SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        ProgramDriver.select(app, 0, 1);
        ProgramDriver.press(app, KeyEvent.VK_SEMICOLON, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        // Ctrl+Shift+; puts the time in the editor as one or two hour digits, a colon and two
        // minute digits.
        assertTrue(view.getEditingText().matches("\\d{1,2}:\\d\\d"), view.getEditingText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertTrue(SheetView.cellText(ProgramDriver.sheet(app), 0, 1).matches("\\d{1,2}:\\d\\d"));
        // The time and the date were entered as separate steps, so the first Ctrl+Z clears B1 and
        // the second clears A1.
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertNull(ProgramDriver.shown(app, 0, 1));
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertNull(ProgramDriver.shown(app, 0, 0));
    }

    @Test
    void ctrlSemicolonWhileTypingPutsTheDateAtTheCaret() throws Exception {
        // "from  on" has two spaces. F2 puts the caret at the end, offset 8, and three Lefts move
        // it to offset 5, between the spaces, where Ctrl+; inserts the date.
        ProgramDriver.type(app, "from  on", 2, 1);
        ProgramDriver.select(app, 2, 1);
        ProgramDriver.press(app, KeyEvent.VK_F2, 0);
        for (int i = 0; i < 3; i++) {
            ProgramDriver.press(app, KeyEvent.VK_LEFT, 0);
        }
        ProgramDriver.press(app, KeyEvent.VK_SEMICOLON, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("from " + new SimpleDateFormat("yyyy/M/d").format(new Date()) + " on", ProgramDriver.shown(app, 2, 1));
    }

    @Test
    void f4WhileTypingAFormulaCyclesTheDollarSigns() throws Exception {
        ProgramDriver.select(app, 0, 1);
        ProgramDriver.keys(app, "=A1");
        // Each F4 moves "=A1" one step through $A$1, A$1 and $A1 back to A1. A fifth press gives
        // $A$1 again, so B1 enters =$A$1*2, which is 8 once A1 holds 4.
        for (String expected : new String[] {"=$A$1", "=A$1", "=$A1", "=A1"}) {
            ProgramDriver.press(app, KeyEvent.VK_F4, 0);
            assertEquals(expected, view.getEditingText());
        }
        ProgramDriver.press(app, KeyEvent.VK_F4, 0);
        ProgramDriver.keys(app, "*2");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        ProgramDriver.type(app, "4", 0, 0);
        assertEquals(8.0, ((Number) ProgramDriver.shown(app, 0, 1)).doubleValue());
    }

    @Test
    void clickingCellsWhileTypingAFormulaPutsTheirNamesIn() throws Exception {
        // The fill gives A1=1, B1=2, A2=3, B2=4, so clicking (1,1) inserts B2 and the formula
        // =B2*A1 comes to 4*1=4 in A4.
        ProgramDriver.fill(app, new Object[][] {{1.0, 2.0}, {3.0, 4.0}}, 0, 0);
        ProgramDriver.select(app, 3, 0);
        ProgramDriver.keys(app, "=");
        click(1, 1);
        assertEquals("=B2", view.getEditingText());
        ProgramDriver.keys(app, "*");
        click(0, 0);
        assertEquals("=B2*A1", view.getEditingText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals(4.0, ((Number) ProgramDriver.shown(app, 3, 0)).doubleValue());
        // Enter moves the cursor down from row 3 to row 4, and one Ctrl+Z removes the whole entry.
        assertEquals(4, view.getActiveRow());
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertNull(ProgramDriver.shown(app, 3, 0));
    }

    /** The texts of the labels in the container. */
    private static List<String> labels(java.awt.Container c, List<String> found) {
        // Walks the tree depth first. JLabel is itself a Container, so the label test comes first,
        // and a label's own children are not walked.
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.JLabel) {
                found.add(((javax.swing.JLabel) child).getText());
            } else if (child instanceof java.awt.Container) {
                labels((java.awt.Container) child, found);
            }
        }
        return found;
    }

    @Test
    void anArrowEntersTheTypedTextAndMovesWhileAfterF2ItMovesInTheText() throws Exception {
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "5");
        // Right, while typing without F2, enters "5" and moves the cursor to column 1, closing the
        // editor.
        ProgramDriver.press(app, KeyEvent.VK_RIGHT, 0);
        assertNull(view.getEditingComponent());
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 0, 0)).replace(".0", ""));
        assertEquals(1, view.getActiveColumn());
        ProgramDriver.type(app, "12", 2, 0);
        ProgramDriver.select(app, 2, 0);
        ProgramDriver.press(app, KeyEvent.VK_F2, 0);
        // The status bar must show this label text once F2 opens the editor; on failure, the
        // message lists every label found.
        assertTrue(labels(app.getStatusBar(), new ArrayList<>()).contains("\u7f16\u8f91"), labels(app.getStatusBar(), new ArrayList<>()).toString());
        // After F2, Left moves the caret between 1 and 2, so the typed 3 gives 132, and Enter then
        // moves the cursor down to row 3.
        ProgramDriver.press(app, KeyEvent.VK_LEFT, 0);
        ProgramDriver.keys(app, "3");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("132", String.valueOf(ProgramDriver.shown(app, 2, 0)).replace(".0", ""));
        assertEquals(3, view.getActiveRow());
    }

    private void pressTab(int tab, int modifiers, int clicks) throws Exception {
        SheetView.SheetTabBar tabs = view.getTabBar();
        // Sends only a press, carrying the given modifiers and click count. The x position assumes
        // tabs 90 pixels apart, so tab 2 is pressed at x = 2*90+40 = 220.
        SwingUtilities.invokeAndWait(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK | modifiers, tab * 90 + 40, 8, clicks, false, MouseEvent.BUTTON1)));
    }

    @Test
    void shiftClickingATabGroupsTheSheetsThroughItAndTypingFillsThemAll() throws Exception {
        // Shift-pressing tab 2 from the first sheet groups sheets 0 through 2, and the text
        // entered in B2 must land in all three.
        pressTab(2, InputEvent.SHIFT_DOWN_MASK, 1);
        assertEquals("[0, 1, 2]", java.util.Arrays.toString(ProgramDriver.book(app).getSelectedSheetIndexes()));
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.keys(app, "grp");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        for (int i = 0; i < 3; i++) {
            assertEquals("grp", ProgramDriver.book(app).getSheetAt(i).getCellValue(1, 1));
        }
    }

    @Test
    void doubleClickingATabRenamesItsSheet() throws Exception {
        // Set before the double click so that sheet 1 takes "Budget" as its new name; the press
        // with count 1 is followed by one with count 2.
        view.getTabBar().nextName = "Budget";
        pressTab(1, 0, 1);
        pressTab(1, 0, 2);
        assertEquals("Budget", view.getSheet().getName());
        assertEquals("Budget", ProgramDriver.book(app).getSheetAt(1).getName());
    }

    /** A tab renamed (double click, or Sheet Properties...) to another sheet's name keeps its name and says w10143. */
    @Test
    void renamingASheetToAnotherSheetsNameSaysSo() throws Exception {
        List<String> said = new ArrayList<>();
        // Replaces the handler installed in start, so this test can read the message keys said in
        // its own list.
        ProgramDriver.answer(said, 0);
        view.getTabBar().nextName = "Sheet1";
        pressTab(1, 0, 1);
        pressTab(1, 0, 2);
        // The rename to an existing name raises the key exactly once.
        assertEquals(List.of("w10143"), said);
        // ProgramDriver.later is given the menu item and the dialog class and returns that dialog;
        // the test then types the name "Sheet3" into its first text field and presses OK.
        app.chart.dialog.common.SheetPropertiesDialog d = ProgramDriver.later(app, "Sheet Properties...", app.chart.dialog.common.SheetPropertiesDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), javax.swing.JTextField.class, null).setText("Sheet3"));
        ProgramDriver.ok(d);
        assertEquals(List.of("w10143", "w10143"), said);
        // After both refusals, sheet 1 still has the name Sheet2.
        assertEquals("Sheet2", view.getSheet().getName());
        SwingUtilities.invokeAndWait(d::dispose);
    }

    /** F9 while typing a formula puts its value, as the cell shows it, in the cell editor and the formula bar; Enter enters the value. */
    @Test
    void f9WhileTypingAFormulaShowsItsValue() throws Exception {
        // A1 is 4, so =A1*3 gives 12. F9 swaps the formula text for that value in both the editor
        // and the formula bar, and Enter stores the number 12.0 rather than the formula.
        ProgramDriver.edit(app, "4", 0, 0);
        ProgramDriver.select(app, 2, 2);
        ProgramDriver.keys(app, "=A1*3");
        ProgramDriver.press(app, KeyEvent.VK_F9, 0);
        assertEquals("12", view.getEditingText());
        assertEquals("12", app.formulaBar.getText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertEquals(12.0, ((Number) ProgramDriver.sheet(app).getCellValue(2, 2)).doubleValue());
    }
}
