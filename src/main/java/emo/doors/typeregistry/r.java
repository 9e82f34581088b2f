package emo.doors.typeregistry;

import emo.system.AppContext;

/**
 * The class type of r.
 */
public class r {
    public r(AppContext a0) {
    }
}
