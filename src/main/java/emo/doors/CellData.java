package emo.doors;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A cell (its value and style index) and, for a document, a block of data kept by key: values by
 * position and numbered records.
 */
public class CellData implements b.core.sheet.CellData, CellAttribute {

    /** A copy of the cell: the same values (the fill code treats a cell as a cell attribute). */
    @Override
    public Object clone() {
        CellData c = new CellData();
        c.values.putAll(values);
        return c;
    }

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
    private Object value;
    private int styleIndex;
    private int type;
    private int key;
    private DocumentModel document;
    private SheetModel owner;
    /** Values of a data block by (index, slot). */
    private final Map<String, Object> grid = new HashMap<>();
    /** Records of a data block, by number. */
    private final Map<Integer, Object[]> records = new TreeMap<>();

    public CellData() {
    }

    /** A cell holding value (number, text, formula or object) with the given style index. */
    public CellData(Object value, int styleIndex) {
        this.value = value;
        this.styleIndex = styleIndex;
    }

    /** A data block of a document, known by its key. */
    public CellData(DocumentModel document, int key) {
        this.document = document;
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValue(Object value, int style) {
        this.value = value;
        this.styleIndex = style;
    }

    public void setValueAndStyle(Object value, int style) {
        setValue(value, style);
    }

    public Object getContent() {
        return value;
    }

    /** The offset just past the end of the text (the text's length plus its closing mark). */
    public long getEndOffset(Object document) {
        return getText().length() + 1;
    }

    /** The text the cell shows. */
    public String getText() {
        Object v = value instanceof Formula ? ((Formula) value).getValue() : value;
        return v == null ? "" : String.valueOf(v);
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public int styleId() {
        return styleIndex;
    }

    public int getStyleId() {
        return styleIndex;
    }

    public int getStyle() {
        return styleIndex;
    }

    public int getStyleKey() {
        return styleIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getKey() {
        return key;
    }

    public DocumentModel getDocument() {
        return document != null ? document : owner != null ? owner.getDocument() : null;
    }

    public void setDocument(DocumentModel document) {
        this.document = document;
    }

    public SheetModel getOwner() {
        return owner;
    }

    public SheetModel getParent() {
        return owner;
    }

    /** The sheet this cell table belongs to. */
    public SheetModel getOwnerSheet() {
        return owner;
    }

    public void setOwner(SheetModel owner) {
        this.owner = owner;
    }

    /** The book of this part, whose sheets are its tables (getTable(i) is sheet i). */
    public Workbook getTables() {
        return getBook();
    }

    public Workbook getBook() {
        DocumentModel d = getDocument();
        return d == null ? null : d.getWorkbook();
    }

    /** A copy of this cell. */
    public CellData copy() {
        CellData c = new CellData(value, styleIndex);
        c.type = type;
        c.key = key;
        c.document = document;
        c.owner = owner;
        c.grid.putAll(grid);
        c.records.putAll(records);
        c.values.putAll(values);
        return c;
    }

    public CellData withStyleIndex(int style) {
        CellData c = copy();
        c.styleIndex = style;
        return c;
    }

    public CellData withStyle(int style) {
        return withStyleIndex(style);
    }

    public CellData withStyleId(int style) {
        return withStyleIndex(style);
    }

    public CellData withValue(Object value) {
        CellData c = copy();
        c.value = value;
        return c;
    }

    /** A copy of the cell holding the formula in place of its value; the style stays. */
    public CellData withFormula(Formula formula) {
        return withValue(formula);
    }

    /** A copy that keeps the value and takes the given number format (type) index. */
    public CellData withFormat(int format) {
        CellData c = copy();
        c.type = format;
        return c;
    }

    public CellData withTypedValue(Object value, int type) {
        CellData c = withValue(value);
        c.type = type;
        return c;
    }

    public CellData getBase() {
        return this;
    }

    public CellData getStorage() {
        return this;
    }

    // ---- data block: records ----

    public int addRecord(Object[] record) {
        int n = records.isEmpty() ? 0 : ((TreeMap<Integer, Object[]>) records).lastKey() + 1;
        records.put(n, record);
        return n;
    }

    public Object[] getRecord(int n) {
        return records.get(n);
    }

    public void removeRecord(int n) {
        records.remove(n);
    }

    public int getCount() {
        return records.size();
    }

    public int getRowCount() {
        return records.size();
    }

    @Override
    public String toString() {
        return getText();
    }

    public int getAttribute(int a0) {
        return (int) vnum(values, vkey("Attribute", a0));
    }

    public Object getValue(int a0, int a1) {
        return vget(values, vkey("Value", a0, a1));
    }

    /** The object kept in slot a1 of table a0 (what {@link #set} put there). */
    public Object get(int a0, int a1) {
        return vget(values, vkey("get", a0, a1));
    }

    public Object getObject(int a0, int a1) {
        // An object added with addObject(a0, object) is found by the index addObject returned.
        java.util.Vector<Object> added = vvec(values, "addObject");
        if (a1 >= 0 && a1 < added.size() && ((Object[]) added.get(a1))[0].equals(a0)) {
            return ((Object[]) added.get(a1))[1];
        }
        return vget(values, vkey("Object", a0, a1));
    }

    public Object getAttribute(int a0, int a1) {
        return vget(values, vkey("Attribute", a0, a1));
    }

    public void setValue(int a0, int a1, Object a2) {
        values.put(vkey("Value", a0, a1), a2);
    }

    public Object[] getObjects(int a0) {
        Object v = vget(values, vkey("Objects", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public int getRowSize(int a0) {
        return (int) vnum(values, vkey("RowSize", a0));
    }

    public void setInt(int a0, int a1, int a2) {
        values.put(vkey("Int", a0, a1), a2);
    }

    public int countObjects(int a0) {
        return (int) vnum(values, vkey("countObjects", a0));
    }

    public Object[] getSet(int a0) {
        Object v = vget(values, vkey("Set", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setRecordField(int a0, int a1, int a2) {
        values.put(vkey("RecordField", a0, a1), a2);
    }

    /** The smallest index of an object of the type kept here, or -1 when there is none. */
    public int firstIndex(int type) {
        String prefix = vkey("Object", type) + ":";
        int first = -1;
        for (java.util.Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() != null && e.getKey().startsWith(prefix)) {
                try {
                    int i = Integer.parseInt(e.getKey().substring(prefix.length()));
                    if (first < 0 || i < first) {
                        first = i;
                    }
                } catch (NumberFormatException ex) {
                    // a key of more parts
                }
            }
        }
        return first;
    }

    public int getObjectCount() {
        return (int) vnum(values, vkey("ObjectCount"));
    }

    public emo.doors.CellData withoutAttribute(int a0) {
        Object v = vget(values, vkey("withoutAttribute", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setObject(int a0, int a1, Object a2) {
        values.put(vkey("Object", a0, a1), a2);
    }

    public int getItem(int a0, int a1) {
        return (int) vnum(values, vkey("Item", a0, a1));
    }

    public void set(int a0, int a1, Object a2) {
        values.put(vkey("get", a0, a1), a2);
    }

    public int getCount(int a0) {
        return (int) vnum(values, vkey("Count", a0));
    }

    public int resolveColumn(int a0, emo.interfaces.graphics.ISolidObject a1) {
        return (int) vnum(values, vkey("resolveColumn", a0, a1));
    }

    public int getItemCount(int a0) {
        return (int) vnum(values, vkey("ItemCount", a0));
    }

    public void deleteRows(int a0, int a1, int a2, int a3) {
        values.put("deleteRows", new Object[] {a0, a1, a2, a3});
    }

    public int getAttributeCount(int a0) {
        return (int) vnum(values, vkey("AttributeCount", a0));
    }

    public int getExtra() {
        return (int) vnum(values, vkey("Extra"));
    }

    public void setRecordField(int a0, int a1, Object a2) {
        values.put(vkey("RecordField", a0, a1), a2);
    }

    public emo.doors.CellData copyTo(Object a0, int a1, Object a2, int a3, int a4, boolean a5) {
        values.put("copyTo", new Object[] {a0, a1, a2, a3, a4, a5});
        return (emo.doors.CellData) vget(values, vkey("copyTo"));
    }

    public void setAttribute(int a0, int a1, Object a2) {
        values.put(vkey("Attribute", a0), a2);
    }

    public void removeAttributes(int a0, int a1, int a2, int a3) {
        values.put("removeAttributes", new Object[] {a0, a1, a2, a3});
    }

    public void setIntAttribute(int a0, int a1, int a2) {
        values.put(vkey("IntAttribute", a0, a1), a2);
    }

    public void setProperty(int a0, int a1, Object a2) {
        values.put(vkey("Property", a0, a1), a2);
    }

    public int getSheet() {
        return (int) vnum(values, vkey("Sheet"));
    }

    public int getFlags() {
        return (int) vnum(values, vkey("Flags"));
    }

    public int getKind() {
        return (int) vnum(values, vkey("Kind"));
    }

    public int getAttribute(short a0) {
        return (int) vnum(values, vkey("Attribute", a0));
    }

    public int getSheetIndex() {
        return (int) vnum(values, vkey("SheetIndex"));
    }

    public Object getCell(int a0, int a1) {
        return vget(values, vkey("Cell", a0, a1));
    }

    public void shiftRows(int a0, int a1, int a2, int a3) {
        values.put("shiftRows", new Object[] {a0, a1, a2, a3});
    }

    public void deleteColumns(int a0, int a1, int a2, int a3) {
        values.put("deleteColumns", new Object[] {a0, a1, a2, a3});
    }

    public void setBoolean(int a0, int a1, boolean a2) {
        values.put(vkey("Boolean", a0, a1), a2);
    }

    public void reset(int a0) {
        values.put("reset", new Object[] {a0});
    }

    public int getRefId(int a0) {
        return (int) vnum(values, vkey("RefId", a0));
    }

    public void register(int a0, int a1, app.sheet.clip.ClipAssistant a2) {
        values.put("register", new Object[] {a0, a1, a2});
    }

    public app.text.cell.CellNode load(int a0, int a1) {
        values.put("load", new Object[] {a0, a1});
        return (app.text.cell.CellNode) vget(values, vkey("load"));
    }

    /** The tree of this store's cell nodes: the store itself, whose nodes are found by id. */
    public CellData getTree() {
        return this;
    }

    /** The node of the given id: one put with putNode, or this store when it has that id. */
    public CellData findNode(int id) {
        Object n = vget(values, vkey("Node", id));
        return n instanceof CellData ? (CellData) n : this;
    }

    public void putNode(int id, CellData node) {
        values.put(vkey("Node", id), node);
    }

    /** The sequence of the store's nodes: the store, which keeps the current node's id. */
    public CellData getSequence() {
        return this;
    }

    public void setCurrent(int id) {
        values.put(vkey("Current"), id);
    }

    public int getCurrent() {
        return (int) vnum(values, vkey("Current"));
    }

    public int getId() {
        return (int) vnum(values, vkey("Id"));
    }

    public void setProperty(int a0, Object[] a1) {
        values.put(vkey("Property", a0), a1);
    }

    public void setOptions(int a0, Object[] a1) {
        values.put(vkey("Options", a0), a1);
    }

    public void setValue(int a0, int a1, int a2) {
        values.put(vkey("Value"), a2);
    }

    public void setTitle(String a0) {
        values.put(vkey("Title"), a0);
    }

    public void setStatus(int a0) {
        values.put(vkey("Status"), a0);
    }

    public int getAttributePool() {
        return (int) vnum(values, vkey("AttributePool"));
    }

    public app.model.sheet.SheetModel getSheetInfo() {
        Object v = vget(values, vkey("SheetInfo"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getColumnCount() {
        return (int) vnum(values, vkey("ColumnCount"));
    }

    public Object[] getAttributes(int a0) {
        Object v = vget(values, vkey("Attributes", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setIntValue(int a0, int a1, int a2) {
        values.put(vkey("IntValue", a0, a1), a2);
    }

    public int getTypeIndex() {
        return (int) vnum(values, vkey("TypeIndex"));
    }

    public void setTitleSuffix(String a0) {
        values.put(vkey("TitleSuffix"), a0);
    }

    public void setKind(int a0) {
        values.put(vkey("Kind"), a0);
    }

    public Object[] getSlot(int a0) {
        Object v = vget(values, vkey("Slot", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void removeSlot(int a0) {
        values.put("removeSlot", new Object[] {a0});
    }

    public emo.doors.CellData removeAttribute(int a0) {
        values.put("removeAttribute", new Object[] {a0});
        values.remove(vkey("Attribute", a0));
        return this;
    }

    /** A copy of the cell for sheet a2 (moved or pasted there): the same value and style, owned by a2. */
    public emo.doors.CellData copy(app.model.sheet.SheetModel a0, int a1, app.model.sheet.SheetModel a2, int a3, int a4, boolean a5) {
        CellData c = copy();
        c.setOwner(a2);
        return c;
    }

    public emo.doors.CellData copy(app.model.sheet.SheetModel a0, app.model.sheet.SheetModel a1, boolean a2) {
        values.put("copy", new Object[] {a0, a1, a2});
        return (emo.doors.CellData) vget(values, vkey("copy"));
    }

    public int getFormat() {
        return (int) vnum(values, vkey("Format"));
    }

    public int getRawObject(int a0, int a1) {
        return (int) vnum(values, vkey("RawObject", a0, a1));
    }

    public String getName() {
        Object v = vget(values, vkey("Name"));
        return v == null ? null : String.valueOf(v);
    }

    public int addItem(int a0, Object a1) {
        java.util.Vector<Object> list = vvec(values, "addItem");
        list.add(new Object[] {a0, a1});
        return (int) (list.size() - 1);
    }

    public void setItem(int a0, int a1, Object a2) {
        values.put(vkey("Item", a0, a1), a2);
    }

    public Integer getSetItem(int a0, int a1) {
        Object v = vget(values, vkey("SetItem", a0, a1));
        return v instanceof Integer ? (Integer) v : null;
    }

    public emo.doors.CellData withAttribute(int a0, int a1) {
        Object v = vget(values, vkey("withAttribute", a0, a1));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public Object getProperty(int a0, int a1) {
        return vget(values, vkey("Property", a0, a1));
    }

    public int getLength(int a0) {
        return (int) vnum(values, vkey("Length", a0));
    }

    public void remove(int a0) {
        values.put("remove", new Object[] {a0});
    }

    public void setValues(int a0, int a1, int[] a2) {
        values.put(vkey("Values", a0, a1), a2);
    }

    public void removeStyle(int a0) {
        values.put("removeStyle", new Object[] {a0});
    }

    /** Appends a property array; it is then read back by getProperty(index). Returns the index. */
    public int append(Object[] a0) {
        java.util.Vector<Object> list = vvec(values, "append");
        list.add(a0);
        values.put(vkey("Property", list.size() - 1), a0);
        return list.size() - 1;
    }

    public void replaceArray(int a0, Object[] a1) {
        values.put("replaceArray", new Object[] {a0, a1});
    }

    public Object[] getArray(int a0) {
        Object v = vget(values, vkey("Array", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void removeSection(int a0) {
        values.put("removeSection", new Object[] {a0});
    }

    public void dispose() {
        values.put("dispose", new Object[] {});
    }

    public void clear(int a0) {
        values.put("clear", new Object[] {a0});
    }

    public Object[] getProperty(int a0) {
        Object v = vget(values, vkey("Property", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    private final FormatTable formatTable = new FormatTable();

    /** The format table of this cell data. */
    public FormatTable getFormatTable() {
        return formatTable;
    }

    public Object[] getOptions(int a0) {
        Object v = vget(values, vkey("Options", a0));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public app.text.view.DocumentView createView(emo.system.AppContext a0, app.core.text.model.TextDocument a1) {
        Object v = vget(values, vkey("createView", a0, a1));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public void layoutView(app.text.view.DocumentView a0) {
        values.put("layoutView", new Object[] {a0});
    }

    public void layoutObjects(app.text.view.DocumentView a0) {
        values.put("layoutObjects", new Object[] {a0});
    }

    /** Closes a view: it is taken out of the window that holds it, and that window is disposed when asked. */
    public void closeView(app.text.view.DocumentView view, boolean dispose) {
        if (view == null || view.getParent() == null) {
            return;
        }
        java.awt.Container parent = view.getParent();
        parent.remove(view);
        if (dispose && parent instanceof java.awt.Window) {
            ((java.awt.Window) parent).dispose();
        }
    }

    public app.text.view.DocumentView findView(emo.system.DocumentEvent a0) {
        Object v = vget(values, vkey("findView", a0));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public Object findObject(int a0, int a1) {
        return vget(values, vkey("findObject", a0, a1));
    }

    public app.model.store.SheetStore getStore(int a0, int a1) {
        Object v = vget(values, vkey("Store", a0, a1));
        return v instanceof app.model.store.SheetStore ? (app.model.store.SheetStore) v : null;
    }

    public int cellType;

    public int addObject(int a0, Object a1) {
        java.util.Vector<Object> list = vvec(values, "addObject");
        list.add(new Object[] {a0, a1});
        return (int) (list.size() - 1);
    }

    public void removeObject(int a0, int a1) {
        values.put("removeObject", new Object[] {a0, a1});
    }

    public void highlight(app.model.RangeReference[] a0) {
        values.put("highlight", new Object[] {a0});
    }

    public int getObjectManager() {
        return (int) vnum(values, vkey("ObjectManager"));
    }

    public void setValue(int a0, int a1, Object a2, int a3) {
        values.put(vkey("Value", a0, a1), a2);
    }

    public void clear() {
        values.clear();
    }

    public void register(app.core.text.model.TextDocument a0) {
        values.put("register", new Object[] {a0});
    }

    public emo.system.link.model.RangeLink getCachedObject(int a0, int a1) {
        Object v = vget(values, vkey("CachedObject", a0, a1));
        return v instanceof emo.system.link.model.RangeLink ? (emo.system.link.model.RangeLink) v : null;
    }

    public app.model.sheet.ActiveEditor getActiveEditor() {
        Object v = vget(values, vkey("ActiveEditor"));
        return v instanceof app.model.sheet.ActiveEditor ? (app.model.sheet.ActiveEditor) v : null;
    }

    public void putCachedObject(int a0, int a1, Object a2) {
        values.put(vkey("CachedObject", a0, a1), a2);
    }

    public void showPrompt(app.model.sheet.SheetModel a0, Object a1) {
        values.put("showPrompt", new Object[] {a0, a1});
    }
}
