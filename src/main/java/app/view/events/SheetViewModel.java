package app.view.events;

import core.app.sheet.model.SelectionHandler;
import app.style.IndexList;
import app.model.sheet.SheetModel;

import java.awt.Paint;

public interface SheetViewModel {
   /**
    * Interface fields are implicitly public static final compile-time constants, so callers inline
    * them and must be recompiled if a value changes.
    */
   boolean flagHidden = false;
   boolean flagVisible = true;
   boolean flagLocked = true;
   boolean flagFrozen = false;
   boolean flagWrapped = false;
   boolean flagBold = true;

   void setSelectionHandler(SelectionHandler handler);

   SelectionHandler getSelectionHandler();

   void setEditable(boolean editable);

   boolean isVisible();

   boolean isReadOnly();

   boolean isPrinting();

   boolean isDirty();

   IndexList getRowModel();

   IndexList getColumnModel();

   boolean isGridShown();

   boolean isSelecting();

   Paint[] getPaints(SheetModel sheet, int index);
}
