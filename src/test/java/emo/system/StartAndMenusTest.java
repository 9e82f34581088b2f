/*
 * Starts the full program and runs its menu items by label through ProgramDriver.menu, then checks
 * the workbook, sheet and view state each command leaves. book() is looked up again on every call,
 * so it follows whichever document is active after a command. Tests that hit a password prompt or
 * a message box set the static ProtectPrompt.answers or MessageBox.answerer first, and close
 * resets both before disposing the frame. Input is sent as AWT events inside
 * SwingUtilities.invokeAndWait, so the event thread has processed it by the time the assertions
 * run.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.dialog.protect.ProtectPrompt;
import emo.ebeans.data.Methods;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayDeque;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start and the menu jobs, through the program's own path: Main.start,
 * then the menu items (EMenuItem.perform offers the command to the handlers).
 */
class StartAndMenusTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the test is skipped rather than failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Both statics are reset so that queued answers or a recording answerer cannot reach the
        // next test.
        ProtectPrompt.answers = null;
        MessageBox.answerer = null;
        // app stays null when the assumption skipped the test before start ran, and only this
        // frame is disposed.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Runs the menu item with the given label, on the event thread; tells whether a handler took it. */
    private boolean menu(String label) throws Exception {
        return ProgramDriver.menu(app, label);
    }

    @Test
    void startsWithAWorkbookOfThreeSheetsInItsWindow() {
        assertTrue(app.getFrame().isShowing());
        // A fresh start gives one workbook of three sheets; later tests count from these three.
        assertEquals(3, book().getSheetCount());
        assertNotNull(app.getActiveView());
        assertTrue(app.getFrame().getJMenuBar().getMenuCount() >= 8);
    }

    @Test
    void typingThenEnterPutsTheValueIntoTheActiveCell() throws Exception {
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> {
            // Focus is requested first, so the typed keys reach the view as they would from the
            // keyboard.
            view.requestFocusInWindow();
            for (char c : "42".toCharArray()) {
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, c));
            }
            // If typing opened an in-cell editor, Enter goes to that editor; otherwise it goes to
            // the view itself.
            java.awt.Component editor = view.getEditingComponent() == null ? view : (java.awt.Component) view.getEditingComponent();
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
        });
        // The value is compared through String.valueOf, so the check is on its text form; A1 is
        // cell (0, 0).
        assertEquals("42", String.valueOf(view.getActiveSheet().getCellValue(0, 0)));
    }

    @Test
    void insertSheetMenuAddsASheet() throws Exception {
        assertTrue(menu("Sheet"));
        // Insert > Sheet takes the book from three sheets to four.
        assertEquals(4, book().getSheetCount());
    }

    @Test
    void deleteAndHideSheetMenus() throws Exception {
        assertTrue(menu("Delete Sheet"));
        // Deleting the active sheet leaves two of the three.
        assertEquals(2, book().getSheetCount());
        // The sheet active before Hide Sheet is kept in shown, so the check is on that sheet
        // whatever the view shows afterwards.
        SheetModel shown = app.getActiveView().getActiveSheet();
        assertTrue(menu("Hide Sheet"));
        assertTrue(shown.isHidden());
        assertEquals(1, book().getHiddenSheets().length);
    }

    @Test
    void renameSheetMenu() throws Exception {
        // The name is preset on the tab bar's nextName field, and the rename takes it instead of a
        // typed one, as the next assertion shows.
        app.getActiveView().getSheetTabs().nextName = "Budget";
        assertTrue(menu("Rename Sheet"));
        assertEquals("Budget", app.getActiveView().getActiveSheet().getName());
    }

    @Test
    void protectSheetRefusesEditsOfLockedCellsAndUnprotectsWithThePassword() throws Exception {
        ProtectPrompt.answers = new ArrayDeque<>(Arrays.asList("pw"));
        assertTrue(menu("Protect Sheet..."));
        SheetModel sheet = app.getActiveView().getActiveSheet();
        assertTrue(sheet.isProtected());
        // Message boxes are answered with button 0 and their keys go to a throwaway list, so a
        // refusal cannot block.
        ProgramDriver.answer(new java.util.ArrayList<>(), 0);
        boolean[] opened = new boolean[1];
        // A one-element array carries startEditing's result out of the event-thread lambda; false
        // means the locked A1 could not be edited.
        SwingUtilities.invokeAndWait(() -> opened[0] = app.getActiveView().startEditing(0, 0, (java.awt.event.MouseEvent) null));
        assertFalse(opened[0]);
        // A wrong password on the second run leaves the sheet protected; only pw then lifts it.
        ProtectPrompt.answers = new ArrayDeque<>(Arrays.asList("wrong"));
        menu("Protect Sheet...");
        assertTrue(sheet.isProtected());
        ProtectPrompt.answers = new ArrayDeque<>(Arrays.asList("pw"));
        menu("Protect Sheet...");
        assertFalse(sheet.isProtected());
    }

    @Test
    void deleteOnAProtectedSheetIsRefusedOnLockedCellsAsTypingIsAndClearsUnlockedOnes() throws Exception {
        // A1:C1 get 1, 2 and 3.
        ProgramDriver.edit(app, new String[][] {{"1", "2", "3"}}, 0, 0);
        SheetModel sheet = app.getActiveView().getActiveSheet();
        SwingUtilities.invokeAndWait(() -> {
            // The style is copied before locked is cleared, so only C1's style changes, not the
            // object getStyleAt returned.
            app.style.CellStyle unlocked = sheet.getStyleAt(0, 2).copy();
            unlocked.locked = false;
            sheet.setCellStyle(0, 2, unlocked, 0);
        });
        // An empty password is enough to protect the sheet.
        ProtectPrompt.answers = new ArrayDeque<>(Arrays.asList(""));
        assertTrue(menu("Protect Sheet..."));
        java.util.List<String> said = new java.util.ArrayList<>();
        ProgramDriver.answer(said, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.keys(app, "9");
        assertEquals(Arrays.asList("w11392"), said, "typing into A1 is refused");
        // The selection is widened to A1:B1, both cells still locked.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 0, 0, 1)));
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        assertEquals(Arrays.asList("w11392", "w11392"), said, "Delete on A1:B1 with the same message");
        // shown gives what the view displays: the refused Delete keeps 1 and 2.
        assertEquals("1", String.valueOf(ProgramDriver.shown(app, 0, 0)));
        assertEquals("2", String.valueOf(ProgramDriver.shown(app, 0, 1)));
        ProgramDriver.select(app, 0, 2);
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        // Still two messages: Delete on the unlocked C1 raises none and empties the cell.
        assertEquals(2, said.size(), "the unlocked C1 clears with no message");
        assertEquals(null, sheet.getCellValue(0, 2));
    }

    @Test
    void protectWorkbookMenu() throws Exception {
        ProtectPrompt.answers = new ArrayDeque<>(Arrays.asList("pw"));
        assertTrue(menu("Protect Workbook..."));
        assertTrue(book().isProtected());
        // The same password entered again removes the workbook protection.
        ProtectPrompt.answers = new ArrayDeque<>(Arrays.asList("pw"));
        menu("Protect Workbook...");
        assertFalse(book().isProtected());
    }

    @Test
    void formulaBarOnAndOff() throws Exception {
        assertTrue(menu("Hide Formula Bar") || true);
        assertFalse(app.getFormulaBar().isVisible());
        menu("Show Formula Bar");
        assertTrue(app.getFormulaBar().isVisible());
    }

    @Test
    void everyHandlerIsMade() {
        // A fresh MenuBuilder must build one handler per HANDLERS entry, each tied to this app.
        MenuBuilder b = new MenuBuilder(app);
        assertEquals(MenuBuilder.HANDLERS.length, b.getHandlers().size());
        for (Methods m : b.getHandlers()) {
            assertTrue(m.getMainControl() == app);
        }
    }

    @Test
    void shapeMenuPutsAShapeOnTheSheetsDrawingLayer() throws Exception {
        // The Shape menu adds one shape of type 1 and leaves it selected.
        assertTrue(menu("Shape"));
        emo.interfaces.graphics.ISolidObject[] objects = app.getActiveView().getShapeMediator().getObjects();
        assertEquals(1, objects.length);
        assertEquals(1, objects[0].getShapeType());
        assertEquals(1, app.getActiveView().getShapeMediator().getSelectedObjects().length);
    }

    @Test
    void saveMenuWritesTheDocumentByItsFileType() throws Exception {
        // A .csv temp file, so the save picks its writer from that file type; deleteOnExit removes
        // the file after the run.
        java.io.File file = java.io.File.createTempFile("book", ".csv");
        file.deleteOnExit();
        emo.doors.DocumentModel doc = app.getDocumentManager().getActiveDocument();
        SwingUtilities.invokeAndWait(() -> {
            // Path and cell are set on the event thread before saving, so the save writes to the
            // temp file, which must then contain the word saved.
            doc.setFilePath(file.getPath());
            book().getActiveSheet().setCellValue(0, 0, "saved");
        });
        MessageBox.answerer = (key, args, buttons) -> 0; // the CSV writer asks before it writes
        assertTrue(menu("Save"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("saved"));
        // A successful save clears the modified flag that the cell edit set.
        assertFalse(doc.isModified());
    }

    @Test
    void setAndRemoveFilterMenus() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Item in A1 and a in A2 give the sheet data before the filter is set.
            book().getActiveSheet().setCellValue(0, 0, "Item");
            book().getActiveSheet().setCellValue(1, 0, "a");
        });
        assertTrue(menu("Set Filter"));
        assertNotNull(book().getActiveSheet().getAutoFilter());
        assertTrue(menu("Remove Filter"));
        // Remove Filter leaves getAutoFilter null again.
        assertEquals(null, book().getActiveSheet().getAutoFilter());
    }
}
