package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * View > Status Bar Average / Count Values / Maximum / Minimum: the status bar shows the statistic
 * of the selection at once, and again when the selected cells change.
 */
@Timeout(60)
class StatusBarJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** A click in the middle of the cell, with Shift to extend the selection to it. */
    private void click(int row, int col, int modifiers) throws Exception {
        SheetView v = app.getActiveView();
        Rectangle r = v.getCellBounds(row, col);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(),
                    modifiers | (id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0), r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
        }
    }

    /** The statistics the status bar shows. */
    private String shown(String item) throws Exception {
        ProgramDriver.menu(app, item);
        return ProgramDriver.all(app.getStatusBar(), JLabel.class).get(2).getText();
    }

    @Test
    void eachStatisticShowsWhenChosen() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10", "x"}, {"20", "5"}, {"=A1+A2", "7"}}, 0, 0);
        click(0, 0, 0);
        click(2, 1, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("72", shown("Status Bar Sum"));
        assertEquals("14.4", shown("Status Bar Average"));
        assertEquals("6", shown("Status Bar Count Values"));
        assertEquals("30", shown("Status Bar Maximum"));
        assertEquals("5", shown("Status Bar Minimum"));
    }

    /** Delete on the selected block, then Ctrl+Z: the statistics follow the cells, the selection staying. */
    @Test
    void theStatisticsFollowAnEditAndItsUndo() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}, {"=A1+A2"}}, 0, 0);
        click(0, 0, 0);
        click(2, 0, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("60", shown("Status Bar Sum"));
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        assertEquals("", ProgramDriver.all(app.getStatusBar(), JLabel.class).get(2).getText());
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("60", ProgramDriver.all(app.getStatusBar(), JLabel.class).get(2).getText());
    }

    /** Window > Next Sheet: the statistics are those of the shown sheet's selection. */
    @Test
    void theStatisticsFollowTheSheetShown() throws Exception {
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}}, 0, 0);
        click(0, 0, 0);
        click(1, 0, InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.menu(app, "Previous Sheet");
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}, {"30"}}, 0, 0);
        click(0, 0, 0);
        click(2, 0, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("60", shown("Status Bar Sum"));
        assertEquals("3", shown("Next Sheet"));
    }
}
