/*
 * Exercises the AutoFilter and the advanced filter against a running program. fruitData puts a
 * header and four records in A1:B5 and selects them, and fruitSheet also turns AutoFilter on. Each
 * test drives menus, drop-down arrows, dialogs and keys through ProgramDriver, then reads hidden
 * rows, shown values or subtotals. Model and dialog work runs on the event thread inside
 * invokeAndWait; after a dialog's OK, an empty invokeAndWait or ProgramDriver.idle comes before
 * the results are checked. find and collect locate a dialog's n-th component of a type by a
 * depth-first walk, so indexes such as ERange 0, 1 and 2 follow the dialog's layout order.
 */
package app.filter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import emo.ebeans.EComboBox;
import emo.ebeans.ERange;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The AutoFilter's arrows and their lists (value, custom, top 10) and the advanced filter hide rows of the open sheet. */
@Timeout(60)
class FilterJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            // main is still null when the display assumption skipped the test before start
            // assigned it.
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    /** The fruit list under Data > AutoFilter. */
    private SheetModel fruitSheet() throws Exception {
        // A one-element array carries the sheet out of the event-thread lambda.
        SheetModel[] sheet = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> sheet[0] = fruitData());
        // The menu runs after the selection is in place, so AutoFilter covers A1:B5.
        assertTrue(ProgramDriver.menu(main, "AutoFilter"));
        return sheet[0];
    }

    /** Fruit names and counts in A1:B5, selected. */
    private SheetModel fruitData() {
        SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
        // Row 0 holds the headers. Apple appears twice (rows 1 and 3) with counts 5 and 7, pear
        // has 12 and plum 20; later tests rely on these numbers, for example their sum 5+12+7+20 =
        // 44.
        Object[] names = {"Fruit", "apple", "pear", "apple", "plum"};
        Object[] counts = {"Count", 5.0, 12.0, 7.0, 20.0};
        for (int r = 0; r < names.length; r++) {
            sheet.setCellValue(r, 0, names[r]);
            sheet.setCellValue(r, 1, counts[r]);
        }
        Vector<CellRange> sel = new Vector<CellRange>();
        sel.add(new CellRange(0, 0, 4, 1));
        sheet.setSelection(sel);
        return sheet;
    }

    @Test
    void pickingAValueInTheDropDownHidesTheOtherRows() throws Exception {
        SheetModel sheet = fruitSheet();
        // Pixels are sampled 8 pixels in from each cell's lower right corner: black where A1's
        // arrow should be drawn, white in A2, which has none.
        BufferedImage img = ProgramDriver.paint(main.getActiveView());
        Rectangle a1 = main.getActiveView().getCellBounds(0, 0);
        Rectangle a2 = main.getActiveView().getCellBounds(1, 0);
        assertEquals(Color.BLACK.getRGB(), img.getRGB(a1.x + a1.width - 8, a1.y + a1.height - 8), "A1 shows its arrow");
        assertEquals(Color.WHITE.getRGB(), img.getRGB(a2.x + a2.width - 8, a2.y + a2.height - 8), "A2 has none");
        // The dark grey count of row index 3's header is taken before filtering; it is compared
        // after rows 2 and 4 are hidden to show that nothing is drawn over this header.
        int label4 = darkPixels(img, main.getActiveView().getCellBounds(3, 0));
        ProgramDriver.clickArrow(main, 0, 0);
        JList list = ProgramDriver.openList();
        int index = -1;
        // If apple were listed more than once, the last matching index would win.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if ("apple".equals(list.getModel().getElementAt(i))) {
                index = i;
            }
        }
        // Indexes 0 to 4 hold the fixed entries; the tests below use 0 and 1 for the two sort
        // orders, 3 for top 10 and 4 for custom, so any column value must come after them.
        assertTrue(index > 4, "the column's values are listed after the fixed entries");
        ProgramDriver.pick(list, index);
        assertFalse(sheet.isRowHidden(1));
        assertTrue(sheet.isRowHidden(2));
        assertFalse(sheet.isRowHidden(3));
        assertTrue(sheet.isRowHidden(4));
        assertEquals(label4, darkPixels(ProgramDriver.paint(main.getActiveView()), main.getActiveView().getCellBounds(3, 0)),
                "row 4's header shows its own number only (hidden row 3's is not drawn over it)");
    }

    @Test
    void theSortEntryOfTheDropDownSortsTheListByTheColumnInOneUndoStep() throws Exception {
        fruitSheet();
        // A note in A8 below blank rows 5 and 6, and d1 to d5 in D1:D5 beyond blank column C; the
        // sort must treat both as outside the list.
        ProgramDriver.edit(main, new String[][] {{"Note", "999"}}, 7, 0);
        ProgramDriver.edit(main, new String[][] {{"d1"}, {"d2"}, {"d3"}, {"d4"}, {"d5"}}, 0, 3);
        ProgramDriver.clickArrow(main, 0, 1);
        // Entry 0 sorts by Count ascending: 5 apple, 7 apple, 12 pear, 20 plum, so row 2 becomes
        // apple with 7.
        ProgramDriver.pick(ProgramDriver.openList(), 0);
        assertEquals(7.0, ProgramDriver.shown(main, 2, 1), "ascending: the second smallest count second, its row with it");
        assertEquals("apple", ProgramDriver.shown(main, 2, 0));
        assertEquals("plum", ProgramDriver.shown(main, 4, 0));
        assertEquals("Note", ProgramDriver.shown(main, 7, 0), "the note below the blank rows stays out of the list");
        assertEquals("d2", ProgramDriver.shown(main, 1, 3), "column D beyond the blank column stays");
        // A single Undo must restore the whole sort at once.
        assertTrue(ProgramDriver.menu(main, "Undo"));
        assertEquals("pear", ProgramDriver.shown(main, 2, 0), "Undo puts the list back at once");
        assertEquals(12.0, ProgramDriver.shown(main, 2, 1));
        // D5 was typed before the sort, so one Undo must not reach back past the sort to remove
        // it.
        assertEquals("d5", ProgramDriver.shown(main, 4, 3), "the typing before the sort stays");
    }

    @Test
    void theSortEntryOnAFilteredListKeepsTheFilteredRecordsShown() throws Exception {
        SheetModel sheet = fruitSheet();
        ProgramDriver.clickArrow(main, 0, 0);
        JList list = ProgramDriver.openList();
        // Picking apple hides pear in row 2 and plum in row 4; every matching entry gets picked.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if ("apple".equals(list.getModel().getElementAt(i))) {
                ProgramDriver.pick(list, i);
            }
        }
        assertTrue(sheet.isRowHidden(2) && sheet.isRowHidden(4));
        ProgramDriver.clickArrow(main, 0, 1);
        // Entry 1 sorts descending. Only the shown records take part: apple 5 and apple 7 swap
        // into 7 then 5 in rows 1 and 3, while pear and plum stay in their hidden rows.
        ProgramDriver.pick(ProgramDriver.openList(), 1);
        assertEquals(7.0, ProgramDriver.shown(main, 1, 1), "the shown apples sorted among themselves, largest first");
        assertEquals("apple", ProgramDriver.shown(main, 3, 0));
        assertEquals(5.0, ProgramDriver.shown(main, 3, 1));
        assertEquals("pear", ProgramDriver.shown(main, 2, 0), "the hidden records stay in their hidden rows");
        assertTrue(sheet.isRowHidden(2) && sheet.isRowHidden(4) && !sheet.isRowHidden(1) && !sheet.isRowHidden(3));
    }

    /** The dark grey pixels of the row header beside the cell's band. */
    private static int darkPixels(BufferedImage img, Rectangle cell) {
        // Counts the pixels left of the cell, in the row header band, that are exactly DARK_GRAY;
        // the count acts as a fingerprint of what that row's header shows.
        int n = 0;
        for (int x = 0; x < cell.x; x++) {
            for (int y = cell.y; y < cell.y + cell.height; y++) {
                n += img.getRGB(x, y) == Color.DARK_GRAY.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    /** Opens the Count column's drop-down (Alt+Down on B1, else a click on its arrow), picks the entry that opens a dialog. */
    private <T extends Window> T openFromDropDown(boolean key, int entry, Class<T> type) throws Exception {
        if (key) {
            ProgramDriver.select(main, 0, 1);
            // Alt+Down is sent with both the ALT_DOWN_MASK and the older ALT_MASK bits set.
            ProgramDriver.press(main, KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK | InputEvent.ALT_MASK);
        } else {
            ProgramDriver.clickArrow(main, 0, 1);
        }
        JList list = ProgramDriver.openList();
        ProgramDriver.pick(list, entry);
        return ProgramDriver.window(type);
    }

    @Test
    void customFilterKeepsTheRowsThatMeetTheCondition() throws Exception {
        SheetModel[] s = {fruitSheet()};
        // Alt+Down opens the list, and entry 4 is the custom filter.
        CustomFilterDialog d = openFromDropDown(true, 4, CustomFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // In depth-first order, EComboBox 1 is taken as the operator box and EComboBox 0 as
            // the value box; operator index 3 is the greater-than choice that the assertions below
            // expect.
            EComboBox op = find(d.getContentPane(), EComboBox.class, 1);
            op.setSelectedIndex(3);
            EComboBox value = find(d.getContentPane(), EComboBox.class, 0);
            // With value 6, only count 5 in row 1 fails the condition, while 12, 7 and 20 pass.
            value.editor.setText("6");
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(s[0].isRowHidden(1), "5 is not greater than 6");
        assertFalse(s[0].isRowHidden(2));
        assertFalse(s[0].isRowHidden(3));
        assertFalse(s[0].isRowHidden(4));
    }

    @Test
    void topTenKeepsTheLargestValues() throws Exception {
        SheetModel[] s = {fruitSheet()};
        // This time the list is opened by clicking the arrow, and entry 3 is top 10.
        TopTenDialog d = openFromDropDown(false, 3, TopTenDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The assertions expect the two largest counts to stay: of 5, 12, 7 and 20, those are
            // 20 and 12, the plum and pear rows.
            d.setChoice(true, 2, false);
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(s[0].isRowHidden(1));
        assertFalse(s[0].isRowHidden(2), "12 is among the two largest");
        assertTrue(s[0].isRowHidden(3));
        assertFalse(s[0].isRowHidden(4), "20 is among the two largest");
    }

    /**
     * Starts a menu item by its label through ProgramDriver.later; the tests then look up the
     * dialog it opens with waitFor.
     */
    private void later(String label) {
        ProgramDriver.later(main, label);
    }

    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        // Polls every 50 ms, up to 100 times (about five seconds), for a showing window of the
        // type; windows that are not showing are skipped, and the test fails if none appears.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    @Test
    void advancedFilterFromTheDataMenuKeepsTheRowsThatMeetTheCriteriaRange() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = fruitData();
            // The criteria range D1:D2 holds the header Fruit over apple, matching the list's
            // header in A1.
            s[0].setCellValue(0, 3, "Fruit");
            s[0].setCellValue(1, 3, "apple");
        });
        later("Advanced Filter...");
        AdvancedFilterDialog d = waitFor(AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The list range is filled in from the selection with absolute references.
            assertEquals("$A$1:$B$5", find(d.getContentPane(), ERange.class, 0).getText(), "the selected list, rows and columns in place");
            // ERange 1 is the criteria range field.
            find(d.getContentPane(), ERange.class, 1).setText("D1:D2");
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(s[0].isRowHidden(1));
        assertTrue(s[0].isRowHidden(2));
        assertFalse(s[0].isRowHidden(3));
        assertTrue(s[0].isRowHidden(4));
        assertTrue(ProgramDriver.menu(main, "Show All"));
        for (int r = 1; r <= 4; r++) {
            assertFalse(s[0].isRowHidden(r), "Show All shows row " + (r + 1));
        }
    }

    @Test
    void advancedFilterOnAnAutoFilteredListTakesTheAutoFiltersRangeAsTheList() throws Exception {
        SheetModel s = fruitSheet();
        SwingUtilities.invokeAndWait(() -> {
            s.setCellValue(0, 3, "Fruit");
            s.setCellValue(1, 3, "plum");
        });
        // A3 lies inside the filtered list; the dialog must still offer the AutoFilter's whole
        // range A1:B5.
        ProgramDriver.select(main, 2, 0);
        // With an AutoFilter on, the "Filter" label is expected to open the advanced filter
        // dialog.
        later("Filter");
        AdvancedFilterDialog d = waitFor(AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("$A$1:$B$5", find(d.getContentPane(), ERange.class, 0).getText(), "the auto filter's list");
            find(d.getContentPane(), ERange.class, 1).setText("D1:D2");
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // The criterion is plum, so the apple rows 1 and 3 hide and plum's row 4 stays.
        assertTrue(s.isRowHidden(1) && s.isRowHidden(3));
        assertFalse(s.isRowHidden(4), "plum stays");
    }

    @Test
    void advancedFilterFromOneCellFindsTheListRefusesABadCriteriaRangeAndCopiesToAnotherPlace() throws Exception {
        java.util.List<String> messages = new java.util.ArrayList<>();
        // From here on, message keys are collected in messages and each message is answered with
        // 0, as the check below relies on.
        ProgramDriver.answer(messages, 0);
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = fruitData();
            s[0].setCellValue(0, 3, "Fruit");
            s[0].setCellValue(1, 3, "apple");
        });
        // Only the single cell B3 is selected; the dialog must find the surrounding list A1:B5 by
        // itself.
        ProgramDriver.select(main, 2, 1);
        later("Advanced Filter...");
        AdvancedFilterDialog d = waitFor(AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("$A$1:$B$5", find(d.getContentPane(), ERange.class, 0).getText(), "the list around B3");
            // QQQ is not a range, so OK must show w10112 and leave the dialog open with nothing
            // filtered.
            find(d.getContentPane(), ERange.class, 1).setText("QQQ");
            d.ok.doClick();
        });
        assertEquals(java.util.List.of("w10112"), messages, "a criteria range that is none is refused");
        assertTrue(d.isShowing());
        assertFalse(s[0].isRowHidden(2));
        SwingUtilities.invokeAndWait(() -> {
            find(d.getContentPane(), ERange.class, 1).setText("D1:D2");
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(s[0].isRowHidden(2), "pear is not apple");
        assertFalse(s[0].isRowHidden(3));
        assertTrue(ProgramDriver.menu(main, "Show All"));
        // the same filter copied to another place: the apple rows under the headers at F1
        later("Advanced Filter...");
        AdvancedFilterDialog copy = waitFor(AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Switches the dialog to copy its results to another place; the button is found by its
            // exact label, leading space included.
            ProgramDriver.button(copy.getContentPane(), " \u5c06\u7b5b\u9009\u7ed3\u679c\u590d\u5236\u5230\u5176\u4ed6\u4f4d\u7f6e(O)").doClick();
            find(copy.getContentPane(), ERange.class, 0).setText("A1:B5");
            find(copy.getContentPane(), ERange.class, 1).setText("D1:D2");
            // ERange 2 is the copy target; F1 receives the headers with the matching records below
            // them.
            find(copy.getContentPane(), ERange.class, 2).setText("F1");
            copy.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // The two apple records become F2:G3, and F4 stays empty because only two records match.
        assertEquals("Fruit", s[0].getCellValue(0, 5));
        assertEquals("apple", s[0].getCellValue(1, 5));
        assertEquals(7.0, ((Number) s[0].getCellValue(2, 6)).doubleValue());
        assertEquals(null, s[0].getCellValue(3, 5));
        assertFalse(s[0].isRowHidden(2), "the list itself stays shown");
    }

    @Test
    void undoTakesBackTheRowsAdvancedFilterCopiedAndOnlyThem() throws Exception {
        SwingUtilities.invokeAndWait(this::fruitData);
        // The criterion Count >6 goes in D1:D2 and is typed before the filter, so the test can see
        // Undo stop at the copy.
        ProgramDriver.edit(main, new String[][] {{"Count"}, {">6"}}, 0, 3);
        ProgramDriver.select(main, 1, 0);
        later("Advanced Filter...");
        AdvancedFilterDialog d = waitFor(AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.button(d.getContentPane(), " \u5c06\u7b5b\u9009\u7ed3\u679c\u590d\u5236\u5230\u5176\u4ed6\u4f4d\u7f6e(O)").doClick();
            find(d.getContentPane(), ERange.class, 1).setText("D1:D2");
            find(d.getContentPane(), ERange.class, 2).setText("F1");
            d.ok.doClick();
        });
        ProgramDriver.idle(main);
        // Counts above 6 are pear 12, apple 7 and plum 20, so they are copied to F2, F3 and F4 in
        // list order.
        assertEquals("pear", ProgramDriver.shown(main, 1, 5));
        assertEquals("plum", ProgramDriver.shown(main, 3, 5));
        // Ctrl+Z removes the copy including its header in F1, and Ctrl+Y brings back all of it,
        // apple in F3 among them.
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(null, ProgramDriver.shown(main, 0, 5), "the copy goes");
        assertEquals(">6", ProgramDriver.shown(main, 1, 3), "the criteria typed before stay");
        ProgramDriver.press(main, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("apple", ProgramDriver.shown(main, 2, 5));
    }

    @Test
    void theFilterGoesWithItsRowsAndColumnsWhenLinesAreInsertedOrDeleted() throws Exception {
        SheetModel sheet = fruitSheet();
        // Filtering to apple hides pear (row 2) and plum (row 4); the row inserted at A1 next then
        // pushes everything down by one.
        pickFromArrow(0, 0, "apple");
        menuAt(0, 0, "Rows");
        // After the shift, pear and plum sit in rows 3 and 5 and must still be hidden.
        assertEquals("..H.H", hiddenRows(sheet, 1, 5), "the rows the filter hid go down with pear and plum");
        assertTrue(ProgramDriver.menu(main, "Show All"));
        assertEquals(".....", hiddenRows(sheet, 1, 5), "Show All shows them where they went");
        // The arrow has moved down with its header and now sits on A2 (row 1).
        pickFromArrow(1, 0, "apple");
        assertEquals("..H.H", hiddenRows(sheet, 1, 5), "the arrow went down with the header to A2");
        // Deleting row 2, the first apple, moves pear and plum up to rows 2 and 4.
        menuAt(2, 0, "Delete Rows");
        assertEquals(".H.H.", hiddenRows(sheet, 1, 5), "the hidden rows move up with pear and plum");
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("..H.H", hiddenRows(sheet, 1, 5), "Undo puts the apple row back, shown");
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // Undo of the insert puts the arrows back on row 1; columns inserted left of them move them right
        assertTrue(ProgramDriver.menu(main, "Show All"));
        // Inserting a column at A moves the list to B:C, so the Count arrow sits on C1.
        menuAt(0, 0, "Columns");
        pickFromArrow(0, 2, "12");
        // Filtering the counts to 12 leaves only pear's row 2 shown from rows 0 to 4, apart from
        // the header.
        assertEquals(".H.HH", hiddenRows(sheet, 0, 4), "C1's arrow lists the counts: only pear's row stays");
        // Deleting column A moves the list back to A:B, and index 5, the first entry after the
        // fixed ones, is pear.
        menuAt(0, 0, "Delete Columns");
        ProgramDriver.clickArrow(main, 0, 0);
        assertEquals("pear", ProgramDriver.openList().getModel().getElementAt(5), "A1's arrow lists the fruit shown again");
    }

    @Test
    void subtotalLeavesOutTheRowsTheFilterHidesAndWith109TheRowsHiddenByHand() throws Exception {
        fruitSheet();
        // Row 3 (apple 7) is hidden by a zero row height, not by the filter.
        rowHeight(3, "0");
        // SUBTOTAL 9 leaves out only the rows the filter hides, and 109 also leaves out rows
        // hidden by hand: 5+12+7+20 = 44, and 44 − 7 = 37.
        ProgramDriver.edit(main, new String[][] {{"=SUBTOTAL(9,B2:B5)", "=SUBTOTAL(109,B2:B5)"}}, 0, 3);
        assertEquals("44 37", subtotals(), "row 4 (apple 7) hidden by hand counts for 9 only");
        // The apple filter hides pear and plum, so 9 gives 5+7 = 12; 109 also drops the
        // hand-hidden 7 and gives 5.
        pickFromArrow(0, 0, "apple");
        assertEquals("12 5", subtotals(), "pear and plum, which the filter hides, count for neither");
        // Only pear shows under the pear filter, so both formulas give 12.
        pickFromArrow(0, 0, "pear");
        assertEquals("12 12", subtotals());
        assertTrue(ProgramDriver.menu(main, "Show All"));
        assertEquals("44 44", subtotals(), "Show All shows every row of the list");
    }

    @Test
    void hidingARowByHandShowingItAgainAndUndoComputeSubtotal109Again() throws Exception {
        SwingUtilities.invokeAndWait(this::fruitData);
        ProgramDriver.edit(main, new String[][] {{"=SUBTOTAL(9,B2:B5)", "=SUBTOTAL(109,B2:B5)"}}, 0, 3);
        // Row 3 is hidden after the formulas are entered, so hiding it must trigger recalculation
        // by itself.
        rowHeight(3, "0");
        assertEquals("44 37", subtotals(), "Row Height 0 hides row 4 (apple 7)");
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("44 44", subtotals(), "Undo shows it again");
        ProgramDriver.press(main, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("44 37", subtotals());
        rowHeight(3, "20");
        assertEquals("44 44", subtotals(), "a height shows it again");
        app.input.SheetView v = main.getActiveView();
        // x is the middle of the row header; top and bottom are the y positions getRowY gives for
        // rows 3 and 4, which are the edges of row 3 (apple 7).
        int x = v.getHeaderWidth() / 2, top = v.getRowY(0, 3, true), bottom = v.getRowY(0, 4, true);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            // Press at the lower edge, drag and release at the upper edge; the button mask is left
            // off on release, as a real release reports it.
            SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new MouseEvent(v, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                    x, id == MouseEvent.MOUSE_PRESSED ? bottom : top, 1, false, MouseEvent.BUTTON1)));
        }
        assertEquals("44 37", subtotals(), "row 4's border dragged shut hides it");
    }

    @Test
    void advancedFilterInPlaceLeavesTheRowsItHidesOutOfSubtotal9AndShowAllCountsThemAgain() throws Exception {
        SwingUtilities.invokeAndWait(this::fruitData);
        ProgramDriver.edit(main, new String[][] {{"=SUBTOTAL(9,B2:B5)", "=SUBTOTAL(109,B2:B5)"}}, 0, 3);
        // The criteria Fruit and apple go in G1:G2, away from the formulas in D1 and E1.
        ProgramDriver.edit(main, new String[][] {{"Fruit"}, {"apple"}}, 0, 6);
        ProgramDriver.select(main, 1, 0);
        AdvancedFilterDialog d = ProgramDriver.later(main, "Advanced Filter...", AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            find(d.getContentPane(), ERange.class, 1).setText("G1:G2");
            d.ok.doClick();
        });
        ProgramDriver.idle(main);
        // The in-place advanced filter hides pear and plum, so SUBTOTAL 9 sums only 5+7 = 12, as
        // it does under an AutoFilter.
        assertEquals("12 12", subtotals(), "pear and plum, which the filter hides, count for neither");
        assertTrue(ProgramDriver.menu(main, "Show All"));
        assertEquals("44 44", subtotals());
    }

    /** Gives the row the height through Format > Row Height... */
    private void rowHeight(int row, String height) throws Exception {
        ProgramDriver.select(main, row, 0);
        JDialog size = ProgramDriver.later(main, "Row Height...", emo.ss.dialog.format.SizeDialog.class);
        // The dialog's first text field takes the height; the tests use "0" to hide the row and
        // "20" to show it again.
        SwingUtilities.invokeAndWait(() -> find(size.getContentPane(), javax.swing.JTextField.class, 0).setText(height));
        ProgramDriver.ok(size);
    }

    /** What D1 and E1 show. */
    private String subtotals() {
        SheetModel s = main.getActiveView().getSheet();
        // cellText gives the displayed text of the two SUBTOTAL cells, joined by a space.
        return app.input.SheetView.cellText(s, 0, 3) + " " + app.input.SheetView.cellText(s, 0, 4);
    }

    @Test
    void showAllAfterAnUndoneDeleteOfTheShownRowsShowsEveryRowAndTheListEveryValue() throws Exception {
        // Seven rows, with kiwi in rows 1, 3 and 5 among lime, plum and fig.
        ProgramDriver.edit(main, new String[][] {{"Fruit", "Qty"}, {"kiwi", "10"}, {"lime", "3"}, {"kiwi", "5"}, {"plum", "4"},
                {"kiwi", "7"}, {"fig", "1"}}, 0, 0);
        SheetModel sheet = ProgramDriver.sheet(main);
        // AutoFilter is started from A2, a cell inside the list.
        menuAt(1, 0, "AutoFilter");
        pickFromArrow(0, 0, "kiwi");
        // B2:B6 is selected while the other fruits are hidden; lime moving up to row 1 shows that
        // Delete Rows took only the shown kiwi rows.
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(1, 1, 5, 1)));
        assertTrue(ProgramDriver.menu(main, "Delete Rows"));
        assertEquals("lime", ProgramDriver.shown(main, 1, 0));
        // Undo, Redo, Undo: the list must end with all six records back and the filter still on.
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(main, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(main, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(".H.H.H", hiddenRows(sheet, 1, 6), "Undo and Redo keep the filter: only the kiwi rows show");
        assertTrue(ProgramDriver.menu(main, "Show All"));
        assertEquals("......", hiddenRows(sheet, 1, 6));
        ProgramDriver.clickArrow(main, 0, 0);
        ListModel values = ProgramDriver.openList().getModel();
        // The values from index 5 onward, after the fixed entries, must be the four distinct
        // fruits in sorted order.
        assertEquals("fig kiwi lime plum", IntStream.range(5, values.getSize()).mapToObj(values::getElementAt).map(String::valueOf)
                .collect(Collectors.joining(" ")), "A1's arrow lists every fruit");
    }

    /** Selects the cell and runs the menu item there. */
    private void menuAt(int row, int col, String label) throws Exception {
        ProgramDriver.select(main, row, col);
        // Fails with the label as the message when the menu call returns false.
        assertTrue(ProgramDriver.menu(main, label), label);
    }

    /** Clicks the arrow of the cell and picks the entry with the text from its list. */
    private void pickFromArrow(int row, int col, String entry) throws Exception {
        ProgramDriver.clickArrow(main, row, col);
        JList list = ProgramDriver.openList();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // String.valueOf compares entries of any type by their text; every matching entry gets
            // picked.
            if (entry.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                ProgramDriver.pick(list, i);
            }
        }
    }

    /** 'H' for each hidden row from the first to the last, '.' for each shown. */
    private static String hiddenRows(SheetModel sheet, int first, int last) {
        StringBuilder b = new StringBuilder();
        for (int r = first; r <= last; r++) {
            b.append(sheet.isRowHidden(r) ? 'H' : '.');
        }
        return b.toString();
    }

    /** The n-th component of the type in the container, depth first. */
    private static <T extends Component> T find(Container c, Class<T> type, int n) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        collect(c, type, found);
        // Throws IndexOutOfBoundsException when fewer than n+1 matches exist.
        return found.get(n);
    }

    private static <T extends Component> void collect(Container c, Class<T> type, java.util.List<T> found) {
        // Matches are added depth first: each component comes before its children, and children
        // come in the container's order. Matched containers are searched as well.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                collect((Container) k, type, found);
            }
        }
    }
}
