package app.ss.util.format;

/**
 * Class format result used by the sheet program.
 */
public class FormatResult {
    String text;
    Object width;

    public FormatResult() {
    }

    public FormatResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The width of the formatted text, in pixels. */
    public int getWidth() {
        return width instanceof Number ? ((Number) width).intValue() : 0;
    }
}
