package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Undo and redo of a table's header row, total row, banded style and name put the old values
 * back (RangeChange kinds 1 to 5), from Main.start through the Table menu.
 */
@Timeout(60)
class RangeTableUndo2JobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = book().getActiveSheet();
            String[] h = {"Name", "Qty", "Price"};
            for (int c = 0; c < 3; c++) {
                s.setCellValue(1, 1 + c, h[c]);
            }
            for (int r = 2; r <= 4; r++) {
                for (int c = 1; c <= 3; c++) {
                    s.setCellValue(r, c, (double) (r * 10 + c));
                }
            }
            ((SheetView) app.getActiveView()).selectRange(new CellRange(1, 1, 4, 3));
        });
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setActiveCell(0, 3, 2));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private ShapeList list() {
        return (ShapeList) book().getExtension("LIST");
    }

    private SheetTableView table() {
        return list().findAtCursor(book());
    }

    private void undo(boolean undo) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (undo) {
                EmbedSSUtil.getActiveUndoManager(app).undo();
            } else {
                EmbedSSUtil.getActiveUndoManager(app).redo();
            }
        });
    }

    private Object cell(int row, int column) {
        return book().getActiveSheet().getCellValue(row, column);
    }

    @Test
    void undoOfTheHeaderRowSwitchPutsTheHeaderBack() throws Exception {
        SheetTableView t = table();
        assertTrue(t.hasHeaderRow());
        assertTrue(t.hasData());
        assertTrue(ProgramDriver.menu(app, "Switch Header Row"));
        assertFalse(t.hasHeaderRow());
        assertNull(cell(1, 1));
        assertEquals("[2,1:4,3]", String.valueOf(t.getRange()));
        undo(true);
        assertTrue(t.hasHeaderRow());
        assertTrue(t.hasData());
        assertEquals("Name", cell(1, 1));
        assertEquals("[1,1:4,3]", String.valueOf(t.getRange()));
        undo(false);
        assertFalse(t.hasHeaderRow());
        assertFalse(t.hasData());
        assertEquals("[2,1:4,3]", String.valueOf(t.getRange()));
    }

    @Test
    void undoOfTheTotalRowSwitchTakesTheTotalRowOff() throws Exception {
        SheetTableView t = table();
        assertTrue(ProgramDriver.menu(app, "Switch Total Row"));
        assertTrue(t.hasTotalRow());
        assertEquals("[1,1:5,3]", String.valueOf(t.getRange()));
        undo(true);
        assertFalse(t.hasTotalRow());
        assertEquals("[1,1:4,3]", String.valueOf(t.getRange()));
        undo(false);
        assertTrue(t.hasTotalRow());
        assertEquals("[1,1:5,3]", String.valueOf(t.getRange()));
    }

    @Test
    void undoOfTheBandedRowsSwitchPutsTheStyleBack() throws Exception {
        SheetTableView t = table();
        assertTrue(t.isStyleEnabled());
        assertTrue(ProgramDriver.menu(app, "Switch Banded Rows"));
        assertFalse(t.isStyleEnabled());
        undo(true);
        assertTrue(t.isStyleEnabled());
        undo(false);
        assertFalse(t.isStyleEnabled());
    }

    @Test
    void undoOfARenamePutsTheOldNameBackInTheList() throws Exception {
        SheetTableView t = table();
        String old = t.getName();
        assertNotNull(old);
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> done[0] = t.rename("Sales"));
        assertTrue(done[0]);
        assertEquals("Sales", t.getName());
        assertSame(t, list().findByName("Sales"));
        undo(true);
        assertEquals(old, t.getName());
        assertSame(t, list().findByName(old));
        assertNull(list().findByName("Sales"));
        undo(false);
        assertEquals("Sales", t.getName());
        assertSame(t, list().findByName("Sales"));
    }
}
