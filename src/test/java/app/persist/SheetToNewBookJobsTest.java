/*
 * Checks Copy Sheet to New Book and Move Sheet to New Book on a program whose workbook has three
 * sheets. Setup writes "one" in the first sheet and "two" in the second and selects the second, so
 * each test can tell which sheet went where. The shown helper returns the active document after
 * asserting that the frame's centre component is the active view and shows that document's
 * workbook. Tests compare the new document with the original, close the new one and check that the
 * original is shown again. A protected sheet and the refusal to move every sheet are covered too.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.Workbook;
import app.sheet.dialog.protect.ProtectPrompt;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The selected sheet moved or copied to a new workbook (Edit > Move Sheet to New Book, Copy Sheet
 * to New Book: RangeOps.duplicateSheet and moveSheet): the new workbook is a document of the
 * program, among the open ones, and the main window shows it.
 */
@Timeout(60)
class SheetToNewBookJobsTest {

    private AppContext app;
    /**
     * The document active at startup; tests check that it is shown again once the new one closes.
     */
    private DocumentModel first;
    /**
     * Its workbook, with three sheets at startup.
     */
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> {
            first = app.getDocumentManager().getActiveDocument();
            book = first.getWorkbook();
            // A1 of sheet 0 and B2 of sheet 1 mark the sheets, so a test can tell which one moved.
            book.getSheetAt(0).setCellValue(0, 0, "one");
            book.getSheetAt(1).setCellValue(1, 1, "two");
            // Selects sheet 1 alone, so the menu commands act on it.
            book.selectSheets(new int[] {1}, 1048576L);
        });
    }

    @AfterEach
    void close() throws Exception {
        // Clears answers a test installed, so the next test does not inherit them.
        emo.system.MessageBox.answerer = null;
        ProtectPrompt.answers = null;
        ProgramDriver.closeAll();
    }

    /** The document the main window shows now: the active one, whose workbook the centre view shows. */
    private DocumentModel shown() throws Exception {
        // One-element array that carries the result out of the event-thread lambda.
        DocumentModel[] d = new DocumentModel[1];
        SwingUtilities.invokeAndWait(() -> {
            // The casts hold only while the content pane uses BorderLayout with a SheetView in its
            // centre; otherwise the test fails with a ClassCastException.
            SheetView view = (SheetView) ((BorderLayout) app.getFrame().getContentPane().getLayout())
                    .getLayoutComponent(BorderLayout.CENTER);
            d[0] = app.getDocumentManager().getActiveDocument();
            // Both asserts check that the window and the document manager agree on what is shown.
            assertSame(view, app.getActiveView());
            assertSame(d[0].getWorkbook(), view.getWorkbook());
        });
        return d[0];
    }

    @Test
    void copyToNewBookShowsCopyAndKeepsSheet() throws Exception {
        // Sheet 1's name, which the copy in the new book must keep.
        String name = book.getSheetAt(1).getName();
        ProgramDriver.menu(app, "Copy Sheet to New Book");
        DocumentModel made = shown();
        // A different document is now active.
        assertNotSame(first, made);
        assertTrue(app.getDocumentManager().contains(made));
        // Two documents: the original and the new one.
        assertEquals(2, app.getDocumentManager().getCount());
        Workbook copy = made.getWorkbook();
        // Only the selected sheet is copied.
        assertEquals(1, copy.getSheetCount());
        assertEquals(name, copy.getSheetAt(0).getName());
        assertEquals("two", copy.getSheetAt(0).getCellValue(1, 1));
        // the original keeps its three sheets and the cells of the one copied
        assertEquals(3, book.getSheetCount());
        assertEquals("two", book.getSheetAt(1).getCellValue(1, 1));
    }

    @Test
    void moveToNewBookShowsSheetAndRemovesIt() throws Exception {
        // Read before the move, since the sheet then leaves book.
        String name = book.getSheetAt(1).getName();
        ProgramDriver.menu(app, "Move Sheet to New Book");
        DocumentModel made = shown();
        assertNotSame(first, made);
        assertTrue(app.getDocumentManager().contains(made));
        assertEquals(1, made.getWorkbook().getSheetCount());
        assertEquals("two", made.getWorkbook().getSheetAt(0).getCellValue(1, 1));
        assertEquals(name, made.getWorkbook().getSheetAt(0).getName());
        // Three sheets less the one moved.
        assertEquals(2, book.getSheetCount());
        // Looked up on the event thread, where the workbook is changed.
        SwingUtilities.invokeAndWait(() -> {
            assertNull(book.getSheetByName(name));
            assertEquals("one", book.getSheetAt(0).getCellValue(0, 0));
        });
        // File > Close of the new workbook shows the original again
        ProgramDriver.menu(app, "Close");
        // Closing the new document makes the original active again and leaves one document open.
        assertSame(first, shown());
        assertEquals(1, app.getDocumentManager().getCount());
    }

    @Test
    void aProtectedSheetMovesAndIsDeletedAsAnyOther() throws Exception {
        // Queues one answer for the protect prompt, so Protect Sheet... takes it as the password.
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        // Protects sheet 1, the selected one.
        assertTrue(ProgramDriver.menu(app, "Protect Sheet..."));
        String name = book.getSheetAt(1).getName();
        ProgramDriver.menu(app, "Move Sheet to New Book");
        DocumentModel made = shown();
        assertNotSame(first, made);
        // Protection travels with the moved sheet.
        assertTrue(made.getWorkbook().getSheetAt(0).isProtected());
        assertEquals(2, book.getSheetCount());
        SwingUtilities.invokeAndWait(() -> assertNull(book.getSheetByName(name)));
        // Edit > Delete Sheet of a protected sheet deletes it too (only Protect Workbook keeps sheets)
        ProgramDriver.menu(app, "Close");
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        // Protects the sheet now selected in the original, again with a queued answer.
        ProgramDriver.menu(app, "Protect Sheet...");
        assertTrue(ProgramDriver.sheet(app).isProtected());
        // Records the keys of any message box that Delete Sheet raises and answers each with 0.
        ProgramDriver.answer(new ArrayList<>(), 0);
        ProgramDriver.menu(app, "Delete Sheet");
        // Two sheets less the one deleted, although it was protected.
        assertEquals(1, book.getSheetCount());
    }

    @Test
    void bookShownAgainAfterMoveShowsItsOwnSheets() throws Exception {
        // Held across the move and close, so the same view object is checked once the original is
        // shown again.
        SheetView view = app.getActiveView();
        // Tab 2, the third sheet, becomes the one that is moved.
        SwingUtilities.invokeAndWait(() -> view.getTabBar().select(2));
        ProgramDriver.menu(app, "Move Sheet to New Book");
        ProgramDriver.menu(app, "Close");
        assertSame(first, shown());
        SwingUtilities.invokeAndWait(() -> {
            // The view shows the book's two remaining sheets as tabs, and its current sheet is one
            // still in the book, not the moved one.
            assertEquals(2, view.getTabBar().getTabCount());
            assertTrue(book.indexOf(view.getSheet()) >= 0, "the view shows a sheet left in the book");
        });
    }

    @Test
    void movingEverySheetIsRefused() throws Exception {
        List<String> keys = new ArrayList<>();
        // Records every message box key and answers 0.
        ProgramDriver.answer(keys, 0);
        // All three sheets selected: moving them all would leave the book empty.
        SwingUtilities.invokeAndWait(() -> book.setSelectedSheets(new int[] {0, 1, 2}));
        ProgramDriver.menu(app, "Move Sheet to New Book");
        // Exactly one message box is raised, and nothing else changes: no new document and the
        // same sheet count.
        assertEquals(List.of("w10082"), keys);
        assertSame(first, shown());
        assertEquals(1, app.getDocumentManager().getCount());
        assertEquals(3, book.getSheetCount());
    }
}
