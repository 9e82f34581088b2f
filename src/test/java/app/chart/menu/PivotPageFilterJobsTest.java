/*
 * Drives pivot tables end to end through the program's menus and wizard dialogs, using
 * ProgramDriver to fill cells, select, press buttons and wait for windows. Each test starts from a
 * fresh program whose first sheet holds four Region/Product/Amount records, with message boxes
 * answered automatically and their codes gathered in messages so tests can assert which warnings
 * appeared. Tables are made either directly through CellSet and CellStyleFactory in pivot() or by
 * clicking through the wizard, whose last step regionByField drives. Results are read back as cell
 * values, cell styles or repaint requests seen by a swapped-in RepaintManager, which close
 * restores along with the message answerer.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.ss.dialog.pivot.PivotLayoutChooser;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Pivot tables from the Data menu: the wizard with a page field, the filters refusing to hide
 * every item (w10932), and Pivot Totals... and Move Item Down showing the table anew.
 */
@Timeout(60)
class PivotPageFilterJobsTest {

    private AppContext app;
    /**
     * Collects message codes through the answerer installed in start; tests assert it is empty or
     * holds an exact list of codes.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Installed before the program starts, so message boxes from the very first action are
        // answered and logged into messages; close resets MessageBox.answerer.
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        // Source data used by most assertions below: East sums 10 + 30 = 40, West 20 + 40 = 60,
        // Product A 30, B 70, all four 100.
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                {"East", "B", 30.0}, {"West", "B", 40.0}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        // The answerer and the repaint manager are global settings, so both are reset here or they
        // would carry into the next test.
        MessageBox.answerer = null;
        RepaintManager.setCurrentManager(null);
        ProgramDriver.closeAll();
    }

    /** The table on a new sheet as the wizard's Finish makes it: Region on the rows, Product on the columns, Amount as data. */
    private SheetModel pivot() throws Exception {
        // The model, the new sheet and the applied layout are built in one event-thread task, so
        // the running interface never sees them half done.
        SwingUtilities.invokeAndWait(() -> {
            SheetModel source = ProgramDriver.sheet(app);
            CellSet model = CellStyleFactory.createPivot(source);
            // Area numbers follow the helper's comment: column 0 goes to area 2 (rows), 1 to area
            // 3 (columns), 2 to area 4 (data); the same numbers are given to layout.place and
            // pivotWizard below.
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 3, -1);
            model.moveItem(0, 2, 4, -1);
            // After the insert, ProgramDriver.sheet gives the inserted sheet, which receives the
            // table, while source still refers to the data sheet.
            app.getActiveView().insertSheet(source);
            new CellStyleFactory(model, ProgramDriver.sheet(app)).applyModel(model, ProgramDriver.sheet(app));
        });
        return ProgramDriver.sheet(app);
    }

    private static void waitClosed(java.awt.Window w) throws Exception {
        ProgramDriver.closed(w);
    }

    /** Layout (Region on the rows, the field as data), OK and Finish on the wizard's last step; gives where the table made starts. */
    private int[] regionByField(java.awt.Window three, int field) throws Exception {
        // Layout opens the chooser, which is then fetched by its class; it must be closed before
        // Finish on the third step is pressed.
        ProgramDriver.pressLater(three, "布局");
        PivotLayoutChooser layout = ProgramDriver.window(PivotLayoutChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Area 2 is the rows and area 4 the data, so Region becomes the row field and the
            // given field is summed; callers pass Amount's column, 2 in three-column data or 1 in
            // two-column data.
            layout.place(0, 2);
            layout.place(field, 4);
        });
        ProgramDriver.pressLater(layout, "确定");
        waitClosed(layout);
        ProgramDriver.pressLater(three, "完成");
        waitClosed(three);
        // The first pivot of the sheet now active is the table just made; its anchor's top-left
        // row and column are returned as {row, col}.
        CellStyleFactory table = (CellStyleFactory) ProgramDriver.sheet(app).getPivots()[0];
        return new int[] {table.getAnchor().getStartRow(), table.getAnchor().getStartColumn()};
    }

    @Test
    void wizardWithAPageFieldShowsAllOrTheChosenItem() throws Exception {
        // Each pair is {field, area}: Product to area 1 as the page field, Region to the rows and
        // Amount to data.
        ProgramDriver.pivotWizard(app, new int[] {1, 1}, new int[] {0, 2}, new int[] {2, 4});
        SheetModel sheet = ProgramDriver.sheet(app);
        CellStyleFactory table = (CellStyleFactory) sheet.getPivots()[0];
        // Entries 1 and 2 of a page field map row are offsets from the anchor; page[0] is the only
        // page field here, and its chosen item shows in the cell to the right of its name.
        int[][] page = table.getPageFieldMap();
        int row = table.getAnchor().getStartRow() + page[0][1];
        int col = table.getAnchor().getStartColumn() + page[0][2];
        assertEquals("Product", sheet.getCellValue(row, col));
        assertEquals("(全部)", sheet.getCellValue(row, col + 1));
        // With every page item shown, the asserted cell holds the sum of all four records, 10 + 20
        // + 30 + 40 = 100.
        assertEquals(100.0, ((Number) sheet.getCellValue(table.getAnchor().getStartRow() + 3, table.getAnchor().getStartColumn() + 1)).doubleValue());
        // the text the cell shows typed again changes nothing; an item typed into it is chosen: the
        // cell shows it and the table sums it only
        ProgramDriver.edit(app, "(全部)", row, col + 1);
        assertTrue(messages.isEmpty(), messages.toString());
        // Lower-case b is taken as item B and shown in the item's own spelling; only Product B's
        // records then count, 30 + 40 = 70.
        ProgramDriver.edit(app, "b", row, col + 1);
        assertEquals("B", sheet.getCellValue(row, col + 1));
        assertEquals(70.0, ((Number) sheet.getCellValue(table.getAnchor().getStartRow() + 3, table.getAnchor().getStartColumn() + 1)).doubleValue());
    }

    @Test
    void filtersRefuseToHideEveryItem() throws Exception {
        SheetModel sheet = pivot();
        // Row 4, column 0 of the helper's table holds the East row label, as the check after the
        // dialog confirms.
        ProgramDriver.select(app, 4, 0);
        emo.ss.dialog.pivot.PivotFilterDialog filter = ProgramDriver.later(app, "Pivot Filter...", emo.ss.dialog.pivot.PivotFilterDialog.class);
        // Clearing the whole item list asks to hide every item, which OK must refuse with w10932.
        SwingUtilities.invokeAndWait(() -> filter.getItemList().clearSelection());
        ProgramDriver.pressLater(filter, "确定");
        // The press does not wait for OK's handling, so the test polls until the code arrives.
        ProgramDriver.until(() -> "the message w10932", () -> messages.contains("w10932"));
        assertEquals(List.of("w10932"), messages);
        // The filter dialog stays open after the refusal, so the test disposes it itself, and the
        // table is left as it was.
        assertTrue(filter.isShowing());
        SwingUtilities.invokeAndWait(filter::dispose);
        assertEquals("East", sheet.getCellValue(4, 0));
        // Field Filter... with every box unticked
        JDialog d = ProgramDriver.later(app, "Field Filter...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d, JCheckBox.class).forEach(b -> b.setSelected(false)));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        // A second w10932 shows Field Filter refuses the same way, and both row labels remain.
        assertEquals(List.of("w10932", "w10932"), messages);
        assertEquals("East", sheet.getCellValue(4, 0));
        assertEquals("West", sheet.getCellValue(5, 0));
    }

    @Test
    void wizardOnAnExistingSheetShowsThatSheet() throws Exception {
        // the data on the second sheet, whose position (1) is the first sheet's id
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.fill(app, new Object[][] {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        SheetModel data = ProgramDriver.sheet(app);
        // The two Next presses take the first step's default and the range the second step
        // proposes from the selected A1.
        ProgramDriver.pressLater(ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideOneDialog.class), "下一步");
        ProgramDriver.pressLater(ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class), "下一步");
        java.awt.Window three = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        ProgramDriver.pressLater(three, "布局");
        PivotLayoutChooser layout = ProgramDriver.window(PivotLayoutChooser.class);
        // Only Region is placed, on the rows; this table has no data field.
        SwingUtilities.invokeAndWait(() -> layout.place(0, 2));
        ProgramDriver.pressLater(layout, "确定");
        waitClosed(layout);
        // the table goes to the existing sheet at D1
        SwingUtilities.invokeAndWait(() -> {
            // The second radio button on the last step chooses an existing sheet as the
            // destination, and the place box receives D1.
            ProgramDriver.all(three, emo.ebeans.ERadioButton.class).get(1).doClick();
            ProgramDriver.find(three, emo.ebeans.ERange.class, null).setText("D1");
        });
        ProgramDriver.pressLater(three, "完成");
        waitClosed(three);
        // The table lands on the data sheet itself, which is still the sheet both ProgramDriver
        // and the view report.
        assertEquals(1, data.getPivots().length);
        assertTrue(data == ProgramDriver.sheet(app));
        assertTrue(data == app.getActiveView().getSheet());
    }

    @Test
    void wizardTakesARangeTypedOnTheFirstSheetFromAnotherSheet() throws Exception {
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.pressLater(ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideOneDialog.class), "下一步");
        java.awt.Window two = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class);
        // The range is typed with a sheet prefix while Sheet2 is shown, so the source must be
        // looked up by that name rather than taken from the sheet on screen.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(two, emo.ebeans.ERange.class, null).setText("Sheet1!$A$1:$C$5"));
        ProgramDriver.pressLater(two, "下一步");
        java.awt.Window three = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        // the table of Sheet1's data (not of the empty Sheet2 shown: w11038)
        int[] at = regionByField(three, 2);
        // The cell two rows below and one right of the anchor is expected to hold West's sum, 20 +
        // 40 = 60.
        assertEquals(60.0, ((Number) ProgramDriver.sheet(app).getCellValue(at[0] + 2, at[1] + 1)).doubleValue());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void wizardBackOnATableOfTheFirstSheetsDataOffersThatRange() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        // Selecting a cell inside the new table makes the wizard open at its last step for that
        // table.
        ProgramDriver.select(app, 3, 0);
        java.awt.Window three = ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        ProgramDriver.pressLater(three, "< 上一步");
        waitClosed(three);
        // the table's sheet went before Sheet1: the range step still names Sheet1, and Next takes it (not w11038)
        java.awt.Window two = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class);
        assertEquals("'Sheet1'!$A$1:$C$5", ProgramDriver.find(two, emo.ebeans.ERange.class, null).getText());
        ProgramDriver.pressLater(two, "下一步");
        int[] at = regionByField(ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class), 2);
        // Same check as the typed-range test: West's 20 + 40 = 60 read from Sheet1.
        assertEquals(60.0, ((Number) ProgramDriver.sheet(app).getCellValue(at[0] + 2, at[1] + 1)).doubleValue());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    /** The wizard's table (Region on the rows, Amount as data) on a new sheet, Sheet1 renamed Data by Rename Sheet. */
    private void tableOfDataRenamed() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        // Tab 1 is Sheet1 here, because the wizard inserted the table's sheet before it at
        // position 0.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().getTabBar().selectSheet(1));
        // nextName is set before the menu command so Rename Sheet takes Data as the new name.
        app.getActiveView().getSheetTabs().nextName = "Data";
        assertTrue(ProgramDriver.menu(app, "Rename Sheet"));
    }

    @Test
    void refreshReadsTheSourceSheetRenamed() throws Exception {
        tableOfDataRenamed();
        // Row 1, column 2 of Data is East's first Amount, changed from 10 to 15 so Refresh has new
        // data to read.
        ProgramDriver.edit(app, "15", 1, 2);
        // Tab 0 is the table's sheet, and (3,1) is the East sum cell there.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().getTabBar().selectSheet(0));
        ProgramDriver.select(app, 3, 1);
        assertTrue(ProgramDriver.menu(app, "Refresh PivotTable"));
        // East: 15 + 30 read from Data (not W10939, Sheet1 not found)
        assertEquals(45.0, ((Number) ProgramDriver.shown(app, 3, 1)).doubleValue());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void wizardFromAnotherTableReadsItsSourceFromAnotherSheet() throws Exception {
        tableOfDataRenamed();
        // from the empty Sheet2: "another pivot table", table 1, Next
        SwingUtilities.invokeAndWait(() -> app.getActiveView().getTabBar().selectSheet(2));
        java.awt.Window one = ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideOneDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(one, emo.ebeans.ERadioButton.class).stream()
                .filter(r -> r.getText().startsWith("另一个")).forEach(r -> r.doClick()));
        ProgramDriver.pressLater(one, "下一步");
        java.awt.Window two = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoTableDialog.class);
        // Index 0 in the first list is the one table in the book, the one made by
        // tableOfDataRenamed.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(two, emo.ebeans.EList.class).get(0).setSelectedIndex(0));
        ProgramDriver.pressLater(two, "下一步");
        int[] at = regionByField(ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class), 2);
        // East 10 + 30 read from Data (not a NegativeArraySizeException on the empty Sheet2)
        assertEquals(40.0, ((Number) ProgramDriver.sheet(app).getCellValue(at[0] + 1, at[1] + 1)).doubleValue());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void refreshAfterTheDataFieldsHeaderIsRenamedShowsTheTableWithoutIt() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        SwingUtilities.invokeAndWait(() -> app.getActiveView().getTabBar().selectSheet(1));
        // Renaming the Amount header to Sales leaves the table's data field with no source column
        // of that name; 15 is also typed so Refresh has changed data.
        ProgramDriver.edit(app, "Sales", 0, 2);
        ProgramDriver.edit(app, "15", 1, 2);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().getTabBar().selectSheet(0));
        ProgramDriver.select(app, 3, 1);
        assertTrue(ProgramDriver.menu(app, "Refresh PivotTable"));
        // Amount is gone from the source, so the table shows Region alone, as one made without a
        // data field (not an ArrayIndexOutOfBoundsException and "总计 | 总计")
        assertEquals("Region", ProgramDriver.shown(app, 2, 0));
        assertEquals("East", ProgramDriver.shown(app, 3, 0));
        assertEquals("West", ProgramDriver.shown(app, 4, 0));
        assertEquals("总计", ProgramDriver.shown(app, 5, 0));
        // Column 1 of the total row stays empty because no data field remains.
        assertEquals(null, ProgramDriver.shown(app, 5, 1));
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void aTableMovedToANewBookRefreshesFromItsSourceBook() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        app.model.sheet.Workbook first = ProgramDriver.book(app);
        // The table's sheet goes to a new book, which becomes ProgramDriver's current book, while
        // first keeps the source data.
        assertTrue(ProgramDriver.menu(app, "Move Sheet to New Book"));
        assertTrue(first != ProgramDriver.book(app));
        // Sheet 0 of the first book is now Sheet1, since the table's sheet left; East's first
        // Amount goes from 10 to 15 directly in the model on the event thread.
        SwingUtilities.invokeAndWait(() -> first.getSheetAt(0).setCellValue(1, 2, 15.0));
        ProgramDriver.select(app, 3, 1);
        assertTrue(ProgramDriver.menu(app, "Refresh PivotTable"));
        // East: 15 + 30 read from Sheet1 of the first book (the table came along and finds it)
        assertEquals(45.0, ((Number) ProgramDriver.shown(app, 3, 1)).doubleValue());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void wizardPutsTheTableOnTheSheetItsPlaceNames() throws Exception {
        SheetModel data = ProgramDriver.sheet(app);
        ProgramDriver.pressLater(ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideOneDialog.class), "下一步");
        ProgramDriver.pressLater(ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class), "下一步");
        java.awt.Window three = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        emo.ebeans.ERange place = ProgramDriver.find(three, emo.ebeans.ERange.class, null);
        // a sheet no sheet is named is refused and the step stays open
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.all(three, emo.ebeans.ERadioButton.class).get(1).doClick();
            // No sheet of the book is named Sheet9, so Finish must give w10928 and leave the step
            // open.
            place.setText("Sheet9!A1");
        });
        ProgramDriver.pressLater(three, "完成");
        ProgramDriver.until(() -> "the message w10928", () -> messages.contains("w10928"));
        assertTrue(three.isShowing());
        // Sheet3 exists, so the second Finish goes through and the table is put there rather than
        // on the data sheet.
        SwingUtilities.invokeAndWait(() -> place.setText("Sheet3!A1"));
        ProgramDriver.pressLater(three, "完成");
        waitClosed(three);
        // No sheet was inserted by this run, so index 2 is still Sheet3.
        SheetModel third = ProgramDriver.book(app).getSheetAt(2);
        assertEquals(0, data.getPivots().length);
        assertEquals(1, third.getPivots().length);
        assertTrue(third == app.getActiveView().getSheet());
    }

    @Test
    void wizardBackReopensTheRangeStepWithTheRangeChosen() throws Exception {
        // the data on the second sheet: Back looks up the source sheet's book
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.fill(app, new Object[][] {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.pressLater(ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideOneDialog.class), "下一步");
        emo.ss.dialog.pivot.PivotGuideTwoRangeDialog two = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class);
        ProgramDriver.pressLater(two, "下一步");
        java.awt.Window three = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        ProgramDriver.pressLater(three, "< 上一步");
        waitClosed(three);
        emo.ss.dialog.pivot.PivotGuideTwoRangeDialog again = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class);
        // Back builds a new range step instead of showing the old one again, and fills it with the
        // range chosen, sheet name quoted.
        assertTrue(again != two);
        assertEquals("'Sheet2'!$A$1:$B$3", ProgramDriver.find(again, emo.ebeans.ERange.class, null).getText());
        // Next, Layout (Region on the rows, Amount as data) and Finish make the table of that range
        ProgramDriver.pressLater(again, "下一步");
        three = ProgramDriver.window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        // Field 1 is Amount in this two-column data.
        int[] at = regionByField(three, 1);
        int row = at[0];
        int col = at[1];
        assertEquals("West", ProgramDriver.sheet(app).getCellValue(row + 2, col));
        // Three rows below the anchor is the grand total, 10 + 20 = 30.
        assertEquals(30.0, ((Number) ProgramDriver.sheet(app).getCellValue(row + 3, col + 1)).doubleValue());
    }

    @Test
    void pivotTotalsShowsTheTableAnew() throws Exception {
        SheetModel sheet = pivot();
        ProgramDriver.select(app, 4, 1);
        List<JComponent> dirty = new ArrayList<>();
        // Records every component asked to repaint, so the test can tell whether the sheet view
        // was redrawn after OK.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                dirty.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        PivotLayoutChooser layout = ProgramDriver.later(app, "Pivot Totals...", PivotLayoutChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Removes the first field of area 3, the column field Product; the record is cleared
            // in the same task so only repaints caused by OK count.
            layout.remove(3, 0);
            dirty.clear();
        });
        ProgramDriver.pressLater(layout, "确定");
        waitClosed(layout);
        assertEquals(0, ((CellStyleFactory) sheet.getPivots()[0]).getColumnFields().size());
        // The table is written again and the view itself must have been marked for repaint.
        assertTrue(dirty.contains(app.getActiveView()));
    }
    @Test
    void moveItemDownShowsTheTableAnew() throws Exception {
        SheetModel sheet = pivot();
        // Cell (3,1) holds a Product item on the column header; after Move Item Down it shows B,
        // so the items traded places.
        ProgramDriver.select(app, 3, 1);
        List<JComponent> dirty = new ArrayList<>();
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                dirty.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        ProgramDriver.menu(app, "Move Item Down");
        assertEquals("B", sheet.getCellValue(3, 1));
        assertTrue(dirty.contains(app.getActiveView()));
    }

    @Test
    void fieldGroupOnADateFieldGroupsByTheModesChosen() throws Exception {
        // Four dates replace the regions below the header: January, February, February and April,
        // with Amounts 10, 20, 30 and 40.
        ProgramDriver.edit(app, new String[][] {{"2024-01-15"}, {"2024-02-20"}, {"2024-02-03"}, {"2024-04-09"}}, 1, 0);
        SwingUtilities.invokeAndWait(() -> {
            SheetModel source = ProgramDriver.sheet(app);
            CellSet model = CellStyleFactory.createPivot(source);
            model.moveItem(0, 0, 2, -1);
            // Dates on the rows and Amount as data; Product is left out.
            model.moveItem(0, 2, 4, -1);
            app.getActiveView().insertSheet(source);
            new CellStyleFactory(model, ProgramDriver.sheet(app)).applyModel(model, ProgramDriver.sheet(app));
        });
        SheetModel sheet = ProgramDriver.sheet(app);
        ProgramDriver.select(app, 4, 0);
        emo.ss.dialog.pivot.GroupDialog d = ProgramDriver.later(app, "Field Group...", emo.ss.dialog.pivot.GroupDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // a date field offers the date modes, months chosen
            assertTrue(d.getModeList().isShowing());
            // Index 4 of the mode list is expected to be preselected for a date field.
            assertEquals(4, d.getModeList().getSelectedIndex());
        });
        ProgramDriver.pressLater(d, "确定");
        waitClosed(d);
        assertEquals("1月", sheet.getCellValue(3, 0));
        assertEquals("2月", sheet.getCellValue(4, 0));
        // The second month gathers two records, 20 + 30 = 50.
        assertEquals(50.0, ((Number) sheet.getCellValue(4, 1)).doubleValue());
        assertEquals("4月", sheet.getCellValue(5, 0));
    }

    @Test
    void pivotUngroupOnAMonthGroupShowsTheDatesAgain() throws Exception {
        // Reuses the previous test's steps to reach a table grouped by month.
        fieldGroupOnADateFieldGroupsByTheModesChosen();
        SheetModel sheet = ProgramDriver.sheet(app);
        ProgramDriver.select(app, 4, 0);
        ProgramDriver.menu(app, "Pivot Ungroup");
        // valueText renders the cell as the sheet shows it, so after ungrouping the first row item
        // reads as the date 2024-1-15.
        assertEquals("2024-1-15", SheetView.valueText(sheet, 3, 0, sheet.getCellValue(3, 0)));
        ProgramDriver.menu(app, "Undo");
        assertEquals("1月", sheet.getCellValue(3, 0));
        ProgramDriver.menu(app, "Redo");
        assertEquals("2024-1-15", SheetView.valueText(sheet, 3, 0, sheet.getCellValue(3, 0)));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        // After undoing the ungroup, Refresh must keep the month grouping, so row 4 still shows
        // the second month.
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("2月", sheet.getCellValue(4, 0));
    }

    @Test
    void aDateFieldOnTheRowsShowsItsItemsAsTheSourceShowsThem() throws Exception {
        // The two dates alternate, so each one gathers two records.
        ProgramDriver.edit(app, new String[][] {{"2020-1-5"}, {"2020-2-7"}, {"2020-1-5"}, {"2020-2-7"}}, 1, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        SheetModel sheet = ProgramDriver.sheet(app);
        assertEquals("2020-1-5", sheet.getCellValue(3, 0));
        assertEquals("2020-2-7", SheetView.valueText(sheet, 4, 0, sheet.getCellValue(4, 0)));
        ProgramDriver.select(app, 3, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("2020-1-5", sheet.getCellValue(3, 0));
        // 2020-1-5 occurs in records 1 and 3: 10 + 30 = 40.
        assertEquals(40.0, ((Number) sheet.getCellValue(3, 1)).doubleValue());
        assertEquals(List.of(), messages);
    }

    @Test
    void dataValuesShowInTheSourcesNumberFormat() throws Exception {
        // Percent strings typed into Amount give the values the source's percent format.
        ProgramDriver.edit(app, new String[][] {{"10%"}, {"20%"}, {"30%"}, {"40%"}}, 1, 2);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        // the sums show in the source's 0% under the table style's lines, also after Refresh
        for (int i = 0; i < 2; i++) {
            SheetModel sheet = ProgramDriver.sheet(app);
            // (3,1) is East's sum, 10% + 30% = 40%, shown in the source's format.
            assertEquals("40%", SheetView.valueText(sheet, 3, 1, sheet.getCellValue(3, 1)));
            assertTrue(sheet.getCellStyle(3, 1).hasBottomBorder);
            ProgramDriver.select(app, 3, 1);
            ProgramDriver.menu(app, "Refresh PivotTable");
        }
    }

    @Test
    void aDateChosenInAPageFieldShowsAsTheSourceShowsIt() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"2020-1-5"}, {"2020-2-7"}, {"2020-1-5"}, {"2020-2-7"}}, 1, 0);
        ProgramDriver.select(app, 0, 0);
        // Region's dates become the page field in area 1, Product goes to the rows and Amount to
        // data.
        ProgramDriver.pivotWizard(app, new int[] {0, 1}, new int[] {1, 2}, new int[] {2, 4});
        SheetModel sheet = ProgramDriver.sheet(app);
        // (0,1) is the page field's item cell in this layout; typing a date there chooses it.
        ProgramDriver.edit(app, "2020-1-5", 0, 1);
        assertEquals("2020-1-5", SheetView.valueText(sheet, 0, 1, sheet.getCellValue(0, 1)));
        // With 2020-1-5 chosen only records 1 and 3 count, so the asserted cell is expected to
        // hold 10 + 30 = 40.
        assertEquals(40.0, ((Number) sheet.getCellValue(5, 1)).doubleValue());
    }

    @Test
    void fieldFilterWithEveryItemTickedShowsAllOfAPageField() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {1, 1}, new int[] {0, 2}, new int[] {2, 4});
        SheetModel sheet = ProgramDriver.sheet(app);
        CellStyleFactory table = (CellStyleFactory) sheet.getPivots()[0];
        int row = table.getAnchor().getStartRow() + table.getPageFieldMap()[0][1];
        int col = table.getAnchor().getStartColumn() + table.getPageFieldMap()[0][2] + 1;
        // Choosing only B first means the filter dialog opens with a single item in force.
        ProgramDriver.edit(app, "b", row, col);
        ProgramDriver.select(app, row, col);
        JDialog d = ProgramDriver.later(app, "Field Filter...", JDialog.class);
        // Ticking every box must bring back the all-items entry and the full total of 100.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d, JCheckBox.class).forEach(b -> b.setSelected(true)));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        assertEquals("(全部)", sheet.getCellValue(row, col));
        assertEquals(100.0, ((Number) sheet.getCellValue(table.getAnchor().getStartRow() + 3, table.getAnchor().getStartColumn() + 1)).doubleValue());
    }

    @Test
    void cellsTheTableLeavesAreCleared() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {1, 1}, new int[] {0, 2}, new int[] {2, 4});
        SheetModel sheet = ProgramDriver.sheet(app);
        // The page field stands at A1 with its item cell B1 framed.
        assertEquals("Product", sheet.getCellValue(0, 0));
        assertTrue(sheet.getCellStyle(0, 1).hasBorders());
        ProgramDriver.select(app, 4, 0);
        PivotLayoutChooser layout = ProgramDriver.later(app, "Pivot Totals...", PivotLayoutChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Product leaves the page area (1) for the columns (3).
            layout.remove(1, 0);
            layout.place(1, 3);
        });
        ProgramDriver.pressLater(layout, "确定");
        waitClosed(layout);
        // Product is on the columns; A1 and B1, where its page field stood, are empty and unframed
        assertEquals("Product", sheet.getCellValue(2, 1));
        assertEquals(null, sheet.getCellValue(0, 0));
        assertFalse(sheet.getCellStyle(0, 1).hasBorders());
    }

    @Test
    void showDetailOnAValuePutsItsRecordsOnANewSheet() throws Exception {
        SheetModel table = pivot();
        // East's total: the records of East, A and B
        ProgramDriver.select(app, 4, 3);
        // (4,3) is East's total across Products A and B, 10 + 30 = 40.
        assertEquals(40.0, ((Number) table.getCellValue(4, 3)).doubleValue());
        ProgramDriver.menu(app, "Show Detail");
        SheetModel detail = ProgramDriver.sheet(app);
        assertTrue(detail != table);
        assertEquals("Amount", detail.getCellValue(0, 2));
        assertEquals("East", detail.getCellValue(1, 0));
        assertEquals("B", detail.getCellValue(2, 1));
        assertEquals(30.0, ((Number) detail.getCellValue(2, 2)).doubleValue());
        // The detail sheet holds a header row and East's two records, so row 3 is empty.
        assertEquals(null, detail.getCellValue(3, 0));
        // the records framed, the headers bold
        assertTrue(detail.getCellStyle(2, 2).hasBorders() && detail.getCellStyle(0, 0).bold);
    }

    @Test
    void showDetailOnADatesValueShowsItsRecordsDatesAsDates() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"2020-1-5"}, {"2020-2-7"}, {"2020-1-5"}, {"2020-2-7"}}, 1, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        SheetModel table = ProgramDriver.sheet(app);
        ProgramDriver.select(app, 3, 1);
        ProgramDriver.menu(app, "Show Detail");
        SheetModel detail = ProgramDriver.sheet(app);
        assertTrue(detail != table);
        // Row 2 is the second record dated 2020-1-5, with Amount 30, shown through valueText as a
        // date.
        assertEquals("2020-1-5", SheetView.valueText(detail, 2, 0, detail.getCellValue(2, 0)));
        assertEquals(30.0, ((Number) detail.getCellValue(2, 2)).doubleValue());
        assertEquals(null, detail.getCellValue(3, 0));
    }

    @Test
    void hideDetailOnARowItemShowsItsTotal() throws Exception {
        // Region and Product both go to the rows (area 2), so each Region item has Product items
        // under it and a subtotal row.
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {1, 2}, new int[] {2, 4});
        SheetModel sheet = ProgramDriver.sheet(app);
        // West, the second item, shows its sum (not the count, the second function)
        ProgramDriver.select(app, 6, 0);
        ProgramDriver.menu(app, "Hide Detail");
        assertEquals("West", sheet.getCellValue(6, 0));
        assertEquals(null, sheet.getCellValue(6, 1));
        // With West's detail hidden its Product cell is empty and the data column holds West's
        // sum, 20 + 40 = 60.
        assertEquals(60.0, ((Number) sheet.getCellValue(6, 2)).doubleValue());
        // The next row holds the grand total of all four records, 100.
        assertEquals(100.0, ((Number) sheet.getCellValue(7, 2)).doubleValue());
    }

    @Test
    void showDetailOnASubtotalPutsItsItemsRecordsOnANewSheet() throws Exception {
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {1, 2}, new int[] {2, 4});
        SheetModel table = ProgramDriver.sheet(app);
        // East 汇总: the records of East alone
        assertEquals("East 汇总", table.getCellValue(5, 0));
        // Column 2 of the subtotal row is East's sum.
        ProgramDriver.select(app, 5, 2);
        ProgramDriver.menu(app, "Show Detail");
        SheetModel detail = ProgramDriver.sheet(app);
        assertTrue(detail != table);
        assertEquals("East", detail.getCellValue(1, 0));
        assertEquals("East", detail.getCellValue(2, 0));
        assertEquals(30.0, ((Number) detail.getCellValue(2, 2)).doubleValue());
        // Only East's two records, 10 and 30, are copied, so row 3 is empty.
        assertEquals(null, detail.getCellValue(3, 0));
    }
}
