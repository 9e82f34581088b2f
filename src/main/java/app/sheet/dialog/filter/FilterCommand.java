package app.sheet.dialog.filter;

/**
 * FilterCommand of the sheet (app.sheet.dialog.filter).
 */
public class FilterCommand {

}
