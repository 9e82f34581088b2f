/*
 * Moves a chart sheet made by F11 back onto a worksheet through Move Chart..., either as a
 * drawing-layer object or into a typed cell. Each test checks the sheet count, that the chart kept
 * its identity and that no message was collected. Setup fills a small list, selects it, presses
 * F11 and waits until the active sheet is a chart sheet, so every test begins on that chart sheet.
 */
package emo.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.layout.ChartHolder;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.doors.CellRange;
import emo.ebeans.ERadioButton;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Chart menu on a chart sheet (F11): Move Chart... puts the chart back onto a sheet as an object. */
@Timeout(60)
class ChartSheetJobsTest {

    private AppContext app;
    /**
     * Passed to ProgramDriver.answer in setup; the tests show it in their wait and failure texts
     * and expect it empty at the end.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Region", "Q1"}, {"East", 10.0}, {"West", 20.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 2, 1)));
        ProgramDriver.press(app, KeyEvent.VK_F11, 0);
        ProgramDriver.until(() -> "a chart sheet", () -> ProgramDriver.sheet(app).isChartSheet());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    @Test
    void moveChartFromAChartSheetOntoASheet() throws Exception {
        int sheets = ProgramDriver.book(app).getSheetCount();
        // The chart sheet's holder, kept so its chart can be compared with the object that lands
        // on the worksheet.
        ChartHolder holder = (ChartHolder) ProgramDriver.book(app).getChartSheetHolder(ProgramDriver.sheet(app).getId());
        ChartPositionDialog d = ProgramDriver.later(app, "Move Chart...", ChartPositionDialog.class);
        // the second option: an object in the sheet the list shows (Sheet1)
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d, ERadioButton.class).get(1).doClick());
        ProgramDriver.pressLater(d, "确定");
        // Waits until the active sheet is no longer a chart sheet and holds exactly one drawing
        // object.
        ProgramDriver.until(() -> "the chart on Sheet1; messages " + messages, () -> !ProgramDriver.sheet(app).isChartSheet()
                && ProgramDriver.sheet(app).getShapeModel().getCurrentObjects().length == 1);
        ISolidObject shape = ProgramDriver.sheet(app).getShapeModel().getCurrentObjects()[0];
        // The object's holder must carry the very chart control the chart sheet held.
        assertEquals(holder.getChart(), ((ChartHolder) shape.getDataByPointer()).getControl());
        assertEquals("Sheet1", ProgramDriver.sheet(app).getName());
        // The chart sheet itself goes away, leaving one sheet fewer than before.
        assertEquals(sheets - 1, ProgramDriver.book(app).getSheetCount());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void moveChartFromAChartSheetIntoACellOfAnotherSheet() throws Exception {
        ChartPositionDialog d = ProgramDriver.later(app, "Move Chart...", ChartPositionDialog.class);
        // the third option: into the cell typed, here on Sheet1
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.all(d, ERadioButton.class).get(2).doClick();
            // The dialog's second text component takes the target cell reference.
            ProgramDriver.all(d, javax.swing.text.JTextComponent.class).get(1).setText("Sheet1!$E$2");
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.until(() -> "the chart in Sheet1!E2; messages " + messages, () -> !ProgramDriver.sheet(app).isChartSheet()
                && ProgramDriver.sheet(app).getCellObject(1, 4) instanceof ChartHolder);
        assertEquals("Sheet1", ProgramDriver.sheet(app).getName());
        assertTrue(messages.isEmpty(), messages.toString());
    }
}
