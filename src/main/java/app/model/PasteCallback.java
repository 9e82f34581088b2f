package app.model;

/**
 * The PasteCallback of the spreadsheet model.
 */
public interface PasteCallback {

    default void paste(String name) {
    }
}
