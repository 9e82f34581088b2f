/*
 * Drives the running program through its pivot wizard and Field Group commands, then saves the
 * workbook as xlsx and checks the pivot cache, table and records parts as XML text. Each test
 * starts the program in start and ends it in close. saved writes the whole book to one temporary
 * file and reads a single zip entry back, so every call saves again. pivot builds a table from the
 * data at A1 and writes it on a newly inserted sheet; the group tests then select cells in it and
 * run Field Group. Without a display the tests are skipped.
 */
package xlsx.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.persist.BookFile;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.ebeans.ERadioButton;
import emo.ss.dialog.pivot.PivotGuideOneDialog;
import emo.ss.dialog.pivot.PivotSourceDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving as xlsx a pivot table made from several ranges (its consolidation record) and one with a
 * field grouped by Field Group... (its group field in the cache and the table).
 */
@Timeout(60)
class PivotConsolidationXmlJobsTest {

    /**
     * JUnit fills this with a temporary directory that it deletes after the test, so each test's
     * book.xlsx starts fresh.
     */
    @TempDir
    Path dir;

    /**
     * The running program, set in start and passed to every driver call.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // A headless run reports the test as skipped instead of failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Any message box gets 0 as its answer whatever the key, arguments and buttons; close
        // resets this to null so it does not reach other tests.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Cleared before closeAll, so the answerer is gone even if closing raises a message.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /**
     * Saves the active book to dir/book.xlsx on the event thread, fails unless the save returns
     * true, and returns the named zip entry decoded as UTF-8. A missing entry fails with the entry
     * name as its message. Two calls in a row save twice over the same file.
     */
    private String saved(String name) throws Exception {
        File file = dir.resolve("book.xlsx").toFile();
        // A lambda cannot assign a local, so the result comes back through a one-element array.
        boolean[] ok = new boolean[1];
        // invokeAndWait blocks until the save is done, so the file is complete before it is
        // opened.
        SwingUtilities.invokeAndWait(() -> ok[0] = BookFile.save(ProgramDriver.book(app), file, null));
        assertTrue(ok[0]);
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry e = zip.getEntry(name);
            assertTrue(e != null, name);
            return new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The table of the data at A1 on a new sheet: the first column on the rows, the second on the columns, the third summed. */
    private void pivot() throws Exception {
        // All model and sheet changes run on the event thread, and pivot returns only after they
        // finish.
        SwingUtilities.invokeAndWait(() -> {
            SheetModel source = ProgramDriver.sheet(app);
            CellSet model = CellStyleFactory.createPivot(source);
            // In the moveItem calls, area 2 takes rows, area 3 columns and area 4 the summed data.
            // PivotXmlJobsTest checks this order through rowFields x=0, colFields x=1 and fld=2
            // with subtotal sum.
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 3, -1);
            model.moveItem(0, 2, 4, -1);
            // The source sheet is read before the insert, so the model keeps the data sheet while
            // the table goes on the new sheet that sheet(app) returns next.
            app.getActiveView().insertSheet(source);
            // Unlike pivotOnNewSheet in PivotXmlJobsTest, the result of applyModel is not asserted
            // here.
            new CellStyleFactory(model, ProgramDriver.sheet(app)).applyModel(model, ProgramDriver.sheet(app));
        });
    }

