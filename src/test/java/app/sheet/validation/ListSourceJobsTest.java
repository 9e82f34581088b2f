/*
 * Checks a list rule that takes its items from cells. E1:E3 are filled with red, green and blue,
 * and the rule =$E$1:$E$3 is set on A1 through the dialog. Alerts are then recorded while three
 * entries are typed. green passes in A1. pink passes in A2, which has no rule. pink is refused in
 * A1, so A1 keeps green.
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

/** A list rule whose source is a range of cells (Tools > Validation List, List, =$E$1:$E$3), checked as the cell is typed. */
@Timeout(60)
class ListSourceJobsTest {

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
    void listFromACellRangeTakesItsValuesAndRefusesOthers() throws Exception {
        // The rows go down from row 0, column 4, so E1:E3 hold red, green and blue.
        ProgramDriver.edit(app, new String[][] {{"red"}, {"green"}, {"blue"}}, 0, 4);
        ProgramDriver.select(app, 0, 0);
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            // Index 3 of the type combo is the list type, and its source goes in the start field.
            settings.typeCombo.setSelectedIndex(3);
            settings.getStartRange().setText("=$E$1:$E$3");
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        List<String> alerts = new ArrayList<>();
        // Every alert from here is added to the list and answered 5.
        ProgramDriver.answer(alerts, 5);
        ProgramDriver.edit(app, "green", 0, 0);
        assertEquals("green", ProgramDriver.shown(app, 0, 0));
        // A2 lies outside the rule, so this pink brings no alert; the single alert counted below
        // comes from the pink in A1.
        ProgramDriver.edit(app, "pink", 1, 0);
        ProgramDriver.edit(app, "pink", 0, 0);
        assertEquals(1, alerts.size(), alerts.toString());
        // The refused pink leaves A1 at green.
        assertEquals("green", ProgramDriver.shown(app, 0, 0));
    }
}
