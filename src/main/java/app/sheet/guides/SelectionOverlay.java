/*
 * Places split-pane boundaries for a sheet view and draws its split guide lines. updateSelection
 * reads the view's split data and does one of three things: it removes an existing split, turns
 * the low split bits into pane boundaries, or creates a new split at the requested cell or through
 * the middle of the visible area. Each rebuilt pane gets a copy of the active pane's selection and
 * anchor. Once the split data is written, it fires a change on the book model and repaints the
 * view.
 */
package app.sheet.guides;

import app.input.SheetView;
import app.model.book.BookModel;
import emo.doors.CellRange;
import app.sheet.edit.view.SheetData;

import emo.doors.Disposable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Vector;

public class SelectionOverlay implements Disposable {
   private SheetView sheet;

   public SelectionOverlay(SheetView sheet) {
      this.sheet = sheet;
   }

   /** Whether the overlay shows the selection's drag state (set off when a drag ends). */
   private boolean active;

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * With a split already present (flags 4 or 8) this removes it; otherwise it splits using the
    * book's active cell on this view's sheet.
    */
   public void reselect() {
      BookModel book = this.sheet.getBook();
      this.updateSelection(book.getActiveRow(this.sheet.getSheetIndex()), book.getActiveColumn(this.sheet.getSheetIndex()));
   }

   // first row at or after the range start that is not hidden, capped at the last row index
   private int findFreeRow(SheetData data, BookModel book) {
      int row = data.getRange(0).getStartRow();

      // Example: a start row of 3 with rows 3 and 4 hidden returns 5. At the cap the loop stops
      // and returns that row even if it is hidden.
      while(book.isRowHidden(row) && row < 1048575) {
         ++row;
      }

      return row;
   }

   // first column at or after the range start that is not hidden, capped at the last column index
   private int findFreeColumn(SheetData data, BookModel book) {
      int column = data.getRange(0).getStartColumn();

      while(book.isColumnHidden(column) && column < 16383) {
         ++column;
      }

      return column;
   }

   /**
    * Returns the row that rowAt finds at pixel originY + areaHeight; updateSelection uses it as
    * the last row a requested cell may lie in.
    */
   private int rightEdge(SheetData data) {
      int height = data.getAreaHeight();
      int originY = data.getOriginY();
      return this.sheet.rowAt(0, originY + height, true);
   }

   /**
    * Returns the column that columnAt finds at pixel originX + areaWidth, the last column a
    * requested cell may lie in.
    */
   private int bottomEdge(SheetData data) {
      int width = data.getAreaWidth();
      int originX = data.getOriginX();
      return this.sheet.columnAt(0, originX + width, true);
   }

   /**
    * Row at the vertical midpoint, e.g. originY 20 and height 400 asks rowAt for pixel 220.
    */
   private int midX(SheetData data) {
      int height = data.getAreaHeight();
      int originY = data.getOriginY();
      return this.sheet.rowAt(0, originY + height / 2, true);
   }

   private int midY(SheetData data) {
      int width = data.getAreaWidth();
      int originX = data.getOriginX();
      return this.sheet.columnAt(0, originX + width / 2, true);
   }

   // copies the active pane's selection and anchor into the given pane
   private void copyCells(SheetData data, int pane) {
      // During updateSelection this is still the previous active pane, because setActivePane runs
      // only at the end.
      int activePane = data.getActivePane();
      Vector selection = data.getSelection(activePane);
      int anchorRow = data.getAnchorRow(activePane);
      int anchorColumn = data.getAnchorColumn(activePane);
      // The clone gives the pane its own Vector, so adding or removing entries in one pane's
      // selection list leaves the other's alone.
      data.setSelection(pane, (Vector)selection.clone());
      data.setAnchor(pane, anchorRow, anchorColumn);
   }

   /**
    * A negative extent is replaced by the pixel position of the cell just before the origin column
    * or row. Note the column extent comes before the row extent.
    */
   private void configureLayer(SheetData data, int pane, int row, int column, int extentColumn, int extentRow) {
      data.resetPane(pane);
      data.setPaneOrigin(pane, row, column);
      if (extentColumn < 0) {
         extentColumn = this.sheet.columnPosition(0, column - 1);
      }

      if (extentRow < 0) {
         extentRow = this.sheet.rowPosition(0, row - 1);
      }

      data.setPaneExtent(pane, extentColumn, extentRow);
      this.copyCells(data, pane);
   }

   /**
    * Maps bits 1 and 2 onto bits 4 and 8, the values updateSelection stores as split flags.
    */
   private int quadruple(int value) {
      return value << 2;
   }

