package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.ss.dialog.format.SpAutoFormatDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Issue 25 item 4: the borders and fills that Format > AutoFormat... gives a block are painted. */
@Timeout(60)
class AutoFormatPaintJobsTest {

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
    void autoFormatBordersAndFillsArePainted() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"a", "b", "c"}, {1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 3, 2)));
        SpAutoFormatDialog d = ProgramDriver.later(app, "AutoFormat...", SpAutoFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), JList.class).get(0).setSelectedIndex(3));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        // the fourth preset: a filled header row with lines above and below
        CellStyle top = ProgramDriver.sheet(app).getCellStyle(0, 1);
        assertNotNull(top.backgroundColor);
        assertTrue(top.hasBottom && top.bottomType >= 0 && top.bottomWidth > 0, "no line under the first row");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(10, 5, 10, 5)));
        SheetView view = app.getActiveView();
        Rectangle r = view.getCellBounds(0, 1);
        BufferedImage img = ProgramDriver.paint(view);
        assertEquals(top.backgroundColor.getRGB(), img.getRGB(r.x + 2, r.y + 2));
        Rectangle h = view.getCellBounds(0, 1);
        assertTrue(new Color(img.getRGB(h.x + 2, h.y + h.height - 1)).getRed() < 128, "line not drawn");
    }
}
