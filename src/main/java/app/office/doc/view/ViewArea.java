/*
 * Holds the state of one window on a workbook: the sheet and tab it shows, its zoom, flags and
 * properties, and the selected sheet indexes kept by ClipPasteHelper. Each instance takes a serial
 * id from a static counter when it is built. ownerId is the identity hash of its book, so areas on
 * the same book share it. Most members read or write one field. setTabIndex also moves the
 * helper's sheet index.
 */
package app.office.doc.view;

import core.app.view.area.ClipPasteHelper;
import emo.sheet.SheetTable;
import java.util.Hashtable;

/**
 * One view (window) onto a workbook: the sheet it shows, its tab, zoom, selected sheet indexes and view properties.
 */
public class ViewArea extends ClipPasteHelper {

    private final SheetTable book;
    private int sheetId;
    private int tabIndex;
    private int ownerId;
    private int storeId;
    private int shapeId;
    private int index;
    private int state;
    private int currentId;
    private int viewAreaId;
    /**
     * Starts at 1.0, the value init also restores.
     */
    private double zoom = 1.0;
    private boolean itemVisible = true;
    private boolean itemWrap;
    private boolean enabled = true;
    private boolean locked;
    /**
     * Empty rather than null until setProperties stores whatever array it is given.
     */
    private Object[] properties = new Object[0];
    /**
     * Shared by all instances: the first area gets 1, the next 2, and so on.
     */
    private static int nextId = 1;

    public ViewArea(SheetTable book) {
        this.book = book;
        this.viewAreaId = nextId++;
        this.ownerId = System.identityHashCode(book);
    }

    public SheetTable getBook() {
        return book;
    }

    /** Reads the view area's state stored under the given id (the store id). */
    public void load(int id) {
        // Only records the id, which getStoreId returns and setStoreId overwrites.
        this.storeId = id;
    }

    /** Sets the area to its first sheet, at zoom 1. */
    public void init() {
        this.zoom = 1.0;
        // currentId takes the sheetId held at this moment, so setSheetId must be called first for
        // init to point at that sheet.
        this.currentId = sheetId;
    }

    public int getSheetId() { return sheetId; }
    public void setSheetId(int sheetId) { this.sheetId = sheetId; }
    public int getTabIndex() { return tabIndex; }
    /**
     * Passes the same value to the helper's setSheetIndex, so tab index and sheet index stay
     * equal.
     */
    public void setTabIndex(int tabIndex) { this.tabIndex = tabIndex; setSheetIndex(tabIndex); }
    public int getOwnerId() { return ownerId; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    /**
     * This method and setSheetIndexes both hand the array to applyIndices. getSheetIndexes reads
     * it back through getIndices.
     */
    public void setIndices(int[] indices) { applyIndices(indices); }
    public double getZoom() { return zoom; }
    public void setZoom(double zoom) { this.zoom = zoom; }
    public int getStoreId() { return storeId; }
    public int getShapeId() { return shapeId; }
    public void setShapeId(int shapeId) { this.shapeId = shapeId; }
    public Object[] getProperties() { return properties; }
    public void setProperties(Object[] properties) { this.properties = properties; }
    public void setStoreId(int storeId) { this.storeId = storeId; }
    public void setItemVisible(boolean visible) { this.itemVisible = visible; }
    public void setItemWrap(boolean wrap) { this.itemWrap = wrap; }
    public boolean isItemWrap() { return itemWrap; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isVisible() { return itemVisible; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isLocked() { return locked; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getCurrentId() { return currentId; }
    public void setCurrentId(int currentId) { this.currentId = currentId; }
    /** The selected sheet indexes of the view: the indices a paste or a format applies to. */
    public int[] getSheetIndexes() { return getIndices(); }
    public void setSheetIndexes(int[] sheetIndexes) { applyIndices(sheetIndexes); }
    public int getViewAreaId() { return viewAreaId; }
}
