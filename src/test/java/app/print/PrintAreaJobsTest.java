package app.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.overlay.PrintRangeManager;
import emo.doors.CellRange;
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

/** Issue 25 item 7: File > Set Print Area takes the selected block; Undo puts the old area back. */
@Timeout(60)
class PrintAreaJobsTest {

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

    private String area() {
        return PrintRangeManager.getPrintAreaText(ProgramDriver.book(app), ProgramDriver.sheet(app));
    }

    @Test
    void setPrintAreaTakesTheSelectedBlockAndUndoes() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}, {1.0, 2.0, 3.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 1, 3, 2)));
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        assertTrue(area().replace("$", "").endsWith("B2:C4"), area());
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 1, 1)));
        ProgramDriver.menu(app, "Set Print Area");
        assertTrue(area().replace("$", "").endsWith("A1:B2"), area());
        ProgramDriver.menu(app, "Undo");
        assertTrue(area().replace("$", "").endsWith("B2:C4"), area());
        ProgramDriver.menu(app, "Undo");
        assertEquals("", area());
        assertEquals("[]", warnings.toString());
    }
}
