package app.sheet.ui.view;

/**
 * ViewOptions of the sheet (app.sheet.ui.view).
 */
public class ViewOptions {
    public static final int SHOW_FORMULAS = 1;
    public static final int SHOW_GRIDLINES = 2;
}
