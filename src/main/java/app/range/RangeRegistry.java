/*
 * Keeps, in one static map shared by all callers, the ids registered for each document, in
 * registration order. The shown code never removes an id.
 */
package app.range;

import emo.doors.DocumentModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ids of the named ranges registered for each document.
 */
public final class RangeRegistry {

    private static final Map<DocumentModel, List<Integer>> ids = new HashMap<>();

    private RangeRegistry() {
    }

    public static void register(DocumentModel doc, int id) {
        // The list is made on a document's first id, and duplicate ids are added again.
        ids.computeIfAbsent(doc, k -> new ArrayList<>()).add(id);
    }

    public static int[] getIds(DocumentModel doc) {
        List<Integer> l = ids.get(doc);
        if (l == null) {
            // A document with no ids gives an empty array, not null.
            return new int[0];
        }
        // Copied out, so callers cannot change the registry's lists.
        int[] out = new int[l.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = l.get(i);
        }
        return out;
    }
}
