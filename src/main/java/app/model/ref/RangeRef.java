/*
 * Describes a range reference in two ways. Sheet index, book name, flags and the start and end
 * rows and columns are read from the values map, while the public fields hold corner, sheet and
 * style bounds directly.
 */
package app.model.ref;

import static emo.system.Values.*;

/**
 * The RangeRef of the spreadsheet model.
 */
public class RangeRef extends app.model.RangeReference {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getSheetIndex() {
        return (int) vnum(values, vkey("SheetIndex"));
    }

    /**
     * Reads the map, not the public bookName field below; this class does not keep the two in
     * step.
     */
    public String getBookName() {
        Object v = vget(values, vkey("BookName"));
        return v == null ? null : String.valueOf(v);
    }

    public int getFlags() {
        return (int) vnum(values, vkey("Flags"));
    }

    /**
     * Gives a new empty array when no int[] is stored, so callers can loop without a null check;
     * the other three bound getters do the same.
     */
    public int[] getStartRows() {
        Object v = vget(values, vkey("StartRows"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int[] getStartColumns() {
        Object v = vget(values, vkey("StartColumns"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int[] getEndColumns() {
        Object v = vget(values, vkey("EndColumns"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int[] getEndRows() {
        Object v = vget(values, vkey("EndRows"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int lastRow;

    public int lastColumn;

    public int firstColumn;

    public int firstRow;

    public int startSheet;

    public int endSheet;

    public Object bookName;

    public int endCol;

    public int startCol;

    public String sheetName;

    public int firstStyle;

    public int lastStyle;
}
