/*
 * Tests the change-tracking features by driving the running spreadsheet application through its
 * Swing user interface on a real display. Each test starts the application, types values or sends
 * key presses and menu commands, and then reads three kinds of result: cell values, the change log
 * and the painted view. The log is read from the workbook's data table 0, one numbered slot per
 * change. Tracking is always switched on through the highlight dialog before the tracked edits.
 * Message boxes never appear on screen: a hook answers each one and records its key, so a test can
 * check which messages were raised.
 */
package app.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.find;

import app.input.SheetView;
import app.model.sheet.CellAttributes;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.BookFile;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Track changes: tracking turned on in the highlight dialog (Tools, Highlight Changes),
 * typed values kept in the change log, listed on a new sheet, rejected or accepted from the menu.
 */
@Timeout(60)
class TrackChangesJobsTest {

    /**
     * The running application, started fresh for each test; it stays null if start was skipped or
     * failed, and close then has nothing to dispose.
     */
    private AppContext app;
    /**
     * Keys of every message box raised during the test, in order; tests compare its toString with
     * "[]" or a one-key list to prove exactly which messages appeared.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Skips, rather than fails, each test when no screen is available, because the tests open
        // real windows and paint the view.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with choice 0 without showing, and its key is recorded, so
        // confirmations such as switching tracking off go ahead without blocking the test.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Started after the hook is in place, so any message raised while starting is also
        // answered and recorded.
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Cleared first so the hook set for this test does not answer boxes after it ends.
        MessageBox.answerer = null;
        if (app != null) {
            // Dialogs left open, for example by a test that failed midway, are disposed together
            // with the frame on the event thread, so no window carries over into the next test.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof RevisionHighlightDialog || w instanceof RevisionDecisionDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    /**
     * Follows whichever document is active at the time of the call, so after another document is
     * opened the helpers read that document until the first is brought back.
     */
    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet0() {
        return book().getSheet(0);
    }

