/*
 * Moves a rectangular block of cells to another place, on the same sheet, on another sheet or in
 * another open book, and gathers the side effects into undoable change lists. createPasteAction
 * does the move for one sheet. It snapshots object lists and validations, moves shapes, values,
 * pivots, filters and chart ranges, then calls collectPasteChanges, which writes the cells through
 * applyPasteToTarget, clears the source and rewrites formulas that point at either block.
 * dragMoveCells, buildCopyAction, buildPasteAction and buildRowMoveAction check each selected
 * sheet, last sheet first, and call createPasteAction for it. insertCutCells and insertCutRow put
 * one of these between an insertion at the target and a removal at the source.
 */
package app.clip.paste;

import app.sheet.recalc.RecalcEngine;
import app.binding.expr.Expression;
import app.chart.data.ChartCell;
import app.chart.data.ChartRangeMoveEdit;
import app.collab.share.msg.SaveLock;
import app.persist.ShareMessages;
import app.common.CellFactory;
import app.common.CommonUtil;
import app.common.UndoSupport;
import app.common.link.LinkedValue;
import app.format.FormatOptions;
import app.format.StyleRef;
import app.format.store.ObjectBinder;
import app.macro.record.sheet.MacroRecorder;
import app.model.binding.DataSource;
import app.model.sheet.Assistant;
import emo.doors.CellData;
import app.book.ClipState;
import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;
import app.core.model.PivotItem;
import app.model.cell.SharedFormula;
import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;
import app.model.sheet.Workbook;
import app.model.media.data.MediaData;
import app.model.table.TableValue;
import app.office.EditorView;
import app.graphics.group.ShapeGroup;
import app.sheet.annot.link.LinkMover;
import app.sheet.cache.ActionCache;
import app.sheet.data.filter.AutoFilterUtil;
import app.datasource.FilterItem;
import app.sheet.data.mark.RangeMarker;
import app.sheet.edit.DataValidation;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RangeMoveHelper;
import app.ss.util.EmbedSSUtil;
import app.sheet.edit.RangeNameMover;
import app.sheet.edit.ReferenceUtil;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.SheetOps;
import app.sheet.edit.ValidationRange;
import app.sheet.edit.condition.ConditionEntry;
import app.sheet.edit.pivot.core.PivotUtil;
import app.sheet.edit.undo.BookStateEdit;
import app.sheet.edit.undo.CommentMoveEdit;
import app.sheet.edit.undo.ConditionalFormatEdit;
import app.print.action.FormatUndoAction;
import app.sheet.edit.undo.SheetListEdit;
import app.sheet.formula.dependency.DependencyTracker;
import app.sheet.formula.dependency.RecalcHelper;
import app.ref.CellRef;
import app.sheet.formula.graph.token.RefToken;
import app.formula.FormulaRefUtil;
import app.sheet.layout.CellAdapter;
import app.sheet.layout.CellGeometry;
import app.sheet.list.ListManager;
import app.sheet.list.ListRange;
import app.sheet.shape.model.ShapeMoveEdit;
import app.sheet.shape.model.SheetShapeModel;
import app.input.SheetView;
import app.sheet.view.ViewRangeMover;

