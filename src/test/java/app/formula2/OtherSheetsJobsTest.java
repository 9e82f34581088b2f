/*
 * Checks that Window > Other Sheets... lists only the sheets that are not hidden. start makes
 * every message box answer 0 so nothing blocks, and close clears that answerer and shuts the
 * program through ProgramDriver.closeAll.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.ebeans.EList;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Window menu jobs: Other Sheets... (SheetOrderDialog) lists the sheets the tabs show. */
@Timeout(60)
class OtherSheetsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the test is skipped, not failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    @Test
    void otherSheetsLeavesAHiddenSheetOut() throws Exception {
        // Moves from the first sheet to the second, then hides the second, so the list should
        // leave it out.
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.menu(app, "Hide Sheet");
        // Opens the dialog through its menu label and returns it typed as SheetOrderDialog.
        SheetOrderDialog d = ProgramDriver.later(app, "Other Sheets...", SheetOrderDialog.class);
        List<String> listed = new ArrayList<>();
        // The list is read and the dialog cancelled in one event-thread task.
        SwingUtilities.invokeAndWait(() -> {
            EList list = ProgramDriver.find(d.getContentPane(), EList.class, null);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                listed.add(String.valueOf(list.getModel().getElementAt(i)));
            }
            d.cancel.doClick();
        });
        // Cancel must close the dialog.
        assertTrue(ProgramDriver.closed(d));
        // The exact names in order: the hidden second sheet is missing and the other two keep
        // their places.
        assertEquals("[Sheet1, Sheet3]", listed.toString());
    }
}
