/*
 * Checks that a document opened by any of several routes replaces the shown sheet view in the main
 * window's centre and becomes the active one. start saves the start workbook to book.eio with
 * "kept" in A1, then detaches it from that file and sets A1 to "start", so the two documents can
 * be told apart by A1. shown and assertShown read the frame's BorderLayout centre and south and
 * compare them with the program's active view, document and window. typeInto sends real key events
 * to the view in the centre. windowList and pick open the Window menu so that its document entries
 * are rebuilt, then read or click them.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import com.sun.net.httpserver.HttpServer;
import emo.doors.DocumentModel;
import emo.ebeans.ETextArea;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document opened (File > Open: the own format, CSV, read-only, as a copy, an http address; a
 * version; a new workbook) is shown in the main window: its view takes the place of the shown one
 * and becomes the active view, so typing, the formula bar and the menus work on it; the Window menu
 * lists the open documents and shows the one picked; File > Close shows the one left.
 */
@Timeout(60)
class OpenShowsDocumentJobsTest {

    @TempDir
    Path dir;

    private AppContext app;
    /**
     * The start document and its view, kept so tests can check with assertSame that they come
     * back.
     */
    private DocumentModel first;
    private SheetView firstView;
    /**
     * book.eio as written by start, holding "kept" in A1.
     */
    private File saved;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        saved = dir.resolve("book.eio").toFile();
        SwingUtilities.invokeAndWait(() -> {
            first = app.getDocumentManager().getActiveDocument();
            firstView = app.getActiveView();
            first.getWorkbook().getSheetAt(0).setCellValue(0, 0, "kept");
            // If the save fails, the assertion fails in the setup, before any test runs.
            assertTrue(BookFile.saveDocumentAs(first, saved));
            // the start workbook goes on without a file, with other content
            first.setFilePath(null);
            first.getWorkbook().getSheetAt(0).setCellValue(0, 0, "start");
        });
    }

    @AfterEach
    void close() throws Exception {
        // answerer is static; clearing it keeps an automatic answer from reaching the next test.
        emo.system.MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The component in the centre of the main window. */
    private Component shown() throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        Component[] c = new Component[1];
        SwingUtilities.invokeAndWait(() -> {
            Container pane = app.getFrame().getContentPane();
            // getLayoutComponent gives null when the centre is empty; assertShown then fails its
            // instanceof check.
            c[0] = ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        });
        return c[0];
    }

    /** Checks that the main window shows the document's workbook in the active view, with its status bar. */
    private SheetView assertShown(DocumentModel doc) throws Exception {
        Component c = shown();
        assertTrue(c instanceof SheetView);
        SheetView view = (SheetView) c;
        // All four must agree. A view that is shown but not active, or active with another
        // workbook, would let typing and menus act on the wrong document.
        assertSame(app.getActiveView(), view);
        assertSame(doc.getWorkbook(), view.getWorkbook());
        assertSame(doc, app.getDocumentManager().getActiveDocument());
        assertSame(doc, app.getActiveWindow().getDocument());
        Container pane = app.getFrame().getContentPane();
        // The status bar in the south must be this view's, so it changes together with the centre.
        assertSame(view.getStatusBar(), ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.SOUTH));
        return view;
    }

    /** Types the text and Enter into the cell of the view the main window shows, as keys. */
    private void typeInto(int row, int column, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = (SheetView) ((BorderLayout) app.getFrame().getContentPane().getLayout())
                    .getLayoutComponent(BorderLayout.CENTER);
            view.selectCell(0, row, column);
            for (char ch : text.toCharArray()) {
                // The editor is looked up again for each character, because the first key may
                // start cell editing; later keys must go to that editor and not to the view.
                Object editor = view.getEditingComponent();
                Component c = editor == null ? view : (Component) editor;
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
            Object editor = view.getEditingComponent();
            Component c = editor == null ? view : (Component) editor;
            // Enter ends editing, so the typed text is stored in the cell before the task returns.
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
                    KeyEvent.CHAR_UNDEFINED));
        });
    }

    /** Opens the Window menu (its entries of the open documents are listed then); gives their labels. */
    private List<String> windowList() throws Exception {
        List<String> labels = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = windowMenu();
            // Selecting and then deselecting the menu fires its listeners, which rebuild the
            // document entries, without leaving the menu open.
            menu.setSelected(true);
            menu.setSelected(false);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                // Only items whose "openDocument" client property holds a DocumentModel are
                // counted. A selected item gets " *", so "2 book.eio *" marks book.eio as the
                // shown document.
                if (item != null && item.getClientProperty("openDocument") instanceof DocumentModel) {
                    labels.add(item.getText() + (item.isSelected() ? " *" : ""));
                }
            }
        });
        return labels;
    }

    /**
     * Finds the top-level menu whose text is "Window"; windowList and pick call it on the event
     * thread.
     */
    private JMenu windowMenu() {
        JMenuBar bar = app.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if ("Window".equals(bar.getMenu(i).getText())) {
                return bar.getMenu(i);
            }
        }
        throw new AssertionError("no Window menu");
    }

    /** Picks the Window menu's entry with the label (after opening the menu). */
    private void pick(String label) throws Exception {
        // Opening the menu first makes the entries current before they are searched.
        windowList();
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = windowMenu();
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && label.equals(menu.getItem(i).getText())) {
                    menu.getItem(i).doClick();
                    // return leaves the lambda at the first match, so the AssertionError is
                    // reached only when no entry has the label.
                    return;
                }
            }
            throw new AssertionError("no entry " + label);
        });
    }

    @Test
    void fileOpenedIsShownTypedIntoAndSavedByTheMenu() throws Exception {
        DocumentModel doc = ProgramDriver.open(app, saved);
        assertNotNull(doc);
        SheetView view = assertShown(doc);
        assertTrue(view != firstView);
        // The start view has been taken out of the window, not merely placed behind the new one.
        assertFalse(firstView.isShowing());
        // the formula bar follows the shown view: its active cell A1
        assertEquals("kept", app.getFormulaBar().getText());

        typeInto(1, 1, "typed");
        assertEquals("typed", doc.getWorkbook().getSheetAt(0).getCellValue(1, 1));
        // The start document's cell stays empty, so the keys went only to the opened document.
        assertNull(first.getWorkbook().getSheetAt(0).getCellValue(1, 1));

        // File > Save writes the shown document to its file
        assertTrue(ProgramDriver.menu(app, "Save"));
        assertFalse(doc.isModified());
        // Save wrote the shown document; the start document still has no file.
        assertNull(first.getFilePath());
        // Opening the file again reads a new document from disk, which must hold both the typed
        // and the saved cells.
        DocumentModel back = ProgramDriver.open(app, saved);
        assertEquals("typed", back.getWorkbook().getSheetAt(0).getCellValue(1, 1));
        assertEquals("kept", back.getWorkbook().getSheetAt(0).getCellValue(0, 0));
        assertShown(back);
    }

    @Test
    void windowMenuShowsTheOtherDocumentAndCloseShowsTheOneLeft() throws Exception {
        DocumentModel doc = ProgramDriver.open(app, saved);
        SheetView view = assertShown(doc);
        // Entries are numbered in the order the documents were opened, so the start document is
        // first.
        assertEquals(List.of("1 " + first.getName(), "2 book.eio *"), windowList());

        pick("1 " + first.getName());
        assertSame(firstView, assertShown(first));
        assertEquals("start", app.getFormulaBar().getText());
        typeInto(2, 0, "back");
        assertEquals("back", first.getWorkbook().getSheetAt(0).getCellValue(2, 0));
        // Picking the start document moved typing to it; the opened document's cell stays empty.
        assertNull(doc.getWorkbook().getSheetAt(0).getCellValue(2, 0));

        // the opened document keeps its window and view
        pick("2 book.eio");
        assertSame(view, assertShown(doc));
        assertEquals(List.of("1 " + first.getName(), "2 book.eio *"), windowList());

        // File > Close: the document shown closes, the one left shows
        assertTrue(ProgramDriver.menu(app, "Close"));
        assertSame(firstView, assertShown(first));
        // Only the start document remains, and no window still refers to the closed one.
        assertEquals(1, app.getDocumentManager().getCount());
        assertFalse(doc.isOpen());
        assertFalse(app.getWindows().stream().anyMatch(w -> w.getDocument() == doc));
        assertEquals(List.of("1 " + first.getName() + " *"), windowList());
        typeInto(3, 0, "still");
        assertEquals("still", first.getWorkbook().getSheetAt(0).getCellValue(3, 0));

        // the last open document stays open
        assertTrue(ProgramDriver.menu(app, "Close"));
        // Close with one document left keeps it open and shown.
        assertSame(firstView, assertShown(first));
        assertTrue(first.isOpen());
    }

    @Test
    void csvReadOnlyCopyAndHttpOpenedAreShown() throws Exception {
        File csv = dir.resolve("prices.csv").toFile();
        Files.write(csv.toPath(), "item,price\r\ntea,2.5\r\n".getBytes(StandardCharsets.UTF_8));
        DocumentModel fromCsv = ProgramDriver.open(app, csv);
        assertEquals("tea", assertShown(fromCsv).getSheet().getCellValue(1, 0));

        DocumentModel[] doc = new DocumentModel[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The last argument chooses how the file is opened. As the assertions show, 2
                // gives a read-only document and 3 gives one without a file path.
                doc[0] = BookFile.openChosen(app, saved, null, 2);
                doc[1] = BookFile.openChosen(app, saved, null, 3);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(doc[0].isReadOnly());
        assertNull(doc[1].getFilePath());
        assertEquals("kept", assertShown(doc[1]).getSheet().getCellValue(0, 0));
        // The documents opened so far are the start one, the CSV, the read-only book.eio and the
        // copy; so "3 book.eio" picks the read-only one.
        pick("3 book.eio");
        assertEquals("kept", assertShown(doc[0]).getSheet().getCellValue(0, 0));

        // Port 0 gives a free loopback port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/remote.csv", ex -> {
            byte[] body = "from,web\r\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/remote.csv";
            DocumentModel[] remote = new DocumentModel[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // No file and an address: the document is read from the URL.
                    remote[0] = BookFile.openChosen(app, null, url, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // The body has no second line, so "web" sits in row 0, column 1.
            assertEquals("web", assertShown(remote[0]).getSheet().getCellValue(0, 1));
        } finally {
            server.stop(0);
        }
        // Five documents are open: the start one, the CSV, the read-only one, the copy and the web
        // one.
        assertEquals(5, app.getDocumentManager().getCount());
    }

    @Test
    void versionOpenedAsADocumentIsShown() throws Exception {
        DocumentModel doc = ProgramDriver.open(app, saved);
        VersionDialog dialog = ProgramDriver.later(app, "Versions...", VersionDialog.class);
        // invokeLater, because this button opens a modal note dialog that would block; window then
        // waits for that dialog. Buttons are found by their labels.
        SwingUtilities.invokeLater(ProgramDriver.button(dialog.getContentPane(), "现在保存(S)...")::doClick);
        VersionNoteDialog note = ProgramDriver.window(VersionNoteDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(note.getContentPane(), ETextArea.class, null).setText("v1"));
        SwingUtilities.invokeLater(ProgramDriver.button(note.getContentPane(), "确定")::doClick);
        assertTrue(ProgramDriver.closed(note));
        // This button opens the saved version as a new document and closes the dialog.
        SwingUtilities.invokeLater(ProgramDriver.button(dialog.getContentPane(), "打开(O)")::doClick);
        assertTrue(ProgramDriver.closed(dialog));
        DocumentModel version = app.getDocumentManager().getActiveDocument();
        assertTrue(version != doc && version != first);
        assertEquals("kept", assertShown(version).getSheet().getCellValue(0, 0));
    }

    @Test
    void aFileThatCannotBeReadLeavesTheShownDocument() throws Exception {
        File junk = dir.resolve("junk.eio").toFile();
        Files.write(junk.toPath(), "not a workbook".getBytes(StandardCharsets.UTF_8));
        // open gives null for a file that can't be read as a workbook, and no new document or
        // window is kept.
        assertNull(ProgramDriver.open(app, junk));
        assertSame(firstView, assertShown(first));
        assertEquals(1, app.getDocumentManager().getCount());
        assertEquals(List.of("1 " + first.getName() + " *"), windowList());
    }
}
