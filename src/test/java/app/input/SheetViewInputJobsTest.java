/*
 * Exercises the sheet view end to end, with events sent to its components and drags of the real
 * pointer through ProgramDriver.drag. The tests cover blocks moved, copied and inserted by their
 * edge, the fill handle, sheet tabs and sheets moved or copied to new books. They also cover
 * scroll bars, the status bar, Ctrl+C, X, V and A, pasted names, a formula mistake and column
 * borders. Each test closes earlier windows, starts a fresh program and gives ProgramDriver.answer
 * the shared messages list, which several tests require to stay empty. book, mouse, names, middle
 * and labels are helpers shared by the tests.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import app.cellnames.PasteNameDialog;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.PrintRangeManager;
import app.sheet.dialog.protect.ProtectPrompt;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sheet view's drags, keys and editor, from Main.start: mouse and key events on the
 * view, real pointer drags (java.awt.Robot) where the window system's drag and drop carries them.
 */
@Timeout(90)
class SheetViewInputJobsTest {

    private AppContext app;
    private SheetView view;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Answer 0 by default; the formula mistake test replaces it with 1.
        ProgramDriver.answer(messages, 0);
        // windows an earlier test left would lie over this one under the real pointer
        ProgramDriver.closeAll();
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> {
            view = app.getActiveView();
            // Focus is asked for at once, so key presses reach the view.
            view.requestFocusInWindow();
        });
    }

    @AfterEach
    void close() throws Exception {
        // Cleared because the answerer is static and would otherwise reach the next test.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private Workbook book() {
        // The active document's workbook, read anew on each call, since moving or copying sheets
        // to a new book changes which document is active.
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
        // BUTTON1_DOWN_MASK is added for press and drag only, so a release reports no button held.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                modifiers | (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0),
                x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    private String names() throws Exception {
        StringBuilder b = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            // Read on the event thread; three sheets named a, b and c give a,b,c.
            for (int i = 0; i < book().getSheetCount(); i++) {
                b.append(i == 0 ? "" : ",").append(book().getSheetAt(i).getName());
            }
        });
        return b.toString();
    }

    private Point middle(int row, int column) {
        Rectangle r = view.getCellBounds(row, column);
        // The cell's centre, used as a drop point.
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    @Test
    void draggingABlocksEdgeMovesItAndCtrlCopiesIt() throws Exception {
        SheetModel sheet = ProgramDriver.sheet(app);
        ProgramDriver.type(app, "5", 1, 1);
        ProgramDriver.type(app, "50", 2, 1);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(1, 1, 2, 1)));
        Rectangle b2 = view.getCellBounds(1, 1);
        // B2:B3 grabbed by its left edge and dropped with B2 on E5
        ProgramDriver.drag(view, new Point(b2.x + 1, b2.y + b2.height / 2), middle(4, 4));
        // E5 is row 4, column 4: B2's 5 lands there and B3's 50 in E6.
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 4, 4)));
        // The .0 is stripped in case 50 shows as a double.
        assertEquals("50", String.valueOf(ProgramDriver.shown(app, 5, 4)).replace(".0", ""));
        assertNull(sheet.getCellValue(1, 1));
        // One undo must take back the whole move, with B2 restored and E5 empty.
        ProgramDriver.menu(app, "Undo");
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 1, 1)), "the move is one undo step");
        assertNull(sheet.getCellValue(4, 4));
        ProgramDriver.menu(app, "Redo");
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 4, 4)));
        // with Ctrl the block is copied to H2: its formula follows (=H2*10)
        ProgramDriver.type(app, "=E5*10", 5, 4);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(4, 4, 5, 4)));
        Rectangle e5 = view.getCellBounds(4, 4);
        // Ctrl is held during the drag, and E5:E6 lands at H2:H3.
        ProgramDriver.drag(view, new Point(e5.x + 1, e5.y + e5.height / 2), middle(1, 7), KeyEvent.VK_CONTROL);
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 4, 4)));
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 1, 7)));
        assertEquals("50", String.valueOf(ProgramDriver.shown(app, 2, 7)).replace(".0", ""));
        // A formula that still read E5 would now give 70.
        ProgramDriver.type(app, "7", 4, 4);
        assertEquals("50", String.valueOf(ProgramDriver.shown(app, 2, 7)).replace(".0", ""), "the copy reads H2, not E5");
        ProgramDriver.menu(app, "Undo");
        // Two undos: the first takes back the 7, the second the copy.
        ProgramDriver.menu(app, "Undo");
        assertNull(sheet.getCellValue(1, 7), "the copy is one undo step");
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 4, 4)));
        // No message was recorded during either drag.
        assertEquals(List.of(), messages);
    }

    @Test
    void ctrlShiftDraggingABlocksEdgeInsertsACopy() throws Exception {
        ProgramDriver.type(app, "a", 0, 0);
        ProgramDriver.type(app, "b", 1, 0);
        ProgramDriver.type(app, "c", 2, 0);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 0, 0)));
        Rectangle a1 = view.getCellBounds(0, 0);
        // the copy of A1 goes in at A3; c makes room below it
        ProgramDriver.drag(view, new Point(a1.x + 1, a1.y + a1.height / 2), middle(2, 0), KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 4; r++) {
            b.append(ProgramDriver.shown(app, r, 0));
        }
        // A1's copy goes in at A3 and c moves down to A4, giving a, b, a, c.
        assertEquals("abac", b.toString());
        assertEquals(List.of(), messages);
    }

    @Test
    void theFillHandleFollowsTheBuiltInLists() throws Exception {
        // First built-in list; its second entry is typed, so the fill should continue with the
        // third and fourth.
        String[] days = emo.system.lists.BuiltInLists.LISTS[0];
        ProgramDriver.type(app, days[1], 0, 0);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 0, 0)));
        Rectangle a1 = view.getCellBounds(0, 0);
        Point to = middle(0, 2);
        // a real pointer drag from the fill handle (the drag controller's path)
        ProgramDriver.drag(view, new Point(a1.x + a1.width, a1.y + a1.height), to);
        assertEquals(days[2], ProgramDriver.shown(app, 0, 1));
        assertEquals(days[3], ProgramDriver.shown(app, 0, 2));
        // The drag ends in C1, so D1 stays empty.
        assertNull(ProgramDriver.shown(app, 0, 3));
        // the filled block is selected
        assertEquals(new CellRange(0, 0, 0, 2).toString(), view.getSelector().getRanges()[0].toString());
    }

    @Test
    void eachSheetKeepsItsActiveCellAcrossTabClicks() throws Exception {
        SheetView.SheetTabBar tabs = view.getTabBar();
        Point c = middle(2, 3);
        mouse(MouseEvent.MOUSE_PRESSED, c.x, c.y, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, c.x, c.y, 0, 1);
        for (int tab : new int[] {1, 0}) {
            // Tabs are taken as 90 pixels wide: x 130 presses in tab 1 and x 40 in tab 0.
            SwingUtilities.invokeAndWait(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, tab * 90 + 40, 8, 1, false, MouseEvent.BUTTON1)));
            // Only on the second sheet is another cell, B6, clicked; back on the first sheet, D3
            // must still be active.
            if (tab == 1) {
                Point d = middle(5, 1);
                mouse(MouseEvent.MOUSE_PRESSED, d.x, d.y, 0, 1);
                mouse(MouseEvent.MOUSE_RELEASED, d.x, d.y, 0, 1);
            }
        }
        SwingUtilities.invokeAndWait(() -> assertEquals("2,3", view.getActiveRow() + "," + view.getActiveColumn()));
    }

    @Test
    void draggingASheetTabMovesIt() throws Exception {
        String[] n = names().split(",");
        SheetView.SheetTabBar tabs = view.getTabBar();
        // the first tab dropped on the right half of the third goes after it
        ProgramDriver.drag(tabs, new Point(40, 8), new Point(2 * 90 + 80, 8));
        // The first sheet now follows the third: a,b,c becomes b,c,a.
        assertEquals(n[1] + "," + n[2] + "," + n[0], names());
        // only the moved sheet stays selected, at its new place
        SwingUtilities.invokeAndWait(() -> assertEquals("[2]", java.util.Arrays.toString(book().getSelectedSheetIndexes())));
        assertEquals(List.of(), messages);
    }

    @Test
    void ctrlDraggingASheetTabCopiesIt() throws Exception {
        String[] n = names().split(",");
        // Gridlines are hidden and the sheet protected with the password pw before copying, so the
        // copy's settings can be checked.
        ProgramDriver.menu(app, "Hide Gridlines");
        ProtectPrompt.answers = new java.util.ArrayDeque<>(List.of("pw"));
        ProgramDriver.menu(app, "Protect Sheet...");
        // Cleared so the queued answer cannot feed a later prompt.
        ProtectPrompt.answers = null;
        // with Ctrl a copy of the first tab goes in after the third
        ProgramDriver.drag(view.getTabBar(), new Point(40, 8), new Point(2 * 90 + 80, 8), KeyEvent.VK_CONTROL);
        String[] after = names().split(",");
        assertEquals(4, after.length, names());
        // The three original sheets keep their names and order.
        assertEquals(n[0] + "," + n[1] + "," + n[2], after[0] + "," + after[1] + "," + after[2]);
        // The copy's name starts with the original's name but is not equal to it.
        assertTrue(after[3].startsWith(n[0]) && !after[3].equals(n[0]), names());
        assertEquals(List.of(), messages);
        SheetModel copy = book().getSheetAt(3);
        assertTrue(copy.isProtected() && copy.isGridlinesHidden(), "the copy keeps its protection and hidden gridlines");
    }

    /** A1 5 and B1 =A1*2, the tab Ctrl-dragged after the third, 7 typed into the copy's A1: its B1 gives 14, the original's stays 10. */
    @Test
    void aCopiedSheetsFormulaComputesApartFromTheOriginal() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"5", "=A1*2"}}, 0, 0);
        ProgramDriver.drag(view.getTabBar(), new Point(40, 8), new Point(2 * 90 + 80, 8), KeyEvent.VK_CONTROL);
        // Index 3 is the copy, after the three original sheets.
        SwingUtilities.invokeAndWait(() -> view.getTabBar().selectSheet(3));
        ProgramDriver.edit(app, "7", 0, 0);
        // 7 * 2 = 14 in the copy's B1, while the original's B1 stays 5 * 2 = 10.
        assertEquals(14.0, ProgramDriver.shown(app, 0, 1));
        SwingUtilities.invokeAndWait(() -> view.getTabBar().selectSheet(0));
        assertEquals(10.0, ProgramDriver.shown(app, 0, 1));
    }

    @Test
    void twoSheetsMovedAndOneCopiedToNewBooks() throws Exception {
        Workbook first = book();
        SwingUtilities.invokeAndWait(() -> {
            first.getSheetAt(1).setCellValue(0, 0, "two");
            first.getSheetAt(2).setCellValue(0, 0, "three");
            // Sheets 1 and 2 get markers and are both selected, so one move takes the two
            // together.
            first.setSelectedSheets(new int[] {1, 2});
        });
        ProgramDriver.menu(app, "Move Sheet to New Book");
        // The new book becomes the active document, so book() now returns it.
        Workbook made = book();
        assertNotSame(first, made);
        assertEquals(2, made.getSheetCount());
        assertEquals("two", made.getSheetAt(0).getCellValue(0, 0));
        assertEquals("three", made.getSheetAt(1).getCellValue(0, 0));
        // Moving removed the two sheets, leaving the first book with one.
        assertEquals(1, first.getSheetCount());
        SwingUtilities.invokeAndWait(() -> made.setSelectedSheets(new int[] {1}));
        ProgramDriver.menu(app, "Copy Sheet to New Book");
        Workbook copy = book();
        assertNotSame(made, copy);
        assertEquals(1, copy.getSheetCount());
        assertEquals("three", copy.getSheetAt(0).getCellValue(0, 0));
        // Copying, unlike moving, leaves both sheets in made.
        assertEquals(2, made.getSheetCount());
    }

    @Test
    void theScrollBarsScrollTheViewAndFollowItsKeys() throws Exception {
        // Every scroll bar in the view; the first of each orientation is used below.
        List<javax.swing.JScrollBar> bars = ProgramDriver.all(view, javax.swing.JScrollBar.class);
        javax.swing.JScrollBar v = bars.stream().filter(b -> b.getOrientation() == javax.swing.JScrollBar.VERTICAL).findFirst().get();
        javax.swing.JScrollBar h = bars.stream().filter(b -> b.getOrientation() == javax.swing.JScrollBar.HORIZONTAL).findFirst().get();
        // the vertical thumb dragged down: the rows follow it; let go, its range reaches a page past them
        ProgramDriver.drag(v, new Point(v.getWidth() / 2, v.getWidth() + 10), new Point(v.getWidth() / 2, v.getWidth() + 10 + v.getHeight() / 3));
        assertTrue(view.getScrollRow() > 5, "top row " + view.getScrollRow());
        assertEquals(view.getScrollRow(), v.getValue());
        // For a top row of 20 and 30 visible rows, the maximum is 80.
        assertEquals(view.getScrollRow() + 2 * v.getVisibleAmount(), v.getMaximum());
        // a click on the horizontal track right of the thumb scrolls a page of columns
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                h.dispatchEvent(new MouseEvent(h, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                        ? InputEvent.BUTTON1_DOWN_MASK : 0, h.getWidth() - 30, h.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        // A page is the bar's visible amount, so from column 0 one click leaves that many columns
        // scrolled.
        assertEquals(h.getVisibleAmount(), view.getScrollColumn());
        // Ctrl+Home from a far cell: both bars at the start, the rows' range the used area and a page
        ProgramDriver.type(app, "x", 299, 0);
        ProgramDriver.press(app, KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK);
        assertEquals("0,0", v.getValue() + "," + h.getValue());
        // 300 used rows plus one page of visible rows.
        assertEquals(300 + v.getVisibleAmount(), v.getMaximum());
    }

    /** The texts of the labels in the component. */
    private static List<String> labels(java.awt.Component c, List<String> into) {
        // Depth first through the component tree; a label's own children are not searched.
        if (c instanceof javax.swing.JLabel) {
            into.add(((javax.swing.JLabel) c).getText());
        } else if (c instanceof java.awt.Container) {
            for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
                labels(k, into);
            }
        }
        return into;
    }

    @Test
    void theStatusBarShowsTheModeAndTheSelectionsStatistics() throws Exception {
        ProgramDriver.type(app, "4", 0, 1);
        ProgramDriver.type(app, "x", 1, 1);
        ProgramDriver.type(app, "6", 2, 1);
        // The status bar must be the south component of the frame content pane's BorderLayout.
        java.awt.Component bar = ((java.awt.BorderLayout) app.getFrame().getContentPane().getLayout())
                .getLayoutComponent(java.awt.BorderLayout.SOUTH);
        assertSame(app.getStatusBar(), bar);
        SwingUtilities.invokeAndWait(() -> view.select(new CellRange(0, 1, 2, 1)));
        // average, values and sum, as the stored choice starts
        assertTrue(labels(bar, new ArrayList<>()).contains("5   3   10"), labels(bar, new ArrayList<>()).toString());
        ProgramDriver.menu(app, "Status Bar Count");
        // Then 2, the count of the numbers alone.
        assertTrue(labels(bar, new ArrayList<>()).contains("2"), labels(bar, new ArrayList<>()).toString());
        ProgramDriver.menu(app, "Status Bar Maximum");
        SwingUtilities.invokeAndWait(() -> view.select(new CellRange(0, 1, 2, 1)));
        // 6 is the maximum of 4 and 6.
        assertTrue(labels(bar, new ArrayList<>()).contains("6"), labels(bar, new ArrayList<>()).toString());
        // typing shows the input mode, Enter the ready state; the program's messages show there too
        ProgramDriver.select(app, 5, 5);
        ProgramDriver.keys(app, "7");
        assertTrue(labels(bar, new ArrayList<>()).contains("\u8f93\u5165"), labels(bar, new ArrayList<>()).toString());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertTrue(labels(bar, new ArrayList<>()).contains("\u5c31\u7eea"), labels(bar, new ArrayList<>()).toString());
        SwingUtilities.invokeAndWait(() -> app.showStatus("hello"));
        assertTrue(labels(bar, new ArrayList<>()).contains("hello"));
    }

    @Test
    void ctrlCXVAndA() throws Exception {
        ProgramDriver.type(app, "x", 0, 0);
        ProgramDriver.type(app, "y", 1, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 2, 2);
        ProgramDriver.press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals("x", ProgramDriver.shown(app, 2, 2));
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 3, 3);
        ProgramDriver.press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals("y", ProgramDriver.shown(app, 3, 3));
        assertNull(ProgramDriver.shown(app, 1, 0));
        ProgramDriver.press(app, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        CellRange[] r = view.getSelector().getRanges();
        // The whole sheet, rows 0 to 1048575 and columns 0 to 16383, which is 1,048,576 rows by
        // 16,384 columns, is the last range.
        assertEquals(new CellRange(0, 0, 1048575, 16383).toString(), r[r.length - 1].toString());
    }

    @Test
    void f3WhileTypingPastesTheChosenNameAtTheCaret() throws Exception {
        // Sales is defined as $B$2 and B2 is given 5, so the name resolves to 5.
        SwingUtilities.invokeAndWait(() -> assertTrue(PrintRangeManager.defineNameWithUndo(book(), "Sales", "=$B$2")));
        ProgramDriver.type(app, "5", 1, 1);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "=1+");
        // Sent with invokeLater, so this thread is free to wait for the dialog that F3 opens and
        // to answer it.
        SwingUtilities.invokeLater(() -> {
            java.awt.Component c = (java.awt.Component) view.getEditingComponent();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED));
        });
        PasteNameDialog d = ProgramDriver.window(PasteNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The first name in the list is chosen before the button with that label is clicked.
            ProgramDriver.all(d, javax.swing.JList.class).get(0).setSelectedIndex(0);
            ProgramDriver.button(d, "\u786e\u5b9a").doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        assertEquals("=1+Sales", ((javax.swing.JTextField) view.getEditingComponent()).getText());
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // =1+Sales is 1 + 5 = 6.
        assertEquals("6", String.valueOf(ProgramDriver.shown(app, 0, 0)).replace(".0", ""));
    }

    @Test
    void pasteNameFromTheMenuStartsTheCellEditWithTheName() throws Exception {
        SwingUtilities.invokeAndWait(() -> assertTrue(PrintRangeManager.defineNameWithUndo(book(), "Sales", "=$B$2")));
        ProgramDriver.select(app, 0, 0);
        PasteNameDialog d = ProgramDriver.later(app, "Paste Name...", PasteNameDialog.class);
        // OK with no name clicked: the first name is selected when the list opens
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "\u786e\u5b9a").doClick());
        assertTrue(ProgramDriver.closed(d));
        assertTrue(view.isCellEditing());
        assertEquals("=Sales", ((javax.swing.JTextField) view.getEditingComponent()).getText());
    }

    @Test
    void formulaMistakeSentBackKeepsTheEditorOpenWithTheText() throws Exception {
        // Answer 1 instead of the default 0 for this test.
        ProgramDriver.answer(messages, 1);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "=1+*2");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // Exactly one message came, with this id.
        assertEquals(List.of("w50015"), messages);
        assertTrue(view.isCellEditing());
        assertEquals("=1+*2", ((javax.swing.JTextField) view.getEditingComponent()).getText());
        assertNull(ProgramDriver.sheet(app).getCellValue(0, 0));
    }

    @Test
    void aBorderClickAddsNoUndoStepAndAFitIsOne() throws Exception {
        SheetModel sheet = ProgramDriver.sheet(app);
        int hh = view.getHeaderHeight();
        // x of the header border used for column B, the column that the drag and the fit resize.
        int edge = view.getColumnX(0, 2, true);
        // Press, drag 30 pixels right and release in the header: this is the width change that the
        // undos later return to.
        mouse(MouseEvent.MOUSE_PRESSED, edge, hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, edge + 30, hh / 2, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, edge + 30, hh / 2, 0, 1);
        int dragged = sheet.getColumnWidth(1);
        // A long text in B1 gives the fit more than 150 pixels to reach.
        SwingUtilities.invokeAndWait(() -> sheet.setCellValue(0, 1, "a rather long text for one column"));
        int at = view.getColumnX(0, 2, true);
        // a click on the border, then a double click on it
        mouse(MouseEvent.MOUSE_PRESSED, at, hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, at, hh / 2, 0, 1);
        mouse(MouseEvent.MOUSE_PRESSED, at, hh / 2, 0, 2);
        mouse(MouseEvent.MOUSE_RELEASED, at, hh / 2, 0, 2);
        assertTrue(sheet.getColumnWidth(1) > 150);
        // The first undo returns to the dragged width, so the single click added no step and the
        // fit made exactly one.
        ProgramDriver.menu(app, "Undo");
        assertEquals(dragged, sheet.getColumnWidth(1));
        // The second undo takes back the drag, back to the default width.
        ProgramDriver.menu(app, "Undo");
        assertEquals(sheet.getDefaultColumnWidth(), sheet.getColumnWidth(1));
    }
}
