package app.filter.ui;

/**
 * Class number entry used by the sheet program.
 */
public class NumberEntry {
    public String text;
    public Object value;

}
