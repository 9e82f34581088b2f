package app.sheet.pivot.layout;

import app.ss.util.IntKeys;
import app.style.IndexList;
import app.style.CellStyle;
import app.core.model.PivotItem;
import app.core.model.CellItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.sheet.layout.CellStyler;

import java.awt.Color;
import java.util.Vector;

public class ClipPasteHelper implements Disposable, PivotItem {
    private CellSet model;
    private AxisArea columnItems;
    private AxisArea colArea;
    private CellRange dimensions;
    private CellRange bodyBounds;
    private CellRange origin;
    private CellRange cellBounds;
    private static IndexList sharedCache;

    private void paintSegment(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, CellStyle style) {
        if (style == null) {
            return;
        }
        // Ranges starting outside the sheet are skipped; ends are clamped to the last row and column.
        if (startRow <= 1048575 && startCol <= 16383) {
            // The start coordinates are not clamped below zero; negative values pass through
            // unchanged.
            if (endRow > 1048575) {
                endRow = 1048575;
            }

            if (endCol > 16383) {
                endCol = 16383;
            }

            CellStyler.applyStyleToRange(sheet.getWorkbook(), sheet, startRow, startCol, endRow, endCol, style, 1024);
        }
    }

    private void paintByType(SheetModel sheet) {
        int zOrder = this.model.getZOrder();
        if (zOrder < 0 || zOrder >= 10) {
            // Painting happens for -1 and 10 to 19, and for kinds below -1 or above 20 only while
            // the model is frozen. Kind 20 always returns here: it fails the 10 to 19 test and the
            // frozen exception applies only above 20.
            if ((zOrder <= 9 || zOrder >= 20) && zOrder != -1 && !((zOrder < -1 || zOrder > 20) && this.model.isFrozen())) {
                return;
            }

            this.paintTable(sheet, zOrder);
        } else {
            // The floating flag is set only on this path, before the edges are painted.
            this.model.floating = true;
            this.paintEdges(sheet, zOrder);
        }
    }

    private void paintTable(SheetModel sheet, int kind) {
        // baseRow takes the origin's column and baseCol its row. Every offset below adds
        // column-side bounds to baseRow and row-side bounds to baseCol, so the pairing has to
        // change everywhere at once.
        int baseRow = this.origin.getColumn();
        int baseCol = this.origin.getRow();
        Vector boldRanges = sheet.getRangeList();
        boolean isFrozen = this.model.isFrozen();
        // The frozen paths in paintGridLines and paintHorizontalEdges add merge ranges with
        // addElement, so they need a list even when the sheet has none.
        if (isFrozen && boldRanges == null) {
            boldRanges = new Vector();
        }

        paintOuterFrame(sheet, kind, baseCol, baseRow);
        int[] cellStyles = paintGridLines(sheet, kind, baseCol, baseRow, isFrozen, boldRanges);
        paintHorizontalEdges(sheet, kind, baseCol, baseRow, isFrozen, boldRanges);
        boolean hasRowItems = this.columnItems.hasItems();
        // The span is the row-cell count only with column items, otherwise 1, and it is forced to
        // 0 when the model is not hidden.
        int rowSpan = hasRowItems ? this.model.getRowCells().size() : 1;
        if (!this.model.isHidden()) {
            rowSpan = 0;
        }

        drawSelectedBorders(sheet, kind, baseCol, baseRow, cellStyles);
        // This result, not the model's frozen flag, decides whether paintVerticalEdges merges the
        // header block and records ranges.
        boolean isSelected = this.drawTableBorders(sheet, kind, baseCol, baseRow, rowSpan, isFrozen, boldRanges);
        // Shifts back so the vertical edges cover rowSpan lines ending at baseCol. For example,
        // rowSpan 3 and baseCol 5 give 3.
        int adjustedCol = baseCol - (rowSpan - 1);
        if (this.model.isHidden()) {
            this.paintVerticalEdges(sheet, kind, adjustedCol, baseRow, rowSpan, isSelected, boldRanges);
        } else {
            CellStyle dataStyle = new CellStyle(sheet);
            dataStyle.bottomBorder = true;
            dataStyle.bottomLineStyle = 0;
            dataStyle.bottomWidth = 0.25F;
            // Start and end share one line, so this is a single thin bottom border from baseRow to
            // baseRow plus the cells' end column.
            int dataStartCol = this.origin.getRow() + this.cellBounds.getEndRow();
            int endRow = baseRow + this.cellBounds.getEndColumn();
            this.paintSegment(sheet, dataStartCol, baseRow, this.origin.getRow() + this.cellBounds.getEndRow(), endRow, dataStyle);
        }

        // The list is written back only when it holds ranges, so a freshly created empty list is
        // dropped and the sheet keeps having none.
        if (boldRanges != null && boldRanges.size() > 0) {
            sheet.setRangeList(boldRanges);
        }
    }

