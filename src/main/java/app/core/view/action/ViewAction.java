package app.core.view.action;

import app.editor.view.ProtectedView;

/**
 * View action.
 */
public class ViewAction {

    public void perform(ProtectedView protectedView) {
    }
}
