/*
 * Inserts SUBTOTAL summary rows into a block of sheet data, starting a new group wherever the text
 * in one chosen column changes, and can copy the finished summary to another range. showDialog
 * runs prepareRange, which settles the block, detects the header row and builds column labels and
 * options, and then opens SubtotalDialog; applyOptions later drives insertSubtotals.
 * insertSubtotals may first delete the rows FormulaRefUtil.findArrayRows reports, then picks a
 * label column, has computeTopRows or computeBottomRows choose insertion points, and inserts rows
 * through insertRowsAt before writing labels, formulas, outline, page breaks and the optional
 * copy. The compute methods fill the labels and sourceRows fields as a side effect, and
 * insertRowsAt shifts sourceRows to post-insertion row numbers, so these calls must keep that
 * order. recalculate deletes the reported rows again for a given range.
 */
package app.subtotal;

import app.calc.cell.FormulaCell;
import app.formula.FormulaRefUtil;
import app.sheet.formula.FormulaEvaluator;
import app.formula2.ReferenceInput;
import app.clip.paste.PasteHandler;
import app.overlay.OverlayHelper;
import app.ss.util.format.CellLookup;
import app.format.CellFormatter;
import app.util.locale.ListSeparator;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.style.CellStyle;
import app.cell.IndexedRange;
import app.cell.ChartValue;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.Formula;
import app.model.sheet.StyleTable;
import app.model.sheet.ChartCellContent;
import app.layout.ChartHolder;
import app.command.BorderCommand;
import app.ui.pagenav.OutlineHelper;
import app.ui.pagenav.PageStateModel;
import app.input.SheetView;
import app.formula.FormulaCalculator;
import app.sheet.recalc.RecalcEngine;
import emo.doors.CellRange;
import emo.doors.CellAttribute;
import emo.doors.FontConstants;
import emo.doors.address.CellAddress;
import emo.doors.value.CellValue;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.EditorContextAccess;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Vector;

public class SubtotalInserter {
   /**
    * These five static option fields outlive any instance: insertSubtotals stores the chosen
    * options in them and buildLabels seeds the next SubtotalOptions from them, so a new dialog
    * starts with the last choices. headerRow mirrors isReplaceCurrent and reverseOrder mirrors
    * isPageBreak.
    */
   private static boolean headerRow = true;
   private static boolean summaryBelow = true;
   private static boolean reverseOrder = false;
   private static int groupColumn = 0;
   private static int function = 0;
   /**
    * One entry per column of the selection, read as an offset from its start column; an entry of
    * -1 means that column gets no formula. Stays null until the first run stores options.
    */
   private static int[] selectedColumns;
   private SubtotalOptions options;
   private Workbook sheet;
   private SheetModel grid;
   public CellRange selection;
   private OverlayHelper rowHelper;
   /**
    * Column count minus one, i.e. the highest valid group column offset; buildLabels clamps a
    * remembered group column to it when the new selection is narrower.
    */
   private int rangeLength;
   /**
    * labels and sourceRows run parallel to the row array computeTopRows or computeBottomRows
    * returns: the label written into each inserted row and the boundary row of the group it
    * summarizes.
    */
   private String[] labels;
   /**
    * True once a grand-total row was added as the last entry of the computed rows; insertRowsAt
    * clears it again when the sheet row limit cuts the insertion short.
    */
   private boolean hasTotal;
   private int[] sourceRows;
   protected CellRange originalRange;
   /**
    * Set by computeTopRows when the last usable data row is not endRow, because trailing rows of
    * the range are listed in the skipped rows.
    */
   private boolean partialBefore;
   /**
    * Set by computeTopRows when the last group-column cell it read was empty; it decides where the
    * grand-total formula is anchored.
    */
   private boolean lastEmpty;
   private boolean isLocalized;
   private CellStyle defaultStyle;
   /**
    * True after prepareInsertRow inserted a whole column for the labels, which moved the selection
    * one column right.
    */
   private boolean rowsShifted;
   private CellRange resultRange;
   private SheetModel resultGrid;
   /**
    * Set by isRowRangeEmpty whenever it returns true and never reset; when set, insertSubtotals
    * fires a change event in place of applying the outline.
    */
   private boolean blankFound;
   /**
    * Cleared by prepareRange when any cell of the selection's original last row holds a value or
    * lacks keepInRange cell info.
    */
   private boolean canCollapse = true;

   /**
    * The dialog opens only when prepareRange accepted the selection; it gets this instance along
    * with the frame and workbook.
    */
   public void showDialog(Frame frame, Workbook sheet) {
      this.sheet = sheet;
      if (this.prepareRange(sheet)) {
         new SubtotalDialog(frame, sheet, this);
      }

   }

   /**
    * Returns false, after showing a message, for more than one selected range, a block of a single
    * row, or a cancel answer; on success it leaves selection, rowHelper, isLocalized, rangeLength
    * and options ready for the dialog.
    */
   boolean prepareRange(Workbook book) {
      this.grid = book.getActiveSheet();
      Vector ranges = book.getSelectedRanges();
      if (ranges.size() > 1) {
         MessageBox.show("w10196");
         return false;
      } else {
         // Works on a clone so the element of the workbook's selection vector is not edited, and
         // keeps a second clone to tell later whether the block changed.
         CellRange range = (CellRange)((CellRange)ranges.get(0)).clone();
         this.originalRange = (CellRange)range.clone();
         int startRow = range.getStartRow();
         int endRow = range.getEndRow();
         int startCol = range.getStartColumn();
         int endCol = range.getEndColumn();
         // A multi-cell selection whose corners both lie in one merged area is treated as a single
         // cell too.
         boolean singleCell = startRow == endRow && startCol == endCol;
         if (!singleCell) {
            boolean bothMerged = false;
            if (this.grid.isMergedCell(startRow, startCol) && this.grid.isMergedCell(endRow, endCol)) {
               bothMerged = true;
            }

            if (bothMerged) {
               Vector merged = this.grid.getMergedRanges();
               int mergedCount = 0;
               if (merged != null) {
                  mergedCount = merged.size();
               }

               for(int index = 0; index < mergedCount; ++index) {
                  CellRange area = (CellRange)merged.get(index);
                  if (area.contains(startRow, startCol) && area.contains(endRow, endCol)) {
                     singleCell = true;
                     break;
                  }
               }
            }
         }

         // A single cell expands to the data region around it; a larger selection shrinks to its
         // occupied bounds, which become one row at its top when nothing is filled.
         if (singleCell) {
            range = CellArrayUtil.findDataRegion(this.grid, endRow, endCol);
         } else {
            this.adjustRange(this.grid, range);
         }

         if (range.getRowCount() == 1) {
            MessageBox.show("w10204");
            return false;
         } else {
            // When the top row does not look like a header over the next row, the user is asked:
            // answer 0 moves the block up one row to include the row above, answer 2 cancels, any
            // other answer keeps the block.
            if (!this.hasDataHere(this.grid, range)) {
               if (this.hasDataAbove(this.grid, range)) {
                  int answer = MessageBox.show("c60229");
                  if (answer == 0) {
                     range.setStartRow(range.getStartRow() - 1);
                  } else if (answer == 2) {
                     return false;
                  }
               } else if (MessageBox.show("w20228") == 2) {
                  return false;
               }
            }

            // The first row counts as a header only if some cell holds plain content
            boolean hasHeader = false;
            for(int col = range.getStartColumn(); col <= range.getEndColumn(); ++col) {
               Object value = this.grid.getCellValue(range.getStartRow(), col);
               // A null cell resets the flag but scanning continues, so one plain-content cell
               // anywhere in the row is enough.
               if (value == null) {
                  hasHeader = false;
               } else {
                  if (value instanceof Formula) {
                     value = ((Formula)value).getValue();
                  }

                  if (!(value instanceof ChartValue) && !(value instanceof IndexedRange) && !(value instanceof ObjectValue) && !(value instanceof ChartHolder)) {
                     hasHeader = true;
                     break;
                  }

                  hasHeader = false;
               }
            }

            // Without a header the block starts one row lower; the code after this treats
            // range.getStartRow() as the header row and its data as starting at startRow + 1.
            if (!hasHeader) {
               range.setStartRow(range.getStartRow() + 1);
            }

            // Walks the original last row from endCol down to startCol; canCollapse survives only
            // if every cell there is empty yet has cell info with keepInRange set, and then the
            // block's end row is put back to the original endRow.
            int col = endCol + 1;
            while(--col >= startCol) {
               if (this.grid.getCellValue(endRow, col) != null || this.grid.getCellInfo(endRow, col) == null || !this.grid.getCellInfo(endRow, col).keepInRange) {
                  this.canCollapse = false;
                  break;
               }
            }

            if (this.canCollapse) {
               range.setEndRow(endRow);
            }

            this.selection = range;
            // The view's selection is replaced only when the settled block differs from what the
            // user selected.
            if (!this.originalRange.isSame(this.selection)) {
               ranges.clear();
               ranges.add(this.selection);
               book.getOwner().getAppContext().getActiveView().setSelection(ranges);
            }

            this.rowHelper = OverlayHelper.getInstance(book);
            this.isLocalized = book.getOwner().getAppContext().getSettings().isLocalized(book.getOwner());
            this.rangeLength = this.selection.getEndColumn() - this.selection.getStartColumn();
            this.buildLabels();
            return true;
         }
      }
   }

