package app.sheet.dialog.refresh;

/**
 * SheetRefresher of the sheet (app.sheet.dialog.refresh).
 */
public class SheetRefresher {

}
