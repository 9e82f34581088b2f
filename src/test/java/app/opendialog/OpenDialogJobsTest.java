/*
 * Opens workbooks through the real File > Open dialog of a running application and inspects the
 * document that becomes active. start() saves a workbook holding one cell to the temporary
 * directory. openDialog() queues the menu click and polls for the dialog. confirm() types a name,
 * confirms it, waits for the dialog to close and compares the active document before and after. A
 * local HTTP server on a system-chosen port serves a small CSV for the web-address case. The
 * history check builds a fresh FileHistory.
 */
package app.opendialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.persist.BookFile;
import emo.doors.DocumentModel;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.Main;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Open through the open dialog (OpenFileDialog): a workbook file opened plainly,
 * read-only or as a copy; an http address fetched and opened; the names opened kept as history.
 */
@Timeout(60)
class OpenDialogJobsTest {

    @TempDir
    Path dir;

    private AppContext app;
    /**
     * The file written in start(). The http test does not use it.
     */
    private File saved;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            DocumentModel doc = app.getDocumentManager().getActiveDocument();
            doc.getWorkbook().getSheetAt(0).setCellValue(0, 0, "kept");
            saved = dir.resolve("book.eio").toFile();
            assertTrue(BookFile.saveDocumentAs(doc, saved));
        });
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w != app.getFrame() && w.isShowing()) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    /** Clicks File > Open... (later: the dialog is modal) and gives the dialog once it shows. */
    private OpenFileDialog openDialog() throws Exception {
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            // Only the first menu of the bar is searched. The click is queued so this thread can
            // poll for the modal dialog.
            JMenu file = bar.getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) != null && "Open...".equals(file.getItem(i).getText())) {
                    file.getItem(i).doClick();
                    return;
                }
            }
        });
        // Up to 200 polls of 50 ms, about 10 seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof OpenFileDialog && w.isShowing()) {
                    return (OpenFileDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the open dialog did not show");
    }

    /** Types the name and confirms: with the open menu's entry (1 to 3), or OK when 0. */
    private DocumentModel confirm(OpenFileDialog dialog, String name, int entry) throws Exception {
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        // the user types in the name box
        java.awt.Component box = emo.system.ProgramDriver.nameBox(dialog);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) box).setText(name);
            if (entry == 0) {
                dialog.ok.doClick();
            } else {
                // Any other entry confirms through a synthetic menu item whose id is entry times
                // 256, with the dialog passed in. For example, entry 2 gives 512 and entry 3 gives
                // 768.
                dialog.actionPerformed(new ActionEvent(EMenuItem.create("", ' ', entry * 256, dialog), 0, ""));
            }
        });
        // Waits up to about 10 seconds for the dialog to close, then asserts that it did.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(dialog.isShowing());
        // The empty invokeAndWait drains events queued by the confirmation before the active
        // document is read.
        SwingUtilities.invokeAndWait(() -> { });
        DocumentModel after = app.getDocumentManager().getActiveDocument();
        // Null means no new document became active, which the tests reject with assertNotNull.
        return after == before ? null : after;
    }

    @Test
    void fileIsOpenedThroughTheDialog() throws Exception {
        DocumentModel doc = confirm(openDialog(), saved.getPath(), 0);
        assertNotNull(doc);
        // The cell written in start() proves the saved contents were read.
        assertEquals("kept", doc.getWorkbook().getSheetAt(0).getCellValue(0, 0));
        assertEquals(saved.getPath(), doc.getFilePath());
        assertFalse(doc.isReadOnly());
    }

    @Test
    void readOnlyAndCopyAreKeptApart() throws Exception {
        // Entry 2 is expected to open the file read-only and entry 3 a copy with no file path.
        // Both must still carry the saved cell.
        DocumentModel readOnly = confirm(openDialog(), saved.getPath(), 2);
        assertNotNull(readOnly);
        assertTrue(readOnly.isReadOnly());
        assertEquals("kept", readOnly.getWorkbook().getSheetAt(0).getCellValue(0, 0));
        DocumentModel copy = confirm(openDialog(), saved.getPath(), 3);
        assertNotNull(copy);
        assertNull(copy.getFilePath());
        assertEquals("kept", copy.getWorkbook().getSheetAt(0).getCellValue(0, 0));
    }

    @Test
    void httpAddressIsFetchedAndOpened() throws Exception {
        // Port 0 makes the system pick a free loopback port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/prices.csv", ex -> {
            // CRLF-separated CSV with the header item,price and one data row, so tea lands in row
            // 1, column 0.
            byte[] body = "item,price\r\ntea,2.5\r\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/prices.csv";
            DocumentModel doc = confirm(openDialog(), url, 0);
            assertNotNull(doc);
            assertEquals("tea", doc.getWorkbook().getActiveSheet().getCellValue(1, 0));
            // 2.5 is compared as a Double, so the price must be read as a number, not kept as
            // text.
            assertEquals(2.5, doc.getWorkbook().getActiveSheet().getCellValue(1, 1));
        } finally {
            // Stopped in finally with no delay, so the server ends even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void namesOpenedAreKeptForTheNextRun() throws Exception {
        confirm(openDialog(), saved.getPath(), 0);
        // A new FileHistory is built after the open, so the name must have been stored where a
        // later run reads it.
        FileHistory history = new FileHistory();
        assertEquals(saved.getPath(), history.get(14, 14));
    }
}
