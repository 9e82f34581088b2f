/*
 * Holds one outline group: its first and last index, its level and whether it shows. toArray packs
 * these as {start, end, level, visible as 1 or 0}, and the int[] constructor reads that same order
 * back.
 */
package app.ui.pagenav;

/**
 * Class fill task used by the sheet program.
 */
public class FillTask {
    int level;
    int end;
    int start;
    boolean visible;
    int[] arr;

    public FillTask() {
    }

    /**
     * The vertical argument is not stored, so a group rebuilt from toArray loses nothing it had.
     */
    public FillTask(int runStart, int runEnd, boolean vertical, int level, boolean flag) {
        this.start = runStart;
        this.end = runEnd;
        this.level = level;
        this.visible = flag;
    }

    /** A group as toArray stored it. */
    public FillTask(int[] arr) {
        // arr needs at least four entries, and any nonzero arr[3] means visible: {2, 5, 1, 0}
        // gives start 2, end 5, level 1, hidden.
        this(arr[0], arr[1], false, arr[2], arr[3] != 0);
        this.arr = arr;
    }

    public int getLevel() {
        return level;
    }

    public int getLevel(Object doc) {
        return level;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The group as PageStateModel stores it: {start, end, level, visible}. */
    public int[] toArray() {
        return new int[] {start, end, level, visible ? 1 : 0};
    }

    public boolean matches(int m1, int m2, boolean rear) {
        return false;
    }

    public boolean isAdjacent(FillTask item) {
        return false;
    }

    public boolean overlaps(int start, int end) {
        return false;
    }

    public boolean encloses(FillTask best) {
        return false;
    }
}
