package app.ss.util;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Sort order of U+4E00–U+6A3F for HanCharComparator. The order of all three tables is one rank
 * over U+4E00–U+9FFF, taken from the platform's Traditional Chinese collation, which orders Han
 * characters by stroke count.
 */
final class LowHanStrokes {
    static final short[] strokes = ranks(19968, 27199);

    private static short[] all;

    private LowHanStrokes() {
    }

    static synchronized short[] ranks(int first, int last) {
        if (all == null) {
            int count = 40959 - 19968 + 1;
            String[] chars = new String[count];
            for (int i = 0; i < count; i++) {
                chars[i] = String.valueOf((char) (19968 + i));
            }
            String[] sorted = chars.clone();
            Arrays.sort(sorted, Collator.getInstance(Locale.TRADITIONAL_CHINESE));
            all = new short[count];
            for (int rank = 0; rank < count; rank++) {
                all[sorted[rank].charAt(0) - 19968] = (short) (rank + 1);
            }
        }
        return Arrays.copyOfRange(all, first - 19968, last - 19968 + 1);
    }
}
