package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The format table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormatTable extends Vector {
    private final Map<Object, Integer> idByKey = new HashMap<>();
    private final Map<Object, short[]> stylesByKey = new HashMap<>();

    public int getId(short[] styles, int kind) {
        Integer found = idByKey.get(Arrays.asList(Arrays.toString(styles), kind));
        return found == null ? 0 : found;
    }

    public int combine(int id, int otherId) {
        return 0;
    }

    public short[] getStyles(int kind, int id) {
        return stylesByKey.get(Arrays.asList(kind, id));
    }

    /** The id in {@code target} of the styles that id {@code sourceId} (of kind {@code kind}) has in {@code source} (added under a new id when missing). */
    public static int convert(FormatTable source, FormatTable target, int kind, int sourceId, int sheetIndex) {
        short[] styles = source == null ? null : source.getStyles(kind, sourceId);
        if (styles == null || target == null || source == target) {
            return sourceId;
        }
        int id = target.getId(styles, kind);
        if (id == 0) {
            id = target.size() + 1;
            target.add(styles);
            target.putId(styles, kind, id);
            target.putStyles(kind, id, styles);
        }
        return id;
    }

    public int lookup(int id) {
        return 0;
    }

    /** Records the answer {@link #getId} gives for these arguments. */
    public void putId(short[] styles, int kind, int id) {
        idByKey.put(Arrays.asList(Arrays.toString(styles), kind), id);
    }

    /** Records the answer {@link #getStyles} gives for these arguments. */
    public void putStyles(int kind, int id, short[] styles) {
        stylesByKey.put(Arrays.asList(kind, id), styles);
    }
}
