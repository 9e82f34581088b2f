package app.api.dialog;

/**
 * Told when a dialog made through the dialog factory closes: the button the user chose and the
 * value the dialog produced.
 */
public interface DialogCallback {

    /** Called once when the dialog closes; {@code result} is the chosen option. */
    default void dialogClosed(int result, Object value) {
    }
}
