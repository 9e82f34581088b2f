package app.doc.core;

import app.common.data.ReferenceParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The style sheet of a text document: named styles, each with a type (1 paragraph, 2 character,
 * 3 table, 4 list), an attribute array, an outline level (heading level, 0 for body text), tab
 * stops and base/next styles.
 * <p>
 * Stand-in for the word processor's layout: only what the bookmark, table-of-contents and fill
 * code read and write is kept.
 */
public class LayoutInfo {

    private static final class Style {
        String name;
        int type;
        short[] attrs;
        int outlineLevel;
        short[] tabStops;
        int baseIndex = -1;
        int nextIndex = -1;

        Style(String name, int type, short[] attrs) {
            this.name = name;
            this.type = type;
            this.attrs = attrs;
        }
    }

    private final List<Style> styles = new ArrayList<>();
    private boolean countingNotes;
    private int changeCount;

    public int getStyleCount() {
        return styles.size();
    }

    private Style at(int index) {
        return index >= 0 && index < styles.size() ? styles.get(index) : null;
    }

    /** Adds a style and gives its index (an existing style of that name is replaced). */
    public int addStyle(short[] attrs, String name, int type) {
        int i = getStyleIndex(name);
        if (i >= 0) {
            styles.set(i, new Style(name, type, attrs));
            return i;
        }
        styles.add(new Style(name, type, attrs));
        return styles.size() - 1;
    }

    public void removeStyle(String name) {
        int i = getStyleIndex(name);
        if (i >= 0) {
            styles.remove(i);
            for (Style s : styles) {
                s.baseIndex = s.baseIndex == i ? -1 : s.baseIndex > i ? s.baseIndex - 1 : s.baseIndex;
                s.nextIndex = s.nextIndex == i ? -1 : s.nextIndex > i ? s.nextIndex - 1 : s.nextIndex;
            }
        }
    }

    public void renameStyle(int index, String name) {
        Style s = at(index);
        if (s != null) {
            s.name = name;
        }
    }

    public int getStyleIndex(String name) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getStyleName(int index) {
        Style s = at(index);
        return s == null ? null : s.name;
    }

    public int getStyleType(int index) {
        Style s = at(index);
        return s == null ? 0 : s.type;
    }

    public void setStyleType(int index, int type) {
        Style s = at(index);
        if (s != null) {
            s.type = type;
        }
    }

    /** Kind of the attribute set with the given id: its style's type. */
    public int getKind(int attributeId) {
        return getStyleType(attributeId);
    }

    public short[] getStyleAttributes(String name) {
        return getStyleAttributesAt(getStyleIndex(name));
    }

    public short[] getStyleAttributesAt(int index) {
        Style s = at(index);
        return s == null ? null : s.attrs;
    }

    public void setStyleAttributes(int index, ReferenceParser attrs, Object undo) {
        Style s = at(index);
        if (s != null) {
            s.attrs = attrs == null ? null : attrs.getData(null);
        }
    }

    /** The heading level of the style with these attributes, 0 for body text. */
    public int getOutlineLevel(Object attrs) {
        for (Style s : styles) {
            if (attrs instanceof short[] && Arrays.equals(s.attrs, (short[]) attrs)) {
                return s.outlineLevel;
            }
        }
        return 0;
    }

    public void setOutlineLevel(int index, int level) {
        Style s = at(index);
        if (s != null) {
            s.outlineLevel = level;
        }
    }

