/*
 * Checks that a reference naming another sheet, added with the Add button, appears unchanged as
 * the first entry of the dialog's reference list. ProgramDriver.later opens the dialog from the
 * menu, and the lookup, click and check all run in one event-thread call.
 */
package app.sheet.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.ebeans.EList;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Consolidate...'s list of all references. */
@Timeout(60)
class ConsolidateListJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void theListShowsTheSheetOfTheReferenceAdded() throws Exception {
        // The second sheet's name is read from the book, so the test does not depend on how sheets
        // are named.
        String name = ProgramDriver.book(main).getSheetAt(1).getName();
        ConsolidateDialog d = ProgramDriver.later(main, "Consolidate...", ConsolidateDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText(name + "!$A$1:$B$2");
            ProgramDriver.button(d.getContentPane(), "添加(A)").doClick();
            assertEquals(name + "!$A$1:$B$2", ProgramDriver.find(d.getContentPane(), EList.class, null).getModel().getElementAt(0));
        });
    }
}
