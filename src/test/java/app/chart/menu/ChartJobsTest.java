/*
 * Drives the started program through its chart commands and checks the chart it leaves in the
 * workbook. Before each test, start opens a fresh program, fills A1:C3 with a header row and two
 * data rows, selects that block and makes A1 active. Tests either perform a menu item found in the
 * menu bar or call SheetActions.perform directly. Because the wizard opens as its own window, the
 * item is performed with invokeLater and waitForWizard polls for the dialog. Results are read back
 * through chartAt, and close disposes every window afterwards.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartWizardDialog;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The chart jobs from the program's start: the chart wizard (Insert, Chart: SheetActions
 * 120) places a chart over the selected cells; the chart type menu (120 with a type) and the
 * wizard on an existing chart (ChartMenuActions 805) work on it. The chart engine is a stand-in: the
 * chart keeps its data range and type.
 */
@Timeout(60)
class ChartJobsTest {

    /**
     * Set on the event thread in start, then read by the tests and by chartAt.
     */
    private AppContext pc;
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        // Main.start builds real frames, so without a display the test is skipped rather than
        // failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box answers button 0 without showing, so no box can block the event
        // thread; close sets it back to null.
        MessageBox.answerer = (key, args, buttons) -> 0;
        // The program is started and the model filled on the event thread, and the test thread
        // waits until that is done.
        SwingUtilities.invokeAndWait(() -> {
            pc = Main.start();
            book = pc.getDocumentManager().getActiveDocument().getWorkbook();
            SheetModel s = book.getActiveSheet();
            Object[][] data = {{"Region", "Q1", "Q2"}, {"East", 10.0, 12.0}, {"West", 20.0, 22.0}};
            for (int r = 0; r < data.length; r++) {
                // The column bound of 3 matches the width of every row of data.
                for (int c = 0; c < 3; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
            Vector<CellRange> sel = new Vector<>();
            // CellRange(0, 0, 2, 2) spans rows 0 to 2 and columns 0 to 2, the block the tests
            // later expect as "$A$1:$C$3".
            sel.add(new CellRange(0, 0, 2, 2));
            book.setSelection(sel, true);
            // A1 is where the tests look for the new chart, through chartAt(0, 0).
            s.setActiveCell(0, 0);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            // Disposes the frame and any wizard still open, so no window carries over into the
            // next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Depth-first search for the first EMenuItem whose id equals id, or null when there is none. A
     * JMenu's items live in its popup, so they are read through getMenuComponents and not
     * getComponents. The match is made on id alone.
     */
    private static EMenuItem menuItem(Container c, int id, int sub) {
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component k : kids) {
            // The id is checked before descending, so a matching item is returned and not searched
            // inside.
            if (k instanceof EMenuItem && ((EMenuItem) k).getId() == id) {
                return (EMenuItem) k;
            }
            if (k instanceof Container) {
                EMenuItem m = menuItem((Container) k, id, sub);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), for a showing ChartWizardDialog, and
     * throws AssertionError if none appears. It runs on the test thread, so the event thread stays
     * free to open the dialog.
     */
    private static ChartWizardDialog waitForWizard() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof ChartWizardDialog && w.isShowing()) {
                    return (ChartWizardDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the chart wizard did not open");
    }

    /**
     * Returns the chart held by a ChartHolder at row and col of the active sheet, or null when the
     * cell holds anything else or nothing.
     */
    private ChartControl chartAt(int row, int col) {
        Object o = book.getCellObject(book.getActiveSheet().getSheetIndex(), row, col);
        return o instanceof ChartHolder ? ((ChartHolder) o).getChart() : null;
    }

    @Test
    void chartWizardPlacesAChartOverTheSelection() throws Exception {
        EMenuItem item = menuItem(pc.getFrame().getJMenuBar(), 120, 0);
        assertNotNull(item, "Insert menu has Chart... (120)");
        // invokeLater and not invokeAndWait: if the wizard blocks inside perform until it closes,
        // waiting here would hang the test thread.
        SwingUtilities.invokeLater(item::perform);
        ChartWizardDialog wizard = waitForWizard();
        // the wizard shows its pages and buttons laid out (not a window of no size)
        assertTrue(wizard.ok.isShowing() && wizard.ok.getWidth() > 0 && wizard.getWidth() > 200);
        SwingUtilities.invokeAndWait(() -> wizard.ok.doClick());
        // An empty task queued after the OK click runs only once the events that click queued have
        // run, so the chart is in place before it is read.
        SwingUtilities.invokeAndWait(() -> { });
        ChartControl chart = chartAt(0, 0);
        assertNotNull(chart, "a chart at the active cell");
        assertEquals("$A$1:$C$3", chart.getDataRange());
        assertTrue(book.isModified());
        // Undo takes the new chart away, Redo puts it back
        assertTrue(emo.system.ProgramDriver.menu(pc, "Undo"));
        assertEquals(null, chartAt(0, 0));
        // Undo removes only the chart, and the cell data under it stays.
        assertEquals("Region", book.getActiveSheet().getCellValue(0, 0));
        assertTrue(emo.system.ProgramDriver.menu(pc, "Redo"));
        // Redo puts back the same chart object that was there before Undo.
        assertEquals(chart, chartAt(0, 0));
    }

    @Test
    void chartTypeMenuInsertsAChartOfThatType() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetActions actions = new SheetActions();
            actions.setMainControl(pc);
            // Runs the chart command straight on the event thread. With 23 as the fourth argument,
            // the test expects the new chart to report type 1 and subtype 3.
            assertTrue(actions.perform(120, 0, new EMenuItem("chart"), 23, 0));
        });
        ChartControl chart = chartAt(0, 0);
        assertNotNull(chart);
        assertEquals(1, chart.getChartType());
        assertEquals(3, chart.getSubType());
        assertEquals("$A$1:$C$3", chart.getDataRange());
    }

    @Test
    void editChartWizardChangesTheChartType() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetActions actions = new SheetActions();
            actions.setMainControl(pc);
            actions.perform(120, 0, new EMenuItem("chart"), 23, 0);
            // A1 is made active so the edit command works on the chart placed there.
            pc.getActiveView().setActiveCell(0, 0, 0);
        });
        EMenuItem edit = null;
        // Only top-level menus are searched, and the item is matched by its label. The loop does
        // not break, so the last match wins.
        for (Component c : pc.getFrame().getJMenuBar().getComponents()) {
            if (c instanceof JMenu) {
                for (Component k : ((JMenu) c).getMenuComponents()) {
                    if (k instanceof EMenuItem && "Edit Chart Wizard...".equals(((EMenuItem) k).getText())) {
                        edit = (EMenuItem) k;
                    }
                }
            }
        }
        assertNotNull(edit, "Chart menu has Edit Chart Wizard... (805)");
        EMenuItem item = edit;
        SwingUtilities.invokeLater(item::perform);
        ChartWizardDialog wizard = waitForWizard();
        // Choosing the type and pressing OK happen in one event-thread task, after the wizard is
        // showing.
        SwingUtilities.invokeAndWait(() -> {
            emo.chart.dialog.wizard.AllChartsPanel types = findPanel(wizard);
            assertNotNull(types);
            types.selectType(2);
            wizard.ok.doClick();
        });
        ChartControl chart = chartAt(0, 0);
        // Only the type changes, and the data range stays as it was.
        assertEquals(2, chart.getChartType());
        assertEquals("$A$1:$C$3", chart.getDataRange());
    }

    /**
     * Depth-first search of the component tree for the first AllChartsPanel, or null if there is
     * none.
     */
    private static emo.chart.dialog.wizard.AllChartsPanel findPanel(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof emo.chart.dialog.wizard.AllChartsPanel) {
                return (emo.chart.dialog.wizard.AllChartsPanel) k;
            }
            if (k instanceof Container) {
                emo.chart.dialog.wizard.AllChartsPanel p = findPanel((Container) k);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
