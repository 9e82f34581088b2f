package emo.doors;

import static emo.system.Values.*;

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
public class CellData implements b.core.sheet.CellData, CellAttribute, CopyableCell {

    /** A copy of the cell (the fill code treats a cell as a cell attribute). */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * The copy of the cell a paste or move writes into sheet to: owned by it, with a formula of its
     * own, which the paste then points at the copy's place.
     */
    @Override
    public CellAttribute clone(SheetModel from, int n1, SheetModel to, int n2, int n3) {
        CellData c = copy(from, n1, to, n2, n3, false);
        if (c.value instanceof Formula) {
            c.value = ((Formula) c.value).clone();
        }
        return c;
    }

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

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
    /**
     * The object lists of a data block by table type (79 area links, 80 cell links, ...; a link
     * cache keeps its rows this way): addObject/addItem append and return the index, the index
     * reads and sets the slot, removeObject empties it so that later indexes stay.
     */
    private final Map<Integer, java.util.Vector<Object>> tables = new HashMap<>();

    private java.util.Vector<Object> table(int type) {
        return tables.computeIfAbsent(type, k -> new java.util.Vector<Object>());
    }

    private Object slot(int type, int index) {
        java.util.Vector<Object> t = tables.get(type);
        return t == null || index < 0 || index >= t.size() ? null : t.get(index);
    }

    private void putSlot(int type, int index, Object o) {
        java.util.Vector<Object> t = table(type);
        if (index < 0) {
            return;
        }
        if (index >= t.size()) {
            t.setSize(index + 1);
        }
        t.set(index, o);
    }

    /** The value at row, column of a data block (what setValue, setInt or setBoolean put there). */
    private void putCell(int row, int col, Object o) {
        if (o == null) {
            values.remove(vkey("Value", row, col));
        } else {
            values.put(vkey("Value", row, col), o);
        }
    }

