package emo.doors.typeregistry;

import emo.system.AppContext;

/**
 * Part r of emo.doors.typeregistry: it keeps the values it is given.
 */
public class r {
    private AppContext context;

    /** A type entry not bound to a program window yet. */
    public r() {
    }

    public r(AppContext context) {
        this.context = context;
    }

    public AppContext getContext() {
        return context;
    }
}
