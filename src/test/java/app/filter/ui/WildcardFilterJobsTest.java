/*
 * Drives the running spreadsheet through its windows to check text conditions in filters. Each
 * test starts a fresh program with a header and four fruits typed into column A, and closes every
 * window afterwards. The test then filters the list through either the AutoFilter's custom dialog
 * or the Advanced Filter dialog. It reads back, through shown, the fruits of the rows left
 * visible. Tests are skipped when no display is available.
 */
package app.filter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.ebeans.EComboBox;
import emo.ebeans.ERange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Text conditions with "contains" and wildcards (* and ?) in the custom auto filter and the advanced filter. */
@Timeout(60)
class WildcardFilterJobsTest {

    /**
     * Set anew before each test, so no program state is shared between tests.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the test is reported as skipped rather than failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Writes the block from A1 down, so Fruit is the header in row 0 and pear, apple, fig and
        // pineapple fill rows 1 to 4.
        ProgramDriver.edit(app, new String[][] {{"Fruit"}, {"pear"}, {"apple"}, {"fig"}, {"pineapple"}}, 0, 0);
        // Puts the selection inside the list, so the AutoFilter and Advanced Filter commands take
        // the list around A2.
        ProgramDriver.select(app, 1, 0);
    }

    @AfterEach
    void close() throws Exception {
        // Closes every window, so dialogs or filters cannot leak into the next test.
        ProgramDriver.closeAll();
    }

    /** The fruits of the rows shown. */
    private String shown() {
        StringBuilder b = new StringBuilder();
        // Only rows 1 to 4 are read, because the header in row 0 is never hidden by a filter.
        for (int r = 1; r <= 4; r++) {
            // A hidden row adds nothing, and a shown row adds its text and a space, so an
            // unfiltered list reads "pear apple fig pineapple ".
            b.append(ProgramDriver.sheet(app).isRowHidden(r) ? "" : ProgramDriver.shown(app, r, 0) + " ");
        }
        // The trim drops the trailing space, so the result can be compared with a plain
        // space-separated list.
        return b.toString().trim();
    }

    /** Data > Advanced Filter on the list, with the criteria range typed in the dialog. */
    private void advancedFilter(String criteria) throws Exception {
        // Reselects a list cell, since setup in a test may have moved the active cell elsewhere.
        ProgramDriver.select(app, 1, 0);
        AdvancedFilterDialog d = ProgramDriver.later(app, "Advanced Filter...", AdvancedFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Takes the second ERange field in the dialog as the criteria range. Setting it and
            // clicking OK inside one invokeAndWait keeps the Swing work on the event thread and
            // finished before the test goes on.
            ProgramDriver.all(d.getContentPane(), ERange.class).get(1).setText(criteria);
            d.ok.doClick();
        });
    }

    @Test
    void customFilterContainsKeepsTheRowsHoldingTheText() throws Exception {
        ProgramDriver.menu(app, "AutoFilter");
        ProgramDriver.clickArrow(app, 0, 0);
        ProgramDriver.pick(ProgramDriver.openList(), 4);
        CustomFilterDialog d = ProgramDriver.window(CustomFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<EComboBox> boxes = ProgramDriver.all(d.getContentPane(), EComboBox.class);
            boxes.get(1).setSelectedIndex(11);
            boxes.get(0).editor.setText("pp");
            d.ok.doClick();
        });
        // Only apple and pineapple hold "pp", so those two must be all that stays visible. The
        // first supplier gives the text reported with the rows actually shown.
        ProgramDriver.until(() -> "contains pp: " + shown(), () -> shown().equals("apple pineapple"));
    }

    /** Custom filter "greater or equal" p*: each cell is compared with p, so apple and fig go. */
    @Test
    void customFilterGreaterOrEqualWithAWildcardComparesEachCell() throws Exception {
        ProgramDriver.menu(app, "AutoFilter");
        ProgramDriver.clickArrow(app, 0, 0);
        ProgramDriver.pick(ProgramDriver.openList(), 4);
        CustomFilterDialog d = ProgramDriver.window(CustomFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<EComboBox> boxes = ProgramDriver.all(d.getContentPane(), EComboBox.class);
            boxes.get(1).setSelectedIndex(4);
            boxes.get(0).editor.setText("p*");
            d.ok.doClick();
        });
        // Worked through the list: pear and pineapple are not below p, while apple and fig are, so
        // only pear and pineapple stay.
        ProgramDriver.until(() -> ">=p*: " + shown(), () -> shown().equals("pear pineapple"));
    }

    @Test
    void advancedFilterTakesWildcardsInTheCriteria() throws Exception {
        // Criteria go in D1:D3 under the same header Fruit, on separate rows. ?ear matches pear
        // and a* matches apple, but not pineapple, whose first letter is p.
        ProgramDriver.edit(app, new String[][] {{"Fruit"}, {"?ear"}, {"a*"}}, 0, 3);
        advancedFilter("D1:D3");
        ProgramDriver.until(() -> "?ear or a*: " + shown(), () -> shown().equals("pear apple"));
    }

    @Test
    void advancedFilterComparesAWildcardTextAfterGreaterThanAsItIs() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"Fruit"}, {">p*"}}, 0, 3);
        // The expected rows are pear and pineapple, which sort after the text p*, while apple and
        // fig sort before it.
        advancedFilter("D1:D2");
        ProgramDriver.until(() -> ">p*: " + shown(), () -> shown().equals("pear pineapple"));
    }
}
