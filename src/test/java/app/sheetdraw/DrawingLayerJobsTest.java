/*
 * Checks what the drawing layer paints: the sheet view is rendered into an image, and single
 * pixels are sampled at points taken from each object's view bounds. Shapes and text boxes come
 * from menu entries. The picture is made by PictureInserter from a generated red PNG. bounds uses
 * DrawingLayerPainter.viewBounds, so the sampled points match where the painter draws. bounds and
 * rgb are static so the other drawing-layer tests reuse them. Every message box is answered with
 * the first button, and that answerer is cleared before the program closes.
 */
package app.sheetdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.conditional.PictureInserter;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The objects of the drawing layer are painted on the sheet view (plain stand-in), from Main.start. */
@Timeout(60)
class DrawingLayerJobsTest {

    /**
     * The running program of the current test. view() casts its active view to SheetView.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Any message box is answered at once with the first button, so no modal prompt can stop a
        // test.
        MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so it is cleared here, or it would carry over into later tests.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    /** The object's bounds in the view, as the painter draws them (shared by the drawing-layer tests). */
    static Rectangle bounds(SheetView v, ISolidObject o) {
        // Passing the view's column X, row Y and zoom puts the rectangle in view pixels, the same
        // space the painted image uses.
        return DrawingLayerPainter.viewBounds(o, v.getColumnX(0, 0, true), v.getRowY(0, 0, true), v.getZoom());
    }

    /** The colour of the pixel, without alpha. */
    static int rgb(BufferedImage img, int x, int y) {
        // The mask drops the alpha byte. An opaque red 0xffff0000 becomes 0xff0000, so it compares
        // equal to colours masked the same way.
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test
    void shapeFromTheMenuIsOutlinedAtItsCellWithSelectionHandles() throws Exception {
        // The active cell is set first because the inserted shape is placed there, as the location
        // check shows.
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        // The program starts with an empty sheet, so index 0 is the shape just inserted.
        ISolidObject shape = view().getShapeMediator().getObjects()[0];
        Rectangle r = bounds(view(), shape);
        // placed at the active cell C4, in sheet units
        assertEquals(view().getCellBounds(3, 2).getLocation(), r.getLocation());
        BufferedImage img = ProgramDriver.paint(view());
        int line = DrawingLayerPainter.LINE.getRGB() & 0xffffff;
        // A point a quarter of the way along the top and bottom edges lies on the outline. The
        // centre does not have the outline colour, so the shape is outlined, not filled with it.
        assertEquals(line, rgb(img, r.x + r.width / 4, r.y));
        assertEquals(line, rgb(img, r.x + r.width / 4, r.y + r.height - 1));
        assertNotEquals(line, rgb(img, r.x + r.width / 2, r.y + r.height / 2));
        // a selection handle at the top-left corner: a white square framed dark
        assertEquals(DrawingLayerPainter.HANDLE_LINE.getRGB() & 0xffffff, rgb(img, r.x - 3, r.y - 3));
        assertEquals(0xffffff, rgb(img, r.x - 1, r.y - 1));
        // deselected: no handle any more
        SwingUtilities.invokeAndWait(() -> view().getShapeMediator().deSelectAll());
        // The same corner point is sampled again after repainting, to show the handle is gone.
        assertNotEquals(DrawingLayerPainter.HANDLE_LINE.getRGB() & 0xffffff, rgb(ProgramDriver.paint(view()), r.x - 3, r.y - 3));
        // undone: the shape is no longer painted
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        assertEquals(0, view().getShapeMediator().getObjects().length);
        // After undo the object list is empty, and the bottom edge no longer has the outline
        // colour.
        assertNotEquals(line, rgb(ProgramDriver.paint(view()), r.x + r.width / 4, r.y + r.height - 1));
    }

    @Test
    void textBoxFromTheMenuIsOutlinedAtItsBounds() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        ISolidObject box = view().getShapeMediator().getObjects()[0];
        Rectangle r = bounds(view(), box);
        // A zero-sized box would make the pixel samples meaningless. The message shows the bounds
        // if it fails.
        assertTrue(r.width > 0 && r.height > 0, "bounds " + r);
        BufferedImage img = ProgramDriver.paint(view());
        int line = DrawingLayerPainter.LINE.getRGB() & 0xffffff;
        assertEquals(line, rgb(img, r.x + r.width / 4, r.y));
        // r.x + r.width - 1 is the last column inside the box, sampled a quarter of the way down
        // the right edge.
        assertEquals(line, rgb(img, r.x + r.width - 1, r.y + r.height / 4));
    }

    @Test
    void floatingPictureIsDrawnFromItsImage() throws Exception {
        // A temporary file, removed when the JVM exits, holds the picture to insert.
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        // A 40 by 30 image filled with pure red, so the centre of the drawn picture can be checked
        // for exactly 0xff0000.
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ImageIO.write(red, "png", png);
        SwingUtilities.invokeAndWait(() -> PictureInserter.insertPictureAtCell(view(), png.getPath(), 3, 2, false));
        // The picture is held by the comment mediator, not the shape mediator. It must be its only
        // object.
        ISolidObject[] objects = view().getCommentMediator().getObjects();
        assertNotNull(objects);
        assertEquals(1, objects.length);
        Rectangle r = bounds(view(), objects[0]);
        assertEquals(view().getCellBounds(3, 2).getLocation(), r.getLocation());
        // The centre pixel must be pure red, which shows the picture is drawn from its image
        // content.
        assertEquals(0xff0000, rgb(ProgramDriver.paint(view()), r.x + r.width / 2, r.y + r.height / 2));
    }
}
