package app.sheet.dialog.datasource;

/**
 * QueryDialog of the sheet (app.sheet.dialog.datasource).
 */
public class QueryDialog {

}
