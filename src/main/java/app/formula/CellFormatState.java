/*
 * Holds, in static fields, the parts of the last reference parsed from a cell value or from bytes.
 * It also has helpers that patch such parts back into a reference's byte form or into a number or
 * range cell. Each load overwrites every field, so the getters return what the most recent load
 * left. When formulaIndex is not -1, the text and sheet getters re-resolve through the workbook's
 * link table and update the cached value. The byte encoders share FormulaRefUtil.byteWriter, so
 * they return its buffer, which may be a grown copy of the array passed in.
 */
package app.formula;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ref.CellRef;
import emo.doors.value.CellValue;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.calc.eval.value.RangeCell;
import app.ss.util.CellRefParser;
import emo.doors.FilterContext;

public final class CellFormatState {
   public static int formulaIndex;
   /**
    * These start at -1 until a load stores the parsed reference's first and last sheet.
    */
   public static int cachedRow = -1;
   public static int cachedCol = -1;
   public static String cachedText;
   public static int alignment;
   public static boolean wrap;
   public static int indentLevel;
   public static boolean hidden;
   public static int borderStyle;
   public static boolean shrink;
   public static int fontSize;
   public static boolean italic;

   private CellFormatState() {
   }

   static void loadFromBytes(FilterContext filter, byte[] buffer) {
      loadFromBytesAt(filter, buffer, 0);
   }

   /**
    * Copies the parsed reference's first and last row and column, each with its absolute flag,
    * into the fields in declaration order. It then stores the first and last sheet, the prefix
    * joined to the text, and the link index.
    */
   static void loadFromCell(FilterContext filter, CellValue cell) {
      CellRef ref = CellRefParser.fromStream(cell, null);
      alignment = ref.firstRow;
      wrap = ref.firstRowAbsolute;
      indentLevel = ref.firstColumn;
      hidden = ref.firstColumnAbsolute;
      borderStyle = ref.lastRow;
      shrink = ref.lastRowAbsolute;
      fontSize = ref.lastColumn;
      italic = ref.lastColumnAbsolute;
      cachedRow = ref.getFirstSheet(filter);
      cachedCol = ref.getLastSheet(filter);
      cachedText = ref.prefix.concat(ref.text);
      formulaIndex = ref.linkIndex;
   }

   /**
    * Uses the same field mapping as loadFromCell, but parses from the byte array starting at
    * offset.
    */
   public static void loadFromBytesAt(FilterContext filter, byte[] buffer, int offset) {
      CellRef ref = CellRefParser.fromBytesAt(buffer, offset, null);
      alignment = ref.firstRow;
      wrap = ref.firstRowAbsolute;
      indentLevel = ref.firstColumn;
      hidden = ref.firstColumnAbsolute;
      borderStyle = ref.lastRow;
      shrink = ref.lastRowAbsolute;
      fontSize = ref.lastColumn;
      italic = ref.lastColumnAbsolute;
      cachedRow = ref.getFirstSheet(filter);
      cachedCol = ref.getLastSheet(filter);
      cachedText = ref.prefix.concat(ref.text);
      formulaIndex = ref.linkIndex;
   }

   public static int getFormulaIndex() {
      return formulaIndex;
   }

   /**
    * A linked reference rebuilds the text from the two link names, first then second, and caches
    * it. Otherwise the text stored by the last load is returned.
    */
   public static String getFormulaText(Workbook context) {
      if (formulaIndex != -1) {
         String[] names = context.getLinkNames(formulaIndex);
         cachedText = names[0].concat(names[1]);
      }

      return cachedText;
   }

   /**
    * target[0] is the linked workbook, and entry 0 of the int array in target[1] picks the sheet.
    * If any lookup yields null, the previously cached value is kept.
    */
   public static int getCachedRow(Workbook context) {
      if (formulaIndex != -1) {
         Object[] target = context.getLinkTarget(formulaIndex);
         if (target != null && target[0] != null) {
            SheetModel sheet = ((Workbook)target[0]).getSheet(((int[])target[1])[0]);
            if (sheet != null) {
               cachedRow = sheet.getIndex();
            }
         }
      }

      return cachedRow;
   }

   /**
    * Works like getCachedRow but uses entry 1 of the sheet index array.
    */
   public static int getCachedCol(Workbook context) {
      if (formulaIndex != -1) {
         Object[] target = context.getLinkTarget(formulaIndex);
         if (target != null && target[0] != null) {
            SheetModel sheet = ((Workbook)target[0]).getSheet(((int[])target[1])[1]);
            if (sheet != null) {
               cachedCol = sheet.getIndex();
            }
         }
      }

      return cachedCol;
   }

   public static int getAlignment() {
      return alignment;
   }

   public static int getBorderStyle() {
      return borderStyle;
   }

   public static int getIndentLevel() {
      return indentLevel;
   }

   public static int getFontSize() {
      return fontSize;
   }

   public static boolean isWrap() {
      return wrap;
   }

