package app.common;

import emo.doors.AttrLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The fill of shapes and cells kept as fill style ids: a solid fill of a colour or a pattern. Each
 * distinct fill gets one id; reading a fill back by id gives its kind (1 solid, 2 pattern), its
 * pattern and colours.
 */
public class FillStyles {

    private static final List<Object[]> FILLS = new ArrayList<>();

    private static synchronized int idOf(int kind, int pattern, Object back, Object fore) {
        for (int i = 0; i < FILLS.size(); i++) {
            Object[] f = FILLS.get(i);
            if ((Integer) f[0] == kind && (Integer) f[1] == pattern && java.util.Objects.equals(f[2], back)
                    && java.util.Objects.equals(f[3], fore)) {
                return i;
            }
        }
        FILLS.add(new Object[] {kind, pattern, back, fore});
        return FILLS.size() - 1;
    }

    private static synchronized Object[] fill(int id) {
        return id >= 0 && id < FILLS.size() ? FILLS.get(id) : null;
    }

    /** The id of a solid fill of the colour. */
    public static int setFill(AttrLibrary attrs, int kind, int ref, Object color) {
        return idOf(1, 0, color, null);
    }

    /** The id of a pattern fill. */
    public static int setPattern(AttrLibrary attrs, int kind, int ref, int pattern) {
        return idOf(2, pattern, null, null);
    }

    /** Kind of fill {@code ref}: 0 none, 1 solid, 2 pattern. */
    public static int getFillKind(AttrLibrary attrs, int kind, int ref) {
        Object[] f = fill(ref);
        return f == null ? 0 : (Integer) f[0];
    }

    public static int getPatternType(AttrLibrary attrs, int kind, int ref) {
        Object[] f = fill(ref);
        return f == null ? 0 : (Integer) f[1];
    }

    public static Object getBackColor(AttrLibrary attrs, int kind, int ref) {
        Object[] f = fill(ref);
        return f == null ? null : f[2];
    }

    public static Object getForeColor(AttrLibrary attrs, int kind, int ref) {
        Object[] f = fill(ref);
        return f == null ? null : f[3];
    }
}
