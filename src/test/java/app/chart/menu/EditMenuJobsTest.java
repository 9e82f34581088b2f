/*
 * Runs Edit-menu and nearby commands as a user would, through ProgramDriver on a started program.
 * Each test checks the sheet after the command, after Undo and after Redo. The answerer set in
 * start records every message box key in messages and answers button 0, so tests can assert that
 * no warning appeared. The helpers sheet, select and menu wrap ProgramDriver, and menu fails the
 * test, naming the label, when the item is not run.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cell.data.CommentStore;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Edit menu jobs and their Undo / Redo, through the menu items as a user runs them. */
@Timeout(60)
class EditMenuJobsTest {

    private AppContext app;
    /**
     * Filled by the answerer. JUnit makes a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetModel sheet() {
        return ProgramDriver.sheet(app);
    }

    private void select(int r1, int c1, int r2, int c2) throws Exception {
        // The selection is set on the event thread through the active view.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(r1, c1, r2, c2)));
    }

    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label);
    }

    @Test
    void undoOfReflowTextPutsTheTextBackIntoItsCell() throws Exception {
        // Eleven three-letter words. Reflowed over A1:A4, they no longer fit in A1 and run on into
        // A2.
        String text = "aaa bbb ccc ddd eee fff ggg hhh iii jjj kkk";
        ProgramDriver.type(app, text, 0, 0);
        select(0, 0, 3, 0);
        menu("Reflow Text");
        Object second = sheet().getCellValue(1, 0);
        // A2 must hold a trimmed piece of the original text, which is printed on failure.
        assertTrue(second != null && text.contains(String.valueOf(second).trim()), "the text runs on in A2: " + second);
        menu("Undo");
        assertEquals(text, sheet().getCellValue(0, 0));
        // Undo puts the whole text back into A1 and clears the run-on lines.
        assertNull(sheet().getCellValue(1, 0));
        menu("Redo");
        assertEquals(second, sheet().getCellValue(1, 0));
        // No message box appeared during reflow, Undo or Redo.
        assertEquals(List.of(), messages);
    }

    @Test
    void undoOfClearCommentsBringsTheCommentBack() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 1, 1));
        menu("Insert Comment");
        Object comment = sheet().getCommentObject(1, 1);
        // Both the comment object and the cell mark are checked, since Undo must bring back both.
        assertTrue(comment != null && CommentStore.isMarkedCell(sheet(), 1, 1));
        menu("Clear Comments");
        assertNull(sheet().getCommentObject(1, 1));
        menu("Undo");
        assertTrue(CommentStore.isMarkedCell(sheet(), 1, 1), "the red mark again");
        // Undo brings back the same comment object that was there before.
        assertEquals(comment, sheet().getCommentObject(1, 1));
        menu("Redo");
        assertFalse(CommentStore.isMarkedCell(sheet(), 1, 1));
        assertNull(sheet().getCommentObject(1, 1));
    }

    @Test
    void redoOfFillWithRandomValuesPutsTheNumbersBack() throws Exception {
        select(0, 0, 1, 0);
        // The dialog is opened without waiting on it, and window then waits for it to appear.
        // pressLater presses its button with that label, and idle lets the work finish before
        // cells are read.
        ProgramDriver.later(app, "Fill With Random Values...");
        app.formula2.RandomFillDialog d = ProgramDriver.window(app.formula2.RandomFillDialog.class);
        ProgramDriver.pressLater(d, "\u786e\u5b9a");
        ProgramDriver.idle(app);
        Object first = sheet().getCellValue(0, 0);
        Object second = sheet().getCellValue(1, 0);
        assertTrue(first instanceof Number && second instanceof Number, first + " " + second);
        menu("Undo");
        // Both cells were empty before the fill, so Undo empties them again.
        assertNull(sheet().getCellValue(0, 0));
        assertNull(sheet().getCellValue(1, 0));
        menu("Redo");
        // Redo must put back the same random numbers, not draw new ones.
        assertEquals(first, sheet().getCellValue(0, 0));
        assertEquals(second, sheet().getCellValue(1, 0));
    }

    @Test
    void altSemicolonSelectsTheVisibleCellsOfTheSelection() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}}, 0, 0);
        // With row 1 hidden, the visible part of A1:C3 is rows 0 and 2.
        SwingUtilities.invokeAndWait(() -> sheet().setRowHidden(1, true));
        select(0, 0, 2, 2);
        ProgramDriver.press(app, KeyEvent.VK_SEMICOLON, InputEvent.ALT_DOWN_MASK);
        assertEquals(List.of(), messages, "no 'no cells found'");
        // Both the view's selector and the sheet model must report two ranges, row 0 and row 2
        // over columns 0 to 2, printed as [r1,c1:r2,c2].
        assertEquals("[[0,0:0,2], [2,0:2,2]]", Arrays.toString(app.getActiveView().getSelector().getRanges()));
        assertEquals("[[0,0:0,2], [2,0:2,2]]", String.valueOf(sheet().getSelectedRanges()));
    }

    @Test
    void cellsCopiedPasteIntoASheetCopiedToANewBook() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1}, {2}}, 0, 0);
        select(0, 0, 1, 0);
        menu("Copy");
        // The book shown before the copy is kept, so the identity check below can tell the new
        // book has replaced it.
        Object first = ProgramDriver.book(app);
        menu("Copy Sheet to New Book");
        assertTrue(ProgramDriver.book(app) != first, "the new book is shown");
        // The two copied cells paste into C6 and C7.
        select(5, 2, 5, 2);
        menu("Paste");
        // w11392 is the same key that the protected-sheet conversion test expects.
        assertEquals(List.of(), messages, "the paste is not refused (w11392)");
        assertEquals(1, ((Number) sheet().getCellValue(5, 2)).intValue());
        assertEquals(2, ((Number) sheet().getCellValue(6, 2)).intValue());
        assertTrue(sheet().getId() > 0, "the copied sheet's id " + sheet().getId());
    }
}
