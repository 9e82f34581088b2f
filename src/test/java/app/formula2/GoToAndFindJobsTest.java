/*
 * Drives the running program through Go To and Find, then checks where the cursor and the
 * selection end up. start first sets MessageBox.answerer to a lambda that records each message key
 * in messages and answers 0, so no box blocks and tests can assert which keys appeared. close
 * clears that answerer, closes any open FindDialog and disposes the frame. goTo hands typed text
 * to the handler's perform, find fills and reuses the one FindDialog instance, and cursor and
 * selects read back the active cell and the sheet's ranges. Rows and columns are zero-based, so C5
 * is row 4, column 2.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.FormatMenuHandler;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.ebeans.EComboItem;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Go to a reference typed in the name box (FormatMenuHandler 714, ReferenceInput) and Find
 * (RangeSearch, on the Edit menu) with its case, whole-cell and across-sheets options.
 */
@Timeout(60)
class GoToAndFindJobsTest {

    /**
     * Set in start and read by every helper; stays null when the display assumption skips the
     * test.
     */
    private AppContext ctx;
    /**
     * A synchronized list, so keys added by the answerer and read by the test thread go through
     * one lock.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        // A failed assumption marks the test as skipped rather than failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Installed before the program starts, so messages raised while starting are captured too.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        ctx = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Cleared so the recorder does not outlive this test.
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            // The instanceof check is also false for null, so close runs only when a Find dialog
            // was opened.
            if (FindDialog.instance instanceof FindDialog) {
                ((FindDialog) FindDialog.instance).close();
            }
        });
        // ctx is null when start was skipped, and then there is no frame to dispose.
        if (ctx != null) {
            SwingUtilities.invokeAndWait(() -> ctx.getFrame().dispose());
        }
    }

    private Workbook book() {
        // Read again on each call, so the result follows whichever document is active at that
        // moment.
        return ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private boolean goTo(String text) throws Exception {
        FormatMenuHandler handler = new FormatMenuHandler();
        handler.setMainControl(ctx);
        // An empty EComboItem whose selected item is the typed text is passed to perform as the
        // source of the reference.
        EComboItem box = new EComboItem("", new Object[0]);
        box.setSelectedItem(text);
        // A one-element array lets the lambda hand back the result, because a local variable
        // cannot be assigned inside it.
        boolean[] done = new boolean[1];
        // invokeAndWait runs perform on the event thread, and the result is set before goTo
        // returns.
        SwingUtilities.invokeAndWait(() -> done[0] = handler.perform(714, 0, box, 0, 0));
        return done[0];
    }

    /**
     * True only when some range in the selection has exactly these four corners, in any position
     * of the list. The cast expects every entry to be a CellRange.
     */
    private static boolean selects(SheetModel sheet, int r1, int c1, int r2, int c2) {
        for (Object o : sheet.getSelection()) {
            CellRange r = (CellRange) o;
            if (r.getStartRow() == r1 && r.getStartColumn() == c1 && r.getEndRow() == r2 && r.getEndColumn() == c2) {
                return true;
            }
        }
        return false;
    }

