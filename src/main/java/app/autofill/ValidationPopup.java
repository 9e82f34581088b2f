package app.autofill;

/**
 * A validation popup as the autofill code sees it: the same popup as
 * {@link emo.doors.ValidationPopup}.
 */
public interface ValidationPopup extends emo.doors.ValidationPopup {
}
