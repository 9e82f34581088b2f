package app.clip.view;

import app.layout.ChartHolder;
import emo.interfaces.graphics.ISolidObject;

/**
 * A chart held in a binder sheet, as a clip renders it to an image.
 */
public class BinderChart extends ChartHolder {

    private ISolidObject ownerObject;
    private int index;
    private int width;
    private int height;

    public BinderChart(ISolidObject ownerObject, int index, int width, int height) {
        this.ownerObject = ownerObject;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public ISolidObject getOwnerObject() {
        return ownerObject;
    }

    public int getIndex() {
        return index;
    }

    /** The width in pixels, or in the unzoomed model units when zoomed is false. */
    public int getWidth(boolean zoomed) {
        return width;
    }

    public int getHeight(boolean zoomed) {
        return height;
    }
}