   /**
    * Builds one label per column from the header row: its display text, or a column label when the
    * cell is empty or holds a chart, indexed range, object or holder value, even as a formula
    * result. It then numbers duplicates and stores the labels and remembered options in a new
    * SubtotalOptions.
    */
   private void buildLabels() {
      int row = this.selection.getStartRow();
      int startCol = this.selection.getStartColumn();
      int count = this.selection.getColumnCount();
      String[] names = new String[count];

      for(int index = 0; index < count; ++index) {
         Object value = this.grid.getCellValue(row, startCol + index);
         if (value instanceof Formula) {
            value = ((Formula)value).getValue();
         }

         if (value instanceof ChartValue || value instanceof IndexedRange || value instanceof ChartHolder || value instanceof ObjectValue) {
            names[index] = this.columnLabel(startCol + index);
            continue;
         }

         String text = ValueUtil.getCellText(this.grid, row, startCol + index);
         if (text.length() > 0) {
            names[index] = text;
         } else {
            names[index] = this.columnLabel(startCol + index);
         }
      }

      // Number repeated names: (1) name, (2) name, ...
      int[] counters = new int[count];
      // Each name looks back for its nearest earlier match, ignoring case. Example: names A, B, a,
      // A give counters 1, 0, 2, 3, so the labels become "(1) A", "B", "(2) a", "(3) A".
      for(int index = 0; index < count; ++index) {
         counters[index] = 0;
         int earlier = index - 1;
         while(earlier >= 0) {
            if (!names[index].equalsIgnoreCase(names[earlier])) {
               --earlier;
               continue;
            }

            if (counters[earlier] == 0) {
               counters[earlier] = 1;
               counters[index] = 2;
            } else {
               counters[index] = counters[earlier] + 1;
            }
            break;
         }
      }

      for(int index = 0; index < count; ++index) {
         if (counters[index] != 0) {
            names[index] = "(" + counters[index] + ") " + names[index];
         }
      }

      this.options = new SubtotalOptions();
      this.options.setGroupColumn(groupColumn);
      if (this.rangeLength <= this.options.getGroupColumn()) {
         this.options.setGroupColumn(this.rangeLength);
      }

      this.options.setColumnNames(names);
      this.options.setFunction(function);
      this.options.setSelectedColumns(selectedColumns);
      this.options.setReplaceCurrent(headerRow);
      this.options.setPageBreak(reverseOrder);
      this.options.setSummaryBelow(summaryBelow);
      this.options.setColumnCount(count);
   }

   /**
    * Creates empty options when called before buildLabels, so callers never receive null.
    */
   SubtotalOptions getOptions() {
      if (this.options == null) {
         this.options = new SubtotalOptions();
      }

      return this.options;
   }

   /**
    * Shrinks range in place to the bounding box of non-null cells, scanning only inside the
    * sheet's row and column counts. Rows with no cells at all (getCellCount of 0) are skipped when
    * looking for the top and bottom. If nothing is found the range collapses to its start row,
    * which prepareRange then rejects as a one-row block.
    */
   public void adjustRange(SheetModel sheet, CellRange range) {
      int startRow = range.getStartRow();
      int startCol = range.getStartColumn();
      int lastRow = Math.min(range.getEndRow(), sheet.getRowCount() - 1);
      int lastCol = Math.min(range.getEndColumn(), sheet.getColumnCount() - 1);
      boolean found = false;

      findTop:
      for(int row = startRow; row <= lastRow; ++row) {
         if (sheet.getCellCount(row) > 0) {
            for(int col = startCol; col <= lastCol; ++col) {
               if (sheet.getCellValue(row, col) != null) {
                  range.setStartRow(row);
                  found = true;
                  break findTop;
               }
            }
         }
      }

      if (!found) {
         range.setEndRow(startRow);
         return;
      }

      findLeft:
      for(int col = startCol; col <= lastCol; ++col) {
         for(int row = startRow; row <= lastRow; ++row) {
            if (sheet.getCellValue(row, col) != null) {
               range.setStartColumn(col);
               break findLeft;
            }
         }
      }

      findBottom:
      for(int row = lastRow; row >= startRow; --row) {
         if (sheet.getCellCount(row) > 0) {
            for(int col = lastCol; col >= startCol; --col) {
               if (sheet.getCellValue(row, col) != null) {
                  range.setEndRow(row);
                  break findBottom;
               }
            }
         }
      }

      // The right edge is the last column holding any value; the method returns as soon as it is
      // found.
      for(int col = lastCol; col >= startCol; --col) {
         for(int row = lastRow; row >= startRow; --row) {
            if (sheet.getCellValue(row, col) != null) {
               range.setEndColumn(col);
               return;
            }
         }
      }

   }

   /**
    * Row 0 has nothing above it, so the answer is false there.
    */
   private boolean hasDataAbove(SheetModel sheet, CellRange range) {
      int startRow = range.getStartRow();
      if (startRow == 0) {
         return false;
      } else {
         return this.hasDataBoundary(sheet, startRow - 1, range.getStartColumn(), range.getEndColumn());
      }
   }

   private boolean hasDataHere(SheetModel sheet, CellRange range) {
      return this.hasDataBoundary(sheet, range.getStartRow(), range.getStartColumn(), range.getEndColumn());
   }

   /**
    * Reports whether row looks like a header for the row below it. Every column strictly between
    * firstCol and lastCol must be non-null in row, otherwise the result is false; with only two
    * columns this first check passes trivially. The result is true only when some column has a
    * value in row and a non-empty value below whose Java class or cell type differs, e.g. a String
    * above a Double.
    */
   private boolean hasDataBoundary(SheetModel sheet, int row, int firstCol, int lastCol) {
      int current = row;

      for(int col = firstCol + 1; col < lastCol; ++col) {
         if (sheet.getCellValue(current, col) == null) {
            return false;
         }
      }

      boolean differs = false;
      int next = row + 1;

      for(int col = firstCol; col <= lastCol; ++col) {
         Object value = sheet.getCellValue(current, col);
         Object below = sheet.getCellValue(next, col);
         if (value != null && below != null && !"".equals(below)) {
            if (!value.getClass().equals(below.getClass())) {
               differs = true;
               break;
            }

            if (sheet.getCell(current, col).getType() != sheet.getCell(next, col).getType()) {
               differs = true;
               break;
            }
         }
      }

      return differs;
   }

   /**
    * Relies on sheet, grid and selection from prepareRange, so showDialog must have run first.
    */
   void applyOptions(SubtotalOptions options) {
      insertSubtotals(options, sheet, grid, selection);
   }

