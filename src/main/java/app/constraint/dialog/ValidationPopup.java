package app.constraint.dialog;

/**
 * The Solver dialog as the constraint editor sees it: the constraint list (its selected entry, add
 * and replace) and showing the dialog again after the editor closes. It is also a validation
 * popup ({@link emo.doors.ValidationPopup}).
 */
public interface ValidationPopup extends emo.doors.ValidationPopup {

    /** Index of the selected constraint, or -1. */
    default int getSelectedIndex() {
        return -1;
    }

    default void addConstraint(ConstraintEntry entry) {
    }

    default void replaceConstraint(ConstraintEntry entry) {
    }

    /** Shows the dialog again. */
    default void show() {
    }
}
