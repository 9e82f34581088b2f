package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.ebeans.EMenuItem;
import emo.net.onlinediscussion.ShareServer;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;
import share.relay.ShareRelay;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared workbook: two programs (Main.start twice in this process) have the same file
 * open and share it through Tools > Share Workbook... (176); the share relay of stubs runs on a
 * free port of this machine, which the programs read from the setting share.port.
 */
@Timeout(60)
class ShareWorkbookJobsTest {

    @TempDir
    Path dir;

    private ShareRelay relay;
    private AppContext a;
    private AppContext b;
    private final List<String> shown = new CopyOnWriteArrayList<>();
    /** The messages each program has received and queued for applying. */
    private final Map<AppContext, AtomicInteger> told = new ConcurrentHashMap<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        relay = ShareRelay.start(0);
        System.setProperty("share.port", String.valueOf(relay.getPort()));
        MessageBox.answerer = (key, args, buttons) -> {
            shown.add(key);
            return 0;
        };
        String file = dir.resolve("shared.eio").toString();
        SwingUtilities.invokeAndWait(() -> {
            a = Main.start();
            b = Main.start();
            a.getDocumentManager().getActiveDocument().setFilePath(file);
            b.getDocumentManager().getActiveDocument().setFilePath(file);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        System.clearProperty("share.port");
        SwingUtilities.invokeAndWait(() -> {
            for (AppContext c : new AppContext[] {a, b}) {
                if (c != null) {
                    c.getFrame().dispose();
                }
            }
        });
        if (relay != null) {
            relay.close();
        }
    }

    /** Runs Tools > Share Workbook... of the program. */
    private void share(AppContext app) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) instanceof EMenuItem && "Share Workbook...".equals(m.getItem(j).getText())) {
                        assertTrue(((EMenuItem) m.getItem(j)).perform());
                        AtomicInteger count = new AtomicInteger();
                        told.put(app, count);
                        ShareServer.instance(app.getMainFrame()).addReceiver((book, message) -> count.incrementAndGet());
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item Share Workbook...");
        });
    }

    private void shareBoth() throws Exception {
        share(a);
        share(b);
        for (long end = System.currentTimeMillis() + 20000; relay.getClientCount() < 2 && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        assertEquals(2, relay.getClientCount());
    }

    private SheetModel sheet(AppContext app) {
        return app.getDocumentManager().getActiveDocument().getWorkbook().getSheetAt(0);
    }

    /** Selects the cell in the program's view and opens the cell editor on it. */
    private void edit(AppContext app, int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            view.select(row, column);
            view.beginEdit();
        });
    }

    /** Types the text into the open cell editor and enters it. */
    private void type(AppContext app, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            view.setEditingText(text);
            view.stopCellEdit();
        });
    }

    /**
     * Waits until the program has received count messages and applied them: a message's receivers
     * are told once its applying is queued on the event thread, which is then let run.
     */
    private void awaitReceived(AppContext app, int count) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; told.get(app).get() < count
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
        }
        SwingUtilities.invokeAndWait(() -> { });
        List<String> received = ShareServer.instance(app.getMainFrame()).getReceived();
        assertTrue(received.size() >= count, "received " + received);
    }

    /** The colour the program's view paints just left of the cell (on its grid line). */
    private int colourLeftOf(AppContext app, int row, int column) throws Exception {
        int[] rgb = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            view.paint(g);
            g.dispose();
            Rectangle cell = view.getCellBounds(row, column);
            rgb[0] = image.getRGB(cell.x - 1, cell.y + cell.height / 2) & 0xFFFFFF;
        });
        return rgb[0];
    }

    @Test
    void aValueTypedInOneProgramAppearsInTheOther() throws Exception {
        shareBoth();
        edit(a, 2, 1);
        type(a, "42");
        assertEquals(42.0, ((Number) sheet(a).getCellValue(2, 1)).doubleValue());
        // the hold of the cell, its release and the value
        awaitReceived(b, 3);
        assertEquals(42.0, ((Number) sheet(b).getCellValue(2, 1)).doubleValue());

        // a formula goes as its text and is entered again in B, where it computes
        edit(a, 3, 1);
        type(a, "=B3*2");
        awaitReceived(b, 6);
        Object formula = sheet(b).getCellValue(3, 1);
        assertTrue(formula instanceof Formula, String.valueOf(formula));
        assertEquals(84.0, ((Number) ((Formula) formula).getValue()).doubleValue());
    }

    @Test
    void aCellTheOtherProgramEditsIsPaintedAndRefusedUntilItIsFreed() throws Exception {
        shareBoth();
        // a cell the other program doesn't hold takes the value
        edit(b, 5, 2);
        type(b, "free");
        assertEquals("free", sheet(b).getCellValue(5, 2));
        // B's hold, release and value have reached A
        awaitReceived(a, 3);

        edit(a, 3, 2);
        awaitReceived(b, 1);
        // the cell A holds is outlined in blue in B's view, and B can't change it
        assertEquals(0x0000FF, colourLeftOf(b, 3, 2));
        edit(b, 3, 2);
        type(b, "mine");
        assertNull(sheet(b).getCellValue(3, 2));
        assertTrue(shown.contains("w10379"), "shown " + shown);

        // A enters its value and so frees the cell
        awaitReceived(a, 5);
        type(a, "theirs");
        awaitReceived(b, 3);
        assertEquals("theirs", sheet(b).getCellValue(3, 2));
        assertTrue(colourLeftOf(b, 3, 2) != 0x0000FF);
        edit(b, 3, 2);
        type(b, "mine");
        assertEquals("mine", sheet(b).getCellValue(3, 2));
    }

    @Test
    void aWorkbookNotSharedSendsNothing() throws Exception {
        share(b);
        ProgramDriver.until(() -> "B on the relay", () -> relay.getClientCount() == 1);
        edit(a, 0, 0);
        type(a, "alone");
        SwingUtilities.invokeAndWait(() -> { });
        // A never joined the relay, so nothing it does can reach B
        assertEquals(1, relay.getClientCount());
        assertEquals("alone", sheet(a).getCellValue(0, 0));
        assertNull(sheet(b).getCellValue(0, 0));
        assertTrue(ShareServer.instance(b.getMainFrame()).getReceived().isEmpty());
    }
}
