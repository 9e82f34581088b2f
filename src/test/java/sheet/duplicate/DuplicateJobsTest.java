/*
 * Drives Data > Remove Duplicates... through its FillTask dialog and checks the cells afterwards.
 * Covered cases are a plain list, a list with a header row, undo and redo with a formula reading
 * the list, the header box, and a protected sheet. Each test fills cells, sets a selection, opens
 * the dialog from the menu and presses OK. Message boxes are answered with 0 for the whole test,
 * and close resets the answerer and disposes the frame.
 */
package sheet.duplicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static emo.system.ProgramDriver.ok;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Remove Duplicates... opens the options dialog (FillTask), whose OK removes the repeated rows. */
@Timeout(60)
class DuplicateJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    @Test
    void removeDuplicatesKeepsTheFirstOfEachRepeatedRow() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
            // The header row and a, b, a, c fill A1:B5; the selection covers exactly that range.
            Object[][] data = {{"Name", "Qty"}, {"a", 1.0}, {"b", 2.0}, {"a", 1.0}, {"c", 3.0}};
            for (int r = 0; r < data.length; r++) {
                sheet.setCellValue(r, 0, data[r][0]);
                sheet.setCellValue(r, 1, data[r][1]);
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 0, 4, 1));
            sheet.setSelection(sel);
            s[0] = sheet;
        });
        ProgramDriver.later(main, "Remove Duplicates...");
        FillTask dialog = null;
        // Polls every 50 ms for at most 100 tries; the loop stops once the dialog is found.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof FillTask && w.isShowing()) {
                    dialog = (FillTask) w;
                }
            }
        }
        if (dialog == null) {
            throw new AssertionError("the remove-duplicates dialog did not open");
        }
        ok(dialog);
        // The second a, 1 row (row 4) is gone and the rows below moved up: b is on row 3, c on row
        // 4, and row 5 is empty.
        assertEquals("b", s[0].getCellValue(2, 0));
        assertEquals("c", s[0].getCellValue(3, 0));
        assertNull(s[0].getCellValue(4, 0));
    }

    @Test
    void severalColumnsWithAHeaderRemoveTheRepeatedRows() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
            // names and cities out of order, their letters more than one apart
            Object[][] data = {{"Name", "City", "Qty"}, {"Cy", "Rome", 1.0}, {"Ann", "Oslo", 2.0}, {"Cy", "Rome", 1.0},
                {"Ann", "Lima", 3.0}, {"Cy", "Oslo", 1.0}};
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 3; c++) {
                    // The data starts on row 3 (index 2), and the selection, rows 2 to 7 and
                    // columns 0 to 2, matches it.
                    sheet.setCellValue(r + 2, c, data[r][c]);
                }
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(2, 0, 7, 2));
            sheet.setSelection(sel);
            s[0] = sheet;
        });
        FillTask dialog = ProgramDriver.later(main, "Remove Duplicates...", FillTask.class);
        // the list has a header row
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(dialog.getContentPane(), JCheckBox.class, FillTask.HEADER_KEY).doClick());
        ok(dialog);
        // Only the second Cy, Rome, 1 row is removed. Ann, Oslo and Cy, Oslo differ in name, so
        // both are kept, and the last row moves up, leaving row 8 empty.
        Object[] names = {"Cy", "Ann", "Ann", "Cy", null};
        Object[] cities = {"Rome", "Oslo", "Lima", "Oslo", null};
        for (int r = 3; r <= 7; r++) {
            assertEquals(names[r - 3], s[0].getCellValue(r, 0), "row " + (r + 1));
            assertEquals(cities[r - 3], s[0].getCellValue(r, 1), "row " + (r + 1));
        }
    }

    @Test
    void redoPutsBackTheListWithoutItsDuplicates() throws Exception {
        // B6 sums B1:B4, which is 1 + 2 + 1 + 3 = 7 before removal and 1 + 2 + 3 = 6 after.
        ProgramDriver.edit(main, new String[][] {{"a", "1"}, {"b", "2"}, {"a", "1"}, {"c", "3"}}, 0, 0);
        ProgramDriver.edit(main, "=SUM(B1:B4)", 5, 1);
        // Only A2 is selected, yet the assertions show the whole list A1:B4 is handled.
        ProgramDriver.select(main, 1, 0);
        ok(ProgramDriver.later(main, "Remove Duplicates...", FillTask.class));
        ProgramDriver.menu(main, "Undo");
        // Undo brings back the repeated a on row 3 and the sum of 7.
        assertEquals("a", ProgramDriver.shown(main, 2, 0));
        assertEquals(7.0, ProgramDriver.shown(main, 5, 1));
        ProgramDriver.menu(main, "Redo");
        Object[] names = {"a", "b", "c", null};
        for (int r = 0; r < 4; r++) {
            assertEquals(names[r], ProgramDriver.shown(main, r, 0), "A" + (r + 1));
        }
        assertEquals(6.0, ProgramDriver.shown(main, 5, 1), "the sum reads the kept rows");
    }

    @Test
    void theHeaderBoxLeavesTheFirstRowOutOfTheSearch() throws Exception {
        // With the header box ticked, the first a, 1 row is left out. Of the rows a, b, a below
        // it, the later a is removed, which gives a a b null.
        ProgramDriver.fill(main, new Object[][] {{"a", 1.0}, {"a", 1.0}, {"b", 2.0}, {"a", 1.0}}, 0, 0);
        ProgramDriver.select(main, 0, 0);
        FillTask dialog = ProgramDriver.later(main, "Remove Duplicates...", FillTask.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(dialog.getContentPane(), JCheckBox.class, FillTask.HEADER_KEY).doClick());
        ok(dialog);
        assertEquals("a a b null", ProgramDriver.shown(main, 0, 0) + " " + ProgramDriver.shown(main, 1, 0) + " "
                + ProgramDriver.shown(main, 2, 0) + " " + ProgramDriver.shown(main, 3, 0));
    }

    @Test
    void onAProtectedSheetTheListIsLeftAsItIs() throws Exception {
        java.util.List<String> messages = new java.util.ArrayList<>();
        // messages is handed to ProgramDriver.answer and is expected to hold the one message key
        // shown.
        ProgramDriver.answer(messages, 0);
        ProgramDriver.edit(main, new String[][] {{"a", "1"}, {"b", "2"}, {"a", "1"}}, 0, 0);
        // Queues two empty answers for the prompts Protect Sheet asks; cleared in finally so later
        // tests do not receive them.
        app.sheet.dialog.protect.ProtectPrompt.answers = new java.util.ArrayDeque<>(java.util.List.of("", ""));
        try {
            ProgramDriver.menu(main, "Protect Sheet...");
        } finally {
            app.sheet.dialog.protect.ProtectPrompt.answers = null;
        }
        ProgramDriver.select(main, 1, 0);
        ProgramDriver.later(main, "Remove Duplicates...");
        // Waits for either a message or the dialog, so if the dialog opens instead, the test fails
        // at the assertion below rather than timing out.
        ProgramDriver.until(() -> "a message or the dialog", () -> !messages.isEmpty()
                || java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FillTask && w.isShowing()));
        assertEquals("[w11392]", messages.toString(), "refused: the cells are locked");
        // A3 still holds the repeated a, so nothing was removed.
        assertEquals("a", ProgramDriver.shown(main, 2, 0));
    }
}
