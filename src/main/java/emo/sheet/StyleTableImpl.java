package emo.sheet;

import static emo.system.Values.*;

import app.model.sheet.StyleTable;
import app.style.CellStyle;
import emo.doors.CellData;
import java.util.ArrayList;
import java.util.List;

/**
 * The style table of a workbook: its cell styles by index, index 0 being the default style.
 */
public class StyleTableImpl extends StyleOps implements StyleTable, ColorTable, StyleIndex, SheetStyleTable, StyleRegistry, StyleTableExt, StyleResolver, SheetStyler,
        DefaultStyleTable, SheetNameTable, core.model.sheet.NameTable {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The styles, by index. */
    protected final List<CellStyle> styles = new ArrayList<>();

    /** Adds a style (or finds an equal one) and returns its index. */
    public int addStyle(CellStyle style) {
        if (style == null) {
            return 0;
        }
        // a border set on all sides at once (hasBorder, borderType ...) is kept as its four sides
        if (style.hasBorder) {
            style.hasTop = style.hasBottom = style.hasLeft = style.hasRight = true;
            style.topType = style.bottomType = style.leftType = style.rightType = style.borderType;
            style.topWidth = style.bottomWidth = style.leftWidth = style.rightWidth = style.borderWidth;
            style.topColor = style.bottomColor = style.leftColor = style.rightColor = style.borderColor;
        }
        // a style of the table itself is found without comparing attributes
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i) == style) {
                return i;
            }
        }
        int i = styles.indexOf(style);
        if (i >= 0) {
            return i;
        }
        styles.add(style);
        return styles.size() - 1;
    }

    /** The index of a style equal to the one given; a new one is registered as a copy, so the caller may change and register its style again. */
    public int register(CellStyle style) {
        int i = style == null ? 0 : styles.indexOf(style);
        return i >= 0 ? i : addStyle(style.copy());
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

    /** The index of the style, added when the table holds none equal (callers set it on cells). */
    public int indexOf(CellStyle style) {
        return addStyle(style);
    }

    /** The index of the style, added when new (the table code writes it into cells). */
    public int getIndex(CellStyle style) {
        return addStyle(style);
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

    /**
     * The style at index given in {@code style} (its attributes copied there), so the caller may
     * change it without changing the table's; {@code style} as it is when the index has none.
     */
    public CellStyle resolveStyle(int index, CellStyle style) {
        CellStyle s = findStyle(index);
        if (s == null) {
            return style;
        }
        if (style == null) {
            return s.copy();
        }
        style.copyFrom(s);
        return style;
    }

    /** The index in this table of a cell's style index: the same number (cells keep indexes into this table). */
    @Override
    public int getStyleIndex(int n) {
        return n;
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

    public int addStyle(Object style) {
        java.util.Vector<Object> list = vvec(values, "addStyle");
        list.add(style);
        return list.size() - 1;
    }

    /** The index of style styleIndex with fill color index colorIndex (alpha: the alpha); adds the style if new. */
    public int withColor(int styleIndex, int colorIndex, short alpha) {
        CellStyle base = getStyle(styleIndex);
        CellStyle style = base == null ? new CellStyle() : base.copy();
        style.fillColor = colorIndex;
        return addStyle(style);
    }

    /** The record of a style sent with share messages: a copy that later edits do not change. */
    public Object toRecord(app.style.CellStyle cellStyle) {
        return cellStyle == null ? null : cellStyle.copy();
    }

    public int combine(int base, int over, short flags) {
        return (int) vnum(values, vkey("combine", base, over, flags));
    }

    public int combine(int base, app.style.CellStyle cellStyle, short flags) {
        return (int) vnum(values, vkey("combine", base, cellStyle, flags));
    }

    public app.style.CellStyle getSharedStyle(int index) {
        Object v = vget(values, vkey("SharedStyle", index));
        return v instanceof app.style.CellStyle ? (app.style.CellStyle) v : null;
    }

    public int copyStyle(int index) {
        java.util.Vector<Object> list = vvec(values, "copyStyle");
        list.add(index);
        return list.size() - 1;
    }

    public int getEntry(int kind, int attributes) {
        return (int) vnum(values, vkey("Entry", kind, attributes));
    }

    public int register(short[] attributes, int kind) {
        return register((Object) attributes, kind);
    }

    public int register(int attributes, int kind) {
        return register((Object) attributes, kind);
    }

    // ---- borders (StyleIndex); side codes 52 left, 53 top, 54 right, 55 bottom ----

    private static void copySide(CellStyle from, CellStyle to, int side) {
        switch (side) {
            case 52: to.hasLeft = from.hasLeft; to.leftStyle = from.leftStyle; to.leftWidth = from.leftWidth; to.leftColor = from.leftColor; break;
            case 53: to.hasTop = from.hasTop; to.topStyle = from.topStyle; to.topWidth = from.topWidth; to.topColor = from.topColor; break;
            case 54: to.hasRight = from.hasRight; to.rightStyle = from.rightStyle; to.rightWidth = from.rightWidth; to.rightColor = from.rightColor; break;
            default: to.hasBottom = from.hasBottom; to.bottomStyle = from.bottomStyle; to.bottomWidth = from.bottomWidth; to.bottomColor = from.bottomColor; break;
        }
    }

    private static CellStyle bordersOf(CellStyle style, int onlySide) {
        CellStyle b = new CellStyle();
        for (int side = 52; side <= 55; side++) {
            if (onlySide == 0 || onlySide == side) {
                copySide(style, b, side);
            }
        }
        return b;
    }

    private static Object[] side(CellStyle s, int side) {
        switch (side) {
            case 52: return new Object[] {s.hasLeft, s.leftStyle, s.leftWidth, s.leftColor};
            case 53: return new Object[] {s.hasTop, s.topStyle, s.topWidth, s.topColor};
            case 54: return new Object[] {s.hasRight, s.rightStyle, s.rightWidth, s.rightColor};
            default: return new Object[] {s.hasBottom, s.bottomStyle, s.bottomWidth, s.bottomColor};
        }
    }

    public int getBorderKey(CellStyle style) {
        return style == null ? -1 : addStyle(bordersOf(style, 0));
    }

    public int getBorderIndex(int styleIndex) {
        CellStyle s = findStyle(styleIndex);
        if (s == null || !(s.hasLeft || s.hasTop || s.hasRight || s.hasBottom)) {
            return -1;
        }
        return addStyle(bordersOf(s, 0));
    }

    public int compareBorders(int a, int b, int sideA, int sideB) {
        CellStyle sa = findStyle(a);
        CellStyle sb = findStyle(b);
        if (sa == null || sb == null) {
            return sa == sb ? 0 : 1;
        }
        return java.util.Arrays.equals(side(sa, sideA), side(sb, sideB)) ? 0 : 1;
    }

    public int getBorderPart(int borderIndex, int side) {
        CellStyle s = findStyle(borderIndex);
        return s == null ? -1 : addStyle(bordersOf(s, side));
    }

    public int withBorder(int styleIndex, int borderPart) {
        CellStyle base = findStyle(styleIndex);
        CellStyle part = findStyle(borderPart);
        if (part == null) {
            return styleIndex;
        }
        CellStyle m = base != null ? base.copy() : new CellStyle();
        for (int side = 52; side <= 55; side++) {
            if ((Boolean) side(part, side)[0]) {
                copySide(part, m, side);
            }
        }
        return addStyle(m);
    }

    /** The shortcut style last applied, by shortcut kind. */
    private final java.util.Map<Short, Integer> shortcuts = new java.util.HashMap<>();

    public int applyShortcut(int styleIndex, int styleId, short shortcut) {
        shortcuts.put(shortcut, styleId);
        return resolveShortcut(styleIndex, shortcut);
    }

    public int resolveShortcut(int styleIndex, short shortcut) {
        Integer id = shortcuts.get(shortcut);
        if (id == null && shortcut == 8 && findStyle(styleIndex) != null) {
            // 8 with no style of its own: the style with its borders taken off (the border page's None)
            CellStyle plain = findStyle(styleIndex).copy();
            plain.hasTop = plain.hasBottom = plain.hasLeft = plain.hasRight = false;
            plain.hasDiagonalDown = plain.hasDiagonalUp = false;
            plain.topType = plain.bottomType = plain.leftType = plain.rightType = 0;
            plain.diagonalDownType = plain.diagonalUpType = 0;
            return addStyle(plain);
        }
        if (id == null || findStyle(id) == null) {
            return styleIndex;
        }
        return styleIndex < 0 ? id : mergeStyle(styleIndex, id);
    }

    // ---- names and content heights (SheetStyleTable, SheetNameTable) ----

    /** Defined names kept with the table, by index; renames not yet written out. */
    private final List<String> names = new ArrayList<>();
    private final java.util.Map<String, String> pendingRenames = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, Integer> contentHeights = new java.util.HashMap<>();

    public void storeName(String oldName, String newName) {
        int i = indexOf(oldName);
        if (i >= 0) {
            names.set(i, newName);
        } else {
            names.add(newName);
        }
        pendingRenames.put(oldName, newName);
    }

    public boolean flush(boolean prompt) {
        boolean any = !pendingRenames.isEmpty();
        pendingRenames.clear();
        return any;
    }

    public boolean containsName(String name) {
        return indexOf(name) >= 0;
    }

    public int indexOf(String name) {
        for (int i = 0; name != null && i < names.size(); i++) {
            if (name.equalsIgnoreCase(names.get(i))) {
                return i;
            }
        }
        // a name defined in the book's name table (PrintRangeManager) joins the list on first use
        app.overlay.PrintRangeManager manager = book == null ? null : app.overlay.PrintRangeManager.forContext(book);
        if (name != null && manager != null && manager.findName(book.getActiveSheet(), name) != null) {
            names.add(name);
            return names.size() - 1;
        }
        return -1;
    }

    public String nameAt(int index) {
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    public int addName(String name) {
        int i = indexOf(name);
        if (i < 0) {
            names.add(name);
            i = names.size() - 1;
        }
        return i;
    }

    public int deriveStyle(int base, CellStyle style) {
        return style == null ? base : deriveStyle(base, addStyle(style));
    }

    public int stripStyle(int index, short mask) {
        return (mask & 0x7f) == 0x7f ? 0 : index;
    }

    public int mergeStyle(int base, int over, short mask) {
        return mergeStyle(base, over);
    }

    public int getContentStyleHeight(Object value, int styleIndex, int width) {
        Integer h = contentHeights.get(value + "\u0000" + styleIndex + "\u0000" + width);
        return h == null ? -1 : h;
    }

    public void putContentStyleHeight(Cell cell, int width, int height) {
        contentHeights.put(cell.getValue() + "\u0000" + cell.getStyleIndex() + "\u0000" + width, height);
    }

    // ---- StyleRegistry ----

    /** The style each derived style was made from. */
    private final java.util.Map<Integer, Integer> bases = new java.util.HashMap<>();

    public int applyFormatRef(int styleIndex, short formatRef) {
        CellStyle base = findStyle(styleIndex);
        CellStyle m = base != null ? base.copy() : new CellStyle();
        m.formatIndex = formatRef;
        int i = addStyle(m);
        if (i != styleIndex) {
            bases.putIfAbsent(i, styleIndex);
        }
        return i;
    }

    public int resolveStyleIndex(int styleIndex) {
        return findStyle(styleIndex) != null ? styleIndex : -1;
    }

    public int getBaseIndex(int index) {
        Integer b = bases.get(index);
        return b == null ? index : b;
    }

    public int deriveStyle(int base, int over) {
        int i = mergeStyle(base, over);
        if (i != base) {
            bases.putIfAbsent(i, base);
        }
        return i;
    }

    public int indexOf(int index) {
        return findStyle(index) != null ? index : -1;
    }

    public void replaceStyle(int index, CellStyle style) {
        if (index >= 0 && index < styles.size() && style != null) {
            styles.set(index, style);
            contentHeights.clear();
        }
    }

    // ---- style groups (StyleTableExt) ----

    public int getFormatGroup(int index) {
        CellStyle s = findStyle(index);
        return s == null ? 0 : s.formatIndex;
    }

    public int compareStyleRegions(int start1, int end1, int start2, int end2) {
        if (end1 - start1 != end2 - start2) {
            return 1;
        }
        for (int i = 0; i <= end1 - start1; i++) {
            if (!java.util.Objects.equals(findStyle(start1 + i), findStyle(start2 + i))) {
                return 1;
            }
        }
        return 0;
    }

    public int getStyleGroup(int index) {
        CellStyle s = findStyle(index);
        if (s == null || s.nameValue == null) {
            return -1;
        }
        CellStyle named = new CellStyle();
        named.fresh = true;
        named.nameValue = s.nameValue;
        return addStyle(named);
    }

    public int remapIndex(int index, int group) {
        CellStyle s = findStyle(index);
        CellStyle g = findStyle(group);
        if (s == null || g == null) {
            return index;
        }
        CellStyle m = s.copy();
        m.nameValue = g.nameValue;
        return addStyle(m);
    }

    public int toStyleIndex(int index) {
        return index < 0 ? -1 : resolveStyleIndex(index);
    }

    // ---- life cycle (DefaultStyleTable) ----

    public void prepare() {
        initialize();
    }

    /** Drops the cached heights and makes sure the default style is there. */
    public void rebuild() {
        contentHeights.clear();
        initialize();
    }

    private SheetTable registeredBook;

    public void register(SheetTable book) {
        this.registeredBook = book;
    }

    public void dispose() {
        contentHeights.clear();
        pendingRenames.clear();
        shortcuts.clear();
        registeredBook = null;
    }

    public int resolveStyle(int base, int over) {
        return base < 0 ? over : over < 0 ? base : mergeStyle(base, over);
    }
}
