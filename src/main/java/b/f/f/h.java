package b.f.f;

import emo.system.AppContext;

/**
 * Stored object type 0x90000 of the document format. ClassIdRegistry creates one when it reads a
 * record with this type id.
 */
public class h {

    /** The type id this class is registered under. */
    public static final int TYPE_ID = 0x90000;

    private final AppContext context;

    public h(AppContext context) {
        this.context = context;
    }

    public AppContext getContext() {
        return context;
    }
}
