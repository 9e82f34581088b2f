/*
 * Copies row or column formatting from a source block onto a destination block, tiling the source
 * to fill the destination, and moves whole rows or columns by filling and then clearing the
 * source. Each fill writes style keys, sizes and hidden flags with tracking off on the destination
 * book, and saves the old sizes and hidden flags. It returns a ChangeList holding a RangeCommand
 * for the destination bounds and then a RangeSwapAction with the saved values. The row or column
 * path is chosen by whether the source spans every row or every column.
 */
package app.clip.paste;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;

import emo.doors.DoorIndexMapper;

import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.undo.Command;

import emo.sheet.FormatResolver;
import emo.ss1.command.RangeCommand;
import emo.sheet.layout.CellStyler;

import java.awt.Rectangle;

/**
 * Static helpers that fill, clear and move whole rows or whole columns.
 */
public class RangeFillOps {

    /**
     * Source and destination must be CellBlock instances, and a zero source row span makes the
     * division below throw ArithmeticException. With isMove, each copied key is resolved against
     * the key already on the destination row instead of simply replacing it.
     */
    protected static Command fillRowRange(Assistant src, Assistant dest, boolean isMove) {
        ChangeList cl = new ChangeList();
        // sameSheet compares only book keys and decides whether keys are mapped between index
        // tables. sameDoor also needs equal sheet keys and decides whether an empty key falls back
        // to the source default.
        boolean sameSheet = src.getBookKey() == dest.getBookKey(),
                sameDoor = sameSheet && src.getSheetKey() == dest.getSheetKey();
        // Example: 3 source rows filling 7 give times 2 and remainder 1, so the source is laid
        // down twice and then its first row once more at destDor + 6.
        int srcDor = ((CellBlock) src).startRow, srcSpan = ((CellBlock) src).rowSpan,
                destDor = ((CellBlock) dest).startRow, destSpan = ((CellBlock) dest).rowSpan,
                times = destSpan / srcSpan, remainder = destSpan % srcSpan;
        SheetModel srcSheet = src.getSheetModel(), destSheet = dest.getSheetModel();
        // For each destination offset, these hold the height, custom-height flag and hidden flag
        // found there before the fill.
        int[] keys = new int[destSpan];
        boolean[] s_styles = new boolean[destSpan];
        boolean[] s_styles2 = new boolean[destSpan];
        cl.add(new RangeCommand(destSheet, destDor, -1, destDor + destSpan - 1, -1));
        boolean o = destSheet.getBook().isTracking();
        // Tracking stays off while rows are rewritten, and the finally block restores the prior
        // setting even if a call throws.
        destSheet.getBook().setTracking(false);

        int i, j;
        // With a height of 1, the rectangle test reduces to whether the row intervals [srcDor,
        // srcDor+srcSpan) and [destDor, destDor+destSpan) overlap.
        boolean intersects = new Rectangle(srcDor, 0, srcSpan, 1).intersects(destDor, 0.0, destSpan, 1.0);
        int[] ss = ((CellBlock) src).getRowKeys();
        // overlapping ranges on the same sheet: read the keys before they are overwritten
        if (sameDoor && intersects) {
            // Taken before any write, so rows shared by both ranges are read before the fill
            // overwrites them.
            ss = new int[srcSpan];
            for (i = 0; i < srcSpan; i++) {
                ss[i] = srcSheet.getRowStyleKey(i + srcDor);
            }
        }

        int key = -1, sKey, nKey;
        StyleTable tbl = destSheet.getBook().getStyleTable();
        try {
            // Fallback for source rows with no key: the source default, mapped into the
            // destination book when the books differ, or -1 if there is no default.
            if (srcSheet.getDefaultStyleKey() != -1) {
                key = srcSheet.getDefaultStyleKey();
                if (!sameSheet) {
                    key = DoorIndexMapper.mapKey(srcSheet.getDocument().getIndexTable(),
                            destSheet.getDocument().getIndexTable(), 268435484, key, 0);
                }
            }
            // j moves by a full source span per pass. The last pass writes only the remainder
            // rows, and none when the remainder is zero.
            for (i = 0, j = destDor, nKey = srcSpan; i <= times; i++, j += nKey) {
                if (i == times) {
                    nKey = remainder;
                }
                // Slot i * srcSpan + k equals j + k - destDor, so saved values line up with
                // destination offsets and stay below destSpan.
                for (int k = nKey - 1; k >= 0; k--) {
                    sKey = -1;
                    if (ss != null) {
                        sKey = ss[k];
                    } else {
                        sKey = srcSheet.getRowStyleKey(k + srcDor);
                    }
                    if (sKey != -1 && !sameSheet) {
                        sKey = DoorIndexMapper.mapKey(srcSheet.getDocument().getIndexTable(),
                                destSheet.getDocument().getIndexTable(), 268435484, sKey, 0);
                    }
                    // Only across sheets does an empty key take the default; within one sheet, -1
                    // is written as is.
                    if (sKey == -1 && !sameDoor) {
                        sKey = key;
                    }
                    if (isMove) {
                        sKey = ((FormatResolver) tbl).resolve(sKey, destSheet.getRowStyleKey(j + k), (short) 8);
                    }
                    destSheet.setRowStyleKey(j + k, sKey, 2);
                    // Each old value is read before the setter below overwrites it.
                    keys[i * srcSpan + k] = destSheet.getRowHeight(j + k, true);
                    s_styles2[i * srcSpan + k] = destSheet.isRowHeightCustom(j + k);
                    destSheet.setRowHeight(j + k, srcSheet.getRowHeight(k + srcDor, true), true);
                    s_styles[i * srcSpan + k] = destSheet.isRowHidden(j + k);
                    if (s_styles[i * srcSpan + k] != srcSheet.isRowHidden(k + srcDor)) {
                        destSheet.setRowHidden(j + k, srcSheet.isRowHidden(k + srcDor));
                    }
                }
            }
            // Rows pass true with plain start indices, while the column variant passes false with
            // negated starts.
            RangeSwapAction va = new RangeSwapAction(destSheet.getDocument().getAppContext(), srcDor, destDor, times,
                    keys, s_styles, true, s_styles2);
            va.setSource(((CellBlock) src).sheetId, ((CellBlock) dest).sheetId,
                    ((CellBlock) src).sheetIndex, ((CellBlock) dest).sheetIndex);
            cl.add(va);
        } finally {
            destSheet.getBook().setTracking(o);
        }
        cl.end();
        return cl;
    }

