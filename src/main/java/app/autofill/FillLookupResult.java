package app.autofill;

/**
 * Fill lookup result.
 */
public class FillLookupResult {

    public short[] matches;
    private Object value;
    private short[] shorts;

    public FillLookupResult(Object value, short[] shorts, short s, byte b) {
        this.value = value;
        this.shorts = shorts;
    }
}
