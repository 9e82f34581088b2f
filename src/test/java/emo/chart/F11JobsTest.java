/*
 * Checks that F11 on a selected four-row list adds exactly one sheet and makes it the active chart
 * sheet with a chart holder. The chart must take the selection as its absolute data range.
 */
package emo.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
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

/** F11 (and Alt+F1, the same key case) makes a chart of the selection on a new chart sheet. */
@Timeout(60)
class F11JobsTest {

    private AppContext app;
    /**
     * Passed to ProgramDriver.answer in setup and shown in the wait text if the chart sheet never
     * appears.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}, {"North", 5.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 3, 1)));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    @Test
    void f11MakesAChartSheet() throws Exception {
        int sheets = ProgramDriver.book(app).getSheetCount();
        ProgramDriver.press(app, KeyEvent.VK_F11, 0);
        // Waits for the active sheet to become a chart sheet before the count and holder are read.
        ProgramDriver.until(() -> "a chart sheet; messages " + messages, () -> ProgramDriver.sheet(app).isChartSheet());
        SheetModel sheet = ProgramDriver.sheet(app);
        assertEquals(sheets + 1, ProgramDriver.book(app).getSheetCount());
        ChartHolder holder = (ChartHolder) ProgramDriver.book(app).getChartSheetHolder(sheet.getId());
        assertNotNull(holder);
        // The selection of rows 0 to 3 and columns 0 to 1 must come back as $A$1:$B$4.
        assertEquals("$A$1:$B$4", holder.getChart().getDataRange());
    }
}
