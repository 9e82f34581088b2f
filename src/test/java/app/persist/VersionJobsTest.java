/*
 * Drives File > Versions... in one program whose workbook is saved to a temporary file with 10 in
 * A1. The versions dialog is opened with ProgramDriver.later and buttons are clicked through
 * invokeLater. Meanwhile the test thread waits for each window with ProgramDriver.window and for
 * its closing with ProgramDriver.closed. Tests read versions back from the dialog's JList, from
 * the file's text and from BookFile.versions. They check that a version is saved with its note,
 * opened as a separate document, dropped when its note is cancelled, and deleted.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.doors.DocumentModel;
import emo.ebeans.ETextArea;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Versions... (VersionDialog): a version of the workbook saved with a note
 * (VersionNoteDialog) is listed, kept in the document's file and read back with it, and opens as
 * a document of its own; a version can be deleted, and its note viewed.
 */
@Timeout(60)
class VersionJobsTest {

    @TempDir
    Path dir;

    private AppContext app;
    private DocumentModel doc;
    /**
     * The file the document is saved to; tests also read its text directly.
     */
    private File file;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        file = dir.resolve("book.eio").toFile();
        SwingUtilities.invokeAndWait(() -> {
            doc = app.getDocumentManager().getActiveDocument();
            // A1 = 10, the value a saved version keeps.
            doc.getWorkbook().getSheetAt(0).setCellValue(0, 0, 10.0);
            // Saved first, so the document has a file to keep versions in.
            assertTrue(BookFile.saveDocumentAs(doc, file));
        });
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    private static void press(JDialog d, String text) throws Exception {
        // The button is looked up at once on the test thread (a bound method reference evaluates
        // its receiver immediately) but clicked later on the event thread, so a dialog the click
        // opens does not hold the test thread.
        SwingUtilities.invokeLater(ProgramDriver.button(d.getContentPane(), text)::doClick);
    }

    /** File > Versions..., shown. */
    private VersionDialog versions() throws Exception {
        // Opened later, so the test thread can go on to wait for the dialog.
        ProgramDriver.later(app, "Versions...");
        return ProgramDriver.window(VersionDialog.class);
    }

    /** Save Now in the versions dialog, with the note typed in the note dialog and OK (or Cancel). */
    private void saveVersion(VersionDialog dialog, String note, boolean ok) throws Exception {
        press(dialog, "现在保存(S)...");
        VersionNoteDialog noteDialog = ProgramDriver.window(VersionNoteDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ETextArea area = ProgramDriver.find(noteDialog.getContentPane(), ETextArea.class, null);
            // The note area must be editable when saving, unlike the view-only note dialog below.
            assertTrue(area.isEditable());
            area.setText(note);
        });
        // Either button label closes the note dialog; only the first keeps a version.
        press(noteDialog, ok ? "确定" : "取消");
        assertTrue(ProgramDriver.closed(noteDialog));
    }

    /**
     * Text of each list entry, top to bottom, read on the event thread.
     */
    private static List<String> listed(VersionDialog dialog) throws Exception {
        List<String> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JList<?> list = ProgramDriver.find(dialog.getContentPane(), JList.class, null);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.add(String.valueOf(list.getModel().getElementAt(i)));
            }
        });
        return items;
    }

    @Test
    void versionSavedWithANoteIsListedAndReadBack() throws Exception {
        VersionDialog dialog = versions();
        // A freshly saved file has no versions.
        assertEquals(List.of(), listed(dialog));
        saveVersion(dialog, "before the totals", true);
        List<String> items = listed(dialog);
        assertEquals(1, items.size());
        // The entry ends with the saver's user name, three spaces and the note; its start is not
        // checked.
        assertTrue(items.get(0).endsWith(app.getOptions().getUserName() + "   before the totals"), items.get(0));
        press(dialog, "关闭");

        // the file keeps the version after its own content; the content read back is the latest
        SwingUtilities.invokeAndWait(() -> {
            // Changed and saved after the version, so the file's content is newer than the
            // version's.
            doc.getWorkbook().getSheetAt(0).setCellValue(0, 0, 20.0);
            assertTrue(BookFile.saveDocument(doc));
        });
        DocumentModel back = ProgramDriver.open(app, file);
        // Reopening gives the latest content, 20, not the version's 10.
        assertEquals(20.0, back.getWorkbook().getSheetAt(0).getCellValue(0, 0));
        List<BookFile.Version> kept = BookFile.versions(back);
        assertEquals(1, kept.size());
        assertEquals("before the totals", kept.get(0).getNote());
        assertEquals(app.getOptions().getUserName(), kept.get(0).getSaver());
    }

    @Test
    void versionOpensAsADocumentOfItsOwn() throws Exception {
        VersionDialog dialog = versions();
        saveVersion(dialog, "ten", true);
        // A1 becomes 30 without a save; the opened version must not show this.
        SwingUtilities.invokeAndWait(() -> doc.getWorkbook().getSheetAt(0).setCellValue(0, 0, 30.0));
        press(dialog, "打开(O)");
        // Opening a version closes the versions dialog.
        assertTrue(ProgramDriver.closed(dialog));
        DocumentModel opened = app.getDocumentManager().getActiveDocument();
        assertTrue(opened != doc);
        assertEquals(10.0, opened.getWorkbook().getSheetAt(0).getCellValue(0, 0));
        // The opened version has no file path of its own.
        assertNull(opened.getFilePath());
        // The current document keeps its unsaved 30.
        assertEquals(30.0, doc.getWorkbook().getSheetAt(0).getCellValue(0, 0));
    }

    @Test
    void cancelledNoteKeepsNoVersionAndDeleteRemovesOne() throws Exception {
        VersionDialog dialog = versions();
        saveVersion(dialog, "dropped", false);
        assertEquals(List.of(), listed(dialog));
        // The file has no line starting with R and a tab, which the test takes as a version entry.
        assertFalse(Files.readString(file.toPath()).contains("\nR\t"));

        saveVersion(dialog, "first", true);
        saveVersion(dialog, "second", true);
        List<String> items = listed(dialog);
        // Newest first: second above first.
        assertTrue(items.get(0).endsWith("second") && items.get(1).endsWith("first"), items.toString());
        // Saving a version writes the file at once: the note is there with no document save.
        assertTrue(Files.readString(file.toPath()).contains("\tfirst\n"));

        // the note of the newest, view-only: no OK button
        press(dialog, "查看备注(V)...");
        // The note dialog for the newest entry, "second".
        VersionNoteDialog view = ProgramDriver.window(VersionNoteDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("second", ProgramDriver.find(view.getContentPane(), ETextArea.class, null).getText());
            // A null from find means the view has no button with that label.
            assertNull(ProgramDriver.find(view.getContentPane(), AbstractButton.class, "确定"));
        });
        press(view, "关闭");
        assertTrue(ProgramDriver.closed(view));

        // delete the newest: gone from the list; the document's next save leaves it out of the file
        press(dialog, "删除(D)");
        // Lets the delete's work on the event thread finish before the list is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, listed(dialog).size());
        assertTrue(listed(dialog).get(0).endsWith("first"));
        // Deleting marks the document modified; only its next save drops the version from the
        // file.
        assertTrue(doc.isModified());
        SwingUtilities.invokeAndWait(() -> assertTrue(BookFile.saveDocument(doc)));
        String saved = Files.readString(file.toPath());
        // After the save the file still has first and no longer has second.
        assertTrue(saved.contains("\tfirst\n") && !saved.contains("\tsecond\n"));
    }
}
