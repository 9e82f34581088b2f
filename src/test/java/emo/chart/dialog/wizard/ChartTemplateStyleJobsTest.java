/*
 * Tests that a chart created from a template on the wizard's template tab takes the template's
 * chart type, subtype and style value. start points user.home at a JUnit temporary folder, starts
 * the application with a five-column table in A1:E3 selected, and logs the keys of message boxes
 * answered with button 0. template writes tab-separated lines as a .ect file into home/templates,
 * wizardOnTemplates opens Insert > Chart... on the template tab, and finish confirms the wizard.
 */
package emo.chart.dialog.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.layout.ChartHolder;
import app.model.sheet.Workbook;
import app.ss.util.GraphicUtil;
import emo.chart.control.ChartControl;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Applying a chart template (.ect, read by CellStore.loadDocument through ChartTemplateFile) from
 * the template tab of Insert > Chart...: the new chart takes the template's type and style word.
 */
@Timeout(60)
class ChartTemplateStyleJobsTest {

    @TempDir
    Path home;

    private String oldHome;
    private AppContext pc;
    private Workbook book;
    private final List<String> said = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        oldHome = System.getProperty("user.home");
        // The application looks for templates in a templates folder under user.home, so
        // redirecting it gives each test its own folder.
        System.setProperty("user.home", home.toString());
        ProgramDriver.answer(said, 0);
        pc = ProgramDriver.start();
        book = pc.getDocumentManager().getActiveDocument().getWorkbook();
        // Five columns, matching the open-high-low-close layout the stock chart of the first test
        // uses.
        ProgramDriver.fill(pc, new Object[][] {{"Day", "Open", "High", "Low", "Close"}, {"Mon", 10.0, 12.0, 9.0, 11.0},
            {"Tue", 11.0, 13.0, 10.0, 12.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 2, 4));
            book.setSelection(sel, true);
            book.getActiveSheet().setActiveCell(0, 0);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (oldHome != null) {
            System.setProperty("user.home", oldHome);
        }
        ProgramDriver.closeAll();
    }

    /** Writes a template file of the given lines into the template folder. */
    private Path template(String name, String... lines) throws Exception {
        Path folder = Files.createDirectories(home.resolve("templates"));
        // The lines are joined with newline characters and written as UTF-8 bytes; the written
        // path is returned so a test can delete the file.
        return Files.write(folder.resolve(name), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Insert > Chart..., the template tab shown. */
    private ChartWizardDialog wizardOnTemplates() throws Exception {
        ProgramDriver.later(pc, "Chart...");
        ChartWizardDialog wizard = ProgramDriver.window(ChartWizardDialog.class);
        // Index 2 is the template tab; with one template in the folder that template is already
        // chosen.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(wizard.getContentPane(), ChartTypeTabbedPane.class, null).setSelectedIndex(2));
        return wizard;
    }

    private ChartControl chartAt(int row, int col) {
        Object o = book.getCellObject(book.getActiveSheet().getSheetIndex(), row, col);
        return o instanceof ChartHolder ? ((ChartHolder) o).getChart() : null;
    }

    private void finish(ChartWizardDialog wizard) throws Exception {
        SwingUtilities.invokeAndWait(() -> wizard.ok.doClick());
        // An empty task after the click waits out any events the OK click queued, so the checks
        // see the finished result.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void aNewChartTakesTheTypeAndStyleOfTheTemplateApplied() throws Exception {
        // a stock chart, type 9 subtype 1 (open-high-low-close)
        template("Stock.ect", "K\t1\t250", "A\t1\t250\t196608\t16209\t" + ((9 << 16) | 1));
        // The style value packs the type into the high 16 bits and the subtype into the low: (9 <<
        // 16) | 1 is 589825.
        ChartWizardDialog wizard = wizardOnTemplates();
        assertTrue(wizard.ok.isEnabled());
        finish(wizard);
        assertFalse(wizard.isShowing());
        ChartControl chart = chartAt(0, 0);
        assertEquals(9, chart.getChartType());
        assertEquals(1, chart.getSubType());
        // The chart's data range is the selection set in start, A1:E3, written as an absolute
        // reference.
        assertEquals("$A$1:$E$3", chart.getDataRange());
        // The stored style value, read back with the same two numbers as the template line, must
        // be the template's own.
        assertEquals((9 << 16) | 1, GraphicUtil.readStyle(book.getActiveSheet().getCellData(), chart.dataPointer,
                196608, 16209));
        assertEquals(List.of(), said);
    }

    @Test
    void theChartsOfATemplateStartAtRow250AndTheLastOneDecides() throws Exception {
        // Type and subtype by row: row 10 gives 5 and 2, row 250 gives 2 and 1, row 255 gives 6
        // and 1, row 260 gives 4 and 2; the last two lines are not chart data.
        template("Mixed.ect",
                "K\t1\t10", "A\t1\t10\t196608\t16209\t" + ((5 << 16) | 2),
                "K\t1\t250", "A\t1\t250\t196608\t16209\t" + ((2 << 16) | 1),
                "A\t1\t255\t196608\t16209\t" + ((6 << 16) | 1),
                "K\t1\t260", "A\t1\t260\t196608\t16209\t" + ((4 << 16) | 2),
                "a line that is not a chart", "K\t1\tx");
        ChartWizardDialog wizard = wizardOnTemplates();
        finish(wizard);
        // row 10 is before the charts, row 255 has no chart marker: the chart of row 260 is last
        ChartControl chart = chartAt(0, 0);
        // Type 4, subtype 2 is the row 260 line; the non-numeric row in the last line raised no
        // message box.
        assertEquals(4, chart.getChartType());
        assertEquals(2, chart.getSubType());
        assertEquals(List.of(), said);
    }

    @Test
    void aTemplateGoneFromTheFolderIsReportedAndNothingIsPlaced() throws Exception {
        // The style value (3 << 16) is type 3 with subtype 0.
        Path file = template("Gone.ect", "K\t1\t250", "A\t1\t250\t196608\t16209\t" + (3 << 16));
        ChartWizardDialog wizard = wizardOnTemplates();
        // The file is deleted after the tab has listed it, so OK is pressed on a template that can
        // no longer be read.
        Files.delete(file);
        finish(wizard);
        // w11002: the template can't be read; no template is left, so the wizard stays open
        assertEquals(List.of("w11002"), said);
        assertTrue(wizard.isShowing());
        assertNull(chartAt(0, 0));
        // The wizard stayed open, so the test closes it itself.
        SwingUtilities.invokeAndWait(wizard::dispose);
    }
}
