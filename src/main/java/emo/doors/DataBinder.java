package emo.doors;

import app.persist.CellStore;
import emo.system.AppContext;
import java.util.HashMap;
import java.util.Map;

/**
 * The data side of a document: its cell stores by key, its attribute library and the main
 * control it belongs to. The document ({@link DocumentModel}, through {@link FrameContext}) is
 * one, so code that asks a clip or a sheet for its binder gets the document.
 */
public class DataBinder extends DocumentEntry {
    private final Map<Integer, CellStore> cellStores = new HashMap<>();
    private AttrLibrary attrLibrary;
    private AppContext control;

    public AttrLibrary getAttrLibrary() {
        return attrLibrary;
    }

    public void setAttrLibrary(AttrLibrary attrLibrary) {
        this.attrLibrary = attrLibrary;
    }

    /** The cell store kept under a key, or null when none is. */
    public CellStore getCellStore(int key) {
        return cellStores.get(key);
    }

    public void putCellStore(int key, CellStore store) {
        cellStores.put(key, store);
    }

    private int id;
    private final Map<Object, Object> objects = new HashMap<>();

    /** The document that holds this data: the binder itself, with its workbook. */
    public DocumentContainer getDocument() {
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The object kept under a type and a key, or null when none is. */
    public Object getObject(int type, Object key) {
        return objects.get(java.util.Arrays.asList(type, key));
    }

    public void putObject(int type, Object key, Object value) {
        objects.put(java.util.Arrays.asList(type, key), value);
    }

    public AppContext getControl() {
        return control;
    }

    public void setControl(AppContext control) {
        this.control = control;
    }
}
