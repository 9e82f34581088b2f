package app.sheet.dialog.field;

/**
 * FieldFilterDialog of the sheet (app.sheet.dialog.field).
 */
public class FieldFilterDialog {

}
