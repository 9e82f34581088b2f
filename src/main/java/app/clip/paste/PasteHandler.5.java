package app.clip.paste;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.DoorManager;
import app.print.action.FillResultHandler;
import app.sheet.dialog.paste.PasteDoorDialog;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import app.hyperlink.LinkUtil;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.input.SheetView;
import app.transfer.data.formula.CellFormulaSetter;
import app.export.html.HtmlBuilder;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static entry points for pasting, moving and linking cell blocks. All state here is static and
 * shared by every workbook.
 */
public class PasteHandler {
    protected static int pasteIndex;
    /**
     * In cut mode, paste() goes to cutClip, and addClipItem marks clips as cut and not
     * link-pastable.
     */
    private static boolean busy;
    private static boolean autoUpdate = true;
    private static int accumulatedWidth;
    /**
     * Cleared when pasteFromClipboard refuses a paste because of the selection.
     */
    public static boolean pasteOk = true;

    public static void paste(Workbook book, SheetModel sheet, Vector ranges) {
        if (book.isLocked()) {
            return;
        }
        if (ranges.size() > 1) {
            MessageBox.show("w10011");
            return;
        }
        ClipItem clipItem = book.getSession().getContext().getClipboard().getClip(book.getSession().getContext());
        if (clipItem == null || clipItem.getAssistant() == null) {
            return;
        }
        if (!(clipItem.getAssistant() instanceof Assistant)) {
            return;
        }
        book.getSession().beginOperation();
        autoUpdate = true;
        // The caller's screen-updating state is saved so the finally block restores it on every
        // exit, including the early returns in the paste routines.
        boolean bScreenUpdating = book.isScreenUpdating();
        book.setScreenUpdating(false);
        try {
            // busy also makes addClipItem mark new clips as cut; here it sends the paste to
            // cutClip instead of pasteClip.
            if (busy) {
                cutClip(clipItem, book, sheet, ranges);
            } else {
                pasteClip(clipItem, book, sheet, ranges);
            }
        } finally {
            book.setScreenUpdating(bScreenUpdating);
        }
    }

