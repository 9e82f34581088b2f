package app.view.events;

import java.awt.Component;

/**
 * Class page event used by the sheet program.
 */
public class PageEvent extends StyleEvent {
    Component source;

    public PageEvent() {
    }

    public PageEvent(Component source, int n) {
        this.source = source;
    }
}
