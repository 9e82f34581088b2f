package emo.system.action;

/**
 * Base of the edit menu handler of the slides program; adds the preparation step before a paste
 * and the event hook.
 */
public class ClipPasteHelper extends ClipartCommands {

    /** Prepares a paste: ends the cell editing of the main control. */
    protected void prepare() {
        if (mainControl != null) {
            mainControl.finishEditing();
        }
    }

    /** Hook for an event of the host; null when not handled. */
    public Object handleEvent(Object value, int eventId, int subId) {
        return null;
    }
}
