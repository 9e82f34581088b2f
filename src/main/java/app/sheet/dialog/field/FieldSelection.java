package app.sheet.dialog.field;

/**
 * FieldSelection of the sheet (app.sheet.dialog.field).
 */
public class FieldSelection {

}
