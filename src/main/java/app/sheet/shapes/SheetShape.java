package app.sheet.shapes;

/**
 * SheetShape of the sheet (app.sheet.shapes).
 */
public class SheetShape {

}