    /**
     * Column form of fillRowRange, working on start columns, column spans, widths and column
     * hidden flags. styleFlag acts like isMove, resolving each copied key against the destination
     * column's key. A zero source column span throws ArithmeticException.
     */
    protected static Command fillColumnRange(Assistant src, Assistant dest, boolean styleFlag) {
        ChangeList cl = new ChangeList();
        boolean sameSheet = src.getBookKey() == dest.getBookKey(),
                sameDoor = sameSheet && src.getSheetKey() == dest.getSheetKey();
        int srcDor = ((CellBlock) src).startCol, srcSpan = ((CellBlock) src).colSpan,
                destDor = ((CellBlock) dest).startCol, destSpan = ((CellBlock) dest).colSpan,
                times = destSpan / srcSpan, remainder = destSpan % srcSpan;
        SheetModel srcSheet = src.getSheetModel(), destSheet = dest.getSheetModel();
        int[] keys = new int[destSpan];
        boolean[] s_styles = new boolean[destSpan];
        boolean[] s_styles2 = new boolean[destSpan];
        cl.add(new RangeCommand(destSheet, -1, destDor, -1, destDor + destSpan - 1));
        // nKey equals the source span and serves as the stride of the saved arrays, as srcSpan
        // does for rows.
        int nKey = ((CellBlock) src).colSpan;
        boolean o = destSheet.getBook().isTracking();
        destSheet.getBook().setTracking(false);

        int i, j, sKey;
        boolean intersects = new Rectangle(0, srcDor, 1, nKey)
                .intersects(0.0, destDor, 1.0, destSpan);
        int[] ss = ((CellBlock) src).getColKeys();
        // overlapping ranges on the same sheet: read the keys before they are overwritten
        if (sameDoor && intersects) {
            ss = new int[nKey];
            for (int k = 0; k < nKey; k++) {
                ss[k] = srcSheet.getColumnStyleKey(k + srcDor);
            }
        }

        int key = -1, nKey2;
        StyleTable tbl = destSheet.getBook().getStyleTable();
        try {
            if (srcSheet.getDefaultStyleKey() != -1) {
                key = srcSheet.getDefaultStyleKey();
                if (!sameSheet) {
                    key = DoorIndexMapper.mapKey(srcSheet.getDocument().getIndexTable(),
                            destSheet.getDocument().getIndexTable(), 268435484, key, 0);
                }
            }
            // Example: 2 source columns filling 5 give full passes at destDor and destDor+2, then
            // a one-column pass at destDor+4 copying srcDor.
            for (i = 0, j = destDor, nKey2 = nKey; i <= times; i++, j += nKey2) {
                if (i == times) {
                    nKey2 = remainder;
                }
                for (int k = nKey2 - 1; k >= 0; k--) {
                    sKey = -1;
                    if (ss != null) {
                        sKey = ss[k];
                    } else {
                        sKey = srcSheet.getColumnStyleKey(srcDor + k);
                    }
                    if (sKey != -1 && !sameSheet) {
                        sKey = DoorIndexMapper.mapKey(srcSheet.getDocument().getIndexTable(),
                                destSheet.getDocument().getIndexTable(), 268435484, sKey, 0);
                    }
                    if (sKey == -1 && !sameDoor) {
                        sKey = key;
                    }
                    if (styleFlag) {
                        sKey = ((FormatResolver) tbl).resolve(sKey, destSheet.getColumnStyleKey(j + k), (short) 8);
                    }
                    destSheet.setColumnStyleKey(j + k, sKey, 2);
                    keys[i * nKey + k] = destSheet.getColumnWidth(j + k, true);
                    s_styles2[i * nKey + k] = destSheet.isColumnWidthCustom(j + k);
                    destSheet.setColumnWidth(j + k, srcSheet.getColumnWidth(srcDor + k, true), true);
                    s_styles[i * nKey + k] = destSheet.isColumnHidden(j + k);
                    if (s_styles[i * nKey + k] != srcSheet.isColumnHidden(srcDor + k)) {
                        destSheet.setColumnHidden(j + k, srcSheet.isColumnHidden(srcDor + k));
                    }
                }
            }
            RangeSwapAction va = new RangeSwapAction(destSheet.getDocument().getAppContext(), -srcDor, -destDor, times,
                    keys, s_styles, false, s_styles2);
            va.setSource(((CellBlock) src).sheetId, ((CellBlock) dest).sheetId,
                    ((CellBlock) src).sheetIndex, ((CellBlock) dest).sheetIndex);
            cl.add(va);
        } finally {
            destSheet.getBook().setTracking(o);
        }
        cl.end();
        return cl;
    }

