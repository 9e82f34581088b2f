package app.sheet.pivot.layout;

import emo.doors.CellData;
import app.core.model.FieldBase;
import app.core.model.LayoutCell;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.pivot.field.ItemList;
import app.pivot.field.PivotField;
import app.ss.util.IntKeys;
import app.style.CellStyle;
import app.style.IndexList;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.sheet.SheetStyler;

import java.awt.Color;
import java.util.Vector;

public class CellStyleFactory implements Disposable, PivotItem {
    private CellSet cellSet;

    private LayoutResult layoutResult;

    private CellRange tableRange;

    private CellRange dataRange;

    private CellRange titleRange;

    private CellRange borderRange;

    private int layoutState;

    private int layoutMode;

    private static int defaultLineStyle = 1;

    boolean disposed = false;

    private static IndexList sharedCache;

    private void drawSelectedBorders(SheetModel sheet, int style, int startRow, int startCol,
            int[] data) {
        // Returns before any style is added to the style table when there are no columns.
        if (data == null || data.length == 0) {
            return;
        }
        int[] styles = createBorderStyles(sheet.getWorkbook(), style);
        int endRow = startRow + borderRange.getEndRow();
        int firstCol = startCol + borderRange.getStartColumn();
        int row = startRow + borderRange.getStartRow();
        int count = data.length;
        // Each data entry styles one column over all rows of borderRange, from the last entry back
        // to the first. Values above 2 fall back to slot 0, so data {2, 5} paints firstCol + 1
        // with slot 0 and firstCol with slot 2.
        while (--count >= 0) {
            int col = count + firstCol;
            int sty = data[count] > 2 ? 0 : data[count];
            setRangeStyle(sheet, row, col, endRow, col, styles[sty]);
        }
    }

    private void setRangeStyle(SheetModel sheet, int startRow, int startCol, int endRow, int endCol,
            int styleIndex) {
        // -1 marks a style slot that was never created, and such ranges are left untouched.
        if (styleIndex == -1) {
            return;
        }
        // 1048575 and 16383 are treated as the last row and column index. A start past them, or a
        // negative start, drops the whole range, while an end past them is clamped so an
        // overhanging range is cut at the edge.
        if (startRow > 1048575 || startCol > 16383 || startRow < 0 || startCol < 0) {
            return;
        }
        if (endRow > 1048575) {
            endRow = 1048575;
        }
        if (endCol > 16383) {
            endCol = 16383;
        }
        for (int r = endRow; r >= startRow; r--) {
            for (int c = endCol; c >= startCol; c--) {
                sheet.setCellAttr(r, c, ((SheetStyler) sheet.getWorkbook().getStyleTable()).mergeStyle(sheet.getCellAttr(r, c), styleIndex,
                        (short) 0xff), 0);
            }
        }
    }

