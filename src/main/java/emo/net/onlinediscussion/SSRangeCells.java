package emo.net.onlinediscussion;

import emo.system.AppContext;

/**
 * The class type of SSRangeCells.
 */
public class SSRangeCells {
    public SSRangeCells(AppContext a0) {
    }
}
