/*
 * Saves a workbook through the running application's File menu dialogs and checks that it comes
 * back through File > Open... or reads the written bytes directly. The saved content covers error
 * values, comments, hyperlinks, tab colour, gridlines, array formulas, text and CSV encodings, and
 * failed writes. Each test starts a fresh application, fills cells through ProgramDriver, and then
 * calls saveAs, which picks a file type in the Swing file chooser by its description's prefix, and
 * open, which types a path into the open dialog. MessageBox.answerer and FileDialogState are
 * static and shared by all tests, so close resets both after each test before it closes every
 * window.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import app.opendialog.FileDialogState;
import app.opendialog.OpenFileDialog;
import app.sheetdraw.DrawingLayerPainter;
import app.ss.link.BrowserUtil;
import app.ss.util.hyperlink.HyperlinkDialog;
import emo.ebeans.ETextField;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** File > Save As... and File > Open...: an error result, a cell's comment and its hyperlink come back from the own format; a text file holds what the cells show and opens with their numbers and error values; a CSV file with the UTF-8 mark opens; File > Save says when it can't write; an xlsx file holds errors and array formulas. */
@Timeout(60)
class SaveReopenJobsTest {

    /**
     * JUnit gives each test its own empty temporary folder and removes it afterwards, so file
     * names can repeat across tests.
     */
    @TempDir
    Path dir;

