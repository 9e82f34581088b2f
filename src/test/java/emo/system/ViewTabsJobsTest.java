package emo.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The sheet tabs' and the View and Window menus' jobs: a deleted sheet's readers, the zoom. */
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

    /** View > Zoom... 200%: the text typed into a cell shows at the zoom, as the cells are painted. */
    @Test
    void typingAtTwoHundredPercentShowsTheTextZoomed() throws Exception {
        javax.swing.JDialog d = ProgramDriver.later(app, "Zoom...", javax.swing.JDialog.class);
        javax.swing.SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), javax.swing.JTextField.class, null).setText("200"));
        ProgramDriver.ok(d);
        ProgramDriver.keys(app, "7");
        java.awt.Component editor = (java.awt.Component) app.getActiveView().getEditingComponent();
        assertEquals(24f, editor.getFont().getSize2D(), 0.01f);
    }
}
