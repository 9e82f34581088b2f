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

    public int getId(short[] shorts, int n) {
        Integer found = idByKey.get(Arrays.asList(Arrays.toString(shorts), n));
        return found == null ? 0 : found;
    }

    public int combine(int n1, int n2) {
        return 0;
    }

    public short[] getStyles(int n1, int n2) {
        return stylesByKey.get(Arrays.asList(n1, n2));
    }

    /** The id in formatTable2 of the styles that id n2 (of kind n1) has in formatTable1. */
    public static int convert(FormatTable formatTable1, FormatTable formatTable2, int n1, int n2, int n3) {
        short[] styles = formatTable1 == null ? null : formatTable1.getStyles(n1, n2);
        if (styles == null || formatTable2 == null || formatTable1 == formatTable2) {
            return n2;
        }
        int id = formatTable2.getId(styles, n1);
        if (id == 0) {
            formatTable2.putId(styles, n1, n2);
            formatTable2.putStyles(n1, n2, styles);
            id = n2;
        }
        return id;
    }

    public int lookup(int n) {
        return 0;
    }

    /** Records the answer {@link #getId} gives for these arguments. */
    public void putId(short[] shorts, int n1, int n2) {
        idByKey.put(Arrays.asList(Arrays.toString(shorts), n1), n2);
    }

    /** Records the answer {@link #getStyles} gives for these arguments. */
    public void putStyles(int n1, int n2, short[] shorts) {
        stylesByKey.put(Arrays.asList(n1, n2), shorts);
    }
}
