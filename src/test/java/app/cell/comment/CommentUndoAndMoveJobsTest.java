/*
 * Checks what happens to a comment when its cell or its sheet changes: Delete Comment, Clear
 * Comments, undoing the insert, Cut and Paste on the same sheet and onto another sheet, inserted
 * and deleted rows, and a fill-handle drag. commentTyped builds every comment the same way.
 * painted and mark render the view and sample single pixels, one on the box outline and one on the
 * cell's corner mark. assertSelectCommentsFinds checks that Select Comments on a cell toggles that
 * cell's own comment. Every test also runs Undo at least once and checks where the comment ends
 * up.
 */
package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import app.sheetdraw.DrawingLayerPainter;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Comment jobs from the menus: View > Delete Comment and Edit > Clear Comments on the cells and their
 * Undo, View > Show Comments after them, a cell's comment going with the cell that Cut and Paste move (to another sheet too), and with the cells that
 * Insert > Rows and Edit > Delete Rows move; the fill handle on a sheet with a comment.
 */
@Timeout(60)
class CommentUndoAndMoveJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 1;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private ISolidObject comment(int row, int col) {
        return ProgramDriver.sheet(app).getCommentObject(row, col);
    }

    /** Whether the view paints the comment's box (its outline at the left edge). */
    private boolean painted(ISolidObject comment) throws Exception {
        // Same check as in CommentTextJobsTest: the pixel a quarter of the way down the box's left
        // edge, without its alpha byte, must match the outline colour 0x4472C4.
        SheetView view = app.getActiveView();
        Rectangle r = DrawingLayerPainter.viewBounds(comment, view.getColumnX(0, 0, true), view.getRowY(0, 0, true), view.getZoom());
        return (ProgramDriver.paint(view).getRGB(r.x, r.y + r.height / 4) & 0xffffff) == 0x4472C4;
    }

    /**
     * Insert, type note, Finish, then Escape. Afterwards the comment holds note and is hidden, and
     * keys go to the cell again; the object is looked up fresh from the sheet.
     */
    private ISolidObject commentTyped(int row, int col) throws Exception {
        ProgramDriver.select(app, row, col);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        return comment(row, col);
    }

    @Test
    void showCommentsPaintsNoDeletedComment() throws Exception {
        ISolidObject c = commentTyped(1, 4);
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Delete Comment"));
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(!painted(c), "a deleted comment is not shown");
        ProgramDriver.menu(app, "Undo");
        // Show Comments is still on, so the comment Undo brings back must be painted at once.
        assertTrue(painted(c), "Undo brings it back, shown");
    }

    @Test
    void showCommentsPaintsNoCommentWhoseInsertWasUndone() throws Exception {
        ISolidObject c = commentTyped(2, 2);
        // Two Undo steps: the first takes back the typed text, the second the comment itself.
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.menu(app, "Undo");
        assertNull(comment(2, 2));
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        // c still refers to the old object, which must not be painted now that no cell has it,
        // even with Show Comments on.
        assertTrue(!painted(c), "the comment taken back is not shown");
    }

    @Test
    void undoOfDeleteCommentOnTheCellBringsTheCommentBack() throws Exception {
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Delete Comment"));
        assertNull(comment(1, 4));
        ProgramDriver.menu(app, "Undo");
        ISolidObject c = comment(1, 4);
        assertTrue(c != null && ((TextBoxData) c.getDataByPointer()).getEditor().getDocument().getText().contains("note"));
        Rectangle cell = app.getActiveView().getCellBounds(1, 4);
        assertEquals(0xff0000, ProgramDriver.paint(app.getActiveView()).getRGB(cell.x + cell.width - 3, cell.y + 1) & 0xffffff,
                "the cell's comment mark");
    }

    @Test
    void cutAndPasteMovesTheCellsCommentWithIt() throws Exception {
        // E2 gets a value, so Cut and Paste move cell content together with the comment.
        ProgramDriver.type(app, "x", 1, 4);
        ISolidObject c = commentTyped(1, 4);
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Cut"));
        ProgramDriver.select(app, 10, 2);
        assertTrue(ProgramDriver.menu(app, "Paste"));
        assertEquals("x", ProgramDriver.sheet(app).getCellValue(10, 2));
        assertNull(comment(1, 4));
        // The same object must now hang on C11 (row 10, column 2), and E2 must have none.
        assertEquals(c, comment(10, 2));
        Rectangle cell = app.getActiveView().getCellBounds(10, 2);
        assertEquals(0xff0000, ProgramDriver.paint(app.getActiveView()).getRGB(cell.x + cell.width - 3, cell.y + 1) & 0xffffff,
                "the comment mark on the cell pasted");
        assertSelectCommentsFinds(c, 10, 2);
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(painted(c));
        SheetView view = app.getActiveView();
        Rectangle box = DrawingLayerPainter.viewBounds(c, view.getColumnX(0, 0, true), view.getRowY(0, 0, true), view.getZoom());
        // where Insert Comment puts a box: 15 right of the cell's right edge, 10 above its top
        assertEquals(new java.awt.Point(cell.x + cell.width + 15, cell.y - 10), box.getLocation(), "the box at its cell");
        // One Undo of the Paste returns the comment to E2 and leaves C11 empty.
        ProgramDriver.menu(app, "Undo");
        assertEquals(c, comment(1, 4));
        assertNull(comment(10, 2));
    }

    private int mark(int row, int col) throws Exception {
        Rectangle cell = app.getActiveView().getCellBounds(row, col);
        // Reads the cell's top-right corner pixel, 3 in from the right edge and 1 below the top,
        // without the alpha byte.
        return ProgramDriver.paint(app.getActiveView()).getRGB(cell.x + cell.width - 3, cell.y + 1) & 0xffffff;
    }

    @Test
    void insertedRowsMoveTheCommentDownWithItsCell() throws Exception {
        ISolidObject c = commentTyped(1, 4);
        ProgramDriver.select(app, 0, 0);
        // With A1 selected, Rows inserts a row above, so the comment of E2 (row 1) moves to E3
        // (row 2) and the old cell loses its mark.
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertNull(comment(1, 4));
        assertEquals(c, comment(2, 4));
        assertEquals(0xff0000, mark(2, 4), "the mark on the moved cell");
        assertTrue(mark(1, 4) != 0xff0000);
        ProgramDriver.menu(app, "Undo");
        assertEquals(c, comment(1, 4));
        assertNull(comment(2, 4));
    }

    @Test
    void deletingTheCommentsRowDeletesItAndRowsAboveMoveItUp() throws Exception {
        ISolidObject c = commentTyped(3, 1);
        ProgramDriver.select(app, 1, 0);
        // Deleting row 1, above the comment, moves it from row 3 to row 2; the second Delete Rows
        // then removes row 2 together with the comment.
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals(c, comment(2, 1));
        assertEquals(0xff0000, mark(2, 1));
        ProgramDriver.select(app, 2, 3);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertNull(comment(2, 1));
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(!painted(c), "the comment of the deleted row is gone");
        // Undo brings the row back with its comment, painted at once because Show Comments is
        // still on; Hide Comments follows before the toggle check.
        ProgramDriver.menu(app, "Undo");
        assertEquals(c, comment(2, 1));
        assertTrue(painted(c));
        assertTrue(ProgramDriver.menu(app, "Hide Comments"));
        assertSelectCommentsFinds(c, 2, 1);
    }

    /** View > Select Comments on the cell shows (or hides) its comment: the cell's own mark names it. */
    private void assertSelectCommentsFinds(ISolidObject c, int row, int col) throws Exception {
        // The state is read first, so the assert holds whether the comment was shown or hidden
        // before.
        int before = c.getCommentVisible();
        ProgramDriver.select(app, row, col);
        assertTrue(ProgramDriver.menu(app, "Select Comments"));
        assertEquals(before == 1 ? 0 : 1, c.getCommentVisible(), "Select Comments finds the cell's comment");
    }

    @Test
    void clearCommentsHidesTheCommentAndUndoBringsItBack() throws Exception {
        ISolidObject c = commentTyped(1, 4);
        ProgramDriver.select(app, 1, 4);
        // The cell loses its comment while c keeps the object, which Undo must bring back to the
        // same cell.
        assertTrue(ProgramDriver.menu(app, "Clear Comments"));
        assertNull(comment(1, 4));
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(!painted(c), "a cleared comment is not shown");
        ProgramDriver.menu(app, "Undo");
        assertEquals(c, comment(1, 4));
        assertTrue(painted(c));
        assertTrue(ProgramDriver.menu(app, "Hide Comments"));
        assertEquals(0xff0000, mark(1, 4));
    }

    @Test
    void theFillHandleFillsARowOneCellOfASheetWithACommentElsewhere() throws Exception {
        ISolidObject c = commentTyped(7, 3);
        ProgramDriver.type(app, "Item5", 0, 0);
        SheetView view = app.getActiveView();
        // With only A1 selected, the fill handle sits at A1's bottom-right corner, where the drag
        // starts.
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 0, 0)));
        Rectangle a1 = view.getCellBounds(0, 0);
        Rectangle a3 = view.getCellBounds(2, 0);
        // Dragging from A1's corner to the middle of A3 fills down to A3, counting on from Item5
        // so that A3 becomes Item7.
        ProgramDriver.drag(view, new Point(a1.x + a1.width, a1.y + a1.height), new Point(a3.x + a3.width / 2, a3.y + a3.height / 2));
        assertEquals("Item7", ProgramDriver.sheet(app).getCellValue(2, 0));
        assertEquals(0xff0000, mark(7, 3), "the view paints, the comment's mark too");
        assertEquals(c, comment(7, 3));
        // The fill makes no comment in the cells it fills, for example A2.
        assertNull(comment(1, 0));
        ProgramDriver.menu(app, "Undo");
        assertNull(ProgramDriver.sheet(app).getCellValue(2, 0));
    }

    @Test
    void cutAndPasteOnAnotherSheetTakesTheCommentThere() throws Exception {
        ProgramDriver.type(app, "x", 1, 4);
        ISolidObject c = commentTyped(1, 4);
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Cut"));
        // Ctrl+PageDown moves to the next sheet, Sheet2, where the paste goes.
        ProgramDriver.press(app, KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 3, 2);
        assertTrue(ProgramDriver.menu(app, "Paste"));
        assertEquals("Sheet2", ProgramDriver.sheet(app).getName());
        assertEquals("x", ProgramDriver.sheet(app).getCellValue(3, 2));
        assertEquals(c, comment(3, 2));
        assertEquals(0xff0000, mark(3, 2), "the comment mark on the cell pasted");
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(painted(c));
        // Sheet index 0 is Sheet1, the sheet the cut came from.
        assertNull(ProgramDriver.book(app).getSheetAt(0).getCommentObject(1, 4), "none left on Sheet1");
        ProgramDriver.menu(app, "Undo");
        // One Undo of the Paste takes the comment off Sheet2 and puts it back on E2 of Sheet1.
        assertNull(comment(3, 2));
        assertEquals(c, ProgramDriver.book(app).getSheetAt(0).getCommentObject(1, 4));
    }
}
