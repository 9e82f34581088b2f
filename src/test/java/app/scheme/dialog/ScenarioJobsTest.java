/*
 * Drives the running application's scenario manager on a real display. It sets B1 to 5, opens the
 * manager through the menu and adds a scenario named High that sets B1 to 100. It checks that the
 * manager lists High while the sheet still holds 5. It then selects the scenario and presses the
 * button after which B1 is expected to hold 100, checking that the view asks for a repaint.
 * Component work runs on the event thread through invokeAndWait or invokeLater, while the test
 * thread polls for each dialog with waitFor.
 */
package app.scheme.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static emo.system.ProgramDriver.find;

import app.model.sheet.SheetModel;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Scenarios...: a scenario added in the manager (SchemeEditDialog) is listed, and Show puts its values in the sheet. */
@Timeout(60)
class ScenarioJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with 0 through this static hook, and close sets it back to
        // null so later tests do not inherit it.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            // main stays null when the assumption skips the test, since assumeFalse throws before
            // start is called.
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    private void later(String label) {
        ProgramDriver.later(main, label);
    }

    /**
     * Polls every 50 ms up to 100 times, about five seconds, for a showing window of the given
     * type and returns the first one found; a window that exists but is hidden does not count.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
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
    void addAScenarioAndShowIt() throws Exception {
        // A one-element array lets the lambda run on the event thread hand the sheet back to the
        // test thread.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            // Row 0, column 1 is B1; it starts at 5 so the test can tell that adding leaves it
            // alone and showing changes it.
            s[0].setCellValue(0, 1, 5.0);
        });
        later("Scenarios...");
        SchemeManagerDialog manager = waitFor(SchemeManagerDialog.class);
        // invokeLater rather than invokeAndWait, so the test thread goes on to waitFor the edit
        // dialog while the click is handled on the event thread.
        SwingUtilities.invokeLater(() -> button(manager, "\u6dfb\u52a0(A)...").doClick());
        SchemeEditDialog edit = waitFor(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = new ArrayList<ETextField>();
            // Fields are gathered depth first in component order; the test takes the first three
            // as the name, the changing cells and the values.
            collect(edit.getContentPane(), fields);
            fields.get(0).setText("High");
            fields.get(1).setText("B1");
            fields.get(2).setText("100");
            edit.ok.doClick();
        });
        // The same manager instance must be showing again after OK closes the edit dialog.
        assertEquals(manager, waitFor(SchemeManagerDialog.class), "the manager shows again");
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1, manager.getSchemeCount());
            assertEquals("High", manager.getListModel().get(0));
            assertEquals(5.0, ((Number) s[0].getCellValue(0, 1)).doubleValue(), "adding leaves the sheet as it is");
            manager.setSelectedIndex(0);
            // Pending dirty regions are painted first, so any dirty region found after the click
            // comes from showing the scenario.
            javax.swing.RepaintManager.currentManager(main.getActiveView()).paintDirtyRegions();
            button(manager, "\u663e\u793a(S)").doClick();
            assertFalse(javax.swing.RepaintManager.currentManager(main.getActiveView()).getDirtyRegion(main.getActiveView()).isEmpty(),
                    "the view paints the scenario's values");
        });
        SwingUtilities.invokeAndWait(() -> {
            // B1 is read in a separate event-thread task, queued after the one that pressed the
            // button.
            assertEquals(100.0, ((Number) s[0].getCellValue(0, 1)).doubleValue(), "showing the scenario puts its value in B1");
            button(manager, "\u5173\u95ed").doClick();
        });
    }

    /**
     * Recurses into every Container child, so fields nested in panels are found; an ETextField is
     * itself a Container, so it is added and then searched as well.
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

    /**
     * A missing button becomes an AssertionError naming its text, rather than a
     * NullPointerException at the click.
     */
    private static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }
}
