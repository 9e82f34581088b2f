/*
 * Checks that drawing objects belong to their own sheet's object layer. Showing a sheet switches
 * the view's shape mediator to that sheet's layer, and the sheet left keeps its objects. It also
 * covers a text box taking typed keys and its edit ending on Esc, a grid click or a sheet switch.
 * The organization chart's size and centring, and moving a sheet to a new book, are checked as
 * well. Input is driven with ProgramDriver keys, presses, menu entries and mouse events sent on
 * the event thread. Results are checked in the models and by pixels sampled with the shared bounds
 * and rgb helpers.
 */
package app.sheetdraw;

import static app.sheetdraw.DrawingLayerJobsTest.bounds;
import static app.sheetdraw.DrawingLayerJobsTest.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cell.comment.ClipPasteHelper;
import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.ss.util.EmbedSSUtil;
import app.util.Units;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each sheet keeps its own drawing objects, also moved to a new book; the organization chart gets its size; a text box
 * takes the text typed into it. From Main.start, through the menus and the view's keys.
 */
@Timeout(60)
class DrawingLayerSheetsJobsTest {

    /**
     * The running program of the current test, reached through view() and the ProgramDriver calls.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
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

    /**
     * The outline colour is masked to RGB once, to compare with the samples from rgb.
     */
    private static final int LINE = DrawingLayerPainter.LINE.getRGB() & 0xffffff;