   /**
    * Applies options to range in one batch, with auto refresh and recording turned off and both
    * restored in the finally block. The early returns inside try still run that block but skip the
    * BorderCommand.commit after it, as does any exception.
    */
   public void insertSubtotals(SubtotalOptions options, Workbook sheet, SheetModel grid, CellRange range) {
      boolean autoRefresh = sheet.getOwner().getAppContext().isAutoRefresh();
      this.sheet = sheet;
      this.grid = grid;
      this.selection = range;
      if (autoRefresh) {
         sheet.getOwner().getAppContext().setAutoRefresh(false);
      }
      if (rowHelper == null) {
         rowHelper = OverlayHelper.getInstance(sheet);
      }

      // Read before any change, so these row numbers refer to the sheet as it is now.
      int[] existingRows = FormulaRefUtil.findArrayRows(grid, range);
      this.options = options;
      boolean lock = sheet.isRecording();
      sheet.setRecording(false);

      try {
         selectedColumns = options.getSelectedColumns();
         groupColumn = options.getGroupColumn();
         function = options.getFunction();
         reverseOrder = options.isPageBreak();
         summaryBelow = options.isSummaryBelow();
         headerRow = options.isReplaceCurrent();
         // Called here and again in the finally block, so the undo manager is updated on both
         // sides of the edit.
         EmbedSSUtil.getActiveUndoManager(sheet.getOwner().getAppContext()).update(sheet.getBookIndex(), grid.getIndex());
         headerRow = options.isReplaceCurrent();
         int existingCount = existingRows.length;
         // In replace mode the reported rows are deleted first and the block's end row drops by
         // their count; a failed deletion ends the run.
         if (headerRow && existingCount > 0) {
            rowHelper.updateBreaks((int[])null, existingRows);
            if (!insertAndRecalc(grid, existingRows)) {
               return;
            }

            range.setEndRow(range.getEndRow() - existingCount);
         }

         int[] columns = options.getSelectedColumns();
         int group = options.getGroupColumn();
         rowsShifted = false;
         // The label column is the group column, an earlier column without a formula, or a newly
         // inserted column; -1 means the column insertion was refused.
         int labelColumn = prepareInsertRow(grid, range, columns, group);
         if (labelColumn == -1) {
            return;
         }

         int startCol = range.getStartColumn();
         summaryBelow = options.isSummaryBelow();
         int[] breakRows;
         // Rows that findArrayRows reported and that were kept are skipped while grouping;
         // otherwise every row of the block is read.
         if (!headerRow && existingCount > 0) {
            breakRows = computeTopRows(grid, startCol + group, range, existingRows, summaryBelow);
         } else {
            breakRows = computeBottomRows(grid, startCol + group, range, summaryBelow);
         }

         int breakCount = breakRows.length;
         if (breakCount == 0) {
            return;
         }

         // The compute method returns insertion points in pre-insertion coordinates; insertRowsAt
         // returns where each summary row actually ended up.
         int[] subtotalRows = insertRowsAt(grid, breakRows, breakCount, summaryBelow);
         int rowCount = subtotalRows.length;

         for(int index = 0; index < rowCount; ++index) {
            grid.clearRowFormat(subtotalRows[index], 0, 1, FontConstants.maxColumn);
         }

         String suffix = " ".concat(this.getFunctionTitle());
         StyleTable styles = sheet.getStyleTable();
         boolean recalc = EmbedSSUtil.getState() == 1;

         // Labels with a newline (char 10) get wrap text. Without an existing style wrapTextSet
         // follows the same test; with one, its settings are copied and a fontStyle of 0 becomes 1
         // and 2 becomes 3, other values stay.
         for(int index = 0; index < rowCount; ++index) {
            CellStyle labelStyle = new CellStyle(sheet.getOwner());
            labelStyle.fontStyleSet = true;
            labelStyle.fontStyle = 1;
            labelStyle.wrapText = labels[index].indexOf(10) != -1;
            CellStyle existing = grid.getCellStyle(subtotalRows[index], labelColumn);
            if (existing == null) {
               labelStyle.wrapTextSet = labels[index].indexOf(10) != -1;
            } else {
               labelStyle.copyFrom(existing);
               if (labelStyle.fontStyle == 0 || labelStyle.fontStyle == 2) {
                  labelStyle.fontStyle = (byte)(labelStyle.fontStyle + 1);
               }
            }
            // bold, as the style's bold flag that the view and the files read
            labelStyle.bold = true;
            // Labels spelled true or false in any case are stored upper-case.
            if ("false".equalsIgnoreCase(labels[index])) {
               labels[index] = "FALSE";
            } else if ("true".equalsIgnoreCase(labels[index])) {
               labels[index] = "TRUE";
            }

            // Each label is written with the function title appended, e.g. "East" plus the title
            // for function 0.
            grid.putCell(subtotalRows[index], labelColumn, ObjectCellPool.getCachedTypedCell(labels[index].concat(suffix), styles.addStyle(labelStyle)));
         }

         // The grand-total row is overwritten with the total label alone, without the function
         // suffix.
         if (hasTotal) {
            grid.setCellValue(subtotalRows[rowCount - 1], labelColumn, labels[rowCount - 1], 1);
         }

         int columnCount = range.getColumnCount();
         // resetFormat covers SUBTOTAL codes 2, 3, 6, 7, 8, 10 and 11 (the count, product,
         // deviation and variance functions), so those results show in General rather than the
         // number format already in the cell.
         int functionCode = mapFunctionCode(options.getFunction());
         boolean resetFormat = false;
         if (functionCode == 3 || functionCode == 6 || functionCode == 2 || functionCode == 7 || functionCode == 8 || functionCode == 10 || functionCode == 11) {
            resetFormat = true;
         }
         // Formula text is this prefix plus "start:end)" from rangeAbove or rangeBelow. Example:
         // function 0, R1C1 mode, a comma separator and a group in rows 5 to 9 summed at row 10
         // give "=SUBTOTAL(9,R[-5]C:R[-1]C)".
         String prefix = "=SUBTOTAL(" + functionCode + ListSeparator.get();

         // With summaries below, group index covers rows sourceRows[index] through the row just
         // above its summary row.
         if (summaryBelow) {
            int groupCount = hasTotal ? rowCount - 1 : rowCount;
            for(int index = 0; index < groupCount; ++index) {
               int firstRow = sourceRows[index];
               int row = subtotalRows[index];
               for(int offset = 0; offset < columnCount; ++offset) {
                  if (columns[offset] != -1) {
                     int col = startCol + offset;
                     grid.setCellValue(row, col, this.cellValueFormula(grid, row, col, prefix.concat(this.rangeAbove(firstRow, row, col)), recalc), 1);
                     if (resetFormat) {
                        this.resetNumberFormat(grid, row, col);
                     }
                  }
               }
            }

            // The grand total spans from the first data row; the formula is parsed with formulaRow
            // as its anchor and then stored in totalRow. By the usual SUBTOTAL rule, nested
            // SUBTOTAL results inside the span are not counted twice.
            if (hasTotal) {
               int firstRow = sourceRows[rowCount - 1];
               int formulaRow = subtotalRows[rowCount - 1] - 1;
               int totalRow = formulaRow + 1;
               // The anchor moves to the previous summary row when trailing rows were skipped and
               // the last group cell was not empty; it moves to the total row itself when a single
               // summary sits at the block's end or the last two inserted rows are more than one
               // apart.
               if (partialBefore && rowCount > 1 && !lastEmpty) {
                  formulaRow = subtotalRows[rowCount - 2];
               } else if (rowCount == 1 && subtotalRows[0] == range.getEndRow() || rowCount > 1 && subtotalRows[rowCount - 1] - subtotalRows[rowCount - 2] > 1) {
                  formulaRow = subtotalRows[rowCount - 1];
                  totalRow = formulaRow;
               }

               for(int offset = 0; offset < columnCount; ++offset) {
                  if (columns[offset] != -1) {
                     int col = startCol + offset;
                     grid.setCellValue(totalRow, col, this.cellValueFormula(grid, formulaRow, col, prefix.concat(this.rangeAbove(firstRow, formulaRow, col)), recalc), 1);
                     if (resetFormat) {
                        this.resetNumberFormat(grid, totalRow, col);
                     }
                  }
               }
            }
         } else {
            // With summaries above, each group except the last sums the rows from just under its
            // summary row to sourceRows[index] + 1.
            int groupCount = hasTotal ? rowCount - 1 : rowCount;
            for(int index = 0; index < groupCount - 1; ++index) {
               int lastRow = sourceRows[index];
               int row = subtotalRows[index];
               for(int offset = 0; offset < columnCount; ++offset) {
                  if (columns[offset] != -1) {
                     int col = startCol + offset;
                     grid.setCellValue(row, col, this.cellValueFormula(grid, row, col, prefix.concat(this.rangeBelow(row + 1, lastRow + 1, col)), recalc), 1);
                     if (resetFormat) {
                        this.resetNumberFormat(grid, row, col);
                     }
                  }
               }
            }

            // The last group's formula is anchored at the row before the first row below its
            // summary row that findArrayRows does not list, so listed rows directly below are left
            // out of the span.
            if (groupCount >= 1) {
               int index = groupCount - 1;
               int lastRow = sourceRows[index];
               int row = subtotalRows[index];
               int[] arrayRows = FormulaRefUtil.findArrayRows(grid, range);
               int formulaRow = findFreeRow(row + 1, arrayRows, arrayRows.length, true) - 1;
               for(int offset = 0; offset < columnCount; ++offset) {
                  if (columns[offset] != -1) {
                     int col = startCol + offset;
                     grid.setCellValue(row, col, this.cellValueFormula(grid, formulaRow, col, prefix.concat(this.rangeBelow(formulaRow + 1, lastRow + 1, col)), recalc), 1);
                     if (resetFormat) {
                        this.resetNumberFormat(grid, row, col);
                     }
                  }
               }
            }

            // The total row sits above everything; its span normally starts right below it, and
            // starts at range.getStartRow() + 2 when a single summary sits at startRow + 1 or the
            // last two summary rows are more than one apart.
            if (hasTotal) {
               int lastRow = sourceRows[rowCount - 1];
               int totalRow = subtotalRows[rowCount - 1];
               int formulaRow = totalRow + 1;
               if (rowCount == 1 && subtotalRows[0] == range.getStartRow() + 1 || rowCount > 1 && subtotalRows[rowCount - 2] - subtotalRows[rowCount - 1] > 1) {
                  formulaRow = range.getStartRow() + 1;
               }

               for(int offset = 0; offset < columnCount; ++offset) {
                  if (columns[offset] != -1) {
                     int col = startCol + offset;
                     grid.setCellValue(totalRow, col, this.cellValueFormula(grid, formulaRow, col, prefix.concat(this.rangeBelow(formulaRow + 1, lastRow + 1, col)), recalc), 1);
                     if (resetFormat) {
                        this.resetNumberFormat(grid, totalRow, col);
                     }
                  }
               }
            }
         }
         // Bounds for recalculation are taken before the column adjustment below.
         int top = range.getStartRow();
         int left = range.getStartColumn();
         int bottom = range.getEndRow();
         int right = range.getEndColumn();
         // Undo the one-column shift made by prepareInsertRow, so the range starts at the inserted
         // label column; left moves with it so recalculation covers that column.
         if (rowsShifted) {
            range.setEndColumn(range.getEndColumn() - 1);
            range.setStartColumn(range.getStartColumn() - 1);
            --left;
         }

         SheetView view = sheet.getOwner().getAppContext().getActiveView();
         view.setRange(range);
         // When isRowRangeEmpty ever succeeded during grouping, no outline is built and only a
         // change event is fired.
         if (blankFound) {
            grid.fireChange(68719476736L);
         } else {
            this.applyOutline(view, grid, range, subtotalRows);
         }

         if (options.isPageBreak()) {
            this.updateRowGroups(subtotalRows);
         }

         RecalcEngine.recalcRange(sheet, grid, top, left, bottom, right);
         // Output rows are the header row followed by every summary row; output columns are the
         // label column and each formula column, with the label column moved into ascending order
         // among them.
         if (options.isOutputToRange()) {
            int[] rows = new int[rowCount + 1];
            rows[0] = range.getStartRow();
            System.arraycopy(subtotalRows, 0, rows, 1, rowCount);
            int columnTotal = columns.length;
            int[] allColumns = new int[columnTotal + 1];
            allColumns[0] = labelColumn;
            int used = 1;

            for(int offset = 0; offset < columnTotal; ++offset) {
               if (columns[offset] != -1) {
                  allColumns[used++] = startCol + offset;
               }
            }

            int[] outputColumns = new int[used];
            System.arraycopy(allColumns, 0, outputColumns, 0, used);

            // Move the label column to its place among the sorted value columns
            for(int index = 1; index < used - 1; ++index) {
               if (outputColumns[0] > outputColumns[index] && outputColumns[0] < outputColumns[index + 1]) {
                  int first = outputColumns[0];

                  for(int shift = 0; shift < index; ++shift) {
                     outputColumns[shift] = outputColumns[shift + 1];
                  }

                  outputColumns[index] = first;
                  break;
               }
            }

            if (outputColumns[0] > outputColumns[used - 1]) {
               int first = outputColumns[0];

               for(int shift = 0; shift < used - 1; ++shift) {
                  outputColumns[shift] = outputColumns[shift + 1];
               }

               outputColumns[used - 1] = first;
            }

            this.writeResultGrid(grid, rows, outputColumns);
         }

         grid.fireChange(16777216L);
      } finally {
         sheet.setRecording(lock);
         if (autoRefresh) {
            sheet.getOwner().getAppContext().setAutoRefresh(true);
         }

         EmbedSSUtil.getActiveUndoManager(sheet.getOwner().getAppContext()).update(sheet.getBookIndex(), grid.getIndex());
      }
      // Runs only when the try block finished normally, passing the output range as a reference
      // string when output to a range is on.
      BorderCommand.commit(sheet.getOwner().getAppContext(), options, options.isOutputToRange() ? ReferenceInput.buildRefString(this.resultGrid, resultRange, this.resultGrid.getViewRow(), this.resultGrid.getViewColumn(), false, false) : null);
   }

