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
import emo.ebeans.EMenuItem;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Menu items that did nothing when run from the program's start (Main.start), mended. */
@Timeout(60)
class MenuGapsJobsTest {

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
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void editCellStartsEditingTheActiveCell() throws Exception {
        ProgramDriver.type(app, "10", 1, 1);
        ProgramDriver.select(app, 1, 1);
        assertTrue(ProgramDriver.menu(app, "Edit Cell"));
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            assertTrue(view.isEditing(), "Edit Cell (37) opens the cell editor on B2");
            view.setEditingText("42");
            view.stopCellEdit();
        });
        assertEquals(42.0, ((Number) ProgramDriver.shown(app, 1, 1)).doubleValue());
    }

    @Test
    void chartDataSourceOpensTheDataPageOfTheChartAtTheActiveCell() throws Exception {
        for (int r = 0; r < 3; r++) {
            ProgramDriver.type(app, "" + (r + 1), r, 0);
            ProgramDriver.type(app, "" + (r * 10), r, 1);
        }
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setSelection(new CellRange(0, 0, 2, 1));
            app.chart.menu.SheetActions actions = new app.chart.menu.SheetActions();
            actions.setMainControl(app);
            assertTrue(actions.perform(120, 0, new EMenuItem("chart"), 23, 0));
            app.getActiveView().setActiveCell(0, 0, 0);
        });
        Workbook book = ProgramDriver.book(app);
        ChartControl chart = ((ChartHolder) book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0)).getChart();
        assertEquals("$A$1:$B$3", chart.getDataRange());
        ProgramDriver.later(app, "Chart Data Source...");
        ChartWizardDialog wizard = ProgramDriver.window(ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            EditorPanel.InputField f = ProgramDriver.find(wizard.getContentPane(), EditorPanel.InputField.class, null);
            assertEquals("$A$1:$B$3", f.editor.getText(), "the data page starts from the chart's range");
            f.editor.setText("$A$1:$A$3");
            wizard.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(wizard));
        assertEquals("$A$1:$A$3", chart.getDataRange());
    }
}
