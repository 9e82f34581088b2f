package app.sheet.grid.overlay;

/**
 * FillSeriesDialog of the sheet (app.sheet.grid.overlay).
 */
public class FillSeriesDialog {

}
