package app.view.events;

import emo.system.AppContext;

import java.util.EventListener;

/**
 * Receives selection events together with the application context they belong to.
 */
public interface SelectionListener extends EventListener {
   void onSelectionChanged(AppContext context, SelectionEvent event);

   /** The cell selection of a sheet changed. */
   default void selectionChanged(app.model.sheet.SheetModel sheet) {
      selectionChanged(sheet, null);
   }

   /**
    * The selected drawing object of a sheet changed (null when no object is selected). Listeners
    * that follow object selection override it.
    */
   default void selectionChanged(app.model.sheet.SheetModel sheet, Object target) {
   }
}
