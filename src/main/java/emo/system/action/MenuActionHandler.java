package emo.system.action;

import emo.ebeans.data.Methods;

/**
 * Base of the chart and drawing menu handler. It adds the hooks for formatting the selected
 * object, toggling and refreshing a tool, and editing a form.
 */
public class MenuActionHandler extends Methods {

    /** Hook: formats the selected object. */
    public void formatSelected() {
    }

    /** Hook: a toggle tool changed state; refreshes the tool states. */
    public void onToggle() {
        onRefresh();
    }

    /** Refreshes the command states of the main control. */
    public void onRefresh() {
        if (mainControl != null) {
            mainControl.getStateManager().refresh();
        }
    }

    /** Hook: edits the selected form. */
    public void editForm() {
    }
}
