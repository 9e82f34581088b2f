package app.sheet.dialog.record;

/**
 * RecordFormDialog of the sheet (app.sheet.dialog.record).
 */
public class RecordFormDialog {

}
