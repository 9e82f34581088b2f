package app.persist;

/**
 * The header of a cell store: the key of the store that holds the attributes of its cells
 * (table style attributes of a sheet).
 */
public class StoreHeader {
    private int attrStoreId = -1;

    public int getAttrStoreId() {
        return attrStoreId;
    }

    public void setAttrStoreId(int attrStoreId) {
        this.attrStoreId = attrStoreId;
    }
}
