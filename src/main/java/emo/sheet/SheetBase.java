package emo.sheet;

import static emo.system.Values.*;

import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.persist.CellStore;
import app.style.CellStyle;
import emo.doors.CellData;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.system.AppContext;
import java.util.Vector;

/**
 * The base of the workbook SheetTable: the Workbook members that SheetTable keeps under other names,
 * and the workbook values that have no field of their own there.
 */
public abstract class SheetBase extends SpreadBook {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    // What SheetTable declares and the members below build on.
    public abstract DocumentModel getModel();

    public abstract SheetModel getCurrent();

    public abstract SheetModel getItem(int id);

    public abstract SheetModel getItemAt(int index);

    public abstract int getCount();

    public abstract int indexOfItem(SheetModel sheet);

    public abstract SheetModel[] getSelectedCells();

    public abstract int[] getCellIndexArray();

    public abstract int[] getSelectedIndices();

    public abstract void applyFlags(int[] indices);

    private SheetTable table() {
        return (SheetTable) this;
    }

    /** Releases what the base holds; SheetTable calls it last in its own dispose. */
    public void dispose() {
        values.clear();
    }

    // ---- the document and the main control ----

    public DocumentModel getDocument() {
        return getModel();
    }

    public DocumentModel getBinder() {
        return getModel();
    }

    public DocumentModel getOwner() {
        return getModel();
    }

    public DocumentModel getDocumentModel() {
        return getModel();
    }

    public AppContext getAppContext() {
        return getModel() == null ? null : getModel().getAppContext();
    }

    public AppContext getApp() {
        return getAppContext();
    }

    public AppContext getMainControl() {
        return getAppContext();
    }

    public AppContext getApplication() {
        return getAppContext();
    }

    /** The document, which is also the frame context of the workbook. */
    public FrameContext getContext() {
        return getModel();
    }

    public FrameContext getFrame() {
        return getModel();
    }

    // ---- sheets ----

    public SheetModel getActiveSheet() {
        return getCurrent();
    }

    /** The sheet at the given position (what SheetModel.getIndex gives; getSheetById finds by id). */
    public SheetModel getSheet(int index) {
        return getItemAt(index);
    }

    public SheetModel getSheetById(int id) {
        return getItem(id);
    }

    public SheetModel getSheetModel(int id) {
        return getItem(id);
    }

    public SheetModel getSheetAt(int index) {
        return getItemAt(index);
    }

    public SheetModel getSheetByIndex(int index) {
        return getItemAt(index);
    }

    public SheetModel getSheet(String name) {
        for (int i = 0; i < getCount(); i++) {
            SheetModel s = getItemAt(i);
            if (s != null && name != null && name.equalsIgnoreCase(s.getName())) {
                return s;
            }
        }
        return null;
    }

    public SheetModel getSheetByName(String name) {
        return getSheet(name);
    }

    public Vector getSheets() {
        Vector v = new Vector();
        for (int i = 0; i < getCount(); i++) {
            v.add(getItemAt(i));
        }
        return v;
    }

    public Vector getSheetList() {
        return getSheets();
    }

    public int getSheetCount() {
        return getCount();
    }

    public int indexOf(SheetModel sheet) {
        return indexOfItem(sheet);
    }

    public int getSheetIndex(SheetModel sheet) {
        return indexOfItem(sheet);
    }

    public int getActiveSheetIndex() {
        return indexOfItem(getCurrent());
    }

    public SheetModel[] getSelectedSheets() {
        return getSelectedCells();
    }

    public int[] getSelectedSheetIndexes() {
        SheetModel[] s = getSelectedCells();
        int[] r = new int[s == null ? 0 : s.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = indexOfItem(s[i]);
        }
        return r;
    }

    public int[] getSelectedIndexes() {
        return getSelectedSheetIndexes();
    }

    /**
     * Selects the sheets at the given indexes. The selection lives in the active view area; when
     * no view has made one yet, it is made here, on the sheet shown.
     */
    public void setSelectedSheets(int[] indexes) {
        keepActiveSheet();
        applyFlags(indexes);
    }

    /**
     * Makes the active view area when no view has made one yet, on the sheet shown: it holds the
     * active sheet by its id (without one the first sheet is the active one, whatever is inserted
     * before it).
     */
    private void keepActiveSheet() {
        if (table().findViewArea(-1) == null) {
            SheetModel shown = getActiveSheet();
            app.office.doc.view.ViewArea area = table().createViewArea(table().getSheetIndex());
            if (shown != null) {
                area.setSheetId(shown.getSheetId());
            }
        }
    }

    public int[] getSelectedSheetIds() {
        return getCellIndexArray();
    }

    public int[] toSheetIndexes(SheetModel[] sheets) {
        int[] r = new int[sheets == null ? 0 : sheets.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = indexOfItem(sheets[i]);
        }
        return r;
    }

    public int[] getSheetIndexes(SheetModel[] sheets) {
        return toSheetIndexes(sheets);
    }

    public Vector getSelectionRanges() {
        SheetModel s = getCurrent();
        return s == null ? new Vector() : s.getSelectedRanges();
    }

    public Vector getSelectedRanges() {
        return getSelectionRanges();
    }

    public Vector getSelection() {
        return getSelectionRanges();
    }

    public void setSelection(Vector ranges, boolean fire) {
        setSelectedRanges(ranges, fire);
    }

    public void setSelectionRanges(Vector ranges, boolean fire) {
        setSelectedRanges(ranges, fire);
    }

    public void setSelectedRanges(Vector ranges, boolean fire) {
        SheetModel s = getCurrent();
        if (s != null) {
            s.setSelectedRanges(ranges, fire);
        }
    }

    public int getActiveRow() {
        SheetModel s = getCurrent();
        return s == null ? 0 : s.getActiveRow();
    }

    public int getActiveColumn() {
        SheetModel s = getCurrent();
        return s == null ? 0 : s.getActiveColumn();
    }

    // ---- styles ----

    public StyleTable getStyleTable() {
        return table().calcEngine;
    }

    public CellStyle getDefaultStyle() {
        StyleTable t = getStyleTable();
        return t == null ? null : t.getStyle(0);
    }

    // ---- identity and state ----

    public String getFilePath() {
        return getModel() == null ? null : getModel().getFilePath();
    }

    public String getFileName() {
        return getModel() == null ? null : getModel().getFileName();
    }

    public String getBookName() {
        return getModel() == null ? null : getModel().getName();
    }

    public boolean isReadOnly() {
        return getModel() != null && getModel().isReadOnly();
    }

    public CellStore getCellStore() {
        return getModel() == null ? null : getModel().getCellStore();
    }

    public CellData getCellData(int key) {
        return getModel() == null ? null : getModel().getCellData(key);
    }

    public CellData getDataTable(int key) {
        return getCellData(key);
    }

    public void markModified() {
        if (getModel() != null) {
            getModel().setModified(true);
        }
    }

    public void setEventsEnabled(boolean on) {
        values.put("EventsEnabled", on);
    }

    public boolean isEventsEnabled() {
        return !Boolean.FALSE.equals(values.get("EventsEnabled"));
    }

    /** Tells the sheet's listeners of a change of the given kind to the sheet at index. */
    public void fireSheetChanged(int kind, int index) {
        SheetModel s = index >= 0 && index < getCount() ? getItemAt(index) : null;
        if (s != null) {
            s.fireChange((long) kind);
        }
    }

    public void markDirty(emo.sheet.SheetTable sheetTable, long flags) {
        values.put("markDirty", new Object[] {sheetTable, flags});
    }

    public void flush() {
        values.put("flush", new Object[] {});
    }

    public java.util.Vector getPivotSources() {
        return vvec(values, vkey("PivotSources"));
    }

    public void setPivotSources(java.util.Vector pivotSources) {
        values.put(vkey("PivotSources"), pivotSources);
    }

    public int getSelectedIds() {
        return (int) vnum(values, vkey("SelectedIds"));
    }

    /** Window id of the book: its areas (the settings a custom view keeps) and active sheet. */
    public app.sheet.edit.view.ViewInfo getViewInfo(int id) {
        return new app.sheet.edit.view.ViewInfo(this);
    }

    public void refreshFocus() {
        values.put("refreshFocus", new Object[] {});
    }

    public app.model.object.ObjectValue getInputContext() {
        Object v = vget(values, vkey("InputContext"));
        return v instanceof app.model.object.ObjectValue ? (app.model.object.ObjectValue) v : null;
    }

    public void fireEvent(emo.sheet.SheetTable sheetTable, long flags) {
        values.put("fireEvent", new Object[] {sheetTable, flags});
    }

    public void fireChange(int kind, int index) {
        values.put("fireChange", new Object[] {kind, index});
    }

    public void notifyFlags(emo.sheet.SheetTable sheetTable, int kind, long flags) {
        values.put("notifyFlags", new Object[] {sheetTable, kind, flags});
    }

    public void fireEvent(int kind, int value) {
        values.put("fireEvent", new Object[] {kind, value});
    }

    public void markChanged(emo.sheet.SheetTable sheetTable, long flags) {
        values.put("markChanged", new Object[] {sheetTable, flags});
    }

    public void fireStateChanged(emo.sheet.SheetTable sheetTable) {
        values.put("fireStateChanged", new Object[] {sheetTable});
    }

    public void fireChange(emo.sheet.SheetTable sheetTable, long flags) {
        values.put("fireChange", new Object[] {sheetTable, flags});
    }

    /** The shared object holding the window areas a custom view put back, by view id. */
    private final java.util.Map<Integer, Integer> restoredViews = new java.util.HashMap<>();

    /** Keeps the window areas of a custom view's action for its view, for the sheet the view shows next. */
    public void restoreView(app.sheet.edit.view.SheetEditAction sheetEditAction) {
        restoredViews.put(sheetEditAction.getViewId(), sheetEditAction.getIndex());
    }

    /** The shared object of the window areas put back for view viewId (restoreView), or -1. */
    public int getRestoredView(int viewId) {
        return restoredViews.getOrDefault(viewId, -1);
    }

    public void endDrag() {
        values.put("endDrag", new Object[] {});
    }

    public int getLastColumn() {
        return (int) vnum(values, vkey("LastColumn"));
    }

    public int getFirstColumn() {
        return (int) vnum(values, vkey("FirstColumn"));
    }

    public int getLastRow() {
        return (int) vnum(values, vkey("LastRow"));
    }

    public void setLastRow(int row) {
        values.put(vkey("LastRow"), row);
    }

    public void removeHyperlink(app.text.view.DocumentView view) {
        vvec(values, "Hyperlink").remove(view);
    }

    public void applyFormat(app.text.view.DocumentView view, String typeName) {
        values.put("applyFormat", new Object[] {view, typeName});
    }

    public void setCellStyle(app.style.CellStyle cellStyle) {
        values.put(vkey("CellStyle"), cellStyle);
    }

