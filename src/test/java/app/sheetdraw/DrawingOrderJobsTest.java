/*
 * Tests that the Format menu's z-order commands decide three things: which drawing object is
 * painted over the other, the order of object lines in a saved .eio file, and what Edit Undo
 * restores. It also tests that a text box made from the menu keeps its size and text in .xlsx.
 * Each test starts the whole program through ProgramDriver and acts through menu commands or calls
 * run on the Swing event thread with invokeAndWait. It then reads the object array from the
 * sheet's shape mediator, pixels from ProgramDriver.paint, or the saved file.
 */
package app.sheetdraw;

import static app.sheetdraw.DrawingLayerJobsTest.bounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order of a sheet's drawing objects (Format > Bring to Front, Send to Back, Bring Forward,
 * Send Backward: CellCommentMediator.changePosition) is the order they are painted and saved in;
 * a text box from the menu is saved in .xlsx with its size and text. From Main.start.
 */
@Timeout(60)
class DrawingOrderJobsTest {

    /**
     * JUnit gives each test a fresh empty directory here, so the files saved by one test never
     * meet another's.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the program cannot open its windows, so the test is skipped rather
        // than failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Every message box is answered with the first button at once, so no prompt can hold up a
        // test.
        MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static and shared by every test in the JVM, so it is cleared before the
        // program closes.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private IShapeMediator layer() {
        return view().getShapeMediator();
    }

    /**
     * The selection is set through the mediator on the event thread, so the menu commands that
     * follow act on this object.
     */
    private void select(ISolidObject o) throws Exception {
        SwingUtilities.invokeAndWait(() -> layer().synchronizeState(o));
    }

    /** The object types of the file's "O" lines, in file order. */
    private List<String> savedTypes(File file) throws Exception {
        // Sets the document's path so that the Save command writes to this file; a .eio name gives
        // the tab-separated lines read back below.
        SwingUtilities.invokeAndWait(() -> app.getDocumentManager().getActiveDocument().setFilePath(file.getPath()));
        assertTrue(ProgramDriver.menu(app, "Save"));
        // Only lines starting with O and a tab describe objects, and their second tab-separated
        // field is the object type, so the list mirrors the saved object order.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).stream().filter(l -> l.startsWith("O\t"))
                .map(l -> l.split("\t")[1]).collect(Collectors.toList());
    }

    @Test
    void sendToBackPutsTheTopObjectUnderTheOtherInPaintAndFileAndUndoes() throws Exception {
        // The shape and the text box are made from the menu at this cell; the shape, added first,
        // is object 0 and the box object 1.
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        ISolidObject shape = layer().getObjects()[0];
        // a text box (filled white) over the shape's outline
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        SwingUtilities.invokeAndWait(() -> layer().getView().processEscAction());
        ISolidObject box = layer().getObjects()[1];
        // The box is stretched from 10 above and left of the shape's origin to 60 past it. A shape
        // at (100, 50) gives a box from (90, 40) to (160, 110), so the shape's top edge near its
        // left corner lies inside the box.
        SwingUtilities.invokeAndWait(() -> box.setStartEnd(shape.getX() - 10, shape.getY() - 10,
                shape.getX() + 60, shape.getY() + 60));
        Rectangle s = bounds(view(), shape);
        // Only the RGB bits are compared, the alpha byte being masked off here and on every
        // sampled pixel.
        int line = DrawingLayerPainter.LINE.getRGB() & 0xffffff;
        // the shape's top edge, inside the box
        int x = s.x + 5;
        int y = s.y;
        // With the white box above the shape, the sampled point on the outline shows white.
        assertEquals(0xffffff, ProgramDriver.paint(view()).getRGB(x, y) & 0xffffff);
        List<String> before = savedTypes(dir.resolve("before.eio").toFile());
        // Before the change the box, added last, is the last object line, so the file order
        // follows the paint order.
        assertEquals(String.valueOf(box.getObjectType()), before.get(before.size() - 1));

        select(box);
        assertTrue(ProgramDriver.menu(app, "Send to Back"));
        // Send to Back moves the box to index 0 ahead of the shape; the object array runs from
        // back to front.
        assertEquals(Arrays.asList(box, shape), Arrays.asList(layer().getObjects()));
        // Now the shape is painted over the box, so its outline colour shows at the same point.
        assertEquals(line, ProgramDriver.paint(view()).getRGB(x, y) & 0xffffff);
        List<String> after = savedTypes(dir.resolve("after.eio").toFile());
        assertEquals(String.valueOf(box.getObjectType()), after.get(0));
        assertEquals(String.valueOf(shape.getObjectType()), after.get(1));

        // undone: the box is on top again
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        // A single undo restores both the array order and what is painted.
        assertEquals(Arrays.asList(shape, box), Arrays.asList(layer().getObjects()));
        assertEquals(0xffffff, ProgramDriver.paint(view()).getRGB(x, y) & 0xffffff);
    }

