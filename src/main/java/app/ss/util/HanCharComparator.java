/*
 * Orders two code points so that any in 19968–40959 or 63744–64255 come after all others, while
 * others compare by plain code point value. Among in-range characters the order comes from one of
 * three stroke tables chosen by code point range. compareChars picks the table through strokeTable
 * and the offset into it through strokeIndex. Both helpers split 19968–40959 at the same bounds,
 * so the offset always belongs to the table chosen with it.
 */
package app.ss.util;

public class HanCharComparator {
    public HanCharComparator() {
    }

    // Han ideographs sort after all other characters and among themselves by their
    // table order; -2 means a Han character has no table entry.
    public static int compareChars(int first, int second) {
        int secondIndex;
        short[] secondTable;
        int result;
        short[] firstTable;
        int firstOrder;
        // When both are in range, the table values decide; when only first is, the result is 1.
        if(first >= 19968 && (first <= 40959 || first >= 63744) && first <= 64255) {
            if(second >= 19968 && (second <= 40959 || second >= 63744) && second <= 64255) {
                int firstIndex = HanCharComparator.strokeIndex(first);
                secondIndex = HanCharComparator.strokeIndex(second);
                result = -2;
                firstTable = HanCharComparator.strokeTable(first);
                secondTable = HanCharComparator.strokeTable(second);
                if(firstTable != null) {
                    if(secondTable != null && firstIndex != -1 && secondIndex != -1) {
                        if(firstIndex == 65534) {
                            firstOrder = 0;
                        }
                        else if(firstIndex == 65535) {
                            firstOrder = 65535;
                        }
                        else {
                            firstOrder = firstTable[firstIndex];
                        }

                        int secondOrder = secondIndex == 65534 ? 0 : (secondIndex == 65535 ? 65535 : secondTable[secondIndex]);
                        if(firstOrder != secondOrder) {
                            result = firstOrder < secondOrder ? -1 : 1;
                        }
                        else if((firstOrder == 0 || firstOrder == 65535) && firstIndex != secondIndex) {
                            result = firstIndex < secondIndex ? -1 : 1;
                        }
                        else {
                            result = 0;
                        }
                    }
                    else {
                        return result;
                    }
                }

                return result;
            }

            return 1;
        }

        if(second >= 19968 && (second <= 40959 || second >= 63744) && second <= 64255) {
            return -1;
        }

        // Neither is Han: a larger first code point gives 1, an equal one gives 0, a smaller one gives -1.
        if(first > second) {
            result = 1;
        }
        else {
            return first == second ? 0 : -1;
        }

        return result;
    }

    /**
     * Offset of ch in its table: 19968–27199 from 19968, 27200–34527 from 27200, 34528–40959 from
     * 34528; for example 27205 gives 5. Anything else, including 63744–64255, gives -1.
     */
    private static int strokeIndex(int ch) {
        if(ch < 19968 || ch > 27199) {
            if(ch < 27200 || ch > 34527) {
                return ch < 34528 || ch > 40959 ? -1 : ch - 34528;
            }

            return ch - 27200;
        }

        return ch - 19968;
    }

    /**
     * Chooses the table by the same bounds as strokeIndex and returns null outside 19968–40959, so
     * a character in 63744–64255 makes compareChars return -2 even against another in-range
     * character.
     */
    private static short[] strokeTable(int ch) {
        if(ch < 19968 || ch > 27199) {
            if(ch < 27200 || ch > 34527) {
                return ch < 34528 || ch > 40959 ? null : HighHanStrokes.strokes;
            }

            return MiddleHanStrokes.strokes;
        }

        return LowHanStrokes.strokes;
    }
}
