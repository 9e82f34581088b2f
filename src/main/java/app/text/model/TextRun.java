package app.text.model;

import app.core.sheet.Sheet;
import app.core.text.model.TextElement;
import app.model.text.attr.TextAttributes;
import app.persist.CellStore;

/**
 * Class text run used by the sheet program.
 */
public class TextRun extends TextElement {
    String text;
    short[] attrs;
    TextAttributes attributes;

    public String getText() {
        return text;
    }

    public short[] getAttrs() {
        return attrs;
    }

    public TextRun copyTo(CellStore cellStore, int n, Sheet sheet, int n2, int n3, short[] shorts) {
        return null;
    }

    public TextAttributes getAttributes() {
        return attributes;
    }
}
