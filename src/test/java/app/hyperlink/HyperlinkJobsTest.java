/*
 * Inserts a hyperlink into C1 through the Insert menu dialog, then opens it and removes it through
 * menu items, checking the sheet's hyperlink at each step. start saves BrowserUtil.opener and
 * close puts it back, because the test replaces it with a recorder so that opening a link only
 * records its address. Message boxes answer 0, so none of them block.
 */
package app.hyperlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.ss.link.BrowserUtil;
import app.ss.util.hyperlink.HyperlinkDialog;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Hyperlink... (SheetActions 136), Open Hyperlink (134) and Remove Hyperlink (135) on the active cell. */
@Timeout(60)
class HyperlinkJobsTest {

    private AppContext main;
    /**
     * The opener in place before the test, restored in close.
     */
    private Consumer<String> browser;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        browser = BrowserUtil.opener;
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        // Restored even when the test fails.
        BrowserUtil.opener = browser;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    /** Runs a menu item from the event thread (ProgramDriver.menu waits on it, so cannot be called there). */
    private void menu(String label) {
        JMenuBar bar = main.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                JMenuItem item = m.getItem(j);
                if (item != null && label.equals(item.getText())) {
                    // EMenuItem entries are run through perform, others through doClick. Only
                    // direct items of each menu are searched.
                    if (item instanceof EMenuItem) {
                        ((EMenuItem) item).perform();
                    } else {
                        item.doClick();
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    void insertOpenAndRemoveAHyperlinkOfTheActiveCell() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            Vector<CellRange> sel = new Vector<CellRange>();
            // C1 is row 0, column 2. It becomes both the selection and the active cell.
            sel.add(new CellRange(0, 2, 0, 2));
            s[0].setSelection(sel);
            s[0].setActiveCell(0, 2);
        });
        // The dialog is then found by polling the open windows.
        ProgramDriver.later(main, "Hyperlink...");
        HyperlinkDialog d = null;
        // Up to 100 rounds, each sleeping 50 ms first. Each round keeps the last showing
        // HyperlinkDialog it sees.
        for (int i = 0; i < 100 && d == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof HyperlinkDialog && w.isShowing()) {
                    d = (HyperlinkDialog) w;
                }
            }
        }
        assertNotNull(d, "the hyperlink dialog opens");
        // A final copy that the lambda below can capture.
        HyperlinkDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = new ArrayList<ETextField>();
            collect(dialog.getContentPane(), fields);
            // The first text field holds the text to display and the second holds the address.
            fields.get(0).setText("Example");
            fields.get(1).setText("https://example.com/");
            dialog.ok.doClick();
        });
        // Waits for the events queued by OK to run.
        SwingUtilities.invokeAndWait(() -> { });
        List<String> opened = new ArrayList<String>();
        // All checks and both menu runs happen on the event thread, which menu needs.
        SwingUtilities.invokeAndWait(() -> {
            assertNotNull(s[0].getHyperlink(0, 2), "the cell has the link");
            assertEquals("https://example.com/", s[0].getHyperlink(0, 2).getAddress());
            // The display text becomes the cell's value.
            assertEquals("Example", s[0].getCellValue(0, 2));
            // From here on, opening a link only adds its address to opened.
            BrowserUtil.opener = opened::add;
            menu("Open Hyperlink");
            assertEquals(List.of("https://example.com/"), opened);
            // Opening the link marks it as visited.
            assertTrue(s[0].getHyperlink(0, 2).isVisited());
            menu("Remove Hyperlink");
            assertNull(s[0].getHyperlink(0, 2), "the link is removed");
        });
    }

    /**
     * Depth-first over the container tree, so fields come in layout order.
     */
    private static void collect(Container c, List<ETextField> found) {
        for (Component k : c.getComponents()) {
            if (k instanceof ETextField) {
                found.add((ETextField) k);
            }
            if (k instanceof Container) {
                collect((Container) k, found);
            }
        }
    }
}
