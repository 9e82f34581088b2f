package app.format;

/**
 * Class image value used by the sheet program.
 */
public class ImageValue {
    String text;

    public String getText() {
        return text;
    }
}
