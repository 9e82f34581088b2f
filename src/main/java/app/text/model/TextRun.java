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
    TextDocument doc;
    SheetModel sheet;

    public TextRun() {
    }

    public TextRun(int n, char[] chars, Object objectValue, TextDocument doc) {
        this.chars = chars;
        this.prefix = objectValue;
        this.doc = doc;
    }

    public TextRun(Object attributes, char[] chars, SheetModel sheet) {
        this.prefix = attributes;
        this.chars = chars;
        this.sheet = sheet;
    }

    public String getText() {
        return text;
    }

    public short[] getAttrs() {
        return attrs;
    }

    public Object copyTo(CellStore begin, int n, Sheet sheet, int n2, int n3, short[] attrCodes) {
        return null;
    }

    public TextAttributes getAttributes() {
        return attributes;
    }

    public void length() {
    }

    public void charAt(int n) {
    }

    public void delete(int n, int n2) {
    }

    public void copy(SheetModel sheetModel, int n, SheetModel sheetModel2, int n2, int n3, short[] shorts) {
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }

    public Object getPrefix() {
        return prefix;
    }
}