    private static void pasteClip(ClipItem clipItem, Workbook book, SheetModel sheet, Vector ranges) {
        AppContext appContext = sheet.getSession().getContext();
        // Automatic updates are off for the paste and are switched back on at the end only if they
        // were on before.
        boolean bAutoUpdate = appContext.isAutoUpdate();
        if (bAutoUpdate) {
            appContext.setAutoUpdate(false);
        }
        SheetView sheetView = (SheetView) appContext.getActiveView();
        Assistant assistant = (Assistant) clipItem.getAssistant();
        CellRange activeRange = (CellRange) ranges.elementAt(0);
        int startRow = activeRange.getStartRow();
        int startCol = activeRange.getStartCol();
        int endRow = activeRange.getEndRow();
        int endCol = activeRange.getEndCol();
        if (assistant == null) {
            return;
        }
        // The clip's assistant must be a CellBlock; these casts fail for any other Assistant.
        int srcRow = ((CellBlock) assistant).startRow;
        int srcCol = ((CellBlock) assistant).startCol;
        int rows = ((CellBlock) assistant).rowSpan;
        int cols = ((CellBlock) assistant).colSpan;
        boolean b = (assistant.getSheet() == sheet);
        // Inserting inside the copied block is only allowed at its origin with a matching selection shape
        if (b && startRow >= srcRow && startRow < srcRow + rows && startCol >= srcCol
                && startCol < srcCol + cols && ((startRow != srcRow || srcCol != startCol) || !((endRow == 1 && endCol == 1) || (endRow == rows && endCol == cols) || (endRow == 1 && endCol == cols) || (endCol == 1 && endRow == rows)))) {
            MessageBox.show("w10005");
            return;
        } else if ((rows == 1048576 && endRow != 1048576 && startRow != 0)
                || (cols == 16384 && endCol != 16384 && startCol != 0)) {
            MessageBox.show("w10005");
            return;
        } else if (startRow + rows - 1 > 1048575 || startCol + cols - 1 > 16383) {
            MessageBox.show("w10005");
            return;
        }
        Change ch = null;
        Vector selRange = new Vector();
        // The target rectangle takes the size of the source block, not of the selection. Example:
        // a 3x2 source pasted at (5,4) covers (5,4) to (7,5).
        selRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
        Change doorChange = null;
        boolean rowMode;
        // A block spanning every row (the bound check below puts the last row index at 1048575)
        // can only push cells sideways, so no dialog is shown and rowMode is false.
        if (rows == 1048576) {
            if (selRange != null &&
                    DoorLayoutUtil.mergeDoorsInDirection(book, 0, selRange)) {
                ch = book.createDoorChange(false, false, selRange);
                if (ch == null) {
                    book.releaseDoors(ranges);
                    return;
                }
            } else {
                return;
            }
            rowMode = false;
        } else if (cols == 16384) {
            if (selRange != null &&
                    DoorLayoutUtil.mergeDoorsInDirection(book, 1, selRange)) {
                ch = book.createDoorChange(false, true, selRange);
                if (ch == null) {
                    book.releaseDoors(ranges);
                    return;
                }
            } else {
                return;
            }
            rowMode = true;
        } else {
            // The dialog hands back cancelled, result and rowMode through static fields that are
            // read right after show(). Those values must still belong to this call when show()
            // returns.
            PasteDoorDialog dialog = new PasteDoorDialog(sheet.getSession().getContext().getFrame(),
                    book, srcRow, srcCol, rows, cols, startRow, startCol, b);
            dialog.show();
            if (PasteDoorDialog.cancelled) {
                return;
            }
            // The dialog replaced the clipboard content with something other than cells: paste that instead
            if (appContext.getClipboard().getClip(appContext) != null && !(appContext.getClipboard().getClip(appContext).getData() instanceof DocumentModel)) {
                Workbook book2 = sheetView.getBook();
                SheetModel sheet2 = book2.getActiveSheet();
                int[] nIndexes = book2.getSelectedIndexes();
                Vector ranges2 = sheet2.getSelectedRanges();
                pasteAt(book2, sheet2, nIndexes, ranges2, -1);
                return;
            }
            ch = (Change) PasteDoorDialog.result;
            if (ch == null) {
                book.releaseDoors(ranges);
                return;
            }
            rowMode = PasteDoorDialog.rowMode;
        }

        // The inserted cells push the source block when it lies behind the target on the same sheet
        if (b && rowMode) {
            // Inserting at or above the source in the same column pushes the source down by the
            // block height. Example: a 3-row source at row 10 with a target at row 4 is copied
            // from row 13.
            if (startRow <= srcRow && startCol == srcCol) {
                srcRow += rows;
            }
        } else if (b && !rowMode) {
            if (startCol <= srcCol && srcRow == startRow) {
                srcCol += cols;
            }
        }
        // If the copy cannot be built, the door change already created is discarded and the doors
        // are released before leaving.
        Change ch2 = CellPaste.previewDragCells(srcRow, srcCol, rows, cols, startRow, startCol,
                assistant.getBook(),
                assistant.getSheetIndex(), book);
        if (ch2 == null) {
            ch.discard();
            book.releaseDoors(ranges);
            return;
        }
        // The insertion goes before the copy because srcRow and srcCol already point to where the
        // source sits after the insertion. In the other order, ch2 would read cells that the
        // insertion has not yet shifted.
        ChangeList newChange = new ChangeList();
        newChange.add(ch);
        newChange.add(ch2);
        newChange.seal();

        EmbedSSUtil
                .applyEmbed(book.getSession().getContext(), newChange, "插入复制单元格",
                        clipItem.getSourceBinderName(),
                        book.getSheetName(), book.getSelectedIndexes(), book.getSelectedIndexes(), true,
                        false, false);
        // The undo manager's current entry is taken as the list just applied. It must also
        // implement FillResultHandler for the cast below.
        ChangeList result = (ChangeList) EmbedSSUtil.getActiveUndoManager(book.getSession().getContext()).getCurrent();
        if (result != null) {
            ((FillResultHandler) result).apply(ranges);
        }
        if (bAutoUpdate) {
            sheet.getSession().getContext().setAutoUpdate(true);
        }
    }

