package app.filter.ui;

import java.util.Collection;

/**
 * Class entry set used by the sheet program.
 */
public class EntrySet {
    Collection values;

    public boolean contains(String key) {
        return false;
    }

    public void add(String key) {
    }

    public void sort() {
    }

    public Collection getValues() {
        return values;
    }

    public void addEntry(NumberEntry entry) {
    }

    public void addEntry(TextEntry entry) {
    }
}
