package app.clip.paste;

import app.model.assist.AssistantInterface;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;
import app.ss.util.mark.LineBreakMark;
import app.style.CellStyle;
import app.format.FormatInfo;
import app.doc.util.SectionLookup;
import app.sheet.recalc.RecalcEngine;
import app.ss.control.InputController;
import app.sheet.edit.DoorManager;
import app.conditional.CellFormatActions;
import app.hyperlink.LinkUtil;
import app.sheet.layout.TextOps;
import emo.file.print.PrintSettings;
import app.calc.cell.FormulaCell;
import app.text.model.RangeLinker;
import app.text.model.TextBlock;
import app.text.model.TextRun;
import app.text.model.TextStyle;

import emo.doors.CellData;
import emo.doors.CellRange;
import app.model.sheet.StyleTable;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.StyleStore;
import emo.ss1.command.ConversionCommand;
import emo.ss1.command.RangeCommand;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RangeOps;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import java.util.Vector;

/**
 * Paste entry points for sheets. The static extent fields persist between calls, so one paste's
 * extent can carry into the next when accumulateExtent is set.
 */
public class PasteHandler {
    private static int accumulatedWidth;
    private static int accumulatedHeight;
    private static boolean accumulateExtent;
    private static String messageKey = "w10087";

    /**
     * Pastes one clip item into the single selected range and returns the undo changes, or null
     * when the paste is refused or has nothing to paste. Refusal paths return before anything is
     * added to the change list, so a null result leaves the sheet untouched.
     */
    private static Change pasteSingleItem(SheetModel sheetModel, Vector vector, ClipItem clipItem, InputController inputController) {
        // Only a single target range is accepted. Any other count shows w10011.
        if (vector.size() != 1) {
            MessageBox.show("w10011");
            return null;
        } else {
            if (clipItem == null) {
                return null;
            } else if ((sheetModel.getBook().getOwner().getOptions().hasOption(16384) && inputController != null && inputController.getDrawingView().getSelectedObjects() != null && !clipItem.isCopyAutoShape() && clipItem.getShapeType() != 9 || sheetModel.isObjectSheet()) && !clipItem.isCopyAutoShape()) {
                return SheetClipUtils.pasteObjects(sheetModel, inputController.getDrawingView(), clipItem);
            } else {
                CellRange range = (CellRange)vector.get(0);
                int top = range.getStartRow();
                int nLeft = range.getStartColumn();
                int nRight = nLeft;
                int nBottom = top;
                int[][][] roots = clipItem.getRoots();
                if (roots == null) {
                    return null;
                } else {
                    // Only the first entry of the first root row is used. Its fields 3..6 give the
                    // clip's start and end row and column.
                    int[] s = roots[0][0];
                    if (s == null) {
                        return null;
                    } else {
                        // This provisional extent is kept for non-cell clips. For example, top 10
                        // with s[5] 3 gives nBottom 13. For cell blocks it is recomputed from the
                        // collected states.
                        nBottom += s[5];
                        nRight += s[6];
                        ChangeList changeList = new ChangeList();
                        // The clip holds a block of sheet cells
                        if (s[1] == 2818048) {
                            SheetModel sheetModel2 = (SheetModel)clipItem.getDataBinder().getModel(s[2]);
                            Vector vector2 = sheetModel2.getMergedRanges();
                            // The array has one entry per source row and column. For example, rows
                            // 2..4 and columns 0..1 give a 3×2 array.
                            CellState[][] cellStates = new CellState[s[5] - s[3] + 1][s[6] - s[4] + 1];
                            FormatInfo formatInfo = PasteHandler.getCellFormat(sheetModel2);
                            int fw0 = sheetModel2.getSheetStyleIndex();
                            if (fw0 != -1) {
                                // Style indices are copied from the clip's style table into the
                                // target book before lookup. -1 means no style, and that index is
                                // passed on unchanged.
                                fw0 = StyleTable.copyEntry(clipItem.getDataBinder().getStyleTable(), sheetModel.getBook().getStyleTable(), 268435484, fw0, 0);
                            }

                            CellStyle cStyle0 = sheetModel.getBookData().getCellStyles().getStyle(fw0);
                            int row = s[3];

                            while(true) {
                                if (row > s[5]) {
                                    SheetClipUtils.resolveStyles(cellStates, sheetModel.getBook().getStyleTable());
                                    int[] iArray2 = SheetClipUtils.getExtent(cellStates);
                                    // The written extent comes from the resolved states, not from
                                    // the clip bounds, so it includes any spans.
                                    nBottom = top + iArray2[0] - 1;
                                    nRight = nLeft + iArray2[1] - 1;
                                    String status = SheetClipUtils.checkPasteRange(sheetModel, top, nLeft, nBottom, nRight);
                                    // "CORRECT" goes ahead. w20060 asks the user, and an answer of
                                    // 2 cancels. Any other status is shown and aborts the paste.
                                    if (!"CORRECT".equals(status)) {
                                        if (!"w20060".equals(status)) {
                                            MessageBox.show(status);
                                            return null;
                                        }

                                        if (MessageBox.show(status) == 2) {
                                            return null;
                                        }
                                    }

                                    // Level 2 aborts without a message.
                                    int doorConflictLevel = DoorLayoutUtil.getDoorConflictLevel(sheetModel, top, nLeft, nBottom - top + 1, nRight - nLeft + 1);
                                    if (doorConflictLevel == 2) {
                                        return null;
                                    }

                                    // Clamping happens after the range and conflict checks, so
                                    // those checks see the unclamped extent.
                                    if (nBottom > 1048575) {
                                        nBottom = 1048575;
                                    }

                                    if (nRight > 16383) {
                                        nRight = 16383;
                                    }

                                    // The range is cleared before the cells are written, so no old
                                    // content stays where the clip has empty cells. Row heights
                                    // are adjusted only after the write.
                                    changeList.add(new ConversionCommand(sheetModel, top, nLeft, nBottom, nRight, 1));
                                    changeList.add(DoorManager.createBookEdit(sheetModel.getBookData()));
                                    changeList.add(RangeOps.clearRange(sheetModel, top, nLeft, nBottom, nRight, false));
                                    int[] written = SheetClipUtils.writeCells(sheetModel, top, nLeft, cellStates, changeList);
                                    changeList.add(sheetModel.adjustRows(top, written[0], true, 5));
                                    break;
                                }

                                for(int i = s[4]; i <= s[6]; ++i) {
                                    CellState cState = new CellState();
                                    cellStates[row][i] = cState;
                                    Object cellObject = PasteHandler.getCellObject(sheetModel2, row, i);
                                    boolean firstCol = i == s[4];
                                    boolean lastCol = i == s[6];
                                    boolean firstRow = row == s[3];
                                    boolean lastRow = row == s[5];
                                    int fw1 = sheetModel2.getCellStyleIndex(row, i);
                                    if (fw1 != -1) {
                                        fw1 = StyleTable.copyEntry(clipItem.getDataBinder().getStyleTable(), sheetModel.getBook().getStyleTable(), 268435484, fw1, 0);
                                    }

                                    CellStyle cStyle1 = sheetModel.getBookData().getCellStyles().getStyle(fw1);
                                    // The stored styles are cloned so that the merge and the edge
                                    // borders never alter the entries held by the style store.
                                    CellStyle cStyle2 = cStyle1 == null ? null : (CellStyle)cStyle1.clone();
                                    // The source sheet style, when present, is the base, and the
                                    // cell's own style is merged onto it.
                                    if (cStyle0 != null) {
                                        CellStyle cStyle3 = (CellStyle)cStyle0.clone();
                                        if (cStyle2 != null) {
                                            cStyle3.merge(cStyle2);
                                        }

                                        cStyle2 = cStyle3;
                                    }

                                    CellStyle cStyle4 = SheetClipUtils.applyEdgeBorders(cStyle2, formatInfo, firstCol, lastCol, firstRow, lastRow);
                                    cState.setStyle(cStyle4);
                                    // A span is recorded only for merged cells that cover more
                                    // than one cell.
                                    if (cStyle4 != null && cStyle4.merged) {
                                        int[] doorSize = SheetClipUtils.getMergeSize(vector2, row, i);
                                        if (doorSize[0] != 1 || doorSize[1] != 1) {
                                            cState.setRowSpan(doorSize[0]);
                                            cState.setColumnSpan(doorSize[1]);
                                        }
                                    }

                                    if (cellObject instanceof FormulaCell) {
                                        SheetClipUtils.copyContent(sheetModel, clipItem, sheetModel2, (FormulaCell)cellObject, cState);
                                    }
                                }

                                ++row;
                            }
                        }

                        // Every clip kind, cell blocks included, also goes through pasteClipItem.
                        changeList.add(PasteHandler.pasteClipItem(sheetModel, clipItem, inputController));
                        if (inputController != null) {
                            // With accumulateExtent set, width adds this paste's row count and
                            // height keeps the largest column count. Otherwise both reset to 0 and
                            // the selection moves to the pasted range. Links, recalculation and
                            // the change mark happen only when there is a controller.
                            PasteHandler.accumulatedWidth = PasteHandler.accumulateExtent ? PasteHandler.accumulatedWidth + nBottom - top + 1 : 0;
                            PasteHandler.accumulatedHeight = PasteHandler.accumulateExtent ? (PasteHandler.accumulatedHeight < nRight - nLeft + 1 ? nRight - nLeft + 1 : PasteHandler.accumulatedHeight) : 0;
                            if (!PasteHandler.accumulateExtent) {
                                Vector vector3 = new Vector();
                                vector3.add(new CellRange(top, nLeft, nBottom, nRight));
                                inputController.setSelection(vector3);
                            }

                            LinkUtil.updateLinks(top, nLeft, nBottom - top + 1, nRight - nLeft + 1, sheetModel);
                            RecalcEngine.recalculate(sheetModel.getBookData(), sheetModel, top, nLeft, nBottom, nRight);
                            sheetModel.markChanged(16777216L);
                        }

                        changeList.end();
                        return changeList;
                    }
                }
            }
        }
    }

