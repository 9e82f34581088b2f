package app.ref;

/**
 * Class range ref entry used by the sheet program.
 */
public class RangeRefEntry {
    String stringValue;

    public RangeRefEntry() {
    }

    public RangeRefEntry(String stringValue, int n, int n2, int n3, int n4, int n5, int n6, boolean flag, boolean flag2, boolean flag3, boolean flag4) {
        this.stringValue = stringValue;
    }
}
