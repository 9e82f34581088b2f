package app.filter.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The distinct entries of an AutoFilter drop-down: the keys already seen, and the number or text
 * entries of a column, which sort by value (numbers) or by text (texts) and give their display
 * texts in that order.
 */
public class EntrySet {
    Collection values;

    private final HashSet<String> keys = new HashSet<String>();
    private final List<Object> entries = new ArrayList<Object>();

    public boolean contains(String key) {
        return keys.contains(key);
    }

    public void add(String key) {
        keys.add(key);
    }

    /** Orders the entries: numbers by value, texts by their display text ignoring case. */
    public void sort() {
        entries.sort((a, b) -> {
            if (a instanceof NumberEntry && b instanceof NumberEntry) {
                return Double.compare(number(((NumberEntry) a).value), number(((NumberEntry) b).value));
            }
            return text(a).compareToIgnoreCase(text(b));
        });
        values = null;
    }

    private static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    private static String text(Object e) {
        String s = e instanceof NumberEntry ? ((NumberEntry) e).text : ((TextEntry) e).text;
        return s == null ? "" : s;
    }

    /** The display texts of the entries, in their order. */
    public Collection getValues() {
        if (values == null) {
            List<String> list = new ArrayList<String>(entries.size());
            for (Object e : entries) {
                list.add(text(e));
            }
            values = list;
        }
        return values;
    }

    public void addEntry(NumberEntry entry) {
        entries.add(entry);
        values = null;
    }

    public void addEntry(TextEntry entry) {
        entries.add(entry);
        values = null;
    }
}
