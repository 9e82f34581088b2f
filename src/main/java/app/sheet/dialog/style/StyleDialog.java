package app.sheet.dialog.style;

/**
 * StyleDialog of the sheet (app.sheet.dialog.style).
 */
public class StyleDialog {

}