    /**
     * Set anew in start for every test; the helpers and tests act on this application.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // assumeFalse marks the test as skipped rather than failed where no display exists,
        // because the application needs real windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so leaving it set would answer a later test's message boxes
        // without that test asking for it.
        emo.system.MessageBox.answerer = null;
        FileDialogState.reset();
        ProgramDriver.closeAll();
    }

    /** File > Save As...: the file chooser given the name and the file type (its description's start), approved. */
    private void saveAs(File file, String type) throws Exception {
        // Any message box raised during the save is answered with button 0, so the save goes on
        // instead of waiting for a click.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        JDialog d = ProgramDriver.later(app, "Save As...", JDialog.class);
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        // The chooser is changed on the event dispatch thread, and invokeAndWait blocks until
        // approveSelection has run, so the checks below see its effect.
        SwingUtilities.invokeAndWait(() -> {
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                // With type null nothing matches and the chooser keeps its filter. Every matching
                // filter is set in turn, so when several descriptions start with type, the last
                // one wins.
                if (type != null && f.getDescription().startsWith(type)) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The dialog must be gone and the file must already exist on disk before the test reads or
        // reopens it.
        assertTrue(ProgramDriver.closed(d));
        assertTrue(file.isFile());
    }

    @Test
    void anErrorResultComesBackWithTheFile() throws Exception {
        // A1 gets =1/0 and B1 gets =A1+1, so B1's #DIV/0! is passed on from A1; both cells must
        // show the error after the reopen.
        ProgramDriver.edit(app, new String[][] {{"=1/0", "=A1+1"}}, 0, 0);
        File file = dir.resolve("errors.eio").toFile();
        saveAs(file, null);
        open(file);
        assertEquals("#DIV/0!", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        assertEquals("#DIV/0!", SheetView.cellText(ProgramDriver.sheet(app), 0, 1));
    }

    /** File > Open...: the name typed in the dialog's name box, then OK; waits for the dialog to close. */
    private void open(File file) throws Exception {
        OpenFileDialog d = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(d);
        SwingUtilities.invokeAndWait(() -> {
            box.setText(file.getPath());
            // d.ok is the dialog's OK button; clicking it inside invokeAndWait runs the open on
            // the event dispatch thread.
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void aTextFileHoldsWhatTheCellsShowAndOpensWithTheNumbersAndErrors() throws Exception {
        // A1 to E1 hold 10, =A1*2 (20), =1/0, 12.5% typed as a percent, and =NA().
        ProgramDriver.edit(app, new String[][] {{"10", "=A1*2", "=1/0", "12.5%", "=NA()"}}, 0, 0);
        File file = dir.resolve("shown.txt").toFile();
        saveAs(file, "Text");
        // The Text type writes each cell as shown, separated by tabs, and ends the row with CRLF,
        // so 12.5% is written as 12.50% and not as 0.125.
        assertEquals("10\t20\t#DIV/0!\t12.50%\t#N/A\r\n", new String(Files.readAllBytes(file.toPath())));
        open(file);
        // Reading "12.50%" back must give the number 0.125 again and still display it as 12.50%.
        assertEquals(0.125, ((Number) ProgramDriver.sheet(app).getCellValue(0, 3)).doubleValue());
        assertEquals("12.50%", SheetView.cellText(ProgramDriver.sheet(app), 0, 3));
        // ISERROR in F1 and ISNA in G1 can only be TRUE if C1 and E1 came back as error values and
        // not as text that looks like an error.
        ProgramDriver.edit(app, new String[][] {{"=ISERROR(C1)", "=ISNA(E1)"}}, 0, 5);
        assertEquals("TRUE", SheetView.cellText(ProgramDriver.sheet(app), 0, 5));
        assertEquals("TRUE", SheetView.cellText(ProgramDriver.sheet(app), 0, 6));
    }

    @Test
    void anXlsxFileHoldsAnErrorResultAsAnError() throws Exception {
        ProgramDriver.edit(app, "=1/0", 0, 0);
        File file = dir.resolve("errors.xlsx").toFile();
        saveAs(file, null);
        // An xlsx file is a zip archive, so the worksheet XML is read straight from its entry
        // without reopening the workbook.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            String sheet = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes());
            // In SpreadsheetML, t="e" marks an error cell; the formula is kept without its '=' and
            // the cached value is the error. The sheet XML is passed as the failure message.
            assertTrue(sheet.contains("<c r=\"A1\" t=\"e\"><f>1/0</f><v>#DIV/0!</v></c>"), sheet);
        }
    }

    @Test
    void anXlsxFileHoldsAnArrayFormulaOverItsRange() throws Exception {
        // Fills A1:B3 with 1 to 3 in column A and 4 to 6 in column B.
        ProgramDriver.edit(app, new String[][] {{"1", "4"}, {"2", "5"}, {"3", "6"}}, 0, 0);
        // CellRange(0, 3, 2, 3) is rows 0 to 2 of column 3, i.e. D1:D3, the range the array
        // formula must fill.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 3, 2, 3)));
        ProgramDriver.keys(app, "=A1:A3*B1:B3");
        // Ctrl+Shift+Enter enters the typed formula as one array formula over the whole selection.
        ProgramDriver.press(app, KeyEvent.VK_ENTER, java.awt.event.InputEvent.CTRL_DOWN_MASK | java.awt.event.InputEvent.SHIFT_DOWN_MASK);
        File file = dir.resolve("array.xlsx").toFile();
        saveAs(file, null);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            String sheet = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes());
            // Only D1 carries the formula, with t="array" and ref naming the range; D1 is 1*4 = 4
            // and D2 is 2*5 = 10, and D2 holds just its value.
            assertTrue(sheet.contains("<c r=\"D1\"><f t=\"array\" ref=\"D1:D3\">A1:A3*B1:B3</f><v>4.0</v></c>"), sheet);
            assertTrue(sheet.contains("<c r=\"D2\"><v>10.0</v></c>"), sheet);
        }
    }

    @Test
    void aCsvFileHoldsADateAsShownAndOpensWithItAndTrue() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"2024-02-29", "12.5%", "TRUE"}}, 0, 0);
        File file = dir.resolve("dates.csv").toFile();
        saveAs(file, "CSV");
        // CSV writes each cell as shown: the date without a leading zero in the month, 12.50% for
        // the percent, and lower-case true for the boolean.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("2024-2-29,12.50%,true\r\n"));
        open(file);
        // The date must reopen as a number and still be shown in the same date form.
        assertEquals(45351.0, ((Number) ProgramDriver.sheet(app).getCellValue(0, 0)).doubleValue());
        assertEquals("2024-2-29", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
        assertEquals("12.50%", SheetView.cellText(ProgramDriver.sheet(app), 0, 1));
        // The text true must come back as a boolean value, not as text.
        assertEquals(Boolean.TRUE, ProgramDriver.sheet(app).getCellValue(0, 2));
    }

