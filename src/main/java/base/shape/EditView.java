package base.shape;

/**
 * A view in which a shape or chart is being edited in place.
 */
public interface EditView {

    boolean isEditing();

    /** Ends the edit and keeps what was changed. */
    void stopChartEdit();
}
