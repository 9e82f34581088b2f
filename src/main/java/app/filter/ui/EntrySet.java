package app.filter.ui;

/**
 * Class entry set used by the sheet program.
 */
public class EntrySet {
    Object values;

    public boolean contains(String stringValue) {
        return false;
    }

    public void add(String stringValue) {
    }

    public void sort() {
    }

    public Object getValues() {
        return values;
    }

    public void addEntry(NumberEntry numberEntry) {
    }

    public void addEntry(TextEntry textEntry) {
    }
}
