/*
 * Runs the random fill end to end: it starts the program, selects B2:C4, clicks the menu item with
 * id 35 and drives the RandomFillDialog that opens. open starts the program and sets the selection
 * on the event thread. It then queues the click with invokeLater, so the test thread stays free to
 * poll with waitForDialog. Tests type bounds into the text fields, which find collects in layout
 * order, and press OK. One test checks the six filled cells; the other checks that a bad bound
 * gives a message and leaves the sheet empty. tearDown disposes every window, so each test works
 * with a newly started program.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.*;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.system.Main;
import javax.swing.JMenu;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Fill with random numbers (SheetEditCommands 35): the dialog opens, takes the bounds, fills on OK. */
class RandomFillDialogTest {

    /**
     * Set inside open, since this class has no BeforeEach.
     */
    private AppContext app;

    @AfterEach
    void tearDown() throws Exception {
        // The second test installs an answerer, and this clears it.
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            // Disposes every window in the process, the main frame and any dialog alike.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private static RandomFillDialog waitForDialog() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so about five seconds. It returns null when no
        // dialog shows, and the caller then fails on assertNotNull.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof RandomFillDialog && w.isShowing()) {
                    return (RandomFillDialog) w;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> out) {
        // Depth-first in getComponents order, so the list follows the container tree and
        // fields.get(0) is the first text field in it.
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

    private static EMenuItem findItem(Container c, int id) {
        // A JMenu keeps its items in its popup, so getMenuComponents is needed there instead of
        // getComponents.
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component k : kids) {
            // Returns the first item with this id, found depth-first; null if none matches.
            if (k instanceof EMenuItem && ((EMenuItem) k).getId() == id) {
                return (EMenuItem) k;
            }
            if (k instanceof Container) {
                EMenuItem m = findItem((Container) k, id);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Starts the program, selects B2:C4 and opens the dialog through the menu item of command 35
     * (SheetEditCommands); returns the dialog once shown.
     */
    private RandomFillDialog open(Workbook[] bookOut) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            Workbook book = app.getDocumentManager().getActiveDocument().getWorkbook();
            bookOut[0] = book;
            Vector<CellRange> sel = new Vector<>();
            // Start row 1, start column 1, end row 3, end column 2: six cells in all.
            sel.add(new CellRange(1, 1, 3, 2)); // B2:C4
            book.setSelection(sel, true);
        });
        // This search comes after invokeAndWait has returned, so app is already set.
        EMenuItem item = findItem(app.getFrame().getJMenuBar(), 35);
        assertNotNull(item, "no menu item for command 35");
        // invokeLater returns at once, so the click cannot hold up the test thread while the
        // dialog is open.
        SwingUtilities.invokeLater(item::doClick);
        RandomFillDialog d = waitForDialog();
        assertNotNull(d, "the random fill dialog did not open");
        return d;
    }

    @Test
    void okFillsTheSelectionBetweenTheBounds() throws Exception {
        // Checked inside each test, because this class has no setup method.
        org.junit.jupiter.api.Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Workbook[] b = new Workbook[1];
        RandomFillDialog d = open(b);
        SwingUtilities.invokeAndWait(() -> {
            List<emo.ebeans.ETextField> fields = find(d.getContentPane(), emo.ebeans.ETextField.class, new ArrayList<>());
            // The first field is taken as the lower bound and the second as the upper bound.
            fields.get(0).setText("10");
            fields.get(1).setText("20");
            d.ok.doClick();
        });
        // An empty task waits until the events queued by OK have run before anything is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(d.isShowing());
        SheetModel sheet = b[0].getActiveSheet();
        // Rows 1 to 3 and columns 1 to 2 cover exactly B2:C4.
        for (int r = 1; r <= 3; r++) {
            for (int c = 1; c <= 2; c++) {
                Object v = sheet.getCellValue(r, c);
                assertTrue(v instanceof Number, "cell " + r + "," + c + " holds " + v);
                double x = ((Number) v).doubleValue();
                assertTrue(x >= 10 && x <= 20, "out of bounds: " + x);
                // shown in the number format the fill gives ("0.00_ "), its "_ " as a space
                String shown = SheetView.cellText(sheet, r, c);
                // Two digits, a point, two digits, then a space, for example "14.37 ". Every value
                // from 10 to 20, 20 included as "20.00 ", has two integer digits.
                assertTrue(shown.matches("\\d\\d\\.\\d\\d "), shown);
            }
        }
        // A1 lies outside the selection and must stay empty.
        assertNull(sheet.getCellValue(0, 0));
    }

    @Test
    void aBadBoundShowsAMessageAndKeepsTheDialogOpen() throws Exception {
        org.junit.jupiter.api.Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        List<String> keys = new ArrayList<>();
        // Records each key so the test can check that exactly one message was shown.
        MessageBox.answerer = (key, args, buttons) -> {
            keys.add(key);
            return 0;
        };
        Workbook[] b = new Workbook[1];
        RandomFillDialog d = open(b);
        SwingUtilities.invokeAndWait(() -> {
            List<emo.ebeans.ETextField> fields = find(d.getContentPane(), emo.ebeans.ETextField.class, new ArrayList<>());
            // Only the first bound is set, to text the dialog must reject.
            fields.get(0).setText("1,5");
            d.ok.doClick();
        });
        // Exactly one message, with this key.
        assertEquals(List.of("w10061"), keys);
        assertTrue(d.isShowing());
        SwingUtilities.invokeAndWait(d::cancel);
        // B2 is still empty, so nothing was filled.
        assertNull(b[0].getActiveSheet().getCellValue(1, 1));
    }
}
