package emo.doors.typeregistry;

import emo.system.AppContext;

/**
 * Part h of emo.doors.typeregistry: it keeps the values it is given.
 */
public class h {
    public h() {
    }

    public h(AppContext context) {
    }
}
