package app.view.events;

import java.awt.Component;

/**
 * Class page event used by the sheet program.
 */
public class PageEvent extends StyleEvent {
    Component component;

    public PageEvent() {
    }

    public PageEvent(Component component, int n) {
        this.component = component;
    }
}
