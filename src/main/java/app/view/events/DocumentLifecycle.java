/*
 * Callbacks for attaching to a sheet view with a style, detaching from it, and resetting.
 */
package app.view.events;

import app.input.SheetView;
import app.style.CellStyle;

public interface DocumentLifecycle {
   void onAttach(SheetView view, CellStyle style);

   void onDetach(SheetView view);

   void onReset();
}
