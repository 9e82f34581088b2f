package emo.file.print;

import app.format.style.PatternInfo;
import app.text.view.DocumentView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The text attributes of cell text runs, kept per text view under a key and a run index. A key
 * never stored reads back as fresh default attributes.
 */
public class TextAttributeStore {
    private final Map<DocumentView, Map<Long, Map<Integer, Object>>> store = new WeakHashMap<>();

    /** The attributes of the first run stored under the key, or new default attributes when none were stored as such. */
    public synchronized Object getAttributes(DocumentView view, long key) {
        Map<Integer, Object> runs = runs(view, key);
        Object first = runs.isEmpty() ? null : runs.get(runs.keySet().stream().min(Integer::compare).get());
        return first instanceof PatternInfo ? first : new PatternInfo();
    }

    /** The attributes stored for one run, or null. */
    public synchronized Object getAttributes(DocumentView view, long key, int index) {
        return runs(view, key).get(index);
    }

    /** Stores the attributes of one run; with merge set, an existing entry is kept. */
    public synchronized void setAttributes(DocumentView view, long key, int index, Object attributes, boolean merge) {
        Map<Integer, Object> runs = runs(view, key);
        if (merge && runs.containsKey(index)) {
            return;
        }
        runs.put(index, attributes);
    }

    private Map<Integer, Object> runs(DocumentView view, long key) {
        return store.computeIfAbsent(view, v -> new HashMap<>()).computeIfAbsent(key, k -> new HashMap<>());
    }
}
