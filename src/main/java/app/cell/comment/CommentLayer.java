package app.cell.comment;

import java.awt.Cursor;
import javax.swing.JComponent;

/**
 * The layer over the cells that shows comments and hyperlink hovering: what the mouse rests on
 * (a linked cell or chart), whether a comment is selected, and whether a picture is being cut
 * out of a comment.
 */
public class CommentLayer extends JComponent {

    private static final long serialVersionUID = 1L;

    /** What the mouse rests on. */
    public static final class HoverInfo {
        private Object linkCell;
        private Object linkChart;

        public Object getLinkCell() {
            return linkCell;
        }

        public Object getLinkChart() {
            return linkChart;
        }

        public void set(Object linkCell, Object linkChart) {
            this.linkCell = linkCell;
            this.linkChart = linkChart;
        }
    }

    private final HoverInfo hoverInfo = new HoverInfo();
    private boolean selected;
    private boolean pictureClip;

    public HoverInfo getHoverInfo() {
        return hoverInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Escape on a selected object: the object is deselected and the layer repainted. */
    public void processEscAction() {
        setSelected(false);
        repaint();
    }

    public boolean isPictureClip() {
        return pictureClip;
    }

    public void setPictureClip(boolean pictureClip) {
        this.pictureClip = pictureClip;
    }

    @Override
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
    }

    @Override
    public Cursor getCursor() {
        return super.getCursor();
    }
}
