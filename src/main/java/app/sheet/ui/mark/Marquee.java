package app.sheet.ui.mark;

import emo.doors.CellRange;

/**
 * A copy marquee of the sheet view: the moving dashed frame around a range that was copied or
 * cut, until it is pasted or cancelled.
 */
public class Marquee {

    private final CellRange range;
    private final boolean cut;
    private boolean cancelled;

    public Marquee(CellRange range, boolean cut) {
        this.range = range;
        this.cut = cut;
    }

    /** The framed range. */
    public CellRange getRange() {
        return range;
    }

    /** Whether the range was cut rather than copied. */
    public boolean isCut() {
        return cut;
    }

    /** Stops the marquee: the copied range is no longer offered for pasting. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
