package app.sheet.grid.pivot.model;

/**
 * PivotDefinition of the sheet (app.sheet.grid.pivot.model).
 */
public class PivotDefinition {

}
