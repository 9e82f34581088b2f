package app.filter.ui;

import java.util.Collection;

/**
 * Class entry set used by the sheet program.
 */
public class EntrySet {
    Collection values;

    public boolean contains(String stringValue) {
        return false;
    }

    public void add(String stringValue) {
    }

    public void sort() {
    }

    public Collection getValues() {
        return values;
    }

    public void addEntry(NumberEntry numberEntry) {
    }

    public void addEntry(TextEntry textEntry) {
    }
}