    private static void cutClip(ClipItem clipItem, Workbook book, SheetModel sheet, Vector ranges) {
        AppContext appContext = sheet.getSession().getContext();
        boolean bAutoUpdate = appContext.isAutoUpdate();
        if (bAutoUpdate) {
            appContext.setAutoUpdate(false);
        }
        SheetView sheetView = (SheetView) appContext.getActiveView();
        Assistant assistant = (Assistant) clipItem.getAssistant();
        if (assistant == null) {
            return;
        }
        CellRange activeRange = (CellRange) ranges.elementAt(0);
        int startRow = activeRange.getStartRow();
        int startCol = activeRange.getStartCol();
        int endRow = activeRange.getEndRow();
        int endCol = activeRange.getEndCol();
        int srcRow = ((CellBlock) assistant).startRow;
        int srcCol = ((CellBlock) assistant).startCol;
        int rows = ((CellBlock) assistant).rowSpan;
        int cols = ((CellBlock) assistant).colSpan;
        boolean b = (assistant.getSheet() == sheet);
        if (b && startRow >= srcRow && startRow < srcRow + rows && startCol >= srcCol
                && startCol < srcCol + cols && ((startRow != srcRow || srcCol != startCol) || !((endRow == 1 && endCol == 1) || (endRow == rows && endCol == cols) || (endRow == 1 && endCol == cols) || (endCol == 1 && endRow == rows)))) {
            MessageBox.show("w10005");
            return;
        } else if (((CellBlock) assistant).isMultiSheet() && book.getSelectedIndexes().length == 1 || book.getSelectedIndexes().length > 1) {
            MessageBox.show("w10005");
            return;
        } else {
            // Refuses spans that do not fit and, on the same sheet, targets that overlap the
            // source block.
            if (SheetClipUtils.isInvalidSpan(((CellBlock) assistant).rowSpan, ((CellBlock) assistant).colSpan, rows, cols, startRow, startCol)
                    || (b && SheetClipUtils.intersectsRange(rows, cols, srcRow,
                    srcCol, startRow, startCol, false, true))) {
                MessageBox.show("w10006");
                return;
            } else if (b && (srcRow == startRow && srcCol == startCol)) {
                MessageBox.show("w10700");
                return;
            } else if ((rows == 1048576 && endRow != 1048576 && startRow != 0)
                    || (cols == 16384 && endCol != 16384 && startCol != 0)) {
                MessageBox.show("w10005");
                return;
            } else if (startRow + rows - 1 > 1048575 || startCol + cols - 1 > 16383) {
                MessageBox.show("w10005");
                return;
            } else {
                Change ch = null;
                Vector selRange = new Vector();
                selRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));

                // Shapes on the source sheets must lie wholly inside or outside the cut block
                Workbook doorBook = assistant.getBook();
                ShapeList list = (ShapeList) doorBook.getShapeList("LIST");
                if (list != null) {
                    int[] indexes = doorBook.getSelectedIndexes();
                    // With one sheet selected in the source book, the shape check runs on the
                    // clip's own sheet instead.
                    if (indexes.length == 1) {
                        indexes[0] = assistant.getSheetIndex();
                    }
                    for (int i = indexes.length; --i >= 0; ) {
                        SheetModel currSheet = doorBook.getSheetAt(indexes[i]);
                        Collection col = list.getShapes(currSheet);
                        if (col != null) {
                            Iterator iterator = col.iterator();
                            while (iterator.hasNext()) {
                                SheetTableView view = (SheetTableView) iterator.next();
                                if (view == null) continue;
                                // The bounds passed are srcRow + rows and srcCol + cols, one past
                                // the last row and column of the block.
                                int relation = view.getRelation(currSheet, srcRow, srcCol, srcRow + rows, srcCol + cols);
                                if (!(relation == 1 || relation == 3)) {
                                    MessageBox.show("w11419");
                                    return;
                                }
                            }
                        }
                    }
                }

                Change doorChange = null;
                boolean rowMode;
                if (rows == 1048576) {
                    if (selRange != null && DoorLayoutUtil.mergeDoorsInDirection(book, 0, selRange)) {
                        ch = book.createDoorChange(false, false, selRange);
                        if (ch == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                    rowMode = false;
                } else if (cols == 16384) {
                    if (selRange != null && DoorLayoutUtil.mergeDoorsInDirection(book, 1, selRange)) {
                        ch = book.createDoorChange(false, true, selRange);
                        if (ch == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                    rowMode = true;
                } else {
                    // On the same sheet with the same top row, cells are shifted along the row
                    // (direction 2) without asking. This needs a selection whose end equals the
                    // block height and does not exceed its width, or one ending at 1,1.
                    if (b && startRow == srcRow && (rows == endRow && cols >= endCol || endCol == endRow && endRow == 1)) {
                        if (selRange == null || !DoorLayoutUtil.mergeDoorsInDirection(book, 2, selRange)) {
                            return;
                        }
                        Vector doorRange = new Vector();
                        doorRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
                        // The change is stored in the dialog's static result so the shared code
                        // below reads it the same way whether or not the dialog was shown.
                        PasteDoorDialog.result = book.createDoorChange(true, false, doorRange);
                        rowMode = false;
                    } else if (b && startCol == srcCol && (cols == endCol && rows >= endRow || endCol == endRow && endCol == 1)) {
                        if (selRange == null || !DoorLayoutUtil.mergeDoorsInDirection(book, 3, selRange)) {
                            return;
                        }
                        Vector doorRange = new Vector();
                        doorRange.add(new CellRange(startRow, startCol, startRow + rows - 1, startCol + cols - 1));
                        PasteDoorDialog.result = book.createDoorChange(true, true, doorRange);
                        rowMode = true;
                    } else {
                        PasteDoorDialog dialog = new PasteDoorDialog(sheet.getSession().getContext().getFrame(),
                                book, srcRow, srcCol, rows, cols, startRow, startCol, b);
                        dialog.show();
                        if (PasteDoorDialog.cancelled) {
                            return;
                        }
                        if (appContext.getClipboard().getClip(appContext) != null && !(appContext.getClipboard().getClip(appContext).getData() instanceof DocumentModel)) {
                            Workbook book2 = sheetView.getBook();
                            SheetModel sheet2 = book2.getActiveSheet();
                            int[] nIndexes = book2.getSelectedIndexes();
                            Vector ranges2 = sheet2.getSelectedRanges();
                            pasteAt(book2, sheet2, nIndexes, ranges2, -1);
                            return;
                        }
                        rowMode = PasteDoorDialog.rowMode;
                    }
                    ch = (Change) PasteDoorDialog.result;
                    if (ch == null) {
                        return;
                    }
                }

                if (b && rowMode) {
                    // Strict < is enough here. A target equal to the source origin was already
                    // refused with w10700, so this matches the <= used when copying.
                    if (startRow < srcRow && startCol == srcCol) {
                        srcRow += rows;
                    }
                } else if (b && !rowMode) {
                    if (startCol < srcCol && srcRow == startRow) {
                        srcCol += cols;
                    }
                }

                Change ch2 = CellPasteHelper.buildPasteAction(srcRow, srcCol, rows, cols, startRow, startCol,
                        doorBook,
                        assistant.getSheetIndex(), book);
                if (ch2 == null && ch != null) {
                    ch.discard();
                    return;
                }

                // On the same sheet the emptied source cells are removed and the new selection follows the moved block
                Change deleteDoorChange = null;
                // A clone leaves the caller's range untouched. The copy is resized to the pasted
                // block and becomes the new selection.
                CellRange range = (CellRange) activeRange.clone();
                Vector vector = new Vector();
                range.setEndRow(startRow + rows - 1);
                range.setEndCol(startCol + cols - 1);
                if (b) {
                    if (rows == 1048576) {
                        Vector delRange = new Vector();
                        delRange.add(new CellRange(0, srcCol, 1048576, srcCol + cols - 1));
                        deleteDoorChange = book.createDoorRemoval(false, false, delRange);
                        // Removing source columns that lie before the target pulls the inserted
                        // block left by cols, and the selection follows it. Example: source
                        // columns 2-3 (cols 2) and target column 8 leave the block in columns 6-7.
                        if (srcCol < startCol) {
                            range.setStartCol(startCol - cols);
                            range.setEndCol(startCol - 1);
                        }
                    } else if (cols == 16384) {
                        Vector delRange = new Vector();
                        delRange.add(new CellRange(srcRow, 0, srcRow + rows - 1, 16384));
                        deleteDoorChange = book.createDoorRemoval(false, true, delRange);
                        if (srcRow < startRow) {
                            range.setStartRow(startRow - rows);
                            range.setEndRow(startRow - 1);
                        }
                    } else {
                        Vector delRange = new Vector();
                        // A source sharing the target's top row is removed along the row, and one
                        // sharing its left column along the column. If the source came first, the
                        // selection moves back by the block size.
                        if (startRow == srcRow) {
                            if (srcCol < startCol) {
                                range.setStartCol(startCol - cols);
                                range.setEndCol(startCol - 1);
                                range.setEndRow(startRow + rows - 1);
                            }
                            delRange.add(new CellRange(srcRow, srcCol, srcRow + rows - 1, srcCol + cols - 1));
                            deleteDoorChange = book.createDoorRemoval(true, false, delRange);
                        } else if (startCol == srcCol) {
                            if (srcRow < startRow) {
                                range.setStartRow(startRow - rows);
                                range.setEndRow(startRow - 1);
                                range.setEndCol(startCol + cols - 1);
                            }
                            delRange.add(new CellRange(srcRow, srcCol, srcRow + rows - 1, srcCol + cols - 1));
                            deleteDoorChange = book.createDoorRemoval(true, true, delRange);
                        }
                    }
                }
                vector.add(range);
                ChangeList newChange = new ChangeList();
                // The order is insert, then copy, then remove the source. The copy reads the
                // source cells, so their removal has to run last.
                newChange.add(ch);
                newChange.add(ch2);
                newChange.add(deleteDoorChange);
                newChange.seal();
                // The new selection is applied before the change list is embedded.
                sheetView.applyChanges(vector);

                EmbedSSUtil.applyEmbed(book.getSession().getContext(), newChange, "插入剪切单元格",
                        clipItem.getSourceBinderName(),
                        book.getSheetName(), book.getSelectedIndexes(), book.getSelectedIndexes(), true,
                        false, false);
                ChangeList result = (ChangeList) EmbedSSUtil.getActiveUndoManager(book.getSession().getContext()).getCurrent();
                if (result != null) {
                    ((FillResultHandler) result).apply(ranges);
                }
                if (bAutoUpdate) {
                    sheet.getSession().getContext().setAutoUpdate(true);
                }
            }
        }
    }

    /**
     * Pastes the clip held in SheetClipUtils.clipItem, which addClipItem sets for clip type 0,
     * into the active selection. Does nothing unless EmbedSSUtil.level is above 0.
     */
    public static void pasteFromClipboard(Workbook book) {
        if (EmbedSSUtil.level > 0) {
            ClipItem clipItem = SheetClipUtils.clipItem;
            if (clipItem != null && clipItem.getData() instanceof DocumentModel) {
                if (clipItem.getSourceObjectType() != 0) {
                    return;
                }
                if (clipItem.getAssistant() == null) {
                    return;
                }
                Assistant assistant = (Assistant) clipItem.getAssistant();
                // A rowSpan of -1 ends the call without pasting.
                if (((CellBlock) assistant).rowSpan == -1) {
                    return;
                }
                Vector selectionVector = book.getSelectionList();
                if (selectionVector.size() > 1) {
                    // Level 1 covers a single paste: the pending paste is cancelled and the level
                    // reset to 0 after a refusal as well as after pasting.
                    if (EmbedSSUtil.level == 1) {
                        cancelPaste(book.getSession().getContext());
                        EmbedSSUtil.setLevel((byte) 0);
                    }
                    MessageBox.show("w10011");
                    pasteOk = false;
                    return;
                }
                // Whole-row or whole-column clips need a selection for which computeMergeSpanFor
                // gives a non-zero first element.
                if ((((CellBlock) assistant).rowSpan == 1048576 || ((CellBlock) assistant).colSpan == 16384) && SheetClipUtils.computeMergeSpanFor(((CellBlock) assistant).rowSpan, ((CellBlock) assistant).colSpan, (CellRange) selectionVector.get(0), false)[0] == 0) {
                    if (EmbedSSUtil.level == 1) {
                        cancelPaste(book.getSession().getContext());
                        EmbedSSUtil.setLevel((byte) 0);
                    }
                    MessageBox.show("w10005");
                    pasteOk = false;
                    return;
                }
                SheetModel activeSheet = book.getActiveSheet();
                prepareAndPaste(book, activeSheet, book.getSelectedIndexes(), activeSheet.getSelectedRanges(), 3, 0, false, false, (byte) -1, clipItem);
                if (EmbedSSUtil.level == 1) {
                    cancelPaste(book.getSession().getContext());
                    EmbedSSUtil.setLevel((byte) 0);
                }
            }
        }
    }

    /**
     * Writes into the active cell a formula calling function 800 on the copied range. Refuses a
     * locked cell, or a cell inside the copied block, whose formula would then refer to itself.
     */
    public static void linkRegion(Workbook book) {
        SheetModel sheet = book.getActiveSheet();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveCol();
        if (DoorLayoutUtil.isRangeLocked(sheet, row, col, row, col)) {
            MessageBox.show("w11392");
            return;
        }

        Assistant assistant = null;

        ClipItem clip = book.getSession().getContext().getClipboard().getClip(book.getSession().getContext());
        if (clip != null && clip.getAssistant() != null && clip.getAssistant() instanceof Assistant) {
            assistant = (Assistant) clip.getAssistant();
            if (book.getSheetName().equals(assistant.getSheetName()) && sheet.getIndex() == assistant.getSheetIndex()
                    && (assistant.getStartRow()) <= row && assistant.getStartRow() + assistant.getRowSpan() - 1 >= row
                    && (assistant.getStartCol()) <= col && assistant.getStartCol() + assistant.getColSpan() - 1 >= col) {
                MessageBox.show("w10091");
                return;
            }
        }
        if (assistant == null) {
            return;
        }
        if (sheet.getIndex() >= 100000 && sheet.getIndex() != assistant.getSheet().getIndex() || assistant == null || assistant.getSheet().getIndex() >= 100000 && assistant.getSheet().getIndex() != book.getSession().getContext().getDocument().getConfig().getLimits().getSheetCount()) {
            MessageBox.show("w10615");
            return;
        }
        if (!DoorManager.clipDoorsForMove(book.getSession().getContext(), book.getSheetName(), sheet.getIndex(), row, col, row, col)) {
            MessageBox.show("w10013");
            return;
        }
        if (!DoorManager.clipWindowsInRect(book.getSession().getContext(), book.getSheetName(), sheet.getIndex(), row, col, row, col)) {
            MessageBox.show("w10203");
            return;
        }
        // Every refusal comes before this, so a rejected link opens no operation.
        book.getSession().beginOperation();

        // Builds a formula calling function 800 on the copied range, qualified by book and sheet when they differ
        StringBuffer buf = new StringBuffer();
        StringBuffer buffer = new StringBuffer();
        buf.append('=');
        buf.append(ValueUtil.functionName(800));
        buf.append('(');
        // A range in another book is prefixed '<path>[<book name>]<sheet>'!, and one on another
        // sheet of the same book '<sheet>'!. The same sheet gets no prefix.
        if (book != assistant.getBook()) {
            Workbook book2 = assistant.getBook();
            SheetModel clipSheet = assistant.getSheet();
            buffer.append('\'');
            buffer.append(book2.getPath());
            buffer.append('[');
            buffer.append(book2.getBookName());
            buffer.append(']');
            buffer.append(clipSheet.getName());
            buffer.append('\'');
            buffer.append('!');
        } else if (sheet.getIndex() != ((CellBlock) assistant).sheetIndex) {
            SheetModel clipSheet = assistant.getSheet();
            buffer.append('\'');
            buffer.append(clipSheet.getName());
            buffer.append('\'');
            buffer.append('!');
        }
        // Ends are inclusive. Example: a block at row 2, column 1 with 3 rows and 2 columns ends
        // at row 4, column 2.
        int endRow = assistant.getStartRow() + assistant.getRowSpan() - 1;
        int endCol = assistant.getStartCol() + assistant.getColSpan() - 1;
        buffer.append(ValueUtil.cellAddress(assistant.getStartRow(), assistant.getStartCol()) + ":");
        buffer.append(ValueUtil.cellAddress(endRow, endCol));
        buf.append(buffer);
        buf.append(')');
        String val = new String(buf);

        Object value = null;
        // If evaluation throws, the error is logged and the cell change below is built with a null
        // value.
        try {
            value = FormulaEvaluator.evaluateText(val, sheet, row, col);
        } catch (Exception e) {
            ErrorLog.log("SS004002", e);
        }
        ChangeList changeList = new ChangeList();
        changeList.add(sheet.createCellChange(row, col, 1, 1, value, 5));
        RecalcEngine.recalcRange(book, sheet, row, col, row, col);
        LinkUtil.refreshLinksInArea(row, col, 1, 1, sheet);
        // This is the same flag pasteToCells sets on each sheet it pastes into.
        sheet.addFlags(16777216L);
        // buffer holds the range reference alone, without '=' or the function call.
        CellFormulaSetter.setValue(book.getSession().getContext(), buffer.toString(), value);
        changeList.add(sheet.createRowChange(row, row, 5));
        changeList.add(sheet.createRangeChange(col, row, col, row, 5));
        changeList.seal();

        if (clip == null) {
            EmbedSSUtil.embedCell(changeList, book, "区域链接");
        } else {
            EmbedSSUtil.applyEmbed(book.getSession().getContext(), changeList, "区域链接", clip.getSourceBinderName(),
                    book.getSheetName(), book.getSelectedIndexes(), book.getSelectedIndexes(), true,
                    false, false);
        }
        book.getRedrawer().redraw();
    }

    /**
     * Builds the change for clip types 0 to 8; any other type gives null. specialMode 0 means a
     * plain paste, other values go to pasteSpecial, and types 3, 4, 5 and 7 ignore it. For types 0
     * and 8, a plain paste with neither bRange nor bUpdate takes the single-cell route.
     */
    protected static Change buildClipCell(ClipItem clipItem, Assistant assistant, int clipType, int specialMode, boolean bRange, boolean bUpdate) {
        Assistant clipAssistant = (Assistant) clipItem.getAssistant();
        switch (clipType) {
            case 0:
                if (specialMode == 0) {
                    if (bRange || bUpdate) {
                        return ClipPaster.paste(clipItem, assistant, bRange, bUpdate, clipType);
                    } else {
                        return CellPaste.pasteCell(clipItem, assistant);
                    }
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
            case 1:
            case 2:
                if (specialMode == 0) {
                    return CellDragHelper.prepareDrop(clipItem, assistant, bRange, bUpdate, clipType);
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
            case 3:
                return PasteHelper2.buildPaste(clipItem, assistant, bRange, bUpdate);
            case 4:
                return SheetPaste.pasteWithTranspose(clipAssistant, assistant, bUpdate);
            case 5:
                return ShapeTransformer.buildMove(clipAssistant, assistant, bUpdate);
            case 6:
                if (specialMode == 0) {
                    return ClipPaster.paste(clipItem, assistant, bRange, bUpdate, clipType);
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
            case 7:
                return CellSwapper.create(clipAssistant, assistant, bUpdate);
            case 8:
                if (specialMode == 0) {
                    if (bRange || bUpdate) {
                        return ClipPaster.paste(clipItem, assistant, bRange, bUpdate, clipType);
                    } else {
                        return CellPaste.pasteCellAt(clipItem, assistant, clipType, false);
                    }
                } else {
                    return ClipPaster.pasteSpecial(clipAssistant.getSheet().getSession().getContext(), clipItem, assistant, specialMode, bRange, bUpdate, clipType);
                }
        }
        return null;
    }

    /**
     * Creates a clip from the first range only. Types other than 0 go to the shared clipboard with
     * a tooltip, plus HTML when bHtml is set. Type 0 is kept in SheetClipUtils.clipItem for
     * pasteFromClipboard.
     */
    private static void addClipItem(Workbook book, SheetModel sheet, Vector ranges, SheetView sheetView, int clipType, boolean bHtml) {
        CellRange range = (CellRange) ranges.elementAt(0);
        ClipItem item = createClipItem(book.getSession().getContext(), book.getSheetName(), sheet.getIndex(), sheetView.getTargetId(), range.getStartRow(), range.getStartCol(), range.getEndRow(), range.getEndCol(), -1, 1);
        item.setCut(busy);
        // Paste-link is offered only for a copy, not a cut, of a non-exclusive, single-sheet
        // block.
        item.setCanPasteLink(!((Assistant) item.getAssistant()).isExclusive() && !((CellBlock) item.getAssistant()).isMultiSheet() && !busy);
        if (clipType != 0) {
            item.setDelayFlag(true);
            item.setTooltip(SheetClipUtils.getClipboardText(item));
            if (bHtml) {
                item.setData(ClipItem.HTML_DATAFLAVOR, HtmlBuilder.buildHtml(0, sheet));
            }
            book.getSession().getContext().getClipboard().addClip(book.getSession().getContext(), item);
        } else {
            SheetClipUtils.clipItem = item;
            resetPasteTargets(AppContext.pendingClipTargets);
        }
        sheetView.setClipRange((CellRange) range.clone(), false);
        sheetView.setSheetIndex(sheet.getIndex());
        pasteIndex = book.getSession().getContext().getPrefs().getCurrentIndex();
    }

    /**
     * Pastes into each selected sheet, last index first. A protected sheet without flag 0x2000 is
     * skipped with a message, so the returned list can be empty.
     */
    private static Change pasteToCells(ClipItem clipItem, Workbook book, int[] nIndexes, SheetView sheetView) {
        ChangeList newChanges = new ChangeList();
        for (int nSheetIndex = nIndexes.length - 1; nSheetIndex >= 0; nSheetIndex--) {
            SheetModel sheet = book.getSheetAt(nIndexes[nSheetIndex]);
            if (sheet.isProtected() && (sheet.getFlags() & 0x2000) == 0) {
                MessageBox.show("w11393");
            } else {
                newChanges.add(pasteSolidObject(clipItem, sheet, sheetView));
                sheet.addFlags(16777216L);
            }
        }
        newChanges.seal();
        if (sheetView != null) {
            sheetView.getRepaint().setDirty(true);
        }
        return newChanges;
    }

}
