package app.doc.model;

/**
 * Paint overlay.
 */
public interface PaintOverlay {

    void setCell(int i, int i2);
}
