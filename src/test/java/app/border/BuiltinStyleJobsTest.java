/*
 * Applies built-in styles and checks the keyboard shortcuts for formatting. Every message box is
 * answered with 0 and recorded in warnings. style() selects a cell in column 0, opens Format >
 * Style..., notes which style the list shows and then picks another before clicking OK. The first
 * test formats four numbers and compares their formatted texts, then reopens the dialog on the
 * first cell. The second makes two cells differ in style and expects Ctrl+1 on both to open the
 * format dialog. The third expects one Ctrl+Z to remove the line Ctrl+5 adds.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.dialog.FormatDialog;
import app.input.SheetView;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Format > Style...'s built-in styles show the cells in their number formats; Ctrl+1 opens on a block of
 * differently styled cells; Ctrl+5 is one undo step.
 */
@Timeout(60)
class BuiltinStyleJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Opens Format > Style... on the cell, picks the style (null: none) and gives the one it opened with. */
    private Object style(int row, String name) throws Exception {
        // The style goes to column 0 of the given row.
        ProgramDriver.select(app, row, 0);
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        // The list is found by its component name "styles"; get() throws if no such list exists.
        JList<?> list = ProgramDriver.all(d.getContentPane(), JList.class).stream()
                .filter(l -> "styles".equals(l.getName())).findFirst().get();
        Object[] picked = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            // The current value is read before the change, so the return value is the cell's style
            // when the dialog opened. A null name clears the JList selection.
            picked[0] = list.getSelectedValue();
            list.setSelectedValue(name, false);
        });
        ProgramDriver.ok(d);
        return picked[0];
    }

    private String shown(int row, int col) {
        // Reads the text as the sheet formats it, so number formats show up in what is compared.
        return SheetView.cellText(ProgramDriver.sheet(app), row, col);
    }

    @Test
    void builtInStylesShowTheirNumberFormats() throws Exception {
        // Rows 7 to 10 of column 0.
        ProgramDriver.edit(app, new String[][] {{"0.25"}, {"1234.5"}, {"1234.5"}, {"1234.5"}}, 7, 0);
        style(7, "百分比");
        style(8, "货币");
        style(9, "千位分隔");
        style(10, "千位分隔[0]");
        // 0.25 shows as 25%, 1234.5 with two decimals as 1,234.50, and the style ending in [0]
        // rounds it to 1,235.
        assertEquals("25%", shown(7, 0));
        assertEquals(" \uFFE51,234.50 ", shown(8, 0));
        assertEquals(" 1,234.50 ", shown(9, 0));
        assertEquals(" 1,235 ", shown(10, 0));
        // Reopening on row 7 must show the percentage style applied above.
        assertEquals("百分比", style(7, null));
        assertEquals(List.of(), warnings);
    }

    @Test
    void ctrlOneOpensOnABlockOfCellsInDifferentStyles() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "2"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 0, 1);
        // Ctrl+Shift+1 gives B1 a number format, while A1 was made bold, so the two cells differ.
        ProgramDriver.press(app, KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 1)));
        // Posted with invokeLater rather than invokeAndWait, so the test thread stays free to wait
        // for the dialog with ProgramDriver.window.
        SwingUtilities.invokeLater(() -> app.getActiveView().dispatchEvent(new KeyEvent(app.getActiveView(),
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_1, '1')));
        FormatDialog d = ProgramDriver.window(FormatDialog.class);
        // Opening is the whole check; the dialog is disposed without being used.
        SwingUtilities.invokeAndWait(d::dispose);
    }

    @Test
    void ctrlFiveIsOneUndoStep() throws Exception {
        ProgramDriver.edit(app, "x", 3, 0);
        ProgramDriver.press(app, KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK);
        // Ctrl+5 must set the strike flag on A4's style.
        ProgramDriver.until(() -> "a line through A4", () -> ProgramDriver.sheet(app).getCellStyle(3, 0).strike != 0);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // One Ctrl+Z clears the flag again, and the text stays.
        ProgramDriver.until(() -> "A4 without the line", () -> ProgramDriver.sheet(app).getCellStyle(3, 0).strike == 0);
        assertEquals("x", shown(3, 0));
    }
}
