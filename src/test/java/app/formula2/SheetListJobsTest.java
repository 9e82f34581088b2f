/*
 * Tests the sheet list dialog and the unhide dialog by clicking their menu items and working their
 * lists and buttons. start makes message boxes answer 0 and starts the program on the event
 * thread. close disposes either dialog if it is still open, then the frame. menuLater queues the
 * menu click so the test thread can poll with waitFor. Each test then changes the list selection
 * and presses a button in one invokeAndWait, and finally checks the workbook's sheets and the
 * view. Sheet positions are zero-based, so index 2 is the third sheet.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.EButton;
import emo.ebeans.EList;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sheet list (Window, Other Sheets: activate or reorder sheets, SheetOrderDialog) and
 * unhiding sheets (Format, Unhide Sheet: UnhideSheetDialog) from the program's start.
 */
@Timeout(60)
class SheetListJobsTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        // Main.start runs on the event thread. invokeAndWait returns only after ctx is assigned.
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // Only these two dialog types are disposed here, then the frame.
                if (w instanceof SheetOrderDialog || w instanceof UnhideSheetDialog) {
                    w.dispose();
                }
            }
            if (ctx != null) {
                ctx.getFrame().dispose();
            }
        });
    }

    private Workbook book() {
        return ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Clicks a menu item later on the event thread (its modal dialog would block a wait). */
    private void menuLater(String label) {
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = ctx.getFrame().getJMenuBar();
            // Only the direct items of each top-level menu are searched, and the first matching
            // text wins. When nothing matches, nothing happens: waitFor returns null and the test
            // fails on assertNotNull.
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    // getItem returns null for entries that are not menu items, such as
                    // separators.
                    if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
        });
    }

    private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        // Up to 100 polls, 50 ms apart, about five seconds in all.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> out) {
        // Depth-first, so results follow the container tree.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                out.add(type.cast(k));
            }
            if (k instanceof Container) {
                find((Container) k, type, out);
            }
        }
        return out;
    }

    private static EButton button(Container c, String textStart) {
        for (EButton b : find(c, EButton.class, new ArrayList<>())) {
            // Matches on a text prefix and returns the first hit. When none matches, it throws,
            // and the message names the prefix.
            if (b.getText() != null && b.getText().startsWith(textStart)) {
                return b;
            }
        }
        throw new AssertionError("no button " + textStart);
    }

    private String shownSheet() {
        // The name of the sheet the active view shows.
        return ((SheetView) ctx.getActiveView()).getSheet().getName();
    }

    @Test
    void theSheetListActivatesTheChosenSheet() throws Exception {
        // Read before the dialog opens, for comparison afterwards.
        String third = book().getSheet(2).getName();
        menuLater("Other Sheets...");
        SheetOrderDialog d = waitFor(SheetOrderDialog.class);
        assertNotNull(d, "the sheet list did not open");
        SwingUtilities.invokeAndWait(() -> {
            // Index 2 selects the third sheet; OK activates it and closes the dialog.
            find(d, EList.class, new ArrayList<>()).get(0).setSelectedIndex(2);
            d.ok.doClick();
        });
        assertFalse(d.isShowing());
        assertEquals(third, shownSheet());
    }

    @Test
    void theSheetListMovesASheetDown() throws Exception {
        // The order before the move.
        String[] before = book().getSheetNames();
        menuLater("Other Sheets...");
        SheetOrderDialog d = waitFor(SheetOrderDialog.class);
        assertNotNull(d, "the sheet list did not open");
        SwingUtilities.invokeAndWait(() -> {
            find(d, EList.class, new ArrayList<>()).get(0).setSelectedIndex(0);
            // Moving the first sheet down swaps positions 0 and 1. The move stays in effect even
            // though Cancel is pressed afterwards, as the next check requires.
            button(d, "\u4E0B\u79FB").doClick(); // move down
            d.cancel.doClick();
        });
        assertEquals(Arrays.asList(before[1], before[0], before[2]), Arrays.asList(book().getSheetNames()));
        // the tabs show the new order
        SheetView.SheetTabBar tabs = ((SheetView) ctx.getActiveView()).getTabBar();
        // The three tab names are joined so one assertion checks the order on screen.
        assertEquals(before[1] + before[0] + before[2], ((SheetModel) tabs.getTab(0)).getName() + ((SheetModel) tabs.getTab(1)).getName()
                + ((SheetModel) tabs.getTab(2)).getName());
    }

    @Test
    void unhideShowsTheChosenHiddenSheetsAgain() throws Exception {
        // Hides the sheet at index 1 directly in the model, without using the menu.
        SwingUtilities.invokeAndWait(() -> book().getSheet(1).setHidden(true));
        // Precondition: exactly one hidden sheet, so it is the first entry in the dialog's list.
        assertEquals(1, book().getHiddenSheets().length);
        menuLater("Unhide Sheet...");
        UnhideSheetDialog d = waitFor(UnhideSheetDialog.class);
        assertNotNull(d, "the unhide dialog did not open");
        SwingUtilities.invokeAndWait(() -> {
            // Selects that one hidden sheet and confirms.
            find(d, EList.class, new ArrayList<>()).get(0).setSelectedIndex(0);
            d.ok.doClick();
        });
        assertFalse(book().getSheet(1).isHidden());
        // No sheet is left hidden.
        assertEquals(0, book().getHiddenSheets().length);
    }
}