    @Test
    void aCsvFileStartingWithTheUtf8MarkOpensWithItsText() throws Exception {
        File file = dir.resolve("marked.csv").toFile();
        Files.write(file.toPath(), "\uFEFFCity,Pop\r\nK\u00f6ln,1084\r\n".getBytes("UTF-8"));
        open(file);
        assertEquals("City", ProgramDriver.sheet(app).getCellValue(0, 0));
        assertEquals("K\u00f6ln", ProgramDriver.sheet(app).getCellValue(1, 0));
        assertEquals(1084.0, ((Number) ProgramDriver.sheet(app).getCellValue(1, 1)).doubleValue());
    }

    @Test
    void aCsvFileOpensWithItsErrorValues() throws Exception {
        File file = dir.resolve("err.csv").toFile();
        // Three known error texts, one text that only starts with #, and a number.
        Files.write(file.toPath(), "#DIV/0!,#N/A,#VALUE!,#hello,7\r\n".getBytes("UTF-8"));
        open(file);
        // Row index 1 gets a test formula under each of the first four cells of row 0.
        ProgramDriver.edit(app, new String[][] {{"=ISERROR(A1)", "=ISNA(B1)", "=ISERROR(C1)", "=ISERROR(D1)"}}, 1, 0);
        // Only D1's #hello is expected to give FALSE, since it is no known error value.
        assertEquals("TRUE TRUE TRUE FALSE", String.join(" ", SheetView.cellText(ProgramDriver.sheet(app), 1, 0),
                SheetView.cellText(ProgramDriver.sheet(app), 1, 1), SheetView.cellText(ProgramDriver.sheet(app), 1, 2),
                SheetView.cellText(ProgramDriver.sheet(app), 1, 3)));
        assertEquals("#N/A", SheetView.cellText(ProgramDriver.sheet(app), 0, 1));
        assertEquals("#hello", ProgramDriver.sheet(app).getCellValue(0, 3), "a text starting with # that is no error stays text");
    }

    @Test
    void aLargeCsvFileOpensWithoutABlankRowWhereItsLineEndIsReadInTwoSteps() throws Exception {
        File file = dir.resolve("large.csv").toFile();
        // the file is read in steps of 40960 bytes: its first line's \r ends one, the \n starts the next
        Files.write(file.toPath(), ("a".repeat(40959) + "\r\nnext,2\r\n").getBytes("UTF-8"));
        open(file);
        // 40959 letters plus \r make exactly 40960 bytes, so the first read ends on \r. Row 1 must
        // be "next", not an empty row produced by taking \r and \n as two line ends.
        assertEquals("next", ProgramDriver.sheet(app).getCellValue(1, 0));
        assertEquals(2.0, ((Number) ProgramDriver.sheet(app).getCellValue(1, 1)).doubleValue());
    }

    @Test
    void aLargeCsvFileOpensWithTheCharacterItsReadingStepsSplit() throws Exception {
        File file = dir.resolve("split.csv").toFile();
        // the file is read in steps of 40960 bytes: the two bytes of \u00e4 fall in two of them
        Files.write(file.toPath(), ("a".repeat(40959) + "\u00e4,1\r\n").getBytes("UTF-8"));
        open(file);
        // After 40959 one-byte letters, ä's first byte sits at offset 40959, the last byte of the
        // first read, and its second byte at offset 40960. A1 must still end in ä.
        assertEquals("a".repeat(40959) + "\u00e4", ProgramDriver.sheet(app).getCellValue(0, 0));
    }

    @Test
    void saveIntoAFolderThatIsGoneSaysTheFileWasNotWritten() throws Exception {
        File folder = dir.resolve("gone").toFile();
        // The first save gives the book a path inside this folder; deleting the file and then the
        // folder leaves that path with nowhere to write.
        assertTrue(folder.mkdir());
        File file = new File(folder, "book.eio");
        saveAs(file, null);
        Files.delete(file.toPath());
        Files.delete(folder.toPath());
        ProgramDriver.edit(app, "more", 0, 0);
        // The book already has a path from Save As, so Save writes there, fails, and a message
        // dialog is expected instead of a file chooser.
        ProgramDriver.later(app, "Save");
        JDialog message = ProgramDriver.dialog();
        ProgramDriver.ok(message);
        assertTrue(ProgramDriver.closed(message));
        // The failed save must not have written the file.
        assertTrue(!file.exists());
    }

