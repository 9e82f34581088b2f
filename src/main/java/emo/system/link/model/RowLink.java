package emo.system.link.model;

/**
 * A link of a row of objects (shapes) to a source: the objects' indexes, the owner's index and
 * the key of the book.
 */
public class RowLink extends LinkBase {

    private int[] objectIndexes = new int[0];
    private int ownerIndex = -1;
    private String bookKey;

    public int[] getObjectIndexes() {
        return objectIndexes.clone();
    }

    public void setObjectIndexes(int[] indexes) {
        objectIndexes = indexes == null ? new int[0] : indexes.clone();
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
