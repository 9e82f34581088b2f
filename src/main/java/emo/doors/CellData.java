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
    public CellAttribute clone(SheetModel from, int fromRow, SheetModel to, int toRow, int toCol) {
        CellData c = copy(from, fromRow, to, toRow, toCol, false);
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

    /** The value at row, col: what setValue put there, else what set put in slot col of table row. */
    public Object getValue(int row, int col) {
        Object v = vget(values, vkey("Value", row, col));
        return v != null ? v : get(row, col);
    }

    /** The object kept in slot col of table row (what {@link #set} put there). */
    public Object get(int row, int col) {
        return vget(values, vkey("get", row, col));
    }

    /** The object at slot index of table type (what addObject returned, or setObject put there). */
    public Object getObject(int type, int index) {
        return slot(type, index);
    }

    /** The attribute index of table type, else what set put in that slot. */
    public Object getAttribute(int type, int index) {
        Object v = vget(values, vkey("Attribute", type, index));
        return v != null ? v : get(type, index);
    }

    public void setValue(int row, int col, Object value) {
        putCell(row, col, value);
    }

    /** The objects of table objIdx, by index (empty slots null). */
    public Object[] getObjects(int objIdx) {
        java.util.Vector<Object> t = tables.get(objIdx);
        return t == null ? new Object[0] : t.toArray();
    }

    /** The number of slots of table row (a row of a link cache). */
    public int getRowSize(int row) {
        java.util.Vector<Object> t = tables.get(row);
        return t == null ? 0 : t.size();
    }

    public void setInt(int row, int col, int value) {
        values.put(vkey("Int", row, col), value);
        putCell(row, col, value);
    }

    public int countObjects(int type) {
        return getRowSize(type);
    }

    /** The record index of the data block: for a sheet's block, the sheet's record index (SheetModel.getRecord). */
    public Object[] getSet(int index) {
        Object v = vget(values, vkey("Set", index));
        if (!(v instanceof Object[]) && owner != null) {
            v = owner.getRecord(index);
        }
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setRecordField(int record, int field, int value) {
        values.put(vkey("RecordField", record, field), value);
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

    public emo.doors.CellData withoutAttribute(int key) {
        Object v = vget(values, vkey("withoutAttribute", key));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public void setObject(int type, int index, Object object) {
        putSlot(type, index, object);
    }

    /** The object at slot index of table type (see {@link #getObject}). */
    public Object getItem(int type, int index) {
        return slot(type, index);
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

    /** The number of slots of table row that set has reached (one past the highest). */
    public int getCount(int row) {
        return (int) vnum(values, vkey("Count", row));
    }

    public int resolveColumn(int row, emo.interfaces.graphics.ISolidObject object) {
        return (int) vnum(values, vkey("resolveColumn", row, object));
    }

    public int getItemCount(int type) {
        return getRowSize(type);
    }

    /** Deletes count rows of the data block from row on; the rows below move up (col, colCount: the columns, all here). */
    public void deleteRows(int row, int col, int count, int colCount) {
        moveCells(row, 0, 0, -count, 0, row + count);
    }

    public int getAttributeCount(int type) {
        return Math.max((int) vnum(values, vkey("AttributeCount", type)), getCount(type));
    }

    public int getExtra() {
        return (int) vnum(values, vkey("Extra"));
    }

    public void setRecordField(int record, int field, Object value) {
        values.put(vkey("RecordField", record, field), value);
    }

    /** The copy of the cell a paste writes into sheet to: owned by it, a picture copied as a drag copies it. */
    public emo.doors.CellData copyTo(Object from, int fromRow, Object to, int toRow, int toCol, boolean drag) {
        CellData c = copy();
        if (to instanceof SheetModel) {
            c.setOwner((SheetModel) to);
        }
        if (c.value instanceof app.cell.ChartValue) {
            c.value = ((app.cell.ChartValue) c.value).clone(from, fromRow, to, toRow, toCol);
        }
        return c;
    }

    /** Sets attribute index of table type (getAttribute(type, index)); a cell's attribute type (getAttribute(type)) too. */
    public void setAttribute(int type, int index, Object value) {
        values.put(vkey("Attribute", type), value);
        values.put(vkey("Attribute", type, index), value);
    }

    /** Removes count attributes of table type, from index start on in steps of step. */
    public void removeAttributes(int type, int start, int step, int count) {
        for (int i = 0; i < count; i++) {
            values.remove(vkey("Attribute", type, start + i * step));
        }
    }

    public void setIntAttribute(int type, int index, int value) {
        setAttribute(type, index, value);
    }

    public void setProperty(int id, int index, Object value) {
        values.put(vkey("Property", id, index), value);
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

    public Object getCell(int row, int col) {
        return vget(values, vkey("Cell", row, col));
    }

    /** Puts an object at row, column of the data block (what getCell reads: a chart template's chart markers). */
    public void setCell(int row, int column, Object cell) {
        values.put(vkey("Cell", row, column), cell);
    }

    /** Inserts count empty rows in the data block at row; the rows from row on move down (col, colCount: the columns, all here). */
    public void shiftRows(int row, int col, int count, int colCount) {
        moveCells(row, 0, 0, count, 0, row);
    }

    /** Deletes count columns from column on in rows row to row + rowCount - 1; the columns to their right move left. */
    public void deleteColumns(int row, int column, int rowCount, int count) {
        moveCells(row, row + rowCount - 1, column, 0, -count, column + count);
    }

    public void setBoolean(int row, int col, boolean value) {
        values.put(vkey("Boolean", row, col), value);
        putCell(row, col, value);
    }

    public void reset(int id) {
        values.put("reset", new Object[] {id});
        clear(id);
    }

    public int getRefId(int index) {
        return (int) vnum(values, vkey("RefId", index));
    }

    public void register(int id, int index, app.sheet.clip.ClipAssistant clipAssistant) {
        values.put("register", new Object[] {id, index, clipAssistant});
    }

    public app.text.cell.CellNode load(int id, int index) {
        values.put("load", new Object[] {id, index});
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

    public void setProperty(int id, Object[] property) {
        values.put(vkey("Property", id), property);
    }

    public void setOptions(int id, Object[] options) {
        values.put(vkey("Options", id), options);
    }

    public void setValue(int row, int col, int value) {
        values.put(vkey("Value"), value);
        putCell(row, col, value);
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

    public Object[] getAttributes(int id) {
        Object v = vget(values, vkey("Attributes", id));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void setIntValue(int row, int col, int value) {
        values.put(vkey("IntValue", row, col), value);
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

    public emo.doors.CellData removeAttribute(int key) {
        values.put("removeAttribute", new Object[] {key});
        values.remove(vkey("Attribute", key));
        return this;
    }

    /** A copy of the cell for sheet to (moved or pasted there): the same value and style, owned by to. */
    public emo.doors.CellData copy(app.model.sheet.SheetModel from, int fromRow, app.model.sheet.SheetModel to, int toRow, int toCol, boolean drag) {
        CellData c = copy();
        c.setOwner(to);
        return c;
    }

    public emo.doors.CellData copy(app.model.sheet.SheetModel from, app.model.sheet.SheetModel to, boolean item) {
        values.put("copy", new Object[] {from, to, item});
        Object v = vget(values, vkey("copy"));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : copy(from, 0, to, 0, 0, item);
    }

    public int getFormat() {
        return (int) vnum(values, vkey("Format"));
    }

    /** The object at slot index of table type, as it is kept (see {@link #getObject}). */
    public Object getRawObject(int type, int index) {
        return slot(type, index);
    }

    public String getName() {
        Object v = vget(values, vkey("Name"));
        return v == null ? null : String.valueOf(v);
    }

    /** Appends link to table type; returns its index there. */
    public int addItem(int type, Object link) {
        return addObject(type, link);
    }

    public void setItem(int kind, int index, Object object) {
        putSlot(kind, index, object);
    }

    public Integer getSetItem(int index, int item) {
        Object v = vget(values, vkey("SetItem", index, item));
        if (v == null) {
            Object[] set = getSet(index);
            v = item >= 0 && item < set.length ? set[item] : null;
        }
        return v instanceof Integer ? (Integer) v : null;
    }

    public emo.doors.CellData withAttribute(int key, int value) {
        Object v = vget(values, vkey("withAttribute", key, value));
        return v instanceof emo.doors.CellData ? (emo.doors.CellData) v : null;
    }

    public Object getProperty(int id, int path) {
        return vget(values, vkey("Property", id, path));
    }

    public int getLength(int index) {
        return (int) vnum(values, vkey("Length", index));
    }

    public void remove(int index) {
        values.put("remove", new Object[] {index});
    }

    public void setValues(int row, int col, int[] array) {
        values.put(vkey("Values", row, col), array);
    }

    public void removeStyle(int bookmarkName) {
        values.put("removeStyle", new Object[] {bookmarkName});
    }

    /** Appends a property array; it is then read back by getProperty(index). Returns the index. */
    public int append(Object[] property) {
        java.util.Vector<Object> list = vvec(values, "append");
        list.add(property);
        values.put(vkey("Property", list.size() - 1), property);
        return list.size() - 1;
    }

    public void replaceArray(int sect, Object[] array) {
        values.put("replaceArray", new Object[] {sect, array});
    }

    public Object[] getArray(int index) {
        Object v = vget(values, vkey("Array", index));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    public void removeSection(int index) {
        values.put("removeSection", new Object[] {index});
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

    public Object[] getProperty(int index) {
        Object v = vget(values, vkey("Property", index));
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    private final FormatTable formatTable = new FormatTable();

    /** The format table of this cell data. */
    public FormatTable getFormatTable() {
        return formatTable;
    }

    public Object[] getOptions(int id) {
        Object v = vget(values, vkey("Options", id));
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

    public Object findObject(int type, int pointer) {
        return vget(values, vkey("findObject", type, pointer));
    }

    /** The store that saves object index of table type (one that keeps what it is given, when none is set). */
    public app.model.store.SheetStore getStore(int index, int type) {
        Object v = vget(values, vkey("Store", index, type));
        return v instanceof app.model.store.SheetStore ? (app.model.store.SheetStore) v : new app.model.store.SheetStore();
    }

    public int cellType;

    /** Appends object to table type; returns its index there. */
    public int addObject(int type, Object object) {
        java.util.Vector<Object> t = table(type);
        t.add(object);
        return t.size() - 1;
    }

    /** Empties slot index of table type; the later objects keep their indexes. */
    public void removeObject(int type, int index) {
        if (slot(type, index) != null) {
            putSlot(type, index, null);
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

    public void putCachedObject(int cacheRow, int cacheColumn, Object object) {
        values.put(vkey("CachedObject", cacheRow, cacheColumn), object);
    }

    public void showPrompt(app.model.sheet.SheetModel sheetModel, Object prompt) {
        values.put("showPrompt", new Object[] {sheetModel, prompt});
    }
}
