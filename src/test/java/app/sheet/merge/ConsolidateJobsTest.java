/*
 * Drives the Consolidate dialog end to end. It clicks the menu item, waits for the dialog window,
 * picks a function in its first combo box, adds each reference through the dialog's handler and
 * presses OK. It then checks the values written from the selected cell E1 down. Every message box
 * is answered with 0 and its key recorded in asked, so a test can assert that no message was
 * shown. The second call in the average test adds no references and relies on the dialog still
 * listing the two from the first call.
 */
package app.sheet.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.ebeans.EButton;
import emo.ebeans.ERange;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data, Consolidate... combines the listed ranges into the selection. */
@Timeout(60)
class ConsolidateJobsTest {

    private AppContext ctx;
    private final List<String> asked = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
        // Records each message key in asked and returns 0.
        MessageBox.answerer = (key, args, buttons) -> {
            asked.add(key);
            return 0;
        };
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (ctx != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Any Consolidate dialog left open by a failed test is closed before the main
                // frame.
                for (Window w : Window.getWindows()) {
                    if (w instanceof ConsolidateDialog) {
                        w.dispose();
                    }
                }
                ctx.getFrame().dispose();
            });
        }
    }

    private SheetTable book() {
        return (SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    /**
     * Gives the computed value for a formula and the stored value otherwise.
     */
    private Object shown(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    /**
     * Depth-first walk of the whole component tree; matches go into out in walk order, so index 0
     * is the first match met.
     */
    private static void collect(Container c, Class<?> type, List<Component> out) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                out.add(k);
            }
            if (k instanceof Container) {
                collect((Container) k, type, out);
            }
        }
    }

    private void clickMenu(String label) {
        // invokeLater rather than invokeAndWait, so the test thread does not wait on the click and
        // can go on to poll for the dialog.
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = ctx.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
        });
    }

    private ConsolidateDialog waitForDialog() throws Exception {
        // Polls up to 100 times, 50 ms apart, about 5 seconds, and returns null if no showing
        // dialog appears.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof ConsolidateDialog && w.isShowing()) {
                    return (ConsolidateDialog) w;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the dialog from the Data menu, lists the references, picks the function, presses OK. */
    private void consolidate(int function, String... refs) throws Exception {
        clickMenu("Consolidate...");
        ConsolidateDialog dialog = waitForDialog();
        assertNotNull(dialog, "the consolidate dialog opens");
        SwingUtilities.invokeAndWait(() -> {
            List<Component> ranges = new ArrayList<>();
            collect(dialog.getContentPane(), ERange.class, ranges);
            List<Component> combos = new ArrayList<>();
            collect(dialog.getContentPane(), javax.swing.JComboBox.class, combos);
            ((javax.swing.JComboBox<?>) combos.get(0)).setSelectedIndex(function);
            List<Component> buttons = new ArrayList<>();
            collect(dialog.getContentPane(), EButton.class, buttons);
            EButton add = null;
            for (Component b : buttons) {
                // String.valueOf turns a null label into text so startsWith cannot throw; if
                // several labels match, the last one found is used.
                if (String.valueOf(((EButton) b).getText()).startsWith("添加")) {
                    add = (EButton) b;
                }
            }
            ERange ref = (ERange) ranges.get(0);
            for (String r : refs) {
                ref.setText(r);
                // The handler is called directly with the Add button as the event source, once per
                // reference.
                dialog.actionPerformed(new java.awt.event.ActionEvent(add, 0, "add"));
            }
            dialog.actionPerformed(new java.awt.event.ActionEvent(dialog.ok, 0, "ok"));
        });
    }

    /**
     * A1=1, A2=2, C1=10, C2=20, with E1 as the only selected cell, so results land in E1 and E2.
     */
    private void data() throws Exception {
        type("1", 0, 0);
        type("2", 1, 0);
        type("10", 0, 2);
        type("20", 1, 2);
        SwingUtilities.invokeAndWait(() -> {
            ctx.getActiveView().selectCell(0, 0, 4);
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(0, 4, 0, 4));
            sheet().setSelectedRanges(v, false);
        });
    }

    @Test
    void averageAndTheReferencesKeptForTheNextTime() throws Exception {
        data();
        // Function index 2 yields the means (1+10)/2 = 5.5 and (2+20)/2 = 11; after A1 becomes 3,
        // index 0 with no new references sums the kept ones to 3+10 = 13.
        consolidate(2, "Sheet1!$A$1:$A$2", "Sheet1!$C$1:$C$2");
        assertEquals(5.5, ((Number) shown(0, 4)).doubleValue());
        assertEquals(11.0, ((Number) shown(1, 4)).doubleValue());
        // the dialog opens again with the two references of the sheet listed
        type("3", 0, 0);
        consolidate(0);
        assertEquals("[]", asked.toString());
        assertEquals(13.0, ((Number) shown(0, 4)).doubleValue());
    }

    @Test
    void sumOfTwoRangesGoesToTheSelection() throws Exception {
        data();
        // Index 0 sums 1+10 = 11 and 2+20 = 22.
        consolidate(0, "Sheet1!$A$1:$A$2", "Sheet1!$C$1:$C$2");
        assertEquals("[]", asked.toString());
        assertEquals(11.0, ((Number) shown(0, 4)).doubleValue());
        assertEquals(22.0, ((Number) shown(1, 4)).doubleValue());
    }
}
