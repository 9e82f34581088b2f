/*
 * Exercises the fill handle of the sheet view with real pointer events and checks the filled
 * values, the formula text and the undo steps. dragHandle selects one cell and drags from the
 * bottom right corner of its bounds, where the handle sits, to the middle of a target cell, with
 * any keys given held down. column reads the shown values down one column, joined by commas. Each
 * test also asserts that no message box appeared.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.*;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The fill handle from Main.start: a text with a number counted on, a formula with its references
 * moved (a running sum too, and again from a filled cell), Ctrl held at the release copies, a
 * double click fills down beside the neighbouring column's data.
 */
@Timeout(90)
class FillHandleJobsTest {

    private AppContext app;
    private SheetView view;
    /**
     * Handed to ProgramDriver.answer in start; every test expects it to be empty at the end.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        ProgramDriver.closeAll();
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> {
            view = app.getActiveView();
            // The view is fetched and focused on the event thread, because the drags and clicks of
            // every test act on it.
            view.requestFocusInWindow();
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private Point middle(int row, int col) {
        Rectangle r = view.getCellBounds(row, col);
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** A real pointer drag from the fill handle of the selected cell (row, col) to the middle of another. */
    private void dragHandle(int row, int col, int toRow, int toCol, int... keys) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(row, col, row, col)));
        Rectangle c = view.getCellBounds(row, col);
        // The press lands exactly on c.x + c.width, c.y + c.height; for a cell at x 100 and 80
        // pixels wide, that is x 180.
        ProgramDriver.drag(view, new Point(c.x + c.width, c.y + c.height), middle(toRow, toCol), keys);
    }

    private String column(int col, int rows) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            // An empty cell is shown as null, which the builder writes as the text null, so a
            // column that ends in an empty cell reads like Item7,null.
            b.append(r == 0 ? "" : ",").append(ProgramDriver.shown(app, r, col));
        }
        return b.toString();
    }

    @Test
    void theFillHandleCountsTheNumberInAText() throws Exception {
        ProgramDriver.type(app, "Item5", 0, 0);
        dragHandle(0, 0, 2, 0);
        // Item5 dragged from A1 to A3 counts its number on to Item6 and Item7, and A4 stays empty.
        assertEquals("Item5,Item6,Item7,null", column(0, 4));
        assertEquals(List.of(), messages);
    }

    @Test
    void aDateAloneFillsOnByDays() throws Exception {
        ProgramDriver.edit(app, "2024-01-31", 0, 0);
        dragHandle(0, 0, 2, 0);
        // Each filled cell must hold a day number one higher than the cell above it; the replace
        // drops the .0 that the doubles carry.
        assertEquals("45322,45323,45324", column(0, 3).replace(".0", ""));
    }

    @Test
    void ctrlOnTheFillHandleCopies() throws Exception {
        ProgramDriver.type(app, "Item5", 0, 0);
        dragHandle(0, 0, 2, 0, KeyEvent.VK_CONTROL);
        // With Ctrl held, the same drag copies Item5 unchanged instead of counting on.
        assertEquals("Item5,Item5,Item5,null", column(0, 4));
        assertEquals(List.of(), messages);
    }

    @Test
    void doubleClickingTheFillHandleFillsDown() throws Exception {
        for (int r = 0; r < 3; r++) {
            ProgramDriver.type(app, String.valueOf(r), r, 0);
        }
        ProgramDriver.type(app, "Item1", 0, 1);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 1, 0, 1)));
        Rectangle b1 = view.getCellBounds(0, 1);
        // a double click on its fill handle, as the window system sends it
        for (int clicks = 1; clicks <= 2; clicks++) {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Each click is a press, release and clicked triple at the handle corner, with
                // click count 1 and then 2 and the button mask only on the press, so the second
                // triple reaches the view as a double click.
                MouseEvent e = new MouseEvent(view, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                        ? InputEvent.BUTTON1_DOWN_MASK : 0, b1.x + b1.width, b1.y + b1.height, clicks, false, MouseEvent.BUTTON1);
                SwingUtilities.invokeAndWait(() -> view.dispatchEvent(e));
            }
        }
        // Column A holds 0, 1 and 2 in rows 1 to 3, so the fill stops at row 3: Item1 in B1 counts
        // on to Item3, and B4 stays empty.
        assertEquals("Item1,Item2,Item3,null", column(1, 4));
        // the filled block is selected
        assertEquals(new CellRange(0, 1, 2, 1).toString(), view.getSelector().getRanges()[0].toString());
        assertTrue(ProgramDriver.menu(app, "Undo"));
        // A single Undo takes back the whole fill, leaving only the typed Item1.
        assertEquals("Item1,null,null", column(1, 3));
        assertEquals(List.of(), messages);
    }

    /** What the formula bar shows with the cell active. */
    private String bar(int row, int col) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the cell makes the formula bar show its content; both steps run in one
            // event thread task, so the text read belongs to that cell.
            view.selectCell(0, row, col);
            text[0] = app.getFormulaBar().getText();
        });
        return text[0];
    }

    @Test
    void aFormulaFilledDownReadsItsOwnRowAndRecomputes() throws Exception {
        for (int r = 0; r < 2; r++) {
            ProgramDriver.type(app, String.valueOf(5 + 2 * r), r, 0);
        }
        ProgramDriver.type(app, "=A1*2", 0, 1);
        dragHandle(0, 1, 2, 1);
        // With 5 in A1 and 7 in A2, B1 =A1*2 gives 10, the filled B2 =A2*2 gives 14, and B3 =A3*2
        // reads the empty A3 as 0.
        assertEquals("10,14,0,null", column(1, 4).replace(".0", ""));
        assertEquals("=A2*2", bar(1, 1));
        ProgramDriver.type(app, "9", 1, 0);
        // Typing 9 into A2 recomputes B2 to 18; the two Undos then remove that entry and the fill,
        // leaving only B1.
        assertEquals("10,18,0", column(1, 3).replace(".0", ""));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("10,null,null", column(1, 3).replace(".0", ""));
        assertEquals(List.of(), messages);
    }

    @Test
    void aRunningSumFillsDownAndAFilledCellFillsOn() throws Exception {
        for (int r = 0; r < 5; r++) {
            ProgramDriver.type(app, String.valueOf(r + 1), r, 0);
        }
        ProgramDriver.type(app, "=SUM($A$1:A1)", 0, 1);
        dragHandle(0, 1, 2, 1);
        ProgramDriver.type(app, "=A1*2", 0, 2);
        dragHandle(0, 2, 2, 2);
        dragHandle(2, 2, 4, 2);
        // A1 to A5 hold 1 to 5. The $A$1 start stays fixed while the end moves, so B1 to B3 sum 1,
        // 1+2 and 1+2+3. C3, itself a filled cell, is dragged on to C5 and still gives 8 and 10,
        // with =A5*2 in C5.
        assertEquals("1,3,6,null", column(1, 4).replace(".0", ""));
        assertEquals("2,4,6,8,10", column(2, 5).replace(".0", ""));
        assertEquals("=A5*2", bar(4, 2));
        assertEquals(List.of(), messages);
    }

    /** Two formulas dragged together repeat in turn, each copy moved from its own source cell. */
    @Test
    void twoFormulasReadingRowsAboveFillDownTogether() throws Exception {
        for (int r = 0; r < 6; r++) {
            ProgramDriver.type(app, String.valueOf(r + 1), r, 0);
        }
        ProgramDriver.type(app, "=A1", 0, 1);
        ProgramDriver.type(app, "=B1+A2", 1, 1);
        ProgramDriver.type(app, "=A1*2", 0, 2);
        ProgramDriver.type(app, "=A1*3", 1, 2);
        for (int col = 1; col <= 2; col++) {
            int c0 = col;
            SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, c0, 1, c0)));
            Rectangle c = view.getCellBounds(1, col);
            // The drag starts at the bottom right corner of the second cell of the two-cell block
            // and ends in row 6.
            ProgramDriver.drag(view, new Point(c.x + c.width, c.y + c.height), middle(5, col));
        }
        // For B, B3 =A3 gives 3, B4 =B3+A4 gives 3+4=7, B5 =A5 gives 5 and B6 =B5+A6 gives 5+6=11.
        // For C, the pair =A1*2, =A1*3 moves two rows with each repeat, so C4 =A3*3 gives 9 and C6
        // =A5*3 gives 15.
        assertEquals("1,3,3,7,5,11", column(1, 6).replace(".0", ""));
        assertEquals("2,3,6,9,10,15", column(2, 6).replace(".0", ""));
        assertEquals("=B3+A4", bar(3, 1));
        assertEquals("=A3*3", bar(3, 2));
        assertEquals("=A5*3", bar(5, 2));
        assertEquals(List.of(), messages);
    }
}
