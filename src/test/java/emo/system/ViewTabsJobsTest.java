package emo.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import app.input.SheetView;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The sheet tabs' and the View menu's jobs: deleting and hiding grouped sheets, the zoom. */
@Timeout(60)
class ViewTabsJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.answer(messages, 0);
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Shift+click on the second tab groups the first two sheets. */
    private void groupFirstTwo() throws Exception {
        SheetView.SheetTabBar tabs = app.getActiveView().getTabBar();
        SwingUtilities.invokeAndWait(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 90 + 40, 8, 1, false, MouseEvent.BUTTON1)));
    }

    private String names() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ProgramDriver.book(app).getSheetCount(); i++) {
            b.append(ProgramDriver.book(app).getSheetAt(i).getName()).append(ProgramDriver.book(app).getSheetAt(i).isHidden() ? "(hidden) " : " ");
        }
        return b.toString().trim();
    }

    /**
     * Edit > Delete Sheet on two grouped sheets, one holding data: asked first (w20176), both go,
     * and the formulas reading them show #REF! at once.
     */
    @Test
    void groupedSheetsAreDeletedAndTheirReadersShowRef() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}}, 0, 0);
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.menu(app, "Next Sheet");
        ProgramDriver.edit(app, new String[][] {{"=Sheet1!A1*2"}, {"=SUM(Sheet1!A1:A2)"}}, 0, 0);
        assertEquals(30.0, ProgramDriver.shown(app, 1, 0));
        ProgramDriver.menu(app, "Previous Sheet");
        ProgramDriver.menu(app, "Previous Sheet");
        groupFirstTwo();
        ProgramDriver.menu(app, "Delete Sheet");
        assertEquals(List.of("w20176"), messages);
        assertEquals("Sheet3", names());
        ProgramDriver.until(() -> "#REF! in Sheet3 A1, A2: " + ProgramDriver.shown(app, 0, 0) + ", " + ProgramDriver.shown(app, 1, 0),
                () -> "#REF!".equals(String.valueOf(ProgramDriver.shown(app, 0, 0))) && "#REF!".equals(String.valueOf(ProgramDriver.shown(app, 1, 0))));
    }

    /** Format > Hide Sheet hides the grouped sheets; the last visible one is kept. */
    @Test
    void groupedSheetsAreHiddenAndTheLastVisibleOneKept() throws Exception {
        groupFirstTwo();
        ProgramDriver.menu(app, "Hide Sheet");
        assertEquals("Sheet1(hidden) Sheet2(hidden) Sheet3", names());
        assertEquals("Sheet3", app.getActiveView().getSheet().getName());
        ProgramDriver.menu(app, "Hide Sheet");
        assertEquals("Sheet1(hidden) Sheet2(hidden) Sheet3", names());
    }

    /** View > Zoom... 200%: the text typed into a cell shows at the zoom, as the cells are painted. */
    @Test
    void typingAtTwoHundredPercentShowsTheTextZoomed() throws Exception {
        JDialog d = ProgramDriver.later(app, "Zoom...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), JTextField.class, null).setText("200"));
        ProgramDriver.ok(d);
        ProgramDriver.keys(app, "7");
        Component editor = (Component) app.getActiveView().getEditingComponent();
        assertEquals(24f, editor.getFont().getSize2D(), 0.01f);
    }

    /** View > Zoom... 150% while typing into D4: the editor stays over D4, its text zoomed. */
    @Test
    void zoomingWhileTypingKeepsTheEditorOverTheCell() throws Exception {
        ProgramDriver.select(app, 3, 3);
        ProgramDriver.keys(app, "7");
        JDialog d = ProgramDriver.later(app, "Zoom...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), JTextField.class, null).setText("150"));
        ProgramDriver.ok(d);
        Component editor = (Component) app.getActiveView().getEditingComponent();
        assertEquals(18f, editor.getFont().getSize2D(), 0.01f);
        assertEquals(app.getActiveView().getCellBounds(3, 3).y - 1, editor.getY());
    }

    /** A press on the sheet tab bar at x, as a user clicks a tab. */
    private void clickTabAt(int x) throws Exception {
        SheetView.SheetTabBar tabs = app.getActiveView().getTabBar();
        SwingUtilities.invokeAndWait(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, x, 8, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * A1:A3 (10, 20, 30) dragged over on Sheet1, Ctrl+PgDn to Sheet2, then a click on Sheet1's
     * tab: the view shades the block again, the status bar sums it and Delete clears the three cells.
     */
    @Test
    void aSheetShownAgainByItsTabShowsTheBlockItKept() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}, {"30"}}, 0, 0);
        SheetView view = app.getActiveView();
        Rectangle a1 = view.getCellBounds(0, 0);
        Rectangle a3 = view.getCellBounds(2, 0);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            Rectangle r = id == MouseEvent.MOUSE_PRESSED ? a1 : a3;
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, r.x + 4, r.y + 4, 1, false, MouseEvent.BUTTON1)));
        }
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertEquals("Sheet2", view.getSheet().getName());
        clickTabAt(45);
        assertEquals("Sheet1", view.getSheet().getName());
        java.awt.image.BufferedImage image = ProgramDriver.paint(view);
        Rectangle a4 = view.getCellBounds(3, 0);
        assertNotEquals(0xFFFFFF, image.getRGB(a3.x + 3, a3.y + a3.height / 2) & 0xFFFFFF, "A3 is shaded");
        assertEquals(0xFFFFFF, image.getRGB(a4.x + 3, a4.y + a4.height / 2) & 0xFFFFFF, "A4 is not");
        assertEquals("20   3   60", ProgramDriver.all(app.getStatusBar(), javax.swing.JLabel.class).get(2).getText());
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_DELETE, 0);
        for (int r = 0; r < 3; r++) {
            assertEquals(null, ProgramDriver.shown(app, r, 0));
        }
    }

    /**
     * Seven sheets, more than the tab bar holds: Ctrl+PgDn to the last one scrolls its tab onto
     * the bar (the last whole tab there is its), and Window > Last Sheet shows the last tabs, the
     * one before the last clickable.
     */
    @Test
    void theShownSheetsTabIsScrolledOntoTheBar() throws Exception {
        for (int i = 0; i < 4; i++) {
            ProgramDriver.menu(app, "Sheet");
        }
        for (int i = 0; i < 6; i++) {
            ProgramDriver.press(app, java.awt.event.KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK);
        }
        int lastWhole = (app.getActiveView().getTabBar().getWidth() / 90 - 1) * 90 + 45;
        clickTabAt(lastWhole);
        assertEquals("Sheet3", app.getActiveView().getSheet().getName());
        ProgramDriver.menu(app, "First Sheet");
        ProgramDriver.menu(app, "Last Sheet");
        clickTabAt(lastWhole - 90);
        assertEquals("Sheet2", app.getActiveView().getSheet().getName());
    }
}
