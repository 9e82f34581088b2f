package app.sheet.pivot.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > PivotTable Wizard... with two data fields: one row for each field under each item and subtotal. */
@Timeout(60)
class PivotDataFieldsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void wizardLaysOutARowFieldWithTwoDataFields() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Region", "Rep", "Sales"}, {"East", "Al", 10.0}, {"East", "Bo", 20.0},
                {"West", "Cy", 5.0}, {"East", "Al", 1.0}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        // Region to the rows, Sales and Rep to the data
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4}, new int[] {1, 4});
        Object[][] shown = {{"East", "Sales", 31.0}, {null, "Rep", 3L}, {"East \u6c47\u603b", "Sales", 31.0}, {"East \u6c47\u603b", "Rep", 3L},
            {"West", "Sales", 5.0}, {null, "Rep", 1L}};
        for (int r = 0; r < shown.length; r++) {
            for (int c = 0; c < 3; c++) {
                assertEquals(shown[r][c], ProgramDriver.shown(app, 3 + r, c), "row " + (4 + r) + ", column " + (c + 1));
            }
        }
    }
}
