package base.io.save;

/**
 * Data that writes itself to a document's storage when the document is saved.
 */
public interface SavableData {

    /**
     * Writes the data. storage is the target store, owner and key locate the data in it, offset
     * is where writing starts, compress asks for compressed output and flags carries save options.
     */
    void justSave(Object storage, Object owner, Object key, int offset, boolean compress, int flags);
}
