package app.sheet.model;

/**
 * SheetModel of the sheet (app.sheet.model).
 */
public class SheetModel {

}
