package app.sheet.dialog.condformat;

/**
 * CondFormatListener of the sheet (app.sheet.dialog.condformat).
 */
public interface CondFormatListener {

}
