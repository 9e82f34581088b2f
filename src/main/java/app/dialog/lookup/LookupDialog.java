package app.dialog.lookup;

/**
 * Lookup dialog.
 */
public class LookupDialog {


}
