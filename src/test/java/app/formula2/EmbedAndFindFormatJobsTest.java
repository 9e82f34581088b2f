/*
 * Covers two commands. Embedded Cell moves the selected shapes into a typed cell as a picture
 * value. Find with its format option jumps to the next cell formatted like the active cell.
 * Message keys are recorded, and each is answered with 0. Dialogs are opened by queuing menu
 * clicks and then polling for a showing window of the wanted class. Each test's checks read the
 * shape layer, the cell values and the active cell. Cleanup closes any Find dialog, disposes
 * Embedded Cell dialogs and then the frame.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Move the selected objects into a cell (ChartMenuActions 561, EmbedCellDialog) and Find by the
 * active cell's format (FindDialog, RangeSearch); an AutoShape embedded.
 */
@Timeout(60)
class EmbedAndFindFormatJobsTest {

    private AppContext ctx;
    /**
     * Synchronized because message boxes are answered on the event thread while the test thread
     * reads the list.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        ctx = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            // instance is only closed when it is a FindDialog, so a test that never opened Find
            // leaves it alone.
            if (FindDialog.instance instanceof FindDialog) {
                ((FindDialog) FindDialog.instance).close();
            }
            for (Window w : Window.getWindows()) {
                if (w instanceof EmbedCellDialog) {
                    w.dispose();
                }
            }
        });
        if (ctx != null) {
            SwingUtilities.invokeAndWait(() -> ctx.getFrame().dispose());
        }
    }

    private Workbook book() {
        return ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Clicks the menu item with the label, on the event thread (a modal dialog blocks until closed). */
    private void menu(String label) {
        ProgramDriver.later(ctx, label);
    }

    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        // Polls every 50 ms up to 200 times, about ten seconds. It returns the first showing
        // window of the class, or fails with the class's simple name.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    void embeddedCellMovesTheSelectedPictureIntoTheTypedCell() throws Exception {
        SheetView view = (SheetView) ctx.getActiveView();
        IShapeMediator layer = view.getShapeMediator();
        // A picture value made from an image file name, which the shape layer turns into an
        // object.
        app.cell.ChartValue picture = new app.cell.ChartValue(ctx, "logo.png");
        SwingUtilities.invokeAndWait(() -> {
            // The object is added and selected on the event thread, so Embedded Cell finds it
            // already selected.
            ISolidObject object = layer.getSolidObject(picture);
            layer.addObject(object, false);
            layer.select(object, true);
        });
        embedIntoB2();
        // After the move nothing is selected, and the sheet has no shapes left.
        assertNull(layer.getSelectedObjects());
        assertEquals(0, layer.getObjects().length);
    }

    @Test
    void embeddedCellMovesTheSelectedAutoShapeIntoTheTypedCellAsAPicture() throws Exception {
        ProgramDriver.menu(ctx, "AutoShape");
        ProgramDriver.clickArrow(ctx, 4, 2); // the press on C5 places the shape, selected
        embedIntoB2();
        // The AutoShape is stored as a picture whose source file exists on disk.
        assertTrue(new java.io.File(((app.cell.ChartValue) book().getActiveSheet().getCellValue(1, 1)).getSource()).exists());
        assertEquals(0, ((SheetView) ctx.getActiveView()).getShapeMediator().getObjects().length);
    }

    /** Embedded Cell... with B2 typed and OK: the dialog closes and B2 holds a picture. */
    private void embedIntoB2() throws Exception {
        menu("Embedded Cell...");
        EmbedCellDialog dialog = waitFor(EmbedCellDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((emo.ebeans.ERange) field(dialog, "rangeField")).setText("B2");
            dialog.ok.doClick();
        });
        // An empty task on the event thread runs only after the events queued by the OK click, so
        // the checks below see their effect.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(!dialog.isShowing(), "closed after the move; messages " + messages);
        SheetModel sheet = book().getActiveSheet();
        assertTrue(sheet.getCellValue(1, 1) instanceof app.cell.ChartValue, "B2 holds the picture");
    }

    @Test
    void findWithTheFormatOptionSelectsTheNextCellOfTheActiveCellsFormat() throws Exception {
        CellStyle bold = new CellStyle();
        bold.bold = true;
        // Find matches the whole style, so bold with the number format 0.00 is the format to
        // match.
        bold.numberFormat = "0.00";
        // the same format but another fill, or not bold: passed over
        CellStyle red = (CellStyle) bold.clone();
        red.setFillColor(null, java.awt.Color.RED);
        CellStyle plain = (CellStyle) bold.clone();
        plain.bold = false;
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = book().getActiveSheet();
            // A1 is given the format to search for, as the active cell.
            s.setCellStyle(0, 0, bold, 0);
            // C3 has the same bold and number format but a red fill, and C4 is not bold. Both must
            // be passed over.
            s.setCellStyle(2, 2, red, 0);
            s.setCellStyle(3, 2, plain, 0);
            s.setCellStyle(4, 2, bold, 0);
            // C5 has the matching style and a value. B3 has the same value 7.0 but no style, so a
            // match by value alone would stop at B3.
            s.setCellValue(4, 2, 7.0);
            s.setCellValue(2, 1, 7.0);
        });
        menu("Find...");
        FindDialog d = waitFor(FindDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // With empty search text only the format decides a match.
            d.textField.setText("");
            d.formatBox.setSelected(true);
            d.findNext.doClick();
        });
        SheetView view = (SheetView) ctx.getActiveView();
        // The search stops at C5, row 4, column 2.
        assertEquals(4, view.getActiveRow());
        assertEquals(2, view.getActiveColumn());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    private static Object field(Object o, String name) {
        // Walks from the object's class up through each superclass, because getDeclaredField only
        // sees fields declared in one class.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // setAccessible lets a private field be read.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure ends the test at once, rather than moving on to the
                // superclass.
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError("no field " + name);
    }
}
