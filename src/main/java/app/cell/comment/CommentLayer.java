package app.cell.comment;

import java.awt.Cursor;

/**
 * Comment layer.
 */
public class CommentLayer {

    private Object hoverInfo;
    private boolean selected;
    private Cursor cursor;

    public Object getHoverInfo() {
        return hoverInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
