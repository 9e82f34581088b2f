/*
 * Handles a drag-and-drop of pictures or files onto a sheet view as a sequence of three events
 * sharing the fields below. Event 31 maps the drop point to a cell, moving it to a merged area's
 * top-left, and resets the per-drop state. Event 32 comes once per dropped item: it finds the next
 * usable cell from the anchor, inserts the item there and records the change in one shared
 * ChangeList. Event 33 selects the last anchor cell, closes that list and posts it as a single
 * workbook edit. Protected cells are handled through probeCell.
 */
package app.input;

import app.model.sheet.ProtectedRange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.conditional.PictureInserter;
import app.sheet.layout.ProtectedRangeUtil;
import app.sheet.ui.dialog.RangeUnlockDialog;
import app.ss.util.EmbedSSUtil;
import app.media.insert.MediaInserter;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.ss1.command.ConversionCommand;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Point;
import java.util.AbstractList;
import java.util.Vector;

public class InputHandler {
   /**
    * Cell the next item searches from: set by event 31 and moved to each chosen cell by event 32.
    * It becomes null once a search finds no usable cell, so later items of the same drop are
    * skipped.
    */
   private int[] anchor;
   /**
    * Reused selection list, cleared and refilled with one single-cell range whenever the view
    * selection is moved.
    */
   private Vector selectionRects;
   /**
    * Collects the changes of one drop so they post as one edit. It is created by the first item
    * that reaches insertion and cleared after event 33 posts it.
    */
   private ChangeList editor;
   PictureInserter cellSelector;

