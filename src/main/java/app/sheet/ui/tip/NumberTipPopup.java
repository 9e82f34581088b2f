package app.sheet.ui.tip;

import app.input.SheetView;
import emo.sheet.layout.CellTipHandler;

import java.awt.Rectangle;

/**
 * The small tip shown next to a cell (for example the value under the mouse): its place, size
 * and whether it is shown. The place is kept inside the bounds of the view.
 */
public class NumberTipPopup {
    private final CellTipHandler handler;
    private SheetView view;
    private boolean visible;
    private int x;
    private int y;
    private int width;
    private int height;
    private Object content;

    public NumberTipPopup(SheetView view, CellTipHandler handler) {
        this.view = view;
        this.handler = handler;
    }

    public CellTipHandler getHandler() {
        return handler;
    }

    public void setView(SheetView view) {
        this.view = view;
    }

    public SheetView getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    /** Places the tip at x, y, moved back inside bounds when it would stick out of them. */
    public void setTipLocation(int x, int y, Rectangle bounds) {
        int nx = x;
        int ny = y;
        if (bounds != null) {
            nx = Math.max(bounds.x, Math.min(x, bounds.x + bounds.width - width));
            ny = Math.max(bounds.y, Math.min(y, bounds.y + bounds.height - height));
        }
        this.x = nx;
        this.y = ny;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Hides the tip; with forget, it also lets go of its view. */
    public void release(boolean forget) {
        visible = false;
        if (forget) {
            view = null;
        }
    }

    /** Removes what the tip shows. */
    public void removeAll() {
        content = null;
    }
}
