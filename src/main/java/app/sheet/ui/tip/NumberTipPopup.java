package app.sheet.ui.tip;

import app.input.SheetView;
import emo.sheet.layout.CellTipHandler;
import java.awt.Rectangle;

/**
 * NumberTipPopup of the sheet (app.sheet.ui.tip).
 */
public class NumberTipPopup {
    private CellTipHandler p1;
    private boolean visible;
    private int width;
    private int height;
    private SheetView view;

    public NumberTipPopup(SheetView view, CellTipHandler p1) {
        this.view = view;
        this.p1 = p1;
    }

    public void setVisible(boolean p0) {
        this.visible = p0;
    }

    public void setView(SheetView p0) {
        this.view = p0;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTipLocation(int p0, int p1, Rectangle p2) {
    }

    public void release(boolean p0) {
    }

    public void removeAll() {
    }
}
