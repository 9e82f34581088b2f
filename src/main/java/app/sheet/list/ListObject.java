package app.sheet.list;

/**
 * ListObject of the sheet (app.sheet.list).
 */
public class ListObject {

}
