package app.sheet.model;

/**
 * ItemProvider of the sheet (app.sheet.model).
 */
public interface ItemProvider {

}
