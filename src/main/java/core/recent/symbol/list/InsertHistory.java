package core.recent.symbol.list;

import emo.system.AppContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The symbols inserted most recently, newest first, with the font each was inserted in. Inserting
 * a symbol again moves it to the front; the list keeps at most MAX_SIZE entries.
 */
public class InsertHistory {

    public static final int MAX_SIZE = 20;

    /** One inserted symbol and its font (null for plain text). */
    public static class Entry {
        public final String text;
        public final String fontName;

        Entry(String text, String fontName) {
            this.text = text;
            this.fontName = fontName;
        }

        boolean same(String t, String f) {
            return text.equals(t) && (fontName == null ? f == null : fontName.equals(f));
        }
    }

    private static final LinkedList<Entry> ENTRIES = new LinkedList<Entry>();

    private InsertHistory() {
    }

    public static synchronized void record(AppContext host, String text, String fontName) {
        if (text == null || text.isEmpty()) {
            return;
        }
        ENTRIES.removeIf(e -> e.same(text, fontName));
        ENTRIES.addFirst(new Entry(text, fontName));
        while (ENTRIES.size() > MAX_SIZE) {
            ENTRIES.removeLast();
        }
    }

    public static synchronized List<Entry> getEntries() {
        return new ArrayList<Entry>(ENTRIES);
    }
}
