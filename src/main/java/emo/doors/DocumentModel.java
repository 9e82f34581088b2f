package emo.doors;

import static emo.system.Values.*;

import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.persist.CellStore;
import emo.sheet.SheetTable;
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
public class DocumentModel extends FrameContext implements DocumentHolder {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    private Workbook workbook;
    /** Numbers the names of new documents (Book1, Book2, ...); the undo records find a document by its name. */
    private static int created;
    private String name = "Book" + (++created);
    private String filePath;
    private boolean open = true;
    private boolean modified;
    private boolean loading;
    private final CellStore cellStore = new CellStore();
    private final Map<Integer, CellData> data = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<Object> strings = new ArrayList<>();

    /** A new document of the given main control. */
    public DocumentModel(AppContext context) {
        super(context);
        setStore(cellStore);
    }

    @Override
    public AppContext getAppContext() {
        return super.getAppContext();
    }

    public AppContext getApp() {
        return getAppContext();
    }

    /** The application the document belongs to (the pivot layout code's names for getApp). */
    public AppContext getContainer() {
        return getApp();
    }

    public AppContext getRenderContext() {
        return getApp();
    }

    public AppContext getMainControl() {
        return getAppContext();
    }

    public AppContext getContext() {
        return getAppContext();
    }

    /** The macro context of the document: the document is the target its recorded steps act on. */
    public DocumentModel getMacroContext() {
        return this;
    }

    public DocumentModel getTarget() {
        return this;
    }

    /** The settings of the program the document is open in. */
    public emo.system.EngineSettings getSettings() {
        return getAppContext() == null ? null : getAppContext().getSettings();
    }

    /** The document's data block of a key, whose objects are kept by type (see CellData.firstIndex). */
    public CellData getAttributePool(int key) {
        return getCellData(key);
    }

    /** The open books of the program, found by name. */
    public BookRegistry getBookTable() {
        return getAppContext() == null ? null : getAppContext().getBookRegistry();
    }

    public AppContext getControl() {
        return getAppContext();
    }

    public AppContext getApplication() {
        return getAppContext();
    }

    private static int documentCount;
    private final int documentId = ++documentCount;

    public int getDocumentId() {
        return documentId;
    }

    public int getId() {
        return documentId;
    }

    /** The key under which the document's sheet areas are kept: its id. */
    public Object getOwnerKey() {
        return Integer.valueOf(documentId);
    }

    /** The handle by which the edit and paste helpers know this document: the document itself. */
    public Object getHandle() {
        return this;
    }

    public AppContext getDocHandle() {
        return getAppContext();
    }

    public DocumentModel getDocument() {
        return this;
    }

    public SheetTable getContent() {
        return workbook instanceof SheetTable ? (SheetTable) workbook : null;
    }

    /** The table that style keys of rows, columns and cells index (the style table). */
    public StyleTable getIndexTable() {
        return getStyleTable();
    }

    public StyleTable getStyleTable() {
        return workbook == null ? null : workbook.getStyleTable();
    }

    public CellData getStore(int key) {
        return getCellData(key);
    }

    public CellStore getCellStore(int key) {
        return cellStore;
    }

    public void removeStore(CellData store) {
        data.values().remove(store);
    }

    public boolean isActive() {
        return open;
    }

    public boolean isClosing() {
        return !open;
    }

