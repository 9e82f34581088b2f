package core.util;

import java.awt.Color;

/**
 * Values shared by generated report sheets: the header fill, the border colour and the value
 * written for an empty cell.
 */
public class SheetConstants {

    /** Header fill as an RGB value (light grey). */
    public static final int FILL_COLOR = 0xC0C0C0;
    public static final Color BORDER_COLOR = Color.BLACK;
    public static final Object EMPTY_VALUE = "";

    private SheetConstants() {
    }
}
