package app.constraint.dialog;

/**
 * A validation popup as the dialog code sees it: the same popup as
 * {@link emo.doors.ValidationPopup}.
 */
public interface ValidationPopup extends emo.doors.ValidationPopup {
}