   public void updateSelection(int row, int column) {
      BookModel book = this.sheet.getBook();
      SheetData data = this.sheet.getSplitData();
      int flags = data.getSplitFlags();
      int splitFlags;
      int activePane;
      // Bits 4 or 8 mean a split exists: collapse to pane 0 with the active selection, clear panes
      // 1 to 3 and reset the split cell to 0,0.
      if ((flags & 12) != 0) {
         column = 0;
         row = 0;
         this.copyCells(data, 0);
         splitFlags = 0;
         activePane = 0;
         data.clearPane(1);
         data.clearPane(2);
         data.clearPane(3);
      } else if ((flags & 3) != 0) {
         activePane = data.getActivePane();
         splitFlags = this.quadruple(flags);
         column = 0;
         row = 0;
         if ((splitFlags & 4) != 0) {
            // First row past the split, e.g. splitY 100 takes the row at pixel 99 and adds one;
            // with bit 4 unset the row stays 0.
            row = this.sheet.rowAt(0, data.getSplitY() - 1, true) + 1;
         }

         if ((splitFlags & 8) != 0) {
            column = this.sheet.columnAt(0, data.getSplitX() - 1, true) + 1;
         }

         CellRange range = data.getRange(0);
         int endColumn = range.getEndColumn();
         int endRow = range.getEndRow();
         int firstRow = this.findFreeRow(data, book);
         int firstColumn = this.findFreeColumn(data, book);
         // Pane 1 starts at the first visible row and split column, pane 2 at the split row and
         // first visible column, and pane 3 at the split cell.
         data.setPaneExtent(1, this.sheet.columnPosition(0, column - 1), endRow);
         data.setPaneOrigin(1, firstRow, column);
         data.setPaneExtent(2, endColumn, this.sheet.rowPosition(0, row - 1));
         data.setPaneOrigin(2, row, firstColumn);
         data.setPaneExtent(3, this.sheet.columnPosition(0, column - 1), this.sheet.rowPosition(0, row - 1));
         data.setPaneOrigin(3, row, column);
      } else {
         int requestedRow = row;
         int requestedColumn = column;
         CellRange range = data.getRange(0);
         int endColumn = range.getEndColumn();
         int endRow = range.getEndRow();
         int firstRow = this.findFreeRow(data, book);
         int firstColumn = this.findFreeColumn(data, book);
         int lastRow = this.rightEdge(data);
         int lastColumn = this.bottomEdge(data);
         // The split goes at the requested cell only if the owner's view isn't selected, the cell
         // isn't the first visible one, and it lies within the visible rows and columns. Otherwise
         // the area's middle is used.
         if (!this.sheet.getOwner().getView().isSelected() && (requestedRow != firstRow || requestedColumn != firstColumn) && requestedRow >= firstRow && requestedColumn >= firstColumn && requestedRow <= lastRow && requestedColumn <= lastColumn) {
            // On the first visible row only a column split is made (flags 8), on the first visible
            // column only a row split (flags 4), and elsewhere four panes (flags 12).
            if (requestedRow == firstRow) {
               row = 0;
               this.configureLayer(data, 1, firstRow, column, -1, endRow);
               splitFlags = 8;
               activePane = 1;
            } else if (requestedColumn == firstColumn) {
               column = 0;
               this.configureLayer(data, 2, row, firstColumn, endColumn, -1);
               splitFlags = 4;
               activePane = 2;
            } else {
               this.configureLayer(data, 1, firstRow, column, -1, endRow);
               this.configureLayer(data, 2, row, firstColumn, endColumn, -1);
               this.configureLayer(data, 3, row, column, -1, -1);
               splitFlags = 12;
               activePane = 3;
            }
         } else {
            // split through the middle of the visible area
            row = this.midX(data);
            column = this.midY(data);
            this.configureLayer(data, 1, firstRow, column, -1, endRow);
            this.configureLayer(data, 2, row, firstColumn, endColumn, -1);
            this.configureLayer(data, 3, row, column, -1, -1);
            // The quadrant picks the pane, e.g. a split at row 20, column 5 with request row 30,
            // column 2 gives pane 2.
            if (requestedRow < row && requestedColumn < column) {
               activePane = 0;
            } else if (requestedRow < row && requestedColumn >= column) {
               activePane = 1;
            } else if (requestedRow >= row && requestedColumn < column) {
               activePane = 2;
            } else {
               activePane = 3;
            }

            splitFlags = 12;
         }
      }

      data.setActivePane(activePane);
      data.setSplitFlags(splitFlags);
      data.setSplitCell(column, row);
      book.getNotifier().fireChange(book, this.sheet.getSheetIndex(), 549755813888L);
      this.sheet.repaint();
   }

   public void paintGuides(Graphics graphics) {
      boolean transformed = this.sheet.isTransformed();
      Graphics2D graphics2D = (Graphics2D)graphics;
      // The original transform is saved so that the view transform applied below can be undone
      // after drawing.
      AffineTransform transform = graphics2D.getTransform();
      if (transformed) {
         graphics2D.transform(this.sheet.getViewTransform());
      }

      SheetData data = this.sheet.getSplitData();
      // Lines sit one pixel before the split position, and a split position of 1 or less draws no
      // line.
      int lineX = this.sheet.getSplitLineX() - 1;
      int lineY = this.sheet.getSplitLineY() - 1;
      graphics.setColor(Color.black);
      if (lineX > 0) {
         graphics.drawLine(lineX, 0, lineX, data.getOriginY() + data.getAreaHeight());
      }

      if (lineY > 0) {
         graphics.drawLine(0, lineY, data.getOriginX() + data.getAreaWidth(), lineY);
      }

      if (transformed) {
         graphics2D.setTransform(transform);
      }

   }

   public void dispose() {
      // Afterwards any method that reaches the view throws NullPointerException.
      this.sheet = null;
   }
}
