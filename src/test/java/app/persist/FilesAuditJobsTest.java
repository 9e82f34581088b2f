package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.opendialog.FileDialogState;
import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the files part (issue 15) that no other test drives from the start: a sound file put
 * into the active cell (Insert > Sound File, 133) and a media file copied in another program put
 * into the active cell (Insert > Media From Clipboard, 692); the open dialog's file types (File >
 * Open...).
 */
@Timeout(60)
class FilesAuditJobsTest {

    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        FileDialogState.reset();
        FileDialogState.setCurrentDirectory(System.getProperty("user.home"));
        ProgramDriver.closeAll();
    }

    private String mediaPath(int row, int col) {
        Object value = ProgramDriver.sheet(app).getCellValue(row, col);
        assertTrue(value != null && value.getClass().getSimpleName().equals("ClipPasteHelper"), String.valueOf(value));
        try {
            return (String) value.getClass().getMethod("getFilePath").invoke(value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void soundFileGoesIntoTheActiveCell() throws Exception {
        File sound = dir.resolve("bell.wav").toFile();
        Files.write(sound.toPath(), new byte[] {0, 1, 2, 3});
        ProgramDriver.select(app, 3, 2);
        ProgramDriver.later(app, "Sound File");
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(sound);
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        assertEquals(sound.getPath(), mediaPath(3, 2));
    }

    @Test
    void mediaFileCopiedElsewhereIsPastedIntoTheActiveCell() throws Exception {
        File movie = dir.resolve("clip.avi").toFile();
        Files.write(movie.toPath(), new byte[] {0, 1, 2, 3});
        List<File> files = Collections.singletonList(movie);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable before = clipboard.getContents(null);
        clipboard.setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        }, null);
        try {
            ProgramDriver.select(app, 1, 1);
            assertTrue(ProgramDriver.menu(app, "Media From Clipboard"));
            assertEquals(movie.getPath(), mediaPath(1, 1));
        } finally {
            clipboard.setContents(before != null ? before : new StringSelection(""), null);
        }
    }

    /** The names the open dialog's file list shows. */
    private static List<String> listed(OpenFileDialog d) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = ProgramDriver.find(d, JTable.class, null);
            for (int r = 0; r < table.getRowCount(); r++) {
                names.add(String.valueOf(table.getValueAt(r, 0)));
            }
        });
        return names;
    }

    @Test
    void openDialogListsTheFilesOfTheChosenTypeAndOpensOne() throws Exception {
        Files.write(dir.resolve("prices.csv"), "tea,2.5\r\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("notes.txt"), "x".getBytes(StandardCharsets.UTF_8));
        FileDialogState.reset();
        ProgramDriver.later(app, "Open...");
        OpenFileDialog d = ProgramDriver.window(OpenFileDialog.class);
        JComboBox<?>[] boxes = new JComboBox<?>[2];
        SwingUtilities.invokeAndWait(() -> {
            for (JComboBox<?> b : ProgramDriver.all(d, JComboBox.class)) {
                boxes[b.isEditable() ? 0 : 1] = b;
            }
            // the folder typed in the name box is opened
            ((JTextComponent) boxes[0].getEditor().getEditorComponent()).setText(dir.toString());
            d.ok.doClick();
        });
        assertEquals(List.of(), listed(d), "no file of the program's own format");
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < boxes[1].getItemCount(); i++) {
                if (String.valueOf(boxes[1].getItemAt(i)).startsWith("CSV")) {
                    boxes[1].setSelectedIndex(i);
                }
            }
        });
        assertEquals(List.of("prices.csv"), listed(d));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) boxes[0].getEditor().getEditorComponent()).setText("prices.csv");
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        assertEquals("tea", ProgramDriver.sheet(app).getCellValue(0, 0));
        assertEquals(2.5, ProgramDriver.sheet(app).getCellValue(0, 1));
    }
}
