/*
 * Checks, through a running program, how media files get into cells and how files are opened or
 * imported from the open dialog. Before each test, start launches the program; the test is skipped
 * where there is no display. After each test, close resets the static FileDialogState, points it
 * at the user's home folder and closes every window, so each test's dialogs begin from the same
 * place. Input files are written into the temporary folder dir. mediaPath reads a media cell's
 * file path by reflection, and ftpServer runs a loopback FTP server for the download test. Swing
 * work goes through SwingUtilities.invokeAndWait, so each assertion sees its result.
 */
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
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
 * Media files from the program's start: a sound file put
 * into the active cell (Insert > Sound File, 133) and a media file copied in another program put
 * into the active cell (Insert > Media From Clipboard, 692); the open dialog's file types and an
 * ftp address typed into it (File > Open...); a text file picked as the source of a new database
 * query (Data > New Database Query..., 757), imported at the active cell.
 */
@Timeout(60)
class MediaFilesJobsTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards; every input file of these
     * tests is written here.
     */
    @TempDir
    Path dir;

    /**
     * Set anew by start for every test, so no program state carries from one test to the next.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails when no display exists, since each test drives real Swing
        // dialogs.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // FileDialogState is static and outlives the program; without this reset, one test's last
        // folder or file type would be the next test's starting point.
        FileDialogState.reset();
        FileDialogState.setCurrentDirectory(System.getProperty("user.home"));
        ProgramDriver.closeAll();
    }

    /**
     * Gives the file path held by the object in the cell at row, col. The value's class is matched
     * by simple name and getFilePath is called by reflection, so the test needs no compile-time
     * link to that class. A null or other value fails with the value's text as the message, and a
     * missing method becomes an AssertionError.
     */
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
        // Four bytes are enough: the test checks only that the chosen path lands in the cell, not
        // that the file can be played.
        File sound = dir.resolve("bell.wav").toFile();
        Files.write(sound.toPath(), new byte[] {0, 1, 2, 3});
        ProgramDriver.select(app, 3, 2);
        // later runs the menu item without waiting, because the modal file chooser it opens would
        // block the test; dialog then waits for that dialog to appear.
        ProgramDriver.later(app, "Sound File");
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        // Both calls run on the event thread; approveSelection closes the chooser and lets the
        // program act on the selected file.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(sound);
            chooser.approveSelection();
        });
        // Waiting for the dialog to close means the cell is read only after the program has stored
        // the sound.
        assertTrue(ProgramDriver.closed(d));
        assertEquals(sound.getPath(), mediaPath(3, 2));
    }

    @Test
    void mediaFileCopiedElsewhereIsPastedIntoTheActiveCell() throws Exception {
        File movie = dir.resolve("clip.avi").toFile();
        Files.write(movie.toPath(), new byte[] {0, 1, 2, 3});
        List<File> files = Collections.singletonList(movie);
        // The system clipboard is shared with the desktop, so its contents are kept here and put
        // back in the finally block.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable before = clipboard.getContents(null);
        // This Transferable offers only javaFileListFlavor, like files copied in a file manager;
        // getTransferData returns the one-file list whatever flavour is asked for.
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
            // menu reports whether the item ran; the pasted media must then hold the movie's path
            // in cell (1, 1).
            assertTrue(ProgramDriver.menu(app, "Media From Clipboard"));
            assertEquals(movie.getPath(), mediaPath(1, 1));
        } finally {
            // When the clipboard held nothing before, an empty StringSelection replaces the file
            // list, so later tests do not see the movie.
            clipboard.setContents(before != null ? before : new StringSelection(""), null);
        }
    }

    /** The names the open dialog's file list shows. */
    private static List<String> listed(OpenFileDialog d) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = ProgramDriver.find(d, JTable.class, null);
            // Reads column 0 of every row on the event thread; an empty table gives an empty list,
            // which the test compares with List.of().
            for (int r = 0; r < table.getRowCount(); r++) {
                names.add(String.valueOf(table.getValueAt(r, 0)));
            }
        });
        return names;
    }

    @Test
    void openDialogListsTheFilesOfTheChosenTypeAndOpensOne() throws Exception {
        // One CSV row, tea and 2.5, and a text file that the CSV type must not list.
        Files.write(dir.resolve("prices.csv"), "tea,2.5\r\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("notes.txt"), "x".getBytes(StandardCharsets.UTF_8));
        // With the state cleared, the dialog opens with its default file type.
        FileDialogState.reset();
        OpenFileDialog d = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        // Of the dialog's two combo boxes, the editable one is the name box (index 0) and the
        // other is the file-type box (index 1). Sorting them by isEditable keeps the test
        // independent of their order in the dialog.
        JComboBox<?>[] boxes = new JComboBox<?>[2];
        SwingUtilities.invokeAndWait(() -> {
            for (JComboBox<?> b : ProgramDriver.all(d, JComboBox.class)) {
                boxes[b.isEditable() ? 0 : 1] = b;
            }
            // the folder typed in the name box is opened
            ((JTextComponent) boxes[0].getEditor().getEditorComponent()).setText(dir.toString());
            d.ok.doClick();
        });
        // dir holds only a .csv and a .txt file, so the default type lists none of them.
        assertEquals(List.of(), listed(d), "no file of the program's own format");
        SwingUtilities.invokeAndWait(() -> {
            // Selects the entry whose text starts with "CSV"; if several match, the last one found
            // stays selected.
            for (int i = 0; i < boxes[1].getItemCount(); i++) {
                if (String.valueOf(boxes[1].getItemAt(i)).startsWith("CSV")) {
                    boxes[1].setSelectedIndex(i);
                }
            }
        });
        // Only prices.csv is listed after the type changes; notes.txt stays hidden.
        assertEquals(List.of("prices.csv"), listed(d));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) boxes[0].getEditor().getEditorComponent()).setText("prices.csv");
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        assertEquals("tea", ProgramDriver.sheet(app).getCellValue(0, 0));
        // The second field must come back as the number 2.5, not as the text "2.5".
        assertEquals(2.5, ProgramDriver.sheet(app).getCellValue(0, 1));
    }

    /**
     * A small FTP server on 127.0.0.1 for one download: it logs anyone in and sends the body for
     * RETR over a passive data connection.
     */
    private static ServerSocket ftpServer(byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back with getLocalPort.
        // The socket listens on loopback only, with a backlog of 5.
        ServerSocket control = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // One thread serves connections one after another until the test's try-with-resources
        // closes the control socket; accept then throws and the loop ends.
        Thread t = new Thread(() -> {
            while (!control.isClosed()) {
                try (Socket c = control.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
                        Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.US_ASCII)) {
                    // The passive listener of this connection. A RETR before any PASV finds it
                    // null and gets the 502 reply.
                    ServerSocket data = null;
                    out.write("220 ready\r\n");
                    out.flush();
                    for (String line; (line = in.readLine()) != null;) {
                        // Only the first word counts, upper-cased, so "retr x" and "RETR x" are
                        // alike. Arguments such as the file name are ignored, and every RETR sends
                        // the same body.
                        String cmd = line.split(" ")[0].toUpperCase();
                        if (cmd.equals("USER")) {
                            out.write("331 password\r\n");
                        } else if (cmd.equals("PASS")) {
                            out.write("230 in\r\n");
                        } else if (cmd.equals("TYPE") || cmd.equals("MODE") || cmd.equals("STRU")) {
                            out.write("200 ok\r\n");
                        } else if (cmd.equals("CWD")) {
                            out.write("250 ok\r\n");
                        } else if (cmd.equals("PASV")) {
                            data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                            int port = data.getLocalPort();
                            // The port is split into its high and low bytes, as the 227 reply
                            // needs: port 50000 gives 195 and 80, since 195*256+80 = 50000.
                            out.write("227 passive (127,0,0,1," + (port >> 8) + "," + (port & 255) + ")\r\n");
                        } else if (cmd.equals("RETR") && data != null) {
                            // The 150 reply is flushed before accept, so the client knows to
                            // connect to the data port; otherwise each side would wait for the
                            // other.
                            out.write("150 sending\r\n");
                            out.flush();
                            // Closing the data socket after the write marks the end of the file
                            // for the client.
                            try (Socket d = data.accept()) {
                                d.getOutputStream().write(body);
                            }
                            // Each listener serves a single transfer. A second RETR without a new
                            // PASV meets the closed listener, and the IOException ends that
                            // connection.
                            data.close();
                            out.write("226 done\r\n");
                        } else if (cmd.equals("QUIT")) {
                            out.write("221 bye\r\n");
                            out.flush();
                            break;
                        } else {
                            out.write("502 not here\r\n");
                        }
                        // Each reply is flushed at once, because the client waits for it before
                        // sending the next command.
                        out.flush();
                    }
                } catch (IOException e) {
                    // the test ended the server, or the program closed the connection
                }
            }
        });
        // As a daemon, a thread still blocked in accept cannot keep the JVM running after the
        // tests.
        t.setDaemon(true);
        t.start();
        return control;
    }

    /** Types the name into the dialog's name box as the user does (the box has the focus, not the file list) and presses OK. */
    private static void nameAndOk(OpenFileDialog d, String text) throws Exception {
        // The name box is looked up first; then the text is set and OK is clicked in one
        // event-thread task, so no other event runs between them.
        JTextComponent name = ProgramDriver.nameBox(d);
        SwingUtilities.invokeAndWait(() -> {
            name.setText(text);
            d.ok.doClick();
        });
    }

    @Test
    void ftpAddressIsFetchedAndOpened() throws Exception {
        // nanoTime makes the name unique, so a download left in the temporary folder by an earlier
        // run can't be taken for this one.
        String file = "prices" + System.nanoTime() + ".csv";
        try (ServerSocket server = ftpServer("item,price\r\ncoffee,3.5\r\n".getBytes(StandardCharsets.UTF_8))) {
            OpenFileDialog d = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
            // The address carries the server's random port; the path names the file the program
            // downloads.
            nameAndOk(d, "ftp://127.0.0.1:" + server.getLocalPort() + "/" + file);
            assertTrue(ProgramDriver.closed(d));
            // Row 0 holds the header line, so coffee and 3.5 land in row 1.
            assertEquals("coffee", ProgramDriver.sheet(app).getCellValue(1, 0));
            assertEquals(3.5, ProgramDriver.sheet(app).getCellValue(1, 1));
        } finally {
            // the download is kept in the temporary folder
            Files.deleteIfExists(Path.of(System.getProperty("java.io.tmpdir"), file));
        }
    }

    @Test
    void textFilePickedAsTheDataSourceIsImportedAtTheActiveCell() throws Exception {
        File text = dir.resolve("stock.txt").toFile();
        // A tab-separated header and two rows. Imported at (1, 1), the header fills row 1 and pear
        // fills row 3, with its quantity in column 2.
        Files.write(text.toPath(), "name\tqty\napple\t3\npear\t5\n".getBytes(StandardCharsets.UTF_8));
        ProgramDriver.select(app, 1, 1);
        // This menu item opens the same OpenFileDialog as File > Open, so nameAndOk works for
        // both.
        OpenFileDialog d = ProgramDriver.later(app, "New Database Query...", OpenFileDialog.class);
        nameAndOk(d, text.getPath());
        assertTrue(ProgramDriver.closed(d));
        assertEquals("name", ProgramDriver.sheet(app).getCellValue(1, 1));
        assertEquals("pear", ProgramDriver.sheet(app).getCellValue(3, 1));
        // The quantity must come back as the number 5.0, not as text.
        assertEquals(5.0, ProgramDriver.sheet(app).getCellValue(3, 2));
    }
}
