/*
 * Builds undoable change lists that paste a clipped cell range into a target range, and runs a
 * cell drag-and-drop between workbooks through the same path. buildPaste delegates to
 * buildPasteOps. That method first runs its guard checks: cut protection, partial merges and the
 * sheet table's canProcessWith. It then collects content, style, border, conditional-format and
 * shape changes into one ChangeList, which it ends before returning. Style copying goes to
 * buildCellPaste for range sources and to copyLayout for sources whose isWholeSheet is true.
 * dragDrop builds a clip and a target assistant for each source sheet, calls buildPaste for each,
 * and hands the combined list to the embedding undo manager.
 */
package app.clip.paste;

import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import b.a2.j.undo.CellAttributeEdit;
import app.print.action.FillResultHandler;
import app.print.action.FormatUndoAction;
import app.calc.cell.FormulaCell;
import app.persist.ShareMessages;
import app.style.CellStyle;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.SheetStyleTable;
import emo.ss1.edit.LayoutBeginEdit;
import emo.ss1.edit.LayoutEndEdit;
import emo.ss1.edit.RangeContentEdit;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RangeOps;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Holds only static routines and no fields of its own, but buildCellPaste writes the shared
 * RevisionTracker.editCount and limitWarned, so concurrent pastes would share that counter.
 */
public class PasteHelper2 {
    /**
     * Always passes expandSelection as true; the result is null whenever a guard in buildPasteOps
     * rejects the paste, so callers must accept a null Change.
     */
    public static Change buildPaste(ClipItem sourceClip, Assistant target, boolean pasteFilledCellsOnly, boolean transposed) {
        return buildPasteOps(sourceClip, target, pasteFilledCellsOnly, transposed, true);
    }

