package emo.macro.model;

import emo.system.AppContext;

/**
 * Part of the macro model: the part r keeps the values it is given.
 */
public class r {
    public r() {
    }

    public r(AppContext appContext) {
    }
}
