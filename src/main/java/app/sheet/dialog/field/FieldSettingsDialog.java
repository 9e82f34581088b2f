package app.sheet.dialog.field;

/**
 * FieldSettingsDialog of the sheet (app.sheet.dialog.field).
 */
public class FieldSettingsDialog {

}
