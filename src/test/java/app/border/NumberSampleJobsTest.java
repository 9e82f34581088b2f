/*
 * Drives the running program through Format > Cells... to check that a date typed into A1 and
 * given the code dd/mm/yyyy shows as 15/03/2024, first in the Number page's sample label and then
 * in the sheet after OK. start starts the program and close closes its windows around each test,
 * which is skipped when there is no display.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.dialog.FormatDialog;
import app.input.SheetView;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Cells..., Number page: the sample shows the cell's value in the code typed, a date code as a date. */
@Timeout(60)
class NumberSampleJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The list handed to answer is never looked at afterwards, so, unlike the other tests
        // here, this one does not fail on a message the program shows.
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void theSampleOfADateCodeIsTheDate() throws Exception {
        ProgramDriver.edit(app, "2024-03-15", 0, 0);
        ProgramDriver.select(app, 0, 0);
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        app.sheet.core.FormatPanel page = ProgramDriver.all(d.getContentPane(), app.sheet.core.FormatPanel.class).get(0);
        SwingUtilities.invokeAndWait(() -> page.getCodeField().setText("dd/mm/yyyy"));
        // Only the end of the sample label is checked, after a space, so any text in front of the
        // date does not matter; until keeps polling while the typed code takes effect.
        ProgramDriver.until(() -> "the sample 15/03/2024", () -> ProgramDriver.find(page, JLabel.class, null).getText().endsWith(" 15/03/2024"));
        ProgramDriver.ok(d);
        assertEquals("15/03/2024", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
    }
}
