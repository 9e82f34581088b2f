/*
 * Pastes the drawing objects attached to cells of a copied range into a destination sheet range,
 * and collects each step into one undoable change list. The two repeat-copy paths, chosen by
 * pasteWithTranspose, tile the source block over the destination either directly or transposed.
 * They copy each object into the target sheet data and link the new id from the target cell.
 * pasteSheetRange and pasteCellObjects instead rebind objects whose ids already sit on target
 * cells. Every path walks cells from the bottom-right backwards, takes one object data entry per
 * object-bearing source cell, places shapes, then refreshes the view through the document's shape
 * mediator and updates links.
 */
package app.clip.paste;

import app.model.sheet.Assistant;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.media.data.MediaObjectData;
import app.model.media.cell.CellObjectData;
import app.model.assist.AssistantInterface;
import app.sheet.edit.SheetOps;
import app.sheet.control.SheetControl;
import app.cell.comment.DocFlags;
import app.cell.comment.CellCommentMediator;
import emo.interfaces.graphics.ShapeView;
import app.view.ViewEvents;
import emo.doors.CodecUtil;
import app.ss.util.ValueUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.SheetCell;
import emo.ss1.command.ConversionCommand;
import emo.system.link.core.LinkSupport;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Holds only static methods and no fields; each paste method builds its own ChangeList and returns
 * it to the caller.
 */
public class SheetPaste {

    /**
     * When trans is false the source block is tiled as it is, and when true it is tiled
     * transposed. Returns null when the destination workbook has other than exactly one selection
     * or the source carries no object data; otherwise it returns a closed ChangeList, possibly
     * with no edits. Both assistants must be PasteAssistant instances, because their start and
     * count fields are read through casts.
     */
    public static Change pasteWithTranspose(Assistant asst, Assistant desAsst, boolean trans) {
        return !trans ? repeatCopyRowwise(asst, desAsst) : repeatCopyColumnwise(asst, desAsst);
    }

