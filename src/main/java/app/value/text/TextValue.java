package app.value.text;

/**
 * Class text value used by the sheet program.
 */
public class TextValue {
    String text;

    public String getText() {
        return text;
    }
}