import app.data.cell.CellRegion;
import emo.doors.CopyableCell;
import emo.doors.Document;
import emo.doors.ObjectCopier;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.CommentCell;
import core.office.sheet.refresh.SheetRefresher;
import emo.sheet.SpreadBook;
import emo.ss1.expr.FormulaValue;
import emo.ss1.undo.FormatVersionEdit;
import emo.ss1.undo.RangeRestoreEdit;
import emo.ss1.util.FormatApplier;
import emo.ss1.util.FormatCapture;
import emo.ss1.util.ShareCheck;
import emo.system.AppContext;
import emo.system.Messages;
import emo.system.link.ClipItem;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CellPasteHelper {
   // Reset before each formula reference adjustment and read afterwards to re-register the adjusted cell.
   public static boolean needsRefresh = false;

   /** Whether rows row..lastRow and columns col..lastCol meet the block's cells. */
   public static boolean overlaps(int row, int col, int lastRow, int lastCol, CellBlock block, Workbook book) {
      // Both bounds are inclusive. A block at row 5 with rowCount 3 covers rows 5 to 7, so rows
      // 7..9 meet it and rows 8..9 do not. Columns are tested the same way with col and colCount.
      // A null block never overlaps, and book plays no part in the result.
      return block != null && row <= block.row + block.rowCount - 1 && lastRow >= block.row
            && col <= block.col + block.colCount - 1 && lastCol >= block.col;
   }
   // Whether the overwrite warning was already answered during the current drag move.
   private static boolean conflictWarned;

   /**
    * Returns the move of clipItem's block to dstMatrix as one ended ChangeList, or null when the
    * paste is refused at the end. Every caller in this class passes pasteType as -1. Several steps
    * change the model at once and add only a record of it, so the refused path undoes the list
    * rather than just dropping it.
    */
   public static Change createPasteAction(ClipItem clipItem, Assistant dstMatrix, byte pasteType) {
      // The clip item's assistant must be a CellBlock. Its row, column and counts are read
      // directly as fields below.
      CellBlock srcMatrix = (CellBlock)clipItem.getAssistant();
      ChangeList doMove = new ChangeList();
      SheetModel dstModel = dstMatrix.getSheetModel();
      SheetModel srcModel = srcMatrix.getSheetModel();
      Workbook book = srcMatrix.getWorkbook();
      AppContext app = book.getDocumentModel().getAppContext();
      IShapeMediator mediator = app.getShapeMediator();
      Workbook dstBook = dstModel.getWorkbook();
      // A whole-sheet source cut from several selected sheets copies the whole sheet (a block cut
      // from several sheets moves on each sheet below). The pivot move and the clear then run over
      // the block from 0,0 with extent 1048576 by 16384. The copy is added before the clear, so
      // the destination holds the contents before the source is emptied.
      if (srcMatrix.isMultiSheet() && srcMatrix.isWholeSheet()) {
         // The whole-sheet branch records no snapshots of validations or object lists, unlike the
         // block branch below.
         doMove.add(SheetCopyHelper.createCopyCommand(dstMatrix));
         doMove.add(SheetCopier.copySheet(srcModel, dstModel));
         // Floating objects follow the cells only when the destination book is neither protected
         // nor shared. The same test guards the block branch.
         if (!dstBook.isProtected() && !ShareCheck.isShared(dstMatrix.getWorkbook())) {
            doMove.add(createDoorChange(mediator, srcMatrix, dstMatrix));
         }

         doMove.add(PivotUtil.createMoveChange(srcModel, dstModel, 0, 0, 0, 0, 1048576, 16384, false));
         doMove.add(SheetClipUtils.clearRangeCommand(srcModel, 0, 0, 1048576, 16384, 0));
         doMove.add(DoorManager.createViewFor(srcModel.getWorkbook(), 0));
         // Dependencies are rebuilt at once rather than recorded. When both models belong to one
         // book, that book is rebuilt a single time.
         DependencyTracker.rebuild(dstBook, dstModel);
         if (dstBook != srcModel.getWorkbook()) {
            DependencyTracker.rebuild(srcModel.getWorkbook(), srcModel);
         }

         doMove.add(new ChartRangeMoveEdit(app, dstMatrix.getSheetName(), srcModel.getIndex(), dstModel.getIndex(), 0, 0, 0, 0, 1048576, 16384));
         doMove.add(ActionCache.createMoveChange(srcMatrix, dstMatrix));
         doMove.end();
         // The list is ended before the undo manager's temporary item is dropped, and both
         // successful return paths finish in this order.
         app.getUndoManager().deleteTempItem(app);
         return doMove;
      } else {
         ((SpreadBook)dstBook).notifyPaste(new SheetModel[]{srcModel}, srcMatrix.getRegions(), new SheetModel[]{dstModel}, dstMatrix.getRegions(), 15, true, doMove);
         // the move is logged now; its undo record goes after the blocks' cells (its redo follows theirs)
         Change revisionMove = RevisionTracker.moveRangeBetween(srcMatrix, dstMatrix);
         int[][] vecsrcBooku = null;
         int[][] vecdstBooku = null;
         // In shared books the per-cell ids of the source area, and below of the destination area,
         // are saved before the move and written back after it. Both snapshots use the source's
         // row and column counts.
         if (ShareCheck.isShared(book)) {
            vecsrcBooku = RevisionTracker.saveCellIds(srcMatrix, srcMatrix.rowCount, srcMatrix.columnCount);
         }

         if (ShareCheck.isShared(dstBook)) {
            vecdstBooku = RevisionTracker.saveCellIds(dstMatrix, srcMatrix.rowCount, srcMatrix.columnCount);
         }

         int srcRow = srcMatrix.row;
         int srcCol = srcMatrix.column;
         int dstRow = ((CellBlock)dstMatrix).row;
         int dstCol = ((CellBlock)dstMatrix).column;
         // srcWidth holds the source row count and srcHeight its column count, and every call
         // below passes them in that order. width1 and height1 are the row and column shifts. For
         // example, a source at row 4, column 2 moved to row 10, column 5 gives 6 and 3.
         int srcWidth = srcMatrix.rowCount;
         int srcHeight = srcMatrix.columnCount;
         int width1 = dstRow - srcRow;
         int height1 = dstCol - srcCol;
         Vector vecSheetObject = dstModel.getValidations();
         // Validations are recorded as list kind 0, and only when the destination sheet has any.
         if (vecSheetObject != null && vecSheetObject.size() > 0) {
            Vector cachedobj = CommonUtil.deepCopy(vecSheetObject);
            doMove.add(new SheetListEdit(dstModel, cachedobj, 0));
         }

         // Object lists are recorded as list kind 1 for the destination and, when it is another
         // sheet, for the source too. A null list is recorded as an empty vector so the edit
         // always has a list to put back.
         Vector dstObjects = CommonUtil.deepCopy(dstModel.getObjectList());
         doMove.add(new SheetListEdit(dstModel, dstObjects == null ? new Vector<>() : dstObjects, 1));
         if (dstModel != srcModel) {
            Vector srcObjects = CommonUtil.deepCopy(srcModel.getObjectList());
            doMove.add(new SheetListEdit(srcModel, srcObjects == null ? new Vector<>() : srcObjects, 1));
         }

         doMove.add(new BookStateEdit(book));
         // dragSouceType is 1 when source and destination have the same sheet name and index, that
         // is, for a move within one sheet.
         int dragSouceType = srcMatrix.getSheetName() == dstMatrix.getSheetName() && srcModel.getIndex() == dstModel.getIndex() ? 1 : 0;
         // The rectangle stores the row as x and the column as y. The destination is marked dirty
         // unless the move stays on one sheet and the blocks meet, or the destination book is
         // shared. For example, rows 0..4 moved to rows 3..7 of the same sheet are not marked.
         Rectangle dstRect = new Rectangle(((CellBlock)dstMatrix).row, ((CellBlock)dstMatrix).column, ((CellBlock)dstMatrix).rowCount, ((CellBlock)dstMatrix).columnCount);
         if ((dragSouceType == 0 || !dstRect.intersects(srcMatrix.row, srcMatrix.column, srcMatrix.rowCount, srcMatrix.columnCount)) && !ShareCheck.isShared(dstMatrix.getWorkbook())) {
            dstModel.markDirtyRange(dstRow, dstCol, ((CellBlock)dstMatrix).rowCount, ((CellBlock)dstMatrix).columnCount);
         }

         // This step runs directly: the sheets' rules as they are before it are put back by undo.
         doMove.add(new FormatUndoAction(dstModel, dstModel.getCondFormatRegions(), 1));
         if (dstModel != srcModel) {
            doMove.add(new FormatUndoAction(srcModel, srcModel.getCondFormatRegions(), 1));
         }
         // Attributes move here directly, with no change added to the list for this step.
         RangeMoveHelper.moveAttributes(srcMatrix, dstMatrix);
         // Shapes are split before validations are rewritten and objects moved. Each of these
         // steps receives the same source corner, destination corner and srcWidth by srcHeight
         // extent.
         doMove.add(ShapeTransformer.splitShapes(srcModel, dstModel, srcRow, srcCol, dstRow, dstCol, srcWidth, srcHeight));
         // buildRefreshAction rewrites the validation formulas of every open book that target the
         // moved block.
         doMove.add(buildRefreshAction(app, srcMatrix, dstMatrix));
         doMove.add(ObjectMover.createMoveChange(srcModel, dstModel, srcRow, srcCol, dstRow, dstCol, srcWidth, srcHeight));
         doMove.add(ObjectMover.createHeldObjectsChange(srcModel, dstModel, srcRow, srcCol, dstRow, dstCol, srcWidth, srcHeight));
         // Table values move directly by the row and column shift. The last source cell is given
         // inclusively, so a block at row 4 with srcWidth 3 ends at row 6.
         srcModel.getValueManager().moveValues(srcModel, srcRow, srcCol, srcRow + srcWidth - 1, srcCol + srcHeight - 1, dstRow - srcRow, dstCol - srcCol, dstModel);
         doMove.add(PivotUtil.createMoveChange(srcModel, dstModel, srcRow, srcCol, dstRow, dstCol, srcWidth, srcHeight, false));
         int isPro = 0;
         if (!dstBook.isProtected() && !ShareCheck.isShared(dstMatrix.getWorkbook())) {
            // Floating objects in the source data range are moved or copied along with the cells.
            // This is skipped for protected or shared destination books.
            doMove.add(createDoorChange(mediator, srcMatrix, dstMatrix));
         }

         // Cached cells are CellRegion items of the source. Formats are captured before the move
         // only when there are any. The loop further down reapplies formats to each region at its
         // shifted place.
         Vector cachedcel = srcMatrix.getCachedCells();
         int size = cachedcel.size();
         if (size > 0) {
            doMove.add(FormatCapture.captureBefore(srcModel, srcRow, srcCol, srcRow + srcWidth - 1, srcCol + srcHeight - 1));
         }

         // Auto-filter ranges lying wholly inside the source are shifted to the destination
         // directly, with no change recorded for them.
         removeTableRanges(srcMatrix, dstMatrix);
         // The conditional-format rewrite returns null when nothing changed. isChar records
         // whether it returned a list, and a true value later makes collectPasteChanges rebuild
         // dependencies for whole books instead of moving one range.
         Change chartAction = buildChartUpdateAction(dstModel.getDocument().getAppContext(), srcMatrix, dstMatrix);
         boolean isChar = chartAction != null;
         if (isChar) {
            doMove.add(chartAction);
         }

         // A table whose last row lies in the source grows when the block moves further down
         // within the same columns.
         doMove.add(extendTableRange(srcMatrix, dstMatrix));
         doMove.add(ActionCache.createMoveChange(srcMatrix, dstMatrix));
         // Both restore edits are built here but added to the list only after the format loop,
         // ahead of the revision record.
         RangeRestoreEdit caseAction022 = new RangeRestoreEdit(dstModel, dstRow, dstCol, dstRow + ((CellBlock)dstMatrix).rowCount - 1, dstCol + ((CellBlock)dstMatrix).columnCount - 1);
         RangeRestoreEdit caseAction = new RangeRestoreEdit(srcModel, srcRow, srcCol, srcRow + srcMatrix.rowCount - 1, srcCol + srcMatrix.columnCount - 1);
         doMove.add(new ChartRangeMoveEdit(app, dstMatrix.getSheetName(), srcModel.getIndex(), dstModel.getIndex(), srcRow, srcCol, dstRow, dstCol, srcWidth, srcHeight));
         doMove.add(FormatCapture.captureAfter(dstModel, dstRow, dstCol, dstRow + ((CellBlock)dstMatrix).rowCount - 1, dstCol + ((CellBlock)dstMatrix).columnCount - 1, false));
         if (size > 0) {
            doMove.add(new FormatVersionEdit(dstModel));

            // Each cached region is shifted by width1 and height1, where cols holds the region's
            // row count and rows its column count. A region at row 3, column 1 with 2 rows and 4
            // columns, shifted by 6 and 3, lands on rows 9..10 and columns 4..7.
            for(int autoRange = 0; autoRange < size; ++autoRange) {
               CellRegion vect = (CellRegion)cachedcel.get(autoRange);
               int rows1 = vect.getStartRow();
               int w = vect.getStartColumn();
               int cols = vect.getRowCount();
               int rows = vect.getColumnCount();
               int startRow = rows1 + width1;
               int startCol = w + height1;
               CellRegion range = new CellRegion(startRow, startCol, startRow + cols - 1, startCol + rows - 1);
               // Formats are reapplied only where the shifted region has attribute 23 with value
               // 8. fmt turns off undo and notification for this write, and the region is then
               // marked through markFormatRange.
               if (dstBook.hasAttributes(new SheetModel[]{dstModel}, new CellRegion[]{range}, 23, 8)) {
                  FormatOptions fmt = new FormatOptions(dstBook.getDocumentModel());
                  fmt.noUndo = true;
                  fmt.noNotify = true;
                  FormatApplier.apply(dstBook, dstModel, startRow, startCol, startRow + cols - 1, startCol + rows - 1, fmt, 1024);
                  dstModel.markFormatRange(startRow, startCol, cols, rows);
               }
            }

            dstModel.setFormatVersion(dstModel.getFormatVersion());
         }

         doMove.add(caseAction022);
         doMove.add(caseAction);
         doMove.add(revisionMove);
         // collectPasteChanges writes the cells, clears the source and rewrites formulas right
         // away. The record holds the four undo and redo vectors it returns.
         doMove.add(new CellRecordAction(app, collectPasteChanges(app, clipItem, dstMatrix, doMove, isChar)));
         doMove.add(LinkMover.createMoveChange(srcMatrix, dstMatrix));
         // The move is refused when the destination cuts into a list on the active sheet and the
         // source is list-restricted. The message is shown, the list is ended and undone, and null
         // is returned, so nothing is posted.
         if (isPaste3(dstBook, dstBook.getActiveSheet(), srcMatrix, dstMatrix) && srcMatrix.isListRestricted()) {
            Messages.show("w11417");
            doMove.end();
            doMove.undo();
            return null;
         } else {
            // Only the successful path sends this closing notification; the refused path above
            // returns without it.
            dstBook.notifyPaste(new SheetModel[]{srcModel}, srcMatrix.getRegions(), new SheetModel[]{dstModel}, dstMatrix.getRegions(), 15, false, doMove);
            RevisionTracker.refreshRevisions(book);
            // ViewRangeMover takes columns before rows. The arguments are the source sheet, first
            // column, first row, last column and last row, then the destination sheet, column and
            // row.
            doMove.add(ViewRangeMover.createMoveChange(book, srcMatrix.sheetIndex, srcMatrix.column, srcMatrix.row, srcMatrix.column + srcMatrix.columnCount - 1, srcMatrix.row + srcMatrix.rowCount - 1, ((CellBlock)dstMatrix).sheetIndex, ((CellBlock)dstMatrix).column, ((CellBlock)dstMatrix).row));
            // Cell ids saved before the move are written back now. A null array means that book is
            // not shared.
            if (vecsrcBooku != null) {
               RevisionTracker.restoreCellIds(srcMatrix, vecsrcBooku, srcMatrix.rowCount, srcMatrix.columnCount);
            }

            if (vecdstBooku != null) {
               RevisionTracker.restoreCellIds(dstMatrix, vecdstBooku, srcMatrix.rowCount, srcMatrix.columnCount);
            }

            // The sheet-name change is requested in both directions. The reverse call needs the
            // source model to still belong to a document.
            doMove.add(createSheetNameChange(dstModel, srcModel, dstMatrix, srcMatrix));
            if (srcModel != null && srcModel.getDocument() != null) {
               doMove.add(createSheetNameChange(srcModel, dstModel, srcMatrix, dstMatrix));
            }

            if (isPro != 0 && mediator != null) {
               ((EditorView)mediator.getView()).setChanged(true);
            }

            doMove.end();
            app.getUndoManager().deleteTempItem(app);
            return doMove;
         }
      }
   }

   /**
    * True when the destination block meets a list on sheet0 without lying wholly inside it. Lists
    * wholly inside the source are skipped only when the source is on sheet0. With no LIST service
    * or no lists the result is false. Example: a list on rows 2..10, columns 1..3 and a
    * destination on rows 8..12, column 1 overlap, and the list does not contain the destination,
    * so the result is true.
    */
   public static boolean isPaste3(Workbook workbook, SheetModel sheet0, Assistant srcMatrix, Assistant destMatrix) {
      ListManager longlist = (ListManager)workbook.getService("LIST");
      if (longlist == null) {
         return false;
      } else {
         Collection lists = longlist.getListsOf(sheet0);
         if (lists != null) {
            SheetModel srcSheet = srcMatrix.getSheetModel();
            int srcStartRow = srcMatrix.getStartRow();
            int srcStartCol = srcMatrix.getStartColumn();
            CellRegion srange = new CellRegion(srcStartRow, srcStartCol, srcStartRow + srcMatrix.getRowCount() - 1, srcStartCol + srcMatrix.getColumnCount() - 1);
            int row = destMatrix.getStartRow();
            int col = destMatrix.getStartColumn();
            int srow = row + destMatrix.getRowCount() - 1;
            // row..srow and col..scol are the destination's inclusive bounds.
            int scol = col + destMatrix.getColumnCount() - 1;

            for(app.shape.SheetTableView object : (Collection<app.shape.SheetTableView>)lists) {
               if (object == null) {
                  continue;
               }

               emo.doors.CellRange orange = object.getRange();
               if (srcSheet == sheet0 && srange.contains(orange)) {
                  continue;
               }

               int s = orange.getStartColumn();
               int f = orange.getStartRow();
               int t = orange.getEndRow();
               int u = orange.getEndColumn();
               // The first overlap with a list that does not contain the whole destination ends
               // the search with true.
               if (scol >= s && srow >= f && col <= u && row <= t && !orange.contains(new emo.doors.CellRange(row, col, srow, scol))) {
                  return true;
               }
            }

            return false;
         }

         return false;
      }
   }

   /**
    * Moves or copies the floating objects found in the source's data range. On the same sheet each
    * object is shifted in place under one ShapeMoveEdit. Otherwise each is copied into the
    * destination pool, removed from the source and offset there, and its media bindings are
    * rebound. Returns an ended list, which is empty when no objects qualify.
    */
   private static Change createDoorChange(IShapeMediator mediator, Assistant srcMatrix, Assistant dstMatrix) {
      SheetModel srcModel = srcMatrix.getSheetModel();
      int srcRow = ((CellBlock)srcMatrix).row;
      int srcCol = ((CellBlock)srcMatrix).column;
      int srcWidth = ((CellBlock)srcMatrix).rowCount;
      int srcHeight = ((CellBlock)srcMatrix).columnCount;
      SheetModel dstModel = dstMatrix.getSheetModel();
      int dstRow = ((CellBlock)dstMatrix).row;
      int dstCol = ((CellBlock)dstMatrix).column;
      // The search uses the range that findDataRange returns for the block. Its top-left corner
      // (duplicate, mySheetId) is the origin of the row and column offsets below.
      emo.doors.CellRange selectRange = SheetClipUtils.findDataRange(mediator.getMainControl(), ((CellBlock)srcMatrix).bookName, srcModel.getIndex(), srcRow, srcCol, srcRow + srcWidth - 1, srcCol + srcHeight - 1);
      int duplicate = selectRange.getStartRow();
      int mySheetId = selectRange.getStartColumn();
      selectRange.getRowCount();
      selectRange.getColumnCount();
      // getObjectsInRange takes start row, end row, start column and end column, in that order.
      Vector objects = srcModel.getShapeModel().getObjectsInRange(duplicate, selectRange.getEndRow(), mySheetId, selectRange.getEndColumn(), true);
      SheetView oldDocView = srcModel.getDocument().getAppContext().getActiveView();
      // isUndoable is 1 for a move within one sheet, which takes the in-place branch below.
      int isUndoable = srcMatrix.getSheetName() == dstMatrix.getSheetName() && srcModel.getIndex() == dstModel.getIndex() ? 1 : 0;
      int undoFlag = 0;
      ChangeList doorAction = new ChangeList();
      if (objects != null && objects.size() != 0) {
         int size = objects.size();
         // randArray gets the pool ids of the kept objects. Only its first count slots are filled
         // and used.
         int[] randArray = new int[size];
         int count = 0;

         for(int i = 0; i < size; ++i) {
            // Objects of type 3 are only kept when both ranges lie on the same side of sheet index 465537.
            if (((ISolidObject)objects.get(i)).getObjectType() != 16 && ((ISolidObject)objects.get(i)).getObjectType() != 10 && ((ISolidObject)objects.get(i)).getCellPosition() < 2 && ((((CellBlock)srcMatrix).sheetIndex < 465537 || ((CellBlock)dstMatrix).sheetIndex >= 465537) && (((CellBlock)dstMatrix).sheetIndex < 465537 || ((CellBlock)srcMatrix).sheetIndex >= 465537) || ((ISolidObject)objects.get(i)).getObjectType() != 3)) {
               randArray[count++] = srcModel.getShapeModel().getObjectId((ISolidObject)objects.get(i));
            }
         }

         ISolidObject[] oldObject = new ISolidObject[count];
         ISolidObject[] objectUndo = new ISolidObject[count];
         // One ShapeMoveEdit is added before any object is shifted in place, so it comes before
         // all the in-place changes.
         if (isUndoable != 0) {
            doorAction.add(new ShapeMoveEdit(srcModel));
         }

         for(int i = 0; i < count; ++i) {
            // undoFlag marks that at least one object was handled; after the loop it causes the
            // editor to be marked changed.
            undoFlag = 1;
            oldObject[i] = srcModel.getObjectPool().getObject(49, randArray[i]);
            // The offsets run from the data range's corner to the destination corner. A range at
            // row 2, column 1 and a destination at row 7, column 4 give hoffset 5 and voffset 3.
            int hoffset = dstRow - duplicate;
            int voffset = dstCol - mySheetId;
            if (isUndoable != 0) {
               // The anchor cells shift by the offsets. The drawing points are then recomputed in
               // the destination sheet from the new anchors and their in-cell scales.
               oldObject[i].setStartRow(oldObject[i].getStartRow() + hoffset);
               oldObject[i].setEndRow(oldObject[i].getEndRow() + hoffset);
               oldObject[i].setStartColumn(oldObject[i].getStartColumn() + voffset);
               oldObject[i].setEndColumn(oldObject[i].getEndColumn() + voffset);
               Point2D spoint = CellGeometry.toPoint(dstModel, oldObject[i].getStartRow(), oldObject[i].getStartColumn(), oldObject[i].getStartCellHorScale(), oldObject[i].getStartCellVerScale());
               Point2D epoint = CellGeometry.toPoint(dstModel, oldObject[i].getEndRow(), oldObject[i].getEndColumn(), oldObject[i].getEndCellHorScale(), oldObject[i].getEndCellVerScale());
               // For objects with cell position 1, the end point is reset to the start plus the
               // object's width and height, so the size stays fixed while only the start follows
               // the cells.
               if (oldObject[i].getCellPosition() == 1) {
                  epoint.setLocation(spoint.getX() + oldObject[i].getWidth(), spoint.getY() + oldObject[i].getHeight());
               }

               oldObject[i].setSSRC(false);
               oldObject[i].setStartEnd((float)spoint.getX(), (float)spoint.getY(), (float)epoint.getX(), (float)epoint.getY(), true);
               oldObject[i].setSSRC(true);
            } else {
               int force = 0;
               // Type 7 objects are copied with flag 536870912, and all other objects with 0.
               if (oldObject[i].getObjectType() == 7) {
                  force = 536870912;
               }

               // The copy gets a new id in the destination pool, which also becomes its column
               // number. Only the removal from the source and the offset call are recorded as
               // changes.
               int id = ObjectCopier.copy(srcModel.getObjectPool(), 49, randArray[i], dstModel.getObjectPool(), 49, -1, force);
               objectUndo[i] = dstModel.getObjectPool().getObject(49, id);
               objectUndo[i].setColumnNumber(id);
               doorAction.add(srcModel.getShapeModel().removeObject(oldObject[i], 0));
               ShapeModel model = dstModel.getShapeModel();
               // The call with code 17 gets the new id and the row and column offsets; the fourth
               // slot stays 0.
               int[] params = new int[4];
               params[0] = id;
               params[1] = hoffset;
               params[2] = voffset;
               doorAction.add(model.call(17, params));
               SolidContentInterface solidContent = oldObject[i].getDataByPointer();
               // The state listener is added to the source object's content, not to the copy's.
               if (solidContent != null && solidContent instanceof ISolidContentEvent && mediator != null) {
                  ((ISolidContentEvent)solidContent).addStateChangeListener(mediator);
               }

               // Media content is bound to the source block's bind range using the source's
               // expression, and the copy is rebound to that data source. A cell value action is
               // also recorded for the copy.
               if (solidContent != null && solidContent instanceof MediaData) {
                  MediaData mediaData = (MediaData)solidContent;
                  Expression exp = mediaData.getExpression();
                  DataSource datasource = mediaData.getSource().getBinder().bind(srcMatrix.getBindRange(oldDocView.getAppContext()), exp);
                  doorAction.add(SheetClipUtils.rebindMedia((MediaData)objectUndo[i].getDataByPointer(), datasource, objectUndo[i], false, oldDocView));
                  doorAction.add(new CellValueAction(objectUndo[i], (MediaData)objectUndo[i].getDataByPointer(), oldDocView.getMediator()));
               } else if (objectUndo[i] instanceof ShapeGroup) {
                  ShapeGroup groupTo = (ShapeGroup)objectUndo[i];
                  ShapeGroup groupFrom = (ShapeGroup)oldObject[i];
                  ISolidObject[] subObjectTo = groupTo.getObjects();
                  ISolidObject[] subObjectFrom = groupFrom.getObjects();

                  // Sub-objects are paired by index, so the source group must have at least as
                  // many members as the copied group.
                  for(int j = 0; j < subObjectTo.length; ++j) {
                     SolidContentInterface subcontent = subObjectFrom[j].getDataByPointer();
                     if (subcontent != null && subcontent instanceof MediaData) {
                        MediaData subData = (MediaData)subcontent;
                        Expression exp = subData.getExpression();
                        DataSource subsource = subData.getSource().getBinder().bind(srcMatrix.getBindRange(oldDocView.getAppContext()), exp);
                        doorAction.add(SheetClipUtils.rebindMedia((MediaData)subObjectTo[j].getDataByPointer(), subsource, subObjectTo[j], false, oldDocView));
                        doorAction.add(new CellValueAction(subObjectTo[j], (MediaData)subObjectTo[j].getDataByPointer(), oldDocView.getMediator()));
                     }
                  }
               }

               // The object is offset in the destination with no undo record here. objectUndo is
               // read from the pool again after the offset.
               dstModel.getShapeModel().offsetObject(id, hoffset, voffset, true);
               objectUndo[i] = dstModel.getObjectPool().getObject(49, id);
            }
         }

         // The destination sheet's shape selection is cleared whenever any objects were found,
         // even if none was kept.
         dstMatrix.getSheetModel().getShapeModel().getSelection().clear();
      }

      doorAction.end();
      // The editor is marked changed only when at least one object was handled. The view of
      // PasteHandler.pageIndex is also marked when it is not the active view of its own context.
      if (undoFlag != 0 && mediator != null) {
         ((EditorView)mediator.getView()).setChanged(true);
         SheetView newDocView = SheetClipUtils.getSheetView(mediator.getMainControl(), PasteHandler.pageIndex);
         if (newDocView != null && newDocView != newDocView.getAppContext().getActiveView()) {
            ((EditorView)newDocView.getMediator().getView()).setChanged(true);
         }
      }

      return doorAction;
   }

   /**
    * Drag-moves a block from srcBegin_Row, srcBegin_Col to dstRow, dSTCol on every selected sheet
    * and posts it as one undo step; oldDragWidth counts rows and oldDragHeight columns. Returns
    * false when action 21 is disabled, when the destination book lacks the needed sheets, or when
    * a sheet fails checkPasteTarget. The last two exits restore auto-calc and the paste
    * suppression.
    */
   public static boolean dragMoveCells(int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int dstRow, int dSTCol, Workbook srcBook, Workbook dstBook) {
      AppContext srcAppContext = srcBook.getDocumentModel().getAppContext();
      if (srcAppContext.getActions().isEnabled(21)) {
         PasteHandler.setSuppressed(true);
         // Auto-calc is switched off for the move when it was on. updateFormula remembers to
         // switch it back on at each exit.
         boolean updateFormula = srcAppContext.isAutoCalc();
         if (updateFormula) {
            srcAppContext.setAutoCalc(false);
         }

         Vector srcRanges = new Vector<>();
         // srcRanges holds the destination block, which becomes each sheet's selection and the
         // undo's after-range. dstRow 10, dSTCol 2 with 3 rows and 2 columns gives rows 10..12 and
         // columns 2..3.
         srcRanges.add(new CellRegion(dstRow, dSTCol, dstRow + oldDragWidth - 1, dSTCol + oldDragHeight - 1));
         String srcName = srcBook.getName();
         String dstName = dstBook.getName();
         Vector dranges = dstBook.getSelectedRanges();
         // The destination's current selection and active cell are kept so the posted undo can
         // restore them.
         int row = dstBook.getActiveSheet().getActiveRow();
         int col = dstBook.getActiveSheet().getActiveColumn();
         // The first selected source sheet maps to the destination's active sheet. In another
         // book, sheet i maps to the active sheet's index plus i, and the move stops with w10005
         // when that sheet does not exist.
         int[] indexList = srcBook.getSelectedSheetIndexes();
         int nextIndex = dstBook.indexOfSheet(dstBook.getActiveSheet());
         int[] dstIndexList = new int[indexList.length];
         dstIndexList[0] = nextIndex;
         // The share messages carry the source row and column as two chars of one string.
         ShareMessages.sendIntRangeWith(dstBook, String.valueOf('<'), indexList, srcRanges, String.valueOf((char)srcBegin_Row) + (char)srcBegin_Col, null);
         ShareMessages.sendIntMessage(dstBook, String.valueOf('<'), indexList, srcRanges, String.valueOf((char)srcBegin_Row) + (char)srcBegin_Col, null);
         int i;
         if (srcName != dstName) {
            for(i = 1; i < indexList.length; ++i) {
               if (dstBook.getSheetAt(nextIndex + i) == null) {
                  Messages.show("w10005");
                  if (updateFormula) {
                     srcAppContext.setAutoCalc(true);
                  }
                  PasteHandler.setSuppressed(false);
                  return false;
               }

               dstIndexList[i] = nextIndex + i;
            }

            dstBook.setSelectedSheets(dstIndexList);
         } else {
            dstIndexList = dstBook.getSelectedSheetPositions();
         }

         // The list is a FormatUndoAction so that, once posted, its selection ranges and active
         // cell can be set.
         ChangeList doMove = new FormatUndoAction();
         AppContext dstContext = dstBook.getDocumentModel().getAppContext();
         // Cleared for each drag, so checkPasteTarget may warn about overwritten cells once and
         // then stay silent for the remaining sheets.
         conflictWarned = false;
         ClipState clipState = dstBook.getClipState();
         if (clipState != null) {
            clipState.clear();
         }

         // Sheets are processed last to first. A failed check undoes the changes already added for
         // later sheets before returning.
         for(i = indexList.length - 1; i >= 0; --i) {
            int srcSheet = indexList[i];
            SheetModel dstsheetModel = dstBook.getSheetAt(dstIndexList[i]);
            int dstSheet = dstsheetModel.getIndex();
            ClipItem clipSource = PasteHandler.createRangeClip(dstsheetModel.getDocument().getAppContext(), srcName, srcSheet, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Assistant dataSource = (Assistant)clipSource.getAssistant();
            Assistant dataDest = PasteHandler.createRangeAssistant(dstContext, dstName, dstSheet, dstRow, dSTCol, oldDragWidth, oldDragHeight);
            if (!checkPasteTarget(srcBook, dstBook, srcSheet, dstsheetModel, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight, dstRow, dSTCol)) {
               doMove.end();
               doMove.undo();
               if (updateFormula) {
                  srcAppContext.setAutoCalc(true);
               }
               PasteHandler.setSuppressed(false);
               return false;
            }

            // Range names move only when source and destination are the same sheet.
            if (dstsheetModel == srcBook.getSheet(srcSheet)) {
               doMove.add(RangeNameMover.createMoveChange(dstsheetModel.getDocument().getAppContext(), ((CellBlock)dataSource).bookName, ((CellBlock)dataSource).sheetIndex, srcBegin_Row, srcBegin_Col, dstRow, dSTCol, oldDragWidth, oldDragHeight));
            }

            // Non-empty region codes are turned into a text command using the row and column
            // shift. That command is added after the paste for the same sheet.
            String formula = SheetClipUtils.findRegionCodes(srcAppContext, srcName, srcSheet, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Change convertAction = null;
            if (formula != null && formula.length() > 0) {
               convertAction = SheetClipUtils.createTextCommand(srcAppContext, srcName, ((CellBlock)clipSource.getAssistant()).sheetIndex, dstRow - srcBegin_Row, dSTCol - srcBegin_Col, formula, dstName, ((CellBlock)dataDest).sheetIndex);
            }

            doMove.add(createPasteAction(clipSource, dataDest, (byte)-1));
            doMove.add(convertAction);
            // Each destination sheet gets its active cell at the destination corner and the
            // destination block as its selection.
            dstsheetModel.setActiveCell(dstRow, dSTCol);
            dstsheetModel.setSelectedRanges(srcRanges, true);
         }

         // Auto-calc stays off while the paste finishes and the undo is posted; it is switched on
         // again later through the destination context.
         if (updateFormula) {
            srcAppContext.setAutoCalc(false);
         }

         // The save lock is held while the paste finishes and the undo is posted, then set back to
         // its earlier state.
         SaveLock sheetSave = dstBook.getSaveLock();
         boolean isSaving = sheetSave.isLocked();
         sheetSave.setLocked(true);
         PasteHandler.finishPaste(srcAppContext);
         if (dstBook.getActiveSheet() != null) {
            dstBook.getActiveSheet().addFlags(536870912L);
         }

         doMove.end();
         UndoSupport.postEdit(doMove, dstBook, "拖放");
         // The last edit is read back from the undo manager and cast to FormatUndoAction, so the
         // posted list must be on top. It receives the old selection, the new one and the old
         // active cell.
         ChangeList undocl = (ChangeList)UndoSupport.getUndoManager(dstContext).getLastEdit();
         if (undocl != null) {
            ((FormatUndoAction)undocl).setRanges(dranges, srcRanges);
            ((FormatUndoAction)undocl).setActiveCell(row, col);
         }

         // A final share message carries the source rectangle and the destination corner, packed
         // as two chars.
         ShareMessages.sendMatrixWith(dstBook, String.valueOf('<'), indexList, new int[][]{{srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight}}, String.valueOf((char)dstRow) + (char)dSTCol, null);
         sheetSave.setLocked(isSaving);
         RangeMarker.update(null, null, null, false, false);
         if (updateFormula) {
            dstContext.setAutoCalc(true);
         }

         // The drag is recorded for macros only after it succeeds.
         MacroRecorder.recordDragMove(srcAppContext, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight, dstRow, dSTCol);
         PasteHandler.setSuppressed(false);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs these checks in order: the source check, the source validation, the target check, sheet
    * protection, the book's canPaste, a per-cell check for remote shared books, a
    * pivot-against-list check, and the overwrite prompt. Each refusal returns false, mostly after
    * showing a message. Protection result 2 and a canPaste refusal return false with no message
    * here.
    */
   private static boolean checkPasteTarget(Workbook srcBook, Workbook dstBook, int srcSheet, SheetModel dstsheetModel, int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int dstRow, int dSTCol) {
      String srcName = srcBook.getName();
      String dstName = dstBook.getName();
      AppContext dstContext = dstBook.getDocumentModel().getAppContext();
      boolean getPromptMessages = dstContext.getOptions().isOverwriteWarning();
      ListManager longlist = (ListManager)dstBook.getService("LIST");
      Assistant srcAssistant = (Assistant)PasteHandler.createRangeClip(dstContext, srcName, srcSheet, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight).getAssistant();
      String sourceMessage = ((CellBlock)srcAssistant).checkSource((byte)-1, false);
      // Any message other than "CORRECT" names the reason and is shown as it is.
      if (sourceMessage != "CORRECT") {
         Messages.show(sourceMessage);
         return false;
      } else {
         Assistant fillAssistant = PasteHandler.createRangeAssistant(dstContext, dstName, dstsheetModel.getIndex(), dstRow, dSTCol, oldDragWidth, oldDragHeight);
         String message;
         if ((message = srcAssistant.validate((byte)-17)) == "CORRECT" && (message = ((CellBlock)fillAssistant).checkTarget((CellBlock)srcAssistant, (byte)-1)) == "CORRECT") {
            if (ShareCheck.checkProtection(dstsheetModel, dstRow, dSTCol, oldDragWidth, oldDragHeight) == 2) {
               return false;
            } else if (!((SpreadBook)dstBook).canPaste(dstBook.getSelectedSheets(), fillAssistant.getRegions(), srcAssistant, 15, 0)) {
               return false;
            } else {
               // For a shared book that is not local, every source cell is checked, and the first
               // nonzero result refuses with w11031. rCur walks the columns.
               if (ShareCheck.isShared(fillAssistant.getWorkbook()) && !fillAssistant.getWorkbook().getShareInfo().isLocal()) {
                  int rStart = srcAssistant.getStartRow();
                  int rEnd = srcAssistant.getStartRow() + srcAssistant.getRowCount() - 1;
                  int cStart = srcAssistant.getStartColumn();
                  int cEnd = srcAssistant.getStartColumn() + srcAssistant.getColumnCount() - 1;

                  for(; rStart <= rEnd; ++rStart) {
                     for(int rCur = cStart; rCur <= cEnd; ++rCur) {
                        if (DoorManager.checkCellRange(srcBook.getDocumentModel().getAppContext(), srcBook.getName(), new int[]{srcAssistant.getSheetIndex()}, rStart, rCur) != 0) {
                           Messages.show("w11031");
                           return false;
                        }
                     }
                  }
               }

               SheetModel srcsheetModel = srcBook.getSheet(srcSheet);
               // Pivots are searched up to the start plus the count in each direction, and lists
               // are searched the same way in the destination.
               Vector pivotList = PivotUtil.findPivots(srcsheetModel, srcAssistant.getStartRow(), srcAssistant.getStartColumn(), srcAssistant.getStartRow() + srcAssistant.getRowCount(), srcAssistant.getStartColumn() + srcAssistant.getColumnCount());
               if (pivotList.size() > 0 && longlist != null) {
                  int minRow = fillAssistant.getStartRow();
                  int minCol = fillAssistant.getStartColumn();
                  int maxRow = minRow + fillAssistant.getRowCount();
                  int maxColumn = minCol + fillAssistant.getColumnCount();
                  Vector paramsVec = longlist.findLists(dstsheetModel, minRow, minCol, maxRow, maxColumn);
                  if (paramsVec != null && paramsVec.size() > 0) {
                     int size = pivotList.size();

                     while(--size >= 0) {
                        PivotItem pivot = (PivotItem)pivotList.elementAt(size);
                        if (pivot == null) {
                           continue;
                        }

                        emo.doors.CellRange vRange = pivot.getRange();
                        // Each pivot keeps its offset inside the source when mapped to the
                        // destination. A source at row 5, column 2 with a pivot at row 7, column 3
                        // of 4 rows and 2 columns, filled at row 20, column 10, gives rows 22..26
                        // and columns 11..13.
                        int rowOffset = vRange.getFirstRow() - srcAssistant.getStartRow();
                        int colOffset = vRange.getFirstColumn() - srcAssistant.getStartColumn();
                        int curMinRow = fillAssistant.getStartRow() + rowOffset;
                        int curMinCol = fillAssistant.getStartColumn() + colOffset;
                        int curMaxRow = curMinRow + vRange.getRowCount();
                        int curMaxColumn = curMinCol + vRange.getColumnCount();
                        // The vector holds pairs of list name and placement.
                        int index = paramsVec.size();

                        // Each pass reads the placement at index and then the list name just
                        // before it, so one pair is consumed per pass, working from the end.
                        while(--index >= 0) {
                           int placement = (Integer)paramsVec.elementAt(index);
                           --index;
                           ListRange desmap = longlist.getList((String)paramsVec.elementAt(index));
                           // Only placements below 3 are checked. Placement 1 refuses at once when
                           // checkArea reports less than 3 for the mapped pivot area.
                           if (desmap != null && placement < 3) {
                              if (placement == 1 && desmap.checkArea(srcsheetModel, curMinRow, curMinCol, curMaxRow, curMaxColumn) < 3) {
                                 Messages.show("w11417");
                                 return false;
                              }

                              // The list range is clipped to the destination bounds, and the paste
                              // is refused when the mapped pivot meets the clipped part. A list on
                              // rows 0..30 with a destination on rows 20..24 clips to rows 20..24.
                              CellRegion pivotRange = desmap.getRange();
                              int overlapMinRow = pivotRange.getFirstRow();
                              if (overlapMinRow < minRow) {
                                 overlapMinRow = minRow;
                              }

                              int overlapMinCol = pivotRange.getFirstColumn();
                              if (overlapMinCol < minCol) {
                                 overlapMinCol = minCol;
                              }

                              int overlapMaxRow = pivotRange.getLastRow();
                              if (overlapMaxRow > maxRow) {
                                 overlapMaxRow = maxRow;
                              }

                              int overlapMaxCol = pivotRange.getLastColumn();
                              if (overlapMaxCol > maxColumn) {
                                 overlapMaxCol = maxColumn;
                              }

                              if (curMaxRow >= overlapMinRow && overlapMaxRow >= curMinRow && curMaxColumn >= overlapMinCol && overlapMaxCol >= curMinCol) {
                                 Messages.show("w11417");
                                 return false;
                              }
                           }
                        }
                     }
                  }
               }

               // The prompt is shown at most once per drag, and only when the overwrite warning
               // option is on.
               if (getPromptMessages && !conflictWarned) {
                  // cindex walks destination rows and rindex walks columns, starting from the far
                  // corner. Cells inside the source rectangle or empty are passed over; for
                  // example, moving rows 0..3 down by 2 skips destination rows 2..3.
                  for(int cindex = oldDragWidth - 1; cindex >= 0; --cindex) {
                     int rindex = oldDragHeight - 1;

                     while(rindex >= 0) {
                        if (dstRow + cindex >= srcBegin_Row && dSTCol + rindex >= srcBegin_Col && dstRow + cindex <= srcBegin_Row + oldDragWidth - 1 && dSTCol + rindex <= srcBegin_Col + oldDragHeight - 1 || dstsheetModel.getCellValue(dstRow + cindex, dSTCol + rindex) == null) {
                           --rindex;
                           continue;
                        }

                        if (dstContext.getActiveView() != null) {
                           // Any cell edit in progress is stopped before the question is shown.
                           dstContext.getActiveView().getCellEditor().stopEditing();
                        }

                        // Answer 2 refuses the move and puts the active cell back on the source
                        // corner. Any other answer sets conflictWarned and ends both loops,
                        // because cindex -1 stops the outer loop after the break.
                        if (Messages.show("w20121") == 2) {
                           dstsheetModel.setActiveCell(srcBegin_Row, srcBegin_Col);
                           return false;
                        }

                        cindex = -1;
                        conflictWarned = true;
                        break;
                     }
                  }

                  return true;
               }

               return true;
            }
         } else {
            Messages.show(message);
            return false;
         }
      }
   }

   /**
    * Checks each selected sheet and collects the paste of the source block to target_row,
    * target_col into one ended list without posting it. Returns null when action 21 is disabled,
    * the destination book lacks sheets, a check fails, the overwrite question is declined, or
    * region codes would need converting in a remote shared book.
    */
   private static Change buildCopyAction(int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int target_row, int target_col, Workbook srcBook, Workbook dstBook) {
      if (!srcBook.getDocumentModel().getAppContext().getActions().isEnabled(21)) {
         return null;
      } else {
         // Paste suppression is switched off again only at the end of the full path.
         // insertCutCells switches it off itself when this returns null.
         PasteHandler.setSuppressed(true);
         String srcName = srcBook.getName();
         String dstName = dstBook.getName();
         int[] indexList = srcBook.getSelectedSheetIndexes();
         int nextIndex = dstBook.indexOfSheet(dstBook.getActiveSheet());
         int[] dstIndexList = new int[indexList.length];
         dstIndexList[0] = nextIndex;
         Vector srcRanges = new Vector<>();
         srcRanges.add(new CellRegion(target_row, target_col, target_row + oldDragWidth - 1, target_col + oldDragHeight - 1));
         ShareMessages.sendIntRangeWith(dstBook, String.valueOf('<'), indexList, srcRanges, String.valueOf((char)srcBegin_Row) + (char)srcBegin_Col, null);
         ShareMessages.sendIntMessage(dstBook, String.valueOf('<'), indexList, srcRanges, String.valueOf((char)srcBegin_Row) + (char)srcBegin_Col, null);
         if (srcName != dstName) {
            for(int dstSheet = 1; dstSheet < indexList.length; ++dstSheet) {
               if (dstBook.getSheetAt(nextIndex + dstSheet) == null) {
                  Messages.show("w10005");
                  return null;
               }

               dstIndexList[dstSheet] = nextIndex + dstSheet;
            }

            dstBook.setSelectedSheets(dstIndexList);
         } else {
            dstIndexList = dstBook.getSelectedSheetPositions();
         }

         ChangeList doMove = new ChangeList();
         // warned is local, so the overwrite question is asked at most once per call rather than
         // once per drag.
         int warned = 0;

         for(int row = indexList.length - 1; row >= 0; --row) {
            int srcSheet1 = indexList[row];
            int dstSheet1 = dstBook.getSheetAt(dstIndexList[row]).getIndex();
            ClipItem clipSource = PasteHandler.createRangeClip(dstBook.getDocumentModel().getAppContext(), srcName, srcSheet1, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Assistant dataDest = PasteHandler.createRangeAssistant(dstBook.getDocumentModel().getAppContext(), dstName, dstSheet1, target_row, target_col, oldDragWidth, oldDragHeight);
            // The target check comes first, then the destination's validation, then the source's.
            // Any failure undoes the changes added for sheets already handled.
            String message = ((CellBlock)dataDest).checkTarget((CellBlock)clipSource.getAssistant(), (byte)-1);
            if (message != "CORRECT") {
               Messages.show(message);
               doMove.end();
               doMove.undo();
               return null;
            }

            String validateMessage;
            if ((validateMessage = dataDest.validate((byte)-17)) != "CORRECT" || (validateMessage = ((Assistant)clipSource.getAssistant()).validate((byte)-17)) != "CORRECT") {
               Messages.show(validateMessage);
               doMove.end();
               doMove.undo();
               return null;
            }

            // The same overwrite scan as in checkPasteTarget: destination cells inside the source
            // rectangle or empty are skipped, and answer 2 undoes everything and returns null.
            if (dstBook.getDocumentModel().getAppContext().getOptions().isOverwriteWarning() && warned == 0) {
               for(int column = oldDragWidth - 1; column >= 0; --column) {
                  for(int rindex = oldDragHeight - 1; rindex >= 0; --rindex) {
                     if ((target_row + column < srcBegin_Row || target_col + rindex < srcBegin_Col || target_row + column > srcBegin_Row + oldDragWidth - 1 || target_col + rindex > srcBegin_Col + oldDragHeight - 1) && dstBook.getSheet(dstSheet1).getCellValue(target_row + column, target_col + rindex) != null) {
                        if (Messages.show("w20121") == 2) {
                           doMove.end();
                           doMove.undo();
                           return null;
                        }

                        column = -1;
                        warned = 1;
                        break;
                     }
                  }
               }
            }

            if (dstBook.getSheet(dstSheet1) == srcBook.getSheet(srcSheet1)) {
               doMove.add(RangeNameMover.createMoveChange(dstBook.getDocumentModel().getAppContext(), srcName, srcSheet1, srcBegin_Row, srcBegin_Col, target_row, target_col, oldDragWidth, oldDragHeight));
            }

            String formula = SheetClipUtils.findRegionCodes(srcBook.getDocumentModel().getAppContext(), srcName, srcSheet1, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Change convertAction = null;
            if (formula != null && formula.length() > 0) {
               // Region codes in a shared book that is not local refuse the whole paste with
               // w11031, after undoing the sheets already handled.
               if (ShareCheck.isShared(dataDest.getWorkbook()) && !dataDest.getWorkbook().getShareInfo().isLocal()) {
                  Messages.show("w11031");
                  doMove.end();
                  doMove.undo();
                  return null;
               }

               convertAction = SheetClipUtils.createTextCommand(srcBook.getDocumentModel().getAppContext(), srcName, ((CellBlock)clipSource.getAssistant()).sheetIndex, target_row - srcBegin_Row, target_col - srcBegin_Col, formula, dstName, ((CellBlock)dataDest).sheetIndex);
            }

            doMove.add(createPasteAction(clipSource, dataDest, (byte)-1));
            doMove.add(convertAction);
         }

         // After all sheets, the paste is finished, pending doors are cleared and invalidated, the
         // range marker is reset and suppression is lifted, and then the list is ended.
         PasteHandler.finishPaste(srcBook.getDocumentModel().getAppContext());
         DoorManager.clearPending();
         DoorManager.setValid(false);
         RangeMarker.update(null, null, null, false, false);
         PasteHandler.setSuppressed(false);
         doMove.end();
         return doMove;
      }
   }

   /**
    * Works like buildCopyAction, but the source sheet can be given. When only one sheet is
    * selected, srcSheet takes its place and the destination stays the active sheet. Returns null
    * for the same reasons.
    */
   public static Change buildPasteAction(int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int target_row, int target_col, Workbook srcBook, int srcSheet, Workbook dstBook) {
      AppContext srcAppContext = srcBook.getDocumentModel().getAppContext();
      if (!srcAppContext.getActions().isEnabled(21)) {
         return null;
      } else {
         PasteHandler.setSuppressed(true);
         String srcName = srcBook.getName();
         String dstName = dstBook.getName();
         int[] indexList = srcBook.getSelectedSheetIndexes();
         int nextIndex = dstBook.indexOfSheet(dstBook.getActiveSheet());
         int[] dstIndexList = new int[indexList.length];
         dstIndexList[0] = nextIndex;
         Vector srcRanges = new Vector<>();
         srcRanges.add(new CellRegion(target_row, target_col, target_row + oldDragWidth - 1, target_col + oldDragHeight - 1));
         ShareMessages.sendIntRangeWith(dstBook, String.valueOf('<'), indexList, srcRanges, String.valueOf((char)srcBegin_Row) + (char)srcBegin_Col, null);
         ShareMessages.sendIntMessage(dstBook, String.valueOf('<'), indexList, srcRanges, String.valueOf((char)srcBegin_Row) + (char)srcBegin_Col, null);
         // With one selected sheet, no further destination sheets need checking; indexList[0] is
         // overwritten with srcSheet.
         if (indexList.length == 1) {
            indexList[0] = srcSheet;
         } else if (srcName != dstName) {
            for(int dstSheet = 1; dstSheet < indexList.length; ++dstSheet) {
               if (dstBook.getSheetAt(nextIndex + dstSheet) == null) {
                  Messages.show("w10005");
                  return null;
               }

               dstIndexList[dstSheet] = nextIndex + dstSheet;
            }

            dstBook.setSelectedSheets(dstIndexList);
         } else {
            dstIndexList = dstBook.getSelectedSheetPositions();
         }

         ChangeList doMove = new ChangeList();
         int warned = 0;
         AppContext dstContext = dstBook.getDocumentModel().getAppContext();

         for(int row = indexList.length - 1; row >= 0; --row) {
            int srcSheet1 = indexList[row];
            int dstSheet1 = dstBook.getSheetAt(dstIndexList[row]).getIndex();
            ClipItem clipSource = PasteHandler.createRangeClip(dstContext, srcName, srcSheet1, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Assistant dataDest = PasteHandler.createRangeAssistant(dstContext, dstName, dstSheet1, target_row, target_col, oldDragWidth, oldDragHeight);
            String message = ((CellBlock)dataDest).checkTarget((CellBlock)clipSource.getAssistant(), (byte)-1);
            if (message != "CORRECT") {
               Messages.show(message);
               doMove.end();
               doMove.undo();
               return null;
            }

            String validateMessage;
            if ((validateMessage = dataDest.validate((byte)-17)) != "CORRECT" || (validateMessage = ((Assistant)clipSource.getAssistant()).validate((byte)-17)) != "CORRECT") {
               Messages.show(validateMessage);
               doMove.end();
               doMove.undo();
               return null;
            }

            // The overwrite question is asked at most once per call. The scan skips destination
            // cells that lie inside the source rectangle or are empty.
            if (dstContext.getOptions().isOverwriteWarning() && warned == 0) {
               for(int column = oldDragWidth - 1; column >= 0; --column) {
                  for(int rindex = oldDragHeight - 1; rindex >= 0; --rindex) {
                     if ((target_row + column < srcBegin_Row || target_col + rindex < srcBegin_Col || target_row + column > srcBegin_Row + oldDragWidth - 1 || target_col + rindex > srcBegin_Col + oldDragHeight - 1) && dstBook.getSheet(dstSheet1).getCellValue(target_row + column, target_col + rindex) != null) {
                        if (Messages.show("w20121") == 2) {
                           doMove.end();
                           doMove.undo();
                           return null;
                        }

                        column = -1;
                        warned = 1;
                        break;
                     }
                  }
               }
            }

            if (dstBook.getSheet(dstSheet1) == srcBook.getSheet(srcSheet1)) {
               doMove.add(RangeNameMover.createMoveChange(dstContext, srcName, srcSheet1, srcBegin_Row, srcBegin_Col, target_row, target_col, oldDragWidth, oldDragHeight));
            }

            String formula = SheetClipUtils.findRegionCodes(srcAppContext, srcName, srcSheet1, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Change convertAction = null;
            if (formula != null && formula.length() > 0) {
               if (ShareCheck.isShared(dataDest.getWorkbook()) && !dataDest.getWorkbook().getShareInfo().isLocal()) {
                  Messages.show("w11031");
                  doMove.end();
                  doMove.undo();
                  return null;
               }

               convertAction = SheetClipUtils.createTextCommand(srcAppContext, srcName, ((CellBlock)clipSource.getAssistant()).sheetIndex, target_row - srcBegin_Row, target_col - srcBegin_Col, formula, dstName, ((CellBlock)dataDest).sheetIndex);
            }

            doMove.add(createPasteAction(clipSource, dataDest, (byte)-1));
            doMove.add(convertAction);
         }

         PasteHandler.finishPaste(srcAppContext);
         DoorManager.clearPending();
         DoorManager.setValid(false);
         RangeMarker.update(null, null, null, false, false);
         PasteHandler.setSuppressed(false);
         doMove.end();
         return doMove;
      }
   }

   /**
    * Inserts empty cells at the destination, copies the source block in with buildCopyAction, then
    * removes the source cells, and posts all three as one undo step. When isUpdateFormula is true
    * the source row is adjusted after the insert; when false, the source column is. Returns false
    * when the insert is refused or fails, the target check fails, the copy is refused, or the
    * removal fails.
    */
   public static boolean insertCutCells(int srcBegin_Row, int srcBegin_Col, int oldDragWidth, int oldDragHeight, int dstRow, int dSTCol, boolean isUpdateFormula, Workbook srcBook, Workbook dstBook) {
      AppContext dstContext = dstBook.getDocumentModel().getAppContext();
      boolean updateFormula = dstContext.isAutoCalc();
      if (updateFormula) {
         dstContext.setAutoCalc(false);
      }

      Vector srcRanges = new Vector<>();
      Vector dranges = dstBook.getSelectedRanges();
      // isColumn is false when the block spans 1048576 rows or 16384 columns. It and
      // isUpdateFormula are passed to canInsertCells as bits, so true and false give 2.
      boolean isColumn = oldDragWidth != 1048576 && oldDragHeight != 16384;
      srcRanges.add(new CellRegion(dstRow, dSTCol, dstRow + oldDragWidth - 1, dSTCol + oldDragHeight - 1));
      if (srcRanges != null && ShareCheck.canInsertCells(dstBook, (isColumn ? 1 : 0) << 1 | (isUpdateFormula ? 1 : 0), srcRanges)) {
         srcRanges.clear();
         srcRanges.add(new CellRegion(dstRow, dSTCol, dstRow + oldDragWidth - 1, dSTCol + oldDragHeight - 1));
         Change firstAction = dstBook.insertCells(isColumn, isUpdateFormula, srcRanges);
         // A failed insert leaves nothing to undo, so only auto-calc is restored.
         if (firstAction == null) {
            if (updateFormula) {
               dstContext.setAutoCalc(true);
            }
            return false;
         } else {
            // Inserting above the source in the same column pushes the source down by the block's
            // row count: source row 10, destination row 4 and 3 rows give 13. The column case
            // below works the same way to the right.
            if (isUpdateFormula && dstRow < srcBegin_Row && srcBegin_Col == dSTCol) {
               srcBegin_Row += oldDragWidth;
            }

            if (!isUpdateFormula && dSTCol < srcBegin_Col && srcBegin_Row == dstRow) {
               srcBegin_Col += oldDragHeight;
            }

            Assistant pasteClip = PasteHandler.createRangeAssistant(dstContext, dstBook.getName(), dstBook.getActiveSheet().getIndex(), srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight);
            Assistant fillmatrix1 = PasteHandler.createRangeAssistant(dstContext, dstBook.getName(), dstBook.getActiveSheet().getIndex(), dstRow, dSTCol, oldDragWidth, oldDragHeight);
            // The target is checked against the shifted source after the insert, and the insert is
            // undone if the check fails.
            String message = ((CellBlock)fillmatrix1).checkTarget((CellBlock)pasteClip, (byte)-1);
            if (message != "CORRECT") {
               firstAction.undo();
               if (updateFormula) {
                  dstContext.setAutoCalc(true);
               }
               Messages.show(message);
               return false;
            } else {
               // A null copy undoes the insert and lifts paste suppression, which buildCopyAction
               // can leave set when it returns null.
               Change pasteAction = buildCopyAction(srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight, dstRow, dSTCol, srcBook, dstBook);
               if (pasteAction == null) {
                  firstAction.undo();
                  PasteHandler.setSuppressed(false);
                  if (updateFormula) {
                     dstContext.setAutoCalc(true);
                  }
                  return false;
               } else {
                  Change preNumAction = null;
                  int realDstRow = dstRow;
                  int realDstCol = dSTCol;
                  // The source is removed only when it shares the destination's column (first
                  // case) or row (second case). Otherwise preNumAction stays null and the old
                  // cells remain.
                  if (isUpdateFormula && srcBegin_Col == dSTCol) {
                     srcRanges.clear();
                     srcRanges.add(new CellRegion(srcBegin_Row, srcBegin_Col, srcBegin_Row + oldDragWidth - 1, srcBegin_Col + oldDragHeight - 1));
                     preNumAction = dstBook.removeCells(isColumn, true, srcRanges);
                     if (preNumAction == null) {
                        pasteAction.undo();
                        firstAction.undo();
                        return false;
                     }

                     // Removing source cells that lie before the destination pulls the destination
                     // back by the block size: source row 2, destination row 10 and 3 rows give a
                     // final row of 7. The guard keeps the row from going below 0.
                     realDstRow = srcBegin_Row < dstRow && realDstRow >= oldDragWidth ? realDstRow - oldDragWidth : realDstRow;
                  } else if (!isUpdateFormula && srcBegin_Row == dstRow) {
                     srcRanges.clear();
                     srcRanges.add(new CellRegion(srcBegin_Row, srcBegin_Col, srcBegin_Row + oldDragWidth - 1, srcBegin_Col + oldDragHeight - 1));
                     preNumAction = dstBook.removeCells(isColumn, false, srcRanges);
                     if (preNumAction == null) {
                        pasteAction.undo();
                        firstAction.undo();
                        return false;
                     }

                     realDstCol = srcBegin_Col < dSTCol && realDstCol >= oldDragHeight ? realDstCol - oldDragHeight : realDstCol;
                  }

                  // The insert, the paste and the removal are posted together, so one undo
                  // reverses all three. The list type lets the old selection be set after posting.
                  ChangeList doMove = new FormatUndoAction();
                  doMove.add(firstAction);
                  doMove.add(pasteAction);
                  doMove.add(preNumAction);
                  doMove.end();
                  srcRanges.clear();
                  srcRanges.add(new CellRegion(realDstRow, realDstCol, realDstRow + oldDragWidth - 1, realDstCol + oldDragHeight - 1));
                  // The final block is selected at its position after the removal, before the edit
                  // is posted.
                  SheetView docView = dstContext.getActiveView();
                  docView.setSelection(srcRanges);
                  UndoSupport.postEdit(doMove, dstBook, "插入剪切单元格");
                  ChangeList undocl = (ChangeList)UndoSupport.getUndoManager(dstContext).getLastEdit();
                  if (undocl != null) {
                     ((FormatUndoAction)undocl).setSelectedRanges(dranges);
                  }

                  // The macro is recorded only when auto-calc had been on, in the same branch that
                  // switches it back on.
                  if (updateFormula) {
                     dstContext.setAutoCalc(true);
                     MacroRecorder.recordInsertCut(dstContext, srcBegin_Row, srcBegin_Col, oldDragWidth, oldDragHeight, dstRow, dSTCol, isUpdateFormula);
                  }

                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Moves one whole column (rows 0..1048575) from index srcBegin_Row to index dstRow on
    * srcsheetModel. An empty column is inserted at dstRow, the old one is copied in with
    * buildRowMoveAction and then removed, and the three steps are posted as one undo. Returns
    * false at the first refused or failed step, after undoing what was already done.
    */
   public static boolean insertCutRow(int srcBegin_Row, int dstRow, Workbook dstBook, SheetModel srcsheetModel) {
      int oldDragHeight = 1;
      Vector srcRanges = new Vector<>();
      Vector dranges = dstBook.getSelectedRanges();
      // The region's second and fourth arguments are columns, so dstRow is used as a column index
      // here.
      srcRanges.add(new CellRegion(0, dstRow, 1048575, dstRow + oldDragHeight - 1));
      if (srcRanges != null && ShareCheck.canInsertColumn(dstBook, srcsheetModel, dstRow, oldDragHeight)) {
         srcRanges.clear();
         srcRanges.add(new CellRegion(0, dstRow, 1048575, dstRow + oldDragHeight - 1));
         Change firstAction = dstBook.insertColumns(new SheetModel[]{srcsheetModel}, srcRanges, false, false, false);
         if (firstAction == null) {
            return false;
         } else {
            // An insert before the source shifts the source right by one: source 5 and destination
            // 2 give 6.
            if (dstRow < srcBegin_Row) {
               srcBegin_Row += oldDragHeight;
            }

            Assistant pasteClip = PasteHandler.createRangeAssistant(srcsheetModel.getDocument().getAppContext(), dstBook.getName(), srcsheetModel.getIndex(), 0, srcBegin_Row, 1048576, oldDragHeight);
            Assistant fillmatrix1 = PasteHandler.createRangeAssistant(srcsheetModel.getDocument().getAppContext(), dstBook.getName(), srcsheetModel.getIndex(), 0, dstRow, 1048576, oldDragHeight);
            String message = ((CellBlock)fillmatrix1).checkTarget((CellBlock)pasteClip, (byte)-1);
            if (message != "CORRECT") {
               firstAction.undo();
               Messages.show(message);
               return false;
            } else {
               Change pasteAction = buildRowMoveAction(srcBegin_Row, dstRow, dstBook, srcsheetModel);
               if (pasteAction == null) {
                  firstAction.undo();
                  return false;
               } else {
                  Object preNumAction = null;
                  int realDstRow = dstRow;
                  srcRanges.clear();
                  srcRanges.add(new CellRegion(0, srcBegin_Row, 1048575, srcBegin_Row + oldDragHeight - 1));
                  SheetModel[] sheetModels = new SheetModel[]{srcsheetModel};
                  // Removal is checked first. When it is refused, both the copy and the insert are
                  // undone.
                  if (!ShareCheck.canRemoveColumns(dstBook, sheetModels, 0, srcRanges)) {
                     pasteAction.undo();
                     firstAction.undo();
                     return false;
                  }

                  Change undoInsertion = dstBook.removeColumns(sheetModels, srcRanges, false, false, 4);
                  // When the source came before the destination, its removal shifts the
                  // destination back by one: source 2 and destination 8 give 7.
                  realDstRow = srcBegin_Row < dstRow && realDstRow >= oldDragHeight ? realDstRow - oldDragHeight : realDstRow;
                  ChangeList doMove = new FormatUndoAction();
                  doMove.add(firstAction);
                  doMove.add(pasteAction);
                  doMove.add(undoInsertion);
                  doMove.end();
                  srcRanges.clear();
                  srcRanges.add(new CellRegion(0, realDstRow, 1048575, realDstRow + oldDragHeight - 1));
                  SheetView docView = dstBook.getDocumentModel().getAppContext().getActiveView();
                  docView.setSelection(srcRanges);
                  UndoSupport.postEdit(doMove, dstBook, "插入剪切单元格");
                  ChangeList undocl = (ChangeList)UndoSupport.getUndoManager(dstBook.getDocumentModel().getAppContext()).getLastEdit();
                  if (undocl != null) {
                     ((FormatUndoAction)undocl).setSelectedRanges(dranges);
                  }

                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Builds the copy of one full-height column from index srcBegin_Row to index dstRow on the same
    * sheet, moving range names and converting region codes. Returns null after a message when the
    * target check or a validation fails, or when codes would need converting in a remote shared
    * book.
    */
   private static Change buildRowMoveAction(int srcBegin_Row, int dstRow, Workbook dstBook, SheetModel srcsheetModel) {
      PasteHandler.setSuppressed(true);
      String srcName = dstBook.getName();
      ChangeList doMove = new ChangeList();
      int srcSheet = srcsheetModel.getIndex();
      new String();
      int oldDragHeight = 1;
      // The clip starts at row 0, column srcBegin_Row, and spans 1048576 rows by one column. The
      // destination has the same shape at column dstRow.
      ClipItem clipSource = PasteHandler.createRangeClip(dstBook.getDocumentModel().getAppContext(), srcName, srcSheet, 0, srcBegin_Row, 1048576, oldDragHeight);
      Assistant dataDest = PasteHandler.createRangeAssistant(srcsheetModel.getDocument().getAppContext(), srcName, srcSheet, 0, dstRow, 1048576, oldDragHeight);
      Assistant dataSource = (Assistant)clipSource.getAssistant();
      String message = ((CellBlock)dataDest).checkTarget((CellBlock)dataSource, (byte)-1);
      if (message != "CORRECT") {
         Messages.show(message);
         return null;
      } else {
         String validateMessage;
         if ((validateMessage = dataDest.validate((byte)-17)) == "CORRECT" && (validateMessage = dataSource.validate((byte)-17)) == "CORRECT") {
            // Range names always move here, because source and destination share one sheet.
            doMove.add(RangeNameMover.createMoveChange(dstBook.getDocumentModel().getAppContext(), srcName, srcSheet, 0, srcBegin_Row, 0, dstRow, 1048576, oldDragHeight));
            String formula = SheetClipUtils.findRegionCodes(dstBook.getDocumentModel().getAppContext(), srcName, srcSheet, 0, srcBegin_Row, 1048576, oldDragHeight);
            Change convertAction = null;
            if (formula != null && formula.length() > 0) {
               if (ShareCheck.isShared(dstBook) && !dataDest.getWorkbook().getShareInfo().isLocal()) {
                  Messages.show("w11031");
                  return null;
               }

               convertAction = SheetClipUtils.createTextCommand(dstBook.getDocumentModel().getAppContext(), srcName, srcSheet, 0, dstRow - srcBegin_Row, formula, srcName, srcSheet);
            }

            doMove.add(createPasteAction(clipSource, dataDest, (byte)-1));
            doMove.add(convertAction);
            PasteHandler.finishPaste(dstBook.getDocumentModel().getAppContext());
            DoorManager.clearPending();
            DoorManager.setValid(false);
            RangeMarker.update(null, null, null, false, false);
            PasteHandler.setSuppressed(false);
            doMove.end();
            return doMove;
         } else {
            Messages.show(validateMessage);
            return null;
         }
      }
   }

   /**
    * Writes the cells, then either moves embedded content or records a range command for blocks
    * spanning all rows or all columns. It then clears the source and rewrites formulas pointing
    * into either block. Returns four vectors (moved undo, moved redo, overlap undo, overlap redo),
    * each made of triples of cell reference, token array and Boolean.
    */
   private static Vector[] collectPasteChanges(AppContext app, ClipItem clipItem, Assistant dstMatrix, ChangeList docUndo, boolean isMove) {
      Assistant srcMatrix = (Assistant)clipItem.getAssistant();
      // The result tells clearSourceCells whether TableValue cells are also removed from the value
      // manager.
      boolean isMultipleClear = applyPasteToTarget(clipItem, dstMatrix, docUndo);
      if (((CellBlock)srcMatrix).columnCount != 16384 && ((CellBlock)srcMatrix).rowCount != 1048576) {
         EmbedSSUtil.moveEmbedded(app, srcMatrix, dstMatrix, false, false);
      } else {
         docUndo.add(RangeFillOps.buildRangeCommand(srcMatrix, dstMatrix));
      }

      clearSourceCells(srcMatrix, dstMatrix, docUndo, isMultipleClear);
      // References into the part of the destination outside the source are rewritten first, then
      // references into the source block.
      Vector[] movedChanges = collectMovedChanges(app, srcMatrix, dstMatrix);
      Vector[] overlapChanges = collectOverlapChanges(app, srcMatrix, dstMatrix);
      // the formulas whose references were rewritten compute again (=SUM(#REF!) once its first cell left)
      RecalcEngine.adjustFormula(dstMatrix.getWorkbook());
      docUndo.add(RecalcHelper.createRecalcChange(dstMatrix.getSheetModel(), true));
      // Stale cached actions are dropped for both blocks after recalculation has been recorded.
      ActionCache.clearInvalidCacheActions(dstMatrix.getStartRow(), dstMatrix.getStartColumn(), ((CellBlock)dstMatrix).rowCount, ((CellBlock)dstMatrix).columnCount, dstMatrix.getSheetModel());
      ActionCache.clearInvalidCacheActions(srcMatrix.getStartRow(), srcMatrix.getStartColumn(), ((CellBlock)srcMatrix).rowCount, ((CellBlock)srcMatrix).columnCount, srcMatrix.getSheetModel());
      // isMove is true when the conditional-format step changed something. In that case whole
      // books are rebuilt, including the source book when its sheet name differs; otherwise only
      // the moved range is moved in the tracker.
      if (isMove) {
         DependencyTracker.rebuildBook(dstMatrix.getWorkbook());
         if (dstMatrix.getSheetName() != srcMatrix.getSheetName()) {
            DependencyTracker.rebuildBook(srcMatrix.getWorkbook());
         }
      } else {
         DependencyTracker.moveRange(dstMatrix.getWorkbook(), srcMatrix.getSheetModel(), new CellRegion(srcMatrix.getStartRow(), srcMatrix.getStartColumn(), srcMatrix.getStartRow() + srcMatrix.getRowCount() - 1, srcMatrix.getStartColumn() + srcMatrix.getColumnCount() - 1), dstMatrix.getSheetModel(), new CellRegion(dstMatrix.getStartRow(), dstMatrix.getStartColumn(), dstMatrix.getStartRow() + dstMatrix.getRowCount() - 1, dstMatrix.getStartColumn() + dstMatrix.getColumnCount() - 1));
      }

      return new Vector[]{movedChanges[0], movedChanges[1], overlapChanges[0], overlapChanges[1]};
   }

   /**
    * Empties the source's used area, last cell first, after the destination has been written. On
    * the same sheet, cells inside the destination rectangle are left alone. On another sheet, the
    * comment objects of cleared cells are removed with an undo record. TableValue cells are
    * cleared only when the destination sheet index is below 100000.
    */
   private static void clearSourceCells(Assistant srcMatrix, Assistant dstMatrix, ChangeList docUndo, boolean isMove) {
      int srcRow = ((CellBlock)srcMatrix).row;
      int srcCol = ((CellBlock)srcMatrix).column;
      // Only the used part is walked: usedRowCount rows and getUsedColumnCount columns from the
      // block's corner.
      int width = ((CellBlock)srcMatrix).usedRowCount;
      int height = srcMatrix.getUsedColumnCount();
      SheetModel srcModel = srcMatrix.getSheetModel();
      int dstSheetIndex = dstMatrix.getSheetIndex();
      Rectangle dstRect = new Rectangle(((CellBlock)dstMatrix).row, ((CellBlock)dstMatrix).column, ((CellBlock)dstMatrix).rowCount, ((CellBlock)dstMatrix).columnCount);
      int flag = srcMatrix.getSheetName() == dstMatrix.getSheetName() && srcModel.getIndex() == dstSheetIndex ? 1 : 0;
      int isRemove = 0;

      for(int rindex = srcRow + width - 1; rindex >= srcRow; --rindex) {
         for(int cindex = srcCol + height - 1; cindex >= srcCol; --cindex) {
            Object cell = srcModel.getCellValue(rindex, cindex);
            if (flag == 0) {
               CellData cellData = srcModel.getCellData(rindex, cindex);
               if (cellData instanceof CommentCell) {
                  int objectId = cellData.getAttribute(32716);
                  if (CommonUtil.isObjectId(objectId)) {
                     ISolidObject target = srcModel.getSolidObject(objectId);
                     if (target != null) {
                        docUndo.add(srcModel.getShapeModel().removeObject(target, 0));
                        isRemove = 1;
                     }
                  }
               }
            }

            // On one sheet, moving rows 0..3 of a column to rows 2..5 clears rows 0..1 and keeps
            // rows 2..3, which already hold moved data.
            if ((!(cell instanceof TableValue) || dstSheetIndex < 100000) && (flag == 0 || !dstRect.contains(rindex, cindex))) {
               if (cell instanceof TableValue && isMove) {
                  srcModel.getValueManager().removeValue(srcModel, (TableValue)cell);
               }

               // Linked values are detached from their editor, and style references are released,
               // before the cell is emptied.
               if (cell instanceof LinkedValue) {
                  PasteHandler.clearEditorOwner(cell);
               } else if (cell instanceof StyleRef) {
                  ((StyleRef)cell).release(srcModel.getObjectPool(), 24, srcModel.getObjectPool().getId());
                  srcModel.clearStyle(rindex, cindex);
               }

               srcModel.setCellData(rindex, cindex, null);
            }
         }
      }

      // The shape view is marked changed only when a comment object was removed.
      if (isRemove != 0 && srcModel.getShapeModel().getView() != null) {
         srcModel.getShapeModel().getView().setChanged(true);
      }
   }

   /**
    * Rewrites, in place and with adjustForPaste, each formula that refers into the source block,
    * and records its tokens before and after. The referring cells are found through ReferenceUtil
    * across all open books.
    */
   public static Vector[] collectOverlapChanges(AppContext app, Assistant srcMatrix, Assistant dstMatrix) {
      Vector undoList = new Vector<>();
      Vector redoList = new Vector<>();
      int srcRow1 = ((CellBlock)srcMatrix).row;
      int srcCol1 = ((CellBlock)srcMatrix).column;
      int srcRow2 = srcRow1 + ((CellBlock)srcMatrix).rowCount - 1;
      int srcCol2 = srcCol1 + ((CellBlock)srcMatrix).columnCount - 1;
      int destRow1 = ((CellBlock)dstMatrix).row;
      int destCol1 = ((CellBlock)dstMatrix).column;
      int destRow2 = destRow1 + ((CellBlock)dstMatrix).rowCount - 1;
      int destCol2 = destCol1 + ((CellBlock)dstMatrix).columnCount - 1;
      String srcBook = srcMatrix.getSheetName();
      int srcSheet = srcMatrix.getSheetIndex();
      int destSheet = ((CellBlock)dstMatrix).sheetIndex;
      Vector refCells = ReferenceUtil.findReferences(app, srcBook, srcSheet, srcRow1, srcCol1, srcRow2, srcCol2);
      int size = refCells.size();

      for(int i = 0; i < size; ++i) {
         CellRef cellRef = (CellRef)refCells.get(i);
         int row = cellRef.row;
         int col = cellRef.column;
         int sheetIndex = cellRef.sheetIndex;
         String fileUrl = cellRef.bookName;
         // The referring cell's book is looked up by name among the open documents, and that
         // lookup must find it.
         Workbook workbook = app.getDocuments().find(fileUrl).getWorkbook();
         SheetModel sheetModel = workbook.getSheet(sheetIndex);
         Object cellAt = sheetModel.getCellValue(row, col);
         if (cellAt instanceof Formula) {
            ListManager longlist = (ListManager)workbook.getService("LIST");
            if (longlist != null) {
               app.shape.SheetTableView targetList = longlist.findList(sheetModel, row, col, row, col);
               // Header cells of a list (the sheet's tables, ShapeList) are skipped.
               if (targetList != null && targetList.hasHeaderRow() && row == targetList.getRange().getStartRow()) {
                  continue;
               }
            }

            Formula formulaCell = (Formula)cellAt;
            if (formulaCell.getType() == 1) {
               // A shared formula is expanded into a standalone copy for this cell, offset from
               // the shared anchor by column first and then row. An anchor at row 3, column 2 and
               // a cell at row 6, column 3 pass 1 and 3. The expanded copy is what gets stored
               // below.
               app.model.sheet.RangeDirtyRegion range = sheetModel.getSharedFormulas()[CommonUtil.getSharedIndex(formulaCell)];
               cellAt = FormulaRefUtil.copyAndRemap(range.getFormula(), col - range.getCol(), row - range.getRow(), sheetModel, row, col, true);
               formulaCell = (Formula)cellAt;
            }

            needsRefresh = false;
            Formula newFormulaCell = (Formula)FormulaRefUtil.adjustForPaste((CellBlock)srcMatrix, (CellBlock)dstMatrix, cellAt, workbook, sheetModel, false);
            // oldValues are read before setTokens replaces them on the same object; the undo
            // record depends on this order.
            emo.doors.value.CellValue[] oldValues = formulaCell.getTokens();
            emo.doors.value.CellValue[] newValues = newFormulaCell.getTokens();
            sheetModel.setCellValue(row, col, null);
            formulaCell.setTokens(newValues);
            sheetModel.setCellValue(row, col, formulaCell);
            if (needsRefresh) {
               DependencyTracker.addCell(sheetModel, row, col, formulaCell);
            }
            RecalcEngine.adjustFormulaCell(sheetModel, row, col, formulaCell);

            // A change is recorded unless the referring cell lies inside the source or destination
            // rectangle while both blocks share a sheet index and the cell's book and sheet match
            // the source.
            if ((row < srcRow1 || row > srcRow2 || col < srcCol1 || col > srcCol2 || !srcBook.equals(srcBook) || destSheet != srcSheet || !srcBook.equals(workbook.getName()) || srcSheet != sheetModel.getIndex()) && (row < destRow1 || row > destRow2 || col < destCol1 || col > destCol2 || !srcBook.equals(srcBook) || destSheet != srcSheet || !srcBook.equals(workbook.getName()) || srcSheet != sheetModel.getIndex())) {
               // Entries come in triples of reference, tokens and flag. Undo always carries TRUE,
               // while redo carries the value of needsRefresh after the adjustment.
               undoList.add(cellRef);
               undoList.add(oldValues);
               undoList.add(Boolean.TRUE);
               redoList.add(cellRef.clone());
               redoList.add(newValues);
               redoList.add(Boolean.valueOf(needsRefresh));
            }
         }
      }

      return new Vector[]{undoList, redoList};
   }

   /**
    * Rewrites with adjustForMove each formula that refers into the part of the destination the
    * source does not cover. It records tokens before and after as triples, in the same way as
    * collectOverlapChanges.
    */
   public static Vector[] collectMovedChanges(AppContext app, Assistant srcMatrix, Assistant dstMatrix) {
      Vector undoList = new Vector<>();
      Vector redoList = new Vector<>();
      int destRow1 = ((CellBlock)dstMatrix).row;
      int destCol1 = ((CellBlock)dstMatrix).column;
      int destRow2 = destRow1 + ((CellBlock)dstMatrix).rowCount - 1;
      int destCol2 = destCol1 + ((CellBlock)dstMatrix).columnCount - 1;
      int srcRow1 = ((CellBlock)srcMatrix).row;
      int srcCol1 = ((CellBlock)srcMatrix).column;
      String destBook = ((CellBlock)dstMatrix).bookName;
      int destSheetIndex = ((CellBlock)dstMatrix).sheetIndex;
      Vector refList = new Vector<>();
      // References into the target area that lies outside the source area.
      Rectangle[] rangeList = SwingUtilities.computeDifference(new Rectangle(destRow1, destCol1, ((CellBlock)dstMatrix).rowCount, ((CellBlock)dstMatrix).columnCount), new Rectangle(srcRow1, srcCol1, ((CellBlock)srcMatrix).rowCount, ((CellBlock)srcMatrix).columnCount));
      // computeDifference returns nothing both when the two rectangles do not meet and when the
      // source covers the destination, and in either case the whole destination is searched.
      // Destination rows 5..9 and source rows 0..6 in one column leave rows 7..9.
      if (rangeList.length != 0) {
         for(int i = 0; i < rangeList.length; ++i) {
            // Rectangles hold the row as x and the column as y, so each piece is passed as first
            // row, first column, last row and last column.
            refList.addAll(ReferenceUtil.findReferences(app, destBook, destSheetIndex, rangeList[i].x, rangeList[i].y, rangeList[i].x + rangeList[i].width - 1, rangeList[i].y + rangeList[i].height - 1));
         }
      } else {
         refList.addAll(ReferenceUtil.findReferences(app, destBook, destSheetIndex, destRow1, destCol1, destRow2, destCol2));
      }

      int size = refList.size();

      for(int i = 0; i < size; ++i) {
         CellRef cellRef = (CellRef)refList.get(i);
         int row = cellRef.row;
         int col = cellRef.column;
         Workbook workbook = app.getDocuments().find(cellRef.bookName).getWorkbook();
         SheetModel sheetModel = workbook.getSheet(cellRef.sheetIndex);
         Object cellAt = sheetModel.getCellValue(row, col);
         if (cellAt instanceof Formula) {
            Formula fc = (Formula)cellAt;
            // Shared formulas are expanded at this cell before adjusting, in the same way as in
            // collectOverlapChanges.
            if (((Formula)cellAt).getType() == 1) {
               app.model.sheet.RangeDirtyRegion range = sheetModel.getSharedFormulas()[CommonUtil.getSharedIndex((Formula)cellAt)];
               cellAt = FormulaRefUtil.copyAndRemap(range.getFormula(), col - range.getCol(), row - range.getRow(), sheetModel, row, col, true);
               fc = (Formula)cellAt;
            }

            needsRefresh = false;
            Formula newFormulaCell = (Formula)FormulaRefUtil.adjustForMove((CellBlock)srcMatrix, (CellBlock)dstMatrix, cellAt, workbook, sheetModel);
            emo.doors.value.CellValue[] oldValues = fc.getTokens();
            emo.doors.value.CellValue[] newValues = newFormulaCell.getTokens();
            sheetModel.setCellValue(row, col, null);
            fc.setTokens(newValues);
            sheetModel.setCellValue(row, col, fc);
            if (needsRefresh) {
               DependencyTracker.addCell(sheetModel, row, col, fc);
            }

            // Unlike collectOverlapChanges, every rewritten cell is recorded here, and both lists
            // get a clone of the reference.
            undoList.add(cellRef.clone());
            undoList.add(oldValues);
            undoList.add(Boolean.TRUE);
            redoList.add(cellRef.clone());
            redoList.add(newValues);
            redoList.add(Boolean.valueOf(needsRefresh));
         }
      }

      return new Vector[]{undoList, redoList};
   }

   /**
    * Writes each source cell into the destination, last cell first, and releases what the
    * destination held. For each cell it reuses the source cell, clones it or builds a new one.
    * Returns false when a source cell object is reused, a fresh cell is created, or a null source
    * cell is written in the non-plain branches; otherwise true. Returns false at once, writing
    * nothing, when the clip's source object type is -1.
    */
   private static boolean applyPasteToTarget(ClipItem clipItem, Assistant dstMatrix, ChangeList docUndo) {
      Assistant srcMatrix = (Assistant)clipItem.getAssistant();
      int srcRow = ((CellBlock)srcMatrix).row;
      int srcCol = ((CellBlock)srcMatrix).column;
      int dstRow = ((CellBlock)dstMatrix).row;
      int dstCol = ((CellBlock)dstMatrix).column;
      int width = ((CellBlock)srcMatrix).rowCount;
      int height = ((CellBlock)srcMatrix).columnCount;
      Workbook dstBook = dstMatrix.getWorkbook();
      Workbook srcBook = srcMatrix.getWorkbook();
      String dstName = ((CellBlock)dstMatrix).bookName;
      String srcName = ((CellBlock)srcMatrix).bookName;
      String srcUrl = srcBook.getFilePath();
      String srcAccount = srcBook.getFileName();
      SheetModel dstModel = dstMatrix.getSheetModel();
      SheetModel srcModel = srcMatrix.getSheetModel();
      int dstSheetIndex = ((CellBlock)dstMatrix).sheetIndex;
      int srcSheetIndex = ((CellBlock)srcMatrix).sheetIndex;
      Rectangle srcRect = new Rectangle(srcRow, srcCol, width, height);
      // repeatedPaste means the blocks meet, isExactMatch means same corner and extent, and isMove
      // means same sheet name and index.
      boolean repeatedPaste = srcRect.intersects(dstRow, dstCol, ((CellBlock)dstMatrix).rowCount, ((CellBlock)dstMatrix).columnCount);
      int isExactMatch = srcRow == dstRow && srcCol == dstCol && width == ((CellBlock)dstMatrix).rowCount && height == ((CellBlock)dstMatrix).columnCount ? 1 : 0;
      int isMove = srcMatrix.getSheetName() == dstMatrix.getSheetName() && srcModel.getIndex() == dstModel.getIndex() ? 1 : 0;
      int isHyperlink = 0;
      // A native count above 1 makes no cell plain-writable and sends cloned cells through
      // CellAdapter.
      int source_Type = ENativeMethods.getRuningEIOCount();
      if (clipItem.getSourceObjectType() == -1) {
         return false;
      } else {
         SheetModel srcSheet = srcModel;
         Workbook formator = clipItem.getDataBinder().getWorkbook();
         emo.doors.DocumentModel box = srcModel.getDocument();
         // On one sheet, blocks that overlap without being identical have the source matrix mapped
         // before any cell is read.
         if (isMove != 0 && repeatedPaste && isExactMatch == 0) {
            srcMatrix.mapMatrix(null);
         }

         Object oldValue = null;
         int isMultipleCopy = 0;
         boolean noPast = srcMatrix.isCopy();
         boolean isMultipleClear = true;

         for(int xsrc = width - 1; xsrc >= 0; --xsrc) {
            for(int ysrc = height - 1; ysrc >= 0; --ysrc) {
               int xdst = dstRow + xsrc;
               int ydst = dstCol + ysrc;
               CellData cellData = srcMatrix.getCell(null, xsrc, ysrc);
               // Plain values can be written even when the target document is read-only.
               int isWriteValue = !(cellData instanceof CommentCell) && (cellData == null || !(cellData.getValue() instanceof StyleRef)) && (cellData == null || !(cellData.getValue() instanceof ChartCell)) && (cellData == null || !(cellData.getValue() instanceof TableValue)) && source_Type <= 1 && (cellData == null || !(cellData.getValue() instanceof Formula)) ? 1 : 0;
               // In a read-only destination only plain values and same-sheet moves are written;
               // other cells are skipped.
               if (!dstModel.getDocument().isReadOnly() || isWriteValue != 0 || isMove != 0) {
                  int removePicture = 0;
                  CellData editcel = dstModel.getCellData(xdst, ydst);
                  Object dstvalue = editcel != null ? editcel.getValue() : null;
                  // A comment object on the destination cell is removed unless that cell lies
                  // inside the source rectangle. removePicture then goes to putCellData.
                  if (editcel instanceof CommentCell && !srcRect.contains(xdst, ydst) && !dstModel.getDocument().isReadOnly()) {
                     int dstObjectId = editcel.getAttribute(32716);
                     if (CommonUtil.isObjectId(dstObjectId)) {
                        removePicture = 1;
                        ISolidObject target = dstModel.getSolidObject(dstObjectId);
                        if (target != null) {
                           docUndo.add(dstModel.getShapeModel().removeObject(target, 0));
                           isHyperlink = 1;
                        }
                     }
                  }

                  // What the destination held is released first: table values leave the value
                  // manager, linked values lose their editor, and style references are released
                  // and the style cleared.
                  if (dstvalue instanceof TableValue) {
                     dstModel.getValueManager().removeValue(dstModel, (TableValue)dstvalue);
                  } else if (dstvalue instanceof LinkedValue) {
                     PasteHandler.clearEditorOwner(dstvalue);
                  } else if (dstvalue instanceof StyleRef) {
                     ((StyleRef)dstvalue).release(dstModel.getObjectPool(), 24, dstModel.getObjectPool().getId());
                     dstModel.clearStyle(xdst, ydst);
                  }

                  Object unusedValue = null;
                  CellData writeCell;
                  if (isWriteValue != 0) {
                     if (cellData == null) {
                        writeCell = null;
                     } else if ((isMove != 0 && !noPast || !(cellData.getValue() instanceof Expression)) && srcMatrix.getSheetName() == dstMatrix.getSheetName()) {
                        if (noPast) {
                           writeCell = (CellData)((CopyableCell)cellData).clone(srcSheet, -1, dstModel, -1, 0);
                        } else {
                           writeCell = cellData;
                           isMultipleClear = false;
                        }
                     } else if (box == null) {
                        if (formator == null) {
                           writeCell = CellFactory.createCell(cellData.getValue());
                           isMultipleClear = false;
                        } else {
                           writeCell = (CellData)((CopyableCell)cellData).clone(srcSheet, -1, dstModel, -1, 0);
                        }
                     } else {
                        writeCell = (CellData)((CopyableCell)cellData).clone(srcSheet, -1, dstModel, -1, 0);
                     }
                  } else if (isMove != 0) {
                     // A moved comment cell takes its comment object along. A CommentMoveEdit is
                     // recorded first, then the object's comment cell is set to the destination,
                     // moved in the shape model and saved.
                     if (cellData instanceof CommentCell) {
                        int objectId = cellData.getAttribute(32716);
                        if (CommonUtil.isObjectId(objectId)) {
                           ISolidObject target = dstModel.getSolidObject(objectId);
                           if (target != null && !dstModel.getDocument().isReadOnly()) {
                              docUndo.add(new CommentMoveEdit(target));
                              target.setCommentRow(xdst);
                              target.setCommentColumn(ydst);
                              dstModel.getShapeModel().moveComment(dstModel, xdst, ydst, target);
                              target.justSave(dstModel.getDocument().getStore(), dstModel.getObjectPool(), 49, objectId, false, 0);
                           }
                        }

                        if (noPast) {
                           writeCell = cellData.copy(srcSheet, -1, dstModel, -1, 0, false);
                        } else {
                           writeCell = cellData;
                           isMultipleClear = false;
                        }
                     } else if (cellData != null) {
                        // Moved and pasted non-plain cells are cloned with flags 1342177280.
                        writeCell = (CellData)((CopyableCell)cellData).clone(srcSheet, -1, dstModel, -1, 1342177280);
                     } else {
                        writeCell = null;
                        isMultipleClear = false;
                     }
                  } else {
                     if (cellData != null) {
                        writeCell = (CellData)((CopyableCell)cellData).clone(srcSheet, -1, dstModel, -1, 1342177280);
                     } else {
                        writeCell = null;
                        isMultipleClear = false;
                     }

                     // When the native count is above 1, the clone is adapted to the destination
                     // model.
                     if (source_Type > 1 && writeCell != null) {
                        CellAdapter.adapt(writeCell, dstModel);
                     }
                  }

                  dstModel.putCellData(xdst, ydst, writeCell, removePicture != 0 ? 1 : 0);
                  Object newValue = writeCell != null ? writeCell.getValue() : null;
                  // A shared formula is expanded from the source's shared table at the source
                  // coordinates, and its cached result is kept. The column offset comes before the
                  // row offset. Example: a shared formula written for row 10, column 2, for a
                  // source cell at row 12, column 5, passes 3 and 2.
                  if (newValue != null && newValue instanceof Formula) {
                     if (((Formula)newValue).getType() == 1) {
                        app.model.sheet.RangeDirtyRegion range = srcModel.getSharedFormulas()[CommonUtil.getSharedIndex((Formula)newValue)];
                        Object value0 = ((Formula)newValue).getResult();
                        newValue = FormulaRefUtil.copyAndRemap(range.getFormula(), ysrc + srcCol - range.getCol(), xsrc + srcRow - range.getRow(), srcModel, xsrc + srcRow, ysrc + srcCol, true);
                        ((Formula)newValue).setResult(value0);
                        dstModel.setCellValue(xdst, ydst, newValue);
                     }

                     // Across sheets the formula is rebased from the source book and sheet to the
                     // destination, with a flag telling whether the book names match. Within one
                     // sheet only its state mode is reset to 0.
                     if (isMove == 0) {
                        newValue = FormulaRefUtil.rebaseFormula(srcBook, dstBook, newValue, srcUrl, srcAccount, srcSheetIndex, dstSheetIndex, srcName == dstName);
                        dstModel.setCellValue(xdst, ydst, newValue);
                     } else {
                        ((Formula)newValue).setStateMode(0);
                     }
                  }

                  // Table values are added to the value manager while isMultipleClear is still
                  // true and put otherwise. Either case triggers a full refresh after the loop.
                  if (newValue instanceof TableValue) {
                     isMultipleCopy = 1;
                     if (isMultipleClear) {
                        dstModel.getValueManager().addValue(dstModel, xdst, ydst, (TableValue)newValue);
                     } else {
                        dstModel.getValueManager().putValue((TableValue)newValue, xdst, ydst);
                     }
                  } else if (newValue instanceof ChartCell) {
                     ObjectBinder binder = ((ChartCell)newValue).getBinder();
                     if (binder != null) {
                        binder.justSave(dstModel.getDocument().getStore(), ((ChartCell)newValue).getObjectPool(), ((ChartCell)newValue).getObjectId(), 0, false, 0);
                     }
                  }
               }
            }
         }

         // Style edits are recorded only for cross-sheet pastes, and only while the book is not
         // loading.
         if (isMove == 0 && !dstModel.getWorkbook().isLoading()) {
            docUndo.add(SheetCopyHelper.createStyleEdit(srcMatrix, dstMatrix, true));
         }

         if (!dstModel.getDocument().isReadOnly()) {
            dstModel.getShapeModel().getSelection().clear();
         }

         if (isMultipleCopy != 0) {
            SheetRefresher.refreshAll();
         }

         // When a comment object was removed, the sheet gets flag 131072. If no comments remain,
         // actions 389 and 410 are disabled and comments are marked hidden.
         if (isHyperlink != 0) {
            dstModel.addFlags(131072L);
            if (!SheetOps.hasComments(dstModel)) {
               dstBook.getDocumentModel().getAppContext().getActions().setEnabled(389, false);
               dstBook.getDocumentModel().getAppContext().getActions().setEnabled(410, false);
               dstBook.getDocumentModel().getAppContext().getStatus().commentsVisible = false;
            }
         }

         return isMultipleClear;
      }
   }

   static Change createSheetNameChange(SheetModel dstModel, SheetModel srcModel, Assistant dstMatrix, Assistant srcMatrix) {
      if (dstModel != null && dstModel.getWorkbook() != null) {
         if (dstModel.getName().equals("日志")) {
            return null;
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Shifts each auto-filter range lying wholly inside the source block to the same place in the
    * destination, directly and with no undo record. Filter ranges are read as row, column, row
    * count and column count. A source at row 4 with 10 rows holds a filter at row 6 with 3 rows,
    * since 9 ≤ 14, and after a move to row 20 the filter starts at row 22.
    */
   static void removeTableRanges(Assistant srcMatrix, Assistant dstMatrix) {
      int startRow = srcMatrix.getStartRow();
      int startCol = srcMatrix.getStartColumn();
      int rowCount = srcMatrix.getRowCount();
      int colCount = srcMatrix.getColumnCount();
      int dstStartRow = dstMatrix.getStartRow();
      int dstStartCol = dstMatrix.getStartColumn();
      Vector filtersArray = AutoFilterUtil.getFilterData(srcMatrix.getWorkbook(), srcMatrix.getSheetModel()).getItems();
      int w = filtersArray.size();

      while(w-- > 0) {
         FilterItem it = (FilterItem)filtersArray.get(w);
         if (it != null) {
            int[] filterRange = it.getRange();
            if (filterRange != null && startRow <= filterRange[0] && startCol <= filterRange[1] && startRow + rowCount >= filterRange[0] + filterRange[2] && startCol + colCount >= filterRange[1] + filterRange[3]) {
               filterRange[0] = dstStartRow + filterRange[0] - startRow;
               filterRange[1] = dstStartCol + filterRange[1] - startCol;
               it.setRange(filterRange);
            }
         }
      }
   }

   /**
    * Rewrites, through adjustForMove, rebaseFormula and adjustForPaste, the validation formulas of
    * every sheet of every open book that target the moved block. Returns an ended list of the
    * affected sheets' snapshots, or null when there are no open documents.
    */
   static Change buildRefreshAction(AppContext dstApp, Assistant srcMatrix, Assistant dstMatrix) {
      Vector validationArray = dstApp.getDocuments().getAllDocuments();
      if (validationArray == null) {
         return null;
      } else {
         int size = validationArray.size();
         if (size == 0) {
            return null;
         } else {
            Workbook workbook = srcMatrix.getWorkbook();
            Workbook book = dstMatrix.getWorkbook();
            String srcName = workbook.getName();
            String dstName = book.getFileName();
            boolean isSameBook = workbook == book;
            ChangeList validationAction = new ChangeList();
            // changed is not reset per sheet, so once any formula changes, every later sheet with
            // validations also adds its snapshot.
            int changed = 0;

            for(int i = 0; i < size; ++i) {
               Workbook tempBook = ((emo.doors.DocumentModel)validationArray.get(i)).getWorkbook();
               if (tempBook != null) {
                  Vector sheetList = tempBook.getSheetList();
                  if (sheetList != null && sheetList.size() != 0) {
                     int len = sheetList.size();

                     for(int j = 0; j < len; ++j) {
                        SheetModel tempSheet = (SheetModel)sheetList.get(j);
                        Vector valueList = tempSheet.getValidations();
                        int valueCount;
                        if (valueList != null && (valueCount = valueList.size()) != 0) {
                           // The snapshot is taken before any formula on the sheet is changed, so
                           // it holds the earlier list.
                           SheetListEdit listChange = new SheetListEdit(tempSheet, CommonUtil.deepCopy(valueList), 0);

                           for(int k = 0; k < valueCount; ++k) {
                              DataValidation validation = ((ValidationRange)valueList.get(k)).getValidation();
                              Object oldFormulaValue = validation.getFormula1();
                              if (FormulaRefUtil.isSameRangeTarget((CellBlock)srcMatrix, (CellBlock)dstMatrix, oldFormulaValue, tempBook)) {
                                 Object objectCell = FormulaRefUtil.rebaseFormula(workbook, tempBook, FormulaRefUtil.adjustForMove((CellBlock)srcMatrix, (CellBlock)dstMatrix, oldFormulaValue, tempBook, tempSheet), srcName, dstName, srcMatrix.getSheetIndex(), tempSheet.getIndex(), isSameBook);
                                 Object newFormulaValue = FormulaRefUtil.adjustForPaste((CellBlock)srcMatrix, (CellBlock)dstMatrix, objectCell, tempBook, tempSheet, false);
                                 // A change is detected by object identity against the current
                                 // formula.
                                 if (newFormulaValue != validation.getFormula1()) {
                                    changed = 1;
                                 }

                                 validation.setFormula1(newFormulaValue);
                              }

                              Object oldFormula2 = validation.getFormula2();
                              if (FormulaRefUtil.isSameRangeTarget((CellBlock)srcMatrix, (CellBlock)dstMatrix, oldFormula2, tempBook)) {
                                 Object objectCell = FormulaRefUtil.rebaseFormula(workbook, tempBook, FormulaRefUtil.adjustForMove((CellBlock)srcMatrix, (CellBlock)dstMatrix, oldFormula2, tempBook, tempSheet), srcName, dstName, srcMatrix.getSheetIndex(), tempSheet.getIndex(), isSameBook);
                                 Object newFormulaValue = FormulaRefUtil.adjustForPaste((CellBlock)srcMatrix, (CellBlock)dstMatrix, objectCell, tempBook, tempSheet, false);
                                 if (newFormulaValue != validation.getFormula2()) {
                                    changed = 1;
                                 }

                                 validation.setFormula2(newFormulaValue);
                              }
                           }

                           if (changed != 0) {
                              validationAction.add(listChange);
                              tempSheet.setValidations(valueList);
                           }
                        }
                     }
                  }
               }
            }

            validationAction.end();
            return validationAction;
         }
      }
   }

   /**
    * Does the same for conditional formats in every open book, adding one ConditionalFormatEdit
    * per book. Here rebaseFormula is given the destination book and sheet index. Returns null when
    * nothing changed or no documents are open.
    */
   static Change buildChartUpdateAction(AppContext dstApp, Assistant srcMatrix, Assistant dstMatrix) {
      Vector conditionalArray = dstApp.getDocuments().getAllDocuments();
      if (conditionalArray == null) {
         return null;
      } else {
         int size = conditionalArray.size();
         if (size == 0) {
            return null;
         } else {
            Workbook workbook = srcMatrix.getWorkbook();
            Workbook book = dstMatrix.getWorkbook();
            String srcName = workbook.getName();
            String dstName = book.getFileName();
            ChangeList changeAction = null;
            int changed = 0;

            for(int i = 0; i < size; ++i) {
               Workbook tempBook = ((emo.doors.DocumentModel)conditionalArray.get(i)).getWorkbook();
               if (tempBook != null) {
                  Vector condList = tempBook.getConditionalFormats();
                  if (condList != null) {
                     // The edit is created before the book's formats are rewritten and added only
                     // after a change has been seen. changed is not reset between books.
                     ConditionalFormatEdit condAction = new ConditionalFormatEdit(tempBook);
                     int len = condList.size();
                     if (len != 0) {
                        for(int j = 0; j < len; ++j) {
                           FormulaCell fcell = (FormulaCell)condList.get(j);
                           Formula formulaCell = fcell.getFormula();
                           if (FormulaRefUtil.isSameRangeTarget((CellBlock)srcMatrix, (CellBlock)dstMatrix, formulaCell, tempBook)) {
                              Object objectCell = FormulaRefUtil.rebaseFormula(workbook, book, FormulaRefUtil.adjustForMove((CellBlock)srcMatrix, (CellBlock)dstMatrix, formulaCell, tempBook, tempBook.getSheet(fcell.getSheetIndex())), srcName, dstName, srcMatrix.getSheetIndex(), dstMatrix.getSheetIndex(), workbook == book);
                              Object newValue = FormulaRefUtil.adjustForPaste((CellBlock)srcMatrix, (CellBlock)dstMatrix, objectCell, tempBook, tempBook.getSheet(fcell.getSheetIndex()), false);
                              if (fcell.getValue() != newValue) {
                                 changed = 1;
                              }

                              ((ConditionEntry)fcell).setFormula((Formula)newValue);
                           }
                        }
                     }

                     if (changed != 0) {
                        if (changeAction == null) {
                           changeAction = new ChangeList();
                        }

                        changeAction.add(condAction);
                     }
                  }
               }
            }

            if (changeAction != null) {
               changeAction.end();
            }

            return changeAction;
         }
      }
   }

   /**
    * Tells whether the given range meets dstMatrix at an edge; -1 as an end means a single row or
    * column. True when its rows fit inside the matrix and one of its column ends lies inside, or
    * when its columns fit and one of its row ends lies inside. With matrix rows 5..9 and columns
    * 2..4, rows 6..7 with columns 0..3 give true, but rows 0..20 with columns 0..10 give false
    * though they overlap. Another book gives false.
    */
   public static boolean intersectsRange(int startRow, int startCol, int endRow, int endCol, Assistant dstMatrix, Workbook dstWorkbook) {
      if (dstWorkbook != dstMatrix.getWorkbook()) {
         return false;
      } else {
         int mrStartRow = dstMatrix.getStartRow();
         int mrEndRow = dstMatrix.getRowCount() + mrStartRow - 1;
         int mrStartCol = dstMatrix.getStartColumn();
         int mrEndCol = dstMatrix.getColumnCount() + mrStartCol - 1;
         int finalEndRow = endRow == -1 ? startRow : endRow;
         int finalEndCol = endCol == -1 ? startCol : endCol;
         if (startRow <= mrEndRow && finalEndRow >= mrStartRow && startCol <= mrEndCol && finalEndCol >= mrStartCol) {
            if (mrStartRow <= startRow && mrEndRow >= finalEndRow) {
               if (mrStartCol <= startCol && mrEndCol >= startCol || mrStartCol <= finalEndCol && mrEndCol >= finalEndCol) {
                  return true;
               }
            } else if (startCol >= mrStartCol && finalEndCol <= mrEndCol && (mrStartRow <= startRow && mrEndRow >= startRow || mrStartRow <= finalEndRow && mrEndRow >= finalEndRow)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Grows the sheet's table when a block holding the table's last row moves down within the same
    * columns on the same sheet, and returns a ValueSwapCommand holding the old last row. Table
    * last row 10, source rows 8..10 and destination rows 12..14 give last row 14. Every other case
    * returns null.
    */
   static Change extendTableRange(Assistant srcMatrix, Assistant dstMatrix) {
      SheetModel sheet = srcMatrix.getSheetModel();
      if (sheet != dstMatrix.getSheetModel()) {
         return null;
      } else {
         app.model.sheet.FilterSource table = sheet.getTable();
         if (table == null) {
            return null;
         } else {
            int col = srcMatrix.getStartColumn();
            if (dstMatrix.getStartColumn() == srcMatrix.getStartColumn() && col <= table.getLastColumn() && col + srcMatrix.getColumnCount() - 1 >= table.getFirstColumn()) {
               int tableRow = table.getLastRow();
               if (srcMatrix.getStartRow() <= tableRow && srcMatrix.getStartRow() + srcMatrix.getRowCount() - 1 >= tableRow) {
                  int newLastRow = dstMatrix.getStartRow() + dstMatrix.getRowCount() - 1;
                  if (newLastRow > tableRow) {
                     table.setLastRow(newLastRow);
                     sheet.setTable(table);
                     return new ValueSwapCommand(sheet, table, tableRow);
                  }
               }

               return null;
            }

            return null;
         }
      }
   }

    /** The formulas of the source block (first vector) and their cells as {row, column} (second). */
    public static Vector[] collectSourceRefs(Object context, CellBlock source, CellBlock target) {
        return collectFormulas(source);
    }

    /** The formulas of the target block (first vector) and their cells as {row, column} (second). */
    public static Vector[] collectTargetRefs(Object context, CellBlock source, CellBlock target) {
        return collectFormulas(target);
    }

    /**
     * Scans the block row by row: two rows from row 2 and two columns from column 1 visit (2,1),
     * (2,2), (3,1), (3,2). A block without a model gives two empty vectors.
     */
    private static Vector[] collectFormulas(CellBlock block) {
        Vector formulas = new Vector();
        Vector places = new Vector();
        app.model.sheet.SheetModel sheet = block.getModel();
        for (int r = block.row; sheet != null && r < block.row + block.rowCount; r++) {
            for (int c = block.col; c < block.col + block.colCount; c++) {
                Object v = sheet.getCellValue(r, c);
                if (v instanceof app.model.sheet.Formula) {
                    formulas.add(v);
                    places.add(new int[] {r, c});
                }
            }
        }
        return new Vector[] {formulas, places};
    }
}
