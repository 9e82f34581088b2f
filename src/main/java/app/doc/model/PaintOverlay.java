package app.doc.model;

/**
 * Something painted over the cells of a view (drag outlines, chart placement marks): it can be
 * told which cell it is over.
 */
public interface PaintOverlay {

    /** The cell the overlay is over. */
    default void setCell(int row, int col) {
    }
}
