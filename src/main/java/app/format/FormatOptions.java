package app.format;

/**
 * Class format options used by the sheet program.
 */
public class FormatOptions {
    public boolean noUndo;
    public boolean noNotify;

    public FormatOptions() {
    }

    public FormatOptions(Object documentModel) {
    }
}