   /**
    * The short cast means only the low 16 bits of eventId pick the case. In event 32 the high bits
    * choose the item kind: zero inserts a picture from args[2], nonzero inserts the file named in
    * args[3]. Returns args unchanged when the drop point is outside the grid, otherwise null.
    */
   Object handleEvent(final SheetView sheetView, final int eventId, final Object[] args) {
      final AppContext appContext = sheetView.appContext;
      // Value from before this event, so event 32 searches from the previous anchor even though
      // this.anchor is then replaced.
      final int[] anchor = this.anchor;
      switch ((short)eventId) {
         case 31: {
            final Point point = (Point)args[1];
            int row = sheetView.getRowAt(point.y);
            int column = sheetView.getColumnAt(point.x);
            if (row < 0 || column < 0) {
               return args;
            }
            // The record manager gets the first chance at the dropped list; when it takes the
            // drop, the per-drop state is not reset.
            if (appContext.getRecordManager().handleDrop(sheetView, row, column, (AbstractList)args[0])) {
               return null;
            }
            // a drop inside a merged area goes to its top-left cell
            final Vector mergedRanges = sheetView.getWorkbook().getActiveSheet().getMergedRanges();
            if (mergedRanges != null) {
               for (int size = mergedRanges.size(), i = 0; i < size; ++i) {
                  final CellRange range = (CellRange)mergedRanges.get(i);
                  if (range.contains(row, column)) {
                     row = range.getStartRow();
                     column = range.getStartColumn();
                     break;
                  }
               }
            }
            // Example: a drop on row 5, column 3 inside a merged area spanning rows 4-6 and
            // columns 2-3 anchors at row 4, column 2.
            this.anchor = new int[]{row, column};
            this.selectionRects = new Vector();
            this.cellSelector = new PictureInserter();
            break;
         }
         case 32: {
            final String s = (String)args[2];
            if (anchor != null) {
               // The search tests the anchor cell first, so the first item lands on the anchor
               // when it is free. Each later item starts from the cell just filled, which is now
               // occupied, and moves on. Pictures follow the Enter direction option; files scan
               // down the column and then across.
               this.anchor = ((eventId >> 16 == 0) ? InputHandler.findEmptyCellForward(sheetView, anchor[0], anchor[1]) : InputHandler.findEmptyCellBackward(sheetView, anchor[0], anchor[1]));
            }
            // With no usable cell, this item is not inserted; changes from earlier items stay
            // pending.
            if (this.anchor == null) {
               return null;
            }
            final int row = this.anchor[0];
            final int column = this.anchor[1];
            if (this.editor == null) {
               this.editor = new ChangeList();
            }
            if (eventId >> 16 == 0) {
               // In drop mode 2 the picture goes to the active cell instead of the found cell, so
               // the anchor only advances the search.
               final boolean inCell = appContext.getOptions().getDropMode() != 2;
               if (inCell) {
                  // The grid is 1048576 rows by 16384 columns; a cell outside it is not written.
                  if (row >= 0 && row < 1048576 && column >= 0 && column < 16384) {
                     final Object before = sheetView.getCellObject(row, column);
                     this.editor.addChange(PictureInserter.insertPictureObject(sheetView, s, sheetView.getCurrentSheet(), row, column, inCell, false));
                     // Identity comparison: the selection moves only when the insert replaced the
                     // cell's object, so an insert that changed nothing leaves the selection
                     // alone.
                     if (before != sheetView.getCellObject(row, column)) {
                        this.selectionRects.removeAllElements();
                        this.selectionRects.add(new CellRange(row, column, row, column));
                        sheetView.setSelection(this.selectionRects);
                     }
                  }
               } else {
                  this.editor.addChange(PictureInserter.insertPictureObject(sheetView, s, sheetView.getCurrentSheet(), sheetView.getActiveRow(), sheetView.getActiveColumn(), inCell, false));
               }
            } else if (row >= 0 && row < 1048576 && column >= 0 && column < 16384) {
               final String file = (String)args[3];
               this.editor.addChange(new ConversionCommand(sheetView.getCurrentSheet(), row, column, row, column));
               MediaInserter.insertFile(file, sheetView.getCurrentSheet(), row, column);
            }
            return null;
         }
         case 33: {
            // Nothing is posted when no item of this drop reached insertion.
            if (this.editor != null) {
               final Workbook workbook = sheetView.getWorkbook();
               if (workbook.getActiveSheet().getIndex() < 100000) {
                  appContext.getRecordManager().saveSheetState(workbook.getDocument(), workbook.getActiveSheet());
               }
               if (this.anchor != null && this.anchor[0] >= 0 && this.anchor[0] < 1048576 && this.anchor[1] >= 0 && this.anchor[1] < 16384) {
                  this.selectionRects.removeAllElements();
                  this.selectionRects.add(new CellRange(this.anchor[0], this.anchor[1], this.anchor[0], this.anchor[1]));
                  sheetView.setSelection(this.selectionRects);
               }
               // Cell editing is stopped before the change list is ended and posted.
               appContext.getCellEditor().stopEditing();
               this.editor.end();
               EmbedSSUtil.postWorkbookEdit(this.editor, workbook, "拖放");
               // Clearing the list lets the next drop start a fresh one.
               this.editor = null;
               break;
            }
            break;
         }
      }
      return null;
   }

   /**
    * Scans from the given cell down its column, then from row 0 of the next column, wrapping from
    * the last column to column 0. Returns the first empty cell that is on an unprotected sheet,
    * just unlocked or already unlocked. Returns null when the user cancels an unlock, when a full
    * lap comes back to the start, or when the sheet is protected but has no protection settings.
    */
   private static int[] findEmptyCellBackward(final SheetView sheetView, int row, int column) {
      final SheetModel sheet = sheetView.getWorkbook().getActiveSheet();
      if (sheet.isProtected()) {
         final PivotContainer pivotContainer = (PivotContainer)sheet;
         if (pivotContainer.getProtectionSettings() == null) {
            MessageBox.show("w11392");
            return null;
         }
      }
      final int startRow = row;
      final int startColumn = column;
      int state = 0;
      // Short-circuit: probeCell runs only for empty cells. For an occupied cell, state keeps the
      // last probed value, which can only be 0 or 4 here, since 1 returns and 2 or 3 break.
      while (sheet.getCellValue(row, column) != null || (state = InputHandler.probeCell(sheet, row, column)) != 0) {
         if (state == 1) {
            return null;
         }
         if (state == 2 || state == 3) {
            break;
         }
         // Example: row 1048575 in column 7 moves to row 0 of column 8.
         if (++row > 1048575) {
            if (++column > 16383) {
               column = 0;
            }
            row = 0;
         }
         if (row == startRow && column == startColumn) {
            // The message is shown only when the last probed cell was protected.
            if (state == 4) {
               MessageBox.show("w11392");
            }
            return null;
         }
      }
      return new int[]{row, column};
   }

