package app.constraint.dialog;

/**
 * Validation popup.
 */
public interface ValidationPopup {

    void show();

    int getSelectedIndex();

    void addConstraint(ConstraintEntry constraintEntry);

    void replaceConstraint(ConstraintEntry constraintEntry);
}
