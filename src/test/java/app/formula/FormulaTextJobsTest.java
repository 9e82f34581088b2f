/*
 * Drives copy, paste, paste link, row insertion, sheet switching and save and reopen through the
 * program's menus and views, then reads a formula's text back from the formula bar, the F2 editor
 * and FormulaWriter. Setup empties the system clipboard and the program's own clipboard, and
 * records every message key so that menu fails when a command shows a message. Reads and writes
 * run on the event thread, and the saved file goes into a JUnit temporary directory.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.persist.BookFile;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text a formula shows (formula bar, cell editor, saved file) follows its references when a
 * copy, a paste link or an inserted row moves them; sheet-qualified references keep their sheet.
 */
@Timeout(60)
class FormulaTextJobsTest {

    /**
     * JUnit creates this directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    private AppContext app;
    /**
     * Keys of every message box raised during a test; menu expects it to stay empty.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Records the key and answers 0, so no dialog waits for a person.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Clears the system clipboard before the program starts, and the program's own clipboard
        // after, so a paste sees only what the test copied.
        SwingUtilities.invokeAndWait(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null));
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> app.getClipboard().clear());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
        // Runs even when app is null.
        ProgramDriver.closeAll();
    }

    private void type(String text, int row, int col) throws Exception {
        ProgramDriver.type(app, text, row, col);
    }

    private void select(int row, int col, int endRow, int endCol) throws Exception {
        // Sets the selection on the active view directly, without mouse events; a one-cell range
        // makes that cell the paste target.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, col, endRow, endCol)));
    }

    private void menu(String label) throws Exception {
        // Fails if the label found no handler or if any message box came up while it ran.
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    /** What the formula bar shows with the cell active. */
    private String bar(int row, int col) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The bar is read right after selecting the cell, within the same event-thread call.
            app.getActiveView().selectCell(0, row, col);
            text[0] = app.getFormulaBar().getText();
        });
        return text[0];
    }

    /** What the cell editor opens with on the cell (F2); the edit is cancelled. */
    private String editor(int row, int col) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            view.selectCell(0, row, col);
            // Opens the editor on the cell, reads its text and cancels, so the cell is left
            // unchanged.
            view.startEditing(row, col, (Object) null);
            text[0] = view.getEditingText();
            view.cancelEditing();
        });
        return text[0];
    }

    private double value(SheetModel sheet, int row, int col) {
        Object v = sheet.getCellValue(row, col);
        Object shown = v instanceof Formula ? ((Formula) v).getValue() : v;
        // A non-number, such as an error value, fails with the cell and what it shows.
        assertTrue(shown instanceof Number, "cell " + row + "," + col + " shows " + shown);
        return ((Number) shown).doubleValue();
    }

    private double value(int row, int col) {
        return value(ProgramDriver.sheet(app), row, col);
    }

    @Test
    void pastedFormulaShowsItsShiftedReferences() throws Exception {
        type("3", 0, 0);
        type("4", 1, 0);
        type("=A1*2", 0, 1);
        select(0, 1, 0, 1);
        menu("Copy");
        select(1, 1, 1, 1);
        // Pasting =A1*2 one row down shifts the reference to A2, so B2 computes 4*2 = 8 while B1
        // keeps its own text.
        menu("Paste Formulas");
        assertEquals(8.0, value(1, 1));
        assertEquals("=A2*2", bar(1, 1));
        assertEquals("=A2*2", editor(1, 1));
        assertEquals("=A1*2", bar(0, 1), "the source keeps its text");
    }

    @Test
    void pasteLinkTargetsShowTheirOwnSourceCell() throws Exception {
        type("10", 0, 0);
        type("20", 1, 0);
        type("30", 2, 0);
        select(0, 0, 2, 0);
        menu("Copy");
        select(0, 2, 0, 2);
        // Each target gets a reference to its own source, C1 to A1 through C3 to A3, rather than
        // three links to one cell.
        menu("Paste Link");
        assertEquals("=A1", bar(0, 2));
        assertEquals("=A2", bar(1, 2));
        assertEquals("=A3", bar(2, 2));

        // a copy of a linked cell moves from the reference it has now
        select(2, 2, 2, 2);
        menu("Copy");
        select(3, 2, 3, 2);
        menu("Paste");
        // C4 is a copy of C3's =A3 moved one row to =A4; typing 40 into A4 shows that it follows
        // that cell.
        type("40", 3, 0);
        assertEquals("=A4", bar(3, 2));
        assertEquals(40.0, value(3, 2));
    }

    @Test
    void insertedRowShowsTheMovedReference() throws Exception {
        type("5", 0, 0);
        // Typed in lower case; the bar keeps that text until the reference moves, then shows the
        // rebuilt upper-case form.
        type("=a1+1", 2, 1);
        assertEquals("=a1+1", bar(2, 1), "the typed text while its reference stays");
        select(0, 0, 0, 0);
        // With A1 selected, Rows inserts a row above it, moving A1 to A2 and the formula from B3
        // to B4, where 7 in A2 gives 8.
        menu("Rows");
        assertEquals("=A2+1", bar(3, 1));
        assertEquals("=A2+1", editor(3, 1));
        type("7", 1, 0);
        assertEquals(8.0, value(3, 1));
    }

    @Test
    void sheetQualifiedReferenceKeepsItsSheet() throws Exception {
        type("6", 0, 0);
        // Switches to the second sheet through its tab bar, so the typed formula lands there and
        // refers back to Sheet1.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).getTabBar().selectSheet(1));
        type("=Sheet1!A1*2", 0, 0);
        SheetModel sheet2 = ProgramDriver.sheet(app);
        assertEquals(12.0, value(0, 0));
        assertEquals("=Sheet1!A1*2", bar(0, 0));
        String[] written = new String[1];
        // FormulaWriter gives the text written out, which quotes the sheet name, while the bar
        // shows it as typed.
        SwingUtilities.invokeAndWait(() -> written[0] = FormulaWriter.formulaText((Formula) sheet2.getCellValue(0, 0), sheet2, 0, 0));
        assertEquals("='Sheet1'!A1*2", written[0]);
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).getTabBar().selectSheet(0));
        select(0, 0, 0, 0);
        menu("Rows");
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).getTabBar().selectSheet(1));
        // Inserting a row on Sheet1 moves A1 to A2 there; the formula on the second sheet follows,
        // now shows the quoted form and still computes 6*2 = 12.
        assertEquals("='Sheet1'!A2*2", bar(0, 0), "a row inserted on Sheet1 moves the reference");
        assertEquals(12.0, value(sheet2, 0, 0));
    }

    @Test
    void savedAndReopenedFormulasKeepTheirTextAndCompute() throws Exception {
        type("3", 0, 0);
        type("4", 1, 0);
        type("=A1*2", 0, 1);
        select(0, 1, 0, 1);
        menu("Copy");
        select(1, 1, 1, 1);
        menu("Paste Formulas");
        select(0, 0, 0, 0);
        menu("Rows");
        // Before the insert B1 = A1*2 and B2 = A2*2; the insert moves them to B2 and B3 and their
        // inputs 3 and 4 to A2 and A3.
        assertEquals("=A3*2", bar(2, 1));
        File file = dir.resolve("book.eio").toFile();
        SwingUtilities.invokeAndWait(() -> assertTrue(BookFile.saveDocumentAs(app.getDocumentManager().getActiveDocument(), file)));

        // The reopened workbook's first sheet must be the driver's active sheet, so the bar and
        // typing below act on the reopened copy.
        DocumentModel doc = ProgramDriver.open(app, file);
        assertNotNull(doc);
        SheetModel sheet = doc.getWorkbook().getSheetAt(0);
        assertEquals(sheet, ProgramDriver.sheet(app));
        assertEquals("=A2*2", bar(1, 1));
        assertEquals("=A3*2", bar(2, 1));
        assertEquals(6.0, value(sheet, 1, 1));
        assertEquals(8.0, value(sheet, 2, 1));
        // Typing 9 into A3 after reopening recomputes B3 to 18, so the dependency survived the
        // save.
        type("9", 2, 0);
        assertEquals(18.0, value(sheet, 2, 1));
    }
}
