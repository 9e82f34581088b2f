package app.autofill;

/**
 * Validation popup.
 */
public interface ValidationPopup {


}
