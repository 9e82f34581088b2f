package app.shape.style;

import app.style.CellStyle;

/**
 * Class style templates used by the sheet program.
 */
public class StyleTemplates {
    static CellStyle defaultStyle;

    public static CellStyle getDefaultStyle() {
        return defaultStyle;
    }
}
