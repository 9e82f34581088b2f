package app.filter.xml;

import app.cell.IndexedRange;
import app.filter.xml.document.ColorPaletteContext;

/**
 * Class document context used by the sheet program.
 */
public class DocumentContext extends ColorPaletteContext {
    public int mode;
    IndexedRange textResolver;

    public IndexedRange getTextResolver() {
        return textResolver;
    }
}
