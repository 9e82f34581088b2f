/*
 * Tests how the sheet view handles drawing objects under mouse and keys. Clicking picks the
 * topmost object under the pointer, Shift adds to the selection, and a click on a cell clears it.
 * Delete and Esc act on the selection, dragging and arrow keys move an object, and a double click
 * opens a text box for typing. Shapes come from the Shape menu item at a chosen cell. Mouse events
 * carry the current time and are dispatched synchronously to the SheetView on the event thread, so
 * each assertion sees the state left by the events before it.
 */
package app.sheetdraw;

import static app.sheetdraw.DrawingLayerJobsTest.bounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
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

/**
 * Drawing objects are selected, moved, deleted and text-edited with the mouse on the sheet view
 * (the stand-in ObjectMouse), from Main.start with synthetic mouse and key events.
 */
@Timeout(60)
class ObjectMouseJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the program cannot open its windows, so the test is skipped.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Every prompt is answered with the first button, so no message box can hold up a key or
        // mouse step.
        MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        // The static answerer is cleared so that no later test inherits it.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private IShapeMediator layer() {
        return view().getShapeMediator();
    }

    /**
     * getSelectedObjects may give null when nothing is selected; mapping that to an empty list
     * lets the tests compare with List.of(), and the list keeps the mediator's selection order.
     */
    private List<ISolidObject> selected() {
        ISolidObject[] s = layer().getSelectedObjects();
        return s == null ? List.of() : Arrays.asList(s);
    }

    private void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView v = view();
            // The left button is reported as held only on press and drag events; a release carries
            // no button-down mask because the button has just come up.
            v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(),
                    modifiers | (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0),
                    x, y, clicks, false, MouseEvent.BUTTON1));
        });
    }

    /**
     * A click is a press and a release at one point with a click count of 1; no MOUSE_CLICKED
     * event is sent.
     */
    private void click(int x, int y, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers, 1);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers, 1);
    }

    /** A shape from the menu at the cell. */
    private ISolidObject shapeAt(int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, row, column));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        // The newest object is the last in the array, which runs from back to front.
        ISolidObject[] o = layer().getObjects();
        return o[o.length - 1];
    }

    @Test
    void clickSelectsTheTopmostObjectShiftAddsAndACellClickDeselects() throws Exception {
        // The second shape, one row down and one column right, overlaps the first and stays
        // selected after its insertion.
        ISolidObject first = shapeAt(3, 2);
        ISolidObject second = shapeAt(4, 3);
        assertEquals(List.of(second), selected());
        Rectangle a = bounds(view(), first);
        Rectangle b = bounds(view(), second);
        assertTrue(a.intersects(b));
        int activeRow = view().getActiveRow();
        int activeColumn = view().getActiveColumn();

        // on the first only (its top left corner), then where both lie: the one on top
        click(a.x + 3, a.y + 3, 0);
        assertEquals(List.of(first), selected());
        // Hitting an object leaves the active cell where it was.
        assertEquals(activeRow, view().getActiveRow());
        assertEquals(activeColumn, view().getActiveColumn());
        click(b.x + 3, b.y + 3, 0);
        assertEquals(List.of(second), selected());
        // Shift adds the first
        click(a.x + 3, a.y + 3, InputEvent.SHIFT_DOWN_MASK);
        // The Shift click appends, so the second, selected earlier, stays ahead of the first.
        assertEquals(List.of(second, first), selected());

        // a cell outside the objects: no object selected, the cell is
        Rectangle cell = view().getCellBounds(15, 1);
        click(cell.x + 2, cell.y + 2, 0);
        assertEquals(List.of(), selected());
        assertEquals(15, view().getActiveRow());
        assertEquals(1, view().getActiveColumn());

        // Bring to Front reaches the object selected with the mouse; it is then the one hit where both lie
        click(a.x + 3, a.y + 3, 0);
        // Bring to Front acts on the mouse selection, making the first the last and topmost entry.
        assertTrue(ProgramDriver.menu(app, "Bring to Front"));
        assertEquals(List.of(second, first), Arrays.asList(layer().getObjects()));
        // The point in b's corner is also inside the first, which is now on top, so the same point
        // now picks the first.
        click(b.x + 3, b.y + 3, 0);
        assertEquals(List.of(first), selected());
    }

    @Test
    void deleteRemovesTheClickedObjectAsOneUndoStepAndEscDeselects() throws Exception {
        ISolidObject first = shapeAt(3, 2);
        ISolidObject second = shapeAt(12, 6);
        Rectangle a = bounds(view(), first);
        // A click at the first shape's centre selects it alone.
        click(a.x + a.width / 2, a.y + a.height / 2, 0);
        assertEquals(List.of(first), selected());
        // With an object selected, Delete removes the object.
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        assertEquals(List.of(second), Arrays.asList(layer().getObjects()));
        // One undo brings the deleted shape back, so the deletion was one step; the count of 2
        // shows nothing was added twice.
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        assertTrue(Arrays.asList(layer().getObjects()).contains(first));
        assertEquals(2, layer().getObjects().length);

        // Esc drops the selection; Delete then clears the cells and leaves the objects
        Rectangle b = bounds(view(), second);
        click(b.x + 5, b.y + 5, 0);
        assertEquals(List.of(second), selected());
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        assertEquals(List.of(), selected());
        // With no object selected, Delete no longer reaches the objects, and both remain.
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        assertEquals(2, layer().getObjects().length);
    }

    @Test
    void draggingOrArrowsMoveTheSelectedObjectAndUndoPutsItBack() throws Exception {
        ISolidObject shape = shapeAt(3, 2);
        // Deselecting first checks that a press on an unselected object selects it and starts the
        // drag in the same gesture.
        SwingUtilities.invokeAndWait(() -> layer().deSelectAll());
        int x = shape.getX();
        int y = shape.getY();
        Rectangle a = bounds(view(), shape);
        int px = a.x + 10;
        int py = a.y + 10;
        mouse(MouseEvent.MOUSE_PRESSED, px, py, 0, 1);
        assertEquals(List.of(shape), selected());
        // Four drag events of 10 by 5 each reach a total offset of 40 by 20 screen pixels, and the
        // release repeats that last point.
        for (int i = 1; i <= 4; i++) {
            mouse(MouseEvent.MOUSE_DRAGGED, px + 10 * i, py + 5 * i, 0, 1);
        }
        mouse(MouseEvent.MOUSE_RELEASED, px + 40, py + 20, 0, 1);
        float zoom = view().getZoom();
        // The screen offset is divided by the zoom and rounded to give the move in the shape's own
        // coordinates. At zoom 1.25 the move is 32 by 16; at zoom 1 it is 40 by 20.
        assertEquals(x + Math.round(40 / zoom), shape.getX());
        assertEquals(y + Math.round(20 / zoom), shape.getY());
        // An unchanged width shows the drag moved the shape rather than resized it.
        assertEquals(a.width, bounds(view(), shape).width);
        // One undo returns the shape to its start, so the whole drag was one step.
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        assertEquals(x, shape.getX());
        assertEquals(y, shape.getY());

        // the arrow keys nudge the selected object, each press one undo step
        ProgramDriver.press(app, KeyEvent.VK_RIGHT, 0);
        ProgramDriver.press(app, KeyEvent.VK_DOWN, 0);
        assertTrue(shape.getX() > x);
        assertTrue(shape.getY() > y);
        // One undo reverts only the Down press: y is back where it was while x keeps the Right
        // move.
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        assertEquals(y, shape.getY());
        assertTrue(shape.getX() > x);
    }

    @Test
    void doubleClickOnATextBoxStartsItsTextEdit() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        SwingUtilities.invokeAndWait(() -> layer().getView().processEscAction());
        ISolidObject box = layer().getObjects()[0];
        // No object text is being edited before the double click.
        assertNull(ObjectTextKeys.editedText(view()));
        Rectangle r = bounds(view(), box);
        mouse(MouseEvent.MOUSE_PRESSED, r.x + 8, r.y + 8, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, r.x + 8, r.y + 8, 0, 1);
        // The second press and release carry a click count of 2, making a double click; the first
        // pair has already selected the box.
        mouse(MouseEvent.MOUSE_PRESSED, r.x + 8, r.y + 8, 0, 2);
        mouse(MouseEvent.MOUSE_RELEASED, r.x + 8, r.y + 8, 0, 2);
        // The view now holds the box as its edit object, so the typed key lands in the box's text.
        assertSame(box, layer().getView().getEditObject());
        ProgramDriver.keys(app, "Q");
        assertTrue(((TextBoxData) box.getDataByPointer()).getEditor().getDocument().getText().contains("Q"));
    }
}
