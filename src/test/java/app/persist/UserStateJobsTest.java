/*
 * Checks that the recent file list carries over from one program start to the next, and that
 * opening a file whose version line is above BookFile.VERSION asks first. Setup points the
 * emo.home property at a temporary folder and reinitialises UserStateStore. Teardown disposes
 * every started frame, clears the property and reinitialises again. Opening goes through
 * BookFile.openFile on the event thread, and a null result means the open was declined.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * The recent documents kept from one run to the next (UserStateStore), and the version check on
 * open (FeatureValidator.check): a file of a newer version opens only when the user agrees.
 */
@Timeout(60)
class UserStateJobsTest {

    @TempDir
    Path dir;

    /**
     * Every program a test started, so that teardown can dispose them all.
     */
    private final List<AppContext> started = new ArrayList<>();

    @BeforeEach
    void home() {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        System.setProperty("emo.home", dir.resolve("home").toString());
        // Called after emo.home is set, so the store is set up with the test's home before any
        // program starts.
        UserStateStore.initFile();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> started.forEach(a -> a.getFrame().dispose()));
        System.clearProperty("emo.home");
        // Called again after the property is cleared, so later tests do not use this test's home.
        UserStateStore.initFile();
    }

    private AppContext start() throws Exception {
        AppContext[] app = new AppContext[1];
        // Main.start builds Swing components, so it runs on the event thread.
        SwingUtilities.invokeAndWait(() -> app[0] = Main.start());
        started.add(app[0]);
        return app[0];
    }

    private DocumentModel open(AppContext app, File file) throws Exception {
        DocumentModel[] doc = new DocumentModel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // A checked exception cannot leave the Runnable, so it is wrapped; invokeAndWait
                // then wraps it again in InvocationTargetException and the test fails.
                doc[0] = BookFile.openFile(app, file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return doc[0];
    }

    @Test
    void recentDocumentsAreKeptForTheNextRun() throws Exception {
        AppContext first = start();
        File saved = dir.resolve("first.eio").toFile();
        File csv = dir.resolve("second.csv").toFile();
        // A small CSV file, opened after first.eio is saved so that it becomes the newest entry.
        Files.write(csv.toPath(), "a,b\r\n".getBytes(StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> assertTrue(BookFile.saveDocumentAs(first.getDocumentManager().getActiveDocument(), saved)));
        assertNotNull(open(first, csv));
        List<String> firstRun = List.of(first.getRecentFiles().getPaths());
        // Newest first: the csv opened last leads, then the saved workbook.
        assertEquals(List.of(csv.getPath(), saved.getPath()), firstRun.subList(0, 2));

        // the next run lists the documents still there, newest first
        Files.delete(csv.toPath());
        // A second program start reads the list the first one kept, with the deleted csv left out.
        AppContext next = start();
        List<String> nextRun = List.of(next.getRecentFiles().getPaths());
        assertEquals(saved.getPath(), nextRun.get(0));
        assertFalse(nextRun.contains(csv.getPath()));
    }

    @Test
    void fileOfANewerVersionOpensOnlyWhenTheUserAgrees() throws Exception {
        AppContext app = start();
        File newer = dir.resolve("newer.eio").toFile();
        // A workbook in text form whose V line is one above BookFile.VERSION, with one sheet
        // holding "x" in its first cell.
        Files.write(newer.toPath(), (BookFile.HEADER + "\nV\t" + (BookFile.VERSION + 1) + "\nS\tSheet1\nC\t0\t0\ts\tx\n")
                .getBytes(StandardCharsets.UTF_8));
        List<String> asked = new ArrayList<>();
        // With every message box answered 1, the open returns null, and exactly one key is
        // recorded.
        MessageBox.answerer = (key, args, buttons) -> {
            asked.add(key);
            return 1;
        };
        assertNull(open(app, newer));
        assertEquals(List.of("c50709"), asked);

        // Answered 0, the same file opens and its cell is read.
        MessageBox.answerer = (key, args, buttons) -> 0;
        DocumentModel doc = open(app, newer);
        assertNotNull(doc);
        assertEquals("x", doc.getWorkbook().getSheetAt(0).getCellValue(0, 0));
    }

    @Test
    void fileOfThisVersionOpensWithoutAsking() throws Exception {
        AppContext app = start();
        File file = dir.resolve("same.eio").toFile();
        SwingUtilities.invokeAndWait(() -> assertTrue(BookFile.saveDocumentAs(app.getDocumentManager().getActiveDocument(), file)));
        // The saved file carries this program's own version line.
        assertTrue(Files.readAllLines(file.toPath()).contains("V\t" + BookFile.VERSION));
        // Any message box now fails the test.
        MessageBox.answerer = (key, args, buttons) -> {
            throw new AssertionError("asked " + key);
        };
        assertNotNull(open(app, file));
    }
}
