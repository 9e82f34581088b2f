/*
 * Turns on change tracking through the Tools menu handler's dialog, edits a cell, and paints the
 * sheet view to an image to count pixels of one fixed colour around that cell. The tests cover
 * switching the on-screen highlight on and off, the dialog's who choice, a where range kept
 * between openings, and the where text built from a selection of two separate ranges. Dialog
 * controls are found by their label text or by type. Each dialog is closed through OK or a
 * labelled button and, where OK is used, checked closed before the test goes on.
 */
package app.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.book;

import emo.ebeans.EComboBox;
import emo.ebeans.ERange;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tools, Highlight Changes on Screen (778): a tracked change is boxed on the sheet in
 * its author's colour while the highlight is on, and not once it is off; Highlight Changes...' who.
 */
@Timeout(60)
class HighlightOnScreenJobsTest {

    /** The colour of the current user's changes (RevisionTracker.getRevisionColor). */
    private static final Color OWN = new Color(5, 5, 150);

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Tools, Highlight Changes: ticks "track changes while editing" and presses OK. */
    private void trackChanges() throws Exception {
        // The handler is looked up by class name and called directly; invokeLater lets the test
        // thread go on to find the dialog while the event thread is inside perform.
        Methods tools = new MenuBuilder(app).getHandler("app.chart.menu.ToolsMenuHandler");
        SwingUtilities.invokeLater(() -> tools.perform(173, 0, null, 0, 0));
        RevisionHighlightDialog d = ProgramDriver.window(RevisionHighlightDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The tracking option is ticked by clicking the button with this label, and OK is
            // pressed in the same event-thread task.
            ProgramDriver.button(d.getContentPane(), "\u7f16\u8f91\u65f6\u8ddf\u8e2a\u4fee\u8ba2\u4fe1\u606f(T)").doClick();
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d), "the dialog closes on OK");
    }

    /** Tools, Highlight Changes...: makes the choices in the dialog and presses OK. */
    private void highlightChanges(java.util.function.Consumer<RevisionHighlightDialog> choose) throws Exception {
        ProgramDriver.later(app, "Highlight Changes...");
        RevisionHighlightDialog d = ProgramDriver.window(RevisionHighlightDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            choose.accept(d);
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d), "the dialog closes on OK");
    }

    /** Counts the pixels of the colour on the outline of the cell's box, as the view paints. */
    private int ownColourAround(int row, int col) throws Exception {
        // The scan covers the cell's bounds widened by 3 pixels on every side and clamped to the
        // image, so a 64 x 20 cell is checked over 70 x 26 = 1820 pixels.
        BufferedImage img = ProgramDriver.paint(app.getActiveView());
        Rectangle[] cell = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> cell[0] = app.getActiveView().getCellBounds(row, col));
        Rectangle r = cell[0];
        int count = 0;
        for (int x = Math.max(0, r.x - 3); x < Math.min(img.getWidth(), r.x + r.width + 3); x++) {
            for (int y = Math.max(0, r.y - 3); y < Math.min(img.getHeight(), r.y + r.height + 3); y++) {
                // getRGB returns ARGB, so only fully opaque pixels of exactly OWN's red, green and
                // blue count.
                if (img.getRGB(x, y) == OWN.getRGB()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    void highlightOnScreenBoxesTheTrackedChangeAndOffClearsIt() throws Exception {
        trackChanges();
        ProgramDriver.edit(app, "42", 2, 1);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectCell(0, 5, 5));
        // A non-null entry at this position of data table 0 is what the test takes as the logged
        // change.
        assertNotNull(book(app).getDataTable(0).get(20, 1), "the change is logged");

        assertTrue(ProgramDriver.menu(app, "Highlight Changes on Screen"));
        // The book setting read with these arguments turns TRUE with Highlight Changes on Screen
        // and FALSE with No Highlight on Screen.
        assertEquals(Boolean.TRUE, book(app).getData(600010, 1, 6), "the highlight setting is on");
        assertTrue(ownColourAround(2, 1) > 10, "the changed cell is boxed in the author's colour");
        // Cell 8, 3 was never edited, so none of its pixels may have the colour; this shows the
        // box is tied to the change.
        assertEquals(0, ownColourAround(8, 3), "an unchanged cell is not");

        assertTrue(ProgramDriver.menu(app, "No Highlight on Screen"));
        assertEquals(Boolean.FALSE, book(app).getData(600010, 1, 6));
        assertEquals(0, ownColourAround(2, 1), "the box goes with the highlight");
    }

    @Test
    void highlightChangesWhoChoiceLeavesOutTheUsersOwnChanges() throws Exception {
        trackChanges();
        ProgramDriver.edit(app, "42", 2, 1);
        // The second EComboBox in the dialog is given this item; the test depends on the order in
        // which the combo boxes are found.
        highlightChanges(d -> ProgramDriver.all(d.getContentPane(), EComboBox.class).get(1).setSelectedItem("\u9664\u6211\u4e4b\u5916\u7684\u6bcf\u4e2a\u4eba"));
        assertEquals(0, ownColourAround(2, 1), "who: everyone but me leaves the user's change out");
    }

    /** Highlight Changes...' "where" shows again as typed and keeps highlighting the same cells. */
    @Test
    void highlightChangesWhereOpensAgainWithTheSameRange() throws Exception {
        trackChanges();
        ProgramDriver.edit(app, "42", 3, 2);
        highlightChanges(d -> {
            // The labelled button is clicked first so that the range field then receives B1:C5,
            // which contains C4 at row 3, column 2.
            ProgramDriver.button(d.getContentPane(), "\u4f4d\u7f6e(R):").doClick();
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("B1:C5");
        });
        assertTrue(ownColourAround(3, 2) > 10, "C4, inside B1:C5, is boxed");

        String[] where = new String[1];
        // The second opening only reads the range back before OK, so the same where setting is
        // applied again.
        highlightChanges(d -> where[0] = ProgramDriver.find(d.getContentPane(), ERange.class, null).getText());
        assertEquals("B1:C5", where[0], "the dialog opens again with the range typed");
        assertTrue(ownColourAround(3, 2) > 10, "OK again keeps C4 boxed");
    }

    /** Highlight Changes...' "where" ticked on a selection of A1 and C3:D4 offers both ranges, apart. */
    @Test
    void highlightChangesWhereOffersEachSelectedRange() throws Exception {
        trackChanges();
        SwingUtilities.invokeAndWait(() -> {
            java.util.Vector<emo.doors.CellRange> sel = new java.util.Vector<>();
            sel.add(new emo.doors.CellRange(0, 0, 0, 0));
            // A1 and C3:D4 together form the sheet's selection, as two separate ranges.
            sel.add(new emo.doors.CellRange(2, 2, 3, 3));
            book(app).getActiveSheet().setSelection(sel);
        });
        ProgramDriver.later(app, "Highlight Changes...");
        RevisionHighlightDialog d = ProgramDriver.window(RevisionHighlightDialog.class);
        String[] where = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The range text is read after the labelled button is clicked and before the dialog is
            // cancelled with another labelled button, so nothing is applied.
            ProgramDriver.button(d.getContentPane(), "\u4f4d\u7f6e(R):").doClick();
            where[0] = ProgramDriver.find(d.getContentPane(), ERange.class, null).getText();
            ProgramDriver.button(d.getContentPane(), "\u53d6\u6d88").doClick();
        });
        // The two ranges are written as absolute references, joined by a comma.
        assertEquals("$A$1,$C$3:$D$4", where[0]);
    }
}
