package app.dialog.cell;

/**
 * Cell edit dialog.
 */
public class CellEditDialog {


}