    /**
     * Resets the block's columns, from startCol across colSpan, to the default width and unhides
     * them. The old widths, custom flags and hidden flags are saved in a RangeSwapAction whose
     * source and destination are the same block. Style keys are left alone.
     */
    private static Command clearRow(Assistant src) {
        ChangeList cl = new ChangeList();
        int srcDor = ((CellBlock) src).startCol, srcSpan = ((CellBlock) src).colSpan;
        SheetModel sheet = src.getSheetModel();
        int[] keys = new int[srcSpan];
        boolean[] s_styles = new boolean[srcSpan];
        boolean[] s_styles2 = new boolean[srcSpan];
        for (int j = srcSpan - 1; j >= 0; j--) {
            keys[j] = sheet.getColumnWidth(j + srcDor, true);
            s_styles2[j] = sheet.isColumnWidthCustom(j + srcDor);
            sheet.setColumnWidth(j + srcDor, sheet.getDefaultColumnWidth(), false);
            s_styles[j] = sheet.isColumnHidden(j + srcDor);
            sheet.setColumnHidden(j + srcDor, false);
        }
        RangeSwapAction va = new RangeSwapAction(sheet.getDocument().getAppContext(), -srcDor, -srcDor,
                1, keys, s_styles, false, s_styles2);
        va.setSource(((CellBlock) src).sheetId, ((CellBlock) src).sheetId,
                ((CellBlock) src).sheetIndex, ((CellBlock) src).sheetIndex);
        cl.add(va);
        cl.end();
        return cl;
    }

