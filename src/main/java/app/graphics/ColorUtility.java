package app.graphics;

import java.awt.Color;

/** Colours shared by the drawing code. */
public final class ColorUtility {

    /** The colour of the thin lines drawn between table cells (a light grey). */
    public static final Color LINE_COLOR = new Color(0xC0, 0xC0, 0xC0);

    private ColorUtility() {
    }
}
