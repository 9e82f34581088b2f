/*
 * Tests Move Chart on a chart made during setup. start writes a Region/Amount table into A1:B3,
 * selects it and runs a SheetActions command that must leave a ChartHolder as A1's cell object.
 * moveChart opens the chart menu action with invokeLater and polls for the ChartPositionDialog. It
 * then lets the test set the destination, clicks the OK button and waits for the dialog to close.
 * Finally it checks that A1 no longer holds the chart. Every message box key is recorded, and an
 * empty list shows no message came up during the move.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Move Chart (Chart menu 805, option 4) to a new sheet and to another sheet, from the program's start. */
@Timeout(60)
class MoveChartJobsTest {

    /**
     * Application and workbook, both captured once in start and shared by moveChart and the tests.
     */
    private AppContext pc;
    private Workbook book;
    /**
     * Keys of message boxes shown during the test, filled by the answerer set in start.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        SwingUtilities.invokeAndWait(() -> {
            pc = Main.start();
            book = pc.getDocumentManager().getActiveDocument().getWorkbook();
            SheetModel s = book.getActiveSheet();
            Object[][] data = {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}};
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 2; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 2, 1));
            book.setSelection(sel, true);
            s.setActiveCell(0, 0);
            SheetActions actions = new SheetActions();
            actions.setMainControl(pc);
            // perform must return true; moveChart later relies on the chart holder being in A1.
            assertTrue(actions.perform(120, 0, new EMenuItem("chart"), 23, 0));
            pc.getActiveView().setActiveCell(0, 0, 0);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // Every window is disposed, including the main frame, not only dialogs.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Depth-first, it collects each component of the given type into out and returns out itself.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> out) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                out.add(type.cast(k));
            }
            if (k instanceof Container) {
                find((Container) k, type, out);
            }
        }
        return out;
    }

    /** Opens Move Chart on the chart in A1, lets {@code choose} set the dialog, presses OK. */
    private ChartControl moveChart(java.util.function.Consumer<ChartPositionDialog> choose) throws Exception {
        // The sheet index is taken before the move, because moving can make a different sheet
        // active.
        int index = book.getActiveSheet().getSheetIndex();
        // The chart is kept so the tests can show that the same ChartControl arrives at the
        // destination.
        ChartControl chart = ((ChartHolder) book.getCellObject(index, 0, 0)).getChart();
        // invokeLater, because perform shows a modal dialog and would otherwise block the test
        // thread that has to find it.
        SwingUtilities.invokeLater(() -> {
            ChartMenuActions actions = new ChartMenuActions();
            actions.setMainControl(pc);
            actions.perform(805, 0, new EMenuItem("chart"), 4, 0);
        });
        ChartPositionDialog d = null;
        // Up to 100 polls of 50 ms, so about 5 s; d stays null if the dialog never shows, and
        // assertNotNull then fails.
        for (int i = 0; i < 100 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof ChartPositionDialog && w.isShowing()) {
                    d = (ChartPositionDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(d, "Move Chart dialog opens");
        // Effectively final copy of d, needed by the lambdas below.
        ChartPositionDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> choose.accept(dialog));
        // The OK click is also queued with invokeLater, so the test thread never waits inside the
        // click; the button is matched by the start of its text.
        SwingUtilities.invokeLater(() -> {
            for (EButton b : find(dialog, EButton.class, new ArrayList<>())) {
                if (b.getText().startsWith("确定")) {
                    b.doClick();
                }
            }
        });
        // Polls until the dialog is hidden; the supplier gives the description used if it never
        // closes.
        ProgramDriver.until(() -> "the dialog closing", () -> !dialog.isShowing());
        // Drains events queued by the close before the cell and sheet checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.isShowing());
        assertEquals(null, book.getCellObject(index, 0, 0));
        return chart;
    }

    @Test
    void moveChartToANewSheet() throws Exception {
        int before = book.getSheetNames().length;
        ChartControl chart = moveChart(d -> {
            // the option is picked by the label it shows
            find(d, emo.ebeans.ERadioButton.class, new ArrayList<>()).stream()
                    .filter(r -> r.getText().startsWith("新工作表")).findFirst().get().doClick();
            emo.chart.dialog.wizard.SheetNameField f = find(d, emo.chart.dialog.wizard.SheetNameField.class,
                    new ArrayList<>()).get(0);
            // The name field must come filled with a default before it is replaced with "Chart1".
            assertNotNull(f.getText());
            assertFalse(f.getText().isEmpty());
            f.setText("Chart1");
        });
        // Exactly one sheet is added. It becomes active, is a chart sheet, and shares its cell
        // data with the moved chart's holder.
        assertEquals(before + 1, book.getSheetNames().length);
        SheetModel sheet = book.getSheet("Chart1");
        assertNotNull(sheet);
        assertEquals(sheet.getId(), book.getActiveSheet().getId());
        assertTrue(sheet.isChartSheet());
        assertEquals(sheet.getCellData(), chart.getHolder().getCellData());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void moveChartToAnotherSheet() throws Exception {
        // Index 1 relies on the starting workbook having a second sheet; its name picks the
        // destination in the first combo box.
        String other = book.getSheetNames()[1];
        SheetModel first = book.getActiveSheet();
        ChartControl chart = moveChart(d -> find(d, EComboBox.class, new ArrayList<>()).get(0).setSelectedItem(other));
        SheetModel sheet = book.getSheet(other);
        // The destination holds exactly one shape whose holder controls the same chart. It becomes
        // active, and the first sheet is left with no shapes.
        emo.interfaces.graphics.ISolidObject[] shapes = sheet.getShapeModel().getCurrentObjects();
        assertEquals(1, shapes.length);
        assertEquals(chart, ((ChartHolder) shapes[0].getDataByPointer()).getControl());
        assertEquals(sheet.getId(), book.getActiveSheet().getId());
        assertEquals(0, first.getShapeModel().getCurrentObjects().length);
        assertTrue(messages.isEmpty(), messages.toString());
    }
}
