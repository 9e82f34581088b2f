package app.sheet.dialog.options;

/**
 * SheetOptionsDialog of the sheet (app.sheet.dialog.options).
 */
public class SheetOptionsDialog {

}
