/*
 * Decides whether the current selection can be auto-formatted as a table and, if so, opens the
 * AutoFormDialog for it. The selection must be exactly one range, and a single cell is grown to
 * its data region. The range is then rejected, with a message, for more than 32 columns, merges
 * below the first row, a single row, door or object overlaps, or empty content. checkTarget may
 * move the range up one row to take in a header, and countUsedRows trims trailing empty rows
 * before the dialog opens. cellKind and findLabelRow classify cell values so a header row can be
 * told from the data below it.
 */
package app.overlay;

import app.autoform.AutoFormDialog;
import app.sheet.formula.CellStyleEntry;
import app.input.SheetView;
import app.shape.SheetTableView;
import app.sheet.edit.DoorManager;
import app.sheet.pivot.layout.SheetHitUtil;
import app.style.CellStyle;
import core.engine.TextUtil;
import app.util.cell.CellWrapper;
import app.calc.cell.FormulaCell;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.DataTable;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Vector;

public class PasteValidator {
   public PasteValidator(Frame frame, SheetView view, SheetTableView tableView) {
      // All the work, including any message or dialog, happens during construction.
      this.checkAndShowDialog(frame, view, tableView);
   }

   private void checkAndShowDialog(Frame frame, SheetView view, SheetTableView tableView) {
      Workbook workbook = view.getWorkbook();
      Vector ranges = workbook.getSelection();
      // A null or empty selection shows the same message as a single-row range.
      if (ranges != null && ranges.size() != 0) {
         if (ranges.size() > 1) {
            MessageBox.show("w10011");
         } else {
            // The range is cloned because checkTarget may change its start row.
            CellRange range = (CellRange)((CellRange)ranges.get(0)).clone();
            int row = range.getStartRow();
            int column = range.getStartColumn();
            int rowCount = range.getRowCount();
            int columnCount = range.getColumnCount();
            SheetModel activeSheet = workbook.getActiveSheet();
            // A single cell, or a range whose row and column counts are both -1, stands for the
            // data region around it. For example, a click inside a block of filled cells is
            // widened to that whole block.
            if (rowCount == 1 && columnCount == 1 || rowCount == -1 && columnCount == -1) {
               range = CellArrayUtil.findDataRegion(activeSheet, row, column);
               row = range.getStartRow();
               column = range.getStartColumn();
               rowCount = range.getRowCount();
               columnCount = range.getColumnCount();
            }

            if (columnCount > 32) {
               MessageBox.show("w10504");
            } else {
               SheetModel sheet = workbook.getActiveSheet();
               // The first row is left out, so a merged header is allowed. For a range of rows 2
               // to 5, only rows 3 to 5 are checked for merges.
               if (sheet.getMergedRegion(row + 1, column, row + rowCount - 1, column + columnCount - 1) != null) {
                  MessageBox.show("w10412");
               } else if (rowCount <= 1) {
                  MessageBox.show("w10390");
               } else if (DoorLayoutUtil.hasDoorOverlapInRange(workbook.getActiveSheet(), row, column, row + rowCount - 1, column + columnCount - 1)) {
                  MessageBox.show("w10505");
               } else if (this.checkMerged(workbook, workbook.getActiveSheetIndex(), row, column, rowCount, columnCount)) {
                  // checkMerged has already shown its message
               } else if (SheetHitUtil.overlapsSheetObjects(view.getWorkbook(), row, column, row + rowCount - 1, column + columnCount - 1)) {
                  MessageBox.show("w10941");
               } else if (this.checkTarget(sheet, range)) {
                  // The start row is read back from the range rather than taken from row, since
                  // checkTarget may have moved it up by one.
                  int startRow = range.getStartRow();
                  int usedRows = this.countUsedRows(sheet, startRow, range.getRowCount(), column, columnCount);
                  // A table view, when given, replaces the computed position and size with its own
                  // range.
                  if (tableView != null) {
                     CellRange tableRange = tableView.getRange();
                     startRow = tableRange.getStartRow();
                     column = tableRange.getStartColumn();
                     usedRows = tableRange.getRowCount();
                     columnCount = tableRange.getColumnCount();
                  }

                  AutoFormDialog dialog = new AutoFormDialog(frame, view, sheet, startRow, column, usedRows, columnCount, tableView);
                  dialog.show();
               }

            }
         }
      } else {
         MessageBox.show("w10390");
      }
   }

   // Number of rows from startRow up to the last row that has a value in the given columns, at least 1
   private int countUsedRows(SheetModel sheet, int startRow, int rowCount, int startColumn, int columnCount) {
      // Walks up from the last row of the range, scanning each row's columns right to left, and
      // stops at the first row holding any value. For example, with startRow 10 and rowCount 5,
      // rows 14 down to 10 are tried. If row 12 is the lowest row with a value, the result is 3.
      int row = startRow + rowCount;
      rows:
      while (true) {
         // The post-decrement compares first and then steps to the row to test, so rows startRow +
         // rowCount - 1 down to startRow are tried.
         if (row-- <= startRow) {
            return 1;
         }

         int column = startColumn + columnCount;

         do {
            if (column-- <= startColumn) {
               // A row with no value in any column moves the scan to the row above.
               continue rows;
            }
         } while(sheet.getCellValue(row, column) == null);

         return row - startRow + 1;
      }
   }

