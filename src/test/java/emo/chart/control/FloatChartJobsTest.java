package emo.chart.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.layout.ChartHolder;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.doors.CellRange;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Float Objects Above Sheet on a chart in a cell of a row with other data (issue 57). */
@Timeout(60)
class FloatChartJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Month", "North", "South"}, {"Jan", 10.0, 4.0}, {"Feb", 12.0, 5.0}, {"Mar", 9.0, 6.0}}, 0, 0);
        ProgramDriver.type(app, "note", 1, 6);
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 3, 2)));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Chart, Move Chart... on the chart in A1, into the cell typed. */
    private void moveChartTo(String cell) throws Exception {
        ProgramDriver.select(app, 0, 0);
        ChartPositionDialog d = ProgramDriver.later(app, "Move Chart...", ChartPositionDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, ERange.class, null).editor.setText(cell));
        ProgramDriver.pressLater(d, "确定");
        assertTrue(ProgramDriver.closed(d));
    }

    /** What row r shows in A to G. */
    private List<Object> row(int r) {
        List<Object> shown = new ArrayList<>();
        for (int c = 0; c < 7; c++) {
            shown.add(c == 4 ? null : ProgramDriver.shown(app, r, c));
        }
        return shown;
    }

    private int floated() {
        return app.getActiveView().getShapeMediator().getObjects().length;
    }

    /** Format, Float Objects Above Sheet on E2, first alone, then with another chart floated: the rows stay. */
    @Test
    void floatingAChartOutOfACellMovesNoOtherCell() throws Exception {
        moveChartTo("$E$2");
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 3, 2)));
        moveChartTo("$E$3");
        List<Object> two = Arrays.asList("Jan", 10.0, 4.0, null, null, null, "note");
        List<Object> three = Arrays.asList("Feb", 12.0, 5.0, null, null, null, null);
        ProgramDriver.select(app, 2, 4);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        assertEquals(1, floated());
        assertEquals(three, row(2));
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        assertEquals(2, floated());
        assertNull(ProgramDriver.sheet(app).getCellObject(1, 4));
        assertEquals(two, row(1));
        ProgramDriver.menu(app, "Undo");
        assertTrue(ProgramDriver.sheet(app).getCellObject(1, 4) instanceof ChartHolder);
        assertEquals(1, floated());
        assertEquals(two, row(1));
        ProgramDriver.menu(app, "Redo");
        assertEquals(2, floated());
        assertEquals(two, row(1));
        assertEquals(three, row(2));
        assertTrue(messages.isEmpty(), messages.toString());
    }
}
