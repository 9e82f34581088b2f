/*
 * Exercises SheetAdapter directly on the event thread against the workbook of a freshly started
 * application. Message boxes answer 0 from before startup, so prompts raised while starting are
 * answered too. One test checks adding, renaming and finding sheets, plus the active-sheet
 * wrapper. The other saves one workbook twice, before and after defining a named style, reopens
 * the earlier file and copies styles from the still-open document by its name.
 */
package app.names;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.format.style.PatternInfo;
import app.model.sheet.Workbook;
import app.persist.BookFile;
import app.style.CellStyle;
import app.style.border.BorderSettings;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The script object model (SheetAdapter) works on the open workbook when a macro host calls it. */
@Timeout(60)
class ScriptModelJobsTest {

    @TempDir
    Path dir;

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    @Test
    void theWorkbookObjectAddsRenamesAndFindsSheets() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Workbook book = main.getActiveView().getWorkbook();
            SheetAdapter adapter = new SheetAdapter(book);
            // Counts are taken relative to before, so the test holds whatever number of sheets a
            // new workbook starts with.
            int before = book.getSheetCount();
            adapter.addSheet();
            assertEquals(before + 1, book.getSheetCount(), "addSheet adds a sheet to the workbook");
            // Renames the first sheet by its current name, so the test does not rely on a default
            // sheet name.
            String first = book.getSheet(0).getName();
            assertTrue(adapter.renameSheet(first, "Data"));
            assertEquals("Data", book.getSheet(0).getName());
            assertEquals(0, adapter.getSheetIndex("Data"));
            assertEquals(before + 1, adapter.getSheets().length);
            // assertEquals compares the wrapper's model field with the workbook's active
            // SheetModel.
            assertEquals(book.getActiveSheet(), ((WorksheetWrapper) adapter.getActiveSheet()).model);
        });
    }

    /**
     * copyCell brings the named styles of another open workbook that this one lacks, as they are there: the
     * target, saved before the style Total was added to the source, is opened from its file with a style table
     * of its own.
     */
    @Test
    void namedStylesAreCopiedFromAnotherOpenWorkbook() throws Exception {
        File target = dir.resolve("target.eio").toFile();
        File source = dir.resolve("source.eio").toFile();
        String[] sourceName = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            DocumentModel doc = main.getDocumentManager().getActiveDocument();
            // Saved first, so target.eio holds the workbook without the style Total.
            assertTrue(BookFile.saveDocumentAs(doc, target));
            CellInfo total = new CellInfo();
            total.setName("Total");
            total.setIncludeFont(true);
            CellStyle bold = new CellStyle();
            bold.bold = true;
            total.setStyle(bold);
            total.setBorder(new BorderSettings());
            total.setPattern(new PatternInfo());
            ((NamedCellSet) new SheetAdapter(doc.getWorkbook()).getSheetPainter()).applyCell(total);
            assertTrue(BookFile.saveDocumentAs(doc, source));
            // copyCell below takes the source workbook by this document name, not by its file.
            sourceName[0] = doc.getName();
        });
        // Opening target.eio gives a second open workbook that lacks Total, while the source
        // document stays open.
        Workbook book = ProgramDriver.open(main, target).getWorkbook();
        SwingUtilities.invokeAndWait(() -> ((NamedCellSet) new SheetAdapter(book).getSheetPainter()).copyCell(sourceName[0]));
        // The value from getNamedStyle is cast to int and used as the index into this workbook's
        // own style table.
        assertTrue(book.getStyleTable().getStyle((int) book.getNamedStyle("Total")).bold);
    }
}
