package app.ss.util.format;

/**
 * Class format result used by the sheet program.
 */
public class FormatResult {
    String text;
    int width;

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }
}
