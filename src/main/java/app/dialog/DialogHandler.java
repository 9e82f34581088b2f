package app.dialog;

/**
 * Dialog handler.
 */
public interface DialogHandler {


}