   /**
    * Decides whether the range holds table data, asking the user when the first row does not look
    * like a header. It returns true to go on and false to stop. It may move the range's start row
    * up by one, and the caller reads that back.
    */
   private boolean checkTarget(SheetModel sheet, CellRange range) {
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startColumn = range.getStartColumn();
      int endColumn = range.getEndColumn();
      if (startRow == endRow) {
         // A single empty cell passes. Any other one-row range is rejected, with one message when
         // all its cells are empty and another when some hold values.
         if (startColumn == endColumn && sheet.getCellValue(startRow, startColumn) == null) {
            return true;
         } else {
            int empty = 1;

            for(int column = startColumn; column <= endColumn; ++column) {
               if (sheet.getCellValue(startRow, column) != null) {
                  empty = 0;
                  break;
               }
            }

            if (empty != 0) {
               MessageBox.show("w10377");
            } else {
               MessageBox.show("w10314");
            }

            return false;
         }
      } else if (isRangeEmpty(sheet, startRow, endRow, startColumn, endColumn)) {
         MessageBox.show("w10377");
         return false;
      } else if (this.hasBlank(sheet, startRow, startColumn, endColumn) || !this.columnsDiffer(sheet, startRow, startColumn, endColumn)) {
         int answer;
         // When the row above looks like a header, the user is asked to take it in. Answer 0 moves
         // the start row up by one, 2 stops, and any other answer goes on with the range
         // unchanged.
         if (startRow > 0 && !this.hasBlank(sheet, startRow - 1, startColumn, endColumn) && this.columnsDiffer(sheet, startRow - 1, startColumn, endColumn)) {
            answer = MessageBox.show("c61049");
            if (answer == 0) {
               --startRow;
               range.setStartRow(startRow);
            } else if (2 == answer) {
               return false;
            }
         } else {
            // Otherwise the user is asked about the range as it stands. Only answer 2 stops; 0 or
            // any other answer goes on.
            answer = MessageBox.show("w20311");
            if (answer == 0) {
               return true;
            }

            if (answer == 2) {
               return false;
            }
         }

         return true;
      } else {
         return true;
      }
   }

   private static boolean isRangeEmpty(SheetModel sheet, int startRow, int endRow, int startColumn, int endColumn) {
      for(int row = startRow; row <= endRow; ++row) {
         for(int column = startColumn; column <= endColumn; ++column) {
            if (sheet.getCellValue(row, column) != null) {
               return false;
            }
         }
      }

      return true;
   }

   // True when the row and the row below it hold values of a different kind in some column
   private boolean columnsDiffer(SheetModel sheet, int row, int startColumn, int endColumn) {
      // The first column goes through cellsDiffer, while the others compare cellKind directly;
      // both tests give the same result.
      if (this.cellsDiffer(sheet.getOwner().getContext(), sheet.getCellValue(row, startColumn), sheet.getCellStyle(row, startColumn), sheet.getCellValue(row + 1, startColumn), sheet.getCellStyle(row + 1, startColumn))) {
         return true;
      } else {
         for(int column = startColumn + 1; column <= endColumn; ++column) {
            if (cellKind(sheet.getOwner().getContext(), sheet.getCellValue(row, column), sheet.getCellStyle(row, column)) != cellKind(sheet.getOwner().getContext(), sheet.getCellValue(row + 1, column), sheet.getCellStyle(row + 1, column))) {
               return true;
            }
         }

         return false;
      }
   }

   private boolean cellsDiffer(AppContext context, Object firstValue, CellStyle firstStyle, Object secondValue, CellStyle secondStyle) {
      return cellKind(context, firstValue, firstStyle) != cellKind(context, secondValue, secondStyle) ? true : false;
   }

   // 0 empty or other, 1 boolean, 2 text, 3 to 5 number by format type, 100 + row for text found in the label table
   public static int cellKind(AppContext context, Object value, CellStyle style) {
      if (value == null) {
         return 0;
      } else if (value instanceof Boolean) {
         return 1;
      } else if (value instanceof FormulaCell) {
         // A formula cell is classified by its formula text, so a formula that spells a label
         // counts like that label.
         int labelRow = findLabelRow(context, TextUtil.formulaToText((FormulaCell)value));
         return labelRow == -1 ? 2 : 100 + labelRow;
      } else if (value instanceof String) {
         int labelRow = findLabelRow(context, (String)value);
         return labelRow == -1 ? 2 : 100 + labelRow;
      } else if (!(value instanceof Double) && !(value instanceof Long)) {
         if (value instanceof Formula) {
            // Formula and CellWrapper values are unwrapped and classified by the value they hold,
            // using the same style.
            return cellKind(context, ((Formula)value).getValue(), style);
         } else if (value instanceof CellWrapper) {
            return cellKind(context, ((CellWrapper)value).getValue(), style);
         } else {
            return 0;
         }
      } else {
         // A number whose style has no format set counts as format type 0 and gives 3. A Double
         // whose style has formatType 4 gives 4, and one with formatType 9 gives 3.
         int formatType = 0;
         if (style != null && style.formatSet) {
            formatType = style.formatType;
         }

         return formatType == 4 ? 4 : (formatType == 5 ? 5 : 3);
      }
   }

