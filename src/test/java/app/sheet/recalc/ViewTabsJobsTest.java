package app.sheet.recalc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The sheet tabs' and the View and Window menus' jobs on sheets that formulas read. */
@Timeout(60)
class ViewTabsJobsTest {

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

    /** Edit > Delete Sheet: a formula on another sheet reading the deleted one shows #REF! at once. */
    @Test
    void formulasReadingADeletedSheetShowRef() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}}, 0, 0);
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.edit(app, new String[][] {{"=Sheet1!A1*2"}, {"=SUM(Sheet1!A1:A2)"}}, 0, 0);
        assertEquals(30.0, ProgramDriver.shown(app, 1, 0));
        ProgramDriver.menu(app, "Previous Sheet");
        ProgramDriver.menu(app, "Delete Sheet");
        ProgramDriver.until(() -> "#REF! in Sheet2 A1, A2: " + ProgramDriver.shown(app, 0, 0) + ", " + ProgramDriver.shown(app, 1, 0),
                () -> "Sheet2".equals(ProgramDriver.sheet(app).getName()) && "#REF!".equals(String.valueOf(ProgramDriver.shown(app, 0, 0)))
                        && "#REF!".equals(String.valueOf(ProgramDriver.shown(app, 1, 0))));
    }
}
