package app.filter.xml;

import app.cell.IndexedRange;

/**
 * Class document context used by the sheet program.
 */
public class DocumentContext {
    public int mode;
    IndexedRange textResolver;

    public IndexedRange getTextResolver() {
        return textResolver;
    }
}
