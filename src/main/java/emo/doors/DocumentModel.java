package emo.doors;

import app.model.sheet.Workbook;
import app.persist.CellStore;
import emo.system.AppContext;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The spreadsheet document: its workbook, the main control it belongs to, its attributes, name, file
 * and read-only state, and its data blocks.
 */
public class DocumentModel {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The key of a value: its name and the arguments that locate it. */
    protected static String vkey(String name, Object... at) {
        StringBuilder sb = new StringBuilder(name);
        for (Object o : at) {
            sb.append(':').append(o);
        }
        return sb.toString();
    }

    protected static Object vget(java.util.Map<String, Object> m, String k) {
        return m.get(k);
    }

    protected static double vnum(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Number ? ((Number) o).doubleValue() : o instanceof Character ? (Character) o : 0;
    }

    protected static boolean vflag(java.util.Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    @SuppressWarnings("unchecked")
    protected static java.util.Vector<Object> vvec(java.util.Map<String, Object> m, String k) {
        Object o = m.get(k);
        if (!(o instanceof java.util.Vector)) {
            o = new java.util.Vector<Object>();
            m.put(k, o);
        }
        return (java.util.Vector<Object>) o;
    }
    private final AppContext context;
    private Workbook workbook;
    private String name;
    private String filePath;
    private boolean readOnly;
    private boolean open = true;
    private boolean modified;
    private boolean loading;
    private final CellStore cellStore = new CellStore();
    private final Map<Integer, CellData> data = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<Object> strings = new ArrayList<>();

    /** A new document of the given main control. */
    public DocumentModel(AppContext context) {
        this.context = context;
    }

    public AppContext getAppContext() {
        return context;
    }

    public AppContext getApp() {
        return context;
    }

    public AppContext getMainControl() {
        return context;
    }

    public AppContext getContext() {
        return context;
    }

    public AppContext getControl() {
        return context;
    }

    public AppContext getApplication() {
        return context;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public Workbook getBook() {
        return workbook;
    }

    public Workbook getSheet() {
        return workbook;
    }

    public Workbook getView() {
        return workbook;
    }

    public Workbook getActiveSheet() {
        return workbook;
    }

    public int getSheetCount() {
        return workbook == null ? 0 : workbook.getSheetCount();
    }

    public int getActiveSheetIndex() {
        return workbook == null ? 0 : workbook.getActiveSheetIndex();
    }

    public CellStore getCellStore() {
        return cellStore;
    }

    /** The data block of the given key, made on first use. */
    public CellData getCellData(int key) {
        CellData d = data.get(key);
        if (d == null) {
            d = new CellData(this, key);
            data.put(key, d);
        }
        return d;
    }

    public CellData getData(int key) {
        return getCellData(key);
    }

    public CellData getSheetData(int key) {
        return getCellData(key);
    }

    public CellData createData(int key) {
        return getCellData(key);
    }

    public CellData allocateCellData(int key, int rows, int columns) {
        return getCellData(key);
    }

    public CellData findData(int key) {
        return data.get(key);
    }

    // ---- attributes ----

    public Object getAttribute(int group, int id, int sub) {
        return attributes.get(group + ":" + id + ":" + sub);
    }

    public void setAttribute(int group, int id, int sub, Object value) {
        attributes.put(group + ":" + id + ":" + sub, value);
    }

    public void putValue(int group, int id, int sub, Object value) {
        setAttribute(group, id, sub, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    // ---- name, file and state ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return filePath == null ? name : new java.io.File(filePath).getName();
    }

    public String getDirectory() {
        return filePath == null ? null : new java.io.File(filePath).getParent();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean canClose() {
        return open;
    }

    public void close() {
        open = false;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void markNew() {
        modified = false;
        filePath = null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void addString(String s) {
        strings.add(s);
    }

    public void fireDocumentChanged() {
        modified = true;
    }

    public void putValue(int a0, int a1, int a2, Boolean a3) {
        putValue(a0, a1, a2, (Object) a3);
    }

    public void setAttribute(int a0, int a1, int a2, Boolean a3) {
        setAttribute(a0, a1, a2, (Object) a3);
    }

    public emo.system.link.core.LinkManager getLinkManager() {
        Object v = vget(values, vkey("LinkManager"));
        return v instanceof emo.system.link.core.LinkManager ? (emo.system.link.core.LinkManager) v : null;
    }

    public emo.doors.CellData getSheet(int a0) {
        Object v = vget(values, vkey("Sheet", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void refresh() {
        values.put("refresh", new Object[] {});
    }

    public int getFlags() {
        return (int) vnum(values, vkey("Flags"));
    }

    public int getLockState() {
        return (int) vnum(values, vkey("LockState"));
    }

    public int getResourceTable() {
        return (int) vnum(values, vkey("ResourceTable"));
    }

    public emo.doors.Formats getFormats() {
        Object v = vget(values, vkey("Formats"));
        return v instanceof emo.doors.Formats ? (emo.doors.Formats) v : null;
    }

    public void updateRecord(String a0, int a1, Object[] a2) {
        values.put("updateRecord", new Object[] {a0, a1, a2});
    }

    public String getDocumentView() {
        Object v = vget(values, vkey("DocumentView"));
        return v == null ? null : String.valueOf(v);
    }

    public Object[][] getRecords() {
        Object v = vget(values, vkey("Records"));
        return v instanceof Object[][] ? (Object[][]) v : new Object[0][];
    }

    public int getDocId() {
        return (int) vnum(values, vkey("DocId"));
    }

    public void refreshState() {
        values.put("refreshState", new Object[] {});
    }

    public void setAttribute(int a0, int a1, int a2, emo.doors.CellRange[] a3) {
        setAttribute(a0, a1, a2, (Object) a3);
    }

    public int getFrame() {
        return (int) vnum(values, vkey("Frame"));
    }

    public int getFullName() {
        return (int) vnum(values, vkey("FullName"));
    }

    public void setWorkbook(emo.sheet.SheetTable a0) {
        values.put(vkey("Workbook"), a0);
    }

    public int getDocumentId() {
        return (int) vnum(values, vkey("DocumentId"));
    }

    public app.model.sheet.SheetModel getHeader() {
        Object v = vget(values, vkey("Header"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public emo.sheet.SheetTable getContent() {
        Object v = vget(values, vkey("Content"));
        return v instanceof emo.sheet.SheetTable ? (emo.sheet.SheetTable) v : null;
    }

    public String decodeBytes(byte[] a0) {
        Object v = vget(values, vkey("decodeBytes", a0));
        return v == null ? null : String.valueOf(v);
    }

    public int getObjectLinks() {
        return (int) vnum(values, vkey("ObjectLinks"));
    }

    public int getObjectLinker() {
        return (int) vnum(values, vkey("ObjectLinker"));
    }

    public void stopCellEditing() {
        values.put("stopCellEditing", new Object[] {});
    }

    public void refreshView() {
        values.put("refreshView", new Object[] {});
    }

    public app.text.view.DocumentView getObjectManager() {
        Object v = vget(values, vkey("ObjectManager"));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public boolean isFeatureEnabled(int a0, Object a1) {
        return vflag(values, vkey("FeatureEnabled", a0, a1));
    }

    public app.model.sheet.SheetModel getBookModel() {
        Object v = vget(values, vkey("BookModel"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }
}
