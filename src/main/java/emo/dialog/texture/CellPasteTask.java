package emo.dialog.texture;

import java.awt.Rectangle;

/**
 * The cell paste task of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellPasteTask {
    private Rectangle paintBounds;

    public void setPaintBounds(Rectangle rectangle) {
        this.paintBounds = rectangle;
    }
}
