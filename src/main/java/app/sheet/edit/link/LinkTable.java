package app.sheet.edit.link;

/**
 * LinkTable of the sheet (app.sheet.edit.link).
 */
public class LinkTable {

}
