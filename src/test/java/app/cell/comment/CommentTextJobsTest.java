/*
 * Follows a comment through its life, from the menus and from typing. text reads the comment's
 * text from its text-box editor. painted renders the view into an image and samples one pixel on
 * the box's left edge. The first test goes from insert through typing, finish, hide, show and
 * editing again to delete. The second checks that making the comment and typing into it are two
 * separate Undo steps. The MessageBox answer 1 is set before the program starts, so no question
 * can block a test.
 */
package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import app.sheetdraw.DrawingLayerPainter;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A comment made on the cell by Insert, Comment / Insert Comment / Edit Comment
 * takes the typed text, is painted while edited and while View, Show Comments is on, is edited
 * again, and is removed by Delete Comment and by Undo.
 */
@Timeout(60)
class CommentTextJobsTest {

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

    private static String text(ISolidObject comment) {
        // The comment's data is cast to TextBoxData so that its editor's document gives the whole
        // text.
        return ((TextBoxData) comment.getDataByPointer()).getEditor().getDocument().getText();
    }

    /** Whether the view paints the comment's box (its outline at the left edge). */
    private boolean painted(ISolidObject comment) throws Exception {
        SheetView view = app.getActiveView();
        // The box's bounds in view pixels are worked out from the x of the first column, the y of
        // the first row and the zoom.
        Rectangle r = DrawingLayerPainter.viewBounds(comment, view.getColumnX(0, 0, true), view.getRowY(0, 0, true), view.getZoom());
        // The sample is taken on the left edge a quarter of the way down. & 0xffffff drops the
        // alpha byte, so only the colour is compared with the outline colour 0x4472C4.
        return (ProgramDriver.paint(view).getRGB(r.x, r.y + r.height / 4) & 0xffffff) == 0x4472C4;
    }

    @Test
    void typedTextGoesIntoTheCommentWhichIsPaintedShownAndHidden() throws Exception {
        ProgramDriver.select(app, 2, 3);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "hello");
        ISolidObject c = comment(2, 3);
        // The text must start with one line ending in a colon, followed by hello on the next line;
        // (?s) lets .* run over any further lines.
        assertTrue(text(c).matches("(?s)[^\n]*:\nhello.*"), text(c));
        assertNull(ProgramDriver.sheet(app).getCellValue(2, 3), "the cell keeps no text");
        assertTrue(painted(c), "painted while edited");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        // After Finish, a typed x must reach the cell and not the comment.
        ProgramDriver.keys(app, "x");
        assertTrue(text(c).contains("hello") && !text(c).contains("x"), "after Finish the keys go to the cell");
        // Escape leaves the cell, after which the finished comment is hidden and must not be
        // painted.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ESCAPE, 0);
        assertTrue(!painted(c), "a hidden comment is not painted");
        Rectangle cell = app.getActiveView().getCellBounds(2, 3);
        // The pixel 3 in from the cell's right edge and 1 below its top must show the comment mark
        // colour 0xff0000.
        assertEquals(0xff0000, ProgramDriver.paint(app.getActiveView()).getRGB(cell.x + cell.width - 3, cell.y + 1) & 0xffffff,
                "the cell's comment mark");
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(painted(c), "View, Show Comments paints it");
        assertTrue(ProgramDriver.menu(app, "Hide Comments"));
        assertTrue(!painted(c));
        // Edit Comment on the cell edits its text again
        ProgramDriver.select(app, 2, 3);
        assertTrue(ProgramDriver.menu(app, "Edit Comment"));
        ProgramDriver.keys(app, " world");
        assertTrue(text(c).contains("hello world"), text(c));
        assertTrue(ProgramDriver.menu(app, "Delete Comment"));
        assertNull(comment(2, 3));
    }

    @Test
    void insertCommentItemMakesTheCommentObjectAndUndoRemovesIt() throws Exception {
        ProgramDriver.select(app, 4, 1);
        assertTrue(ProgramDriver.menu(app, "Comment"));
        ISolidObject c = comment(4, 1);
        assertNotNull(c);
        assertEquals(10, c.getObjectType());
        ProgramDriver.keys(app, "note");
        assertTrue(text(c).contains("note"));
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        // the text typed is one undo step, the comment made the one before
        ProgramDriver.menu(app, "Undo");
        // The first Undo takes back only the typed text; the comment object c still exists.
        assertTrue(!text(c).contains("note"));
        ProgramDriver.menu(app, "Undo");
        assertNull(comment(4, 1));
    }
}
