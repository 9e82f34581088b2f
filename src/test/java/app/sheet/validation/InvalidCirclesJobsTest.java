package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.ebeans.data.Methods;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Issue 11: Data, Circle Invalid Data circles the cells that fail their validation (the sheet
 * keeps them); a valid entry takes its circle off, an invalid one kept after a warning gets one;
 * Clear Validation Circles takes them all off.
 */
@Timeout(60)
class InvalidCirclesJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        // A1:A4 hold values put in before the rule: whole numbers between 1 and 10, set in the
        // validity dialog (Tools, Validation: ToolsMenuHandler 678) on A1:A4
        SwingUtilities.invokeAndWait(() -> {
            SheetTable book = (SheetTable) app.getDocumentManager().getActiveDocument().getWorkbook();
            String[] values = {"5", "42", "7", "0"};
            for (int r = 0; r < values.length; r++) {
                book.commitInput(values[r], r, 0, 0, null);
            }
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(0, 0, 3, 0));
            view().selectCell(0, 0, 0);
            sheet().setSelectedRanges(v, false);
        });
        Methods tools = new MenuBuilder(app).getHandler("app.chart.menu.ToolsMenuHandler");
        SwingUtilities.invokeLater(() -> tools.perform(678, 0, null, 0, 0));
        ValidityDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof ValidityDialog && w.isShowing()) {
                    dialog = (ValidityDialog) w;
                }
            }
        }
        assertNotNull(dialog, "the validity dialog opens");
        ValidityDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = find(d.getContentPane());
            settings.typeCombo.setSelectedIndex(1);
            settings.compareCombo.setSelectedIndex(0);
            settings.getStartRange().setText("1");
            settings.getEndRange().setText("10");
            d.actionPerformed(new java.awt.event.ActionEvent(d.ok, 0, "ok"));
        });
        for (int i = 0; i < 50 && d.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(d.isShowing());
    }

    private static ValidationPanel find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof ValidationPanel) {
                return (ValidationPanel) k;
            }
            if (k instanceof Container && find((Container) k) != null) {
                return find((Container) k);
            }
        }
        return null;
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ValidityDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet() {
        return view().getActiveSheet();
    }

    private String circled() {
        int[][] cells = ((PivotContainer) sheet()).getInvalidCellMarks().cells;
        return cells == null ? "none" : Arrays.deepToString(cells);
    }

    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view().selectCell(0, row, col);
            view().setEditingText(text);
            view().stopCellEdit();
        });
    }

    @Test
    void circleInvalidDataKeepsTheFailingCellsAndClearTakesThemOff() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        assertEquals("[[1, 0], [3, 0]]", circled());
        assertTrue(((PivotContainer) sheet()).circleInvalid);
        assertEquals(circled(), Arrays.deepToString(view().getInvalidCells()));
        assertTrue(ProgramDriver.menu(app, "Clear Validation Circles"));
        assertEquals("none", circled());
        assertFalse(((PivotContainer) sheet()).circleInvalid);
    }

    @Test
    void entriesTakeCirclesOffAndPutThemOn() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        // a valid entry in a circled cell
        type("3", 1, 0);
        assertEquals(3.0, ((Number) sheet().getCellValue(1, 0)).doubleValue());
        assertEquals("[[3, 0]]", circled());
        // an invalid entry let in after its information alert is circled
        ((app.sheet.edit.ValidationRange) sheet().getValidationRanges().get(0)).getValidation().setAlertStyle(2);
        type("99", 2, 0);
        assertEquals(99.0, ((Number) sheet().getCellValue(2, 0)).doubleValue());
        assertEquals("[[3, 0], [2, 0]]", circled());
    }

    @Test
    void withoutValidationNothingIsCircled() throws Exception {
        SwingUtilities.invokeAndWait(() -> ((PivotContainer) sheet()).getValidationRanges().clear());
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        assertNull(((PivotContainer) sheet()).getInvalidCellMarks().cells);
    }
}
