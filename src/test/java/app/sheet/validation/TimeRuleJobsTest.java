/*
 * Checks a time rule through the dialog: A1 takes times greater than 13:00. Alerts are recorded
 * and answered 5 while 12:00 and then 14:00 are typed. Only the first brings an alert. A1 ends
 * holding 14:00 as a fraction of a day.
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

/** A time rule (Tools > Validation List, Time, greater than 13:00), checked as the cell is typed. */
@Timeout(60)
class TimeRuleJobsTest {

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
    void timeRuleTakesLaterTimesAndRefusesEarlierOnes() throws Exception {
        ProgramDriver.select(app, 0, 0);
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            // Index 5 of the type combo is time and index 4 of the compare combo is greater than,
            // which needs only the start field.
            settings.typeCombo.setSelectedIndex(5);
            settings.compareCombo.setSelectedIndex(4);
            settings.getStartRange().setText("13:00");
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        List<String> alerts = new ArrayList<>();
        ProgramDriver.answer(alerts, 5);
        // 12:00 is before 13:00, so it brings the one alert.
        ProgramDriver.edit(app, "12:00", 0, 0);
        assertEquals(1, alerts.size(), alerts.toString());
        // 14:00 passes, so the count stays at 1.
        ProgramDriver.edit(app, "14:00", 0, 0);
        assertEquals(1, alerts.size(), alerts.toString());
        // A time is held as a fraction of a day: 14:00 is 14 / 24, about 0.5833, and the compare
        // allows a tolerance of 1e-9.
        assertEquals(14 / 24.0, ((Number) ProgramDriver.shown(app, 0, 0)).doubleValue(), 1e-9);
    }
}
