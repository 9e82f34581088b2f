/*
 * Exercises the data form's criteria search with the buttons a user clicks. Each test fills a
 * Name/Qty list from A1, selects A2 and opens the form through the menu with ProgramDriver.later.
 * It then clicks the dialog's buttons by their exact labels on the event thread. A criterion is
 * typed one KEY_TYPED event at a time into the visible Qty field after the form is put into
 * criteria entry. A navigation button or Enter then shows a record, which record() reads as the
 * first two visible fields joined by a space. Clicks and checks sit in separate invokeAndWait
 * calls, so events a click posts run before the next check.
 */
package app.autoform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Form... as a user works it: its criteria and the records they find, Find Next, Find Prev and Enter. */
@Timeout(60)
class DataFormCriteriaJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    /** The form's fields that show. */
    private static List<ETextField> fields(Container c) {
        // Only visible fields are kept, so index 0 and index 1 are the Name and Qty fields as the
        // form shows them, whatever hidden fields it also holds.
        List<ETextField> shown = new ArrayList<>();
        for (ETextField f : ProgramDriver.all(c, ETextField.class)) {
            if (f.isVisible()) {
                shown.add(f);
            }
        }
        return shown;
    }

    private static String record(Container c) {
        List<ETextField> f = fields(c);
        // Needs at least two visible fields; with fewer, get(1) throws IndexOutOfBoundsException.
        return f.get(0).getText() + " " + f.get(1).getText();
    }

    private static void type(ETextField f, String text) {
        for (char ch : text.toCharArray()) {
            // A KEY_TYPED event carrying the character and VK_UNDEFINED is how a keystroke that
            // produces text arrives, so the field inserts it as if typed.
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    @Test
    void criteriaFindTheRecordsThatMeetThem() throws Exception {
        // Qty runs 1 to 4, so the criterion >2 matches only c and d.
        ProgramDriver.fill(main, new Object[][] {{"Name", "Qty"}, {"a", 1.0}, {"b", 2.0}, {"c", 3.0}, {"d", 4.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        AutoFormDialog d = ProgramDriver.later(main, "Form...", AutoFormDialog.class);
        // The button with mnemonic A switches the fields to criteria entry before >2 is typed.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "匹配查找(A)").doClick());
        SwingUtilities.invokeAndWait(() -> {
            ETextField qty = fields(d).get(1);
            for (char ch : ">2".toCharArray()) {
                qty.dispatchEvent(new KeyEvent(qty, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
            // From the criteria, the (N) button shows the first matching record, c 3, and a second
            // click shows d 4.
            ProgramDriver.button(d, "后条记录(N)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals("c 3", record(d), "the first record with Qty over 2"));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "后条记录(N)").doClick());
        SwingUtilities.invokeAndWait(() -> assertEquals("d 4", record(d)));
    }

    @Test
    void findPrevFromARecordThatMissesTheCriteria() throws Exception {
        // Qty 3, 4, 1, 5, and two forward moves from a land on c, whose 1 misses >2.
        ProgramDriver.fill(main, new Object[][] {{"Name", "Qty"}, {"a", 3.0}, {"b", 4.0}, {"c", 1.0}, {"d", 5.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        AutoFormDialog d = ProgramDriver.later(main, "Form...", AutoFormDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.button(d, "后条记录(N)").doClick();
            ProgramDriver.button(d, "后条记录(N)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals("c 1", record(d)));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "匹配查找(A)").doClick());
        SwingUtilities.invokeAndWait(() -> {
            ETextField qty = fields(d).get(1);
            for (char ch : ">2".toCharArray()) {
                qty.dispatchEvent(new KeyEvent(qty, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
            // Searching backwards from c finds b 4 and then a 3, so the search starts from the
            // record that was shown, even though it missed.
            ProgramDriver.button(d, "前条记录(P)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals("b 4", record(d), "the match just before record c"));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "前条记录(P)").doClick());
        SwingUtilities.invokeAndWait(() -> assertEquals("a 3", record(d)));
    }

    /** Delete on a record found by the criteria shows the next record; Find Next goes on to the match after that. */
    @Test
    void findNextAfterDeletingAMatch() throws Exception {
        // With >2, the matches are a, c, d and e. Starting on a, the first forward search gives c
        // 4, not a, because it looks past the record shown.
        ProgramDriver.fill(main, new Object[][] {{"Name", "Qty"}, {"a", 3.0}, {"b", 1.0}, {"c", 4.0}, {"d", 5.0}, {"e", 6.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        AutoFormDialog d = ProgramDriver.later(main, "Form...", AutoFormDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.button(d, "匹配查找(A)").doClick();
            type(fields(d).get(1), ">2");
            ProgramDriver.button(d, "后条记录(N)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals("c 4", record(d)));
        // The delete confirmation is answered with 0 into a throwaway list, and the answerer is
        // cleared in finally so later steps see no canned answer even if the click fails.
        ProgramDriver.answer(new ArrayList<>(), 0);
        try {
            SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "删除(D)").doClick());
        } finally {
            MessageBox.answerer = null;
        }
        // After c is deleted, d 5 takes its place, and the next forward search goes on to e 6.
        SwingUtilities.invokeAndWait(() -> assertEquals("d 5", record(d), "the record after the deleted one"));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "后条记录(N)").doClick());
        SwingUtilities.invokeAndWait(() -> assertEquals("e 6", record(d), "the match after it"));
    }

    @Test
    void findNextAfterDeletingAMatchFollowedByAMiss() throws Exception {
        // Qty 3, 1, 4, 1, 5, 6. Deleting c leaves d 1 on screen, which misses >2, so the next
        // search must give e 5 rather than skip to f 6.
        ProgramDriver.fill(main, new Object[][] {{"Name", "Qty"}, {"a", 3.0}, {"b", 1.0}, {"c", 4.0}, {"d", 1.0}, {"e", 5.0}, {"f", 6.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        AutoFormDialog d = ProgramDriver.later(main, "Form...", AutoFormDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.button(d, "匹配查找(A)").doClick();
            type(fields(d).get(1), ">2");
            ProgramDriver.button(d, "后条记录(N)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals("c 4", record(d)));
        ProgramDriver.answer(new ArrayList<>(), 0);
        try {
            SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "删除(D)").doClick());
        } finally {
            MessageBox.answerer = null;
        }
        SwingUtilities.invokeAndWait(() -> assertEquals("d 1", record(d), "the record after the deleted one"));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "后条记录(N)").doClick());
        SwingUtilities.invokeAndWait(() -> assertEquals("e 5", record(d), "the next match, not the one after it"));
    }

    @Test
    void enterInTheCriteriaShowsTheFirstMatch() throws Exception {
        // Two forward moves reach c before the criteria are entered, so Enter must restart from
        // the top and give a 3, not the next match after c, which would be d 5.
        ProgramDriver.fill(main, new Object[][] {{"Name", "Qty"}, {"a", 3.0}, {"b", 4.0}, {"c", 1.0}, {"d", 5.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        AutoFormDialog d = ProgramDriver.later(main, "Form...", AutoFormDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.button(d, "后条记录(N)").doClick();
            ProgramDriver.button(d, "后条记录(N)").doClick();
            ProgramDriver.button(d, "匹配查找(A)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            ETextField qty = fields(d).get(1);
            for (char ch : ">2".toCharArray()) {
                qty.dispatchEvent(new KeyEvent(qty, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
            // Enter is sent as KEY_PRESSED with VK_ENTER, the event key bindings react to, rather
            // than as a typed character.
            qty.dispatchEvent(new KeyEvent(qty, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        SwingUtilities.invokeAndWait(() -> assertEquals("a 3", record(d), "Enter shows the first match"));
    }
}
