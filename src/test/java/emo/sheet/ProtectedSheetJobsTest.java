/*
 * Protects the sheet through Tools > Protect Sheet..., with the password queued in
 * ProtectPrompt.answers. Each job is tried on a locked cell, where w11392 must be noted, and on an
 * unlocked one, where the job must go through. The messages are collected in said by answer after
 * the sheet is protected. Most tests unlock A4:A5 first, and the pointing test unlocks A2:A3
 * instead. Tear-down clears the queued answers and the message answerer before the windows close.
 */
package emo.sheet;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.sheet.dialog.protect.ProtectPrompt;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Jobs on a protected sheet: refused with w11392 on locked cells, done on unlocked ones. */
@Timeout(60)
class ProtectedSheetJobsTest {

    private AppContext app;
    private final List<String> said = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProtectPrompt.answers = null;
        MessageBox.answerer = null;
        closeAll();
    }

    @Test
    void pasteIsRefusedOnLockedCellsAndTakenByUnlockedOnes() throws Exception {
        // A1 and B1 hold 10 and 20 before protection, when every cell can still be written.
        edit(app, new String[][] {{"10", "20"}}, 0, 0);
        unlockA4A5AndProtect();
        select(app, 0, 0);
        // Only A1 is copied, and its 10 is what the unlocked A4 must show.
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        select(app, 2, 0);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of("w11392"), said, "Paste on the locked A3 is refused");
        select(app, 3, 0);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // The shown value may be a number, so it is compared as text.
        assertEquals("10", String.valueOf(shown(app, 3, 0)), "the unlocked A4 takes the paste");
        select(app, 2, 0);
        menu(app, "Paste Values");
        assertEquals(List.of("w11392", "w11392"), said, "and so is Paste Values");
        // Both refusals are noted, and A3 is still empty.
        assertEquals(null, shown(app, 2, 0));
    }

    @Test
    void typingIsRefusedOnLockedCellsAndTakenByUnlockedOnes() throws Exception {
        unlockA4A5AndProtect();
        select(app, 0, 0);
        keys(app, "a");
        press(app, KeyEvent.VK_ENTER, 0);
        assertEquals(List.of("w11392"), said, "typing on the locked A1 is refused");
        assertEquals(null, shown(app, 0, 0));
        select(app, 3, 0);
        // The formula entered first lets Undo be checked: undoing xyz leaves 6.0, the value of
        // =2*3.
        keys(app, "=2*3");
        press(app, KeyEvent.VK_ENTER, 0);
        select(app, 3, 0);
        keys(app, "xyz");
        press(app, KeyEvent.VK_ENTER, 0);
        assertEquals("xyz", shown(app, 3, 0), "the unlocked A4 takes what is typed");
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(6.0, shown(app, 3, 0), "and Undo takes back the last entry, leaving the typed formula's value");
        // A4:A5 is selected directly on the event thread so that Ctrl+Enter fills both cells at
        // once.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(3, 0, 4, 0)));
        keys(app, "q");
        press(app, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
        assertEquals("q q", shown(app, 3, 0) + " " + shown(app, 4, 0), "Ctrl+Enter fills the unlocked A4:A5");
        select(app, 4, 0);
        keys(app, "r");
        press(app, KeyEvent.VK_ENTER, 0);
        // A second entry into A5 must still go through, so the fill did not make the cell locked
        // again.
        assertEquals("r", shown(app, 4, 0), "A5 filled by Ctrl+Enter stays unlocked");
        // Across the whole test only the typing in A1 was refused.
        assertEquals(List.of("w11392"), said);
    }

    @Test
    void insertHyperlinkIsRefusedOnALockedCell() throws Exception {
        // No cells are unlocked here, so A1 is locked when the hyperlink is asked for.
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        menu(app, "Protect Sheet...");
        answer(said, 0);
        select(app, 0, 0);
        menu(app, "Hyperlink...");
        assertEquals(List.of("w11392"), said);
    }

    @Test
    void pointingWhileTypingAFormulaPassesOverLockedCells() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 1; row <= 2; row++) {
                // Unlocks A2:A3 by changing a copy of each cell's style and setting it back on the
                // cell.
                app.style.CellStyle unlocked = sheet(app).getStyleAt(row, 0).copy();
                unlocked.locked = false;
                sheet(app).setCellStyle(row, 0, unlocked, 0);
            }
        });
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        menu(app, "Protect Sheet...");
        select(app, 2, 0);
        // Typing = in the unlocked A3 starts a formula, so the clicks that follow point at cells
        // rather than move the selection.
        keys(app, "=");
        click(0, 0);
        click(1, 0);
        assertEquals("=A2", app.getActiveView().getEditingText(), "the locked A1 is passed over, the unlocked A2 is taken");
    }

    @Test
    void theFillHandleOfALockedCellFillsNothing() throws Exception {
        edit(app, "1", 0, 0);
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        menu(app, "Protect Sheet...");
        select(app, 0, 0);
        java.awt.Rectangle a1 = app.getActiveView().getCellBounds(0, 0);
        java.awt.Rectangle c1 = app.getActiveView().getCellBounds(0, 2);
        // Presses on A1's bottom-right pixel, where the fill handle is grabbed, and drags to the
        // centre of C1.
        mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, a1.x + a1.width - 1, a1.y + a1.height - 1);
        mouse(java.awt.event.MouseEvent.MOUSE_DRAGGED, c1.x + c1.width / 2, c1.y + c1.height / 2);
        mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, c1.x + c1.width / 2, c1.y + c1.height / 2);
        // C1 still empty shows that the drag filled nothing.
        assertEquals(null, shown(app, 0, 2));
    }

    @Test
    void fillSeriesIsRefusedOnLockedCells() throws Exception {
        edit(app, "1", 0, 0);
        unlockA4A5AndProtect();
        // A1:A3 holds the start value 1 and two locked cells below it for the series.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 0, 2, 0)));
        app.sheet.grid.overlay.FillSeriesDialog d = later(app, "Fill Series...", app.sheet.grid.overlay.FillSeriesDialog.class);
        // The dialog's button is found by its label text and clicked on the event thread.
        SwingUtilities.invokeAndWait(() -> find(d.getContentPane(), javax.swing.JButton.class, "\u786e\u5b9a").doClick());
        idle(app);
        assertEquals(List.of("w11392"), said);
        assertEquals(null, shown(app, 1, 0));
    }

    @Test
    void insertMovieIsRefusedOnALockedCell() throws Exception {
        // A four-byte temporary file gives the file dialog a real path to accept, and it is
        // removed when the JVM exits.
        java.io.File movie = java.io.File.createTempFile("clip", ".avi");
        movie.deleteOnExit();
        java.nio.file.Files.write(movie.toPath(), new byte[] {0, 1, 2, 3});
        unlockA4A5AndProtect();
        // B3, column 1, stays locked because only A4:A5 are unlocked.
        select(app, 2, 1);
        app.opendialog.OpenFileDialog fd = later(app, "Movie...", app.opendialog.OpenFileDialog.class);
        javax.swing.text.JTextComponent name = nameBox(fd);
        // The path is set and OK is clicked in one event-thread task, so the dialog reads the name
        // that was just typed.
        SwingUtilities.invokeAndWait(() -> {
            name.setText(movie.getPath());
            fd.ok.doClick();
        });
        // The refusal comes after the file dialog closes, so the check waits for it to close and
        // for the program to go idle.
        until(() -> "the file dialog closed", () -> !fd.isShowing());
        idle(app);
        assertEquals(List.of("w11392"), said);
        assertEquals(null, shown(app, 2, 1));
    }

    /** Unlocks A4:A5 and protects the sheet by Tools > Protect Sheet..., message boxes noted in said. */
    private void unlockA4A5AndProtect() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 3; row <= 4; row++) {
                // Each cell gets a copy of its style with locked cleared, set back through
                // setCellStyle on the event thread.
                app.style.CellStyle unlocked = sheet(app).getStyleAt(row, 0).copy();
                unlocked.locked = false;
                sheet(app).setCellStyle(row, 0, unlocked, 0);
            }
        });
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw"));
        menu(app, "Protect Sheet...");
        // The answer that follows the protect command also starts collecting messages into said.
        answer(said, 0);
    }

    /** Presses and releases the mouse on the cell in the active view. */
    private void click(int row, int col) throws Exception {
        java.awt.Rectangle c = app.getActiveView().getCellBounds(row, col);
        mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, c.x + c.width / 2, c.y + c.height / 2);
        mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, c.x + c.width / 2, c.y + c.height / 2);
    }

    /** Sends the mouse event of the first button at the point to the active view. */
    private void mouse(int id, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Component view = app.getActiveView();
            // Press and drag carry the button-1 down mask and release carries none, matching how a
            // held button is reported.
            view.dispatchEvent(new java.awt.event.MouseEvent(view, id, System.currentTimeMillis(),
                    id == java.awt.event.MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
    }
}
