package app.base.doc.node;

/**
 * Where a fill or move of table cells in a text document goes: the target offsets (start, end)
 * and whether the cells are moved rather than copied.
 */
public class Target {

    private final long start;
    private final long end;
    private final boolean move;

    public Target(long start, long end, boolean move) {
        this.start = start;
        this.end = end;
        this.move = move;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isMove() {
        return move;
    }
}
