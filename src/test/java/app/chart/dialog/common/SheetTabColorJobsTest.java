/*
 * Sets a sheet's tab colour through the Sheet Properties dialog and checks both the sheet model
 * and the painted tab bar. The colour field is assigned directly rather than picked through a
 * chooser, and OK writes it to the sheet.
 */
package app.chart.dialog.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format, Sheet Properties...: the tab colour chosen shows on the sheet's tab. */
@Timeout(60)
class SheetTabColorJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            // app is null when the display assumption skipped the test, leaving nothing to close.
            ProgramDriver.closeAll();
        }
    }

    @Test
    void tabColourShowsUnderTheSheetName() throws Exception {
        SheetPropertiesDialog d = ProgramDriver.later(app, "Sheet Properties...", SheetPropertiesDialog.class);
        // the colour the Tab Color... chooser gives
        SwingUtilities.invokeAndWait(() -> d.tabColor = Color.RED);
        ProgramDriver.ok(d);
        assertEquals(Color.RED, ProgramDriver.sheet(app).getTabColor());
        // The tab bar is painted into an image so the test can read a single pixel.
        BufferedImage tabs = ProgramDriver.paint(app.getActiveView().getTabBar());
        // Samples one pixel near the bottom of the tab bar; the mask drops the alpha byte so only
        // the RGB is compared with pure red.
        assertEquals(0xff0000, tabs.getRGB(45, tabs.getHeight() - 2) & 0xffffff);
    }
}
