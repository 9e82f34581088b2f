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

    public r(AppContext a0) {
        this.context = a0;
    }

    public AppContext getContext() {
        return context;
    }
}
