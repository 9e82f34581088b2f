/*
 * Checks that copy and paste, paste of values and a drag move done in program a, while two
 * programs share one workbook, are repeated in program b. Each test first shares both programs
 * through the relay and types cells in a through its cell editor on the event thread. It then
 * polls b's first sheet until the expected cells arrive. Setup starts the relay on a free port and
 * puts that port in the share.port property before either program starts. Every message box goes
 * to a recorder that answers 0, so each test can end by asserting that none was shown.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.net.onlinediscussion.ShareServer;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;
import share.relay.ShareRelay;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared workbook: cells copied and pasted in one program sharing the workbook are
 * pasted in the other program too (the paste message goes through the share relay of stubs).
 */
@Timeout(60)
class SharePasteJobsTest {

    /**
     * JUnit's temporary folder; both programs are given the same file path inside it.
     */
    @TempDir
    Path dir;

    /**
     * Started fresh for each test on a port the system picks, and closed after the test.
     */
    private ShareRelay relay;
    private AppContext a;
    private AppContext b;
    /**
     * Keys of every message box raised in either program; a copy-on-write list because the
     * answerer may add to it on the event thread while the test thread reads it.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();
    /** The messages each program's share link has applied (queued on the event thread). */
    private final Map<AppContext, AtomicInteger> told = new ConcurrentHashMap<>();

    @BeforeEach
    void start() throws Exception {
        // Skips every test, rather than failing it, when no display exists, since both programs
        // open real frames.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        relay = ShareRelay.start(0);
        // Set before the programs start, so sharing connects to this test's relay.
        System.setProperty("share.port", String.valueOf(relay.getPort()));
        // Answers 0 to every message box without showing it, and records its key.
        MessageBox.answerer = (key, args, buttons) -> {
            shown.add(key);
            return 0;
        };
        String file = dir.resolve("shared.eio").toString();
        // Both programs are created and configured on the event thread, as Swing components must
        // be.
        SwingUtilities.invokeAndWait(() -> {
            a = Main.start();
            b = Main.start();
            // Empties a's clipboard, so the test's Paste uses only what its own Copy put there.
            a.getClipboard().clear();
            // Both documents point at the same file in the temporary folder.
            a.getDocumentManager().getActiveDocument().setFilePath(file);
            b.getDocumentManager().getActiveDocument().setFilePath(file);
        });
    }

    @AfterEach
    void close() throws Exception {
        // Restores the message box answerer and removes the port property, so later tests in this
        // JVM start without them.
        MessageBox.answerer = null;
        System.clearProperty("share.port");
        SwingUtilities.invokeAndWait(() -> {
            for (AppContext c : new AppContext[] {a, b}) {
                // A context is still null when setup stopped early, for example on the display
                // assumption, and JUnit runs this teardown anyway.
                if (c != null) {
                    c.getFrame().dispose();
                }
            }
        });
        // Null for the same reason when the assumption aborted setup before the relay started.
        if (relay != null) {
            relay.close();
        }
    }

    /**
     * Runs Share Workbook... in each program and registers a receiver that counts its messages for
     * awaitReceived. It then waits until the relay reports two clients, so no edit is sent before
     * both are connected.
     */
    private void shareBoth() throws Exception {
        for (AppContext c : new AppContext[] {a, b}) {
            assertTrue(ProgramDriver.menu(c, "Share Workbook..."));
            AtomicInteger count = new AtomicInteger();
            told.put(c, count);
            ShareServer.instance(c.getMainFrame()).addReceiver((book, message) -> count.incrementAndGet());
        }
        ProgramDriver.until(() -> "both programs on the relay", () -> relay.getClientCount() == 2);
    }

    /**
     * The first sheet of the program's active workbook; every test works only on it.
     */
    private SheetModel sheet(AppContext app) {
        return app.getDocumentManager().getActiveDocument().getWorkbook().getSheetAt(0);
    }

