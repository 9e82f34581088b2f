package app.dialog;

/**
 * The handler of a built dialog: it fills the dialog's data and applies the values the user
 * chose; it says whether anything was changed.
 */
public interface DialogHandler {

    /** True when the handler changed the document. */
    boolean isModified();

    /** Applies the value of control {@code id} (the choice {@code selection}); gives the data to show. */
    default DialogData applyDialogValue(DialogData dialog, int id, int selection) {
        return dialog;
    }
}
