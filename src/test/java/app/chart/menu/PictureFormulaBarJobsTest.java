/*
 * Checks that a picture inserted into a cell through Picture From File... is stored as a
 * ChartValue and that the formula bar shows the picture file's name, both at once and after the
 * selection moves away and back. Setup writes a small PNG to a temporary file, answers every
 * message box with button 0 and starts the program. The chooser helper digs the JFileChooser out
 * of the dialog so the file can be picked and approved on the event thread.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Pictures put into a cell by Insert > Picture From File..., as the formula bar shows them. */
@Timeout(60)
class PictureFormulaBarJobsTest {

    private AppContext app;
    private File png;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails where there is no display, since the test opens real Swing
        // windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The answerer is static and shared, so close() resets it to null.
        MessageBox.answerer = (key, args, buttons) -> 0;
        png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        // A plain 40 by 30 image; only a readable PNG file is needed.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * Depth-first search that returns the first JFileChooser found, or null; a matching subtree is
     * searched twice, once to test and once to return.
     */
    private static JFileChooser chooser(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            if (child instanceof Container && chooser((Container) child) != null) {
                return chooser((Container) child);
            }
        }
        return null;
    }

    @Test
    void formulaBarShowsThePictureCellsNameNotTheObject() throws Exception {
        ProgramDriver.select(app, 2, 1);
        JDialog d = ProgramDriver.later(app, "Picture From File...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = chooser(d);
            chooser.setSelectedFiles(new File[] {png});
            // Swing components are touched only on the event thread; approving ends the chooser
            // with the PNG selected.
            chooser.approveSelection();
        });
        ProgramDriver.idle(app);
        assertTrue(ProgramDriver.sheet(app).getCellValue(2, 1) instanceof app.cell.ChartValue);
        assertEquals(png.getName(), app.formulaBar.getText(), "shown at once");
        // Moving to (0, 0) and back makes the formula bar be filled again from the picture cell,
        // not left over from the insertion.
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.select(app, 2, 1);
        // An empty invokeAndWait returns only after the events queued before it have run, so the
        // reselection's updates are done.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(png.getName(), app.formulaBar.getText());
    }
}
