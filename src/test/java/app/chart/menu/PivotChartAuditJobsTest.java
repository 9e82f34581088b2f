package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ss.dialog.pivot.PivotGuideOneDialog;
import emo.ss.dialog.pivot.PivotGuideTwoTableDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs of issue 14 that no other test drove (audit): the pivot-table wizard on another pivot
 * table's source, and the chart wizard's data page on a chart, from Main.start, checked in the
 * workbook.
 */
@Timeout(60)
class PivotChartAuditJobsTest {

    private AppContext app;
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> {
            book = app.getDocumentManager().getActiveDocument().getWorkbook();
            SheetModel s = book.getActiveSheet();
            Object[][] data = {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                    {"East", "B", 30.0}, {"West", "B", 40.0}};
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 3; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        return ProgramDriver.window(type);
    }

    /** Presses the button whose text starts with the prefix, later (it may open the next modal step). */
    private static void press(Window d, String prefix) {
        SwingUtilities.invokeLater(() -> {
            for (EButton b : ProgramDriver.all(d, EButton.class)) {
                if (b.getText().startsWith(prefix)) {
                    b.doClick();
                    return;
                }
            }
        });
    }

    /** Data, PivotTable Wizard... (531), step 1 "another pivot table", step 2 Finish. */
    @Test
    void wizardBuildsAPivotTableFromAnotherPivotTablesSource() throws Exception {
        SheetModel first = book.getActiveSheet();
        SwingUtilities.invokeAndWait(() -> {
            CellSet model = CellStyleFactory.createPivot(first);
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 2, 4, -1);
            assertTrue(new CellStyleFactory(model, first).applyModelAt(model, first, new CellRange(10, 0, 10, 0)));
            app.getActiveView().setActiveCell(0, 20, 6);
        });
        assertEquals(1, first.getPivots().length);
        ProgramDriver.later(app, "PivotTable Wizard...");
        PivotGuideOneDialog one = waitFor(PivotGuideOneDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (ERadioButton r : ProgramDriver.all(one, ERadioButton.class)) {
                if (r.getText().startsWith("另一个")) {
                    assertTrue(r.isEnabled());
                    r.doClick();
                }
            }
        });
        press(one, "下一步");
        PivotGuideTwoTableDialog two = waitFor(PivotGuideTwoTableDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(two, EList.class).get(0).setSelectedIndex(0));
        press(two, "完成");
        assertTrue(ProgramDriver.closed(two));
        SheetModel s = book.getActiveSheet();
        assertEquals(first, s);
        assertEquals(2, s.getPivots().length);
        CellStyleFactory made = (CellStyleFactory) s.getPivots()[1];
        // the new table stands at the active cell and reads the other table's source
        assertEquals(20, made.getRange().getStartRow());
        assertEquals(6, made.getRange().getStartColumn());
        StringBuilder names = new StringBuilder();
        for (app.pivot.field.PivotField f : made.getModel().getFields()) {
            names.append(f.getName()).append(',');
        }
        assertEquals("Region,Product,Amount,", names.toString());
    }

    /** Chart, Chart Wizard... (ChartMenuActions 805, the two-tab wizard) on the chart at the active cell. */
    @Test
    void chartWizardOnAChartTakesTheDataRangeTyped() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 4, 2));
            book.setSelection(sel, true);
            book.getActiveSheet().setActiveCell(0, 0);
            SheetActions actions = new SheetActions();
            actions.setMainControl(app);
            assertTrue(actions.perform(120, 0, new emo.ebeans.EMenuItem("chart"), 23, 0));
            app.getActiveView().setActiveCell(0, 0, 0);
        });
        emo.chart.control.ChartControl chart = ((app.layout.ChartHolder) book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0)).getChart();
        assertEquals("$A$1:$C$5", chart.getDataRange());
        ProgramDriver.later(app, "Chart Wizard...");
        emo.chart.dialog.wizard.ChartWizardDialog wizard = waitFor(emo.chart.dialog.wizard.ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            emo.chart.dialog.wizard.EditorPanel.InputField f = ProgramDriver.find(wizard.getContentPane(), emo.chart.dialog.wizard.EditorPanel.InputField.class, null);
            f.editor.setText("$A$1:$B$5");
            wizard.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(wizard));
        assertEquals("$A$1:$B$5", chart.getDataRange());
        assertTrue(book.isModified());
    }
}