    /**
     * Builds the whole paste as one ChangeList and returns null on any rejection. It reads every
     * coordinate through a RangeAssistant cast, so both assistants must be range assistants. Each
     * end row or column is inclusive, computed as start plus span minus one.
     */
    public static Change buildPasteOps(ClipItem sourceClip, Assistant target, boolean pasteFilledCellsOnly, boolean transposed, boolean expandSelection) {
        Assistant source = (Assistant) sourceClip.getAssistant();
        ChangeList changeList = new ChangeList();
        SheetModel sheetModel = source.getSheetModel();
        SheetModel targetSheetModel = target.getSheetModel();
        if (expandSelection) {
            int anchorRow = ((RangeAssistant) target).startRow;
            int anchorCol = ((RangeAssistant) target).startCol;
            int originalRowSpan = ((RangeAssistant) source).rowSpan;
            int originalColSpan = ((RangeAssistant) source).colSpan;
            int clipStartRow = ((RangeAssistant) source).startRow;
            int clipStartCol = ((RangeAssistant) source).startCol;
            Vector<CellRange> expandedSelection = new Vector<>();
            CellRange expandedRange = new CellRange(anchorRow, anchorCol, (anchorRow + originalRowSpan) - 1, (anchorCol + originalColSpan) - 1);
            expandedSelection.add(expandedRange);
        }
        // Snapshots the source border list before any paste step runs, so resetPasteBorders later
        // works from the pre-paste borders; Vector.clone copies the list but not its elements.
        Vector savedBorders = null;
        if (sheetModel != null && sheetModel.getOwner() != null && sheetModel.getBorderList() != null) {
            savedBorders = (Vector) sheetModel.getBorderList().clone();
        }
        // The protection check runs only for range sources; a copy into an area flagged by
        // isPaste3 goes ahead, while a cut shows a message and stops.
        if (!source.isWholeSheet()) {
            boolean isProtected = CellPasteHelper.isPaste3(targetSheetModel.getChangeGuard(), targetSheetModel, source, target);
            if (isProtected && source.isCutOperation()) {
                MessageBox.show("w11417");
                return null;
            }
        }
        // For an unlocked target owner, a target that only partly overlaps a merged area is
        // refused; otherwise clearIntersecting's change is recorded first, so later steps work on
        // cleared layout.
        if (!targetSheetModel.getOwner().isLocked()) {
            boolean hasPartialMerge = SheetClipUtils.hasPartialOverlap(targetSheetModel, ((RangeAssistant) target).startRow, ((RangeAssistant) target).startCol,
                    (((RangeAssistant) target).startRow + ((RangeAssistant) target).rowSpan) - 1, (((RangeAssistant) target).startCol + ((RangeAssistant) target).colSpan) - 1);
            if (hasPartialMerge) {
                MessageBox.show("w10008");
                return null;
            }
            changeList.add(RangeOps.clearIntersecting(targetSheetModel, ((RangeAssistant) target).startRow, ((RangeAssistant) target).startCol,
                    (((RangeAssistant) target).startRow + ((RangeAssistant) target).rowSpan) - 1, (((RangeAssistant) target).startCol + ((RangeAssistant) target).colSpan) - 1));
        }
        // Inclusive bounds: a target starting at row 10 with rowSpan 5 covers rows 10 to 14.
        CellRange targetCells = new CellRange(((RangeAssistant) target).startRow, ((RangeAssistant) target).startCol,
                (((RangeAssistant) target).startRow + ((RangeAssistant) target).rowSpan) - 1, (((RangeAssistant) target).startCol + ((RangeAssistant) target).colSpan) - 1);
        // The sheet table can veto the paste for this one sheet and range; a veto returns null
        // instead of the partly built list.
        if (!((emo.sheet.SheetTable) targetSheetModel.getChangeGuard()).canProcessWith(new SheetModel[]{targetSheetModel}, new CellRange[]{targetCells}, new Object[]{source, 2}, 14, 0)) {
            return null;
        }
        // Content tiling is skipped when the target reports isWholeSheet.
        boolean pasteToMergedTarget = target.isWholeSheet();
        if (!pasteToMergedTarget) {
            changeList.add(CellPaste.tilePasteContent(source, target, transposed));
        }
        boolean sourceIsMerged = source.isWholeSheet();
        // A whole-sheet source copies sheet-level layout through copyLayout instead of per-cell
        // styles.
        if (sourceIsMerged) {
            changeList.add(copyLayout(source, target, pasteFilledCellsOnly));
        } else {
            int targetEndRow = (((RangeAssistant) target).startRow + ((RangeAssistant) target).rowSpan) - 1;
            int targetEndCol = (((RangeAssistant) target).startCol + ((RangeAssistant) target).colSpan) - 1;
            // Recorded ahead of the cell-style changes buildCellPaste makes over the same
            // inclusive target range.
            changeList.add(new RangeContentEdit(target.getSheetModel(), ((RangeAssistant) target).startRow, ((RangeAssistant) target).startCol, targetEndRow, targetEndCol));
            changeList.add(buildCellPaste(sourceClip, target, pasteFilledCellsOnly, transposed));
            // The first test wins. When both source and target span 16384 columns, rows are
            // filled; when both span 1048576 rows, columns are filled; every other shape copies
            // cell formats.
            if (((RangeAssistant) source).colSpan == 16384 && ((RangeAssistant) target).colSpan == 16384) {
                changeList.add(RangeFillOps.fillRowRange(source, target, false));
            } else if (((RangeAssistant) source).rowSpan == 1048576 && ((RangeAssistant) target).rowSpan == 1048576) {
                changeList.add(RangeFillOps.fillColumnRange(source, target, false));
            } else {
                CellPaste.copyCellFormats(sheetModel.getOwner().getAppContext(), source, target, pasteFilledCellsOnly, transposed);
            }
        }
        // Uses the border snapshot taken before the paste steps changed anything.
        CellPaste.resetPasteBorders(source, target, savedBorders);
        Vector conditionalFormats = targetSheetModel.getConditionalFormats();
        if (conditionalFormats != null) {
            // A deep copy, so later edits to the live conditional formats do not alter what
            // FormatUndoAction holds; a null list is passed through as null.
            conditionalFormats = ValueUtil.deepCopy(conditionalFormats);
        }
        FormatUndoAction formatUndoAction = new FormatUndoAction(targetSheetModel, conditionalFormats, 1);
        changeList.add(formatUndoAction);
        // Shapes follow the cells, using the same source and target rectangles and the same
        // transposed flag as the content paste.
        changeList.add(ShapeTransformer.transformCellsTo(sheetModel, targetSheetModel,
                ((RangeAssistant) source).startRow, ((RangeAssistant) source).startCol, ((RangeAssistant) source).rowSpan, ((RangeAssistant) source).colSpan,
                ((RangeAssistant) target).startRow, ((RangeAssistant) target).startCol, ((RangeAssistant) target).rowSpan, ((RangeAssistant) target).colSpan,
                transposed, false));
        // Listeners are told about the change before the list is closed and returned.
        targetSheetModel.fireChanged();
        changeList.end();
        return changeList;
    }