   private static int[] findEmptyCellForward(final SheetView sheetView, int row, int column) {
      final SheetModel sheet = sheetView.getWorkbook().getActiveSheet();
      if (sheet.isProtected()) {
         final PivotContainer pivotContainer = (PivotContainer)sheet;
         if (pivotContainer.getProtectionSettings() == null) {
            MessageBox.show("w11392");
            return null;
         }
      }
      // Enter direction: 0 moves down, 1 right, 2 up, 3 left.
      final int direction = sheetView.getAppContext().getOptions().getEnterDirection();
      int state = 0;
      final int startRow = row;
      final int startColumn = column;
      while (sheet.getCellValue(row, column) != null || (state = InputHandler.probeCell(sheet, row, column)) != 0) {
         if (state == 1) {
            return null;
         }
         if (state == 2 || state == 3) {
            break;
         }
         switch (direction) {
            case 0: {
               ++row;
               break;
            }
            case 1: {
               ++column;
               break;
            }
            case 2: {
               --row;
               break;
            }
            case 3: {
               --column;
               break;
            }
         }
         // Leaving the top goes to the last row of the previous column and leaving the bottom goes
         // to row 0 of the next column; columns wrap into the previous or next row the same way.
         // Example: direction 3 at row 7, column 0 gives row 6, column 16383.
         if (row < 0) {
            row = 1048575;
            if (--column < 0) {
               column = 16383;
            }
         }
         if (row > 1048575) {
            row = 0;
            if (++column > 16383) {
               column = 0;
            }
         }
         if (column < 0) {
            column = 16383;
            if (--row < 0) {
               row = 1048575;
            }
         }
         if (column > 16383) {
            column = 0;
            if (++row > 1048575) {
               row = 0;
            }
         }
         // A full lap back to the starting cell means no usable cell exists.
         if (row == startRow && column == startColumn) {
            if (state == 4) {
               MessageBox.show("w11392");
            }
            return null;
         }
      }
      return new int[]{row, column};
   }

   // 0: sheet not protected, 1: unlock cancelled, 2: unlocked now, 3: already unlocked, 4: cell is protected
   private static int probeCell(final SheetModel sheetModel, final int row, final int column) {
      // On an unprotected sheet any cell may be used, so 0 lets the caller stop at the first empty
      // cell.
      if (!sheetModel.isProtected()) {
         return 0;
      }
      if (ProtectedRangeUtil.hasProtectedRange(sheetModel, row, column, row, column)) {
         // A locked range covering the cell opens the unlock dialog with a vector whose first
         // element is -1. If that element is still -1 afterwards, the unlock counts as cancelled.
         final ProtectedRange range = ProtectedRangeUtil.getProtectedRange(sheetModel, row, column, row, column);
         if (range != null) {
            if (!((PivotContainer)sheetModel).isUnlocked(range)) {
               final Vector<Object> vector = new Vector<Object>();
               vector.add(-1);
               vector.add(range);
               new RangeUnlockDialog(sheetModel.getWorkbook().getDocument().getAppContext().getMainFrame(), sheetModel.getWorkbook(), vector);
               return ((Integer) vector.get(0) == -1) ? 1 : 2;
            }
            return 3;
         }
      }
      // A protected cell without a covering range reports 4, and the search moves on.
      return 4;
   }
}
