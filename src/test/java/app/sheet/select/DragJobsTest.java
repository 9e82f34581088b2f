/*
 * Checks mouse drags on a sheet view of an app opened with Main.start. One test drags the fill
 * handle to extend a number series and then undoes it; another checks that a press in the middle
 * of a selected block picks a cell. Cells are written through the workbook's commitInput and read
 * back through text, which turns whole numbers into plain digits. Each message box is recorded in
 * messages and answered with button 0, and each test ends by checking that the list is empty.
 */
package app.sheet.select;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Cell drags with the mouse: a press on the selection's fill handle extends a
 * pattern; real mouse events are dispatched to the sheet view from Main.start. (A block dragged by
 * its edge is drag and drop: app.input.SheetViewInputJobsTest.)
 */
@Timeout(60)
class DragJobsTest {

    private AppContext app;
    private SheetView view;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The keys are kept so that a test can check that no message box came up during its
        // actions.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // windows an earlier test left would lie over this one under the real pointer
        emo.system.ProgramDriver.closeAll();
        // The app is started, and its view taken, on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            view = app.getActiveView();
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private void type(String text, int row, int column) throws Exception {
        // The workbook is cast to SheetTable to reach commitInput, which writes the text as typed
        // input at (row, column).
        SwingUtilities.invokeAndWait(() -> ((SheetTable) book()).commitInput(text, row, column, 0, null));
    }

    /**
     * A formula gives way to its computed value. A whole-number value such as 3.0 becomes the long
     * 3 and reads "3", while 2.5 stays "2.5". An empty cell reads "".
     */
    private static String text(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
            v = ((Number) v).longValue();
        }
        return v == null ? "" : String.valueOf(v);
    }

    private void mouse(int id, int x, int y, int modifiers) throws Exception {
        // BUTTON1_DOWN_MASK is added for presses and drags but not for the release. Drag events
        // carry a click count of 0, and presses and releases carry 1.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                modifiers | (id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK),
                x, y, id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, false, MouseEvent.BUTTON1)));
    }

    /** Presses at (x, y), drags to the middle of the cell (row, column) and releases there. */
    private void drag(int x, int y, int row, int column, int modifiers) throws Exception {
        Rectangle to = view.getCellBounds(row, column);
        int tx = to.x + to.width / 2;
        int ty = to.y + to.height / 2;
        mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers);
        // A drag event halfway along comes before the one at the target, so the view sees the
        // pointer move in two steps.
        mouse(MouseEvent.MOUSE_DRAGGED, (x + tx) / 2, (y + ty) / 2, modifiers);
        mouse(MouseEvent.MOUSE_DRAGGED, tx, ty, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, tx, ty, modifiers);
    }

    private void select(int top, int left, int bottom, int right) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(top, left, bottom, right)));
    }

    /** The bottom edge of the block's top left cell, a little left of its middle. */
    private Rectangle first(int row, int column) {
        return view.getCellBounds(row, column);
    }

    private void menuItem(String label) throws Exception {
        // Items of every menu on the bar are searched. getItem gives null for entries that are not
        // menu items, such as separators, so those are skipped. A label that no item has throws
        // AssertionError on the event thread, and invokeAndWait passes it back to the test as an
        // exception.
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + label);
        });
    }

    @Test
    void draggingTheFillHandleExtendsASeries() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        // A1 = 1 and A2 = 2 give a step of 1. The press goes at the bottom right corner of A2,
        // where the fill handle of the A1:A2 selection sits.
        type("1", 0, 0);
        type("2", 1, 0);
        select(0, 0, 1, 0);
        Rectangle a2 = first(1, 0);
        Rectangle a5 = first(4, 0);
        // a real pointer drag from the fill handle
        emo.system.ProgramDriver.drag(view, new java.awt.Point(a2.x + a2.width, a2.y + a2.height),
                new java.awt.Point(a5.x + a5.width / 2, a5.y + a5.height / 2));
        // Dropping at the middle of A5 fills A3:A5 with 3, 4 and 5, and A6 stays empty, so the
        // fill stops at the row of the drop.
        assertEquals("3", text(sheet, 2, 0));
        assertEquals("4", text(sheet, 3, 0));
        assertEquals("5", text(sheet, 4, 0));
        assertEquals("", text(sheet, 5, 0));
        // Undo clears the filled cells and keeps the typed 2 in A2.
        menuItem("Undo");
        assertEquals("", text(sheet, 2, 0));
        assertEquals("", text(sheet, 4, 0));
        assertEquals("2", text(sheet, 1, 0));
        assertEquals(List.of(), messages);
    }

    @Test
    void pressesInsideTheBlockStillSelect() throws Exception {
        select(1, 1, 3, 3);
        Rectangle c = first(2, 2);
        // a press in the middle of a cell of the block is no drag: it selects that cell
        drag(c.x + c.width / 2, c.y + c.height / 2, 2, 4, 0);
        // The pointer ends at (2, 4), but the active cell is still the pressed one, C3 at row 2,
        // column 2.
        assertEquals("2,2", view.getActiveRow() + "," + view.getActiveColumn());
        assertEquals(List.of(), messages);
    }
}
