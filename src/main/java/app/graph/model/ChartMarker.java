package app.graph.model;

import app.layout.ChartHolder;

/**
 * Class chart marker used by the sheet program.
 */
public class ChartMarker extends ChartHolder {
    boolean dirty;
    boolean needsRefresh;

    public void setDirty(boolean flag) {
        this.dirty = flag;
    }

    public void setNeedsRefresh(boolean flag) {
        this.needsRefresh = flag;
    }
}
