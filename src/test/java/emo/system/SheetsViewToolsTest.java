/*
 * Drives the running program through its menu items and dialogs as a user would, then checks the
 * sheet, view and drawing state that results. Each test gets a freshly started program from start
 * and loses it in close. Menu items that open a dialog are triggered with later, after which
 * dialog() fetches that dialog and ok answers it. Component edits run on the event thread through
 * SwingUtilities.invokeAndWait. The page break preview tests paint the view into an image and read
 * pixel colours, using numbered to spot a page number's grey.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.dialog;
import static emo.system.ProgramDriver.find;
import static emo.system.ProgramDriver.ok;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.sheet.print.view.PreviewWindow;
import emo.commonkit.spell.spelling.ControlSpelling;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs of the sheets, views and tools from the program's start, through the menu
 * items; dialogs are answered as a user would, by their fields and buttons. View > Page Break
 * Preview.
 */
@Timeout(60)
class SheetsViewToolsTest {

    /**
     * The program started for the current test; view() reads its active view afresh on every call.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails on a headless JVM, since the program's windows need a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Resets the dictionary so a word set installed by a spelling test does not carry into the
        // next test.
        ControlSpelling.setDictionary(null);
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return app.getActiveView();
    }

    private void later(String label) {
        ProgramDriver.later(app, label);
    }

    private void menu(String label) throws Exception {
        ProgramDriver.menu(app, label);
    }

    @Test
    void nextAndPreviousSheetMoveTheActiveSheet() throws Exception {
        SheetModel first = view().getActiveSheet();
        menu("Next Sheet");
        // One Next Sheet from the first sheet selects the tab at index 1.
        assertEquals(1, view().getSheetTabs().getSelectedIndex());
        assertTrue(first != view().getActiveSheet());
        menu("Previous Sheet");
        assertTrue(first == view().getActiveSheet());
        // A second Previous Sheet while on the first sheet leaves it active, so the move does not
        // wrap round to the last sheet.
        menu("Previous Sheet");
        assertTrue(first == view().getActiveSheet());
    }

    @Test
    void otherSheetsDialogListsTheSheets() throws Exception {
        later("Other Sheets...");
        JDialog d = dialog();
        JList<?> list = find(d.getContentPane(), JList.class, null);
        // The new workbook is expected to list three sheets, starting with the active one.
        assertEquals(3, list.getModel().getSize());
        assertEquals(view().getActiveSheet().getName(), list.getModel().getElementAt(0));
    }

    @Test
    void pageBreakPreviewAndBackIsOneUndoStep() throws Exception {
        menu("Page Break Preview");
        assertTrue(view().isPageView());
        // A single Undo leaves the preview, so entering it must be recorded as one undoable step.
        menu("Undo");
        assertFalse(view().isPageView());
    }

    @Test
    void zoomDialogAndZoomHundredPercent() throws Exception {
        later("Zoom...");
        JDialog d = dialog();
        // The lookup with a null name takes the dialog's text field; 150 there is read as 150
        // percent, a zoom of 1.5.
        SwingUtilities.invokeAndWait(() -> find(d.getContentPane(), JTextField.class, null).setText("150"));
        ok(d);
        assertEquals(1.5f, view().getZoom(), 0.001f);
        menu("Zoom 100%");
        assertEquals(1.0f, view().getZoom(), 0.001f);
    }

    @Test
    void displayDialogHidesTheGridlines() throws Exception {
        later("Display...");
        JDialog d = dialog();
        // The click toggles the Gridlines box; the assertion below expects it to end up hidden, so
        // it starts shown.
        SwingUtilities.invokeAndWait(() -> find(d.getContentPane(), AbstractButton.class, "Gridlines").doClick());
        ok(d);
        assertTrue(view().getActiveSheet().isGridlinesHidden());
        assertFalse(view().getActiveSheet().isHeadersHidden());
        // the view paints no grid and, once the headers are turned off too, no headers
        assertFalse(view().getActiveSheet().isGridVisible());
        later("Display...");
        JDialog d2 = dialog();
        SwingUtilities.invokeAndWait(() -> find(d2.getContentPane(), AbstractButton.class, "Row and column headers").doClick());
        ok(d2);
        // Once the second dialog turns the headers off, neither header takes any width or height.
        assertEquals(0, view().getHeaderWidth());
        assertEquals(0, view().getHeaderHeight());
    }

    @Test
    void textBoxMenuPutsAnObjectOnTheDrawingLayer() throws Exception {
        menu("Text Box");
        assertNotNull(view().getShapeMediator().getObjects());
        assertEquals(1, view().getShapeMediator().getObjects().length);
    }

    @Test
    void organizationChartMenuPutsASelectedObjectOnTheDrawingLayer() throws Exception {
        menu("Organization Chart");
        assertEquals(1, view().getShapeMediator().getObjects().length);
        // The new chart must be left selected as well as added.
        assertEquals(1, view().getShapeMediator().getSelectedObjects().length);
    }

    @Test
    void spellingReplacesAnUnknownWordWithTheAnswer() throws Exception {
        // Only these two words are known, so in "helo world" the first word is the one the
        // spelling dialog asks about.
        ControlSpelling.setDictionary(new HashSet<>(Arrays.asList("hello", "world")));
        SwingUtilities.invokeAndWait(() -> view().getActiveSheet().setCellValue(0, 0, "helo world"));
        later("Spelling...");
        JDialog ask = dialog();
        SwingUtilities.invokeAndWait(() -> find(ask.getContentPane(), JTextField.class, null).setText("hello"));
        ok(ask);
        // A second dialog follows the replacement and must be dismissed before the cell is read.
        JDialog done = dialog();
        ok(done);
        assertEquals("hello world", view().getActiveSheet().getCellValue(0, 0));
    }

    @Test
    void undoTakesBackTheWordSpellingAndThesaurusPutIntoTheCell() throws Exception {
        ControlSpelling.setDictionary(new HashSet<>(Arrays.asList("hello", "big")));
        // With the one line big,large,huge and the Thesaurus dialog accepted unchanged, a cell
        // holding big becomes large.
        java.io.File words = java.io.File.createTempFile("thesaurus", ".txt");
        words.deleteOnExit();
        java.nio.file.Files.write(words.toPath(), "big,large,huge\n".getBytes("UTF-8"));
        System.setProperty("emo.thesaurus", words.getPath());
        try {
            // Both cells are typed first, so the history already holds these entries and the next
            // Undo must revert only the spelling change.
            ProgramDriver.type(app, "helo", 0, 0);
            ProgramDriver.type(app, "big", 1, 0);
            later("Spelling...");
            JDialog ask = dialog();
            SwingUtilities.invokeAndWait(() -> find(ask.getContentPane(), JTextField.class, null).setText("hello"));
            ok(ask);
            ok(dialog());
            assertEquals("hello", ProgramDriver.shown(app, 0, 0));
            menu("Undo");
            assertEquals("helo", ProgramDriver.shown(app, 0, 0), "Undo puts the misspelt word back");
            assertEquals("big", ProgramDriver.shown(app, 1, 0), "and leaves the cell typed before it");
            ProgramDriver.select(app, 1, 0);
            later("Thesaurus...");
            ok(dialog());
            assertEquals("large", ProgramDriver.shown(app, 1, 0));
            menu("Undo");
            assertEquals("big", ProgramDriver.shown(app, 1, 0), "Undo puts the word back");
            assertEquals("helo", ProgramDriver.shown(app, 0, 0));
        } finally {
            // Cleared in finally so even a failed assertion does not leave the thesaurus path set
            // for later tests.
            System.clearProperty("emo.thesaurus");
        }
    }

    @Test
    void thesaurusPutsTheChosenSynonymIntoTheCell() throws Exception {
        java.io.File words = java.io.File.createTempFile("thesaurus", ".txt");
        words.deleteOnExit();
        java.nio.file.Files.write(words.toPath(), "big,large,huge\n".getBytes("UTF-8"));
        System.setProperty("emo.thesaurus", words.getPath());
        try {
            SwingUtilities.invokeAndWait(() -> view().getActiveSheet().setCellValue(0, 0, "big"));
            later("Thesaurus...");
            ok(dialog());
            assertEquals("large", view().getActiveSheet().getCellValue(0, 0));
        } finally {
            System.clearProperty("emo.thesaurus");
        }
    }

    @Test
    void pageBreakPreviewOutlinesThePrintAreasPageGreysTheRestAndNumbersIt() throws Exception {
        // Puts data at E12 and makes B2:E12 the print area, so the page ends after column E and
        // row 12.
        ProgramDriver.type(app, "b", 11, 4);
        SwingUtilities.invokeAndWait(() -> view().setSelection(new emo.doors.CellRange(1, 1, 11, 4)));
        menu("Set Print Area");
        ProgramDriver.select(app, 0, 0);
        menu("Page Break Preview");
        assertTrue(ProgramDriver.sheet(app).isPageBreakPreview());
        BufferedImage img = ProgramDriver.paint(view());
        // The cell after the print area's last row and column; its left edge is the page's right
        // edge, and 8 pixels above its top lies inside row 12.
        Rectangle end = view().getCellBounds(12, 5);
        assertEquals(Color.BLUE.getRGB(), img.getRGB(end.x, end.y - 8), "the page's right edge");
        Rectangle a1 = view().getCellBounds(0, 0);
        // A1 lies outside B2:E12; a pixel 30 across and 8 down in A1 must have red below 0xD0,
        // darker than white.
        assertTrue(new Color(img.getRGB(a1.x + 30, a1.y + 8)).getRed() < 0xD0, "outside the print area greyed");
        assertTrue(numbered(img, view().getRectangle(1, 1, 9, 4)), "the page's number over it");
    }

    /** A trailing page of the print area that holds only a drawing object is numbered too. */
    @Test
    void pageBreakPreviewNumbersATrailingPageThatHoldsOnlyAnObject() throws Exception {
        // Eighty rows of six numbers fill A1:F80, while the print area set below runs to column J,
        // so G to J hold no data.
        Object[][] rows = new Object[80][];
        Arrays.setAll(rows, i -> new Object[] {1.0, 2.0, 3.0, 4.0, 5.0, 6.0});
        ProgramDriver.fill(app, rows, 0, 0);
        SwingUtilities.invokeAndWait(() -> view().setSelection(new emo.doors.CellRange(0, 0, 79, 9)));
        menu("Set Print Area");
        menu("AutoShape");
        // Scrolls to row 41 so that H50 is on screen before its bounds are taken.
        SwingUtilities.invokeAndWait(() -> view().scrollTo(0, 40, 0));
        Rectangle h50 = view().getCellBounds(49, 7);
        SwingUtilities.invokeAndWait(() -> {
            // A press and release at 5,5 inside H50 places the AutoShape there.
            for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
                view().dispatchEvent(new java.awt.event.MouseEvent(view(), id, System.currentTimeMillis(), 0,
                        h50.x + 5, h50.y + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
            }
        });
        assertEquals(1, view().getShapeMediator().getObjects().length, "the AutoShape at H50");
        menu("Page Break Preview");
        SwingUtilities.invokeAndWait(() -> view().scrollTo(0, 40, 0));
        BufferedImage img = ProgramDriver.paint(view());
        // Rows 55 to 66 of columns G to J lie in the page G41:J80, which holds only the shape.
        assertTrue(numbered(img, view().getRectangle(54, 6, 65, 9)), "the page G41:J80, with only the AutoShape, numbered");
    }

    /** Whether the grey of a page number shows within r of the painted view (not on its edges). */
    private static boolean numbered(BufferedImage img, Rectangle r) {
        // Set once any pixel matches; the scan still runs over the whole area.
        boolean label = false;
        // Keeps 2 pixels off each edge of r, so the page outline is not counted.
        for (int x = r.x + 2; x < r.x + r.width - 2; x++) {
            // Stops at the image's bottom as well, since r may reach below the painted area.
            for (int y = r.y + 2; y < Math.min(img.getHeight(), r.y + r.height) - 2; y++) {
                Color c = new Color(img.getRGB(x, y));
                // A grey has equal red and blue with red between 0x90 and 0xC8 exclusive;
                // 0xA0,0xA0,0xA0 counts, while 0xD0 greys and pure blue 0,0,255 do not.
                label |= c.getRed() == c.getBlue() && c.getRed() > 0x90 && c.getRed() < 0xC8;
            }
        }
        return label;
    }

    @Test
    void pageBreakPreviewBreaksThePagesWherePrintingDoes() throws Exception {
        // A single column of 120 numbered rows, enough to print on more than one page.
        Object[][] rows = new Object[120][];
        Arrays.setAll(rows, i -> new Object[] {(double) i});
        ProgramDriver.fill(app, rows, 0, 0);
        menu("Print Preview");
        int[] second = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            // The first entry of page 2's array, used below as the row where that page starts; the
            // preview window is hidden again before the page break preview.
            second[0] = PreviewWindow.getShown().getView().getPages().get(1)[0];
            PreviewWindow.setShown(app, false);
        });
        menu("Page Break Preview");
        // Scrolls to the row before the break so that the break's row is on screen.
        SwingUtilities.invokeAndWait(() -> view().scrollTo(0, second[0] - 1, 0));
        BufferedImage img = ProgramDriver.paint(view());
        Rectangle cut = view().getCellBounds(second[0], 0);
        // The break line is blue at the top edge of page 2's first row, 30 pixels in.
        assertEquals(Color.BLUE.getRGB(), img.getRGB(cut.x + 30, cut.y), "the automatic break where page 2 prints");
        // Searches column A from page 2's first row down to the image's bottom for the page
        // number.
        assertTrue(numbered(img, new Rectangle(cut.x, cut.y, cut.width, img.getHeight())), "page 2's number");
    }
}
