/*
 * Builds a chart from a small table, opens the format dialog for one chart element, changes its
 * pattern and alignment controls, closes it and reads back the FillTask settings the chart keeps
 * for that part. Setup records message text and fills A1:C3 with a header row and column.
 * chartAtA1 inserts the chart and takes it from A1's cell object. openFormat sets the selected
 * kind before firing the command and returns the dialog once it shows, and closeDialog presses the
 * cancel field and waits. The last test checks that the pages start from stored settings and that
 * rotation is limited.
 */
package app.chart.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.ChartMenuActions;
import app.model.sheet.Workbook;
import emo.chart.control.ChartControl;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Format a chart element: the chart format dialog's pattern and alignment pages, opened
 * from the chart command (ChartMenuActions 792, option 6) on the chart at the active cell, write
 * the border, area, alignment and angle to the chart part's settings in the chart.
 */
@Timeout(60)
class ChartElementFormatJobsTest {

    private AppContext pc;
    private Workbook book;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Collects any message-box text, so a test can assert that none appeared.
        ProgramDriver.answer(messages, 0);
        pc = ProgramDriver.start();
        // Kept for chartAtA1, which looks the chart up through the workbook.
        book = pc.getDocumentManager().getActiveDocument().getWorkbook();
        ProgramDriver.fill(pc, new Object[][] {{"Region", "Q1", "Q2"}, {"East", 10.0, 12.0}, {"West", 20.0, 18.0}}, 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** A chart of A1:C3 made by Insert > Chart (SheetActions 120) at A1, the active cell. */
    private ChartControl chartAtA1() throws Exception {
        // ProgramDriver.chart has to report success, or the lookup below would find no chart.
        assertTrue(ProgramDriver.chart(pc, new CellRange(0, 0, 2, 2)));
        // The chart is stored as the cell object of A1 on the active sheet; the instanceof check
        // guards the cast.
        Object o = book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0);
        assertTrue(o instanceof app.layout.ChartHolder);
        return ((app.layout.ChartHolder) o).getChart();
    }

    /**
     * Opens the format dialog of the chart's selected element through the chart command 792,
     * option 6; the chart's selected kind (7 the title, 15 the tick labels of the first axis)
     * picks the part.
     */
    private ChartFormatDialog openFormat(ChartControl chart, int kind) throws Exception {
        // The kind is set on the event dispatch thread before the command runs, because the
        // command reads it to choose the part.
        SwingUtilities.invokeAndWait(() -> chart.setChartType(kind, 0));
        // The command is posted with invokeLater so a modal dialog cannot block the test thread;
        // window then waits for it.
        SwingUtilities.invokeLater(() -> {
            ChartMenuActions actions = new ChartMenuActions();
            actions.setMainControl(pc);
            actions.perform(792, 0, new EMenuItem("chart"), 6, 0);
        });
        return ProgramDriver.window(ChartFormatDialog.class);
    }

    /** Presses the dialog's Close button (关闭) and waits until it is gone. */
    private static void closeDialog(ChartFormatDialog d) throws Exception {
        // The click is posted later for the same reason; closed waits, and isShowing confirms that
        // the dialog has gone.
        SwingUtilities.invokeLater(() -> d.cancel.doClick());
        ProgramDriver.closed(d);
        assertFalse(d.isShowing());
    }