    /**
     * Pastes a rowSpan by colSpan block from the source workbook into the target at targetRow and
     * targetCol, once per source sheet. Returns false after showing a message when a target sheet
     * is missing or fails validation, and true otherwise.
     */
    public static boolean dragDrop(int srcStartRow, int srcStartCol, int rowSpan, int colSpan, int targetRow, int targetCol, Workbook srcWorkbook, Workbook targetWorkbook) {
        Vector<CellRange> selectionVec = new Vector<>();
        // The new selection uses inclusive ends: a 3-by-2 block dropped at row 5, column 1 selects
        // rows 5 to 7 and columns 1 to 2.
        selectionVec.add(new CellRange(targetRow, targetCol, (targetRow + rowSpan) - 1, (targetCol + colSpan) - 1));
        String srcBookId = srcWorkbook.getBookId();
        String targetBookId = targetWorkbook.getBookId();
        // The pre-drop selection is kept so the final undo record can restore it.
        Vector savedSelection = targetWorkbook.getSelection();
        int[] srcSheetIndexes = srcWorkbook.getSheetIndexes();
        int maxSheetIndex = targetWorkbook.indexOf(targetWorkbook.getActiveSheet());
        int[] targetSheetIndexes = new int[srcSheetIndexes.length];
        // Target sheet positions start at the active sheet; only slot 0 is fixed here.
        targetSheetIndexes[0] = maxSheetIndex;
        // The start row and column are sent as a two-character string, each value cast to char.
        ShareMessages.sendIntMessage(targetWorkbook, String.valueOf('?'), srcSheetIndexes, selectionVec, String.valueOf((char) srcStartRow) + ((char) srcStartCol), null);
        // When book ids differ, each further source sheet maps to the next consecutive target
        // sheet. For example, three source sheets with the active target at index 2 map to 2, 3
        // and 4, and any missing sheet aborts the drop. Otherwise the target's own selected sheet
        // indexes are used.
        if (srcBookId != targetBookId) {
            for (int i = 1; i < srcSheetIndexes.length; i++) {
                if (targetWorkbook.getSheetAt(maxSheetIndex + i) == null) {
                    MessageBox.show("w10005");
                    return false;
                } else {
                    targetSheetIndexes[i] = maxSheetIndex + i;
                }
            }
            targetWorkbook.setSelectedSheets(targetSheetIndexes);
        } else {
            targetSheetIndexes = targetWorkbook.getSelectedSheetIndexes();
        }
        ChangeList changeList = new ChangeList();
        AppContext appContext = srcWorkbook.getApplication().getAppContext();
        // Sheets are handled from last to first, each with a fresh clip and assistant built from
        // the same start cell and spans.
        for (int sheetPos = srcSheetIndexes.length - 1; sheetPos >= 0; sheetPos--) {
            int srcSheetIndex = srcSheetIndexes[sheetPos];
            int targetSheetIndex = targetWorkbook.getSheetAt(targetSheetIndexes[sheetPos]).getIndex();
            ClipItem sourceClip = PasteHandler.createRangeClip(appContext, srcBookId, srcSheetIndex, srcStartRow, srcStartCol, rowSpan, colSpan);
            Assistant targetAssistant = PasteHandler.createRangeAssistant(targetWorkbook.getApplication().getAppContext(), targetBookId, targetSheetIndex, targetRow, targetCol, rowSpan, colSpan);
            // Any validate result other than "CORRECT" is shown as the message and stops the drop
            // with false.
            String error = targetAssistant.validate((byte) -1);
            if (error != "CORRECT") {
                MessageBox.show(error);
                return false;
            }
            // Drag-drop always pastes everything, without transposing.
            Change change = buildPaste(sourceClip, targetAssistant, false, false);
            changeList.add(change);
        }
        // Undo recording is switched off while the paste is cancelled and the flags and selection
        // are updated, then restored at the end only if it was on before.
        boolean undoEnabled = appContext.isUndoEnabled();
        if (undoEnabled) {
            appContext.setUndoEnabled(false);
        }
        PasteHandler.cancelPaste(appContext);
        if (targetWorkbook.getActiveSheet() != null) {
            targetWorkbook.getActiveSheet().addFlags(536870912L);
        }
        targetWorkbook.setSelection(selectionVec, true);
        changeList.end();
        // The finished list goes into the embedding undo machinery under the given label instead
        // of being returned.
        EmbedSSUtil.embedCell(changeList, targetWorkbook, "拖放");
        // The newest edit of the active undo manager is treated as a FillResultHandler and given
        // the old and new selections.
        ChangeList lastEdit = (ChangeList) EmbedSSUtil.getActiveUndoManager(targetWorkbook.getApplication().getAppContext()).getLastEdit();
        if (lastEdit != null) {
            ((FillResultHandler) lastEdit).setSelections(savedSelection, selectionVec);
        }
        if (undoEnabled) {
            appContext.setUndoEnabled(true);
        }
        return true;
    }

