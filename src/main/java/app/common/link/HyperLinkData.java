package app.common.link;

import app.ss.util.mark.LineBreakMark;

/**
 * The hyperlink attached to a drawing object.
 */
public class HyperLinkData extends LineBreakMark {

    public HyperLinkData() {
    }
}
