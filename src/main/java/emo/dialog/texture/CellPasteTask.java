package emo.dialog.texture;

import java.awt.Rectangle;

/**
 * The class type of CellPasteTask.
 */
public class CellPasteTask {
    private Rectangle paintBounds;

    public void setPaintBounds(Rectangle rectangle) {
        this.paintBounds = rectangle;
    }
}
