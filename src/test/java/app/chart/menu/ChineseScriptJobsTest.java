/*
 * Starts the program for each test and runs the Tools menu's Traditional Chinese and Simplified
 * Chinese items through ProgramDriver, then checks cell values. One test converts the sheet's text
 * one way and back again and checks that a number cell is left as it is. The other test protects
 * the sheet first, then expects a single warning key and unchanged text.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.sheet.dialog.protect.ProtectPrompt;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Chinese script conversion of the Tools menu, by its Traditional and Simplified Chinese items. */
@Timeout(60)
class ChineseScriptJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Message boxes answer button 0 without showing, so none can block the event thread.
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // app stays null when the assumption skips the test, so there is no frame to dispose.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    @Test
    void chineseConversionTurnsTheSheetsTextTraditionalAndBack() throws Exception {
        // A one-element array lets the event-thread lambda hand the sheet back to the test thread.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = app.getActiveView().getWorkbook().getActiveSheet();
            s[0].setCellValue(0, 0, "汉语");
            s[0].setCellValue(2, 1, "电脑");
            s[0].setCellValue(3, 0, 12.0);
            Vector<CellRange> sel = new Vector<>();
            // Only A1 is selected, yet the test expects B3 (row 2, column 1) to be converted too.
            sel.add(new CellRange(0, 0, 0, 0));
            s[0].setSelection(sel);
        });
        assertTrue(ProgramDriver.menu(app, "Traditional Chinese"));
        assertEquals("漢語", s[0].getCellValue(0, 0));
        assertEquals("電腦", s[0].getCellValue(2, 1));
        // A number cell comes through the conversion with its value unchanged.
        assertEquals(12.0, ((Number) s[0].getCellValue(3, 0)).doubleValue());
        assertTrue(ProgramDriver.menu(app, "Simplified Chinese"));
        // Converting back gives the exact starting strings.
        assertEquals("汉语", s[0].getCellValue(0, 0));
        assertEquals("电脑", s[0].getCellValue(2, 1));
    }

    @Test
    void onAProtectedSheetTheConversionIsRefused() throws Exception {
        List<String> said = new ArrayList<>();
        ProgramDriver.edit(app, "汉语", 0, 0);
        try {
            // The queue feeds "pw" to the protection prompt as its answer. The finally block
            // clears it so later prompts are not fed.
            ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
            ProgramDriver.menu(app, "Protect Sheet...");
        } finally {
            ProtectPrompt.answers = null;
        }
        // Set up after protecting, so said holds only what the conversion reports, which the test
        // expects to be the one key w11392.
        ProgramDriver.answer(said, 0);
        ProgramDriver.menu(app, "Traditional Chinese");
        assertEquals(List.of("w11392"), said);
        assertEquals("汉语", ProgramDriver.shown(app, 0, 0), "the locked cell keeps its text");
    }
}
