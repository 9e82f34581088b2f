package app.dialog.options;

/**
 * Options dialog.
 */
public class OptionsDialog {


}
