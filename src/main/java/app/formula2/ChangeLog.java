package app.formula2;

/**
 * Class change log used by the sheet program.
 */
public class ChangeLog {
    public Object entries;

    public void trimTo(int n) {
    }
}
