/*
 * Contract for a sheet view's filter state: the current FilterCriteria, the dialog-open flag,
 * queries on numeric and color filters, the color and row index sets, and the paints for a row.
 */
package app.view.events;

import app.doors.obj.FilterCriteria;
import app.style.IndexList;
import app.model.sheet.SheetModel;

import java.awt.Paint;

public interface SheetViewModel {
   /**
    * Interface fields are implicitly public static final, so these flags are constants shared by
    * every implementation.
    */
   boolean flagHidden = false;
   boolean flagVisible = true;
   boolean flagLocked = true;
   boolean flagFrozen = false;
   boolean flagWrapped = false;
   boolean flagBold = true;

   void setCurrentCriteria(FilterCriteria criteria);

   FilterCriteria getCurrentCriteria();

   void setDialogOpen(boolean open);

   boolean hasNumericFilter();

   boolean hasColorFilter();

   boolean hasUnmatchedRows();

   boolean hasColorBlank();

   IndexList getColorSet();

   IndexList getRowSet();

   boolean isNumberRule();

   boolean isColorRule();

   Paint[] getRowPaints(SheetModel sheet, int index);
}
