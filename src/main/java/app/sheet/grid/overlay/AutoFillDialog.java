package app.sheet.grid.overlay;

/**
 * AutoFillDialog of the sheet (app.sheet.grid.overlay).
 */
public class AutoFillDialog {

}
