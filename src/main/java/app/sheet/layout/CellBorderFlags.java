package app.sheet.layout;

import app.model.sheet.SheetModel;
import app.style.CellStyle;

/**
 * The borders a cell has, as bit flags: 0x1 left, 0x10 right, 0x100 top, 0x1000 bottom.
 */
public class CellBorderFlags {

    public static final int LEFT = 0x1;
    public static final int RIGHT = 0x10;
    public static final int TOP = 0x100;
    public static final int BOTTOM = 0x1000;

    private CellBorderFlags() {
    }

    /** The border flags of the cell at (row, column), read from its style; 0 for no style. */
    public static int getFlags(SheetModel model, int row, int column) {
        CellStyle style = model.getCellStyle(row, column);
        if (style == null) {
            return 0;
        }
        return (style.leftType != 0 ? LEFT : 0) | (style.rightType != 0 ? RIGHT : 0)
                | (style.topType != 0 ? TOP : 0) | (style.bottomType != 0 ? BOTTOM : 0);
    }
}
