/*
 * Keeps the links stored in a sheet's cell data in step with grid edits, and handles clicks on
 * linked cells. Cell links (under key 80) and area links (key 79) are scanned by index.
 * findObjectIndex locates the first area link touching a block, and the click and emptiness checks
 * build on it. The insert and delete methods all funnel into shiftColumns or shiftRows, which
 * move, shrink or remove link ranges and gather undo actions into one finished ChangeList.
 * removeObjectsInRect instead unlinks or detaches links overlapping a cleared block.
 */
package app.hyperlink;

import app.grid.model.LinkProvider;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.system.MessageBox;
import emo.system.link.core.LinkBatch;
import emo.system.link.core.LinkManager;
import emo.system.link.core.LinkSupport;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SheetRangeOps {
  /**
   * True when no area link covers cell (c, r) or the object at the found index is null; the search
   * runs twice, once for the test and once for the fetch.
   */
  public static boolean isEmptyCell(SheetModel s, int c, int r) {
    return -1 >= findObjectIndex(s, c, r, 1, 1) || ((AreaLink)s.getCellData().getObject(79, findObjectIndex(s, c, r, 1, 1))) == null;
  }
  
  /**
   * Passes isBoolean as true, so a click shows the confirmation message; the answer is false only
   * when handleObjectClick returns 2, which happens for a non-click call that tries to open the
   * link.
   */
  public static boolean isNotHandledClick(SheetModel s, int c, int r, boolean clickIt) {
    return (handleObjectClick(s, c, r, clickIt, true) != 2);
  }
  
  // Returns 2 once the link target has been updated, otherwise the dialog answer or -1.
  public static int handleObjectClick(SheetModel sheet, int c, int r, boolean isClick, boolean isBoolean) {
    int index = findObjectIndex(sheet, c, r, 1, 1);
    if (0 > index)
      return -1; 
    AreaLink link = (AreaLink)sheet.getCellData().getObject(79, index);
    if (link == null)
      return -1; 
    int result = -1;
    if (isClick) {
      if (isBoolean) {
        // A result of 0 from the message box is the only answer that runs the check and refresh;
        // any other answer is returned as is without touching the link.
        result = MessageBox.showMessage("w20430");
        if (result == 0) {
          LinkUtil.checkLinkAt(sheet, c, r);
          LinkUtil.refreshAndRestoreLinks(sheet.getWorkbook(), sheet, c, r, 1, 1, false);
        } 
      } else {
        // Without the prompt the check and refresh run unconditionally and the method still
        // reports -1.
        result = -1;
        LinkUtil.checkLinkAt(sheet, c, r);
        LinkUtil.refreshAndRestoreLinks(sheet.getWorkbook(), sheet, c, r, 1, 1, false);
      } 
    } else {
      // The non-click path opens the link inside its target document found under the root; a
      // missing document or a failing openLink only shows a message, and 2 is returned in each of
      // these outcomes.
      DocumentModel target = LinkSupport.findDocument(sheet.getDocument().getRoot(), link.getTarget());
      if (target != null) {
        try {
          target.getLinkManager().openLink(link, true);
        } catch (Exception e) {
          MessageBox.showMessage("w10507");
        } 
      } else {
        MessageBox.showMessageArgs("w10685", link.getTarget(), "");
      } 
      result = 2;
    } 
    return result;
  }
  
  public static Rectangle[] subtractRects(int sTop, int sBottom, int sRight, int sLeft, int dTop, int dBottom, int dRight, int dLeft) {
    // Arguments map unusually onto Rectangle(x, y, width, height): the bottom value becomes x, top
    // becomes y, left becomes width and right becomes height, for both rectangles.
    Rectangle source = new Rectangle(sBottom, sTop, sLeft, sRight);
    Rectangle dest = new Rectangle(dBottom, dTop, dLeft, dRight);
    // Rectangle.intersects is false when either rectangle has a non-positive width or height, so
    // such input yields null; otherwise computeDifference returns the parts of dest lying outside
    // source, at most four. Example: source (0,0,2,2) and dest (5,5,1,1) do not intersect, so
    // null.
    return source.intersects(dest) ? SwingUtilities.computeDifference(dest, source) : null;
  }
  
  public static boolean hasObjectAt(SheetModel sheet, int c, int r, int nCols, int nRows) {
    return (findObjectIndex(sheet, c, r, nCols, nRows) != -1);
  }
  
  // Index of the first area link whose ranges intersect the given block, or -1.
  private static int findObjectIndex(SheetModel sheet, int c, int r, int nCols, int nRows) {
    // The returned index counts every object under key 79, including ones that are not AreaLink,
    // so it can be passed straight back to getObject.
    CellData cellData = sheet.getCellData();
    int nLinks = cellData.countObjects(79);
    for (int i = 0; i < nLinks; i++) {
      Object obj = cellData.getObject(79, i);
      if (obj instanceof AreaLink) {
        AreaLink link = (AreaLink)obj;
        // Links of kind 6 are never reported, whatever their ranges.
        if (link.getKind() == 6)
          continue;
        Vector ranges = link.getRanges();
        int size = (ranges != null) ? ranges.size() : 0;
        if (size > 0)
          for (int j = 0; j < size; j++) {
            CellRange range = (CellRange)ranges.get(j);
            // The probe spans columns c to c + nCols - 1 and rows r to r + nRows - 1; for c = 3, r
            // = 5 and a 2x1 block it covers (3,5) to (4,5). Null entries in a link's range list
            // are skipped.
            if (range != null && range.intersects(new CellRange(c, r, c + nCols - 1, r + nRows - 1)))
              return i; 
          }  
      } 
    } 
    return -1;
  }
  
  public static Change insertColumns(Workbook book, SheetModel sheet, int col, int nCols) {
    // Whole-column insert: the block starts at row 0 with 16384 rows, so it covers rows 0 to 16383
    // and the row tests in shiftColumns pass for any link inside them.
    return shiftColumns(book, sheet, col, 0, nCols, 16384, true);
  }
  
  public static Change insertRows(Workbook book, SheetModel sheet, int row, int nRows) {
    // Whole-row insert, spanning columns 0 to 16383 so every link in that span qualifies.
    return shiftRows(book, sheet, 0, row, 16384, nRows, true);
  }
  
  public static Change insertRowsInRect(Workbook book, SheetModel sheet, int col, int row, int nCols, int nRows) {
    return shiftRows(book, sheet, col, row, nCols, nRows, true);
  }
  
  public static Change insertColumnsInRect(Workbook book, SheetModel sheet, int col, int row, int nCols, int nRows) {
    return shiftColumns(book, sheet, col, row, nCols, nRows, true);
  }
  
  public static Change deleteColumns(Workbook book, SheetModel sheet, int startCol, int numCols) {
    // Delete variants pass insert = false; the same block geometry then shrinks, shifts or removes
    // ranges instead of pushing them outward.
    return shiftColumns(book, sheet, startCol, 0, numCols, 16384, false);
  }
  
  public static Change deleteRows(Workbook book, SheetModel sheet, int startRow, int numRows) {
    return shiftRows(book, sheet, 0, startRow, 16384, numRows, false);
  }
  
  public static Change deleteRowsInRect(Workbook book, SheetModel sheet, int col, int row, int width, int height) {
    return shiftRows(book, sheet, col, row, width, height, false);
  }
  
  public static Change deleteColumnsInRect(Workbook book, SheetModel sheet, int col, int row, int width, int height) {
    return shiftColumns(book, sheet, col, row, width, height, false);
  }
  
  /**
   * col and row are the block's top-left corner, c its width in columns and r its height in rows.
   * Cell links are processed first, then area links, and every change is appended to one
   * ChangeList that the caller receives as a single Change.
   */
  private static Change shiftColumns(Workbook book, SheetModel sheet, int col, int row, int c, int r, boolean insert) {
    LinkBatch.setBatching(true);
    CellData cellData = sheet.getCellData();
    LinkProvider provider = book.getLinkProvider();
    Vector<CellRange> ranges = null;
    ChangeList changes = new ChangeList();
    int nLinks = cellData.countObjects(80);
    for (int i = 0; i < nLinks; i++) {
      Object obj = cellData.getObject(80, i);
      if (obj instanceof CellLink) {
        CellLink link = (CellLink)obj;
        CellRange originalTarget = link.getRange();
        CellRange target = (CellRange)originalTarget.clone();
        int startColumn = target.getStartCol();
        int startRow = target.getStartRow();
        int endColumn = target.getEndCol();
        int endRow = target.getEndRow();
        // dc and dr are the block's last column and row; for col = 3 and c = 4, dc = 6.
        int dc = col + c - 1;
        int dr = row + r - 1;
        // Links ending left of the block's first column are left alone and get no undo record.
        if (col <= endColumn) {
          // The block starts at or before the link's first column and its rows span all of the
          // link's rows.
          if (col <= startColumn && row <= startRow && dr >= endRow) {
            if (insert) {
              target.setStartCol(startColumn + c);
              target.setEndCol(endColumn + c);
            } else if (dc < startColumn) {
              target.setStartCol(startColumn - c);
              target.setEndCol(endColumn - c);
            } else if (dc < endColumn) {
              target.setStartCol(col);
              target.setEndCol(endColumn - c);
            } else {
              // the deleted block covers the whole link: remove it
              changes.add(((LinkFactory)provider).deleteCellAction(link));
              changes.add(link.createDeleteAction());
              continue;
            } 
          } else if (col > startColumn && row <= startRow && dr >= endRow) {
            if (dc <= endColumn) {
              if (insert) {
                target.setEndCol(endColumn + c);
              } else {
                target.setEndCol(endColumn - c);
              } 
            } else if (insert) {
              target.setEndCol(endColumn + c);
            } else {
              target.setEndCol(col - 1);
            } 
          } 
          // Reached also when the rows match neither case; the range is then unchanged but still
          // set and recorded.
          link.setRange(target);
          // Links of kind 9 are removed from the document's link manager after the move, yet still
          // get the undo record below.
          if (link.getKind() == 9)
            book.getDocument().getLinkManager().deleteLink(link); 
          changes.add(new UndoRecord(book.getDocument().getRoot(), link, originalTarget, target, link
                .getStartRow(), link.getStartRow(), link.getStartCol(), link.getStartCol()));
        } 
      } 
    } 
    int nAreaLinks = cellData.countObjects(79);
    for (int j = 0; j < nAreaLinks; j++) {
      Object obj = cellData.getObject(79, j);
      if (obj instanceof AreaLink) {
        AreaLink link = (AreaLink)obj;
        ranges = link.getRanges();
        int size = (ranges != null) ? ranges.size() : 0;
        if (size > 0) {
          // Each range is cloned here before it is changed, so original ends up as the full
          // pre-shift list even when ranges are removed along the way.
          Vector<CellRange> original = new Vector(ranges.size());
          boolean modified = false;
          int k;
          for (k = 0; k < ranges.size(); k++) {
            CellRange range = ranges.get(k);
            original.add((CellRange)range.clone());
            int startColumn = range.getStartCol();
            int endColumn = range.getEndCol();
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int dc = col + c - 1;
            int dr = row + r - 1;
            // Area link ranges follow the same column rules as cell links, but are mutated in
            // place inside the link's own vector.
            if (col <= endColumn) {
              if (col <= startColumn && row <= startRow && dr >= endRow) {
                modified = true;
                if (insert) {
                  range.setStartCol(startColumn + c);
                  range.setEndCol(endColumn + c);
                } else if (dc < startColumn) {
                  range.setStartCol(startColumn - c);
                  range.setEndCol(endColumn - c);
                } else if (dc < endColumn) {
                  range.setStartCol(col);
                  range.setEndCol(endColumn - c);
                } else {
                  // Removing shifts later ranges down, so k is stepped back to visit the next
                  // range at the same index; the snapshot recorded here holds the list as it
                  // stands after this removal.
                  ranges.remove(range);
                  k--;
                  changes.add(new UndoRecord(link, original, (Vector)ranges.clone()));
                } 
              } else if (col > startColumn && row <= startRow && dr >= endRow) {
                modified = true;
                if (dc <= endColumn) {
                  if (insert) {
                    range.setEndCol(endColumn + c);
                  } else {
                    range.setEndCol(endColumn - c);
                  } 
                } else if (insert) {
                  range.setEndCol(endColumn + c);
                } else {
                  range.setEndCol(col - 1);
                } 
              } 
            } 
          } 
          if (modified) {
            // If every range was deleted the link itself is dropped; otherwise the edited vector
            // is set back and the link stored again at index j.
            if (ranges.size() == 0) {
              changes.add(link.createLinkAction(null));
              changes.add(((LinkFactory)provider).deleteRangeAction(link));
            } else {
              link.setRanges(ranges);
              changes.add(new UndoRecord(link, original, ranges));
              cellData.setObject(79, j, link);
            } 
          } 
        } 
      } 
    } 
    LinkBatch.setBatching(false);
    changes.finish();
    return changes;
  }
  
  /**
   * Mirror of shiftColumns with rows and columns swapped: r rows are inserted or deleted, and the
   * block's columns col to dc must span the link's columns.
   */
  private static Change shiftRows(Workbook book, SheetModel sheet, int col, int row, int c, int r, boolean insert) {
    LinkBatch.setBatching(true);
    CellData cellData = sheet.getCellData();
    ChangeList changes = new ChangeList();
    LinkProvider provider = book.getLinkProvider();
    Vector<CellRange> original = null;
    int nLinks = cellData.countObjects(80);
    for (int i = 0; i < nLinks; i++) {
      Object obj = cellData.getObject(80, i);
      if (obj instanceof CellLink) {
        CellLink link = (CellLink)obj;
        CellRange originalTarget = link.getRange();
        CellRange target = (CellRange)originalTarget.clone();
        int startColumn = target.getStartCol();
        int startRow = target.getStartRow();
        int endColumn = target.getEndCol();
        int endRow = target.getEndRow();
        int dc = col + c - 1;
        int dr = row + r - 1;
        if (row <= endRow) {
          if (row <= startRow && col <= startColumn && dc >= endColumn) {
            if (insert) {
              target.setStartRow(startRow + r);
              target.setEndRow(endRow + r);
            } else if (dr < startRow) {
              target.setStartRow(startRow - r);
              target.setEndRow(endRow - r);
            } else if (dr < endRow) {
              target.setStartRow(row);
              target.setEndRow(endRow - r);
            } else {
              // the deleted block covers the whole link: remove it
              changes.add(((LinkFactory)provider).deleteCellAction(link));
              changes.add(link.createDeleteAction());
              continue;
            } 
          } else if (row > startRow && col <= startColumn && dc >= endColumn) {
            if (dr <= endRow) {
              if (insert) {
                target.setEndRow(endRow + r);
              } else {
                target.setEndRow(endRow - r);
              } 
            } else if (insert) {
              target.setEndRow(endRow + r);
            } else {
              target.setEndRow(row - 1);
            } 
          } 
          link.setRange(target);
          if (link.getKind() == 9)
            book.getDocument().getLinkManager().deleteLink(link); 
          // Unlike shiftColumns, the cell link is also written back to its slot under key 80.
          cellData.setObject(80, i, link);
          changes.add(new UndoRecord(sheet.getDocument().getRoot(), link, originalTarget, target, link
                .getStartRow(), link.getStartRow(), link.getStartCol(), link.getStartCol()));
        } 
      } 
    } 
    int nAreaLinks = cellData.countObjects(79);
    for (int j = 0; j < nAreaLinks; j++) {
      Object obj = cellData.getObject(79, j);
      if (obj instanceof AreaLink) {
        AreaLink link = (AreaLink)obj;
        Vector ranges = link.getRanges();
        int size = (ranges != null) ? ranges.size() : 0;
        if (size > 0) {
          original = new Vector(ranges.size());
          boolean modified = false;
          int k;
          for (k = 0; k < ranges.size(); k++) {
            // original2 is the live range and is mutated in place after its clone goes into
            // original.
            CellRange original2 = (CellRange)ranges.get(k);
            original.add((CellRange)original2.clone());
            int startColumn = original2.getStartCol();
            int endRow = original2.getEndRow();
            int startRow = original2.getStartRow();
            int endColumn = original2.getEndCol();
            int dc = col + c - 1;
            int dr = row + r - 1;
            if (row <= endRow) {
              if (row <= startRow && col <= startColumn && dc >= endColumn) {
                modified = true;
                if (insert) {
                  original2.setStartRow(startRow + r);
                  original2.setEndRow(endRow + r);
                } else if (dr < startRow) {
                  original2.setStartRow(startRow - r);
                  original2.setEndRow(endRow - r);
                } else if (dr < endRow) {
                  original2.setStartRow(row);
                  original2.setEndRow(endRow - r);
                } else {
                  ranges.remove(original2);
                  k--;
                  changes.add(new UndoRecord(link, original, (Vector)ranges.clone()));
                } 
              } else if (row > startRow && col <= startColumn && dc >= endColumn) {
                modified = true;
                if (dr <= endRow) {
                  if (insert) {
                    original2.setEndRow(endRow + r);
                  } else {
                    original2.setEndRow(endRow - r);
                  } 
                } else if (insert) {
                  original2.setEndRow(endRow + r);
                } else {
                  original2.setEndRow(row - 1);
                } 
              } 
            } 
          } 
          if (modified) {
            if (ranges.size() == 0) {
              changes.add(link.createLinkAction(null));
              changes.add(((LinkFactory)provider).deleteRangeAction(link));
            } else {
              link.setRanges(ranges);
              changes.add(new UndoRecord(link, original, ranges));
              cellData.setObject(79, j, link);
            } 
          } 
        } 
      } 
    } 
    LinkBatch.setBatching(false);
    changes.finish();
    return changes;
  }
  
  /**
   * c and r are the block's width and height; the method returns null, not an empty change, when
   * the sheet holds no links of either kind.
   */
  public static Change removeObjectsInRect(Workbook book, SheetModel sheet, int col, int row, int c, int r) {
    CellData cellData = sheet.getCellData();
    int nLinks = cellData.countObjects(80);
    int nAreaLinks = cellData.countObjects(79);
    if (nLinks <= 0 && nAreaLinks <= 0)
      return null; 
    int dc = col + c - 1;
    int dr = row + r - 1;
    LinkManager linkManager = book.getDocument().getLinkManager();
    ChangeList changes = new ChangeList();
    CellRange comparison = new CellRange(col, row, dc, dr);
    for (int i = 0; i < nLinks; i++) {
      Object obj = cellData.getObject(80, i);
      if (obj instanceof CellLink) {
        CellLink link = (CellLink)obj;
        // A cell link overlapping the block without fully containing it is unlinked and deleted
        // through recorded changes.
        if (link.getRange() != null && link.getRange().intersects(comparison)) {
          if (!link.getRange().contains(comparison)) {
            changes.add(linkManager.unlinkChange(link));
            changes.add(link.createDeleteAction());
          } else if (link.getKind() == 9) {
            linkManager.deleteLink(link);
          } 
        }
      } 
    } 
    for (int j = 0; j < nAreaLinks; j++) {
      Object obj = cellData.getObject(79, j);
      if (obj instanceof AreaLink) {
        AreaLink link = (AreaLink)obj;
        // Every area link is asked to detach the block from its ranges, whether or not they
        // overlap, and the returned change is added as is.
        changes.add(link.detachRanges(comparison));
      } 
    } 
    changes.finish();
    return changes;
  }
}
