/*
 * Checks, through the running application's menus and dialogs, what happens to charts taken out of
 * cells by Float Objects Above Sheet and what the chart commands do on a floated chart. Each test
 * starts with a four-row table, a note in G2 and a chart built from A1:D3 in A1, and answers every
 * message box with button 0 while logging its key. moveChartTo, row and floated give the tests a
 * way to place charts and to read back rows and the drawing layer. floatAndClick floats the A1
 * chart and selects it with real mouse events, and four tests run a chart command on what it
 * returns.
 */
package emo.chart.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import app.sheetdraw.DrawingLayerPainter;
import emo.chart.dialog.wizard.AllChartsPanel;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.chart.dialog.wizard.ChartWizardDialog;
import emo.chart.dialog.wizard.SheetNameField;
import emo.doors.CellRange;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Float Objects Above Sheet on a chart in a cell of a row with other data. */
@Timeout(60)
class FloatChartJobsTest {

    private AppContext app;
    /**
     * Keys of the message boxes shown, as logged by the answerer set in start; several tests
     * require it to stay empty.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Month", "North", "South"}, {"Jan", 10.0, 4.0}, {"Feb", 12.0, 5.0}, {"Mar", 9.0, 6.0}}, 0, 0);
        ProgramDriver.type(app, "note", 1, 6);
        // The chart is built from A1:C4, the whole table, and starts in A1.
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 3, 2)));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Chart, Move Chart... on the chart selected (in A1 when it is clicked), into the cell typed. */
    private void moveChartTo(String cell) throws Exception {
        // The modal dialog is opened without this thread waiting on it, so the range field can
        // then be set on the event thread.
        ChartPositionDialog d = ProgramDriver.later(app, "Move Chart...", ChartPositionDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, ERange.class, null).editor.setText(cell));
        ProgramDriver.pressLater(d, "确定");
        // Fails when the dialog stays open, for example when the typed cell is refused.
        assertTrue(ProgramDriver.closed(d));
    }

    /** What row r shows in A to G. */
    private List<Object> row(int r) {
        List<Object> shown = new ArrayList<>();
        for (int c = 0; c < 7; c++) {
            // Column E is put as null without being read, so the chart that E holds never changes
            // the compared list.
            shown.add(c == 4 ? null : ProgramDriver.shown(app, r, c));
        }
        return shown;
    }

    private int floated() {
        // Counts the objects on the active view's drawing layer; charts held in cells are not
        // counted.
        return app.getActiveView().getShapeMediator().getObjects().length;
    }

    /** Format, Float Objects Above Sheet on E2, first alone, then with another chart floated: the rows stay. */
    @Test
    void floatingAChartOutOfACellMovesNoOtherCell() throws Exception {
        ProgramDriver.select(app, 0, 0);
        moveChartTo("$E$2");
        // A second chart from the same range also starts in A1, so A1 is selected again before it
        // is moved to E3.
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 3, 2)));
        ProgramDriver.select(app, 0, 0);
        moveChartTo("$E$3");
        // Expected rows 2 and 3 across A to G: D to F blank (E because row skips it) and only row
        // 2 has the note in G.
        List<Object> two = Arrays.asList("Jan", 10.0, 4.0, null, null, null, "note");
        List<Object> three = Arrays.asList("Feb", 12.0, 5.0, null, null, null, null);
        ProgramDriver.select(app, 2, 4);
        // E3 is floated first, so the following Undo concerns only the later float of E2.
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        assertEquals(1, floated());
        // row takes a zero-based index, so row(2) is sheet row 3, the row E3 belongs to.
        assertEquals(three, row(2));
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        assertEquals(2, floated());
        assertNull(ProgramDriver.sheet(app).getCellObject(1, 4));
        assertEquals(two, row(1));
        // Undo reverses only the last float: E2 holds its chart again while the E3 chart stays on
        // the drawing layer.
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

    /** Format, Float Objects Above Sheet on A1, which holds Month and the chart: only the chart leaves A1; Undo puts it back. */
    @Test
    void floatingAChartKeepsTheTextOfItsCell() throws Exception {
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        assertEquals(1, floated());
        // The cell keeps its text: only the cell's object is cleared, and the value still shows
        // and is in the formula bar.
        assertNull(ProgramDriver.sheet(app).getCellObject(0, 0));
        assertEquals("Month", ProgramDriver.shown(app, 0, 0));
        ProgramDriver.select(app, 0, 0);
        assertEquals("Month", app.getFormulaBar().getText());
        ProgramDriver.menu(app, "Undo");
        assertTrue(ProgramDriver.sheet(app).getCellObject(0, 0) instanceof ChartHolder);
        assertEquals(0, floated());
        assertEquals("Month", ProgramDriver.shown(app, 0, 0));
    }

    /** The chart in A1 floated, then clicked on the drawing layer (after a click on a cell). */
    private ISolidObject floatAndClick() throws Exception {
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        SheetView view = app.getActiveView();
        // The float made this the only object on the drawing layer, so index 0 is that chart.
        ISolidObject chart = view.getShapeMediator().getObjects()[0];
        // A click on I9 first moves the selection away from A1, so the later click has to select
        // the chart through the drawing layer.
        Rectangle cell = view.getCellBounds(8, 8);
        // The chart's bounds in view pixels, from the view's origin at column 0, row 0 and its
        // zoom.
        Rectangle at = DrawingLayerPainter.viewBounds(chart, view.getColumnX(0, 0, true), view.getRowY(0, 0, true), view.getZoom());
        for (Point p : new Point[] {cell.getLocation(), at.getLocation()}) {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // Each point gets a press then a release, 4 pixels in from its top-left corner so
                // the click lands inside the cell or chart rather than on its edge.
                SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, p.x + 4, p.y + 4, 1, false, MouseEvent.BUTTON1)));
            }
        }
        return chart;
    }

    /** A floated chart clicked on the drawing layer: Chart, Edit Chart Wizard... changes its type. */
    @Test
    void editChartWizardOnAFloatedChartClicked() throws Exception {
        ISolidObject chart = floatAndClick();
        ChartWizardDialog w = ProgramDriver.later(app, "Edit Chart Wizard...", ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Picks chart type 2 on the wizard's type panel; OK is clicked in the same
            // event-thread task.
            ProgramDriver.find(w, AllChartsPanel.class, null).selectType(2);
            w.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(w));
        // The change is read through the floated object's holder, showing the wizard worked on
        // that chart.
        assertEquals(2, ((ChartHolder) chart.getDataByPointer()).getChart().getChartType());
    }

    /** A floated chart clicked: Chart, Move Chart..., New sheet Chart1, OK: the chart is on its own sheet Chart1. */
    @Test
    void moveChartOnAFloatedChartClicked() throws Exception {
        // The chart is kept to check that the same chart object, not a copy, ends up on the new
        // sheet.
        ChartControl chart = ((ChartHolder) floatAndClick().getDataByPointer()).getChart();
        SheetModel first = ProgramDriver.sheet(app);
        ChartPositionDialog d = ProgramDriver.later(app, "Move Chart...", ChartPositionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Chooses the radio button whose label starts with the given text, which the
            // sheet-name field goes with.
            ProgramDriver.all(d, ERadioButton.class).stream().filter(r -> r.getText().startsWith("新工作表")).findFirst().get().doClick();
            ProgramDriver.find(d, SheetNameField.class, null).setText("Chart1");
        });
        ProgramDriver.pressLater(d, "确定");
        assertTrue(ProgramDriver.closed(d));
        assertTrue(ProgramDriver.sheet(app).isChartSheet());
        assertEquals("Chart1", ProgramDriver.sheet(app).getName());
        // The chart sheet's holder, looked up by the new sheet's id, must carry that same chart
        // and share the sheet's cell data.
        ChartHolder shown = (ChartHolder) ProgramDriver.book(app).getChartSheetHolder(ProgramDriver.sheet(app).getId());
        assertEquals(chart, shown.getChart());
        assertEquals(ProgramDriver.sheet(app).getCellData(), shown.getCellData());
        // Nothing may stay behind on the drawing layer of the sheet the chart left.
        assertEquals(0, first.getShapeModel().getCurrentObjects().length);
        assertTrue(messages.isEmpty(), messages.toString());
    }

    /** A floated chart clicked: Chart, Object Properties... opens on the chart (its object id shown); a name typed and OK renames it. */
    @Test
    void objectPropertiesOfAFloatedChartClickedRenamesIt() throws Exception {
        ISolidObject chart = floatAndClick();
        javax.swing.JDialog d = ProgramDriver.later(app, "Object Properties...", javax.swing.JDialog.class);
        // The dialog must show the chart's object id as a label's text, proving it opened on the
        // clicked chart.
        assertTrue(ProgramDriver.all(d, javax.swing.JLabel.class).stream().anyMatch(l -> l.getText().equals(String.valueOf(chart.getObjectID()))));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, javax.swing.JTextField.class, null).setText("Sales"));
        // The OK button is found by Swing's own label for OptionPane OK buttons.
        ProgramDriver.pressLater(d, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(ProgramDriver.closed(d));
        assertEquals("Sales", chart.getName());
        // Opening the dialog again must show the new name, which is then closed without changes.
        javax.swing.JDialog again = ProgramDriver.later(app, "Object Properties...", javax.swing.JDialog.class);
        assertEquals("Sales", ProgramDriver.find(again, javax.swing.JTextField.class, null).getText());
        SwingUtilities.invokeAndWait(again::dispose);
    }

    /** A floated chart clicked: Chart, Move Chart..., into E8: the chart is in E8 and floats no more. */
    @Test
    void moveChartOnAFloatedChartIntoACell() throws Exception {
        ChartControl chart = ((ChartHolder) floatAndClick().getDataByPointer()).getChart();
        moveChartTo("$E$8");
        // E8 is row 7, column 4; the cell must hold the same chart that floated before.
        assertEquals(chart, ((ChartHolder) ProgramDriver.sheet(app).getCellObject(7, 4)).getChart());
        assertEquals(0, floated());
        assertTrue(messages.isEmpty(), messages.toString());
    }
}
