package emo.system.link.b;

import emo.system.AppContext;

/** A stored link record of the type registry (type id 0x1f0000): it belongs to a main control. */
public class d {

    private final AppContext context;

    public d(AppContext context) {
        this.context = context;
    }

    public AppContext getAppContext() {
        return context;
    }
}
