package app.sheet.paint.render;

import app.core.model.CellRenderer;
import app.input.SheetView;
import app.model.sheet.ChartCellContent;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import emo.system.AppContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Paints a range of a sheet into a given area (a picture of cells, as an embedded sheet or a
 * camera object shows it): the cell grid of the range at a scale, in the rows and columns' sizes.
 */
public class BorderRenderer implements CellRenderer {
    private final AppContext appContext;
    private Thread thread;
    private Container container;
    private Workbook workbook;
    private SheetModel sheet;
    private ChartCellContent content;
    private int contentIndex;
    private double x;
    private double y;
    private int width;
    private int height;
    private double scaleX = 1;
    private double scaleY = 1;
    private boolean splitFlag;
    private boolean showGrid = true;
    private boolean fitWidth;
    private boolean fitHeight;
    private boolean visibleFlag = true;
    private boolean painting;
    private boolean embedded;

    public BorderRenderer(AppContext appContext) {
        this.appContext = appContext;
    }

    public AppContext getAppContext() {
        return appContext;
    }

    /** The thread the renderer paints for, once attached. */
    public Thread getThread() {
        return thread;
    }

    public void attachThread() {
        thread = Thread.currentThread();
    }

    public void detachThread() {
        thread = null;
    }

    public void setPaintArea(int x, int y, int width, int height, Workbook workbook, SheetModel sheet) {
        setPaintArea((double) x, (double) y, width, height, workbook, sheet);
    }

    public void setPaintArea(double x, double y, int width, int height, Workbook workbook, SheetModel sheet) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.workbook = workbook;
        this.sheet = sheet;
    }

    public void setScale(double sx, double sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    public void setScale(float sx, float sy) {
        setScale((double) sx, (double) sy);
    }

    /** The range shown comes from a chart or camera content of sheet. */
    public void setContent(SheetModel sheet, ChartCellContent content, int index) {
        this.sheet = sheet;
        this.content = content;
        this.contentIndex = index;
        this.embedded = content != null;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setSplitFlag(boolean splitFlag) {
        this.splitFlag = splitFlag;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    public void setFitHeight(boolean fitHeight) {
        this.fitHeight = fitHeight;
    }

    private boolean printing;

    /** Whether the painter draws for printing (or its preview) rather than for the screen. */
    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public boolean isPrinting() {
        return printing;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    private boolean highlight;

    /** Whether the selected and active cells are drawn highlighted. */
    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setPainting(boolean painting) {
        this.painting = painting;
    }

    /** True once a sheet and an area to paint are set. */
    public boolean isReady() {
        return sheet != null && width > 0 && height > 0;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    /** The scale is kept when it is not 1:1. */
    public boolean isTransformKept() {
        return scaleX != 1 || scaleY != 1;
    }

    /** Paints the grid of the rows and columns of the sheet that fit the area. */
    public void paint(Graphics g) {
        if (!visibleFlag || !isReady() || g == null) {
            return;
        }
        painting = true;
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(x, y);
            g2.scale(scaleX, scaleY);
            if (showGrid) {
                g2.setColor(Color.LIGHT_GRAY);
                int px = 0;
                for (int c = 0; px <= width && c < 16384; c++) {
                    g2.drawLine(px, 0, px, height);
                    px += Math.max(1, sheet.getColumnWidth(c));
                }
                int py = 0;
                for (int r = 0; py <= height && r < 1048576; r++) {
                    g2.drawLine(0, py, width, py);
                    py += Math.max(1, sheet.getRowHeight(r));
                }
            }
        } finally {
            g2.dispose();
            painting = false;
        }
    }

    @Override
    public Component getRendererComponent(SheetView view, SheetModel model, Object value, CellStyle style, int w,
            int h, int row, int isObject, int topRow, int leftCol, int groups, int xOffset) {
        setPaintArea(xOffset, 0, w, h, model == null ? null : model.getWorkbook(), model);
        JComponent c = new JComponent() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g) {
                BorderRenderer.this.paint(g);
            }
        };
        c.setSize(w, h);
        return c;
    }

    @Override
    public void dispose() {
        detachThread();
        sheet = null;
        workbook = null;
        content = null;
        container = null;
    }
}