    private static Change repeatCopyRowwise(Assistant asst, Assistant desAsst) {
        // A selection count of 0, or of 2 or more, returns null before anything is modified.
        int copyRangeCount_r = desAsst.getWorkbook().getSelections().size();
        if (copyRangeCount_r != 1)
            return null;

		// The array holds one entry per source cell that carries an object, so without entries
		// there is nothing to paste.
		AssistantInterface[] vCellData = asst.getObjectData();
		if (vCellData == null || vCellData.length == 0)
			return null;

        int fromRow = ((PasteAssistant) asst).startRow;
        int fromColumn = ((PasteAssistant) asst).startColumn;
        int fromRowNum = ((PasteAssistant) asst).rowCount;
        int fromColumnNum = ((PasteAssistant) asst).columnCount;
        SheetModel sheet = asst.getSheet();
        int toRow = ((PasteAssistant) desAsst).startRow;
        int toColumn = ((PasteAssistant) desAsst).startColumn;
        // Integer division gives how many whole copies of the source block fit. For example, a 2
        // by 3 source into a 4 by 7 destination gives rowRepeat 2 and columnRepeat 2, and the
        // leftover column receives nothing. A source count of zero makes the division throw
        // ArithmeticException.
        int rowRepeat = ((PasteAssistant) desAsst).rowCount / fromRowNum;
        int columnRepeat = ((PasteAssistant) desAsst).columnCount / fromColumnNum;
        SheetModel sheetModel = desAsst.getSheet();
        ChangeList changeList = new ChangeList();
        Vector v = new Vector();
        boolean changedImg = false;
        boolean bz = false;
        // bz is true only when source and destination share both book id and sheet id, and it
        // enables the self-overlap checks below.
        if (desAsst.getBookId() == asst.getBookId() && desAsst.getSheetId() == asst.getSheetId()) {
            bz = true;
        }
        // Rows are passed as x and columns as y, so the Rectangle serves only as a box test.
        // Source rows 5 to 6 against destination rows 6 to 9 (with overlapping columns) intersect,
        // while destination rows 7 to 10 do not.
        boolean intersect = new Rectangle(fromRow, fromColumn, fromRowNum, fromColumnNum).intersects(toRow, toColumn,
                ((PasteAssistant) desAsst).rowCount, ((PasteAssistant) desAsst).columnCount);
        // inthi is true when the destination is exactly the source area, and that case is not
        // treated as an overlap.
        boolean inthi = fromRow == toRow && fromColumn == toColumn && fromRowNum == ((PasteAssistant) desAsst).rowCount
                && fromColumnNum == ((PasteAssistant) desAsst).columnCount;
        // When pasting onto a partly overlapping area of the same sheet, the source assistant's
        // edit is cleared before any target cell is rewritten.
        if (bz && intersect && !inthi) {
            asst.setEdit(null);
        }

        // flag indexes vCellData and advances once per object-bearing source cell in this reverse
        // scan. The array order must therefore match bottom-right to top-left order, and fewer
        // entries than such cells throw ArrayIndexOutOfBoundsException.
        int flag = -1;
        for (int i = fromRowNum - 1; i >= 0; i--) {
            for (int j = fromColumnNum - 1; j >= 0; j--) {
                // i and j are relative to the source block; the source sheet is read further down
                // at the absolute cell fromRow + i, fromColumn + j.
                CellData cell = asst.getCell(null, i, j);
                if (SheetOps.findObjectId(cell) == -1)
                    continue;
                CellObjectData cd = (CellObjectData) vCellData[++flag];
                for (int i_ = rowRepeat - 1; i_ >= 0; i_--) {
                    for (int j_ = columnRepeat - 1; j_ >= 0; j_--) {

                        // The target is the tile offset plus the cell offset. With toRow 10,
                        // fromRowNum 2, i_ 1 and i 1, trgRow is 10 + 2 + 1 = 13; trgCol is built
                        // the same way from columns.
                        int trgRow = toRow + fromRowNum * i_ + i;
                        int trgCol = toColumn + fromColumnNum * j_ + j;
                        // On the same sheet, the copy that would land on the source cell itself is
                        // skipped, so the original object is not duplicated onto its own cell.
                        if (bz && trgRow == fromRow + i && trgCol == fromColumn + j)
                            continue;
                        CellData c = desAsst.getSheet().getCell(trgRow, trgCol);
                        short[] shs = null;
                        if (c != null && c instanceof SheetCell) {
                            shs = ((SheetCell) c).getAttributes();
                        }
                        // The replacement cell keeps the target's content and kind, or is empty
                        // with kind -1 when no cell exists. It also keeps the target's attributes
                        // minus both object id attributes, so any object the target linked before
                        // is unlinked before the new id is set.
                        SheetCell cd0 = null;
                        if (c == null)
                            cd0 = new SheetCell(null, -1);
                        else
                            cd0 = new SheetCell(c.getContent(), c.getKind());
                        cd0.setAttributes(ValueUtil.removeAttribute(ValueUtil.removeAttribute(shs, 32716), 32709));

                        // copy the source cell's drawing object, falling back to the second id attribute
                        short id_ = 32716;
                        // The source cell is cast to SheetCell without a check, so the source
                        // position must hold a SheetCell. Attribute 32709 is tried only when the
                        // copy under 32716 returns an invalid id.
                        int drawId = ValueUtil.getAttribute(((SheetCell) sheet.getCell(fromRow + i, fromColumn + j)).getAttributes(), id_);
                        int resultId = CodecUtil.copyObject(id_, drawId, sheet.getSheetData(), sheetModel.getSheetData(), 1342177280);
                        if (!ValueUtil.isValid(resultId)) {
                            int id_2 = 32709;
                            drawId = ValueUtil.getAttribute(((SheetCell) sheet.getCell(fromRow + i, fromColumn + j)).getAttributes(), id_2);
                            resultId = CodecUtil.copyObject(id_2, drawId, sheet.getSheetData(), sheetModel.getSheetData(), 1342177280);
                        }
                        // When neither copy yields a valid id, the target cell is left untouched
                        // and no edit is recorded for this position.
                        if (ValueUtil.isValid(resultId)) {
                            // The conversion command over the single target cell joins the change
                            // list before the cell is replaced.
                            ConversionCommand cancHf = new ConversionCommand(desAsst.getSheet(), trgRow, trgCol, trgRow, trgCol);
                            changeList.addEdit(cancHf);

                            // Only attribute 32716 receives the new id, whichever source attribute
                            // the object was copied from.
                            cd0.setAttribute(32716, resultId);
                            desAsst.getSheet().setCell(trgRow, trgCol, cd0, 1);
                            // The array carries the new id, the row and column distance from the
                            // source cell to the target cell, and 1. With a source cell on row 6
                            // and a target on row 13, the row distance is 7.
                            Change sc = (Change) sheetModel.getDrawing().call(17,
                                    new int[]{resultId, trgRow - fromRow - i, trgCol - fromColumn - j, 1});
                            changeList.addEdit(sc);

                            // If the copied object is not found in the target drawing, the cell
                            // still links the id, but no shape is placed or refreshed.
                            ISolidObject ishape = sheetModel.getDrawing().getObject(resultId);
                            if (ishape != null) {
                                // The matching source entry cd from vCellData drives how the
                                // shape's own media data is retargeted.
                                SheetClipUtils.createCopyTarget((MediaObjectData) ishape.getDataByPointer(), cd, ishape,
                                        false, (SheetControl) sheetModel.getDocument().getMainControl().getControl());
                                // A fill command is recorded only when the document's shape
                                // mediator is a CellCommentMediator.
                                if (sheetModel.getDocument().getMainControl().getShapeMediator() != null && sheetModel.getDocument().getMainControl().getShapeMediator() instanceof CellCommentMediator) {
                                    SolidFillCommand fillC = new SolidFillCommand(ishape, (MediaObjectData) ishape.getDataByPointer(),
                                            (CellCommentMediator) sheetModel.getDocument().getMainControl().getShapeMediator());
                                    changeList.addEdit(fillC);
                                }
                                // The shape is anchored to the target cell, placed there, and
                                // given the new id as its column number, which the save loop after
                                // the scan reads back.
                                ishape.setCommentRow(trgRow);
                                ishape.setCommentColumn(trgCol);
                                sheetModel.getDrawing().placeObject(sheetModel, trgRow, trgCol, ishape);
                                ishape.setColumnNumber(resultId);
                                v.add(ishape);

                                changedImg = true;
                            }
                        }
                    }
                }

            }
        }
        // After all tiles are written, the view is refreshed once, and only if at least one shape
        // was placed and a shape mediator exists.
        IShapeMediator mediator = sheetModel.getDocument().getMainControl().getShapeMediator();
        if (changedImg && mediator != null) {
            ShapeView gbv = mediator.getView();
            gbv.setChanged(true);
            ISolidObject[] shs = (ISolidObject[]) v.toArray(new ISolidObject[0]);
            // For any other mediator, each collected shape is saved into the target sheet data
            // under its column number. For a CellCommentMediator, one change event carrying all
            // shapes is fired instead.
            if (!(mediator instanceof CellCommentMediator)) {
                for (int i = shs.length - 1; i >= 0; i--) {
                    shs[i].justSave(sheetModel.getDocument().getDataStore(), sheetModel.getSheetData(), 49, shs[i].getColumnNumber(), false, 0);
                }
            } else {
                mediator.getModel().fireStateChangeEvent(ViewEvents.createChangeEvent(mediator.getView(), shs, true));
            }
            LinkSupport.update(shs);
        }
        // The list is ended before it is returned, even when it holds no edits.
        changeList.end();
        return changeList;
    }