   public static boolean isHidden() {
      return hidden;
   }

   public static boolean isShrink() {
      return shrink;
   }

   public static boolean isItalic() {
      return italic;
   }

   /**
    * Writes the low 16 bits of shorts, big-endian, into bytes 3 and 4.
    */
   public static byte[] encodeAtOffset3(int shorts, byte[] data) {
      FormulaRefUtil.byteWriter.writeShort(shorts, 3, data);
      return FormulaRefUtil.byteWriter.getBuffer();
   }

   /**
    * Writes into bytes 6 and 7 instead.
    */
   public static byte[] encodeAtOffset6(int shorts, byte[] data) {
      FormulaRefUtil.byteWriter.writeShort(shorts, 6, data);
      return FormulaRefUtil.byteWriter.getBuffer();
   }

   /**
    * Stores only the low 8 bits of val. The array is not grown, so data must be at least 6 bytes
    * long.
    */
   public static byte[] setByteAt5(int val, byte[] data) {
      data[5] = (byte)val;
      return data;
   }

   public static byte[] setByteAt8(int val, byte[] data) {
      data[8] = (byte)val;
      return data;
   }

   /**
    * Types 3 and 17 are treated as NumberCell and types 4 and 18 as RangeCell; any other type is
    * left unchanged. Here a NumberCell gets row and a RangeCell gets firstRow.
    */
   public static void setIndent(int val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).row = val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).firstRow = val;
      }
   }

   /**
    * Sets the same row field as setIndent for a NumberCell, but lastRow for a RangeCell.
    */
   public static void setRotation(int val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).row = val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).lastRow = val;
      }
   }

   /**
    * Narrows val to short and stores it in both column fields of the cell; for a RangeCell these
    * are the first-column fields.
    */
   public static void setBorderWidth(int val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).col = ((NumberCell)cell).column = (short)val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).firstCol = ((RangeCell)cell).firstColumn = (short)val;
      }
   }

   /**
    * Works like setBorderWidth but writes the last-column fields of a RangeCell.
    */
   public static void setBorderColor(int val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).col = ((NumberCell)cell).column = (short)val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).lastCol = ((RangeCell)cell).lastColumn = (short)val;
      }
   }

   /**
    * Sets bit 0 of byte 2, or clears it with mask 14, which keeps only bits 1 to 3: 0x1F becomes
    * 0x0E. setFlagBit1 to setFlagBit3 follow the same pattern with masks 13, 11 and 7.
    */
   static byte[] setFlagBit0(boolean val, byte[] data) {
      if (val) {
         int flags = data[2];
         data[2] = (byte)(flags | 1);
      } else {
         int flags = data[2];
         data[2] = (byte)(flags & 14);
      }

      return data;
   }

   /**
    * A NumberCell gets its row absolute flag; a RangeCell gets its first-row flag.
    */
   static void setLockedFlag(boolean val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).rowAbsolute = val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).firstRowAbsolute = val;
      }
   }

   static byte[] setFlagBit1(boolean val, byte[] data) {
      if (val) {
         int flags = data[2];
         data[2] = (byte)(flags | 2);
      } else {
         int flags = data[2];
         data[2] = (byte)(flags & 13);
      }

      return data;
   }

   static void setHiddenFlag(boolean val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).columnAbsolute = val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).firstColumnAbsolute = val;
      }
   }

   static byte[] setFlagBit2(boolean val, byte[] data) {
      if (val) {
         int flags = data[2];
         data[2] = (byte)(flags | 4);
      } else {
         int flags = data[2];
         data[2] = (byte)(flags & 11);
      }

      return data;
   }

   static void setPrintFlag(boolean val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).rowAbsolute = val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).lastRowAbsolute = val;
      }
   }

   static byte[] setFlagBit3(boolean val, byte[] data) {
      if (val) {
         int flags = data[2];
         data[2] = (byte)(flags | 8);
      } else {
         int flags = data[2];
         data[2] = (byte)(flags & 7);
      }

      return data;
   }

   static void setShrinkFlag(boolean val, CellValue cell) {
      switch(cell.getType()) {
      case 3:
      case 17:
         ((NumberCell)cell).columnAbsolute = val;
         break;
      case 4:
      case 18:
         ((RangeCell)cell).lastColumnAbsolute = val;
      }
   }

   /**
    * Type 17 writes val as 4 big-endian bytes from offset 6, and type 18 from offset 9. Any other
    * type returns null without writing.
    */
   static byte[] encodeByType(int val, int type, byte[] buffer) {
      if (type == 17) {
         FormulaRefUtil.byteWriter.writeInt(val, 6, buffer);
         return FormulaRefUtil.byteWriter.getBuffer();
      } else {
         if (type == 18) {
            FormulaRefUtil.byteWriter.writeInt(val, 9, buffer);
            return FormulaRefUtil.byteWriter.getBuffer();
         }

         return null;
      }
   }
}