    /**
     * Returns null when the cell has no attribute entry (-1).
     */
    protected static Object getCellObject(SheetModel sheetModel, int row, int col) {
        int attrType = sheetModel.getAttributeIndex(row, col, 32708);
        return attrType == -1 ? null : sheetModel.getCellData().getObject(23, attrType);
    }

    /**
     * Pastes into each listed sheet, last id first, and collects everything in one change list.
     */
    protected static Change pasteItems(Workbook workbook, int[] sheetIdList, Vector rangeList, ClipItem item) {
        ChangeList changeList = new ChangeList();
        int index = sheetIdList.length;

        while(true) {
            --index;
            if (index < 0) {
                changeList.end();
                return changeList;
            }

            changeList.add(PasteHandler.pasteTable(workbook.getSheet(sheetIdList[index]), rangeList, item));
        }
    }

    /**
     * Border settings come from the sheet-level style. The diagonals are read from cell data
     * properties, and when a property is absent they default to style -1, no color and width 0.5.
     */
    protected static FormatInfo getCellFormat(SheetModel sheetModel) {
        FormatInfo formatInfo = new FormatInfo();
        CellStyle cellStyle = sheetModel.getBook().getData().getCellStyles().getStyle(sheetModel.getSheetStyleIndex());
        CellData cellData = sheetModel.getCellData();
        if (cellStyle != null) {
            formatInfo.topStyle = cellStyle.topBorderStyle;
            formatInfo.topColor = cellStyle.topBorderColor;
            formatInfo.topWidth = cellStyle.topBorderWidth;
            formatInfo.bottomStyle = cellStyle.bottomBorderStyle;
            formatInfo.bottomColor = cellStyle.bottomBorderColor;
            formatInfo.bottomWidth = cellStyle.bottomBorderWidth;
            formatInfo.leftStyle = cellStyle.leftBorderStyle;
            formatInfo.leftColor = cellStyle.leftBorderColor;
            formatInfo.leftWidth = cellStyle.leftBorderWidth;
            formatInfo.rightStyle = cellStyle.rightBorderStyle;
            formatInfo.rightColor = cellStyle.rightBorderColor;
            formatInfo.rightWidth = cellStyle.rightBorderWidth;
            formatInfo.innerHorizontalStyle = cellStyle.innerHorizontalStyle;
            formatInfo.innerHorizontalColor = cellStyle.innerHorizontalColor;
            formatInfo.innerHorizontalWidth = cellStyle.innerHorizontalWidth;
            formatInfo.innerVerticalStyle = cellStyle.innerVerticalStyle;
            formatInfo.innerVerticalColor = cellStyle.innerVerticalColor;
            formatInfo.innerVerticalWidth = cellStyle.innerVerticalWidth;
            Object o = cellData.getProperty(203, 18);
            Object o2 = cellData.getProperty(203, 19);
            Object o3 = cellData.getProperty(203, 20);
            Object o4 = cellData.getProperty(203, 21);
            Object o5 = cellData.getProperty(203, 22);
            Object o6 = cellData.getProperty(203, 23);
            formatInfo.diagonalDownStyle = o != null ? (Integer)o : -1;
            formatInfo.diagonalDownColor = o2 != null ? SectionLookup.toColor((Integer)o2) : null;
            formatInfo.diagonalDownWidth = o3 != null ? (Float)o3 : 0.5F;
            formatInfo.diagonalUpStyle = o4 != null ? (Integer)o4 : -1;
            formatInfo.diagonalUpColor = o5 != null ? SectionLookup.toColor((Integer)o5) : null;
            formatInfo.diagonalUpWidth = o6 != null ? (Float)o6 : 0.5F;
        } else {
            // Without a sheet style, every edge gets style 0, no color and width 0.5, and the
            // inner styles get -1. Inner colors and widths stay as a new FormatInfo holds them.
            formatInfo.topStyle = 0;
            formatInfo.topColor = null;
            formatInfo.topWidth = 0.5F;
            formatInfo.bottomStyle = 0;
            formatInfo.bottomColor = null;
            formatInfo.bottomWidth = 0.5F;
            formatInfo.leftStyle = 0;
            formatInfo.leftColor = null;
            formatInfo.leftWidth = 0.5F;
            formatInfo.rightStyle = 0;
            formatInfo.rightColor = null;
            formatInfo.rightWidth = 0.5F;
            formatInfo.innerHorizontalStyle = -1;
            formatInfo.innerVerticalStyle = -1;
            formatInfo.diagonalDownStyle = 0;
            formatInfo.diagonalDownColor = null;
            formatInfo.diagonalDownWidth = 0.5F;
            formatInfo.diagonalUpStyle = 0;
            formatInfo.diagonalUpColor = null;
            formatInfo.diagonalUpWidth = 0.5F;
        }

        return formatInfo;
    }

