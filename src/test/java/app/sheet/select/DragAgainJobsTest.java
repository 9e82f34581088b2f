/*
 * Drags cell blocks by their edge on the active sheet view and then checks cell text, sum formulas
 * and comments, in some cases across Undo and Redo. Every drag is a pointer drag through
 * ProgramDriver.drag. With Ctrl and Shift held it inserts a copy, and with Shift alone it inserts
 * the moved cells. Message boxes answer 0 through ProgramDriver.answer, and teardown clears the
 * answerer and closes all windows.
 */
package app.sheet.select;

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

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A block dragged by its edge to just below itself; the next block dragged moves too. */
@Timeout(60)
class DragAgainJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Selects the block and drags it by the left edge of its first cell to the middle of the cell. */
    private void drag(CellRange block, int row, int col) throws Exception {
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(block));
        Rectangle from = view.getCellBounds(block.getStartRow(), block.getStartColumn());
        Rectangle to = view.getCellBounds(row, col);
        // The press lands one pixel inside the left border of the first cell, on the block's edge.
        // The drop lands at the middle of the target cell, so the block's top left cell arrives at
        // (row, col).
        ProgramDriver.drag(view, new Point(from.x + 1, from.y + from.height / 2), new Point(to.x + to.width / 2, to.y + to.height / 2));
    }

    @Test
    void aSecondBlockMovesAfterOneDroppedBelowItself() throws Exception {
        // A1 = 1, B1 = x and A2 = 2.
        ProgramDriver.edit(app, new String[][] {{"1", "x"}, {"2", ""}}, 0, 0);
        // The block A1:A2 is dropped with its top at A3, right under its old place, so A3 gets 1
        // and A4 gets 2.
        drag(new CellRange(0, 0, 1, 0), 2, 0);
        assertEquals("1", SheetView.cellText(ProgramDriver.sheet(app), 2, 0));
        // B1 is dragged to D1 on its own; it must move even though it is the next drag after the
        // drop below.
        drag(new CellRange(0, 1, 0, 1), 0, 3);
        assertEquals("x", SheetView.cellText(ProgramDriver.sheet(app), 0, 3));
    }

    @Test
    void aCopyInsertedWithCtrlShiftMovesTheFormulasBelowAlong() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}, {"=SUM(A1:A3)"}}, 0, 0);
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 0, 0)));
        Rectangle from = view.getCellBounds(0, 0), to = view.getCellBounds(2, 0);
        // The drop sits 2 pixels below the top of A3, and Ctrl with Shift inserts a copy of A1
        // there. The column becomes 1, 2, 1, 3 and the sum moves down to A5, where its range now
        // reads 1 + 2 + 1 + 3 = 7.
        ProgramDriver.drag(view, new Point(from.x + 1, from.y + from.height / 2), new Point(to.x + to.width / 2, to.y + 2),
                java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_SHIFT);
        assertEquals("7", SheetView.cellText(ProgramDriver.sheet(app), 4, 0));
        ProgramDriver.menu(app, "Undo");
        // Undo takes out the inserted cell, which puts the sum back in A4 with 1 + 2 + 3 = 6.
        assertEquals("6", SheetView.cellText(ProgramDriver.sheet(app), 3, 0));
    }

    @Test
    void aCutInsertedWithShiftKeepsTheSumsRangeOverUndoAndRedo() throws Exception {
        // The sum in C1 starts at 1 + 2 + 30 + 400 = 433.
        ProgramDriver.edit(app, new String[][] {{"1", "", "=SUM(A1:A4)"}, {"2"}, {"30"}, {"400"}}, 0, 0);
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(2, 0, 2, 0)));
        Rectangle from = view.getCellBounds(2, 0), to = view.getCellBounds(0, 0);
        // A3 goes in at A1: the sum reads A2:A4 (1, 2, 400)
        ProgramDriver.drag(view, new Point(from.x + 1, from.y + from.height / 2), new Point(to.x + to.width / 2, to.y + 2),
                java.awt.event.KeyEvent.VK_SHIFT);
        assertEquals("30", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        assertEquals("403", SheetView.cellText(ProgramDriver.sheet(app), 0, 2));
        ProgramDriver.menu(app, "Undo");
        // Undo puts 30 back in A3, so the sum is 433 again. Redo gives 403 once more, which shows
        // the range is kept both ways.
        assertEquals("433", SheetView.cellText(ProgramDriver.sheet(app), 0, 2));
        ProgramDriver.menu(app, "Redo");
        assertEquals("403", SheetView.cellText(ProgramDriver.sheet(app), 0, 2));
    }

    @Test
    void aBlockWithACommentMovesWithIt() throws Exception {
        ProgramDriver.edit(app, "n", 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "Insert Comment");
        ProgramDriver.keys(app, "note");
        ProgramDriver.menu(app, "Finish Comment");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ESCAPE, 0);
        drag(new CellRange(0, 0, 0, 0), 3, 2);
        assertEquals("n", SheetView.cellText(ProgramDriver.sheet(app), 3, 2));
        // A comment object at D4 means the note went with the cell when it moved from A1.
        org.junit.jupiter.api.Assertions.assertNotNull(ProgramDriver.sheet(app).getCommentObject(3, 2));
    }
}