    /** Index of the first style with the given heading level, or -1. */
    public int getHeadingStyleIndex(int level) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).outlineLevel == level) {
                return i;
            }
        }
        return -1;
    }

    public String[] getStyleNames() {
        return namesOf(0);
    }

    public String[] getAllStyleNames() {
        return namesOf(0);
    }

    public String[] getParagraphStyleNames() {
        return namesOf(1);
    }

    public String[] getCharacterStyleNames() {
        return namesOf(2);
    }

    public String[] getTableStyleNames() {
        return namesOf(3);
    }

    public String[] getListStyleNames() {
        return namesOf(4);
    }

    private String[] namesOf(int type) {
        List<String> names = new ArrayList<>();
        for (Style s : styles) {
            if (type == 0 || s.type == type) {
                names.add(s.name);
            }
        }
        return names.toArray(new String[0]);
    }

    private int indexOfAttrs(ReferenceParser attrs) {
        short[] a = attrs == null ? null : attrs.getData(null);
        for (int i = 0; i < styles.size(); i++) {
            if (Arrays.equals(styles.get(i).attrs, a)) {
                return i;
            }
        }
        return -1;
    }

    public short[] getTabStops(ReferenceParser attrs) {
        Style s = at(indexOfAttrs(attrs));
        return s == null ? null : s.tabStops;
    }

    public void setTabStops(ReferenceParser attrs, short[] tabStops) {
        Style s = at(indexOfAttrs(attrs));
        if (s != null) {
            s.tabStops = tabStops;
        }
    }

    public int getBaseStyleIndex(ReferenceParser attrs) {
        Style s = at(indexOfAttrs(attrs));
        return s == null ? -1 : s.baseIndex;
    }

    /** Makes the style with these attributes based on style {@code baseIndex}. */
    public void setBaseStyle(ReferenceParser attrs, int baseIndex) {
        Style s = at(indexOfAttrs(attrs));
        if (s != null) {
            s.baseIndex = baseIndex;
        }
    }

    public void setNextStyle(ReferenceParser attrs, int nextIndex) {
        Style s = at(indexOfAttrs(attrs));
        if (s != null) {
            s.nextIndex = nextIndex;
        }
    }

    public int getNextStyleIndex(ReferenceParser attrs) {
        Style s = at(indexOfAttrs(attrs));
        return s == null ? -1 : s.nextIndex;
    }

    /** Objects anchored on the element (none are kept here). */
    public Object getObject(Object element) {
        return null;
    }

    public void setCountingNotes(ReferenceParser attrs, boolean counting) {
        this.countingNotes = counting;
    }

    public boolean isCountingNotes() {
        return countingNotes;
    }

    /** Whether notes are counted in the statistics of the document (kept here for it). */
    public boolean isCountingNotes(app.editor.model.text.EditorDocument document) {
        return countingNotes;
    }

    /** Fills unset attributes of the array with the default style's values. */
    public void fillDefaults(ReferenceParser attrs, boolean paragraph) {
        if (attrs.getData(null) == null && !styles.isEmpty()) {
            attrs.setData(styles.get(0).attrs);
        }
    }

    /** The attribute pairs of {@code base} overlaid with those of {@code over}. */
    public short[] merge(short[] base, ReferenceParser over) {
        short[] o = over == null ? null : over.getData(null);
        if (base == null) {
            return o;
        }
        if (o == null) {
            return base;
        }
        List<Short> out = new ArrayList<>();
        for (int i = 0; i + 1 < base.length; i += 2) {
            if (indexOfKey(o, base[i]) < 0) {
                out.add(base[i]);
                out.add(base[i + 1]);
            }
        }
        for (short v : o) {
            out.add(v);
        }
        short[] r = new short[out.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = out.get(i);
        }
        return r;
    }

    private static int indexOfKey(short[] pairs, short key) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the attribute ids the array uses to the collected ids ({@code ids[0]} is the count). */
    public void collect(ReferenceParser attrs, int[] ids) {
        short[] a = attrs == null ? null : attrs.getData(null);
        if (a == null || ids == null || ids.length == 0) {
            return;
        }
        for (int i = 0; i + 1 < a.length && ids[0] + 1 < ids.length; i += 2) {
            ids[++ids[0]] = a[i];
        }
    }

    public void refresh() {
        changeCount++;
    }

    public int getChangeCount() {
        return changeCount;
    }
}
