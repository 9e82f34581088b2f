/*
 * Checks File > Save (command 6 of PrintMenuHandler) together with BookFile.openFile.
 * saveThroughMenu() fills two sheets, points the active document at a file in a fresh temp folder,
 * runs command 6 on the event thread, and checks that the file exists and the document is no
 * longer marked modified. The tests then reopen an own-format file and compare it with the saved
 * one, read a .csv save as text, and check that a file without the header opens as null. close()
 * removes any MessageBox answerer and disposes the frame.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.PrintMenuHandler;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving the workbook (File > Save, command 6) and opening it back, in the own format. */
class BookFileJobsTest {

    /**
     * JUnit creates a new empty folder for each test and deletes it afterwards, so file names
     * never clash between tests.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        // activeSheetIsSavedAsCsv is the only test here that sets an answerer; resetting it keeps
        // it from reaching later tests.
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /** Fills the active document's workbook and saves it to file through command 6; gives the document. */
    private DocumentModel saveThroughMenu(File file) throws Exception {
        DocumentModel doc = app.getDocumentManager().getActiveDocument();
        Workbook book = doc.getWorkbook();
        // The one-element array carries the result out of the lambda, which can only change
        // effectively final locals through an object.
        boolean[] handled = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = book.getSheetAt(0);
            sheet.setCellValue(0, 0, "name");
            sheet.setCellValue(0, 1, "qty");
            // This value contains a comma; the CSV test looks for it in the written text.
            sheet.setCellValue(1, 0, "a, b");
            sheet.setCellValue(1, 1, 12.5);
            // A value on the second sheet checks that the own format keeps more than the active
            // sheet.
            book.getSheetAt(1).setCellValue(2, 3, "second");
            doc.setFilePath(file.getPath());
            // The document is marked modified so that the later isModified() == false check shows
            // the save cleared the flag.
            doc.setModified(true);
            PrintMenuHandler handler = new PrintMenuHandler();
            handler.setMainControl(app);
            // perform is given command 6 and zeros or nulls for its other arguments. It returns
            // whether the handler took the command.
            handled[0] = handler.perform(6, 0, null, 0, 0);
        });
        assertTrue(handled[0]);
        assertTrue(file.isFile());
        assertFalse(doc.isModified());
        return doc;
    }

    @Test
    void saveThenOpenGivesTheWholeWorkbookBack() throws Exception {
        File file = dir.resolve("book.eio").toFile();
        Workbook saved = saveThroughMenu(file).getWorkbook();
        // The first line of the file, read as UTF-8, must be exactly BookFile.HEADER.
        assertTrue(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(0).equals(BookFile.HEADER));

        DocumentModel[] back = new DocumentModel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // openFile may throw a checked exception. It is rethrown unchecked because
                // Runnable.run cannot throw checked ones, and invokeAndWait then passes it on
                // wrapped.
                back[0] = BookFile.openFile(app, file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull(back[0]);
        Workbook book = back[0].getWorkbook();
        assertNotNull(book);
        // Opening must build a new Workbook object rather than hand back the one already in
        // memory.
        assertTrue(book != saved);
        assertEquals(saved.getSheetCount(), book.getSheetCount());
        assertEquals(saved.getSheetAt(1).getName(), book.getSheetAt(1).getName());
        assertEquals("a, b", book.getSheetAt(0).getCellValue(1, 0));
        assertEquals(12.5, book.getSheetAt(0).getCellValue(1, 1));
        assertEquals("second", book.getSheetAt(1).getCellValue(2, 3));
        assertEquals(file.getPath(), back[0].getFilePath());
    }

    @Test
    void activeSheetIsSavedAsCsv() throws Exception {
        // Any message the CSV save shows is answered with button 0, so the save goes ahead without
        // waiting.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        File file = dir.resolve("sheet.csv").toFile();
        saveThroughMenu(file);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("a, b"), text);
        // The first row, "name" and "qty", becomes the first line, joined by a comma.
        assertTrue(text.startsWith("name,qty"), text);
    }

    @Test
    void aFileNotOfTheOwnFormatIsNotOpened() throws Exception {
        File file = dir.resolve("junk.eio").toFile();
        Files.write(file.toPath(), "not a workbook".getBytes(StandardCharsets.UTF_8));
        DocumentModel[] back = new DocumentModel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                back[0] = BookFile.openFile(app, file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The file has the .eio name but not the header, so openFile gives null instead of a
        // document.
        assertEquals(null, back[0]);
    }
}
