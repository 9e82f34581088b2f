package app.cell.comment;

/**
 * Sheet pane.
 */
public class SheetPane {


}
