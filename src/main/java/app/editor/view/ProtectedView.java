package app.editor.view;

import app.core.view.action.ViewAction;

/**
 * Class protected view used by the sheet program.
 */
public class ProtectedView {
    ViewAction action;

    public ViewAction getAction() {
        return action;
    }
}