    private void paintHorizontalEdges(SheetModel sheet, int kind, int baseCol, int baseRow, boolean isFrozen, Vector boldRanges) {
        if (kind <= 20) {
            CellItem[][] colData = this.colArea.getItemMatrix();
            int rowCount = this.bodyBounds.getColumnCount();
            // A non-null matrix must have at least one row. With no matrix the reduction is 1;
            // otherwise it is the body's column count minus the matrix width, for example 6 - 4 =
            // 2.
            int reductionSize = colData == null ? 1 : rowCount - colData[0].length;
            if (reductionSize != 0 && this.model.isLocked()) {
                int startCol = baseCol + this.bodyBounds.getStartRow();
                int endCol = baseRow + this.bodyBounds.getEndColumn();
                CellStyle headerStyle = new CellStyle(sheet);
                headerStyle.leftBorder = true;
                headerStyle.leftLineStyle = 0;
                headerStyle.leftWidth = 0.25F;
                headerStyle.leftColor = Color.WHITE;
                Workbook workbook = sheet.getWorkbook();
                switch (kind) {
                    case 10:
                    case -1:
                        headerStyle.bottomBorder = true;
                        headerStyle.topBorder = true;
                        headerStyle.rightBorder = true;
                        headerStyle.bottomLineStyle = 0;
                        headerStyle.topLineStyle = 0;
                        headerStyle.rightLineStyle = 0;
                        headerStyle.bottomWidth = 0.25F;
                        headerStyle.topWidth = 0.25F;
                        headerStyle.rightWidth = 0.25F;
                        if (kind == 10 && colData == null) {
                            headerStyle.setBackground(workbook, Color.BLACK);
                        }
                        break;
                    case 15:
                        headerStyle.setBackground(workbook, IntKeys.ACCENT_TINT);
                        headerStyle.leftBorder = false;
                        headerStyle.leftLineStyle = -1;
                        headerStyle.leftWidth = 0.0F;
                        headerStyle.leftColor = Color.WHITE;
                }

                // When the end column is within 2 of baseRow, only the last cell is painted.
                // Otherwise, with endCol 10 and reduction 3, cells 7 to 9 get no right border and
                // cell 10 gets one.
                if (endCol - baseRow <= 2) {
                    this.paintSegment(sheet, startCol, endCol, startCol, endCol, headerStyle);
                } else {
                    headerStyle.rightBorder = false;
                    headerStyle.rightLineStyle = -1;
                    headerStyle.rightWidth = 0.0F;
                    this.paintSegment(sheet, startCol, endCol - reductionSize, startCol, endCol - 1, headerStyle);
                    headerStyle.rightBorder = true;
                    headerStyle.rightLineStyle = 0;
                    headerStyle.rightWidth = 0.25F;
                    this.paintSegment(sheet, startCol, endCol, startCol, endCol, headerStyle);
                }

                headerStyle.leftColor = null;
                int middleRegionWidth = this.bodyBounds.getRowCount();
                headerStyle.topBorder = true;
                headerStyle.rightBorder = true;
                headerStyle.topLineStyle = 0;
                headerStyle.rightLineStyle = 0;
                headerStyle.topWidth = 0.25F;
                headerStyle.rightWidth = 0.25F;
                headerStyle.bottomBorder = false;
                headerStyle.bottomLineStyle = -1;
                headerStyle.bottomWidth = 0.0F;
                ++startCol;
                headerStyle.hasAlignment = true;
                headerStyle.alignment = 2;
                headerStyle.setBold(true);
                // Kinds without a case, including 20 and those outside -1 to 20, are reset to a
                // blank style here, dropping the borders set above.
                switch (kind) {
                    case -1:
                        headerStyle.hasAlignment = false;
                        headerStyle.alignment = 0;
                        headerStyle.setBold(false);
                        break;
                    case 10:
                        headerStyle.setBackground(workbook, Color.BLACK);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = Color.WHITE;
                        break;
                    case 11:
                        headerStyle.alignment = 3;
                        headerStyle.setBackground(workbook, IntKeys.HEADER_FILL);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = IntKeys.HEADER_TEXT;
                        break;
                    case 12:
                        headerStyle.leftColor = null;
                        break;
                    case 13:
                        headerStyle.alignment = 3;
                        break;
                    case 14:
                        headerStyle.alignment = 1;
                        headerStyle.hasRotation = true;
                        headerStyle.rotation = 90;
                        headerStyle.topColor = Color.WHITE;
                        headerStyle.rightWidth = 1.5F;
                        headerStyle.leftWidth = 1.5F;
                        headerStyle.hasFontSize = true;
                        headerStyle.fontSize = 16.0F;
                        if (colData == null) {
                            headerStyle.hasFontColor = true;
                            headerStyle.fontColor = Color.WHITE;
                            headerStyle.setBackground(workbook, Color.BLACK);
                        }
                        break;
                    case 15:
                        headerStyle.topBorder = false;
                        headerStyle.topLineStyle = -1;
                        headerStyle.topWidth = 0.0F;
                        headerStyle.lineColor = IntKeys.ACCENT_LINE;
                        headerStyle.leftColor = IntKeys.ACCENT_LINE;
                        headerStyle.setBackground(workbook, IntKeys.ACCENT_FILL);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = IntKeys.ACCENT_TINT;
                        break;
                    case 16:
                        headerStyle.alignment = 2;
                        headerStyle.topColor = Color.WHITE;
                        headerStyle.rightWidth = 1.5F;
                        headerStyle.leftWidth = 1.5F;
                        break;
                    case 17:
                    case 18:
                        headerStyle.alignment = 1;
                        headerStyle.hasRotation = true;
                        headerStyle.rotation = 90;
                        if (kind == 17) {
                            headerStyle.bottomBorder = true;
                            headerStyle.bottomLineStyle = 0;
                            headerStyle.bottomWidth = 0.25F;
                            headerStyle.hasFontSize = true;
                            headerStyle.fontSize = 16.0F;
                        } else {
                            headerStyle.rightWidth = 1.5F;
                            headerStyle.leftWidth = 1.5F;
                        }
                        break;
                    case 19:
                        headerStyle.setBackground(workbook, Color.BLACK);
                        headerStyle.hasFontColor = true;
                        headerStyle.fontColor = Color.YELLOW;
                        break;
                    default:
                        headerStyle.reset();
                }

                // The merged block needs more than 3 lines. It loses 2 lines, so a width of 6
                // merges from startCol to startCol + 4 and records one range per reduced column.
                if (isFrozen && middleRegionWidth - 2 > 1) {
                    headerStyle.setMerged(true);
                    headerStyle.hasAlignment = true;
                    headerStyle.alignment = 2;
                    if (kind >= -1 && kind < 20) {
                        headerStyle.bottomBorder = true;
                        headerStyle.bottomLineStyle = 0;
                        headerStyle.bottomWidth = 0.25F;
                    }

                    middleRegionWidth -= 2;
                    if (middleRegionWidth > 0 || reductionSize - 1 > 0) {
                        this.paintSegment(sheet, startCol, endCol - reductionSize, startCol + middleRegionWidth, endCol, headerStyle);
                    }

                    if (middleRegionWidth > 0) {
                        for(int i = 0; i < reductionSize; ++i) {
                            // The list is non-null here because this path runs only when the model
                            // is frozen, and paintTable creates the list in that case.
                            boldRanges.addElement(new CellRange(startCol, endCol + i, startCol + middleRegionWidth, endCol + i));
                        }
                    }

                    // Kinds outside -1 to 20 stop after the merged block and get none of the later
                    // segments.
                    if (kind < -1 || kind > 20) {
                        return;
                    }

                    // Zeroing the width makes the two segments below skip, leaving only the final
                    // segment.
                    startCol += middleRegionWidth;
                    middleRegionWidth = 0;
                } else {
                    if (middleRegionWidth < 3) {
                        headerStyle.bottomBorder = true;
                        headerStyle.bottomLineStyle = 0;
                        headerStyle.bottomWidth = 0.25F;
                    }

                    if (middleRegionWidth > 1) {
                        // The post-increment paints exactly one line at the current startCol and
                        // then moves past it.
                        this.paintSegment(sheet, startCol, endCol - reductionSize, startCol++, endCol, headerStyle);
                    }
                }

                headerStyle.reset();
                if (this.model.isHidden()) {
                    headerStyle.rightBorder = true;
                    headerStyle.leftBorder = true;
                    headerStyle.rightLineStyle = 0;
                    headerStyle.leftLineStyle = 0;
                    headerStyle.leftWidth = headerStyle.rightWidth = kind != 14 && kind != 16 && kind != 18 ? 0.25F : 1.5F;
                } else {
                    headerStyle.topBorder = true;
                    headerStyle.rightBorder = true;
                    headerStyle.topLineStyle = 0;
                    headerStyle.rightLineStyle = 0;
                    headerStyle.topWidth = 0.25F;
                    headerStyle.rightWidth = kind != 14 && kind != 16 && kind != 18 ? 0.25F : 1.5F;
                }

                headerStyle.setBackground(workbook, Color.WHITE);
                // The assignment inside the call moves startCol to the segment's end. For example,
                // startCol 5 and width 6 paint 5 to 8, then the next segment repaints line 8 with
                // a bottom border.
                if (middleRegionWidth - 3 > 0) {
                    this.paintSegment(sheet, startCol, endCol - reductionSize, startCol = startCol + middleRegionWidth - 3, endCol, headerStyle);
                }

                // Kind 14 keeps no bottom border on this line.
                headerStyle.bottomBorder = kind != 14;
                headerStyle.bottomLineStyle = 0;
                headerStyle.bottomWidth = 0.25F;
                if (middleRegionWidth > 2) {
                    this.paintSegment(sheet, startCol, endCol - reductionSize, startCol++, endCol, headerStyle);
                }

                // The net effect is a left border with no top or bottom border. The top settings
                // are overwritten a few lines below.
                headerStyle.leftBorder = true;
                headerStyle.topBorder = true;
                headerStyle.leftLineStyle = 0;
                headerStyle.topLineStyle = 0;
                headerStyle.leftWidth = 0.25F;
                headerStyle.topWidth = 0.25F;
                headerStyle.topBorder = false;
                headerStyle.bottomBorder = false;
                headerStyle.topLineStyle = -1;
                headerStyle.bottomLineStyle = -1;
                headerStyle.topWidth = 0.0F;
                headerStyle.bottomWidth = 0.0F;
                headerStyle.setBackground(workbook, Color.WHITE);
                switch (kind) {
                    case -1:
                        // Kind -1 clears the fill instead of using white.
                        headerStyle.setBackground(workbook, null);
                        break;
                    case 10:
                    case 16:
                    case 19:
                        headerStyle.hasAlignment = true;
                        headerStyle.alignment = 2;
                        break;
                    case 12:
                        headerStyle.setItalic(true);
                        headerStyle.leftWidth = 0.25F;
                        break;
                    case 13:
                        headerStyle.hasAlignment = true;
                        headerStyle.alignment = 3;
                        break;
                    case 14:
                        headerStyle.setItalic(true);
                        headerStyle.hasAlignment = true;
                        headerStyle.alignment = 1;
                        break;
                    case 15:
                        headerStyle.lineColor = IntKeys.ACCENT_LINE;
                        headerStyle.leftColor = IntKeys.ACCENT_LINE;
                        headerStyle.hasAlignment = true;
                        headerStyle.alignment = 2;
                        break;
                    case 17:
                    case 18:
                        headerStyle.hasAlignment = true;
                        headerStyle.alignment = 1;
                }

                this.cellBounds.getRowCount();
                this.paintSegment(sheet, startCol, endCol - reductionSize, this.cellBounds.getEndRow() + baseCol, endCol, headerStyle);
            } else {
                // Unlocked models, or those with no reduction, get only a right border along the
                // end column.
                CellStyle headerStyle = new CellStyle(sheet);
                headerStyle.rightBorder = true;
                headerStyle.rightLineStyle = 0;
                headerStyle.rightWidth = 0.25F;
                int cellBottom = baseRow + this.cellBounds.getEndColumn();
                int cellRight = baseCol + this.cellBounds.getEndRow();
                this.paintSegment(sheet, baseCol, cellBottom, cellRight, cellBottom, headerStyle);
            }
        }
    }

