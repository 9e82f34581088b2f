/*
 * Holds a range to sort and the choices for sorting it: the start row and column, the size, up to
 * three keys with their orders, a custom order, and flags for case, direction, header and width
 * matching. The constructor decodes a packed flag byte into the order, header and width fields.
 * load instead rebuilds the two int arrays from a stored record and leaves every other field at
 * its default.
 */
package app.overlay;

/**
 * Class fill state used by the sheet program.
 */
public class FillState {
    public int row;
    public int column;
    public int rowCount;
    public int columnCount;
    /**
     * Filled only by load; both constructors leave this and fillFlags null.
     */
    int[] headerFlags;
    int[] fillFlags;
    Object collation;
    int firstKey;
    int secondKey;
    int thirdKey;
    boolean firstAscending;
    boolean secondAscending;
    boolean thirdAscending;
    int customOrder;
    boolean caseSensitive;
    boolean leftToRight;
    boolean hasHeader;
    boolean matchWidth;

    public FillState() {
    }

    public FillState(int startRow, int startCol, int rowCount, int colCount, int firstKey, int secondKey, int thirdKey, int savedState, byte flags) {
        // firstKey, secondKey, thirdKey: the 1-based sort keys within the range; savedState: the custom order;
        // flags: 1 ascending, 8 no header, 16 match width (AutoFillHandler.createFillState).
        this.row = startRow;
        this.column = startCol;
        this.rowCount = rowCount;
        this.columnCount = colCount;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.thirdKey = thirdKey;
        this.customOrder = savedState;
        // One bit sets all three orders alike; they can differ only after the setters. For
        // example, flags 9 (1 and 8) gives all ascending, no header and no width matching.
        this.firstAscending = this.secondAscending = this.thirdAscending = (flags & 1) != 0;
        // A header is assumed unless bit 8 is set, so flags 0 yields hasHeader true.
        this.hasHeader = (flags & 8) == 0;
        this.matchWidth = (flags & 16) != 0;
        // The constructor always leaves this false; only setLeftToRight changes it.
        this.leftToRight = false;
    }

    public int[] getHeaderFlags() {
        return headerFlags;
    }

    public int[] getFillFlags() {
        return fillFlags;
    }

    public void setHasHeader(boolean flag) {
        this.hasHeader = flag;
    }

    public Object getCollation() {
        return collation;
    }

    public int getFirstKey() {
        return firstKey;
    }

    public int getSecondKey() {
        return secondKey;
    }

    public int getThirdKey() {
        return thirdKey;
    }

    public boolean isFirstAscending() {
        return firstAscending;
    }

    public boolean isSecondAscending() {
        return secondAscending;
    }

    public boolean isThirdAscending() {
        return thirdAscending;
    }

    public int getCustomOrder() {
        return customOrder;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isLeftToRight() {
        return leftToRight;
    }

    public void setCaseSensitive(boolean flag) {
        this.caseSensitive = flag;
    }

    public void setLeftToRight(boolean flag) {
        this.leftToRight = flag;
    }

    public void setMatchWidth(boolean flag) {
        this.matchWidth = flag;
    }

    public void setFirstKey(int n) {
        this.firstKey = n;
    }

    public void setSecondKey(int n) {
        this.secondKey = n;
    }

    public void setThirdKey(int n) {
        this.thirdKey = n;
    }

    public void setCustomOrder(int preKey) {
        this.customOrder = preKey;
    }

    public void setFirstAscending(boolean flag) {
        this.firstAscending = flag;
    }

    public void setSecondAscending(boolean flag) {
        this.secondAscending = flag;
    }

    public void setThirdAscending(boolean flag) {
        this.thirdAscending = flag;
    }

    /**
     * The sort choices that AutoFillHandler saved as record n of the sheet's attribute store (kind
     * 210): keys and orders, the custom order, the header, then the header flags (SortDialog).
     */
    public static FillState load(Object attributeStore, int n) {
        // An index n outside the stored records throws, as does a record whose elements are not
        // the Integer and Boolean types cast below.
        Object[] v = (Object[]) ((emo.doors.AttributeStore) attributeStore).getValues(210)[n];
        FillState state = new FillState();
        // Seven entries: key, order, key, order, key, order, then v[7]. Each order is 0 when the
        // stored Boolean is true and 1 otherwise, so v starting {2, true, 4, false} gives {2, 0,
        // 4, 1, ...}.
        state.fillFlags = new int[] {(Integer) v[0], (Boolean) v[1] ? 0 : 1, (Integer) v[2], (Boolean) v[3] ? 0 : 1,
                (Integer) v[4], (Boolean) v[5] ? 0 : 1, (Integer) v[7]};
        // Skips v[7], which went into fillFlags above.
        state.headerFlags = new int[] {(Integer) v[6], (Integer) v[8], (Integer) v[9]};
        return state;
    }
}