    /** File > Save of a text file on a full disk (the file is /dev/full): the message says it was not written. */
    @Test
    void saveOfATextFileOnAFullDiskSaysTheFileWasNotWritten() throws Exception {
        // On Linux, /dev/full accepts opening but every write fails for lack of space; where it is
        // missing, the test is skipped.
        Assumptions.assumeTrue(new File("/dev/full").exists(), "needs /dev/full");
        ProgramDriver.edit(app, "first", 0, 0);
        File file = dir.resolve("full.txt").toFile();
        saveAs(file, "Text");
        Files.delete(file.toPath());
        // The saved file's path now leads to /dev/full, so the next Save opens it and its write
        // fails.
        Files.createSymbolicLink(file.toPath(), Path.of("/dev/full"));
        ProgramDriver.edit(app, "more", 1, 0);
        ProgramDriver.later(app, "Save");
        JDialog message = ProgramDriver.dialog();
        // The option pane's message must be exactly this text.
        assertEquals("The file could not be written.", ProgramDriver.find(message.getContentPane(), javax.swing.JOptionPane.class, null).getMessage());
        ProgramDriver.ok(message);
        assertTrue(ProgramDriver.closed(message));
    }

    @Test
    void aCellsCommentComesBackWithItsTextAndMark() throws Exception {
        ProgramDriver.edit(app, "x", 1, 1);
        ProgramDriver.select(app, 1, 1);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        File file = dir.resolve("comment.eio").toFile();
        saveAs(file, null);
        open(file);
        ISolidObject c = ProgramDriver.sheet(app).getCommentObject(1, 1);
        // The comment object's data is cast to TextBoxData, and its editor's document must still
        // contain the typed text.
        assertTrue(c != null && ((TextBoxData) c.getDataByPointer()).getEditor().getDocument().getText().contains("note"));
        Rectangle cell = app.getActiveView().getCellBounds(1, 1);
        // The pixel 3 left of the cell's right edge and 1 below its top is where the mark is
        // expected; & 0xffffff drops the alpha byte so only RGB is compared.
        assertEquals(0xff0000, ProgramDriver.paint(app.getActiveView()).getRGB(cell.x + cell.width - 3, cell.y + 1) & 0xffffff, "the mark");
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        SheetView v = app.getActiveView();
        // viewBounds turns the comment's position into view pixels from the origin of column 0 and
        // row 0 at the view's zoom; the pixel at its left edge, a quarter of the way down, is
        // sampled.
        Rectangle box = DrawingLayerPainter.viewBounds(c, v.getColumnX(0, 0, true), v.getRowY(0, 0, true), v.getZoom());
        assertEquals(0x4472C4, ProgramDriver.paint(v).getRGB(box.x, box.y + box.height / 4) & 0xffffff, "the box shown");
    }

