package app.sheet.render.cell;

/**
 * EmbeddedChartRenderer of the sheet (app.sheet.render.cell).
 */
public class EmbeddedChartRenderer {

}
