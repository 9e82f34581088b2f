package app.ss.util.font;

import app.font.FontInfo;

/**
 * Class default font source used by the sheet program.
 */
public class DefaultFontSource {
    static FontInfo defaultFont;

    public static FontInfo getDefaultFont() {
        return defaultFont;
    }
}
