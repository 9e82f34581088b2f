package app.cellnames;

/**
 * Name range dialog.
 */
public class NameRangeDialog {


}
