package emo.net.onlinediscussion;

import emo.system.AppContext;

/**
 * The class type of SSRangeCells.
 */
public class SSRangeCells {
    private AppContext context;
    public SSRangeCells(AppContext a0) {
        this.context = a0;
    }
}