    /**
     * Follows the same steps as repeatCopyRowwise, except that a source cell at (i, j) lands at
     * row offset j and column offset i inside each tile.
     */
    private static Change repeatCopyColumnwise(Assistant asst, Assistant desAsst) {

        int copyRangeCount_r = desAsst.getWorkbook().getSelections().size();
        if (copyRangeCount_r != 1)
            return null;

		AssistantInterface[] vCellData = asst.getObjectData();
		if (vCellData == null || vCellData.length == 0)
			return null;

        int fromRow = ((PasteAssistant) asst).startRow;
        int fromColumn = ((PasteAssistant) asst).startColumn;
        int fromRowNum = ((PasteAssistant) asst).rowCount;
        int fromColumnNum = ((PasteAssistant) asst).columnCount;
        SheetModel sheet = asst.getSheet();
        int toRow = ((PasteAssistant) desAsst).startRow;
        int toColumn = ((PasteAssistant) desAsst).startColumn;
        // transposed: source rows repeat across target columns and source columns across target rows
        int columnRepeat = ((PasteAssistant) desAsst).rowCount / fromColumnNum;
        // For example, a 2-row by 3-column source into a 6-row by 4-column destination gives
        // columnRepeat 6 / 3 = 2 and rowRepeat 4 / 2 = 2.
        int rowRepeat = ((PasteAssistant) desAsst).columnCount / fromRowNum;
        SheetModel sheetModel = desAsst.getSheet();
        ChangeList changeList = new ChangeList();
        Vector v = new Vector();
        boolean changedImg = false;
        boolean bz = false;
        if (desAsst.getBookId() == asst.getBookId() && desAsst.getSheetId() == asst.getSheetId()) {
            bz = true;
        }
        // Destination width and height are passed in the opposite order from the row-wise path,
        // matching the transposed footprint.
        boolean intersect = new Rectangle(fromRow, fromColumn, fromRowNum, fromColumnNum).intersects(toRow, toColumn,
                ((PasteAssistant) desAsst).columnCount, ((PasteAssistant) desAsst).rowCount);
        boolean inthi = fromRow == toRow && fromColumn == toColumn && fromRowNum == ((PasteAssistant) desAsst).rowCount
                && fromColumnNum == ((PasteAssistant) desAsst).columnCount;
        if (bz && intersect && !inthi) {
            asst.setEdit(null);
        }

        int flag = -1;
        for (int i = fromRowNum - 1; i >= 0; i--) {
            for (int j = fromColumnNum - 1; j >= 0; j--) {
                CellData cell = asst.getCell(null, i, j);
                if (SheetOps.findObjectId(cell)==-1)
                    continue;
                // cd keeps the interface type here and is passed to createCopyTarget in the same
                // way.
                AssistantInterface cd = vCellData[++flag];
                for (int i_ = rowRepeat - 1; i_ >= 0; i_--) {
                    for (int j_ = columnRepeat - 1; j_ >= 0; j_--) {
                        // The source column index j drives the target row, and the source row
                        // index i drives the target column. In the example above, with i 1, j 2,
                        // i_ 1 and j_ 1, trgRow is toRow + 3 + 2 and trgCol is toCol + 2 + 1.
                        int trgRow = toRow + fromColumnNum * j_ + j;
                        int trgCol = toColumn + fromRowNum * i_ + i;
                        // The self-cell check compares against the untransposed source position,
                        // so it skips only a copy that lands exactly on its own source cell.
                        if (bz && trgRow == fromRow + i && trgCol == fromColumn + j)
                            continue;

                        CellData c = desAsst.getSheet().getCell(trgRow, trgCol);
                        short[] shs = null;
                        if (c != null && c instanceof SheetCell) {
                            shs = ((SheetCell) c).getAttributes();
                        }
                        SheetCell cd0 = null;
                        if (c == null)
                            cd0 = new SheetCell(null, -1);
                        else
                            cd0 = new SheetCell(c.getContent(), c.getKind());
                        cd0.setAttributes(ValueUtil.removeAttribute(ValueUtil.removeAttribute(shs, 32716), 32709));

                        short id_ = 32716;
                        int drawId = ValueUtil.getAttribute(((SheetCell) sheet.getCell(fromRow + i, fromColumn + j)).getAttributes(), id_);
                        int resultId = CodecUtil.copyObject(id_, drawId, sheet.getSheetData(), sheetModel.getSheetData(), 1342177280);
                        if (!ValueUtil.isValid(resultId)) {
                            int id_2 = 32709;
                            drawId = ValueUtil.getAttribute(((SheetCell) sheet.getCell(fromRow + i, fromColumn + j)).getAttributes(), id_2);
                            resultId = CodecUtil.copyObject(id_2, drawId, sheet.getSheetData(), sheetModel.getSheetData(), 1342177280);
                        }
                        if (ValueUtil.isValid(resultId)) {
                            ConversionCommand cancHf = new ConversionCommand(desAsst.getSheet(), trgRow, trgCol, trgRow, trgCol);
                            changeList.addEdit(cancHf);

                            cd0.setAttribute(32716, resultId);
                            desAsst.getSheet().setCell(trgRow, trgCol, cd0, 1);
                            Change sc = (Change) sheetModel.getDrawing().call(17,
                                    new int[]{resultId, trgRow - fromRow - i, trgCol - fromColumn - j, 1});
                            changeList.addEdit(sc);

                            ISolidObject ishape = sheetModel.getDrawing().getObject(resultId);
                            if (ishape != null) {
                                SheetClipUtils.createCopyTarget((MediaObjectData) ishape.getDataByPointer(), cd, ishape,
                                        false, (SheetControl) sheetModel.getDocument().getMainControl().getControl());
                                if (sheetModel.getDocument().getMainControl().getShapeMediator() != null && sheetModel.getDocument().getMainControl().getShapeMediator() instanceof CellCommentMediator) {
                                    SolidFillCommand fillC = new SolidFillCommand(ishape, (MediaObjectData) ishape.getDataByPointer(),
                                            (CellCommentMediator) sheetModel.getDocument().getMainControl().getShapeMediator());
                                    changeList.addEdit(fillC);
                                }
                                ishape.setCommentRow(trgRow);
                                ishape.setCommentColumn(trgCol);
                                sheetModel.getDrawing().placeObject(sheetModel, trgRow, trgCol, ishape);
                                ishape.setColumnNumber(resultId);
                                v.add(ishape);

                                changedImg = true;
                            }
                        }
                    }
                }

            }
        }
        IShapeMediator mediator = sheetModel.getDocument().getMainControl().getShapeMediator();
        if (changedImg && mediator != null) {
            ShapeView gbv = mediator.getView();
            gbv.setChanged(true);
            ISolidObject[] shs = (ISolidObject[]) v.toArray(new ISolidObject[0]);
            if (!(mediator instanceof CellCommentMediator)) {
                for (int i = shs.length - 1; i >= 0; i--) {
                    shs[i].justSave(sheetModel.getDocument().getDataStore(), sheetModel.getSheetData(), 49, shs[i].getColumnNumber(), false, 0);
                }
            } else {
                mediator.getModel().fireStateChangeEvent(ViewEvents.createChangeEvent(mediator.getView(), shs, true));
            }
            LinkSupport.update(shs);
        }
        changeList.end();
        return changeList;
    }

