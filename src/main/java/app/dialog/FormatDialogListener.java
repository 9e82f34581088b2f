package app.dialog;

/**
 * Format dialog listener.
 */
public interface FormatDialogListener {


}
