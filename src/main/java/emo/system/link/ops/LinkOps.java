package emo.system.link.ops;

import emo.doors.DocumentModel;
import emo.system.AppContext;

import java.util.Map;
import java.util.WeakHashMap;

/** The link mode of a main control or a document: whether a paste makes links. */
public final class LinkOps {

    private static final Map<Object, Boolean> modes = new WeakHashMap<Object, Boolean>();

    private LinkOps() {
    }

    public static void setLinkMode(AppContext context, boolean b) {
        modes.put(context, b);
    }

    public static void setLinkMode(DocumentModel document, boolean b) {
        modes.put(document, b);
    }

    public static boolean isLinkMode(Object owner) {
        return Boolean.TRUE.equals(modes.get(owner));
    }
}