    @Test
    void chartTitleTakesBorderAreaAndAlignment() throws Exception {
        ChartControl chart = chartAtA1();
        ChartFormatDialog d = openFormat(chart, 7);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("图表标题格式", d.getTitle());
            assertEquals("关闭", d.cancel.getText());
            PatternPanel pattern = ProgramDriver.find(d, PatternPanel.class, null);
            // A custom border enables the line style, colour and weight combos set next.
            pattern.border[FillTask.CUSTOM].doClick();
            pattern.lineStyle.setSelectedIndex(1);
            // The test expects line colour index 2 to come out as Color.RED and fill colour index
            // 4 as Color.BLUE.
            pattern.lineColor.setSelectedIndex(2);
            pattern.lineWeight.setSelectedIndex(3);
            pattern.fillColor.setSelectedIndex(4);
            RegionData align = ProgramDriver.find(d, RegionData.class, null);
            assertTrue(align.horizontal.isEnabled());
            align.horizontal.setSelectedIndex(0);
            align.vertical.setSelectedIndex(2);
            align.degrees.setValue(45);
        });
        // The part's settings are checked only after the dialog has gone, and they hold the new
        // values even though the button pressed is the dialog's cancel field.
        closeDialog(d);
        // Part 0 holds the title's settings.
        FillTask title = chart.getPartSettings(0);
        assertEquals(FillTask.CUSTOM, title.getBorderType());
        assertEquals(1, title.getLineStyle());
        assertEquals(Color.RED, title.getLineColor());
        assertEquals(3, title.getLineWeight());
        assertEquals(Color.BLUE, title.getFillColor());
        assertEquals(0, title.getHorizontalAlignment());
        assertEquals(2, title.getVerticalAlignment());
        assertEquals(45, title.getRotation());
        assertTrue(messages.isEmpty());
    }

    @Test
    void tickLabelsTurnAndLoseTheirArea() throws Exception {
        ChartControl chart = chartAtA1();
        ChartFormatDialog d = openFormat(chart, 15);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("坐标轴刻度标题格式", d.getTitle());
            PatternPanel pattern = ProgramDriver.find(d, PatternPanel.class, null);
            pattern.border[FillTask.NONE].doClick();
            // Turning the area to none also leaves no fill colour, as the null check below shows.
            pattern.area[FillTask.NONE].doClick();
            RegionData align = ProgramDriver.find(d, RegionData.class, null);
            // tick labels are turned, not aligned
            assertFalse(align.horizontal.isEnabled());
            assertFalse(align.vertical.isEnabled());
            align.degrees.setValue(-30);
        });
        closeDialog(d);
        FillTask ticks = chart.getPartSettings(5);
        assertEquals(FillTask.NONE, ticks.getBorderType());
        assertEquals(FillTask.NONE, ticks.getFillType());
        assertNull(ticks.getFillColor());
        assertEquals(-30, ticks.getRotation());
        // the title is another part: it keeps its own settings
        assertEquals(FillTask.AUTOMATIC, chart.getPartSettings(0).getBorderType());
        assertEquals(0, chart.getPartSettings(0).getRotation());
    }

    // ----------------------------------------------------------------- rules the jobs rest on

    @Test
    void pagesShowThePartsSettingsAndKeepTheAngleInRange() throws Exception {
        ChartControl chart = chartAtA1();
        FillTask title = chart.getPartSettings(0);
        // Stored before the dialog opens, so the pages have to show them.
        title.setFillColor(Color.GREEN);
        title.setHorizontalAlignment(2);
        title.setRotation(20);
        title.setBorderType(FillTask.NONE);
        ChartFormatDialog d = openFormat(chart, 7);
        SwingUtilities.invokeAndWait(() -> {
            PatternPanel pattern = ProgramDriver.find(d, PatternPanel.class, null);
            // The fill combo shows the item that stands for Color.GREEN.
            assertEquals("绿色", pattern.fillColor.getSelectedItem());
            // a border of none has no line to set
            assertFalse(pattern.lineColor.isEnabled());
            RegionData align = ProgramDriver.find(d, RegionData.class, null);
            assertEquals(2, align.horizontal.getSelectedIndex());
            assertEquals(20, ((Number) align.degrees.getValue()).intValue());
            // the spinner stops at 90 degrees
            align.degrees.setValue(90);
            // At 90 the spinner offers no next value.
            assertNull(align.degrees.getNextValue());
        });
        closeDialog(d);
        // 90 is kept as the title's rotation.
        assertEquals(90, title.getRotation());
        assertEquals(Color.GREEN, title.getFillColor());
        // setRotation clamps below the range, so -200 is stored as -90.
        title.setRotation(-200);
        assertEquals(-90, title.getRotation());
    }
}
