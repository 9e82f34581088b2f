package app.sheet.edit.link;

import java.util.HashMap;
import java.util.Map;

/**
 * The links of a workbook to other books, by reference index: each link's state {open flag,
 * first sheet, last sheet} and its target {book, sheet range}.
 */
public class LinkTable {
    private final Map<Integer, int[]> states = new HashMap<>();
    private final Map<Integer, Object[]> targets = new HashMap<>();

    /** Records the link at refIndex: its target book and first and last sheet indexes. */
    public void putLink(int refIndex, Object book, int firstSheet, int lastSheet) {
        states.put(refIndex, new int[] {book != null ? 1 : 0, firstSheet, lastSheet});
        targets.put(refIndex, new Object[] {book, new int[] {firstSheet, lastSheet}});
    }

    public void removeLink(int refIndex) {
        states.remove(refIndex);
        targets.remove(refIndex);
    }

    /** {open flag, first sheet, last sheet} of the link, or null when there is none. */
    public int[] getLinkState(int refIndex) {
        return states.get(refIndex);
    }

    /** {book, int[] {first sheet, last sheet}} of the link, or null when there is none. */
    public Object[] getLinkTarget(int refIndex) {
        return targets.get(refIndex);
    }

    public int size() {
        return states.size();
    }
}
