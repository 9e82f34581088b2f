package app.core.model;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.style.CellStyle;

import java.awt.Component;

/**
 * A service that draws the content of a cell: it gives the component that paints a cell of the
 * given size. The sheet keeps one renderer of each kind per main control and disposes of them
 * when the control closes.
 */
public interface CellRenderer {

    /**
     * The component that paints the cell; the ints are width, height, row, object flag, top row,
     * left column, group count and x offset.
     */
    Component getRendererComponent(SheetView view, SheetModel sheet, Object value, CellStyle style, int width,
            int height, int row, int isObject, int topRow, int leftCol, int groups, int xOffset);

    /** Releases what the renderer holds. */
    default void dispose() {
    }
}