    private void paintVerticalEdges(SheetModel sheet, int kind, int baseCol, int baseRow, int rowSpan, boolean isFrozen, Vector boldRanges) {
        CellStyle style = new CellStyle(sheet);
        style.topBorder = true;
        style.bottomBorder = true;
        style.leftBorder = true;
        style.topLineStyle = 0;
        style.bottomLineStyle = 0;
        style.leftLineStyle = 0;
        style.topWidth = 0.25F;
        style.bottomWidth = 0.25F;
        style.leftWidth = 0.25F;
        style.setBold(kind != -1);
        switch (kind) {
            case 10:
                style.setBackground(sheet.getWorkbook(), Color.WHITE);
                break;
            case 11:
                style.hasFontColor = true;
                style.fontColor = IntKeys.ROW_TEXT;
                style.topBorder = false;
                style.topLineStyle = -1;
                style.topWidth = 0.0F;
                style.bottomWidth = 2.0F;
                style.setBackground(sheet.getWorkbook(), Color.LIGHT_GRAY);
                break;
            case 12:
                style.topWidth = 1.5F;
                style.bottomWidth = 1.5F;
                break;
            case 13:
                style.bottomWidth = 2.0F;
                style.setBackground(sheet.getWorkbook(), IntKeys.rgb(255, 255, 204));
                break;
            case 14:
                style.topWidth = 2.0F;
                break;
            case 15:
                style.hasFontSize = true;
                style.fontSize = 14.0F;
                style.topColor = IntKeys.ACCENT_LINE;
                style.borderColor = IntKeys.ACCENT_LINE;
                style.topWidth = 2.0F;
                break;
            case 16:
                style.topWidth = 1.5F;
                style.bottomWidth = 1.5F;
                style.leftWidth = 1.5F;
                style.setBackground(sheet.getWorkbook(), Color.LIGHT_GRAY);
                break;
            case 17:
                style.hasFontSize = true;
                style.fontSize = 14.0F;
                style.topWidth = 2.0F;
                break;
            case 18:
                style.setBackground(sheet.getWorkbook(), Color.LIGHT_GRAY);
                break;
            case 19:
                style.hasFontColor = true;
                style.fontColor = Color.YELLOW;
                style.setBackground(sheet.getWorkbook(), Color.BLACK);
                break;
            case 21:
                style.reset();
        }

        // Copied before merging, the left-colour change and the right border, so the trailing body
        // segment keeps the plain kind style.
        CellStyle topStyle = (CellStyle)style.clone();
        int startRow = baseRow + this.dimensions.getStartColumn();
        int startCol = baseCol + this.dimensions.getEndRow();
        int headerHeight = this.dimensions.getColumnCount();
        // Frozen headers taller than one row become one merged block of rowSpan by headerHeight.
        // startRow stops on the block's last row, which the trailing segment starts from.
        if (isFrozen && headerHeight - 1 > 0) {
            style.setMerged(true);
            style.hasAlignment = true;
            style.alignment = 2;
            this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow + headerHeight - 1, style);

            for(int i = 0; i < rowSpan; ++i) {
                boldRanges.addElement(new CellRange(startCol + i, startRow, startCol + i, startRow + headerHeight - 1));
            }

            startRow += headerHeight - 1;
        } else {
            if (headerHeight > 1) {
                // For example, a header of height 4 at row 10 paints row 10, then rows 11 to 13,
                // and startRow ends at 13. The right-bordered segment below repaints row 13 and
                // leaves startRow at 14.
                this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow++, style);
                if (kind == -1 || kind == 10 || kind == 12 || kind == 14 || kind == 15) {
                    style.leftColor = Color.WHITE;
                } else {
                    style.leftBorder = false;
                    style.leftLineStyle = -1;
                    style.leftWidth = 0.0F;
                    style.setBold(false);
                }

                headerHeight -= 2;
                this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow += headerHeight, style);
            }

            // Kind 11 gets no right border; the other kinds use width 1.0 unless listed.
            if (kind != 11) {
                style.rightBorder = true;
                style.rightLineStyle = 0;
                style.rightWidth = 1.0F;
                if (kind == 14 || kind == 12) {
                    style.rightWidth = 2.0F;
                } else if (kind == 16 || kind == 18) {
                    style.rightWidth = 1.5F;
                } else if (kind == -1) {
                    style.rightWidth = 0.25F;
                }
            }

            this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, startRow++, style);
        }

        int remainingHeight = this.bodyBounds.getColumnCount();
        topStyle.leftBorder = false;
        topStyle.leftLineStyle = -1;
        topStyle.leftWidth = 0.0F;
        if (remainingHeight > 0) {
            this.paintSegment(sheet, startCol, startRow, startCol + rowSpan - 1, baseRow + this.dimensions.getEndColumn() + remainingHeight, topStyle);
        }

    }

    private void paintOuterFrame(SheetModel sheet, int kind, int baseCol, int baseRow) {
        if (kind >= -1 && kind <= 20) {
            // A frame needs at least one row and one column before the body, or nothing is drawn.
            if (this.dimensions.getStartRow() >= 1 && this.bodyBounds.getStartColumn() >= 1) {
                CellStyle cellStyle = new CellStyle(sheet);
                // This is true only when the dimensions start more than one line after baseCol,
                // which leaves room for a strip between the corner and the body.
                if (baseCol + 1 < baseCol + this.dimensions.getStartRow()) {
                    if (kind == 15 || kind == 12 || kind == -1) {
                        cellStyle.leftBorder = true;
                        cellStyle.leftLineStyle = 0;
                        cellStyle.leftWidth = 0.25F;
                        if (kind == 15) {
                            cellStyle.leftColor = Color.GRAY;
                        }
                    }

                    cellStyle.topBorder = true;
                    cellStyle.topLineStyle = 0;
                    cellStyle.topWidth = 0.25F;
                    cellStyle.topColor = Color.WHITE;
                    this.paintSegment(sheet, baseCol + 1, baseRow, baseCol + this.dimensions.getStartRow() - 1, baseRow, cellStyle);
                    cellStyle.reset();
                }

                cellStyle.leftBorder = true;
                cellStyle.leftLineStyle = 0;
                cellStyle.leftWidth = 0.25F;
                cellStyle.leftColor = Color.WHITE;
                if (kind == 15 || kind == -1) {
                    cellStyle.topBorder = true;
                    cellStyle.topLineStyle = 0;
                    cellStyle.topWidth = 0.25F;
                }

                if (kind == 15) {
                    cellStyle.topColor = Color.GRAY;
                }

                this.paintSegment(sheet, baseCol, baseRow + 1, baseCol, baseRow + this.bodyBounds.getStartColumn() - 1, cellStyle);
                if (baseCol + 1 < baseCol + this.dimensions.getStartRow()) {
                    cellStyle.reset();
                    cellStyle.setBackground(sheet.getWorkbook(), Color.WHITE);
                    this.paintSegment(sheet, baseCol + 1, baseRow + 1, baseCol + this.dimensions.getStartRow() - 1, baseRow + this.dimensions.getColumnCount(), cellStyle);
                }

                // Kinds 17 and 19 get no corner cell.
                if (kind == 19 || kind == 17) {
                    return;
                }

                cellStyle.reset();
                if (kind == 15 || kind == -1) {
                    cellStyle.topBorder = true;
                    cellStyle.leftBorder = true;
                    cellStyle.topLineStyle = 0;
                    cellStyle.leftLineStyle = 0;
                    cellStyle.topWidth = 0.25F;
                    cellStyle.leftWidth = 0.25F;
                    if (kind == 15) {
                        cellStyle.leftColor = Color.GRAY;
                    }
                } else {
                    cellStyle.setBold(true);
                    if (kind == 12) {
                        cellStyle.leftBorder = true;
                        cellStyle.leftLineStyle = 0;
                        cellStyle.leftWidth = 0.25F;
                    }
                }

                this.paintCell(sheet, baseCol, baseRow, cellStyle);
            }
        }
    }

    private int[] paintGridLines(SheetModel sheet, int kind, int baseCol, int baseRow, boolean isFrozen, Vector boldRanges) {
        CellItem[][] colData = this.colArea.getItemMatrix();
        CellStyle rowStyle = new CellStyle(sheet);
        Workbook workbook = sheet.getWorkbook();
        // One footer cell, or two with column items, turns merging off for this method only. The
        // caller's flag is a separate primitive and keeps its value.
        if (this.model.getFooterCells().size() == 1) {
            isFrozen = false;
        } else if (this.model.getFooterCells().size() == 2 && this.colArea.hasItems()) {
            isFrozen = false;
        }

        if (colData == null) {
            // bodyBounds must have at least one column here; with zero columns the array size is
            // -1 and the allocation throws. The returned array is all zeros.
            int lineCount = this.bodyBounds.getColumnCount() - 1;
            int[] styleIndices = new int[lineCount];
            if (kind >= -1 && kind <= 20) {
                if (kind == -1 || kind == 13) {
                    rowStyle.leftBorder = true;
                    rowStyle.leftLineStyle = 0;
                    rowStyle.leftWidth = 0.25F;
                    rowStyle.leftColor = Color.WHITE;
                }

                switch (kind) {
                    case 10:
                    case 14:
                    case 16:
                    case 19:
                        // Falls through to the shared break with no further effect.
                        rowStyle.setBackground(workbook, Color.BLACK);
                    case -1:
                    default:
                        break;
                    case 11:
                        rowStyle.setBackground(workbook, Color.LIGHT_GRAY);
                        break;
                    case 15:
                        rowStyle.setBackground(workbook, IntKeys.ACCENT_TINT);
                        break;
                    case 17:
                    case 18:
                        rowStyle.setBackground(workbook, Color.WHITE);
                }

                rowStyle.bottomBorder = true;
                rowStyle.topBorder = true;
                rowStyle.bottomLineStyle = 0;
                rowStyle.topLineStyle = 0;
                rowStyle.bottomWidth = 0.25F;
                rowStyle.topWidth = 0.25F;
                this.paintSegment(sheet, baseCol + this.bodyBounds.getStartRow(), baseRow + this.bodyBounds.getStartColumn(), baseCol + this.bodyBounds.getEndRow(), baseRow + this.bodyBounds.getEndColumn(), rowStyle);
            }

            return styleIndices;
        } else {
            rowStyle.setBold(kind != -1);
            rowStyle.leftBorder = true;
            rowStyle.leftLineStyle = 0;
            rowStyle.leftWidth = 0.25F;
            int rowOffset = baseRow + this.bodyBounds.getStartColumn();
            int tableStartCol = baseCol + this.bodyBounds.getStartRow();
            int segmentStart = rowOffset;
            // Kinds 10 and -1 paint the first cell with a top border on its own, so the following
            // segment starts one line later.
            if (kind == 10 || kind == -1) {
                rowStyle.topBorder = true;
                rowStyle.topLineStyle = 0;
                rowStyle.topWidth = 0.25F;
                this.paintCell(sheet, tableStartCol, segmentStart++, rowStyle);
                rowStyle.leftColor = Color.WHITE;
            } else if (kind == 15) {
                rowStyle.setBackground(workbook, IntKeys.ACCENT_TINT);
                rowStyle.leftBorder = false;
                rowStyle.leftLineStyle = -1;
                rowStyle.leftWidth = 0.0F;
            } else {
                rowStyle.leftColor = Color.WHITE;
            }

            int groupLines = colData[0].length;
            int rowEndLimit = groupLines + rowOffset;
            // A null style makes paintSegment return at once, so kinds outside -1 to 20 skip the
            // edge line but still get the matrix styles.
            if (kind < -1 || kind > 20) {
                rowStyle = null;
            }

            this.paintSegment(sheet, tableStartCol, segmentStart, tableStartCol, rowEndLimit - 1, rowStyle);
            ++tableStartCol;
            int totalRows = colData.length;
            int[] rowStyleIndices = new int[colData[0].length];
            // Indexed as band plus 0 to 3 and directly at 4, 9 and 10, so the array needs at least
            // 11 entries. A value of -2 at band plus 3 means no style for the trailing span.
            int[] cellStyles = this.buildStyleIds(workbook, kind, isFrozen, totalRows);
            int remainingColSpan = 0;
            int spanOffset = 0;

            for(int rowIndex = 0; rowIndex < totalRows; ++rowIndex) {
                CellItem[] rowCells = colData[rowIndex];
                // Picks the style band: 0 for the first matrix row, 10 for the last, 5 for the
                // rest. For kinds -1, 12, 13, 14 and 16 the last-row test wins, so a one-row
                // matrix gets band 10; other kinds give it band 0.
                int colStartIndex = 5;
                if (kind == -1 || kind == 16 || kind == 14 || kind == 13 || kind == 12) {
                    if (rowIndex != totalRows - 1) {
                        if (rowIndex == 0) {
                            colStartIndex = 0;
                        }
                    } else {
                        colStartIndex = 10;
                    }
                } else if (rowIndex == 0) {
                    colStartIndex = 0;
                } else if (rowIndex == totalRows - 1) {
                    colStartIndex = 10;
                }

                for(int colIndex = 0; colIndex < groupLines; ++colIndex) {
                    int cellRow = colIndex + rowOffset;
                    int cellCol = tableStartCol;
                    CellItem cell = rowCells[colIndex];
                    if (cell != null) {
                        if (cell.hasChildren()) {
                            if (colStartIndex == 10) {
                                this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex]);
                            } else {
                                // Records the 1-based matrix row of the latest parent item on this
                                // line. Null cells in the last band use it: 1 selects style 4,
                                // more than 1 selects style 9 (both only when not frozen), and 0
                                // selects style 10.
                                rowStyleIndices[colIndex] = rowIndex + 1;
                                // Frozen parents cover the rest of the matrix in one merged range.
                                // For example, with 4 rows and rowIndex 1 it runs from cellCol to
                                // cellCol + 2.
                                if (isFrozen && totalRows - rowIndex - 1 > 0) {
                                    this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol + totalRows - rowIndex - 1, cellRow, cellStyles[colStartIndex + 2]);
                                    boldRanges.addElement(new CellRange(cellCol, cellRow, cellCol + totalRows - rowIndex - 1, cellRow));
                                } else {
                                    this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex + 2]);
                                    if (cellStyles[colStartIndex + 3] != -2) {
                                        this.setRangeStyle(sheet, cellCol + 1, cellRow, cellCol + totalRows - rowIndex - 1, cellRow, cellStyles[colStartIndex + 3]);
                                    }
                                }
                            }
                        } else if (colStartIndex == 10) {
                            this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex]);
                        } else if (isFrozen) {
                            // A frozen leaf paints and records span - 1 lines and skips ahead to
                            // the line after them. For example, span 3 at colIndex 2 paints lines
                            // 2 and 3, and the loop resumes at 4. A span of 1 or less paints
                            // nothing.
                            int span = cell.getSpan();
                            if (span > 1) {
                                this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow + span - 2, cellStyles[colStartIndex]);
                                boldRanges.addElement(new CellRange(cellCol, cellRow, cellCol, cellRow + span - 2));
                                colIndex = colIndex - 2 + span;
                            }
                        } else {
                            this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex]);
                        }
                    } else if (rowStyleIndices[colIndex] != 0 || colStartIndex == 10) {
                        if (colStartIndex == 10) {
                            if (rowStyleIndices[colIndex] > 0) {
                                if (rowStyleIndices[colIndex] != 1 || isFrozen) {
                                    if (rowStyleIndices[colIndex] > 1 && !isFrozen) {
                                        this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[9]);
                                    }
                                } else {
                                    this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[4]);
                                }
                            } else {
                                this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[10]);
                            }
                        }
                    } else {
                        this.setRangeStyle(sheet, tableStartCol, cellRow, cellCol, cellRow, cellStyles[colStartIndex + 1]);
                    }
                }

                // Each matrix row moves one line along.
                ++tableStartCol;
            }

            return rowStyleIndices;
        }
    }

}
