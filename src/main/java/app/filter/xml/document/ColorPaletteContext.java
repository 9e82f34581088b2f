package app.filter.xml.document;

import app.style.color.ColorPalette;

/**
 * Class color palette context used by the sheet program.
 */
public class ColorPaletteContext {
    ColorPalette palette;

    public ColorPalette getPalette() {
        return palette;
    }
}
