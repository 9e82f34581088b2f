/*
 * Checks that charts are painted where they stand and repainted when they change. It also checks
 * the chart commands on a chart sheet, Object Properties... and Edit Chart on a chart in a cell,
 * and that alignment and indent reach the selected chart element. Setup fills a three-row list and
 * charts it, and the tests then find that chart as the cell object of A1. The paint checks count
 * pixels of the frame's gray inside an area, and moveChart drives Move Chart... to place the A1
 * chart elsewhere first.
 */
package emo.chart.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import app.sheetdraw.DrawingLayerPainter;
import emo.chart.dialog.wizard.ChartPositionDialog;
import emo.doors.CellRange;
import emo.ebeans.EComboBox;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Charts on screen: a chart in a cell, on the drawing layer and on a chart sheet is painted where
 * it stands (frame, title, type) and anew when it changes; the chart commands find the chart of a
 * chart sheet; Object Properties... and Edit Chart take a chart in a cell; the toolbar's alignment
 * and indent go to the selected chart element.
 */
@Timeout(60)
class ChartShownJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}}, 0, 0);
        // ProgramDriver.chart must report success before any test runs.
        assertTrue(ProgramDriver.chart(app, new CellRange(0, 0, 2, 1)));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private ChartControl chartAtA1() {
        // Valid only while the chart still stands in A1, since it casts that cell's object to a
        // holder.
        return ((ChartHolder) ProgramDriver.sheet(app).getCellObject(0, 0)).getChart();
    }

    /** How many pixels of the chart frame's colour the view shows inside r. */
    private int framePixels(Rectangle r) throws Exception {
        SheetView view = app.getActiveView();
        // Fixes the view at 800 by 600 so every count is taken from an image of known size.
        SwingUtilities.invokeAndWait(() -> view.setSize(800, 600));
        BufferedImage img = ProgramDriver.paint(view);
        int n = 0;
        // Both loops are clipped to the image, so any part of r outside it, for example at a
        // negative x, is skipped rather than read.
        for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++) {
            for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++) {
                n += img.getRGB(x, y) == Color.GRAY.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    /** Chart, Move Chart... on the chart in A1; choose sets the dialog before OK. */
    private void moveChart(java.util.function.Consumer<ChartPositionDialog> choose) throws Exception {
        ProgramDriver.select(app, 0, 0);
        ChartPositionDialog d = ProgramDriver.later(app, "Move Chart...", ChartPositionDialog.class);
        // choose runs on the event thread so it can set the dialog's controls there.
        SwingUtilities.invokeAndWait(() -> choose.accept(d));
        ProgramDriver.pressLater(d, "确定");
        // The result is only checked after the dialog is confirmed closed.
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void aChartInACellIsPaintedInTheCellAndAnewWhenItChanges() throws Exception {
        Rectangle cell = app.getActiveView().getCellBounds(0, 0);
        // Moves the selection to F6, away from A1, before the chart cell is painted.
        ProgramDriver.select(app, 5, 5);
        assertTrue(framePixels(cell) > 0);
        List<Object> dirty = new ArrayList<>();
        // A manager that records every component asking for a repaint, so the test sees whether
        // changing the chart type marks the view dirty.
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
            @Override
            public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) {
                dirty.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            // invokeAndWait returns after the type change, by which time any repaint it requested
            // has been recorded.
            SwingUtilities.invokeAndWait(() -> chartAtA1().setChartType(2, 0));
            assertTrue(dirty.contains(app.getActiveView()));
        } finally {
            // Setting null drops the recording manager, so later code gets a default manager
            // again.
            javax.swing.RepaintManager.setCurrentManager(null);
        }
    }

    @Test
    void aChartMovedToAnotherSheetIsPaintedOnItsDrawingLayer() throws Exception {
        // Second sheet of the workbook, picked in the dialog's first combo box.
        String other = ProgramDriver.book(app).getSheetNames()[1];
        moveChart(d -> ProgramDriver.all(d, EComboBox.class).get(0).setSelectedItem(other));
        SheetModel sheet = ProgramDriver.sheet(app);
        emo.interfaces.graphics.ISolidObject[] shapes = sheet.getShapeModel().getCurrentObjects();
        assertEquals(1, shapes.length);
        SheetView view = app.getActiveView();
        // Converts the shape's bounds to view coordinates, starting from where column 0 and row 0
        // lie in the view.
        Rectangle r = DrawingLayerPainter.viewBounds(shapes[0], view.getColumnX(0, 0, true), view.getRowY(0, 0, true), 1f);
        // placed whole in the view, not pushed off its top left corner
        assertTrue(r.x >= 0 && r.y >= 0, r.toString());
        assertTrue(framePixels(r) > 0);
    }

    @Test
    void editChartWizardOnAChartSelectedOnTheDrawingLayer() throws Exception {
        String other = ProgramDriver.book(app).getSheetNames()[1];
        moveChart(d -> ProgramDriver.all(d, EComboBox.class).get(0).setSelectedItem(other));
        emo.chart.dialog.wizard.ChartWizardDialog w = ProgramDriver.later(app, "Edit Chart Wizard...",
                emo.chart.dialog.wizard.ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(w, emo.chart.dialog.wizard.AllChartsPanel.class, null).selectType(2);
            w.ok.doClick();
        });
        ChartHolder holder = (ChartHolder) ProgramDriver.sheet(app).getShapeModel().getCurrentObjects()[0].getDataByPointer();
        assertEquals(2, holder.getChart().getChartType());
    }

    @Test
    void aChartSheetShowsItsChartAndItsCommandsFindIt() throws Exception {
        moveChart(d -> ProgramDriver.all(d, emo.chart.dialog.wizard.SheetNameField.class).get(0).setText("Chart1"));
        SheetModel sheet = ProgramDriver.sheet(app);
        assertTrue(sheet.isChartSheet());
        assertNotNull(ProgramDriver.book(app).getChartSheetHolder(sheet.getId()));
        SheetView view = app.getActiveView();
        // A strip 4 pixels wide and 400 high starting where the headers end, the area the chart
        // frame's left edge is looked for in.
        assertTrue(framePixels(new Rectangle(view.getHeaderWidth(), view.getHeaderHeight(), 4, 400)) > 0);
        // Chart Data Source... works on the chart of the chart sheet
        ProgramDriver.later(app, "Chart Data Source...");
        assertNotNull(ProgramDriver.window(emo.chart.dialog.wizard.ChartWizardDialog.class));
    }

    @Test
    void objectPropertiesOfAChartInACell() throws Exception {
        ProgramDriver.select(app, 0, 0);
        javax.swing.JDialog d = ProgramDriver.later(app, "Object Properties...", javax.swing.JDialog.class);
        assertEquals("对象属性", d.getTitle());
        SwingUtilities.invokeAndWait(d::dispose);
    }

    @Test
    void editChartOnAChartInACellEditsThatChart() throws Exception {
        ProgramDriver.select(app, 0, 0);
        emo.chart.dialog.wizard.ChartWizardDialog d = ProgramDriver.later(app, "Edit Chart", emo.chart.dialog.wizard.ChartWizardDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Replaces the data range in the wizard's input field with the first column only, A1
            // to A3.
            ProgramDriver.find(d.getContentPane(), emo.chart.dialog.wizard.EditorPanel.InputField.class, null).editor.setText("$A$1:$A$3");
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        assertEquals("$A$1:$A$3", chartAtA1().getDataRange());
    }

    @Test
    void alignmentAndIndentGoToTheSelectedChartElement() throws Exception {
        ChartControl chart = chartAtA1();
        assertTrue(ProgramDriver.menu(app, "Align Bottom"));
        assertTrue(ProgramDriver.menu(app, "Increase Indent"));
        // The selected element's settings must show vertical alignment 2 after Align Bottom and
        // indent 1 after one Increase Indent.
        assertEquals(2, chart.getPartSettings(chart.getSelectedIndex()).getVerticalAlignment());
        assertEquals(1, chart.getPartSettings(chart.getSelectedIndex()).getIndent());
    }
}
