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

    public void markDirty(emo.sheet.SheetTable sheetTable, long a1) {
        values.put("markDirty", new Object[] {sheetTable, a1});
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

    public void fireEvent(emo.sheet.SheetTable sheetTable, long a1) {
        values.put("fireEvent", new Object[] {sheetTable, a1});
    }

    public void fireChange(int a0, int a1) {
        values.put("fireChange", new Object[] {a0, a1});
    }

    public void notifyFlags(emo.sheet.SheetTable sheetTable, int a1, long a2) {
        values.put("notifyFlags", new Object[] {sheetTable, a1, a2});
    }

    public void fireEvent(int a0, int a1) {
        values.put("fireEvent", new Object[] {a0, a1});
    }

    public void markChanged(emo.sheet.SheetTable sheetTable, long a1) {
        values.put("markChanged", new Object[] {sheetTable, a1});
    }

    public void fireStateChanged(emo.sheet.SheetTable sheetTable) {
        values.put("fireStateChanged", new Object[] {sheetTable});
    }

    public void fireChange(emo.sheet.SheetTable sheetTable, long a1) {
        values.put("fireChange", new Object[] {sheetTable, a1});
    }

    /** The shared object holding the window areas a custom view put back, by view id. */
    private final java.util.Map<Integer, Integer> restoredViews = new java.util.HashMap<>();

    /** Keeps the window areas of a custom view's action for its view, for the sheet the view shows next. */
    public void restoreView(app.sheet.edit.view.SheetEditAction sheetEditAction) {
        restoredViews.put(sheetEditAction.getViewId(), sheetEditAction.getIndex());
    }

    /** The shared object of the window areas put back for view a0 (restoreView), or -1. */
    public int getRestoredView(int a0) {
        return restoredViews.getOrDefault(a0, -1);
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
    public Object getExtension(String a0) {
        Object v = vget(values, vkey("Extension", a0));
        return v != null ? v : getObject(a0);
    }

    /** Slot a2 of table a1 of data table a0 (the document's data block, where setData puts it). */
    public Object getData(int a0, int a1, int a2) {
        CellData data = getDataTable(a0);
        return data == null ? vget(values, vkey("Data", a0, a1, a2)) : data.get(a1, a2);
    }

    public int indexOf(Object a0) {
        if (a0 instanceof SheetModel) {
            return indexOfItem((SheetModel) a0);
        }
        return (int) vnum(values, vkey("indexOf", a0));
    }

    public String getBookPath() {
        Object v = vget(values, vkey("BookPath"));
        return v == null ? null : String.valueOf(v);
    }

    public Object getRecordField(int a0, int a1, int a2) {
        Object[] record = record(a0, a1);
        if (record != null) {
            return a2 >= 0 && a2 < record.length ? record[a2] : null;
        }
        return vget(values, vkey("RecordField", a0, a1, a2));
    }

    /**
     * The fields of record a1 (the handle addRecord gave; handles are unique in the workbook, so
     * the sheet a0 it was added for, given as an id or an index, does not narrow it), or null.
     */
    private Object[] record(int a0, int a1) {
        java.util.Vector<Object> list = vvec(values, "addRecord");
        if (a1 < 0 || a1 >= list.size()) {
            return null;
        }
        Object[] entry = (Object[]) list.get(a1);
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

    public Object getService(String a0) {
        Object v = vget(values, vkey("Service", a0));
        return v != null ? v : getObject(a0);
    }

    public void setSheetProperty(int a0, int a1, int a2, Object a3) {
        values.put(vkey("SheetProperty", a0, a1, a2), a3);
    }

    /** The attribute set by setSheetAttribute (an array of references, say), or null. */
    public Object getSheetAttribute(int a0, int a1, int a2) {
        return vget(values, vkey("SheetAttribute", a0, a1, a2));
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

    public emo.doors.undo.Change applyFontAttributes(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int a3, int a4) {
        values.put("applyFontAttributes", new Object[] {sheetModels, ranges, cellStyle, a3, a4});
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

    /** The position of the sheet a0 of a reference entry; the entries hold positions (getRefTarget). */
    public int getRefSheetIndex(int a0) {
        Object v = vget(values, vkey("RefSheetIndex", a0));
        return v instanceof Number ? ((Number) v).intValue() : a0;
    }

    private final RangeHandler rangeHandler = new RangeHandler();

    /** Tells whether rows, columns or blocks can be inserted. */
    public RangeHandler getRangeHandler() {
        return rangeHandler;
    }

    /** The book's named cell styles: name to entry (part mask in the high 32 bits, style index in the low). */
    private final java.util.LinkedHashMap<String, Long> namedStyles = new java.util.LinkedHashMap<>();

    /** Names a style; the style box and the style commands follow the names (event 295). */
    public void putNamedStyle(String a0, long a1) {
        namedStyles.put(a0, a1);
        if (getAppContext() != null) {
            getAppContext().getEventBus().fire(295, "data", getStyleNames().toArray());
        }
    }

    public int addRefIndex(String bookName, String bookPath, String a2, String a3) {
        java.util.Vector<Object> list = vvec(values, "addRefIndex");
        list.add(new Object[] {bookName, bookPath, a2, a3});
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

    public int getCommentState(app.core.sheet.Sheet sheet, int a1, int a2, int a3, int a4) {
        return (int) vnum(values, vkey("CommentState", sheet, a1, a2, a3, a4));
    }

    /** The sheet named a0 (a String), or at index a0 (a Number). */
    public app.model.sheet.SheetModel getSheet(Object a0) {
        if (a0 instanceof String) {
            return getSheet((String) a0);
        }
        if (a0 instanceof Number) {
            return getSheetAt(((Number) a0).intValue());
        }
        Object v = vget(values, vkey("Sheet", a0));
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
     * from 1: store adds one, replaceStored and the setStored members change it, getStoredArray
     * and getHeapSet read it.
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

    public Object[] getStoredArray(int a0, int a1) {
        Object v = stored.containsKey(a1) ? stored.get(a1) : vget(values, vkey("StoredArray", a0, a1));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setStoredItem(int a0, int a1, int a2, Object a3) {
        putStoredSlot(a1, a2, a3);
        values.put(vkey("StoredItem", a0, a1, a2), a3);
    }

    /** Gives the cells rows a1..a3, columns a2..a4 of the sheets the attributes cellStyle marks as set. */
    public emo.doors.undo.Change applyCellStyle(app.model.sheet.SheetModel[] sheetModels, int a1, int a2, int a3, int a4, app.style.CellStyle cellStyle, int a6) {
        Vector ranges = new Vector();
        ranges.add(new emo.doors.CellRange(a1, a2, a3, a4));
        return app.conditional.CellFormatActions.overlayStyle(sheetModels != null ? sheetModels : getSelectedSheets(), ranges, cellStyle);
    }

    /** The book and sheet positions of the reference entry a0, as getLinkTarget gives them. */
    public Object[] getRefTarget(int a0) {
        Object v = vget(values, vkey("RefTarget", a0));
        return v instanceof Object[] ? (Object[]) v : getLinkTarget(a0);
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

    public app.sheet.edit.obj.MarkerObject getObject(int a0, int a1, int a2) {
        Object v = vget(values, vkey("Object", a0, a1, a2));
        if (v == null) {
            // none set: the marker in that slot of the data table (table 0, 20: the change log)
            v = getDataTable(a0).get(a1, a2);
        }
        return v instanceof app.sheet.edit.obj.MarkerObject ? (app.sheet.edit.obj.MarkerObject) v : null;
    }

    public SheetModel getSheet(char a0) {
        return getSheet((int) a0);
    }

    /** Puts a3 in slot a2 of table a1 of data table a0 (what getData reads). */
    public void setData(int a0, int a1, int a2, Object a3) {
        values.put(vkey("Data", a0, a1, a2), a3);
        CellData data = getDataTable(a0);
        if (data != null) {
            data.set(a1, a2, a3);
        }
    }

    public void update() {
        values.put("update", new Object[] {});
    }

    /** The entry of the named style, or -1 for a name the book has not. */
    public long getNamedStyle(String a0) {
        Long entry = namedStyles.get(a0);
        return entry == null ? -1 : entry;
    }

    public void removeStored(int a0, int a1) {
        stored.remove(a1);
        values.put("removeStored", new Object[] {a0, a1});
    }

    public int getSheetIndex(Object a0) {
        if (a0 instanceof SheetModel) {
            return indexOfItem((SheetModel) a0);
        }
        if (a0 instanceof String && !values.containsKey(vkey("SheetIndex", a0))) {
            // the position of the sheet of that name, -1 for none
            SheetModel s = getSheet((String) a0);
            return s == null ? -1 : indexOfItem(s);
        }
        return (int) vnum(values, vkey("SheetIndex", a0));
    }

    /** Applies a style to rows a0 to a2, columns a1 to a3 of the active sheet; returns the change. */
    public emo.doors.undo.Change applyStyleToArea(int a0, int a1, int a2, int a3, app.style.CellStyle cellStyle, int a5) {
        SheetModel sheet = getActiveSheet();
        return sheet == null ? new emo.doors.undo.ChangeList() : sheet.applyStyle(a0, a1, a2, a3, cellStyle, a5);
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

    public Object[] getHeapSet(int a0, int a1) {
        Object v = stored.containsKey(a1) ? stored.get(a1) : vget(values, vkey("HeapSet", a0, a1));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    /** Whether the ranges of the sheets can be edited (a2: the kind of edit): not on a protected sheet. */
    public boolean canEdit(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int a2, int a3) {
        for (int i = 0; sheetModels != null && i < sheetModels.length; i++) {
            if (sheetModels[i] != null && sheetModels[i].isProtected()) {
                return false;
            }
        }
        return true;
    }

    /** Inserts the ranges a1 in each sheet, the cells below moving down when a3, else those right of them right. */
    public emo.doors.undo.Change insertCells(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, boolean a2, boolean a3, boolean a4) {
        values.put("insertCells", new Object[] {sheetModels, a1, a2, a3, a4});
        // as Insert > Rows (a2 the band, a3 down): the formulas' references move with the cells
        return ((SheetTable) this).applyToCells(sheetModels, a1, a2, a3, a4);
    }

    /** Deletes the ranges sourceList of each sheet, the cells below moving up when a3, else those right of them left. */
    public emo.doors.undo.Change deleteCells(app.model.sheet.SheetModel[] sheetModels, java.util.Vector sourceList, boolean a2, boolean a3, int a4) {
        values.put("deleteCells", new Object[] {sheetModels, sourceList, a2, a3, a4});
        // as Edit > Delete (a2 the band, a3 up): the formulas' references move with the cells
        return ((SheetTable) this).performFormat(sheetModels, sourceList, a2, a3, 4);
    }

    public void setEventEnabled(boolean eventEnabled) {
        values.put(vkey("EventEnabled"), eventEnabled);
    }

    public void setRecordField(int a0, int a1, int a2, Object a3) {
        Object[] record = record(a0, a1);
        if (record != null && a2 >= 0 && a2 < record.length) {
            record[a2] = a3;
            return;
        }
        values.put(vkey("RecordField", a0, a1, a2), a3);
    }

    public int mapRow(int a0) {
        return (int) vnum(values, vkey("mapRow", a0));
    }

    /** The attribute store of the sheet at index a0 (its array ranges, kind 213), or null without that sheet. */
    public emo.doors.AttributeStore getAttributeStore(int a0) {
        SheetModel sheet = a0 >= 0 && a0 < getCount() ? getSheet(a0) : null;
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

    public int store(int owner, Object a1) {
        int id = stored.isEmpty() ? 1 : stored.lastKey() + 1;
        stored.put(id, a1 instanceof Object[] ? (Object[]) a1 : a1 == null ? new Object[0] : new Object[] {a1});
        return id;
    }

    public void setStoredInt(int a0, int a1, int a2, int a3) {
        putStoredSlot(a1, a2, a3);
        values.put(vkey("StoredInt", a0, a1, a2), a3);
    }

    public void setString(int a0, int a1, int a2, String a3) {
        values.put(vkey("String", a0, a1, a2), a3);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        values.put(vkey("AutoUpdate"), autoUpdate);
    }

    public boolean isProtected(app.model.sheet.SheetModel sheet, int row, int column, int rowCount, int columnCount) {
        return vflag(values, vkey("Protected", sheet, row, column, rowCount, columnCount));
    }

    public String getNameText(int a0) {
        Object v = vget(values, vkey("NameText", a0));
        return v != null ? String.valueOf(v) : getNameAt(a0);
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

    public emo.doors.CellData getSheetData(int a0) {
        Object v = vget(values, vkey("SheetData", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setScreenUpdating(boolean screenUpdating) {
        values.put(vkey("ScreenUpdating"), screenUpdating);
    }

    public Object getNamedObject(String a0) {
        return vget(values, vkey("NamedObject", a0));
    }

    public int getCellKind(app.core.sheet.Sheet sheet, int a1, int a2, int a3, int a4) {
        return (int) vnum(values, vkey("CellKind", sheet, a1, a2, a3, a4));
    }

    public app.model.sheet.Workbook getHost() {
        Object v = vget(values, vkey("Host"));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public int getCurrentCol() {
        return (int) vnum(values, vkey("CurrentCol"));
    }

    public void selectSheets(int[] a0, long a1) {
        values.put("selectSheets", new Object[] {a0, a1});
        // the first of the sheets (by position) becomes the one shown
        SheetModel s = a0 == null || a0.length == 0 ? null : getSheet(a0[0]);
        AppContext app = getAppContext();
        if (s != null && app != null) {
            app.getSheetSwitcher().switchTo(app.getDocumentManager().getActiveDocument(), s);
        }
    }

    public Object[] getHeapSet(int a0, Integer a1) {
        Object v = a1 != null && stored.containsKey(a1) ? stored.get(a1) : vget(values, vkey("HeapSet", a0, a1));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public Object getObject(String a0) {
        return vget(values, vkey("Object", a0));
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

    public void setAttribute(int a0, int id, int sub, Object value) {
        values.put(vkey("Attribute", a0, id, sub), value);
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

    public int[] getExtra(int a0, int a1, int a2) {
        Object v = vget(values, vkey("Extra", a0, a1, a2));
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

    public int getStoredItem(int a0, int a1, int a2) {
        Object v = storedSlot(a1, a2);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return (int) vnum(values, vkey("StoredItem", a0, a1, a2));
    }

    public void removeObject(int a0, int a1) {
        values.put("removeObject", new Object[] {a0, a1});
    }

    public void setVisited(boolean visited) {
        values.put(vkey("Visited"), visited);
    }

    public void setSheetBooleanAttribute(int a0, int a1, int a2, boolean a3) {
        values.put(vkey("SheetBooleanAttribute", a0, a1, a2), a3);
    }

    public void setSheetAttribute(int a0, int a1, int a2, Object a3) {
        values.put(vkey("SheetAttribute", a0, a1, a2), a3);
    }

    public int getStyleContext() {
        return (int) vnum(values, vkey("StyleContext"));
    }

    /** Applies a style (components) to rows a1 to a3, columns a2 to a4 of the given sheets; returns the change. */
    public emo.doors.undo.Change setRangeStyle(app.model.sheet.SheetModel[] sheetModels, int a1, int a2, int a3, int a4, Object components, int a6) {
        app.style.CellStyle sides = components instanceof app.style.CellStyle ? (app.style.CellStyle) components : null;
        if (sides != null && (sides.hasTop || sides.hasBottom || sides.hasLeft || sides.hasRight || sides.hasDiagonalDown
                || sides.hasDiagonalUp)) {
            // a border side (the border writer's styles): its line type, width and colour laid over
            // each cell's own style, the other attributes stay (type -1 takes the side's border off)
            Vector ranges = new Vector();
            ranges.add(new emo.doors.CellRange(a1, a2, a3, a4));
            return app.conditional.CellFormatActions.overlayStyle(sheetModels != null ? sheetModels : getSelectedSheets(), ranges, sides);
        }
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        for (SheetModel sheet : sheetModels == null ? new SheetModel[0] : sheetModels) {
            if (sheet != null && components instanceof app.style.CellStyle) {
                list.add(sheet.applyStyle(a1, a2, a3, a4, (app.style.CellStyle) components, a6));
            }
        }
        return list;
    }

    /** Applies a style to a2 rows and a3 columns from (a0, a1) of the active sheet; returns the change. */
    public emo.doors.undo.Change applyStyleToBlock(int a0, int a1, int a2, int a3, app.style.CellStyle cellStyle) {
        return applyStyleToArea(a0, a1, a0 + a2 - 1, a1 + a3 - 1, cellStyle, 0);
    }

    public void removeLink(app.doors.obj.LinkCell linkCell) {
        vvec(values, "Link").remove(linkCell);
    }

    public int copyRefIndex(app.model.sheet.Workbook workbook, int a1) {
        java.util.Vector<Object> list = vvec(values, "copyRefIndex");
        list.add(new Object[] {workbook, a1});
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

    public int getSheetPrintOrder(int a0) {
        return (int) vnum(values, vkey("SheetPrintOrder", a0));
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

    public int indexOfSheet(Object a0) {
        return (int) vnum(values, vkey("indexOfSheet", a0));
    }

    public java.util.Vector getDoors() {
        return vvec(values, vkey("Doors"));
    }

    public void deleteSheets(int[] a0) {
        values.put("deleteSheets", new Object[] {a0});
        // the sheets of the ids go (as Delete Sheet removes them, without asking)
        if (this instanceof app.model.sheet.Workbook) {
            ((app.model.sheet.Workbook) this).removeByIds(a0);
        }
    }

    public java.util.Vector getRangeSnapshot() {
        return vvec(values, vkey("RangeSnapshot"));
    }

    public emo.doors.undo.Change insertCellRange(app.model.sheet.SheetModel[] sheetModels, java.util.Vector targetList, boolean a2, boolean a3, boolean a4, int a5) {
        values.put("insertCellRange", new Object[] {sheetModels, targetList, a2, a3, a4, a5});
        return (emo.doors.undo.Change) vget(values, vkey("insertCellRange"));
    }

    public void putObject(String a0, app.shape.ShapeList shapeList) {
        values.put(vkey("Object", a0), shapeList);
    }

    public int[] getSheetProperty(int a0, int a1, int a2) {
        Object v = vget(values, vkey("SheetProperty", a0, a1, a2));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public boolean isEventEnabled() {
        return vflag(values, vkey("EventEnabled"));
    }

    /** Hides or shows the rows of the ranges on the sheet; the change shows or hides them back. */
    public emo.doors.undo.Change setRowsHidden(app.model.sheet.SheetModel sheetModel, java.util.Vector a1, boolean a2) {
        return sheetModel == null ? null : sheetModel.setRowsHidden(a1, a2, 0);
    }

    /** Hides or shows the columns of the ranges on each sheet; the change puts the old state back. */
    public emo.doors.undo.Change setColumnsHidden(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, boolean a2, int a3) {
        final java.util.List<Object[]> old = new java.util.ArrayList<>();
        for (app.model.sheet.SheetModel sheet : sheetModels == null ? new app.model.sheet.SheetModel[0] : sheetModels) {
            for (Object o : a1 == null ? new java.util.Vector() : a1) {
                if (sheet != null && o instanceof emo.doors.CellRange) {
                    emo.doors.CellRange r = (emo.doors.CellRange) o;
                    for (int c = r.getStartColumn(); c <= r.getEndColumn(); c++) {
                        old.add(new Object[] {sheet, c, sheet.isColumnHidden(c)});
                        sheet.setColumnHidden(c, a2);
                    }
                }
            }
        }
        final boolean hide = a2;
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

    /** A clip of the cells (row row, column column, sourceWidth rows by sourceHeight columns) of sheet sourceSheet of the book named batch. */
    public emo.system.link.ClipItem copyRange(emo.system.AppContext appContext, String batch, int sourceSheet, int row, int column, int sourceWidth, int sourceHeight) {
        return app.clip.paste.PasteHandler.createRangeClip(appContext, batch, sourceSheet, row, column, sourceWidth, sourceHeight);
    }

    /** The block of cells of sheet a2 of the book named batch that a clip is pasted on. */
    public app.model.sheet.Assistant preparePasteTarget(emo.system.AppContext appContext, String batch, int a2, int a3, int a4, int a5, int a6) {
        return app.clip.paste.PasteHandler.createRangeAssistant(appContext, batch, a2, a3, a4, a5, a6);
    }

    /** Colours the row and column headers of the changes the highlight options show. */
    public void applyHighlight() {
        values.put("applyHighlight", new Object[] {});
        app.sheet.edit.RevisionTracker.refreshRevisionColors(table());
    }

    public void fireChanged() {
        values.put("fireChanged", new Object[] {});
    }

    public app.model.sheet.SheetModel findSheet(String a0) {
        Object v = vget(values, vkey("findSheet", a0));
        // none set: the sheet of that name
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getSheet(a0);
    }

    public int addRecord(int sheetId, Object[] a1) {
        java.util.Vector<Object> list = vvec(values, "addRecord");
        list.add(new Object[] {sheetId, a1});
        return list.size() - 1;
    }

    public app.model.sheet.SheetModel getFormulaEnvironment() {
        Object v = vget(values, vkey("FormulaEnvironment"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int sheetIndexOf(app.model.sheet.SheetModel sheetModel) {
        return (int) vnum(values, vkey("sheetIndexOf", sheetModel));
    }

    /** Part a0 of the book: its data table of that key unless one was set. */
    public emo.doors.CellData getPart(int a0) {
        Object v = vget(values, vkey("Part", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : getCellData(a0);
    }

    public Object getEntry(int a0, int a1, int a2) {
        CellData part = getDataTable(a0);
        return part == null ? null : part.get(a1, a2);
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

    public Object[] getExtraItem(int a0, int a1) {
        Object v = vget(values, vkey("ExtraItem", a0, a1));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public java.util.Vector getPrimaryRefs() {
        return vvec(values, vkey("PrimaryRefs"));
    }

    public java.util.Vector getSecondaryRefs() {
        return vvec(values, vkey("SecondaryRefs"));
    }

    /** The sheet at index a0, or null. */
    /** The sheet of the id (RangeOps.cellsFromIds resolves sheet ids through it). */
    public app.model.sheet.SheetModel findSheet(int index) {
        return getSheetById(index);
    }

    public int getRangeKind(app.model.sheet.SheetModel sheetModel, int a1, int a2, int a3, int a4) {
        return (int) vnum(values, vkey("RangeKind", sheetModel, a1, a2, a3, a4));
    }

    public void applyQuickStyle(app.style.CellStyle cellStyle) {
        values.put("applyQuickStyle", new Object[] {cellStyle});
    }

    public void replaceStored(int a0, int a1, Object a2) {
        if (a1 > 0) {
            stored.put(a1, a2 instanceof Object[] ? (Object[]) a2 : a2 == null ? new Object[0] : new Object[] {a2});
        }
        values.put("replaceStored", new Object[] {a0, a1, a2});
    }

    public Object[] getRow(int a0, int a1) {
        Object v = vget(values, vkey("Row", a0, a1));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public int getEntryValue(int a0, int a1, int a2) {
        return (int) vnum(values, vkey("EntryValue", a0, a1, a2));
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

    public void setSheetIntAttribute(int a0, int a1, int a2, int a3) {
        values.put(vkey("SheetIntAttribute", a0, a1, a2), a3);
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

    public String[] getRefParts(int a0) {
        Object v = vget(values, vkey("RefParts", a0));
        java.util.Vector<Object> added = vvec(values, "addRefIndex");
        if (!(v instanceof String[]) && a0 >= 0 && a0 < added.size()) {
            // the entry addRefIndex made: book name, book path, first sheet, last sheet
            Object[] e = (Object[]) added.get(a0);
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

    /** The entries of kind a1: for 18, the named styles as name and stored entry pairs. */
    public Object[] getEntries(int a0, int a1) {
        java.util.List<Object> entries = new java.util.ArrayList<>();
        if (a1 == 18) {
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

    public app.model.sheet.SheetModel getEntry(int a0) {
        Object v = vget(values, vkey("Entry", a0));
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

    /** Deletes the ranges srcRanges of the active sheet, the cells below moving up when a1, else left. */
    public emo.doors.undo.Change removeCells(boolean a0, boolean a1, java.util.Vector srcRanges) {
        return deleteCells(new app.model.sheet.SheetModel[] {getActiveSheet()}, srcRanges, a0, a1, 4);
    }

    public void writeValue(int a0, int a1, boolean a2) {
        values.put("writeValue", new Object[] {a0, a1, a2});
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

    public void notifyChange(app.model.sheet.Workbook workbook, long a1) {
        values.put("notifyChange", new Object[] {workbook, a1});
    }

    public int[] encodeSheets(app.model.sheet.SheetModel[] sheetModels) {
        Object v = vget(values, vkey("encodeSheets", sheetModels));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public long getPropertyId(String name) {
        return (long) vnum(values, vkey("PropertyId", name));
    }

    public emo.doors.DataTable getPropertyTable(int a0) {
        Object v = vget(values, vkey("PropertyTable", a0));
        return v instanceof emo.doors.DataTable ? (emo.doors.DataTable) v : null;
    }

    public int getHeapSetItem(int a0, int a1, int a2) {
        Object v = storedSlot(a1, a2);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return (int) vnum(values, vkey("HeapSetItem", a0, a1, a2));
    }

    public void updateSheets(int[] a0, long a1) {
        values.put("updateSheets", new Object[] {a0, a1});
    }

    /** The object kept under a0 by putObject (the table list under "LIST"). */
    public Object getList(String a0) {
        return getObject(a0);
    }

    public void markRanges(java.util.Vector a0, boolean a1) {
        values.put("markRanges", new Object[] {a0, a1});
    }

    /** The id of the sheet at index a0, or -1. */
    public int getSheetIdAt(int a0) {
        SheetModel sheet = getItemAt(a0);
        return sheet == null ? -1 : sheet.getId();
    }

    private final app.model.sheet.Calculation calculation = new app.model.sheet.Calculation();

    public app.model.sheet.Calculation getCalculation() {
        return calculation;
    }

    public int getCurrentViewId() {
        return (int) vnum(values, vkey("CurrentViewId"));
    }

    public int getSheetIndex(int a0) {
        return (int) vnum(values, vkey("SheetIndex", a0));
    }

    public void selectSheets(int[] a0) {
        values.put("selectSheets", new Object[] {a0});
    }

    public int resolveObjectId(int a0, int a1) {
        return (int) vnum(values, vkey("resolveObjectId", a0, a1));
    }

    /** The later changes of the same cells, which rejecting cellAttributes takes down too. */
    public java.util.Vector getRelatedRevisions(app.model.sheet.CellAttributes cellAttributes) {
        return app.sheet.edit.RevisionTracker.collectRelatedRevisions(table(), cellAttributes);
    }

    /** Whether a change passes the review's filters: sheet a1, rejected ones (a2), author (a3), ranges cellRanges. */
    public boolean isRevisionInScope(app.model.sheet.CellAttributes cellAttributes, int a1, int a2, int a3, emo.doors.CellRange[] cellRanges) {
        return app.sheet.edit.RevisionTracker.matchesRevisionAt(table(), cellAttributes, a1, a2, a3, cellRanges);
    }

    /** The logged changes of a moved block go with it (to sheet a0): from a2, a3 (a4 rows, a5 columns) to a6, a7. */
    public void moveReferences(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        app.sheet.edit.RevisionTracker.shiftRangeRevisions(table(), a0, a1, a2, a3, a4, a5, a6, a7);
    }

    /** The same on one sheet: from a0, a1 (a2 rows, a3 columns) to a4, a5. */
    public void moveReferencesInSheet(int a0, int a1, int a2, int a3, int a4, int a5) {
        app.sheet.edit.RevisionTracker.shiftCellRevisions(table(), a0, a1, a2, a3, a4, a5);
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

    public CellData getBookInfo(int a0) {
        return getDataTable(a0);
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

    public void putProvider(String a0, app.overlay.PrintRangeManager printRangeManager) {
        values.put(vkey("Provider", a0), printRangeManager);
    }

    public Object[] loadObjects(int a0, int a1) {
        values.put("loadObjects", new Object[] {a0, a1});
        return (Object[]) vget(values, vkey("loadObjects"));
    }

    public app.overlay.PrintRangeManager getProvider(String sourceObjectType) {
        Object v = vget(values, vkey("Provider", sourceObjectType));
        return v instanceof app.overlay.PrintRangeManager ? (app.overlay.PrintRangeManager) v : null;
    }

    public void storeObjects(int a0, int a1, Object[] a2) {
        values.put("storeObjects", new Object[] {a0, a1, a2});
    }

    public void setRecordField(int a0, int a1, int a2, int a3) {
        setRecordField(a0, a1, a2, (Object) Integer.valueOf(a3));
    }

    public void removeRecord(int a0, int a1) {
        values.put("removeRecord", new Object[] {a0, a1});
    }

    /** The name the door records of this workbook are kept under: the workbook's name. */
    public String getDoorModel() {
        return this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getName() : null;
    }

    /** Replaces record a1 of the sheet with id a0 (its attribute store, kind 210) by the values a2. */
    public void setAttributeValues(int a0, int a1, Object[] a2) {
        emo.doors.AttributeStore store = getSheetById(a0).getAttributeStore();
        Object[] records = store.getValues(210);
        records[a1] = a2;
        store.setValues(210, records);
    }

    /** Adds the values a1 as a record of the sheet with id a0 (its attribute store, kind 210); gives its number. */
    public int addAttributeValues(int a0, Object[] a1) {
        emo.doors.AttributeStore store = getSheetById(a0).getAttributeStore();
        Object[] records = java.util.Arrays.copyOf(store.getValues(210), store.getCount(210) + 1);
        records[records.length - 1] = a1;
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

    public emo.doors.CellData getObjectTable(int a0) {
        Object v = vget(values, vkey("ObjectTable", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setObject(int a0, int a1, int a2, Object a3) {
        values.put(vkey("Object", a0, a1, a2), a3);
    }

    public void setRecordValue(int a0, int a1, int a2, int a3) {
        values.put(vkey("RecordValue", a0, a1, a2), a3);
    }

    public void setRecordValue(int a0, int a1, int a2, byte a3) {
        values.put(vkey("RecordValue", a0, a1, a2), a3);
    }

    public boolean isRangeBlocked(app.model.sheet.SheetModel sheetModel, int a1, int a2, int a3, int a4) {
        return vflag(values, vkey("RangeBlocked", sheetModel, a1, a2, a3, a4));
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

    public boolean needsAutoFit(Object a0) {
        return vflag(values, vkey("needsAutoFit", a0));
    }

    public void setAlignment(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, char a2, boolean a3, int a4) {
        values.put(vkey("Alignment", sheetModels, a1, a2, a4), a3);
    }

    public void setWrap(java.util.Vector a0, char a1, boolean a2) {
        values.put(vkey("Wrap", a0, a1), a2);
    }

    public void clearFlag(java.util.Vector a0, boolean a1) {
        values.put("clearFlag", new Object[] {a0, a1});
    }

    public void setLocked(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, Boolean a2, int a3) {
        values.put(vkey("Locked", sheetModels, a1, a3), a2);
    }

    public void setHidden(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, Boolean a2, int a3) {
        values.put(vkey("Hidden", sheetModels, a1, a3), a2);
    }

    public void clearBorders(java.util.Vector a0, int a1) {
        values.put("clearBorders", new Object[] {a0, a1});
    }

    public void applyCellStyle(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, app.style.CellStyle cellStyle, int a3, int a4) {
        app.conditional.CellFormatActions.overlayStyle(sheetModels != null ? sheetModels : getSelectedSheets(), a1, cellStyle);
    }

    public void applyNumberFormat(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, app.style.CellStyle cellStyle, int a3, boolean a4, int a5) {
        values.put("applyNumberFormat", new Object[] {sheetModels, a1, cellStyle, a3, a4, a5});
    }

    public void applyColors(app.model.sheet.SheetModel[] sheetModels, int a1, int a2, int a3, int a4, app.style.CellStyle cellStyle, int a6) {
        values.put("applyColors", new Object[] {sheetModels, a1, a2, a3, a4, cellStyle, a6});
    }

    public void setValidation(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, boolean a2, boolean a3, boolean a4, int a5) {
        values.put(vkey("Validation"), a4);
    }

    public void setProtection(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, boolean a2, boolean a3, int a4) {
        values.put(vkey("Protection"), a3);
    }

    public void moveSheet(int a0, int a1, byte a2) {
        values.put("moveSheet", new Object[] {a0, a1, a2});
    }

    public int getChangeState() {
        return (int) vnum(values, vkey("ChangeState"));
    }

    public void setLinkFormat(int a0, char a1, int[] a2) {
        values.put(vkey("LinkFormat", a0, a1), a2);
    }

    public void clearSheets(int[] a0) {
        values.put("clearSheets", new Object[] {a0});
    }

    public boolean isBatchMode() {
        return vflag(values, vkey("BatchMode"));
    }

    /** Replaces the entries of kind a1 in the store of sheet a0 (DoorCache.saveDoorMap). */
    public void setAttributes(int a0, int a1, emo.doors.CellRange[] cellRanges, int a3) {
        emo.doors.AttributeStore store = getAttributeStore(a0);
        if (store != null) {
            store.setValues(a1, cellRanges);
            return;
        }
        values.put(vkey("Attributes", a0, a1), cellRanges);
    }

    public String columnName(int a0) {
        Object v = vget(values, vkey("columnName", a0));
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

    public void removeExtraItem(int a0, int a1) {
        values.put("removeExtraItem", new Object[] {a0, a1});
    }

    public void setExtra(int a0, int a1, int a2, Object a3, int a4) {
        values.put(vkey("Extra", a0, a1, a2), a3);
    }

    public int addExtraItem(int a0, Object[] a1) {
        java.util.Vector<Object> list = vvec(values, "addExtraItem");
        list.add(new Object[] {a0, a1});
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

    public boolean isTextFormat(app.model.sheet.SheetModel sheetModel, int a1, int a2) {
        return vflag(values, vkey("TextFormat", sheetModel, a1, a2));
    }

    /** The names of the book's named styles, in the order they were named. */
    public java.util.Vector getStyleNames() {
        return new java.util.Vector<>(namedStyles.keySet());
    }

    public emo.doors.undo.Change applyDefaultStyle(app.style.CellStyle cellStyle, int a1) {
        values.put("applyDefaultStyle", new Object[] {cellStyle, a1});
        return (emo.doors.undo.Change) vget(values, vkey("applyDefaultStyle"));
    }

    public emo.doors.undo.Change applyToSelection(app.style.CellStyle cellStyle, int a1) {
        values.put("applyToSelection", new Object[] {cellStyle, a1});
        return (emo.doors.undo.Change) vget(values, vkey("applyToSelection"));
    }

    public void applyToRange(int a0, int a1, int a2, int a3, app.style.CellStyle cellStyle, int a5) {
        values.put("applyToRange", new Object[] {a0, a1, a2, a3, cellStyle, a5});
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

    public emo.doors.CellData getStorage(int a0) {
        Object v = vget(values, vkey("Storage", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setBoolean(int a0, int a1, int a2, boolean a3) {
        values.put(vkey("Boolean", a0, a1, a2), a3);
    }

    public int addRow(int table, Object[] a1) {
        java.util.Vector<Object> list = vvec(values, "addRow");
        list.add(new Object[] {table, a1});
        return list.size() - 1;
    }

    public void removeRow(int table, Integer a1) {
        values.put("removeRow", new Object[] {table, a1});
    }

    public void removeRow(int a0, int a1) {
        values.put("removeRow", new Object[] {a0, a1});
    }

    /** A record of the stored arrays (a pivot cache's consolidation record), as getHeapSet reads it. */
    public Object[] getEntry(int a0, int a1) {
        return getHeapSet(a0, a1);
    }

    public int addEntry(int a0, Object[] a1) {
        return store(a0, a1);
    }

    public void setEntry(int a0, int a1, Object[] a2) {
        replaceStored(a0, a1, a2);
    }

    public void removeEntry(int a0, int a1) {
        removeStored(a0, a1);
    }

    /** A new sheet before the active one, shown. */
    public app.model.sheet.SheetModel addSheet() {
        getBookView().insertSheet(getActiveSheet());
        return getActiveSheet();
    }

    public int getState() {
        return (int) vnum(values, vkey("State"));
    }

    public void removeObject(int a0, Integer a1) {
        values.put("removeObject", new Object[] {a0, a1});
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

    public app.model.sheet.SheetModel getSheetOfType(byte a0, int a1) {
        Object v = vget(values, vkey("SheetOfType", a0, a1));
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

    public void pasteObject(app.model.sheet.SheetModel[] sheetModels, int a1, int a2, Object cellData, Object a4, int a5) {
        values.put("pasteObject", new Object[] {sheetModels, a1, a2, cellData, a4, a5});
    }

    public void releaseRef(int a0, int a1) {
        values.put("releaseRef", new Object[] {a0, a1});
    }

    /** The folder of the workbook's file; "" while it has none (not saved yet). */
    public String getDirectory() {
        String directory = getModel() == null ? null : getModel().getDirectory();
        return directory == null ? "" : directory;
    }

    public boolean isNameOmitted() {
        return vflag(values, vkey("NameOmitted"));
    }

    public Object[] getExternalReference(int a0) {
        Object v = vget(values, vkey("ExternalReference", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public app.model.sheet.SheetModel getSheet(byte a0, int a1) {
        Object v = vget(values, vkey("Sheet", a0, a1));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public app.model.sheet.SheetModel insertSheet(int a0) {
        values.put("insertSheet", new Object[] {a0});
        keepActiveSheet();
        // a new sheet at index a0, as insertSheets does without positions
        return table().addSheetAt(a0);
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

    /** The book path and book name of the reference entry a0 (addRefIndex), "" for one unset. */
    public String[] getLinkNames(int a0) {
        Object v = vget(values, vkey("LinkNames", a0));
        java.util.Vector<Object> added = vvec(values, "addRefIndex");
        if (!(v instanceof String[]) && a0 >= 0 && a0 < added.size()) {
            Object[] e = (Object[]) added.get(a0);
            return new String[] {e[1] == null ? "" : (String) e[1], e[0] == null ? "" : (String) e[0]};
        }
        return v instanceof String[] ? (String[]) v : new String[0];
    }

    public app.model.sheet.SheetModel getSheetAt(byte a0, int a1) {
        Object v = vget(values, vkey("SheetAt", a0, a1));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getSelectedRow() {
        return (int) vnum(values, vkey("SelectedRow"));
    }

    public void setSheetName(app.model.sheet.SheetModel sheetModel, String a1) {
        if (sheetModel != null && a1 != null) {
            sheetModel.setName(a1);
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

    public void clearCells(int a0, int a1, int a2, int a3) {
        values.put("clearCells", new Object[] {a0, a1, a2, a3});
    }

    public void refreshRange(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel, int a2, int a3, int a4, int a5) {
        values.put("refreshRange", new Object[] {workbook, sheetModel, a2, a3, a4, a5});
    }

    /** Inserts a new worksheet at a0 (-1: after the last) and returns it (the script model's addSheet). */
    public app.model.sheet.SheetModel insertSheets(int a0, Object a1) {
        values.put("insertSheets", new Object[] {a0, a1});
        return a1 instanceof int[] ? table().insertSheets(a0, (int[]) a1) : table().addSheetAt(a0);
    }

    public app.model.sheet.SheetModel getCellTable() {
        return getActiveSheet();
    }

    public void removeNamedStyle(String a0) {
        namedStyles.remove(a0);
    }

    public java.util.Vector getExtraSheets() {
        return vvec(values, vkey("ExtraSheets"));
    }

    public boolean checkReplace(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, Object a2, int a3, int a4) {
        return vflag(values, vkey("checkReplace", sheetModels, cellRanges, a2, a3, a4));
    }

    public boolean checkModify(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int a2, int a3) {
        return vflag(values, vkey("checkModify", sheetModels, cellRanges, a2, a3));
    }

    public boolean hasConflict(app.model.sheet.SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        return vflag(values, vkey("Conflict", sheet, startRow, startCol, endRow, endCol));
    }

    public boolean applyDoorChange(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int a2, int a3) {
        values.put("applyDoorChange", new Object[] {sheetModels, cellRanges, a2, a3});
        return true;
    }

    public boolean isAutoCalcEnabled() {
        return vflag(values, vkey("AutoCalcEnabled"));
    }

    public void applyContext(emo.system.AppContext appContext) {
        values.put("applyContext", new Object[] {appContext});
    }

    /**
     * Whether the cell (a1, a2) of sheet sheetModel is in cell editing in the active view, so that what is
     * dropped on it goes to the cell editor.
     */
    public boolean beginCellEdit(app.model.sheet.SheetModel sheetModel, int a1, int a2) {
        values.put("beginCellEdit", new Object[] {sheetModel, a1, a2});
        emo.system.AppContext context = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getAppContext() : null;
        app.input.SheetView view = context == null ? null : context.getActiveView();
        return view != null && view.getSheet() == sheetModel && view.isEditing()
                && view.getActiveRow() == a1 && view.getActiveColumn() == a2;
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

    public void setSlotBoolean(int a0, int a1, int a2, boolean a3) {
        values.put(vkey("SlotBoolean", a0, a1, a2), a3);
    }

    public void setSlotObject(int a0, int a1, int a2, Object a3) {
        values.put(vkey("SlotObject", a0, a1, a2), a3);
    }

    public int addSlot(int a0, Object[] a1) {
        java.util.Vector<Object> list = vvec(values, "addSlot");
        list.add(new Object[] {a0, a1});
        return list.size() - 1;
    }

    public Object[] getSheetProperty(int a0, int a1) {
        Object v = vget(values, vkey("SheetProperty", a0, a1));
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

    public void copyRegions(app.model.sheet.SheetModel[] a0, emo.doors.CellRange[] a1, app.model.sheet.SheetModel[] a2, emo.doors.CellRange[] a3, int a4, boolean a5, Object a6) {
        values.put("copyRegions", new Object[] {a0, a1, a2, a3, a4, a5, a6});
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

    public void applyRanges(java.util.Vector a0, boolean a1) {
        values.put("applyRanges", new Object[] {a0, a1});
    }

    /** The sheet whose lock says whether edits are held back (the active sheet unless one was set). */
    public app.model.sheet.SheetModel getPermissions() {
        Object v = vget(values, vkey("Permissions"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : getActiveSheet();
    }

    public void updateRange(int a0, int a1, int a2, int a3, int a4) {
        values.put("updateRange", new Object[] {a0, a1, a2, a3, a4});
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

    public boolean hasAttributes(app.model.sheet.SheetModel[] sheetModels, app.data.cell.CellRegion[] cellRegions, int a2, int a3) {
        return vflag(values, vkey("Attributes", sheetModels, cellRegions, a2, a3));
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

    /** Inserts the ranges a2 in the active sheet, the cells below moving down when a1, else right. */
    public emo.doors.undo.Change insertCells(boolean a0, boolean a1, java.util.Vector a2) {
        return insertCells(new app.model.sheet.SheetModel[] {getActiveSheet()}, a2, a0, a1, false);
    }

    public emo.doors.undo.Change insertColumns(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, boolean a2, boolean a3, boolean a4) {
        values.put("insertColumns", new Object[] {sheetModels, a1, a2, a3, a4});
        return (emo.doors.undo.Change) vget(values, vkey("insertColumns"));
    }

    public emo.doors.undo.Change removeColumns(app.model.sheet.SheetModel[] sheetModels, java.util.Vector a1, boolean a2, boolean a3, int a4) {
        values.put("removeColumns", new Object[] {sheetModels, a1, a2, a3, a4});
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

    /** The selected sheets go before position a0 (a sheet tab dragged, DropHandler.drop). */
    public void moveSheetsTo(int a0) {
        moveSheets(a0, getSelectedSheetIndexes());
    }

    /** Copies of the selected sheets go in at position a0 (a sheet tab dragged with Ctrl). */
    public void copySheetsTo(int a0) {
        RangeOps.copyRangesChecked(table(), getSelectedSheets(), table(), a0, 1, false);
    }

    public boolean hasSheetTabs() {
        return vflag(values, vkey("SheetTabs"));
    }

    public int[] getSheetOrder() {
        return getSelectedSheetIndexes();
    }

    /** Deletes the whole rows of the ranges a0 on the active sheet, moving the rows below up. */
    public emo.doors.undo.Change deleteRows(java.util.Vector a0, boolean a1, boolean a2) {
        values.put("deleteRows", new Object[] {a0, a1, a2});
        SheetModel sheet = getActiveSheet();
        if (a0 == null || a0.isEmpty() || sheet == null) {
            return null;
        }
        // as Edit > Delete Rows: the formulas' references move with the cells
        emo.doors.undo.Change change = ((SheetTable) this).performFormat(new SheetModel[] {sheet}, a0, a1, a2, 4);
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

    public boolean confirmEmbedEditing(boolean a0) {
        return vflag(values, vkey("confirmEmbedEditing", a0));
    }

    public void setEmbedEditing(boolean embedEditing) {
        values.put(vkey("EmbedEditing"), embedEditing);
    }

    public void applyEmbedEditing(boolean a0) {
        values.put("applyEmbedEditing", new Object[] {a0});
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

    public void activateSheet(app.model.sheet.SheetModel sheetModel, int a1, long a2) {
        values.put("activateSheet", new Object[] {sheetModel, a1, a2});
    }

    public int getSheetPosition(app.model.sheet.SheetModel sheetModel) {
        return (int) vnum(values, vkey("SheetPosition", sheetModel));
    }

    public void unhideSheet(String a0) {
        values.put("unhideSheet", new Object[] {a0});
        // a workbook whose structure is protected (Tools > Protect Workbook) keeps its sheets hidden
        if (isStructureLocked()) {
            emo.system.MessageBox.show("w11414");
            return;
        }
        // the sheet of that name is shown again, with its tab
        SheetModel s = getSheet(a0);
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

    public void applySheetFlags(int[] a0, long a1) {
        values.put("applySheetFlags", new Object[] {a0, a1});
    }

    public int getSheetContext(int a0) {
        return (int) vnum(values, vkey("SheetContext", a0));
    }

    public void moveObjects(app.model.sheet.SheetModel a0, app.model.sheet.SheetModel a1, int a2, int a3, emo.interfaces.graphics.ISolidObject[] a4) {
        values.put("moveObjects", new Object[] {a0, a1, a2, a3, a4});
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

    public void moveSheets(Object a0, int[] a1) {
        values.put("moveSheets", new Object[] {a0, a1});
        if (this instanceof SheetTable && a0 instanceof Number && a1 != null && a1.length > 0) {
            // the sheets at positions a1 go before position a0
            ((SheetTable) this).moveSheetsTo(((Number) a0).intValue(), a1.clone());
        }
    }

    public boolean isEmbedded() {
        return vflag(values, vkey("Embedded"));
    }

    public void moveSelectedSheets(Object a0) {
        values.put("moveSelectedSheets", new Object[] {a0});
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

    public void onWorkbookChanged(app.model.sheet.Workbook workbook, boolean a1) {
        values.put("onWorkbookChanged", new Object[] {workbook, a1});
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

    public int getSheetLevel(int a0) {
        return (int) vnum(values, vkey("SheetLevel", a0));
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

    public void setSelection(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel, int a2, int a3, int a4, int a5) {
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

    public boolean canEditRange(app.model.sheet.SheetModel sheetModel, emo.doors.CellRange cellRange, int a2, int a3) {
        return vflag(values, vkey("EditRange", sheetModel, cellRange, a2, a3));
    }

    public emo.doors.DocumentModel getParent() {
        Object v = vget(values, vkey("Parent"));
        return v instanceof emo.doors.DocumentModel ? (emo.doors.DocumentModel) v : getModel();
    }

    public emo.doors.undo.Change createDoorChange(boolean a0, boolean a1, java.util.Vector a2) {
        Object v = vget(values, vkey("createDoorChange", a0, a1, a2));
        return v instanceof emo.doors.undo.Change ? (emo.doors.undo.Change) v : null;
    }

    /** The cell styles of the book by index (its style table). */
    public StyleTable getStyleCache() {
        return getStyleTable();
    }

    public short findNameIndex(String a0) {
        return (short) ((app.model.sheet.Workbook) this).getNameIndex(a0);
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

    public emo.doors.undo.Change createDoorRemoval(boolean a0, boolean a1, java.util.Vector delRange) {
        Object v = vget(values, vkey("createDoorRemoval", a0, a1, delRange));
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

    /** Puts a change back in slot a2 of table a1 of data table a0 (the change log for 0, 20). */
    public void putAttribute(int a0, int a1, int a2, app.model.sheet.CellAttributes cellAttributes) {
        values.put(vkey("Attribute", a0, a1, a2), cellAttributes);
        getDataTable(a0).set(a1, a2, cellAttributes);
    }

    public void setHasFormula(boolean hasFormula) {
        values.put(vkey("HasFormula"), hasFormula);
    }

    public void setValidation(boolean validation) {
        values.put(vkey("Validation"), validation);
    }

    public app.style.CellStyle getCellStyle(app.model.sheet.SheetModel sheetModel, int a1, int a2, boolean a3) {
        Object v = vget(values, vkey("CellStyle", sheetModel, a1, a2, a3));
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

    public void fireSheetEvent(int a0, int a1, int a2, int[] a3) {
        values.put("fireSheetEvent", new Object[] {a0, a1, a2, a3});
    }

    public void selectSheet(int index) {
        values.put("selectSheet", new Object[] {index});
    }

    /** True when the range (a1, a2 to a3, a4) of sheet sheetModel holds a locked cell of a protected sheet; a5 tells the user (w11392). */
    public boolean isRangeProtected(app.model.sheet.SheetModel sheetModel, int a1, int a2, int a3, int a4, boolean a5) {
        return emo.sheet.layout.DoorLayoutUtil.isRangeProtected(sheetModel, a1, a2, a3, a4, 0, a5, false);
    }

    public emo.doors.ObjectMap getObjectMap() {
        Object v = vget(values, vkey("ObjectMap"));
        return v instanceof emo.doors.ObjectMap ? (emo.doors.ObjectMap) v : null;
    }

    public int[] getShareId() {
        Object v = vget(values, vkey("ShareId"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void updateRefRange(int a0, int a1, int a2, int a3, int a4) {
        values.put("updateRefRange", new Object[] {a0, a1, a2, a3, a4});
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

    public void restoreUndoMark(int a0) {
        values.put("restoreUndoMark", new Object[] {a0});
    }

    public void restoreSelectionMark(int a0) {
        values.put("restoreSelectionMark", new Object[] {a0});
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
    public void insertRows(java.util.Vector ranges, boolean a1, boolean a2) {
        values.put("insertRows", new Object[] {ranges, a1, a2});
        SheetModel sheet = getActiveSheet();
        if (ranges != null && !ranges.isEmpty() && sheet != null) {
            // as Insert > Rows: the formulas' references move with the cells
            ((SheetTable) this).applyToCells(new SheetModel[] {sheet}, ranges, a1, a2, false);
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
    public Object[] resolveReference(Object a0) {
        Object v = vget(values, vkey("resolveReference", a0));
        if (v instanceof Object[]) {
            return (Object[]) v;
        }
        if (a0 instanceof Number && ((Number) a0).intValue() >= 0) {
            Object[] target = getRefTarget(((Number) a0).intValue());
            return target.length >= 2 ? target : null;
        }
        if (a0 == null || a0 instanceof Number) {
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

    public Object getManager(String a0) {
        return getObject(a0);
    }

    public void setInt(int chartId, int part, int key, int value) {
        values.put(vkey("Int", chartId, part, key), value);
    }

    public void setInt(int a0, int a1, int a2, Object a3) {
        values.put(vkey("Int", a0, a1, a2), a3);
    }

    public emo.doors.CellData getFilterData(int a0) {
        Object v = vget(values, vkey("FilterData", a0));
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

    public void setSlotInt(int a0, int a1, int a2, int a3) {
        values.put(vkey("SlotInt", a0, a1, a2), a3);
    }

    /** Puts the value back in the cell (the review's Undo of a rejected change: its new value). */
    public void restoreCellValue(app.model.sheet.SheetModel sheetModel, int a1, int a2, Object a3) {
        app.sheet.edit.RevisionTracker.setCellObject(sheetModel, a1, a2, a3);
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

    public void setActiveCell(app.model.sheet.SheetModel sheetModel, int a1, int a2) {
        values.put(vkey("ActiveCell"), sheetModel);
    }

    public String getWindowName() {
        Object v = vget(values, vkey("WindowName"));
        return v == null ? null : String.valueOf(v);
    }

    public boolean intersectsArrayFormula(app.model.sheet.SheetModel sheetModel, int a1, int a2, int a3, int a4) {
        return vflag(values, vkey("intersectsArrayFormula", sheetModel, a1, a2, a3, a4));
    }

    public void applyStyleUndoable(app.style.CellStyle cellStyle, int a1, String a2) {
        values.put("applyStyleUndoable", new Object[] {cellStyle, a1, a2});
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

    public boolean isNameDefined(int a0, String a1) {
        return vflag(values, vkey("NameDefined", a0, a1));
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

    public Object[] getMultiSheetRef(int a0) {
        Object v = vget(values, vkey("MultiSheetRef", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public int getArrayRowCount(int a0, int a1) {
        return (int) vnum(values, vkey("ArrayRowCount", a0, a1));
    }

    public Object[][] getArrayValues(int a0, int a1, int a2, int a3, int a4) {
        Object v = vget(values, vkey("ArrayValues", a0, a1, a2, a3, a4));
        return v instanceof Object[][] ? (Object[][]) v : new Object[0][];
    }

    public void updateRefRange(Object[] a0, int a1, int a2, int a3, int a4) {
        values.put("updateRefRange", new Object[] {a0, a1, a2, a3, a4});
    }

    /** True when cell (a1, a2) of sheet sheetModel is a locked cell of a protected sheet, told to the user (w11392), as a media insert asks. */
    public boolean isCellProtected(app.model.sheet.SheetModel sheetModel, int a1, int a2) {
        return isRangeProtected(sheetModel, a1, a2, a1, a2, true);
    }

    /** The provider kept under the name (putProvider): the book's name manager for "NAME". */
    public app.overlay.PrintRangeManager getComponent(String a0) {
        return getProvider(a0);
    }

    public void applyStyle(app.model.sheet.SheetModel sheetModel, java.util.Vector a1, app.style.CellStyle cellStyle, int flags) {
        app.conditional.CellFormatActions.overlayStyle(new app.model.sheet.SheetModel[] {sheetModel}, a1, cellStyle);
    }

    public void showSheet(app.model.sheet.SheetModel sheetModel, int a1, boolean a2) {
        values.put("showSheet", new Object[] {sheetModel, a1, a2});
    }

    public void cancelInput() {
        values.put("cancelInput", new Object[] {});
    }

    public int addAuthor(String a0, String a1, String a2, String a3) {
        java.util.Vector<Object> list = vvec(values, "addAuthor");
        list.add(new Object[] {a0, a1, a2, a3});
        // the formulas of the entry follow the moves of the sheets of its book (SheetTable.moveSheetsTo)
        DocumentModel target = getAppContext() == null ? null : getAppContext().getDocumentManager().getDocument(a0);
        if (target != null && target.getWorkbook() != null && getSheetCache() != null) {
            getSheetCache().addDependent(target.getWorkbook(), list.size() - 1);
        }
        return list.size() - 1;
    }

    public app.layout.ChartHolder getSheetObject(int a0) {
        Object v = vget(values, vkey("SheetObject", a0));
        return v instanceof app.layout.ChartHolder ? (app.layout.ChartHolder) v : null;
    }

    /** The chart holder of sheet {@code a0} of the book. */
    public app.book.data.ClipItemHolder getChartHolder(int a0) {
        Object v = vget(values, vkey("ChartHolder", a0));
        if (v instanceof app.book.data.ClipItemHolder) {
            return (app.book.data.ClipItemHolder) v;
        }
        app.model.sheet.SheetModel sheet = this instanceof app.model.sheet.Workbook
                ? ((app.model.sheet.Workbook) this).getSheet(a0) : null;
        return sheet == null ? null : sheet.getChartHolder();
    }

    /** The object held in cell (a1, a2) of the sheet at index row (a chart placed there, a control). */
    public Object getCellObject(int row, int a1, int a2) {
        Object v = vget(values, vkey("CellObject", row, a1, a2));
        if (v == null && this instanceof app.model.sheet.Workbook) {
            app.model.sheet.SheetModel sheet = ((app.model.sheet.Workbook) this).getSheetAt(row);
            if (sheet instanceof PivotContainer) {
                v = ((PivotContainer) sheet).getCellObject(a1, a2);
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

    public app.print.model.ShapeList getShapeList(String a0) {
        Object v = vget(values, vkey("ShapeList", a0));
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

    public app.book.data.ClipItemHolder getChartItem(int a0) {
        Object v = vget(values, vkey("ChartItem", a0));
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
    public boolean checkEdit(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, app.model.sheet.Assistant assistant, int a3, int a4) {
        return !(this instanceof SheetTable) || ((SheetTable) this).canProcessWith(sheetModels, cellRanges, assistant, a3, a4);
    }

    public int getUndoSource() {
        return (int) vnum(values, vkey("UndoSource"));
    }

    public int getActiveState() {
        return (int) vnum(values, vkey("ActiveState"));
    }

    /**
     * Told before (a5) and after cells of ranges a1 of sheets a0 moved to ranges a3 of sheets a2;
     * before, the merged ranges go along (undone through changes); once they have moved, both places and
     * the formulas that read them are computed again.
     */
    public void notifyPaste(app.model.sheet.SheetModel[] a0, emo.doors.CellRange[] a1, app.model.sheet.SheetModel[] a2, emo.doors.CellRange[] a3, int a4, boolean a5, emo.doors.undo.ChangeList changes) {
        if (a5) {
            // the merged ranges wholly in a source range go to the same place in its target range
            for (int i = 0; i < a0.length && i < a2.length && changes != null; i++) {
                for (int k = 0; k < a1.length && k < a3.length; k++) {
                    java.util.Vector<emo.doors.CellRange> moved = new java.util.Vector<>();
                    for (Object o : new java.util.Vector(a0[i].getMergedRanges())) {
                        emo.doors.CellRange m = (emo.doors.CellRange) o;
                        if (a1[k].contains(m)) {
                            moved.add(m);
                            changes.add(a0[i].unmergeCells(m.getStartRow(), m.getStartColumn(), m.getEndRow(), m.getEndColumn(), true));
                        }
                    }
                    for (emo.doors.CellRange m : moved) {
                        changes.add(a2[i].mergeCells(m.getStartRow() + a3[k].getStartRow() - a1[k].getStartRow(), m.getStartColumn() + a3[k].getStartColumn() - a1[k].getStartColumn(), m.getRowCount(), m.getColumnCount(), 0, false));
                    }
                }
            }
            return;
        }
        for (int i = 0; i < a0.length; i++) {
            for (emo.doors.CellRange r : a1) {
                app.sheet.recalc.RecalcEngine.recalcRange(a0[i].getWorkbook(), a0[i], r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            }
        }
        for (int i = 0; i < a2.length; i++) {
            for (emo.doors.CellRange r : a3) {
                app.sheet.recalc.RecalcEngine.recalcRange(table(), a2[i], r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            }
        }
        if (changes != null) {
            // redo computes what the paste computed, once the moved formulas point at the cells again
            changes.add(new emo.doors.undo.Change() {
                @Override
                public boolean redo() {
                    boolean done = super.redo();
                    notifyPaste(a0, a1, a2, a3, a4, a5, null);
                    return done;
                }
            });
        }
    }

    public boolean isStructureProtected() {
        return vflag(values, vkey("StructureProtected"));
    }

    /** The data table of the sheet at index index, where its outline state is kept (as getCellData). */
    public emo.doors.CellData getSheetState(int index) {
        Object v = vget(values, vkey("SheetState", index));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : getCellData(index);
    }

    public emo.system.AppContext getRecalcOptions() {
        Object v = vget(values, vkey("RecalcOptions"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    public boolean isRectFree(String sheetId, int a1, int a2, int a3, int a4) {
        return vflag(values, vkey("RectFree", sheetId, a1, a2, a3, a4));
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

    public void fireEvent(app.model.sheet.Workbook workbook, int a1, long a2) {
        values.put("fireEvent", new Object[] {workbook, a1, a2});
    }

    private final java.util.List<Object> sharedObjects = new java.util.ArrayList<>();

    /** Keeps the object in the shared table of the kind a0 and returns its index there. */
    public int addSharedObject(int a0, Object a1) {
        sharedObjects.add(a1);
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

    public void notifyChange(app.model.sheet.Workbook workbook, int a1, long a2) {
        values.put("notifyChange", new Object[] {workbook, a1, a2});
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

    public void refreshView(int a0) {
        values.put("refreshView", new Object[] {a0});
    }

    public emo.interfaces.graphics.ISolidObject getObject(int type, int index) {
        Object v = vget(values, vkey("Object", type, index));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public Object getData() {
        return vget(values, vkey("Data"));
    }

    public void setAdvancedFilter(boolean a0, boolean a1) {
        values.put(vkey("AdvancedFilter", a0), a1);
    }

    /** Data, Filter, AutoFilter: sets an auto filter on the active sheet's selection (when it has none). */
    public void setFilter(boolean a0, boolean a1) {
        values.put(vkey("Filter", a0), a1);
        app.model.sheet.SheetModel sheet = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getActiveSheet() : null;
        if (sheet != null && sheet.getAutoFilter() == null) {
            new app.filter.ui.AutoFilter().applyFilter(sheet, null);
        }
    }

    /** Removes the active sheet's auto filter (when it has one); the rows it hid are shown again. */
    public void removeFilter(boolean a0, boolean a1) {
        values.put("removeFilter", new Object[] {a0, a1});
        app.model.sheet.SheetModel sheet = this instanceof app.model.sheet.Workbook ? ((app.model.sheet.Workbook) this).getActiveSheet() : null;
        if (sheet != null && sheet.getAutoFilter() != null) {
            new app.filter.ui.AutoFilter().applyFilter(sheet, null);
        }
    }

    public boolean canFilter() {
        return vflag(values, vkey("Filter"));
    }
}
