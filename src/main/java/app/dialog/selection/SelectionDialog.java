package app.dialog.selection;

/**
 * Selection dialog.
 */
public class SelectionDialog {


}
