/*
 * Covers further Consolidate dialog paths: results linked to the source cells, a reference chosen
 * with the Browse button, a range read from a book file that is not open, and a protected sheet.
 * Dialogs are opened with ProgramDriver.later and driven by finding their components. They are
 * closed with pressLater and a button label, and ProgramDriver.idle runs before any value is read.
 */
package app.sheet.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.ebeans.ECheckBox;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Consolidate... with its links to the source data. */
@Timeout(60)
class ConsolidateSourcesJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    /** What the formula bar shows for the cell, selected. */
    private String bar(int row, int col) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The cell is selected first because the formula bar shows the active cell's content.
            main.getActiveView().selectCell(0, row, col);
            text[0] = main.getFormulaBar().getText();
        });
        return text[0];
    }

    @Test
    void linkedToTheSourceEachCellSumsTheCellsOfTheOtherSheet() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Source data on the second sheet: 1 and 2 in A1:A2, 10 and 20 in C1:C2.
            app.model.sheet.SheetModel other = ProgramDriver.book(main).getSheetAt(1);
            other.setCellValue(0, 0, 1.0);
            other.setCellValue(1, 0, 2.0);
            other.setCellValue(0, 2, 10.0);
            other.setCellValue(1, 2, 20.0);
        });
        String name = ProgramDriver.book(main).getSheetAt(1).getName();
        ProgramDriver.select(main, 0, 4);
        ConsolidateDialog d = ProgramDriver.later(main, "Consolidate...", ConsolidateDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ERange ref = ProgramDriver.find(d.getContentPane(), ERange.class, null);
            List<ECheckBox> boxes = ProgramDriver.all(d.getContentPane(), ECheckBox.class);
            // The third check box is clicked; the formula-bar check below expects links to the
            // source cells.
            boxes.get(2).doClick();
            for (String r : new String[] {name + "!$A$1:$A$2", name + "!$C$1:$C$2"}) {
                ref.setText(r);
                ProgramDriver.button(d.getContentPane(), "添加(A)").doClick();
            }
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.idle(main);
        // Per cell the sums are 1+10 = 11 and 2+20 = 22.
        assertEquals(11.0, ((Number) ProgramDriver.shown(main, 0, 4)).doubleValue());
        assertEquals(22.0, ((Number) ProgramDriver.shown(main, 1, 4)).doubleValue());
        // a link to each source cell, on the source's sheet
        String text = bar(1, 4);
        // The sheet name closes with a quote before the !, so the checked pieces end in '!$A$2 and
        // '!$C$2.
        assertTrue(text.contains(name + "'!$A$2") && text.contains(name + "'!$C$2"), text);
    }

    @Test
    void browseOpensTheFileDialogAndPutsTheChosenFileInTheReference(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        java.io.File file = dir.resolve("source.eio").toFile();
        // A file holding only a header line is enough here, since only its path is checked.
        java.nio.file.Files.writeString(file.toPath(), "SHEETBOOK\t1\n");
        ConsolidateDialog d = ProgramDriver.later(main, "Consolidate...", ConsolidateDialog.class);
        ProgramDriver.pressLater(d, "浏览(B)...");
        app.opendialog.OpenFileDialog open = ProgramDriver.window(app.opendialog.OpenFileDialog.class);
        javax.swing.text.JTextComponent name = ProgramDriver.nameBox(open);
        SwingUtilities.invokeAndWait(() -> {
            name.setText(file.getPath());
            open.ok.doClick();
        });
        // The reference box is filled after the file dialog closes, so the test waits for
        // non-empty text before comparing it with the quoted absolute path followed by !.
        assertTrue(ProgramDriver.closed(open));
        ProgramDriver.until(() -> "the reference box", () -> ProgramDriver.find(d.getContentPane(), ERange.class, null).getText().length() > 0);
        assertEquals("'" + file.getAbsolutePath() + "'!", ProgramDriver.find(d.getContentPane(), ERange.class, null).getText());
        SwingUtilities.invokeAndWait(d::dispose);
    }

    @Test
    void aRangeOfABookFileNotOpenIsReadFromTheFile(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        java.io.File file = dir.resolve("source.eio").toFile();
        // The file holds 1.0 and 2.0 in the first two rows of column A of its Sheet1, while the
        // open book holds 100 and 200 there, so 1 and 2 in C1 and C2 show the file was read.
        java.nio.file.Files.writeString(file.toPath(), "SHEETBOOK\t1\nS\tSheet1\nC\t0\t0\tn\t1.0\nC\t1\t0\tn\t2.0\n");
        ProgramDriver.edit(main, new String[][] {{"100"}, {"200"}}, 0, 0);
        ProgramDriver.select(main, 0, 2);
        ConsolidateDialog d = ProgramDriver.later(main, "Consolidate...", ConsolidateDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("'" + file.getAbsolutePath() + "'!$A$1:$A$2");
            ProgramDriver.button(d.getContentPane(), "添加(A)").doClick();
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.idle(main);
        assertEquals(1.0, ((Number) ProgramDriver.shown(main, 0, 2)).doubleValue(), "A1 of the file, not of the open book");
        assertEquals(2.0, ((Number) ProgramDriver.shown(main, 1, 2)).doubleValue());
    }

    @Test
    void onAProtectedSheetNothingIsWrittenIntoTheLockedCells() throws Exception {
        List<String> messages = new java.util.ArrayList<>();
        ProgramDriver.answer(messages, 0);
        ProgramDriver.edit(main, new String[][] {{"1"}, {"2"}}, 0, 0);
        // Two empty answers are queued for the protect prompts and cleared in finally, so a
        // failing menu call cannot leave them for later tests.
        app.sheet.dialog.protect.ProtectPrompt.answers = new java.util.ArrayDeque<>(List.of("", ""));
        try {
            ProgramDriver.menu(main, "Protect Sheet...");
        } finally {
            app.sheet.dialog.protect.ProtectPrompt.answers = null;
        }
        ProgramDriver.select(main, 0, 2);
        ConsolidateDialog d = ProgramDriver.later(main, "Consolidate...", ConsolidateDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("$A$1:$A$2");
            ProgramDriver.button(d.getContentPane(), "添加(A)").doClick();
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.idle(main);
        // Exactly one message, under that key, is shown, and C1 stays empty.
        assertEquals("[w11392]", messages.toString());
        assertEquals(null, ProgramDriver.shown(main, 0, 2));
    }
}