    @Test
    void goToACellOrAreaTypedInTheNameBoxSelectsIt() throws Exception {
        assertTrue(goTo("C5"));
        SheetView view = (SheetView) ctx.getActiveView();
        // C5 is column C (index 2) and row 5 (index 4).
        assertEquals(4, view.getActiveRow());
        assertEquals(2, view.getActiveColumn());
        assertTrue(goTo("B2:D6"));
        // B2:D6 is rows 1 to 5 and columns 1 to 3. The message prints the actual selection when
        // the check fails.
        assertTrue(selects(book().getActiveSheet(), 1, 1, 5, 3), String.valueOf(book().getActiveSheet().getSelection()));
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void enterInTheNameBoxGoesToTheTypedReference() throws Exception {
        // The cast gives access to nameEditor, the name box's text field.
        app.formula.ui.FormulaBar bar = (app.formula.ui.FormulaBar) ctx.formulaBar;
        SwingUtilities.invokeAndWait(() -> {
            bar.nameEditor.setText("$E$7");
            // The Enter press is built by hand and passed straight to each key listener. This runs
            // it synchronously inside invokeAndWait, without going through the event queue.
            java.awt.event.KeyEvent enter = new java.awt.event.KeyEvent(bar.nameEditor, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n');
            for (java.awt.event.KeyListener l : bar.nameEditor.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        SheetView view = (SheetView) ctx.getActiveView();
        // $E$7 gives row 6 and column 4. The name box then shows the plain reference, E7, without
        // the dollar signs.
        assertEquals(6, view.getActiveRow());
        assertEquals(4, view.getActiveColumn());
        assertEquals("E7", bar.nameEditor.getText());
    }

    @Test
    void goToAReferenceOnAnotherSheetSwitchesToIt() throws Exception {
        // The name is read from the sheet at index 1, so the test does not depend on default sheet
        // names.
        String second = book().getSheet(1).getName();
        // B3 on that sheet, which is row 2 and column 1.
        assertTrue(goTo(second + "!B3"));
        assertTrue(messages.isEmpty(), second + " " + messages);
        SheetView view = (SheetView) ctx.getActiveView();
        assertEquals(second, view.getSheet().getName());
        assertEquals(2, view.getActiveRow());
        assertEquals(1, view.getActiveColumn());
    }

    @Test
    void goToANameOfSeveralAreasSelectsThem() throws Exception {
        // Defines the name Two as the two areas A1 and C3:D4. An assertion failing inside
        // invokeAndWait still fails the test, through the wrapped exception.
        SwingUtilities.invokeAndWait(() -> assertTrue(app.overlay.PrintRangeManager.defineNameWithUndo(book(), "Two", "=Sheet1!$A$1,Sheet1!$C$3:$D$4")));
        assertTrue(goTo("Two"));
        assertTrue(messages.isEmpty(), messages.toString());
        SheetView view = (SheetView) ctx.getActiveView();
        // The active cell ends on C3 (2,2), the first cell of the second area.
        assertEquals(2, view.getActiveRow());
        assertEquals(2, view.getActiveColumn());
        // both areas show selected (the view's ranges) and stay the sheet's selection
        assertEquals("[[0,0:0,0], [2,2:3,3]]", java.util.Arrays.toString(view.getSelector().getRanges()));
        assertTrue(selects(book().getActiveSheet(), 0, 0, 0, 0) && selects(book().getActiveSheet(), 2, 2, 3, 3));
    }

    @Test
    void goToTextThatIsNoReferenceShowsTheMessageAndStays() throws Exception {
        // The boolean result is ignored. Only the message key and the unchanged cursor are
        // checked.
        goTo("1+");
        assertTrue(messages.contains("w10071"), messages.toString());
        // Row 0 is where a new sheet's cursor starts, so the cursor has not moved.
        assertEquals(0, ((SheetView) ctx.getActiveView()).getActiveRow());
    }

    private void menu(String label) throws Exception {
        ProgramDriver.menu(ctx, label);
    }

    /** Opens Edit, Find; puts in the text and the options; presses Find Next. */
    private FindDialog find(String text, boolean matchCase, boolean wholeCell, boolean workbook) throws Exception {
        // The open dialog is reused, so later calls only change its text and options. The menu
        // opens it only the first time.
        if (!(FindDialog.instance instanceof FindDialog)) {
            menu("Find...");
        }
        FindDialog d = (FindDialog) FindDialog.instance;
        SwingUtilities.invokeAndWait(() -> {
            d.textField.setText(text);
            d.caseBox.setSelected(matchCase);
            d.wholeCellBox.setSelected(wholeCell);
            d.workbookBox.setSelected(workbook);
            // The click is in the same event-thread task as the settings, so the search runs with
            // the options just set.
            d.findNext.doClick();
        });
        return d;
    }

    private void typeIn(Workbook book, String text, int row, int col) throws Exception {
        // The workbook must be a SheetTable. The text is committed as if typed into the cell.
        SwingUtilities.invokeAndWait(() -> ((emo.sheet.SheetTable) book).commitInput(text, row, col, 0, null));
    }

    private int[] cursor() {
        SheetView view = (SheetView) ctx.getActiveView();
        // Returns a new array of {row, column}, which tests compare through Arrays.toString.
        return new int[] {view.getActiveRow(), view.getActiveColumn()};
    }

    @Test
    void findSelectsTheNextCellHoldingTheTextAndFindNextGoesOn() throws Exception {
        // B3 and D5 both contain "apple" in some casing.
        typeIn(book(), "Apple pie", 2, 1);
        typeIn(book(), "apple", 4, 3);
        // Matching ignores case and allows partial cells, so "APPLE" first finds "Apple pie" at B3
        // (2,1).
        FindDialog d = find("APPLE", false, false, false);
        assertTrue(d.isShowing());
        assertEquals("[2, 1]", java.util.Arrays.toString(cursor()));
        // the formula bar shows the found cell: its name and its content
        assertEquals("B3", ((app.formula.ui.FormulaBar) ctx.formulaBar).nameEditor.getText());
        assertEquals("Apple pie", ((app.formula.ui.FormulaBar) ctx.formulaBar).getText());
        // Pressing Find Next again moves on to D5 (4,3).
        SwingUtilities.invokeAndWait(() -> d.findNext.doClick());
        assertEquals("[4, 3]", java.util.Arrays.toString(cursor()));
        // Edit, Find Next repeats the last search from the cursor
        menu("Find Next");
        // From D5 no later cell matches, so the search wraps back to B3.
        assertEquals("[2, 1]", java.util.Arrays.toString(cursor()));
        // Neither the wrap nor the repeat raised a message.
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void findHonoursCaseWholeCellAndWholeWorkbook() throws Exception {
        typeIn(book(), "Apple pie", 2, 1);
        typeIn(book(), "apple", 4, 3);
        SwingUtilities.invokeAndWait(() -> book().getSheet(1).setCellValue(6, 2, "Banana"));
        // With Match Case on, "apple" skips "Apple pie" and finds D5.
        find("apple", true, false, false);
        assertEquals("[4, 3]", java.util.Arrays.toString(cursor()));
        // The cursor goes back to A1, so the next search starts from the top.
        SwingUtilities.invokeAndWait(() -> ((SheetView) ctx.getActiveView()).setActiveCell(0, 0, 0));
        // With Whole Cell on, "Apple pie" is not a whole match but "apple" is, so the search lands
        // on D5 again.
        find("APPLE", false, true, false);
        assertEquals("[4, 3]", java.util.Arrays.toString(cursor()));
        // the active sheet alone has no banana; the whole workbook has
        find("banana", false, false, false);
        // This key is what the program reports when the active sheet alone has no match.
        assertTrue(messages.contains("w10064"), messages.toString());
        // With the workbook option on, the search switches to the sheet at index 1 and to C7
        // (6,2).
        find("banana", false, false, true);
        SheetView view = (SheetView) ctx.getActiveView();
        assertEquals(book().getSheet(1).getName(), view.getSheet().getName());
        assertEquals("[6, 2]", java.util.Arrays.toString(cursor()));
    }

    @Test
    void findWrapsBackToTheCellsBelowALaterColumnsLastCell() throws Exception {
        // Fills C1, D2 and A5.
        typeIn(book(), "Note", 0, 2);
        typeIn(book(), "x", 1, 3);
        typeIn(book(), "kiwi", 4, 0);
        // Puts the cursor on C1, so the next search starts there.
        find("Note", false, true, false);
        // from C1 down column C, then D (the last, two cells long), then from A1 on to A5
        find("kiwi", false, true, false);
        // kiwi is found at A5 (4,0), reached by wrapping from the last used column back to column
        // A, and without any message.
        assertEquals("[4, 0]", java.util.Arrays.toString(cursor()));
        assertTrue(messages.isEmpty(), messages.toString());
    }
}
