package app.formula2;

import java.awt.Component;

/**
 * The open find dialog, if any: messages of a search are shown over it.
 */
final class FindDialog {
    /** The find dialog while it is shown, else null. */
    static Component instance;

    private FindDialog() {
    }
}
