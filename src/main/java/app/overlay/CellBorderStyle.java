/*
 * Holds border line attributes, a style id and a byte of on/off flags for a cell, and keeps the id
 * and flags in a record of a workbook's record table. Single flag bits are read by the has/is
 * methods and changed through setFlagBit. getBorders and getFillInfo pack the fields into arrays.
 * writeTo creates the record on its first call and updates it on later calls. load rebuilds an
 * instance from a stored record, and clearStored resets the flags and empties the two slots.
 */
package app.overlay;

import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.Copyable;
import emo.interfaces.ss.ma.BorderFormat;

public class CellBorderStyle implements BorderFormat, Copyable {
   /**
    * Record id in the workbook's record table; 0 means no record has been written yet, and writeTo
    * uses that to choose between adding and updating.
    */
   private int storeId;
   public int sheetIndex;
   public int rowIndex;
   public int colIndex;
   public int spanCount;
   private int lineWidth;
   private int lineColor;
   private int lineStyle;
   private int styleId;
   /**
    * Bit layout: 0, 1 and 2 mark the top, bottom and left border as absent when set; 3 is merged,
    * 4 wrapped, 5 locked; 6 hides the grid when set. No setter touches bit 7, so a value of 0
    * shows all three borders and the grid.
    */
   private byte flags;
   /** Whether the outline is shown, and whether it runs down the columns rather than along rows. */
   private boolean active;
   private boolean columnWise;

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return this.active;
   }

   public void setColumnWise(boolean columnWise) {
      this.columnWise = columnWise;
   }

   public boolean isColumnWise() {
      return this.columnWise;
   }

   public CellBorderStyle() {
   }

   public CellBorderStyle(int sheetIndex, int rowIndex, int colIndex, int spanCount, int lineWidth, int lineColor, int lineStyle, int styleId, byte flags) {
      this.sheetIndex = sheetIndex;
      this.rowIndex = rowIndex;
      this.colIndex = colIndex;
      this.spanCount = spanCount;
      this.lineWidth = lineWidth;
      this.lineColor = lineColor;
      this.lineStyle = lineStyle;
      this.styleId = styleId;
      this.flags = flags;
   }

   public int[] getBorders() {
      // Seven entries: width, top-absent bit, color, bottom-absent bit, style, left-absent bit,
      // merged bit. Border bits are 1 when the border is off, e.g. flags 0b0010 gives {width, 0,
      // color, 1, style, 0, 0}.
      return new int[]{this.lineWidth, this.flags & 1, this.lineColor, this.flags >> 1 & 1, this.lineStyle, this.flags >> 2 & 1, this.flags >> 3 & 1};
   }

   public int[] getFillInfo() {
      // Style id, the wrapped bit, then flags shifted right by 5 with no mask, so the last entry
      // holds the locked bit together with any higher bits: flags 0x60 (locked, grid hidden) gives
      // 3.
      return new int[]{this.styleId, this.flags >> 4 & 1, this.flags >> 5};
   }

   public void setLineWidth(int lineWidth) {
      this.lineWidth = lineWidth;
   }

   public int getLineWidth() {
      return this.lineWidth;
   }

   public void setTopBorder(boolean enabled) {
      // Stored inverted: enabling the border clears bit 0, so a zeroed flag byte shows it.
      this.setFlagBit(0, !enabled);
   }

   public boolean hasTopBorder() {
      return (this.flags & 1) == 0;
   }

   public void setLineColor(int lineColor) {
      this.lineColor = lineColor;
   }

   public int getLineColor() {
      return this.lineColor;
   }

   public void setBottomBorder(boolean enabled) {
      this.setFlagBit(1, !enabled);
   }

   public boolean hasBottomBorder() {
      return (this.flags >> 1 & 1) == 0;
   }

   public void setLineStyle(int lineStyle) {
      this.lineStyle = lineStyle;
   }

   public int getLineStyle() {
      return this.lineStyle;
   }

   public void setLeftBorder(boolean enabled) {
      this.setFlagBit(2, !enabled);
   }

   public boolean hasLeftBorder() {
      return (this.flags >> 2 & 1) == 0;
   }

   public void setStyleId(int styleId) {
      this.styleId = styleId;
   }

   public int getStyleId() {
      return this.styleId;
   }

   public void setWrapped(boolean wrapped) {
      this.setFlagBit(4, wrapped);
   }

   public boolean isWrapped() {
      return (this.flags >> 4 & 1) == 1;
   }

   public void setLocked(boolean locked) {
      this.setFlagBit(5, locked);
   }

   public boolean isLocked() {
      return (this.flags >> 5 & 1) == 1;
   }

   public void setShowGrid(boolean showGrid) {
      // Inverted like the border bits: bit 6 set hides the grid.
      this.setFlagBit(6, !showGrid);
   }

   public boolean isShowGrid() {
      return (this.flags >> 6 & 1) == 0;
   }

   public void setMerged(boolean merged) {
      this.setFlagBit(3, merged);
   }

   public boolean isMerged() {
      return (this.flags >> 3 & 1) != 0;
   }

   private void setFlagBit(int bit, boolean set) {
      if(set) {
         // The int result is cast back to byte; the setters only use bits 0 to 6, so none of them
         // sets the sign bit.
         this.flags = (byte)(this.flags | 1 << bit);
      } else {
         this.flags = (byte)(this.flags & ~(1 << bit));
      }

   }

   /**
    * Only styleId and flags reach the record, in slots 3 and 4 of five; width, color and style
    * live only in this object. The first call, while storeId is 0, adds the record and keeps its
    * id. Later calls overwrite the two slots, so the same record is reused.
    */
   public int writeTo(Workbook workbook, int sheetId) {
      Object[] values;
      if(this.storeId == 0) {
         values = new Object[5];
         values[3] = this.styleId;
         values[4] = this.flags;
         this.storeId = workbook.addRecord(sheetId, values);
      } else {
         workbook.setRecordValue(sheetId, this.storeId, 3, this.styleId);
         workbook.setRecordValue(sheetId, this.storeId, 4, this.flags);
      }

      return this.storeId;
   }

   public void clearStored(CellData store) {
      // Zero flags means every border and the grid shown, with nothing merged, wrapped or locked.
      // storeId is kept, so the object still refers to the same record.
      this.flags = 0;
      store.setRecordField(this.storeId, 3, (Object)null);
      store.setRecordField(this.storeId, 4, (Object)null);
   }

   public CellBorderStyle(CellData store, int storeId) {
      this.storeId = storeId;
      // Expects slot 3 to hold an Integer and slot 4 a Byte, as writeTo stores them; a record
      // emptied by clearStored holds nulls there, and unboxing them throws.
      Object[] values = store.getRecord(storeId);
      this.styleId = ((Integer)values[3]).intValue();
      this.flags = ((Byte)values[4]).byteValue();
   }

   public static CellBorderStyle load(CellData store, int storeId) {
      return new CellBorderStyle(store, storeId);
   }

   public Object clone() {
      try {
         // Field-by-field copy including storeId, so writeTo on the copy updates the same record
         // as the original.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }
}