    /**
     * Rebinds objects whose ids are already stored on the target cells, without copying them. For
     * each object-bearing source cell and each tile, the target's object is moved by the
     * source-to-target distance, retargeted from the source entry, anchored and placed. Returns
     * null when the source has no object data.
     */
    protected static Change pasteSheetRange(Assistant asstFrom, Assistant asstTo, boolean forUndo) {
		AssistantInterface[] vCellData = asstFrom.getObjectData();
		if (vCellData == null || vCellData.length == 0)
			return null;
		int flag = -1;
        int fromRow = ((PasteAssistant) asstFrom).startRow;
        int fromCol = ((PasteAssistant) asstFrom).startColumn;
        int fromRow_h = ((PasteAssistant) asstFrom).rowCount;
        int fromCol_h = ((PasteAssistant) asstFrom).columnCount;
        int toRow = ((PasteAssistant) asstTo).startRow;
        int toCol = ((PasteAssistant) asstTo).startColumn;
        // Tile counts use the unclipped source height and width, while the target offsets below
        // use rowCount and colCount clipped to the source sheet's extent.
        int row_ver = ((PasteAssistant) asstTo).rowCount / fromRow_h;
        int col_hor = ((PasteAssistant) asstTo).columnCount / fromCol_h;
        int destSheetIndex = ((PasteAssistant) asstTo).sheetIndex;
        Workbook destBook = asstTo.getWorkbook();
        SheetModel destSheet = asstTo.getSheet();
        ChangeList cancelHandlers = new ChangeList();
        boolean update = false;
        SheetModel srcSheet = asstFrom.getSheet();
        int maxRow = srcSheet.getMaxRow();
        // A 100-row source on a sheet whose getMaxRow is 40 is scanned over 40 rows.
        int rowCount = fromRow_h >= maxRow ? maxRow : fromRow_h;
        int maxCol = srcSheet.getMaxColumn();
        int colCount = fromCol_h >= maxCol ? maxCol : fromCol_h;
        // Placement goes through the drawing of the sheet found by the destination's sheet index,
        // while object lookup and moves go through asstTo.getSheet().
        SheetModel tarSheetModel = destBook.getSheet(destSheetIndex);
        DocFlags sdi = tarSheetModel.getDrawing();
        // sameBook also requires the same sheet index, not only the same book.
        boolean sameBook = asstFrom.getBookId() == asstTo.getBookId() && srcSheet.getIndex() == destSheet.getIndex();
        Vector v = new Vector();
        for (int i = rowCount - 1; i >= 0; i--) {
            for (int j = colCount - 1; j >= 0; j--) {
                if (srcSheet == null)
                    return null;
                CellData cellData = asstFrom.getCell(null, i, j);
                // Empty and non-SheetCell source cells are skipped before flag advances, so
                // vCellData entries pair only with SheetCell cells that carry an object.
                if (cellData == null || !(cellData instanceof SheetCell))
                    continue;
                if (SheetOps.findObjectId(cellData) == -1)
                    continue;
                CellObjectData cd = (CellObjectData) vCellData[++flag];

                for (int i_ = row_ver - 1; i_ >= 0; i_--) {
                    for (int j_ = col_hor - 1; j_ >= 0; j_--) {

                        int trgRow = toRow + rowCount * i_ + i;
                        int trgCol = toCol + colCount * j_ + j;
                        // whole is true only for the bottom-right tile, which is visited first
                        // because both repeat loops count down.
                        boolean whole = i_ == row_ver - 1 && j_ == col_hor - 1;

                        CellData cell = tarSheetModel.getCell(trgRow, trgCol);
                        if (!(cell instanceof SheetCell))
                            continue;
                        int drawId = cell.getAttribute(32716);
                        short id_2 = 32709;
                        // Attribute 32709 is read only when 32716 is invalid, the paste crosses
                        // sheets or books, and the tile is the bottom-right one.
                        if (!ValueUtil.isValid(drawId) && !sameBook && whole) {
                            drawId = cell.getAttribute(id_2);
                        }
                        if (ValueUtil.isValid(drawId)) {
                            ISolidObject shape = destSheet.getDrawing().getObject(drawId);
                            // A valid id with no shape in the drawing still triggers the view
                            // refresh but records no edit.
                            if (shape == null) {
                                update = true;
                                continue;
                            }
                            SolidContentInterface sc = shape.getDataByPointer();
                            // Shapes whose data is not MediaObjectData are skipped without setting
                            // update.
                            if (!(sc instanceof MediaObjectData))
                                continue;
                            update = true;
                            Change sc2 = (Change) destSheet.getDrawing().call(17,
                                    new int[]{drawId, trgRow - fromRow - i, trgCol - fromCol - j, 1});
                            cancelHandlers.addEdit(sc2);
                            SheetClipUtils.createCopyTarget((MediaObjectData) sc, cd, shape,
                                    false, (SheetControl) destSheet.getDocument().getMainControl().getControl());
                            if (destSheet.getDocument().getMainControl().getShapeMediator() != null && destSheet.getDocument().getMainControl().getShapeMediator() instanceof CellCommentMediator) {
                                SolidFillCommand fillC = new SolidFillCommand(shape, (MediaObjectData) sc,
                                        (CellCommentMediator) destSheet.getDocument().getMainControl().getShapeMediator());
                                cancelHandlers.addEdit(fillC);
                            }
                            shape.setCommentRow(trgRow);
                            shape.setCommentColumn(trgCol);
                            shape.setColumnNumber(drawId);
                            sdi.placeObject(tarSheetModel, trgRow, trgCol, shape);
                            v.add(shape);

                        }
                    }
                }
            }
        }

        IShapeMediator mediator = destSheet.getDocument().getMainControl().getShapeMediator();
        if (update && mediator != null) {
            ShapeView gbv = mediator.getView();
            gbv.setChanged(true);
            ISolidObject[] shs = (ISolidObject[]) v.toArray(new ISolidObject[0]);
            if (!(mediator instanceof CellCommentMediator)) {
                for (int i = shs.length - 1; i >= 0; i--) {
                    shs[i].justSave(tarSheetModel.getDocument().getDataStore(), tarSheetModel.getSheetData(), 49, shs[i].getColumnNumber(), false, 0);
                }
            } else {
                mediator.getModel().fireStateChangeEvent(ViewEvents.createChangeEvent(mediator.getView(), shs, true));
            }

            LinkSupport.update(shs);
            // When the destination sheet has a pending layout, action states 389 and 410 are
            // switched on and the main control's refresh state is flagged pending.
            if (SheetOps.hasPendingLayout(destSheet)) {
                destSheet.getDocument().getMainControl().getActionManager().setState(389, true);
                destSheet.getDocument().getMainControl().getActionManager().setState(410, true);
                destSheet.getDocument().getMainControl().getRefreshState().pending = true;
            }
        }
        cancelHandlers.end();
        return cancelHandlers;
    }

