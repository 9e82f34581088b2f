/*
 * Round-trips drawing objects through File > Save and opening. Each test builds objects through
 * menus or helper calls, and save sets the document's path and runs the Save entry. open then
 * loads the file as a new document. The objects are compared sheet by sheet, in index order, by
 * model bounds, shape or object type and data class, read through SheetDrawingLayers.objectsOf.
 * One test looks inside the zip written for a .xlsx name. Another checks that a reopened shape is
 * painted straight away.
 */
package app.sheetdraw;

import static app.sheetdraw.DrawingLayerSheetsJobsTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cell.ChartValue;
import app.conditional.PictureInserter;
import app.input.SheetView;
import app.model.sheet.Workbook;
import app.persist.BookFile;
import app.ss.util.barcode.ObjectData;
import emo.doors.DocumentModel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The drawing objects of each sheet (shapes, text boxes with their text, pictures, barcodes,
 * organization charts) are saved in the program's own format (File > Save) and come back on
 * their sheets, in their order, when the file is opened. From Main.start, through the menus.
 */
@Timeout(60)
class DrawingLayerSaveJobsTest {

    /**
     * JUnit gives each test a fresh temporary directory, so the saved files of different tests
     * never clash.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Save and open may raise message boxes; the first button is chosen so they never block.
        MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private void showSheet(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> view().getTabBar().selectSheet(index));
    }

    /**
     * Model coordinates are used rather than view pixels, so objects from the original and the
     * reopened book compare the same whatever view shows them.
     */
    private static Rectangle bounds(ISolidObject o) {
        return new Rectangle(o.getX(), o.getY(), o.getWidth(), o.getHeight());
    }

    /** File > Save of the active document to the file (it has that path); gives its workbook. */
    private Workbook save(File file) throws Exception {
        DocumentModel doc = app.getDocumentManager().getActiveDocument();
        // The path is set on the event thread before Save, so the Save entry writes to this file,
        // as the isFile check confirms.
        SwingUtilities.invokeAndWait(() -> doc.setFilePath(file.getPath()));
        assertTrue(ProgramDriver.menu(app, "Save"));
        assertTrue(file.isFile());
        // The saved workbook is returned so tests can show the opened one is a different object.
        return doc.getWorkbook();
    }

    /** Opens the file as a new document (BookFile.openFile, as File > Open does); gives its workbook. */
    private Workbook open(File file) throws Exception {
        // A null document fails here, not later as a NullPointerException on getWorkbook.
        DocumentModel back = ProgramDriver.open(app, file);
        assertNotNull(back);
        return back.getWorkbook();
    }

