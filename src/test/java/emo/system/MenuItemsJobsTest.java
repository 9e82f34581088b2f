/*
 * Runs two menu items through ProgramDriver: Edit Cell, which must open the editor on the selected
 * cell, and Chart Data Source..., whose wizard must start from the chart's range and apply an
 * edited one. Message boxes are answered with 0; teardown disposes every window, dialogs included.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.layout.ChartHolder;
import app.model.sheet.Workbook;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartWizardDialog;
import emo.chart.dialog.wizard.EditorPanel;
import emo.doors.CellRange;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Menu items run from the program's start (Main.start). */
@Timeout(60)
class MenuItemsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // Disposing all windows also removes dialogs a failed test left open.
        ProgramDriver.closeAll();
    }

    @Test
    void editCellStartsEditingTheActiveCell() throws Exception {
        ProgramDriver.type(app, "10", 1, 1);
        ProgramDriver.select(app, 1, 1);
        // menu returns true only when a handler took the item.
        assertTrue(ProgramDriver.menu(app, "Edit Cell"));
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            assertTrue(view.isEditing(), "Edit Cell (37) opens the cell editor on B2");
            // The edit replaces the 10 typed before with 42; shown gives a formula's value or the
            // plain value, compared as a double.
            view.setEditingText("42");
            view.stopCellEdit();
        });
        assertEquals(42.0, ((Number) ProgramDriver.shown(app, 1, 1)).doubleValue());
    }

    @Test
    void chartDataSourceOpensTheDataPageOfTheChartAtTheActiveCell() throws Exception {
        // Fills A1:A3 with 1, 2, 3 and B1:B3 with 0, 10, 20; at r = 2 that is "3" in A3 and "20"
        // in B3.
        for (int r = 0; r < 3; r++) {
            ProgramDriver.type(app, "" + (r + 1), r, 0);
            ProgramDriver.type(app, "" + (r * 10), r, 1);
        }
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 2, 1)));
        Workbook book = ProgramDriver.book(app);
        // The chart is read as the object held at row 0, column 0 of the active sheet, the range's
        // first cell.
        ChartControl chart = ((ChartHolder) book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0)).getChart();
        assertEquals("$A$1:$B$3", chart.getDataRange());
        // The wizard is modal, so the item runs later and the call waits until the dialog shows.
        ChartWizardDialog wizard = ProgramDriver.later(app, "Chart Data Source...", ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            EditorPanel.InputField f = ProgramDriver.find(wizard.getContentPane(), EditorPanel.InputField.class, null);
            assertEquals("$A$1:$B$3", f.editor.getText(), "the data page starts from the chart's range");
            f.editor.setText("$A$1:$A$3");
            // OK is pressed in the same event-thread task that set the new range.
            wizard.ok.doClick();
        });
        // closed also waits two turns of the event thread, so the dialog's queued clean-up has run
        // before the range is read.
        assertTrue(ProgramDriver.closed(wizard));
        assertEquals("$A$1:$A$3", chart.getDataRange());
    }
}
