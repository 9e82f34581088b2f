package app.api.sheet;

import app.input.SheetView;

/**
 * The input side of a sheet view: whether a cell is being edited or an input is pending, the
 * input mode, and the text that shows the mode. The input controller implements it.
 */
public interface InputHandler {

    default boolean isEditing() {
        return false;
    }

    default boolean isPending() {
        return false;
    }

    /** Ends the edit in the view; {@code how} says whether the input is kept. */
    default void stopEditing(SheetView view, int how) {
    }

    default int getMode() {
        return 0;
    }

    default void setModeText(String text) {
    }
}
