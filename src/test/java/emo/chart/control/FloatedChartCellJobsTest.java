/*
 * Checks that Float Objects Above Sheet takes a chart out of its cell, both in the model and on
 * screen, and that Undo puts it back. The test builds a two-column table and a chart in A1, floats
 * it, and counts pixels of the chart frame's colour in the painted A1 area. framePixels resizes
 * and paints the active view before counting.
 */
package emo.chart.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.layout.ChartHolder;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A chart in a cell floated above the sheet by Format > Float Objects Above Sheet. */
@Timeout(60)
class FloatedChartCellJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with button 0 so none can block the test.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}}, 0, 0);
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 2, 1)));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** How many pixels of the chart frame's colour the view shows inside r. */
    private int framePixels(Rectangle r) throws Exception {
        SheetView view = app.getActiveView();
        // A fixed 800 by 600 size makes sure the view has an area to paint, including cell A1.
        SwingUtilities.invokeAndWait(() -> view.setSize(800, 600));
        BufferedImage img = ProgramDriver.paint(view);
        int n = 0;
        // The rectangle is clipped to the image, since getRGB throws for coordinates outside it.
        for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++) {
            for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++) {
                // Only exact matches with Color.GRAY are counted, the colour this test takes as
                // the chart frame's.
                n += img.getRGB(x, y) == Color.GRAY.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void floatObjectsAboveSheetTakesTheChartOutOfItsCell() throws Exception {
        // A1's bounds are read before the float, so they mark where the chart was drawn.
        Rectangle cell = app.getActiveView().getCellBounds(0, 0);
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        assertEquals(1, app.getActiveView().getShapeMediator().getObjects().length, "the chart on the drawing layer");
        assertNull(ProgramDriver.sheet(app).getCellObject(0, 0), "no chart left in the cell");
        // F6 is selected before painting, which takes the selection off A1.
        ProgramDriver.select(app, 5, 5);
        assertEquals(0, framePixels(cell), "the cell shows no chart");
        // Undo must bring the chart back into A1 and leave the drawing layer empty.
        ProgramDriver.menu(app, "Undo");
        assertTrue(ProgramDriver.sheet(app).getCellObject(0, 0) instanceof ChartHolder);
        assertEquals(0, app.getActiveView().getShapeMediator().getObjects().length);
    }
}