    /**
     * 根据样式类型创建竖直框线的三种样式。
     *
     * @return 三个样式索引，未设置的为 -1
     */
    private int[] createBorderStyles(Workbook workbook, int style) {
        int[] styles = new int[] {-1, -1, -1};
        CellStyle cstyle = new CellStyle(workbook.getActiveSheet());
        StyleTable sct = workbook.getStyleTable();
        // Slot 0 always gets the aligned, white-filled style, and slots 1 and 2 the other
        // variants. Styles outside 10 to 19 leave all slots at -1, which setRangeStyle skips.
        switch (style) {
            case 10:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                // The clone carries slot 0's fill and alignment, so alignment is cleared
                // explicitly.
                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasRightBorder = true;
                cstyle.hasLeftBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderWidth = 0.25f;
                cstyle.leftBorderWidth = 0.25f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 11:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 3;
                styles[0] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasRightBorder = true;
                cstyle.hasLeftBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderWidth = 0.25f;
                cstyle.leftBorderWidth = 0.25f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 12:
                // This case starts from a fresh solid-filled style; slot 0 is then cloned from the
                // slot 1 style and only adds alignment.
                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setSolidFill(true);
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);
                break;
            case 13:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 3;
                styles[0] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasRightBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.rightBorderWidth = 0.25f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 14:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.setSolidFill(true);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 3;
                styles[0] = sct.addStyle(cstyle);

                cstyle = (CellStyle) cstyle.clone();
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.rightBorderWidth = 0.25f;
                cstyle.leftBorderWidth = 1.5f;
                cstyle.hasHorizontalAlign = false;
                cstyle.horizontalAlign = 0;
                // In style 14, slot 1 has a heavy left border, while slot 2 is rebuilt without
                // alignment or a left border.
                styles[1] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.setSolidFill(true);
                cstyle.hasRightBorder = true;
                cstyle.rightBorderType = 0;
                cstyle.rightBorderWidth = 0.25f;
                styles[2] = sct.addStyle(cstyle);
                break;
            case 15:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderWidth = 0.25f;
                cstyle.rightBorderWidth = 0.25f;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 16:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderWidth = 1.5f;
                cstyle.rightBorderWidth = 1.5f;
                styles[1] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                styles[2] = sct.addStyle(cstyle);
                break;
            case 17:
            case 19:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderWidth = 0.25f;
                cstyle.rightBorderWidth = 0.25f;
                styles[1] = styles[2] = sct.addStyle(cstyle);
                break;
            case 18:
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasHorizontalAlign = true;
                cstyle.horizontalAlign = 2;
                styles[0] = sct.addStyle(cstyle);

                cstyle = new CellStyle(workbook.getActiveSheet());
                cstyle.setFillColor(workbook, Color.WHITE);
                cstyle.hasLeftBorder = true;
                cstyle.hasRightBorder = true;
                cstyle.leftBorderType = 0;
                cstyle.rightBorderType = 0;
                cstyle.leftBorderWidth = 1.5f;
                cstyle.rightBorderWidth = 1.5f;
                styles[1] = sct.addStyle(cstyle);

                // Slot 2 keeps slot 1's borders but uses a 1-point right edge.
                cstyle = (CellStyle) cstyle.clone();
                cstyle.rightBorderWidth = 1f;
                styles[2] = sct.addStyle(cstyle);
                break;
            default:
                break;
        }
        return styles;
    }


    private boolean drawTableBorders(SheetModel target, int style, int xIndex, int yIndex,
            int innerH, boolean compound, Vector mergeRange) {
        LayoutCell[][] result = layoutResult.getCells();
        // With no layout cells, only the empty frame is drawn and false is returned, so no merge
        // ranges are recorded.
        if (result == null) {
            drawEmptyTable(target, xIndex, yIndex);
            return false;
        }

        Workbook book = target.getWorkbook();

        // xIndex is shifted by the table's start row here, and every later paint uses the shifted
        // value.
        xIndex += tableRange.getStartRow();
        CellStyle cStyle = new CellStyle(target);
        cStyle.setAutoFormat(style != -1);
        if (style == 14) {
            cStyle.hasTopBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.topBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.bottomBorderWidth = 1.5f;
            cStyle.topBorderWidth = 0.25f;
            cStyle.topBorderColor = Color.WHITE;
        } else if (style == 15) {
            cStyle.hasTopBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.topBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.topBorderWidth = 0.25f;
            cStyle.rightBorderWidth = 0.25f;
            cStyle.bottomBorderWidth = 0.25f;
            cStyle.topBorderColor = Color.WHITE;
            cStyle.rightBorderColor = Color.GRAY;
            cStyle.setAutoFormat(false);
        } else if (style == 16) {
            cStyle.hasTopBorder = true;
            cStyle.hasLeftBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.topBorderType = 0;
            cStyle.leftBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.topBorderWidth = 0.25f;
            cStyle.leftBorderWidth = 0.25f;
            cStyle.rightBorderWidth = 1.5f;
            cStyle.hasFontColor = true;
            cStyle.fontColor = Color.WHITE;
            cStyle.setFillColor(book, Color.BLACK);
        } else if (style == 17) {
            cStyle.hasTopBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.hasLeftBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.topBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.leftBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.topBorderWidth = 0.25f;
            cStyle.bottomBorderWidth = 0.25f;
            cStyle.leftBorderWidth = 0.25f;
            cStyle.rightBorderWidth = 0.25f;
            cStyle.topBorderColor = IntKeys.THEME_COLOR;
            cStyle.bottomBorderColor = IntKeys.THEME_COLOR;
            cStyle.leftBorderColor = IntKeys.THEME_COLOR;
            cStyle.rightBorderColor = IntKeys.THEME_COLOR;
            cStyle.hasFontColor = true;
            cStyle.fontColor = IntKeys.THEME_COLOR;
        } else if ((style >= -1) && (style < 21)) {
            cStyle.hasTopBorder = true;
            cStyle.hasBottomBorder = true;
            cStyle.hasLeftBorder = true;
            cStyle.hasRightBorder = true;
            cStyle.topBorderType = 0;
            cStyle.bottomBorderType = 0;
            cStyle.leftBorderType = 0;
            cStyle.rightBorderType = 0;
            cStyle.topBorderWidth = 0.25f;
            cStyle.bottomBorderWidth = 0.25f;
            cStyle.leftBorderWidth = 0.25f;
            cStyle.rightBorderWidth = 0.25f;
        } else {
            cStyle.reset();
        }
        // Alignment is set after the style switch, so the header gets it even when cStyle was
        // reset for an out-of-range style.
        cStyle.hasHorizontalAlign = true;
        cStyle.horizontalAlign = 1;
        paintCell(target, xIndex, yIndex, cStyle);
        // The first header cell keeps its right border. For styles 15 and 16 the remaining header
        // cells drop it, and for 14 and 15 they take a white fill.
        if (style == 15 || style == 16) {
            cStyle.hasRightBorder = false;
            cStyle.rightBorderType = -1;
            cStyle.rightBorderWidth = 0;
        }
        if (style == 14 || style == 15) {
            cStyle.setFillColor(book, Color.WHITE);
        }
        paintSegment(target, xIndex, yIndex + 1, xIndex, yIndex + tableRange.getEndColumn(), cStyle);
        // Body cells start one past the header.
        xIndex++;

        int rowFieldSize = tableRange.getRowCount() - innerH - 1;
        int maxRow = tableRange.getColumnCount() - 1;
        int rowHeight = 0;

        boolean oneRow = false;
        Vector vec = cellSet.getBodyCells();
        int size = vec.size();
        // One hidden PivotField anywhere in the body cells switches off merging for the whole
        // table.
        while (--size >= 0) {
            FieldBase field = (FieldBase) vec.elementAt(size);
            if (field instanceof PivotField && !((PivotField) field).isVisible()) {
                oneRow = true;
                compound = false;
                break;
            }
        }

        // With a single body field, or two fields when data sits on rows, nothing is merged, so
        // compound is turned off whatever the caller passed.
        if (vec.size() == 1) {// 是否只有一个字段,如果是,则没有合并单元格
            compound = false;
        } else if (vec.size() == 2 && layoutResult.isDataOnRows()) {
            compound = false;
        }

        int endIndex = yIndex + dataRange.getEndColumn();
        int[] imgs = null;
        int tempCellStyle = -1;

        CellStyle[] cStyles = createCellStyles(book, target, style, oneRow, compound, maxRow);
        for (int sIndex = 0; sIndex <= maxRow; sIndex++) {
            int row = yIndex + sIndex;
            LayoutCell[] horCis = result[sIndex];
            // The band picks a slot for this row: 0 for the first row, 1 and 2 alternating for odd
            // and even rows, 3 for the last. The last-row test comes first, so a single-row layout
            // uses band 3. cStyles is indexed as band plus 0, 3, 6, 9 or 12, so it must hold at
            // least 16 entries. cStyles[15] also serves directly as the last-row style.
            if (sIndex == maxRow) {
                rowHeight = 3;
            } else if (sIndex == 0) {
                rowHeight = 0;
            } else if ((sIndex % 2) == 1) {
                rowHeight = 1;
            } else if ((sIndex % 2) == 0) {
                rowHeight = 2;
            }
            int length = horCis.length;
            // result and the body-cell list are read at the same index, so both must hold at least
            // maxRow + 1 entries.
            FieldBase field = (FieldBase) vec.elementAt(sIndex);
            int ignoreFillCells = 0;
            int preventExtendTotal = 0;
            boolean oneColumn = false;
            int selectedItems = 0;
            if (field instanceof PivotField) {
                if (!((PivotField) field).isVisible()) {
                    ignoreFillCells = 1;
                }
                oneColumn = ((PivotField) field).isOutline();
                selectedItems = ((PivotField) field).getSelectedItemIndexes().length;
                if (layoutResult.isDataOnRows() && layoutResult.getDataFieldPosition() > sIndex) {
                    selectedItems = selectedItems * cellSet.getMergeArea().getSize();
                }
            } else if (field instanceof ItemList) {
                preventExtendTotal = 1;
            }

            boolean ignore = false;
            boolean pre = false;
            int i = 0;
            while (i < length) {
                LayoutCell ci = horCis[i];
                if (ci == null) {
                    i++;
                    continue;
                }
                // The span minus the selected items gives how far this cell reaches. With data on
                // rows and the data field placed after this row, each selected item counts once
                // per merge-area entry, so 2 items and a merge area of 3 subtract 6.
                int extend = ci.getSpan() - selectedItems;
                int rowTmp = xIndex + i;
                CellData cellData;
                if (oneColumn && target.getCell(rowTmp + extend, row) == null
                        && ((cellData = target.getCell(rowTmp + extend, endIndex)) == null
                                || cellData.getValue() == null)) {
                    // The state images are built once, on the first outline cell that needs an
                    // edge, and reused for the rest of the call.
                    if (imgs == null) {
                        imgs = makeStateImages(book, target, style, compound);
                    }
                    if (style != -1 && !oneColumn) {
                        drawVerticalEdge(target, rowTmp + extend, yIndex, endIndex,
                                maxRow, style, compound, mergeRange, imgs);
                    } else {
                        drawVerticalEdge(target, rowTmp + extend, row, endIndex,
                                maxRow - sIndex, style, compound, mergeRange, imgs);
                    }
                }

                // ItemList rows always advance by extend and never reach the branches below.
                if (preventExtendTotal != 0) {
                    if (rowHeight == 3) {
                        paintSegment(target, rowTmp, row, rowTmp
                                + extend - 1, row, cStyles[15]);
                    } else if (target.getCell(rowTmp, yIndex + maxRow) == null) {
                        paintSegment(target, rowTmp, row, rowTmp,
                                yIndex + maxRow - 1, cStyles[rowHeight]);
                        paintSegment(target, rowTmp, yIndex + maxRow,
                                rowTmp, yIndex + maxRow, cStyles[rowHeight + 12]);
                    } else {
                        paintSegment(target, rowTmp, row, rowTmp
                                + extend - 1, row, cStyles[rowHeight]);
                    }
                    if (result[0][i] != null) {
                        pre = false;
                    }
                    // pre is set when there was no empty gap above the previous cell. Following
                    // cells are then skipped by extend until one whose first-row cell is present
                    // clears it.
                    if (pre) {
                        i += extend;
                        continue;
                    }
                    // 判断上面有几个是空的。
                    int len;
                    CellData above;
                    // Walks up from the row above while cells are missing or have no value, never
                    // testing yIndex itself. So len lands on the nearest filled cell above, or on
                    // yIndex.
                    for (len = row - 1; len >= yIndex && (len != yIndex
                            && ((above = target.getCell(rowTmp, len)) == null || above.getValue() == null)); len--) {
                    }
                    if (len < (row - 1)) {
                        // The distance from the top is folded into the same bands as rowHeight: 0
                        // stays 0, odd becomes 1, any other even value becomes 2. With len five
                        // rows below yIndex, offset becomes 1.
                        int offset = len - yIndex;
                        if ((offset % 2) == 1) {
                            offset = 1;
                        } else if (offset != 0 && (offset % 2) == 0) {
                            offset = 2;
                        }

                        // A filled neighbour means values follow this item: the gap above takes
                        // the band style, and the data area loses its side borders. Otherwise the
                        // gap gets the leading-cell and data-area groups.
                        CellData next = target.getCell(rowTmp + 1, row);
                        if (next != null && next.getValue() != null) {
                            paintSegment(target, rowTmp, len, rowTmp,
                                    row - 1, cStyles[offset]);
                            CellStyle tempStyle = (CellStyle) cStyles[offset].clone();
                            tempStyle.hasLeftBorder = false;
                            tempStyle.hasRightBorder = false;
                            tempStyle.leftBorderType = 0;
                            tempStyle.rightBorderType = 0;
                            tempStyle.leftBorderWidth = -1;
                            tempStyle.rightBorderWidth = -1;
                            paintSegment(target, rowTmp, yIndex + maxRow + 1, rowTmp,
                                    endIndex, tempStyle);
                        } else {
                            paintSegment(target, rowTmp, len, rowTmp,
                                    len, cStyles[offset + 6]);
                            paintSegment(target, rowTmp, len + 1, rowTmp,
                                    row - 1, cStyles[offset + 9]);
                            paintSegment(target, rowTmp, yIndex + maxRow + 1, rowTmp,
                                    endIndex, cStyles[offset + 9]);
                        }
                    } else {
                        pre = true;
                    }
                    i += extend;
                    continue;
                }
                if (ignoreFillCells != 0 && !ignore) {
                    // 不显示行的格式处理
                    paintSegment(target, rowTmp, row, rowTmp,
                            yIndex + maxRow, cStyles[rowHeight]);
                    rowTmp += 1;
                    // For the last row the run counts filled cells; otherwise it counts empty
                    // ones.
                    int tempLen = countFilledRun(target, rowTmp, row, extend,
                            sIndex == maxRow, true);
                    if (tempLen > 0) {
                        paintSegment(target, rowTmp, row, rowTmp
                                + tempLen, row, cStyles[rowHeight + 3]);
                        i += tempLen;
                        continue;
                    }
                    i++;
                    continue;
                }
                // Every non-null layout cell that reaches the SpannedCell casts here and below
                // must be of that type.
                if (!ci.isBlank() && ((SpannedCell) ci).expanded) {
                    int fillRow = countFilledRun(target, rowTmp, row, extend,
                            sIndex == maxRow, true);
                    // In merge mode, the filled run after an expanded item becomes one range in
                    // mergeRange, and i skips over it.
                    if (compound && sIndex != maxRow && fillRow > 0) {
                        // 是否需要显示合并单元格
                        paintSegment(target, rowTmp, row, rowTmp + fillRow, row,
                                cStyles[rowHeight]);
                        i += fillRow; // 调正下次循环起始坐标
                        mergeRange.addElement(new CellRange(rowTmp, row,
                                rowTmp + fillRow, row));
                    } else if (sIndex != maxRow) {
                        paintCell(target, rowTmp, row, cStyles[rowHeight]);
                        rowTmp += 1; // 显示下一格
                        if (fillRow > 0) {
                            i += fillRow; // 调正下次循环起始坐标
                            // When the run fills the whole span of more than one cell, it is cut
                            // by one because rowTmp has already moved past the first cell. For
                            // extend 4 and fillRow 4, the continuation paints the three cells
                            // after the first and stops at the end of the span.
                            if (fillRow == extend && fillRow != 1) {
                                fillRow--;
                            }
                            paintSegment(target, rowTmp, row,
                                    rowTmp + fillRow - 1, row, cStyles[rowHeight + 3]);
                        } else {
                            i++;
                        }
                    } else if (fillRow > 0) {
                        paintSegment(target, rowTmp, row,
                                rowTmp + fillRow - 1, row, cStyles[15]);
                        i += fillRow; // 调正下次循环起始坐标
                    } else {
                        paintCell(target, rowTmp, row, cStyles[15]);
                        i++;
                    }
                    // Once a cell in this row is handled, ignore stays set, so the hidden-field
                    // branch no longer applies to later cells in the row.
                    ignore = true;
                    continue;
                }
                if (compound && maxRow > 0) {
                    paintSegment(target, rowTmp, row,
                            rowTmp, yIndex + maxRow, cStyles[rowHeight + 6]);
                    mergeRange.addElement(new CellRange(rowTmp, row, rowTmp,
                            yIndex + maxRow));
                    paintSegment(target, rowTmp, dataRange.getStartColumn() + yIndex,
                            rowTmp, endIndex, cStyles[rowHeight + 9]);
                } else {
                    paintCell(target, rowTmp, row, cStyles[rowHeight + 6]);
                    if (((SpannedCell) ci).expanded) {
                        paintSegment(target, rowTmp, row + 1,
                                rowTmp, endIndex, cStyles[rowHeight + 9]);
                        paintCell(target, rowTmp, yIndex + maxRow,
                                cStyles[rowHeight + 12]);
                    } else {
                        // The style for cells below a collapsed item is added to the style table
                        // once per call and reused. Styles 13 and 15 get top and bottom borders,
                        // 14 a top border, and the others only a white fill.
                        if (tempCellStyle == -1) {
                            CellStyle cStyle_ = new CellStyle(target);
                            cStyle_.setFillColor(book, Color.WHITE);
                            if (style != 15 && style != 13) {
                                if (style == 14) {
                                    cStyle_.hasTopBorder = true;
                                    cStyle_.topBorderType = 0;
                                    cStyle_.bottomBorderWidth = 1f;
                                }
                            } else {
                                cStyle_.hasTopBorder = true;
                                cStyle_.hasBottomBorder = true;
                                cStyle_.topBorderType = 0;
                                cStyle_.bottomBorderType = 0;
                                cStyle_.bottomBorderWidth = 1f;
                                cStyle_.bottomBorderWidth = 1f;
                            }
                            tempCellStyle = book.getStyleTable().addStyle(cStyle_);
                        }
                        setRangeStyle(target, rowTmp, row + 1, rowTmp,
                                yIndex + maxRow, tempCellStyle);
                        paintSegment(target, rowTmp, yIndex + maxRow + 1,
                                rowTmp, endIndex, cStyles[rowHeight + 9]);
                    }
                }
                i++;
                ignore = true;
            }
        }
        // The returned flag reflects any switch-off above, so the caller knows whether merging was
        // in effect.
        return compound;
    }


    /**
     * 按 imgs 中的样式索引绘制一列竖直框线，合并时记录合并区域。
     */
    private void drawVerticalEdge(SheetModel target, int x, int y1, int y2, int len,
            int style, boolean compound, Vector selectedFields, int[] imgs) {
        // imgs must hold at least four indices: 0 for the first cell, 1 for the middle, 2 for the
        // end of the run and 3 for the cell at y2.
        if (compound && len > 0) {
            setRangeStyle(target, x, y1, x, y1 + len, imgs[0]);
            selectedFields.addElement(new CellRange(x, y1, x, y1 + len));
        } else {
            // With len 0 the middle range is empty and both ends fall on y1, so imgs[2] is applied
            // there after imgs[0].
            setRangeStyle(target, x, y1, x, y1, imgs[0]);
            setRangeStyle(target, x, y1 + 1, x, y1 + len - 1,
                    imgs[1]);
            setRangeStyle(target, x, y1 + len, x, y1 + len, imgs[2]);
        }
        // Cells after the run down to y2 - 1 continue with the middle style. The range is empty
        // when y1 + len + 1 is past y2 - 1.
        setRangeStyle(target, x, y1 + len + 1, x, y2 - 1, imgs[1]);
        setRangeStyle(target, x, y2, x, y2, imgs[3]);
    }

    /**
     * 没有布局结果时绘制空的框线。
     */
    private void drawEmptyTable(SheetModel sheet, int xIndex, int yIndex) {
        CellStyle cStyleRow = new CellStyle(sheet);
        cStyleRow.setFillColor(sheet.getWorkbook(), Color.WHITE);
        cStyleRow.hasLeftBorder = true;
        cStyleRow.hasRightBorder = true;
        cStyleRow.leftBorderType = 0;
        cStyleRow.rightBorderType = 0;
        cStyleRow.leftBorderWidth = 0.25f;
        cStyleRow.rightBorderWidth = 0.25f;
        int index = xIndex + tableRange.getEndRow();
        // 这里先把两边的框线都画了上去
        paintSegment(sheet, tableRange.getStartRow() + xIndex, yIndex,
                index - 1, yIndex, cStyleRow);
        cStyleRow.hasBottomBorder = true;
        cStyleRow.bottomBorderType = 0;
        cStyleRow.bottomBorderWidth = 0.25f;
        // The last row gets a bottom border added to the side borders.
        paintSegment(sheet, index, yIndex, index, yIndex, cStyleRow);
        cStyleRow.setFillColor(sheet.getWorkbook(), null);
        cStyleRow.hasRightBorder = false;
        cStyleRow.rightBorderType = -1;
        cStyleRow.rightBorderWidth = 0.0f;
        // The cell just before the table start keeps only the left border, with the fill cleared.
        paintCell(sheet, tableRange.getStartRow() + xIndex - 1, yIndex, cStyleRow);
    }

    /**
     * 计算起始坐标之后连续的格数：isVisible 为 true 时数有值的格，否则数空格。
     *
     * @param rowField 为 true 时沿第一个坐标移动，否则沿第二个坐标移动
     */
    private int countFilledRun(SheetModel sheet, int xIndex, int yIndex, int length,
            boolean isVisible, boolean rowField) {
        // The start cell is never examined: counting begins one step past it and stops after
        // length steps, so the result lies between 0 and length. With cells at +1 and +2 filled
        // and +3 empty, the filled count is 2. When counting blanks, any existing cell object
        // stops the run, even one without a value.
        int count = 0;
        if (rowField) {
            if (isVisible) {
                for (int i = 0; i < length; i++) {
                    xIndex++;
                    CellData cData = sheet.getCell(xIndex, yIndex);
                    if (cData == null || cData.getValue() == null) {
                        break;
                    }
                    count++;
                }
            } else {
                for (int i = 0; i < length; i++) {
                    xIndex++;
                    if (sheet.getCell(xIndex, yIndex) != null) {
                        break;
                    }
                    count++;
                }
            }
        } else {
            if (isVisible) {
                for (int i = 0; i < length; i++) {
                    yIndex++;
                    CellData cData = sheet.getCell(xIndex, yIndex);
                    if (cData == null || cData.getValue() == null) {
                        break;
                    }
                    count++;
                }
            } else {
                for (int i = 0; i < length; i++) {
                    yIndex++;
                    if (sheet.getCell(xIndex, yIndex) != null) {
                        break;
                    }
                    count++;
                }
            }
        }
        return count;
    }
}
