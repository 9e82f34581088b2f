package app.dialog.cell;

/**
 * Cell dialog.
 */
public class CellDialog {


}
