package app.sheet.model;

/**
 * CellType of the sheet (app.sheet.model).
 */
public class CellType {

}
