/*
 * Exercises the naming commands by calling SheetActions.perform with command ids instead of going
 * through menus, and reads the result from the workbook's PrintRangeManager or from cell values.
 * Setup starts Main on the event dispatch thread with message boxes answered 0, and teardown
 * disposes its frame. The open helper fires a command and polls for the dialog it shows. select
 * sets the active sheet's selection, and find searches a container's component tree for a type or
 * a button label. Sheet data is written directly on SheetModel inside invokeAndWait so it runs on
 * the event dispatch thread.
 */
package app.cellnames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.SheetActions;
import app.model.sheet.SheetModel;
import app.overlay.PrintRangeManager;
import emo.doors.CellRange;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Define Name (SheetActions 107), Paste Name (108) and Name Range (109) on the open workbook. */
@Timeout(60)
class NamesJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        // The field is assigned inside the lambda, and invokeAndWait returns only after it has
        // run, so main is set for the test thread.
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    /**
     * Posts perform with invokeLater so a modal dialog cannot block the test thread, then checks
     * every window each 50 ms, up to 100 times (about 5 seconds), returning the first showing
     * window of the type or failing with an AssertionError.
     */
    private <T extends Window> T open(int id, int option, Class<T> type) throws Exception {
        SwingUtilities.invokeLater(() -> {
            SheetActions h = new SheetActions();
            h.setMainControl(main);
            h.perform(id, 0, null, option, 0);
        });
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    @Test
    void defineNameAddsTheNameToTheWorkbook() throws Exception {
        // A one-element array lets the lambda hand the sheet back, since captured locals must be
        // effectively final.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            // B2 = 10 and B3 = 20, the cells the name Sales refers to.
            s[0].setCellValue(1, 1, 10.0);
            s[0].setCellValue(2, 1, 20.0);
        });
        DefineNameDialog d = open(107, 0, DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            find(d.getContentPane(), ETextField.class, null).setText("Sales");
            find(d.getContentPane(), ERange.class, null).setText("=Sheet1!$B$2:$B$3");
            // The OK button is matched by its exact label and clicked in the same event task that
            // filled the fields.
            find(d.getContentPane(), AbstractButton.class, "\u786e\u5b9a").doClick();
        });
        // An empty invokeAndWait lets events queued by the click run before the names are checked.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            PrintRangeManager names = PrintRangeManager.forContext(main.getActiveView().getWorkbook());
            assertNotNull(names);
            assertTrue(names.hasNames());
            app.doors.obj.DocObject sales = names.findName(s[0], "Sales");
            assertNotNull(sales, "the name is kept");
        });
    }

    /**
     * Replaces the active sheet's selection with one range; it does no thread switch, so callers
     * invoke it from inside invokeAndWait.
     */
    private void select(int row, int col, int endRow, int endCol) {
        Vector<CellRange> sel = new Vector<CellRange>();
        sel.add(new CellRange(row, col, endRow, endCol));
        main.getActiveView().getWorkbook().getActiveSheet().setSelection(sel);
    }

    @Test
    void createNamesFromTheTopRowLabels() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            s[0].setCellValue(0, 1, "Qty");
            s[0].setCellValue(1, 1, 1.0);
            s[0].setCellValue(2, 1, 2.0);
            // B1:B3, with the label Qty on top of the values 1 and 2.
            select(0, 1, 2, 1);
        });
        NameRangeDialog d = open(109, 0, NameRangeDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Ticks the option by its label, then clicks the dialog's ok field directly.
            find(d.getContentPane(), AbstractButton.class, "\u9996\u884c(T)").setSelected(true);
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            PrintRangeManager names = PrintRangeManager.forContext(main.getActiveView().getWorkbook());
            assertNotNull(names);
            assertNotNull(names.findName(s[0], "Qty"), "the label names the cells below it");
        });
    }

    @Test
    void pasteListWritesTheNamesIntoTheSheet() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            // Defines the name without a dialog; the call reports success as true, which is
            // asserted.
            assertTrue(PrintRangeManager.defineNameWithUndo(main.getActiveView().getWorkbook(), "Sales", "=$B$2:$B$3"));
            // D1 is selected, so the list is written from there.
            select(0, 3, 0, 3);
        });
        PasteNameDialog d = open(108, 0, PasteNameDialog.class);
        SwingUtilities.invokeAndWait(() -> find(d.getContentPane(), AbstractButton.class, "\u7c98\u8d34\u6e05\u5355(L)").doClick());
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            // The name goes into D1 (0, 3) and its reference into E1 (0, 4).
            assertEquals("Sales", String.valueOf(s[0].getCellValue(0, 3)));
            assertEquals("=$B$2:$B$3", String.valueOf(s[0].getCellValue(0, 4)), "its reference beside it");
        });
    }

    @Test
    void f3OpensThePasteNameDialogOnceANameIsDefined() throws Exception {
        SwingUtilities.invokeAndWait(() -> assertTrue(PrintRangeManager.defineNameWithUndo(
                main.getActiveView().getWorkbook(), "Sales", "=$B$2:$B$3")));
        // The F3 press is handed straight to each key listener of the view rather than posted to
        // the event queue; invokeLater keeps a dialog opened by a listener from blocking the test
        // thread.
        SwingUtilities.invokeLater(() -> {
            java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(main.getActiveView(), java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_F3, java.awt.event.KeyEvent.CHAR_UNDEFINED);
            for (java.awt.event.KeyListener l : main.getActiveView().getKeyListeners()) {
                l.keyPressed(e);
            }
        });
        // window waits for the dialog to appear, which is the whole check, and then it is
        // disposed.
        PasteNameDialog d = emo.system.ProgramDriver.window(PasteNameDialog.class);
        SwingUtilities.invokeAndWait(d::dispose);
    }

    /**
     * Depth-first search: with text null the first component of the type wins; otherwise only an
     * AbstractButton whose text equals text matches; null if nothing matches.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))) {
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
}
