package emo.commonkit.font;

import java.awt.Font;

/**
 * One of the two fonts of a composite font (western or asian), with its name.
 */
public class FontPart {

    public final Font font;
    public final String fontName;

    public FontPart(Font font) {
        this.font = font;
        this.fontName = font == null ? null : font.getFontName();
    }
}
