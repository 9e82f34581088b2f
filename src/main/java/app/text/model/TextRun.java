package app.text.model;

import app.core.sheet.Sheet;
import app.core.text.model.TextDocument;
import app.core.text.model.TextElement;
import app.model.sheet.SheetModel;
import app.model.text.attr.TextAttributes;
import app.persist.CellStore;

/**
 * Class text run used by the sheet program.
 */
public class TextRun extends TextElement {
    String text;
    short[] attrs;
    TextAttributes attributes;
    Object prefix;
    char[] chars;
    TextDocument textDocument;

    public TextRun() {
    }

    public TextRun(int n, char[] chars, Object objectValue, TextDocument textDocument) {
        this.chars = chars;
        this.prefix = objectValue;
        this.textDocument = textDocument;
    }

    public String getText() {
        return text;
    }

    public short[] getAttrs() {
        return attrs;
    }

    public Object copyTo(CellStore cellStore, int n, Sheet sheet, int n2, int n3, short[] shorts) {
        return null;
    }

    public TextAttributes getAttributes() {
        return attributes;
    }

    public int length() {
        return 0;
    }

    public char charAt(int n) {
        return 0;
    }

    public void delete(int n, int n2) {
    }

    public Object copy(SheetModel sheetModel, int n, SheetModel sheetModel2, int n2, int n3, short[] shorts) {
        return null;
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }

    public Object getPrefix() {
        return prefix;
    }
}