    /**
     * Row form of clearRow: resets heights from startRow across rowSpan to the default row height
     * and unhides the rows. The old values are saved the same way, with orientation true.
     */
    private static Command clearColumn(Assistant src) {
        ChangeList cl = new ChangeList();
        int srcDor = ((CellBlock) src).startRow, srcSpan = ((CellBlock) src).rowSpan;
        SheetModel sheet = src.getSheetModel();
        int[] keys = new int[srcSpan];
        boolean[] s_styles = new boolean[srcSpan];
        boolean[] s_styles2 = new boolean[srcSpan];
        for (int j = srcSpan - 1; j >= 0; j--) {
            keys[j] = sheet.getRowHeight(srcDor + j, true);
            s_styles2[j] = sheet.isRowHeightCustom(srcDor + j);
            sheet.setRowHeight(srcDor + j, sheet.getDefaultRowHeight(), false);
            s_styles[j] = sheet.isRowHidden(srcDor + j);
            sheet.setRowHidden(j + srcDor, false);
        }
        RangeSwapAction va = new RangeSwapAction(sheet.getDocument().getAppContext(), srcDor, srcDor,
                1, keys, s_styles, true, s_styles2);
        va.setSource(((CellBlock) src).sheetId, ((CellBlock) src).sheetId,
                ((CellBlock) src).sheetIndex, ((CellBlock) src).sheetIndex);
        cl.add(va);
        cl.end();
        return cl;
    }

    /**
     * Moves whole columns or rows: it fills the destination, clears the source cells through
     * CellStyler, then resets the source sizes and hidden flags. The fill must come first because
     * it reads the source. Returns null only when the source has no sheet; a source spanning
     * neither all 1048576 rows nor all 16384 columns gives an empty ChangeList.
     */
    protected static Change buildRangeCommand(Assistant src, Assistant dest) {
        Change cm = null;
        int srcRow = ((CellBlock) src).startRow,
                srcRows = ((CellBlock) src).rowSpan,
                srcCol = ((CellBlock) src).startCol,
                srcCols = ((CellBlock) src).colSpan;
        SheetModel sheet = src.getSheetModel();
        if (sheet == null) {
            return cm;
        }
        ChangeList cl = new ChangeList();
        if (srcRows == 1048576) {
            // whole columns
            cl.add(fillColumnRange(src, dest, false));
            cl.add(CellStyler.clearColumnsRange(sheet, srcCol, srcCol + srcCols - 1, 4));
            cl.add(clearRow(src));
        } else if (srcCols == 16384) {
            // whole rows
            cl.add(fillRowRange(src, dest, false));
            cl.add(CellStyler.clearRowsRange(sheet, srcRow, srcRow + srcRows - 1, 4));
            cl.add(clearColumn(src));
        }
        cl.end();
        return cl;
    }

    /**
     * Fills without clearing the source, passing flags on as isMove or styleFlag. Returns null
     * when the source has no sheet or document, or spans neither all rows nor all columns.
     */
    protected static Change createFillCommand(Assistant src, Assistant dest, boolean flags) {
        Change cm = null;
        int srcRows = ((CellBlock) src).rowSpan,
                srcCols = ((CellBlock) src).colSpan;
        SheetModel sheet = src.getSheetModel();
        if (sheet == null || sheet.getDocument() == null) {
            return cm;
        }
        if (srcRows == 1048576) {
            cm = fillColumnRange(src, dest, flags);
        } else if (srcCols == 16384) {
            cm = fillRowRange(src, dest, flags);
        }
        return cm;
    }
}
