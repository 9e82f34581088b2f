package app.util;

import emo.doors.AttributeTable;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The fill colours of a document's attribute table: each colour used as a fill gets an index
 * (from 1) in the table's list of the given kind; -1 is "no fill", and so is 0, a cell style's
 * fill index when it has none.
 */
public class FillAttributes {

    private static final Map<AttributeTable, Map<Integer, List<Color>>> FILLS = new WeakHashMap<>();

    private static synchronized List<Color> list(AttributeTable ba, int kind) {
        return FILLS.computeIfAbsent(ba, k -> new java.util.HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>(java.util.Collections.singletonList(null)));
    }

    /** The index of the colour in the table (added when new); a null colour gives -1 (no fill). */
    public static int addColor(AttributeTable ba, int kind, int index, Color clr) {
        if (clr == null) {
            return -1;
        }
        List<Color> colors = list(ba, kind);
        int i = colors.indexOf(clr);
        if (i < 0) {
            colors.add(clr);
            i = colors.size() - 1;
        }
        return i;
    }

    /** "No fill": the index -1. */
    public static int addNone(AttributeTable ba, int kind, int index, boolean flag) {
        return -1;
    }

    /** fc itself when the table holds a fill at that index, otherwise -1. */
    public static int indexOf(AttributeTable ba, int kind, int fc) {
        return fc >= 0 && fc < list(ba, kind).size() ? fc : -1;
    }

    /** Makes sure the table has an entry at index fc (a white fill stands in until one is set). */
    public static void register(AttributeTable ba, int kind, int fc) {
        List<Color> colors = list(ba, kind);
        while (fc >= colors.size()) {
            colors.add(Color.WHITE);
        }
    }

    /** The colour of the fill at index fc, or null for no fill. */
    public static Color getColor(AttributeTable ba, int kind, int fc, Object objectValue, int mode, int level) {
        List<Color> colors = list(ba, kind);
        return fc >= 0 && fc < colors.size() ? colors.get(fc) : null;
    }
}
