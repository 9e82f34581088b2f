package emo.system.link.source;

import java.util.ArrayList;
import java.util.List;

/** Collects the link cells of a document being saved, with the save state they belong to. */
public final class LinkSaver {

    private static final List<Object[]> saved = new ArrayList<Object[]>();

    private LinkSaver() {
    }

    public static synchronized void save(Object linkCell, Object saveState) {
        saved.add(new Object[] {linkCell, saveState});
    }

    /** The link cells saved with a save state, and forgets them. */
    public static synchronized List<Object> take(Object saveState) {
        List<Object> r = new ArrayList<Object>();
        for (java.util.Iterator<Object[]> it = saved.iterator(); it.hasNext();) {
            Object[] e = it.next();
            if (e[1] == saveState) {
                r.add(e[0]);
                it.remove();
            }
        }
        return r;
    }
}
