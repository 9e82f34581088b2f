package app.view.events;

import emo.system.AppContext;

import java.util.EventListener;

/**
 * Receives selection events together with the application context they belong to.
 */
public interface SelectionListener extends EventListener {
   void onSelectionChanged(AppContext context, SelectionEvent event);
}
