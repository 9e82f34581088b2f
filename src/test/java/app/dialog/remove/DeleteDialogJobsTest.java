/*
 * Checks the Delete dialog's four choices and related cases on a fixed grid: before each test A2,
 * B2, C2, A3 and B3 are filled and B2 is selected. Cells are committed straight through the
 * workbook's commitInput. The dialog is opened from its menu item, given a choice and confirmed on
 * the event thread. Further tests delete a column picked by its header, a selection spanning
 * nearly the whole column as one Ctrl+Z step, and a commented cell whose comment must stay with B2
 * after undo. close disposes any leftover SheetDialog and the main frame.
 */
package app.dialog.remove;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Edit, Delete... (command 41) deletes the selected cells as the dialog's choice says. */
@Timeout(60)
class DeleteDialogJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Main.start is called on the event thread, and the context it returns is kept in app.
        SwingUtilities.invokeAndWait(() -> app = Main.start());
        // B2 is deleted; A2 and C2 beside it, B3 and A3 below it
        type("a2", 1, 0);
        type("b2", 1, 1);
        type("c2", 1, 2);
        type("a3", 2, 0);
        type("b3", 2, 1);
        SwingUtilities.invokeAndWait(() -> {
            // The view's current cell and the sheet's selected ranges are both set to B2.
            app.getActiveView().selectCell(0, 1, 1);
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(1, 1, 1, 1));
            sheet().setSelectedRanges(v, false);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SheetDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private SheetTable book() {
        return (SheetTable) app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    private void type(String text, int row, int col) throws Exception {
        // Commits the text as cell input at the zero-based row and column.
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private Object at(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        // Values compare as strings, so any stored type reads like the typed text; an empty cell
        // stays null.
        return v == null ? null : String.valueOf(v);
    }

    /** Opens the dialog by Edit > Delete..., picks the choice and presses OK. */
    private void delete(int choice) throws Exception {
        SheetDialog d = ProgramDriver.later(app, "Delete...", SheetDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.setChoice(choice);
            d.confirm();
        });
        // An empty invokeAndWait waits until event-thread tasks queued by confirm have run before
        // the checks.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void shiftCellsUp() throws Exception {
        delete(SheetDialog.SHIFT_UP);
        assertEquals("b3", at(1, 1));
        assertNull(at(2, 1));
        assertEquals("a2", at(1, 0));
        assertEquals("c2", at(1, 2));
    }

    @Test
    void shiftCellsLeft() throws Exception {
        delete(SheetDialog.SHIFT_LEFT);
        // C2 shifts left into B2; row 3 is untouched.
        assertEquals("c2", at(1, 1));
        assertNull(at(1, 2));
        assertEquals("b3", at(2, 1));
    }

    @Test
    void entireRow() throws Exception {
        delete(SheetDialog.ENTIRE_ROW);
        // Row 3 moves up into row 2.
        assertEquals("a3", at(1, 0));
        assertEquals("b3", at(1, 1));
        assertNull(at(2, 0));
    }

    @Test
    void entireColumn() throws Exception {
        delete(SheetDialog.ENTIRE_COLUMN);
        // Column C moves into B; B3 is left empty and A3 is untouched.
        assertEquals("c2", at(1, 1));
        assertNull(at(2, 1));
        assertEquals("a3", at(2, 0));
    }

    @Test
    void aClickedColumnHeaderIsDeletedWithoutTheDialog() throws Exception {
        SheetView view = app.getActiveView();
        Rectangle b = view.getCellBounds(0, 1);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            // A press and release at the middle of column B, halfway down the header strip,
            // selects the whole column by its header.
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, b.x + b.width / 2, view.getHeaderHeight() / 2, 1, false, MouseEvent.BUTTON1)));
        }
        // With a whole column selected, Delete... is expected to act at once, so this waits on the
        // cell change rather than on a dialog.
        ProgramDriver.later(app, "Delete...");
        ProgramDriver.until(() -> "column B deleted", () -> "c2".equals(at(1, 1)));
        ProgramDriver.idle(app);
        assertNull(at(2, 1));
        assertEquals("a3", at(2, 0));
    }

    @Test
    void shiftCellsLeftOverAColumnsHeightIsOneUndoStep() throws Exception {
        // B1 down to the row above the last: more rows than the sheet has below its last used one
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 1, 1048574, 1)));
        delete(SheetDialog.SHIFT_LEFT);
        assertEquals("c2", at(1, 1));
        assertNull(at(2, 1));
        // One Ctrl+Z must restore B2, C2 and B3, so the delete over so many rows was recorded as a
        // single step.
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("b2", at(1, 1));
        assertEquals("c2", at(1, 2));
        assertEquals("b3", at(2, 1));
    }

    /** B2's comment deleted with B2 (shift up) and put back by Undo stays with B2: B3 deleted and put back gets none. */
    @Test
    void undoOfACommentedCellsDeleteLeavesTheCellBelowWithoutComment() throws Exception {
        // B2 is active from start, so the comment goes on B2.
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        delete(SheetDialog.SHIFT_UP);
        assertTrue(ProgramDriver.menu(app, "Undo"));
        // B3, back below B2 after the undo, is deleted the same way and restored.
        ProgramDriver.select(app, 2, 1);
        delete(SheetDialog.SHIFT_UP);
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("b3", at(2, 1));
        assertNull(sheet().getCommentObject(2, 1), "B3 has no comment");
        assertNotNull(sheet().getCommentObject(1, 1), "B2 keeps its comment");
    }
}
