package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A row whose height was never set by hand grows with its text and shrinks back (RowHeightKit), from Main.start. */
@Timeout(60)
class RowHeightJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
        ProgramDriver.closeAll();
    }

    private int height(int row) throws Exception {
        int[] h = new int[1];
        SwingUtilities.invokeAndWait(() -> h[0] = ProgramDriver.sheet(app).getRowHeight(row));
        return h[0];
    }

    private void larger(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ProgramDriver.menu(app, "Larger Font");
        }
    }

    @Test
    void largerFontMakesTheRowTallerAndSmallerFontOrUndoPutsItBack() throws Exception {
        ProgramDriver.edit(app, "Big text", 1, 0);
        ProgramDriver.select(app, 1, 0);
        int before = height(1);
        larger(6);
        ProgramDriver.until(() -> "taller row 1", () -> height(1) > before + 6);
        assertEquals(before, height(2));
        for (int i = 0; i < 6; i++) {
            ProgramDriver.menu(app, "Smaller Font");
        }
        ProgramDriver.until(() -> "row 1 back to " + before + "", () -> height(1) == before);
        larger(6);
        ProgramDriver.until(() -> "taller row 1 again", () -> height(1) > before + 6);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "row 1 shorter after Undo", () -> height(1) < before + 6 + 4);
    }

    @Test
    void aRowHeightSetByHandKeepsItsHeight() throws Exception {
        ProgramDriver.edit(app, "Big text", 1, 0);
        ProgramDriver.select(app, 1, 0);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.sheet(app).setRowHeight(1, 20, true, 4));
        larger(6);
        assertEquals(20, height(1));
    }
}
