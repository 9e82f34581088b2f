/*
 * Checks z-order across Delete, Undo and Redo of a drawing object. Two shapes are inserted with
 * the Shape menu at C4 and then D5, so the second lies above the first. The test clicks inside the
 * lower one to select it, deletes it with the Delete key, and expects Undo to put it back first in
 * the layer's list. A click where both overlap must then pick the upper shape. Every message box
 * is answered with 0 for the whole test.
 */
package emo.interfaces.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import app.sheetdraw.DrawingLayerPainter;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A drawing object deleted with the Delete key comes back with Undo under the objects it lay under. From Main.start. */
@Timeout(60)
class ObjectDeleteJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private IShapeMediator layer() {
        return app.getActiveView().getShapeMediator();
    }

    private ISolidObject shapeAt(int row, int column) throws Exception {
        // Moving the active cell first decides where the Shape menu command places the new shape.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, row, column));
        ProgramDriver.menu(app, "Shape");
        ISolidObject[] o = layer().getObjects();
        // The shape just inserted is taken as the last one in the layer's array.
        return o[o.length - 1];
    }

    private Rectangle bounds(ISolidObject o) {
        SheetView v = app.getActiveView();
        // Turns the object's bounds into view pixels, measured from the x of column 0 and the y of
        // row 0 at the view's zoom.
        return DrawingLayerPainter.viewBounds(o, v.getColumnX(0, 0, true), v.getRowY(0, 0, true), v.getZoom());
    }

    /** The object a click at the point selects: the top one there. */
    private List<ISolidObject> click(int x, int y) throws Exception {
        // Press carries the button-1 down mask and release carries none, as for a real click. Each
        // event is sent on the event thread before the selection is read.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> {
                SheetView v = app.getActiveView();
                v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                        ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
            });
        }
        return Arrays.asList(layer().getSelectedObjects());
    }

    @Test
    void undoOfDeletePutsTheObjectBackUnderTheOneAboveIt() throws Exception {
        ISolidObject under = shapeAt(3, 2);
        ISolidObject over = shapeAt(4, 3);
        Rectangle a = bounds(under);
        Rectangle b = bounds(over);
        // Three pixels inside the lower shape's top-left corner lies outside the upper one, so
        // only the lower shape is selected.
        assertEquals(List.of(under), click(a.x + 3, a.y + 3));
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        // Delete leaves just the upper shape; Undo must restore the order under, then over, not
        // append the object at the end.
        assertEquals(List.of(over), Arrays.asList(layer().getObjects()));
        ProgramDriver.menu(app, "Undo");
        assertEquals(List.of(under, over), Arrays.asList(layer().getObjects()));
        assertEquals(List.of(over), click(b.x + 3, b.y + 3), "where both lie, the one above is hit");
        ProgramDriver.menu(app, "Redo");
        assertEquals(List.of(over), Arrays.asList(layer().getObjects()));
    }
}
