package emo.commonkit.font;

import java.awt.Font;

/**
 * Fonts: the composite font class keeps the font values it is given.
 */
public class CompositeFont extends Font {
    public FontPart primary;
    public FontPart secondary;

    public CompositeFont() {
        super(Font.DIALOG, Font.PLAIN, 12);
    }
}
