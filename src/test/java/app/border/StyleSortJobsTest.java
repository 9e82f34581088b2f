package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.dialog.FormatDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Style... on a plain cell opens with the built-in Normal style (常规) selected. */
@Timeout(60)
class StyleSortJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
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
    void styleDialogSelectsNormalOnAPlainCell() throws Exception {
        ProgramDriver.select(app, 2, 2);
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> list = ProgramDriver.all(d.getContentPane(), JList.class).stream()
                .filter(l -> "styles".equals(l.getName())).findFirst().get();
        Object[] picked = new Object[1];
        SwingUtilities.invokeAndWait(() -> picked[0] = list.getSelectedValue());
        SwingUtilities.invokeAndWait(d::dispose);
        assertEquals("常规", picked[0]);
        assertEquals(List.of(), warnings);
    }
}
