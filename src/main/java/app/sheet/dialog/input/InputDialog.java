package app.sheet.dialog.input;

/**
 * InputDialog of the sheet (app.sheet.dialog.input).
 */
public class InputDialog {

}
