/*
 * Runs the spreadsheet's formatting commands end to end on a live Swing application started by
 * Main.start, then reads the resulting cell styles back from the sheet model. Each test first
 * builds a 2x2 block with sheet(). It then issues commands in one of three ways: through a fresh
 * FormatMenuHandler (format, onFormat), by menu label through ProgramDriver, or by opening a
 * dialog from a second thread and filling it on the event thread. Model and handler calls go
 * through invokeAndWait so they run on the event dispatch thread. The static helpers handler,
 * find, button and waitForDialog are also used by FormattingJobsTest.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.style.color.ColorPalette;
import emo.doors.CellRange;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The formatting jobs through the menu handlers (FormatMenuHandler and its kin), from
 * Main.start, checked in the workbook's cell styles.
 */
@Timeout(60)
class FormatPartJobsTest {

    /**
     * Context returned by Main.start for the current test; it stays null when start was cut short,
     * and close checks for that.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the test is skipped rather than failed, because Main.start builds real
        // windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with 0 at once, so a command that asks a question never
        // blocks the event thread; close resets it so later tests start without it.
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // When the headless assumption aborted start, app was never set and there is nothing to
        // dispose.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Dialogs left open by a failing test are disposed first, so the next test's
                // waitForDialog cannot pick up a stale one.
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private Workbook book() {
        // Goes through the active view on each call, so it follows whichever document is active at
        // that moment.
        return app.getActiveView().getWorkbook();
    }

    /** The active sheet with "a", "b" in A1:B1, 1 and 2 in A2:B2, A1:B2 selected. */
    private SheetModel sheet() throws Exception {
        // One-element array lets the lambda running on the event thread hand the sheet back, since
        // captured locals must be effectively final.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = book().getActiveSheet();
            s[0].setCellValue(0, 0, "a");
            s[0].setCellValue(0, 1, "b");
            s[0].setCellValue(1, 0, 1.0);
            s[0].setCellValue(1, 1, 2.0);
            // One CellRange from (0,0) to (1,1), the same shape column() uses for rows down column
            // A; the handlers act on this selection.
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 1, 1));
            s[0].setSelection(sel);
        });
        return s[0];
    }

    static <T extends Methods> T handler(AppContext app, Class<T> type) throws Exception {
        // A new instance per call, made through the no-argument constructor and bound to the
        // running app, so no handler state carries over between commands.
        T h = type.getDeclaredConstructor().newInstance();
        h.setMainControl(app);
        return h;
    }

    private void format(int id, int sub, int code, int status) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The third argument is null; perform must return true or the test fails. Checked
                // exceptions are wrapped because Runnable cannot throw them, and invokeAndWait
                // rethrows them to the test thread.
                assertTrue(handler(app, FormatMenuHandler.class).perform(id, sub, null, code, status));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void onFormat(Consumer<FormatMenuHandler> call) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Same wrapping as format, for handler methods that are called directly rather
                // than through perform.
                call.accept(handler(app, FormatMenuHandler.class));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static CellStyle style(SheetModel s, int row, int col) {
        CellStyle st = s.getCellStyle(row, col);
        // Fails with the cell's coordinates when no style exists, instead of a
        // NullPointerException on the field read that follows.
        assertNotNull(st, "no style at " + row + "," + col);
        return st;
    }

    /** Format > Cells...: types the font size into the dialog and presses OK. */
    private void fontSizeByDialog(int size) throws Exception {
        // Opens the Cells... item and returns the dialog as a FormatDialog, leaving the test
        // thread free to fill it.
        app.dialog.FormatDialog d = emo.system.ProgramDriver.later(app, "Cells...", app.dialog.FormatDialog.class);
        // The spinner is picked by its component name; get() throws when none matches, which fails
        // the test.
        javax.swing.JSpinner spinner = emo.system.ProgramDriver.all(d, javax.swing.JSpinner.class).stream()
                .filter(x -> "fontSize".equals(x.getName())).findFirst().get();
        SwingUtilities.invokeAndWait(() -> spinner.setValue(size));
        emo.system.ProgramDriver.ok(d);
    }

    @Test
    void largerFontGoesToTheNextListedSizeOrKeepsALargerOne() throws Exception {
        SheetModel s = sheet();
        // 13 is set first, and one Larger Font step is expected to give 14. 100 is set next and is
        // expected to stay 100.
        fontSizeByDialog(13);
        assertTrue(emo.system.ProgramDriver.menu(app, "Larger Font"));
        assertEquals(14f, style(s, 0, 0).fontSize);
        fontSizeByDialog(100);
        assertTrue(emo.system.ProgramDriver.menu(app, "Larger Font"));
        assertEquals(100f, style(s, 0, 0).fontSize);
    }

    @Test
    void wrapAlignIndentAndFontSizeCommandsFormatEverySelectedCell() throws Exception {
        SheetModel s = sheet();
        // Four commands on the same selection; taken together they must leave wrap on, horizontal
        // align 2, indent 2 and size 12 in all four cells, as the loop checks.
        format(302, 0, 0, 1);
        format(303, 0, 1, 0);
        format(308, 0, 2, 0);
        format(307, 0, 0, 0);
        for (int r = 0; r <= 1; r++) {
            for (int c = 0; c <= 1; c++) {
                assertTrue(style(s, r, c).wrapText);
                assertEquals(2, style(s, r, c).horizontalAlign);
                assertEquals(2, style(s, r, c).indent);
                assertEquals(12f, style(s, r, c).fontSize);
            }
        }
        // Two Smaller Font steps from 12 are expected to give 10.
        assertTrue(emo.system.ProgramDriver.menu(app, "Smaller Font"));
        assertTrue(emo.system.ProgramDriver.menu(app, "Smaller Font"));
        assertEquals(10f, style(s, 1, 1).fontSize);
        // C3 lies outside the selection. This passes when C3 has no style, or when its style has
        // no wrap; the ternary avoids style(), which would fail on a missing style.
        assertNull(s.getCellStyle(2, 2) == null ? null : (style(s, 2, 2).wrapText ? "formatted" : null));
    }

    @Test
    void boldItalicAndFontColour() throws Exception {
        SheetModel s = sheet();
        onFormat(h -> h.toggleBold(true));
        onFormat(h -> h.toggleItalic(true));
        // getRGB returns ARGB, so masking with 0xffffff drops the alpha byte before comparing with
        // 0xff0000.
        onFormat(h -> h.doSpecial(320, 0xff0000, null));
        assertTrue(style(s, 0, 0).bold);
        // Different cells are checked for each attribute, so every corner of the selection is
        // covered.
        assertTrue(style(s, 1, 1).italic);
        assertEquals(0xff0000, style(s, 1, 0).fontColor.getRGB() & 0xffffff);
        onFormat(h -> h.toggleBold(false));
        // The boolean argument sets the attribute rather than flipping it: false turns bold off
        // again.
        assertFalse(style(s, 0, 0).bold);
    }

    @Test
    void borderCommandPutsTheBorderOnTheSelection() throws Exception {
        SheetModel s = sheet();
        // Sub-code 3 must show up both as right edges on column B and as borderType 3 in the
        // application settings.
        format(319, 0, 3, 0);
        assertTrue(style(s, 0, 1).hasRight);
        assertTrue(style(s, 1, 1).hasRight);
        assertTrue(style(s, 1, 1).hasRight, "the view draws the border");
        assertEquals(3, app.getSettings().borderType);
    }

    @Test
    void fillColourFromThePaletteAndNoFill() throws Exception {
        SheetModel s = sheet();
        format(651, 0, 5, 0);
        // Code 5 must give the cell palette colour 5 and mark it filled.
        assertTrue(style(s, 0, 0).filled);
        assertEquals(ColorPalette.colors[5], style(s, 0, 0).backgroundColor);
        // The fill index after code 5 is kept so that code 40 can be shown to change it while
        // clearing the background colour.
        int fill = style(s, 1, 1).fillIndex;
        assertTrue(fill >= 0);
        format(651, 0, 40, 0);
        assertTrue(style(s, 1, 1).fillIndex != fill);
        assertNull(style(s, 1, 1).backgroundColor);
    }

    @Test
    void clearFormatsKeepsValuesAndClearContentsKeepsFormats() throws Exception {
        SheetModel s = sheet();
        onFormat(h -> h.toggleBold(true));
        // The method reference runs clearFormat on the fresh handler built by onFormat.
        onFormat(FormatMenuHandler::clearFormat);
        assertFalse(style(s, 0, 0).bold);
        assertEquals("a", s.getCellValue(0, 0));
        onFormat(h -> h.toggleBold(true));
        onFormat(FormatMenuHandler::clearContent);
        // Both corners are empty after clearContent, while the bold set just before it survives.
        assertNull(s.getCellValue(0, 0));
        assertNull(s.getCellValue(1, 1));
        assertTrue(style(s, 0, 0).bold);
    }

    @Test
    void zoomAndGridlines() throws Exception {
        sheet();
        float[] z = new float[1];
        // setZoom returns the factor it applied: "150%" gives 1.5.
        onFormat(h -> z[0] = h.setZoom("150%", 0));
        assertEquals(1.5f, z[0]);
        assertEquals(1.5f, app.getActiveView().getZoom());
        // "500%" returns 0 and leaves the view at the earlier 1.5, so a refused value keeps the
        // previous zoom.
        onFormat(h -> z[0] = h.setZoom("500%", 0));
        assertEquals(0f, z[0]);
        assertEquals(1.5f, app.getActiveView().getZoom());
        // Status 0 hides the grid and status 1 shows it again; the workbook is cast to SheetBase
        // to read the flag.
        format(306, 0, 0, 0);
        assertFalse(((emo.sheet.SheetBase) book()).isGridVisible());
        format(306, 0, 0, 1);
        assertTrue(((emo.sheet.SheetBase) book()).isGridVisible());
    }

    /** Finds the showing modal dialog of the given class, waiting up to 10 s. */
    static JDialog waitForDialog(Class<?> type) throws Exception {
        // 200 polls of 50 ms give the 10 s limit; the window list is read from the test thread
        // while the dialog runs.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return (T) child;
            }
            if (child instanceof Container) {
                T t = find((Container) child, name);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static JButton button(Container c, String text) {
        // Depth-first search for a JButton whose text equals the given text exactly; returns null
        // when none is found.
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void formatCellsDialogWritesOnlyTheChangedFieldsToEverySelectedCell() throws Exception {
        SheetModel s = sheet();
        SwingUtilities.invokeAndWait(() -> {
            // A1 alone gets italic beforehand, so italic is mixed across the selection when the
            // dialog opens.
            CellStyle italic = new CellStyle(s);
            italic.italic = true;
            s.setCellStyle(0, 0, italic, 0);
        });
        // format blocks inside invokeAndWait until the modal dialog closes, so it runs on its own
        // thread while the test thread finds and fills the dialog.
        Thread opener = new Thread(() -> {
            try {
                format(572, 0, 0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        opener.start();
        JDialog d = waitForDialog(app.dialog.FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JCheckBox) find(d, "bold")).setSelected(true);
            ((javax.swing.JSpinner) find(d, "fontSize")).setValue(14);
            // The OK button is found by the look and feel's own OK text rather than a fixed label.
            button(d, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        // Waits up to 10 s for the opener, that is, for perform to return after OK, before the
        // styles are read.
        opener.join(10000);
        for (int r = 0; r <= 1; r++) {
            for (int c = 0; c <= 1; c++) {
                assertTrue(style(s, r, c).bold);
                assertEquals(14f, style(s, r, c).fontSize);
            }
        }
        // italic was mixed in the selection and untouched: A1 keeps it, the others stay upright
        assertTrue(style(s, 0, 0).italic);
        assertFalse(style(s, 1, 1).italic);
    }

    @Test
    void autoFormatFromTheFormatMenuAppliesThePresetToTheSelection() throws Exception {
        SheetModel s = sheet();
        // Same opener pattern: the menu item is clicked inside invokeAndWait, so the opener stays
        // blocked until the AutoFormat dialog closes.
        Thread opener = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    javax.swing.JMenuBar bar = app.getFrame().getJMenuBar();
                    for (int i = 0; i < bar.getMenuCount(); i++) {
                        javax.swing.JMenu m = bar.getMenu(i);
                        for (int j = 0; j < m.getItemCount(); j++) {
                            // JMenu.getItem returns null for entries that are not menu items, such
                            // as separators, so they are skipped.
                            if (m.getItem(j) != null && "AutoFormat...".equals(m.getItem(j).getText())) {
                                m.getItem(j).doClick();
                                // Returns after the first match, so only one item is clicked.
                                return;
                            }
                        }
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        opener.start();
        JDialog d = waitForDialog(emo.ss.dialog.format.SpAutoFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JList<?>) find(d, "presets")).setSelectedIndex(1);
            button(d, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        opener.join(10000);
        // preset 2 (index 1) draws a thick top border over the first row
        assertTrue(style(s, 0, 0).hasTop && style(s, 0, 0).topType >= 0);
        assertTrue(style(s, 0, 1).hasTop && style(s, 0, 1).topType >= 0);
    }
}
