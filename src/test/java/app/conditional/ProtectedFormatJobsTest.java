/*
 * Checks that formatting commands leave the cells of a protected sheet unchanged. The test bolds
 * A1:B1, protects the sheet with two empty answers queued for the protection prompt, then tries
 * the Format menu items, two Ctrl shortcuts and the Format Cells dialog on A1:B2, and finally
 * asserts that A1 has only its earlier bold and that B2 gained no italic.
 */
package app.conditional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.model.sheet.SheetModel;
import app.sheet.dialog.protect.ProtectPrompt;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Format menu's commands on a protected sheet (Tools > Protect Sheet...). */
@Timeout(60)
class ProtectedFormatJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // ProtectPrompt.answers is static, so leftover queued answers would be read by a later
        // test's prompt.
        ProtectPrompt.answers = null;
        ProgramDriver.closeAll();
    }

    @Test
    void formatCommandsLeaveTheCellsOfAProtectedSheet() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"a", 5.0}, {"b", 15.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 1)));
        // Bold is applied before protection, so A1's bold is the one change the final check
        // expects.
        ProgramDriver.menu(app, "Bold");
        // Two empty answers are queued for the prompts that Protect Sheet... reads instead of
        // showing its dialog.
        ProtectPrompt.answers = new java.util.ArrayDeque<>(List.of("", ""));
        ProgramDriver.menu(app, "Protect Sheet...");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 1, 1)));
        // On the protected sheet each of these menu items runs on A1:B2, and none may change the
        // cells' style.
        for (String item : new String[] {"Italic", "Wrap Text", "Larger Font", "Increase Indent", "Clear Formats"}) {
            ProgramDriver.menu(app, item);
        }
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_5, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_4, java.awt.event.InputEvent.CTRL_DOWN_MASK | java.awt.event.InputEvent.SHIFT_DOWN_MASK);
        // ProgramDriver.later opens Format Cells from its menu label and returns the dialog shown;
        // Italic and then OK are clicked on it.
        app.dialog.FormatDialog cells = ProgramDriver.later(app, "Cells...", app.dialog.FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.button(cells, "Italic").doClick();
            ProgramDriver.button(cells, "OK").doClick();
        });
        SheetModel s = ProgramDriver.sheet(app);
        CellStyle a1 = s.getCellStyle(0, 0);
        // A1 keeps bold from before protection; italic, wrap, indent, strike and number format
        // keep their unformatted values.
        assertEquals(List.of(true, false, false, 0, 0, "General"), List.of(a1.bold, a1.italic, a1.wrapText, a1.indent, a1.strike, a1.numberFormat),
                "A1 formatted, nor by Ctrl+5, Ctrl+Shift+4 and Format Cells");
        // The font size stays at 11, so Larger Font changed nothing either.
        assertEquals(11f, a1.fontSize);
        // B2 may have no style at all; a null style counts as not italic.
        assertFalse(s.getCellStyle(1, 1) != null && s.getCellStyle(1, 1).italic, "B2 formatted");
    }
}
