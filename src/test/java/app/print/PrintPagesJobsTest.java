/*
 * Checks printing against the print preview: Set Print Area on a selection and its undo, printed
 * page counts and page orientation against the preview, Page Setup refusing a bad print area, and
 * fit to one page. Printing writes a PostScript file named by the system property emo.print.file,
 * and the tests that print run only when PrinterJob finds no print service. ProgramDriver.answer
 * is given the warnings list, whose message keys the tests then compare with what they expect.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.overlay.PrintRangeManager;
import app.sheet.print.view.PreviewWindow;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * File > Set Print Area takes the selected block and undoes; File > Print... prints the pages File > Print Preview shows (print area, page
 * breaks, paper and orientation from Page Setup), and the preview turns with the orientation.
 */
@Timeout(60)
class PrintPagesJobsTest {

    private AppContext app;
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // When the headless assumption aborts start, app stays null, and there is nothing to
        // close.
        if (app != null) {
            // A preview left open by a failed assertion is shut before all windows are closed.
            SwingUtilities.invokeAndWait(() -> PreviewWindow.setShown(app, false));
            ProgramDriver.closeAll();
        }
    }

    /** The preview's {page count, paper width, paper height} (one page's share of its size). */
    private int[] preview() throws Exception {
        ProgramDriver.menu(app, "Print Preview");
        int[] shown = new int[3];
        SwingUtilities.invokeAndWait(() -> {
            PreviewWindow w = PreviewWindow.getShown();
            shown[0] = w.getView().getPageCount();
            Dimension d = w.getView().getPreferredSize();
            shown[1] = d.width - 32;
            // The divisor is the page count read just above. With 2 pages and a preferred height
            // of 1648, one page's height is (1648 - 16) / 2 - 16 = 800.
            shown[2] = (d.height - 16) / shown[0] - 16;
            PreviewWindow.setShown(app, false);
        });
        return shown;
    }

    /** File > Print... into the stand-in printer's file; gives the pages it wrote. */
    private int print(File out) throws Exception {
        // The property is set again before each print, so every print overwrites the same file.
        System.setProperty("emo.print.file", out.getPath());
        ProgramDriver.menu(app, "Print...");
        String ps = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        // Each page begins with a %%Page: DSC comment on its own line. The split limit of -1 keeps
        // trailing empty pieces, so two markers give 3 pieces and a result of 2. ISO-8859-1 maps
        // every byte to a character, so binary data in the file cannot break the read.
        return ps.split("\n%%Page:", -1).length - 1;
    }

    @Test
    void printWritesThePreviewsPagesInTheirOrientation() throws Exception {
        // Only run when no print service is found; the message is what JUnit reports when the test
        // is skipped.
        Assumptions.assumeTrue(java.awt.print.PrinterJob.lookupPrintServices().length == 0, "a real printer");
        ProgramDriver.fill(app, new Object[][] {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}, {1.0, 2.0, 3.0},
            {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            Vector<Integer> breaks = new Vector<>();
            breaks.add(3);
            // A row break at 3 ends a page after row 2, just as the preview test's break at 10
            // ends its first page at row 9.
            ProgramDriver.sheet(app).setRowBreaks(breaks);
            // CellRange takes first row, first column, last row, last column, so this selects
            // A2:B6. With the break, that area prints as rows 1-2 and rows 3-5: two pages.
            app.getActiveView().setSelection(new CellRange(1, 0, 5, 1));
        });
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        int[] portrait = preview();
        assertEquals(2, portrait[0]);
        assertTrue(portrait[2] > portrait[1]);
        File out = File.createTempFile("print", ".ps");
        out.deleteOnExit();
        assertEquals(2, print(out));
        // Matches a PostScript matrix whose first and fourth entries are 0.0 and whose second is
        // negative, the form a quarter turn takes. Portrait output must not contain it.
        java.util.regex.Pattern turned = java.util.regex.Pattern.compile("\\[0\\.0 -[0-9.]+ [0-9.]+ 0\\.0 ");
        assertTrue(!turned.matcher(new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1)).find());

        ProgramDriver.later(app, "Page Setup...");
        JDialog setup = ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> {
            for (JRadioButton b : ProgramDriver.all(setup.getContentPane(), JRadioButton.class)) {
                if ("landscape".equals(b.getName())) {
                    // The landscape radio button is chosen directly in the dialog, and OK below
                    // applies it.
                    b.setSelected(true);
                }
            }
        });
        ProgramDriver.ok(setup);
        int[] landscape = preview();
        assertTrue(landscape[1] > landscape[2], "landscape preview " + landscape[1] + "x" + landscape[2]);
        // Turning the page does not change the page count, because the print area and the row
        // break still decide it.
        assertEquals(2, print(out));
        String ps = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        // the text is drawn turned a quarter (the landscape page's matrix)
        assertTrue(turned.matcher(ps).find(), "not turned");
    }

    private String area() {
        // Returns the empty string when no print area is set, as the last undo in the test below
        // shows.
        return PrintRangeManager.getPrintAreaText(ProgramDriver.book(app), ProgramDriver.sheet(app));
    }

    @Test
    void setPrintAreaTakesTheSelectedBlockAndUndoes() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}, {1.0, 2.0, 3.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 1, 3, 2)));
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        // Dollar signs are removed so absolute and relative forms compare the same, and endsWith
        // allows any prefix before the range.
        assertTrue(area().replace("$", "").endsWith("B2:C4"), area());
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 1, 1)));
        ProgramDriver.menu(app, "Set Print Area");
        assertTrue(area().replace("$", "").endsWith("A1:B2"), area());
        // Each Set Print Area is one undo step: the first undo goes back to B2:C4, and the second
        // goes back to no area at all.
        ProgramDriver.menu(app, "Undo");
        assertTrue(area().replace("$", "").endsWith("B2:C4"), area());
        ProgramDriver.menu(app, "Undo");
        assertEquals("", area());
        // No message box may have been raised by setting or undoing the print area.
        assertEquals("[]", warnings.toString());
    }

    /** The Page Setup dialog's text field of the name set to the text. */
    private static void field(JDialog d, String name, String text) throws Exception {
        // findFirst().get() throws NoSuchElementException when no text field has the name.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), javax.swing.JTextField.class).stream()
                .filter(f -> name.equals(f.getName())).findFirst().get().setText(text));
    }

    @Test
    void pageSetupRefusesABadPrintArea() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 1, 3, 2)));
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        JDialog setup = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        field(setup, "area", "ZZZ:!!");
        ProgramDriver.ok(setup);
        // OK with a bad area raises exactly the one message w50015, keeps the dialog open and
        // leaves the print area unchanged.
        assertEquals("[w50015]", warnings.toString());
        assertTrue(setup.isShowing());
        assertTrue(area().replace("$", "").endsWith("B2:C4"), area());
        // The correction is typed into the same dialog, which stayed open.
        field(setup, "area", "A1:B2");
        ProgramDriver.ok(setup);
        assertTrue(ProgramDriver.closed(setup));
        assertTrue(area().replace("$", "").endsWith("A1:B2"), area());
    }

    @Test
    void fitToOnePagePrintsOnePage() throws Exception {
        Assumptions.assumeTrue(java.awt.print.PrinterJob.lookupPrintServices().length == 0, "a real printer");
        // 120 rows of a number and a text print as 3 pages at the default scale.
        Object[][] rows = new Object[120][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[] {(double) i, "row"};
        }
        ProgramDriver.fill(app, rows, 0, 0);
        File out = File.createTempFile("print", ".ps");
        out.deleteOnExit();
        assertEquals(3, print(out));
        JDialog setup = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        // Choosing the "fit" radio button makes both the printed output and the preview shrink to
        // a single page.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(setup.getContentPane(), JRadioButton.class).stream()
                .filter(b -> "fit".equals(b.getName())).findFirst().get().setSelected(true));
        ProgramDriver.ok(setup);
        assertEquals(1, print(out));
        assertEquals(1, preview()[0]);
    }

    @Test
    void fitToOnePageWithALongTextInTheFirstRowKeepsAReadableScale() throws Exception {
        // Every row has five numbers except row 0, which has two, so C1 and the cells right of it
        // start empty.
        Object[][] rows = new Object[60][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[] {(double) i, 2.0, 3.0, 4.0, 5.0};
        }
        rows[0] = new Object[] {0.0, 2.0};
        ProgramDriver.fill(app, rows, 0, 0);
        // the text spills over the empty cells right of C1: the page takes a few columns, not all of them
        ProgramDriver.edit(app, "A long heading that runs on over the empty cells to its right", 0, 2);
        JDialog setup = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(setup.getContentPane(), JRadioButton.class).stream()
                .filter(b -> "fit".equals(b.getName())).findFirst().get().setSelected(true));
        ProgramDriver.ok(setup);
        assertEquals(1, preview()[0]);
        // The scale is read after the preview has laid out the single page, and must stay above 50
        // per cent.
        int scale = ProgramDriver.sheet(app).getPrintSettings().getScale();
        assertTrue(scale > 50, "fit scale " + scale);
    }
}
