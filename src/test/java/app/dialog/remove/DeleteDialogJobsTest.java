package app.dialog.remove;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.model.sheet.SheetModel;
import emo.ebeans.data.Methods;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Issue 11: Edit, Delete... (command 41) deletes the selected cells as the dialog's choice says. */
@Timeout(60)
class DeleteDialogJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> app = Main.start());
        // B2 is deleted; A2 and C2 beside it, B3 and A3 below it
        type("a2", 1, 0);
        type("b2", 1, 1);
        type("c2", 1, 2);
        type("a3", 2, 0);
        type("b3", 2, 1);
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, 1, 1);
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(1, 1, 1, 1));
            sheet().setSelectedRanges(v, false);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SheetDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private SheetTable book() {
        return (SheetTable) app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private Object at(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        return v == null ? null : String.valueOf(v);
    }

    /** Opens the dialog from the Edit menu command, picks the choice and presses OK. */
    private void delete(int choice) throws Exception {
        Methods edit = new MenuBuilder(app).getHandler("app.chart.menu.SheetEditCommands");
        SwingUtilities.invokeLater(() -> edit.perform(41, 0, null, 0, 0));
        SheetDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof SheetDialog && w.isShowing()) {
                    dialog = (SheetDialog) w;
                }
            }
        }
        assertNotNull(dialog, "the delete dialog opens");
        SheetDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            d.setChoice(choice);
            d.confirm();
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void shiftCellsUp() throws Exception {
        delete(SheetDialog.SHIFT_UP);
        assertEquals("b3", at(1, 1));
        assertNull(at(2, 1));
        assertEquals("a2", at(1, 0));
        assertEquals("c2", at(1, 2));
    }

    @Test
    void shiftCellsLeft() throws Exception {
        delete(SheetDialog.SHIFT_LEFT);
        assertEquals("c2", at(1, 1));
        assertNull(at(1, 2));
        assertEquals("b3", at(2, 1));
    }

    @Test
    void entireRow() throws Exception {
        delete(SheetDialog.ENTIRE_ROW);
        assertEquals("a3", at(1, 0));
        assertEquals("b3", at(1, 1));
        assertNull(at(2, 0));
    }

    @Test
    void entireColumn() throws Exception {
        delete(SheetDialog.ENTIRE_COLUMN);
        assertEquals("c2", at(1, 1));
        assertNull(at(2, 1));
        assertEquals("a3", at(2, 0));
    }
}
