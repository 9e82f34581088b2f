/*
 * Checks that the Insert menu's movie command puts a clip object in the selected cell, and that
 * Play Media and Stop Media start and stop it. The test writes a small file into the JUnit
 * temporary directory and selects one cell. It then opens the file dialog through invokeLater and
 * types the path into the editable name box. After the dialog closes and the event queue drains,
 * it reads the cell back. While play runs, message boxes are answered with 0 and their keys
 * recorded. close() stops every player before disposing windows.
 */
package app.media.insert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.media.player.MediaPlayerSupport;
import app.model.sheet.SheetModel;
import app.opendialog.OpenFileDialog;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Insert > Movie... puts the movie in the active cell; Play Media and Stop Media run it in the stand-in player. */
@Timeout(60)
class MediaJobsTest {

    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        MediaPlayerSupport.stopAll();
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

    private SheetModel sheet() {
        return app.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
    }

    /** The Insert-menu item with the label. */
    private JMenuItem item(String label) {
        JMenuBar bar = app.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The editable name box of the file dialog. */
    private static javax.swing.JComboBox<?> nameBox(java.awt.Container root) {
        // Depth-first search in which the first editable combo box found is taken as the name box,
        // or null when there is none.
        for (java.awt.Component c : root.getComponents()) {
            if (c instanceof javax.swing.JComboBox && ((javax.swing.JComboBox<?>) c).isEditable()) {
                return (javax.swing.JComboBox<?>) c;
            }
            if (c instanceof java.awt.Container) {
                javax.swing.JComboBox<?> inner = nameBox((java.awt.Container) c);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private boolean perform(String label) throws Exception {
        boolean[] done = new boolean[1];
        // The boolean returned by perform is carried out of the event thread through the
        // one-element array.
        SwingUtilities.invokeAndWait(() -> done[0] = ((EMenuItem) item(label)).perform());
        return done[0];
    }

    @Test
    void movieIsInsertedPlayedAndStopped() throws Exception {
        File movie = dir.resolve("clip.avi").toFile();
        // Four bytes are enough for the file to exist. The checks below compare only its path.
        Files.write(movie.toPath(), new byte[] {0, 1, 2, 3});
        SwingUtilities.invokeAndWait(() -> {
            java.util.Vector<Object> cell = new java.util.Vector<>();
            // A one-cell range at row 2, column 1, the same cell the assertions read back.
            cell.add(new emo.doors.CellRange(2, 1, 2, 1));
            sheet().setSelection(cell, 2, 1, true);
        });
        // Queued with invokeLater, since the command shows the file dialog and this thread must
        // stay free to find it.
        SwingUtilities.invokeLater(() -> ((EMenuItem) item("Movie...")).perform());
        OpenFileDialog dialog = null;
        // Polls up to 200 times at 50 ms. The inner loop does not break, so the last showing
        // OpenFileDialog in the window list wins, and dialog stays null if none appears.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof OpenFileDialog && w.isShowing()) {
                    dialog = (OpenFileDialog) w;
                }
            }
        }
        // Copied into an effectively final local so the lambdas below can use it.
        OpenFileDialog fd = dialog;
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) nameBox(fd).getEditor().getEditorComponent()).setText(movie.getPath());
            fd.ok.doClick();
        });
        // Waits up to about 10 seconds for the dialog to close after OK.
        for (int i = 0; i < 200 && fd.isShowing(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
        Object value = sheet().getCellValue(2, 1);
        assertTrue(value instanceof ClipPasteHelper, String.valueOf(value));
        assertEquals(movie.getPath(), ((ClipPasteHelper) value).getFilePath());

        StringBuilder said = new StringBuilder();
        // Each message key is appended, so the empty-string check below proves no message box
        // appeared during Play Media.
        emo.system.MessageBox.answerer = (key, args, buttons) -> {
            said.append(key);
            return 0;
        };
        assertTrue(perform("Play Media"));
        assertEquals("", said.toString());
        // the play starts a second later (MediaInserter's timer)
        emo.system.ProgramDriver.until(() -> "the movie playing", () -> MediaPlayerSupport.isPlaying(value));
        // Stopping is checked at once, with no waiting, so Stop Media must end playback before
        // perform returns.
        assertTrue(perform("Stop Media"));
        assertFalse(MediaPlayerSupport.isPlaying(value));
    }
}