    /**
     * Selects, sets the editing text and commits the edit in one event-thread task, so the cell
     * and the change log are updated before invokeAndWait returns and the test reads them.
     */
    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view().selectCell(0, row, col);
            view().setEditingText(text);
            view().stopCellEdit();
        });
    }

    private void menu(String label) throws Exception {
        // Fails the test when ProgramDriver.menu reports that nothing handled the label, so a
        // renamed menu item surfaces here instead of as a later wrong value.
        assertTrue(ProgramDriver.menu(app, label), label + " is handled");
    }

    private static AbstractButton button(Container c, String text) {
        // Finds a component by its text using ProgramDriver.find; the dialogs' buttons and boxes
        // are located this way by their labels.
        return find(c, AbstractButton.class, text);
    }

    /** Tools, Highlight Changes: ticks "track changes while editing" and presses OK. */
    private void trackChanges() throws Exception {
        // With no extra boxes, toggleTracking only flips the tracking box; this helper turns
        // tracking on only when it was off, and calling it again switches tracking off.
        toggleTracking();
    }

    /** Tools, Highlight Changes: clicks "track changes while editing" (on or off) and the boxes named, and presses OK. */
    private void toggleTracking(String... boxes) throws Exception {
        // The Tools menu handler is looked up by its class name, and command 173 of that handler
        // opens the highlight dialog, as the assertion that follows checks.
        Methods tools = new MenuBuilder(app).getHandler("app.chart.menu.ToolsMenuHandler");
        // Queued with invokeLater rather than invokeAndWait, so the test thread is free to go on,
        // find the dialog and press its buttons instead of waiting for the command to return.
        SwingUtilities.invokeLater(() -> tools.perform(173, 0, null, 0, 0));
        // One-element arrays let the event-thread lambdas hand a found dialog back to the test
        // thread, since a lambda can only capture effectively final locals.
        RevisionHighlightDialog[] d = new RevisionHighlightDialog[1];
        // Polls up to 100 times at 100 ms, so about ten seconds, for a showing highlight dialog;
        // the scan runs on the event thread because it walks the open windows.
        for (int i = 0; i < 100 && d[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof RevisionHighlightDialog && w.isShowing()) {
                        d[0] = (RevisionHighlightDialog) w;
                    }
                }
            });
        }
        assertNotNull(d[0], "the highlight dialog opens");
        SwingUtilities.invokeAndWait(() -> {
            // The tracking box is clicked, not set, so its state is toggled: ticked when tracking
            // was off and cleared when it was on. The extra boxes named in the call are then
            // clicked the same way before OK.
            AbstractButton track = button(d[0].getContentPane(), "\u7f16\u8f91\u65f6\u8ddf\u8e2a\u4fee\u8ba2\u4fe1\u606f(T)");
            track.doClick();
            for (String box : boxes) {
                button(d[0].getContentPane(), box).doClick();
            }
            d[0].ok.doClick();
        });
        // Waits up to about five seconds for the dialog to close; anything OK triggers, such as a
        // confirmation when tracking goes off, is answered by the message hook meanwhile.
        for (int i = 0; i < 50 && d[0].isShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(d[0].isShowing(), "the dialog closes on OK");
    }

    private CellAttributes change(int slot) {
        // Slot numbers used by the tests start at 1, one per recorded change in the order made; a
        // null here means the slot is empty.
        return (CellAttributes) book().getDataTable(0).get(20, slot);
    }

    @Test
    void trackingOnRecordsTypedValuesInTheChangeLog() throws Exception {
        // A1 is typed once before tracking starts, giving the later tracked edit an old value to
        // record.
        type("old", 0, 0);
        assertNull(change(1), "nothing is recorded while tracking is off");
        trackChanges();
        type("new", 0, 0);
        // With no earlier value in B3, the second entry records a null old value and the number
        // 7.0 as its new value.
        type("7", 2, 1);
        CellAttributes first = change(1);
        assertNotNull(first);
        assertEquals("old", first.getOldValue());
        assertEquals("new", first.getNewValue());
        assertEquals("A1", first.getAddress());
        assertEquals(sheet0().getIndex(), first.getSheetIndex());
        // The author is compared with the option's user name, with null read as an empty string.
        assertEquals(app.getOptions().getUserName() == null ? "" : app.getOptions().getUserName(), first.getAuthor());
        assertTrue(first.getDate() > 20000000);
        CellAttributes second = change(2);
        assertNull(second.getOldValue());
        assertEquals(7.0, ((Number) second.getNewValue()).doubleValue());
        assertEquals("B3", second.getAddress());
        // Exactly two entries exist: slot 3 stays empty.
        assertNull(change(3));
        assertEquals("[]", messages.toString());
    }

    @Test
    void listChangesWritesTheLogOnANewSheet() throws Exception {
        type("old", 0, 0);
        trackChanges();
        type("new", 0, 0);
        // The sheet count is taken beforehand, so the list sheet is expected at that index,
        // appended after the existing sheets.
        int sheets = book().getSheets().size();
        menu("List Changes");
        assertEquals(sheets + 1, book().getSheets().size());
        SheetModel list = (SheetModel) book().getSheets().get(sheets);
        // Columns 5 to 8 of the listing's row 1 hold the sheet name, address, new value and old
        // value of the first change.
        assertEquals("new", list.getCellValue(1, 7));
        assertEquals("old", list.getCellValue(1, 8));
        assertEquals("A1", list.getCellValue(1, 6));
        assertEquals(sheet0().getName(), list.getCellValue(1, 5));
        assertEquals(list, view().getSheet(), "the view shows the list");
        assertEquals(list, book().getActiveSheet(), "the list is the book's active sheet");
    }

    @Test
    void listChangesShowsAnEmptyCellsOldValueAsBlank() throws Exception {
        trackChanges();
        type("new", 2, 1);
        int sheets = book().getSheets().size();
        menu("List Changes");
        SheetModel list = (SheetModel) book().getSheets().get(sheets);
        // B3 had no value before tracking, so the listing's old-value cell holds a placeholder
        // text rather than null, compared here joined after the new value.
        assertEquals("new <\u7a7a\u767d>", list.getCellValue(1, 7) + " " + list.getCellValue(1, 8));
    }

    @Test
    void rejectAllPutsTheOldValuesBack() throws Exception {
        type("old", 0, 0);
        trackChanges();
        type("new", 0, 0);
        // A1 is changed twice; Reject All still restores the value from before tracking, not the
        // middle value "new".
        type("other", 0, 0);
        type("9", 4, 2);
        menu("Reject All Changes");
        assertEquals("old", sheet0().getCellValue(0, 0));
        // C5 had no value before its change, so rejecting the change clears it.
        assertNull(sheet0().getCellValue(4, 2));
        assertNull(change(1), "the log is emptied");
    }

    @Test
    void aCtrlEnterEntryIsTrackedAndRejectAllTakesItBack() throws Exception {
        trackChanges();
        // Selects rows 2 and 3 by columns 0 and 1 (A3:B4); Ctrl+Enter then fills all four cells
        // with the typed text.
        SwingUtilities.invokeAndWait(() -> view().setSelection(new emo.doors.CellRange(2, 0, 3, 1)));
        ProgramDriver.keys(app, "z");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ENTER, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("z z", sheet0().getCellValue(2, 0) + " " + sheet0().getCellValue(3, 1));
        // Each of the four filled cells gets its own entry, so slot 4 is filled.
        assertEquals("z", change(4).getNewValue(), "each of the four cells is in the log");
        menu("Reject All Changes");
        assertNull(sheet0().getCellValue(2, 0));
        assertNull(sheet0().getCellValue(3, 1));
    }

    /** 1 and 3 in A1:A2, tracking on, A1:A2 cut (Ctrl+X) and pasted (Ctrl+V) at D1. */
    private void cutA1A2AndPasteAtD1() throws Exception {
        // ProgramDriver.edit fills A1 and A2 before tracking starts, so the move's cells have
        // values to carry.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"3"}}, 0, 0);
        trackChanges();
        cutAndPasteAtD1();
    }

    /** A1:A2 cut (Ctrl+X) and pasted (Ctrl+V) at D1. */
    private void cutAndPasteAtD1() throws Exception {
        // The range spans rows 0 to 1 of column 0, which is A1:A2; D1 is row 0, column 3.
        SwingUtilities.invokeAndWait(() -> view().setSelection(new emo.doors.CellRange(0, 0, 1, 0)));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 0, 3);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
    }

    @Test
    void aCutAndPastedBlockIsTrackedUndoneAndMovedBackByRejectAll() throws Exception {
        cutA1A2AndPasteAtD1();
        // After the move, A1 is empty and D2 holds 3, the value that was in A2.
        assertEquals("null 3", sheet0().getCellValue(0, 0) + " " + sheet0().getCellValue(1, 3));
        assertEquals("\u79fb\u52a8\u8303\u56f4", change(1).getAction(), "the move is in the log");
        menu("Undo");
        // Undo moves the block back and removes its entry from the log; Redo puts the entry back.
        assertEquals("1 null", sheet0().getCellValue(0, 0) + " " + sheet0().getCellValue(0, 3));
        assertNull(change(1), "and Undo takes it out");
        menu("Redo");
        assertNotNull(change(1));
        menu("Reject All Changes");
        assertEquals("1 3 null", sheet0().getCellValue(0, 0) + " " + sheet0().getCellValue(1, 0) + " " + sheet0().getCellValue(0, 3));
    }

    @Test
    void rejectAllTakesBackAPaste() throws Exception {
        // A1 holds 5 before tracking; it is copied to A2 with tracking on, so the paste is the
        // only tracked change.
        type("5", 0, 0);
        trackChanges();
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // ProgramDriver.shown reads what the view displays for a cell; here it confirms the paste
        // before it is rejected.
        assertEquals("5", String.valueOf(ProgramDriver.shown(app, 1, 0)));
        menu("Reject All Changes");
        assertNull(sheet0().getCellValue(1, 0), "the pasted cell is empty again");
    }

    @Test
    void reviewChangesRejectsOneChangeAndAcceptsTheNext() throws Exception {
        type("old", 0, 0);
        trackChanges();
        type("new", 0, 0);
        // Two changes: slot 1 at A1 (old to new) and slot 2 at C3 (empty to 5).
        type("5", 2, 2);
        EMenuItem[] review = new EMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            // The item is searched across the whole menu bar by its text because it is cast to
            // EMenuItem, which performs the command directly.
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
                    // JMenu.getItem returns null for entries that are not menu items, such as
                    // separators, so the text is compared through a null check.
                    if ("Review Changes".equals(bar.getMenu(i).getItem(j) == null ? null : bar.getMenu(i).getItem(j).getText())) {
                        review[0] = (EMenuItem) bar.getMenu(i).getItem(j);
                    }
                }
            }
        });
        // Queued for the same reason as in toggleTracking: the test must be free to find and drive
        // the dialog the command opens.
        SwingUtilities.invokeLater(() -> review[0].perform());
        RevisionDecisionDialog[] d = new RevisionDecisionDialog[1];
        for (int i = 0; i < 100 && d[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof RevisionDecisionDialog && w.isShowing()) {
                        d[0] = (RevisionDecisionDialog) w;
                    }
                }
            });
        }
        assertNotNull(d[0], "the accept-or-reject dialog opens");
        // The first click decides slot 1 and the second slot 2; the asserts below confirm the
        // first was a reject (A1 back to "old") and the second an accept (C3 keeps 5).
        SwingUtilities.invokeAndWait(() -> button(d[0].getContentPane(), "\u62d2\u7edd(R)").doClick());
        SwingUtilities.invokeAndWait(() -> button(d[0].getContentPane(), "\u63a5\u53d7(C)").doClick());
        for (int i = 0; i < 50 && d[0].isShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(d[0].isShowing(), "the dialog closes after the last change");
        assertEquals("old", sheet0().getCellValue(0, 0));
        assertEquals(5.0, ((Number) sheet0().getCellValue(2, 2)).doubleValue());
        assertTrue(change(1).isRejected());
        assertTrue(change(2).isAccepted());
    }

    @Test
    void acceptAllKeepsTheNewValuesAndEmptiesTheLog() throws Exception {
        type("old", 0, 0);
        trackChanges();
        type("new", 0, 0);
        java.awt.Rectangle[] dirty = new java.awt.Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            // Pending repaints are flushed first, so the dirty region read after Accept All holds
            // only what that command asked to repaint.
            javax.swing.RepaintManager.currentManager(view()).paintDirtyRegions();
            // The item is looked up inside menu index 5 of the bar and clicked on the event
            // thread, in the same task that reads the dirty region afterwards.
            for (java.awt.Component c : app.getFrame().getJMenuBar().getMenu(5).getMenuComponents()) {
                if (c instanceof javax.swing.JMenuItem && "Accept All Changes".equals(((javax.swing.JMenuItem) c).getText())) {
                    ((javax.swing.JMenuItem) c).doClick();
                }
            }
            dirty[0] = javax.swing.RepaintManager.currentManager(view()).getDirtyRegion(view());
        });
        assertFalse(dirty[0].isEmpty(), "the highlight goes from the view at once");
        assertEquals("new", sheet0().getCellValue(0, 0));
        assertNull(change(1));
        type("again", 0, 0);
        // Accepting empties the log but leaves tracking on, so the next edit is recorded again in
        // slot 1.
        assertEquals("again", change(1).getNewValue(), "tracking goes on after accepting");
    }

    @Test
    void listingWithNoChangesWarnsAndSharingOffEmptiesTheLog() throws Exception {
        trackChanges();
        int sheets = book().getSheets().size();
        menu("List Changes");
        // With tracking on but no change yet, List Changes raises one warning and adds no sheet.
        assertEquals("[w10283]", messages.toString(), "no change to list");
        assertEquals(sheets, book().getSheets().size());
        type("x", 1, 1);
        assertNotNull(change(1));
        // shared with share protection but no password: Tools, Share Protection unshares at once
        SwingUtilities.invokeAndWait(() -> book().setProperty(0, 1, 15, new int[] {1, 0}));
        Methods tools = new MenuBuilder(app).getHandler("app.chart.menu.ToolsMenuHandler");
        // Tools command 746 is run directly through the handler on the event thread; with no
        // password to ask for it clears property 15 at once.
        SwingUtilities.invokeAndWait(() -> tools.perform(746, 0, null, 0, 0));
        assertNull(book().getProperty(0, 1, 15));
        assertNull(change(1), "unsharing empties the change log");
    }

    @Test
    void turningTrackingOffAsksAndEmptiesTheLog() throws Exception {
        trackChanges();
        type("x", 1, 1);
        assertNotNull(change(1));
        // A second call clicks the tracking box again, clearing it; the one confirmation raised is
        // answered by the hook.
        toggleTracking();
        assertEquals("[c50295]", messages.toString(), "switching tracking off is confirmed");
        assertNull(change(1));
        // Passes only when property 600010 is not Boolean.TRUE, which is how this test reads
        // tracking as off.
        assertNull(book().getProperty(600010, 1, 1) == Boolean.TRUE ? "on" : null, "tracking is off");
        type("y", 1, 1);
        assertNull(change(1), "nothing is recorded any more");
    }

    @Test
    void aChangeKeepsToItsCellOverInsertedAndDeletedLines() throws Exception {
        // B1 to B8 get b1 to b8 and D1 gets d1 before tracking, so each later move or rejection
        // has a known value to show.
        for (int r = 0; r < 8; r++) {
            type("b" + (r + 1), r, 1);
        }
        type("d1", 0, 3);
        trackChanges();
        type("x", 4, 1);
        // B5 is changed twice, giving slots 1 and 2 at B5, and D1 takes slot 3.
        type("NEW5", 4, 1);
        type("D1x", 0, 3);
        ProgramDriver.select(app, 1, 0);
        // A row is inserted at row 2, above B5 but below D1: slots 1 and 2 move to B6 while slot 3
        // stays at D1.
        menu("Rows");
        assertEquals("NEW5", sheet0().getCellValue(5, 1));
        assertEquals("B6 B6 D1", change(1).getAddress() + " " + change(2).getAddress() + " " + change(3).getAddress());
        menu("Undo");
        assertEquals("B5 B5", change(1).getAddress() + " " + change(2).getAddress());
        menu("Redo");
        ProgramDriver.select(app, 0, 0);
        // A column inserted at A moves B6 to C6 and D1 to E1; deleting row 3 then moves C6 up to
        // C5, and Undo and Redo of the delete are checked on the way.
        menu("Columns");
        ProgramDriver.select(app, 2, 0);
        menu("Delete Rows");
        menu("Undo");
        assertEquals("C6 C6", change(1).getAddress() + " " + change(2).getAddress());
        menu("Redo");
        int sheets = book().getSheets().size();
        menu("List Changes");
        SheetModel list = (SheetModel) book().getSheets().get(sheets);
        assertEquals("C5 C5 E1", list.getCellValue(1, 6) + " " + list.getCellValue(2, 6) + " " + list.getCellValue(3, 6));
        menu("Reject All Changes");
        // Tracing the values: after the row insert, column insert and row delete, C3:C6 hold b3,
        // b4, NEW5 and b6; rejecting both C5 changes brings back b5, and E1 returns to d1.
        assertEquals("[b3, b4, b5, b6]", java.util.Arrays.asList(sheet0().getCellValue(2, 2),
                sheet0().getCellValue(3, 2), sheet0().getCellValue(4, 2), sheet0().getCellValue(5, 2)).toString());
        assertEquals("d1", sheet0().getCellValue(0, 4));
        // the emptied log's slots are taken again: the cells that held them no longer move the new changes
        SwingUtilities.invokeAndWait(() -> view().activateSheet(sheet0()));
        // Two new changes at A1 reuse slots 1 and 2; inserting a row above moves both to A2
        // exactly once.
        type("y", 0, 0);
        type("z", 0, 0);
        menu("Rows");
        assertEquals("A2 A2", change(1).getAddress() + " " + change(2).getAddress());
    }

    @Test
    void deleteOnACellRecordsTheClearedValue() throws Exception {
        type("old", 0, 0);
        trackChanges();
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_DELETE, 0);
        assertNull(ProgramDriver.shown(app, 0, 0));
        assertEquals("A1 old null", change(1).getAddress() + " " + change(1).getOldValue() + " " + change(1).getNewValue());
        menu("Undo");
        assertNull(change(1), "Undo takes the change out of the log");
        menu("Redo");
        menu("Reject All Changes");
        assertEquals("old", ProgramDriver.shown(app, 0, 0));
    }

    @Test
    void undoOfATypedChangeTakesItOutOfTheLog() throws Exception {
        type("old", 0, 0);
        trackChanges();
        type("new", 0, 0);
        // Undo of the tracked edit shows "old" again and empties slot 1; Redo fills it again and
        // the next Undo empties it once more.
        menu("Undo");
        assertEquals("old", ProgramDriver.shown(app, 0, 0));
        assertNull(change(1));
        menu("Redo");
        assertEquals("new", change(1).getNewValue());
        menu("Undo");
        type("b2", 1, 1);
        // the next change takes the slot again, and A1 no longer names it: Insert Rows moves it once
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        // B2's new change took slot 1; the row inserted at A1 moves it to B3 only, and slot 2
        // stays empty.
        assertEquals("B3", change(1).getAddress());
        assertNull(change(2));
        menu("Reject All Changes");
        // The row insert moved the untracked "old" from A1 to A2; rejecting the B3 change clears
        // that cell.
        assertEquals("old", ProgramDriver.shown(app, 1, 0));
        assertNull(ProgramDriver.shown(app, 2, 1));
    }

    @Test
    void aChangeInADeletedRowKeepsToNoCell() throws Exception {
        for (int r = 0; r < 5; r++) {
            type("b" + (r + 1), r, 1);
        }
        trackChanges();
        type("X3", 2, 1);
        type("X5", 4, 1);
        ProgramDriver.select(app, 2, 0);
        menu("Delete Rows");
        // Deleting row 3 leaves slot 1 with an empty address, so it keeps to no cell, while slot 2
        // moves from B5 to B4.
        assertEquals("|B4", change(1).getAddress() + "|" + change(2).getAddress());
        menu("Undo");
        assertEquals("B3 B5", change(1).getAddress() + " " + change(2).getAddress());
        menu("Redo");
        menu("Reject All Changes");
        // After Redo the deleted row is gone; rejecting the B4 change shows b5, with b4 above it
        // at B3.
        assertEquals("b4 b5", ProgramDriver.shown(app, 2, 1) + " " + ProgramDriver.shown(app, 3, 1));
    }


    @Test
    void reviewChangesUndoPutsARejectedChangeBack() throws Exception {
        trackChanges();
        // A1 gets "new" and B1 gets "b1", both tracked, and A1 had no earlier value.
        ProgramDriver.edit(app, new String[][] {{"new", "b1"}}, 0, 0);
        // ProgramDriver.later runs the named menu command and hands back the dialog of the given
        // class once it shows.
        RevisionDecisionDialog d = ProgramDriver.later(app, "Review Changes", RevisionDecisionDialog.class);
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u62d2\u7edd(R)").doClick());
        // Rejecting the first change empties A1, since it had no old value; stepping back to it
        // and undoing puts "new" back and clears the rejected flag.
        assertNull(ProgramDriver.shown(app, 0, 0));
        // back to the rejected change (Find Previous) and Undo
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u5411\u4e0a\u67e5\u627e(P)").doClick());
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u64a4\u6d88(U)").doClick());
        assertEquals("new", ProgramDriver.shown(app, 0, 0));
        assertFalse(change(1).isRejected());
    }


    @Test
    void reviewChangesUndoMovesARejectedBlockAgain() throws Exception {
        cutA1A2AndPasteAtD1();
        // A change at G7 after the move keeps the dialog with a change after the move, so it stays
        // open after the first reject.
        type("z", 6, 6);
        RevisionDecisionDialog d = ProgramDriver.later(app, "Review Changes", RevisionDecisionDialog.class);
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u62d2\u7edd(R)").doClick());
        assertEquals("1 3 null", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 0, 3));
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u5411\u4e0a\u67e5\u627e(P)").doClick());
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u64a4\u6d88(U)").doClick());
        // Undo in the dialog moves the block to D1:D2 again, leaving A1:A2 empty.
        assertEquals("null null 1 3", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " "
                + ProgramDriver.shown(app, 0, 3) + " " + ProgramDriver.shown(app, 1, 3));
    }


    /** Whether the row's header (its number) is painted in the colour of highlighted changes. */
    private boolean headerMarked(int row) throws Exception {
        // The view is painted into an image; the header area is the strip left of column 0's cell,
        // over the row's height.
        java.awt.image.BufferedImage img = ProgramDriver.paint(view());
        java.awt.Rectangle r = view().getCellBounds(row, 0);
        for (int x = 0; x < r.x; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                // The mask drops the alpha byte so only the red, green and blue values are
                // compared.
                if ((img.getRGB(x, y) & 0xffffff) == 0xb12109) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void theHeadersOfAHighlightedChangeAreMarkedAndFollowInsertedRows() throws Exception {
        trackChanges();
        type("new", 1, 1);
        // Only the changed row's header is marked; after a row is inserted above, the mark goes to
        // the row below and Undo brings it back.
        assertTrue(headerMarked(1));
        assertFalse(headerMarked(0));
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        assertTrue(headerMarked(2));
        assertFalse(headerMarked(1), "the mark went with the change");
        menu("Undo");
        assertTrue(headerMarked(1));
        assertFalse(headerMarked(2));
    }


    @Test
    void theReviewsMarkGoesWhenItClosesWithHighlightingOff() throws Exception {
        // The extra box clicked here leaves a tracked change unmarked, as the first assertion
        // shows, until the dialog shows the change.
        toggleTracking("\u5728\u5c4f\u5e55\u4e0a\u9ad8\u4eae\u663e\u793a\u4fee\u8ba2\u4fe1\u606f(S)");
        type("new", 1, 1);
        assertFalse(headerMarked(1));
        RevisionDecisionDialog d = ProgramDriver.later(app, "Review Changes", RevisionDecisionDialog.class);
        assertTrue(headerMarked(1), "the review marks the change it shows");
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u5173\u95ed").doClick());
        // ProgramDriver.until waits for the dialog to stop showing before the header is checked
        // again.
        ProgramDriver.until(() -> "review closed", () -> !d.isShowing());
        assertFalse(headerMarked(1));
    }


    @Test
    void aChangeRedoneAfterRejectAllIsRejectedAgain() throws Exception {
        trackChanges();
        ProgramDriver.edit(app, new String[][] {{"new"}}, 0, 0);
        menu("Reject All Changes");
        menu("Undo");
        menu("Redo");
        assertEquals("new", ProgramDriver.shown(app, 0, 0));
        // After Reject All, Undo and Redo, the redone change is neither accepted nor rejected, so
        // a second Reject All acts on it again.
        assertFalse(change(1).isHandled(), "the change made again waits for a decision");
        menu("Reject All Changes");
        assertNull(ProgramDriver.shown(app, 0, 0));
    }


    @Test
    void aChangeRedoneAfterRejectAllIsListedAndReviewed() throws Exception {
        redoAfterRejectAll();
        // Only A2's change is back in the log after Ctrl+Z and Ctrl+Y: A1 keeps the rejected r1
        // while A2 shows R2x.
        assertEquals("r1 R2x", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0));
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        assertTrue(headerMarked(2) && !headerMarked(1), "the highlight goes with the change");
        int sheets = book().getSheets().size();
        menu("List Changes");
        // No warning is raised, and the first listed row shows R2x.
        assertEquals("[] R2x", messages + " " + ((SheetModel) book().getSheets().get(sheets)).getCellValue(1, 7));
        // The listing became the active sheet, so the first sheet is activated again before the
        // dialog opens.
        SwingUtilities.invokeAndWait(() -> view().activateSheet(sheet0()));
        RevisionDecisionDialog d = ProgramDriver.later(app, "Review Changes", RevisionDecisionDialog.class);
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u62d2\u7edd(R)").doClick());
        // A3 holds r2 after rejecting, because the row inserted at A1 moved the cell down.
        assertEquals("r2", ProgramDriver.shown(app, 2, 0));
    }

    @Test
    void anUndoneEntryGivesBackOnlyItsOwnCellsSlot() throws Exception {
        redoAfterRejectAll();
        menu("Accept All Changes");
        // After Accept All, the change at A3 takes slot 1; the inserted row moves it once, to A4.
        type("n3", 2, 0);
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        assertEquals("A4", change(1).getAddress());
    }

    /** A1 r1→R1x and A2 r2→R2x tracked, Reject All, Ctrl+Z, Ctrl+Y: A2 holds R2x again. */
    private void redoAfterRejectAll() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"r1"}, {"r2"}}, 0, 0);
        trackChanges();
        ProgramDriver.edit(app, new String[][] {{"R1x"}, {"R2x"}}, 0, 0);
        menu("Reject All Changes");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK);
    }

    @Test
    void aChangeRedoneAfterRejectAllGoesWithItsCutAndPastedCell() throws Exception {
        redoAfterRejectAll();
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 0, 3);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // Cutting A2 and pasting at D1 takes slot 2's change with the cell, so rejecting it leaves
        // A2 empty and puts r2 at D1.
        assertEquals("D1", change(2).getAddress());
        RevisionDecisionDialog d = ProgramDriver.later(app, "Review Changes", RevisionDecisionDialog.class);
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u62d2\u7edd(R)").doClick());
        assertEquals("null r2", ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 0, 3));
    }

    /** Ctrl+Z twice and Ctrl+Y twice. */
    private void undoTwiceAndRedoTwice() throws Exception {
        for (int key : new int[] {java.awt.event.KeyEvent.VK_Z, java.awt.event.KeyEvent.VK_Z, java.awt.event.KeyEvent.VK_Y, java.awt.event.KeyEvent.VK_Y}) {
            ProgramDriver.press(app, key, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        }
    }

    /** A row inserted above A1 and Reject All; gives A2 and B2. */
    private String rejectAllUnderARowInsertedAbove() throws Exception {
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        menu("Reject All Changes");
        return ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 1, 1);
    }

    @Test
    void reviewChangesStepsPastAnEmptySlot() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"r1"}, {"r2"}, {"r3"}}, 0, 0);
        trackChanges();
        ProgramDriver.edit(app, new String[][] {{"R1x"}, {"R2x"}, {"R3x"}}, 0, 0);
        menu("Reject All Changes");
        type("y", 0, 1);
        // B1 and A3 changed again take slots 1 and 3 (Undo twice, Redo twice), slot 2 stays empty
        undoTwiceAndRedoTwice();
        RevisionDecisionDialog d = ProgramDriver.later(app, "Review Changes", RevisionDecisionDialog.class);
        // The first reject handles slot 1 (B1 back to empty), the second skips empty slot 2 and
        // handles slot 3 (A3 back to r3).
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u62d2\u7edd(R)").doClick());
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), "\u62d2\u7edd(R)").doClick());
        assertEquals("null r3", ProgramDriver.shown(app, 0, 1) + " " + ProgramDriver.shown(app, 2, 0));
    }

    @Test
    void aChangeRedoneAcrossRejectAllKeepsItsOwnSlot() throws Exception {
        ProgramDriver.edit(app, "r1", 0, 0);
        trackChanges();
        ProgramDriver.edit(app, "R1x", 0, 0);
        menu("Reject All Changes");
        // B1 takes the slot A1's change had; Undo twice, Redo twice: both are in the log again
        type("y", 0, 1);
        undoTwiceAndRedoTwice();
        // Both changes show again after Undo twice and Redo twice: R1x at A1 and y at B1.
        assertEquals("R1x y", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 0, 1));
        // a row inserted above moves each change once, and Reject All takes both back
        assertEquals("r1 null", rejectAllUnderARowInsertedAbove());
    }

    @Test
    void aCellMovedInFromAnotherDocumentAcrossRejectAllKeepsItsOwnSlot() throws Exception {
        // Only the temporary file's name is kept: it is deleted at once so saveDocumentAs writes
        // it anew, and deleteOnExit removes it later.
        java.io.File other = java.io.File.createTempFile("other", ".eio");
        other.delete();
        other.deleteOnExit();
        // The first document's Window menu entry is its number and name, "1 " plus the name, used
        // below to switch back to it.
        String first = "1 " + app.getDocumentManager().getActiveDocument().getName();
        SwingUtilities.invokeAndWait(() -> {
            // C1 is given "m" only for the save, then cleared again and the file path unset, so
            // the first document keeps no link to the saved file.
            sheet0().setCellValue(0, 2, "m");
            assertTrue(BookFile.saveDocumentAs(app.getDocumentManager().getActiveDocument(), other));
            app.getDocumentManager().getActiveDocument().setFilePath(null);
            sheet0().setCellValue(0, 2, null);
        });
        ProgramDriver.edit(app, "r1", 0, 0);
        trackChanges();
        ProgramDriver.edit(app, "R1x", 0, 0);
        menu("Reject All Changes");
        // C1 of another document cut and pasted at B1 takes the slot A1's change had
        ProgramDriver.open(app, other);
        ProgramDriver.select(app, 0, 2);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // back to the first document by the Window menu (it lists the documents as it opens)
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                if ("Window".equals(bar.getMenu(i).getText())) {
                    // Selecting and deselecting the Window menu makes it build its document items,
                    // so the entry for the first document exists when menu is called.
                    bar.getMenu(i).setSelected(true);
                    bar.getMenu(i).setSelected(false);
                }
            }
        });
        menu(first);
        ProgramDriver.select(app, 0, 1);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        undoTwiceAndRedoTwice();
        // B1 holds the "m" pasted from the other document and A1 holds R1x again; with a row
        // inserted above, Reject All leaves r1 at A2 and B2 empty.
        assertEquals("R1x m", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 0, 1));
        assertEquals("r1 null", rejectAllUnderARowInsertedAbove());
    }

    @Test
    void aMovedBlockGoesWithInsertedRows() throws Exception {
        cutA1A2AndPasteAtD1();
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        // The block at D1:D2 moves down one row with the insert, and the marked header goes with
        // it, leaving row 0 unmarked.
        assertTrue(headerMarked(2) && !headerMarked(0), "the highlight goes with the block");
        menu("Undo");
        menu("Redo");
        menu("Reject All Changes");
        // After Undo and Redo of the insert, Reject All puts 1 and 3 back at A2:A3 and empties D3.
        assertEquals("1 3 null", ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 2, 0) + " " + ProgramDriver.shown(app, 2, 3));
    }

    @Test
    void aMoveRedoneAcrossRejectAllKeepsItsOwnSlot() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"3"}}, 0, 0);
        trackChanges();
        ProgramDriver.edit(app, "y", 0, 1);
        menu("Reject All Changes");
        // A1:A2 moved to D1 takes the slot B1's change had; Undo twice, Redo twice: both are in the log again
        cutAndPasteAtD1();
        undoTwiceAndRedoTwice();
        assertEquals("y 1", ProgramDriver.shown(app, 0, 1) + " " + ProgramDriver.shown(app, 0, 3));
        // The attribute read at D2 under key 16249 holds the slot number of the move.
        assertEquals(2, sheet0().getCellAttribute(1, 3, 16249), "the block names the move's slot, 2");
        menu("Reject All Changes");
        assertEquals("1 3 null null", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " "
                + ProgramDriver.shown(app, 0, 1) + " " + ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void aRejectedMoveUndoneAndRedoneStaysRejected() throws Exception {
        cutA1A2AndPasteAtD1();
        menu("Reject All Changes");
        menu("Undo");
        menu("Redo");
        menu("Reject All Changes");
        // The second Reject All finds the move still rejected, so A1:A2 keep 1 and 3 and D1 stays
        // empty.
        assertEquals("1 3 null", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void aChangeInARejectedMoveUndoneAndRedoneStaysWithItsCell() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"3"}}, 0, 0);
        trackChanges();
        ProgramDriver.edit(app, "x", 0, 0);
        cutAndPasteAtD1();
        menu("Reject All Changes");
        undoTwiceAndRedoTwice();
        // The change to A1 moved to D1 with the block; once the move is rejected and both are
        // undone and redone, the change keeps to A1 with the cells that came back.
        assertEquals("A1", change(1).getAddress(), "the change stays at A1 with the rejected move's cells");
        menu("Reject All Changes");
        assertEquals("1 3 null", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void aChangeRedoneWithARejectedMoveShowsInItsCell() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"3"}}, 0, 0);
        trackChanges();
        ProgramDriver.edit(app, "x", 0, 0);
        cutAndPasteAtD1();
        menu("Reject All Changes");
        undoTwiceAndRedoTwice();
        assertEquals("x 3 null", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 0, 3));
        menu("Accept All Changes");
        // Accept All keeps x at A1 and leaves the block where the rejected move put it.
        assertEquals("x 3 null", ProgramDriver.shown(app, 0, 0) + " " + ProgramDriver.shown(app, 1, 0) + " " + ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void aChangeOnTheOtherSheetStaysWhenABlockIsCutAndPastedThereAndRejectAllPutsItBack() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"3"}}, 0, 0);
        trackChanges();
        // A1 of the second sheet is changed with tracking on; then A1:A2 of the first sheet are
        // cut and pasted at D1 of the second sheet.
        SwingUtilities.invokeAndWait(() -> view().activateSheetAt(1));
        type("s2", 0, 0);
        SwingUtilities.invokeAndWait(() -> view().activateSheetAt(0));
        SwingUtilities.invokeAndWait(() -> view().setSelection(new emo.doors.CellRange(0, 0, 1, 0)));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        SwingUtilities.invokeAndWait(() -> view().activateSheetAt(1));
        ProgramDriver.select(app, 0, 3);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        menu("Reject All Changes");
        SheetModel second = book().getSheet(1);
        // Reject All puts 1 and 3 back on the first sheet and empties both the second sheet's A1
        // change and the pasted D1.
        assertEquals("1 3 null null", sheet0().getCellValue(0, 0) + " " + sheet0().getCellValue(1, 0) + " "
                + second.getCellValue(0, 0) + " " + second.getCellValue(0, 3));
    }
}
