package app.view.events;

import core.app.input.SheetView;
import core.data.CellStyle;

/**
 * Attach, detach and reset hooks for a sheet view and its cell style.
 */
public interface DocumentLifecycle {
   void onAttach(SheetView view, CellStyle style);

   void onDetach(SheetView view);

   void onReset();
}
