package app.ss.util.format;

/**
 * Class format result used by the sheet program.
 */
public class FormatResult {
    String text;
    Object width;

    public String getText() {
        return text;
    }

    public Object getWidth() {
        return width;
    }
}
