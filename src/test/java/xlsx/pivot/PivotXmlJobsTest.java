/*
 * Checks that an xlsx save writes a pivot table's parts from what the table holds. These are the
 * table, cache definition and records, plus the sheet relationship, the workbook's cache entry and
 * the content type. start fills A1:C5 with a Region, Product and Amount list on the event thread.
 * Each test then builds one or two tables from that range on an inserted sheet, optionally changes
 * cells, page selections or the layout first, saves with save and reads entries with part. The
 * tests compare fragments of the XML text, and they are skipped without a display.
 */
package xlsx.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.BookFile;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import app.chart.menu.PivotMenuHandler;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving a workbook as xlsx (BookFile.save by file type, XlsxPackageWriter) writes its pivot
 * tables as pivot table and cache parts (PivotTableExporter), from the records the tables store.
 */
@Timeout(60)
class PivotXmlJobsTest {

    @TempDir
    Path dir;

    /**
     * The running program, set in start.
     */
    private AppContext pc;
    /**
     * Taken once in start; book.getActiveSheet() later follows the sheet that insertSheet makes
     * active.
     */
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        pc = ProgramDriver.start();
        book = pc.getDocumentManager().getActiveDocument().getWorkbook();
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = book.getActiveSheet();
            // Four records under a header give the cache ref A1:C5 and a records count of 4.
            Object[][] data = {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                    {"East", "B", 30.0}, {"West", "B", 40.0}};
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 3; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The pivot table of the data on a new sheet (Region rows, Product columns, sum of Amount), as the wizard's Finish writes it. */
    private CellStyleFactory pivotOnNewSheet() throws Exception {
        // Carries the factory out of the event-thread lambda, which cannot assign a local.
        CellStyleFactory[] out = new CellStyleFactory[1];
        SwingUtilities.invokeAndWait(() -> {
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 3, -1);
            model.moveItem(0, 2, 4, -1);
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            CellStyleFactory pivot = new CellStyleFactory(model, sheet);
            // applyModel must report success, or the test fails inside the event thread.
            assertTrue(pivot.applyModel(model, sheet));
            out[0] = pivot;
        });
        return out[0];
    }

    /**
     * Fails with the entry name when the part is absent; otherwise returns it decoded as UTF-8.
     */
    private static String part(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        assertNotNull(e, name);
        return new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Every call overwrites the same book.xlsx.
     */
    private File save() throws Exception {
        File file = dir.resolve("book.xlsx").toFile();
        boolean[] ok = new boolean[1];
        SwingUtilities.invokeAndWait(() -> ok[0] = BookFile.save(book, file, null));
        assertTrue(ok[0]);
        return file;
    }

    @Test
    void savingAsXlsxWritesThePivotTableParts() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        String sheetName = pivot.getSheet().getName();
        // sheetNo is 1-based to match the sheetN.xml part names and is found by identity. If the
        // table's sheet were not found it would stay 0 and the rels lookup would fail.
        int sheetNo = 0;
        for (int i = 0; i < book.getSheetCount(); i++) {
            if (book.getSheetAt(i) == pivot.getSheet()) {
                sheetNo = i + 1;
            }
        }
        File file = save();
        try (ZipFile zip = new ZipFile(file)) {
            String table = part(zip, "xl/pivotTables/pivotTable1.xml");
            String cache = part(zip, "xl/pivotCache/pivotCacheDefinition1.xml");
            String records = part(zip, "xl/pivotCache/pivotCacheRecords1.xml");
            // Two regions by two products give 4 columns (labels, A, B, total). The 5 rows hold
            // the two regions, a total and the header rows above them.
            assertTrue(table.contains("<location ref=\"A3:D7\""), table);
            assertTrue(table.contains("<pivotFields count=\"3\">"), table);
            assertTrue(table.contains("<rowFields count=\"1\"><field x=\"0\"/></rowFields>"), table);
            assertTrue(table.contains("<colFields count=\"1\"><field x=\"1\"/></colFields>"), table);
            assertTrue(table.contains("fld=\"2\" subtotal=\"sum\""), table);
            assertTrue(cache.contains("<cacheField name=\"Region\""), cache);
            assertTrue(cache.contains("<cacheField name=\"Amount\""), cache);
            assertTrue(cache.contains("ref=\"A1:C5\""), cache);
            // One record for each of the four data rows.
            assertTrue(records.contains("count=\"4\""), records);
            String rels = part(zip, "xl/worksheets/_rels/sheet" + sheetNo + ".xml.rels");
            assertTrue(rels.contains("../pivotTables/pivotTable1.xml"), rels);
            String wb = part(zip, "xl/workbook.xml");
            // The cache written for the single table has id 1.
            assertTrue(wb.contains("<pivotCache cacheId=\"1\""), wb);
            assertTrue(wb.contains(sheetName), wb);
            assertTrue(part(zip, "[Content_Types].xml").contains("/xl/pivotTables/pivotTable1.xml"));
        }
    }

    @Test
    void aFieldOfTruthValuesOrOfNumbersAndTruthValuesIsWrittenWithItsItems() throws Exception {
        // Product holds only TRUE and FALSE, Region holds numbers and TRUE
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = book.getActiveSheet();
            // Region gets the number 1.0 and TRUE twice each. Product gets TRUE twice and FALSE
            // twice.
            Object[] regions = {1.0, Boolean.TRUE, 1.0, Boolean.TRUE};
            Object[] products = {Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE};
            for (int r = 0; r < 4; r++) {
                s.setCellValue(r + 1, 0, regions[r]);
                s.setCellValue(r + 1, 1, products[r]);
            }
        });
        pivotOnNewSheet();
        try (ZipFile zip = new ZipFile(save())) {
            String cache = part(zip, "xl/pivotCache/pivotCacheDefinition1.xml");
            // Both truth values and the number must appear as shared items, as b and n elements.
            assertTrue(cache.contains("<b v=\"1\"/>"), cache);
            assertTrue(cache.contains("<b v=\"0\"/>"), cache);
            assertTrue(cache.contains("<n v=\"1\"/>"), cache);
            assertTrue(part(zip, "xl/pivotCache/pivotCacheRecords1.xml").contains("count=\"4\""));
        }
    }

    @Test
    void twoTablesOnASheetEachWriteTheirOwnPageItem() throws Exception {
        // the first table filters its page field Region to West, the second its page field Product to A
        SwingUtilities.invokeAndWait(() -> {
            CellSet[] models = new CellSet[2];
            for (int t = 0; t < 2; t++) {
                models[t] = CellStyleFactory.createPivot(book.getActiveSheet());
                // In the moveItem calls, area 1 is the page area. Table 0 puts Region there and
                // Product on the rows; table 1 swaps them.
                models[t].moveItem(0, t, 1, -1);
                models[t].moveItem(0, 1 - t, 2, -1);
                models[t].moveItem(0, 2, 4, -1);
                // Table 0 selects item 1 of Region; table 1 selects item 0 of Product.
                models[t].getField(t).setSelectedIndex(1 - t);
            }
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            for (int t = 0; t < 2; t++) {
                // The tables are anchored in column A at rows 2 and 22 (zero-based), 20 rows
                // apart.
                CellRange at = new CellRange(2 + 20 * t, 0, 2 + 20 * t, 0);
                assertTrue(new CellStyleFactory(models[t], sheet).applyModelAt(models[t], sheet, at));
            }
        });
        try (ZipFile zip = new ZipFile(save())) {
            for (int n = 1; n <= 2; n++) {
                String table = part(zip, "xl/pivotTables/pivotTable" + n + ".xml");
                // Each part must hold one of the two selections. Either table may be written as
                // pivotTable1, so both fragments are allowed in each.
                assertTrue(table.contains("<pageField fld=\"0\" hier=\"0\" item=\"1\"/>")
                        || table.contains("<pageField fld=\"1\" hier=\"0\" item=\"0\"/>"), table);
            }
        }
    }

    @Test
    void pageFieldsPutBeforeAnEarlierSourceColumnKeepTheirOwnPageItems() throws Exception {
        // page fields Product then Region, the table filtered to Region West
        SwingUtilities.invokeAndWait(() -> {
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            // Product goes to the page area first and Region second, so the page order runs
            // against the source column order.
            model.moveItem(0, 1, 1, -1);
            model.moveItem(0, 0, 1, -1);
            model.moveItem(0, 2, 4, -1);
            // The selection is set on Region (field 0), which is second among the page fields.
            model.getField(0).setSelectedIndex(1);
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            assertTrue(new CellStyleFactory(model, sheet).applyModel(model, sheet));
        });
        try (ZipFile zip = new ZipFile(save())) {
            String table = part(zip, "xl/pivotTables/pivotTable1.xml");
            // Page fields are written in the order placed. The item stays with Region, and Product
            // gets none.
            assertTrue(table.contains("<pageFields count=\"2\"><pageField fld=\"1\" hier=\"0\"/>"
                    + "<pageField fld=\"0\" hier=\"0\" item=\"1\"/></pageFields>"), table);
        }
    }

    @Test
    void theTableIsWrittenAsItStandsAndABookWithoutTablesHasNoPivotParts() throws Exception {
        try (ZipFile zip = new ZipFile(save())) {
            assertNull(zip.getEntry("xl/pivotTables/pivotTable1.xml"));
            assertTrue(!part(zip, "xl/workbook.xml").contains("pivotCaches"));
            // Without a table, the cell text is still written.
            assertTrue(part(zip, "xl/worksheets/sheet1.xml").contains("<t>Region</t>"));
        }
        CellStyleFactory pivot = pivotOnNewSheet();
        // This save only has to succeed; the file is deleted so the next save writes the changed
        // layout afresh.
        save().delete();
        // Move Field (588) takes Region from the rows to the columns; the next save writes the new layout
        SwingUtilities.invokeAndWait(() -> {
            // The active cell is set on the table's sheet before the menu command runs, since the
            // command acts from it.
            pc.getActiveView().setActiveCell(0, 3, 0);
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(pc);
            // perform must report that command 588 ran.
            assertTrue(handler.perform(588, 0, new EMenuItem("pivot"), 0, 0));
        });
        try (ZipFile zip = new ZipFile(save())) {
            String table = part(zip, "xl/pivotTables/pivotTable1.xml");
            // A second save writes one table part only, not one part for each save.
            assertNull(zip.getEntry("xl/pivotTables/pivotTable2.xml"));
            assertTrue(table.contains("<colFields count=\"2\"><field x=\"1\"/><field x=\"0\"/></colFields>"), table);
            assertTrue(table.contains("<location ref=\"A3:H6\""), table);
            // With Region moved, the rows hold no fields, so rowFields is left out.
            assertTrue(!table.contains("<rowFields"), table);
        }
    }
}
