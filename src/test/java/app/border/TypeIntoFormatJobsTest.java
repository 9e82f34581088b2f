/*
 * Checks that typing 7 into a cell holding 1234.5 with a currency format and a larger font keeps
 * both. The shown text may change only in its number part, and the font size must stay.
 * Ctrl+Shift+4 applies the format. Messages go to warnings, which must stay empty.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A value typed into a formatted cell keeps the cell's number format and font size. */
@Timeout(60)
class TypeIntoFormatJobsTest {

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

    @Test
    void typingANumberKeepsTheCurrencyFormatAndTheFontSize() throws Exception {
        ProgramDriver.edit(app, "1234.5", 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.menu(app, "Larger Font");
        float size = ProgramDriver.sheet(app).getCellStyle(0, 0).fontSize;
        // The formatted text is captured so that only its number may change, 1,234.50 becoming
        // 7.00, while anything around the number must stay the same.
        String before = SheetView.cellText(ProgramDriver.sheet(app), 0, 0);
        ProgramDriver.keys(app, "7");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        // The shown value must be a Number equal to 7, not text.
        ProgramDriver.until(() -> "7 in A1", () -> Double.valueOf(7).equals(((Number) ProgramDriver.shown(app, 0, 0)).doubleValue()));
        assertEquals(before.replace("1,234.50", "7.00"), SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        assertEquals(size, ProgramDriver.sheet(app).getCellStyle(0, 0).fontSize);
        assertEquals(List.of(), warnings);
    }
}
