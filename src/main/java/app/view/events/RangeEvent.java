/*
 * Event that carries a sheet and an index along with its source.
 */
package app.view.events;

import app.model.sheet.SheetModel;

import java.util.EventObject;

public class RangeEvent extends EventObject {
   private Object sheet;
   private int index;

   public RangeEvent(Object source, Object sheet, int index) {
      super(source);
      this.sheet = sheet;
      this.index = index;
   }

   public SheetModel getSheet() {
      // The sheet is stored as Object and cast here, so a value that is not a SheetModel throws
      // ClassCastException on read.
      return (SheetModel)this.sheet;
   }

   public int getIndex() {
      return this.index;
   }
}
