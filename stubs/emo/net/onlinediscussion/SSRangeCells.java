package emo.net.onlinediscussion;

import emo.system.AppContext;

/**
 * Stand-in for the share and online services, which this program lacks: the ss range cells class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class SSRangeCells {
    private AppContext context;
    public SSRangeCells(AppContext context) {
        this.context = context;
    }
}
