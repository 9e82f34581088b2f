package app.sheet.db;

/**
 * BookWrapper of the sheet (app.sheet.db).
 */
public class BookWrapper {

}
