package app.filter.xml;

import app.filter.xml.document.ColorPaletteContext;

/**
 * Class document context used by the sheet program.
 */
public class DocumentContext extends ColorPaletteContext {
    public int mode;
    TextResolver textResolver = new TextResolver();

    public TextResolver getTextResolver() {
        return textResolver;
    }
}
