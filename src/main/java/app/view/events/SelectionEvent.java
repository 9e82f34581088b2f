/*
 * Event describing a selection in one of two forms: range references with a name, or a name with a
 * single row and column. The kind field tells the two apart. The range form takes defaultKind and
 * the cell form takes fallbackKind.
 */
package app.view.events;

import app.model.ref.RangeRef;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
   private RangeRef[] ranges;
   private String name;
   private int kind;
   private int row;
   private int column;
   /**
    * These are not final, so each event copies whatever value the field holds when it is built.
    */
   public static int defaultKind = 0;
   public static int fallbackKind = 1;

   public SelectionEvent(Object source, RangeRef[] ranges, String name) {
      super(source);
      this.ranges = ranges;
      this.name = name;
      // In this form the row and column stay 0.
      this.kind = defaultKind;
   }

   public SelectionEvent(Object source, String name, int row, int column) {
      super(source);
      this.ranges = null;
      this.name = name;
      this.kind = fallbackKind;
      this.row = row;
      this.column = column;
   }

   public RangeRef[] getRanges() {
      return this.ranges;
   }

   public int getKind() {
      return this.kind;
   }

   public String getName() {
      return this.name;
   }

   public int getRow() {
      return this.row;
   }

   public int getColumn() {
      return this.column;
   }
}
