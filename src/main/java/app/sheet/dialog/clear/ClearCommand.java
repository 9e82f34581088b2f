package app.sheet.dialog.clear;

/**
 * ClearCommand of the sheet (app.sheet.dialog.clear).
 */
public class ClearCommand {

}
