package app.sheet.edit;

import app.text.view.DocumentView;

/**
 * Decides whether an edit of a view's text may go on: an edit of a locked (protected) view is
 * refused unless forced.
 */
public final class EditGuard {

    private EditGuard() {
    }

    /** True when the edit at offset of view may go on. */
    public static boolean confirmEdit(boolean force, DocumentView view, long offset) {
        return force || view == null || !view.isLocked();
    }
}
