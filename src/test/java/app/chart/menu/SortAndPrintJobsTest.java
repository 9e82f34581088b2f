/*
 * Exercises sorting, print area, page setup, page breaks and printing by starting the program on
 * the event thread and filling the active sheet through table. Each job then runs through its menu
 * handler in one of two ways. perform calls the handler directly, and inBackground runs it on its
 * own thread so the test can find and drive the dialog the job opens. Results are read back
 * through text and the sheet's print settings. Each test gets a fresh AppContext in app and sets
 * the static MessageBox.answerer, which close clears again after disposing every dialog and the
 * frame.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.dialog.common.SortDialog;
import app.chart.ops.pagebreak.PageBreakOverlay;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.PrintRangeManager;
import emo.doors.CellRange;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Sorting by up to three keys, page setup and printing, from Main.start. */
@Timeout(60)
class SortAndPrintJobsTest {

    /**
     * Set by start for each test and read by every helper; it stays null when the display
     * assumption skips the test, which is why close checks it.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with 0 at once, so a prompt raised during a job cannot
        // block the test; close resets this static hook to null.
        MessageBox.answerer = (key, args, buttons) -> 0;
        // invokeAndWait blocks until Main.start has returned on the event thread, so app is set
        // before any test body runs.
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Open dialogs are disposed along with the frame, so one left showing by a failed
                // test is closed before the next test starts.
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private Workbook book() {
        // Looked up anew on each call, so it always names the workbook of whichever view is active
        // at that moment.
        return app.getActiveView().getWorkbook();
    }

    /**
     * Writes rows[r][c] into row r, column c of the active sheet, selects the block, and hands the
     * sheet back out of the event thread through a one-element array.
     */
    private SheetModel table(Object[][] rows) throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = book().getActiveSheet();
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    s[0].setCellValue(r, c, rows[r][c]);
                }
            }
            Vector<CellRange> sel = new Vector<>();
            // The selection runs from row 0 to the last row and from column 0 to the width of the
            // first row, so ragged rows are selected only to rows[0]'s width, and an empty array
            // fails at rows[0].
            sel.add(new CellRange(0, 0, rows.length - 1, rows[0].length - 1));
            s[0].setSelection(sel);
        });
        return s[0];
    }

    /**
     * Runs the handler's perform on the event thread and returns its Boolean result; a failure
     * inside the handler or the reflective call comes back wrapped in IllegalStateException.
     */
    private boolean perform(Class<? extends Methods> type, int id, int sub, int code, int status) throws Exception {
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Methods h = FormatPartJobsTest.handler(app, type);
                // perform is found by its signature (int, int, EMenuItem, int, int) and called
                // with a null menu item, passing id, sub, code and status through unchanged.
                done[0] = (Boolean) type.getMethod("perform", int.class, int.class, emo.ebeans.EMenuItem.class, int.class, int.class)
                        .invoke(h, id, sub, null, code, status);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return done[0];
    }

    /**
     * Runs perform(type, id, 0, 0, 0) on a new thread, because perform's invokeAndWait does not
     * return until the handler finishes; the test thread thus stays free to wait for the handler's
     * dialog and click it.
     */
    private Thread inBackground(Class<? extends Methods> type, int id) {
        Thread t = new Thread(() -> {
            try {
                perform(type, id, 0, 0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        return t;
    }

    /**
     * Numbers are shown by their int value, so 2.0 reads "2" and 1.5 would read "1"; any other
     * value goes through String.valueOf, so an empty cell reads "null".
     */
    private static String text(SheetModel s, int row, int col) {
        Object v = s.getCellValue(row, col);
        return v instanceof Number ? String.valueOf(((Number) v).intValue()) : String.valueOf(v);
    }

    @Test
    @SuppressWarnings("unchecked")
    void sortDialogSortsByTwoKeysUnderTheHeader() throws Exception {
        // With the header row kept, key1 is the score column and key2 the name column. Rows a/2,
        // c/1 and b/2 are expected to come out as c/1, b/2, a/2: scores ascend, and the tie at 2
        // is broken by names descending.
        SheetModel s = table(new Object[][] {{"name", "score"}, {"a", 2.0}, {"c", 1.0}, {"b", 2.0}});
        Thread t = inBackground(SheetEditCommands.class, 45);
        JDialog d = FormatPartJobsTest.waitForDialog(SortDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JCheckBox header = FormatPartJobsTest.find(d, "header");
            if (!header.isSelected()) {
                header.doClick();
            }
            ((JComboBox<String>) FormatPartJobsTest.find(d, "key1")).setSelectedIndex(2);
            ((JComboBox<String>) FormatPartJobsTest.find(d, "order1")).setSelectedIndex(0);
            ((JComboBox<String>) FormatPartJobsTest.find(d, "key2")).setSelectedIndex(1);
            ((JComboBox<String>) FormatPartJobsTest.find(d, "order2")).setSelectedIndex(1);
            // Clicking OK ends the dialog, which lets the background handler go on to sort and
            // return.
            FormatPartJobsTest.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        // Waits at most 10 seconds for the handler thread before the cells are read.
        t.join(10000);
        assertEquals("name", text(s, 0, 0));
        assertEquals("c", text(s, 1, 0));
        assertEquals("b", text(s, 2, 0));
        assertEquals("a", text(s, 3, 0));
        assertEquals("1", text(s, 1, 1));
        assertEquals("2", text(s, 3, 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    void sortDialogFollowsACustomListOrder() throws Exception {
        String[] days = emo.system.lists.BuiltInLists.LISTS[0];
        // Three cells hold the first built-in list's entries at positions 2, 0, 1; sorting with
        // custom order 1 is expected to put them back in list order 0, 1, 2.
        SheetModel s = table(new Object[][] {{days[2]}, {days[0]}, {days[1]}});
        Thread t = inBackground(SheetEditCommands.class, 45);
        JDialog d = FormatPartJobsTest.waitForDialog(SortDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JCheckBox header = FormatPartJobsTest.find(d, "header");
            // The header box is cleared so the first cell counts as data and is sorted too.
            if (header.isSelected()) {
                header.doClick();
            }
            ((JComboBox<String>) FormatPartJobsTest.find(d, "key1")).setSelectedIndex(1);
            ((JComboBox<String>) FormatPartJobsTest.find(d, "customOrder")).setSelectedIndex(1);
            FormatPartJobsTest.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        t.join(10000);
        assertEquals(days[0], text(s, 0, 0));
        assertEquals(days[1], text(s, 1, 0));
        assertEquals(days[2], text(s, 2, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    void sortDialogSortsTheColumnsLeftToRightByARow() throws Exception {
        // Row 0 holds 3, 1, 2 and row 1 holds c, a, b. Sorting the columns by row 1 with order1 at
        // index 1 is expected to give 3 2 1, and row 1 moves with its columns to c b a.
        SheetModel s = table(new Object[][] {{3.0, 1.0, 2.0}, {"c", "a", "b"}});
        SortDialog d = emo.system.ProgramDriver.later(app, "Sort...", SortDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JCheckBox) FormatPartJobsTest.find(d, "leftToRight")).doClick();
            JComboBox<String> key = (JComboBox<String>) FormatPartJobsTest.find(d, "key1");
            assertEquals("\u6309\u884c 1", key.getItemAt(1));
            key.setSelectedIndex(1);
            ((JComboBox<String>) FormatPartJobsTest.find(d, "order1")).setSelectedIndex(1);
            FormatPartJobsTest.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        // Called before the cells are read, so the checks see the sort that the OK click started.
        emo.system.ProgramDriver.idle(app);
        assertEquals("3 2 1 c b a", text(s, 0, 0) + " " + text(s, 0, 1) + " " + text(s, 0, 2) + " " + text(s, 1, 0) + " " + text(s, 1, 1) + " " + text(s, 1, 2));
    }

    @Test
    void cancelledSortChangesNothing() throws Exception {
        // Cancel must leave b, c, a in place; the first two cells are enough to show that no sort
        // ran.
        SheetModel s = table(new Object[][] {{"b"}, {"c"}, {"a"}});
        Thread t = inBackground(SheetEditCommands.class, 45);
        JDialog d = FormatPartJobsTest.waitForDialog(SortDialog.class);
        SwingUtilities.invokeAndWait(() -> FormatPartJobsTest.button(d, UIManager.getString("OptionPane.cancelButtonText")).doClick());
        t.join(10000);
        assertEquals("b", text(s, 0, 0));
        assertEquals("c", text(s, 1, 0));
    }

    @Test
    void setAndClearPrintArea() throws Exception {
        SheetModel s = table(new Object[][] {{"a", "b"}, {"c", "d"}});
        // Typing into the formula bar's name editor gives the range that handler 11 then takes as
        // the print area.
        SwingUtilities.invokeAndWait(() -> ((app.formula.ui.FormulaBar) app.formulaBar).nameEditor.setText("A1:B2"));
        assertTrue(perform(PrintMenuHandler.class, 11, 0, 0, 0));
        // Dollar signs are stripped, so an absolute $A$1:$B$2 and a plain A1:B2 both match.
        assertEquals("A1:B2", PrintRangeManager.getPrintAreaText(book(), s).replace("$", ""));
        assertTrue(perform(PrintMenuHandler.class, 12, 0, 0, 0));
        // Once handler 12 has run, the print area reads as an empty string.
        assertEquals("", PrintRangeManager.getPrintAreaText(book(), s));
    }

    @Test
    void setPrintAreaOverTheWholeSheetSetsNone() throws Exception {
        SheetModel s = table(new Object[][] {{"a", "b"}, {"c", "d"}});
        // The first Set Print Area applies to the selected A1:B2. After Select All, a second Set
        // Print Area is expected to leave A1:B2 as the print area.
        assertTrue(emo.system.ProgramDriver.menu(app, "Set Print Area"));
        assertTrue(emo.system.ProgramDriver.menu(app, "Select All"));
        assertTrue(emo.system.ProgramDriver.menu(app, "Set Print Area"));
        assertEquals("A1:B2", PrintRangeManager.getPrintAreaText(book(), s).replace("$", ""));
    }

    @Test
    void pageSetupOptionsChangeThePrintSettings() throws Exception {
        SheetModel s = table(new Object[][] {{"a"}});
        // The paper size is recorded first so the orientation changes below can be checked against
        // it.
        emo.file.print.PrintSettings ps = s.getPrintSettings();
        double width = ps.getPaperWidth();
        double height = ps.getPaperHeight();
        SwingUtilities.invokeAndWait(() -> {
            // The three options together are expected to give the margin and header values,
            // landscape and gridlines checked below.
            PrintMenuHandler.applyPrintOption(app, 13, 0, null);
            PrintMenuHandler.applyPrintOption(app, 21, 1, null);
            PrintMenuHandler.applyPrintOption(app, 12, 0, null);
        });
        assertEquals(1.0, ps.getLeftMargin(), 1e-9, "the 2.54 cm margins preset");
        assertEquals(0.5, ps.getHeaderMargin(), 1e-6);
        assertTrue(ps.isLandscape());
        // In landscape, the stored paper width and height trade places.
        assertEquals(height, ps.getPaperWidth());
        assertEquals(width, ps.getPaperHeight());
        assertTrue(ps.isPrintGridlines());
        // Option 14 switches back to portrait, and the width returns to its first value.
        SwingUtilities.invokeAndWait(() -> PrintMenuHandler.applyPrintOption(app, 14, 0, null));
        assertFalse(ps.isLandscape());
        assertEquals(width, ps.getPaperWidth());
    }

    @Test
    void pageSetupDialogWritesTheSheetsPrintSettings() throws Exception {
        SheetModel s = table(new Object[][] {{"title"}, {"a"}});
        Thread t = inBackground(PrintMenuHandler.class, 9);
        JDialog d = null;
        // Polls up to 200 times at 50 ms, about 10 seconds, for a showing JDialog titled Page
        // Setup.
        for (int i = 0; i < 200 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Page Setup".equals(((JDialog) w).getTitle())) {
                    d = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(d != null, "the page setup dialog opens");
        // Copied into a final local so the lambda below can use it.
        JDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JRadioButton) FormatPartJobsTest.find(dialog, "landscape")).setSelected(true);
            ((javax.swing.JRadioButton) FormatPartJobsTest.find(dialog, "fit")).setSelected(true);
            ((javax.swing.JSpinner) FormatPartJobsTest.find(dialog, "wide")).setValue(2);
            ((javax.swing.JSpinner) FormatPartJobsTest.find(dialog, "topMargin")).setValue(1.5);
            ((javax.swing.JCheckBox) FormatPartJobsTest.find(dialog, "gridlines")).setSelected(true);
            ((javax.swing.JTextField) FormatPartJobsTest.find(dialog, "area")).setText("A1:A2");
            // OK writes every field set above into the sheet's print settings, and the area field
            // becomes the print area.
            FormatPartJobsTest.button(dialog, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        t.join(10000);
        emo.file.print.PrintSettings ps = s.getPrintSettings();
        assertTrue(ps.isLandscape());
        assertTrue(ps.getPaperWidth() > ps.getPaperHeight());
        assertTrue(ps.isFitEnabled());
        assertEquals(2, ps.getPagesWide());
        assertEquals(1.5, ps.getTopMargin());
        assertTrue(ps.isPrintGridlines());
        assertEquals("A1:A2", PrintRangeManager.getPrintAreaText(book(), s).replace("$", ""));
    }

    @Test
    void pageBreakIsInsertedAtTheActiveCellAndRemovedAgain() throws Exception {
        SheetModel s = table(new Object[][] {{"a"}});
        // The active cell is row 4, column 2, and action 105 is expected to place a row break at 4
        // and a column break at 2.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 4, 2));
        assertTrue(perform(SheetActions.class, 105, 0, 0, 0));
        assertEquals("[4]", java.util.Arrays.toString(PageBreakOverlay.getBreaks(s, 0)));
        assertEquals("[2]", java.util.Arrays.toString(PageBreakOverlay.getBreaks(s, 1)));
        // Running action 105 again on the same cell removes the breaks, leaving no row breaks.
        assertTrue(perform(SheetActions.class, 105, 0, 0, 0));
        assertEquals(0, PageBreakOverlay.getBreaks(s, 0).length);
    }

    @Test
    void printWritesThePagesToTheStandInPrintService() throws Exception {
        table(new Object[][] {{"printed"}});
        // The temporary file's path is put in the emo.print.file property, and the print job must
        // write something into it.
        java.io.File out = java.io.File.createTempFile("print", ".ps");
        out.deleteOnExit();
        System.setProperty("emo.print.file", out.getPath());
        try {
            // The job runs only when no default print service is found; the finally block clears
            // the property even when this assumption stops the test.
            Assumptions.assumeTrue(java.awt.print.PrinterJob.getPrinterJob().getPrintService() == null, "a real printer is present");
            assertTrue(perform(SheetActions.class, 124, 0, 0, 0));
        } finally {
            System.clearProperty("emo.print.file");
        }
        assertTrue(out.length() > 0);
    }
}
