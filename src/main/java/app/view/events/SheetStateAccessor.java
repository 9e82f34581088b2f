/*
 * Contract for reading and writing a sheet's fill and header flag arrays, reading its header, row,
 * line and sort-order names, and setting an extend-blocked state, a step flag and pending values.
 */
package app.view.events;

import app.input.SheetView;
import emo.system.AppContext;

public interface SheetStateAccessor {
   void setFillFlags(int[] flags);

   int[] getFillFlags();

   void setHeaderFlags(int[] flags);

   int[] getHeaderFlags();

   String[] getHeaderNames();

   String[] getRowNames();

   String[] getLineLabels();

   String[] getSortOrderNames(AppContext context);

   void setExtendBlocked(SheetView view, boolean state);

   boolean isFullStepOnly();

   void setPendingValues(Object[] values);
}
