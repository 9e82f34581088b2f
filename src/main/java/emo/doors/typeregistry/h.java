package emo.doors.typeregistry;

import emo.system.AppContext;

/**
 * The class type of h.
 */
public class h {
    public h(AppContext a0) {
    }
}
