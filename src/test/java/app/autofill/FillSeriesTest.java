/*
 * Display-only GUI tests of Fill Series: one opens the dialog through PivotMenuHandler command 229
 * on a selected column and sets a step of 2, the others use the menu through ProgramDriver for
 * date series by month and by weekday. The application is started on the event thread with
 * Main.start and its frame is disposed after each test.
 */
package app.autofill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.chart.menu.PivotMenuHandler;
import app.model.sheet.SheetModel;
import app.sheet.grid.overlay.FillSeriesDialog;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fill Series (PivotMenuHandler 229): FillSeriesDialog's OK calls SequenceFill.fillRange on the selection. */
class FillSeriesTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /**
     * Reads column 0 as a number whether the cell holds a Number or its text.
     */
    private static double num(SheetModel sheet, int row) {
        Object v = sheet.getCellValue(row, 0);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    /**
     * Depth-first search for the first component of the type; a non-null text is compared by
     * casting to JButton, so text is only given when searching for buttons.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((JButton) k).getText()))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    void fillSeriesMenuFillsTheSelectedColumnWithTheStep() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = app.getActiveView().getWorkbook().getActiveSheet();
            sheet.setCellValue(0, 0, 1.0);
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 0, 4, 0));
            sheet.setSelection(sel);
            s[0] = sheet;
        });
        // Queued with invokeLater so the handler runs on the event thread while this thread looks
        // for the dialog.
        SwingUtilities.invokeLater(() -> {
            PivotMenuHandler h = new PivotMenuHandler();
            h.setMainControl(app);
            h.perform(229, 0, null, 0, 0);
        });
        FillSeriesDialog[] dialog = new FillSeriesDialog[1];
        // Polls up to 100 times every 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && dialog[0] == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof FillSeriesDialog && w.isShowing()) {
                    dialog[0] = (FillSeriesDialog) w;
                }
            }
        }
        assertNotNull(dialog[0], "the fill-series dialog opens");
        SwingUtilities.invokeAndWait(() -> {
            // The first text field found is the step: from 1 with step 2, rows 0 to 4 get 1, 3, 5,
            // 7, 9, so row 4 is 1 + 4 * 2 = 9.
            find(dialog[0].getContentPane(), JTextField.class, null).setText("2");
            find(dialog[0].getContentPane(), JButton.class, "\u786e\u5b9a").doClick();
        });
        // The empty task waits until the events queued by OK have run before the values are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1.0, num(s[0], 0));
        assertEquals(3.0, num(s[0], 1));
        assertEquals(9.0, num(s[0], 4));
    }

    /** Fill Series... over the column from its first cell, type date in the unit, OK. */
    private void fillDates(int column, int unit) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, column, 3, column)));
        FillSeriesDialog d = ProgramDriver.later(app, "Fill Series...", FillSeriesDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Radio button 4 is the date type; unit buttons start at index 6, so unit 2 is month
            // and unit 1 weekday in the test below.
            ProgramDriver.all(d.getContentPane(), javax.swing.JRadioButton.class).get(4).doClick();
            ProgramDriver.all(d.getContentPane(), javax.swing.JRadioButton.class).get(6 + unit).doClick();
            find(d.getContentPane(), JButton.class, "\u786e\u5b9a").doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void dateSeriesByMonthCountsFromTheFirstCellAndByWeekdaySkipsWeekends() throws Exception {
        // A1 gets 45322 and B1 gets 45296, date serials that the messages below name as 31 Jan and
        // Friday 5 Jan.
        ProgramDriver.fill(app, new Object[][] {{45322.0, 45296.0}}, 0, 0);
        fillDates(0, 2);
        fillDates(1, 1);
        // By month the day is counted from the first cell and clamped to the month's length: 45322
        // + 29 = 45351, the end of February, then + 31 = 45382 back on the 31st, then + 30 =
        // 45412.
        double[] months = {45322, 45351, 45382, 45412};
        // By weekday, 45296 is a Friday, so the next value is 45299, three days on past the
        // weekend, then one day each.
        double[] weekdays = {45296, 45299, 45300, 45301};
        for (int r = 0; r < 4; r++) {
            assertEquals(months[r], ((Number) ProgramDriver.shown(app, r, 0)).doubleValue(), "31 Jan by month, row " + (r + 1));
            assertEquals(weekdays[r], ((Number) ProgramDriver.shown(app, r, 1)).doubleValue(), "Friday 5 Jan by weekday, row " + (r + 1));
        }
    }
}
