/*
 * Checks each comment menu item through the running program. cell sets the active cell on the
 * event thread, menu runs an item by its label and fails on a false result, and the asserts read
 * back three things: the sheet's comment objects, the cell marks kept by CommentStore, and the
 * selection of the view's comment mediator. The static MessageBox answerer is set in start, so the
 * wrap-around question of Previous and Next Comment never waits for a person; it is cleared again
 * in close before the frame is disposed. Cells are given as zero-based row and column.
 */
package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cell.data.CommentStore;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The comment jobs from the menus: insert, edit, finish, remove, delete, show (select)
 * and go to the previous or next comment. Comments are objects of the sheet's drawing layer, which
 * also keeps the cells that have them.
 */
@Timeout(60)
class CommentJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // the wrap-around question of previous/next is answered "no"
        MessageBox.answerer = (key, args, buttons) -> 1;
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            // The frame is disposed on the event thread and the call waits for it, so the next
            // test starts without the old window.
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet() {
        return app.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
    }

    private void cell(int row, int col) throws Exception {
        // invokeAndWait returns only after the view has the new active cell, so the menu item run
        // next already sees it.
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, row, col));
    }

    /** Runs the menu item with the label on the event thread. */
    private void menu(String label) throws Exception {
        // The label also serves as the failure message, naming the menu item that could not run.
        assertTrue(ProgramDriver.menu(app, label), label);
    }

    private ISolidObject[] selected() {
        // Null when no comment is selected, which finishCommentDeselectsIt relies on.
        return view().getCommentMediator().getSelectedObjects();
    }

    @Test
    void insertCommentMarksTheCell() throws Exception {
        cell(2, 3);
        menu("Insert Comment");
        assertTrue(CommentStore.isMarkedCell(sheet(), 2, 3));
        ISolidObject comment = sheet().getCommentObject(2, 3);
        assertNotNull(comment);
        // The object-type code 10 is the same one CommentTextJobsTest expects for a comment made
        // by Insert, Comment.
        assertEquals(10, comment.getObjectType());
        assertEquals(2, comment.getCommentRow());
        assertEquals(3, comment.getCommentColumn());
        // the cell knows its comment object by number (attribute 32709)
        assertEquals(comment.getColumnNumber(), sheet().getCell(2, 3).getAttribute(32709));
        // The new comment is left selected, as the first element of the mediator's selection.
        assertSame(comment, selected()[0]);
    }

    @Test
    void insertCommentOnAnotherSheetMarksThatSheetsCell() throws Exception {
        // Moving to the next sheet first shows that the comment lands on the active sheet and not
        // on sheet 0.
        menu("Next Sheet");
        cell(2, 3);
        menu("Insert Comment");
        assertTrue(CommentStore.isMarkedCell(sheet(), 2, 3));
        assertFalse(CommentStore.isMarkedCell(app.getDocumentManager().getActiveDocument().getWorkbook().getSheet(0), 2, 3));
        // the view stays on that sheet
        assertSame(sheet(), view().getSheet());
    }

    @Test
    void editCommentInsertsOneAtTheActiveCell() throws Exception {
        cell(4, 1);
        // B5 has no comment yet, so Edit Comment must make one instead of doing nothing.
        menu("Edit Comment");
        assertTrue(CommentStore.isMarkedCell(sheet(), 4, 1));
        assertNotNull(sheet().getCommentObject(4, 1));
    }

    @Test
    void finishCommentDeselectsIt() throws Exception {
        cell(2, 3);
        menu("Insert Comment");
        assertNotNull(selected());
        menu("Finish Comment");
        assertNull(selected());
        assertTrue(CommentStore.isMarkedCell(sheet(), 2, 3));
    }

    @Test
    void removeCommentClearsTheCell() throws Exception {
        cell(2, 3);
        menu("Insert Comment");
        menu("Remove Comment");
        assertFalse(CommentStore.isMarkedCell(sheet(), 2, 3));
        assertNull(sheet().getCommentObject(2, 3));
    }

    @Test
    void deleteCommentRemovesTheSelectedComment() throws Exception {
        cell(2, 3);
        menu("Insert Comment");
        menu("Delete Comment");
        assertFalse(CommentStore.isMarkedCell(sheet(), 2, 3));
        assertFalse(CommentStore.hasComments(sheet()));
    }

    @Test
    void selectCommentsShowsTheActiveCellsComment() throws Exception {
        cell(2, 3);
        menu("Insert Comment");
        menu("Finish Comment");
        ISolidObject comment = sheet().getCommentObject(2, 3);
        // The asserts treat getCommentVisible as 0 or 1; Select Comments flips it, so 1 becomes 0
        // and 0 becomes 1.
        int before = comment.getCommentVisible();
        menu("Select Comments");
        assertEquals(before == 1 ? 0 : 1, comment.getCommentVisible());
    }

    @Test
    void nextAndPreviousCommentSelectThem() throws Exception {
        cell(2, 3);
        menu("Insert Comment");
        cell(6, 2);
        menu("Insert Comment");
        menu("Finish Comment");
        // From A1, Next Comment reaches (2,3) on the earlier row first; from (9,9), below both
        // comments, Previous Comment reaches (6,2).
        cell(0, 0);
        menu("Next Comment");
        assertNotNull(selected());
        assertSame(sheet().getCommentObject(2, 3), selected()[0]);
        menu("Finish Comment");
        cell(9, 9);
        menu("Previous Comment");
        assertNotNull(selected());
        assertSame(sheet().getCommentObject(6, 2), selected()[0]);
    }

    /** Next Comment again goes on from the comment it selected (the canvas reads the selection). */
    @Test
    void nextCommentAgainGoesToTheFollowingOne() throws Exception {
        cell(1, 2);
        menu("Insert Comment");
        cell(3, 2);
        menu("Insert Comment");
        menu("Finish Comment");
        cell(0, 0);
        menu("Next Comment");
        // The second Next starts from (1,2), which the first Next selected, and reaches (3,2); the
        // newest selection is read from the end of the array.
        menu("Next Comment");
        assertSame(sheet().getCommentObject(3, 2), selected()[selected().length - 1]);
    }

    /** Next Comment after the last comment, its wrap-around question answered yes, goes on from the first. */
    @Test
    void nextCommentAfterTheLastWrapsToTheFirst() throws Exception {
        cell(1, 3);
        menu("Insert Comment");
        cell(5, 1);
        menu("Insert Comment");
        menu("Finish Comment");
        ProgramDriver.edit(app, "x", 5, 3);
        // (5,2) lies to the right of (5,1), the later of the two comments on that row, so Next
        // finds nothing ahead and asks whether to wrap.
        cell(5, 2);
        int[] asked = new int[1];
        // Only the first question, the wrap-around one, is answered 0 (yes); any later one gets 1
        // (no), as in start.
        MessageBox.answerer = (key, args, buttons) -> asked[0]++ == 0 ? 0 : 1;
        menu("Next Comment");
        assertNotNull(selected());
        assertSame(sheet().getCommentObject(1, 3), selected()[0]);
    }

    /** Previous Comment from a cell of the first commented row goes back along that row. */
    @Test
    void previousCommentOnTheFirstRowFindsTheOneBefore() throws Exception {
        cell(1, 1);
        menu("Insert Comment");
        cell(4, 2);
        menu("Insert Comment");
        menu("Finish Comment");
        ProgramDriver.edit(app, "x", 1, 5);
        // From (1,3), Previous has to move left along row 1 to (1,1), not jump to the comment on
        // row 4.
        cell(1, 3);
        menu("Previous Comment");
        assertNotNull(selected());
        assertSame(sheet().getCommentObject(1, 1), selected()[0]);
    }
}