    @Test
    void aTableOfSeveralRangesIsSavedWithItsConsolidation() throws Exception {
        // The data starts at F1: two blocks with a header row, F1:H3 and F5:H7, with an all-null
        // row F4:H4 between them.
        ProgramDriver.fill(app, new Object[][] {{"", "Q1", "Q2"}, {"East", 1.0, 2.0}, {"North", 3.0, 4.0}, {null, null, null},
            {"", "Q1", "Q2"}, {"East", 10.0, 20.0}, {"South", 5.0, 6.0}}, 0, 5);
        PivotGuideOneDialog one = ProgramDriver.later(app, "PivotTable Wizard...", PivotGuideOneDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (ERadioButton r : ProgramDriver.all(one, ERadioButton.class)) {
                // Picks the wizard's source option for several ranges by the start of its label.
                if (r.getText().startsWith("多重合并")) {
                    r.doClick();
                }
            }
        });
        ProgramDriver.pressLater(one, "下一步");
        PivotSourceDialog two = ProgramDriver.window(PivotSourceDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The range box is found by its component name. If no field has that name, range stays
            // null and setText throws, which fails the test.
            JTextField range = null;
            for (JTextField f : ProgramDriver.all(two, JTextField.class)) {
                if ("range".equals(f.getName())) {
                    range = f;
                }
            }
            // The empty middle row is added as a range of its own, between the two blocks.
            for (String text : new String[] {"F1:H3", "F4:H4", "F5:H7"}) {
                range.setText(text);
                ProgramDriver.button(two, "添加(A)").doClick();
            }
        });
        ProgramDriver.pressLater(two, "完成");
        assertTrue(ProgramDriver.closed(two));
        // the ranges still read Sheet1 after the table's sheet went before it: the grand total stays
        assertTrue(ProgramDriver.menu(app, "Refresh PivotTable"));
        // The grand total is the sum of all eight numbers: 1+2+3+4+10+20+5+6 = 51. The empty range
        // adds nothing.
        assertEquals(51.0, ProgramDriver.shown(app, 7, 3));
        String cache = saved("xl/pivotCache/pivotCacheDefinition1.xml");
        assertTrue(cache.contains("type=\"consolidation\""), cache);
        // The first range is written with page index 0 and its sheet name.
        assertTrue(cache.contains("<rangeSet i1=\"0\" ref=\"F1:H3\" sheet=\"Sheet1\"/>"), cache);
        assertTrue(saved("xl/pivotTables/pivotTable1.xml").contains("<location"));
        // the one-row range F4:H4 is skipped: the third range's cells are on page item 1 (值3), of 2
        assertTrue(cache.contains("<pageItem name=\"值1\"/><pageItem name=\"值3\"/></page>"), cache);
        String records = saved("xl/pivotCache/pivotCacheRecords1.xml");
        // A record ending with index 1 belongs to the third range. Index 2 never ends a record
        // because only two page items exist, 0 and 1.
        assertTrue(records.contains("<x v=\"1\"/></r>") && !records.contains("<x v=\"2\"/></r>"), records);
    }
    @Test
    void aGroupMadeByFieldGroupIsSavedAsAField() throws Exception {
        // The Region values East, West, North, West give three distinct items.
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                {"North", "B", 30.0}, {"West", "B", 40.0}}, 0, 0);
        pivot();
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setActiveCell(0, 4, 0);
            app.getActiveView().extendSelection(5, 0);
        });
        assertTrue(ProgramDriver.menu(app, "Field Group..."));
        String table = saved("xl/pivotTables/pivotTable1.xml");
        String cache = saved("xl/pivotCache/pivotCacheDefinition1.xml");
        // The group adds one field: the plain table in PivotXmlJobsTest has 3 pivot fields, and
        // this one has 4 in both the table and the cache.
        assertTrue(table.contains("<pivotFields count=\"4\">"), table);
        assertTrue(cache.contains("<cacheFields count=\"4\">"), cache);
        // East and North (rows 5 and 6: the items show sorted) in 数据组1, West on its own; the group
        // field has no values in the records
        assertTrue(cache.contains("<fieldGroup par=\"3\"/>"), cache);
        // Region (cache field 0) points through par to the new field 3. Its discretePr maps the
        // three distinct Region values, in cache item order, to group indexes 0, 0 and 1, and two
        // group items follow.
        assertTrue(cache.contains("databaseField=\"0\"><fieldGroup base=\"0\"><discretePr count=\"3\"><x v=\"0\"/><x v=\"0\"/><x v=\"1\"/>"
                + "</discretePr><groupItems count=\"2\"><s v=\"数据组1\"/><s v=\"West\"/>"), cache);
    }

    @Test
    void aFieldGroupedByMonthsIsSavedWithEachFieldAtItsCacheField() throws Exception {
        // The Date cells start as null and are typed in afterwards with edit, as text, in A2:A3.
        ProgramDriver.fill(app, new Object[][] {{"Date", "Product", "Amount"}, {null, "A", 10.0}, {null, "A", 20.0}}, 0, 0);
        ProgramDriver.edit(app, new String[][] {{"2024-01-15"}, {"2024-02-20"}}, 1, 0);
        pivot();
        ProgramDriver.select(app, 4, 0);
        // Field Group is run with the selection at row 4, column 0 of the table sheet. The dialog
        // is confirmed with its default settings.
        emo.ss.dialog.pivot.GroupDialog d = ProgramDriver.later(app, "Field Group...", emo.ss.dialog.pivot.GroupDialog.class);
        ProgramDriver.pressLater(d, "确定");
        assertTrue(ProgramDriver.closed(d));
        // the months are cache field 3, on the rows; the dates' own field is in no area
        String table = saved("xl/pivotTables/pivotTable1.xml");
        // The date field, written first, carries only showAll and no axis.
        assertTrue(table.contains("<pivotFields count=\"4\"><pivotField showAll=\"0\"/>"), table);
        assertTrue(table.contains("<pivotField axis=\"axisRow\"") && table.contains("<rowFields count=\"1\"><field x=\"3\"/>"), table);
        // The summed Amount field is written before the months field, so pivot fields follow cache
        // field order.
        assertTrue(table.indexOf("dataField=\"1\"") < table.indexOf("axisRow"), table);
    }
}
