package app.input;

import app.cell.comment.CommentLayer;

/**
 * The manager of what is drawn over the cells of a sheet view: the comment and object layer, the
 * hyperlink tip, the hovered cell and the format painter mode.
 */
public class BeanManager {

    private final SheetView view;
    private final HyperlinkTip hyperlinkTip = new HyperlinkTip();
    private int formatPainterMode;
    private int hoverRow = -1;
    private int hoverColumn = -1;
    private boolean chartTipShown;

    public BeanManager(SheetView view) {
        this.view = view;
    }

    /** The tip that shows the target of a hyperlink. */
    public HyperlinkTip getHyperlinkTip() {
        return hyperlinkTip;
    }

    /** The layer of the comments and objects over the cells. */
    public CommentLayer getView() {
        return view.getCommentLayer();
    }

    /** 1 while the format painter is picked up for one use, 2 for many uses, 0 when not. */
    public int getFormatPainterMode() {
        return formatPainterMode;
    }

    public void setFormatPainterMode(int mode) {
        this.formatPainterMode = mode;
    }

    public void showChartToolTip() {
        chartTipShown = true;
    }

    public boolean isChartToolTipShown() {
        return chartTipShown;
    }

    public void hideChartToolTip() {
        chartTipShown = false;
    }

    /** Hides the hyperlink and chart tips. */
    public void closeTips() {
        hyperlinkTip.hide(0);
        hideChartToolTip();
    }

    /** Drops the object (bean) being edited: the layer is no longer selected. */
    public void removeBean() {
        CommentLayer layer = getView();
        if (layer != null) {
            layer.setSelected(false);
        }
    }

    /** Leaves the edit of an object: the layer is deselected and the tips closed. */
    public void exitObjectEdit() {
        removeBean();
        closeTips();
    }

    /** The cell the mouse rests on. */
    public void hoverCell(int row, int column) {
        this.hoverRow = row;
        this.hoverColumn = column;
    }

    public void clearHover() {
        hoverRow = -1;
        hoverColumn = -1;
    }

    public int getHoverRow() {
        return hoverRow;
    }

    public int getHoverColumn() {
        return hoverColumn;
    }

    /** The tip of a hyperlink: shown over a layer for a link, after a delay, until hidden. */
    public static class HyperlinkTip {
        private Object link;
        private CommentLayer layer;
        private boolean showing;
        private int delay;

        public void show(CommentLayer layer, Object link, int delay) {
            this.link = link;
            this.delay = delay;
            this.showing = link != null;
            if (layer != null && link != null) {
                layer.setToolTipText(String.valueOf(link));
                this.layer = layer;
            }
        }

        /** Hides the tip; the reason says why (6 when Ctrl is pressed over the link). */
        public void hide(int reason) {
            showing = false;
            if (layer != null) {
                layer.setToolTipText(null);
                layer = null;
            }
        }

        public boolean isShowing() {
            return showing;
        }

        public Object getLink() {
            return link;
        }

        public int getDelay() {
            return delay;
        }
    }
}
