package app.api.dialog;

/**
 * Dialog callback.
 */
public interface DialogCallback {


}
