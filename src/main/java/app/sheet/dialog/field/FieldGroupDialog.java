package app.sheet.dialog.field;

/**
 * FieldGroupDialog of the sheet (app.sheet.dialog.field).
 */
public class FieldGroupDialog {

}
