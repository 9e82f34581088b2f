/*
 * Changes how sheet cells are formatted by rewriting the style indexes that cells, rows, columns
 * and the sheet hold into the workbook's StyleTable. Most public entry points ask
 * ValueUtil.getRangeType how the range is shaped and hand off to a block, whole-column, whole-row
 * or whole-sheet variant, because each shape keeps its styles at a different level. The writers
 * read the index a position shows through the chain cell, row, column, sheet, clone that
 * StyleTable entry, merge or adjust it, register the result with addStyle and store the returned
 * index, caching the last original-to-result pair so runs of equal indexes are resolved once.
 * Besides applying styles, the code clears formats, applies shortcut style toggles, steps indents,
 * matches neighbouring borders and restyles by style name. When bit 4 of mode is set, the variants
 * collect undo entries in a ChangeList that is ended before it is returned; otherwise many of them
 * return null.
 */
package emo.sheet.layout;

import app.sheet.layout.TextOps;
import app.cell.comment.DocFlags;
import app.calc.cell.FormulaCell;
import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import emo.doors.DocModel;
import emo.doors.FontConstants;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.GridModel;
import emo.sheet.PivotContainer;
import emo.sheet.RangeOps;
import emo.sheet.StyleIndex;
import emo.ss1.edit.CellCommand;
import emo.ss1.command.ConversionCommand;
import emo.ss1.command.RangeCommand;
import emo.ss1.edit.RowCommand;
import emo.ss1.edit.SheetCommand;
import emo.ss1.edit.SizeCommand;
import emo.ss1.edit.SpanCommand;

/**
 * Has no fields: every method is static and works only through the sheet model, its grid and the
 * workbook's style table, so callers can invoke any method in any order without setup.
 */
public class CellStyler {

    /**
     * Returns null when no table is given; otherwise resolves the index the position shows
     * (getEffectiveStyleIndex) and reads it from the alternate style list when the sheet says it
     * uses alternate styles, else from the normal list.
     */
    public static CellStyle fetchStyleAt(StyleTable styleTable, SheetModel sheetModel, int row, int col) {
        if (styleTable == null) {
            return null;
        }

        int styleIndex = sheetModel.getEffectiveStyleIndex(row, col);
        if (sheetModel.useAlternateStyles()) {
            return styleTable.getAlternateStyle(styleIndex);
        } else {
            return styleTable.getStyle(styleIndex);
        }
    }

    /**
     * Reads only the position's own stored index (getStyleIndex), not the inherited one, so a cell
     * that takes its format from its row, column or sheet yields whatever the table holds for that
     * own index.
     */
    public static CellStyle cellStyleAtWidth(Workbook workbook, SheetModel sheetModel, int row, int col) {
        return workbook.getStyleTable().getStyle(sheetModel.getStyleIndex(row, col));
    }

    /**
     * Uses the index the position effectively shows, inherited levels included; applyStyleToCell
     * relies on this to find the style a new style is merged into.
     */
    public static CellStyle cellStyleAtRaw(Workbook workbook, SheetModel sheetModel, int row, int col) {
        return workbook.getStyleTable().getStyle(sheetModel.getEffectiveStyleIndex(row, col));
    }

    /**
     * Main entry for applying a style to a range: writes the style through the shape-specific
     * variant, then widens columns that the new format no longer fits, refreshes layout, marks the
     * sheet dirty and may release resources. A null style changes nothing and returns null.
     */
    public static Change applyStyleToRange(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            CellStyle newStyle, int mode) {
        if (newStyle == null) {
            return null;
        }

        Change baseChange = null;
        // Shape codes as dispatched here: 0 a block of cells, 1 whole columns (only the column
        // bounds are passed on), 2 whole rows (only the row bounds are passed on), 3 the whole
        // sheet; any other code writes nothing but still runs the width, layout and dirty steps
        // below.
        switch (ValueUtil.getRangeType(
                startRow, startCol, endRow, endCol)) {
            case 0: {
                baseChange = applyStyleBlock(
                        workbook, sheetModel, startRow, startCol, endRow, endCol,
                        newStyle, mode);
                break;
            }
            case 1:
                baseChange = applyStyleRowSpan(
                        workbook, sheetModel, startCol, endCol, newStyle, mode);
                break;
            case 2:
                baseChange = applyStyleColumnSpan(
                        workbook, sheetModel, startRow, endRow, newStyle, mode);
                break;
            case 3:
                baseChange = applyStyleColumnAll(
                        workbook, sheetModel, newStyle, mode);
                break;
            default:
                break;
        }

        // The base change goes first in a fresh list so that column widening and the layout
        // refresh join it in one undo unit; when the variant returned null, no list exists yet.
        ChangeList changeList = null;
        if (baseChange != null) {
            changeList = new ChangeList();
            changeList.add(baseChange);
        }

        boolean dirty = false;
        // Column widths are grown only when the new style can change cell width and bit 2048 of
        // mode is clear; the last argument tells computeColumnWidths whether formatType is 4, 5 or
        // 11.
        if (newStyle.affectsColumnWidth() && (mode & 2048) == 0) {
            int[] maxWidths = RowHeightKit.computeColumnWidths(
                    sheetModel, startRow, startCol, endRow, endCol,
                    newStyle.formatType == 4 ||
                    newStyle.formatType == 5 ||
                    newStyle.formatType == 11);

            if (maxWidths != null) {
                // maxWidths[i] belongs to column startCol + i. Example: startCol 3 and maxWidths
                // {80, 120}; if column 4 is 100 wide it becomes 120, while column 3 at 90 stays,
                // since widths only ever grow here.
                for (int i = maxWidths.length - 1; i >= 0; --i) {
                    int column = startCol + i;
                    if (maxWidths[i] > sheetModel.getColumnWidth(column, true)) {
                        // The RowCommand for the column is recorded before setColumnWidth runs,
                        // and only when a list already exists, which means the variant produced a
                        // change.
                        if (changeList != null) {
                            changeList.add(
                                    new RowCommand(sheetModel, column, false));
                        }
                        sheetModel.setColumnWidth(column, maxWidths[i], false, 0);
                        dirty = true;
                    }
                }
            }
        }

        // The layout is refreshed unless bit 1024 of mode is set, but a widened column forces the
        // refresh even then; a list is created here if the variant returned none.
        if ((mode & 1024) == 0 || dirty) {
            if (changeList == null) {
                changeList = new ChangeList();
            }

            changeList.add(sheetModel.getViewModel().getLayoutHelper().refresh());
        }

        // Ending the list closes the undo unit after all steps, so nothing added later would
        // belong to it.
        if (changeList != null) {
            changeList.end();
        }

        // Bit 128 of mode suppresses marking the sheet dirty; otherwise the flag value is passed
        // to markDirty.
        if ((mode & 128) == 0) {
            sheetModel.markDirty(4194304L);
        }

        // Reads notifyChange after the style was written; applyStyleBlock may have cleared it on
        // this same object, in which case no release happens.
        if (newStyle.notifyChange) {
            RangeOps.releaseResources(
                    sheetModel.getParent().getModel().getAppContext());
        }

        return changeList;
    }

    /**
     * Has the same effect as clearFormats, to which it forwards every argument unchanged.
     */
    public static Change applyStyleDefault(
            SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        return clearFormats(sheetModel, startRow, startCol, endRow, endCol, mode);
    }

    /**
     * Dispatches a format clear by range shape: 0 a cell block, 1 whole columns, 2 whole rows, 3
     * the whole sheet; any other shape code returns null and changes nothing.
     */
    public static Change clearFormats(
            SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        switch (ValueUtil.getRangeType(
                startRow, startCol, endRow, endCol)) {
            case 0:
                return activateStyleGridMode(
                        sheetModel, startRow, startCol, endRow, endCol, mode);
            case 1:
                return applyStyleRowRangeMode(sheetModel, startCol, endCol, mode);
            case 2:
                return applyStyleColumnRangeMode(sheetModel, startRow, endRow, mode);
            case 3:
                return applyStyleSheetMode(sheetModel, mode);
            default:
                return null;
        }
    }