    /** Types the text into the cell through the program's cell editor. */
    private void type(AppContext app, int row, int column, String text) throws Exception {
        // Select, open the editor, set the text, commit: the same steps a user takes, and
        // committing is the step whose result the other program is expected to receive.
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            view.select(row, column);
            view.beginEdit();
            view.setEditingText(text);
            view.stopCellEdit();
        });
    }

    private void select(AppContext app, int row, int column) throws Exception {
        // A one-cell selection (start and end are the same row and column), so the following Copy
        // or Paste command acts on that cell.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, column, row, column)));
    }

    /** Waits until the cell of the program's sheet holds a formula; gives it. */
    private Formula awaitFormula(AppContext app, int row, int column) throws Exception {
        // The failure text includes the program's received messages, so a timeout shows what did
        // arrive.
        ProgramDriver.until(() -> "a formula; received " + ShareServer.instance(app.getMainFrame()).getReceived(),
                () -> sheet(app).getCellValue(row, column) instanceof Formula);
        // Read again after the wait, which only proved that a Formula is there.
        return (Formula) sheet(app).getCellValue(row, column);
    }

    @Test
    void cellsPastedInOneProgramArePastedInTheOther() throws Exception {
        shareBoth();
        // Rows and columns count from zero: (2,1) is B3 and (2,2) is C3, so B3 = 21 and C3 = 5,
        // and the formula at (3,1) is B4.
        type(a, 2, 1, "21");
        type(a, 2, 2, "5");
        type(a, 3, 1, "=B3*2");
        // Waiting until b holds the formula means both programs have the same cells before the
        // paste arrives.
        assertEquals("=B3*2", awaitFormula(b, 3, 1).getText());

        // Copying B4 and pasting it into C4 moves one column right, so the relative reference B3
        // becomes C3.
        select(a, 3, 1);
        assertTrue(ProgramDriver.menu(a, "Copy"));
        select(a, 3, 2);
        assertTrue(ProgramDriver.menu(a, "Paste"));
        // currentText shows the formula as it reads at its new cell, which proves the reference
        // was shifted.
        assertEquals("=C3*2", awaitFormula(a, 3, 2).currentText(sheet(a), 3, 2));

        Formula pasted = awaitFormula(b, 3, 2);
        assertEquals("=C3*2", pasted.currentText(sheet(b), 3, 2));
        // C3 holds 5 in b too, so the pasted formula computes 5*2 = 10 there rather than the 42 of
        // the copied cell.
        assertEquals(10.0, ((Number) pasted.getValue()).doubleValue());
        assertEquals(List.of(), shown);
    }

    @Test
    void valuesPastedInOneProgramArePastedInTheOther() throws Exception {
        shareBoth();
        // B3 = 21 and B4 = B3*2 = 42.
        type(a, 2, 1, "21");
        type(a, 3, 1, "=B3*2");
        assertEquals("=B3*2", awaitFormula(b, 3, 1).getText());

        select(a, 3, 1);
        assertTrue(ProgramDriver.menu(a, "Copy"));
        // Paste Values into D5 puts the computed number there, not the formula.
        select(a, 4, 3);
        assertTrue(ProgramDriver.menu(a, "Paste Values"));
        assertEquals(42.0, ((Number) sheet(a).getCellValue(4, 3)).doubleValue());

        // Waits for any value; the following lines check that it is a Number and give b's received
        // messages if it is not.
        ProgramDriver.until(() -> "the value; received " + ShareServer.instance(b.getMainFrame()).getReceived(), () -> sheet(b).getCellValue(4, 3) != null);
        Object v = sheet(b).getCellValue(4, 3);
        assertTrue(v instanceof Number, v + "; received " + ShareServer.instance(b.getMainFrame()).getReceived());
        assertEquals(42.0, ((Number) v).doubleValue());
        assertEquals(List.of(), shown);
    }

    @Test
    void cellsDraggedInOneProgramMoveInTheOther() throws Exception {
        shareBoth();
        // B3 = 21 and C3 = "text".
        type(a, 2, 1, "21");
        type(a, 2, 2, "text");
        // Waits until b has applied six messages for the two entries, so the move cannot reach b
        // before the cells it moves.
        awaitReceived(b, 6);

        // what the drag controller does when the edge of B3:C3 is dropped at E5 (a move)
        SwingUtilities.invokeAndWait(() -> {
            // Selects B3:C3 as the dragged range.
            a.getActiveView().setSelection(new CellRange(2, 1, 2, 2));
            app.model.sheet.Workbook book = a.getDocumentManager().getActiveDocument().getWorkbook();
            // The same workbook is source and target. Per the asserts below, B3:C3 lands at E5:F5:
            // 21 at (4,4) and "text" at (4,5).
            assertTrue(app.clip.paste.CellPasteHelper.dragMoveCells(2, 1, 1, 2, 4, 4, book, book));
        });
        assertEquals(21.0, ((Number) sheet(a).getCellValue(4, 4)).doubleValue());

        // Waits for both halves of the move in b, targets filled and both source cells emptied, so
        // a partly applied move is not mistaken for a finished one.
        ProgramDriver.until(() -> "the move; received " + ShareServer.instance(b.getMainFrame()).getReceived(),
                () -> sheet(b).getCellValue(4, 5) != null && sheet(b).getCellValue(4, 4) != null
                        && sheet(b).getCellValue(2, 1) == null && sheet(b).getCellValue(2, 2) == null);
        assertEquals("text", sheet(b).getCellValue(4, 5));
        assertEquals(21.0, ((Number) sheet(b).getCellValue(4, 4)).doubleValue());
        assertEquals(null, sheet(b).getCellValue(2, 1));
        assertEquals(null, sheet(b).getCellValue(2, 2));
        assertEquals(List.of(), shown);
    }

    /**
     * Waits until the program has received count messages and applied them: a message's receivers
     * are told once its applying is queued on the event thread (a message is in the received list
     * before), which is then let run.
     */
    private void awaitReceived(AppContext app, int count) throws Exception {
        // told.get(app) is null unless shareBoth registered a counter for this program first; the
        // wait ends in a failure from until if fewer than count messages arrive.
        ProgramDriver.until(() -> "received " + ShareServer.instance(app.getMainFrame()).getReceived(), () -> told.get(app).get() >= count);
        // An empty task run to the end on the event thread returns only after the tasks queued
        // before it have run.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
