/*
 * Tests the Barcode menu item and barcode editing. The dialog's text and OK produce a selected
 * barcode shape whose data holds the text and whose size equals the symbol's. An edit dispatched
 * through SheetActions is accepted with a null result within the given limits and refused with a
 * non-null one beyond them. The dialog is opened with later and then driven on the event thread.
 */
package app.ss.util.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.SheetActions;
import app.input.SheetView;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Insert, Barcode (113): the barcode dialog's text becomes a barcode shape on the
 * sheet's drawing layer, sized to its symbol; editing it (event 61/47) keeps within the size the
 * caller allows.
 */
@Timeout(60)
class BarcodeJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // The headless assumption can skip start before app is set, so the program is closed only
        // if it was started.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private SheetView view() {
        return app.getActiveView();
    }

    private ISolidObject insert(String text) throws Exception {
        ProgramDriver.later(app, "Barcode...");
        JDialog d = ProgramDriver.dialog();
        assertTrue(d instanceof BarCodeDialog, "the barcode dialog opens");
        BarCodeDialog b = (BarCodeDialog) d;
        SwingUtilities.invokeAndWait(() -> {
            b.text.setText(text);
            b.ok.doClick();
        });
        // An empty event-thread task lets anything queued by OK run before the dialog's visibility
        // is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(b.isShowing());
        ISolidObject[] objects = view().getShapeMediator().getObjects();
        assertNotNull(objects);
        // The new barcode is the last object on the drawing layer.
        return objects[objects.length - 1];
    }

    @Test
    void barcodeMenuPutsASelectedBarcodeHoldingTheTextOnTheDrawingLayer() throws Exception {
        ISolidObject code = insert("ISSUE-16");
        assertEquals(1, view().getShapeMediator().getObjects().length);
        assertTrue(code.getDataByPointer() instanceof ObjectData, "a barcode shape");
        ObjectData data = (ObjectData) code.getDataByPointer();
        assertEquals("ISSUE-16", data.getText());
        // With no kind chosen in the dialog, the kind is 0.
        assertEquals(0, data.getKind(), "PDF417 unless chosen otherwise");
        assertEquals(data.getWidth(), code.getWidth(), "sized to its symbol");
        assertEquals(data.getHeight(), code.getHeight());
        assertEquals(Arrays.asList(code), Arrays.asList(view().getShapeMediator().getSelectedObjects()));
    }

    @Test
    void editingABarcodeResizesItWithinTheAllowedSizeAndRefusesABiggerOne() throws Exception {
        ISolidObject code = insert("A");
        int small = code.getWidth() * code.getHeight();
        // The handler is looked up by class name through a MenuBuilder, so the edit takes the same
        // dispatch path as the menus.
        SheetActions actions = (SheetActions) new MenuBuilder(app).getHandler("app.chart.menu.SheetActions");
        // The new content is passed as a list of 0 and the longer text.
        Vector longer = new Vector(Arrays.asList(0, "A much longer text for the same barcode shape"));
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            // The arguments are the shape, the new content and two size limits; the two trailing
            // numbers name the edit event.
            result[0] = actions.dispatchEditEvent(new Vector(Arrays.asList(code, longer, 90, 32)), 61, 47);
        });
        assertNull(result[0], "within 90 rows and 30 columns the edit goes through");
        assertTrue(code.getWidth() * code.getHeight() > small, "the shape grows with its text");
        int grown = code.getWidth() * code.getHeight();
        Vector again = new Vector(Arrays.asList(0, "An even longer text that needs more code words than the small limit allows"));
        SwingUtilities.invokeAndWait(() -> {
            result[1] = actions.dispatchEditEvent(new Vector(Arrays.asList(code, again, 3, 4)), 61, 47);
        });
        // With the small limits of 3 and 4 the longer text does not fit, so the edit is refused.
        assertNotNull(result[1], "more rows times columns than 3 x 2 is refused");
        // The refused edit leaves the shape at the area it had after the first edit.
        assertEquals(grown, code.getWidth() * code.getHeight(), "a refused edit keeps the size");
    }
}
