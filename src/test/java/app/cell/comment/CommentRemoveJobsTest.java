/*
 * Checks that Remove Comment is undone and redone as one step. A comment is typed into B2 and then
 * removed; Undo must return the same object to the cell together with its mark, and Redo must
 * clear the mark again. Each test starts a fresh program and closes it afterwards.
 */
package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cell.data.CommentStore;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Remove Comment is one undo step: Undo brings the comment back, Redo removes it again. */
@Timeout(60)
class CommentRemoveJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void undoBringsBackARemovedComment() throws Exception {
        ProgramDriver.select(app, 1, 1);
        assertTrue(ProgramDriver.menu(app, "Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        ISolidObject comment = ProgramDriver.sheet(app).getCommentObject(1, 1);
        // B2 is selected again after Finish Comment, so that Remove Comment runs with the cell as
        // the active selection.
        ProgramDriver.select(app, 1, 1);
        assertTrue(ProgramDriver.menu(app, "Remove Comment"));
        assertFalse(CommentStore.isMarkedCell(ProgramDriver.sheet(app), 1, 1));
        // The result of Undo is not asserted; the cell mark and the object checked after it are
        // what count.
        ProgramDriver.menu(app, "Undo");
        assertTrue(CommentStore.isMarkedCell(ProgramDriver.sheet(app), 1, 1), "Undo brings the comment back");
        // assertSame requires the very object that was removed, not a new comment with the same
        // text.
        assertSame(comment, ProgramDriver.sheet(app).getCommentObject(1, 1));
        ProgramDriver.menu(app, "Redo");
        assertFalse(CommentStore.isMarkedCell(ProgramDriver.sheet(app), 1, 1));
    }
}
