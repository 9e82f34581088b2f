package emo.doors;

import java.util.Vector;

/**
 * The class type of FilterContext.
 */
public class FilterContext {
    private CellData activeCell;
    private Vector documents = new Vector();

    public CellData getActiveCell() {
        return activeCell;
    }

    public void refresh() {
    }

    public void setOption(int n1, int n2, int n3, int n4) {
    }

    public DocumentModel findDocument(String text) {
        return null;
    }

    public DataStore getStore(Object value) {
        return null;
    }

    public Vector getDocuments() {
        return documents;
    }
}