    /**
     * Handles a whole-sheet paste where source and target both start at cell (0, 0), so each
     * object found on the source sheet is rebound on the same cell of the destination. vCellData
     * entries are taken in the same reverse scan order. Returns null on empty data or a null
     * source sheet.
     */
    protected static Change pasteCellObjects(SheetModel srcSheet, SheetModel desSheet, AssistantInterface[] vCellData) {
        AssistantInterface cd;
        if (vCellData == null || vCellData.length == 0)
            return null;
        if (srcSheet == null)
            return null;
        int flag = -1;
        int fromRow = 0;
        int fromCol = 0;
        // scans every cell of the sheet
        int fromRow_h = 1048576;
        // The loops run over 1048576 rows by 16384 columns, which is about 17.2 billion getCell
        // calls on the source sheet per call.
        int fromCol_h = 16384;
        int toRow = 0;
        int toCol = 0;
        int destSheetIndex = desSheet.getIndex();
        Workbook destBook = desSheet.getWorkbook();
        ChangeList cancelHandlers = new ChangeList();
        boolean update = false;
        // The target is resolved back through the destination workbook, giving the sheet at
        // desSheet's own index in that workbook.
        SheetModel tarSheetModel = destBook.getSheet(destSheetIndex);
        DocFlags sdi = tarSheetModel.getDrawing();
        boolean sameBook = srcSheet.getWorkbook().getId() == destBook.getId() && srcSheet.getIndex() == desSheet.getIndex();
        Vector v = new Vector();
        for (int i = fromRow_h - 1; i >= 0; i--) {
            for (int j = fromCol_h - 1; j >= 0; j--) {
                CellData cellData = srcSheet == null ? null : srcSheet.getCell(fromRow + i, fromCol + j);
                if (cellData == null || !(cellData instanceof SheetCell))
                    continue;
                if (SheetOps.findObjectId(cellData) == -1)
                    continue;
                cd = (CellObjectData) vCellData[++flag];

                int trgRow = toRow + i;
                int trgCol = toCol + j;
                CellData cell = tarSheetModel.getCell(trgRow, trgCol);
                if (!(cell instanceof SheetCell))
                    continue;
                int drawId = cell.getAttribute(32716);
                short id_2 = 32709;
                // This path has no tile condition, so the 32709 fallback applies to every cell
                // whenever the paste crosses sheets or books.
                if (!ValueUtil.isValid(drawId) && !sameBook) {
                    drawId = cell.getAttribute(id_2);
                }
                if (ValueUtil.isValid(drawId)) {
                    ISolidObject shape = desSheet.getDrawing().getObject(drawId);
                    if (shape == null) {
                        update = true;
                        continue;
                    }
                    // Both origins are zero and the target equals the source cell, so the row and
                    // column distances passed here are always 0.
                    Change sc2 = (Change) desSheet.getDrawing().call(17,
                            new int[]{drawId, trgRow - fromRow - i, trgCol - fromCol - j, 1});
                    cancelHandlers.addEdit(sc2);
                    SheetClipUtils.createCopyTarget((MediaObjectData) shape.getDataByPointer(), cd, shape,
                            false, (SheetControl) desSheet.getDocument().getMainControl().getControl());
                    if (desSheet.getDocument().getMainControl().getShapeMediator() != null && desSheet.getDocument().getMainControl().getShapeMediator() instanceof CellCommentMediator) {
                        SolidFillCommand fillC = new SolidFillCommand(shape, (MediaObjectData) shape.getDataByPointer(),
                                (CellCommentMediator) desSheet.getDocument().getMainControl().getShapeMediator());
                        cancelHandlers.addEdit(fillC);
                    }
                    shape.setCommentRow(trgRow);
                    shape.setCommentColumn(trgCol);
                    sdi.placeObject(tarSheetModel, trgRow, trgCol, shape);
                    shape.setColumnNumber(drawId);
                    v.add(shape);
                    // Here update is set only after the shape has been placed.
                    update = true;
                }
            }
        }
        IShapeMediator mediator = desSheet.getDocument().getMainControl().getShapeMediator();
        if (update && mediator != null) {
            ShapeView gbv = mediator.getView();
            gbv.setChanged(true);
            ISolidObject[] shs = (ISolidObject[]) v.toArray(new ISolidObject[0]);
            if (!(mediator instanceof CellCommentMediator)) {
                for (int i = shs.length - 1; i >= 0; i--) {
                    shs[i].justSave(tarSheetModel.getDocument().getDataStore(), tarSheetModel.getSheetData(), 49, shs[i].getColumnNumber(), false, 0);
                }
            } else {
                mediator.getModel().fireStateChangeEvent(ViewEvents.createChangeEvent(mediator.getView(), shs, true));
            }

            LinkSupport.update(shs);
            if (SheetOps.hasPendingLayout(desSheet)) {
                desSheet.getDocument().getMainControl().getActionManager().setState(389, true);
                desSheet.getDocument().getMainControl().getActionManager().setState(410, true);
                desSheet.getDocument().getMainControl().getRefreshState().pending = true;
            }
        }
        cancelHandlers.end();
        return cancelHandlers;
    }

    /**
     * Removes objects over the assistant's area. With start row 3 and areaRowCount 4, the
     * inclusive end row is 3 + 4 - 1 = 6, and the end column is computed the same way. The area
     * counts are read through a PasteAssistant cast, mode 4 is passed, and the result of
     * removeObjects is returned as the change.
     */
    protected static Change getSelectionArea(Assistant asst) {
        int n_rStart = asst.getStartRow(), n_cStart = asst.getStartColumn();
        int n_rEnd = n_rStart + ((PasteAssistant) asst).areaRowCount - 1, n_cEnd = n_cStart + ((PasteAssistant) asst).areaColumnCount - 1;
        return SheetOps.removeObjects(asst.getSheet(), n_rStart, n_cStart, n_rEnd, n_cEnd, 4);
    }
}
