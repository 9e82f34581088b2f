package app.api.element.base;

import app.editor.model.text.DocumentModel;

/**
 * Sheet element.
 */
public class SheetElement {

    private Object context;
    private int sheetIndex;
    private Object owner;
    private float defaultHeight;
    private int length;
    private int count;

    public Object getContext() {
        return context;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public Object getOwner() {
        return owner;
    }

    public float getDefaultHeight() {
        return defaultHeight;
    }

    public int getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    public Segment getSegmentAt(long l, DocumentModel documentModel) {
        return null;
    }
}
