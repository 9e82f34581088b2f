package app.filter.common;

/**
 * Class number encoder used by the sheet program.
 */
public class NumberEncoder {
    String encoded;

    public NumberEncoder() {
    }

    public NumberEncoder(Object objectValue) {
    }

    public void encode(int type, byte mode, int n, boolean flag) {
    }

    public String getEncoded() {
        return encoded;
    }
}
