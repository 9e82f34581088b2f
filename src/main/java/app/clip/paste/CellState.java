/*
 * Holds one pasted cell's value, format, mark, flags and index, plus a count and a width that
 * setValue derives from the value.
 */
package app.clip.paste;

import app.calc.cell.FormulaCell;
import app.ss.util.mark.LineBreakMark;
import app.style.CellStyle;

import java.util.Vector;

public class CellState {
   private int count;
   private int width;
   private Object value;
   private CellStyle format;
   private LineBreakMark style;
   private int flags;
   private int index;

   protected int getCount() {
      return this.count;
   }

   protected void setCount(int count) {
      this.count = count;
   }

   protected void setWidth(int width) {
      this.width = width;
   }

   protected int getWidth() {
      return this.width;
   }

   /**
    * Setting a value also recomputes count and width, so any setCount or setWidth must come
    * afterwards to stick.
    */
   protected void setValue(Object value) {
      this.value = value;
      this.updateCounts(value);
   }

   protected Object getValue() {
      return this.value;
   }

   protected void setFormat(CellStyle format) {
      this.format = format;
   }

   protected CellStyle getFormat() {
      return this.format;
   }

   protected void setStyle(LineBreakMark style) {
      this.style = style;
   }

   protected LineBreakMark getStyle() {
      return this.style;
   }

   /**
    * A FormulaCell counts as 1x1. For a Vector, each FormulaCell entry adds 1 to count without
    * raising width, and each CellState[][] block adds its row count, with width set to the widest
    * block. Example: a FormulaCell, a 3x4 block and a 2x6 block give count 6 and width 6. Other
    * values leave count and width unchanged.
    */
   private void updateCounts(Object value) {
      if (value instanceof FormulaCell) {
         this.count = 1;
         this.width = 1;
      } else if (value instanceof Vector) {
         this.count = 0;
         this.width = 0;
         Vector items = (Vector)value;
         int size = items.size();

         for(int i = 0; i < size; ++i) {
            Object entry = items.get(i);
            if (entry instanceof FormulaCell) {
               ++this.count;
            } else if (entry instanceof CellState[][]) {
               CellState[][] block = (CellState[][])entry;
               this.count += block.length;
               // Width is read from each block's first row, so every block must have at least one
               // row.
               this.width = Math.max(this.width, block[0].length);
            }
         }
      }

   }

   protected void setFlags(int flags) {
      this.flags = flags;
   }

   protected int getFlags() {
      return this.flags;
   }

   protected void setIndex(int index) {
      this.index = index;
   }

   protected int getIndex() {
      return this.index;
   }
}
