/*
 * Checks, through a real pointer drag with Shift held, that dragging the edge of a one-cell
 * selection in column A onto A3 moves the cell in between the others, and that no message box is
 * asked for on the way. Setup installs a MessageBox answerer that records each key and answers 0,
 * then starts the program on the event thread and keeps its active view. Cells are filled through
 * the workbook's input path and read back as strings.
 */
package emo.ss1.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Shift-drag of a block's edge moves the cells in between the cells at the target (insert cut
 * cells); ShareCheck lets the insert run in a book that is not shared.
 */
@Timeout(60)
class ShareCheckJobsTest {

    private AppContext app;
    private SheetView view;
    /**
     * Keys of every message box asked for during a test; the drag test expects it empty.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Answering 0 at once keeps a modal box from blocking the event thread while the test
        // waits on it.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Main.start and the view lookup run on the event thread; invokeAndWait returns only after
        // both fields are set.
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            view = app.getActiveView();
        });
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is a static hook, so it is cleared before the next test class starts the
        // program.
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private void type(String text, int row, int column) throws Exception {
        // commitInput is reached through SheetTable, so the workbook is cast to it.
        SwingUtilities.invokeAndWait(() -> ((SheetTable) book()).commitInput(text, row, column, 0, null));
    }

    private static String text(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        // An empty cell reads as "", so the four cells joined give one exact string to compare.
        return v == null ? "" : String.valueOf(v);
    }

    @Test
    void shiftDraggingABlocksEdgeInsertsTheCutCells() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("a", 0, 0);
        type("b", 1, 0);
        type("c", 2, 0);
        // A1 becomes the block whose edge is grabbed.
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 0, 0)));
        // A book that is not shared is the precondition under which ShareCheck lets the insert
        // run.
        assertEquals(false, ShareCheck.isShared(book()));
        Rectangle a1 = view.getCellBounds(0, 0);
        Rectangle to = view.getCellBounds(2, 0);
        // The press goes one pixel inside A1's left edge at mid height, onto the block's border;
        // the target is the centre of A3. For a 64 by 20 cell at the origin the press is at (1,
        // 10).
        int x = a1.x, y = a1.y + a1.height / 2, tx = to.x + to.width / 2, ty = to.y + to.height / 2;
        // A1 goes in at A3: b moves up, c stays below the moved cell (a real drag: drag and drop)
        ProgramDriver.drag(view, new java.awt.Point(x + 1, y), new java.awt.Point(tx, ty), java.awt.event.KeyEvent.VK_SHIFT);
        // Before, A1:A3 hold a, b, c; A1 goes in at A3, so b rises to A1, a lands in A2, c stays
        // in A3 and A4 stays empty, giving "bac".
        assertEquals("bac", text(sheet, 0, 0) + text(sheet, 1, 0) + text(sheet, 2, 0) + text(sheet, 3, 0));
        assertEquals(List.of(), messages);
    }
}