    /**
     * Applies a style to a block of cells by merging it into each cell's current effective style,
     * walking rows and columns from the bottom-right corner up; then fixes borders of neighbouring
     * cells and recomputes row heights.
     */
    static Change applyStyleBlock(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            CellStyle newStyle, int mode) {
        StyleTable styleTable = workbook.getStyleTable();
        // Index of the new style on its own, used for positions that show no style at any level.
        int newStyleIndex = styleTable.addStyle(newStyle);
        CellStyle style = null;
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        ChangeList changeList = null;

        // With bit 4 set, a RangeCommand for the whole block is the first undo entry, ahead of the
        // border and height changes.
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new RangeCommand(
                    sheetModel, startRow, startCol, endRow, endCol, mode));
        }

        // Bit 524288 of mode makes the new style replace each cell's style instead of being merged
        // into it.
        boolean disableStyleMerge = (mode & 524288) != 0;

        boolean processRowHeightEffect = (mode & 1024) == 0;

        boolean hasLongTextCell = false;

        GridModel gridModel = sheetModel.getGrid();
        // One pooled cell carrying only the new style index, shared by every empty position the
        // loop fills.
        CellData cellData =
                (CellData) ObjectCellPool.cachedTypedCell(null, newStyleIndex);

        if ((endRow - startRow) * (endCol - startCol) > FontConstants.maxRow) {
            mode &= 2;
        }

        boolean checkGroupAsParent = sheetModel.getSheetType() != 20;

        boolean checkDoorHidden = DoorLayoutUtil.isFilterActive(sheetModel);

        boolean[] changedRows = new boolean[endRow - startRow + 1];
        for (int row = endRow;
             row >= startRow;
             --row) {
            // A row is skipped only when the sheet type is not 20, a filter is active and the row
            // is hidden; a style that sets protection reaches hidden rows too.
            if ((!checkGroupAsParent || !checkDoorHidden ||
                 !sheetModel.isRowHidden(row)) || newStyle.protectionSet) {
                int relRow = (endRow - startRow);
                int rowBaseStyle = sheetModel.getStyleIndex(row, -1);
                for (int column = endCol;
                     column >= startCol;
                     --column) {
                    CellData cell = sheetModel.getCellData(row, column);
                    // A missing cell or one without its own index falls back to the row entry,
                    // then the column entry, then the sheet entry; -1 after all three means
                    // nothing is styled anywhere.
                    int currentIndex = (cell != null ? cell.getStyleIndex() : -1);
                    if (currentIndex == -1) {
                        currentIndex = rowBaseStyle;
                    }
                    if (currentIndex == -1) {
                        currentIndex = sheetModel.getStyleIndex(-1, column);
                    }
                    if (currentIndex == -1) {
                        currentIndex = sheetModel.getSheetStyleIndex();
                    }
                    if (currentIndex == -1) {
                        // With nothing to inherit, an absent cell is created through the grid,
                        // whose coordinates are one higher than sheet coordinates, and an existing
                        // cell just takes the new index.
                        if (cell == null) {
                            gridModel.setCell(row + 1, column + 1, cellData, mode);

                            if (newStyle.affectsRowHeight()) {
                                changedRows[relRow] = true;
                            }
                        } else {
                            sheetModel.setStyleIndex(row, column, newStyleIndex, mode);
                        }
                    } else if (newStyleIndex != currentIndex) {
                        // Cache hit: this cell shows the same index as the last one that was
                        // merged, so the stored result is reused without merging again. Example:
                        // three cells showing index 7 merge once, say to 12, and all three get 12;
                        // if the merge returned 7 itself, nothing is written.
                        if (lastOriginalIndex == currentIndex) {
                            if (lastMergedIndex != currentIndex) {
                                sheetModel.setStyleIndex(row, column, lastMergedIndex, mode);
                            }
                            // On a cache hit at the first visited column of a row, the row is
                            // flagged by whether the cached merged style affects height.
                            if (column == endCol) {
                                changedRows[relRow] = hasLongTextCell;
                            }
                        } else {
                            lastOriginalIndex = currentIndex;
                            CellStyle originalStyle = styleTable.getStyle(currentIndex);
                            if (originalStyle != null) {
                                // Cloning keeps merge from altering the entry still stored in the
                                // table under the original index.
                                originalStyle = (CellStyle) originalStyle.clone();
                            }
                            if (originalStyle == null || disableStyleMerge) {
                                style = newStyle;
                            } else {
                                // With bit 16777216 set and an original style that already has a
                                // number format, notifyChange is switched off on the caller's
                                // style object, which then also holds for the remaining cells and
                                // for the caller's check after this method.
                                if ((mode & 16777216) != 0 && newStyle.notifyChange &&
                                    originalStyle.numberFormat != null &&
                                    originalStyle.numberFormat.length() > 0) {
                                    newStyle.notifyChange = false;
                                }
                                // The original's copy receives the new style's attributes, so the
                                // original keeps everything the new style does not set.
                                originalStyle.merge(newStyle);
                                style = originalStyle;
                            }
                            // Remembered so later cache hits at the row's first visited column can
                            // flag the row for height recomputation.
                            hasLongTextCell = style.affectsRowHeight();
                            if (hasLongTextCell) {
                                changedRows[relRow] = true;
                            }
                            lastMergedIndex = styleTable.addStyle(style);
                            if (lastMergedIndex == -1 &&
                                (lastMergedIndex != rowBaseStyle ||
                                   lastMergedIndex != sheetModel.getStyleIndex(-1, column) ||
                                   lastMergedIndex != ((PivotContainer) sheetModel)
                                   .defaultStyleIndex)) {
                                lastMergedIndex = -2;
                            }
                            // The cell is only rewritten when the merge produced a different index
                            // than the one it already shows.
                            if (lastMergedIndex != currentIndex) {
                                sheetModel.setStyleIndex(row, column, lastMergedIndex, mode);
                            }
                        }
                    }
                }
            }
        }

        // Neighbouring borders are adjusted after every cell is written; the border change joins
        // the list only when bit 4 created one.
        Change borderChange = applyStyleBorders(
                sheetModel, styleTable, startRow, startCol, endRow, endCol,
                newStyle, mode);
        if (changeList != null && borderChange != null) {
            changeList.add(borderChange);
        }

        // Row heights are recomputed for the whole block, startRow through startRow +
        // changedRows.length - 1, which equals endRow, unless bit 1024 is set or the sheet turns
        // auto height off.
        if (processRowHeightEffect && !sheetModel.isAutoHeightDisabled()) {
            Change rowHeightChange =
                    RowHeightKit.applyRowRangeWithBase(
                            sheetModel, startRow, startRow + changedRows.length - 1,
                            false, mode);
            if (changeList != null) {
                changeList.add(
                        rowHeightChange);
            }
        }

        // Both conditions mirror each other: the list exists only when bit 4 is set, so this ends
        // exactly the list created at the top.
        if (changeList != null && (mode & 4) != 0) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Whole-sheet case of applyStyleToRange; forwards to applyStyleToSheet unchanged.
     */
    static Change applyStyleColumnAll(Workbook workbook,
                                              SheetModel sheetModel,
                                              CellStyle newStyle,
                                              int mode) {
        return applyStyleToSheet(workbook, sheetModel, newStyle, mode);
    }

    /**
     * Applies a style to the whole sheet: merges it into the sheet style, sets the default row
     * height, then walks the raw grid, merging it into every column entry, every cell and every
     * row entry that holds its own index. Returns a list even when bit 4 is clear.
     */
    private static Change applyStyleToSheet(Workbook workbook,
                                                    SheetModel target,
                                                    CellStyle newStyle,
                                                    int mode) {
        StyleTable styleTable = workbook.getStyleTable();

        ChangeList changeList = new ChangeList();

        // The undo snapshot covers the full grid, last row index 1048575 and last column index
        // 16383.
        changeList.add(
                new RangeCommand(
                        target, 0, 0, 1048575, 16383, mode));

        int mergedStyleIndex = 0;
        int lastOriginalIndex = -1;
        CellStyle style;

        boolean recalcRowHeight = false;
        // A sheet index of 1 or more is merged with the new style; otherwise the new style becomes
        // the sheet style as it is.
        if (target.getSheetStyleIndex() >= 1) {
            CellStyle defaultStyle =
                    styleTable.getStyle(target.getSheetStyleIndex());

            if (defaultStyle != null) {
                defaultStyle = (CellStyle) defaultStyle.clone();

                defaultStyle.merge(newStyle);
            } else {
                defaultStyle = newStyle;
            }

            target.setSheetStyleIndex(styleTable.addStyle(defaultStyle));

            recalcRowHeight = defaultStyle.locked;
        } else {
            target.setSheetStyleIndex(styleTable.addStyle(newStyle));

            recalcRowHeight = newStyle.locked;
        }

        boolean processRowHeightEffect =
                (mode & 1024) == 0;

        // The default row height is set from the new style's height only when row heights are
        // processed, auto height is on, and the resulting sheet style is not locked.
        if (processRowHeightEffect && !target.isAutoHeightDisabled() &&
                !recalcRowHeight) {
            changeList.add(
                    target.setDefaultRowHeight(
                    RowHeightKit.getStyleHeight(
                            newStyle), mode));
        }

        // In the grid, row 0 holds the column entries and column 0 of each row holds that row's
        // entry; cells sit at one-based positions.
        GridModel gridModel = ((PivotContainer) target).getGrid();

        int rowCount = gridModel.getRowTotal();

        if (rowCount >= 0) {
            // Column entries are read from grid row 0, last to first; index 0 is not visited here
            // because that slot is not a column.
            for (int j = gridModel.getCellCount(0);
                 j >= 1; --j) {
                CellData cell = (CellData) gridModel.getCell(0, j);

                if (cell != null) {
                    int styleIndex = cell.getStyleIndex();
                    if (styleIndex != -1) {
                        // An entry of -2 takes the new sheet style index directly instead of being
                        // merged.
                        if (styleIndex == -2) {
                            gridModel.setCell(
                                    0, j,
                                    cell.withStyleIndex(
                                            target.getSheetStyleIndex()), 0);

                        } else if (styleIndex == lastOriginalIndex) {
                            gridModel.setCell(
                                    0, j,
                                    cell.withStyleIndex(
                                            mergedStyleIndex), 0);
                        } else {
                            lastOriginalIndex = styleIndex;

                            CellStyle originalStyle = styleTable.getStyle(styleIndex);

                            if (originalStyle != null) {
                                originalStyle = (CellStyle) originalStyle.clone();

                                originalStyle.merge(newStyle);

                                style = originalStyle;
                            } else {
                                style = newStyle;
                            }

                            // Each distinct original index is merged with the new style once and
                            // registered; later entries with the same index take the cached
                            // result.
                            mergedStyleIndex = styleTable.addStyle(style);

                            gridModel.setCell(
                                    0, j,
                                    cell.withStyleIndex(
                                            mergedStyleIndex), 0);
                        }
                    }
                }
            }
        }

        boolean changedRows[] = null;

        if (rowCount >= 1) {
            // Slot k stands for sheet row k, which is grid row k + 1, hence the i - 1 below.
            changedRows = new boolean[rowCount];

            for (int i = rowCount; i >= 1; --i) {
                int columnCount = gridModel.getCellCount(i);

                if (columnCount > 0) {
                    // Any row holding cells is flagged for height recomputation when height
                    // processing is on, even if none of its cells change.
                    changedRows[i - 1] = processRowHeightEffect;

                    for (int j = columnCount;
                         j >= 1; --j) {
                        CellData cell = (CellData) gridModel.getCell(i, j);

                        if (cell != null) {
                            int styleIndex = cell.getStyleIndex();
                            if (styleIndex != -1) {
                                if (styleIndex == -2) {
                                    gridModel.replaceCell(
                                            i, j,
                                            cell.withStyleIndex(
                                                    target.getSheetStyleIndex()));

                                } else if (styleIndex == lastOriginalIndex) {
                                    gridModel.replaceCell(
                                            i, j,
                                            cell.withStyleIndex(
                                                    mergedStyleIndex));

                                    changedRows[i - 1] = true;
                                } else {
                                    lastOriginalIndex = styleIndex;

                                    CellStyle originalStyle =
                                            styleTable.getStyle(styleIndex);

                                    if (originalStyle != null) {
                                        originalStyle =
                                                (CellStyle) originalStyle.clone();

                                        originalStyle.merge(newStyle);

                                        style = originalStyle;
                                    } else {
                                        style = newStyle;
                                    }

                                    mergedStyleIndex = styleTable.addStyle(style);

                                    gridModel.replaceCell(
                                            i, j,
                                            cell.withStyleIndex(
                                                    mergedStyleIndex));

                                    changedRows[i - 1] = true;
                                }
                            }
                        }
                    }

                    // After its cells, the row's own entry at grid column 0 is merged the same way
                    // and flags the row.
                    CellData cell = (CellData) gridModel.getCell(i,
                    0);

                    if (cell != null) {
                        int styleIndex = cell.getStyleIndex();
                        if (styleIndex != -1) {
                            if (styleIndex == -2) {
                                gridModel.replaceCell(
                                        i, 0,
                                        cell.withStyleIndex(
                                                target.getSheetStyleIndex()));
                            } else if (styleIndex == lastOriginalIndex) {
                                gridModel.replaceCell(
                                        i, 0,
                                        cell.withStyleIndex(
                                                mergedStyleIndex));

                                changedRows[i - 1] = true;
                            } else {
                                lastOriginalIndex = styleIndex;

                                CellStyle originalStyle = styleTable.getStyle(styleIndex);

                                if (originalStyle != null) {
                                    originalStyle = (CellStyle) originalStyle.clone();

                                    originalStyle.merge(
                                            newStyle);

                                    style = originalStyle;
                                } else {
                                    style = newStyle;
                                }

                                mergedStyleIndex =
                                        styleTable.addStyle(style);

                                gridModel.replaceCell(
                                        i, 0,
                                        cell.withStyleIndex(
                                                mergedStyleIndex));

                                changedRows[i - 1] = true;
                            }
                        }
                    }
                }
            }
        }

        if (processRowHeightEffect && changedRows != null && changedRows.length > 0) {
            for (int k = 0;
                 k < changedRows.length;
                 ++k) {
                // Only flagged rows without a user-set height get a new automatic height, each as
                // its own undo entry.
                if (changedRows[k] && !target.isRowHeightCustom(k)) {
                    Change heightChange =
                            target.setRowHeight(k,
                                    RowHeightKit.getAutoRowHeight(
                                            target, k), false, mode);

                    if (changeList != null) {
                        changeList.add(heightChange);
                    }
                }
            }
        }

        changeList.end();

        return changeList;
    }

    /**
     * Applies a style to whole columns: each column entry is merged with the new style, then every
     * cell of that column in rows 0 to getLastRow() that has its own or a row index is merged too,
     * before borders and heights are handled.
     */
    static Change applyStyleRowSpan(
            Workbook workbook, SheetModel sheetModel,
            int startCol, int endCol, CellStyle newStyle, int mode) {
        ChangeList changeList = null;
        StyleTable styleTable = workbook.getStyleTable();
        // Index of the new style alone; entries already equal to it need no change, and a column
        // with no entry anywhere takes it.
        int defaultMergedIndex = styleTable.addStyle(newStyle);
        CellStyle style = null;
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        int rowCount = sheetModel.getLastRow() + 1;

        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }

        int fontHeight = RowHeightKit.getStyleHeight(newStyle);
        boolean[] changedRows = new boolean[rowCount];

        boolean disableStyleMerge = (mode & 524288) != 0;

        boolean checkDoorHidden =
                DoorLayoutUtil.isFilterActive(
                        sheetModel);

        int sheetStyleIndex = sheetModel.getSheetStyleIndex();

        // Row entries are read once up front; this method writes only column entries and cells, so
        // they stay valid through the loop.
        int[] rowStyleIndices =
                new int[rowCount];
        for (int i = 0; i < rowCount; ++i) {
            rowStyleIndices[i] = sheetModel.getStyleIndex(i, -1);
        }

        int tmpStyleIndex;
        for (int column = endCol;
             column >= startCol; --column) {
            int columnDefaultIndex =
                    sheetModel.getColumnStyleIndex(column);

            // A column without its own entry is resolved through the sheet entry; if that is
            // missing too, the column takes the new style alone.
            tmpStyleIndex = columnDefaultIndex;
            if (tmpStyleIndex == -1) {
                tmpStyleIndex = sheetStyleIndex;
                if (tmpStyleIndex != -1) {
                    if (defaultMergedIndex == tmpStyleIndex) {

                    } else if (lastOriginalIndex == tmpStyleIndex) {
                        // Each CellCommand with row -1 records the column entry as it was before
                        // setColumnStyleIndex changes it.
                        if (changeList != null) {
                            changeList.add(
                                    new CellCommand(sheetModel,
                                            -1, column,
                                            columnDefaultIndex, mode));
                        }
                        sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
                    } else {
                        lastOriginalIndex = tmpStyleIndex;
                        CellStyle originalStyle =
                                styleTable.getStyle(tmpStyleIndex);
                        if (originalStyle != null) {
                            originalStyle =
                                    (CellStyle) originalStyle.clone();
                        }
                        // Missing original or bit 524288 of mode: the new style is used as it is
                        // instead of a merged copy.
                        if (originalStyle == null || disableStyleMerge) {
                            style = newStyle;
                        } else {
                            originalStyle.merge(newStyle);
                            style = originalStyle;
                        }
                        if (changeList != null) {
                            changeList.add(
                                    new CellCommand(sheetModel,
                                            -1, column,
                                            columnDefaultIndex, mode));
                        }
                        lastMergedIndex = styleTable.addStyle(style);
                        sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
                    }
                } else {
                    if (changeList != null) {
                        changeList.add(
                                new CellCommand(sheetModel,
                                        -1, column,
                                        columnDefaultIndex, mode));
                    }
                    sheetModel.setColumnStyleIndex(column, defaultMergedIndex, mode);
                }
            } else if (defaultMergedIndex == tmpStyleIndex) {

            } else if (lastOriginalIndex == tmpStyleIndex) {
                if (changeList != null) {
                    changeList.add(new CellCommand(sheetModel,
                            -1, column,
                            columnDefaultIndex, mode));
                }
                sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
            } else {
                lastOriginalIndex = tmpStyleIndex;
                CellStyle originalStyle = styleTable.getStyle(tmpStyleIndex);
                if (originalStyle != null && disableStyleMerge == false) {
                    originalStyle = (CellStyle) originalStyle.clone();
                    originalStyle.merge(newStyle);
                    style = originalStyle;
                } else {
                    style = newStyle;
                }
                if (changeList != null) {
                    changeList.add(new CellCommand(sheetModel,
                            -1, column,
                            columnDefaultIndex, mode));
                }
                lastMergedIndex =
                        styleTable.addStyle(style);
                sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
            }

            // A separate cache for cells is reset per column and starts at the new style's own
            // index.
            int lastOriginal = -1;
            int lastMerged = defaultMergedIndex;
            for (int i = rowCount - 1; i >= 0; --i) {
                // Rows with a negative status are not visited at all.
                if (sheetModel.getRowStatus(i) < 0) {
                    continue;
                }
                CellData cell = sheetModel.getCellData(i, column);
                int origIndex;
                if (cell != null) {
                    // A cell with text flags its row for height recomputation even if its style is
                    // left alone.
                    if (cell.getText() != null) {
                        changedRows[i] = true;
                    }
                    origIndex = cell.getStyleIndex();
                } else {
                    origIndex = -1;
                }
                int currentIndex = origIndex;
                // A cell with neither its own nor a row index is left alone: it inherits the
                // column entry just written.
                if (currentIndex == -1) {
                    currentIndex = rowStyleIndices[i];
                }
                // With a filter active, a hidden row's cell is given the index it showed as its
                // own, or -2 when it showed none, written with mode 0; this keeps it from
                // inheriting the new column entry.
                if (checkDoorHidden && sheetModel.isRowHidden(i)) {
                    if (changeList != null) {
                        changeList.add(
                                new CellCommand(sheetModel,
                                        i, column, origIndex, mode));
                    }

                    if (currentIndex == -1) {
                        sheetModel.setStyleIndex(i, column, -2, 0);
                    } else {
                        sheetModel.setStyleIndex(i, column, currentIndex, 0);
                    }
                    continue;
                }
                style = null;
                // Cells already showing the new style alone are skipped; others are merged once
                // per distinct index in this column.
                if (currentIndex != -1 && currentIndex != defaultMergedIndex) {
                    if (currentIndex == lastOriginal) {
                        if (changeList != null) {
                            changeList.add(
                                    new CellCommand(sheetModel,
                                            i, column, origIndex, mode));
                        }
                        sheetModel.setStyleIndex(i, column, lastMerged, mode);
                        changedRows[i] = true;
                    } else {
                        lastOriginal = currentIndex;
                        CellStyle originalStyle = styleTable.getStyle(currentIndex);
                        if (originalStyle != null && disableStyleMerge == false) {
                            originalStyle = (CellStyle) originalStyle.clone();
                            originalStyle.merge(newStyle);
                            style = originalStyle;
                        } else {
                            style = newStyle;
                        }
                        if (changeList != null) {
                            changeList.add(
                                    new CellCommand(sheetModel,
                                            i, column, origIndex, mode));
                        }
                        lastMerged = styleTable.addStyle(style);
                        sheetModel.setStyleIndex(i, column, lastMerged, mode);
                        changedRows[i] = true;
                    }
                }
            }
        }

        // Borders are matched over every row of the columns, from row 0 to FontConstants.maxRow.
        Change borderChange = applyStyleBorders(sheetModel, styleTable,
                0, startCol, FontConstants.maxRow, endCol, newStyle, mode);
        if (changeList != null && borderChange != null) {
            changeList.add(borderChange);
        }

        // Heights are revised only when bit 1024 is clear, the new style affects row height and
        // the sheet allows auto height.
        if ((mode & 1024) == 0 && newStyle.affectsRowHeight() && !sheetModel.isAutoHeightDisabled()) {
            CellStyle firstStyle = null;
            // Baseline height comes from the sheet style merged with the workbook default style,
            // from one of them alone, or from the workbook's default font height if both are
            // missing.
            if (sheetModel.getSheetStyleIndex() >= 1) {
                firstStyle = styleTable.getStyle(sheetModel.getSheetStyleIndex());
            }
            if (workbook.getDefaultStyle() != null) {
                if (firstStyle != null) {
                    firstStyle = (CellStyle) firstStyle.clone();
                    firstStyle.merge(workbook.getDefaultStyle());
                } else {
                    firstStyle = workbook.getDefaultStyle();
                }
            }
            tmpStyleIndex = firstStyle != null
                    ? RowHeightKit.getStyleHeight(firstStyle)
                    : workbook.getDefaultFontHeight();
            // The default row height becomes the larger of the baseline and the new style's
            // height. Example: baseline 15 and new style 20 give 20; baseline 18 and new style 12
            // keep 18.
            if (fontHeight > tmpStyleIndex) {
                tmpStyleIndex = fontHeight;
            }
            int oldDefaultSize = sheetModel.getDefaultRowHeight();
            // The default row height changes only if it differs, and a SizeCommand records the old
            // default for undo.
            if (tmpStyleIndex != oldDefaultSize) {
                sheetModel.setDefaultRowHeight(tmpStyleIndex);
                if (changeList != null) {
                    changeList.add(
                            new SizeCommand(
                                    sheetModel,
                                    oldDefaultSize,
                                    sheetModel.getStandardHeight(), true));
                }
            }
            for (int i = rowCount - 1; i >= 0; --i) {
                if (changedRows[i]) {
                    int targetFontHeight =
                            RowHeightKit.getAutoRowHeight(sheetModel, i);
                    // Flagged rows whose automatic height differs from the new default and are not
                    // user-sized get their own height.
                    if (targetFontHeight != tmpStyleIndex && !sheetModel.isRowHeightCustom(i)) {
                        Change heightChange = sheetModel.setRowHeight(i, targetFontHeight, false, mode);
                        if (changeList != null) {
                            changeList.add(heightChange);
                        }
                    }
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Applies a style to whole rows: each row entry is merged with the new style, then every cell
     * in that row that holds its own index or inherits a column entry is merged as well, with
     * heights and borders following.
     */
    static Change applyStyleColumnSpan(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int endRow, CellStyle newStyle, int mode) {
        ChangeList changeList = null;
        StyleTable styleTable = workbook.getStyleTable();
        int defaultMergedIndex = styleTable.addStyle(newStyle);
        CellStyle style = null;
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;

        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            // Undo covers the row entries and the cells; the cell range reaches the widest used
            // column for several rows, or that row's length for a single row.
            changeList.add(
                    new SpanCommand(sheetModel, startRow, endRow,
                            true));
            changeList.add(new RangeCommand(
                    sheetModel, startRow, 0, endRow,
                    (startRow != endRow) ? sheetModel.getMaxUsedColumn() :
                    sheetModel.getRowLength(startRow), mode));
        }

        boolean disableStyleMerge = (mode & 524288) != 0;

        boolean processRowHeightEffect = (mode & 1024) == 0;

        boolean compressRowHeightEffect = false;
        if (processRowHeightEffect) {
            compressRowHeightEffect = newStyle.affectsRowHeight();
        }

        // True when any column holds an entry of 1 or more; a row whose sheet fallback already
        // equals the new style then still gets its own entry, since a row entry comes before a
        // column entry in the inheritance chain.
        boolean checkRowDefaultCellStyle = false;
        int columnCount = sheetModel.getRowLength(-1);
        for (int column = columnCount - 1;
                column >= 0; --column) {
            if (sheetModel.getColumnStyleIndex(column) >= 1) {
                checkRowDefaultCellStyle = true;
                break;
            }
        }

        int sheetStyleIndex = sheetModel.getSheetStyleIndex();

        // Walks rows from endRow down to startRow, skipping rows that isRowExcluded reports.
        for (int row = endRow + 1, tmpInteger;
             row-- > startRow; ) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            // Height is recomputed only for rows with no user-set height and only when bit 1024 of
            // mode is clear.
            boolean checkRowHeight = (processRowHeightEffect && !sheetModel.isRowHeightCustom(row));
            int cellDefaultIndex = sheetModel.getRowStyleIndex(row);
            tmpInteger = cellDefaultIndex;
            if (tmpInteger == -1) {
                tmpInteger = sheetStyleIndex;
                if (tmpInteger != -1) {
                    if (defaultMergedIndex != tmpInteger) {
                        if (lastOriginalIndex == tmpInteger) {
                            sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                        } else {
                            lastOriginalIndex = tmpInteger;
                            CellStyle originalStyle = styleTable.getStyle(tmpInteger);
                            if (originalStyle != null) {
                                originalStyle = (CellStyle) originalStyle.clone();
                            }
                            if (originalStyle == null || disableStyleMerge) {
                                style = newStyle;
                            } else {
                                originalStyle.merge(newStyle);
                                style = originalStyle;
                            }
                            lastMergedIndex = styleTable.addStyle(style);
                            sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                        }
                    } else if (checkRowDefaultCellStyle) {
                        sheetModel.setRowStyleIndex(row, defaultMergedIndex, mode);
                    }
                } else {
                    // With no sheet style, a row without an entry takes the new style, except when
                    // the sheet index equals it and no column entry would override it.
                    if (defaultMergedIndex != sheetStyleIndex || checkRowDefaultCellStyle) {
                        sheetModel.setRowStyleIndex(
                                row, defaultMergedIndex, mode);
                    }
                }
            } else if (defaultMergedIndex == tmpInteger) {

            } else if (lastOriginalIndex == tmpInteger) {
                sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
            } else {
                lastOriginalIndex = tmpInteger;
                CellStyle originalStyle = styleTable.getStyle(tmpInteger);
                if (originalStyle != null && disableStyleMerge == false) {
                    originalStyle = (CellStyle) originalStyle.clone();
                    originalStyle.merge(newStyle);
                    style = originalStyle;
                } else {
                    style = newStyle;
                }
                lastMergedIndex = styleTable.addStyle(style);
                sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
            }
            boolean tmpBoolean = compressRowHeightEffect;

            // Visits every column that has an entry or a cell in this row, whichever reaches
            // further.
            for (int i = Math.max(columnCount, sheetModel.getRowLength(row)) - 1; i >= 0; --i) {
                int columnIndex = sheetModel.getStyleIndex(row, i);
                // A cell with no own index in a row that has its own entry is skipped: it inherits
                // the row entry just updated.
                if (columnIndex == -1 && cellDefaultIndex != -1) {

                    continue;
                }
                if (columnIndex == -1) {
                    columnIndex = sheetModel.getColumnStyleIndex(i);
                }
                style = null;
                // A cell with nothing to inherit, or already at the new style, is left alone.
                if (columnIndex == -1 || columnIndex == defaultMergedIndex) {

                    continue;
                }
                // The same cache pair serves row entries and cells of all rows, so an index seen
                // on one row is reused on the next.
                if (columnIndex == lastOriginalIndex) {
                    sheetModel.setStyleIndex(row, i, lastMergedIndex, mode);
                } else {
                    lastOriginalIndex = columnIndex;
                    CellStyle originalStyle = styleTable.getStyle(columnIndex);
                    if (originalStyle != null && disableStyleMerge == false) {
                        originalStyle = (CellStyle) originalStyle.clone();
                        originalStyle.merge(newStyle);
                        style = originalStyle;
                        // The row's height flag starts from whether the new style affects height
                        // and becomes true once any merged cell style does.
                        if (checkRowHeight && !tmpBoolean) {
                            tmpBoolean = style.affectsRowHeight();
                        }
                    } else {
                        style = newStyle;
                    }
                    lastMergedIndex = styleTable.addStyle(style);
                    sheetModel.setStyleIndex(row, i, lastMergedIndex, mode);
                }
            }
            if (checkRowHeight &&
                    tmpBoolean) {
                Change heightChange =
                        sheetModel.setRowHeight(row, RowHeightKit.getAutoRowHeight(sheetModel, row), false, mode);
                if (changeList != null) {
                    changeList.add(heightChange);
                }
            }
        }

        // Borders are matched across the full width, from column 0 to FontConstants.maxColumn.
        Change borderChange = applyStyleBorders(sheetModel, styleTable,
                startRow, 0, endRow, FontConstants.maxColumn, newStyle, mode);
        if (changeList != null && borderChange != null) {
            changeList.add(borderChange);
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Applies a style to one cell, merging it into the style the cell shows unless bit 524288 asks
     * for replacement, then recomputes that row's automatic height when the result can change it.
     * A null style returns null.
     */
    public static Change applyStyleToCell(
            Workbook workbook, SheetModel sheetModel,
            int row, int col, CellStyle newStyle, int mode) {
        if (newStyle == null) {
            return null;
        }

        boolean replaceStyle = (mode & 524288) != 0;
        boolean processRowHeightEffect = (mode & 1024) == 0;
        CellStyle defaultStyle = workbook.getDefaultStyle();
        // Whether the height needs work is judged on the workbook default style with the new style
        // merged in, or on the new style alone without a default; bit 1024 skips the check
        // altogether.
        if (processRowHeightEffect) {
            if (defaultStyle != null) {
                defaultStyle = (CellStyle) defaultStyle.clone();
                defaultStyle.merge(newStyle);
                processRowHeightEffect = defaultStyle.affectsRowHeight();
            } else {
                processRowHeightEffect = newStyle.affectsRowHeight();
            }
        }

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            // A one-cell RangeCommand records the cell before it changes.
            changeList.add(new RangeCommand(sheetModel, row, col, row, col));
        }

        StyleTable styleTable = workbook.getStyleTable();
        int newStyleIndex = styleTable.addStyle(newStyle);
        if (replaceStyle) {
            sheetModel.setStyleIndex(row, col, newStyleIndex, mode);
        } else {
            CellStyle originalStyle = cellStyleAtRaw(workbook, sheetModel, row, col);
            CellStyle style;
            // The cell's effective style is merged into the default-style copy to re-judge height,
            // and the new style is merged into a copy of the original to form the stored style.
            if (originalStyle != null) {
                style = (CellStyle) originalStyle.clone();
                if (processRowHeightEffect && defaultStyle != null) {
                    defaultStyle.merge(style);
                    processRowHeightEffect = defaultStyle.affectsRowHeight();
                }
                style.merge(newStyle);
            } else {
                style = newStyle;
            }
            // From here newStyle refers to the merged result, so the locked check below looks at
            // what the cell now holds.
            newStyle = style;
            sheetModel.setStyleIndex(row, col, styleTable.addStyle(style), mode);
        }

        // Height is recomputed for a row that is not user-sized, when the stored style is not
        // locked or the cell is outside merged regions; the fully qualified name picks the
        // RangeOps in this package, not the imported one.
        if (processRowHeightEffect && !sheetModel.isRowHeightCustom(row)
                && (newStyle == null || !newStyle.locked
                    || emo.sheet.layout.RangeOps.getMergeKind(sheetModel.getMergedRegions(), row, col) == 0)) {
            int autoHeight = RowHeightKit.getAutoRowHeight(sheetModel, row);
            // Only a positive automatic height is applied.
            if (autoHeight > 0) {
                Change heightChange = sheetModel.changeRowHeight(row, autoHeight, false);
                if (changeList != null) {
                    changeList.add(heightChange);
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * A single column is the one-wide case of the whole-column variant.
     */
    public static Change applyStyleToColumn(
            Workbook workbook, SheetModel sheetModel,
            int column, CellStyle newStyle, int mode) {
        return applyStyleRowSpan(workbook, sheetModel, column, column, newStyle, mode);
    }

    /**
     * A single row is the one-high case of the whole-row variant.
     */
    public static Change applyStyleToRow(
            Workbook workbook, SheetModel sheetModel,
            int row, CellStyle newStyle, int mode) {
        return applyStyleColumnSpan(workbook, sheetModel, row, row, newStyle, mode);
    }

    /**
     * Clears formats in a cell block: every position that shows a style of index 1 or more gets
     * -2, or a plain locked style when locked cells keep their lock; formula cells are
     * reformatted, and automatic row heights are refreshed.
     */
    static Change activateStyleGridMode(
            SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new ConversionCommand(
                    sheetModel, startRow, startCol, endRow, endCol));
        }

        boolean heightChanged = false;
        StyleTable styleTable = ((PivotContainer) sheetModel).workbook.getStyleTable();
        // A style with only protection and lock set, stored once and used for cells whose old
        // style was locked when bit 8388608 of mode is set.
        CellStyle protectedStyle = new CellStyle(sheetModel);
        protectedStyle.protectionSet = true;
        protectedStyle.locked = true;
        int protectedIndex = styleTable.addStyle(protectedStyle);
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        for (int row = endRow; row >= startRow; --row) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            int rowStyleIndex = sheetModel.getRowStyleIndex(row);
            for (int column = endCol; column >= startCol; --column) {
                int styleIndex = sheetModel.getStyleIndex(row, column);
                // The fallback order here is row, column, sheet; only the resolved value is
                // tested, the cell keeps no index it did not have.
                if (styleIndex == -1) {
                    styleIndex = rowStyleIndex;
                    if (styleIndex == -1) {
                        styleIndex = sheetModel.getColumnStyleIndex(column);
                    }
                    if (styleIndex == -1) {
                        styleIndex = sheetStyleIndex;
                    }
                }
                // Indexes below 1 are left as they are; anything else is replaced by -2 or by the
                // protected style.
                if (styleIndex >= 1) {
                    if ((mode & 8388608) != 0 && styleTable.getStyle(styleIndex).locked) {
                        sheetModel.setStyleIndex(row, column, protectedIndex, mode);
                    } else {
                        sheetModel.setStyleIndex(row, column, -2, mode);
                    }
                }
                // A formula cell is cloned, cleared of format by TextOps and stored back, so the
                // stored formula object is replaced rather than edited.
                Object value = sheetModel.getCellValue(row, column);
                if (value instanceof FormulaCell) {
                    FormulaCell formulaCell = (FormulaCell) value;
                    DocModel docModel = sheetModel.getDocModel();
                    FormulaCell copy = (FormulaCell) formulaCell.clone(docModel, -1, docModel, -1, 0);
                    TextOps.clearFormat(sheetModel, copy);
                    sheetModel.setCellValue(row, column, copy);
                }
            }
            // Rows without a user-set height get their automatic height when it is known (not -1)
            // and differs; a RowCommand records the row before it changes.
            if ((mode & 1024) == 0 && !sheetModel.isRowHeightCustom(row)) {
                int oldHeight = sheetModel.getRowHeight(row);
                int autoHeight = RowHeightKit.getAutoRowHeight(sheetModel, row);
                if (autoHeight != -1 && autoHeight != oldHeight) {
                    if (changeList != null) {
                        changeList.add(new RowCommand(sheetModel, row, true));
                    }
                    sheetModel.setRowHeight(row, autoHeight, false, mode);
                    heightChanged = true;
                }
            }
        }

        // The layout is refreshed only when at least one row height actually changed.
        if (heightChanged) {
            Change layoutChange = sheetModel.getViewModel().getLayoutHelper().refresh();
            if (changeList != null) {
                changeList.add(layoutChange);
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Clears formats on the whole sheet: the sheet entry goes first, then all row entries, then
     * all column entries and cells.
     */
    static Change applyStyleSheetMode(SheetModel sheetModel,
                                                                       int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            // Removing the sheet entry first makes the later steps find -1 as the sheet fallback,
            // so only rows and columns with their own entry are rewritten.
            changeList.add(extractCurrentSelection(sheetModel));
            changeList.add(clearRowsRange(sheetModel, 0, 1048575, mode));
            changeList.add(applyStyleRowRangeMode(sheetModel, 0, 16383, mode));
            changeList.end();
        } else {
            extractCurrentSelection(sheetModel);
            clearRowsRange(sheetModel, 0, 1048575, mode);
            applyStyleRowRangeMode(sheetModel, 0, 16383, mode);
        }
        return changeList;
    }

    /**
     * Sets every column in the range whose own entry, or the sheet entry when it has none, is 1 or
     * more to -2. Returns the ended list when something was recorded, null otherwise, so a call
     * that changed nothing yields no undo step.
     */
    public static Change clearColumnsRange(SheetModel sheetModel, int startCol, int endCol, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        for (int column = startCol; column <= endCol; ++column) {
            int columnStyleIndex = sheetModel.getColumnStyleIndex(column);
            if (columnStyleIndex == -1) {
                columnStyleIndex = sheetStyleIndex;
            }
            if (columnStyleIndex >= 1) {
                if (changeList != null) {
                    // A SpanCommand with false marks the span as columns; the same class with true
                    // is used for rows.
                    changeList.add(new SpanCommand(sheetModel, column, column, false));
                }
                sheetModel.setColumnStyleIndex(column, -2, mode);
            }
        }
        if (changeList != null && !changeList.isEmpty()) {
            changeList.end();
            return changeList;
        }
        return null;
    }

    /**
     * Clears whole columns: first their entries, then the cells in rows 0..getLastRow(). When
     * that upper row is negative, the cells are skipped.
     */
    static Change applyStyleRowRangeMode(SheetModel sheetModel,
                                                int startCol, int endCol,
                                                int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        // Column entries are cleared before cells, so cells are cleared with their column entries
        // already gone.
        Change columnChange = clearColumnsRange(sheetModel, startCol, endCol, mode);
        if (changeList != null) {
            changeList.add(columnChange);
        }
        int lastRow = sheetModel.getLastRow();
        if (lastRow >= 0) {
            Change cellChange = activateStyleGridMode(sheetModel, 0, startCol, lastRow, endCol, mode);
            if (changeList != null) {
                changeList.add(cellChange);
            }
        }
        // Clearing every column also removes the sheet entry, since nothing would then inherit
        // from it.
        if (startCol == 0 && endCol == 16383 && sheetModel.getSheetStyleIndex() != -1) {
            sheetModel.setSheetStyleIndex(-1);
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Sets every row in the range whose own entry, or the sheet entry when it has none, is 1 or
     * more to -2, skipping excluded rows; returns null when no undo entry was recorded.
     */
    public static Change clearRowsRange(SheetModel sheetModel, int startRow, int endRow, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        for (int row = startRow; row <= endRow; ++row) {
            if (!DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                int rowStyleIndex = sheetModel.getRowStyleIndex(row);
                if (rowStyleIndex == -1) {
                    rowStyleIndex = sheetStyleIndex;
                }
                if (rowStyleIndex >= 1) {
                    if (changeList != null) {
                        changeList.add(new SpanCommand(sheetModel, row, row, true));
                    }
                    sheetModel.setRowStyleIndex(row, -2, mode);
                }
            }
        }
        if (changeList != null && !changeList.isEmpty()) {
            changeList.end();
            return changeList;
        }
        return null;
    }

    /**
     * Clears formats on whole rows: each row entry is cleared, then each cell up to the row's last
     * column is cleared or protected, formula cells are reformatted and automatic heights
     * refreshed.
     */
    static Change applyStyleColumnRangeMode(SheetModel sheetModel,
                                                   int startRow, int endRow,
                                                   int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new SpanCommand(sheetModel, startRow, endRow, true));
            changeList.add(new ConversionCommand(sheetModel, startRow, 0, endRow, 16383));
        }
        boolean processRowHeightEffect = (mode & 1024) == 0;
        int sheetHeight = sheetModel.getSheetHeight();
        StyleTable styleTable = ((PivotContainer) sheetModel).workbook.getStyleTable();
        CellStyle protectedStyle = new CellStyle(sheetModel);
        protectedStyle.protectionSet = true;
        protectedStyle.locked = true;
        int protectedIndex = styleTable.addStyle(protectedStyle);
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        for (int row = endRow; row >= startRow; --row) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            int rowStyleIndex = sheetModel.getRowStyleIndex(row);
            if (rowStyleIndex == -1) {
                rowStyleIndex = sheetStyleIndex;
            }
            // The row entry is cleared first; a row showing only the sheet style also gets -2.
            if (rowStyleIndex >= 1) {
                sheetModel.setRowStyleIndex(row, -2, mode);
            }
            for (int column = sheetModel.getLastColumn(row, row); column >= 0; --column) {
                // Cells without their own index fall back to the column entry only, since the row
                // entry was just cleared.
                int styleIndex = sheetModel.getStyleIndex(row, column);
                if (styleIndex == -1) {
                    styleIndex = sheetModel.getColumnStyleIndex(column);
                }
                if (styleIndex >= 1) {
                    int targetIndex = protectedIndex;
                    // The protected style is used only when bit 8388608 is set and the old style
                    // was locked; otherwise the cell gets -2.
                    if ((mode & 8388608) == 0 || !styleTable.getStyle(styleIndex).locked) {
                        targetIndex = -2;
                    }
                    sheetModel.setStyleIndex(row, column, targetIndex, mode);
                }
                Object value = sheetModel.getCellValue(row, column);
                if (value != null && value instanceof FormulaCell) {
                    FormulaCell formulaCell = (FormulaCell) value;
                    DocModel docModel = sheetModel.getDocModel();
                    FormulaCell copy = (FormulaCell) formulaCell.clone(docModel, -1, docModel, -1, 0);
                    TextOps.clearFormat(sheetModel, copy);
                    sheetModel.setCellValue(row, column, copy);
                }
            }
            if (processRowHeightEffect && !sheetModel.isRowHeightCustom(row)) {
                int oldHeight = sheetModel.getRowHeight(row);
                int autoHeight = RowHeightKit.getAutoRowHeight(sheetModel, row);
                if (autoHeight != -1 && autoHeight != oldHeight) {
                    if (changeList != null) {
                        changeList.add(new RowCommand(sheetModel, row, true));
                    }
                    sheetModel.setRowHeight(row, autoHeight, false, mode);
                    sheetHeight = sheetHeight - oldHeight + autoHeight;
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Takes the sheet-level style index away and returns a SheetCommand holding the old index;
     * returns null and changes nothing when the sheet has none.
     */
    static Change extractCurrentSelection(SheetModel sheetModel) {
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        if (sheetStyleIndex == -1) {
            return null;
        }
        SheetCommand command = new SheetCommand(sheetModel, sheetStyleIndex);
        sheetModel.setSheetStyleIndex(-1);
        return command;
    }

    /**
     * Returns the first value, in array order, that occurs at least three times in an array of 3
     * to 5 values, or -1. Example: {2, 5, 2, 7, 2} counts 2 at positions 2 and 4 and returns 2;
     * {1, 2, 3} returns -1; null or a 6-long array returns -1.
     */
    protected static int findTripleValue(int[] values) {
        if (values == null || values.length < 3 || values.length > 5) {
            return -1;
        }

        for (int i = 0; i < values.length; i++) {
            for (int k = i + 1, cnt = 1; k < values.length; ++k) {
                if (values[i] != values[k]) {
                    continue;
                }
                if (++cnt == 3) {
                    return values[i];
                }
            }
        }
        return -1;
    }

    /**
     * Brings neighbouring cells' borders in line with a style just applied: for each side the
     * style sets and the mode enables, it rewrites the adjoining row or column where
     * compareBorders matches, using withBorder with the part from getBorderPart. Bit 16384 enables
     * all four sides; 32768, 65536, 131072 and 262144 enable top, left, right and bottom.
     */
    public static Change applyStyleBorders(SheetModel sheetModel,
                                    StyleTable styleTable,
                                    int startRow, int startCol,
                                    int endRow, int endCol,
                                    CellStyle style,
                                    int mode) {
        if (style == null) {
            return null;
        }
        int borderKey = ((StyleIndex) styleTable).getBorderKey(style);
        int rangeType = ValueUtil.getRangeType(startRow, startCol, endRow, endCol);
        boolean updateAllSides = (mode & 16384) != 0;
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }

        // row above the range
        if (style.topBorder && (updateAllSides || (mode & 32768) != 0) && startRow > 0) {
            int lastColumn = endCol;
            // For whole rows, the row entry above is updated too, and the cell walk extends to
            // that row's last used column instead of endCol.
            if (rangeType == 2) {
                int rowStyleIndex = sheetModel.getRowStyleIndex(startRow - 1);
                if (rowStyleIndex == -1) {
                    rowStyleIndex = sheetModel.getSheetStyleIndex();
                }
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(rowStyleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 55, 52) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 55);
                    int newIndex = ((StyleIndex) styleTable).withBorder(rowStyleIndex, borderPart);
                    if (changeList != null) {
                        changeList.add(new SpanCommand(sheetModel, startRow - 1, startRow - 1, true));
                    }
                    sheetModel.setRowStyleIndex(startRow - 1, newIndex, mode);
                }
                lastColumn = sheetModel.getLastColumn(startRow - 1, startRow - 1);
            }
            if (changeList != null) {
                changeList.add(new RangeCommand(sheetModel, startRow - 1, startCol, startRow - 1, lastColumn));
            }
            // Each position's effective index is tested, so cells inheriting a style also get
            // their own index written when their border matches.
            for (int column = startCol; column <= lastColumn; column++) {
                int styleIndex = sheetModel.getEffectiveStyleIndex(startRow - 1, column);
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(styleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 55, 52) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 55);
                    sheetModel.setStyleIndex(startRow - 1, column, ((StyleIndex) styleTable).withBorder(styleIndex, borderPart), mode);
                }
            }
        }

        // column left of the range
        if (style.leftBorder && (updateAllSides || (mode & 65536) != 0) && startCol > 0) {
            int lastRow = endRow;
            // For whole columns, the left column's entry is updated too, and the walk extends to
            // that column's last used row.
            if (rangeType == 1) {
                int columnStyleIndex = sheetModel.getColumnStyleIndex(startCol - 1);
                if (columnStyleIndex == -1) {
                    columnStyleIndex = sheetModel.getSheetStyleIndex();
                }
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(columnStyleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 54, 53) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 54);
                    int newIndex = ((StyleIndex) styleTable).withBorder(columnStyleIndex, borderPart);
                    if (changeList != null) {
                        changeList.add(new SpanCommand(sheetModel, startCol - 1, startCol - 1, false));
                    }
                    sheetModel.setColumnStyleIndex(startCol - 1, newIndex, mode);
                }
                lastRow = sheetModel.getLastRowInColumns(startCol - 1, startCol - 1);
            }
            if (changeList != null) {
                changeList.add(new RangeCommand(sheetModel, startRow, startCol - 1, lastRow, startCol - 1));
            }
            for (int row = startRow; row <= lastRow; row++) {
                int styleIndex = sheetModel.getEffectiveStyleIndex(row, startCol - 1);
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(styleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 54, 53) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 54);
                    sheetModel.setStyleIndex(row, startCol - 1, ((StyleIndex) styleTable).withBorder(styleIndex, borderPart), mode);
                }
            }
        }

        // column right of the range
        if (style.rightBorder && (updateAllSides || (mode & 131072) != 0) && endCol < 16383) {
            int lastRow = endRow;
            if (rangeType == 1) {
                int columnStyleIndex = sheetModel.getColumnStyleIndex(endCol + 1);
                if (columnStyleIndex == -1) {
                    columnStyleIndex = sheetModel.getSheetStyleIndex();
                }
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(columnStyleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 53, 54) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 53);
                    int newIndex = ((StyleIndex) styleTable).withBorder(columnStyleIndex, borderPart);
                    if (changeList != null) {
                        changeList.add(new SpanCommand(sheetModel, endCol + 1, endCol + 1, false));
                    }
                    sheetModel.setColumnStyleIndex(endCol + 1, newIndex, mode);
                }
                lastRow = sheetModel.getLastRowInColumns(endCol + 1, endCol + 1);
            }
            if (changeList != null) {
                // This side records a ConversionCommand for undo, where the other sides use a
                // RangeCommand.
                changeList.add(new ConversionCommand(sheetModel, startRow, endCol + 1, lastRow, endCol + 1, true, true));
            }
            for (int row = startRow; row <= lastRow; row++) {
                int styleIndex = sheetModel.getEffectiveStyleIndex(row, endCol + 1);
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(styleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 53, 54) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 53);
                    sheetModel.setStyleIndex(row, endCol + 1, ((StyleIndex) styleTable).withBorder(styleIndex, borderPart), mode);
                }
            }
        }

        // row below the range
        if (style.bottomBorder && (updateAllSides || (mode & 262144) != 0) && endRow < 1048575) {
            int lastColumn = endCol;
            if (rangeType == 2) {
                int rowStyleIndex = sheetModel.getRowStyleIndex(endRow + 1);
                if (rowStyleIndex == -1) {
                    rowStyleIndex = sheetModel.getSheetStyleIndex();
                }
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(rowStyleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 52, 55) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 52);
                    int newIndex = ((StyleIndex) styleTable).withBorder(rowStyleIndex, borderPart);
                    if (changeList != null) {
                        changeList.add(new SpanCommand(sheetModel, endRow + 1, endRow + 1, true));
                    }
                    sheetModel.setRowStyleIndex(endRow + 1, newIndex, mode);
                }
                lastColumn = sheetModel.getLastColumn(endRow + 1, endRow + 1);
            }
            if (changeList != null) {
                changeList.add(new RangeCommand(sheetModel, endRow + 1, startCol, endRow + 1, lastColumn));
            }
            for (int column = startCol; column <= lastColumn; column++) {
                int styleIndex = sheetModel.getEffectiveStyleIndex(endRow + 1, column);
                int borderIndex = ((StyleIndex) styleTable).getBorderIndex(styleIndex);
                if (borderIndex != -1 && ((StyleIndex) styleTable).compareBorders(borderIndex, borderKey, 52, 55) == 0) {
                    int borderPart = ((StyleIndex) styleTable).getBorderPart(borderIndex, 52);
                    sheetModel.setStyleIndex(endRow + 1, column, ((StyleIndex) styleTable).withBorder(styleIndex, borderPart), mode);
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Applies a shortcut style toggle with a style id to a range, dispatching by shape like
     * applyStyleToRange; a zero shortcut returns null and changes nothing.
     */
    public static Change applyShortStyle(
            SheetModel model,
            int styleId,
            short shortCutStyle,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        if (shortCutStyle == 0) {
            return null;
        }

        if (shortCutStyle == 0) {
            return null;
        }

        switch (ValueUtil.getRangeType(
                startRow, startCol, endRow, endCol)) {
            case 0:
                return activateStyleMatrixMode(
                        model, styleId, shortCutStyle, startRow, startCol, endRow, endCol,
                        mode);
            case 1:
                return applyStyleColumnMatrixMode(
                        model, styleId, shortCutStyle, startCol, endCol, mode);
            case 2:
                return applyStyleRowMatrixMode(
                        model, styleId, shortCutStyle, startRow, endRow, mode);

            case 3:
                return applyStyleSheetMatrixMode(model, styleId, shortCutStyle, mode);
            default:
                return null;
        }
    }

    /**
     * For each cell of a block, finds the index it shows, asks StyleIndex.applyShortcut for the
     * toggled index, and stores it through applyResolvedStyle, which leaves -1 when the cell would
     * inherit that result anyway.
     */
    private static Change activateStyleMatrixMode(
            SheetModel model,
            int styleId,
            short shortCutStyle,
            int startRow, int startCol, int endRow, int endCol, int mode
    ) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();

            changeList.add(
                    new RangeCommand(
                            model, startRow, startCol, endRow, endCol, mode));
        }

        // Column entries are gathered once; the array may be null or shorter than endCol + 1,
        // hence the j < colLen checks.
        int[] columnStyleIndices =
                collectColumnValues(model, startCol, endCol);

        int colLen = (columnStyleIndices != null) ? columnStyleIndices.length : 0;

        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();
        int tmpStyleValue = -1;
        // Computing the result for -1 up front means a first cell showing no style anywhere
        // matches tmpStyleValue and reuses this value.
        int selectionShortCutStyle = ((StyleIndex) styleTable).applyShortcut(
                tmpStyleValue, styleId, shortCutStyle);
        int default_styleIndex = model.getSheetStyleIndex();
        int cellAutoStyleIndex = -1;
        for (int i = endRow; i >= startRow; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i)) {
                continue;
            }
            int rowAutoStyleIndex = model.getRowStyleIndex(i);
            for (int j = endCol; j >= startCol; --j) {
                cellAutoStyleIndex = model.getStyleIndex(i, j);
                if (cellAutoStyleIndex == -1) {
                    cellAutoStyleIndex = rowAutoStyleIndex;
                    if (cellAutoStyleIndex == -1) {
                        cellAutoStyleIndex = (j < colLen) ? columnStyleIndices[j] : -1;
                    }
                    if (cellAutoStyleIndex == -1) {
                        cellAutoStyleIndex = default_styleIndex;
                    }
                }
                // Cache: applyShortcut is called again only when the shown index differs from the
                // previous cell's.
                if (tmpStyleValue != cellAutoStyleIndex) {
                    tmpStyleValue = cellAutoStyleIndex;
                    selectionShortCutStyle = ((StyleIndex) styleTable).applyShortcut(
                            tmpStyleValue, styleId, shortCutStyle);
                }

                applyResolvedStyle(model, i, j, selectionShortCutStyle, rowAutoStyleIndex,
                        (j < colLen) ? columnStyleIndices[j] : -1, default_styleIndex);
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Shortcut toggle for whole rows: each row entry is toggled first (a result equal to the sheet
     * style becomes -1), then every cell holding its own index, or inheriting a column or sheet
     * style in a row without an entry, is toggled.
     */
    private static Change applyStyleRowMatrixMode(
            SheetModel model,
            int styleId, short shortCutStyle,
            int startRow, int endRow, int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();

            changeList.add(
                    new RangeCommand(
                            model, startRow, 0, endRow, 16383, mode));
        }

        int[] columnStyleIndices = collectColumnValues(model, 0, 16383);
        int colLen = (columnStyleIndices != null) ? columnStyleIndices.length : 0;
        int tmpValue = -1;
        int selectionShortCutStyle = -1;
        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();
        int default_styleIndex = model.getSheetStyleIndex();
        for (int i = endRow; i >= startRow; --i) {
            int rowAutoStyleIndex = model.getRowStyleIndex(i);
            int rowShortCutStyle =
                    ((StyleIndex) styleTable).applyShortcut(rowAutoStyleIndex, styleId, shortCutStyle);
            if (rowShortCutStyle == default_styleIndex) {
                rowShortCutStyle = -1;
            }
            model.setRowStyleIndex(i, rowShortCutStyle, mode);

            int cellCount = model.getRowLength(i);
            // A row without an entry must also cover every column with an entry, so the walk
            // extends to colLen.
            if (rowShortCutStyle == -1 && cellCount < colLen) {
                cellCount = colLen;
            }
            for (int j = cellCount - 1; j >= 0; --j) {
                int cellAutoStyleIndex = model.getStyleIndex(i, j);
                if (cellAutoStyleIndex == -1) {
                    // Cells in a row that now has an entry inherit it and are skipped.
                    if (rowShortCutStyle != -1) {
                        continue;
                    }
                    cellAutoStyleIndex = (j < colLen) ? columnStyleIndices[j] : -1;
                    if (cellAutoStyleIndex == -1) {
                        cellAutoStyleIndex = default_styleIndex;
                    }
                }

                if (tmpValue != cellAutoStyleIndex) {
                    tmpValue = cellAutoStyleIndex;

                    selectionShortCutStyle = ((StyleIndex) styleTable).applyShortcut(
                            tmpValue, styleId, shortCutStyle);
                }

                applyResolvedStyle(model, i, j, selectionShortCutStyle, rowShortCutStyle,
                        (j < colLen) ? columnStyleIndices[j] : -1, default_styleIndex);
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Shortcut toggle for whole columns: column entries are toggled first, then cells in rows 0 to
     * getRowCount()-1 that hold their own or a row index; cells with neither inherit the new
     * column entry.
     */
    private static Change applyStyleColumnMatrixMode(
            SheetModel model,
            int styleId, short shortCutStyle,
            int startCol, int endCol, int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();

            changeList.add(
                    new RangeCommand(
                            model, 0, startCol, 1048575, endCol, mode));
        }

        int endRow =
                model.getRowCount() - 1;

        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();
        int default_styleIndex = model.getSheetStyleIndex();
        for (int i = endCol; i >= startCol; --i) {
            int columnStyleIndex = model.getColumnStyleIndex(i);
            int columnShortCutStyle =
                    ((StyleIndex) styleTable).applyShortcut(columnStyleIndex, styleId, shortCutStyle);

            if (columnShortCutStyle == default_styleIndex) {
                columnShortCutStyle = -1;
            }

            model.setColumnStyleIndex(i, columnShortCutStyle, mode);
        }

        // Gathered after the column entries were rewritten, so applyResolvedStyle compares against
        // the new entries.
        int[] columnStyleIndices = collectColumnValues(model, startCol, endCol);
        int colLen = (columnStyleIndices != null) ? columnStyleIndices.length : 0;
        int tmpValue = -1;
        int selectionShortCutStyle = -1;
        for (int i = endRow;
                i >= 0; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i)) {
                continue;
            }
            int rowAutoStyleIndex = model.getRowStyleIndex(i);
            for (int j = endCol; j >= startCol; --j) {
                int cellAutoStyleIndex = model.getStyleIndex(i, j);
                if (cellAutoStyleIndex == -1) {
                    cellAutoStyleIndex = rowAutoStyleIndex;
                }
                if (cellAutoStyleIndex == -1) {
                    continue;
                }

                if (tmpValue != cellAutoStyleIndex) {
                    tmpValue = cellAutoStyleIndex;

                    selectionShortCutStyle = ((StyleIndex) styleTable).applyShortcut(
                            tmpValue, styleId, shortCutStyle);
                }

                applyResolvedStyle(model, i, j, selectionShortCutStyle, rowAutoStyleIndex,
                        (j < colLen) ? columnStyleIndices[j] : -1, default_styleIndex);
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        // Marks the sheet dirty on every call, independent of mode.
        model.markDirty(16777216L);

        return changeList;
    }

    /**
     * Shortcut toggle for the whole sheet: the sheet entry is toggled, then every explicit index,
     * with the loops reaching -1 so row entries (column -1) and column entries (row -1) are
     * included.
     */
    private static Change applyStyleSheetMatrixMode(
            SheetModel model, int styleId, short shortCutStyle, int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();

            changeList.add(
                    new RangeCommand(
                            model, 0, 0, 1048575, 16383, mode));
        }

        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();

        int default_styleIndex = model.getSheetStyleIndex();
        model.setSheetStyleIndex(
                ((StyleIndex) styleTable).applyShortcut(default_styleIndex, styleId, shortCutStyle));

        int tmpValue = -1;
        int selectionShortCutStyle = -1;

        for (int i = model.getRowCount() - 1;
             i >= -1; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i)) {
                continue;
            }
            for (int j = model.getRowLength(i) - 1; j >= -1; --j) {
                int cellAutoStyleIndex = model.getStyleIndex(i, j);
                if (cellAutoStyleIndex == -1) {
                    continue;
                }

                if (tmpValue != cellAutoStyleIndex) {
                    tmpValue = cellAutoStyleIndex;

                    selectionShortCutStyle = ((StyleIndex) styleTable).applyShortcut(
                            tmpValue, styleId, shortCutStyle);
                }

                model.setStyleIndex(i, j, selectionShortCutStyle, mode);
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Stores the toggled index, but writes -1 when it equals what the cell would inherit: the row
     * entry if there is one, else the column entry, else the sheet style. Example: row entry 5 and
     * result 5 store -1; row entry -1, column entry 8 and result 5 store 5. Writes with mode 0.
     */
    private static void applyResolvedStyle(SheetModel model, int i, int j, int selectionShortCutStyle, int rowAutoStyleIndex, int columnAutoStyleIndex, int default_styleIndex) {
        if (rowAutoStyleIndex != -1) {
            if (selectionShortCutStyle == rowAutoStyleIndex) {
                selectionShortCutStyle = -1;
            }
        } else if (columnAutoStyleIndex != -1) {
            if (selectionShortCutStyle == columnAutoStyleIndex) {
                selectionShortCutStyle = -1;
            }
        } else {
            if (selectionShortCutStyle == default_styleIndex) {
                selectionShortCutStyle = -1;
            }
        }

        model.setStyleIndex(i, j, selectionShortCutStyle, 0);
    }

    /**
     * Applies a shortcut style without a style id, dispatching by shape; unlike applyStyleToRange
     * it adds no width, layout or dirty steps and returns the variant's change as it is.
     */
    public static Change applyShortStyleRange(
            SheetModel model,
            short shortCutStyle,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        if (shortCutStyle == 0) {
            return null;
        }

        Change baseChange = null;
        switch (ValueUtil.getRangeType(
                startRow, startCol, endRow, endCol)) {
            case 0:
                baseChange = applyShortStyleGrid(
                        model, shortCutStyle, startRow, startCol, endRow, endCol,
                        mode);
                break;
            case 1:
                baseChange = applyShortStyleRows(
                        model, shortCutStyle, startCol, endCol,
                        mode);
                break;
            case 2:
                baseChange = applyShortStyleColumns(
                        model, shortCutStyle, startRow, endRow,
                        mode);
                break;
            case 3:
                baseChange = applyShortStyleSheet(model, shortCutStyle, mode);
                break;
            default:
                break;
        }

        return baseChange;
    }

    /**
     * Block variant of the shortcut toggle using resolveShortcut. Bit 4 of the shortcut also
     * records a ConversionCommand for undo and reformats formula cells.
     */
    static Change applyShortStyleGrid(
            SheetModel model, short shortCutStyle,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            if (
                    (shortCutStyle &
                    0x4) != 0) {
                changeList.add(
                        new ConversionCommand(
                                model, startRow, startCol, endRow, endCol, mode));
            } else {
                changeList.add(
                        new RangeCommand(
                                model, startRow, startCol, endRow, endCol, mode));
            }
        }

        int[] columnStyleIndices =
                collectColumnValues(model, startCol, endCol);
        int colLen = (columnStyleIndices != null) ? columnStyleIndices.length : 0;

        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();
        int tmpStyleValue = -1;
        int shortCutStyleIndex = -1;
        int default_styleIndex = model.getSheetStyleIndex();
        for (int i = endRow; i >= startRow; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i)) {
                continue;
            }
            int rowAutoStyleIndex = model.getRowStyleIndex(i);
            for (int j = endCol; j >= startCol; --j) {
                int autoStyleValue = model.getStyleIndex(i, j);

                // A cell without its own index is only touched when it inherits a style of 1 or
                // more and the toggle changes it; a result below 1 is stored as -2.
                if (autoStyleValue == -1) {
                    int inheritedValue = rowAutoStyleIndex;
                    if (inheritedValue == -1) {
                        inheritedValue = (j < colLen) ? columnStyleIndices[j] : -1;
                    }
                    if (inheritedValue == -1) {
                        inheritedValue = default_styleIndex;
                    }
                    if (inheritedValue >= 1) {
                        if (tmpStyleValue != inheritedValue) {
                            tmpStyleValue = inheritedValue;
                            shortCutStyleIndex =
                                    ((StyleIndex) styleTable).resolveShortcut(inheritedValue, shortCutStyle);
                        }
                        if (shortCutStyleIndex != inheritedValue) {
                            model.setStyleIndex(i, j, shortCutStyleIndex >= 1 ? shortCutStyleIndex : -2, mode);
                        }
                    }
                } else {
                    if (tmpStyleValue != autoStyleValue) {
                        tmpStyleValue = autoStyleValue;
                        shortCutStyleIndex =
                                ((StyleIndex) styleTable).resolveShortcut(autoStyleValue, shortCutStyle);
                    }
                    // A cell with its own index keeps a result of 1 or more; otherwise it gets -1
                    // when no row, column or sheet style exists above it, else -2.
                    if (shortCutStyleIndex >= 1) {
                        model.setStyleIndex(i, j, shortCutStyleIndex, mode);
                    } else if (rowAutoStyleIndex < 1 && model.getColumnStyleIndex(j) < 1 && default_styleIndex < 1) {
                        model.setStyleIndex(i, j, -1, mode);
                    } else {
                        model.setStyleIndex(i, j, -2, mode);
                    }
                }

                if ((shortCutStyle & 4) != 0) {
                    updateFormulaCell(model, i, j);
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Whole-column variant of the shortcut toggle, working on the raw grid: column entries at grid
     * row 0 first, then each row's cells within the columns.
     */
    private static Change applyShortStyleRows(
            SheetModel model,
            short shortCutStyle,
            int startCol, int endCol, int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            if ((shortCutStyle & 4) != 0) {
                changeList.add(
                        new ConversionCommand(
                                model, 0, startCol, 1048575, endCol, mode));
            } else {
                changeList.add(
                        new RangeCommand(
                                model, 0, startCol, 1048575, endCol, mode));
            }
        }

        // the grid stores rows and columns one-based
        startCol++;
        endCol++;
        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();
        int tmpValue = -1;
        int selectionShortCutStyle = -1;
        int default_styleIndex = model.getSheetStyleIndex();
        GridModel gridModel = ((PivotContainer) model).getGrid();
        for (int i = endCol; i >= startCol; --i) {
            CellData columnCell = (CellData) gridModel.getCell(0, i);
            int columnValue = columnCell != null ? columnCell.getStyleIndex() : -1;
            // A column without an entry is treated as showing the sheet style, but only when that
            // is 1 or more; the assignment inside the condition does this.
            if (columnValue != -1 || (columnValue = default_styleIndex) >= 1) {
                if (tmpValue != columnValue) {
                    tmpValue = columnValue;
                    selectionShortCutStyle =
                            ((StyleIndex) styleTable).resolveShortcut(columnValue, shortCutStyle);
                }
                if (selectionShortCutStyle != columnValue) {
                    int storedValue = selectionShortCutStyle;
                    // The stored value is -1 when it equals the sheet style, -2 when the toggle
                    // gave -1 but the sheet style would still show through.
                    if (storedValue != default_styleIndex) {
                        if (storedValue == -1) {
                            storedValue = -2;
                        }
                    } else {
                        storedValue = -1;
                    }
                    gridModel.setCell(0, i,
                            columnCell != null ? columnCell.withStyleIndex(storedValue)
                                    : (CellData) ObjectCellPool.cachedTypedCell(null, storedValue), mode);
                }
            }
        }

        // Grid rows run from getRowCount() down to 1, each standing for sheet row i - 1.
        for (int i = model.getRowCount();
                i >= 1; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i - 1)) {
                continue;
            }
            int cellCount = gridModel.getCellCount(i);
            CellData rowCell = (CellData) gridModel.getCell(i, 0);
            int rowValue = rowCell != null ? rowCell.getStyleIndex() : -1;
            for (int j = endCol; j >= startCol; --j) {
                // Columns past the row's cell count have no cell.
                CellData cell = j <= cellCount ? (CellData) gridModel.getCell(i, j) : null;
                int cellAutoStyleIndex = cell != null ? cell.getStyleIndex() : -1;
                // A cell with no own index in a row whose entry is below 1 is not restyled, though
                // an existing formula cell is still reformatted when bit 4 is set.
                if (cellAutoStyleIndex == -1 && (cellAutoStyleIndex = rowValue) < 1) {
                    if (cell != null && (shortCutStyle & 4) != 0) {
                        updateFormulaCell(model, i - 1, j - 1);
                    }
                } else {
                    if (tmpValue != cellAutoStyleIndex) {
                        tmpValue = cellAutoStyleIndex;

                        selectionShortCutStyle =
                                ((StyleIndex) styleTable).resolveShortcut(cellAutoStyleIndex, shortCutStyle);
                    }
                    if (selectionShortCutStyle != cellAutoStyleIndex) {
                        int storedValue = selectionShortCutStyle;
                        // A result equal to the row entry is stored as -1 so the cell inherits it;
                        // a -1 result otherwise becomes -2.
                        if (storedValue != rowValue) {
                            if (storedValue == -1) {
                                storedValue = -2;
                            }
                        } else {
                            storedValue = -1;
                        }
                        cell = cell != null ? cell.withStyleIndex(storedValue)
                                : (CellData) ObjectCellPool.cachedTypedCell(null, storedValue);
                        gridModel.setCell(i, j, cell, mode);
                    }
                    if (cell != null && (shortCutStyle & 4) != 0) {
                        updateFormulaCell(model, i - 1, j - 1);
                    }
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Whole-row variant of the shortcut toggle: each row entry is toggled, then every cell up to
     * the widest of the row and the column entries is resolved and stored through
     * applyResolvedStyle.
     */
    private static Change applyShortStyleColumns(
            SheetModel model, short shortCutStyle,
            int startRow, int endRow, int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            new ChangeList();
            changeList = new ChangeList();
            if ((shortCutStyle & 4) != 0) {
                changeList.add(
                        new ConversionCommand(
                                model, startRow, 0, endRow, 16383));
            } else {
                changeList.add(
                        new RangeCommand(
                                model, startRow, 0, endRow, 16383));
            }
        }

        int[] columnStyleIndices = collectColumnValues(model, 0, 16383);
        int colLen = (columnStyleIndices != null) ? columnStyleIndices.length : 0;
        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();
        int tmpValue = -1;
        int selectionShortCutStyle = -1;
        int default_styleIndex = model.getSheetStyleIndex();

        for (int i = endRow; i >= startRow; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i)) {
                continue;
            }
            int rowAutoStyleIndex = model.getRowStyleIndex(i);
            // The row's own entry before the change, which its cells without their own index show.
            int rowOldStyleIndex = rowAutoStyleIndex;
            if (rowAutoStyleIndex == -1) {
                rowAutoStyleIndex = default_styleIndex;
            }
            if (tmpValue != rowAutoStyleIndex) {
                tmpValue = rowAutoStyleIndex;
                int resolved = ((StyleIndex) styleTable).resolveShortcut(rowAutoStyleIndex, shortCutStyle);
                // A usable result is stored unless it equals the sheet style; a result below 1
                // stores -2 when the sheet has a style to block, else -1.
                if (resolved >= 1) {
                    selectionShortCutStyle = resolved != default_styleIndex ? resolved : -1;
                } else {
                    selectionShortCutStyle = default_styleIndex >= 1 ? -2 : -1;
                }
            }
            // Kept for applyResolvedStyle, which compares each cell's result with the new row
            // entry.
            int rowShortCutStyle = selectionShortCutStyle;
            model.setRowStyleIndex(i, selectionShortCutStyle, mode);
            for (int j = Math.max(model.getRowLength(i), colLen) - 1; j >= 0; --j) {
                int cellAutoStyleIndex = model.getStyleIndex(i, j);
                // A cell without its own index is resolved from what it showed: the row's old
                // entry, else its column's, else the sheet style.
                if (cellAutoStyleIndex == -1) {
                    cellAutoStyleIndex = rowOldStyleIndex;
                    if (cellAutoStyleIndex == -1) {
                        cellAutoStyleIndex = (j < colLen) ? columnStyleIndices[j] : -1;
                    }
                    if (cellAutoStyleIndex == -1) {
                        cellAutoStyleIndex = default_styleIndex;
                    }
                }

                if (tmpValue != cellAutoStyleIndex) {
                    tmpValue = cellAutoStyleIndex;

                    selectionShortCutStyle =
                            ((StyleIndex) styleTable).resolveShortcut(cellAutoStyleIndex, shortCutStyle);
                }

                // A cell that showed a style but toggles to -1 is given -2, so it does not pick
                // the new row entry up again.
                applyResolvedStyle(model, i, j,
                        cellAutoStyleIndex >= 1 && selectionShortCutStyle == -1 ? -2 : selectionShortCutStyle,
                        rowShortCutStyle, (j < colLen) ? columnStyleIndices[j] : -1, default_styleIndex);
                if ((shortCutStyle & 4) != 0) {
                    updateFormulaCell(model, i, j);
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Whole-sheet variant of the shortcut toggle: the sheet entry, then column entries, then row
     * entries, then cell indexes are toggled, each level compared with the one it inherits from.
     */
    private static Change applyShortStyleSheet(
            SheetModel model, short shortCutStyle, int mode) {

        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            new ChangeList();
            changeList = new ChangeList();
            if ((shortCutStyle & 4) != 0) {
                changeList.add(
                        new ConversionCommand(
                                model, 0, 0, 1048575, 16383));
            } else {
                changeList.add(
                        new RangeCommand(
                                model, 0, 0, 1048575, 16383));
            }
        }

        StyleTable styleTable = ((PivotContainer) model).workbook.getStyleTable();

        int tmpValue = -1;
        int selectionShortCutStyle = -1;
        int default_styleIndex = model.getSheetStyleIndex();
        if (default_styleIndex >= 1) {
            if (tmpValue != default_styleIndex) {
                tmpValue = default_styleIndex;
                selectionShortCutStyle =
                        ((StyleIndex) styleTable).resolveShortcut(default_styleIndex, shortCutStyle);
            }
            // A result below 1 leaves the sheet without an entry, and from here the columns
            // compare against the toggled sheet value.
            model.setSheetStyleIndex(selectionShortCutStyle >= 1 ? selectionShortCutStyle : -1);
            default_styleIndex = selectionShortCutStyle;
        }

        for (int j = model.getRowLength(-1) - 1; j >= 0; --j) {
            int columnStyleIndex = model.getColumnStyleIndex(j);
            if (columnStyleIndex >= 1) {
                if (tmpValue != columnStyleIndex) {
                    tmpValue = columnStyleIndex;
                    selectionShortCutStyle =
                            ((StyleIndex) styleTable).resolveShortcut(columnStyleIndex, shortCutStyle);
                }
                // A column whose toggle is unusable gets -2 while a sheet style exists, -1
                // otherwise.
                if (selectionShortCutStyle != columnStyleIndex) {
                    if (selectionShortCutStyle >= 1) {
                        model.setColumnStyleIndex(j, selectionShortCutStyle, mode);
                    } else {
                        model.setColumnStyleIndex(j, default_styleIndex >= 1 ? -2 : -1, mode);
                    }
                }
            }
        }

        for (int i = model.getLastRow();
             i >= 0; --i) {
            if (DoorLayoutUtil.isRowExcluded(model, i)) {
                continue;
            }
            int rowStyleIndex = model.getRowStyleIndex(i);
            if (rowStyleIndex >= 1) {
                if (tmpValue != rowStyleIndex) {
                    tmpValue = rowStyleIndex;
                    selectionShortCutStyle =
                            ((StyleIndex) styleTable).resolveShortcut(rowStyleIndex, shortCutStyle);
                }
                if (selectionShortCutStyle != rowStyleIndex) {
                    if (selectionShortCutStyle >= 1) {
                        model.setRowStyleIndex(i, selectionShortCutStyle, mode);
                        rowStyleIndex = selectionShortCutStyle;
                    } else {
                        // The row's new stored value is kept so its cells below are compared
                        // against it.
                        rowStyleIndex = default_styleIndex >= 1 ? -2 : -1;
                        model.setRowStyleIndex(i, rowStyleIndex, mode);
                    }
                }
            }
            for (int j = model.getRowLength(i) - 1; j >= 0; --j) {
                int cellAutoStyleIndex = model.getStyleIndex(i, j);
                // Cells without an index of 1 or more keep it, but formula cells are still
                // reformatted when bit 4 is set.
                if (cellAutoStyleIndex < 1) {
                    if ((shortCutStyle & 4) != 0) {
                        updateFormulaCell(model, i, j);
                    }
                } else {
                    if (tmpValue != cellAutoStyleIndex) {
                        tmpValue = cellAutoStyleIndex;

                        selectionShortCutStyle =
                                ((StyleIndex) styleTable).resolveShortcut(cellAutoStyleIndex, shortCutStyle);
                    }
                    if (selectionShortCutStyle != cellAutoStyleIndex) {
                        if (selectionShortCutStyle >= 1) {
                            model.setStyleIndex(i, j, selectionShortCutStyle, mode);
                        } else {
                            model.setStyleIndex(i, j, rowStyleIndex >= 1 ? -2 : -1, mode);
                        }
                    }
                    if ((shortCutStyle & 4) != 0) {
                        updateFormulaCell(model, i, j);
                    }
                }
            }
        }

        if (changeList != null) {
            changeList.end();
        }

        return changeList;
    }

    /**
     * Replaces a formula cell's value with a clone formatted by TextOps.applyFormat; any other
     * value is left alone.
     */
    private static void updateFormulaCell(SheetModel model, int row, int column) {
        Object value = model.getCellValue(row, column);
        if (value instanceof FormulaCell) {
            FormulaCell formulaCell = (FormulaCell) value;
            DocModel docModel = model.getDocModel();
            FormulaCell copy = (FormulaCell) formulaCell.clone(docModel, -1, docModel, -1, 0);
            TextOps.applyFormat(model, copy);
            model.setCellValue(row, column, copy);
        }
    }

    /**
     * Steps the indent up by one across a range, dispatching by shape; unknown shapes return null.
     */
    public static Change increaseIndent(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        switch (ValueUtil.getRangeType(startRow, startCol, endRow, endCol)) {
            case 0:
                return increaseIndentBlock(workbook, sheetModel, startRow, startCol, endRow, endCol, mode);
            case 1:
                return increaseIndentColumns(workbook, sheetModel, startCol, endCol, mode);
            case 2:
                return increaseIndentRows(workbook, sheetModel, startRow, endRow, mode);
            case 3:
                return increaseIndentSheet(workbook, sheetModel, mode);
            default:
                return null;
        }
    }

    /**
     * Indents a block of cells: each position's shown style is cloned, aligned for indenting and
     * given one more indent level, with a cache for runs of equal indexes; positions with no style
     * anywhere get a plain style indented once.
     */
    private static Change increaseIndentBlock(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new RangeCommand(sheetModel, startRow, startCol, endRow, endCol, mode));
        }
        StyleTable styleTable = workbook.getStyleTable();
        // Left-aligned style with indent 1, registered once and used wherever nothing is
        // inherited.
        CellStyle baseStyle = new CellStyle(sheetModel);
        baseStyle.horizontalAlignSet = true;
        baseStyle.horizontalAlign = 1;
        baseStyle.indentSet = true;
        baseStyle.indent = 1;
        int baseIndex = styleTable.addStyle(baseStyle);
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        CellData baseCell = (CellData) ObjectCellPool.cachedTypedCell(null, baseIndex);
        GridModel gridModel = ((PivotContainer) sheetModel).getGrid();
        for (int row = endRow; row >= startRow; --row) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            int rowStyleIndex = sheetModel.getStyleIndex(row, -1);
            for (int column = endCol; column >= startCol; --column) {
                int currentIndex = sheetModel.getStyleIndex(row, column);
                if (currentIndex == -1) {
                    currentIndex = rowStyleIndex;
                }
                if (currentIndex == -1) {
                    currentIndex = sheetModel.getStyleIndex(-1, column);
                }
                if (currentIndex == -1) {
                    currentIndex = sheetModel.getSheetStyleIndex();
                }
                if (currentIndex == -1) {
                    // Grid coordinates are one higher than sheet coordinates; an empty position
                    // gets the pooled base cell, an existing one just the index.
                    if (gridModel.getCell(row + 1, column + 1) == null) {
                        gridModel.setCell(row + 1, column + 1, baseCell, mode);
                    } else {
                        sheetModel.setStyleIndex(row, column, baseIndex, mode);
                    }
                } else if (lastOriginalIndex == currentIndex) {
                    if (lastMergedIndex != lastOriginalIndex) {
                        sheetModel.setStyleIndex(row, column, lastMergedIndex, mode);
                    }
                } else {
                    lastOriginalIndex = currentIndex;
                    CellStyle originalStyle = styleTable.getStyle(currentIndex);
                    CellStyle indented;
                    if (originalStyle != null) {
                        // Indent stops at 15; the cache then maps this index to itself so later
                        // cells with it are skipped too.
                        if (originalStyle.indent >= 15) {
                            lastMergedIndex = currentIndex;
                            continue;
                        }
                        indented = (CellStyle) originalStyle.clone();
                        // Horizontal text whose alignment is neither 1 nor 3 becomes 1; vertical
                        // text whose vertical alignment is neither 0 nor 2 becomes 0. Rotation is
                        // reset before the level rises. Example: indent 3 becomes 4, while 15
                        // stays 15.
                        if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                            indented.horizontalAlignSet = true;
                            indented.horizontalAlign = 1;
                        }
                        if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                            indented.verticalAlignSet = true;
                            indented.verticalAlign = 0;
                        }
                        indented.rotation = 0;
                        indented.indentSet = true;
                        indented.indent++;
                    } else {
                        indented = baseStyle;
                    }
                    sheetModel.setStyleIndex(row, column, lastMergedIndex = styleTable.addStyle(indented), mode);
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Same walk as applyStyleRowSpan, with indenting in place of merging. The column entry comes
     * first, then the cells in rows 0..getLastRow().
     */
    private static Change increaseIndentColumns(
            Workbook workbook, SheetModel sheetModel,
            int startCol, int endCol, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle baseStyle = new CellStyle(sheetModel);
        baseStyle.horizontalAlignSet = true;
        baseStyle.horizontalAlign = 1;
        baseStyle.indentSet = true;
        baseStyle.indent = 1;
        int baseIndex = styleTable.addStyle(baseStyle);
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        int lastRow = sheetModel.getLastRow() + 1;
        boolean checkDoorHidden = DoorLayoutUtil.isFilterActive(sheetModel);
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        // The array has getLastRow() + 1 slots, which matches the cell loop bound lastRow - 1.
        int[] rowStyleIndices = new int[lastRow];
        for (int i = 0; i < lastRow; i++) {
            rowStyleIndices[i] = sheetModel.getStyleIndex(i, -1);
        }
        for (int column = endCol; column >= startCol; --column) {
            int columnDefaultIndex = sheetModel.getColumnStyleIndex(column);
            int currentIndex = columnDefaultIndex;
            if (currentIndex == -1) {
                int inheritedIndex = sheetStyleIndex;
                if (inheritedIndex != -1) {
                    if (baseIndex != inheritedIndex) {
                        if (lastOriginalIndex == inheritedIndex) {
                            if (lastOriginalIndex != lastMergedIndex) {
                                if (changeList != null) {
                                    changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                                }
                                sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
                            }
                        } else {
                            lastOriginalIndex = inheritedIndex;
                            CellStyle originalStyle = styleTable.getStyle(inheritedIndex);
                            CellStyle indented;
                            if (originalStyle != null) {
                                if (originalStyle.indent >= 15) {
                                    lastMergedIndex = inheritedIndex;
                                    continue;
                                }
                                indented = (CellStyle) originalStyle.clone();
                                if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                                    indented.horizontalAlignSet = true;
                                    indented.horizontalAlign = 1;
                                }
                                if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                                    indented.verticalAlignSet = true;
                                    indented.verticalAlign = 0;
                                }
                                indented.rotation = 0;
                                indented.indentSet = true;
                                indented.indent++;
                            } else {
                                indented = baseStyle;
                            }
                            if (changeList != null) {
                                changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                            }
                            sheetModel.setColumnStyleIndex(column, lastMergedIndex = styleTable.addStyle(indented), mode);
                        }
                    }
                } else {
                    if (changeList != null) {
                        changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                    }
                    sheetModel.setColumnStyleIndex(column, baseIndex, mode);
                }
            } else if (lastOriginalIndex == currentIndex) {
                if (lastMergedIndex != lastOriginalIndex) {
                    if (changeList != null) {
                        changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                    }
                    sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
                }
            } else {
                lastOriginalIndex = currentIndex;
                CellStyle originalStyle = styleTable.getStyle(currentIndex);
                CellStyle indented;
                if (originalStyle != null) {
                    if (originalStyle.indent >= 15) {
                        lastMergedIndex = currentIndex;
                        continue;
                    }
                    indented = (CellStyle) originalStyle.clone();
                    if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                        indented.horizontalAlignSet = true;
                        indented.horizontalAlign = 1;
                    }
                    if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                        indented.verticalAlignSet = true;
                        indented.verticalAlign = 0;
                    }
                    indented.rotation = 0;
                    indented.indentSet = true;
                    indented.indent++;
                } else {
                    indented = baseStyle;
                }
                if (changeList != null) {
                    changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                }
                sheetModel.setColumnStyleIndex(column, lastMergedIndex = styleTable.addStyle(indented), mode);
            }

            // The cell cache restarts for each column, seeded so that cells already at the base
            // index count as done.
            int lastCellOriginal = -1;
            int lastCellMerged = baseIndex;
            for (int row = lastRow - 1; row >= 0; --row) {
                int cellIndex = sheetModel.getStyleIndex(row, column);
                int currentCellIndex = cellIndex;
                if (currentCellIndex == -1) {
                    currentCellIndex = rowStyleIndices[row];
                }
                // Hidden rows under a filter get the index they showed as their own (or -2 for
                // none), written with mode 0, so the new column entry does not reach them.
                if (checkDoorHidden && sheetModel.isRowHidden(row)) {
                    if (changeList != null) {
                        changeList.add(new CellCommand(sheetModel, row, column, cellIndex, mode));
                    }
                    if (currentCellIndex == -1) {
                        sheetModel.setStyleIndex(row, column, -2, 0);
                    } else {
                        sheetModel.setStyleIndex(row, column, currentCellIndex, 0);
                    }
                } else if (currentCellIndex != -1) {
                    if (currentCellIndex == lastCellOriginal) {
                        if (lastCellMerged != currentCellIndex) {
                            if (changeList != null) {
                                changeList.add(new CellCommand(sheetModel, row, column, cellIndex, mode));
                            }
                            sheetModel.setStyleIndex(row, column, lastCellMerged, mode);
                        }
                    } else {
                        lastCellOriginal = currentCellIndex;
                        CellStyle originalStyle = styleTable.getStyle(currentCellIndex);
                        CellStyle indented;
                        if (originalStyle != null) {
                            if (originalStyle.indent >= 15) {
                                lastCellMerged = currentCellIndex;
                                continue;
                            }
                            indented = (CellStyle) originalStyle.clone();
                            if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                                indented.horizontalAlignSet = true;
                                indented.horizontalAlign = 1;
                            }
                            if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                                indented.verticalAlignSet = true;
                                indented.verticalAlign = 0;
                            }
                            indented.rotation = 0;
                            indented.indentSet = true;
                            indented.indent++;
                        } else {
                            indented = baseStyle;
                        }
                        if (changeList != null) {
                            changeList.add(new CellCommand(sheetModel, row, column, cellIndex, mode));
                        }
                        sheetModel.setStyleIndex(row, column, lastCellMerged = styleTable.addStyle(indented), mode);
                    }
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Indents whole rows: each row entry, or the sheet style it falls back to, gets one more
     * level, then each cell up to the row's last column that holds its own index or inherits a
     * column entry.
     */
    private static Change increaseIndentRows(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int endRow, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new SpanCommand(sheetModel, startRow, endRow, true));
            changeList.add(new RangeCommand(sheetModel, startRow, 0, endRow, sheetModel.getMaxUsedColumn(), mode));
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle baseStyle = new CellStyle(sheetModel);
        baseStyle.horizontalAlignSet = true;
        baseStyle.horizontalAlign = 1;
        baseStyle.indentSet = true;
        baseStyle.indent = 1;
        int baseIndex = styleTable.addStyle(baseStyle);
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        int lastRow = sheetModel.getLastRow();
        int row = endRow + 1;
        while (row-- > startRow) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            // Rows past the last used row count as having no entry.
            int rowStyleIndex = row > lastRow ? -1 : sheetModel.getRowStyleIndex(row);
            if (rowStyleIndex == -1) {
                int sheetStyleIndex = sheetModel.getSheetStyleIndex();
                if (sheetStyleIndex != -1) {
                    if (baseIndex != sheetStyleIndex) {
                        if (lastOriginalIndex == sheetStyleIndex) {
                            if (lastOriginalIndex != lastMergedIndex) {
                                sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                            }
                        } else {
                            lastOriginalIndex = sheetStyleIndex;
                            CellStyle originalStyle = styleTable.getStyle(sheetStyleIndex);
                            CellStyle indented;
                            if (originalStyle != null) {
                                if (originalStyle.indent >= 15) {
                                    lastMergedIndex = sheetStyleIndex;
                                    continue;
                                }
                                indented = (CellStyle) originalStyle.clone();
                                if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                                    indented.horizontalAlignSet = true;
                                    indented.horizontalAlign = 1;
                                }
                                if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                                    indented.verticalAlignSet = true;
                                    indented.verticalAlign = 0;
                                }
                                indented.rotation = 0;
                                indented.indentSet = true;
                                indented.indent++;
                            } else {
                                indented = baseStyle;
                            }
                            sheetModel.setRowStyleIndex(row, lastMergedIndex = styleTable.addStyle(indented), mode);
                        }
                    }
                } else {
                    // A row with no entry and no sheet style takes the plain indented style.
                    sheetModel.setRowStyleIndex(row, baseIndex, mode);
                }
            } else if (lastOriginalIndex == rowStyleIndex) {
                if (lastOriginalIndex != lastMergedIndex) {
                    sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                }
            } else {
                lastOriginalIndex = rowStyleIndex;
                CellStyle originalStyle = styleTable.getStyle(rowStyleIndex);
                CellStyle indented;
                if (originalStyle != null) {
                    if (originalStyle.indent >= 15) {
                        lastMergedIndex = rowStyleIndex;
                        continue;
                    }
                    indented = (CellStyle) originalStyle.clone();
                    if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                        indented.horizontalAlignSet = true;
                        indented.horizontalAlign = 1;
                    }
                    if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                        indented.verticalAlignSet = true;
                        indented.verticalAlign = 0;
                    }
                    indented.rotation = 0;
                    indented.indentSet = true;
                    indented.indent++;
                } else {
                    indented = baseStyle;
                }
                sheetModel.setRowStyleIndex(row, lastMergedIndex = styleTable.addStyle(indented), mode);
            }
            // The cell walk has no cache; each cell's style is indented on its own, and cells
            // already at 15 are skipped.
            for (int column = sheetModel.getLastColumn(row, row); column >= 0; --column) {
                int styleIndex = sheetModel.getStyleIndex(row, column);
                if (styleIndex == -1) {
                    styleIndex = sheetModel.getColumnStyleIndex(column);
                }
                if (styleIndex != -1) {
                    CellStyle originalStyle = styleTable.getStyle(styleIndex);
                    CellStyle indented;
                    if (originalStyle != null) {
                        if (originalStyle.indent >= 15) {
                            continue;
                        }
                        indented = (CellStyle) originalStyle.clone();
                        if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
                            indented.horizontalAlignSet = true;
                            indented.horizontalAlign = 1;
                        }
                        if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
                            indented.verticalAlignSet = true;
                            indented.verticalAlign = 0;
                        }
                        indented.rotation = 0;
                        indented.indentSet = true;
                        indented.indent++;
                    } else {
                        indented = baseStyle;
                    }
                    sheetModel.setStyleIndex(row, column, styleTable.addStyle(indented), mode);
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Indents the whole sheet: the sheet style, or a fresh one when there is none, gets one more
     * level, then every used column is indented through increaseIndentColumns.
     */
    private static Change increaseIndentSheet(Workbook workbook, SheetModel sheetModel, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle sheetStyle = styleTable.getStyle(sheetModel.getSheetStyleIndex());
        // A sheet style already at 15 ends the call with no change; the list, if any, is ended
        // empty.
        if (sheetStyle != null && sheetStyle.indent >= 15) {
            if (changeList != null) {
                changeList.end();
            }
            return changeList;
        }
        if (changeList != null) {
            changeList.add(new SheetCommand(sheetModel));
        }
        CellStyle indented = sheetStyle != null ? (CellStyle) sheetStyle.clone() : new CellStyle(sheetModel);
        if (!indented.verticalText && indented.horizontalAlign != 1 && indented.horizontalAlign != 3) {
            indented.horizontalAlignSet = true;
            indented.horizontalAlign = 1;
        }
        if (indented.verticalText && indented.verticalAlign != 0 && indented.verticalAlign != 2) {
            indented.verticalAlignSet = true;
            indented.verticalAlign = 0;
        }
        indented.rotation = 0;
        indented.indentSet = true;
        indented.indent++;
        sheetModel.setSheetStyleIndex(styleTable.addStyle(indented));
        // Columns 0 to getUsedColumnCount()-1 are covered; with no used column only the sheet
        // style changes.
        int lastColumn = sheetModel.getUsedColumnCount() - 1;
        if (lastColumn >= 0) {
            Change columnChange = increaseIndentColumns(workbook, sheetModel, 0, lastColumn, mode);
            if (changeList != null) {
                changeList.add(columnChange);
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Steps the indent down by one across a range, dispatching by shape; unknown shapes return
     * null.
     */
    public static Change decreaseIndent(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        switch (ValueUtil.getRangeType(startRow, startCol, endRow, endCol)) {
            case 0:
                return decreaseIndentBlock(workbook, sheetModel, startRow, startCol, endRow, endCol, mode);
            case 1:
                return decreaseIndentColumns(workbook, sheetModel, startCol, endCol, mode);
            case 2:
                return decreaseIndentRows(workbook, sheetModel, startRow, endRow, mode);
            case 3:
                return decreaseIndentSheet(workbook, sheetModel, mode);
            default:
                return null;
        }
    }

    /**
     * Outdents a block of cells: each shown style with indent above 0 is cloned with one level
     * less; positions with no style anywhere get a plain new style. Alignment and rotation are not
     * touched, unlike indenting.
     */
    private static Change decreaseIndentBlock(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new RangeCommand(sheetModel, startRow, startCol, endRow, endCol, mode));
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle baseStyle = new CellStyle(sheetModel);
        int baseIndex = styleTable.addStyle(baseStyle);
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        CellData baseCell = (CellData) ObjectCellPool.cachedTypedCell(null, baseIndex);
        GridModel gridModel = ((PivotContainer) sheetModel).getGrid();
        for (int row = endRow; row >= startRow; --row) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            int rowStyleIndex = sheetModel.getStyleIndex(row, -1);
            for (int column = endCol; column >= startCol; --column) {
                int currentIndex = sheetModel.getStyleIndex(row, column);
                if (currentIndex == -1) {
                    currentIndex = rowStyleIndex;
                }
                if (currentIndex == -1) {
                    currentIndex = sheetModel.getStyleIndex(-1, column);
                }
                if (currentIndex == -1) {
                    currentIndex = sheetModel.getSheetStyleIndex();
                }
                if (currentIndex == -1) {
                    if (gridModel.getCell(row + 1, column + 1) == null) {
                        gridModel.setCell(row + 1, column + 1, baseCell, mode);
                    } else {
                        sheetModel.setStyleIndex(row, column, baseIndex, mode);
                    }
                } else if (lastOriginalIndex == currentIndex) {
                    if (lastMergedIndex != lastOriginalIndex) {
                        sheetModel.setStyleIndex(row, column, lastMergedIndex, mode);
                    }
                } else {
                    lastOriginalIndex = currentIndex;
                    CellStyle originalStyle = styleTable.getStyle(currentIndex);
                    CellStyle outdented;
                    if (originalStyle != null) {
                        // Indent 0 or less is the floor; the cache maps the index to itself so
                        // later cells with it are skipped.
                        if (originalStyle.indent <= 0) {
                            lastMergedIndex = currentIndex;
                            continue;
                        }
                        outdented = (CellStyle) originalStyle.clone();
                        outdented.indent--;
                    } else {
                        outdented = baseStyle;
                    }
                    sheetModel.setStyleIndex(row, column, lastMergedIndex = styleTable.addStyle(outdented), mode);
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Outdents whole columns the same way increaseIndentColumns indents them: column entry first,
     * then cells in rows 0 to getLastRow(), with hidden filtered rows given their shown index as
     * their own.
     */
    private static Change decreaseIndentColumns(
            Workbook workbook, SheetModel sheetModel,
            int startCol, int endCol, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle baseStyle = new CellStyle(sheetModel);
        int baseIndex = styleTable.addStyle(baseStyle);
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        int lastRow = sheetModel.getLastRow() + 1;
        boolean checkDoorHidden = DoorLayoutUtil.isFilterActive(sheetModel);
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        int[] rowStyleIndices = new int[lastRow];
        for (int i = 0; i < lastRow; i++) {
            rowStyleIndices[i] = sheetModel.getStyleIndex(i, -1);
        }
        for (int column = endCol; column >= startCol; --column) {
            int columnDefaultIndex = sheetModel.getColumnStyleIndex(column);
            int currentIndex = columnDefaultIndex;
            if (currentIndex == -1) {
                int inheritedIndex = sheetStyleIndex;
                if (inheritedIndex != -1) {
                    if (baseIndex != inheritedIndex) {
                        if (lastOriginalIndex == inheritedIndex) {
                            if (lastOriginalIndex != lastMergedIndex) {
                                if (changeList != null) {
                                    changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                                }
                                sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
                            }
                        } else {
                            lastOriginalIndex = inheritedIndex;
                            CellStyle originalStyle = styleTable.getStyle(inheritedIndex);
                            CellStyle outdented;
                            if (originalStyle != null) {
                                if (originalStyle.indent <= 0) {
                                    lastMergedIndex = inheritedIndex;
                                    continue;
                                }
                                outdented = (CellStyle) originalStyle.clone();
                                outdented.indent--;
                            } else {
                                outdented = baseStyle;
                            }
                            if (changeList != null) {
                                changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                            }
                            sheetModel.setColumnStyleIndex(column, lastMergedIndex = styleTable.addStyle(outdented), mode);
                        }
                    }
                } else {
                    if (changeList != null) {
                        changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                    }
                    sheetModel.setColumnStyleIndex(column, baseIndex, mode);
                }
            } else if (lastOriginalIndex == currentIndex) {
                if (lastMergedIndex != lastOriginalIndex) {
                    if (changeList != null) {
                        changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                    }
                    sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
                }
            } else {
                lastOriginalIndex = currentIndex;
                CellStyle originalStyle = styleTable.getStyle(currentIndex);
                CellStyle outdented;
                if (originalStyle != null) {
                    if (originalStyle.indent <= 0) {
                        lastMergedIndex = currentIndex;
                        continue;
                    }
                    outdented = (CellStyle) originalStyle.clone();
                    outdented.indent--;
                } else {
                    outdented = baseStyle;
                }
                if (changeList != null) {
                    changeList.add(new CellCommand(sheetModel, -1, column, columnDefaultIndex, mode));
                }
                sheetModel.setColumnStyleIndex(column, lastMergedIndex = styleTable.addStyle(outdented), mode);
            }

            int lastCellOriginal = -1;
            int lastCellMerged = baseIndex;
            for (int row = lastRow - 1; row >= 0; --row) {
                int cellIndex = sheetModel.getStyleIndex(row, column);
                int currentCellIndex = cellIndex;
                if (currentCellIndex == -1) {
                    currentCellIndex = rowStyleIndices[row];
                }
                if (checkDoorHidden && sheetModel.isRowHidden(row)) {
                    if (changeList != null) {
                        changeList.add(new CellCommand(sheetModel, row, column, cellIndex, mode));
                    }
                    if (currentCellIndex == -1) {
                        sheetModel.setStyleIndex(row, column, -2, 0);
                    } else {
                        sheetModel.setStyleIndex(row, column, currentCellIndex, 0);
                    }
                } else if (currentCellIndex != -1) {
                    if (currentCellIndex == lastCellOriginal) {
                        if (lastCellMerged != currentCellIndex) {
                            if (changeList != null) {
                                changeList.add(new CellCommand(sheetModel, row, column, cellIndex, mode));
                            }
                            sheetModel.setStyleIndex(row, column, lastCellMerged, mode);
                        }
                    } else {
                        lastCellOriginal = currentCellIndex;
                        CellStyle originalStyle = styleTable.getStyle(currentCellIndex);
                        CellStyle outdented;
                        if (originalStyle != null) {
                            if (originalStyle.indent <= 0) {
                                lastCellMerged = currentCellIndex;
                                continue;
                            }
                            outdented = (CellStyle) originalStyle.clone();
                            outdented.indent--;
                        } else {
                            outdented = baseStyle;
                        }
                        if (changeList != null) {
                            changeList.add(new CellCommand(sheetModel, row, column, cellIndex, mode));
                        }
                        sheetModel.setStyleIndex(row, column, lastCellMerged = styleTable.addStyle(outdented), mode);
                    }
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Outdents whole rows: row entries, or the sheet style they fall back to, lose one level, then
     * each cell up to the row's last column that holds its own index or inherits a column entry.
     */
    private static Change decreaseIndentRows(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int endRow, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
            changeList.add(new SpanCommand(sheetModel, startRow, endRow, true));
            changeList.add(new RangeCommand(sheetModel, startRow, 0, endRow, sheetModel.getMaxUsedColumn(), mode));
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle baseStyle = new CellStyle(sheetModel);
        int baseIndex = styleTable.addStyle(baseStyle);
        int lastOriginalIndex = -1;
        int lastMergedIndex = -1;
        int lastRow = sheetModel.getLastRow();
        int row = endRow + 1;
        while (row-- > startRow) {
            if (DoorLayoutUtil.isRowExcluded(sheetModel, row)) {
                continue;
            }
            int rowStyleIndex = row > lastRow ? -1 : sheetModel.getRowStyleIndex(row);
            if (rowStyleIndex == -1) {
                int sheetStyleIndex = sheetModel.getSheetStyleIndex();
                if (sheetStyleIndex != -1) {
                    if (baseIndex != sheetStyleIndex) {
                        if (lastOriginalIndex == sheetStyleIndex) {
                            if (lastOriginalIndex != lastMergedIndex) {
                                sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                            }
                        } else {
                            lastOriginalIndex = sheetStyleIndex;
                            CellStyle originalStyle = styleTable.getStyle(sheetStyleIndex);
                            CellStyle outdented;
                            if (originalStyle != null) {
                                if (originalStyle.indent <= 0) {
                                    lastMergedIndex = sheetStyleIndex;
                                    continue;
                                }
                                outdented = (CellStyle) originalStyle.clone();
                                outdented.indent--;
                            } else {
                                outdented = baseStyle;
                            }
                            sheetModel.setRowStyleIndex(row, lastMergedIndex = styleTable.addStyle(outdented), mode);
                        }
                    }
                } else {
                    sheetModel.setRowStyleIndex(row, baseIndex, mode);
                }
            } else if (lastOriginalIndex == rowStyleIndex) {
                if (lastOriginalIndex != lastMergedIndex) {
                    sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                }
            } else {
                lastOriginalIndex = rowStyleIndex;
                CellStyle originalStyle = styleTable.getStyle(rowStyleIndex);
                CellStyle outdented;
                if (originalStyle != null) {
                    if (originalStyle.indent <= 0) {
                        lastMergedIndex = rowStyleIndex;
                        continue;
                    }
                    outdented = (CellStyle) originalStyle.clone();
                    outdented.indent--;
                } else {
                    outdented = baseStyle;
                }
                sheetModel.setRowStyleIndex(row, lastMergedIndex = styleTable.addStyle(outdented), mode);
            }
            for (int column = sheetModel.getLastColumn(row, row); column >= 0; --column) {
                int styleIndex = sheetModel.getStyleIndex(row, column);
                if (styleIndex == -1) {
                    styleIndex = sheetModel.getColumnStyleIndex(column);
                }
                if (styleIndex != -1) {
                    CellStyle originalStyle = styleTable.getStyle(styleIndex);
                    CellStyle outdented;
                    if (originalStyle != null) {
                        if (originalStyle.indent <= 0) {
                            continue;
                        }
                        outdented = (CellStyle) originalStyle.clone();
                        outdented.indent--;
                    } else {
                        outdented = baseStyle;
                    }
                    sheetModel.setStyleIndex(row, column, styleTable.addStyle(outdented), mode);
                }
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Outdents the whole sheet and then every used column; a sheet style already at indent 0 or
     * below ends the call with no change.
     */
    private static Change decreaseIndentSheet(Workbook workbook, SheetModel sheetModel, int mode) {
        ChangeList changeList = null;
        if ((mode & 4) != 0) {
            changeList = new ChangeList();
        }
        StyleTable styleTable = workbook.getStyleTable();
        CellStyle sheetStyle = styleTable.getStyle(sheetModel.getSheetStyleIndex());
        if (sheetStyle != null && sheetStyle.indent <= 0) {
            if (changeList != null) {
                changeList.end();
            }
            return changeList;
        }
        if (changeList != null) {
            changeList.add(new SheetCommand(sheetModel));
        }
        // Without a sheet style a fresh one is stored unchanged; otherwise the copy is
        // left-aligned, made horizontal, unrotated and lowered by one level.
        if (sheetStyle == null) {
            sheetStyle = new CellStyle(sheetModel);
        } else {
            sheetStyle = (CellStyle) sheetStyle.clone();
            sheetStyle.horizontalAlignSet = true;
            sheetStyle.horizontalAlign = 1;
            sheetStyle.verticalText = false;
            sheetStyle.rotation = 0;
            sheetStyle.indentSet = true;
            sheetStyle.indent--;
        }
        sheetModel.setSheetStyleIndex(styleTable.addStyle(sheetStyle));
        int lastColumn = sheetModel.getUsedColumnCount() - 1;
        if (lastColumn >= 0) {
            Change columnChange = decreaseIndentColumns(workbook, sheetModel, 0, lastColumn, mode);
            if (changeList != null) {
                changeList.add(columnChange);
            }
        }
        if (changeList != null) {
            changeList.end();
        }
        return changeList;
    }

    /**
     * Merges a style into every row entry, cell style, column entry and sheet style in the range
     * whose styleName equals the given name, returning no undo record.
     */
    public static void applyStyleByName(
            Workbook workbook, SheetModel sheetModel,
            int startRow, int startCol, int endRow, int endCol,
            CellStyle newStyle, int mode, String name) {
        StyleTable styleTable = workbook.getStyleTable();
        int lastMergedIndex = -1;
        int lastCellMergedIndex = -1;
        int lastCellOriginalIndex = -1;
        if ((endRow - startRow) * (endCol - startCol) > FontConstants.maxRow) {
            mode &= 2;
        }
        int row = endRow + 1;
        while (row-- > startRow) {
            int rowStyleIndex = sheetModel.getRowStyleIndex(row);
            // Row entries of 0 or below are left alone; lastMergedIndex is shared with the column
            // pass later.
            if (rowStyleIndex > 0) {
                if (rowStyleIndex != lastMergedIndex) {
                    CellStyle originalStyle = styleTable.getStyle(rowStyleIndex);
                    if (name.equals(originalStyle.styleName)) {
                        CellStyle merged = (CellStyle) originalStyle.clone();
                        merged.merge(newStyle);
                        sheetModel.setRowStyleIndex(row, lastMergedIndex = styleTable.addStyle(merged), mode);
                    }
                } else {
                    sheetModel.setRowStyleIndex(row, lastMergedIndex, mode);
                }
            }
            int column = endCol + 1;
            while (column-- > startCol) {
                CellStyle cellStyle = sheetModel.getCellStyle(row, column);
                // addStyle is used to obtain the cell style's index; a cell already at the last
                // merged result is skipped.
                if (cellStyle != null && name.equals(cellStyle.styleName)
                        && styleTable.addStyle(cellStyle) != lastCellMergedIndex) {
                    int cellStyleIndex = styleTable.addStyle(cellStyle);
                    // A new original index is merged once; a repeat of the last one reuses the
                    // stored result.
                    if (cellStyleIndex != lastCellOriginalIndex) {
                        lastCellOriginalIndex = cellStyleIndex;
                        CellStyle merged = (CellStyle) cellStyle.clone();
                        merged.merge(newStyle);
                        sheetModel.setStyleIndex(row, column, lastCellMergedIndex = styleTable.addStyle(merged), mode);
                        continue;
                    }
                    sheetModel.setStyleIndex(row, column, lastCellMergedIndex, mode);
                }
            }
        }
        int column = endCol + 1;
        while (column-- > startCol) {
            int columnStyleIndex = sheetModel.getColumnStyleIndex(column);
            if (columnStyleIndex > 0) {
                // The column pass reuses lastMergedIndex from the row pass, so a column already
                // holding that result is set to it again.
                if (columnStyleIndex != lastMergedIndex) {
                    CellStyle originalStyle = styleTable.getStyle(columnStyleIndex);
                    if (name.equals(originalStyle.styleName)) {
                        CellStyle merged = (CellStyle) originalStyle.clone();
                        merged.merge(newStyle);
                        sheetModel.setColumnStyleIndex(column, lastMergedIndex = styleTable.addStyle(merged), mode);
                    }
                    continue;
                }
                sheetModel.setColumnStyleIndex(column, lastMergedIndex, mode);
            }
        }
        int sheetStyleIndex = sheetModel.getSheetStyleIndex();
        // The sheet style is merged last, only when it exists and carries the name.
        if (sheetStyleIndex > 0) {
            CellStyle originalStyle = styleTable.getStyle(sheetStyleIndex);
            if (name.equals(originalStyle.styleName)) {
                CellStyle merged = (CellStyle) originalStyle.clone();
                merged.merge(newStyle);
                sheetModel.setSheetStyleIndex(styleTable.addStyle(merged));
            }
        }
    }

    /**
     * Collects column entries into an array indexed by column, sized by the highest column in the
     * range that has an entry; returns null when none has one. Example: range 2..5 with only
     * column 4 set to 9 gives length 5, a[4]=9, a[2]=a[3]=-1, a[0]=a[1]=0; column 5 lies past the
     * end and callers treat it as -1.
     */
    private static int[] collectColumnValues(
            SheetModel model, int startCol, int endCol) {
        int[] autoStyleIndicesEachCol = null;
        for (int i = endCol; i >= startCol; --i) {
            int tmpValue = model.getColumnStyleIndex(i);
            if (tmpValue != -1) {
                if (autoStyleIndicesEachCol == null) {
                    autoStyleIndicesEachCol = new int[i + 1];
                }
                autoStyleIndicesEachCol[i] = tmpValue;
            } else {
                if (autoStyleIndicesEachCol != null) {
                    autoStyleIndicesEachCol[i] = tmpValue;
                }
            }
        }
        return autoStyleIndicesEachCol;
    }

    /** The style index shared by all the given indexes (a repeated series style), or -1. */
    public static int recalcCell(int[] styleIndexes) {
        // Null or empty input has no shared index.
        if (styleIndexes == null || styleIndexes.length == 0) {
            return -1;
        }
        // Every index is compared with the first. Example: {4, 4, 4} gives 4; {4, 4, 5} gives -1.
        for (int i = 1; i < styleIndexes.length; i++) {
            if (styleIndexes[i] != styleIndexes[0]) {
                return -1;
            }
        }
        return styleIndexes[0];
    }

    /**
     * Takes one attribute group off the own styles of the cells of the range: bit 8 the
     * alignment (horizontal and vertical), bit 128 the number format. The change puts the old
     * style indexes back.
     */
    public static Change clearAttribute(SheetModel sheetModel, short attribute, int startRow, int startCol,
            int endRow, int endCol, int mode) {
        final StyleTable table = sheetModel.getBook().getStyleTable();
        final java.util.List<int[]> changed = new java.util.ArrayList<>();
        // The walk is clamped to the used area, so rows and columns beyond it are never visited.
        int lastRow = Math.min(endRow, sheetModel.getLastRow());
        int lastCol = Math.min(endCol, sheetModel.getLastColumn());
        for (int r = Math.max(startRow, 0); r <= lastRow; r++) {
            for (int c = Math.max(startCol, 0); c <= lastCol; c++) {
                // Only the cell's own index is read; a cell inheriting its style, or with a
                // negative index, is skipped.
                int index = sheetModel.getStyleIndex(r, c);
                CellStyle style = index >= 0 ? table.getStyle(index) : null;
                if (style == null) {
                    continue;
                }
                CellStyle copy = style.copy();
                if ((attribute & 8) != 0) {
                    copy.horizontalAlign = 0;
                    copy.verticalAlign = 0;
                    copy.horizontalAlignSet = false;
                    copy.verticalAlignSet = false;
                }
                if ((attribute & 128) != 0) {
                    copy.numberFormat = "General";
                    copy.formatIndex = 0;
                }
                // The cell is rewritten only when the stripped copy registers under a different
                // index; each change is kept as row, column, old index, new index.
                int newIndex = table.addStyle(copy);
                if (newIndex != index) {
                    sheetModel.setStyleIndex(r, c, newIndex, mode);
                    changed.add(new int[] {r, c, index, newIndex});
                }
            }
        }
        // The returned change replays the recorded list with mode 0: undo writes the old indexes
        // back and redo the new ones, before the base class's own undo or redo.
        return new Change() {
            public boolean undo() {
                for (int[] e : changed) {
                    sheetModel.setStyleIndex(e[0], e[1], e[2], 0);
                }
                return super.undo();
            }

            public boolean redo() {
                for (int[] e : changed) {
                    sheetModel.setStyleIndex(e[0], e[1], e[3], 0);
                }
                return super.redo();
            }
        };
    }
}
