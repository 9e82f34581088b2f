/*
 * Listener with one callback taking a StyleEvent. As an EventListener, it fits standard listener
 * lists.
 */
package app.view.events;

import java.util.EventListener;

public interface StyleListener extends EventListener {
   void onOptionsChanged(StyleEvent event);
}
