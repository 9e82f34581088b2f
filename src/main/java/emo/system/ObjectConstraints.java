package emo.system;

import app.cell.comment.CellCommentMediator;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The constraints among the floating objects of a document: which object a pasted copy was made
 * from. A paste of objects rebuilds them so that each copy knows its source.
 */
public class ObjectConstraints {
    private final Map<ISolidObject, ISolidObject> sourceOf = new IdentityHashMap<ISolidObject, ISolidObject>();

    /**
     * Binds each copy to the source at the same index (sources[k] was copied to copies[k]).
     * Returns the change list of the rebuild (the binding itself is not undone).
     */
    public Change rebuild(ClipItem item, ISolidObject[] sources, ISolidObject[] copies, CellCommentMediator context) {
        ChangeList changes = new ChangeList();
        if (sources == null || copies == null) {
            return changes;
        }
        int n = Math.min(sources.length, copies.length);
        for (int k = 0; k < n; k++) {
            if (sources[k] == null || copies[k] == null || sources[k] == copies[k]) {
                continue;
            }
            sourceOf.put(copies[k], sources[k]);
        }
        return changes;
    }

    /** The object the given copy was pasted from, or null. */
    public ISolidObject getSource(ISolidObject copy) {
        return sourceOf.get(copy);
    }

    /** Forgets the copies made from the given objects' pastes (when they are deleted). */
    public void remove(ISolidObject copy) {
        sourceOf.remove(copy);
    }
}
