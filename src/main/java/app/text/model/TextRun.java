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

    /** A run of the text with the attributes, for the document doc. */
    public TextRun(Object attributes, String text, app.editor.model.text.DocumentModel doc) {
        this.prefix = attributes;
        this.text = text;
        this.chars = text == null ? null : text.toCharArray();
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

    /** A copy of the run for another cell store and sheet (same text, prefix and attributes). */
    public Object copyTo(CellStore begin, int fromRow, Sheet sheet, int toRow, int toCol, short[] attrCodes) {
        return copyRun(sheet instanceof SheetModel ? (SheetModel) sheet : this.sheet);
    }

    private TextRun copyRun(SheetModel target) {
        TextRun r = new TextRun();
        r.text = text;
        r.attrs = attrs == null ? null : attrs.clone();
        r.attributes = attributes;
        r.prefix = prefix;
        r.chars = chars == null ? null : chars.clone();
        r.doc = doc;
        r.sheet = target;
        return r;
    }

    private String content() {
        return text != null ? text : chars != null ? new String(chars) : "";
    }

    private void setContent(String s) {
        if (text != null || chars == null) {
            text = s;
        }
        if (chars != null) {
            chars = s.toCharArray();
        }
    }

    public TextAttributes getAttributes() {
        return attributes;
    }

    /** The number of characters of the run. */
    public int length() {
        return content().length();
    }

    public char charAt(int n) {
        return content().charAt(n);
    }

    /** Deletes {@code count} characters from {@code start}. */
    public void delete(int start, int count) {
        String s = content();
        int a = Math.max(0, Math.min(s.length(), start));
        int b = Math.max(a, Math.min(s.length(), start + count));
        setContent(s.substring(0, a) + s.substring(b));
    }

    /** A copy of the run for the target sheet. */
    public Object copy(SheetModel from, int fromRow, SheetModel to, int toRow, int toCol, short[] attrCodes) {
        return copyRun(to != null ? to : sheet);
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }

    public Object getPrefix() {
        return prefix;
    }
}
