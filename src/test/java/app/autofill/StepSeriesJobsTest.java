/*
 * Drives the fill handle the way a mouse does and checks the values it writes. Before each test,
 * every message box is answered with 0 and its text is recorded in messages. Windows left open by
 * an earlier run are closed, and a new application is started. Each test types values with
 * ProgramDriver.edit, selects a block and drags from the bottom-right corner of its last cell to
 * the middle of a target cell. It then reads cells back with ProgramDriver.shown. Each test ends
 * by expecting messages to be empty, so any warning raised during a drag fails it.
 */
package app.autofill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The fill handle: two cells of a list or of a text with a number go on by their step; dragged up or left it fills backwards, back into its block it clears. */
@Timeout(60)
class StepSeriesJobsTest {

    private AppContext app;
    /**
     * Filled through ProgramDriver.answer; it is still empty at the end only if no message box
     * came up.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        ProgramDriver.closeAll();
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void twoListEntriesOrTwoNumberedTextsGoOnByTheirStep() throws Exception {
        // Jan/Q1 in row 0 and Mar/Q3 in row 1, so the step is two months in column 0 and two
        // quarter numbers in column 1.
        ProgramDriver.edit(app, new String[][] {{"Jan", "Q1"}, {"Mar", "Q3"}}, 0, 0);
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 1, 1)));
        Rectangle b2 = view.getCellBounds(1, 1);
        Rectangle b5 = view.getCellBounds(4, 1);
        // The drag starts at the bottom-right corner of B2, where the fill handle sits, and drops
        // in the middle of B5, so rows 2 to 4 are filled: Mar plus 2 gives May, Jul, Sep, and Q3
        // gives Q5, Q7, Q9.
        ProgramDriver.drag(view, new Point(b2.x + b2.width, b2.y + b2.height), new Point(b5.x + b5.width / 2, b5.y + b5.height / 2));
        StringBuilder shown = new StringBuilder();
        // Row 5 is read too; it should stay "null null", which shows the fill stops at the drop
        // cell.
        for (int r = 2; r < 6; r++) {
            shown.append(ProgramDriver.shown(app, r, 0)).append(' ').append(ProgramDriver.shown(app, r, 1)).append(',');
        }
        assertEquals("May Q5,Jul Q7,Sep Q9,null null,", shown.toString());
        assertEquals(List.of(), messages);
    }

    /** A list entry goes on in the letter case it was typed in (MON gives TUE, mon gives tue). */
    @Test
    void aListEntryGoesOnInItsLetterCase() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"MON", "mon"}}, 0, 0);
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 0, 1)));
        // A one-row block dropped on row 2 fills rows 1 and 2, each column keeping the case it was
        // typed in.
        Rectangle b1 = view.getCellBounds(0, 1), b3 = view.getCellBounds(2, 1);
        ProgramDriver.drag(view, new Point(b1.x + b1.width, b1.y + b1.height), new Point(b3.x + b3.width / 2, b3.y + b3.height / 2));
        assertEquals("TUE tue,WED wed", ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 1, 1) + ","
                + ProgramDriver.shown(app, 2, 0) + " " + ProgramDriver.shown(app, 2, 1));
        assertEquals(List.of(), messages);
    }

    /** Dragged up or left past the block the fill handle goes on backwards (10, 20 gives 0, -10 above). */
    @Test
    void theFillHandleDraggedUpOrLeftFillsBackwards() throws Exception {
        // 10 and 20 go in rows 4 and 5 of column 1; 5 and 7 go in row 8, columns 3 and 4.
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}}, 4, 1);
        ProgramDriver.edit(app, new String[][] {{"5", "7"}}, 8, 3);
        SheetView view = app.getActiveView();
        for (CellRange block : new CellRange[] {new CellRange(4, 1, 5, 1), new CellRange(8, 3, 8, 4)}) {
            SwingUtilities.invokeAndWait(() -> view.setSelection(block));
            Rectangle corner = view.getCellBounds(block.getEndRow(), block.getEndColumn());
            // The vertical block is dropped on row 2 and the horizontal one on column 1. Each fill
            // therefore reaches two cells before its block: step 10 from 10 gives 0 then -10 going
            // up, and step 2 from 5 gives 3 then 1 going left. Row 1 and column 0 stay null.
            Rectangle to = view.getCellBounds(block.getStartRow() == 4 ? 2 : 8, 1);
            ProgramDriver.drag(view, new Point(corner.x + corner.width, corner.y + corner.height), new Point(to.x + to.width / 2, to.y + to.height / 2));
        }
        assertEquals("0.0,-10.0,null", ProgramDriver.shown(app, 3, 1) + "," + ProgramDriver.shown(app, 2, 1) + "," + ProgramDriver.shown(app, 1, 1));
        assertEquals("3.0,1.0,null", ProgramDriver.shown(app, 8, 2) + "," + ProgramDriver.shown(app, 8, 1) + "," + ProgramDriver.shown(app, 8, 0));
        assertEquals(List.of(), messages);
    }

    /** One list entry, numbered text or date dragged up counts back (Mon gives Sun, Item5 Item4, a date the day before). */
    @Test
    void oneEntryDraggedUpCountsBack() throws Exception {
        // Row 4, columns 1 to 3: a list entry, a text ending in a number, and a date.
        ProgramDriver.edit(app, new String[][] {{"Mon", "Item5", "2024-3-15"}}, 4, 1);
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(4, 1, 4, 3)));
        Rectangle corner = view.getCellBounds(4, 3);
        // The drop on row 2 fills rows 3 and 2 above the single-row block.
        Rectangle to = view.getCellBounds(2, 3);
        ProgramDriver.drag(view, new Point(corner.x + corner.width, corner.y + corner.height), new Point(to.x + to.width / 2, to.y + to.height / 2));
        // The date column is checked as the numeric difference between the value two rows up and
        // the original, -2.0, not by its shown text.
        assertEquals("Sun,Item4,Sat,Item3,-2.0", ProgramDriver.shown(app, 3, 1) + "," + ProgramDriver.shown(app, 3, 2) + "," + ProgramDriver.shown(app, 2, 1) + ","
                + ProgramDriver.shown(app, 2, 2) + "," + (((Number) ProgramDriver.shown(app, 2, 3)).doubleValue() - ((Number) ProgramDriver.shown(app, 4, 3)).doubleValue()));
        assertEquals(List.of(), messages);
    }

    /** Dragged back into its block the fill handle clears the cells it leaves, one undo step; the formulas reading them compute again. */
    @Test
    void theFillHandleDraggedBackIntoItsBlockClearsTheRest() throws Exception {
        // Rows 2 to 4 hold 1/a, 2/b, 3/c, and E1 sums A3:A5, which gives 6 before the drag.
        ProgramDriver.edit(app, new String[][] {{"1", "a"}, {"2", "b"}, {"3", "c"}}, 2, 0);
        ProgramDriver.edit(app, "=SUM(A3:A5)", 0, 4);
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(2, 0, 4, 1)));
        Rectangle corner = view.getCellBounds(4, 1);
        Rectangle to = view.getCellBounds(2, 1);
        // The drag runs from the corner of B5 back to B3, inside the block, so rows 3 and 4 are
        // cleared in both columns. B3 keeps "a", B4 and A5 become null, and the sum drops to 1.0.
        ProgramDriver.drag(view, new Point(corner.x + corner.width, corner.y + corner.height), new Point(to.x + to.width / 2, to.y + to.height / 2));
        assertEquals("a,null,null,1.0", ProgramDriver.shown(app, 2, 1) + "," + ProgramDriver.shown(app, 3, 1) + ","
                + ProgramDriver.shown(app, 4, 0) + "," + ProgramDriver.shown(app, 0, 4));
        // A single Undo must bring back both B4 and A5, which shows the clear was recorded as one
        // step.
        ProgramDriver.menu(app, "Undo");
        // A5 is read as a Number and compared as an int, so 3 matches whatever numeric type the
        // cell holds.
        assertEquals("b,3", ProgramDriver.shown(app, 3, 1) + "," + ((Number) ProgramDriver.shown(app, 4, 0)).intValue());
        assertEquals(List.of(), messages);
    }
}
