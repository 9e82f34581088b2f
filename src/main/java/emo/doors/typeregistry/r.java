package emo.doors.typeregistry;

import emo.system.AppContext;

/**
 * Part r of emo.doors.typeregistry: it keeps the values it is given.
 */
public class r {
    public r(AppContext a0) {
    }
}