    private void showSheet(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> view().getTabBar().selectSheet(index));
    }

    /** The text of the text box (shared by the drawing-layer tests). */
    static String text(ISolidObject box) {
        // The text box data's editor document text, trimmed of surrounding whitespace: "a\n" would
        // give "a". The cast fails for an object whose data is not TextBoxData. It is also used
        // for the comment object of the last test.
        return ((TextBoxData) box.getDataByPointer()).getEditor().getDocument().getText().trim();
    }

    @Test
    void shapeStaysOnTheSheetItWasInsertedOn() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        SheetModel sheet1 = view().getSheet();
        ISolidObject shape = view().getShapeMediator().getObjects()[0];
        // Taken on the first sheet and reused on the second, to show the same pixels carry no
        // outline there.
        Rectangle r = bounds(view(), shape);
        assertEquals(LINE, rgb(ProgramDriver.paint(view()), r.x + r.width / 4, r.y));

        showSheet(1);
        SheetModel sheet2 = view().getSheet();
        assertNotSame(sheet1, sheet2);
        // asked on the event thread, which may be painting the sheet shown (and making its layer)
        IShapeMediator[] shown = new IShapeMediator[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = view().getShapeMediator());
        IShapeMediator layer2 = shown[0];
        assertEquals(0, layer2.getObjects().length);
        // The layer's model points to the second sheet, and that sheet's object layer points back
        // to the same mediator, so the link holds both ways.
        assertSame(sheet2, ((ClipPasteHelper) layer2.getModel()).getSheet());
        assertSame(layer2, sheet2.getObjectLayer().getMediator());
        assertNotEquals(LINE, rgb(ProgramDriver.paint(view()), r.x + r.width / 4, r.y));
        // the sheet left keeps its object, in the model of its own sheet
        IShapeMediator layer1 = sheet1.getObjectLayer().getMediator();
        assertEquals(Arrays.asList(shape), Arrays.asList(layer1.getObjects()));
        assertSame(sheet1, ((ClipPasteHelper) layer1.getModel()).getSheet());

        showSheet(0);
        // Going back must give the same mediator instance, not a new empty layer.
        assertSame(layer1, view().getShapeMediator());
        assertEquals(LINE, rgb(ProgramDriver.paint(view()), r.x + r.width / 4, r.y));
    }

    @Test
    void organizationChartIsSizedAndCentredInTheGrid() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Organization Chart"));
        ISolidObject chart = view().getShapeMediator().getObjects()[0];
        // 11.69 by 5.85 cm, as CellCommentMediator.addOrganization sizes it
        assertEquals((int) (float) (11.69 * Units.dpi / 2.54), chart.getWidth());
        assertEquals((int) (float) (5.85 * Units.dpi / 2.54), chart.getHeight());
        assertEquals(21, chart.getObjectType());
        Rectangle r = bounds(view(), chart);
        SheetView v = view();
        // The grid area lies right of the row header and below the column header. It is as wide as
        // view 0 and as tall as the view minus the tab bar and header.
        Rectangle grid = new Rectangle(v.getHeaderWidth(), v.getHeaderHeight(), v.getViewWidth(0),
                v.getHeight() - v.getTabBar().getHeight() - v.getHeaderHeight());
        assertTrue(grid.contains(r), r + " in " + grid);
        // A 2 pixel tolerance allows for rounding when the chart is centred.
        assertTrue(Math.abs(r.getCenterX() - grid.getCenterX()) <= 2 && Math.abs(r.getCenterY() - grid.getCenterY()) <= 2,
                r + " centred in " + grid);
        BufferedImage img = ProgramDriver.paint(v);
        assertEquals(LINE, rgb(img, r.x + r.width / 4, r.y));
        assertEquals(LINE, rgb(img, r.x + r.width - 1, r.y + r.height / 4));
        // one undo step takes it out again
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        assertEquals(0, view().getShapeMediator().getObjects().length);
    }

    @Test
    void textTypedIntoANewTextBoxIsKeptAndPainted() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        ISolidObject box = view().getShapeMediator().getObjects()[0];
        assertTrue(box.getDataByPointer() instanceof TextBoxData);
        // "Hix", then backspace, Enter and "there", give "Hi\nthere" in the box.
        ProgramDriver.keys(app, "Hix");
        ProgramDriver.press(app, KeyEvent.VK_BACK_SPACE, 0);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        ProgramDriver.keys(app, "there");
        assertEquals("Hi\nthere", text(box));
        // A null cell value prints as "null", which is removed, so A1 must be empty: the keys went
        // into the box, not the cell.
        assertEquals("", String.valueOf(ProgramDriver.sheet(app).getCellValue(0, 0)).replace("null", ""));
        Rectangle r = bounds(view(), box);
        BufferedImage img = ProgramDriver.paint(view());
        int dark = 0;
        // Only the inside of the box is scanned, skipping its 1 pixel border, counting pure black
        // pixels.
        for (int x = r.x + 1; x < r.x + r.width - 1; x++) {
            for (int y = r.y + 1; y < r.y + r.height - 1; y++) {
                if (rgb(img, x, y) == 0) {
                    dark++;
                }
            }
        }
        // Requiring more than 10 black pixels asks for drawn glyphs, not a stray dot.
        assertTrue(dark > 10, "text painted in the box: " + dark + " black pixels");
    }

    @Test
    void theTextEditEndsWithEscAClickOrASheetSwitch() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        ISolidObject box = view().getShapeMediator().getObjects()[0];
        ProgramDriver.keys(app, "a");
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        assertFalse(view().getShapeMediator().getView().isEditing());
        // After Esc, "b" goes to the cell. finishEditing stores it there while the box keeps "a".
        ProgramDriver.keys(app, "b");
        SwingUtilities.invokeAndWait(() -> view().finishEditing());
        assertEquals("a", text(box));
        assertEquals("b", String.valueOf(ProgramDriver.sheet(app).getCellValue(0, 0)));

        // a click in the grid ends the edit
        SwingUtilities.invokeAndWait(() -> view().getShapeMediator().getView().beginEdit(box));
        ProgramDriver.keys(app, "c");
        SwingUtilities.invokeAndWait(() -> {
            SheetView v = view();
            Rectangle cell = v.getCellBounds(5, 5);
            // A button 1 press, 2 pixels inside cell 5, 5, sent straight to the view on the event
            // thread.
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        assertFalse(view().getShapeMediator().getView().isEditing());
        assertEquals("ac", text(box));

        // so does showing another sheet: typing there no longer goes into the box
        SwingUtilities.invokeAndWait(() -> view().getShapeMediator().getView().beginEdit(box));
        // Captured before the switch, because view() then returns the second sheet's mediator.
        IShapeMediator layer1 = view().getShapeMediator();
        showSheet(1);
        ProgramDriver.keys(app, "d");
        // "d" typed on the second sheet is finished there, and the box still reads "ac".
        SwingUtilities.invokeAndWait(() -> view().finishEditing());
        assertFalse(layer1.getView().isEditing());
        assertEquals("ac", text(box));
    }

    /** Edit > Move Sheet to New Book: the sheet shown in the new book has its shape, painted, and its comment with its text. */
    @Test
    void aSheetMovedToANewBookKeepsItsShapeAndComment() throws Exception {
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Shape"));
        Rectangle r = bounds(view(), view().getShapeMediator().getObjects()[0]);
        // The comment goes on the cell at 1, 1, where getCommentObject reads it in the new book.
        ProgramDriver.select(app, 1, 1);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        assertTrue(ProgramDriver.menu(app, "Move Sheet to New Book"));
        // The new book holds only the moved sheet, and it is now the active book that view() and
        // sheet() reach.
        assertEquals(1, ProgramDriver.book(app).getSheetCount());
        assertEquals(LINE, rgb(ProgramDriver.paint(view()), r.x + r.width / 4, r.y));
        // Only the end of the comment text is checked, so text ahead of the typed "note" is
        // allowed.
        assertTrue(text(ProgramDriver.sheet(app).getCommentObject(1, 1)).endsWith("note"));
    }
}
