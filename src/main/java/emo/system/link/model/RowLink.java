package emo.system.link.model;

/**
 * A link of a row of objects (shapes) to a source: the objects' indexes, the owner's index and
 * the key of the book.
 */
public class RowLink extends LinkBase {

    private java.util.Vector objectIndexes = new java.util.Vector();
    private int ownerIndex = -1;
    private String bookKey;

    /** The indexes (Integer) of the linked objects. */
    public java.util.Vector getObjectIndexes() {
        return objectIndexes;
    }

    public void setObjectIndexes(java.util.Vector indexes) {
        objectIndexes = indexes == null ? new java.util.Vector() : indexes;
    }

    public int getOwnerIndex() {
        return ownerIndex;
    }

    public void setOwnerIndex(int index) {
        ownerIndex = index;
    }

    /** The key of the linked book: its key if set, otherwise the document name. */
    public String getBookKey() {
        return bookKey != null ? bookKey : getDocumentName();
    }

    public void setBookKey(String key) {
        bookKey = key;
    }
}
