package app.input;

import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.ss.util.ValueUtil;
import app.util.cell.CellWrapper;
import emo.doors.CellRange;
import emo.system.MessageBox;

/**
 * Walks the active sheet row by row, left to right, and visits cells whose text is not blank after
 * trimming. The walk stops when it comes back to the first cell it found.
 */
public class TextCursor {
   private SheetView view;
   private boolean finished;
   private int row;
   private int column;
   private int lastRow;
   private int lastColumn;
   private int originRow;
   private int originColumn;
   private boolean atEnd;
   private SheetModel sheet;
   protected boolean limitReached;
   public boolean limitWarned;

   public TextCursor(SheetView sheetView) {
      this.view = sheetView;
      this.sheet = sheetView.getWorkbook().getActiveSheet();
      // lastRow and lastColumn mark the last used cell. Both stay -1 when the sheet has no rows.
      this.lastRow = this.sheet.getRowCount() - 1;
      this.lastColumn = -1;
      if (this.lastRow == -1) {
         this.lastColumn = -1;
      } else {
         this.lastColumn = this.sheet.getColumnEnd(this.lastRow) - 1;
      }

      // During the first search the stop cell is the one just past the last used cell. It is then
      // replaced by the first text cell found, so later searches stop on returning to it.
      this.originRow = this.lastRow;
      this.originColumn = this.lastColumn + 1;
      final int startRow = this.sheet.getActiveRow();
      final int startColumn = this.sheet.getActiveColumn();
      final int[] position = this.findTextCell(this.sheet, startRow, startColumn);
      this.originRow = (this.row = position[0]);
      this.originColumn = (this.column = position[1]);
   }

   /**
    * Returns {-1, -1} and sets finished when the sheet is empty or no further text cell exists.
    * Passing the end of the used area wraps to the top and asks whether to go on; a non-zero
    * answer ends the walk and sets both limit flags.
    */
   private int[] findTextCell(final SheetModel sheetModel, final int startRow, final int startColumn) {
      final int[] notFound = { -1, -1 };
      int[] array;
      if (this.lastRow > -1 || this.lastColumn > -1) {
         if (startRow > this.lastRow || startRow == this.lastRow && startColumn > this.lastColumn) {
            // past the last used cell: continue from the top of the sheet
            array = this.findTextCell(sheetModel, -1, -1);
            if (!this.finished && !this.view.isQuietMode()) {
               if (MessageBox.show("q50439") != 0) {
                  this.limitWarned = true;
                  this.finished = true;
                  this.limitReached = true;
               } else {
                  final int[] active = sheetModel.getActiveCell();
                  // On continuing, the selection is reset to the active cell.
                  this.view.select(new CellRange(active[0], active[1], active[0], active[1]));
               }
            }
         } else {
            array = this.searchRange(sheetModel, startRow, startColumn, this.lastRow);
            if (array[0] == -1 || array[1] == -1) {
               array = this.searchRange(sheetModel, 0, 0, startRow);
               if (!this.finished && MessageBox.show("q50439") != 0) {
                  this.limitWarned = true;
                  this.finished = true;
                  this.limitReached = true;
               }
            }
         }
      } else {
         this.finished = true;
         return notFound;
      }
      if (array[0] == -1 || array[1] == -1) {
         this.finished = true;
      }
      return array;
   }

   /**
    * Searches from (fromRow, column) through the end of toRow. Only the first row starts at the
    * given column; later rows start at their first used column.
    */
   private int[] searchRange(final SheetModel sheetModel, final int fromRow, int column, final int toRow) {
      final int[] array = { -1, -1 };
      Object o = null;
      int found = 0;
      for (int rowIndex = fromRow; rowIndex <= toRow; ++rowIndex) {
         final int firstColumn = sheetModel.getColumnStart(rowIndex) - 1;
         final int endColumn = sheetModel.getColumnEnd(rowIndex) - 1;
         if (column < firstColumn) {
            column = firstColumn - 1;
         }
         for (int columnIndex = column; columnIndex <= endColumn; ++columnIndex) {
            // wrapped around to the starting cell
            if (rowIndex == this.originRow && columnIndex == this.originColumn) {
               this.finished = true;
               return array;
            }
            o = sheetModel.getCellValue(rowIndex, columnIndex);
            if (o instanceof String || o instanceof FormulaCell || o instanceof CellWrapper) {
               String s = "";
               if (o instanceof String) {
                  s = (String)o;
               } else if (o instanceof FormulaCell) {
                  s = ValueUtil.toText((FormulaCell)o);
               } else if (o instanceof CellWrapper) {
                  s = ((CellWrapper)o).toString();
               }
               // Whitespace-only text does not count as a hit.
               if (s.trim().length() >= 1) {
                  array[0] = rowIndex;
                  array[1] = columnIndex;
                  found = 1;
                  break;
               }
            }
         }
         if (found != 0) {
            return array;
         }
         column = -1;
      }
      return array;
   }

   /**
    * Returns null when the current cell holds no text value.
    */
   public String getText() {
      Object value = this.sheet.getCellValue(this.row, this.column);
      String text = null;
      if (value instanceof String) {
         text = (String)value;
      } else if (value instanceof FormulaCell) {
         text = ValueUtil.toText((FormulaCell)value);
      } else if (value instanceof CellWrapper) {
         text = ((CellWrapper)value).toString();
      }
      return text;
   }

   /**
    * Always returns true. Callers learn the end from isFinished, after which the position is -1,
    * -1.
    */
   public boolean moveNext() {
      final int[] position = this.findTextCell(this.sheet, this.row, this.column + 1);
      this.row = position[0];
      this.column = position[1];
      return true;
   }

   public boolean isFinished() {
      return this.finished;
   }

   public void setFinished(final boolean finished) {
      this.finished = finished;
   }

   public int getRow() {
      return this.row;
   }

   public int getColumn() {
      return this.column;
   }

   public boolean isAtEnd() {
      return this.atEnd;
   }
}
