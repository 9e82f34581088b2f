package app.ss.util.font;

import emo.commonkit.font.FontDescriptor;

/**
 * Class default font source used by the sheet program.
 */
public class DefaultFontSource {
    static FontDescriptor defaultFont;

    public static FontDescriptor getDefaultFont() {
        return defaultFont;
    }
}
