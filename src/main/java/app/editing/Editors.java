package app.editing;

import app.text.view.DocumentView;

/**
 * Class editors used by the sheet program.
 */
public class Editors {
    public static DocumentView getActiveEditor(Object mainControl) {
        return null;
    }
}
