package app.view.events;

import app.input.SheetView;
import emo.system.AppContext;

/**
 * Reads and writes width and height arrays, and supplies header, row, label and sheet names.
 */
public interface SheetStateAccessor {
   void setWidths(int[] widths);

   int[] getWidths();

   void setHeights(int[] heights);

   int[] getHeights();

   String[] getHeaderNames();

   String[] getRowNames();

   String[] getLabels();

   String[] getSheetNames(AppContext context);

   void applyTo(SheetView view, boolean refresh);

   boolean isEnabled();

   void setItems(Object[] items);
}
