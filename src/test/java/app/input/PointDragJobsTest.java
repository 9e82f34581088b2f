/*
 * Checks that a drag over cells, while a formula is being typed, puts the dragged block's
 * reference into the editor. mouse sends one raw event 5 pixels inside a cell's top-left corner.
 * With 1, 2 and 3 in A1:A3, the test types =SUM( in B5, drags from A3 up to A1, closes the
 * bracket, presses Enter and expects 6.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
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

/** A drag over cells while a typed formula waits for a reference puts the block's reference in. */
@Timeout(60)
class PointDragJobsTest {

    private AppContext app;
    private SheetView view;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Windows an earlier test left are closed before a fresh start.
        ProgramDriver.closeAll();
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> view = app.getActiveView());
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    private void mouse(int id, int row, int column) throws Exception {
        Rectangle r = view.getCellBounds(row, column);
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    void draggingOverCellsPutsTheBlocksReferenceIn() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}}, 0, 0);
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.keys(app, "=SUM(");
        mouse(MouseEvent.MOUSE_PRESSED, 2, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 1, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 0, 0);
        // Though the drag runs upward, the reference reads top to bottom as A1:A3.
        ProgramDriver.until(() -> "the editor reading =SUM(A1:A3: " + view.getEditingText(), () -> "=SUM(A1:A3".equals(view.getEditingText()));
        ProgramDriver.keys(app, ")");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        ProgramDriver.until(() -> "B5 6", () -> Double.valueOf(6).equals(ProgramDriver.shown(app, 4, 1)));
        assertEquals(null, view.getEditingText());
    }
}
