package app.text.model;

import app.core.text.model.TextDocument;
import app.doc.text.model.TextRange;

/**
 * Class text section used by the sheet program.
 */
public class TextSection extends TextRange {
    public long getStart(TextDocument theDocument) {
        return 0;
    }
}