   /**
    * Cells without a style or already at format index 0 are left unchanged.
    */
   private void resetNumberFormat(SheetModel grid, int row, int col) {
      CellStyle style = grid.getCellStyle(row, col);
      if (style != null && style.formatIndex > 0) {
         style.formatIndex = 0;
         style.numberFormat = "General";
         grid.setCellStyle(row, col, style, true);
      }
   }

   /**
    * Picks the column for the labels. If the group column gets no formula it is used; otherwise
    * the nearest earlier column without a formula. Example: group 2 with entries [4, -1, 7] gives
    * startCol + 1. Only when none exists is a full-height column inserted at startCol, moving the
    * selection right by one; -1 is returned if mergeDoorsInDirection refuses.
    */
   private int prepareInsertRow(SheetModel sheet, CellRange range, int[] columns, int group) {
      if (this.selection == null) {
         this.selection = range;
      }

      int startCol = this.selection.getStartColumn();
      int groupCol = startCol + group;
      if (columns[group] == -1) {
         return groupCol;
      } else {
         for(int index = group - 1; index >= 0; --index) {
            if (columns[index] == -1) {
               return startCol + index;
            }
         }

         // No free column before the group column: insert one for the labels
         CellRange column = new CellRange(0, startCol, 1048575, startCol);
         //将单元格区域封装成一个集合类型
         Vector ranges = new Vector();
         ranges.add(column);
         Workbook book = sheet.getWorkbook();
         if (DoorLayoutUtil.mergeDoorsInDirection(book, 0, ranges)) {
            book.insertCells(new SheetModel[] {book.getActiveSheet()}, ranges, false, false, false);
            this.selection.setEndColumn(range.getEndColumn() + 1);
            this.selection.setStartColumn(range.getStartColumn() + 1);
            this.rowsShifted = true;
            return startCol;
         } else {
            return -1;
         }
      }
   }

   /**
    * Steps from row in the given direction until it reaches a row not among the first count
    * entries of rows; a row not listed is returned unchanged. Example: rows {7, 8} give 9 from 7
    * forward and 6 from 8 backward.
    */
   private int findFreeRow(int row, int[] rows, int count, boolean forward) {
      int current = row;
      boolean taken = false;
      if (forward) {
         do {
            taken = false;

            for(int index = 0; index < count; ++index) {
               if (current == rows[index]) {
                  taken = true;
                  break;
               }
            }

            if (taken) {
               ++current;
            }
         } while(taken);
      } else {
         do {
            taken = false;

            for(int index = 0; index < count; ++index) {
               if (current == rows[index]) {
                  taken = true;
                  break;
               }
            }

            if (taken) {
               --current;
            }
         } while(taken);
      }

      return current;
   }

