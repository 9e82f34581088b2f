package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The arrow of a cell's in-cell list (Tools > Validation List, List): a click on it opens the list, a pick fills the cell. */
@Timeout(60)
class ListArrowJobsTest {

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
    void aClickOnTheListArrowOpensTheListAndAPickFillsTheCell() throws Exception {
        ProgramDriver.select(app, 1, 1);
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            settings.typeCombo.setSelectedIndex(3);
            settings.getStartRange().setText("red,green,blue");
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.clickArrow(app, 1, 1);
        JList list = ProgramDriver.openList();
        assertEquals(3, list.getModel().getSize());
        ProgramDriver.pick(list, 1);
        ProgramDriver.until(() -> "B2 " + ProgramDriver.shown(app, 1, 1), () -> "green".equals(ProgramDriver.shown(app, 1, 1)));
    }
}
