/*
 * Runs whole save-and-open cycles through the program's own dialogs and checks what comes back.
 * saveAs() fills in and approves the Save As file chooser, and open() types a name into the Open
 * dialog and presses OK. Both go through ProgramDriver.later, so the test can work the dialog the
 * menu command opened. Each test saves into a fresh temp folder, reopens the file, and reads
 * cells, styles, sizes, the formula bar or dialog contents. close() resets the MessageBox answerer
 * and FileDialogState before closing all windows.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.opendialog.FileDialogState;
import app.opendialog.OpenFileDialog;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.template.TemplatePanel;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files: a workbook saved by File > Save As and opened by File > Open keeps its cell
 * styles, column widths, row heights and merged ranges; UTF-16 text and a CSV formula written by
 * the program read back right; a full path typed in the open dialog; the start page's recent
 * documents opened by a double click; Copy Sheet to New Book names the book anew.
 */
@Timeout(60)
class FilesKeptJobsTest {

    /**
     * A fresh empty folder for each test, so each open-dialog listing holds only the files that
     * test wrote.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        // FileDialogState is static, so it is reset to keep one test's dialog state from reaching
        // the next.
        FileDialogState.reset();
        ProgramDriver.closeAll();
    }

    /** File > Save As...: the file chooser given the name and the file type (its description's start), approved. */
    private void saveAs(File file, String type) throws Exception {
        // Any question asked during the save is answered with button 0.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        ProgramDriver.later(app, "Save As...");
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                // With type null the chooser keeps its current filter. Otherwise the last filter
                // whose description starts with type is picked.
                if (type != null && f.getDescription().startsWith(type)) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // closed() must confirm that approving the selection ended the dialog before the file is
        // checked.
        assertTrue(ProgramDriver.closed(d));
        assertTrue(file.isFile());
    }

    /** File > Open...: the name typed in the dialog's name box, then OK; gives the dialog. */
    private OpenFileDialog open(String name) throws Exception {
        OpenFileDialog d = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(d);
        SwingUtilities.invokeAndWait(() -> {
            box.setText(name);
            // Typing the text and clicking OK happen in one event-thread task, so OK reads the
            // name just set.
            d.ok.doClick();
        });
        return d;
    }

