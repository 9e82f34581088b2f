package app.sheet.dialog.connection;

/**
 * ConnectionDialog of the sheet (app.sheet.dialog.connection).
 */
public class ConnectionDialog {

}
