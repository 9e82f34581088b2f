/*
 * Drives the running application on the Swing event thread to check how CSV files are opened and
 * how sheets are saved as text. start launches the program with Main.start and close disposes its
 * frame afterwards. csvFileOpensAsWorkbook writes a CSV file into the temporary folder, opens it
 * through BookFile.openFile and reads the active sheet's cells back. The two save tests go through
 * saveAs, which fills the active sheet, calls BookFile.saveDocumentAs with a Save As file-type
 * label and then reads the written bytes. saveAs installs a MessageBox.answerer that returns 0 for
 * every call, and close clears it.
 */
package app.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Workbook;
import app.persist.BookFile;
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
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files by type: a CSV file opened as a workbook (CsvConverter.importSheet), the active sheet
 * saved as tab-separated or UTF-16 text (TextExporter), as Save As names the file type.
 */
@Timeout(60)
class CsvJobsTest {

    /**
     * JUnit makes a fresh directory for each test and removes it afterwards, so every file written
     * here is isolated per test.
     */
    @TempDir
    Path dir;

    /**
     * Set on the event thread by start and read by the tests and by close; it stays null when the
     * display assumption skips the test, and close checks for that.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips every test instead of failing it when there is no display, since Main.start builds
        // windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // invokeAndWait blocks until the program has started on the event thread, so app is set
        // before any test body runs.
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        // Removes the hook that saveAs installs, so it does not outlive this test.
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    @Test
    void csvFileOpensAsWorkbook() throws Exception {
        File file = dir.resolve("fruit.csv").toFile();
        // Rows end in CRLF and one field is quoted because it holds a comma: the importer must
        // keep "a, b" as one cell and turn 12.5 and 3 into the numbers 12.5 and 3.0 asserted
        // below.
        Files.write(file.toPath(), "name,qty\r\n\"a, b\",12.5\r\npear,3\r\n".getBytes(StandardCharsets.UTF_8));
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the opened document out.
        DocumentModel[] back = new DocumentModel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                back[0] = BookFile.openFile(app, file);
            } catch (Exception e) {
                // Checked exceptions cannot leave the Runnable, so the exception is wrapped;
                // invokeAndWait then rethrows it inside an InvocationTargetException, which fails
                // the test.
                throw new RuntimeException(e);
            }
        });
        assertNotNull(back[0]);
        Workbook book = back[0].getWorkbook();
        // The sheet is expected to take its name from the file name without the .csv part.
        assertEquals("fruit", book.getActiveSheet().getName());
        assertEquals("name", book.getActiveSheet().getCellValue(0, 0));
        assertEquals("a, b", book.getActiveSheet().getCellValue(1, 0));
        assertEquals(12.5, book.getActiveSheet().getCellValue(1, 1));
        assertEquals(3.0, book.getActiveSheet().getCellValue(2, 1));
    }

    /** Fills the active sheet and saves the document under the name, as the file type picked in Save As. */
    private File saveAs(String name, String menu) throws Exception {
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        File file = dir.resolve(name).toFile();
        DocumentModel doc = app.getDocumentManager().getActiveDocument();
        boolean[] ok = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            app.model.sheet.SheetModel sheet = doc.getWorkbook().getActiveSheet();
            sheet.setCellValue(0, 0, "name");
            sheet.setCellValue(0, 1, "qty");
            sheet.setCellValue(1, 0, "\u00e4pfel");
            sheet.setCellValue(1, 1, 12.5);
            // Both save tests use the same name sheet.txt, so only menu decides between plain
            // tab-separated text (null) and UTF-16 output.
            ok[0] = BookFile.saveDocumentAs(doc, file, menu);
        });
        assertTrue(ok[0]);
        return file;
    }

    @Test
    void activeSheetIsSavedAsTabSeparatedText() throws Exception {
        File file = saveAs("sheet.txt", null);
        // Decoded with the platform default charset; the checked text is ASCII only, so the
        // default does not change the result.
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text.startsWith("name\tqty\r\n"), text);
        assertTrue(text.contains("\t12.5\r\n"), text);
    }

    @Test
    void activeSheetIsSavedAsUnicodeText() throws Exception {
        File file = saveAs("sheet.txt", "Unicode Text (*.txt)");
        byte[] bytes = Files.readAllBytes(file.toPath());
        // FF FE is the UTF-16 little-endian byte order mark; the remaining bytes are decoded as
        // UTF-16LE.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xFE, bytes[1]);
        String text = new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
        assertTrue(text.startsWith("name\tqty\r\n\u00e4pfel\t12.5"), text);
    }
}
