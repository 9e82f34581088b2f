/*
 * Drives the running program through its menus and dispatched input events, then checks the
 * workbook, views and windows those jobs leave behind. Each test starts a fresh program window
 * through ProgramDriver, and close shuts every window afterwards. Tests that reach a password
 * prompt fill ProtectPrompt.answers, a static queue, before the menu call. Mouse and key events
 * are dispatched inside SwingUtilities.invokeAndWait, so the event thread has handled them before
 * the assertions read state.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.Workbook;
import app.sheet.dialog.protect.ProtectPrompt;
import app.sheetdraw.DrawingLayerPainter;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Jobs of the sheets, views and tools from the start:
 * Edit > Select All (40), Window > Arrange... (755), Tools > Protect Sharing... (694) and Insert >
 * AutoShape (129); Protect Sharing run twice and the password prompts' focus.
 */
@Timeout(60)
class SheetsViewsToolsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // A missing display skips each test here instead of failing it, since the program opens
        // real Swing windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // ProtectPrompt.answers is static, so it is cleared to keep one test's queued passwords
        // out of the next test.
        ProtectPrompt.answers = null;
        ProgramDriver.closeAll();
    }

    @Test
    void selectAllSelectsTheWholeSheet() throws Exception {
        ProgramDriver.select(app, 4, 3);
        assertTrue(ProgramDriver.menu(app, "Select All"));
        // Select All must switch the selection kind to 3, the value the message calls whole rows
        // and whole columns, even though a single cell was picked first.
        assertEquals(3, app.getActiveView().getSelectionKind(true), "whole rows and whole columns");
        Vector<?> ranges = ProgramDriver.sheet(app).getSelectedRanges();
        assertEquals(1, ranges.size());
        CellRange all = (CellRange) ranges.get(0);
        assertEquals(0, all.getStartRow());
        assertEquals(0, all.getStartColumn());
        // End indices are zero-based: row 1048575 and column 16383 mean 1,048,576 rows and 16,384
        // columns, so this one range covers the whole sheet.
        assertEquals(1048575, all.getEndRow());
        assertEquals(16383, all.getEndColumn());
    }

    @Test
    void arrangeTilesTheOpenProgramWindowsSideBySide() throws Exception {
        // A second program window is opened so that Arrange has two frames to tile; both must come
        // out the same size and must not overlap.
        AppContext other = ProgramDriver.start();
        assertTrue(ProgramDriver.menu(app, "Arrange..."));
        Rectangle a = app.getFrame().getBounds();
        Rectangle b = other.getFrame().getBounds();
        assertFalse(a.intersects(b), a + " and " + b);
        assertEquals(a.width, b.width);
        assertEquals(a.height, b.height);
    }

    @Test
    void protectSharingKeepsItsPasswordAndOpensOnlyWithIt() throws Exception {
        Workbook book = ProgramDriver.book(app);
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        assertTrue(ProgramDriver.menu(app, "Protect Sharing..."));
        // After a run with password pw, workbook property (0, 1, 11) must read the pair {1, 1};
        // the later runs check that only the same password clears it to null.
        assertArrayEquals(new int[] {1, 1}, (int[]) book.getProperty(0, 1, 11));
        ProtectPrompt.answers = new ArrayDeque<>(List.of("wrong"));
        ProgramDriver.menu(app, "Protect Sharing...");
        assertArrayEquals(new int[] {1, 1}, (int[]) book.getProperty(0, 1, 11), "a wrong password leaves it protected");
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        ProgramDriver.menu(app, "Protect Sharing...");
        assertNull(book.getProperty(0, 1, 11));
    }

    @Test
    void autoShapePutsAShapeOfItsTypeAtTheCellPressedNext() throws Exception {
        SheetView view = app.getActiveView();
        assertTrue(ProgramDriver.menu(app, "AutoShape"));
        // Choosing AutoShape only arms the view; the shape is made on the next press on the sheet.
        assertEquals(0, view.getShapeMediator().getObjects().length, "nothing until the sheet is pressed");
        Rectangle cell = view.getCellBounds(4, 3);
        // Two full press-release clicks at the same point: the first places the shape, and the
        // second must not add another, so the count below stays at 1.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    // The press lands 5 pixels inside the cell's top-left corner, clearly within
                    // the cell.
                    view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0,
                            cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
                }
            });
        }
        ISolidObject[] objects = view.getShapeMediator().getObjects();
        assertEquals(1, objects.length, "the second press selects a cell again");
        assertEquals(1, objects[0].getShapeType(), "the AutoShape chosen (1)");
        // The shape's model bounds are mapped to view pixels from the origin of column 0 and row 0
        // at the current zoom; its corner must equal the cell's corner, not the press point 5
        // pixels in.
        assertEquals(cell.getLocation(), DrawingLayerPainter.viewBounds(objects[0],
                view.getColumnX(0, 0, true), view.getRowY(0, 0, true), view.getZoom()).getLocation());
    }

    @Test
    void protectSharingWithNoPasswordIsTakenOffByTheSecondRun() throws Exception {
        // Only one answer is queued, for the first run; the second run must still take the
        // protection off.
        ProtectPrompt.answers = new ArrayDeque<>(List.of(""));
        ProgramDriver.menu(app, "Protect Sharing...");
        ProgramDriver.menu(app, "Protect Sharing...");
        assertNull(ProgramDriver.book(app).getProperty(0, 1, 11));
    }

    @Test
    void passwordPromptTakesTheTypedPassword() throws Exception {
        ProgramDriver.later(app, "Protect Sheet...");
        JDialog d = ProgramDriver.dialog();
        // Keys typed before the password field owns focus would go elsewhere, so the test waits
        // until the dialog's focus owner is the JPasswordField.
        ProgramDriver.until(() -> "the password field taking the keys", () -> d.getFocusOwner() instanceof JPasswordField);
        Component field = d.getFocusOwner();
        SwingUtilities.invokeAndWait(() -> {
            for (char ch : "pw".toCharArray()) {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
            }
            // Enter on the field must confirm the two typed characters and close the dialog.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertTrue(ProgramDriver.closed(d));
        // unprotect with an empty password must fail, which shows the sheet was protected with the
        // typed pw rather than with nothing.
        assertFalse(ProgramDriver.book(app).getActiveSheet().unprotect(""), "protected with the password typed");
    }

    @Test
    void aProtectedWorkbookKeepsTheSheetMoveSheetToNewBookWouldTake() throws Exception {
        List<String> said = new java.util.ArrayList<>();
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        ProgramDriver.menu(app, "Protect Workbook...");
        Workbook book = ProgramDriver.book(app);
        // From here on, message boxes are recorded into said and answered with button 0, so the
        // refusal does not block the event thread.
        ProgramDriver.answer(said, 0);
        try {
            ProgramDriver.menu(app, "Move Sheet to New Book");
        } finally {
            // Cleared in finally, so a menu call that throws still leaves no answerer for later
            // tests.
            MessageBox.answerer = null;
        }
        // Exactly one message, key w11414, is shown, and the book keeps all three of its sheets.
        assertEquals(List.of("w11414"), said);
        assertEquals(3, book.getSheetCount());
        assertEquals(book, ProgramDriver.book(app), "no new book is shown");
    }
}