    /**
     * Applies source cell styles to the target range in one of three ways: a single uniform style
     * over a whole-sheet target, column or row styles for targets 1048576 rows tall or 16384
     * columns wide, or tiled per-cell styles. In clip mode it also records cell revisions.
     */
    private static Change buildCellPaste(ClipItem clipItem, Assistant targetAssistant, boolean pasteFilledCellsOnly, boolean transposed) {
        Assistant sourceAssistant = (Assistant) clipItem.getAssistant();
        int targetRow = ((RangeAssistant) targetAssistant).startRow;
        int targetCol = ((RangeAssistant) targetAssistant).startCol;
        int targetEndRow = (targetRow + ((RangeAssistant) targetAssistant).rowSpan) - 1;
        int targetEndCol = (targetCol + ((RangeAssistant) targetAssistant).colSpan) - 1;
        int sourceRowSpan = ((RangeAssistant) sourceAssistant).rowSpan;
        int sourceColSpan = ((RangeAssistant) sourceAssistant).colSpan;
        int sourceRow = ((RangeAssistant) sourceAssistant).startRow;
        int sourceCol = ((RangeAssistant) sourceAssistant).startCol;
        // Despite its name, isWholeRow is true for a source spanning 1048576 rows or 16384
        // columns.
        boolean isWholeRow = (sourceRowSpan == 1048576) || (sourceColSpan == 16384);
        SheetModel targetSheet = targetAssistant.getSheetModel();
        SheetModel sourceSheet = sourceAssistant.getSheetModel();
        ChangeList changeList = new ChangeList();
        // Same book key, same sheet index, overlapping but not identical rectangles clear the
        // source snapshot. Rectangle receives (row, col, rowSpan, colSpan) as x, y, width and
        // height, which keeps intersects consistent. For example, source rows 0 to 3 overlap a
        // target starting at row 2.
        boolean sameSheet = sourceAssistant.getBookKey() == targetAssistant.getBookKey() && sourceSheet.getIndex() == targetSheet.getIndex();
        Rectangle rectangle = new Rectangle(sourceRow, sourceCol, sourceRowSpan, sourceColSpan);
        boolean intersectsTarget = rectangle.intersects(targetRow, targetCol, ((RangeAssistant) targetAssistant).rowSpan, ((RangeAssistant) targetAssistant).colSpan);
        boolean equals = sourceRow == targetRow && sourceCol == targetCol && sourceRowSpan == ((RangeAssistant) targetAssistant).rowSpan
                && sourceColSpan == ((RangeAssistant) targetAssistant).colSpan;
        if (sameSheet && intersectsTarget && !equals) {
            sourceAssistant.setSnapshot(null);
        }
        StyleTable sourceStyles = sourceSheet.getStyleTable();
        if (targetAssistant.isWholeSheet()) {
            // A uniformly styled source replaces every cell style of the target sheet with that one style
            boolean uniformStyle = true;
            // The style lookup falls back from cell to row style, then to column style, then to
            // the sheet default.
            int styleIndex = sourceSheet.getCellStyleIndex(sourceRow, sourceCol);
            if (styleIndex == -1) {
                styleIndex = sourceSheet.getRowStyle(sourceRow);
            }
            if (styleIndex == -1) {
                styleIndex = sourceSheet.getColumnStyle(sourceCol);
            }
            if (styleIndex == -1) {
                styleIndex = sourceSheet.getDefaultStyle();
            } else if (sourceRowSpan != 1 || sourceColSpan != 1) {
                for (int row = 0; row < sourceRowSpan; row++) {
                    for (int col = 0; col < sourceColSpan; col++) {
                        if (styleIndex != sourceSheet.getCellStyleIndex(sourceRow + row, sourceCol + col)) {
                            uniformStyle = false;
                            break;
                        }
                    }
                }
            }
            CellStyle cellStyle = sourceStyles != null ? sourceStyles.getStyle(styleIndex) : null;
            // The sheet-wide shortcut applies only to a uniform style that is null or has
            // usageCount 0; any other case falls through to the general tiling below.
            if (uniformStyle && (cellStyle == null || (cellStyle != null && cellStyle.usageCount == 0))) {
                // Clears cell styles across the whole target sheet, including index -1 on both
                // axes, walking from the last row and cell backwards.
                for (int row = targetSheet.getRowCount() - 1; row >= -1; row--) {
                    for (int col = targetSheet.getRowCellCount(row) - 1; col >= -1; col--) {
                        if (targetSheet.getCellStyleIndex(row, col) != -1) {
                            targetSheet.setCellStyle(row, col, -1, 0);
                        }
                    }
                }
                // A style with auto height re-measures the target rows before the style is
                // applied.
                if (cellStyle != null ? cellStyle.hasAutoHeight() : false) {
                    changeList.add(targetSheet.adjustRowHeights(targetRow, targetEndRow));
                }
                // A shared style is cloned and the clone detached, so the instance in the source
                // table is not detached.
                if (cellStyle != null && cellStyle.shared) {
                    cellStyle = (CellStyle) cellStyle.clone();
                    cellStyle.detach();
                }
                // Applies the style to formulas across row 0 to 1048575 and column 0 to 16383,
                // then returns early without the per-cell pass.
                changeList.add(SheetClipUtils.applyStyleToFormulas(targetSheet, 0, 0, 1048575, 16383, cellStyle, 4));
                changeList.end();
                return changeList;
            }
        }
        StyleTable targetStyles = targetSheet.getStyleTable();
        // Repeat counts use integer division, with spans swapped when transposed. A 6-row target
        // with a 2-row source gives 3; a 5-row target gives 2, and the tiling loop below also
        // visits rep 2 and keeps only rows inside the target.
        int rowRepeat = transposed ? ((RangeAssistant) targetAssistant).rowSpan / sourceColSpan : ((RangeAssistant) targetAssistant).rowSpan / sourceRowSpan;
        int colRepeat = transposed ? ((RangeAssistant) targetAssistant).colSpan / sourceRowSpan : ((RangeAssistant) targetAssistant).colSpan / sourceColSpan;
        boolean isProtected = false;
        int lastSourceCol = 0;
        int lastSourceRow = 0;
        // Settings choose the source of the clip-mode flag: PasteHandler.isInClipMode when
        // enabled, the sheet's protection state otherwise.
        boolean isInClipMode = targetAssistant.getBook().getSettings().isEnabled() ? PasteHandler.isInClipMode() : DoorLayoutUtil.isProtectedSheet(targetAssistant.getBook());
        if (isInClipMode && !EmbedSSUtil.locked) {
            // Revision recording for whole-row or whole-column sources is limited to cells within
            // the source sheet's row and column counts.
            lastSourceCol = sourceSheet.getColumnCount() - 1;
            lastSourceRow = sourceSheet.getRowCount() - 1;
        }
        // The shared counter is reset here and read after the loop to size the
        // VerticalSliceAction.
        RevisionTracker.editCount = 0;
        for (int srcRow = sourceRowSpan - 1; srcRow >= 0; srcRow--) {
            for (int srcCol = sourceColSpan - 1; srcCol >= 0; srcCol--) {
                CellData cellData = sourceAssistant.getCellAt(null, srcRow, srcCol);
                // With pasteFilledCellsOnly, source cells with no data or a null value are skipped
                // entirely.
                if (!pasteFilledCellsOnly || (cellData != null && cellData.getValue() != null)) {
                    int styleIndex = cellData == null ? -1 : cellData.getStyleIndex();
                    CellStyle cellStyle = null;
                    if (styleIndex != -1) {
                        cellStyle = sourceStyles.getStyle(styleIndex);
                        // For whole-row or whole-column sources, an inheritedOnly style is pasted
                        // as no style (-1), though cellStyle is still kept for the auto-height
                        // test.
                        if (isWholeRow && cellStyle.inheritedOnly) {
                            styleIndex = -1;
                        }
                    }
                    // Despite its name, isProtected only records whether any pasted style has auto
                    // height, which triggers the row-height pass after the loop.
                    isProtected = isProtected || (cellStyle != null ? cellStyle.hasAutoHeight() : false);
                    // Across books, the style index is translated into the target document unless
                    // the clip's source object type is -1.
                    if (styleIndex != -1 && sourceAssistant.getBookKey() != targetAssistant.getBookKey() && clipItem.getSourceObjectType() != -1) {
                        styleIndex = DocumentModel.transferAttribute(sourceAssistant.getBook().getDocument(), targetAssistant.getBook().getDocument(), 268435484, styleIndex, 0);
                    }
                    // rowRepeat reaches 1048576 when a 1048576-row target meets a 1-row source
                    // without transposing, so this branch pastes whole columns; a colRepeat of 0
                    // from a narrower target is raised to 1.
                    if (rowRepeat == 1048576) {
                        colRepeat = colRepeat == 0 ? 1 : colRepeat;
                        changeList.add(new RangeContentEdit(targetSheet, -1, targetCol, rowRepeat, targetEndCol));
                        // Runs once, on the first visited cell (the bottom-right, since iteration
                        // is reversed). It strips masked attributes from existing cell styles in
                        // the covered columns before column styles are merged.
                        if (srcRow == sourceRowSpan - 1 && srcCol == sourceColSpan - 1) {
                            for (int row = targetSheet.getRowCount() - 1; row >= -1; row--) {
                                for (int col = targetCol + sourceColSpan * colRepeat - 1; col >= targetCol; col--) {
                                    int existingStyle = targetSheet.getCellStyleIndex(row, col);
                                    if (existingStyle != -1 && col <= targetEndCol) {
                                        targetSheet.setCellStyle(row, col, ((SheetStyleTable) targetStyles).stripStyle(existingStyle, (short) 127), 0);
                                    }
                                }
                            }
                        }
                        // Each repetition merges this source cell's style into the column style of
                        // the matching target column, skipping columns past the target end.
                        for (int rep = colRepeat - 1; rep >= 0; rep--) {
                            int col = targetCol + sourceColSpan * rep + srcCol;
                            if (col <= targetEndCol) {
                                int mergedStyle = ((SheetStyleTable) targetStyles).mergeStyle(targetSheet.getColumnStyle(col), styleIndex, (short) 127);
                                targetSheet.setColumnStyle(col, mergedStyle, 1025);
                            }
                        }
                        if (cellStyle != null && cellStyle.needsRangeApply()) {
                            cellStyle.detach();
                            changeList.add(SheetClipUtils.applyStyleToFormulas(targetSheet, 0, targetCol, 1048575, targetEndCol, cellStyle, 4));
                        }
                    } else if (colRepeat == 16384) {
                        rowRepeat = rowRepeat == 0 ? 1 : rowRepeat;
                        changeList.add(new RangeContentEdit(targetSheet, targetRow, -1, targetEndRow, colRepeat));
                        if (srcRow == sourceRowSpan - 1 && srcCol == sourceColSpan - 1) {
                            for (int col = targetSheet.getColumnCount() - 1; col >= -1; col--) {
                                for (int row = targetRow + sourceRowSpan * rowRepeat - 1; row >= targetRow; row--) {
                                    if (targetSheet.getCellStyleIndex(row, col) != -1 && row <= targetEndRow) {
                                        targetSheet.setCellStyle(row, col, -1, 0);
                                    }
                                }
                            }
                        }
                        // Each repetition sets the row style and reapplies the style to formulas
                        // along that whole row.
                        for (int rep = rowRepeat - 1; rep >= 0; rep--) {
                            int row = targetRow + sourceRowSpan * rep + srcRow;
                            if (row <= targetEndRow) {
                                targetSheet.setRowStyle(row, styleIndex, 1025);
                                changeList.add(SheetClipUtils.applyStyleToFormulas(targetSheet, row, 0, row, 16383, cellStyle, 4));
                            }
                        }
                    } else {
                        // Tiles the source across the target. Transposing swaps offsets: source
                        // cell (row 1, col 2) of a 3x4 source lands at target row offset 2 plus 4
                        // times rowRep, and column offset 1 plus 3 times colRep.
                        for (int rowRep = rowRepeat; rowRep >= 0; rowRep--) {
                            int row = transposed ? targetRow + sourceColSpan * rowRep + srcCol : targetRow + sourceRowSpan * rowRep + srcRow;
                            if (row <= targetEndRow) {
                                for (int colRep = colRepeat; colRep >= 0; colRep--) {
                                    int col = transposed ? targetCol + sourceRowSpan * colRep + srcRow : targetCol + sourceColSpan * colRep + srcCol;
                                    if (col <= targetEndCol) {
                                        // Formula cells have the style applied through
                                        // applyStyleToFormulas before their style index changes.
                                        if (targetSheet.getCellObject(row, col) instanceof FormulaCell) {
                                            changeList.add(SheetClipUtils.applyStyleToFormulas(targetSheet, row, col, row, col, cellStyle, 4));
                                        }
                                        // A missing source style on a cell with format level 1 or
                                        // more writes -2; otherwise the index is written only when
                                        // it differs from the current one.
                                        if (styleIndex <= -1 && targetSheet.getFormatLevel(row, col) >= 1) {
                                            targetSheet.setCellStyle(row, col, -2, 1024);
                                        } else if (styleIndex != targetSheet.getCellStyleIndex(row, col)) {
                                            targetSheet.setCellStyle(row, col, styleIndex, 1024);
                                        }
                                        // In clip mode with no lock, a revision is recorded for
                                        // each pasted cell. For whole-row or whole-column sources,
                                        // only cells within the source's last row and column
                                        // count.
                                        if (isInClipMode && !EmbedSSUtil.locked && (!isWholeRow || (col <= lastSourceCol && row <= lastSourceRow))) {
                                            CellAttributes revision = ClassLoaderUtil.createInstance("b.a2.j.m.q", "修订单元格", targetAssistant.getSheetKey(),
                                                    targetSheet.getCellObject(row, col), targetSheet.getCellObject(row, col), row, col, targetAssistant.getBook());
                                            // The id returned by the tracker is stored as a cell
                                            // attribute, and a CellAttributeEdit recorded just
                                            // before it covers that attribute change.
                                            int recordCellEditNoCheck = RevisionTracker.recordCellEditNoCheck(targetAssistant.getBook(), revision);
                                            changeList.add(new CellAttributeEdit(targetSheet, row, col, row, col, 16249));
                                            targetSheet.setAttribute(row, col, 16249, recordCellEditNoCheck);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Row heights over the target rows are recomputed once if any pasted style had auto
        // height.
        if (isProtected) {
            changeList.add(targetSheet.adjustRowHeights(targetRow, targetEndRow));
        }
        if (isInClipMode) {
            // Wraps the number of revisions counted during this paste, then resets the shared
            // counter and warning flag for the next paste.
            changeList.add(new VerticalSliceAction(targetAssistant.getBook(), RevisionTracker.editCount));
            RevisionTracker.editCount = 0;
            RevisionTracker.limitWarned = false;
        }
        changeList.end();
        return changeList;
    }

    /**
     * Copies the sheet default, column, row and cell styles from a whole-sheet source onto the
     * target sheet. It returns null when source and target are the same sheet of the same book.
     */
    private static Change copyLayout(Assistant sourceAssistant, Assistant targetAssistant, boolean pasteFilledCellsOnly) {
        boolean sameBook = sourceAssistant.getBookKey() == targetAssistant.getBookKey();
        if (sameBook && sourceAssistant.getSheetKey() == targetAssistant.getSheetKey()) {
            return null;
        }
        SheetModel sourceSheetModel = sourceAssistant.getSheetModel();
        SheetModel targetSheetModel = targetAssistant.getSheetModel();
        ChangeList changeList = new ChangeList();
        int defaultStyle = sourceSheetModel.getDefaultStyle();
        int targetRows = targetSheetModel.getUsedRowCount();
        int targetCols = targetSheetModel.getUsedColumnCount();
        int sourceRows = sourceSheetModel.getUsedRowCount();
        int sourceCols = sourceSheetModel.getUsedColumnCount();
        // The covered extent is the larger used size of the two sheets, capped at index 1048575
        // and 16383. Target 10 used rows and source 25 give lastRow 25, and the loops include that
        // index.
        int max = Math.max(targetRows, sourceRows);
        int lastRow = max > 1048575 ? 1048575 : max;
        int max2 = Math.max(targetCols, sourceCols);
        int lastCol = max2 > 16383 ? 16383 : max2;
        // LayoutBeginEdit and LayoutEndEdit bracket every style write below.
        changeList.add(new RangeContentEdit(targetAssistant.getSheetModel(), -1, -1, lastRow, lastCol));
        changeList.add(new LayoutBeginEdit(targetSheetModel));
        // Every style index from another book is translated into the target document before use;
        // -1 means no style and is never written.
        if (!sameBook && defaultStyle != -1) {
            defaultStyle = DocumentModel.transferAttribute(sourceSheetModel.getOwner().getDocument(), targetAssistant.getBook().getDocument(), 268435484, defaultStyle, 0);
        }
        targetSheetModel.setDefaultStyle(defaultStyle);
        for (int col = lastCol; col >= 0; col--) {
            for (int row = lastRow; row >= 0; row--) {
                // Since rows run downward from lastRow, the column style is written once per
                // column, on its first visited row.
                if (row == lastRow) {
                    int columnStyle = sourceSheetModel.getColumnStyle(col);
                    if (!sameBook && columnStyle != -1) {
                        columnStyle = DocumentModel.transferAttribute(sourceSheetModel.getOwner().getDocument(), targetAssistant.getBook().getDocument(), 268435484, columnStyle, 0);
                    }
                    if (columnStyle != -1) {
                        targetSheetModel.setColumnStyle(col, columnStyle, 1024);
                    }
                }
                // Likewise, row styles are written only during the first column pass, when col
                // equals lastCol.
                if (col == lastCol) {
                    int rowStyle = sourceSheetModel.getRowStyle(row);
                    if (!sameBook && rowStyle != -1) {
                        rowStyle = DocumentModel.transferAttribute(sourceSheetModel.getOwner().getDocument(), targetAssistant.getBook().getDocument(), 268435484, rowStyle, 0);
                    }
                    if (rowStyle != -1) {
                        targetSheetModel.setRowStyle(row, rowStyle, 1024);
                    }
                }
                CellData cellData = sourceSheetModel.getCellData(row, col);
                if (!pasteFilledCellsOnly || (cellData != null && cellData.getValue() != null)) {
                    int styleIndex = cellData == null ? -1 : cellData.getStyleIndex();
                    if (!sameBook && styleIndex != -1) {
                        styleIndex = DocumentModel.transferAttribute(sourceSheetModel.getOwner().getDocument(), targetAssistant.getBook().getDocument(), 268435484, styleIndex, 0);
                    }
                    if (styleIndex != -1) {
                        targetSheetModel.setCellStyle(row, col, styleIndex, 1024);
                    }
                }
            }
        }
        changeList.add(new LayoutEndEdit(targetSheetModel));
        // Border lists are replaced outright with a deep copy of the source's list rather than
        // merged.
        targetSheetModel.setBorderList(ValueUtil.deepCopy(sourceSheetModel.getBorderList()));
        changeList.end();
        return changeList;
    }
}
