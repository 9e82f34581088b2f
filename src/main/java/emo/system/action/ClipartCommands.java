package emo.system.action;

import emo.ebeans.data.Methods;

/**
 * Base of the edit menu handler: cut, copy and paste through the main control's clipboard, and
 * the invocation hook.
 */
public class ClipartCommands extends Methods {

    /** Cuts: copies, then marks the copy as a cut in the clipboard. */
    protected void cut() {
        copy();
        if (mainControl != null) {
            mainControl.getClipboard().setCut(true);
        }
    }

    /** Copies: the clipboard keeps the active view as the copy source. */
    protected void copy() {
        if (mainControl != null) {
            mainControl.getClipboard().setSource(mainControl.getActiveView());
            mainControl.getClipboard().setCut(false);
        }
    }

    /** Pastes the current clip into the active view through the clipboard. */
    protected void paste() {
        if (mainControl != null) {
            mainControl.getClipboard().paste(mainControl.getActiveView());
        }
    }

    /** Hook for an invocation from a script or a shortcut; null when not handled. */
    public Object handleInvocation(Object invocation, int cmd, int id) {
        return null;
    }
}
