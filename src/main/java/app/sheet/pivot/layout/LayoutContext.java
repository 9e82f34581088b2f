package app.sheet.pivot.layout;

/**
 * LayoutContext of the sheet (app.sheet.pivot.layout).
 */
public class LayoutContext {

}
