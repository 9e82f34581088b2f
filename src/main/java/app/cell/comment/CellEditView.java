package app.cell.comment;

import app.doc.edit.TextEditor;
import emo.interfaces.graphics.ShapeView;

import java.awt.Container;
import java.awt.geom.Point2D;

/**
 * The view that edits the comment shapes of a sheet: a shape view placed in the sheet view (its
 * parent), with its size, the pane it belongs to, the region it shows and the text editor of the
 * comment being edited.
 */
public class CellEditView extends app.sheetdraw.SheetDrawingView {

    /** The region of the view: the pane's area and the view's location in it. */
    private static final class Region implements RegionData {
        Object area;
        Point2D location = new Point2D.Float();

        @Override
        public void setArea(Object area) {
            this.area = area;
        }

        @Override
        public void setViewLocation(Point2D location) {
            this.location = location;
        }
    }

    private final Region region = new Region();
    private final TextEditor editor = new TextEditor(null, this);
    private Container parent;
    private int width;
    private int height;
    private int paneIndex;
    private boolean focused;
    private boolean modelChanged;
    private boolean active;
    private boolean visibleState = true;

    public CellEditView(Container parent) {
        this.parent = parent;
    }

    public Container getParent() {
        return parent;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }

    /** The component the view shows in: its parent, the sheet view. */
    @Override
    public java.awt.Component getComponent() {
        return parent;
    }

    public int getWidth() {
        return parent == null ? width : parent.getWidth();
    }

    public int getHeight() {
        return parent == null ? height : parent.getHeight();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void repaint() {
        if (parent != null) {
            parent.repaint();
        }
    }

    /** Repaints the objects: the sheet view paints the drawing layer (DrawingLayerPainter). */
    @Override
    public void repaint(emo.interfaces.graphics.ISolidObject[] objects, boolean flag) {
        repaint();
    }

    public boolean hasFocus() {
        return focused;
    }

    public void requestFocus() {
        focused = true;
        if (parent != null) {
            parent.requestFocus();
        }
    }

    @Override
    public TextEditor getEditor() {
        // Only while a comment's text is edited (the paste and copy paths test for an open editor).
        return getEditObject() != null ? editor : null;
    }

    /** Starts the edit of the comment's text with the caret after its text (after the author's line of a new one). */
    @Override
    public void beginEdit(emo.interfaces.graphics.ISolidObject object) {
        super.beginEdit(object);
        if (object.getDataByPointer() instanceof app.doc.text.box.TextBoxData) {
            TextEditor text = ((app.doc.text.box.TextBoxData) object.getDataByPointer()).getEditor();
            String s = text.getDocument().getText();
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == '\n') {
                end--;
            }
            int line = s.indexOf('\n');
            text.getCaret().setPosition(line >= 0 && line >= end ? line + 1 : end);
        }
    }

    public RegionData getRegion() {
        return region;
    }

    public Point2D getViewLocation() {
        return region.location;
    }

    public int getPaneIndex() {
        return paneIndex;
    }

    public void setPaneIndex(int paneIndex) {
        this.paneIndex = paneIndex;
    }

    public boolean isModelChanged() {
        return modelChanged;
    }

    public void setModelChanged(boolean changed) {
        this.modelChanged = changed;
    }

    /** Puts the view back to its first state: nothing edited, the caret at the start. */
    public void resetView() {
        editor.resetCaret();
        modelChanged = false;
    }

    public void updateState(boolean active, boolean visible) {
        this.active = active;
        this.visibleState = visible;
        repaint();
    }

    public boolean isActive() {
        return active;
    }

    private boolean commentsHidden;
    private boolean pictureClip;

    public boolean isCommentsHidden() {
        return commentsHidden;
    }

    public void setCommentsHidden(boolean hidden) {
        this.commentsHidden = hidden;
        repaint();
    }

    /** Ends the edit of a chart in the view. */
    public void stopChartEdit() {
        stopEdit();
    }

    public boolean isPictureClip() {
        return pictureClip;
    }

    public void setPictureClip(boolean pictureClip) {
        this.pictureClip = pictureClip;
    }
}
