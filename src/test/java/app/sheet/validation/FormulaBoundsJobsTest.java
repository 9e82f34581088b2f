/*
 * Checks that a whole-number rule whose bounds are formulas reads them from the current cell
 * values each time an entry is checked. C1 and C2 get 5 and 9, the rule =C1 to =C2 goes on A1, and
 * every alert is recorded in a list. An entry of 12 fails against 9. Once C2 is raised to 20, the
 * same 12 passes with no new alert.
 */
package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

/** A whole-number rule between two cells (Tools > Validation List, =C1 and =C2), checked against their values as the cell is typed. */
@Timeout(60)
class FormulaBoundsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    @Test
    void boundsReadFromCellsFollowTheirValues() throws Exception {
        // The rows of the array go down from row 0, column 2, so C1 holds 5 and C2 holds 9.
        ProgramDriver.edit(app, new String[][] {{"5"}, {"9"}}, 0, 2);
        ProgramDriver.select(app, 0, 0);
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            settings.typeCombo.setSelectedIndex(1);
            settings.compareCombo.setSelectedIndex(0);
            settings.getStartRange().setText("=C1");
            settings.getEndRange().setText("=C2");
        });
        List<String> alerts = new ArrayList<>();
        // From here each alert is added to the list and answered with 5, the answer the stop-alert
        // tests give.
        ProgramDriver.answer(alerts, 5);
        // The dialog's OK is pressed by its label from the test thread, and the next line waits
        // for it to close.
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        // An empty list means the bounds were taken without any message.
        assertEquals("[]", alerts.toString(), "the rule is taken");
        // 12 is above C2's 9, so this entry brings the single alert.
        ProgramDriver.edit(app, "12", 0, 0);
        assertEquals(1, alerts.size(), alerts.toString());
        // C2 becomes 20, so the bounds are now 5 to 20 and the 12 typed next passes without
        // another alert.
        ProgramDriver.edit(app, "20", 1, 2);
        ProgramDriver.edit(app, "12", 0, 0);
        assertEquals(1, alerts.size(), alerts.toString());
        assertEquals(12.0, ((Number) ProgramDriver.shown(app, 0, 0)).doubleValue());
    }
}
