/*
 * Checks that Hide Gridlines acts on the shown sheet only, and that the Display dialog reads and
 * sets the same flag. It also checks that the cell editor keeps its place over the cell when
 * headers are hidden. Gridlines are judged by painting the view to an image and reading one pixel
 * on the line left of B5.
 */
package emo.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Hide Gridlines hides the shown sheet's gridlines, the ones View > Display... shows and sets. */
@Timeout(60)
class GridlinesJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The colour painted on the gridline left of B5 in the view. */
    private int gridPixel() throws Exception {
        // B5 is row 4, column 1. The pixel one to the left of its bounds, at half its height, lies
        // on the vertical gridline. The mask drops alpha so the value compares with 0xffffff for
        // white.
        BufferedImage img = ProgramDriver.paint(app.getActiveView());
        Rectangle b5 = app.getActiveView().getCellBounds(4, 1);
        return img.getRGB(b5.x - 1, b5.y + b5.height / 2) & 0xffffff;
    }

    @Test
    void hiddenGridlinesAreTheSheetsOwn() throws Exception {
        int grid = gridPixel();
        ProgramDriver.menu(app, "Hide Gridlines");
        // Hidden gridlines leave the white background at that pixel.
        assertEquals(0xffffff, gridPixel());
        ProgramDriver.menu(app, "Next Sheet");
        assertEquals(grid, gridPixel(), "the other sheet keeps its gridlines");
        ProgramDriver.menu(app, "Previous Sheet");
        ProgramDriver.later(app, "Display...");
        JDialog d = ProgramDriver.dialog();
        AbstractButton box = ProgramDriver.find(d.getContentPane(), AbstractButton.class, "Gridlines");
        // The box starts unticked, showing that Display reads the flag the menu set on this sheet.
        assertFalse(box.isSelected());
        SwingUtilities.invokeAndWait(box::doClick);
        ProgramDriver.ok(d);
        // Waiting for the dialog to close ensures the change has been applied before the view is
        // painted again.
        ProgramDriver.closed(d);
        assertEquals(grid, gridPixel(), "ticked in Display..., they show again");
    }

    /** View > Display... headers unticked while typing into D4: the editor stays over D4. */
    @Test
    void hidingTheHeadersWhileTypingKeepsTheEditorOverTheCell() throws Exception {
        // Typing into D4 leaves its editor open while the headers are hidden.
        ProgramDriver.select(app, 3, 3);
        ProgramDriver.keys(app, "abc");
        ProgramDriver.later(app, "Display...");
        JDialog d = ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(ProgramDriver.find(d.getContentPane(), AbstractButton.class, "Row and column headers")::doClick);
        ProgramDriver.ok(d);
        ProgramDriver.closed(d);
        Rectangle d4 = app.getActiveView().getCellBounds(3, 3);
        java.awt.Component editor = (java.awt.Component) app.getActiveView().getEditingComponent();
        // The editor is expected one pixel up and left of D4's new bounds, which shift once the
        // headers go.
        assertEquals(new java.awt.Point(d4.x - 1, d4.y - 1), editor.getLocation());
    }
}
