package app.io.input;

/**
 * Class data reader used by the sheet program.
 */
public class DataReader {
    public String readString() {
        return null;
    }

    public boolean readBoolean() {
        return false;
    }
}
