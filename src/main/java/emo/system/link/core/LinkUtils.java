package emo.system.link.core;

import emo.system.AppContext;
import emo.system.link.model.LinkBase;

/** Helpers of the links: the default mode of a new link, validity, and refreshing a client. */
public final class LinkUtils {

    /** Mode of a link that follows its source automatically. */
    public static final int AUTOMATIC = 0;

    private LinkUtils() {
    }

    /** The mode of a new link: automatic, unless links are off. */
    public static int getDefaultMode(AppContext context) {
        return LinkManager.isEnabled() ? AUTOMATIC : 1;
    }

    /** True for a link that still names a document. */
    public static boolean isValid(Object o) {
        return o instanceof LinkBase && ((LinkBase) o).getBinderName() != null;
    }

    /** Refreshes a client link from its source. */
    public static void update(ClientLink link) {
        if (link.getSourceLink() != null) {
            link.applyClip(link.getSourceLink());
        }
    }
}