    /**
     * Converts a text clip into one cell content and writes it into every cell of every target
     * range. Clip text blocks become table rows and their runs become cells.
     */
    private static Change pasteTable(SheetModel sheetModel, Vector vector, ClipItem item) {
        if (item == null) {
            return null;
        } else {
            int[][][] roots = item.getRoots();
            if (roots == null) {
                return null;
            } else {
                Vector v = new Vector();
                int blockCount = 0;
                int lastBlockPos = 0;
                int rows = roots.length;
                int[] iArray = (int[])null;
                // Set to the first block's offset, so block ranges are stored relative to it. For
                // example, blocks at 120 and 135 give ranges [0,1) and [15,16).
                long lineNum = 0L;
                int tableRows = 0;
                int tableColumns = 0;
                int xMax = 1;
                DocumentModel docModel = PrintSettings.getInstance().getEditor(sheetModel, 7).getDocument();
                LineBreakMark lineBreakMark = null;

                for(int row = 0; row < rows; ++row) {
                    int[][] fullRow = roots[row];
                    if (fullRow != null) {
                        boolean isToDoor = false;

                        for(int k = 0; k < fullRow.length; ++k) {
                            iArray = fullRow[k];
                            // A text block starts a new table row
                            if (iArray[1] == 4259840) {
                                // When the previous block ended on a special or linked run, that
                                // block's entry is dropped and the row and block counts are undone
                                // before this block starts.
                                if (isToDoor) {
                                    isToDoor = false;
                                    v.remove(lastBlockPos);
                                    --tableRows;
                                    --blockCount;
                                }

                                ++tableRows;
                                tableColumns = tableColumns < xMax ? xMax : tableColumns;
                                xMax = 1;
                                TextBlock textBlock = (TextBlock)item.getRootObject(iArray[2], iArray[0], iArray[3], iArray[4]);
                                if (blockCount != 0) {
                                    long start = textBlock.getOffset(docModel) - lineNum;
                                    lastBlockPos = v.size();
                                    v.add(TextStyle.createRange(docModel, null, start, start + 1L));
                                } else {
                                    lineNum = textBlock.getOffset(docModel);
                                    long start = textBlock.getOffset(docModel) - lineNum;
                                    lastBlockPos = v.size();
                                    v.add(TextStyle.createRange(docModel, null, start, start + 1L));
                                }

                                ++blockCount;
                            } else if (iArray[1] == 4325376) {
                                // A text run fills the next cell of the current row
                                TextRun textRun = (TextRun)item.getRootObject(iArray[2], iArray[0], iArray[3], iArray[4]);
                                LineBreakMark lineBreakMark1 = SheetClipUtils.findMark(textRun, item.getDataBinder().getModel(iArray[2]).getCellData(), sheetModel);
                                // A mark found while another is held clears it, so an even number
                                // of marks leaves none.
                                if (lineBreakMark != null && lineBreakMark1 != null) {
                                    lineBreakMark = null;
                                } else if (lineBreakMark1 != null) {
                                    lineBreakMark = lineBreakMark1;
                                }

                                char first = textRun.getText().charAt(0);
                                // Runs starting with character 8, 7 or 1 are replaced by a newline
                                // run, but they still count as a cell.
                                if (first != 8 && first != 7 && first != 1) {
                                    isToDoor = SheetClipUtils.isSpecialRun(textRun) || SheetClipUtils.isLinkedRun(textRun, item.getDataBinder().getStyleTable(), (AssistantInterface)item.getAssistant().query(34, (short)0));
                                    if (!isToDoor) {
                                        TextRun textCharacters = (TextRun)textRun.copyTo(item.getDataBinder().getModel(iArray[2]), -1, sheetModel, -1, 0, SheetClipUtils.copyOptions);
                                        ++xMax;
                                        v.add(textCharacters);
                                    }
                                } else {
                                    isToDoor = false;
                                    short[] dt = new short[0];
                                    char[] s2 = new char[]{'\n'};
                                    ++xMax;
                                    TextRun newRun = new TextRun(sheetModel.getBook().getStyleTable().register(dt, 268435470), s2, null, docModel);
                                    v.add(newRun);
                                }
                            }
                        }
                    }

                    tableColumns = tableColumns < xMax ? xMax : tableColumns;
                }

                // A newline run is appended after a trailing run, and the column count grows with
                // it.
                if (v != null && v.size() > 0 && !(v.lastElement() instanceof TextBlock)) {
                    short[] emptyAttrs = new short[0];
                    char[] s = new char[]{'\n'};
                    v.add(new TextRun(sheetModel.getBook().getStyleTable().register(emptyAttrs, 268435470), s, null, docModel));
                    ++tableColumns;
                }

                FormulaCell content;
                if (blockCount != 0) {
                    NodeRef[][] tableRef = new NodeRef[tableRows][tableColumns];
                    int count = v.size();
                    // From here on tableRows is the index of the current row, so it ends as the
                    // row count minus one.
                    tableRows = -1;
                    int column = 0;

                    for(int id = 0; id < count; ++id) {
                        NodeRef nodeRef = (NodeRef)v.get(id);
                        if (nodeRef instanceof TextBlock) {
                            column = 0;
                            ++tableRows;
                            tableRef[tableRows][column] = nodeRef;
                        } else if (nodeRef instanceof TextRun) {
                            ++column;
                            tableRef[tableRows][column] = nodeRef;
                        }
                    }

                    // When the last row holds no run, the array is cut to the rows before it.
                    if (tableRef[tableRows][1] == null) {
                        NodeRef[][] table = new NodeRef[tableRows][column];
                        System.arraycopy(tableRef, 0, table, 0, tableRows);
                        tableRef = table;
                    }

                    content = TextStyle.createTable(7, docModel, docModel.getRoot(), tableRef);
                    RangeLinker.link(docModel, content, content.getOffset(docModel));
                } else {
                    TextRun[] runs = (TextRun[])v.toArray(new TextRun[0]);
                    content = TextOps.createContent(sheetModel, runs);
                    RangeLinker.link(docModel, content, content.getOffset(docModel));
                }

                ChangeList changeList = new ChangeList();
                NodeRef nodeRef0 = SheetClipUtils.getFirstNode(content);
                StyleTable styleTable = sheetModel.getBook().getStyleTable();
                // All cells share the formatting attributes of the content's first node.
                int fw1 = styleTable.register(styleTable.getEntry(268435470, nodeRef0.getAttributes()), 268435470);
                int size = vector.size();

                int fw0;
                for(int i = 0; i < size; ++i) {
                    CellRange range = (CellRange)vector.get(i);
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();

                    for(int row = range.getStartRow(); row <= endRow; ++row) {
                        for(int col = range.getStartColumn(); col <= endCol; ++col) {
                            changeList.add(new RangeCommand(sheetModel, row, col, row, col, 1));
                            // The existing cell style keeps its non-attribute settings. The
                            // attributes are cleared on a clone before the combine.
                            CellStyle cellStyle = sheetModel.getCellStyle(row, col);
                            if (cellStyle != null) {
                                cellStyle = (CellStyle)cellStyle.clone();
                                cellStyle.clearAttributes();
                            }

                            int styleIndex = sheetModel.getBookData().getCellStyles().indexOf(cellStyle);
                            fw0 = ((StyleStore)sheetModel.getBookData().getCellStyles()).combine(styleIndex, fw1);
                            CellStyle combinedStyle = sheetModel.getBookData().getCellStyles().getStyle(fw0);
                            changeList.add(sheetModel.setCellStyle(row, col, combinedStyle, 1029));
                            changeList.add(sheetModel.setCellContent(row, col, 1, 1, content, 5));
                            // This is true only when the content has more than one table row.
                            if (tableRows > 0) {
                                CellStyle emptyStyle = new CellStyle(sheetModel);
                                changeList.add(CellStyler.applyStyle(sheetModel.getBookData(), sheetModel, row, col, row, col, emptyStyle, 1029));
                            }

                            if (lineBreakMark != null) {
                                sheetModel.setCellMark(row, col, lineBreakMark, 1);
                                changeList.add(CellFormatActions.applyMarkFormat(sheetModel, row, col, row, col, true, 5));
                            }
                        }
                    }

                    changeList.add(sheetModel.fitRowHeights(range.getStartRow(), range.getEndRow(), 5));
                    sheetModel.markRangeChanged(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), 16777216L);
                }

                changeList.end();
                return changeList;
            }
        }
    }

    /**
     * Pastes into each listed non-object sheet, last id first. Auto-shape copies are refused when
     * more than one sheet is listed.
     */
    protected static Change pasteAllSheets(Workbook workbook, int[] sheetIdList, Vector rangeList, ClipItem item, InputController inputController) {
        int selectionState = workbook.getSelectionState();
        int currentId = workbook.getActiveSheetId();
        int count = sheetIdList.length;
        if (count > 1 && item.isCopyAutoShape()) {
            MessageBox.show(messageKey);
            return null;
        } else {
            ChangeList changeList = new ChangeList();

            for(int i = count - 1; i >= 0; --i) {
                SheetModel sheetModel = workbook.getSheet(sheetIdList[i]);
                if (!sheetModel.isObjectSheet()) {
                    changeList.add(pasteClipToSheet(sheetModel, rangeList, item, inputController));
                }
            }

            // The selection state and active sheet are restored after the per-sheet pastes.
            workbook.setSelectionState(selectionState);
            workbook.setActiveSheetId(currentId);
            changeList.end();
            return changeList;
        }
    }

}
