/*
 * Checks the Format menu's Row Height..., Column Width..., Standard Row Height... and AutoFit
 * Column Width commands against the active sheet's model. select sets the selection on the event
 * thread and returns the sheet. sizeDialog opens a size dialog through ProgramDriver.later, polls
 * for it, types a size and confirms it. sum reads the status-bar figure for a selection. The
 * answerer installed in start stores each message key in lastMessage and answers 0; close removes
 * it and disposes every dialog and the frame.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.find;
import static emo.system.ProgramDriver.ok;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ss.dialog.format.SizeDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Row height and column width from the Format menu (RowColumnSizeHandler, SizeDialog), from Main.start. */
@Timeout(60)
class RowColumnSizeJobsTest {

    private AppContext app;
    /**
     * Key of the last message box shown, written by the answerer from start; it stays null until a
     * message appears.
     */
    private String lastMessage;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            lastMessage = key;
            return 0;
        };
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    /**
     * The model is touched only on the event thread, and the one-element array carries the sheet
     * out of the lambda; the selection becomes exactly one range from r1,c1 to r2,c2.
     */
    private SheetModel select(int r1, int c1, int r2, int c2) throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = app.getActiveView().getWorkbook().getActiveSheet();
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(r1, c1, r2, c2));
            s[0].setSelection(sel);
        });
        return s[0];
    }

    private void menu(String label) throws Exception {
        ProgramDriver.menu(app, label);
    }

    private void later(String label) {
        ProgramDriver.later(app, label);
    }

    /** Opens the size dialog of the menu item, types the size and confirms it. */
    private void sizeDialog(String label, String size) throws Exception {
        later(label);
        JDialog d = null;
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, for a showing SizeDialog; if
        // several show, the last one found in a pass wins.
        for (int i = 0; i < 200 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof SizeDialog && w.isShowing()) {
                    d = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(d != null, "the size dialog opens");
        JDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, null).setText(size));
        ok(dialog);
        // If the dialog is still showing after OK, it is disposed here so that the next call's
        // search cannot find it again.
        if (dialog.isShowing()) {
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    void rowHeightDialogSetsTheSelectedRows() throws Exception {
        SheetModel s = select(1, 0, 2, 0);
        sizeDialog("Row Height...", "30");
        // A typed 30 is stored as 40, and below a typed 60 as 80, so the model keeps 4/3 of the
        // typed size; row index 3, outside the selection, keeps the default.
        assertEquals(40, s.getRowHeight(1));
        assertEquals(40, s.getRowHeight(2));
        assertEquals(s.getDefaultRowHeight(), s.getRowHeight(3));
    }

    @Test
    void columnWidthDialogSetsTheSelectedColumns() throws Exception {
        SheetModel s = select(0, 1, 0, 1);
        sizeDialog("Column Width...", "60");
        assertEquals(80, s.getColumnWidth(1));
        assertEquals(s.getDefaultColumnWidth(), s.getColumnWidth(2));
    }

    /** The statistic the status bar shows for the selection (View > Status Bar Sum). */
    private String sum(int r1, int c1, int r2, int c2) throws Exception {
        select(r1, c1, r2, c2);
        menu("Status Bar Sum");
        // The figure is the third label of the status bar.
        return ProgramDriver.all(app.getStatusBar(), javax.swing.JLabel.class).get(2).getText();
    }

    @Test
    void noSizeHidesTheRowOrColumnAndASizeShowsItAgain() throws Exception {
        // Column A holds 1, 8 and 16 and row A1:C1 holds 1, 2 and 4, so the sums show which cells
        // count: A1:A3 gives 25 with every row and 17 without the 8 of the hidden row, and A1:C1
        // gives 7, or 5 without B1's 2.
        ProgramDriver.edit(app, new String[][] {{"1", "2", "4"}, {"8"}, {"16"}}, 0, 0);
        select(1, 0, 1, 0);
        sizeDialog("Row Height...", "0");
        assertEquals("17", sum(0, 0, 2, 0), "row 2 is counted");
        SheetModel s = select(0, 1, 0, 1);
        sizeDialog("Column Width...", "0");
        assertEquals("5", sum(0, 0, 0, 2), "column B is counted");
        // Sizing the whole block unhides both row and column, and a typed 20 becomes 27 (20 × 4/3
        // ≈ 26.7, rounded); Undo must then hide row index 1 again.
        select(0, 0, 2, 2);
        sizeDialog("Column Width...", "50");
        sizeDialog("Row Height...", "20");
        assertTrue(!s.isColumnHidden(1) && !s.isRowHidden(1), "still hidden");
        assertEquals(27, s.getRowHeight(1));
        menu("Undo");
        assertTrue(s.isRowHidden(1));
    }

    @Test
    void tooLargeARowHeightIsRefusedWithAMessage() throws Exception {
        SheetModel s = select(0, 0, 0, 0);
        int before = s.getRowHeight(0);
        sizeDialog("Row Height...", "500");
        // A height of 500 is refused: the answerer saw message key w10264 and row 0 keeps its old
        // height.
        assertEquals("w10264", lastMessage);
        assertEquals(before, s.getRowHeight(0));
    }

    @Test
    void standardRowHeightAndAutoFitColumnWidth() throws Exception {
        SheetModel s = select(0, 0, 0, 0);
        // A standard height of 21 is stored as 28, the same 4/3 ratio; the long text is set on the
        // event thread, and AutoFit must widen column A past the default.
        sizeDialog("Standard Row Height...", "21");
        assertEquals(28, s.getDefaultRowHeight());
        SwingUtilities.invokeAndWait(() -> s.setCellValue(0, 0, "a rather long text that needs a wide column"));
        menu("AutoFit Column Width");
        assertTrue(s.getColumnWidth(0) > s.getDefaultColumnWidth());
    }
}
