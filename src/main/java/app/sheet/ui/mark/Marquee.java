package app.sheet.ui.mark;

import emo.doors.CellRange;

/**
 * A copy marquee of the sheet view: the moving dashed frame around a range that was copied or
 * cut, until it is pasted or cancelled.
 */
public class Marquee {

    private final CellRange range;
    private final boolean cut;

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
}