    /**
     * Moves the values of a data block: rows at or after fromRow move by rowShift (those that
     * would land before fromRow are dropped), or, with rowShift 0, columns at or after fromCol of
     * rows fromRow to toRow move by colShift.
     */
    private void moveCells(int fromRow, int toRow, int fromCol, int rowShift, int colShift, int dropTo) {
        java.util.Map<String, Object> moved = new java.util.HashMap<>();
        java.util.Iterator<java.util.Map.Entry<String, Object>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<String, Object> e = it.next();
            String[] k = e.getKey().split(":");
            if (k.length != 3 || !"Value".equals(k[0])) {
                continue;
            }
            int r, c;
            try {
                r = Integer.parseInt(k[1]);
                c = Integer.parseInt(k[2]);
            } catch (NumberFormatException ex) {
                continue;
            }
            if (rowShift != 0 && r >= fromRow) {
                it.remove();
                if (r >= dropTo) {
                    moved.put(vkey("Value", r + rowShift, c), e.getValue());
                }
            } else if (colShift != 0 && r >= fromRow && r <= toRow && c >= fromCol) {
                it.remove();
                if (c >= dropTo) {
                    moved.put(vkey("Value", r, c + colShift), e.getValue());
                }
            }
        }
        values.putAll(moved);
    }

    /** The cell's text as a document of its own (for a cell of a table in a text): its style sheet and attribute data. */
    private app.editor.model.text.DocumentModel textDocument;

    /** The cell's text document, made when first asked for; each CellDocument of the cell works on it. */
    public app.editor.model.text.DocumentModel getTextDocument() {
        if (textDocument == null) {
            textDocument = new app.editor.model.text.DocumentModel();
        }
        return textDocument;
    }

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
        for (Map.Entry<Integer, java.util.Vector<Object>> e : tables.entrySet()) {
            c.tables.put(e.getKey(), new java.util.Vector<Object>(e.getValue()));
        }
        c.values.putAll(values);
        Object appended = values.get("append");
        if (appended instanceof java.util.Vector) {
            c.values.put("append", new java.util.Vector<Object>((java.util.Vector<?>) appended));
        }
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

    public int getAttribute(int key) {
        return (int) vnum(values, vkey("Attribute", key));
    }

    /** The value at a0, a1: what setValue put there, else what set put in slot a1 of table a0. */
    public Object getValue(int a0, int a1) {
        Object v = vget(values, vkey("Value", a0, a1));
        return v != null ? v : get(a0, a1);
    }

    /** The object kept in slot a1 of table a0 (what {@link #set} put there). */
    public Object get(int a0, int a1) {
        return vget(values, vkey("get", a0, a1));
    }

    /** The object at index index of table type (what addObject returned, or setObject put there). */
    public Object getObject(int type, int index) {
        return slot(type, index);
    }

    /** The attribute a1 of table a0, else what set put in that slot. */
    public Object getAttribute(int a0, int a1) {
        Object v = vget(values, vkey("Attribute", a0, a1));
        return v != null ? v : get(a0, a1);
    }

    public void setValue(int row, int col, Object value) {
        putCell(row, col, value);
    }

    /** The objects of table objIdx, by index (empty slots null). */
    public Object[] getObjects(int objIdx) {
        java.util.Vector<Object> t = tables.get(objIdx);
        return t == null ? new Object[0] : t.toArray();
    }

    /** The number of slots of table row (the row row of a link cache). */
    public int getRowSize(int row) {
        java.util.Vector<Object> t = tables.get(row);
        return t == null ? 0 : t.size();
    }

    public void setInt(int a0, int a1, int a2) {
        values.put(vkey("Int", a0, a1), a2);
        putCell(a0, a1, a2);
    }

    public int countObjects(int a0) {
        return getRowSize(a0);
    }

    /** The record a0 of the data block: for a sheet's block, the sheet's record a0 (SheetModel.getRecord). */
    public Object[] getSet(int a0) {
        Object v = vget(values, vkey("Set", a0));
        if (!(v instanceof Object[]) && owner != null) {
            v = owner.getRecord(a0);
        }
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setRecordField(int a0, int a1, int a2) {
        values.put(vkey("RecordField", a0, a1), a2);
    }

    /** The smallest index of an object of the type kept here (addObject's or set's), or -1 when there is none. */
    public int firstIndex(int type) {
        for (int i = 0; i < Math.max(getRowSize(type), getCount(type)); i++) {
            if (slot(type, i) != null || get(type, i) != null) {
                return i;
            }
        }
        return -1;
    }

    public int getObjectCount() {
        return (int) vnum(values, vkey("ObjectCount"));
    }

    public emo.doors.CellData withoutAttribute(int a0) {
        Object v = vget(values, vkey("withoutAttribute", a0));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setObject(int a0, int a1, Object a2) {
        putSlot(a0, a1, a2);
    }

    /** The object at index a1 of table a0 (see {@link #getObject}). */
    public Object getItem(int a0, int a1) {
        return slot(a0, a1);
    }

    public void set(int row, int col, Object value) {
        values.put(vkey("get", row, col), value);
        // The count of table row is one past its highest slot set: emptying the highest slots lowers it.
        int count = Math.max(getCount(row), col + 1);
        while (value == null && count > 0 && get(row, count - 1) == null) {
            count--;
        }
        values.put(vkey("Count", row), count);
    }

    /** The number of slots of table a0 that set has reached (one past the highest). */
    public int getCount(int a0) {
        return (int) vnum(values, vkey("Count", a0));
    }

    public int resolveColumn(int a0, emo.interfaces.graphics.ISolidObject a1) {
        return (int) vnum(values, vkey("resolveColumn", a0, a1));
    }

    public int getItemCount(int a0) {
        return getRowSize(a0);
    }

    /** Deletes a2 rows of the data block from row row on; the rows below move up (a1, a3: the columns, all here). */
    public void deleteRows(int row, int a1, int a2, int a3) {
        moveCells(row, 0, 0, -a2, 0, row + a2);
    }

    public int getAttributeCount(int a0) {
        return Math.max((int) vnum(values, vkey("AttributeCount", a0)), getCount(a0));
    }

    public int getExtra() {
        return (int) vnum(values, vkey("Extra"));
    }

    public void setRecordField(int a0, int a1, Object a2) {
        values.put(vkey("RecordField", a0, a1), a2);
    }

    /** The copy of the cell a paste writes into sheet a2: owned by it, a picture copied as a drag copies it. */
    public emo.doors.CellData copyTo(Object a0, int a1, Object a2, int a3, int a4, boolean a5) {
        CellData c = copy();
        if (a2 instanceof SheetModel) {
            c.setOwner((SheetModel) a2);
        }
        if (c.value instanceof app.cell.ChartValue) {
            c.value = ((app.cell.ChartValue) c.value).clone(a0, a1, a2, a3, a4);
        }
        return c;
    }

    /** Sets attribute a1 of table a0 (getAttribute(a0, a1)); a cell's attribute a0 (getAttribute(a0)) too. */
    public void setAttribute(int a0, int a1, Object a2) {
        values.put(vkey("Attribute", a0), a2);
        values.put(vkey("Attribute", a0, a1), a2);
    }

    /** Removes a3 attributes of table a0, from index a1 on in steps of a2. */
    public void removeAttributes(int a0, int a1, int a2, int a3) {
        for (int i = 0; i < a3; i++) {
            values.remove(vkey("Attribute", a0, a1 + i * a2));
        }
    }

    public void setIntAttribute(int a0, int a1, int a2) {
        setAttribute(a0, a1, a2);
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

    public int getAttribute(short key) {
        return (int) vnum(values, vkey("Attribute", key));
    }

    public int getSheetIndex() {
        return (int) vnum(values, vkey("SheetIndex"));
    }

    public Object getCell(int a0, int a1) {
        return vget(values, vkey("Cell", a0, a1));
    }

    /** Puts an object at row row, column column of the data block (what getCell reads: a chart template's chart markers). */
    public void setCell(int row, int column, Object cell) {
        values.put(vkey("Cell", row, column), cell);
    }

    /** Inserts a2 empty rows in the data block at row row; the rows from row on move down (a1, a3: the columns, all here). */
    public void shiftRows(int row, int a1, int a2, int a3) {
        moveCells(row, 0, 0, a2, 0, row);
    }

    /** Deletes a3 columns from column column on in rows a0 to a0 + a2 - 1; the columns to their right move left. */
    public void deleteColumns(int a0, int column, int a2, int a3) {
        moveCells(a0, a0 + a2 - 1, column, 0, -a3, column + a3);
    }

    public void setBoolean(int a0, int a1, boolean a2) {
        values.put(vkey("Boolean", a0, a1), a2);
        putCell(a0, a1, a2);
    }

    public void reset(int a0) {
        values.put("reset", new Object[] {a0});
        clear(a0);
    }

    public int getRefId(int a0) {
        return (int) vnum(values, vkey("RefId", a0));
    }

    public void register(int a0, int a1, app.sheet.clip.ClipAssistant clipAssistant) {
        values.put("register", new Object[] {a0, a1, clipAssistant});
    }

    public app.text.cell.CellNode load(int a0, int a1) {
        values.put("load", new Object[] {a0, a1});
        Object v = vget(values, vkey("load"));
        return v instanceof app.text.cell.CellNode ? (app.text.cell.CellNode) v : null;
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
        putCell(a0, a1, a2);
    }

    public void setTitle(String title) {
        values.put(vkey("Title"), title);
    }

    public void setStatus(int status) {
        values.put(vkey("Status"), status);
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

    public void setTitleSuffix(String titleSuffix) {
        values.put(vkey("TitleSuffix"), titleSuffix);
    }

    public void setKind(int kind) {
        values.put(vkey("Kind"), kind);
    }

    public Object[] getSlot(int slot) {
        Object v = vget(values, vkey("Slot", slot));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void removeSlot(int slot) {
        values.put("removeSlot", new Object[] {slot});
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

    public emo.doors.CellData copy(app.model.sheet.SheetModel a0, app.model.sheet.SheetModel a1, boolean item) {
        values.put("copy", new Object[] {a0, a1, item});
        Object v = vget(values, vkey("copy"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : copy(a0, 0, a1, 0, 0, item);
    }

    public int getFormat() {
        return (int) vnum(values, vkey("Format"));
    }

    /** The object at index a1 of table a0, as it is kept (see {@link #getObject}). */
    public Object getRawObject(int a0, int a1) {
        return slot(a0, a1);
    }

    public String getName() {
        Object v = vget(values, vkey("Name"));
        return v == null ? null : String.valueOf(v);
    }

    /** Appends link to table a0; returns its index there. */
    public int addItem(int a0, Object link) {
        return addObject(a0, link);
    }

    public void setItem(int kind, int index, Object a2) {
        putSlot(kind, index, a2);
    }

    public Integer getSetItem(int a0, int a1) {
        Object v = vget(values, vkey("SetItem", a0, a1));
        if (v == null) {
            Object[] set = getSet(a0);
            v = a1 >= 0 && a1 < set.length ? set[a1] : null;
        }
        return v instanceof Integer ? (Integer) v : null;
    }

    public emo.doors.CellData withAttribute(int a0, int a1) {
        Object v = vget(values, vkey("withAttribute", a0, a1));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public Object getProperty(int id, int path) {
        return vget(values, vkey("Property", id, path));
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

    public void removeStyle(int bookmarkName) {
        values.put("removeStyle", new Object[] {bookmarkName});
    }

    /** Appends a property array; it is then read back by getProperty(index). Returns the index. */
    public int append(Object[] a0) {
        java.util.Vector<Object> list = vvec(values, "append");
        list.add(a0);
        values.put(vkey("Property", list.size() - 1), a0);
        return list.size() - 1;
    }

    public void replaceArray(int sect, Object[] a1) {
        values.put("replaceArray", new Object[] {sect, a1});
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

    /** Empties table id (the slots set put there) and its count. */
    public void clear(int id) {
        values.put("clear", new Object[] {id});
        values.keySet().removeIf(k -> k.startsWith("get:" + id + ":"));
        values.remove(vkey("Count", id));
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

    public app.text.view.DocumentView createView(emo.system.AppContext appContext, app.core.text.model.TextDocument textDocument) {
        Object v = vget(values, vkey("createView", appContext, textDocument));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public void layoutView(app.text.view.DocumentView documentView) {
        values.put("layoutView", new Object[] {documentView});
    }

    public void layoutObjects(app.text.view.DocumentView documentView) {
        values.put("layoutObjects", new Object[] {documentView});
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

    public app.text.view.DocumentView findView(emo.system.DocumentEvent documentEvent) {
        Object v = vget(values, vkey("findView", documentEvent));
        return v instanceof app.text.view.DocumentView ? (app.text.view.DocumentView) v : null;
    }

    public Object findObject(int a0, int a1) {
        return vget(values, vkey("findObject", a0, a1));
    }

    /** The store that saves object a0 of table a1 (one that keeps what it is given, when none is set). */
    public app.model.store.SheetStore getStore(int a0, int a1) {
        Object v = vget(values, vkey("Store", a0, a1));
        return v instanceof app.model.store.SheetStore ? (app.model.store.SheetStore) v : new app.model.store.SheetStore();
    }

    public int cellType;

    /** Appends a1 to table a0; returns its index there. */
    public int addObject(int a0, Object a1) {
        java.util.Vector<Object> t = table(a0);
        t.add(a1);
        return t.size() - 1;
    }

    /** Empties slot a1 of table a0; the later objects keep their indexes. */
    public void removeObject(int a0, int a1) {
        if (slot(a0, a1) != null) {
            putSlot(a0, a1, null);
        }
    }

    public void highlight(app.model.RangeReference[] refs) {
        values.put("highlight", new Object[] {refs});
    }

    public int getObjectManager() {
        return (int) vnum(values, vkey("ObjectManager"));
    }

    public void setValue(int row, int col, Object value, int flags) {
        putCell(row, col, value);
    }

    public void clear() {
        values.clear();
        tables.clear();
    }

    public void register(app.core.text.model.TextDocument textDocument) {
        values.put("register", new Object[] {textDocument});
    }

    public emo.system.link.model.RangeLink getCachedObject(int cacheRow, int cacheColumn) {
        Object v = vget(values, vkey("CachedObject", cacheRow, cacheColumn));
        return v instanceof emo.system.link.model.RangeLink ? (emo.system.link.model.RangeLink) v : null;
    }

    public app.model.sheet.ActiveEditor getActiveEditor() {
        Object v = vget(values, vkey("ActiveEditor"));
        return v instanceof app.model.sheet.ActiveEditor ? (app.model.sheet.ActiveEditor) v : null;
    }

    public void putCachedObject(int cacheRow, int cacheColumn, Object a2) {
        values.put(vkey("CachedObject", cacheRow, cacheColumn), a2);
    }

    public void showPrompt(app.model.sheet.SheetModel sheetModel, Object a1) {
        values.put("showPrompt", new Object[] {sheetModel, a1});
    }
}
