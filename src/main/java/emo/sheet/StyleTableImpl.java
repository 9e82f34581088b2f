package emo.sheet;

import app.model.sheet.StyleTable;
import app.style.CellStyle;
import emo.doors.CellData;
import java.util.ArrayList;
import java.util.List;

/**
 * The style table of a workbook: its cell styles by index, index 0 being the default style.
 */
public class StyleTableImpl implements StyleTable {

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
    /** The styles, by index. */
    protected final List<CellStyle> styles = new ArrayList<>();

    /** Adds a style (or finds an equal one) and returns its index. */
    public int addStyle(CellStyle style) {
        if (style == null) {
            return 0;
        }
        int i = styles.indexOf(style);
        if (i >= 0) {
            return i;
        }
        styles.add(style);
        return styles.size() - 1;
    }

    public int register(CellStyle style) {
        return addStyle(style);
    }

    /** Other attribute sets (text runs and the like), by index. */
    private final List<Object> attributeSets = new ArrayList<>();

    /** Registers a style or another attribute set of the given kind; returns its index. */
    public int register(Object attributes, int kind) {
        if (attributes instanceof CellStyle) {
            return addStyle((CellStyle) attributes);
        }
        int i = attributeSets.indexOf(attributes);
        if (i < 0) {
            attributeSets.add(attributes);
            i = attributeSets.size() - 1;
        }
        return i;
    }

    public Object getAttributeSet(int index) {
        return index >= 0 && index < attributeSets.size() ? attributeSets.get(index) : null;
    }

    /** The style of an index; index 0 (the default style) for an unknown index. */
    public CellStyle getStyle(int index) {
        if (index >= 0 && index < styles.size()) {
            return styles.get(index);
        }
        return styles.isEmpty() ? null : styles.get(0);
    }

    public CellStyle get(int index) {
        return getStyle(index);
    }

    public CellStyle findStyle(int index) {
        return index >= 0 && index < styles.size() ? styles.get(index) : null;
    }

    public CellStyle getAlternateStyle(int index) {
        return getStyle(index);
    }

    public int indexOf(CellStyle style) {
        return styles.indexOf(style);
    }

    public int getIndex(CellStyle style) {
        return styles.indexOf(style);
    }

    public int size() {
        return styles.size();
    }

    /** Puts the default style at index 0 when the table is empty. */
    public void initialize() {
        if (styles.isEmpty()) {
            styles.add(new CellStyle());
        }
    }

    /** The style of index, or style when index has none. */
    public CellStyle resolveStyle(int index, CellStyle style) {
        CellStyle s = findStyle(index);
        return s != null ? s : style;
    }

    /** The index of a style that has the values of base overlaid with those of over. */
    public int mergeStyle(int base, int over) {
        CellStyle s = getStyle(base);
        CellStyle o = getStyle(over);
        if (s == null || o == null) {
            return over;
        }
        CellStyle m = s.copy();
        m.mergeFrom(o);
        return addStyle(m);
    }

    public int merge(int base, int over, short flags) {
        return mergeStyle(base, over);
    }

    private final SheetTable book;
    private final CellData data;

    /** The style table of a workbook, kept with the workbook's data block. */
    public StyleTableImpl(SheetTable book, CellData data) {
        this.book = book;
        this.data = data;
        initialize();
    }

    public SheetTable getBook() {
        return book;
    }

    public CellData getData() {
        return data;
    }

    public int addStyle(Object a0) {
        java.util.Vector<Object> list = vvec(values, "addStyle");
        list.add(a0);
        return (int) (list.size() - 1);
    }

    public void withColor(int a0, int a1, short a2) {
        values.put("withColor", new Object[] {a0, a1, a2});
    }

    public void toRecord(app.style.CellStyle a0) {
        values.put("toRecord", new Object[] {a0});
    }

    public int combine(int a0, int a1, short a2) {
        return (int) vnum(values, vkey("combine", a0, a1, a2));
    }

    public int combine(int a0, app.style.CellStyle a1, short a2) {
        return (int) vnum(values, vkey("combine", a0, a1, a2));
    }

    public app.style.CellStyle getSharedStyle(int a0) {
        Object v = vget(values, vkey("SharedStyle", a0));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public int copyStyle(int a0) {
        java.util.Vector<Object> list = vvec(values, "copyStyle");
        list.add(a0);
        return (int) (list.size() - 1);
    }

    public int getEntry(int a0, int a1) {
        return (int) vnum(values, vkey("Entry", a0, a1));
    }

    public int register(short[] a0, int a1) {
        return register((Object) a0, a1);
    }

    public int register(int a0, int a1) {
        return register((Object) a0, a1);
    }
}