   /**
    * Looks the text up in the document model's table 0 and returns the row of the first matching
    * entry, or -1.
    */
   private static int findLabelRow(AppContext context, String text) {
      if (text != null && text.length() != 0) {
         DataTable table = context.getDocumentModel().getTable(0);
         // Cells (1, 2) and (1, 3) hold the first and last rows to search, as Integer values. If
         // either is null, the text counts as not found.
         Object first = table.getValue(1, 2);
         if (first == null) {
            return -1;
         } else {
            int firstRow = (Integer)first;
            Object last = table.getValue(1, 3);
            if (last == null) {
               return -1;
            } else {
               int lastRow = (Integer)last;
               int row = firstRow;

               while(row <= lastRow) {
                  int column = 0;

                  // Each row is read from column 0 rightwards until an empty entry ends it. String
                  // entries are compared with TextUtil.matches.
                  while(true) {
                     Object entry = table.getValue(row, column);
                     if (entry instanceof String && TextUtil.matches(text, (String)entry)) {
                        return row;
                     }

                     if (entry == null) {
                        ++row;
                        break;
                     }

                     ++column;
                  }
               }

               return -1;
            }
         }
      } else {
         return -1;
      }
   }

   private boolean hasBlank(SheetModel sheet, int row, int startColumn, int endColumn) {
      // The first column is skipped, so a blank there does not count. A cell is blank when it is
      // null or an empty string.
      for(int column = startColumn + 1; column <= endColumn; ++column) {
         if (isBlank(sheet.getCellValue(row, column))) {
            return true;
         }
      }

      return false;
   }

   private static boolean isBlank(Object value) {
      return value == null || "".equals(value);
   }

   // Shows a message and returns true when a door on the sheet cuts into the range
   private boolean checkMerged(Workbook workbook, int sheetIndex, int row, int column, int rowCount, int columnCount) {
      // With no door rectangles on the sheet, there is no conflict.
      CellStyleEntry[] entries = DoorManager.getDoorRects(workbook.getOwner().getContext(), workbook.getDoorModel(), sheetIndex);
      int count = 0;
      int anyOverlap = 0;
      if (entries != null) {
         count = entries.length;
      }

      if (count == 0) {
         return false;
      } else {
         // First pass: an entry is clear when it lies fully inside the range on a single row, or
         // lies wholly left of, above, right of or below it. With rows 5 to 9 and columns 2 to 4,
         // an entry on row 6, column 3 is inside and clear. An entry ending at row 1 is above and
         // clear.
         for(int index = 0; index < count; ++index) {
            int overlap = 1;
            if (entries[index].getStartRow() >= row && entries[index].getEndRow() < row + rowCount && entries[index].getEndColumn() < column + columnCount && entries[index].getStartColumn() >= column && entries[index].getStartRow() == entries[index].getEndRow()) {
               overlap = 0;
            } else {
               if (entries[index].getEndColumn() < column) {
                  overlap = 0;
               }

               if (entries[index].getEndRow() < row) {
                  overlap = 0;
               }

               if (entries[index].getStartColumn() >= column + columnCount) {
                  overlap = 0;
               }

               if (entries[index].getStartRow() >= row + rowCount) {
                  overlap = 0;
               }
            }

            // anyOverlap becomes 1 as soon as any entry is not clear, and it stays 1.
            anyOverlap = anyOverlap == 0 && overlap == 0 ? 0 : 1;
         }

         if (anyOverlap != 0) {
            // Second pass: the first entry whose start or end row and start or end column fall
            // within the range, or which spans more than one row, decides the outcome.
            // DoorManager.checkSheet at that entry's start cell chooses which message is shown.
            for(int index = 0; index < count; ++index) {
               if ((entries[index].getStartRow() >= row && entries[index].getStartRow() < row + rowCount || entries[index].getEndRow() >= row && entries[index].getEndRow() < row + rowCount) && (entries[index].getStartColumn() >= column && entries[index].getStartColumn() < column + columnCount || entries[index].getEndColumn() >= column && entries[index].getEndColumn() < column + columnCount) || entries[index].getStartRow() != entries[index].getEndRow()) {
                  if (DoorManager.checkSheet(workbook, entries[index].getStartRow(), entries[index].getStartColumn()) == 0) {
                     MessageBox.show("w10013");
                  } else {
                     MessageBox.show("w10203");
                  }

                  return true;
               }
            }
         }

         return false;
      }
   }
}
