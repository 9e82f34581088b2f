package app.view.events;

import java.awt.Component;

/**
 * Class page event used by the sheet program.
 */
public class PageEvent {
    public PageEvent() {
    }

    public PageEvent(Component component, int n) {
    }
}
