/*
 * Exercises the print preview window: which cells each page covers under a manual break, a print
 * area, whole-column areas, merged cells and the default page order. It also checks that zoom and
 * close restore the program, that an empty sheet gives a message, and that a Page Break command is
 * painted on the sheet and removed by undo. The assertions treat each int array from getPages as
 * first row, first column, last row, last column. Each test that opens a preview closes it in a
 * finally block, so a failed assertion cannot leave it open for the next test.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.sheet.print.view.PreviewWindow;
import app.ss.util.EmbedSSUtil;
import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Print preview from the File menu (PrintMenuHandler doSpecial 13: the pages, zoom and close) and
 * page breaks drawn on the sheet and kept by the sheet's undo, from Main.start.
 */
@Timeout(60)
class PrintPreviewJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** How many pixels of the row y, between x0 and x1, have the page break colour. */
    private static int breakPixels(BufferedImage img, int y, int x0, int x1) {
        int n = 0;
        // The x range is clamped to the image, so x0 = -5 starts the scan at 0. The alpha byte is
        // masked off before the colour is compared.
        for (int x = Math.max(0, x0); x < Math.min(img.getWidth(), x1); x++) {
            if ((img.getRGB(x, y) & 0xFFFFFF) == 0x303030) {
                n++;
            }
        }
        return n;
    }

    /** The page count and the first page's cells, read on the event thread that lays the pages out. */
    private static String pages(PreviewWindow preview) throws Exception {
        String[] text = new String[1];
        // Only page 0 is listed, and the text takes the form "2 [0, 0, 9, 0]": the page count,
        // then the first page's row and column bounds.
        SwingUtilities.invokeAndWait(() -> text[0] = preview.getView().getPageCount() + " "
                + java.util.Arrays.toString(preview.getView().getPages().get(0)));
        return text[0];
    }

    @Test
    void printPreviewShowsThePagesZoomsAndCloses() throws Exception {
        SheetView view = (SheetView) app.getActiveView();
        SheetModel sheet = view.getSheet();
        SwingUtilities.invokeAndWait(() -> {
            // Thirty rows of text in column 0 with a break at 10 give two pages: rows 0-9, then
            // rows 10-29.
            for (int r = 0; r < 30; r++) {
                sheet.setCellValue(r, 0, "row " + r);
            }
            Vector<Integer> breaks = new Vector<>();
            breaks.add(10);
            sheet.setRowBreaks(breaks);
        });
        ProgramDriver.menu(app, "Print Preview");
        PreviewWindow preview = PreviewWindow.getShown();
        try {
            assertTrue(preview != null && preview.isShowing(), "no preview window");
            // isPreviewing must be true while the window is up and false again once it has closed.
            assertTrue(EmbedSSUtil.isPreviewing());
            // the manual break ends the first page at row 9; the rest fits on the second
            assertEquals("2 [0, 0, 9, 0]", pages(preview));
            assertEquals(100, preview.getView().getZoomLevel());
            int fullHeight = preview.getView().getPreferredSize().height;
            // Zoom halves the level from 100 to 50. The view's preferred height must halve as
            // well, within 2 pixels to allow for rounding.
            SwingUtilities.invokeAndWait(() -> ProgramDriver.find(preview.getContentPane(), javax.swing.JButton.class, "Zoom").doClick());
            assertEquals(50, preview.getView().getZoomLevel());
            assertEquals(fullHeight / 2, preview.getView().getPreferredSize().height, 2);
            SwingUtilities.invokeAndWait(() -> ProgramDriver.find(preview.getContentPane(), javax.swing.JButton.class, "Close").doClick());
            assertTrue(PreviewWindow.getShown() == null && !preview.isDisplayable());
            // Closing must also re-enable the main program and take its window out of preview
            // mode.
            assertTrue(!EmbedSSUtil.isPreviewing() && app.isEnabled() && !app.getMainWindow().isPreviewMode());
        } finally {
            SwingUtilities.invokeAndWait(() -> PreviewWindow.setShown(app, false));
        }
    }

    @Test
    void printPreviewShowsOnlyThePrintArea() throws Exception {
        SheetView view = (SheetView) app.getActiveView();
        SheetModel sheet = view.getSheet();
        // Cell values are r * 10 + c over 8 rows and 4 columns; the name box text B3:C5 set below
        // is what Set Print Area takes.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 4; c++) {
                    sheet.setCellValue(r, c, (double) (r * 10 + c));
                }
            }
            // Set Print Area takes the range typed in the name box
            ((app.formula.ui.FormulaBar) app.formulaBar).nameEditor.setText("B3:C5");
        });
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        ProgramDriver.menu(app, "Print Preview");
        PreviewWindow preview = PreviewWindow.getShown();
        try {
            assertTrue(preview != null, "no preview window");
            // B3:C5 is rows 2-4 and columns 1-2, which fit on one page.
            assertEquals("1 [2, 1, 4, 2]", pages(preview));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (PreviewWindow.getShown() != null) {
                    // close is only called when a preview is still shown.
                    PreviewWindow.getShown().close();
                }
            });
        }
    }

    @Test
    void printPreviewOfWholeColumnsAsThePrintAreaEndsAtTheLastUsedRow() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "2", "3"}, {"4", "5", "6"}}, 0, 0);
        // The selection runs from row 0 to row 1048575 in columns 1 and 2, but the page stops at
        // row 1, the last row with data.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setSelection(new emo.doors.CellRange(0, 1, 1048575, 2)));
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        ProgramDriver.menu(app, "Print Preview");
        PreviewWindow preview = PreviewWindow.getShown();
        try {
            assertEquals("1 [0, 1, 1, 2]", pages(preview));
        } finally {
            SwingUtilities.invokeAndWait(() -> PreviewWindow.setShown(app, false));
        }
    }

    @Test
    void printPreviewListsThePagesOverThenDownAsPageBreakPreviewNumbersThem() throws Exception {
        // 120 rows by 20 columns of numbers make more than one page in each direction.
        Object[][] rows = new Object[120][20];
        for (int r = 0; r < 120; r++) {
            java.util.Arrays.fill(rows[r], (double) r);
        }
        ProgramDriver.fill(app, rows, 0, 0);
        ProgramDriver.menu(app, "Print Preview");
        PreviewWindow preview = PreviewWindow.getShown();
        try {
            int[][] two = new int[2][];
            SwingUtilities.invokeAndWait(() -> {
                two[0] = preview.getView().getPages().get(0);
                two[1] = preview.getView().getPages().get(1);
            });
            // the sheet's default order (not down then over): page 2 is the one right of page 1,
            // where Page Break Preview writes its number 2
            assertEquals(two[0][0], two[1][0], "page 2's first row");
            // Page 2 must start on page 1's first row and on the column right after page 1's last
            // column.
            assertEquals(two[0][3] + 1, two[1][1], "page 2's first column");
        } finally {
            SwingUtilities.invokeAndWait(() -> PreviewWindow.setShown(app, false));
        }
    }

    @Test
    void printPreviewOpensWhenTheSheetHasCellsMergedFromFormatCells() throws Exception {
        String[][] values = new String[6][5];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                values[r][c] = "v" + r + c;
            }
        }
        ProgramDriver.edit(app, values, 0, 0);
        // Rows 3-4 by columns 0-2 are merged through the Merge cells box of the Format Cells
        // dialog.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setSelection(new emo.doors.CellRange(3, 0, 4, 2)));
        app.dialog.FormatDialog d = ProgramDriver.later(app, "Cells...", app.dialog.FormatDialog.class);
        javax.swing.JCheckBox merge = ProgramDriver.find(d, javax.swing.JCheckBox.class, "Merge cells");
        SwingUtilities.invokeAndWait(() -> merge.setSelected(true));
        ProgramDriver.ok(d);
        assertEquals(1, ProgramDriver.sheet(app).getMergedRanges().size());
        ProgramDriver.menu(app, "Print Preview");
        PreviewWindow preview = PreviewWindow.getShown();
        try {
            assertTrue(preview != null && preview.isShowing(), "no preview window");
            // The merge must not change the one page, which covers all 6 rows and 5 columns.
            assertEquals("1 [0, 0, 5, 4]", pages(preview));
        } finally {
            SwingUtilities.invokeAndWait(() -> PreviewWindow.setShown(app, false));
        }
    }

    @Test
    void printPreviewOfAnEmptySheetSaysSoAndLeavesTheProgramUsable() throws Exception {
        String[] said = new String[1];
        // This replaces the answerer set in start so that the last message key is recorded while 0
        // is still returned.
        MessageBox.answerer = (key, args, buttons) -> {
            said[0] = key;
            return 0;
        };
        ProgramDriver.menu(app, "Print Preview");
        assertEquals("w10134", said[0]);
        // After the message there is no preview, the program is enabled and isPreviewing is false.
        assertTrue(PreviewWindow.getShown() == null && app.isEnabled() && !EmbedSSUtil.isPreviewing());
    }

    @Test
    void pageBreakFromTheMenuIsDrawnAsADashedLineAndUndone() throws Exception {
        SheetView view = (SheetView) app.getActiveView();
        SheetModel sheet = view.getSheet();
        SwingUtilities.invokeAndWait(() -> view.setActiveCell(0, 4, 2));
        assertTrue(ProgramDriver.menu(app, "Page Break"));
        // With the active cell at row 4, column 2, Page Break sets a row break at 4 and a column
        // break at 2.
        assertEquals("[4]", String.valueOf(sheet.getRowBreaks()));
        assertEquals("[2]", String.valueOf(sheet.getColumnBreaks()));
        Rectangle[] cell = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> cell[0] = view.getCellBounds(3, 2));
        // y is the bottom pixel row of the cell just above the break at row 4, which is where the
        // line is looked for.
        int y = cell[0].y + cell[0].height - 1;
        BufferedImage img = ProgramDriver.paint(view);
        // The scan runs from the cell's left edge across three cell widths. A dashed line is
        // expected to give more than half a width of break-coloured pixels but fewer than all
        // three widths; with 64-pixel cells, that means between 32 and 192.
        int dashed = breakPixels(img, y, cell[0].x, cell[0].x + 3 * cell[0].width);
        // a dashed line: many pixels of the colour, with gaps
        assertTrue(dashed > cell[0].width / 2 && dashed < 3 * cell[0].width, "dashed pixels " + dashed);
        // undo puts the sheet's breaks back as they were, and the line goes
        SwingUtilities.invokeAndWait(() -> EmbedSSUtil.getActiveUndoManager(app).undo());
        // Undo runs on the event thread through the active undo manager, and either a null or an
        // empty break list counts as no breaks.
        assertTrue(sheet.getRowBreaks() == null || sheet.getRowBreaks().isEmpty(), "row breaks " + sheet.getRowBreaks());
        assertEquals(0, breakPixels(ProgramDriver.paint(view), y, cell[0].x, cell[0].x + 3 * cell[0].width));
    }
}
