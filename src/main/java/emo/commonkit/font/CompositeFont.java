package emo.commonkit.font;

import java.awt.Font;

/**
 * Fonts: the composite font class keeps the font values it is given.
 */
public class CompositeFont extends Font {
    public Object primary;
    public Object secondary;

    public CompositeFont() {
        super(Font.DIALOG, Font.PLAIN, 12);
    }
}
