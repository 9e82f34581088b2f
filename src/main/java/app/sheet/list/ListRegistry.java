package app.sheet.list;

/**
 * ListRegistry of the sheet (app.sheet.list).
 */
public class ListRegistry {

}
