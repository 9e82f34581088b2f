package emo.doors;

import java.util.Vector;

/**
 * The registry of open books: the open documents (see {@link FilterContext}) as book entries,
 * found by name.
 */
public class BookRegistry extends FilterContext {

    /** The open books, in the order they were opened. */
    public Vector getEntries() {
        return getDocuments();
    }

    /** The open book of a name, or null. */
    public BookEntry getEntry(String name) {
        return findDocument(name);
    }

    /** The open book of a name as a handle, or null. */
    public BookHandle findBook(String name) {
        BookEntry entry = getEntry(name);
        return entry == null ? null : new BookHandle(entry.getWorkbook());
    }
}
