package emo.macro.model;

import emo.system.AppContext;

/**
 * The class type of b3.
 */
public class b3 {
    private AppContext context;
    public b3(AppContext a0) {
        this.context = a0;
    }
}
