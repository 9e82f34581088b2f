package emo.system;

/** What a refresh of a sheet covers: the document and the sheet. */
public class RefreshInfo {

    private final Object document;
    private final Object sheet;

    public RefreshInfo(Object document, Object sheet) {
        this.document = document;
        this.sheet = sheet;
    }

    public Object getDocument() {
        return document;
    }

    public Object getSheet() {
        return sheet;
    }
}