    @Test
    void aCellsHyperlinkComesBackAndOpens() throws Exception {
        ProgramDriver.edit(app, "Site", 1, 1);
        ProgramDriver.select(app, 1, 1);
        HyperlinkDialog d = ProgramDriver.later(app, "Hyperlink...", HyperlinkDialog.class);
        // The address goes into the second ETextField of the dialog, so this depends on the order
        // of its fields.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), ETextField.class).get(1).setText("https://example.com/"));
        ProgramDriver.pressLater(d.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(ProgramDriver.closed(d));
        File file = dir.resolve("link.eio").toFile();
        saveAs(file, null);
        open(file);
        List<String> opened = new ArrayList<>();
        java.util.function.Consumer<String> browser = BrowserUtil.opener;
        // A recording opener replaces the browser, so opening the link only adds its address to
        // the list; finally restores the old opener even when the menu check fails.
        BrowserUtil.opener = opened::add;
        try {
            ProgramDriver.select(app, 1, 1);
            assertTrue(ProgramDriver.menu(app, "Open Hyperlink"));
        } finally {
            BrowserUtil.opener = browser;
        }
        assertEquals(List.of("https://example.com/"), opened);
        // Opening the link must leave the cell's own text unchanged.
        assertEquals("Site", ProgramDriver.sheet(app).getCellValue(1, 1));
    }

    /** Format > Sheet Properties..., Tab Color... red, OK: the sheet's tab is red again in the file opened. */
    @Test
    void aSheetsTabColourComesBack() throws Exception {
        JDialog d = ProgramDriver.later(app, "Sheet Properties...", JDialog.class);
        ProgramDriver.pressLater(d.getContentPane(), "Tab Color");
        javax.swing.JColorChooser[] chooser = new javax.swing.JColorChooser[1];
        // Polls all windows until a showing JDialog holds a JColorChooser. The one-element array
        // lets the lambda store what it finds.
        ProgramDriver.until(() -> "the colour chooser", () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // A window without a chooser keeps any chooser found earlier in the same pass.
                chooser[0] = w.isShowing() && w instanceof JDialog ? ProgramDriver.find(((JDialog) w).getContentPane(), javax.swing.JColorChooser.class, null) : chooser[0];
            }
            return chooser[0] != null;
        });
        JDialog colors = (JDialog) SwingUtilities.getWindowAncestor(chooser[0]);
        SwingUtilities.invokeAndWait(() -> chooser[0].setColor(java.awt.Color.RED));
        ProgramDriver.pressLater(colors.getContentPane(), javax.swing.UIManager.getString("ColorChooser.okText"));
        assertTrue(ProgramDriver.closed(colors));
        ProgramDriver.ok(d);
        File file = dir.resolve("tab.eio").toFile();
        saveAs(file, null);
        open(file);
        assertEquals(java.awt.Color.RED, ProgramDriver.sheet(app).getTabColor());
    }

    /** File > Save As... Unicode text, then a change and File > Save: the file is Unicode text still (its byte order mark). */
    @Test
    void saveAfterSaveAsUnicodeTextWritesUnicodeText() throws Exception {
        ProgramDriver.edit(app, "K\u00f6ln", 0, 0);
        File file = dir.resolve("unicode.txt").toFile();
        // "U" picks every filter whose description starts with U, the last one winning, for
        // example "Unicode Text (*.txt)", which the test saveOfANewBookAsksAsSaveAs expects among
        // the types.
        saveAs(file, "U");
        ProgramDriver.edit(app, "Bonn", 1, 0);
        ProgramDriver.later(app, "Save");
        // Waits until the file decodes as UTF-16 and holds the new row. Java's UTF-16 decoder
        // picks the byte order from the mark and drops it, so the exact text below has no mark
        // character.
        ProgramDriver.until(() -> "the file saved", () -> new String(Files.readAllBytes(file.toPath()), "UTF-16").contains("Bonn"));
        assertEquals("K\u00f6ln\r\nBonn\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-16"));
    }

    /** Format > Hide Gridlines, File > Save As... and File > Open...: the sheet opened shows no gridlines either. */
    @Test
    void hiddenGridlinesComeBack() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Hide Gridlines"));
        File file = dir.resolve("grid.eio").toFile();
        saveAs(file, null);
        open(file);
        assertTrue(!ProgramDriver.sheet(app).isGridVisible());
    }

    /** File > Save on a book never saved: the file chooser of Save As..., with its file types. */
    @Test
    void saveOfANewBookAsksAsSaveAs() throws Exception {
        ProgramDriver.edit(app, "x", 0, 0);
        // The book has never been saved, so Save is expected to open a dialog holding a file
        // chooser.
        JDialog d = ProgramDriver.later(app, "Save", JDialog.class);
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        List<String> types = new ArrayList<>();
        for (FileFilter f : chooser.getChoosableFileFilters()) {
            types.add(f.getDescription());
        }
        // Cancel closes the chooser without writing anything.
        SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
        assertTrue(ProgramDriver.closed(d));
        assertTrue(types.contains("Unicode Text (*.txt)"), types.toString());
    }

    /** File > Open... a Unicode text file, a change and File > Save: the file is Unicode text still. */
    @Test
    void aUnicodeTextFileSavedAgainStaysUnicodeText() throws Exception {
        File file = dir.resolve("opened.txt").toFile();
        Files.write(file.toPath(), "\uFEFFK\u00f6ln\r\n".getBytes("UTF-16LE"));
        open(file);
        // No saveAs call sets the answerer in this test, so it is set here for any message raised
        // by Save.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        ProgramDriver.edit(app, "Bonn", 1, 0);
        ProgramDriver.later(app, "Save");
        ProgramDriver.until(() -> "the file saved", () -> new String(Files.readAllBytes(file.toPath()), "UTF-16").contains("Bonn"));
        assertEquals("K\u00f6ln\r\nBonn\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-16"));
    }
}