   /**
    * Finds insertion points when kept rows from findArrayRows lie in the block, skipping those
    * rows through findFreeRow. The three arrays are sized for one break per row plus a trailing
    * break and a total row. Each break is a full-width one-row range offered to
    * mergeDoorsInDirection, and a refusal stops the scan and drops the remaining trailing entries.
    */
   private int[] computeTopRows(SheetModel sheet, int col, CellRange range, int[] arrayRows, boolean below) {
      Workbook book = sheet.getWorkbook();
      Vector ranges = new Vector(1);
      CellRange rowRange = new CellRange(0, 0, 0, 0);
      ranges.add(rowRange);
      int arrayCount = arrayRows.length;
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int capacity = endRow - startRow + 1 + 1 + 1;
      int[] insertRows = new int[capacity];
      String[] texts = new String[capacity];
      int[] groupRows = new int[capacity];
      int count = 0;
      int width = sheet.getColumnWidth(col);
      // With summaries below, the scan runs downward from the first usable data row and breaks at
      // the row where the group text changes or becomes empty, unless the isRowRangeEmpty check
      // passes for the group so far, in which case that group is merged into the next.
      if (below) {
         int first = this.findFreeRow(startRow + 1, arrayRows, arrayCount, true);
         texts[count] = this.cellText(sheet, first, col, width);
         groupRows[count] = first;
         boolean canInsert = true;
         String text = null;
         int last = this.findFreeRow(endRow, arrayRows, arrayCount, false);
         this.partialBefore = last != endRow;

         for(int row = first; row <= last; ++row) {
            text = this.cellText(sheet, row, col, width);
            if (texts[count] != null || text != null) {
               if (texts[count] == null && text != null) {
                  texts[count] = text;
                  groupRows[count] = row;
               } else if (texts[count] != null && text == null) {
                  if (this.isRowRangeEmpty(sheet, groupRows[count], row - 1)) {
                     row = this.findFreeRow(row, arrayRows, arrayCount, true);
                     texts[count] = text;
                  } else {
                     rowRange.setBounds(row, 0, row, 16383);
                     canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                     if (!canInsert) {
                        break;
                     }

                     insertRows[count++] = row;
                     texts[count] = text;
                  }
               } else if (!texts[count].equalsIgnoreCase(text)) {
                  if (this.isRowRangeEmpty(sheet, groupRows[count], row - 1)) {
                     int next = this.findFreeRow(row, arrayRows, arrayCount, true);
                     if (next == row) {
                        texts[count] = text;
                     } else {
                        texts[count] = this.cellText(sheet, next, col, width);
                     }

                     row = next;
                     groupRows[count] = row;
                  } else {
                     rowRange.setBounds(row, 0, row, 16383);
                     canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                     if (!canInsert) {
                        break;
                     }

                     insertRows[count++] = row;
                     int next = this.findFreeRow(row, arrayRows, arrayCount, true);
                     if (next == row) {
                        texts[count] = text;
                     } else {
                        texts[count] = this.cellText(sheet, next, col, width);
                     }

                     row = next;
                     groupRows[count] = row;
                  }
               }
            }
         }

         // A last group with text gets its own break after the last usable row, and the total goes
         // after endRow; when these are the same row, insertRowsAt handles the pair.
         if (canInsert) {
            this.lastEmpty = text == null;
            if (!this.lastEmpty && !this.isRowRangeEmpty(sheet, groupRows[count] + 1, last)) {
               rowRange.setBounds(last + 1, 0, last + 1, 16383);
               canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
               if (canInsert) {
                  insertRows[count++] = last + 1;
                  texts[count] = text;
               }
            }

            rowRange.setBounds(endRow + 1, 0, endRow + 1, 16383);
            if (canInsert && DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges)) {
               insertRows[count] = endRow + 1;
               groupRows[count] = startRow + 1;
               texts[count++] = this.getTotalLabel();
               this.hasTotal = true;
            }
         }
      } else {
         // With summaries above, the scan runs upward from the last usable row and each break goes
         // at row + 1, above the group just passed; insertion points therefore come out in
         // descending order.
         int first = this.findFreeRow(endRow, arrayRows, arrayCount, false);
         texts[count] = this.cellText(sheet, first, col, width);
         groupRows[count] = first;
         int last = this.findFreeRow(startRow + 1, arrayRows, arrayCount, true);
         this.partialBefore = last != startRow + 1;
         boolean canInsert = true;
         String text = null;

         for(int row = first; row >= last; --row) {
            text = this.cellText(sheet, row, col, width);
            if (texts[count] != null || text != null) {
               if (texts[count] == null && text != null) {
                  texts[count] = text;
                  groupRows[count] = row;
               } else if (texts[count] != null && text == null) {
                  if (this.isRowRangeEmpty(sheet, groupRows[count], row + 1)) {
                     row = this.findFreeRow(row, arrayRows, arrayCount, false);
                     texts[count] = text;
                  } else {
                     ++row;
                     rowRange.setBounds(row, 0, row, 16383);
                     canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                     if (!canInsert) {
                        break;
                     }

                     insertRows[count++] = row;
                     row = this.findFreeRow(row - 1, arrayRows, arrayCount, false) + 1;
                     texts[count] = text;
                  }
               } else if (!texts[count].equalsIgnoreCase(text)) {
                  if (this.isRowRangeEmpty(sheet, groupRows[count], row + 1)) {
                     int next = this.findFreeRow(row, arrayRows, arrayCount, false);
                     if (next == row) {
                        texts[count] = text;
                     } else {
                        texts[count] = this.cellText(sheet, next, col, width);
                     }

                     row = next;
                  } else {
                     ++row;
                     rowRange.setBounds(row, 0, row, 16383);
                     canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                     if (!canInsert) {
                        break;
                     }

                     insertRows[count++] = row;
                     int next = this.findFreeRow(row - 1, arrayRows, arrayCount, false);
                     if (next == row - 1) {
                        texts[count] = text;
                     } else {
                        texts[count] = this.cellText(sheet, next, col, width);
                     }

                     row = next + 1;
                     groupRows[count] = row - 1;
                  }
               }
            }
         }

         if (canInsert) {
            if (text != null && !this.isRowRangeEmpty(sheet, groupRows[count], startRow + 1)) {
               rowRange.setBounds(startRow + 1, 0, startRow + 1, 16383);
               canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
               if (canInsert) {
                  insertRows[count++] = startRow + 1;
                  texts[count] = text;
               }
            }

            // The total row goes at startRow + 1, above all groups, unless trailing rows were
            // skipped and the last group cell read had text.
            rowRange.setBounds(startRow + 1, 0, startRow + 1, 16383);
            if (canInsert && (!this.partialBefore || text == null) && DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges)) {
               groupRows[count] = endRow;
               insertRows[count] = startRow + 1;
               texts[count++] = this.getTotalLabel();
               this.hasTotal = true;
            }
         }
      }

      // Trims the working arrays to count and publishes labels and sourceRows, which
      // insertSubtotals and insertRowsAt read next.
      int[] result = new int[count];
      System.arraycopy(insertRows, 0, result, 0, count);
      this.labels = new String[count];
      System.arraycopy(texts, 0, this.labels, 0, count);
      this.sourceRows = new int[count];
      System.arraycopy(groupRows, 0, this.sourceRows, 0, count);
      return result;
   }

   /**
    * Finds insertion points by reading every row of the block in the group column, with the same
    * break rules as computeTopRows but without skipping rows. Example, summaries below, header at
    * row 1 and group texts A, A, B, B in rows 2 to 5, when isRowRangeEmpty fails for those rows:
    * insertion points [4, 6, 6], labels A, B and the total label, sourceRows [2, 4, 2].
    */
   private int[] computeBottomRows(SheetModel sheet, int col, CellRange range, boolean below) {
      Workbook book = sheet.getWorkbook();
      Vector ranges = new Vector(1);
      CellRange rowRange = new CellRange(0, 0, 0, 0);
      ranges.add(rowRange);
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int capacity = endRow - startRow + 1 + 1 + 1;
      int[] insertRows = new int[capacity];
      String[] texts = new String[capacity];
      int[] groupRows = new int[capacity];
      int count = 0;
      int width = sheet.getColumnWidth(col);
      if (below) {
         texts[count] = this.cellText(sheet, startRow + 1, col, width);
         groupRows[count] = startRow + 1;
         boolean canInsert = true;
         String text = null;

         for(int row = startRow + 1; row <= endRow; ++row) {
            text = this.cellText(sheet, row, col, width);
            // An empty first cell starts the group with an empty label; after that, empty cells
            // never end a group in this direction.
            if (texts[count] == null) {
               texts[count] = text != null ? text : "";
            } else if (text != null && text.length() != 0 && !texts[count].equalsIgnoreCase(text)) {
               if (this.isRowRangeEmpty(sheet, groupRows[count], row - 1)) {
                  texts[count] = text;
                  groupRows[count] = row;
               } else {
                  rowRange.setBounds(row, 0, row, 16383);
                  canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                  if (!canInsert) {
                     break;
                  }

                  insertRows[count++] = row;
                  texts[count] = text;
                  groupRows[count] = row;
               }
            }
         }

         if (canInsert) {
            if (text != null && !this.isRowRangeEmpty(sheet, groupRows[count] + 1, endRow)) {
               rowRange.setBounds(endRow + 1, 0, endRow + 1, 16383);
               canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
               if (canInsert) {
                  insertRows[count++] = endRow + 1;
                  texts[count] = text;
               }
            }

            rowRange.setBounds(endRow + 1, 0, endRow + 1, 16383);
            if (canInsert && DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges)) {
               insertRows[count] = endRow + 1;
               groupRows[count] = startRow + 1;
               texts[count++] = this.getTotalLabel();
               this.hasTotal = true;
            }
         }
      } else {
         // Upward variant: each break is placed one row below the row where the text changed, and
         // sourceRows records the group's lower edge minus one.
         texts[count] = this.cellText(sheet, endRow, col, width);
         groupRows[count] = endRow;
         boolean canInsert = true;
         String text = null;

         for(int row = endRow; row > startRow; --row) {
            text = this.cellText(sheet, row, col, width);
            if (texts[count] != null || text != null) {
               if (texts[count] == null && text != null) {
                  texts[count] = text;
                  groupRows[count] = row;
               } else if (texts[count] != null && text == null) {
                  if (this.isRowRangeEmpty(sheet, groupRows[count], row + 1)) {
                     texts[count] = text;
                  } else {
                     ++row;
                     rowRange.setBounds(row, 0, row, 16383);
                     canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                     if (!canInsert) {
                        break;
                     }

                     insertRows[count++] = row;
                     texts[count] = text;
                  }
               } else if (!texts[count].equalsIgnoreCase(text)) {
                  if (this.isRowRangeEmpty(sheet, groupRows[count], row + 1)) {
                     texts[count] = text;
                     groupRows[count] = row;
                  } else {
                     ++row;
                     rowRange.setBounds(row, 0, row, 16383);
                     canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
                     if (!canInsert) {
                        break;
                     }

                     insertRows[count++] = row;
                     texts[count] = text;
                     groupRows[count] = row - 1;
                  }
               }
            }
         }

         if (canInsert) {
            if (text != null && !this.isRowRangeEmpty(sheet, groupRows[count], startRow + 1)) {
               rowRange.setBounds(startRow + 1, 0, startRow + 1, 16383);
               canInsert = DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges);
               if (canInsert) {
                  insertRows[count++] = startRow + 1;
                  texts[count] = text;
               }
            }

            rowRange.setBounds(startRow + 1, 0, startRow + 1, 16383);
            if (canInsert && DoorLayoutUtil.mergeDoorsInDirection(book, 1, ranges)) {
               groupRows[count] = endRow;
               insertRows[count] = startRow + 1;
               texts[count++] = this.getTotalLabel();
               this.hasTotal = true;
            }
         }
      }

      int[] result = new int[count];
      System.arraycopy(insertRows, 0, result, 0, count);
      this.labels = new String[count];
      System.arraycopy(texts, 0, this.labels, 0, count);
      this.sourceRows = new int[count];
      System.arraycopy(groupRows, 0, this.sourceRows, 0, count);
      return result;
   }

   /**
    * Bounds may come in either order. True only when DoorLayoutUtil.isDoorColumn holds for every
    * row from the lower to the higher bound inclusive, and a true result also sets blankFound.
    */
   private boolean isRowRangeEmpty(SheetModel sheet, int from, int to) {
      int first = from;
      int last = to;
      if (from > to) {
         first = to;
         last = from;
      }
      for(int row = first; row <= last; ++row) {
         if (!DoorLayoutUtil.isDoorColumn(sheet, row)) {
            return false;
         }
      }

      this.blankFound = true;
      return true;
   }

   /**
    * Supports one or two letters: 0 gives A, 25 gives Z, 26 gives AA, 27 gives AB and 52 gives BA.
    */
   private String columnLetter(int col) {
      return col < 26 ? String.valueOf((char)(col + 65)) : new String(new char[]{(char)(col / 26 + 64), (char)(col % 26 + 65)});
   }

   /**
    * Fallback column label in parentheses, with a 1-based number or a letter per the
    * numeric-columns setting: column 2 gives "(按列 3)" or "(按列 C)".
    */
   private String columnLabel(int col) {
      return this.sheet.getOwner().getAppContext().getSettings().isNumericColumns() ? "(".concat("按列 ").concat(String.valueOf(col + 1)).concat(")") : "(".concat("按列 ").concat(this.columnLetter(col)).concat(")");
   }

   /**
    * Span from firstRow to row - 1 for a formula anchored at row, with the closing parenthesis; in
    * R1C1 mode firstRow 5 and row 10 give "R[-5]C:R[-1]C)".
    */
   private String rangeAbove(int firstRow, int row, int col) {
      String start;
      String end;
      if (EmbedSSUtil.supported) {
         start = "R[-" + (row - firstRow) + "]C";
         end = "R[-1]C";
      } else {
         start = ValueUtil.getRangeAddress(firstRow, col, firstRow, col);
         //返回由行、列的索引组成的文字引用地址
         end = ValueUtil.getRangeAddress(row - 1, col, row - 1, col);
      }

      return start.concat(":").concat(end).concat(")");
   }

   /**
    * Span from firstRow to lastRow for a formula anchored at firstRow - 1, as the callers use it;
    * in R1C1 mode firstRow 5 and lastRow 8 give "R[4]C:R[1]C)", rows 8 back to 5.
    */
   private String rangeBelow(int firstRow, int lastRow, int col) {
      String start;
      String end;
      if (EmbedSSUtil.supported) {
         start = "R[" + (lastRow - firstRow + 1) + "]C";
         end = "R[1]C";
      } else {
         start = ValueUtil.getRangeAddress(firstRow, col, firstRow, col);
         end = ValueUtil.getRangeAddress(lastRow, col, lastRow, col);
      }

      return start.concat(":").concat(end).concat(")");
   }

   /**
    * Parses formula text relative to (row, col) and recalculates it when recalc is set; any
    * exception yields null, which the callers store as the cell value.
    */
   private Object cellValueFormula(SheetModel sheet, int row, int col, String text, boolean recalc) {
      if (text.length() == 0) {
         return null;
      } else {
         Object value;

         try {
            FormulaEvaluator evaluator = FormulaEvaluator.instance;
            value = FormulaEvaluator.evaluateText(text, sheet, row, col);
            if (recalc) {
               FormulaCalculator.recalc((Formula)value, sheet, row, col);
            }
         } catch (Exception e) {
            value = null;
         }

         return value;
      }
   }

   /**
    * Maps the dialog's function index to the standard SUBTOTAL function number: 0 gives 9 (SUM), 1
    * gives 3 (COUNTA), 2 gives 1 (AVERAGE), 3 to 5 give 4 to 6, 6 gives 2 (COUNT), 7 and 8 stay, 9
    * and 10 give 10 and 11. Any other index gives 0.
    */
   private int mapFunctionCode(int index) {
      int code = 0;
      switch(index) {
      case 0:
         code = 9;
         break;
      case 1:
         code = 3;
         break;
      case 2:
         code = 1;
         break;
      case 3:
      case 4:
      case 5:
         code = index + 1;
         break;
      case 6:
         code = 2;
         break;
      case 7:
      case 8:
         code = index;
         break;
      case 9:
      case 10:
         code = index + 1;
      }

      return code;
   }

   /**
    * Returns the text that decides group membership, or null for empty cells and chart, indexed
    * range, object and holder values, including those held as formula results. Strings are
    * trimmed; other values are formatted with the cell's style (a clone, or a shared default
    * created once) at the column's width, falling back to toString when formatting yields nothing
    * for plain values.
    */
   private String cellText(SheetModel sheet, int row, int col, int width) {
      Object value = sheet.getCellValue(row, col);
      if (value == null) {
         return null;
      } else if (value instanceof String) {
         return ((String)value).trim();
      } else {
         if (value instanceof IndexedRange || value instanceof ChartValue || value instanceof ChartHolder || value instanceof ObjectValue) {
            return null;
         }

         if (value instanceof Formula) {
            Object result = ((Formula)value).getValue();
            if (result instanceof IndexedRange || result instanceof ChartValue || result instanceof ChartHolder || result instanceof ObjectValue || result instanceof ChartCellContent) {
               return null;
            }
         } else if (value instanceof FormulaCell) {
            return ValueUtil.getDisplayText((FormulaCell)value).trim();
         }

         CellStyle style = sheet.getCellStyle(row, col);
         if (style == null) {
            if (this.defaultStyle == null) {
               this.defaultStyle = new CellStyle(sheet);
            }
            style = this.defaultStyle;
         } else {
            style = (CellStyle)style.clone();
         }

         String text = CellFormatter.format(this.typeCode(value), value, style.formatIndex, style.numberFormat, CellLookup.lookupSheet(sheet, style), CellLookup.lookupStyle(style), width, this.isLocalized).getText();
         if ((text == null || text.length() == 0) && (value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof CellValue)) {
            text = value.toString();
         }

         return text.trim();
      }
   }

   /**
    * Deletes each listed row across all 16384 columns and fires a change event; returns whether
    * deleteRows produced a non-null result.
    */
   private boolean refreshRows(Workbook book, int[] rows) {
      int count = rows.length;
      Vector ranges = new Vector(count);

      for(int index = 0; index < count; ++index) {
         ranges.add(new CellRange(rows[index], 0, rows[index], 16383));
      }

      boolean removed = book.deleteRows(ranges, false, true) != null;
      book.getActiveSheet().fireChange(68719476736L);
      return removed;
   }

   /**
    * Inserts blank rows at the computed points, given in pre-insertion coordinates, and returns
    * their final positions. If the sheet's last row plus count would pass the row limit, a message
    * is shown, the total is dropped and count is cut to the rows left.
    */
   private int[] insertRowsAt(SheetModel sheet, int[] rows, int count, boolean below) {
      Workbook book = sheet.getWorkbook();
      boolean lock = book.isRecording();
      book.setRecording(false);

      try {
         int lastRow = sheet.getLastRow();
         if (lastRow + count > FontConstants.maxRow) {
            MessageBox.show("w10004");
            this.hasTotal = false;
            count = FontConstants.maxRow - lastRow;
         }

         Vector ranges = new Vector(count);

         // Two equal trailing rows are inserted as one two-row block
         boolean pairedLast = count > 1 && rows[count - 1] == rows[count - 2];
         // Example: points [4, 6, 6] become a one-row range at 4 and a two-row range at 6..7, so
         // the last group's summary and the total land on consecutive rows.
         int single = pairedLast ? count - 2 : count;

         for(int index = 0; index < single; ++index) {
            ranges.add(new CellRange(rows[index], 0, rows[index], FontConstants.maxColumn));
         }

         if (pairedLast) {
            ranges.add(new CellRange(rows[single], 0, rows[single] + 1, FontConstants.maxColumn));
         }

         sheet.getWorkbook().insertRows(ranges, false, true);
         // When the paired rows sit right below the third-last point, one more row is inserted at
         // that position.
         if (pairedLast && count >= 3 && rows[count - 2] + 1 == rows[count - 3]) {
            ranges.clear();
            ranges.add(new CellRange(rows[count - 1], 0, rows[count - 1], FontConstants.maxColumn));
            sheet.getWorkbook().insertRows(ranges, false, true);
         }

         int[] inserted = new int[count];
         // Ascending points are each pushed down by the insertions before them: [4, 6, 6] becomes
         // [4, 7, 8], and group starts after the first move down by their index, excluding the
         // total's entry.
         if (below) {
            for(int index = count - 1; index >= 0; --index) {
               inserted[index] = rows[index] + index;
            }

            for(int index = count - (hasTotal ? 2 : 1); index > 0; --index) {
               this.sourceRows[index] += index;
            }
         } else {
            // Descending points are pushed down by the insertions that follow them: [4, 2, 2]
            // becomes [6, 3, 2]. sourceRows shift the same way and the total's entry gets the full
            // shift on top.
            int last = count - 1;

            for(int index = 0; index < count; ++index) {
               inserted[index] = rows[index] + last - index;
            }

            for(int index = 0; index < count; ++index) {
               this.sourceRows[index] = this.sourceRows[index] + last - index;
            }

            if (this.hasTotal) {
               this.sourceRows[last] += last;
            }
         }

         this.selection.setEndRow(this.selection.getEndRow() + count);
         return inserted;
      } finally {
         book.setRecording(lock);
      }
   }

   /**
    * Does nothing without a view, sheet or range, or when no intervals result; in replace mode the
    * existing outline is set collapsed for the summary direction before the intervals are applied.
    */
   private void applyOutline(SheetView view, SheetModel sheet, CellRange range, int[] rows) {
      if (view != null && sheet != null && range != null) {
         boolean below = this.options.isSummaryBelow();
         Vector intervals = this.buildOutlineRanges(rows, below);
         if (intervals != null && intervals.size() != 0) {
            PageStateModel state = new PageStateModel(sheet.getWorkbook().getSheetState(sheet.getIndex()), true);
            state.setPrimaryFlag(below);
            if (this.options.isReplaceCurrent()) {
               OutlineHelper.setOutlineCollapsed(view, sheet, below);
            }

            OutlineHelper.applyOutlineIntervals(view, sheet, intervals);
         }
      }
   }

   /**
    * One interval per summary row covering its group: below, from sourceRows[i] to the row above
    * it, so rows [4, 7, 8] with sourceRows [2, 5, 2] give [2,3], [5,6], [2,7]; above, from the row
    * under it to sourceRows[i] + 1.
    */
   private Vector buildOutlineRanges(int[] rows, boolean below) {
      Vector intervals = new Vector();
      int count = rows.length;
      if (below) {
         for(int index = 0; index < count; ++index) {
            intervals.add(new int[]{this.sourceRows[index], rows[index] - 1});
         }

         return intervals;
      } else {
         for(int index = 0; index < count; ++index) {
            intervals.add(new int[]{rows[index] + 1, this.sourceRows[index] + 1});
         }

         return intervals;
      }
   }

   /**
    * Deletes the given rows with iterative calculation switched on for the deletion and the
    * outline reset from the selection, then restores the iterative setting and recalculates the
    * selection; recording stays off until the end.
    */
   private boolean insertAndRecalc(SheetModel sheet, int[] rows) {
      Workbook book = sheet.getWorkbook();
      FormulaCalculator calculator = EditorContextAccess.getDispatcher(book.getOwner().getAppContext());
      boolean lock = book.isRecording();
      book.setRecording(false);

      try {
         boolean iterative = calculator.isIterative();
         calculator.setIterative(true);
         BorderCommand.prepare(book.getOwner().getAppContext());
         boolean autoRefresh = book.getOwner().getAppContext().isAutoRefresh();
         if (autoRefresh) {
            book.getOwner().getAppContext().setAutoRefresh(false);
         }

         OutlineHelper.setOutlineFromRange(book.getOwner().getAppContext().getActiveView(), this.grid, this.selection);
         boolean removed = this.refreshRows(book, rows);
         calculator.setIterative(iterative);
         RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, this.selection.getStartRow(), this.selection.getStartColumn(), this.selection.getRowCount(), this.selection.getColumnCount());
         if (autoRefresh) {
            book.getOwner().getAppContext().setAutoRefresh(true);
         }

         return removed;
      } finally {
         book.setRecording(lock);
      }
   }

   /**
    * Runs recalculate on the fields set by the last prepareRange or insertSubtotals.
    */
   void reapply() {
      this.recalculate(this.sheet, this.grid, this.selection);
   }

   /**
    * Clears the breaks for the rows findArrayRows reports in range, resets the outline from range,
    * deletes those rows, recalculates, updates the undo manager and repaints, with recording and
    * auto refresh suspended meanwhile.
    */
   public void recalculate(Workbook book, SheetModel sheet, CellRange range) {
      FormulaCalculator calculator = EditorContextAccess.getDispatcher(book.getOwner().getAppContext());
      boolean lock = book.isRecording();
      book.setRecording(false);

      try {
         boolean iterative = calculator.isIterative();
         calculator.setIterative(true);
         BorderCommand.prepare(book.getOwner().getAppContext());
         boolean autoRefresh = book.getOwner().getAppContext().isAutoRefresh();
         if (autoRefresh) {
            book.getOwner().getAppContext().setAutoRefresh(false);
         }

         int[] arrayRows = FormulaRefUtil.findArrayRows(sheet, range);
         if (this.rowHelper == null) {
            this.rowHelper = OverlayHelper.getInstance(book);
         }

         this.rowHelper.updateBreaks((int[])null, arrayRows);
         SheetView view = book.getOwner().getAppContext().getActiveView();
         view.setRange(range);
         OutlineHelper.setOutlineFromRange(view, sheet, range);
         this.refreshRows(book, arrayRows);
         calculator.setIterative(iterative);
         RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
         EmbedSSUtil.getActiveUndoManager(view.getAppContext()).update(book.getBookIndex(), sheet.getIndex());
         view.repaint();
         if (autoRefresh) {
            book.getOwner().getAppContext().setAutoRefresh(true);
         }
      } finally {
         book.setRecording(lock);
      }

   }

   /**
    * Turns summary rows into new break rows and hands them to rowHelper along with the rows
    * findArrayRows reports now; a single summary row adds nothing.
    */
   private void updateRowGroups(int[] rows) {
      int length = rows.length;
      if (length == 1) {
         return;
      }

      int[] breaks = new int[length];
      // Below: a break right after each group summary, leaving out the total, e.g. rows [4, 7, 8]
      // give breaks [5, 8].
      if (this.options.isSummaryBelow()) {
         int limit = this.hasTotal ? length - 1 : length;

         for(int index = 0; index < limit; ++index) {
            breaks[index] = rows[index] + 1;
         }

         if (this.hasTotal) {
            if (limit == length) {
               ++breaks[length - 1];
            }

            length = breaks.length - 1;
         }
      } else {
         // Above: summary rows read in reverse order, and with a total the first entry becomes row
         // 0, e.g. rows [6, 3, 2] give breaks [0, 6].
         int source = length - 1;
         if (this.hasTotal) {
            source = length - 2;
            --length;
         }

         for(int index = 0; index < length; ++index) {
            breaks[index] = rows[source--];
         }

         if (this.hasTotal) {
            breaks[0] = 0;
            length = breaks.length - 1;
         }
      }

      int[] newBreaks = new int[length];
      System.arraycopy(breaks, 0, newBreaks, 0, length);
      int[] oldBreaks = FormulaRefUtil.findArrayRows(this.grid, this.selection);
      this.rowHelper.updateBreaks(newBreaks, oldBreaks);
   }

   /**
    * Localized function title appended to each group label; null for indices outside 0 to 10.
    */
   private String getFunctionTitle() {
      switch(this.options.getFunction()) {
      case 0:
         return "求和";
      case 1:
         return "计数";
      case 2:
         return "平均值";
      case 3:
         return "最大值";
      case 4:
         return "最小值";
      case 5:
         return "乘积";
      case 6:
         return "计数值";
      case 7:
         return "标准偏差";
      case 8:
         return "总体标准偏差";
      case 9:
         return "方差";
      case 10:
         return "总体方差";
      default:
         return null;
      }
   }

   /**
    * Localized grand-total label for each function index; indices 0 and 6 share the same text.
    */
   private String getTotalLabel() {
      switch(this.options.getFunction()) {
      case 0:
         return "总计";
      case 1:
         return "总计数";
      case 2:
         return "总计平均值";
      case 3:
         return "总计最大值";
      case 4:
         return "总计最小值";
      case 5:
         return "总计乘积";
      case 6:
         return "总计";
      case 7:
         return "总计标准偏差";
      case 8:
         return "总计总体标准偏差";
      case 9:
         return "总计方差";
      case 10:
         return "总计总体方差";
      default:
         return null;
      }
   }

   /**
    * Value type code passed to CellFormatter: 0 for Double, 1 for Long, 2 for String, 3 for null
    * and everything else.
    */
   private int typeCode(Object value) {
      if (value == null) {
         return 3;
      } else if (value instanceof Double) {
         return 0;
      } else if (value instanceof Long) {
         return 1;
      } else {
         return value instanceof String ? 2 : 3;
      }
   }

   /**
    * Validates an output address before the subtotals run: it must name no other workbook, fit
    * within row index 1048575 and column index 16383, and not overlap the source block on the same
    * sheet. Non-empty destination cells need a confirming answer of 0, and the paste range check
    * must return "CORRECT"; on success the destination is stored for writeResultGrid.
    */
   public boolean checkTarget(SubtotalOptions options, CellAddress address) {
      if (!address.getBookName().equals("")) {
         MessageBox.show("w10810");
         return false;
      } else {
         int[] size = this.countRowsNeeded(options);
         int sheetIndex = address.getSheetIndex(this.sheet.getOwner().getAppContext());
         SheetModel target = this.sheet.getSheet(sheetIndex);
         int startRow = address.getStartRow();
         int startCol = address.getStartColumn();
         int endRow = startRow + size[0] - 1;
         int endCol = startCol + size[1] - 1;
         if (endRow <= 1048575 && endCol <= 16383) {
            CellRange targetRange = new CellRange(startRow, startCol, endRow, endCol);
            CellRange sourceRange = (CellRange)this.selection.clone();
            // When the group column itself gets a formula a label column will be inserted, so the
            // source is widened by one column for the overlap test.
            if (options.getSelectedColumns()[options.getGroupColumn()] != -1) {
               sourceRange.setEndColumn(sourceRange.getEndColumn() + 1);
            }

            if (sheetIndex == this.grid.getIndex() && targetRange.intersects(sourceRange)) {
               MessageBox.show("w10811");
               return false;
            } else {
               checkEmpty:
               for(int row = startRow; row <= endRow; ++row) {
                  for(int col = startCol; col <= endCol; ++col) {
                     if (target.getCellValue(row, col) != null) {
                        if (MessageBox.show("w20009") == 0) {
                           break checkEmpty;
                        }

                        return false;
                     }
                  }
               }

               String result = PasteHandler.createRangeAssistant(this.sheet.getOwner().getAppContext(), this.sheet.getBookIndex(), sheetIndex, startRow, startCol, size[0], size[1]).check((byte)-1);
               if (result != null && result.equals("CORRECT")) {
                  this.resultGrid = target;
                  this.resultRange = targetRange;
                  return true;
               } else {
                  MessageBox.show(result);
                  return false;
               }
            }
         } else {
            MessageBox.show("w10005");
            return false;
         }
      }
   }

   /**
    * Predicts the output size as {rows, columns} without touching the sheet. Rows count text
    * changes in the group column: values A, A, B, B give one change and a non-null last text, so 1
    * + 3 = 4 rows for header, two summaries and the total. Columns count one for labels plus each
    * formula column, plus one more when the group column has a formula.
    */
   private int[] countRowsNeeded(SubtotalOptions options) {
      SheetModel active = this.sheet.getActiveSheet();
      int group = options.getGroupColumn();
      int[] columns = options.getSelectedColumns();
      int columnCount = 1;

      for(int column : columns) {
         if (column != -1) {
            ++columnCount;
         }
      }

      if (columns[group] != -1) {
         ++columnCount;
      }

      int col = this.selection.getStartColumn() + group;
      int firstRow = this.selection.getStartRow() + 1;
      int span = this.selection.getRowCount() - 1;
      int changes = 0;
      int[] arrayRows = FormulaRefUtil.findArrayRows(active, this.selection);
      int width = active.getColumnWidth(col);
      int arrayCount = arrayRows.length;
      int rowCount;
      if (arrayCount == 0) {
         int start = firstRow;
         int end = firstRow + span;
         String text = this.cellText(active, start, col, width);

         for(int row = start + 1; row < end; ++row) {
            String next = this.cellText(active, row, col, width);
            if (text != null || next != null) {
               if (text == null && next != null) {
                  text = next;
               } else if (text != null && next == null) {
                  ++changes;
                  text = null;
               } else if (!text.equalsIgnoreCase(next)) {
                  ++changes;
                  text = next;
               }
            }
         }

         rowCount = text == null ? changes + 2 : changes + 3;
      } else {
         // With listed rows present, the scan starts at the first unlisted row and, after each
         // change, jumps past listed rows and re-reads the text there.
         int start = this.findFreeRow(firstRow, arrayRows, arrayCount, true);
         int end = firstRow + span;
         String text = this.cellText(active, start, col, width);

         for(int row = start + 1; row < end; ++row) {
            String next = this.cellText(active, row, col, width);
            boolean changed = false;
            if (text == null && next != null) {
               text = next;
               changed = true;
            } else if (text != null && next == null) {
               ++changes;
               text = null;
               changed = true;
            } else {
               if (text == null && next == null) {
                  continue;
               }

               if (!text.equalsIgnoreCase(next)) {
                  ++changes;
                  text = next;
                  changed = true;
               }
            }

            if (changed) {
               int free = this.findFreeRow(row, arrayRows, arrayCount, true);
               if (free != row) {
                  row = free;
                  text = this.cellText(active, row, col, width);
               }
            }
         }

         rowCount = text == null ? changes + 2 : changes + 3;
      }

      return new int[]{rowCount, columnCount};
   }

   /**
    * Copies the output cells from source into resultGrid, placing row i of rows and column j of
    * columns at consecutive positions from the destination's top-left. Formulas are copied as
    * their results with the source style index; chart, object and holder values, and FormulaCell
    * values when the destination is another sheet, are cloned into the destination sheet data, and
    * ChartCellContent becomes 0L.
    */
   private void writeResultGrid(SheetModel source, int[] rows, int[] columns) {
      int rowCount = rows.length;
      int columnCount = columns.length;
      if (this.resultGrid == null) {
         this.resultGrid = source;
      }

      // Without a stored destination, the first output reference (minus any leading '=') is
      // resolved through the name resolver; an empty reference ends the copy.
      if (this.resultRange == null) {
         Object refValue = null;
         String[] refs = this.options.getOutputRefs();
         if (refs[0] == null || refs[0].length() <= 0) {
            return;
         }

         if (refs[0].charAt(0) == '=') {
            if (refs[0].length() < 2) {
               return;
            }

            refs[0] = refs[0].substring(1, refs[0].length());
         }

         AppContext context = this.sheet.getOwner().getAppContext();
         CellAddress address = (CellAddress)context.getNameResolver().checkObject(38, refs[0]);
         int sheetIndex = address.getSheetIndex(context);
         this.resultGrid = this.sheet.getSheet(sheetIndex);
         this.resultRange = new CellRange(address.getStartRow(), address.getStartColumn(), address.getEndRow(), address.getEndColumn());
      }

      boolean sameSheet = source.getIndex() == this.resultGrid.getIndex();
      // On the same sheet, a destination starting below selection end minus rowCount minus 2 is
      // written rowCount - 1 rows lower, and one column further right when a label column was
      // inserted at or left of it.
      int row = sameSheet && this.resultRange.getStartRow() > this.selection.getEndRow() - rowCount - 2 ? this.resultRange.getStartRow() + rowCount - 1 : this.resultRange.getStartRow();
      int startCol = this.resultRange.getStartColumn();
      if (sameSheet && this.rowsShifted && this.resultRange.getStartColumn() >= this.selection.getStartColumn()) {
         ++startCol;
      }

      int firstRow = row;
      // The destination block is cleared before writing, and row heights are refreshed for the
      // written rows afterwards.
      this.resultGrid.clearRange(firstRow, startCol, firstRow + rowCount - 1, startCol + columnCount - 1, 0);

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         int col = startCol;

         for(int colIndex = 0; colIndex < columnCount; ++colIndex) {
            CellData cell = source.getCell(rows[rowIndex], columns[colIndex]);
            if (cell == null) {
               this.resultGrid.setCell(row, col, (CellData)null, 1);
               ++col;
            } else {
               Object value = cell.getValue();
               emo.doors.CellData sourceData = null;
               if (value instanceof Formula) {
                  value = ((Formula)value).getValue();
                  if (value instanceof ChartValue) {
                     sourceData = ((ChartValue)value).getSheetData();
                  } else if (value instanceof ObjectValue) {
                     sourceData = ((ObjectValue)value).getHolder().getSheetData();
                  } else if (value instanceof ChartHolder) {
                     sourceData = ((ChartHolder)value).getSheetData();
                  }
               }

               if (!(value instanceof ChartValue) && !(value instanceof ObjectValue) && !(value instanceof ChartHolder) && (source == this.resultGrid || !(value instanceof FormulaCell))) {
                  if (value instanceof ChartCellContent) {
                     value = 0L;
                  }
               } else {
                  value = ((CellAttribute)value).clone(sourceData == null ? source.getSheetData() : sourceData, -1, this.resultGrid.getSheetData(), -1, 0);
               }

               CellData copy = ObjectCellPool.getCachedTypedCell(value, source.getStyleIndex(rows[rowIndex], columns[colIndex]));
               // Object values in the copy are also attached to the destination sheet's object
               // layer at their new cell.
               if (copy.getValue() instanceof ObjectValue) {
                  ObjectValue object = (ObjectValue)copy.getValue();
                  this.resultGrid.getObjectLayer().attach(this.resultGrid, row, col, object);
               }
               this.resultGrid.setCell(row, col, copy, 1);
               ++col;
            }
         }

         ++row;
      }

      this.resultGrid.updateRowHeights(firstRow, row, true);
   }
}