    @Test
    void bringForwardAndBackwardMoveOneLayerAndFrontTakesTheTop() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        // Three shapes at one cell give o[0] at the back and o[2] at the front.
        for (int i = 0; i < 3; i++) {
            assertTrue(ProgramDriver.menu(app, "Shape"));
        }
        ISolidObject[] o = layer().getObjects();
        select(o[0]);
        // Bring Forward swaps o[0] only with the object just above it: [o0, o1, o2] becomes [o1,
        // o0, o2].
        assertTrue(ProgramDriver.menu(app, "Bring Forward"));
        assertEquals(Arrays.asList(o[1], o[0], o[2]), Arrays.asList(layer().getObjects()));
        select(o[2]);
        // Send Backward swaps o[2] with the object just below it, o[0]: [o1, o0, o2] becomes [o1,
        // o2, o0]. Bring to Front then moves o[1] from index 0 to the end: [o2, o0, o1].
        assertTrue(ProgramDriver.menu(app, "Send Backward"));
        assertEquals(Arrays.asList(o[1], o[2], o[0]), Arrays.asList(layer().getObjects()));
        select(o[1]);
        assertTrue(ProgramDriver.menu(app, "Bring to Front"));
        assertEquals(Arrays.asList(o[2], o[0], o[1]), Arrays.asList(layer().getObjects()));
        // with nothing selected the order stays
        SwingUtilities.invokeAndWait(() -> layer().deSelectAll());
        // The command still succeeds as a menu action, so only the unchanged array shows it had
        // nothing to act on.
        assertTrue(ProgramDriver.menu(app, "Send to Back"));
        assertEquals(Arrays.asList(o[2], o[0], o[1]), Arrays.asList(layer().getObjects()));
    }

    @Test
    void textBoxFromTheMenuIsSavedInXlsxWithItsSizeAndText() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        // The new box is in text edit, so the typed keys go into it; the Esc action then leaves
        // the edit.
        ProgramDriver.keys(app, "Hi there");
        SwingUtilities.invokeAndWait(() -> layer().getView().processEscAction());
        ISolidObject box = layer().getObjects()[0];
        // The text is read from the box's own editor document, so the keys are known to have
        // reached the box before saving.
        assertTrue(((TextBoxData) box.getDataByPointer()).getEditor().getDocument().getText().contains("Hi there"));
        File file = dir.resolve("box.xlsx").toFile();
        SwingUtilities.invokeAndWait(() -> app.getDocumentManager().getActiveDocument().setFilePath(file.getPath()));
        assertTrue(ProgramDriver.menu(app, "Save"));
        try (ZipFile zip = new ZipFile(file)) {
            // The .xlsx is a zip archive; the drawing part that holds the box is read as UTF-8
            // text.
            String xml = new String(zip.getInputStream(zip.getEntry("xl/drawings/drawing1.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            // The box's width times 9525 must appear as a cx attribute, e.g. a width of 120 gives
            // cx="1143000"; the cast to long truncates the width before multiplying.
            long cx = (long) box.getConnectorBounds().getWidth() * 9525L;
            // A zero width would make cx="0", which this rules out before the attribute is
            // searched for.
            assertNotEquals(0, cx);
            assertTrue(xml.contains("cx=\"" + cx + "\""), xml);
            assertTrue(xml.contains("cy=\"" + (long) box.getConnectorBounds().getHeight() * 9525L + "\""), xml);
            assertTrue(xml.contains("<a:t>Hi there</a:t>"), xml);
        }
    }
}
