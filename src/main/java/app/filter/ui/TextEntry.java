package app.filter.ui;

/**
 * Class text entry used by the sheet program.
 */
public class TextEntry {
    public String text;
    public Object value;

}
