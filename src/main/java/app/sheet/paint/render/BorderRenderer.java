package app.sheet.paint.render;

import app.core.model.CellRenderer;
import app.model.sheet.ChartCellContent;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import java.awt.Container;
import java.awt.Graphics;

/**
 * BorderRenderer of the sheet (app.sheet.paint.render).
 */
public class BorderRenderer implements CellRenderer {
    private AppContext ac;
    private Object thread;
    private AppContext appContext;
    private boolean ready;
    private boolean embedded;
    private boolean transformKept;
    private Container container;
    private boolean splitFlag;
    private boolean showGrid;
    private boolean fitWidth;
    private boolean fitHeight;
    private boolean visibleFlag;
    private boolean painting;

    public BorderRenderer(AppContext ac) {
        this.ac = ac;
    }

    public Object getThread() {
        return thread;
    }

    public void setPaintArea(double p0, double p1, int p2, int p3, Workbook p4, SheetModel p5) {
    }

    public void attachThread() {
    }

    public void setScale(double p0, double p1) {
    }

    public void setContent(SheetModel p0, ChartCellContent p1, int p2) {
    }

    public void paint(Graphics p0) {
    }

    public void dispose() {
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public void setContainer(Container p0) {
        this.container = p0;
    }

    public void setSplitFlag(boolean p0) {
        this.splitFlag = p0;
    }

    public void setShowGrid(boolean p0) {
        this.showGrid = p0;
    }

    public void setFitWidth(boolean p0) {
        this.fitWidth = p0;
    }

    public void setFitHeight(boolean p0) {
        this.fitHeight = p0;
    }

    public boolean isReady() {
        return ready;
    }

    public void setVisibleFlag(boolean p0) {
        this.visibleFlag = p0;
    }

    public void setPainting(boolean p0) {
        this.painting = p0;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isTransformKept() {
        return transformKept;
    }

    public void detachThread() {
    }
}
