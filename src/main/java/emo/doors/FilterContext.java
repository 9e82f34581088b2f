package emo.doors;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The open documents as the formula and filter code looks them up: by name, in the order they
 * were opened, with the data stores kept for them, the cell that is active for the filter and the
 * filter options set. Names are matched without regard to case.
 */
public class FilterContext {
    private final Map<String, DocumentModel> documents = new LinkedHashMap<>();
    private final Map<Object, DataStore> stores = new HashMap<>();
    private final Map<Integer, int[]> options = new HashMap<>();
    private CellData activeCell;
    private int refreshCount;

    public void putDocument(String name, DocumentModel document) {
        if (document == null) {
            documents.remove(key(name));
        } else {
            documents.put(key(name), document);
        }
    }

    public DocumentModel findDocument(String name) {
        return documents.get(key(name));
    }

    /**
     * Makes a new, empty document of a name in this context, registers it and returns it.
     * {@code kind} 0 is a workbook.
     */
    public DocumentModel newDocument(String name, int kind) {
        DocumentModel document = new DocumentModel(null);
        document.setName(name);
        putDocument(name, document);
        return document;
    }

    public DocumentModel find(String name) {
        return findDocument(name);
    }

    /** The open documents, in the order they were added. */
    public Vector getDocuments() {
        return new Vector(documents.values());
    }

    private static String key(String name) {
        return name == null ? "" : name.toUpperCase();
    }

    public DataStore getStore(Object key) {
        return stores.get(key);
    }

    public void putStore(Object key, DataStore store) {
        stores.put(key, store);
    }

    public CellData getActiveCell() {
        return activeCell;
    }

    public void setActiveCell(CellData cell) {
        this.activeCell = cell;
    }

    /** Sets option {@code option} of group {@code group} to {@code value} for sheet {@code sheet}. */
    public void setOption(int group, int option, int value, int sheet) {
        options.put(sheet, new int[] {group, option, value});
    }

    /** The last option set for a sheet as {group, option, value}, or null. */
    public int[] getOption(int sheet) {
        return options.get(sheet);
    }

    /** Notes that the documents' filters must be read again. */
    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
