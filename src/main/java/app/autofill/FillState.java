package app.autofill;

import app.model.sheet.SheetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a fill keeps while it writes one sheet: the sheet, its direction, the ranges it
 * locked and the lines it touched. When the fill leaves the sheet (setSheet with another sheet or
 * null), the sheet is repainted once if anything was written.
 */
final class FillState {

    static SheetModel sheet;
    static boolean vertical;
    static boolean reversed;
    static boolean locked;
    static final List<int[]> ranges = new ArrayList<>();
    static int dirtyMask;

    private FillState() {
    }

    static void setSheet(SheetModel s, boolean v, boolean r) {
        if (sheet != null && sheet != s) {
            flush();
            ranges.clear();
            locked = false;
        }
        sheet = s;
        vertical = v;
        reversed = r;
        if (s == null) {
            ranges.clear();
            locked = false;
            dirtyMask = 0;
        }
    }

    /** The ranges being filled; with lock set they stay until the fill leaves the sheet. */
    static void setRanges(int[][] rs, boolean lock) {
        ranges.clear();
        if (rs != null) {
            for (int[] r : rs) {
                if (r != null) {
                    ranges.add(r.clone());
                }
            }
        }
        locked = lock;
    }

    /** Marks a run of length cells from start on line $x at $y as written. */
    static void markRange(int $y, int $x, int start, int length, int mask) {
        if (length > 0) {
            ranges.add(new int[] {$x, start, start + length - 1, $y});
            dirtyMask |= mask == 0 ? 1 : mask;
        }
    }

    /** Marks the entries start..end of the ranges as written. */
    static void updateRanges(int[][] rs, int start, int end, int mask) {
        if (rs == null) {
            return;
        }
        for (int i = Math.max(0, start); i <= end && i < rs.length; i++) {
            if (rs[i] != null) {
                ranges.add(rs[i].clone());
                dirtyMask |= mask == 0 ? 1 : mask;
            }
        }
    }

    /** Drops the entries l..r of the ranges from the locked set. */
    static void removeRanges(int[][] rs, int l, int r) {
        if (rs == null) {
            return;
        }
        for (int i = Math.max(0, l); i <= r && i < rs.length; i++) {
            int[] x = rs[i];
            ranges.removeIf(y -> java.util.Arrays.equals(x, y));
        }
    }

    private static void flush() {
        if (dirtyMask != 0 || !ranges.isEmpty()) {
            sheet.refreshAll();
            sheet.fireChange(16777216L);
        }
        dirtyMask = 0;
        if (!locked) {
            ranges.clear();
        }
    }
}
