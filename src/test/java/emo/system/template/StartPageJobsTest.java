/*
 * Builds a template folder holding one workbook template in a temporary directory and points the
 * program at it through template.dir. It also saves the first document as last.eio, so that it is
 * listed among the recent documents. startPage clicks the Start Page menu item and polls the
 * windows until a TemplatePanel with at least one TemplateCell is showing. The tests then click on
 * that page and read the document manager's active document, using find, a depth-first component
 * search. close clears the property, disposes every other showing window, then the frame.
 */
package emo.system.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.persist.BookFile;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * View > Start Page: the templates the (stand-in) template service serves from a local folder,
 * the recent documents, a new workbook and a template opened as a new document.
 */
@Timeout(60)
class StartPageJobsTest {

    @TempDir
    Path dir;

    private AppContext app;
    private File recent;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        Path budgets = dir.resolve("templates").resolve("table").resolve("Budgets");
        Files.createDirectories(budgets);
        // A template file in BookFile's format: the header, a sheet named Sheet1 and the string
        // Rent in cell (0, 0), which templateOpensAsANewDocument later expects in A1.
        Files.write(budgets.resolve("home.eio"), (BookFile.HEADER + "\nS\tSheet1\nC\t0\t0\ts\tRent\n")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("template.dir", dir.resolve("templates").toString());
        // Start and save run on the event thread; saving under dir makes last.eio the entry that
        // the recent table shows first.
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            recent = dir.resolve("last.eio").toFile();
            assertTrue(BookFile.saveDocumentAs(app.getDocumentManager().getActiveDocument(), recent));
        });
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("template.dir");
        if (app != null) {
            // Other showing windows, such as the start page, are disposed first, then the program
            // frame.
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

    /**
     * Searches depth first in component order and returns the first match; the predicate runs only
     * on components of the wanted type.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type, test);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Clicks View > Start Page and gives the page once its templates are shown. */
    private TemplatePanel startPage() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    // getItem gives null for separators, so they are skipped; return ends the
                    // search after the first click, and the AssertionError fires only when no menu
                    // has the item.
                    if (m.getItem(j) != null && "Start Page".equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
            throw new AssertionError("no Start Page item");
        });
        // Up to 100 tries 50 ms apart: a page counts only when it is showing and already holds a
        // TemplateCell.
        for (int i = 0; i < 100; i++) {
            TemplatePanel[] page = new TemplatePanel[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    TemplatePanel p = w.isShowing() && w instanceof Container ? find((Container) w, TemplatePanel.class, x -> true) : null;
                    if (p != null && find(p, TemplateCell.class, x -> true) != null) {
                        page[0] = p;
                    }
                }
            });
            if (page[0] != null) {
                return page[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the start page shows no templates");
    }

    @Test
    void templateOpensAsANewDocument() throws Exception {
        TemplatePanel page = startPage();
        SwingUtilities.invokeAndWait(() -> {
            TemplateCell cell = find(page, TemplateCell.class, c -> "home".equals(c.getItem().getName()));
            assertNotNull(cell);
            // A click with a count of 2 acts as a double-click on the home template.
            cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
        });
        DocumentModel doc = app.getDocumentManager().getActiveDocument();
        assertEquals("Rent", doc.getWorkbook().getSheetAt(0).getCellValue(0, 0));
        // No file path: the template opened as a new, unsaved document, not as the template file
        // itself.
        assertNull(doc.getFilePath());
    }

    @Test
    void recentDocumentsAreListedAndNewMakesAWorkbook() throws Exception {
        TemplatePanel page = startPage();
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(page, JTable.class, t -> true);
            assertNotNull(table);
            // The first row of the recent table names the file saved in start.
            assertEquals("last.eio", table.getValueAt(0, 0));
            // The new-workbook button is found by its label text.
            find(page, AbstractButton.class, b -> "新建表格".equals(b.getText())).doClick();
        });
        DocumentModel made = app.getDocumentManager().getActiveDocument();
        // Identity check: a different document is now active, with the usual three sheets.
        assertTrue(made != before);
        assertEquals(3, made.getWorkbook().getSheetCount());
    }
}