    @Test
    void shapesAndATextBoxComeBackOnTheirSheetsAfterSaveAndOpen() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        ProgramDriver.keys(app, "Hi there");
        // Esc ends the text box edit, so "Hi there" is in the box's document before saving.
        SwingUtilities.invokeAndWait(() -> view().getShapeMediator().getView().processEscAction());
        // Captured now because view() refers to the second sheet after the tab switch.
        List<ISolidObject> sheet1 = Arrays.asList(view().getShapeMediator().getObjects());
        assertEquals(2, sheet1.size());
        // The second sheet gets one shape at another cell; the third sheet is left empty, which
        // the check on index 2 relies on.
        showSheet(1);
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(1, 6, 4));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        ISolidObject shape2 = view().getShapeMediator().getObjects()[0];
        // The .eio name gives the plain-text format checked in the next test. The same helper
        // writes a zip for a .xlsx name.
        File file = dir.resolve("drawing.eio").toFile();
        Workbook saved = save(file);

        Workbook book = open(file);
        // A different workbook object proves the objects were read from the file, not taken from
        // the open book.
        assertNotSame(saved, book);
        ISolidObject[] back1 = SheetDrawingLayers.objectsOf(book.getSheetAt(0));
        assertEquals(2, back1.length);
        assertEquals(bounds(sheet1.get(0)), bounds(back1[0]));
        assertEquals(sheet1.get(0).getShapeType(), back1[0].getShapeType());
        assertEquals(bounds(sheet1.get(1)), bounds(back1[1]));
        // The text box comes back with object type 15 and the text typed into it.
        assertEquals(15, back1[1].getObjectType());
        assertEquals("Hi there", text(back1[1]));
        // The second sheet is compared as a list of bounds, so both the count (one) and the
        // position are checked.
        assertEquals(Arrays.asList(bounds(shape2)),
                Arrays.stream(SheetDrawingLayers.objectsOf(book.getSheetAt(1))).map(o -> bounds(o)).collect(Collectors.toList()));
        assertEquals(0, SheetDrawingLayers.objectsOf(book.getSheetAt(2)).length);

        // a view of the opened workbook (as CommandHandler makes one) shows and edits them: the
        // layer each sheet makes when shown holds its objects
        SwingUtilities.invokeAndWait(() -> {
            // A new view is built on the opened workbook on the event thread. Its layers must hold
            // the very objects objectsOf returned.
            SheetView v = new SheetView(book, 0, 0, app);
            assertEquals(Arrays.asList(back1), Arrays.asList(v.getShapeMediator().getObjects()));
            // Switching tabs in that view must show the workbook's second sheet and that sheet's
            // single shape.
            v.getTabBar().selectSheet(1);
            assertSame(book.getSheetAt(1), v.getSheet());
            assertEquals(1, v.getShapeMediator().getObjects().length);
            assertEquals(bounds(shape2), bounds(v.getShapeMediator().getObjects()[0]));
        });
    }

    @Test
    void pictureBarcodeAndOrganizationChartKeepTheirContentAndOrder() throws Exception {
        File png = dir.resolve("red.png").toFile();
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ImageIO.write(red, "png", png);
        SwingUtilities.invokeAndWait(() -> PictureInserter.insertPictureAtCell(view(), png.getPath(), 3, 2, false));
        // The barcode is given 0 and "CODE-42". After opening, its ObjectData must report kind 0
        // and text "CODE-42".
        SwingUtilities.invokeAndWait(() -> view().getShapeMediator().insertBarCode(new Vector<Object>(Arrays.asList(0, "CODE-42"))));
        assertTrue(ProgramDriver.menu(app, "Organization Chart"));
        ISolidObject[] objects = view().getShapeMediator().getObjects();
        assertEquals(3, objects.length);
        // back to front: the picture, the barcode, the chart
        ISolidObject[] order = objects;
        File file = dir.resolve("objects.eio").toFile();
        save(file);
        // The saved file is read as UTF-8 lines. At least one line must begin with "O" and a tab.
        assertTrue(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).stream().anyMatch(l -> l.startsWith("O\t")));

        ISolidObject[] back = SheetDrawingLayers.objectsOf(open(file).getSheetAt(0));
        assertEquals(3, back.length);
        // Objects are compared pairwise by index, so the back-to-front order must survive, not
        // only the set of objects.
        for (int i = 0; i < 3; i++) {
            assertEquals(bounds(order[i]), bounds(back[i]));
            assertEquals(order[i].getObjectType(), back[i].getObjectType());
            // Data is compared by class only, with null where an object has none. The contents are
            // checked after the loop.
            assertEquals(order[i].getDataByPointer() == null ? null : order[i].getDataByPointer().getClass(),
                    back[i].getDataByPointer() == null ? null : back[i].getDataByPointer().getClass());
        }
        // The picture is the object whose data is a ChartValue; it must keep the path it was
        // inserted from.
        ChartValue picture = (ChartValue) Arrays.stream(back).filter(o -> o.getDataByPointer() instanceof ChartValue)
                .findFirst().get().getDataByPointer();
        assertEquals(png.getPath(), picture.getSource());
        ObjectData code = (ObjectData) Arrays.stream(back).filter(o -> o.getDataByPointer() instanceof ObjectData)
                .findFirst().get().getDataByPointer();
        assertEquals("CODE-42", code.getText());
        assertEquals(0, code.getKind());
        // The organization chart is found by its object type 21.
        assertTrue(Arrays.stream(back).anyMatch(o -> o.getObjectType() == 21));
    }

    @Test
    void anXlsxFileHoldsTheSheetsDrawingObjectsInItsDrawingPart() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        ISolidObject shape = view().getShapeMediator().getObjects()[0];
        File file = dir.resolve("drawing.xlsx").toFile();
        save(file);
        // try-with-resources closes the zip even when an assertion inside fails.
        try (ZipFile zip = new ZipFile(file)) {
            // Only one sheet has objects, so there is a first drawing part but no second.
            assertNotNull(zip.getEntry("xl/drawings/drawing1.xml"));
            assertNull(zip.getEntry("xl/drawings/drawing2.xml"));
            String xml = new String(zip.getInputStream(zip.getEntry("xl/drawings/drawing1.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            // The shape's x and width, multiplied by 9525 as long values, must appear as attribute
            // values. For example, x 100 gives x="952500".
            assertTrue(xml.contains("x=\"" + shape.getX() * 9525L + "\""), xml);
            assertTrue(xml.contains("cx=\"" + shape.getWidth() * 9525L + "\""), xml);
        }
    }

    /** File > Open... of a file with a shape: the window shows it at once (no click first). */
    @Test
    void theShapeOfAnOpenedFileIsPaintedAtOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        // The view bounds are taken before saving; the reopened document's view is expected to
        // place the shape at the same pixels.
        Rectangle r = DrawingLayerJobsTest.bounds(view(), view().getShapeMediator().getObjects()[0]);
        save(dir.resolve("shown.eio").toFile());
        // Opening makes the new document active, and nothing clicks or selects before it is
        // painted.
        open(dir.resolve("shown.eio").toFile());
        assertEquals(DrawingLayerPainter.LINE.getRGB() & 0xffffff, DrawingLayerJobsTest.rgb(ProgramDriver.paint(app.getActiveView()), r.x + r.width / 4, r.y));
    }
}
