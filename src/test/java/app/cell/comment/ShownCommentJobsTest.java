/*
 * Checks that a comment shown by Show Comments can be picked and dragged with the mouse at the
 * place where it is painted, and that Undo puts it back. mouse sends synthetic events straight to
 * the view on the event thread. The test presses inside the box, drags in four steps and releases,
 * then waits until the comment's model position has grown in both directions. The answerer returns
 * 0 to any question asked during the test.
 */
package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.sheetdraw.DrawingLayerPainter;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A comment box shown by View > Show Comments is picked and dragged with the mouse as it is painted. */
@Timeout(60)
class ShownCommentJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private void mouse(int id, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView v = app.getActiveView();
            // Button 1 is marked as held for press and drag but not for release, where it has just
            // been let go; the click count is 1.
            v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void aShownCommentIsDraggedAndUndoPutsItBack() throws Exception {
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        // B11 is made active, away from the box, so the row can be compared once the drag is done.
        ProgramDriver.select(app, 10, 1);
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        ISolidObject comment = ProgramDriver.sheet(app).getCommentObject(1, 4);
        SheetView v = app.getActiveView();
        Rectangle r = DrawingLayerPainter.viewBounds(comment, v.getColumnX(0, 0, true), v.getRowY(0, 0, true), v.getZoom());
        int x = comment.getX();
        int y = comment.getY();
        // The press lands 10 pixels right of and below the top-left corner of the box as painted.
        mouse(MouseEvent.MOUSE_PRESSED, r.x + 10, r.y + 10);
        for (int i = 1; i <= 4; i++) {
            // Each step goes 10 right and 5 down, so the last drag point is r.x + 50, r.y + 30,
            // where the release follows: 40 right and 20 down from the press.
            mouse(MouseEvent.MOUSE_DRAGGED, r.x + 10 + 10 * i, r.y + 10 + 5 * i);
        }
        mouse(MouseEvent.MOUSE_RELEASED, r.x + 50, r.y + 30);
        // Model coordinates are compared with the saved x and y, not view pixels, so only the
        // direction of the move is checked; the wait allows the move to arrive after the release.
        ProgramDriver.until(() -> "the comment moved", () -> comment.getX() > x && comment.getY() > y);
        // the cells under the box kept the selection they had
        assertEquals(10, ProgramDriver.sheet(app).getActiveRow());
        ProgramDriver.menu(app, "Undo");
        // Undo must restore both coordinates exactly.
        assertEquals(x, comment.getX());
        assertEquals(y, comment.getY());
    }
}