    @Test
    void ownFormatKeepsStylesWidthsHeightsAndMerges() throws Exception {
        ProgramDriver.edit(app, "big", 1, 1);
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = ProgramDriver.sheet(app);
            // The style is changed on a copy of the one the sheet returned and is then stored back
            // through setCellStyle.
            CellStyle style = s.getCellStyle(1, 1).copy();
            style.fontSize = 20f;
            style.bold = true;
            style.horizontalAlign = 3;
            style.fontColor = java.awt.Color.RED;
            s.setCellStyle(1, 1, style, 0);
            s.setColumnWidth(1, 150, true, 0);
            s.setRowHeight(1, 40, true, 0);
            // Read against the later assertion: from (3, 0) spanning 2 rows and 3 columns gives
            // rows 3–4 and columns 0–2.
            s.mergeCells(3, 0, 2, 3, 0, true);
        });
        File file = dir.resolve("formats.eio").toFile();
        saveAs(file, null);
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        assertTrue(ProgramDriver.closed(open(file.getPath())));
        // A different active document shows the file was opened as a new document, not left in the
        // old one.
        assertNotEquals(before, app.getDocumentManager().getActiveDocument());
        SheetModel s = ProgramDriver.sheet(app);
        assertEquals("big", s.getCellValue(1, 1));
        CellStyle style = s.getCellStyle(1, 1);
        assertEquals(20f, style.fontSize);
        assertTrue(style.bold);
        assertEquals(3, style.horizontalAlign);
        assertEquals(java.awt.Color.RED, style.fontColor);
        assertEquals(150, s.getColumnWidth(1));
        assertEquals(40, s.getRowHeight(1));
        // The merge is looked up from the inner cell (4, 1) and must still report the whole range.
        CellRange merged = s.getMergedRange(4, 1);
        assertEquals(List.of(3, 0, 4, 2), List.of(merged.getStartRow(), merged.getStartColumn(), merged.getEndRow(), merged.getEndColumn()));
    }

    /** Format > Style..., 百分比 named again (Add) after a cell's 0.00%: the reopened file's 百分比 gives 0.00% too. */
    @Test
    void aBuiltInStyleNamedAgainComesBackWithItsFormat() throws Exception {
        // A1 gets 12.5% and its percent format; B1 gets the plain 0.5 the restored style is tried
        // on later.
        ProgramDriver.edit(app, new String[][] {{"12.5%", "0.5"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The style dialog's first text field takes the name; Add then stores A1's format
            // under that name.
            ProgramDriver.all(d.getContentPane(), javax.swing.JTextField.class).get(0).setText("\u767e\u5206\u6bd4");
            ProgramDriver.button(d.getContentPane(), "Add").doClick();
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        File file = dir.resolve("styles.eio").toFile();
        saveAs(file, null);
        assertTrue(ProgramDriver.closed(open(file.getPath())));
        ProgramDriver.select(app, 0, 1);
        FormatDialog again = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> styles = ProgramDriver.all(again.getContentPane(), JList.class).get(0);
        SwingUtilities.invokeAndWait(() -> styles.setSelectedValue("\u767e\u5206\u6bd4", false));
        ProgramDriver.ok(again);
        assertTrue(ProgramDriver.closed(again));
        // B1's 0.5 shown in the 0.00% format reads "50.00%", so the name kept its format through
        // save and reopen.
        assertEquals("50.00%", SheetView.cellText(ProgramDriver.sheet(app), 0, 1));
    }

    @Test
    void unicodeTextAndCsvReadBackWithNumbersAndFormulas() throws Exception {
        // B4 = B2 + B3 = 1084 + 330 = 1414. The blank A4 leaves that column empty in the last row.
        ProgramDriver.edit(app, new String[][] {{"City", "Pop"}, {"K\u00f6ln", "1084"}, {"Bonn", "330"}, {"", "=B2+B3"}}, 0, 0);
        File text = dir.resolve("cities.txt").toFile();
        saveAs(text, "Unicode");
        assertTrue(ProgramDriver.closed(open(text.getPath())));
        assertEquals("City", ProgramDriver.sheet(app).getCellValue(0, 0));
        assertEquals("K\u00f6ln", ProgramDriver.sheet(app).getCellValue(1, 0));
        // The digits saved as text come back as the number 1084.0, not as a string.
        assertEquals(1084.0, ProgramDriver.sheet(app).getCellValue(1, 1));
        assertEquals(1414.0, ProgramDriver.shown(app, 3, 1));
        // a CSV file the program wrote opens with its formula, which follows its cells (the text file holds the value shown)
        ProgramDriver.edit(app, "=B2+B3", 3, 1);
        File csv = dir.resolve("cities.csv").toFile();
        saveAs(csv, "CSV");
        assertTrue(ProgramDriver.closed(open(csv.getPath())));
        assertTrue(ProgramDriver.sheet(app).getCellValue(3, 1) instanceof app.model.sheet.Formula);
        assertEquals(1414.0, ProgramDriver.shown(app, 3, 1));
        ProgramDriver.edit(app, "1000", 1, 1);
        // With B2 = 1000 the reopened formula gives 1000 + 330 = 1330, so it was read back as a
        // live formula.
        assertEquals(1330.0, ProgramDriver.shown(app, 3, 1));
    }

    @Test
    void anArrayFormulaOpensAsOneArrayOverItsRange() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "4"}, {"2", "5"}, {"3", "6"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 3, 2, 3)));
        // Typing goes into the selected D1:D3, and Ctrl+Shift+Enter enters it as one array formula
        // over that range.
        ProgramDriver.keys(app, "=A1:A3*B1:B3");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        File file = dir.resolve("array.eio").toFile();
        saveAs(file, null);
        assertTrue(ProgramDriver.closed(open(file.getPath())));
        ProgramDriver.edit(app, "5", 1, 0);
        // After A2 becomes 5 the array gives 1×4 = 4, 5×5 = 25 and 3×6 = 18, so all three cells
        // still work as one formula.
        assertEquals(List.of(4.0, 25.0, 18.0), List.of(ProgramDriver.shown(app, 0, 3), ProgramDriver.shown(app, 1, 3), ProgramDriver.shown(app, 2, 3)));
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 1, 3));
        // The formula bar shows the array formula wrapped in braces.
        assertEquals("{=A1:A3*B1:B3}", app.getFormulaBar().getText());
    }

    @Test
    void infoDirectoryGivesTheFolderOfTheBooksFile() throws Exception {
        saveAs(dir.resolve("where.eio").toFile(), null);
        ProgramDriver.edit(app, "=INFO(\"directory\")", 0, 0);
        // The folder of the saved file, with a separator at its end.
        assertEquals(dir.toString() + File.separator, ProgramDriver.shown(app, 0, 0));
    }

    /** The names the open dialog's file table lists. */
    private static List<String> listed(OpenFileDialog d) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = ProgramDriver.find(d, JTable.class, null);
            for (int r = 0; r < table.getRowCount(); r++) {
                // Column 0 of the file table holds the file names.
                names.add(String.valueOf(table.getValueAt(r, 0)));
            }
        });
        return names;
    }

    @Test
    void fullPathTypedInTheOpenDialog() throws Exception {
        File file = dir.resolve("typed.eio").toFile();
        ProgramDriver.edit(app, "typed", 0, 0);
        saveAs(file, null);
        // A byte copy gives the folder a second own-format file for the listing.
        Files.write(dir.resolve("other.eio"), Files.readAllBytes(file.toPath()));
        // the folder typed with its separator at the end is opened in the dialog, its files listed
        OpenFileDialog d = open(dir + File.separator);
        List<String> both = List.of("other.eio", "typed.eio");
        // The names are sorted before comparing, because the check does not rely on the table's
        // order.
        ProgramDriver.until(() -> "the folder's files listed", () -> both.equals(listed(d).stream().sorted().toList()));
        assertTrue(d.isShowing());
        // The dialog stayed open on the folder, so it is disposed before the next open.
        SwingUtilities.invokeAndWait(d::dispose);
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        assertTrue(ProgramDriver.closed(open(dir.resolve("other.eio").toString())));
        assertNotEquals(before, app.getDocumentManager().getActiveDocument());
        assertEquals(dir.resolve("other.eio").toString(), app.getDocumentManager().getActiveDocument().getFilePath());
        assertEquals("typed", ProgramDriver.sheet(app).getCellValue(0, 0));
    }

    /** Save As... with a plain name and no file type picked: the book is saved as an own-format file, which File > Open lists and opens. */
    @Test
    void aPlainNameIsSavedAsAnOwnFormatFileTheOpenDialogLists() throws Exception {
        ProgramDriver.edit(app, "plain", 0, 0);
        JDialog save = ProgramDriver.later(app, "Save As...", JDialog.class);
        JFileChooser chooser = ProgramDriver.find(save.getContentPane(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            // No extension and no filter are picked; the saved file is expected to be budget.eio.
            chooser.setSelectedFile(dir.resolve("budget").toFile());
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(save));
        OpenFileDialog d = open(dir + File.separator);
        // Exactly one name must be listed, since the fresh temp folder holds only this save.
        ProgramDriver.until(() -> "the folder's files listed", () -> List.of("budget.eio").equals(listed(d)));
        SwingUtilities.invokeAndWait(d::dispose);
        assertTrue(ProgramDriver.closed(open(dir.resolve("budget.eio").toString())));
        assertEquals("plain", ProgramDriver.sheet(app).getCellValue(0, 0));
    }

    @Test
    void recentDocumentOpensOnADoubleClick() throws Exception {
        File file = dir.resolve("recent.eio").toFile();
        ProgramDriver.edit(app, "again", 2, 2);
        saveAs(file, null);
        // The start page's table of recent documents is switched on before the page opens.
        SwingUtilities.invokeAndWait(() -> app.getOptions().setRecentTableVisible(true));
        ProgramDriver.later(app, "Start Page");
        JTable[] table = new JTable[1];
        // Checks every 50 ms, up to 100 times (about 5 s), for a showing window with a
        // TemplatePanel, then takes that panel's JTable.
        for (int i = 0; i < 100 && table[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    TemplatePanel p = w.isShowing() ? ProgramDriver.find(w, TemplatePanel.class, null) : null;
                    // A window without the panel keeps what was found before, so a later window
                    // cannot undo an earlier match.
                    table[0] = p == null ? table[0] : ProgramDriver.find(p, JTable.class, null);
                }
            });
        }
        assertNotNull(table[0]);
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("recent.eio", table[0].getValueAt(0, 0));
            Rectangle r = table[0].getCellRect(0, 0, true);
            // Press, release and click are each dispatched with click count 2, 3 px inside cell
            // (0, 0), so the table handles them as a double click.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                table[0].dispatchEvent(new MouseEvent(table[0], id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        r.x + 3, r.y + 3, 2, false, MouseEvent.BUTTON1));
            }
        });
        DocumentModel opened = app.getDocumentManager().getActiveDocument();
        assertNotEquals(before, opened);
        assertEquals(file.getPath(), opened.getFilePath());
        assertEquals("again", opened.getWorkbook().getSheetAt(0).getCellValue(2, 2));
    }

    @Test
    void copySheetToNewBookNamesABookNotOpen() throws Exception {
        String first = app.getDocumentManager().getActiveDocument().getName();
        ProgramDriver.menu(app, "Copy Sheet to New Book");
        String made = app.getDocumentManager().getActiveDocument().getName();
        assertNotEquals(first, made);
        // The new book's name starts with "Book".
        assertTrue(made.startsWith("Book"), made);
        ProgramDriver.menu(app, "Copy Sheet to New Book");
        String third = app.getDocumentManager().getActiveDocument().getName();
        assertNotEquals(first, third);
        // A second copy must be named differently from both books already open.
        assertNotEquals(made, third);
    }
}
