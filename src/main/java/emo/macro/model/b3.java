package emo.macro.model;

import emo.system.AppContext;

/**
 * Part of the macro model: the part b3 keeps the values it is given.
 */
public class b3 {
    private AppContext context;
    public b3(AppContext context) {
        this.context = context;
    }
}