    public boolean isReady() {
        return open && workbook != null;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /** The main control; the workbook code passes it on where the application is asked for. */
    public AppContext getBook() {
        return getAppContext();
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
        // SheetTable.getCount asks the document; the sheets themselves are counted by SheetTable.size.
        return workbook instanceof SheetTable ? ((SheetTable) workbook).size() : workbook == null ? 0 : workbook.getSheetCount();
    }

    public int getActiveSheetIndex() {
        return workbook == null ? 0 : workbook.getActiveSheetIndex();
    }

    public CellStore getCellStore() {
        return cellStore;
    }

    /** The store that shapes are saved into (the document's cell store). */
    public CellStore getStore() {
        return getCellStore();
    }

    public CellStore getDataStore() {
        return getCellStore();
    }

    /** The index of the workbook's active (focused) sheet. */
    public int getFocusedIndex() {
        return getActiveSheetIndex();
    }

    /** Marks the document changed after an edit made outside the cells (such as a scenario). */
    public void notifyChanged() {
        setModified(true);
    }

    public void setDirty(boolean dirty) {
        setModified(dirty);
    }

    /** The selection of documents and sheets of the program: kept by the document itself. */
    public DocumentModel getSelection() {
        return this;
    }

    /**
     * Makes doc the active document of the program and, when sheet is given, the sheet the
     * active one of doc's workbook.
     */
    public void select(DocumentModel doc, app.model.sheet.SheetModel sheet) {
        if (doc == null) {
            return;
        }
        AppContext app = getAppContext();
        if (app != null && app.getBookManager() != null) {
            app.getBookManager().setActiveDocument(doc);
        }
        if (sheet != null && doc.getWorkbook() != null) {
            doc.getWorkbook().selectSheetById(sheet.getId());
        }
    }

    /** The refresher of the document's views: the document itself. */
    public DocumentModel getRefresher() {
        return this;
    }

    /** Repaints the views of doc's workbook (kind, area and full are the callers' refresh options). */
    public void refresh(DocumentModel doc, int kind, Object area, boolean full) {
        if (doc != null && doc.getWorkbook() != null) {
            doc.getWorkbook().refreshView();
        }
    }

    /** The workbook that holds the document's data (its data model). */
    public app.model.sheet.Workbook getDataModel() {
        return getWorkbook();
    }

    /** The table of the document's data blocks, by key (read by the user-settings store). */
    public CellDataTable getCellDataTable() {
        return new CellDataTable(data);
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

    /** Slot sub of table id of the document's data block group (the workbook's getData reads it too). */
    public Object getAttribute(int group, int id, int sub) {
        return getCellData(group).get(id, sub);
    }

    public void setAttribute(int group, int id, int sub, Object value) {
        getCellData(group).set(id, sub, value);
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

    /** Sets attribute {@code key} of the document (as {@link #getAttribute(int)} reads it). */
    public void setAttribute(int key, Object value) {
        attributes.put(String.valueOf(key), value);
    }

    public Object getAttribute(int key) {
        return attributes.get(String.valueOf(key));
    }

    // ---- name, file and state ----

    /** The undo list of the document's window. */
    public app.common.UndoSupport getUndoManager() {
        return app.common.UndoSupport.getInstance(getAppContext());
    }

    /** The name of the workbook file of the document. */
    public String getBookName() {
        return getName();
    }

    private static int serials;
    private final int serial = ++serials;

    /** A number no other document of this run has. */
    public int getSerial() {
        return serial;
    }

    /** The sheets changed since the document was last saved. */
    public java.util.Vector getChangedSheets() {
        java.util.Vector v = new java.util.Vector();
        SheetTable book = getContent();
        for (int i = 0; book != null && i < book.getCount(); i++) {
            if (book.getItemAt(i) != null && book.getItemAt(i).isDirty()) {
                v.add(book.getItemAt(i));
            }
        }
        return v;
    }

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

    /** Adds a string to the document's table once; returns its index there. */
    public int addString(String s) {
        int index = strings.indexOf(s);
        if (index >= 0) {
            return index;
        }
        strings.add(s);
        return strings.size() - 1;
    }

    /** The string at an index of the document's table. */
    public String getString(int index) {
        return (String) strings.get(index);
    }

    public void fireDocumentChanged() {
        modified = true;
    }

    /** Copies a style index of one document's style table into another's; returns the new index. */
    public static int transferAttribute(DocumentModel from, DocumentModel to, int kind, int index, int flags) {
        if (from == null || to == null) {
            return index;
        }
        return StyleTable.copyEntry(from.getStyleTable(), to.getStyleTable(), kind, index, flags);
    }

    /** The data block of sheet index of the document (a chart template keeps its charts there). */
    public emo.doors.CellData getSheet(int index) {
        Object v = vget(values, vkey("Sheet", index));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : getSheetData(index);
    }

    public void refresh() {
        values.put("refresh", new Object[] {});
    }

    private app.cell.comment.DocFlags docFlags;

    /** The document's flags and object state (the owner of the objects being edited, ...). */
    public app.cell.comment.DocFlags getFlags() {
        if (docFlags == null) {
            docFlags = new app.cell.comment.DocFlags(this);
        }
        return docFlags;
    }

    public int getLockState() {
        return (int) vnum(values, vkey("LockState"));
    }

    /** The resource table (fills, colours) of the document's workbook. */
    public app.resource.text.ResourceTable getResourceTable() {
        return getWorkbook() == null ? null : getWorkbook().getResourceTable();
    }

    public emo.doors.Formats getFormats() {
        Object v = vget(values, vkey("Formats"));
        return v instanceof emo.doors.Formats ? (emo.doors.Formats) v : null;
    }

    public void updateRecord(String name, int index, Object[] record) {
        values.put("updateRecord", new Object[] {name, index, record});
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

    public int getFrame() {
        return (int) vnum(values, vkey("Frame"));
    }

    /** The full path of the workbook file, or its name while it has none. */
    public String getFullName() {
        return filePath == null ? name : filePath;
    }

    /** Defined names of the document: upper-cased name to its formula. */
    private final Map<String, app.model.sheet.Formula> definedNames = new HashMap<>();

    public void defineName(String name, app.model.sheet.Formula formula) {
        definedNames.put(name.toUpperCase(), formula);
    }

    /** The formula of a defined name, or null when the document has no such name. */
    public app.model.sheet.Formula findName(app.model.sheet.SheetModel sheet, String name) {
        return name == null ? null : definedNames.get(name.toUpperCase());
    }

    public void setWorkbook(emo.sheet.SheetTable workbook) {
        setWorkbook((Workbook) workbook);
    }

    public app.model.sheet.SheetModel getHeader() {
        Object v = vget(values, vkey("Header"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    /** The text of bytes read from a file that starts with the UTF-8 mark (CsvConverter.importSheet): UTF-8. */
    public String decodeBytes(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    private emo.system.link.core.ObjectLinks objectLinks;

    /** The object links of this document (links whose source or client is a shape). */
    public emo.system.link.core.ObjectLinks getObjectLinks() {
        if (objectLinks == null) {
            objectLinks = new emo.system.link.core.ObjectLinks(this);
        }
        return objectLinks;
    }

    public emo.system.link.core.ObjectLinks getObjectLinker() {
        return getObjectLinks();
    }

    private Object rowHeightListener;

    /** The listener told when row heights of the document change (null when none). */
    public Object getRowHeightListener() {
        return rowHeightListener;
    }

    public void setRowHeightListener(Object listener) {
        rowHeightListener = listener;
    }

    /** The index of this document among the documents open in its application, or -1. */
    public int getIndex() {
        AppContext c = getAppContext();
        return c == null || c.getDocumentManager() == null ? -1 : c.getDocumentManager().getDocuments().indexOf(this);
    }

    /** The index of the sheet whose id is sheetId, or -1. */
    public int indexOfSheet(int sheetId) {
        Workbook book = getWorkbook();
        return book == null ? -1 : book.indexOfSheet(sheetId);
    }

    public void stopCellEditing() {
        values.put("stopCellEditing", new Object[] {});
    }

    /** Repaints the view that shows the document's workbook. */
    public void refreshView() {
        app.input.SheetView view = getAppContext() == null ? null : getAppContext().getActiveView();
        if (view != null && view.getWorkbook() == getWorkbook()) {
            view.repaint();
        }
    }

    public app.text.view.DocumentView getObjectManager() {
        Object v = vget(values, vkey("ObjectManager"));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    /** A feature of the program (by number) for this document: as set on it, else the program's (all on until one is switched off). */
    public boolean isFeatureEnabled(int feature, Object context) {
        Object v = vget(values, vkey("FeatureEnabled", feature, context));
        return v != null ? vflag(values, vkey("FeatureEnabled", feature, context)) : getApp() == null || getApp().getFeatures().isEnabled(feature);
    }

    public app.model.sheet.SheetModel getBookModel() {
        Object v = vget(values, vkey("BookModel"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public app.cell.comment.CellCommentMediator getSheetView(int id) {
        Object v = vget(values, vkey("SheetView", id));
        return v instanceof app.cell.comment.CellCommentMediator ? (app.cell.comment.CellCommentMediator) v : null;
    }

    /** The table of the attribute sets (text and cell formats) of the document's objects. */
    public emo.doors.AttributeTable getAttributeTable() {
        Object v = vget(values, vkey("AttributeTable"));
        if (!(v instanceof emo.doors.AttributeTable)) {
            v = new emo.doors.AttributeTable();
            values.put(vkey("AttributeTable"), v);
        }
        return (emo.doors.AttributeTable) v;
    }

    public emo.system.AppContext getOwner() {
        Object v = vget(values, vkey("Owner"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : getAppContext();
    }

    public app.model.sheet.SheetModel getSaveState() {
        Object v = vget(values, vkey("SaveState"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public boolean isCacheEnabled() {
        return vflag(values, vkey("CacheEnabled"));
    }

    public void length() {
        values.put("length", new Object[] {});
    }

    public int getShareTarget() {
        return (int) vnum(values, vkey("ShareTarget"));
    }

    public Object call(int code, Object value) {
        return vget(values, vkey("call", code, value));
    }

    public app.model.sheet.Workbook lookupSheet(String sheetName) {
        Object v = vget(values, vkey("lookupSheet", sheetName));
        return v instanceof app.model.sheet.Workbook ? (app.model.sheet.Workbook) v : null;
    }

    public int getState() {
        return (int) vnum(values, vkey("State"));
    }

    public emo.doors.CellData getCacheSheet(emo.doors.CellData cellData) {
        Object v = vget(values, vkey("CacheSheet", cellData));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public app.model.sheet.SheetModel getDocument(String name) {
        Object v = vget(values, vkey("Document", name));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int addObject(int type, emo.interfaces.graphics.ISolidObject object) {
        java.util.Vector<Object> list = vvec(values, "addObject");
        list.add(new Object[] {type, object});
        return list.size() - 1;
    }

    public void addSheet(int index) {
        vvec(values, "Sheet").add(index);
    }

    public void fireEvent(int type, app.model.sheet.SheetModel sheetModel) {
        values.put("fireEvent", new Object[] {type, sheetModel});
    }

    public app.sheet.recalc.RangeTracker getSheetRegistry() {
        Object v = vget(values, vkey("SheetRegistry"));
        // The registry of the sheets' formula ranges is the one tracker of the application.
        return v instanceof app.sheet.recalc.RangeTracker ? (app.sheet.recalc.RangeTracker) v : app.sheet.recalc.RangeTracker.of(this);
    }

    public String getDescription() {
        Object v = vget(values, vkey("Description"));
        return v == null ? null : String.valueOf(v);
    }

    public void fireUpdate() {
        values.put("fireUpdate", new Object[] {});
    }

    public void prepareClose() {
        values.put("prepareClose", new Object[] {});
    }

    public int getStorageState() {
        return (int) vnum(values, vkey("StorageState"));
    }

    public int getStorage() {
        return (int) vnum(values, vkey("Storage"));
    }

    public java.util.Vector getDocuments() {
        return vvec(values, vkey("Documents"));
    }

    /**
     * The number format settings of the document that format panels show (its workbook, which
     * holds the style table with the number formats in use).
     */
    public Object getNumberSettings() {
        return getWorkbook();
    }

    /** The sheet at the given index in this document's workbook, or null. */
    public app.model.sheet.SheetModel getSheetAt(int index) {
        Workbook book = getWorkbook();
        return book == null ? null : book.getSheet(index);
    }

    /** The cell at row, col of the sheet at the given index, or null when there is none. */
    public app.core.sheet.CellEntry getCell(int sheetIndex, int row, int col) {
        app.model.sheet.SheetModel sheet = getSheetAt(sheetIndex);
        CellData cell = sheet == null ? null : sheet.getCell(row, col);
        return cell == null ? null : new app.core.sheet.CellEntry(cell);
    }

    /** The sheet of the given name in this document's workbook, or null. */
    public app.model.sheet.SheetModel getSheet(String name) {
        Workbook book = getWorkbook();
        return book == null ? null : book.getSheet((Object) name);
    }

    /** The context sheet names of addresses are looked up in: this document. */
    public Object getSheetContext() {
        return this;
    }

    public int getFormulaContext() {
        return (int) vnum(values, vkey("FormulaContext"));
    }

    public int getZoomController() {
        return (int) vnum(values, vkey("ZoomController"));
    }

    public int getHistory() {
        return (int) vnum(values, vkey("History"));
    }

    public void setSelectedIndex(int selectedIndex) {
        values.put(vkey("SelectedIndex"), selectedIndex);
    }

    public void concat(String text) {
        values.put("concat", new Object[] {text});
    }

    public boolean isLocked() {
        return vflag(values, vkey("Locked"));
    }

    public emo.system.AppContext getSelectionInfo() {
        Object v = vget(values, vkey("SelectionInfo"));
        return v instanceof emo.system.AppContext ? (emo.system.AppContext) v : null;
    }

    public app.style.CellStyle getEquationEditor() {
        Object v = vget(values, vkey("EquationEditor"));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public emo.doors.CellData activeEditor;

    public void stopEditing() {
        values.put("stopEditing", new Object[] {});
    }

    /** Adds the object; returns the change that takes it out again. */
    public emo.doors.undo.Change addObject(emo.interfaces.graphics.ISolidObject object) {
        final java.util.Vector<Object> objects = vvec(values, "Object");
        objects.add(object);
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                objects.remove(object);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                objects.add(object);
                return true;
            }
        };
    }

    public app.model.sheet.SheetModel getOptions() {
        Object v = vget(values, vkey("Options"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getRoot() {
        return (int) vnum(values, vkey("Root"));
    }

    public app.model.sheet.ChartCellContent getLinkUpdater() {
        Object v = vget(values, vkey("LinkUpdater"));
        return v instanceof app.model.sheet.ChartCellContent ? (app.model.sheet.ChartCellContent) v : null;
    }

    /** "ClipItem" for the data document of a clip, else "DocumentModel". */
    public String getClassName() {
        Object v = vget(values, vkey("ClassName"));
        return v instanceof String ? (String) v : "DocumentModel";
    }

    public void setClassName(String name) {
        values.put(vkey("ClassName"), name);
    }

    /** Frees entry {@code index} of the object table {@code kind}: it holds nothing afterwards. */
    public void freeEntry(int kind, int index) {
        values.remove(vkey("Object", kind, index));
    }

    /** Sends a state event (selection or change of objects) to the document; the last is kept. */
    public void fireStateChangeEvent(Object event) {
        values.put(vkey("LastEvent"), event);
    }

    public Object getLastEvent() {
        return vget(values, vkey("LastEvent"));
    }

    public emo.interfaces.graphics.ISolidObject getObject(int type, int index) {
        Object v = vget(values, vkey("Object", type, index));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    /** The object data (cell store of floating objects) of the sheet at sheetIndex. */
    public emo.doors.CellData getObjectBinder(int sheetIndex) {
        app.model.sheet.SheetModel model = getModel(sheetIndex);
        return model == null ? null : model.getCellData();
    }

    public emo.doors.CellData getBinder(int index) {
        Object v = vget(values, vkey("Binder", index));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public int getBinderAt(int index) {
        return (int) vnum(values, vkey("BinderAt", index));
    }

    public app.model.sheet.SheetModel getModel(int appContext) {
        Object v = vget(values, vkey("Model", appContext));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getStyleContext() {
        return (int) vnum(values, vkey("StyleContext"));
    }

    public int getSourceContext(int index) {
        return (int) vnum(values, vkey("SourceContext", index));
    }

    public int getConfig() {
        return (int) vnum(values, vkey("Config"));
    }

    /** The documents open in the application, this one among them. */
    public java.util.Vector getSheets() {
        emo.system.AppContext.Documents docs = getMainControl() == null ? null : getMainControl().getApplication();
        return docs == null ? new java.util.Vector() : new java.util.Vector(docs.getDocuments());
    }

    /** The kind of view the document is shown in (0 the normal view); print layout picks its page contents by it. */
    public int getViewType() {
        return (int) vnum(values, vkey("ViewType"));
    }

    /** Data table index of the document (made empty on first use). */
    public DataTable getTable(int index) {
        Object v = vget(values, vkey("Table", index));
        if (!(v instanceof DataTable)) {
            v = new DataTable();
            values.put(vkey("Table", index), v);
        }
        return (DataTable) v;
    }

    public app.model.sheet.SheetModel getTableSheet(int index) {
        Object v = vget(values, vkey("TableSheet", index));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    /** The view that shows the document's sheets: the application's sheet view. */
    public app.input.SheetView getSheetView() {
        return getApp() == null ? null : getApp().getSheetView();
    }

    public void beginOperation() {
        values.put("beginOperation", new Object[] {});
    }

    /** The open documents of the application this document belongs to. */
    public emo.system.AppContext.Documents getFiles() {
        return getApp() == null ? null : getApp().getApplication();
    }

    /** A data source of this document bound to a block's bind range through the expression. */
    public app.model.binding.DataSource bind(int bindRange, app.binding.expr.Expression exp) {
        app.model.binding.DataSource source = new app.model.binding.DataSource();
        source.setBinding(this, bindRange, exp);
        return source;
    }
}
