package app.persist;

import static emo.system.Values.*;

import emo.doors.DocumentModel;
import emo.doors.WorkbookContext;
import emo.system.AppContext;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The document's store of logged actions and edits, and file helpers.
 */
public class CellStore extends emo.doors.CellData {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    private static int documentCount;
    /** Actions and edits logged by the workbook, oldest first. */
    private final List<Object[]> log = new ArrayList<>();

    public CellStore() {
    }

    /** Logs an action of the workbook (its code, a description and its data). */
    public void logAction(int code, String text, Object data) {
        log.add(new Object[] {code, text, data});
    }

    /** Logs an edit: its encoded description and its data. */
    public void logEdit(String text, Object data) {
        log.add(new Object[] {0, text, data});
    }

    public void logEdit(int code, String text, Object data) {
        logAction(code, text, data);
    }

    public List<Object[]> getLog() {
        return log;
    }

    /** Copies a file; returns false when it fails. */
    public static boolean copyFile(File from, File to, int flags, long size) {
        try {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** A file that cannot be read. */
    public static boolean isInvalid(File file) {
        return file == null || !file.canRead();
    }

    /** A new name for an untitled document: "Book" and a number no open document of the context has. */
    public static synchronized String newDocumentName(AppContext context) {
        String name;
        do {
            name = "Book" + (++documentCount);
        } while (context != null && context.findDocument(name) != null);
        return name;
    }

    public static boolean isEditable(WorkbookContext context, int flags) {
        return context != null;
    }

    /**
     * The book file at path, read for the given main control as File > Open reads it and not shown
     * (the other book a reference or a consolidation names); null when it can't be read.
     */
    public static DocumentModel openDocument(Object context, String path, boolean readOnly) {
        // the main control, or its documents (Workbook.getApplication, as SheetRangeRef gives them)
        AppContext control = context instanceof AppContext.Documents ? ((AppContext.Documents) context).getAppContext() : (AppContext) context;
        DocumentModel doc = app.docio.DocumentLoader.open(control, path);
        if (doc != null) {
            doc.setName(new File(path).getName());
            doc.setReadOnly(readOnly);
        }
        return doc;
    }

    public static DocumentModel loadDocument(AppContext context, String path, boolean readOnly) {
        return openDocument(context, path, readOnly);
    }

    /**
     * Loads the document at path read-only (a template or a source to copy from). A chart template
     * (.ect) is read into it ({@link app.chart.store.ChartTemplateFile}); null when it can't be read.
     */
    public static DocumentModel loadDocument(AppContext context, String path) {
        if (path != null && !path.endsWith(".ect")) {
            return openDocument(context, path, true);
        }
        DocumentModel doc = new DocumentModel(context);
        doc.setFilePath(path);
        doc.setName(path == null ? null : new File(path).getName());
        doc.setReadOnly(true);
        if (path != null && path.endsWith(".ect") && !app.chart.store.ChartTemplateFile.read(doc, new File(path))) {
            return null;
        }
        return doc;
    }

    /** The store of a document. */
    public static CellStore forBook(DocumentModel doc) {
        return doc == null ? null : doc.getCellStore();
    }

    /** True when the document can be edited. */
    public static boolean canEdit(DocumentModel doc, int flags) {
        return doc != null && !doc.isReadOnly();
    }

    /** The file of the given name when it exists. */
    public static File findFile(AppContext context, int kind, String name) {
        File f = name == null ? null : new File(name);
        return f != null && f.exists() ? f : null;
    }

    public app.persist.CellStore getContentStore() {
        Object v = vget(values, vkey("ContentStore"));
        return v instanceof app.persist.CellStore ? (app.persist.CellStore) v : null;
    }

    public emo.doors.DataBinder getBinder() {
        Object v = vget(values, vkey("Binder"));
        return v instanceof emo.doors.DataBinder ? (emo.doors.DataBinder) v : null;
    }

    public int getId() {
        return (int) vnum(values, vkey("Id"));
    }

    public Object getObject(int type, int index) {
        return vget(values, vkey("Object", type, index));
    }

    public void setActive(boolean active) {
        values.put(vkey("Active"), active);
    }

    public void setUpdating(boolean state) {
        values.put(vkey("Updating"), state);
    }

    public void setRefreshing(boolean flag) {
        values.put(vkey("Refreshing"), flag);
    }

    public String getMarkerText(long handle) {
        Object v = vget(values, vkey("MarkerText", handle));
        return v == null ? null : String.valueOf(v);
    }

    public void setMarkerText(long handle, String stamped) {
        values.put(vkey("MarkerText", handle), stamped);
    }

    public void setNotifying(boolean flag) {
        values.put(vkey("Notifying"), flag);
    }

    public StoreHeader getHeader() {
        Object v = vget(values, vkey("Header"));
        if (!(v instanceof StoreHeader)) {
            v = new StoreHeader();
            values.put(vkey("Header"), v);
        }
        return (StoreHeader) v;
    }

    public app.core.sheet.CellEntry getCell(int row, int col) {
        Object v = vget(values, vkey("Cell", row, col));
        return v instanceof app.core.sheet.CellEntry ? (app.core.sheet.CellEntry) v : null;
    }

    public void setDeferred(boolean deferred) {
        values.put(vkey("Deferred"), deferred);
    }

    public long addMarker(int row, String name, Object uid) {
        java.util.Vector<Object> list = vvec(values, "addMarker");
        list.add(new Object[] {row, name, uid});
        return (long) (list.size() - 1);
    }

    public void setRecalcEnabled(boolean recalcEnabled) {
        values.put(vkey("RecalcEnabled"), recalcEnabled);
    }

    public boolean isNotifying() {
        return vflag(values, vkey("Notifying"));
    }

    public int addObject(int type, emo.interfaces.graphics.ISolidObject object) {
        int index = super.addObject(type, (Object) object); // kept in table type, read back by getObject(type, index)
        values.put(vkey("Object", type, index), object);
        return index;
    }

    public boolean isActive() {
        return vflag(values, vkey("Active"));
    }

    public boolean isDeferred() {
        return vflag(values, vkey("Deferred"));
    }

    public emo.doors.CellData getCellObject(int row, int col) {
        Object v = vget(values, vkey("CellObject", row, col));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public int getState() {
        return (int) vnum(values, vkey("State"));
    }

    public boolean isSuspended() {
        return vflag(values, vkey("Suspended"));
    }

    public Object pendingCell;

    public app.doc.extras.FillTask owner;

    public boolean isRecalcEnabled() {
        return vflag(values, vkey("RecalcEnabled"));
    }

    public Object getObject(int type, Integer index) {
        return vget(values, vkey("Object", type, index));
    }

    public void setFeatures(Object features) {
        values.put(vkey("Features"), features);
    }

    public void setOptions(Object options) {
        values.put(vkey("Options"), options);
    }

    public void setFlags(int flags) {
        values.put(vkey("Flags"), flags);
    }
}