    public emo.doors.DocumentModel getEntries() {
        Object v = vget(values, vkey("Entries"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : null;
    }

    public String getBookId() {
        Object v = vget(values, vkey("BookId"));
        return v == null ? null : String.valueOf(v);
    }

    /** Names the book among the programs sharing it (the shared file); null when not shared. */
    public void setBookId(String id) {
        values.put(vkey("BookId"), id);
    }

    public emo.doors.undo.Change applyFormat(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int flags) {
        values.put("applyFormat", new Object[] {sheetModels, ranges, cellStyle, flags});
        return (emo.doors.undo.Change) vget(values, vkey("applyFormat"));
    }

    /** The extension stored under a name: "LIST" the tables, "IMPORTWEB" the web imports... */
    public Object getExtension(String name) {
        Object v = vget(values, vkey("Extension", name));
        return v != null ? v : getObject(name);
    }

    /** Slot (table, slot) of data table key (the document's data block, where setData puts it). */
    public Object getData(int key, int table, int slot) {
        CellData data = getDataTable(key);
        return data == null ? vget(values, vkey("Data", key, table, slot)) : data.get(table, slot);
    }

    public int indexOf(Object item) {
        if (item instanceof SheetModel) {
            return indexOfItem((SheetModel) item);
        }
        return (int) vnum(values, vkey("indexOf", item));
    }

    public String getBookPath() {
        Object v = vget(values, vkey("BookPath"));
        return v == null ? null : String.valueOf(v);
    }

    public Object getRecordField(int sheetId, int handle, int field) {
        Object[] record = record(sheetId, handle);
        if (record != null) {
            return field >= 0 && field < record.length ? record[field] : null;
        }
        return vget(values, vkey("RecordField", sheetId, handle, field));
    }

    /**
     * The fields of record handle (the handle addRecord gave; handles are unique in the workbook, so
     * the sheet sheetId it was added for, given as an id or an index, does not narrow it), or null.
     */
    private Object[] record(int sheetId, int handle) {
        java.util.Vector<Object> list = vvec(values, "addRecord");
        if (handle < 0 || handle >= list.size()) {
            return null;
        }
        Object[] entry = (Object[]) list.get(handle);
        return entry[1] instanceof Object[] ? (Object[]) entry[1] : null;
    }

    public void setAutoCalc(boolean autoCalc) {
        values.put(vkey("AutoCalc"), autoCalc);
    }

    public void addLink(app.doors.obj.LinkCell linkCell) {
        vvec(values, "Link").add(linkCell);
    }

    /** The active sheet (InputController.refreshStatus reads the context through it). */
    public app.model.sheet.SheetModel getBook() {
        Object v = vget(values, vkey("Book"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getCurrent();
    }

    public void setRecording(boolean recording) {
        values.put(vkey("Recording"), recording);
    }

    /** The book's id: the name of its document unless one was set. */
    public String getId() {
        Object v = vget(values, vkey("Id"));
        return v == null ? (getModel() == null ? null : getModel().getName()) : String.valueOf(v);
    }

    public app.book.ClipState getClipState() {
        Object v = vget(values, vkey("ClipState"));
        if (!(v instanceof app.book.ClipState)) {
            v = new app.book.ClipState();
            values.put(vkey("ClipState"), v);
        }
        return (app.book.ClipState) v;
    }

    public emo.system.AppContext getDocumentKey() {
        return getAppContext();
    }

    public Object getService(String name) {
        Object v = vget(values, vkey("Service", name));
        return v != null ? v : getObject(name);
    }

    public void setSheetProperty(int sheetIndex, int kind, int index, Object value) {
        values.put(vkey("SheetProperty", sheetIndex, kind, index), value);
    }

    /** The attribute set by setSheetAttribute (an array of references, say), or null. */
    public Object getSheetAttribute(int sheetId, int kind, int index) {
        return vget(values, vkey("SheetAttribute", sheetId, kind, index));
    }

    public String getDisplayName() {
        Object v = vget(values, vkey("DisplayName"));
        // Unset, a workbook shows under its own name (the name formula references carry).
        if (v == null && this instanceof app.model.sheet.Workbook) {
            return ((app.model.sheet.Workbook) this).getName();
        }
        return v == null ? null : String.valueOf(v);
    }

    public int getStylePool() {
        return (int) vnum(values, vkey("StylePool"));
    }

    public emo.doors.undo.Change applyFontAttributes(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int kind, int flags) {
        values.put("applyFontAttributes", new Object[] {sheetModels, ranges, cellStyle, kind, flags});
        return (emo.doors.undo.Change) vget(values, vkey("applyFontAttributes"));
    }

    public void setUndoRecording(boolean undoRecording) {
        values.put(vkey("UndoRecording"), undoRecording);
    }

    public String getBookIndex() {
        Object v = vget(values, vkey("BookIndex"));
        return v == null ? null : String.valueOf(v);
    }

    public app.conditional.SheetCache getSheetCache() {
        Object v = vget(values, vkey("SheetCache"));
        if (v == null && this instanceof app.model.sheet.Workbook) {
            values.put(vkey("SheetCache"), v = new app.conditional.SheetCache((app.model.sheet.Workbook) this));
        }
        return v instanceof app.conditional.SheetCache ? (app.conditional.SheetCache) v : null;
    }

    /** The position of the sheet refSheet of a reference entry; the entries hold positions (getRefTarget). */
    public int getRefSheetIndex(int refSheet) {
        Object v = vget(values, vkey("RefSheetIndex", refSheet));
        return v instanceof Number ? ((Number) v).intValue() : refSheet;
    }

    private final RangeHandler rangeHandler = new RangeHandler();

    /** Tells whether rows, columns or blocks can be inserted. */
    public RangeHandler getRangeHandler() {
        return rangeHandler;
    }

    /** The book's named cell styles: name to entry (part mask in the high 32 bits, style index in the low). */
    private final java.util.LinkedHashMap<String, Long> namedStyles = new java.util.LinkedHashMap<>();

    /** Names a style; the style box and the style commands follow the names (event 295). */
    public void putNamedStyle(String name, long entry) {
        namedStyles.put(name, entry);
        if (getAppContext() != null) {
            getAppContext().getEventBus().fire(295, "data", getStyleNames().toArray());
        }
    }

    public int addRefIndex(String bookName, String bookPath, String firstSheet, String lastSheet) {
        java.util.Vector<Object> list = vvec(values, "addRefIndex");
        list.add(new Object[] {bookName, bookPath, firstSheet, lastSheet});
        // the formulas of the entry follow the moves of the sheets of its book (SheetTable.moveSheetsTo)
        DocumentModel target = getAppContext() == null ? null : getAppContext().getDocumentManager().getDocument(bookName);
        if (target != null && target.getWorkbook() != null && getSheetCache() != null) {
            getSheetCache().addDependent(target.getWorkbook(), list.size() - 1);
        }
        return list.size() - 1;
    }

    public app.sheet.layout.InputController getStatusController() {
        Object v = vget(values, vkey("StatusController"));
        return v instanceof app.sheet.layout.InputController ? (app.sheet.layout.InputController) v : null;
    }

    public app.sheet.recalc.RangeTracker getTracker() {
        Object v = vget(values, vkey("Tracker"));
        // none set: the tracker of the book's application context
        return v instanceof app.sheet.recalc.RangeTracker ? (app.sheet.recalc.RangeTracker) v : app.sheet.recalc.RangeTracker.of(this);
    }

    public int getCommentState(app.core.sheet.Sheet sheet, int row, int column, int rowCount, int columnCount) {
        return (int) vnum(values, vkey("CommentState", sheet, row, column, rowCount, columnCount));
    }

    /** The sheet named key (a String), or at index key (a Number). */
    public app.model.sheet.SheetModel getSheet(Object key) {
        if (key instanceof String) {
            return getSheet((String) key);
        }
        if (key instanceof Number) {
            return getSheetAt(((Number) key).intValue());
        }
        Object v = vget(values, vkey("Sheet", key));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    /** The defined names of the workbook (the entries of its name manager, when it has one). */
    public java.util.Vector getNameList() {
        app.overlay.PrintRangeManager names = getProvider("NAME");
        return names != null ? names.getAllNames() : vvec(values, vkey("NameList"));
    }

    public emo.system.AppContext getContainer() {
        return getAppContext();
    }

    public int[] getAttribute(int group, int id, int sub) {
        Object v = vget(values, vkey("Attribute", group, id, sub));
        return v instanceof int[] ? (int[]) v : null;
    }

    private final app.text.model.StyleData styleData = new app.text.model.StyleData();

    /** The style data of the document's text (its attribute pool). */
    public app.text.model.StyleData getStyleData() {
        return styleData;
    }

    public int getDocumentId() {
        return (int) vnum(values, vkey("DocumentId"));
    }

    /**
     * The arrays the workbook stores (a pivot table's data cache, its items and formulas), by id
     * from 1: store and addRow add one, replaceStored and the setStored members change it,
     * getStoredArray, getRow and getHeapSet read it.
     */
    private final java.util.TreeMap<Integer, Object[]> stored = new java.util.TreeMap<>();

    private Object storedSlot(int id, int slot) {
        Object[] r = stored.get(id);
        return r != null && slot >= 0 && slot < r.length ? r[slot] : null;
    }

    private void putStoredSlot(int id, int slot, Object value) {
        Object[] r = stored.get(id);
        if (r == null || slot < 0) {
            return;
        }
        if (slot >= r.length) {
            r = java.util.Arrays.copyOf(r, slot + 1);
            stored.put(id, r);
        }
        r[slot] = value;
    }

    public Object[] getStoredArray(int owner, int handle) {
        Object v = stored.containsKey(handle) ? stored.get(handle) : vget(values, vkey("StoredArray", owner, handle));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setStoredItem(int owner, int handle, int slot, Object value) {
        putStoredSlot(handle, slot, value);
        values.put(vkey("StoredItem", owner, handle, slot), value);
    }

    /** Gives the cells rows startRow..endRow, columns startCol..endCol of the sheets the attributes cellStyle marks as set. */
    public emo.doors.undo.Change applyCellStyle(app.model.sheet.SheetModel[] sheetModels, int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags) {
        Vector ranges = new Vector();
        ranges.add(new emo.doors.CellRange(startRow, startCol, endRow, endCol));
        return app.conditional.CellFormatActions.overlayStyle(sheetModels != null ? sheetModels : getSelectedSheets(), ranges, cellStyle);
    }

    /** The book and sheet positions of the reference entry refIndex, as getLinkTarget gives them. */
    public Object[] getRefTarget(int refIndex) {
        Object v = vget(values, vkey("RefTarget", refIndex));
        return v instanceof Object[] ? (Object[]) v : getLinkTarget(refIndex);
    }

    public void setNotifying(boolean flag) {
        values.put(vkey("Notifying"), flag);
    }

    public void setMessageEnabled(boolean messageEnabled) {
        values.put(vkey("MessageEnabled"), messageEnabled);
    }

    public emo.doors.IdMapper getIdMapper() {
        Object v = vget(values, vkey("IdMapper"));
        return v instanceof emo.doors.IdMapper ? (emo.doors.IdMapper) v : null;
    }

    public boolean isAutoCalc() {
        return vflag(values, vkey("AutoCalc"));
    }

    public app.input.SheetView getRepainter() {
        Object v = vget(values, vkey("Repainter"));
        if (v == null && this instanceof app.model.sheet.Workbook && ((app.model.sheet.Workbook) this).getAppContext() != null) {
            // The view that repaints the workbook: the application's active view when it shows this workbook
            v = ((app.model.sheet.Workbook) this).getAppContext().getActiveView();
            v = v instanceof app.input.SheetView && ((app.input.SheetView) v).getActiveWorkbook() == this ? v : null;
        }
        return v instanceof app.input.SheetView ? (app.input.SheetView) v : null;
    }

    public app.sheet.edit.obj.MarkerObject getObject(int key, int table, int slot) {
        Object v = vget(values, vkey("Object", key, table, slot));
        if (v == null) {
            // none set: the marker in that slot of the data table (table 0, 20: the change log)
            v = getDataTable(key).get(table, slot);
        }
        return v instanceof app.sheet.edit.obj.MarkerObject ? (app.sheet.edit.obj.MarkerObject) v : null;
    }

    public SheetModel getSheet(char index) {
        return getSheet((int) index);
    }

    /** Puts value in slot (table, slot) of data table key (what getData reads). */
    public void setData(int key, int table, int slot, Object value) {
        values.put(vkey("Data", key, table, slot), value);
        CellData data = getDataTable(key);
        if (data != null) {
            data.set(table, slot, value);
        }
    }

    public void update() {
        values.put("update", new Object[] {});
    }

    /** The entry of the named style, or -1 for a name the book has not. */
    public long getNamedStyle(String name) {
        Long entry = namedStyles.get(name);
        return entry == null ? -1 : entry;
    }

    public void removeStored(int owner, int handle) {
        stored.remove(handle);
        values.put("removeStored", new Object[] {owner, handle});
    }

    public int getSheetIndex(Object key) {
        if (key instanceof SheetModel) {
            return indexOfItem((SheetModel) key);
        }
        if (key instanceof String && !values.containsKey(vkey("SheetIndex", key))) {
            // the position of the sheet of that name, -1 for none
            SheetModel s = getSheet((String) key);
            return s == null ? -1 : indexOfItem(s);
        }
        return (int) vnum(values, vkey("SheetIndex", key));
    }

    /** Applies a style to rows startRow to endRow, columns startCol to endCol of the active sheet; returns the change. */
    public emo.doors.undo.Change applyStyleToArea(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags) {
        SheetModel sheet = getActiveSheet();
        return sheet == null ? new emo.doors.undo.ChangeList() : sheet.applyStyle(startRow, startCol, endRow, endCol, cellStyle, flags);
    }

    public boolean isRecording() {
        return vflag(values, vkey("Recording"));
    }

    public int getCapacity() {
        return (int) vnum(values, vkey("Capacity"));
    }

    public app.input.SheetView getBookView() {
        Object v = vget(values, vkey("BookView"));
        // the book's view is the program's (as a sheet's getBookView gives it)
        return v instanceof app.input.SheetView ? (app.input.SheetView) v : getAppContext() == null ? null : getAppContext().getActiveView();
    }

    public Object[] getHeapSet(int owner, int handle) {
        Object v = stored.containsKey(handle) ? stored.get(handle) : vget(values, vkey("HeapSet", owner, handle));
        return v instanceof Object[] ? (Object[]) v : null;
    }

    /** Whether the ranges of the sheets can be edited (kind: the kind of edit): not on a protected sheet. */
    public boolean canEdit(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int kind, int flags) {
        for (int i = 0; sheetModels != null && i < sheetModels.length; i++) {
            if (sheetModels[i] != null && sheetModels[i].isProtected()) {
                return false;
            }
        }
        return true;
    }

    /** Inserts the ranges in each sheet, the cells below moving down when shiftDown, else those right of them right. */
    public emo.doors.undo.Change insertCells(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean band, boolean shiftDown, boolean option) {
        values.put("insertCells", new Object[] {sheetModels, ranges, band, shiftDown, option});
        // as Insert > Rows (band: the band, shiftDown: down): the formulas' references move with the cells
        return ((SheetTable) this).applyToCells(sheetModels, ranges, band, shiftDown, option);
    }

    /** Deletes the ranges sourceList of each sheet, the cells below moving up when shiftUp, else those right of them left. */
    public emo.doors.undo.Change deleteCells(app.model.sheet.SheetModel[] sheetModels, java.util.Vector sourceList, boolean band, boolean shiftUp, int flags) {
        values.put("deleteCells", new Object[] {sheetModels, sourceList, band, shiftUp, flags});
        // as Edit > Delete (band: the band, shiftUp: up): the formulas' references move with the cells
        return ((SheetTable) this).performFormat(sheetModels, sourceList, band, shiftUp, 4);
    }

    public void setEventEnabled(boolean eventEnabled) {
        values.put(vkey("EventEnabled"), eventEnabled);
    }

    public void setRecordField(int sheetId, int handle, int field, Object value) {
        Object[] record = record(sheetId, handle);
        if (record != null && field >= 0 && field < record.length) {
            record[field] = value;
            return;
        }
        values.put(vkey("RecordField", sheetId, handle, field), value);
    }

    public int mapRow(int index) {
        return (int) vnum(values, vkey("mapRow", index));
    }

    /** The attribute store of the sheet at index sheetIndex (its array ranges, kind 213), or null without that sheet. */
    public emo.doors.AttributeStore getAttributeStore(int sheetIndex) {
        SheetModel sheet = sheetIndex >= 0 && sheetIndex < getCount() ? getSheet(sheetIndex) : null;
        return sheet == null ? null : sheet.getAttributeStore();
    }

    /** The entries of kind index in the store of sheet kind. */
    public Object[] getAttributes(int kind, int index) {
        emo.doors.AttributeStore store = getAttributeStore(kind);
        if (store != null) {
            return store.getValues(index);
        }
        Object v = vget(values, vkey("Attributes", kind, index));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public app.model.sheet.Workbook getShareManager() {
        Object v = vget(values, vkey("ShareManager"));
        // An unshared book is its own share manager: isShared() is false until sharing starts.
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v
                : this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null;
    }

    public boolean isUndoRecording() {
        return vflag(values, vkey("UndoRecording"));
    }

    public int store(int owner, Object value) {
        int id = stored.isEmpty() ? 1 : stored.lastKey() + 1;
        stored.put(id, value instanceof Object[] ? (Object[]) value : value == null ? new Object[0] : new Object[] {value});
        return id;
    }

    public void setStoredInt(int owner, int handle, int slot, int value) {
        putStoredSlot(handle, slot, value);
        values.put(vkey("StoredInt", owner, handle, slot), value);
    }

    public void setString(int table, int row, int field, String value) {
        values.put(vkey("String", table, row, field), value);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        values.put(vkey("AutoUpdate"), autoUpdate);
    }

    public boolean isProtected(app.model.sheet.SheetModel sheet, int row, int column, int rowCount, int columnCount) {
        return vflag(values, vkey("Protected", sheet, row, column, rowCount, columnCount));
    }

    public String getNameText(int index) {
        Object v = vget(values, vkey("NameText", index));
        return v != null ? String.valueOf(v) : getNameAt(index);
    }

    /** The defined name at an index of the workbook's name list, or null. */
    public abstract String getNameAt(int index);

    public emo.sheet.LayoutModel getLayoutModel() {
        Object v = vget(values, vkey("LayoutModel"));
        if (!(v instanceof emo.sheet.LayoutModel)) {
            // none set: the book keeps one of its own
            v = new emo.sheet.LayoutModel();
            values.put(vkey("LayoutModel"), v);
        }
        return (emo.sheet.LayoutModel) v;
    }

    public java.util.Vector getNamedStyleNames() {
        return getStyleNames();
    }

    public emo.doors.CellData getSheetData(int sheetIndex) {
        Object v = vget(values, vkey("SheetData", sheetIndex));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setScreenUpdating(boolean screenUpdating) {
        values.put(vkey("ScreenUpdating"), screenUpdating);
    }

    public Object getNamedObject(String name) {
        return vget(values, vkey("NamedObject", name));
    }

    public int getCellKind(app.core.sheet.Sheet sheet, int row, int column, int rowCount, int columnCount) {
        return (int) vnum(values, vkey("CellKind", sheet, row, column, rowCount, columnCount));
    }

    public app.model.sheet.Workbook getHost() {
        Object v = vget(values, vkey("Host"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public int getCurrentCol() {
        return (int) vnum(values, vkey("CurrentCol"));
    }

    public void selectSheets(int[] indexes, long flags) {
        values.put("selectSheets", new Object[] {indexes, flags});
        // the first of the sheets (by position) becomes the one shown
        SheetModel s = indexes == null || indexes.length == 0 ? null : getSheet(indexes[0]);
        AppContext app = getAppContext();
        if (s != null && app != null) {
            app.getSheetSwitcher().switchTo(app.getDocumentManager().getActiveDocument(), s);
        }
    }

    public Object[] getHeapSet(int owner, Integer handle) {
        Object v = handle != null && stored.containsKey(handle) ? stored.get(handle) : vget(values, vkey("HeapSet", owner, handle));
        return v instanceof Object[] ? (Object[]) v : null;
    }

    public Object getObject(String name) {
        return vget(values, vkey("Object", name));
    }

    public app.model.sheet.Workbook getStatusBar() {
        Object v = vget(values, vkey("StatusBar"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : (app.model.sheet.Workbook) (Object) this; // the book shows its own messages
    }

    /** The number the book's callers find the active sheet by (getSheet of it): its index. */
    public int getActiveSheetId() {
        SheetModel sheet = getActiveSheet();
        for (int i = 0; sheet != null && i < getSheetCount(); i++) {
            if (getItemAt(i) == sheet) {
                return i;
            }
        }
        return (int) vnum(values, vkey("ActiveSheetId"));
    }

    /** Takes the revision colours off the sheets. */
    public void clearRevisionMarks() {
        values.remove("RevisionMarks");
        app.sheet.edit.RevisionTracker.clearAllRevisionColors(table());
    }

    /** Accepts the revisions: they are marked handled and accepted, their cells keep the new values. */
    public void acceptRevisions(java.util.Vector relatedList) {
        values.put("acceptRevisions", new Object[] {relatedList});
        for (Object o : relatedList == null ? new java.util.Vector() : relatedList) {
            ((app.model.sheet.CellAttributes) o).setHandled(true);
            ((app.model.sheet.CellAttributes) o).setAccepted(true);
        }
    }

    /** Rejects a cell change: the cell gets its old value back; tells whether it was written. */
    public boolean rejectCellRevision(app.model.sheet.CellAttributes cellAttributes) {
        return app.sheet.edit.RevisionTracker.restoreCellValue(table(), cellAttributes);
    }

    /** Rejects a range move: the cells go back where they were moved from; tells whether they did. */
    public boolean rejectRangeMove(app.model.sheet.CellAttributes cellAttributes) {
        return app.sheet.edit.RevisionTracker.moveRevisionRange(table(), cellAttributes);
    }

    public boolean rejectSheetMove(app.model.sheet.CellAttributes cellAttributes) {
        return vflag(values, vkey("rejectSheetMove", cellAttributes));
    }

    public void setAttribute(int key, int id, int sub, Object value) {
        values.put(vkey("Attribute", key, id, sub), value);
    }

    public String getDocumentName() {
        Object v = vget(values, vkey("DocumentName"));
        if (v == null && getDocument() != null) {
            // the name of the book's document, as getName gives it (DoorCache finds the doors by it)
            return getDocument().getName();
        }
        return v == null ? null : String.valueOf(v);
    }

    public java.util.Vector getGroupSheets() {
        return vvec(values, vkey("GroupSheets"));
    }

    public int[] getExtra(int sheetIndex, int kind, int index) {
        Object v = vget(values, vkey("Extra", sheetIndex, kind, index));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void commitChanges() {
        values.put("commitChanges", new Object[] {});
    }

    /** The indexes of the sheets a command works on: the selected ones. */
    public int[] getSheetIndexes() {
        return getSelectedSheetIndexes();
    }

    /** True when the block (startRow, startCol: first row and column; rowSpan, colSpan: rows and columns) of sheet sheetModel holds a locked cell of a protected sheet. */
    public boolean hasProtectedCells(app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int rowSpan, int colSpan) {
        return sheetModel != null && emo.sheet.layout.DoorLayoutUtil.isRangeLocked(sheetModel, startRow, startCol, startRow + rowSpan - 1, startCol + colSpan - 1);
    }

    public int getStoredItem(int owner, int handle, int slot) {
        Object v = storedSlot(handle, slot);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return (int) vnum(values, vkey("StoredItem", owner, handle, slot));
    }

    public void removeObject(int kind, int index) {
        values.put("removeObject", new Object[] {kind, index});
    }

    public void setVisited(boolean visited) {
        values.put(vkey("Visited"), visited);
    }

    public void setSheetBooleanAttribute(int sheetId, int kind, int index, boolean value) {
        values.put(vkey("SheetBooleanAttribute", sheetId, kind, index), value);
    }

    public void setSheetAttribute(int sheetId, int kind, int index, Object value) {
        values.put(vkey("SheetAttribute", sheetId, kind, index), value);
    }

    public int getStyleContext() {
        return (int) vnum(values, vkey("StyleContext"));
    }

    /** Applies a style (components) to rows startRow to endRow, columns startCol to endCol of the given sheets; returns the change. */
    public emo.doors.undo.Change setRangeStyle(app.model.sheet.SheetModel[] sheetModels, int startRow, int startCol, int endRow, int endCol, Object components, int flags) {
        app.style.CellStyle sides = components instanceof app.style.CellStyle ? (app.style.CellStyle) components : null;
        if (sides != null && (sides.hasTop || sides.hasBottom || sides.hasLeft || sides.hasRight || sides.hasDiagonalDown
                || sides.hasDiagonalUp)) {
            // a border side (the border writer's styles): its line type, width and colour laid over
            // each cell's own style, the other attributes stay (type -1 takes the side's border off)
            Vector ranges = new Vector();
            ranges.add(new emo.doors.CellRange(startRow, startCol, endRow, endCol));
            return app.conditional.CellFormatActions.overlayStyle(sheetModels != null ? sheetModels : getSelectedSheets(), ranges, sides);
        }
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        for (SheetModel sheet : sheetModels == null ? new SheetModel[0] : sheetModels) {
            if (sheet != null && components instanceof app.style.CellStyle) {
                list.add(sheet.applyStyle(startRow, startCol, endRow, endCol, (app.style.CellStyle) components, flags));
            }
        }
        return list;
    }

    /** Applies a style to rowCount rows and colCount columns from (startRow, startCol) of the active sheet; returns the change. */
    public emo.doors.undo.Change applyStyleToBlock(int startRow, int startCol, int rowCount, int colCount, app.style.CellStyle cellStyle) {
        return applyStyleToArea(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1, cellStyle, 0);
    }

    public void removeLink(app.doors.obj.LinkCell linkCell) {
        vvec(values, "Link").remove(linkCell);
    }

    public int copyRefIndex(app.model.sheet.Workbook workbook, int refIndex) {
        java.util.Vector<Object> list = vvec(values, "copyRefIndex");
        list.add(new Object[] {workbook, refIndex});
        return list.size() - 1;
    }

    public app.model.sheet.Formula getNamedFormula(app.model.sheet.SheetModel sheetModel, String name) {
        Object v = vget(values, vkey("NamedFormula", sheetModel, name));
        if (v == null && this instanceof app.model.sheet.Workbook) {
            // the definition in the book's name table: a sheet's own name first, then the book's
            app.overlay.PrintRangeManager names = app.overlay.PrintRangeManager.forContext((app.model.sheet.Workbook) this);
            app.doors.obj.DocObject entry = names == null ? null : names.findName(sheetModel, name);
            v = entry == null ? null : entry.getOwner();
        }
        return v instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) v : null;
    }

    public int getCurrentView() {
        return (int) vnum(values, vkey("CurrentView"));
    }

    public int getCurrentRow() {
        return (int) vnum(values, vkey("CurrentRow"));
    }

    public emo.doors.AttributeTable getAttributeTable() {
        Object v = vget(values, vkey("AttributeTable"));
        if (!(v instanceof emo.doors.AttributeTable)) {
            v = new emo.doors.AttributeTable();
            values.put(vkey("AttributeTable"), v);
        }
        return (emo.doors.AttributeTable) v;
    }

    public int getFormatVersion() {
        return (int) vnum(values, vkey("FormatVersion"));
    }

    public Integer getFormulaContext() {
        return (int) vnum(values, vkey("FormulaContext"));
    }

    public app.model.sheet.SheetModel[] getSheetArray() {
        return (SheetModel[]) getSheets().toArray(new SheetModel[0]);
    }

    public int[] getSelectedSheetPositions() {
        Object v = vget(values, vkey("SelectedSheetPositions"));
        return v instanceof int[] ? (int[]) v : getSelectedSheetIndexes();
    }

    public boolean isNotifying() {
        return vflag(values, vkey("Notifying"));
    }

    public app.model.sheet.LinkHost getLinkHost() {
        Object v = vget(values, vkey("LinkHost"));
        return v instanceof app.model.sheet.LinkHost ? (app.model.sheet.LinkHost) v : null;
    }

    public int getSheetPrintOrder(int sheetIndex) {
        return (int) vnum(values, vkey("SheetPrintOrder", sheetIndex));
    }

    public emo.doors.CellRange getPasteOptions() {
        Object v = vget(values, vkey("PasteOptions"));
        if (!(v instanceof emo.doors.CellRange)) {
            v = new emo.doors.CellRange();
            values.put(vkey("PasteOptions"), v);
        }
        return (emo.doors.CellRange) v;
    }

    public boolean isMessageEnabled() {
        return vflag(values, vkey("MessageEnabled"));
    }

    public int getLayout() {
        return (int) vnum(values, vkey("Layout"));
    }

    public int indexOfSheet(Object sheet) {
        return (int) vnum(values, vkey("indexOfSheet", sheet));
    }

    public java.util.Vector getDoors() {
        return vvec(values, vkey("Doors"));
    }

    public void deleteSheets(int[] sheetIds) {
        values.put("deleteSheets", new Object[] {sheetIds});
        // the sheets of the ids go (as Delete Sheet removes them, without asking)
        if (this instanceof app.model.sheet.Workbook) {
            ((app.model.sheet.Workbook) this).removeByIds(sheetIds);
        }
    }

    public java.util.Vector getRangeSnapshot() {
        return vvec(values, vkey("RangeSnapshot"));
    }

    public emo.doors.undo.Change insertCellRange(app.model.sheet.SheetModel[] sheetModels, java.util.Vector targetList, boolean band, boolean shiftDown, boolean option, int flags) {
        values.put("insertCellRange", new Object[] {sheetModels, targetList, band, shiftDown, option, flags});
        return (emo.doors.undo.Change) vget(values, vkey("insertCellRange"));
    }

    public void putObject(String name, app.shape.ShapeList shapeList) {
        values.put(vkey("Object", name), shapeList);
    }

    public int[] getSheetProperty(int sheetIndex, int kind, int index) {
        Object v = vget(values, vkey("SheetProperty", sheetIndex, kind, index));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public boolean isEventEnabled() {
        return vflag(values, vkey("EventEnabled"));
    }

    /** Hides or shows the rows of the ranges on the sheet; the change shows or hides them back. */
    public emo.doors.undo.Change setRowsHidden(app.model.sheet.SheetModel sheetModel, java.util.Vector ranges, boolean hide) {
        return sheetModel == null ? null : sheetModel.setRowsHidden(ranges, hide, 0);
    }

    /** Hides or shows the columns of the ranges on each sheet; the change puts the old state back. */
    public emo.doors.undo.Change setColumnsHidden(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean hidden, int flags) {
        final java.util.List<Object[]> old = new java.util.ArrayList<>();
        for (app.model.sheet.SheetModel sheet : sheetModels == null ? new app.model.sheet.SheetModel[0] : sheetModels) {
            for (Object o : ranges == null ? new java.util.Vector() : ranges) {
                if (sheet != null && o instanceof emo.doors.CellRange) {
                    emo.doors.CellRange r = (emo.doors.CellRange) o;
                    for (int c = r.getStartColumn(); c <= r.getEndColumn(); c++) {
                        old.add(new Object[] {sheet, c, sheet.isColumnHidden(c)});
                        sheet.setColumnHidden(c, hidden);
                    }
                }
            }
        }
        final boolean hide = hidden;
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                for (Object[] e : old) {
                    ((app.model.sheet.SheetModel) e[0]).setColumnHidden((Integer) e[1], (Boolean) e[2]);
                }
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                for (Object[] e : old) {
                    ((app.model.sheet.SheetModel) e[0]).setColumnHidden((Integer) e[1], hide);
                }
                return true;
            }
        };
    }

    /** The text that tells what a change did ("修订过的单元格 A1 从 ... 修订为 ..."). */
    public String describeRevision(app.model.sheet.CellAttributes cellAttributes) {
        Object v = vget(values, vkey("describeRevision", cellAttributes));
        return v == null ? app.sheet.edit.RevisionTracker.describeRevision(table(), cellAttributes) : String.valueOf(v);
    }

    /** A clip of the cells (from (row, column), sourceWidth rows by sourceHeight columns) of sheet sourceSheet of the book named batch. */
    public emo.system.link.ClipItem copyRange(emo.system.AppContext appContext, String batch, int sourceSheet, int row, int column, int sourceWidth, int sourceHeight) {
        return app.clip.paste.PasteHandler.createRangeClip(appContext, batch, sourceSheet, row, column, sourceWidth, sourceHeight);
    }

    /** The block of cells of sheet sheetIndex of the book named batch that a clip is pasted on. */
    public app.model.sheet.Assistant preparePasteTarget(emo.system.AppContext appContext, String batch, int sheetIndex, int startRow, int startCol, int rows, int cols) {
        return app.clip.paste.PasteHandler.createRangeAssistant(appContext, batch, sheetIndex, startRow, startCol, rows, cols);
    }

    /** Colours the row and column headers of the changes the highlight options show. */
    public void applyHighlight() {
        values.put("applyHighlight", new Object[] {});
        app.sheet.edit.RevisionTracker.refreshRevisionColors(table());
    }

    public void fireChanged() {
        values.put("fireChanged", new Object[] {});
    }

    public app.model.sheet.SheetModel findSheet(String name) {
        Object v = vget(values, vkey("findSheet", name));
        // none set: the sheet of that name
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getSheet(name);
    }

    public int addRecord(int sheetId, Object[] fields) {
        java.util.Vector<Object> list = vvec(values, "addRecord");
        list.add(new Object[] {sheetId, fields});
        return list.size() - 1;
    }

    public app.model.sheet.SheetModel getFormulaEnvironment() {
        Object v = vget(values, vkey("FormulaEnvironment"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int sheetIndexOf(app.model.sheet.SheetModel sheetModel) {
        return (int) vnum(values, vkey("sheetIndexOf", sheetModel));
    }

    /** Part key of the book: its data table of that key unless one was set. */
    public emo.doors.CellData getPart(int key) {
        Object v = vget(values, vkey("Part", key));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : getCellData(key);
    }

    public Object getEntry(int key, int table, int slot) {
        CellData part = getDataTable(key);
        return part == null ? null : part.get(table, slot);
    }

    public app.model.sheet.Workbook getShareInfo() {
        Object v = vget(values, vkey("ShareInfo"));
        // Like the share manager, an unshared book answers for its own share state.
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v
                : this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null;
    }

    public app.model.sheet.SheetModel getSheetModel() {
        Object v = vget(values, vkey("SheetModel"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public Object[] getExtraItem(int sheetIndex, int id) {
        Object v = vget(values, vkey("ExtraItem", sheetIndex, id));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public java.util.Vector getPrimaryRefs() {
        return vvec(values, vkey("PrimaryRefs"));
    }

    public java.util.Vector getSecondaryRefs() {
        return vvec(values, vkey("SecondaryRefs"));
    }

    /** The sheet of the id (RangeOps.cellsFromIds resolves sheet ids through it). */
    public app.model.sheet.SheetModel findSheet(int id) {
        return getSheetById(id);
    }

    public int getRangeKind(app.model.sheet.SheetModel sheetModel, int row, int column, int rowCount, int columnCount) {
        return (int) vnum(values, vkey("RangeKind", sheetModel, row, column, rowCount, columnCount));
    }

    public void applyQuickStyle(app.style.CellStyle cellStyle) {
        values.put("applyQuickStyle", new Object[] {cellStyle});
    }

    public void replaceStored(int owner, int handle, Object value) {
        if (handle > 0) {
            stored.put(handle, value instanceof Object[] ? (Object[]) value : value == null ? new Object[0] : new Object[] {value});
        }
        values.put("replaceStored", new Object[] {owner, handle, value});
    }

    public Object[] getRow(int table, int row) {
        Object v = stored.containsKey(row) ? stored.get(row) : vget(values, vkey("Row", table, row));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public int getEntryValue(int owner, int handle, int field) {
        return (int) vnum(values, vkey("EntryValue", owner, handle, field));
    }

    public boolean isAutoUpdate() {
        return vflag(values, vkey("AutoUpdate"));
    }

    public void fireSheetChanged(app.model.sheet.SheetModel sheetModel) {
        values.put("fireSheetChanged", new Object[] {sheetModel});
    }

    public app.style.CellStyle getDisplayStyle() {
        Object v = vget(values, vkey("DisplayStyle"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public void setSheetIntAttribute(int sheetId, int kind, int index, int value) {
        values.put(vkey("SheetIntAttribute", sheetId, kind, index), value);
    }

    public int[] getSheetIndices(app.model.sheet.SheetModel[] sheetModels) {
        Object v = vget(values, vkey("SheetIndices", sheetModels));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setRedrawEnabled(boolean redrawEnabled) {
        values.put(vkey("RedrawEnabled"), redrawEnabled);
    }

    public app.style.CellStyle getUserDefaultStyle() {
        Object v = vget(values, vkey("UserDefaultStyle"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public app.style.CellStyle getActiveCellStyle() {
        Object v = vget(values, vkey("ActiveCellStyle"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    /** The linked pictures of the workbook (addLink and removeLink keep it). */
    public java.util.Vector getLinkList() {
        return vvec(values, "Link");
    }

    /**
     * The book and sheet positions {first, last} of the reference entry refIndex (addRefIndex); the book
     * is this one when the entry names it, else null.
     */
    public Object[] getLinkTarget(int refIndex) {
        Object v = vget(values, vkey("LinkTarget", refIndex));
        java.util.Vector<Object> added = vvec(values, "addRefIndex");
        if (!(v instanceof Object[]) && refIndex >= 0 && refIndex < added.size()) {
            Object[] e = (Object[]) added.get(refIndex);
            boolean self = java.util.Objects.equals(e[0], getBookName()) && (e[1] == null || e[1].equals(getBookPath()));
            return self ? new Object[] {this, new int[] {getSheetIndex((String) e[2]), getSheetIndex((String) e[3])}}
                    : new Object[] {null, null};
        }
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    /** The reference entries addRefIndex made: book name, book path, first sheet, last sheet. */
    public java.util.Vector<Object> getRefEntries() {
        return vvec(values, "addRefIndex");
    }

    public String[] getRefParts(int refIndex) {
        Object v = vget(values, vkey("RefParts", refIndex));
        java.util.Vector<Object> added = vvec(values, "addRefIndex");
        if (!(v instanceof String[]) && refIndex >= 0 && refIndex < added.size()) {
            // the entry addRefIndex made: book name, book path, first sheet, last sheet
            Object[] e = (Object[]) added.get(refIndex);
            return new String[] {(String) e[0], (String) e[1], (String) e[2], (String) e[3]};
        }
        return v instanceof String[] ? (String[]) v : new String[0];
    }

    /** The position of the sheet named sheetName, or -1 when the book has none of that name. */
    public int indexOfSheetName(String sheetName) {
        SheetModel sheet = sheetName == null ? null : getSheetByName(sheetName);
        return sheet == null ? -1 : indexOf(sheet);
    }

    /** The text editor of the active view of the program the workbook is open in, or null. */
    public app.input.TextEditorHandle getTextEditor() {
        emo.system.AppContext app = getModel() == null ? null : getModel().getAppContext();
        app.input.SheetView view = app == null ? null : app.getActiveView();
        return view == null ? null : new app.input.TextEditorHandle(view);
    }

    /** The entries of the kind: for 18, the named styles as name and stored entry pairs. */
    public Object[] getEntries(int index, int kind) {
        java.util.List<Object> entries = new java.util.ArrayList<>();
        if (kind == 18) {
            namedStyles.forEach((name, entry) -> {
                entries.add(name);
                entries.add(entry);
            });
        }
        return entries.toArray();
    }

    public int getSharedTable() {
        return (int) vnum(values, vkey("SharedTable"));
    }

    public void setNormalStyle(app.style.CellStyle normalStyle) {
        values.put(vkey("NormalStyle"), normalStyle);
    }

    public boolean isScreenUpdating() {
        return vflag(values, vkey("ScreenUpdating"));
    }

    /** Repaints the view that shows the book. */
    public void refreshScreen() {
        app.input.SheetView view = getAppContext() == null ? null : getAppContext().getActiveView();
        if (view != null && view.getWorkbook() == this) {
            view.repaint();
        }
    }

    public app.doors.obj.DocObject getSourceInfo() {
        Object v = vget(values, vkey("SourceInfo"));
        return v instanceof app.doors.obj.DocObject ? (app.doors.obj.DocObject) v : null;
    }

    /** The formula bar of the main control the book is shown in. */
    public app.formula.ui.FormulaBar getInputBar() {
        emo.system.AppContext context = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getAppContext() : null;
        return context == null ? null : context.getFormulaBar();
    }

    public int getCursorRow() {
        return (int) vnum(values, vkey("CursorRow"));
    }

    public int getCursorColumn() {
        return (int) vnum(values, vkey("CursorColumn"));
    }

    public boolean isStructureLocked() {
        return vflag(values, vkey("StructureLocked"));
    }

    public app.model.sheet.SheetModel getEntry(int index) {
        Object v = vget(values, vkey("Entry", index));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public emo.doors.DoorHelper getDoorContext() {
        Object v = vget(values, vkey("DoorContext"));
        return v instanceof emo.doors.DoorHelper ? (emo.doors.DoorHelper) v : null;
    }

    public emo.doors.AttrLibrary getAttrLibrary() {
        Object v = vget(values, vkey("AttrLibrary"));
        return v instanceof emo.doors.AttrLibrary ? (emo.doors.AttrLibrary) v : null;
    }

    /** Deletes the ranges srcRanges of the active sheet, the cells below moving up when shiftUp, else left. */
    public emo.doors.undo.Change removeCells(boolean band, boolean shiftUp, java.util.Vector srcRanges) {
        return deleteCells(new app.model.sheet.SheetModel[] {getActiveSheet()}, srcRanges, band, shiftUp, 4);
    }

    public void writeValue(int index, int value, boolean flag) {
        values.put("writeValue", new Object[] {index, value, flag});
    }

    public void setEventFlag(boolean eventFlag) {
        values.put(vkey("EventFlag"), eventFlag);
    }

    public int getEventSource() {
        return (int) vnum(values, vkey("EventSource"));
    }

    public app.grid.model.LinkProvider getLinkProvider() {
        Object v = vget(values, vkey("LinkProvider"));
        return v instanceof app.grid.model.LinkProvider ? (app.grid.model.LinkProvider) v : null;
    }

    public void setRepaintEnabled(boolean repaintEnabled) {
        values.put(vkey("RepaintEnabled"), repaintEnabled);
    }

    private app.model.sheet.BookConfig config;

    public app.model.sheet.BookConfig getConfig() {
        if (config == null) {
            config = new app.model.sheet.BookConfig(this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null);
        }
        return config;
    }

    public app.sheet.select.CellDragController getSelectionGuard() {
        Object v = vget(values, vkey("SelectionGuard"));
        if (v == null && getAppContext() != null && getAppContext().getActiveView() != null
                && getAppContext().getActiveView().getWorkbook() == this) {
            // none set: the selection handling of the view that shows this book
            v = getAppContext().getActiveView().getDragController();
        }
        return v instanceof app.sheet.select.CellDragController ? (app.sheet.select.CellDragController) v : null;
    }

    public int getViewContext() {
        return (int) vnum(values, vkey("ViewContext"));
    }

    public void selectSheetById(int id) {
        values.put("selectSheetById", new Object[] {id});
        // the sheet becomes the one shown
        SheetModel s = getSheetById(id);
        AppContext app = getAppContext();
        if (s != null && app != null) {
            app.getSheetSwitcher().switchTo(app.getDocumentManager().getActiveDocument(), s);
        }
    }

    public int getIndex() {
        return (int) vnum(values, vkey("Index"));
    }

    public app.book.data.ClipItemHolder getChartSheetHolder(int id) {
        Object v = vget(values, vkey("ChartSheetHolder", id));
        return v instanceof app.book.data.ClipItemHolder ? (app.book.data.ClipItemHolder) v : null;
    }

    public void registerChartSheet(int sheetId, app.layout.ChartHolder holder) {
        values.put(vkey("ChartSheetHolder", sheetId), holder);
        SheetModel sheet = getSheetById(sheetId);
        if (sheet != null) {
            sheet.setChartSheet(true);
        }
    }

    public Object getAttribute(String key) {
        Object v = vget(values, vkey("Attribute", key));
        return v != null ? v : getObject(key);
    }

    public app.input.SheetView getCellLock() {
        Object v = vget(values, vkey("CellLock"));
        return v instanceof app.input.SheetView ? (app.input.SheetView) v : getMainView();
    }

    /** The names of the hidden sheets, in order. */
    public String[] getHiddenSheets() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        java.util.Vector<?> sheets = ((app.model.sheet.Workbook) this).getSheets();
        for (int i = 0; sheets != null && i < sheets.size(); i++) {
            app.model.sheet.SheetModel s = (app.model.sheet.SheetModel) sheets.get(i);
            if (s != null && s.isHidden()) {
                names.add(s.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    public boolean hasExternalRefs() {
        return vflag(values, vkey("ExternalRefs"));
    }

    public int getUpdateFlags() {
        return (int) vnum(values, vkey("UpdateFlags"));
    }

    public void notifyChange(app.model.sheet.Workbook workbook, long flags) {
        values.put("notifyChange", new Object[] {workbook, flags});
    }

    public int[] encodeSheets(app.model.sheet.SheetModel[] sheetModels) {
        Object v = vget(values, vkey("encodeSheets", sheetModels));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public long getPropertyId(String name) {
        return (long) vnum(values, vkey("PropertyId", name));
    }

    public emo.doors.DataTable getPropertyTable(int key) {
        Object v = vget(values, vkey("PropertyTable", key));
        return v instanceof emo.doors.DataTable ? (emo.doors.DataTable) v : null;
    }

    public int getHeapSetItem(int owner, int handle, int slot) {
        Object v = storedSlot(handle, slot);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return (int) vnum(values, vkey("HeapSetItem", owner, handle, slot));
    }

    public void updateSheets(int[] indexes, long flags) {
        values.put("updateSheets", new Object[] {indexes, flags});
    }

    /** The object kept under name by putObject (the table list under "LIST"). */
    public Object getList(String name) {
        return getObject(name);
    }

    public void markRanges(java.util.Vector ranges, boolean flag) {
        values.put("markRanges", new Object[] {ranges, flag});
    }

    /** The id of the sheet at index sheetIndex, or -1. */
    public int getSheetIdAt(int sheetIndex) {
        SheetModel sheet = getItemAt(sheetIndex);
        return sheet == null ? -1 : sheet.getId();
    }

    private final app.model.sheet.Calculation calculation = new app.model.sheet.Calculation();

    public app.model.sheet.Calculation getCalculation() {
        return calculation;
    }

    public int getCurrentViewId() {
        return (int) vnum(values, vkey("CurrentViewId"));
    }

    public int getSheetIndex(int sheetId) {
        return (int) vnum(values, vkey("SheetIndex", sheetId));
    }

    public void selectSheets(int[] indexes) {
        values.put("selectSheets", new Object[] {indexes});
    }

    public int resolveObjectId(int sheetIndex, int id) {
        return (int) vnum(values, vkey("resolveObjectId", sheetIndex, id));
    }

    /** The later changes of the same cells, which rejecting cellAttributes takes down too. */
    public java.util.Vector getRelatedRevisions(app.model.sheet.CellAttributes cellAttributes) {
        return app.sheet.edit.RevisionTracker.collectRelatedRevisions(table(), cellAttributes);
    }

    /** Whether a change passes the review's filters: sheet sheetIndex, rejected ones (rejected), author (author), ranges cellRanges. */
    public boolean isRevisionInScope(app.model.sheet.CellAttributes cellAttributes, int sheetIndex, int rejected, int author, emo.doors.CellRange[] cellRanges) {
        return app.sheet.edit.RevisionTracker.matchesRevisionAt(table(), cellAttributes, sheetIndex, rejected, author, cellRanges);
    }

    /** The logged changes of a moved block go with it (to sheet sheetIndex): from startRow, startCol (rowCount rows, colCount columns) to toRow, toCol. */
    public void moveReferences(int sheetIndex, int fromSheet, int startRow, int startCol, int rowCount, int colCount, int toRow, int toCol) {
        app.sheet.edit.RevisionTracker.shiftRangeRevisions(table(), sheetIndex, fromSheet, startRow, startCol, rowCount, colCount, toRow, toCol);
    }

    /** The same on one sheet: from startRow, startCol (rowCount rows, colCount columns) to toRow, toCol. */
    public void moveReferencesInSheet(int startRow, int startCol, int rowCount, int colCount, int toRow, int toCol) {
        app.sheet.edit.RevisionTracker.shiftCellRevisions(table(), startRow, startCol, rowCount, colCount, toRow, toCol);
    }

    /** Marks the change shown by the review (its rows' and columns' headers). */
    public void markRevision(app.model.sheet.CellAttributes cellAttributes) {
        app.sheet.edit.RevisionTracker.paintRevisionBorders(table(), cellAttributes);
    }

    /** Empties the change log (data table 0, key 20). */
    public void clearRevisionLog() {
        values.remove("RevisionLog");
        app.sheet.edit.RevisionTracker.resetRevisions(table());
    }

    public CellData getBookInfo(int key) {
        return getDataTable(key);
    }

    /** Whether a sheet named 日志 (the change list) is in the book. */
    public boolean hasLogSheet() {
        return table().findSheet("\u65e5\u5fd7") != null || vflag(values, vkey("LogSheet"));
    }

    /** Lists the changes on a new sheet (RevisionTracker.showRevisionList). */
    public void listRevisions() {
        values.put("listRevisions", new Object[] {});
        app.sheet.edit.RevisionTracker.showRevisionList(table());
    }

    /** Whether the change log holds an entry. */
    public boolean hasRevisions() {
        return getDataTable(0).get(20, 1) != null;
    }

    /** Ends an update of the highlight options: the row and column headers show the changes they give. */
    public void finishRevisionUpdate() {
        app.sheet.edit.RevisionTracker.refreshRevisionColors(table());
    }

    public void putProvider(String name, app.overlay.PrintRangeManager printRangeManager) {
        values.put(vkey("Provider", name), printRangeManager);
    }

    public Object[] loadObjects(int key, int table) {
        values.put("loadObjects", new Object[] {key, table});
        return (Object[]) vget(values, vkey("loadObjects"));
    }

    public app.overlay.PrintRangeManager getProvider(String sourceObjectType) {
        Object v = vget(values, vkey("Provider", sourceObjectType));
        return v instanceof app.overlay.PrintRangeManager ? (app.overlay.PrintRangeManager) v : null;
    }

    public void storeObjects(int key, int table, Object[] items) {
        values.put("storeObjects", new Object[] {key, table, items});
    }

    public void setRecordField(int sheetId, int handle, int field, int value) {
        setRecordField(sheetId, handle, field, (Object) Integer.valueOf(value));
    }

    public void removeRecord(int sheetId, int handle) {
        values.put("removeRecord", new Object[] {sheetId, handle});
    }

    /** The name the door records of this workbook are kept under: the workbook's name. */
    public String getDoorModel() {
        return this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getName() : null;
    }

    /** Replaces record recordIndex of the sheet with id sheetId (its attribute store, kind 210) by the values recordValues. */
    public void setAttributeValues(int sheetId, int recordIndex, Object[] recordValues) {
        emo.doors.AttributeStore store = getSheetById(sheetId).getAttributeStore();
        Object[] records = store.getValues(210);
        records[recordIndex] = recordValues;
        store.setValues(210, records);
    }

    /** Adds the values recordValues as a record of the sheet with id sheetId (its attribute store, kind 210); gives its number. */
    public int addAttributeValues(int sheetId, Object[] recordValues) {
        emo.doors.AttributeStore store = getSheetById(sheetId).getAttributeStore();
        Object[] records = java.util.Arrays.copyOf(store.getValues(210), store.getCount(210) + 1);
        records[records.length - 1] = recordValues;
        store.setValues(210, records);
        return records.length - 1;
    }

    /** The sheet indexes a share message of this workbook is about: the selected sheets. */
    public int[] getShareSession() {
        return getSelectedSheetIndexes();
    }

    /** The ranges a share message of this workbook is about: the selected ranges of the active sheet. */
    public Vector getShareUser() {
        SheetModel sheet = getActiveSheet();
        Object v = sheet == null ? null : sheet.getSelectedRanges();
        return v instanceof Vector ? (Vector) v : new Vector();
    }

    public emo.doors.CellData getObjectTable(int key) {
        Object v = vget(values, vkey("ObjectTable", key));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setObject(int key, int table, int slot, Object value) {
        values.put(vkey("Object", key, table, slot), value);
    }

    public void setRecordValue(int sheetId, int handle, int field, int value) {
        values.put(vkey("RecordValue", sheetId, handle, field), value);
    }

    public void setRecordValue(int sheetId, int handle, int field, byte value) {
        values.put(vkey("RecordValue", sheetId, handle, field), value);
    }

    public boolean isRangeBlocked(app.model.sheet.SheetModel sheetModel, int row, int column, int rowCount, int columnCount) {
        return vflag(values, vkey("RangeBlocked", sheetModel, row, column, rowCount, columnCount));
    }

    public java.util.Vector getSharedFormulas() {
        return vvec(values, vkey("SharedFormulas"));
    }

    public int getArrayFormulaCount() {
        return (int) vnum(values, vkey("ArrayFormulaCount"));
    }

    public String getPathName() {
        Object v = vget(values, vkey("PathName"));
        return v == null ? null : String.valueOf(v);
    }

    public boolean needsSheetSync() {
        return vflag(values, vkey("needsSheetSync"));
    }

    public java.util.Vector getSlaveSheets() {
        return vvec(values, vkey("SlaveSheets"));
    }

    public app.errors.ErrorHandler getExtensionHandler() {
        Object v = vget(values, vkey("ExtensionHandler"));
        return v instanceof app.errors.ErrorHandler ? (app.errors.ErrorHandler) v : null;
    }

    public boolean needsAutoFit(Object source) {
        return vflag(values, vkey("needsAutoFit", source));
    }

    public void setAlignment(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, char alignType, boolean vertical, int flags) {
        values.put(vkey("Alignment", sheetModels, ranges, alignType, flags), vertical);
    }

    public void setWrap(java.util.Vector ranges, char wrapType, boolean wrap) {
        values.put(vkey("Wrap", ranges, wrapType), wrap);
    }

    public void clearFlag(java.util.Vector ranges, boolean flag) {
        values.put("clearFlag", new Object[] {ranges, flag});
    }

    public void setLocked(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, Boolean locked, int flags) {
        values.put(vkey("Locked", sheetModels, ranges, flags), locked);
    }

    public void setHidden(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, Boolean hidden, int flags) {
        values.put(vkey("Hidden", sheetModels, ranges, flags), hidden);
    }

    public void clearBorders(java.util.Vector ranges, int flags) {
        values.put("clearBorders", new Object[] {ranges, flags});
    }

    public void applyCellStyle(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int kind, int flags) {
        app.conditional.CellFormatActions.overlayStyle(sheetModels != null ? sheetModels : getSelectedSheets(), ranges, cellStyle);
    }

    public void applyNumberFormat(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int index, boolean refresh, int flags) {
        values.put("applyNumberFormat", new Object[] {sheetModels, ranges, cellStyle, index, refresh, flags});
    }

    public void applyColors(app.model.sheet.SheetModel[] sheetModels, int left, int top, int right, int bottom, app.style.CellStyle cellStyle, int flags) {
        values.put("applyColors", new Object[] {sheetModels, left, top, right, bottom, cellStyle, flags});
    }

    public void setValidation(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean cut, boolean pasted, boolean available, int flags) {
        values.put(vkey("Validation"), available);
    }

    public void setProtection(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean hidden, boolean locked, int flags) {
        values.put(vkey("Protection"), locked);
    }

    public void moveSheet(int index, int target, byte type) {
        values.put("moveSheet", new Object[] {index, target, type});
    }

    public int getChangeState() {
        return (int) vnum(values, vkey("ChangeState"));
    }

    public void setLinkFormat(int index, char code, int[] sheets) {
        values.put(vkey("LinkFormat", index, code), sheets);
    }

    public void clearSheets(int[] sheets) {
        values.put("clearSheets", new Object[] {sheets});
    }

    public boolean isBatchMode() {
        return vflag(values, vkey("BatchMode"));
    }

    /** Replaces the entries of the kind in the store of sheet sheetIndex (DoorCache.saveDoorMap). */
    public void setAttributes(int sheetIndex, int kind, emo.doors.CellRange[] cellRanges, int flags) {
        emo.doors.AttributeStore store = getAttributeStore(sheetIndex);
        if (store != null) {
            store.setValues(kind, cellRanges);
            return;
        }
        values.put(vkey("Attributes", sheetIndex, kind), cellRanges);
    }

    public String columnName(int column) {
        Object v = vget(values, vkey("columnName", column));
        return v == null ? null : String.valueOf(v);
    }

    /** A new sheet after the others. */
    public app.model.sheet.SheetModel newSheet() {
        Object v = vget(values, vkey("newSheet"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : table().addSheetAt(-1);
    }

    public void resetState() {
        values.remove("State");
    }

    public app.persist.BookFile.IO getIO() {
        return new app.persist.BookFile.IO();
    }

    public void removeExtraItem(int sheetIndex, int id) {
        values.put("removeExtraItem", new Object[] {sheetIndex, id});
    }

    public void setExtra(int sheetIndex, int kind, int index, Object value, int flags) {
        values.put(vkey("Extra", sheetIndex, kind, index), value);
    }

    public int addExtraItem(int sheetIndex, Object[] items) {
        java.util.Vector<Object> list = vvec(values, "addExtraItem");
        list.add(new Object[] {sheetIndex, items});
        return list.size() - 1;
    }

    public java.util.Vector getTypedViews() {
        return vvec(values, vkey("TypedViews"));
    }

    /** The book's sheets, whose formula regions an inserted or deleted row or column moves (FillPlanner). */
    public java.util.Vector getViews() {
        return getSheets();
    }

    /** The main sheet view of the book's program window, or null when none is shown. */
    public app.input.SheetView getMainView() {
        AppContext context = getAppContext();
        return context == null ? null : context.getMainView();
    }

    public int getDisplayMode() {
        return (int) vnum(values, vkey("DisplayMode"));
    }

    public app.style.CellStyle getCurrentStyle() {
        Object v = vget(values, vkey("CurrentStyle"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public boolean isTextFormat(app.model.sheet.SheetModel sheetModel, int column, int row) {
        return vflag(values, vkey("TextFormat", sheetModel, column, row));
    }

    /** The names of the book's named styles, in the order they were named. */
    public java.util.Vector getStyleNames() {
        return new java.util.Vector<>(namedStyles.keySet());
    }

    public emo.doors.undo.Change applyDefaultStyle(app.style.CellStyle cellStyle, int flags) {
        values.put("applyDefaultStyle", new Object[] {cellStyle, flags});
        return (emo.doors.undo.Change) vget(values, vkey("applyDefaultStyle"));
    }

    public emo.doors.undo.Change applyToSelection(app.style.CellStyle cellStyle, int flags) {
        values.put("applyToSelection", new Object[] {cellStyle, flags});
        return (emo.doors.undo.Change) vget(values, vkey("applyToSelection"));
    }

    public void applyToRange(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags) {
        values.put("applyToRange", new Object[] {startRow, startCol, endRow, endCol, cellStyle, flags});
    }

    /** Whether edits are held back (shared editing suspended); set by SheetTable.setSuspended. */
    protected boolean suspended;

    /** Whether formulas are recalculated in natural order when the book opens. */
    private boolean naturalMode;

    public boolean isNaturalMode() {
        return naturalMode;
    }

    public void setNaturalMode(boolean naturalMode) {
        this.naturalMode = naturalMode;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public java.util.Vector getSheetModels() {
        return vvec(values, vkey("SheetModels"));
    }

    /** The book's sheets, each holding its pivot tables (ChartDataSet.findViews looks through them). */
    public java.util.Vector getPivotContainers() {
        Vector v = new Vector();
        for (int i = 0; i < getCount(); i++) {
            if (getItemAt(i) instanceof PivotContainer) {
                v.add(getItemAt(i));
            }
        }
        return v;
    }

    /** The full path of the book's file, or its name while it has none. */
    public String getPath() {
        DocumentModel doc = getDocument();
        return doc == null || doc.getFullName() == null ? "" : doc.getFullName();
    }

    public emo.doors.CellData getStorage(int key) {
        Object v = vget(values, vkey("Storage", key));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setBoolean(int table, int row, int field, boolean value) {
        values.put(vkey("Boolean", table, row, field), value);
    }

    public int addRow(int table, Object[] fields) {
        return store(table, fields);
    }

    public void removeRow(int table, Integer row) {
        values.put("removeRow", new Object[] {table, row});
    }

    public void removeRow(int table, int row) {
        values.put("removeRow", new Object[] {table, row});
    }

    /** A record of the stored arrays (a pivot cache's consolidation record), as getHeapSet reads it. */
    public Object[] getEntry(int owner, int handle) {
        return getHeapSet(owner, handle);
    }

    public int addEntry(int owner, Object[] items) {
        return store(owner, items);
    }

    public void setEntry(int owner, int handle, Object[] items) {
        replaceStored(owner, handle, items);
    }

    public void removeEntry(int owner, int handle) {
        removeStored(owner, handle);
    }

    /** A new sheet before the active one, shown. */
    public app.model.sheet.SheetModel addSheet() {
        getBookView().insertSheet(getActiveSheet());
        return getActiveSheet();
    }

    public int getState() {
        return (int) vnum(values, vkey("State"));
    }

    public void removeObject(int kind, Integer index) {
        values.put("removeObject", new Object[] {kind, index});
    }

    /** The book's default row height: the one set, else the active sheet's. */
    public int getDefaultRowHeight() {
        Object v = vget(values, vkey("DefaultRowHeight"));
        if (v instanceof Number || !(this instanceof app.model.sheet.Workbook)) {
            return (int) vnum(values, vkey("DefaultRowHeight"));
        }
        app.model.sheet.SheetModel sheet = ((app.model.sheet.Workbook) this).getActiveSheet();
        return sheet == null ? 0 : sheet.getDefaultRowHeight();
    }

    public int getDisplayOptions() {
        return (int) vnum(values, vkey("DisplayOptions"));
    }

    public app.model.sheet.SheetModel getSheetOfType(byte type, int index) {
        Object v = vget(values, vkey("SheetOfType", type, index));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public boolean isVisited() {
        return vflag(values, vkey("Visited"));
    }

    public boolean isLoaded() {
        return vflag(values, vkey("Loaded"));
    }

    public java.util.Vector getAdditionalSheets() {
        return vvec(values, vkey("AdditionalSheets"));
    }

    public emo.sheet.PivotContainer getCalcState() {
        Object v = vget(values, vkey("CalcState"));
        return v instanceof emo.sheet.PivotContainer ? (emo.sheet.PivotContainer) v : null;
    }

    /** The worksheets of the book. */
    public java.util.Vector getMainObjects() {
        return getSheets();
    }

    /** The other sheets of the book (chart sheets and the like). */
    public java.util.Vector getAuxObjects() {
        java.util.Vector v = getAdditionalSheets();
        return v != null ? v : new java.util.Vector();
    }

    public void pasteObject(app.model.sheet.SheetModel[] sheetModels, int x, int y, Object cellData, Object option, int flags) {
        values.put("pasteObject", new Object[] {sheetModels, x, y, cellData, option, flags});
    }

    public void releaseRef(int sheetIndex, int refId) {
        values.put("releaseRef", new Object[] {sheetIndex, refId});
    }

    /** The folder of the workbook's file; "" while it has none (not saved yet). */
    public String getDirectory() {
        String directory = getModel() == null ? null : getModel().getDirectory();
        return directory == null ? "" : directory;
    }

    public boolean isNameOmitted() {
        return vflag(values, vkey("NameOmitted"));
    }

    public Object[] getExternalReference(int index) {
        Object v = vget(values, vkey("ExternalReference", index));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public app.model.sheet.SheetModel getSheet(byte type, int index) {
        Object v = vget(values, vkey("Sheet", type, index));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public app.model.sheet.SheetModel insertSheet(int index) {
        values.put("insertSheet", new Object[] {index});
        keepActiveSheet();
        // a new sheet at that index, as insertSheets does without positions
        return table().addSheetAt(index);
    }

    /** Fits the rows of the ranges on the selected sheets to the tallest text of their cells (wrapped lines too). */
    public void fitRowHeights(java.util.Vector ranges) {
        fit(ranges, true);
    }

    /** Fits the columns of the ranges on the selected sheets to their widest shown text. */
    public void fitColumnWidths(java.util.Vector ranges) {
        fit(ranges, false);
    }

    private void fit(java.util.Vector ranges, boolean rows) {
        SheetModel[] sheets = getSelectedSheets();
        if (ranges == null || sheets == null) {
            return;
        }
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        for (SheetModel sheet : sheets) {
            for (Object o : ranges) {
                changes.add(fit(sheet, (emo.doors.CellRange) o, rows));
            }
        }
        // one undo step, as a double click on a header border records it
        changes.end();
        app.ss.util.EmbedSSUtil.postWorkbookEdit(changes, (app.model.sheet.Workbook) this, rows ? "Row Height" : "Column Width");
    }

    /**
     * Fits the rows (or the columns) of the range on the sheet to the tallest (widest) shown text
     * of its cells; returns the change that undoes it (AutoFormat's Width/Height fits through it).
     */
    public static emo.doors.undo.Change fit(SheetModel sheet, emo.doors.CellRange r, boolean rows) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        try {
            int endRow = Math.min(r.getEndRow(), Math.max(r.getStartRow(), sheet.getLastRow()));
            int endCol = Math.min(r.getEndColumn(), Math.max(r.getStartColumn(), sheet.getLastColumn()));
            int first = rows ? r.getStartRow() : r.getStartColumn();
            int last = rows ? endRow : endCol;
            for (int i = first; i <= last; i++) {
                int size = 0;
                int from = rows ? r.getStartColumn() : r.getStartRow();
                int to = rows ? endCol : endRow;
                for (int j = from; j <= to; j++) {
                    int row = rows ? i : j;
                    int col = rows ? j : i;
                    Object v = sheet.getCellValue(row, col);
                    if (v == null) {
                        continue;
                    }
                    CellStyle st = sheet.getCellStyle(row, col);
                    float pt = st != null && st.fontSize > 0 ? st.fontSize : 11f;
                    java.awt.FontMetrics fm = g.getFontMetrics(new java.awt.Font(java.awt.Font.SANS_SERIF,
                            (st != null && st.bold ? java.awt.Font.BOLD : 0) | (st != null && st.italic ? java.awt.Font.ITALIC : 0),
                            Math.round(pt * 4 / 3)));
                    // a row takes the height its text needs as the row grows by itself (wrapped lines too)
                    size = Math.max(size, rows ? emo.sheet.layout.RowHeightKit.getAutoRowHeight(sheet, row)
                            : fm.stringWidth(app.input.SheetView.cellText(sheet, row, col)) + 8);
                }
                if (size > 0) {
                    if (rows) {
                        changes.add(sheet.setRowHeight(i, Math.max(size, sheet.getDefaultRowHeight()), false, 0));
                    } else {
                        changes.add(sheet.setColumnWidth(i, size, false, 0));
                    }
                }
            }
        } finally {
            g.dispose();
        }
        changes.end();
        return changes;
    }

    /** Sets the standard row height of the selected sheets (a stored size: 15 twips to a pixel). */
    public void setStandardRowHeight(int standardRowHeight) {
        values.put(vkey("StandardRowHeight"), standardRowHeight);
        setStandardSize(standardRowHeight, true);
    }

    /** Sets the standard column width of the selected sheets (a stored size: 15 twips to a pixel). */
    public void setStandardColumnWidth(int standardColumnWidth) {
        values.put(vkey("StandardColumnWidth"), standardColumnWidth);
        setStandardSize(standardColumnWidth, false);
    }

    /** Sets the standard row height or column width of the selected sheets as one undo step. */
    private void setStandardSize(int stored, boolean rows) {
        emo.doors.undo.ChangeList changes = new emo.doors.undo.ChangeList();
        int size = Math.max(0, Math.round(stored / 15f));
        for (SheetModel sheet : getSelectedSheets()) {
            int old = rows ? sheet.getDefaultRowHeight() : sheet.getDefaultColumnWidth();
            java.util.function.IntConsumer set = rows ? sheet::setDefaultRowHeight : sheet::setDefaultColumnWidth;
            set.accept(size);
            changes.add(new emo.doors.undo.Change() {
                public boolean undo() {
                    if (!super.undo()) {
                        return false;
                    }
                    set.accept(old);
                    return true;
                }

                public boolean redo() {
                    if (!super.redo()) {
                        return false;
                    }
                    set.accept(size);
                    return true;
                }
            });
        }
        changes.end();
        app.ss.util.EmbedSSUtil.postWorkbookEdit(changes, (app.model.sheet.Workbook) this, rows ? "Standard Row Height" : "Standard Width");
    }

    public boolean isRightToLeft() {
        return vflag(values, vkey("RightToLeft"));
    }

    public boolean isRedrawEnabled() {
        return vflag(values, vkey("RedrawEnabled"));
    }

    public void setPrintPreview(boolean printPreview) {
        values.put(vkey("PrintPreview"), printPreview);
    }

    public app.model.sheet.Workbook getSelection(Object owner) {
        Object v = vget(values, vkey("Selection", owner));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null;
    }

    /** The book path and book name of the reference entry refIndex (addRefIndex), "" for one unset. */
    public String[] getLinkNames(int refIndex) {
        Object v = vget(values, vkey("LinkNames", refIndex));
        java.util.Vector<Object> added = vvec(values, "addRefIndex");
        if (!(v instanceof String[]) && refIndex >= 0 && refIndex < added.size()) {
            Object[] e = (Object[]) added.get(refIndex);
            return new String[] {e[1] == null ? "" : (String) e[1], e[0] == null ? "" : (String) e[0]};
        }
        return v instanceof String[] ? (String[]) v : new String[0];
    }

    public app.model.sheet.SheetModel getSheetAt(byte type, int index) {
        Object v = vget(values, vkey("SheetAt", type, index));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getSelectedRow() {
        return (int) vnum(values, vkey("SelectedRow"));
    }

    public void setSheetName(app.model.sheet.SheetModel sheetModel, String name) {
        if (sheetModel != null && name != null) {
            sheetModel.setName(name);
        }
    }

    public int getDefaultFont() {
        return (int) vnum(values, vkey("DefaultFont"));
    }

    public boolean isAttached() {
        return vflag(values, vkey("Attached"));
    }

    public void setAttached(boolean attached) {
        values.put(vkey("Attached"), attached);
    }

    /** Computes the formulas of every sheet again (RecalcEngine.recalcRange over each sheet's cells). */
    public void recalculate() {
        for (int i = 0; i < table().getSheetCount(); i++) {
            app.model.sheet.SheetModel s = table().getSheetAt(i);
            app.sheet.recalc.RecalcEngine.recalcRange(table(), s, 0, 0, s.getLastRow(), s.getLastColumn());
        }
    }

    public void clearCells(int startRow, int startCol, int endRow, int endCol) {
        values.put("clearCells", new Object[] {startRow, startCol, endRow, endCol});
    }

    public void refreshRange(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol) {
        values.put("refreshRange", new Object[] {workbook, sheetModel, startRow, startCol, endRow, endCol});
    }

    /** Inserts a new worksheet at index (-1: after the last) and returns it (the script model's addSheet). */
    public app.model.sheet.SheetModel insertSheets(int index, Object positions) {
        values.put("insertSheets", new Object[] {index, positions});
        return positions instanceof int[] ? table().insertSheets(index, (int[]) positions) : table().addSheetAt(index);
    }

    public app.model.sheet.SheetModel getCellTable() {
        return getActiveSheet();
    }

    public void removeNamedStyle(String name) {
        namedStyles.remove(name);
    }

    public java.util.Vector getExtraSheets() {
        return vvec(values, vkey("ExtraSheets"));
    }

    public boolean checkReplace(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, Object value, int kind, int flags) {
        return vflag(values, vkey("checkReplace", sheetModels, cellRanges, value, kind, flags));
    }

    public boolean checkModify(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int kind, int flags) {
        return vflag(values, vkey("checkModify", sheetModels, cellRanges, kind, flags));
    }

    public boolean hasConflict(app.model.sheet.SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        return vflag(values, vkey("Conflict", sheet, startRow, startCol, endRow, endCol));
    }

    public boolean applyDoorChange(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int kind, int flags) {
        values.put("applyDoorChange", new Object[] {sheetModels, cellRanges, kind, flags});
        return true;
    }

    public boolean isAutoCalcEnabled() {
        return vflag(values, vkey("AutoCalcEnabled"));
    }

    public void applyContext(emo.system.AppContext appContext) {
        values.put("applyContext", new Object[] {appContext});
    }

    /**
     * Whether the cell (row, column) of sheet sheetModel is in cell editing in the active view, so that what is
     * dropped on it goes to the cell editor.
     */
    public boolean beginCellEdit(app.model.sheet.SheetModel sheetModel, int row, int column) {
        values.put("beginCellEdit", new Object[] {sheetModel, row, column});
        emo.system.AppContext context = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getAppContext() : null;
        app.input.SheetView view = context == null ? null : context.getActiveView();
        return view != null && view.getSheet() == sheetModel && view.isEditing()
                && view.getActiveRow() == row && view.getActiveColumn() == column;
    }

    public boolean isPasswordSet() {
        return vflag(values, vkey("PasswordSet"));
    }

    public int getColumnCount() {
        return (int) vnum(values, vkey("ColumnCount"));
    }

    public void setColumnCount(int columnCount) {
        values.put(vkey("ColumnCount"), columnCount);
    }

    public boolean isShared() {
        return vflag(values, vkey("Shared"));
    }

    public int getCurrentColumn() {
        return (int) vnum(values, vkey("CurrentColumn"));
    }

    public void resetViews() {
        values.remove("Views");
    }

    public void resetSelections() {
        values.remove("Selections");
    }

    public void setSlotBoolean(int table, int slot, int field, boolean value) {
        values.put(vkey("SlotBoolean", table, slot, field), value);
    }

    public void setSlotObject(int table, int slot, int field, Object value) {
        values.put(vkey("SlotObject", table, slot, field), value);
    }

    public int addSlot(int table, Object[] fields) {
        java.util.Vector<Object> list = vvec(values, "addSlot");
        list.add(new Object[] {table, fields});
        return list.size() - 1;
    }

    public Object[] getSheetProperty(int sheetIndex, int kind) {
        Object v = vget(values, vkey("SheetProperty", sheetIndex, kind));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void removeSheet(app.model.sheet.SheetModel sheetModel) {
        vvec(values, "Sheet").remove(sheetModel);
    }

    public int getMaxColumn() {
        return (int) vnum(values, vkey("MaxColumn"));
    }

    public int getMaxRow() {
        return (int) vnum(values, vkey("MaxRow"));
    }

    public void copyRegions(app.model.sheet.SheetModel[] dstSheets, emo.doors.CellRange[] dstRanges, app.model.sheet.SheetModel[] srcSheets, emo.doors.CellRange[] srcRanges, int flags, boolean flag, Object data) {
        values.put("copyRegions", new Object[] {dstSheets, dstRanges, srcSheets, srcRanges, flags, flag, data});
    }

    public app.model.sheet.SheetModel getCurrentSheet() {
        Object v = vget(values, vkey("CurrentSheet"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public java.util.Vector getSheetRanges() {
        return vvec(values, vkey("SheetRanges"));
    }

    public void setSelection(Object selection) {
        values.put(vkey("Selection"), selection);
        if (selection instanceof Vector) {
            // ranges: the active sheet's selection, told to its views
            setSelectedRanges((Vector) selection, true);
        }
    }

    public void applyRanges(java.util.Vector ranges, boolean flag) {
        values.put("applyRanges", new Object[] {ranges, flag});
    }

    /** The sheet whose lock says whether edits are held back (the active sheet unless one was set). */
    public app.model.sheet.SheetModel getPermissions() {
        Object v = vget(values, vkey("Permissions"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getActiveSheet();
    }

    public void updateRange(int authorIndex, int startRow, int startCol, int endRow, int endCol) {
        values.put("updateRange", new Object[] {authorIndex, startRow, startCol, endRow, endCol});
    }

    public app.model.sheet.SheetModel getDocumentInfo() {
        Object v = vget(values, vkey("DocumentInfo"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getActiveSheet();
    }

    public int getBookKey() {
        return (int) vnum(values, vkey("BookKey"));
    }

    private final DocOptions docOptions = new DocOptions();

    public DocOptions getDocOptions() {
        return docOptions;
    }

    public boolean isSecure() {
        return vflag(values, vkey("Secure"));
    }

    public java.util.Vector getDoorList() {
        return vvec(values, vkey("DoorList"));
    }

    public SheetCodec getCodec() {
        return new SheetCodec(this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null);
    }

    public boolean checkSheets(app.model.sheet.SheetModel[] sheets, emo.doors.CellRange[] ranges, int type, int option) {
        return vflag(values, vkey("checkSheets", sheets, ranges, type, option));
    }

    public void applySheets(app.model.sheet.SheetModel[] sheets, emo.doors.CellRange[] ranges, Object data, int type, boolean flag, emo.doors.undo.ChangeList changes) {
        values.put("applySheets", new Object[] {sheets, ranges, data, type, flag, changes});
    }

    public boolean hasAttributes(app.model.sheet.SheetModel[] sheetModels, app.data.cell.CellRegion[] cellRegions, int kind, int flags) {
        return vflag(values, vkey("Attributes", sheetModels, cellRegions, kind, flags));
    }

    /** The book's save lock, made when first asked for. */
    public app.collab.share.msg.SaveLock getSaveLock() {
        Object v = vget(values, vkey("SaveLock"));
        if (!(v instanceof app.collab.share.msg.SaveLock)) {
            v = new app.collab.share.msg.SaveLock();
            values.put(vkey("SaveLock"), v);
        }
        return (app.collab.share.msg.SaveLock) v;
    }

    /** Inserts the ranges in the active sheet, the cells below moving down when shiftDown, else right. */
    public emo.doors.undo.Change insertCells(boolean band, boolean shiftDown, java.util.Vector ranges) {
        return insertCells(new app.model.sheet.SheetModel[] {getActiveSheet()}, ranges, band, shiftDown, false);
    }

    public emo.doors.undo.Change insertColumns(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean band, boolean shiftDown, boolean option) {
        values.put("insertColumns", new Object[] {sheetModels, ranges, band, shiftDown, option});
        return (emo.doors.undo.Change) vget(values, vkey("insertColumns"));
    }

    public emo.doors.undo.Change removeColumns(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean band, boolean shiftUp, int flags) {
        values.put("removeColumns", new Object[] {sheetModels, ranges, band, shiftUp, flags});
        return (emo.doors.undo.Change) vget(values, vkey("Columns"));
    }

    public java.util.Vector getConditionalFormats() {
        return vvec(values, vkey("ConditionalFormats"));
    }

    public int getViewId() {
        return (int) vnum(values, vkey("ViewId"));
    }

    /** The position of the active sheet (what getActiveSheetIndex gives). */
    public int getActiveIndex() {
        return getActiveSheetIndex();
    }

    public void stopEdit() {
        values.put("stopEdit", new Object[] {});
    }

    /** The selected sheets go before position target (a sheet tab dragged, DropHandler.drop). */
    public void moveSheetsTo(int target) {
        moveSheets(target, getSelectedSheetIndexes());
    }

    /** Copies of the selected sheets go in at position target (a sheet tab dragged with Ctrl). */
    public void copySheetsTo(int target) {
        RangeOps.copyRangesChecked(table(), getSelectedSheets(), table(), target, 1, false);
    }

    public boolean hasSheetTabs() {
        return vflag(values, vkey("SheetTabs"));
    }

    public int[] getSheetOrder() {
        return getSelectedSheetIndexes();
    }

    /** Deletes the whole rows of the ranges on the active sheet, moving the rows below up. */
    public emo.doors.undo.Change deleteRows(java.util.Vector ranges, boolean band, boolean shiftUp) {
        values.put("deleteRows", new Object[] {ranges, band, shiftUp});
        SheetModel sheet = getActiveSheet();
        if (ranges == null || ranges.isEmpty() || sheet == null) {
            return null;
        }
        // as Edit > Delete Rows: the formulas' references move with the cells
        emo.doors.undo.Change change = ((SheetTable) this).performFormat(new SheetModel[] {sheet}, ranges, band, shiftUp, 4);
        return change != null ? change : new emo.doors.undo.Change();
    }

    public boolean getEventFlag() {
        return vflag(values, vkey("EventFlag"));
    }

    public app.persist.DataStream getEditBuffer() {
        Object v = vget(values, vkey("EditBuffer"));
        if (!(v instanceof app.persist.DataStream)) {
            values.put(vkey("EditBuffer"), v = new app.persist.DataStream()); // the book's in-memory edit buffer
        }
        return (app.persist.DataStream) v;
    }

    public String getKey() {
        Object v = vget(values, vkey("Key"));
        return v == null ? null : String.valueOf(v);
    }

    public int[] getRangeIndexes() {
        Object v = vget(values, vkey("RangeIndexes"));
        if (v instanceof int[]) {
            return (int[]) v;
        }
        return getSelectedSheetIndexes(); // the fill's sheets: the selected ones, by position
    }

    public int getSelectionState() {
        return (int) vnum(values, vkey("SelectionState"));
    }

    /** The name of the active sheet, or null when there is none. */
    public String getActiveSheetName() {
        SheetModel current = getCurrent();
        return current != null ? current.getName() : null;
    }

    public boolean isSharedEditing() {
        return vflag(values, vkey("SharedEditing"));
    }

    public boolean isRangeLocked(app.model.sheet.SheetModel sheet, int row, int column, int rowCount, int columnCount) {
        return vflag(values, vkey("RangeLocked", sheet, row, column, rowCount, columnCount));
    }

    public java.util.Vector getCellRefs() {
        return vvec(values, vkey("CellRefs"));
    }

    public java.util.Vector getChartRefs() {
        return vvec(values, vkey("ChartRefs"));
    }

    public boolean isRepaintEnabled() {
        return vflag(values, vkey("RepaintEnabled"));
    }

    public boolean isEmbedEditing() {
        return vflag(values, vkey("EmbedEditing"));
    }

    public boolean confirmEmbedEditing(boolean enabled) {
        return vflag(values, vkey("confirmEmbedEditing", enabled));
    }

    public void setEmbedEditing(boolean embedEditing) {
        values.put(vkey("EmbedEditing"), embedEditing);
    }

    public void applyEmbedEditing(boolean enabled) {
        values.put("applyEmbedEditing", new Object[] {enabled});
    }

    public app.model.sheet.SheetModel getView() {
        Object v = vget(values, vkey("View"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getCurrent(); // the sheet shown
    }

    public int getSheetCodes() {
        return (int) vnum(values, vkey("SheetCodes"));
    }

    public void stopEditing() {
        values.put("stopEditing", new Object[] {});
    }

    public void activateSheet(app.model.sheet.SheetModel sheetModel, int index, long flags) {
        values.put("activateSheet", new Object[] {sheetModel, index, flags});
    }

    public int getSheetPosition(app.model.sheet.SheetModel sheetModel) {
        return (int) vnum(values, vkey("SheetPosition", sheetModel));
    }

    public void unhideSheet(String name) {
        values.put("unhideSheet", new Object[] {name});
        // a workbook whose structure is protected (Tools > Protect Workbook) keeps its sheets hidden
        if (isStructureLocked()) {
            emo.system.MessageBox.show("w11414");
            return;
        }
        // the sheet of that name is shown again, with its tab
        SheetModel s = getSheet(name);
        if (s != null) {
            s.setHidden(false);
            AppContext app = getAppContext();
            if (app != null && app.getActiveView() != null && app.getActiveView().getWorkbook() == this) {
                app.getActiveView().getSheetTabs().rebuild();
                app.getActiveView().getSheetTabs().selectSheet(s);
            }
        }
    }

    public int[] getSheetIdArray() {
        Object v = vget(values, vkey("SheetIdArray"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int indexOfSheet(int sheetId) {
        return (int) vnum(values, vkey("indexOfSheet", sheetId));
    }

    public void applySheetFlags(int[] indexes, long flags) {
        values.put("applySheetFlags", new Object[] {indexes, flags});
    }

    public int getSheetContext(int sheetId) {
        return (int) vnum(values, vkey("SheetContext", sheetId));
    }

    public void moveObjects(app.model.sheet.SheetModel sourceSheet, app.model.sheet.SheetModel targetSheet, int x, int y, emo.interfaces.graphics.ISolidObject[] objects) {
        values.put("moveObjects", new Object[] {sourceSheet, targetSheet, x, y, objects});
    }

    public java.util.Vector getOtherSheets() {
        return vvec(values, vkey("OtherSheets"));
    }

    public int getSheetID() {
        return (int) vnum(values, vkey("SheetID"));
    }

    public int getSheetViewID() {
        return (int) vnum(values, vkey("SheetViewID"));
    }

    public void preparePageBreaks() {
        values.put("preparePageBreaks", new Object[] {});
    }

    public int getSheetViewId() {
        return (int) vnum(values, vkey("SheetViewId"));
    }

    public int getViewState() {
        return (int) vnum(values, vkey("ViewState"));
    }

    public int getActivePane() {
        return (int) vnum(values, vkey("ActivePane"));
    }

    public app.model.sheet.SheetModel getEditor() {
        Object v = vget(values, vkey("Editor"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getActiveSheet(); // the sheet being edited
    }

    private app.cell.comment.CommentManager commentManager;

    /** The comments of the workbook's cells, made on first use. */
    public app.cell.comment.CommentManager getCommentManager() {
        if (commentManager == null) {
            commentManager = new app.cell.comment.CommentManager();
        }
        return commentManager;
    }

    public emo.file.print.PrintOptions getPrintOptions() {
        Object v = vget(values, vkey("PrintOptions"));
        return v instanceof emo.file.print.PrintOptions ? (emo.file.print.PrintOptions) v : null;
    }

    public void setPrintOptions(emo.file.print.PrintOptions printOptions) {
        values.put(vkey("PrintOptions"), printOptions);
    }

    public void startEdit() {
        values.put("startEdit", new Object[] {});
        // Edit Cell (37): the view showing the workbook starts editing its active cell, as F2 does
        app.input.SheetView view = getRepainter();
        if (view != null) {
            view.beginEdit();
        }
    }

    public int getSelectedShape() {
        return (int) vnum(values, vkey("SelectedShape"));
    }

    private app.input.CopyMarker copyMarker;

    /** The copy mark of the workbook, made on first use. */
    public app.input.CopyMarker getCopyMarker() {
        if (copyMarker == null) {
            copyMarker = new app.input.CopyMarker();
        }
        return copyMarker;
    }

    public int getActiveCell() {
        return (int) vnum(values, vkey("ActiveCell"));
    }

    /** The workbook whose views and context its edits refresh: the workbook itself. */
    public app.model.sheet.Workbook getEnvironment() {
        Object v = vget(values, vkey("Environment"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v
                : this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null;
    }

    public void moveSheets(Object target, int[] sheetIndexes) {
        values.put("moveSheets", new Object[] {target, sheetIndexes});
        if (this instanceof SheetTable && target instanceof Number && sheetIndexes != null && sheetIndexes.length > 0) {
            // the sheets at positions sheetIndexes go before position target
            ((SheetTable) this).moveSheetsTo(((Number) target).intValue(), sheetIndexes.clone());
        }
    }

    public boolean isEmbedded() {
        return vflag(values, vkey("Embedded"));
    }

    public void moveSelectedSheets(Object target) {
        values.put("moveSelectedSheets", new Object[] {target});
    }

    public boolean isEmbedSupported() {
        return vflag(values, vkey("EmbedSupported"));
    }

    public Object getPasteContext() {
        return getModel() != null ? getModel().getAppContext() : null;
    }

    public void setEmbedState(int state) {
        values.put(vkey("EmbedState"), state);
    }

    public void setEmbedSupported(boolean supported) {
        values.put(vkey("EmbedSupported"), supported);
    }

    /** The view side of the book: attaching a document binds it to this book. */
    public DocumentViewLink getDocumentView() {
        return new DocumentViewLink(this);
    }

    public int getEmbedState() {
        return (int) vnum(values, vkey("EmbedState"));
    }

    public boolean references(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel) {
        return vflag(values, vkey("references", workbook, sheetModel));
    }

    public void onWorkbookChanged(app.model.sheet.Workbook workbook, boolean state) {
        values.put("onWorkbookChanged", new Object[] {workbook, state});
    }

    public boolean isAutoRecalc() {
        return vflag(values, vkey("AutoRecalc"));
    }

    public boolean isSilent() {
        return vflag(values, vkey("Silent"));
    }

    public java.util.Vector getPendingItems() {
        return vvec(values, vkey("PendingItems"));
    }

    public java.util.Vector getAlternateSheetList() {
        return vvec(values, vkey("AlternateSheetList"));
    }

    public int indexOfSheetRef(app.model.sheet.SheetModel sheetModel) {
        return (int) vnum(values, vkey("indexOfSheetRef", sheetModel));
    }

    public app.sheet.edit.view.DataEntry[] getDataEntries() {
        Object v = vget(values, vkey("DataEntries"));
        return v instanceof app.sheet.edit.view.DataEntry[] ? (app.sheet.edit.view.DataEntry[]) v : new app.sheet.edit.view.DataEntry[0];
    }

    public int getSheetIdMax() {
        return (int) vnum(values, vkey("SheetIdMax"));
    }

    public int getSheetLevel(int index) {
        return (int) vnum(values, vkey("SheetLevel", index));
    }

    public int nextStyleId() {
        return (int) vnum(values, vkey("nextStyleId"));
    }

    /** The property array sec of item index (SheetTable keeps them). */
    public abstract Object[] getPropertyArray(int index, int sec);

    /** Adds a property array to item index and returns its key (SheetTable keeps them). */
    public abstract int appendProperty(int index, Object[] item);

    public int getDefaultFontHeight() {
        return (int) vnum(values, vkey("DefaultFontHeight"));
    }

    public boolean isEditLocked() {
        return vflag(values, vkey("EditLocked"));
    }

    public String getNewSheetName() {
        Object v = vget(values, vkey("NewSheetName"));
        // A new chart sheet takes the chart label and the first number no sheet name uses.
        for (int n = 1; v == null; n++) {
            String name = base.resource.text.labels.Labels.texts[1] + n;
            v = ((app.model.sheet.Workbook) this).getSheet(name) == null ? name : null;
        }
        return String.valueOf(v);
    }

    public void setSelection(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol) {
        values.put(vkey("Selection"), sheetModel);
    }

    public Object getDefaultFormat() {
        return vget(values, vkey("DefaultFormat"));
    }

    /** The view of the book: the one set, else the main control's active view when it shows this book. */
    public app.input.SheetView getControl() {
        Object v = vget(values, vkey("Control"));
        if (v == null && getAppContext() != null && getAppContext().getActiveView() != null
                && getAppContext().getActiveView().getWorkbook() == this) {
            v = getAppContext().getActiveView();
        }
        return v instanceof app.input.SheetView ? (app.input.SheetView) v : null;
    }

    public emo.doors.DocumentModel getSession() {
        Object v = vget(values, vkey("Session"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : getModel();
    }

    public boolean canEditRange(app.model.sheet.SheetModel sheetModel, emo.doors.CellRange cellRange, int kind, int flags) {
        return vflag(values, vkey("EditRange", sheetModel, cellRange, kind, flags));
    }

    public emo.doors.DocumentModel getParent() {
        Object v = vget(values, vkey("Parent"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : getModel();
    }

    public emo.doors.undo.Change createDoorChange(boolean option, boolean rowMode, java.util.Vector ranges) {
        Object v = vget(values, vkey("createDoorChange", option, rowMode, ranges));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    /** The cell styles of the book by index (its style table). */
    public StyleTable getStyleCache() {
        return getStyleTable();
    }

    public short findNameIndex(String name) {
        return (short) ((app.model.sheet.Workbook) this).getNameIndex(name);
    }

    /** The revision settings of the book (tracking off until set), made when first asked for. */
    public app.editor.model.text.DocumentModel getRevisionSettings() {
        Object v = vget(values, vkey("RevisionSettings"));
        if (!(v instanceof app.editor.model.text.DocumentModel)) {
            v = new app.editor.model.text.DocumentModel();
            values.put(vkey("RevisionSettings"), v);
        }
        return (app.editor.model.text.DocumentModel) v;
    }

    public void releaseDoors(java.util.Vector ranges) {
        values.put("releaseDoors", new Object[] {ranges});
    }

    public emo.doors.undo.Change createDoorRemoval(boolean option, boolean rowMode, java.util.Vector delRange) {
        Object v = vget(values, vkey("createDoorRemoval", option, rowMode, delRange));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    public boolean isLocal() {
        return vflag(values, vkey("Local"));
    }

    /** What answers whether ranges may be edited (canEdit): the workbook itself. */
    public app.model.sheet.Workbook getProtection() {
        Object v = vget(values, vkey("Protection"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : table();
    }

    /** Puts a change back in slot (table, slot) of data table key (the change log for 0, 20). */
    public void putAttribute(int key, int table, int slot, app.model.sheet.CellAttributes cellAttributes) {
        values.put(vkey("Attribute", key, table, slot), cellAttributes);
        getDataTable(key).set(table, slot, cellAttributes);
    }

    public void setHasFormula(boolean hasFormula) {
        values.put(vkey("HasFormula"), hasFormula);
    }

    public void setValidation(boolean validation) {
        values.put(vkey("Validation"), validation);
    }

    public app.style.CellStyle getCellStyle(app.model.sheet.SheetModel sheetModel, int row, int column, boolean flag) {
        Object v = vget(values, vkey("CellStyle", sheetModel, row, column, flag));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    /** The name of the document holding the book (its binder): the book's name unless one was set. */
    public String getBinderName() {
        Object v = vget(values, vkey("BinderName"));
        return v == null ? (getModel() == null ? null : getModel().getName()) : String.valueOf(v);
    }

    public int getDocId() {
        return (int) vnum(values, vkey("DocId"));
    }

    public int getModelRegistry() {
        return (int) vnum(values, vkey("ModelRegistry"));
    }

    public int getEditKey() {
        return (int) vnum(values, vkey("EditKey"));
    }

    public app.hyperlink.LinkFactory getLinkFactory() {
        Object v = vget(values, vkey("LinkFactory"));
        return v instanceof app.hyperlink.LinkFactory ? (app.hyperlink.LinkFactory) v : null;
    }

    public boolean isLoading() {
        return vflag(values, vkey("Loading"));
    }

    public int getUndoKey() {
        return (int) vnum(values, vkey("UndoKey"));
    }

    public int[] getIdList() {
        Object v = vget(values, vkey("IdList"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void fireSheetEvent(int sheetId, int kind, int index, int[] rows) {
        values.put("fireSheetEvent", new Object[] {sheetId, kind, index, rows});
    }

    public void selectSheet(int index) {
        values.put("selectSheet", new Object[] {index});
    }

    /** True when the range (startRow, startCol to endRow, endCol) of sheet sheetModel holds a locked cell of a protected sheet; warn tells the user (w11392). */
    public boolean isRangeProtected(app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, boolean warn) {
        return emo.sheet.layout.DoorLayoutUtil.isRangeProtected(sheetModel, startRow, startCol, endRow, endCol, 0, warn, false);
    }

    public emo.doors.ObjectMap getObjectMap() {
        Object v = vget(values, vkey("ObjectMap"));
        return v instanceof emo.doors.ObjectMap ? (emo.doors.ObjectMap) v : null;
    }

    public int[] getShareId() {
        Object v = vget(values, vkey("ShareId"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void updateRefRange(int refIndex, int firstRow, int firstCol, int lastRow, int lastCol) {
        values.put("updateRefRange", new Object[] {refIndex, firstRow, firstCol, lastRow, lastCol});
    }

    public String getFolder() {
        Object v = vget(values, vkey("Folder"));
        return v == null ? null : String.valueOf(v);
    }

    public Object getSheetRef(int sheetId) {
        return vget(values, vkey("SheetRef", sheetId));
    }

    public app.model.chart.ObjectLayer getObjectLayer(int index) {
        Object v = vget(values, vkey("ObjectLayer", index));
        return v instanceof app.model.chart.ObjectLayer ? (app.model.chart.ObjectLayer) v : null;
    }

    /** The selected ranges of the active sheet. */
    public java.util.Vector getSelections() {
        return getSelectionRanges();
    }

    public int getUndoMark() {
        return (int) vnum(values, vkey("UndoMark"));
    }

    public int getSelectionMark() {
        return (int) vnum(values, vkey("SelectionMark"));
    }

    public void restoreUndoMark(int mark) {
        values.put("restoreUndoMark", new Object[] {mark});
    }

    public void restoreSelectionMark(int mark) {
        values.put("restoreSelectionMark", new Object[] {mark});
    }

    public app.model.book.SourceAttachment getPasteSession() {
        Object v = vget(values, vkey("PasteSession"));
        if (v == null) {
            v = new app.model.book.SourceAttachment();
            values.put(vkey("PasteSession"), v);
        }
        return (app.model.book.SourceAttachment) v;
    }

    public int getActiveArea() {
        return (int) vnum(values, vkey("ActiveArea"));
    }

    public int getActiveId() {
        return (int) vnum(values, vkey("ActiveId"));
    }

    public app.model.sheet.SheetModel getActiveModel() {
        Object v = vget(values, vkey("ActiveModel"));
        // the sheet shown unless another model was made active
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getActiveSheet();
    }

    /** Inserts whole rows at the ranges ranges on the active sheet, moving the rows below down. */
    public void insertRows(java.util.Vector ranges, boolean band, boolean shiftDown) {
        values.put("insertRows", new Object[] {ranges, band, shiftDown});
        SheetModel sheet = getActiveSheet();
        if (ranges != null && !ranges.isEmpty() && sheet != null) {
            // as Insert > Rows: the formulas' references move with the cells
            ((SheetTable) this).applyToCells(new SheetModel[] {sheet}, ranges, band, shiftDown, false);
        }
    }

    public app.model.sheet.SheetModel getSheetManager() {
        Object v = vget(values, vkey("SheetManager"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    /**
     * The workbook and the span of sheets {first, last} a reference's sheet part names: an entry
     * of the reference table (its index), or, for a reference naming no sheet, the active sheet.
     */
    public Object[] resolveReference(Object sheetRef) {
        Object v = vget(values, vkey("resolveReference", sheetRef));
        if (v instanceof Object[]) {
            return (Object[]) v;
        }
        if (sheetRef instanceof Number && ((Number) sheetRef).intValue() >= 0) {
            Object[] target = getRefTarget(((Number) sheetRef).intValue());
            return target.length >= 2 ? target : null;
        }
        if (sheetRef == null || sheetRef instanceof Number) {
            SheetModel s = getCurrent();
            int i = s == null ? -1 : indexOfItem(s);
            return new Object[] {this, new int[] {i, i}};
        }
        return null;
    }

    public int getRefStyle() {
        return (int) vnum(values, vkey("RefStyle"));
    }

    public void refreshNames() {
        values.put("refreshNames", new Object[] {});
    }

    public int getProtector() {
        return (int) vnum(values, vkey("Protector"));
    }

    /** A window shown over the book's view (a tip, a list) that floating bars keep clear of. */
    public static class Overlay {
        private final java.awt.Window window;

        public Overlay(java.awt.Window window) {
            this.window = window;
        }

        /** The window's bounds on the screen, or null while it is not shown. */
        public java.awt.Rectangle getScreenBounds() {
            return window == null || !window.isShowing() ? null : window.getBounds();
        }
    }

    private Overlay overlay;

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public int getEventTarget() {
        return (int) vnum(values, vkey("EventTarget"));
    }

    public int getHeaderWidth() {
        return (int) vnum(values, vkey("HeaderWidth"));
    }

    public Object getManager(String name) {
        return getObject(name);
    }

    public void setInt(int chartId, int part, int key, int value) {
        values.put(vkey("Int", chartId, part, key), value);
    }

    public void setInt(int table, int row, int field, Object value) {
        values.put(vkey("Int", table, row, field), value);
    }

    public emo.doors.CellData getFilterData(int sheetIndex) {
        Object v = vget(values, vkey("FilterData", sheetIndex));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void showMessage(app.model.sheet.SheetModel sheetModel, String message) {
        values.put("showMessage", new Object[] {sheetModel, message});
    }

    private app.resource.text.ResourceTable resourceTable;

    /** The book's resource table (the colours its fill indexes stand for). */
    public app.resource.text.ResourceTable getResourceTable() {
        Object v = vget(values, vkey("ResourceTable"));
        if (v instanceof app.resource.text.ResourceTable) {
            return (app.resource.text.ResourceTable) v;
        }
        if (resourceTable == null) {
            resourceTable = new app.resource.text.ResourceTable(getAttributeTable());
        }
        return resourceTable;
    }

    public void setSlotInt(int table, int slot, int field, int value) {
        values.put(vkey("SlotInt", table, slot, field), value);
    }

    /** Puts the value back in the cell (the review's Undo of a rejected change: its new value). */
    public void restoreCellValue(app.model.sheet.SheetModel sheetModel, int row, int column, Object value) {
        app.sheet.edit.RevisionTracker.setCellObject(sheetModel, row, column, value);
    }

    public app.input.SheetView getObjectManager() {
        Object v = vget(values, vkey("ObjectManager"));
        if (!(v instanceof app.input.SheetView) && getAppContext() != null) {
            v = getAppContext().getActiveView(); // the view that shows the workbook holds its objects
            v = v instanceof app.input.SheetView && ((app.input.SheetView) v).getWorkbook() == this ? v : null;
        }
        return v instanceof app.input.SheetView ? (app.input.SheetView) v : null;
    }

    public boolean refersTo(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel) {
        return vflag(values, vkey("refersTo", workbook, sheetModel));
    }

    public int getDocuments() {
        return (int) vnum(values, vkey("Documents"));
    }

    public void setActiveCell(app.model.sheet.SheetModel sheetModel, int row, int column) {
        values.put(vkey("ActiveCell"), sheetModel);
    }

    public String getWindowName() {
        Object v = vget(values, vkey("WindowName"));
        return v == null ? null : String.valueOf(v);
    }

    public boolean intersectsArrayFormula(app.model.sheet.SheetModel sheetModel, int startCol, int startRow, int colCount, int rowCount) {
        return vflag(values, vkey("intersectsArrayFormula", sheetModel, startCol, startRow, colCount, rowCount));
    }

    public void applyStyleUndoable(app.style.CellStyle cellStyle, int flags, String editName) {
        values.put("applyStyleUndoable", new Object[] {cellStyle, flags, editName});
    }

    public byte getType() {
        return (byte) vnum(values, vkey("Type"));
    }

    public boolean hasValidation() {
        return vflag(values, vkey("Validation"));
    }

    public void setValidationId(int validationId) {
        values.put(vkey("ValidationId"), validationId);
    }

    public boolean isNameDefined(int sheetId, String name) {
        return vflag(values, vkey("NameDefined", sheetId, name));
    }

    /**
     * The format dialog's change: the attributes the style style marks as set go to the selected
     * ranges of every selected sheet (a null style changes only the merge, mergeMode).
     */
    public void applyStyle(Object style, int mergeMode, boolean option, int flags) {
        values.put("applyStyle", new Object[] {style, mergeMode, option, flags});
        if (style instanceof app.style.CellStyle) {
            emo.doors.undo.Change change = app.conditional.CellFormatActions.overlayStyle(getSelectedSheets(), getSelectionRanges(), (app.style.CellStyle) style);
            if (this instanceof app.model.sheet.Workbook && getView() != null) {
                // kept for undo (the Format Cells dialog joins it with its borders and fill)
                app.ss.util.EmbedSSUtil.fireUndoableEdit(change, (app.model.sheet.Workbook) this, "format");
            }
        }
    }

    public boolean isR1C1Style() {
        return vflag(values, vkey("R1C1Style"));
    }

    public Object[] getMultiSheetRef(int arrayIndex) {
        Object v = vget(values, vkey("MultiSheetRef", arrayIndex));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public int getArrayRowCount(int arrayIndex, int row) {
        return (int) vnum(values, vkey("ArrayRowCount", arrayIndex, row));
    }

    public Object[][] getArrayValues(int arrayIndex, int firstRow, int firstCol, int lastRow, int lastCol) {
        Object v = vget(values, vkey("ArrayValues", arrayIndex, firstRow, firstCol, lastRow, lastCol));
        return v instanceof Object[][] ? (Object[][]) v : new Object[0][];
    }

    public void updateRefRange(Object[] reference, int firstRow, int firstCol, int lastRow, int lastCol) {
        values.put("updateRefRange", new Object[] {reference, firstRow, firstCol, lastRow, lastCol});
    }

    /** True when cell (row, column) of sheet sheetModel is a locked cell of a protected sheet, told to the user (w11392), as a media insert asks. */
    public boolean isCellProtected(app.model.sheet.SheetModel sheetModel, int row, int column) {
        return isRangeProtected(sheetModel, row, column, row, column, true);
    }

    /** The provider kept under the name (putProvider): the book's name manager for "NAME". */
    public app.overlay.PrintRangeManager getComponent(String name) {
        return getProvider(name);
    }

    public void applyStyle(app.model.sheet.SheetModel sheetModel, java.util.Vector ranges, app.style.CellStyle cellStyle, int flags) {
        app.conditional.CellFormatActions.overlayStyle(new app.model.sheet.SheetModel[] {sheetModel}, ranges, cellStyle);
    }

    public void showSheet(app.model.sheet.SheetModel sheetModel, int index, boolean flag) {
        values.put("showSheet", new Object[] {sheetModel, index, flag});
    }

    public void cancelInput() {
        values.put("cancelInput", new Object[] {});
    }

    public int addAuthor(String bookName, String bookPath, String firstSheet, String lastSheet) {
        java.util.Vector<Object> list = vvec(values, "addAuthor");
        list.add(new Object[] {bookName, bookPath, firstSheet, lastSheet});
        // the formulas of the entry follow the moves of the sheets of its book (SheetTable.moveSheetsTo)
        DocumentModel target = getAppContext() == null ? null : getAppContext().getDocumentManager().getDocument(bookName);
        if (target != null && target.getWorkbook() != null && getSheetCache() != null) {
            getSheetCache().addDependent(target.getWorkbook(), list.size() - 1);
        }
        return list.size() - 1;
    }

    public app.layout.ChartHolder getSheetObject(int sheetId) {
        Object v = vget(values, vkey("SheetObject", sheetId));
        return v instanceof app.layout.ChartHolder ? (app.layout.ChartHolder) v : null;
    }

    /** The chart holder of sheet {@code sheetIndex} of the book. */
    public app.book.data.ClipItemHolder getChartHolder(int sheetIndex) {
        Object v = vget(values, vkey("ChartHolder", sheetIndex));
        if (v instanceof app.book.data.ClipItemHolder) {
            return (app.book.data.ClipItemHolder) v;
        }
        app.model.sheet.SheetModel sheet = this instanceof app.model.sheet.Workbook
                ? ((app.model.sheet.Workbook) this).getSheet(sheetIndex) : null;
        return sheet == null ? null : sheet.getChartHolder();
    }

    /** The object held in cell (cellRow, cellColumn) of the sheet at sheetIndex (a chart placed there, a control). */
    public Object getCellObject(int sheetIndex, int cellRow, int cellColumn) {
        Object v = vget(values, vkey("CellObject", sheetIndex, cellRow, cellColumn));
        if (v == null && this instanceof app.model.sheet.Workbook) {
            app.model.sheet.SheetModel sheet = ((app.model.sheet.Workbook) this).getSheetAt(sheetIndex);
            if (sheet instanceof PivotContainer) {
                v = ((PivotContainer) sheet).getCellObject(cellRow, cellColumn);
            }
        }
        return v;
    }

    public boolean isManualUpdate() {
        return vflag(values, vkey("ManualUpdate"));
    }

    public emo.system.AppContext getEditState() {
        Object v = vget(values, vkey("EditState"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : getAppContext();
    }

    public boolean isQuiet() {
        return vflag(values, vkey("Quiet"));
    }

    public app.print.model.ShapeList getShapeList(String name) {
        Object v = vget(values, vkey("ShapeList", name));
        return v instanceof app.print.model.ShapeList ? (app.print.model.ShapeList) v : null;
    }

    /** The ranges selected on the active sheet. */
    public java.util.Vector getSelectionList() {
        return getActiveSheet().getSelectionList();
    }

    /** The book as the redrawer of its views: {@code getRedrawer().redraw()} repaints them. */
    public app.model.sheet.Workbook getRedrawer() {
        return this instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) this : null;
    }

    public void setSelectionState(int selectionState) {
        values.put(vkey("SelectionState"), selectionState);
    }

    public void setActiveSheetId(int id) {
        values.put(vkey("ActiveSheetId"), id);
    }

    public app.book.data.ClipItemHolder getChartItem(int sheetIndex) {
        Object v = vget(values, vkey("ChartItem", sheetIndex));
        return v instanceof app.book.data.ClipItemHolder ? (app.book.data.ClipItemHolder) v : null;
    }

    /** True when the ranges of the sheets may take a paste: the same rule as checkEdit. */
    public boolean canPaste(app.model.sheet.SheetModel[] sheets, emo.doors.CellRange[] ranges, app.model.sheet.Assistant assistant, int flags, int mode) {
        return checkEdit(sheets, ranges, assistant, flags, mode);
    }

    /**
     * True when the ranges of the sheets may be edited: the plugins' and sheets' vote
     * (SheetTable.canProcessWith); locked cells of a protected sheet are the paste's own check
     * (validate, w11392).
     */
    public boolean checkEdit(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, app.model.sheet.Assistant assistant, int flags, int mode) {
        return !(this instanceof SheetTable) || ((SheetTable) this).canProcessWith(sheetModels, cellRanges, assistant, flags, mode);
    }

    public int getUndoSource() {
        return (int) vnum(values, vkey("UndoSource"));
    }

    public int getActiveState() {
        return (int) vnum(values, vkey("ActiveState"));
    }

    /**
     * Told before (when before) and after cells of ranges srcRanges of sheets srcSheets moved to ranges dstRanges of sheets dstSheets;
     * before, the merged ranges go along (undone through changes); once they have moved, both places and
     * the formulas that read them are computed again.
     */
    public void notifyPaste(app.model.sheet.SheetModel[] srcSheets, emo.doors.CellRange[] srcRanges, app.model.sheet.SheetModel[] dstSheets, emo.doors.CellRange[] dstRanges, int flags, boolean before, emo.doors.undo.ChangeList changes) {
        if (before) {
            // the merged ranges wholly in a source range go to the same place in its target range
            for (int i = 0; i < srcSheets.length && i < dstSheets.length && changes != null; i++) {
                for (int k = 0; k < srcRanges.length && k < dstRanges.length; k++) {
                    java.util.Vector<emo.doors.CellRange> moved = new java.util.Vector<>();
                    for (Object o : new java.util.Vector(srcSheets[i].getMergedRanges())) {
                        emo.doors.CellRange m = (emo.doors.CellRange) o;
                        if (srcRanges[k].contains(m)) {
                            moved.add(m);
                            changes.add(srcSheets[i].unmergeCells(m.getStartRow(), m.getStartColumn(), m.getEndRow(), m.getEndColumn(), true));
                        }
                    }
                    for (emo.doors.CellRange m : moved) {
                        changes.add(dstSheets[i].mergeCells(m.getStartRow() + dstRanges[k].getStartRow() - srcRanges[k].getStartRow(), m.getStartColumn() + dstRanges[k].getStartColumn() - srcRanges[k].getStartColumn(), m.getRowCount(), m.getColumnCount(), 0, false));
                    }
                }
            }
            return;
        }
        for (int i = 0; i < srcSheets.length; i++) {
            for (emo.doors.CellRange r : srcRanges) {
                app.sheet.recalc.RecalcEngine.recalcRange(srcSheets[i].getWorkbook(), srcSheets[i], r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            }
        }
        for (int i = 0; i < dstSheets.length; i++) {
            for (emo.doors.CellRange r : dstRanges) {
                app.sheet.recalc.RecalcEngine.recalcRange(table(), dstSheets[i], r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            }
        }
        if (changes != null) {
            // redo computes what the paste computed, once the moved formulas point at the cells again
            changes.add(new emo.doors.undo.Change() {
                @Override
                public boolean redo() {
                    boolean done = super.redo();
                    notifyPaste(srcSheets, srcRanges, dstSheets, dstRanges, flags, before, null);
                    return done;
                }
            });
        }
    }

    public boolean isStructureProtected() {
        return vflag(values, vkey("StructureProtected"));
    }

    /** The data table of the sheet at the index, where its outline state is kept (as getCellData). */
    public emo.doors.CellData getSheetState(int index) {
        Object v = vget(values, vkey("SheetState", index));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : getCellData(index);
    }

    public emo.system.AppContext getRecalcOptions() {
        Object v = vget(values, vkey("RecalcOptions"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    public boolean isRectFree(String sheetId, int startRow, int startCol, int endRow, int endCol) {
        return vflag(values, vkey("RectFree", sheetId, startRow, startCol, endRow, endCol));
    }

    /**
     * Shows or hides the active sheet's gridlines (Format, Gridlines; View, Sheet View...): the
     * sheet's own setting, which View, Display... shows and sets and the custom views keep.
     */
    public void setGridVisible(boolean visible) {
        if (getActiveSheet() != null) {
            getActiveSheet().setGridVisible(visible);
        }
    }

    /** Whether the active sheet shows its gridlines; shown until turned off. */
    public boolean isGridVisible() {
        return getActiveSheet() == null || getActiveSheet().isGridVisible();
    }

    public void fireEvent(app.model.sheet.Workbook workbook, int kind, long flags) {
        values.put("fireEvent", new Object[] {workbook, kind, flags});
    }

    private final java.util.List<Object> sharedObjects = new java.util.ArrayList<>();

    /** Keeps the object in the shared table of the kind and returns its index there. */
    public int addSharedObject(int kind, Object value) {
        sharedObjects.add(value);
        return sharedObjects.size() - 1;
    }

    public Object getSharedObject(int index) {
        return index >= 0 && index < sharedObjects.size() ? sharedObjects.get(index) : null;
    }

    public void toText(emo.doors.value.CellValue value) {
        values.put("toText", new Object[] {value});
    }

    /** Whether the ranges may be changed: false for a read-only workbook. */
    public boolean canModify(emo.doors.CellRange[] cellRanges) {
        return !isReadOnly();
    }

    public emo.doors.ObjectCopier getObjectCopier() {
        Object v = vget(values, vkey("ObjectCopier"));
        if (v == null) {
            v = new emo.doors.ObjectCopier();
            values.put(vkey("ObjectCopier"), v);
        }
        return (emo.doors.ObjectCopier) v;
    }

    public void notifyChange(app.model.sheet.Workbook workbook, int kind, long flags) {
        values.put("notifyChange", new Object[] {workbook, kind, flags});
    }

    /** Whether the ranges of the active sheet may be changed: yes unless the sheet is protected. */
    public boolean canEdit(emo.doors.CellRange[] cellRanges) {
        return vflag(values, vkey("Edit", cellRanges)) || getCurrent() == null || !getCurrent().isProtected();
    }

    public void update(app.model.sheet.SheetModel sheetModel) {
        values.put("update", new Object[] {sheetModel});
    }

    public int[] getSelectedIndexes(app.model.sheet.Workbook workbook) {
        Object v = vget(values, vkey("SelectedIndexes", workbook));
        return v instanceof int[] ? (int[]) v : getSelectedSheetIndexes();
    }

    public void refreshView(int kind) {
        values.put("refreshView", new Object[] {kind});
    }

    public emo.interfaces.graphics.ISolidObject getObject(int type, int index) {
        Object v = vget(values, vkey("Object", type, index));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public Object getData() {
        return vget(values, vkey("Data"));
    }

    public void setAdvancedFilter(boolean option, boolean enabled) {
        values.put(vkey("AdvancedFilter", option), enabled);
    }

    /** Data, Filter, AutoFilter: sets an auto filter on the active sheet's selection (when it has none). */
    public void setFilter(boolean option, boolean enabled) {
        values.put(vkey("Filter", option), enabled);
        app.model.sheet.SheetModel sheet = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getActiveSheet() : null;
        if (sheet != null && sheet.getAutoFilter() == null) {
            new app.filter.ui.AutoFilter().applyFilter(sheet, null);
        }
    }

    /** Removes the active sheet's auto filter (when it has one); the rows it hid are shown again. */
    public void removeFilter(boolean option, boolean enabled) {
        values.put("removeFilter", new Object[] {option, enabled});
        app.model.sheet.SheetModel sheet = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getActiveSheet() : null;
        if (sheet != null && sheet.getAutoFilter() != null) {
            new app.filter.ui.AutoFilter().applyFilter(sheet, null);
        }
    }

    public boolean canFilter() {
        return vflag(values, vkey("Filter"));
    }
}
