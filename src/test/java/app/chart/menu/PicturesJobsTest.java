/*
 * Checks that a picture inserted through Picture From File... lands in cell (0, 0) as a
 * ChartValue, and that Float Objects Above Sheet, run with a range over that cell selected,
 * empties the cell and leaves at least one object with the view's shape mediator. Setup writes a
 * small PNG, answers every message box with button 0 and starts the program on the event thread.
 * Teardown disposes of every open dialog and then the frame, so windows left by a failing test do
 * not outlive it.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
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

/** Pictures on a sheet: Float Objects Above Sheet takes a picture from its cell, through the menus. */
@Timeout(60)
class PicturesJobsTest {

    private AppContext app;
    private File png;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Message boxes return button 0 at once instead of blocking the test; reset in close()
        // because the field is static.
        MessageBox.answerer = (key, args, buttons) -> 0;
        png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // One red pixel at (3, 3) keeps the image from being a single flat colour.
        img.setRGB(3, 3, 0xff0000);
        ImageIO.write(img, "png", png);
        // app is assigned inside the event-thread task; invokeAndWait makes it visible to the test
        // thread once this returns.
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Dialogs are disposed first, then the main frame, all on the event thread.
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    /** Insert, Picture From File...: the picture chosen in the file chooser. */
    private void insertPictureAtTheActiveCell() throws Exception {
        // No cell is selected first: the picture goes to the active cell of a fresh program, which
        // the test expects to be (0, 0).
        JDialog d = ProgramDriver.later(app, "Picture From File...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = chooser(d);
            chooser.setSelectedFiles(new File[] {png});
            chooser.approveSelection();
        });
        ProgramDriver.idle(app);
    }

    @Test
    void floatObjectsAboveSheetMovesThePictureOutOfItsCell() throws Exception {
        insertPictureAtTheActiveCell();
        SheetModel sheet = app.getActiveView().getWorkbook().getActiveSheet();
        assertTrue(sheet.getCellValue(0, 0) instanceof app.cell.ChartValue);
        // The selection (0, 0) to (1, 1) covers the picture's cell, so the float command has that
        // picture to act on.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectRange(new emo.doors.CellRange(0, 0, 1, 1)));
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        // The cell is left empty once the picture has been floated.
        assertNull(sheet.getCellValue(0, 0));
        emo.interfaces.graphics.ISolidObject[] objects = app.getActiveView().getShapeMediator().getObjects();
        assertNotNull(objects);
        // Only at least one object is required, not an exact count.
        assertTrue(objects.length >= 1);
    }

    /**
     * Same search as in the formula-bar test: first JFileChooser depth-first, or null when none is
     * found.
     */
    private static JFileChooser chooser(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            if (child instanceof java.awt.Container && chooser((java.awt.Container) child) != null) {
                return chooser((java.awt.Container) child);
            }
        }
        return null;
    }
}
