package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.doors.CellRange;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ss.dialog.pivot.PivotGuideOneDialog;
import emo.ss.dialog.pivot.PivotGuideTwoTableDialog;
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
 * Pivot and chart jobs: the pivot-table wizard on another pivot
 * table's source, on several consolidation ranges and on a table (Finish on step 2), and the chart
 * wizard's data page on a chart, from Main.start, checked in the workbook.
 */
@Timeout(60)
class PivotChartJobsTest {

    private AppContext app;
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        book = app.getDocumentManager().getActiveDocument().getWorkbook();
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                {"East", "B", 30.0}, {"West", "B", 40.0}}, 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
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
        PivotGuideOneDialog one = ProgramDriver.later(app, "PivotTable Wizard...", PivotGuideOneDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (ERadioButton r : ProgramDriver.all(one, ERadioButton.class)) {
                if (r.getText().startsWith("另一个")) {
                    assertTrue(r.isEnabled());
                    r.doClick();
                }
            }
        });
        ProgramDriver.pressLater(one, "下一步");
        PivotGuideTwoTableDialog two = ProgramDriver.window(PivotGuideTwoTableDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(two, EList.class).get(0).setSelectedIndex(0));
        ProgramDriver.pressLater(two, "完成");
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
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 4, 2)));
        emo.chart.control.ChartControl chart = ((app.layout.ChartHolder) book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0)).getChart();
        assertEquals("$A$1:$C$5", chart.getDataRange());
        emo.chart.dialog.wizard.ChartWizardDialog wizard = ProgramDriver.later(app, "Chart Wizard...", emo.chart.dialog.wizard.ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            emo.chart.dialog.wizard.EditorPanel.InputField f = ProgramDriver.find(wizard.getContentPane(), emo.chart.dialog.wizard.EditorPanel.InputField.class, null);
            f.editor.setText("$A$1:$B$5");
            wizard.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(wizard));
        assertEquals("$A$1:$B$5", chart.getDataRange());
        assertTrue(book.isModified());
    }

    /** Data, PivotTable Wizard... (531), step 1 "several consolidation ranges", step 2 the ranges, Finish. */
    @Test
    void wizardConsolidatesSeveralRangesIntoAPivotTable() throws Exception {
        consolidate();
        // a new sheet: the sum of both ranges by row and column label
        assertEquals(4, book.getSheetCount());
        SheetModel s = book.getActiveSheet();
        assertEquals(1, s.getPivots().length);
        assertEquals("East", s.getCellValue(4, 0));
        assertEquals(11.0, ((Number) s.getCellValue(4, 1)).doubleValue());
        assertEquals(22.0, ((Number) s.getCellValue(4, 2)).doubleValue());
        assertEquals("North", s.getCellValue(5, 0));
        assertEquals("South", s.getCellValue(6, 0));
        assertEquals(51.0, ((Number) s.getCellValue(7, 3)).doubleValue());
    }

    /** Edit > Copy Sheet to New Book of the consolidation's table, a range's cell changed, Refresh PivotTable there. */
    @Test
    void aConsolidationCopiedToANewBookRefreshesFromItsSourceBook() throws Exception {
        consolidate();
        assertTrue(ProgramDriver.menu(app, "Copy Sheet to New Book"));
        SwingUtilities.invokeAndWait(() -> book.getSheetAt(1).setCellValue(1, 6, 7.0));
        ProgramDriver.select(app, 4, 1);
        assertTrue(ProgramDriver.menu(app, "Refresh PivotTable"));
        SheetModel s = ProgramDriver.sheet(app);
        assertTrue(s.getWorkbook() != book);
        // East Q1: 7 + 10 read from Sheet1 of the first book (not the new book's sheet)
        assertEquals(17.0, ((Number) s.getCellValue(4, 1)).doubleValue());
    }

    private void consolidate() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"", "Q1", "Q2"}, {"East", 1.0, 2.0}, {"North", 3.0, 4.0}, {null, null, null},
            {"", "Q1", "Q2"}, {"East", 10.0, 20.0}, {"South", 5.0, 6.0}}, 0, 5);
        PivotGuideOneDialog one = ProgramDriver.later(app, "PivotTable Wizard...", PivotGuideOneDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (ERadioButton r : ProgramDriver.all(one, ERadioButton.class)) {
                if (r.getText().startsWith("多重合并")) {
                    r.doClick();
                }
            }
        });
        ProgramDriver.pressLater(one, "下一步");
        emo.ss.dialog.pivot.PivotSourceDialog two = ProgramDriver.window(emo.ss.dialog.pivot.PivotSourceDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTextField range = FormatPartJobsTest.find(two, "range");
            for (String text : new String[] {"F1:H3", "F5:H7"}) {
                range.setText(text);
                ProgramDriver.button(two, "添加(A)").doClick();
            }
        });
        ProgramDriver.pressLater(two, "完成");
        assertTrue(ProgramDriver.closed(two));
    }

    /** Data, PivotTable Step 3... (704) on a table: the wizard takes the table without its total row as the source. */
    @Test
    void wizardOnATableTakesTheTableAsItsSource() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectRange(new CellRange(0, 0, 4, 2)));
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        assertTrue(ProgramDriver.menu(app, "Total Row"));
        ProgramDriver.later(app, "PivotTable Step 3...");
        ProgramDriver.pressLater(ProgramDriver.window(PivotGuideOneDialog.class), "下一步");
        emo.ss.dialog.pivot.PivotGuideTwoRangeDialog two = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class);
        String[] range = new String[1];
        SwingUtilities.invokeAndWait(() -> range[0] = ProgramDriver.find(two, emo.ebeans.ERange.class, null).editor.getText());
        assertEquals("'Sheet1'!$A$1:$C$5", range[0], "the table without its total row");
        ProgramDriver.pressLater(two, "完成");
        assertTrue(ProgramDriver.closed(two));
        // Finish on step 2: the table goes to a new sheet, over the four data rows of the table
        assertEquals(4, book.getSheetCount());
        SheetModel s = book.getActiveSheet();
        assertEquals(1, s.getPivots().length);
        assertEquals(4, ((CellStyleFactory) s.getPivots()[0]).getModel().getSourceInfo().getEndRow());
    }
}
