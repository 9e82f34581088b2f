/*
 * Drives the running application through its menus and dialogs to check that embedding a floated
 * chart back into a cell leaves the rest of its row alone and undoes as one step. Each test starts
 * a fresh application with a three-row table, a note in G2 and a chart built from A1:C3, and
 * closes every window afterwards. The dialog helper types a cell into a dialog's range field and
 * confirms it, while floated and assertRows read back the drawing layer and the cells.
 */
package emo.chart.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.formula2.EmbedCellDialog;
import app.layout.ChartHolder;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.doors.CellRange;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Embedded Cell... on a chart floated above the sheet. */
@Timeout(60)
class EmbedChartJobsTest {

    private AppContext app;
    /**
     * Keys of the message boxes shown, collected by the answerer set in start; the test expects it
     * to stay empty, and it is the failure text when a dialog fails to close.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Message boxes are answered with button 0 and logged into messages, so no modal box waits
        // for a user.
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Month", "North", "South"}, {"Jan", 10.0, 4.0}, {"Feb", 12.0, 5.0}}, 0, 0);
        ProgramDriver.type(app, "note", 1, 6);
        // The chart is built from A1:C3 and sits in A1, which is why the test selects A1 before
        // Move Chart....
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 2, 2)));
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is a static field, so it is cleared before the next test starts a new
        // application.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Runs the dialog the menu item opens with the cell typed and OK. */
    private void dialog(String item, Class<? extends Window> type, String cell) throws Exception {
        // The modal dialog is opened without this thread waiting on it; the range field is then
        // set on the event thread.
        Window d = ProgramDriver.later(app, item, type);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, ERange.class, null).editor.setText(cell));
        ProgramDriver.pressLater(d, "确定");
        assertTrue(ProgramDriver.closed(d), messages.toString());
    }

    private int floated() {
        // Counts the objects on the active view's drawing layer; a chart held in a cell is not
        // among them.
        return app.getActiveView().getShapeMediator().getObjects().length;
    }

    /** Row 2 (A to G but E) and row 3 as shown, and E2's object. */
    private void assertRows(Class<?> inE2) {
        // Column E (index 4) is skipped because it holds the chart; D and F must stay blank and G
        // must still show the note.
        assertEquals(Arrays.asList("Jan", 10.0, 4.0, null, null, "note"), Arrays.asList(ProgramDriver.shown(app, 1, 0),
            ProgramDriver.shown(app, 1, 1), ProgramDriver.shown(app, 1, 2), ProgramDriver.shown(app, 1, 3), ProgramDriver.shown(app, 1, 5), ProgramDriver.shown(app, 1, 6)));
        assertEquals("Feb", ProgramDriver.shown(app, 2, 0));
        Object e2 = ProgramDriver.sheet(app).getCellObject(1, 4);
        // With null, E2 must be empty; otherwise it must hold an instance of the class, and the
        // failure text shows what it held.
        assertTrue(inE2 == null ? e2 == null : inE2.isInstance(e2), String.valueOf(e2));
    }

    /** A chart moved into E4, floated, then put into E2 by Insert > Embedded Cell...: one undo step. */
    @Test
    void embeddingAFloatedChartMovesNoOtherCell() throws Exception {
        ProgramDriver.select(app, 0, 0);
        dialog("Move Chart...", ChartPositionDialog.class, "$E$4");
        // Cells are zero-based, so E4 is row 3, column 4.
        ProgramDriver.select(app, 3, 4);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        dialog("Embedded Cell...", EmbedCellDialog.class, "E2");
        assertEquals(0, floated());
        assertRows(ChartHolder.class);
        // Undo must bring back both the floated chart and an empty E2 in a single step.
        ProgramDriver.menu(app, "Undo");
        assertEquals(1, floated());
        assertRows(null);
        ProgramDriver.menu(app, "Redo");
        assertEquals(0, floated());
        assertRows(ChartHolder.class);
        assertTrue(messages.isEmpty(), messages.toString());
    }
}
