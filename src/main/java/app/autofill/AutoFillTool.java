package app.autofill;

import app.layout.ChartHolder;
import app.persist.ShareMessages;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.text.content.TextContent;
import app.model.text.content.TextLayoutContext;
import app.sheet.action.slice.SliceEdits;
import app.sheet.validation.CellValidator;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.doors.obj.FillCellBinding;
import app.clip.paste.PasteHandler;
import app.print.action.FillResultHandler;
import app.sheet.recalc.RangeTracker;
import app.formula.FormulaRefUtil;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.calc.cell.FormulaCell;
import app.doc.model.FormulaFactory;
import app.text.content.FormulaSyntaxAnalyzerFactory;
import app.text.model.TextRun;
import emo.file.print.PrintSettings;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.media.insert.MediaInserter;
import app.media.insert.MediaItem;
import app.util.text.FormatTypes;
import app.util.locale.ListSeparator;
import app.command.BorderCommand;

import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.doors.DataStore;
import emo.doors.FilterContext;
import emo.doors.data.TableIds;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;
import emo.ss1.command.ConversionCommand;
import emo.ss1.action.DependentShapeAction;
import app.autofill.MergeCellsAction;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.ValueUtils;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

public class AutoFillTool extends AbstractFill {
    private static final int MODE_CANCEL_NEG3 = -3;
    private static final int MODE_CANCEL_NEG2 = -2;
    private static final int MODE_CANCEL_NEG1 = -1;
    private static final int MODE_POSITIVE = 1;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;

    protected static final int TYPE_NUMBER = 5;
    protected static final int TYPE_TEXT = 6;
    protected static final int TYPE_FORMULA = 7;
    protected static final int TYPE_DATE = 8;
    protected static final int TYPE_BOOL = 9;
    protected static final int TYPE_ERROR = 10;
    protected static final int TYPE_ERROR_CODE = 11;
    protected static final int ROW_DIRECTION = 1;
    protected static final int COL_DIRECTION = 1;
    protected static final int BOTH_DIRECTION = 2;
    static final byte CELL_EMPTY = 0;
    static final byte CELL_VALUE = 1;
    static final byte CELL_STRING = 2;
    static final byte CELL_NUMBER_TAG = 3;
    static final byte CELL_FORMULA_TAG = 4;
    static final byte CELL_LINK_TAG = 5;
    static final byte CELL_STYLE_TAG = 6;
    static final byte CELL_SHARED_TAG = 7;
    static final byte CELL_COMMENT_TAG = 8;
    static final byte CELL_ARRAY_TAG = 9;
    static final byte CELL_OBJECT_TAG = 10;
    static final int CELL_TYPE_MASK = 0x3f;

    AppContext sheetModel;
    /**
     * 填充开始的序号
     */
    private int startIndex;
    /**
     * 公共取模区的长度
     */
    private int spanCount;
    private int rangeMinRow;
    private int rangeMaxRow;
    private int rangeMinCol;
    private int rangeMaxCol;

    private int columnIndex;
    private boolean[] columnHidden;
    private int[] columnHeights;
    protected int fillType;
    protected boolean hiddenFlag;
    protected int lastRow;
    private int tagCounter;
    private byte[] cellTypes;
    private Object[] cellValues;
    private CellData[] cellStyles;
    private FillTagCodec currentTag;

    private static String pendingText;
    static boolean inFill;
    static int fillMode;

    /**
     * performs auto fill and returns the result text
     */
    public static String fillWithResult(Workbook model, CellRange range, boolean fillRow) {
        fillRange(model, range, fillRow ? MODE_CANCEL_NEG3 : MODE_CANCEL_NEG2);
        String result = pendingText;
        pendingText = null;
        return result;
    }

    /**
     * 自动填充区域
     *
     * @param model
     * @param target  应为CellRange
     * @param splMode 填充模式
     * @return 是否有填充结果
     */
    public static int fillRange(Workbook model, Object target, int splMode) {
        if (splMode > MODE_CANCEL_NEG1) {
            PasteHandler.cancelPaste(model.getFrame().getContext());
        }
        if (target instanceof CellRange) {
            CellRange range = (CellRange) target;
            int[] fillRange = new int[] { range.getStartColumn(), range.getStartRow(), range.getEndColumn(),
                    range.getEndRow() };
            MergeArea ma = MergeArea.createFromCursor(model, false, false);
            if (ma == null || !ma.isSingle()) {
                return 0;
            }
            boolean old = model.isNotifying();
            model.setNotifying(false);
            try {
                RevisionTracker.editCount = 0;
                int[] mergedArea = ma.regions[0].clone();
                int[] oldFillRange = fillRange.clone();
                int direction = ma.tryExtend(fillRange);
                if (direction <= 0) {
                    if (direction == 0 && splMode > MODE_CANCEL_NEG1) {
                        int startCol = ma.left;
                        int startRow = ma.top;
                        Vector areas = new Vector<>();
                        areas.add(new CellRange(startRow, startCol, ma.bottom, ma.right));
                        if (!DoorLayoutUtil.canMergeSheetDoors(model, areas)) {
                            return 0;
                        }

                        ChangeList list = new ChangeList();
                        list.add(model.getActiveSheet().createRepaintEdit(startRow, startCol, ma.bottom -
                                startRow + 1, ma.right - startCol + 1));
                        list.end();
                        EmbedSSUtil.embedCell(list, model, "\u81ea\u52a8\u586b\u5145");
                        ChangeList record = (ChangeList) EmbedSSUtil.getActiveUndoManager(
                                model.getFrame().getContext()).getLastEdit();
                        if (record != null) {
                            ((FillResultHandler) record).setRanges(mergedArea, oldFillRange);
                        }
                        return 1;
                    }
                    return 0;
                }

                if (ma.prepareBounds(model, splMode > MODE_CANCEL_NEG1)) {
                    return 0;
                }

                int protectedCount = ma.protectedCount;
                if (protectedCount > 1 && (protectedCount == 3 || ma.horizontal)) {
                    if (splMode == MODE_CANCEL_NEG1) {
                        return 1;
                    }
                    int hintType = ma.horizontal ? 0 : 1;
                    if (direction == ROW_DIRECTION) {
                        hintType += 2;
                    }
                    if (splMode < MODE_CANCEL_NEG1) {
                        showFillHint(model, hintType, ma);
                        return 1;
                    }
                    MergeArea.pendingSource = ma;
                    return MergedFillDialog.show(model, hintType);
                }

                AutoFillTool tool = new AutoFillTool(model, ma.horizontal, splMode);
                tool.reversed = direction == ROW_DIRECTION;
                int[] indices = ma.ranges;
                if (splMode == MODE_CANCEL_NEG1) {
                    int activeIndex = model.getActiveSheetIndex();
                    for (int i = indices.length; i-- > 0;) {
                        if (indices[i] == activeIndex) {
                            return tool.computeFillType(model,
                                    activeIndex, mergedArea[0], mergedArea[2],
                                    mergedArea[1], mergedArea[3]);
                        }
                    }
                    return 0;
                }
                int[][] oldRange = new int[][] { fillRange };

                tool.sheetKey = model.getKey();
                ChangeList list = null;
                inProgress = true;
                SheetNameAction setNameCommand = null;
                if (splMode > MODE_CANCEL_NEG1 && !suppressUndo) {
                    list = changeList = new ChangeList();
                    list.add(setNameCommand = new SheetNameAction(model.getFrame().getContext(), tool.sheetKey,
                            indices, null, true));
                    list.add(SliceEdits.createFillEdit(model, indices, mergedArea, ma));
                    tool.trackRevisions = DoorLayoutUtil.isProtectedSheet(model);
                }

                fillFlags = 28;
                boolean aborted = tool.fillLines(model, indices, ma.regions,
                        (tool.vertical ? mergedArea[3] - mergedArea[1] : mergedArea[2] - mergedArea[0]) + 1,
                        oldRange, list);
                fillFlags = 0;
                inProgress = false;
                changeList = null;
                tool.clearBuffers();
                if (aborted) {
                    return 0;
                }

                commitFill(tool.sheet.getFrame().getContext(), tool.sheetKey, indices, tool.resultRanges);
                if (list != null) {
                    if (tool.trackRevisions) {
                        list.add(new VerticalSliceAction(model, RevisionTracker.editCount));
                        RevisionTracker.editCount = 0;
                        RevisionTracker.limitWarned = false;
                    }
                    list.add(setNameCommand.withRegions(model.getFrame().getContext(), tool.resultRanges));
                    list.add(model.getActiveSheet().createRowRepaintEdit(ma.top, ma.bottom));
                    list.end();
                    EmbedSSUtil.embedCell(list, model, "\u81ea\u52a8\u586b\u5145");
                    ChangeList record = (ChangeList) EmbedSSUtil.getActiveUndoManager(
                            model.getFrame().getContext()).getLastEdit();
                    if (record != null) {
                        ((FillResultHandler) record).setRanges(mergedArea, oldFillRange);
                    }

                    // 模式与原选择区域编码为字符
                    StringBuffer hd = new StringBuffer(5);
                    hd.append((char) (splMode + 256));
                    hd.append((char) oldFillRange[0]);
                    hd.append((char) oldFillRange[1]);
                    hd.append((char) oldFillRange[2]);
                    hd.append((char) oldFillRange[3]);
                    ShareMessages.sendMatrixWith(model, String.valueOf('\u0003'),
                            indices, new int[][] { mergedArea },
                            hd.toString(), null);
                    ShareMessages.sendMatrix(model, String.valueOf('\u0003'),
                            indices, new int[][] { mergedArea },
                            hd.toString());
                    BorderCommand.post(model.getFrame().getContext(), ValueUtil.createRangeInfo(0, 0,
                            oldFillRange[0], oldFillRange[1],
                            oldFillRange[2] - oldFillRange[0] + 1,
                            oldFillRange[3] - oldFillRange[1] + 1, false, false), splMode);
                }
            } finally {
                model.setNotifying(old);
            }
            return 1;
        }
        return 0;
    }

    private static void showFillHint(Workbook model, int type, MergeArea ma) {
        int row = type == 0 ? ma.top : ma.bottom;
        int col = type == 1 ? ma.left : ma.right;
        SheetModel tb = model.getSheet(ma.ranges[0]);
        CellRange range = findDoorAt(tb, row, col);
        if (range != null) {
            row = range.getStartRow();
            col = range.getStartColumn();
        }
        Object value = filterFillValue(tb.getValue(row, col));
        if (value != null && ValueUtil.canShow(value)) {
            pendingText = ValueUtil.formatText(tb.getBook(), value,
                    tb.getCellStyle(row, col));
        }
    }

    private AutoFillTool(Workbook model, boolean vertical, int fillType) {
        super(model);
        sheetModel = model.getFrame().getContext();
        this.vertical = vertical;
        this.fillType = fillType;
        updateDoorCheck(model.getDocument());
    }

    public AutoFillTool(Workbook model, boolean byCol) {
        super(model, byCol);
        sheetModel = model.getFrame().getContext();
        pendingFlag = false;
        updateDoorCheck(model.getDocument());
        fillFlags = 16;
    }

    public AutoFillTool(Workbook model, int[] regions, Vector oldSelection,
            boolean dpFill) {
        super(model, regions, oldSelection, dpFill);
        sheetModel = model.getFrame().getContext();
        pendingFlag = false;
        updateDoorCheck(model.getDocument());
        fillFlags = 16;
    }

    /**
     * @param inherited 改变记录于此列表
     * @return 是否中止
     */
    private boolean fillLines(Workbook model, int[] indices, int[][] ranges,
            int spLen, int[][] oldRange, ChangeList inherited) {
        pendingFlag = false;
        int len = indices.length;
        boolean[] hFlags = new boolean[len];
        int[][] spanRangesList = new int[len][];
        int[] fillRange = ranges[0];
        int lineStart = fillRange[0];
        int lineEnd = fillRange[2];
        int posStart = fillRange[1];
        int posEnd = fillRange[3];
        if (!vertical) {
            int tmp = lineStart;
            lineStart = posStart;
            posStart = tmp;
            tmp = lineEnd;
            lineEnd = posEnd;
            posEnd = tmp;
        }

        setFillBounds(posStart, posEnd, spLen);
        if (fillType < MODE_CANCEL_NEG1) {
            sheet = model.getActiveSheet();
            fillEndRange(model.getFrame().getContext(), lineStart, posStart, posEnd, spLen);
            return true;
        }

        resultRanges = new int[len][][];
        for (int i = 0; i < len; i++) {
            setCurrentIndex(model, indices[i]);
            if (isBlockedArea(sheetKey, sheet, ranges, true, vertical)) {
                return true;
            }
            hFlags[i] = conflictFound = hasConflict(lineStart, lineEnd, posStart, posEnd);
            if (conflictFound && (spanRangesList[i] = checkFillSpace(lineStart, lineEnd, posStart, posEnd,
                    spLen)) == null) {
                reportError();
                return true;
            }
            resultRanges[i] = oldRange;
        }

        if (applyOperation(-1, model, indices, resultRanges)) {
            return true;
        }

        // 单张表时检查填充方向上是否有隐藏行列
        if (len == 1) {
            boolean hidden = false;
            model.getSheet(indices[0]);
            for (int i = posStart; i <= posEnd; i++) {
                if (vertical) {
                    if (sheet.isRowHidden(i)) {
                        hidden = true;
                        break;
                    }
                } else if (sheet.isColumnHidden(i)) {
                    hidden = true;
                    break;
                }
            }
            if (hidden) {
                skipHidden = MessageBox.show("q51320") == 0;
            }
        }
        CellRange fillArea;
        if (vertical) {
            fillArea = new CellRange(posStart, lineStart, posEnd, lineEnd);
        } else {
            fillArea = new CellRange(lineStart, posStart, lineEnd, posEnd);
        }

        if (!((SheetTable) model).canProcessWith(model.getSelectedSheets(),
                new CellRange[] { fillArea }, vertical, 19, 0)) {
            return true;
        }

        ((SheetTable) model).dispatchEventFull(model.getSelectedSheets(), new CellRange[] { fillArea }, vertical, 19,
                true, inherited);

        for (int i = 0; i < len; i++) {
            setCurrentIndex(model, indices[i]);
            updateFlags(sheet, vertical, reversed);
            conflictFound = hFlags[i];
            fillCell(model, lineStart, lineEnd, posStart, posEnd, spLen, spanRangesList[i]);
            fillObjects(lineStart, lineEnd, posStart, posEnd, spLen, indices[i]);
        }
        clearFlags();
        ((SheetTable) model).dispatchEventFull(model.getSelectedSheets(), new CellRange[] { fillArea }, vertical, 19,
                false, inherited);
        return false;
    }

    @Override
    protected int[][] groupRanges(int[][] range, int singleSpLen,
            boolean lp1Preferred) {
        int len = range.length / singleSpLen;
        int[][] splitRanges = new int[len][];
        int start = reversed ? 0 : 1;
        for (int n = len + start - 1; n-- > start;) {
            int[] r = range[n];
            splitRanges[n] = computeRange(r[0], r[1],
                    singleSpLen + r[0] - 1,
                    r[2], 0);
        }
        return splitRanges;
    }

    protected int[][] buildSpanRows(AppContext view, int[][] rows,
            int p, int spStart, int spEnd, int spLen, boolean setRow) {
        return new int[][] { computeRange(p, columnHeights[columnIndex] + 1, spEnd, spLen, 0) };
    }

    /**
     * 填充区域至目标终点
     *
     * @param spLen 此区域中一段取模的长度
     */
    void fillCell(Workbook model, int lineStart, int lineEnd, int posStart,
            int posEnd, int spLen, int[] spanRanges) {
        boolean reversed = inFill = this.reversed;
        ensureCell(vertical ? posEnd : lineEnd, vertical ? lineEnd : posEnd);

        if (inProgress) {
            if (conflictFound && spanRanges != null) {
                fillSegment(model.getFrame().getContext(), lineStart, lineEnd, posStart, posEnd, spLen,
                        spanRanges, reversed, true);
            }
            if (changeList != null) {
                if (vertical) {
                    if (reversed) {
                        changeList.add(new ConversionCommand(model.getSheet(sheetIndex),
                                posStart, lineStart, posEnd - spLen, lineEnd, 1024));
                    } else {
                        changeList.add(new ConversionCommand(model.getSheet(sheetIndex),
                                posStart + spLen, lineStart, posEnd, lineEnd, 1024));
                    }
                } else if (reversed) {
                    changeList.add(new ConversionCommand(model.getSheet(sheetIndex),
                            lineStart, posStart, lineEnd, posEnd - spLen, 1024));
                } else {
                    changeList.add(new ConversionCommand(model.getSheet(sheetIndex),
                            lineStart, posStart + spLen, lineEnd, posEnd, 1024));
                }
            }
            if (fillType != MODE_FOUR && !trackRevisions) {
                setRanges(
                        new int[][] { vertical ? new int[] { lineStart, posStart, lineEnd, posEnd }
                                : new int[] { posStart, lineStart, posEnd, lineEnd } }, true);
                refreshRange(lineStart, lineEnd - lineStart + 1, posStart, posEnd, spLen);
            }
        }
        fillSegment(model.getFrame().getContext(), lineStart, lineEnd, posStart, posEnd, spLen, spanRanges,
                reversed, false);
        inFill = false;
        clearBuffers();

        CellValidator.updateDropdown(null, null, null, false, false);
    }

    /**
     * @param reversed  是否反向填充
     * @param recording 仅记录合并单元的改变
     */
    private void fillSegment(AppContext view, int line, int lineEnd,
            int posStart, int posEnd, int spLen, int[] spanRanges,
            boolean reversed, boolean recording) {
        ChangeList conversionHandler;
        if (recording) {
            conversionHandler = new ChangeList();
            if (vertical) {
                conversionHandler.add(new ConversionCommand(sheet, posStart, line, posEnd, lineEnd, 0));
            } else {
                conversionHandler.add(new ConversionCommand(sheet, line, posStart, lineEnd, posEnd, 0));
            }
            conversionHandler.add(new DependentShapeAction(sheet));
        } else {
            conversionHandler = null;
        }
        boolean conversionChanged = false;

        for (; line <= lineEnd; line++) {
            if (spanRanges != null) {
                readSpanSizes(line, spanRanges, reversed ? -1 : 1);
            }

            int pos = reversed ? posEnd - spLen + 1 : posStart;
            if (!recording) {
                cellStyles = readCells(line, pos, pos + spLen - 1, null, reversed ? spLen - 1 : 0);
                analyzeCells(view, pos, new int[] { line, posStart, posEnd }, reversed, spanRanges);
            }
            int idx = 0;
            if (reversed) {
                while (true) {
                    if (pos <= posStart) {
                        if (!recording) {
                            updateDirtyRegions(line, posStart, posEnd);
                        }
                        break;
                    }
                    pos--;
                    if (skipHidden && (vertical ? sheet.isRowHidden(pos) : sheet.isColumnHidden(pos))) {
                        continue;
                    }
                    if (!recording) {
                        idx = fillNextCell(line, pos, idx, spanRanges);
                        continue;
                    }
                    Change change = createMergeChange(line, pos, idx, spanRanges, spLen, false);
                    if (change != null) {
                        conversionHandler.add(change);
                        if (!conversionChanged) {
                            conversionChanged = true;
                        }
                    }
                    idx++;
                    if (idx >= spLen) {
                        idx = 0;
                    }
                }
            } else {
                int next = pos + spLen;
                while (true) {
                    if (next > posEnd) {
                        if (!recording) {
                            updateDirtyRegions(line, posStart, posEnd);
                        }
                        break;
                    }
                    if (skipHidden) {
                        if (vertical) {
                            if (sheet.isRowHidden(next)) {
                                next++;
                                continue;
                            }
                        } else if (sheet.isColumnHidden(next)) {
                            next++;
                            continue;
                        }
                    }
                    if (!recording) {
                        idx = fillNextCell(line, next++, idx, spanRanges);
                        continue;
                    }
                    Change change = createMergeChange(line, next++, idx, spanRanges, spLen, false);
                    if (change != null) {
                        conversionHandler.add(change);
                        if (!conversionChanged) {
                            conversionChanged = true;
                        }
                    }
                    idx++;
                    if (idx >= spLen) {
                        idx = 0;
                    }
                }
            }
        }

        if (conversionHandler != null && conversionChanged) {
            conversionHandler.end();
            if (changeList != null) {
                changeList.add(conversionHandler);
            }
        }

        if (vertical && fillType == MODE_THREE) {
            if (changeList != null) {
                changeList.add(sheet.fitSize(posStart, posEnd, true, 4));
            } else {
                sheet.fitSize(posStart, posEnd, true, 4);
            }
        }

        if (!inProgress) {
            RevisionTracker.editCount = 0;
            RevisionTracker.limitWarned = false;
        }
    }

    /**
     * 只计算填充终点的值，得出提示文本
     */
    private void fillEndRange(AppContext view, int line, int posStart, int posEnd, int spLen) {
        boolean reversed = inFill = this.reversed;
        int offset = (posEnd - posStart - spLen) % spLen;
        int pos = reversed ? posEnd - offset : posStart + offset;
        CellRange sr = findDoorAt(sheet, vertical ? pos : line,
                vertical ? line : pos);
        if (sr != null) {
            int startColumn = sr.getStartColumn();
            int startRow = sr.getStartRow();
            if (vertical) {
                line = startColumn;
                if (!reversed) {
                    posEnd -= pos - startRow;
                    pos = startRow;
                }
            } else {
                line = startRow;
                if (!reversed) {
                    posEnd -= pos - startColumn;
                    pos = startColumn;
                }
            }
        }
        if (fillType != MODE_CANCEL_NEG3) {
            int first = reversed ? posEnd - spLen + 1 : posStart;
            cellStyles = readCells(line, first, first + spLen - 1, null, reversed ? spLen - 1 : 0);
            analyzeCells(view, first, null, reversed, null);
            int idx = 0;
            if (reversed) {
                while (first > posStart) {
                    first--;
                    idx = nextSampleValue(idx, vertical ? pos : line, vertical ? line : pos);
                }
            } else {
                int next = first + spLen;
                while (next <= posEnd) {
                    next++;
                    idx = nextSampleValue(idx, vertical ? pos : line, vertical ? line : pos);
                }
            }
        } else {
            if (!vertical) {
                int tmp = pos;
                pos = line;
                line = tmp;
            }
            CellData cellData = sheet.getCell(pos, line);
            if ((cellValue = filterFillValue(cellData != null ? cellData.getValue() : null)) != null) {
                cellType = sheet.getStyleId(pos, line);
            }
        }

        if (cellValue != null && ValueUtil.canShow(cellValue)) {
            pendingText = ValueUtil.formatText(sheet.getBook(), cellValue,
                    sheet.getBook().getCellStyles().get(cellType));
            if (!pendingText.equals(null) && pendingText.length() == 0) {
                pendingText = null;
            }
        }
        inFill = false;
    }

    private static Object filterFillValue(Object o) {
        if (o instanceof String || o instanceof Number
                || o instanceof FormulaCell) {
            return o;
        } else {
            return null;
        }
    }

    private int nextSampleValue(int idx, int row, int col) {
        byte oldState = cellTypes[idx];
        CellData cellData = cellStyles[idx];
        Object value = null;
        Object oldValue = cellValues[idx];
        if (oldState == CELL_FORMULA_TAG) {
            cellStyles[idx] = cellData = mergeCell(cellData,
                    ((FillTagCodec) oldValue).nextValue(sheetModel, true, null, 0),
                    sheet.getCell(row, col));
            cellTypes[idx] = CELL_EMPTY;
            cellValues[idx] = null;
        } else if (oldState >= CELL_LINK_TAG) {
            if (oldValue instanceof FillTagCodec) {
                currentTag = (FillTagCodec) oldValue;
                value = currentTag.nextValue(sheetModel, false, null, 0);
                tagCounter = 0;
            } else {
                value = currentTag.nextValue(sheetModel, false, oldValue, tagCounter++);
            }
        }
        if ((cellValue = filterFillValue(value == null && cellData != null ? cellData.getValue()
                : value)) != null) {
            cellType = cellData == null ? -1 : cellData.getStyleIndex();
        }
        idx++;
        if (idx >= cellStyles.length) {
            return 0;
        }
        return idx;
    }

    /**
     * 释放内存
     */
    private void clearBuffers() {
        cellStyles = null;
        cellValues = null;
        cellTypes = null;
    }

    /**
     * 查找行中最后一个非空单元的位置
     */
    private int lastNonEmpty(int row, int spStart, int spEnd) {
        int pos;
        for (pos = spEnd; pos > spStart; pos--) {
            if (isEmptyCell(row, pos)) {
                continue;
            }
            break;
        }
        if (pos != spEnd) {
            CellRange sr = findDoorAt(sheet, vertical ? pos : row,
                    vertical ? row : pos);
            if (sr != null) {
                return vertical ? sr.getEndRow() : sr.getEndColumn();
            }
        }
        return pos;
    }

    /**
     * 获得撤销显示字符串
     */
    @Override
    protected String getName() {
        return "\u81ea\u52a8\u586b\u5145";
    }

    @Override
    protected int getTextLength() {
        return vertical ? 163 : 131;
    }

    @Override
    protected void paint(AppContext view, int columnCurSpan) {
        BorderCommand.adjust(view, vertical, 3, 0, 0.0d, 0.0d, false);
    }

    @Override
    protected void onCellFilled(int column, int lineStart,
            int lineEnd, int posStart, int posEnd) {
        hiddenFlag = columnHidden[column];
        refreshRange(lineStart, lineEnd - lineStart + 1, posStart, posEnd,
                (lastRow = columnHeights[column]) - posStart + 1);
    }

    @Override
    protected void onStep(int columnCount, int columnIndex) {
        if (columnIndex == 0) {
            columnHeights = new int[columnCount];
            columnHidden = new boolean[columnCount];
        }
        this.columnIndex = columnIndex;
    }

    @Override
    protected int[][] rangesForSelection(SheetModel ser, int rowStart,
            int rowEnd, int spStart, int spEnd) {
        int[][] range = buildRanges(rowStart, rowEnd, spStart, spEnd);
        // 填充至最后一个非空单元
        int b = 0;
        for (int row = rowStart; row <= rowEnd; row++) {
            int curB = lastNonEmpty(row, spStart, spEnd);
            if (b < curB) {
                b = curB;
            }
        }

        if (b == spEnd) {
            return new int[0][0];
        }
        setFillBounds(spStart, spEnd, b - spStart + 1);
        if (conflictFound && checkFillSpace(rowStart, rowEnd, spStart, spEnd,
                b - spStart + 1) == null) {
            return null;
        }
        columnHeights[columnIndex] = b;
        columnHidden[columnIndex] = true;
        return range;
    }

    @Override
    protected int[][] rangesFromCells(int[][] ranges) {
        int iLen = ranges.length;
        int[][] result = new int[iLen][];
        for (int i = iLen; i-- > 0;) {
            int[] range = ranges[i];
            int p = range[3];
            if (p < 0) {
                continue;
            }
            int n = range[0];
            int spStart = range[1];
            int spEnd = range[2];
            if (spStart >= spEnd) {
                continue;
            }

            int first = lastNonEmpty(n, spStart, spEnd) + 1;
            if (first <= spStart || first > spEnd) {
                continue;
            }

            result[i] = computeRange(n, first,
                    (vertical ? p : range[4]) + n - 1, spEnd, 0);
        }
        return result;
    }

    @Override
    protected void applyFill(int[] r, boolean single, int spLen) {
        int row = r[0];
        int spStart = r[1];
        int spEnd = r[2];
        if (spStart == spEnd) {
            return;
        }
        int b = hiddenFlag ? lastRow : lastNonEmpty(row, spStart, spEnd);
        if (b < spStart || b == spEnd) {
            return;
        }
        int[] spanRanges = hiddenFlag && conflictFound ? readSpanSizes(row, null, 1) : null;
        if (inProgress) {
            if (spanRanges != null) {
                int oriSpLen = b - spStart + 1;
                int idx = 0;
                for (int i = b + 1; i <= spEnd; i++) {
                    createMergeChange(row, i, idx, spanRanges, oriSpLen, true);
                    if (++idx >= oriSpLen) {
                        idx = 0;
                    }
                }
            }
            if (changeList != null) {
                changeList.add(new UnmergeCellsAction(this, r, b));
            }

            if (!hiddenFlag) {
                refreshRange(row, r[vertical ? 3 : 4], spStart, spEnd, b);
            }
        }

        cellStyles = readCells(row, spStart, b, null, 0);
        analyzeCells(sheet.getFrame().getContext(), spStart, r, false, spanRanges);

        if (vertical && sheet.getValue(spEnd, row) == null) {
            sheet.setValue(spEnd, row, null);
        } else if (!vertical && sheet.getValue(row, spEnd) == null) {
            sheet.setValue(row, spEnd, null);
        }

        for (int i = b + 1, idx = 0; i <= spEnd; i++) {
            idx = fillNextCell(row, i, idx, spanRanges);
        }
        updateDirtyRegions(row, spStart, spEnd);
        clearBuffers();
    }

    @Override
    protected int[][] collectFillRanges(SheetModel ser, boolean byRow) {
        return conflictFound ? null : collectRanges(byRow);
    }

    /**
     * Fills span column into a row.
     *
     * @param rows       array of filled ranges
     * @param rangeIndex index of the filled range
     * @param spLen      index of the last range to fill
     */
    @Override
    protected void fillRanges(int[][] rows, int rangeIndex, int spLen) {
        int[] range = rows[rangeIndex];
        int row = range[0];
        int spanStart = range[1];
        int spanLength = range[2] - spanStart + 1;
        if (changeList != null) {
            changeList.add(new RowSpanAction(this, rows, rangeIndex, spLen));
        }
        cellStyles = new CellData[spanLength];
        readCells(row, spanStart, range[2], cellStyles, 0);
        analyzeCells(sheet.getFrame().getContext(), spanStart, null, false, null);
        for (int i = rangeIndex; ++i <= spLen;) {
            int[] next = rows[i];
            int idx = 0;
            int spStart = next[1];
            int spEnd = next[2];
            for (int pos = spStart; pos <= spEnd; pos++) {
                idx = fillNextCell(row, pos, idx, null);
            }
            while (idx != 0) {
                idx = fillNextCell(-1, 0, idx, null);
            }
        }
    }

    /**
     * 获取标记单元中的显示数据
     */
    private Object resolveDisplayValue(Object[] inf) {
        return inf[0] == null ? cellValue : inf[1];
    }

    private boolean hasWideChar(String value) {
        int k = value.length();
        while (k-- > 0) {
            if (value.charAt(k) > 0xff) {
                return true;
            }
        }
        return false;
    }

    private Change createMergeChange(int line, int pos, int idx,
            int[] spanRanges, int oriSpLen, boolean physicalSpLen) {
        if (line >= 0 && fillType != MODE_FOUR && idx < spanRanges.length) {
            int r = spanRanges[idx];
            if (r > 0) {
                if (!vertical) {
                    int tmp = line;
                    line = pos;
                    pos = tmp;
                }
                // 高位为行数，低12位为列数
                return sheet.createMergeEdit(pos, line, r >> 12, r & 0xfff, 4, physicalSpLen);
            }
        }
        return null;
    }

    /**
     * 扩展周期公式的引用区域至填充范围
     */
    private void updateDirtyRegions(int row, int spStart, int spEnd) {
        if (cellValues == null) {
            return;
        }
        for (int k = 0; k < cellValues.length; k++) {
            Object ob = cellValues[k];
            if (ob instanceof Formula) {
                Formula formula = (Formula) ob;
                if (formula.getType() == 1) {
                    int ra, oa, rz, oz;
                    if (vertical) {
                        ra = spStart;
                        rz = spEnd;
                        oa = row;
                        oz = row;
                    } else {
                        ra = row;
                        rz = row;
                        oa = spStart;
                        oz = spEnd;
                    }

                    int l = FormulaRefUtil.readDataLength(formula.getData());
                    RangeDirtyRegion df = sheet.getDirtyRegions()[l];
                    if (ra < df.getStartRow() || oa < df.getStartColumn()
                            || rz > df.getEndRow()
                            || oz > df.getEndColumn()) {
                        RangeTracker.track((PivotContainer) sheet, df.getStartRow(), df.getStartColumn(),
                                df, false);
                    }
                    df.setStartRow(Math.min(ra, df.getStartRow()));
                    df.setStartColumn(Math.min(oa, df.getStartColumn()));
                    df.setEndRow(Math.max(rz, df.getEndRow()));
                    df.setEndColumn(Math.max(oz, df.getEndColumn()));
                    if (df.isChanged()) {
                        df.rebuild();
                        sheet.setDirtyRegion(l, df);
                        df.setChanged(false);
                        RangeTracker.track((PivotContainer) sheet, df.getStartRow(), df.getStartColumn(),
                                df, true);
                    }
                }
            }
        }
    }

    /**
     * 填充一个单元格，返回下一个样本序号
     */
    private int fillNextCell(int line, int pos, int idx, int[] spanRanges) {
        int spanRef = spanRanges != null
                && idx < spanRanges.length
                ? spanRanges[idx] : 0;
        byte oldState = cellTypes[idx];
        int state = oldState & CELL_TYPE_MASK;
        CellData cellData = cellStyles[idx];
        CellData cell = sheet.getCell(vertical ? pos : line,
                vertical ? line : pos);
        Object value = null;
        Object oldValue = cellValues[idx];
        if (cell != null) {
            Object prevValue = cell.getValue();
            if (prevValue != null && prevValue instanceof MediaItem) {
                MediaInserter.removeMedia(prevValue);
            }
        }

        if (state == CELL_VALUE) {
            int holderRow = vertical ? pos : line;
            int holderCol = vertical ? line : pos;
            if (oldValue instanceof RangeDirtyRegion) {
                value = ((RangeDirtyRegion) oldValue).copyFormula();
                ValueUtils.applyArea((emo.ss1.e.c) value,
                        ((FillCellBinding) oldValue).getSource().getArea());
            } else if (oldValue instanceof Formula) {
                Formula fc2 = (Formula) oldValue;
                if (fc2.getType() == 1) {
                    emo.ss1.e.c cdt = (emo.ss1.e.c) ClassLoaderUtil.newInstance("emo.ss1.e.c", 1);
                    cdt.setTokens(fc2.getTokens());
                    cdt.setText(fc2.getText());
                    cdt.setData(fc2.getData());
                    ValueUtils.applyArea(cdt, ((emo.ss1.e.c) fc2).getArea());
                    value = cdt;
                } else {
                    int srcRow;
                    int srcCol;
                    if (vertical) {
                        srcRow = startIndex + idx;
                        srcCol = holderCol;
                    } else {
                        srcRow = holderRow;
                        srcCol = startIndex + idx;
                    }
                    value = FormulaRefUtil.remapFormula(workbook, workbook, fc2, sheet, sheet,
                            srcRow, srcCol,
                            holderRow - srcRow,
                            holderCol - srcCol, false);
                }
            } else if (oldValue instanceof IndexedRange) {
                value = ((IndexedRange) oldValue).clone();
            } else {
                Object[] data = (Object[]) oldValue;
                ObjectValue comm = (ObjectValue) ((ObjectValue) data[0]).clone();
                int shapeHolderRow = ((int[]) data[1])[0];
                value = comm;
                sheet.getShapes().detach(sheet, holderRow, holderCol, comm);
                sheet.getShapes().moveBy(comm, holderRow, holderCol,
                        vertical ? holderRow - shapeHolderRow : 0,
                        vertical ? 0 : holderCol - shapeHolderRow);
            }
        } else if (state == CELL_FORMULA_TAG) {
            Object data = ((FillTagCodec) oldValue).nextValue(sheetModel, true, null, 0);
            if (oldState == 0 || cellData == null) {
                if (data instanceof String && hasWideChar((String) data)) {
                    data = new Object[] { null, data };
                }
            } else {
                Object ob2 = cellData.getValue();
                if (ob2 != null) {
                    if (data instanceof String
                            && hasWideChar((String) data)) {
                        data = new Object[] { ob2, data };
                    }
                } else {
                    data = null;
                }
            }
            cellStyles[idx] = cellData = mergeCell(cellData, data, cell);
            cellTypes[idx] = (byte) (CELL_EMPTY | oldState);
            cellValues[idx] = null;
        } else if (state >= CELL_LINK_TAG) {
            if (oldValue instanceof FillTagCodec) {
                currentTag = (FillTagCodec) oldValue;
                value = currentTag.nextValue(sheetModel, false, null, 0);
                tagCounter = 0;
            } else {
                value = currentTag.nextValue(sheetModel, false, oldValue,
                        tagCounter++);
            }
        }

        if (line >= 0) {
            int col = vertical ? line : pos;
            int row = vertical ? pos : line;
            if (fillType == MODE_FOUR) {
                if (cellData != null) {
                    if (value == null) {
                        value = cellData.getValue();
                        if (value instanceof Object[]) {
                            value = resolveDisplayValue((Object[]) value);
                        }
                    } else if (value instanceof MediaItem) {
                        value = ((MediaItem) value).clone(sheet, -1, sheet, -1, 0);
                    } else if (value instanceof ChartValue) {
                        int tp = cellData.getAttribute(1703936);
                        sheet.setAttribute(row, col, 1703936, tp);
                    }
                }
                if (trackRevisions) {
                    Object cv = sheet.getValue(row, col);
                    sheet.setValue(row, col, value);
                    recordEdit(sheet.getBook(), row, col, cv, value);
                } else {
                    sheet.setValue(row, col, value);
                }
            } else if (spanRef >= 0) {
                if (fillType == MODE_THREE) {
                    if (sheet.getAttribute(row, col, 1048576) != 0) {
                        sheet.clearAttribute(row, col);
                    }
                    if (cellData != null && cellData.getStyleIndex() != -1) {
                        CellData target = sheet.getCell(row, col);
                        CellData styled;
                        if (target == null) {
                            styled = ObjectCellPool.getCachedTypedCell(null, cellData.getStyleIndex());
                        } else {
                            styled = ObjectCellPool.getCachedTypedCell(target.getValue(),
                                    cellData.getStyleIndex());
                        }
                        sheet.putCell(row, col, styled, 1024);
                    }
                } else {
                    CellData newCell;
                    if (value != null) {
                        if (cellData != null
                                && cellData.getValue() instanceof FormulaCell && state != TYPE_ERROR) {
                            FormulaCell fc1 = (FormulaCell) cellData.getValue();
                            DataStore refData = fc1.getStore();
                            FormulaCell keyFC = renumberRuns(fc1.copyContent(refData, fc1.getIndex(), refData,
                                    fc1.getIndex(), 0, false), refData);
                            if (cellData != null
                                    && ((CellAttribute) cellData).getType() == 2822144) {
                                newCell = ObjectCellPool.getCachedTypedCell(keyFC, cellData.getStyleIndex());
                            } else {
                                newCell = ObjectCellPool.getCachedCell(keyFC);
                            }
                        } else {
                            newCell = mergeCell(cellData, value, cell);
                        }
                    } else if (cellData != null) {
                        Object data = cellData.getValue();
                        if (data instanceof Object[]) {
                            data = resolveDisplayValue((Object[]) data);
                            cellData = ObjectCellPool.getCachedTypedCell(data, cellData.getStyleIndex());
                        } else if (data instanceof MediaItem) {
                            data = ((MediaItem) data).clone(sheet, -1, sheet, -1, 0);
                        } else if (data instanceof ChartValue) {
                            int tp = cellData.getAttribute(1703936);
                            sheet.setAttribute(row, col, 1703936, tp);
                        } else if (data instanceof ChartHolder) {
                            int textEncoding = ((ChartHolder) data).getEncoding();
                            data = ((ChartHolder) data).clone(sheet.getDocument(), textEncoding,
                                    sheet.getDocument(), -1, sheet.getDocument().getIndex());
                        }
                        newCell = mergeCell(cellData, data, cell);
                    } else {
                        newCell = mergeCell(cellData, value, cell);
                    }
                    storeCell(col, row, newCell);
                }
            } else if (spanRef < 0 && cellData != null) {
                CellStyle oriStyle = sheet.getBook().getCellStyles().get(cellData.getStyleIndex());
                if (oriStyle != null && oriStyle.keepOnMerge) {
                    storeCell(col, row, ObjectCellPool.getCachedTypedCell(null, cellData.getStyleIndex()));
                }
            }
        }

        idx++;
        if (idx >= cellStyles.length) {
            return 0;
        }
        return idx;
    }

    private boolean isEmptyCell(int row, int i) {
        CellData cellData = vertical ? sheet.getCell(i, row)
                : sheet.getCell(row, i);
        if (cellData != null) {
            Object value;
            return !((value = cellData.getValue()) != null && !value.equals(""));
        }
        return true;
    }

    /**
     * 读取区域单元
     *
     * @param idx 起始下标，新建数组时非0表示倒序存放
     */
    private CellData[] readCells(int row, int spStart, int spEnd,
            CellData[] cellData, int idx) {
        int step = 1;
        if (cellData == null) {
            cellData = new CellData[spEnd - spStart + 1];
            if (idx != 0) {
                step = -1;
            }
        }
        for (int i = spStart; i <= spEnd; i++) {
            cellData[idx] = vertical ? loadCell(row, i)
                    : loadCell(i, row);
            idx += step;
        }
        return cellData;
    }

    /**
     * 分析样本单元的类型并分段
     *
     * @param spStart   样本起始位置
     * @param preferLp 是否反向
     */
    private void analyzeCells(AppContext view, int spStart, int[] fillRange,
            boolean preferLp, int[] spanRanges) {
        int len = cellStyles.length;
        int curTag = 0;
        int lastTag = CELL_STRING;
        Object curFillRef = null;
        cellValues = new Object[len];
        cellTypes = new byte[len];

        fillMode = fillType;
        for (int i = 0; i < len; i++) {
            CellData cellData = cellStyles[i];
            if (spanRanges != null && i < spanRanges.length && spanRanges[i] < 0) {
                cellData = null;
            }
            int curState = CELL_STRING;
            Object prevFillRef = curFillRef;
            Object value;
            if (fillType != MODE_THREE && cellData != null && (value = cellData.getValue()) != null
                    && !value.equals("")) {
                curState = CELL_EMPTY;
                if (value instanceof Number) {
                    if (fillType != MODE_POSITIVE) {
                        CellStyle cs = sheet.getBook().getCellStyles().get(cellData.getStyleIndex());
                        double d = ((Number) value).doubleValue();
                        if (cs != null && cs.hasFormat && cs.formatType != -1) {
                            int f = cs.formatType;
                            int s = FormatTypes.baseType(cs.numberFormat);
                            if (f == 4 || f == 5 || f == 11 && (s == 4 || s == 5)) {
                                // 超出日期序号范围时按普通数字处理
                                int tmp = (int) d;
                                if (tmp < 0 || tmp > (sheetModel.getOptions().isDate1904(workbook.getDocument()) ? 2957003 : 2958465)) {
                                    f = 0;
                                }
                            }
                            if (f != 4 && (f != 11 || s != 4)) {
                                if (f != 5 && (f != 11 || s != 5)) {
                                    if (fillType < 5 || fillType > 8) {
                                        curFillRef = new DoubleValueHolder(d);
                                        curState = 8;
                                    }
                                } else if (fillType < 5) {
                                    curFillRef = new DoubleDateHolder(d);
                                    curState = 7;
                                }
                            } else if (fillType <= 8) {
                                if (fillType == 6) {
                                    curFillRef = new IntValueHolder((int) d);
                                } else {
                                    curFillRef = new DoubleHolder(d);
                                }
                                curState = 6;
                            }
                        } else if (fillType < 5 || fillType > 8) {
                            curFillRef = new DoubleValueHolder(d);
                            curState = 8;
                        }
                    }
                } else if (value instanceof Formula) {
                    Formula formula = (Formula) value;
                    if (formula.getType() == 1) {
                        if (fillType >= MODE_CANCEL_NEG1) {
                            curFillRef = value;
                            curState = CELL_VALUE;
                        }
                    } else if (fillType >= MODE_CANCEL_NEG1) {
                        if (fillRange != null) {
                            int row;
                            int col;
                            int startRow;
                            int endRow;
                            int endCol;
                            int startCol;
                            if (vertical) {
                                row = preferLp ? fillRange[2] - i : fillRange[1] + i;
                                col = fillRange[0];
                                startRow = fillRange[1];
                                endRow = fillRange[2];
                                startCol = endCol = fillRange[0];
                            } else {
                                row = fillRange[0];
                                col = preferLp ? fillRange[2] - i : fillRange[1] + i;
                                startCol = fillRange[1];
                                endCol = fillRange[2];
                                startRow = endRow = fillRange[0];
                            }
                            if (FormulaRefUtil.isUniformlyRelative(formula)) {
                                curFillRef = new FillCellBinding(sheet, row, col, startRow, startCol, endRow,
                                        endCol, (Formula) formula.clone());
                                int regionIndex = sheet.addDirtyRegion((RangeDirtyRegion) curFillRef);
                                ((RangeDirtyRegion) curFillRef).setIndex(regionIndex);
                                RangeTracker.track((PivotContainer) sheet, startRow, startCol, curFillRef, true);
                            } else {
                                curFillRef = formula;
                            }
                        }
                        curState = CELL_VALUE;
                    }
                } else if ((value instanceof String || value instanceof FormulaCell)
                        && fillType != MODE_POSITIVE && fillType < 8) {
                    String str;
                    if (value instanceof FormulaCell) {
                        str = ValueUtil.toPlainText((TextContent) value);
                    } else {
                        str = (String) value;
                    }
                    int aLen = str.length();
                    scan: for (int k = 0; k < aLen; k++) {
                        if (str.charAt(k) != ' ') {
                            // 去掉尾部空格
                            do {
                                if (aLen-- <= k) {
                                    break scan;
                                }
                            } while (str.charAt(aLen) == ' ');
                            aLen++;
                            if ((curFillRef = lookupList(view, str, k, aLen)) != null) {
                                curState = TYPE_ERROR;
                                break;
                            }
                            if (fillType < 5 && (curFillRef = value instanceof FormulaCell
                                    ? parseNumberFromEnd(str, k, str.length())
                                    : parseNumberFromStart(str, k, str.length())) != null) {
                                curState = TYPE_BOOL;
                            }
                            break;
                        }
                    }
                } else if (fillType >= MODE_CANCEL_NEG1) {
                    if (value instanceof IndexedRange) {
                        curFillRef = value;
                        curState = CELL_VALUE;
                    } else if (value instanceof ObjectValue) {
                        curFillRef = new Object[] { value,
                                new int[] { spStart + (preferLp ? len - i - 1 : i) } };
                        curState = CELL_VALUE;
                    } else if (value instanceof ChartValue) {
                        curFillRef = value;
                        curState = CELL_NUMBER_TAG;
                    }
                }
                cellValues[i] = curFillRef;
            }
            cellTypes[i] = (byte) curState;
            // 相同类型的相邻单元连成一段
            boolean link = false;
            if (curState == CELL_STRING) {
                link = true;
            } else if (curState == lastTag && lastTag > 5) {
                link = lastTag != TYPE_ERROR && lastTag != TYPE_BOOL
                        || ((FillTagCodec) curFillRef).continues((FillTagCodec) prevFillRef);
            }
            if (!link) {
                prepareTags(curTag, i, lastTag);
                lastTag = curState;
                curTag = 1;
            } else {
                curTag++;
            }
        }

        if (curTag > 0) {
            prepareTags(curTag, len, lastTag);
        }
    }

    /**
     * @param count 同标记个数
     * @param end   段结束位置
     * @param state 当前标记值
     */
    private void prepareTags(int count, int end, int state) {
        if (fillType != -1 && count > 0 && (state & CELL_TYPE_MASK) >= 6) {
            int start = end - count;
            ((FillTagCodec) cellValues[start]).backwards = reversed;
            ((FillTagCodec) cellValues[start]).prepare(sheetModel, cellValues, cellTypes, start, end - 1);
        }
    }

    /**
     * 从尾部查找文本中的数字
     */
    private Object parseNumberFromEnd(String text, int from, int end) {
        int numEnd = end;
        boolean inNumber = false;
        boolean overflow = false;
        long val = 0L;
        int numStart = 0;
        int digits = 0;
        int spLen = 0;
        TextNumberToken token = null;
        boolean fullWidth = false;
        int k = end;
        while (k-- > from) {
            numStart = k;
            int digit = text.charAt(k) - 48;
            if (digit > 9) {
                // 全角数字
                digit = text.charAt(k) - 65296;
                if (!fullWidth) {
                    fullWidth = !inNumber && (char) digit <= '\t';
                }
            }
            if ((char) digit <= '\t') {
                if (!overflow) {
                    if (inNumber) {
                        digits++;
                        if (val < 4503599627370495L) {
                            val += digit * (long) Math.pow(10.0, digits);
                            if (val > 4503599627370495L) {
                                overflow = true;
                            }
                        } else {
                            overflow = true;
                        }
                        spLen++;
                        continue;
                    }
                    inNumber = true;
                    overflow = false;
                    val = digit;
                    numEnd = k;
                    if (val == 0L) {
                        spLen = 1;
                        continue;
                    }
                    spLen = digits == 0 ? 1 : -127;
                }
                continue;
            }
            if (inNumber && !overflow) {
                token = new TextNumberToken(text, from, end, k + 1, numEnd + 1, spLen, val, fullWidth);
                if ((char) digit - 48 > 9) {
                    return token;
                }
            }
            inNumber = false;
            overflow = false;
            fullWidth = false;
        }
        if (inNumber && !overflow) {
            return new TextNumberToken(text, from, end, numStart, numEnd + 1, spLen, val, fullWidth);
        }
        return token;
    }

    /**
     * 从头部查找文本中的数字
     */
    private Object parseNumberFromStart(String text, int from, int to) {
        boolean seenOther = false;
        boolean inNumber = false;
        boolean overflow = false;
        long val = 0L;
        int numStart = 0;
        int spLen = 0;
        TextNumberToken token = null;
        boolean fullWidth = false;
        for (int k = from; k < to; k++) {
            int digit = text.charAt(k) - 48;
            if (digit > 9) {
                // 全角数字
                digit = text.charAt(k) - 65296;
                if (!fullWidth) {
                    fullWidth = !inNumber && (char) digit <= '\t';
                }
            }
            if ((char) digit <= '\t') {
                if (!overflow) {
                    if (inNumber) {
                        if (val < 4503599627370495L) {
                            val = val * 10L + digit;
                            if (val > 4503599627370495L) {
                                overflow = true;
                            }
                        } else {
                            overflow = true;
                        }
                        spLen++;
                    } else {
                        inNumber = true;
                        overflow = false;
                        val = digit;
                        numStart = k;
                        spLen = val == 0L ? 1 : -127;
                    }
                }
            } else {
                if (inNumber) {
                    if (!overflow) {
                        token = new TextNumberToken(text, from, to, numStart, k, spLen, val, fullWidth);
                        if (!seenOther && digit == -16) {
                            return token;
                        }
                    }
                    inNumber = false;
                    overflow = false;
                    fullWidth = false;
                }
                seenOther = true;
            }
        }
        if (inNumber && !overflow) {
            return new TextNumberToken(text, from, to, numStart, to, spLen, val, fullWidth);
        }
        return token;
    }

    /**
     * 在自定义序列中查找文本
     */
    private FillLookupResult lookupList(AppContext view, String text, int from, int to) {
        String prefix = text;
        if (from != 0 || text.length() != to) {
            text = text.substring(from, to);
        }
        short[] result = null;
        short rs = 0;
        byte cm = 0;
        char ch = text.charAt(0);
        if (ch > 'Z' && ch <= 'z') {
            cm--;
        } else if (ch < 'a' && ch >= 'A') {
            cm++;
            if (text.length() > 1 && text.equals(text.toUpperCase())) {
                cm++;
            }
        }

        FilterContext context = view.getDataStore();
        view.getListCursor();
        DataStore sq = context.getStore(TableIds.fillListId());
        int t = view.getListCursor().getStartRow();
        Object depthValue = sq.get(t, 1);
        if (!(depthValue instanceof Number)) {
            return null;
        }
        t++;
        int depth = ((Number) depthValue).intValue();
        searchLabel: while (depth-- > 0) {
            if (fillType >= 5) {
                if (fillType == 7) {
                    if (depth > 3) {
                        depth = 3;
                    } else if (depth < 2) {
                        break;
                    }
                } else if (depth > 1) {
                    depth = 1;
                }
            }
            int index = t + depth;
            Object countValue = sq.get(index, 1);
            if (!(countValue instanceof Number)) {
                continue;
            }
            int k = ((Number) countValue).intValue();
            Object item;
            do {
                if (k-- <= 0) {
                    continue searchLabel;
                }
                item = sq.get(index, 2 + k);
                if (!(item instanceof String)) {
                    continue searchLabel;
                }
            } while (!text.equalsIgnoreCase((String) item));
            short[] previous = result;
            result = new short[rs + 2];
            if (rs > 0) {
                System.arraycopy(previous, 0, result, 0, rs);
            }
            result[rs++] = (short) depth;
            result[rs++] = (short) k;
            if (depth < 4 && cm == 0 && text.length() > 2) {
                if (text.charAt(0) > 'Z') {
                    cm--;
                    continue;
                }
                if (text.charAt(1) < 'a') {
                    cm++;
                }
            }
        }
        if (rs == 0) {
            return null;
        }
        return new FillLookupResult(from == 0 ? null : prefix.substring(0, from),
                result, rs, cm);
    }

    /**
     * 读取一行中各样本位置的合并单元尺寸
     *
     * @return 合并区域超出范围时为null
     */
    protected int[] readSpanSizes(int rowStart, int[] spanRanges, int singleStep) {
        int kk = 0;
        int i = startIndex;
        int spanCount = this.spanCount;
        if (spanRanges == null) {
            spanRanges = new int[spanCount];
        }
        while (kk < spanCount) {
            int r = 0;
            CellRange sr = findDoorAt(sheet, vertical ? i : rowStart,
                    vertical ? rowStart : i);
            if (sr != null) {
                int startColumn = sr.getStartColumn();
                int endColumn = sr.getEndColumn();
                int startRow = sr.getStartRow();
                int endRow = sr.getEndRow();
                if (startColumn < rangeMinRow || endColumn > rangeMaxRow
                        || startRow < rangeMinCol || endRow > rangeMaxCol) {
                    return null;
                }
                if (doorCheckPassed) {
                    r = (endRow - startRow + 1 << 12) + (endColumn - startColumn + 1);
                } else {
                    r = -1;
                }
            }
            spanRanges[kk++] = r;
            i += singleStep;
        }
        return spanRanges;
    }

    /**
     * 设置合并区域坐标
     */
    protected void setFillBounds(int spStart, int spEnd,
            int spLen) {
        int inCellCount = spEnd - spStart + 1 - spLen;
        spanCount = spLen > inCellCount ? inCellCount : spLen;
        startIndex = reversed ? spEnd : spStart;
    }

    /**
     * 检查目标区域能否按样本的合并单元填充
     */
    protected int[] checkFillSpace(int rowStart, int rowEnd,
            int spStart, int spEnd, int spLen) {
        int inCellCount = spEnd - spStart + 1 - spLen;
        int i = reversed ? spEnd - spLen
                : spStart + spLen;

        int spanCount = this.spanCount;
        int c1b = startIndex;
        if (reversed) {
            c1b -= spanCount - 1;
        }
        if (vertical) {
            rangeMinRow = rowStart;
            rangeMaxRow = rowEnd;
            rangeMinCol = c1b;
            rangeMaxCol = c1b + spanCount - 1;
        } else {
            rangeMinCol = rowStart;
            rangeMaxCol = rowEnd;
            rangeMinRow = c1b;
            rangeMaxRow = c1b + spanCount - 1;
        }
        int step = reversed ? -1 : 1;
        int[] spanRanges = new int[spanCount];
        for (; rowStart <= rowEnd; rowStart++) {
            if (readSpanSizes(rowStart, spanRanges, step) == null) {
                return null;
            }

            int c3 = i;
            int remaining = inCellCount;
            int k = 0;
            while (remaining-- > 0) {
                if (k >= spanCount) {
                    k = 0;
                }
                int r = spanRanges[k++];
                if (r <= 0) {
                    if (findDoorAt(sheet, vertical ? c3 : rowStart,
                            vertical ? rowStart : c3) != null && (r == 0 || doorCheckPassed)) {
                        return null;
                    }
                } else {
                    int low = r & 0xfff;
                    int high = r >> 12;
                    int c2 = c3 + (vertical ? high : low) - 1;
                    if (c2 > spEnd) {
                        return null;
                    }
                    if (hasBlockedRange(sheet, rowStart, c3, c2, low, high)) {
                        return null;
                    }
                }
                c3 += step;
            }
        }
        return spanRanges;
    }

    /**
     * 分析样本区域，返回可用的填充方式掩码
     */
    private int computeFillType(Workbook model, int index, int startColumn, int endColumn, int startRow,
            int endRow) {
        setCurrentIndex(model, index);
        int line = vertical ? startColumn : startRow;
        int pos = vertical ? startRow : startColumn;
        cellStyles = readCells(line, pos, vertical ? endRow : endColumn, null, 0);
        analyzeCells(model.getFrame().getContext(), pos, null, false, null);
        int fillMask = 13;
        int k = cellTypes.length;
        byte lastType = CELL_STRING;
        while (k-- > 0) {
            byte state;
            if ((state = cellTypes[k]) == CELL_STRING) {
                continue;
            }
            if (state >= 6) {
                fillMask |= 0x402;
                if (state == 6) {
                    fillMask |= 0xf0;
                } else if (state == 8) {
                    if (lastType == state) {
                        fillMask |= 0x300;
                    }
                } else if (state == 10 && (fillMask & 0x70) != 112) {
                    Object cellVal = cellValues[k];
                    if (cellVal instanceof FillLookupResult) {
                        short[] tmp = ((FillLookupResult) cellVal).matches;
                        int k2 = tmp.length;
                        while (true) {
                            k2 -= 2;
                            if (k2 < 0) {
                                break;
                            }
                            short typ;
                            if ((typ = tmp[k2]) < 4) {
                                fillMask |= typ < 2 ? 48 : 64;
                            }
                        }
                    }
                }
            }
            lastType = state;
        }
        clearBuffers();
        return fillMask;
    }

    /**
     * 为富文本中的数字段重新编号
     */
    private FormulaCell renumberRuns(FormulaCell fc, DataStore sheetData) {
        if (findDigitSplit(fc.getText().toCharArray()) != -1) {
            int start = fc.getStartParagraph(null);
            int lastIdx = fc.getEndParagraph(null);
            while (lastIdx-- > start) {
                int vs = FormulaFactory.getRunCount(sheetData, lastIdx);
                if (vs > 1) {
                    ArrayList values = new ArrayList<>();
                    boolean hasSeqStart = false;
                    int seqStart = 0;
                    boolean seqStartFlag = true;
                    int i = vs;
                    while (i-- > 1) {
                        TextRun run = (TextRun) FormulaFactory.getRun(sheetData, lastIdx, i);
                        if (run == null) {
                            continue;
                        }
                        char[] sp = run.getText().toCharArray();
                        int len = sp.length;
                        int split = findDigitSplit(sp);
                        if (split != -1) {
                            if (split == 0 && !hasSeqStart) {
                                values.add(run);
                                hasSeqStart = true;
                                seqStart = i;
                                continue;
                            }
                            if (hasSeqStart && (!ListSeparator.isNumberChar(
                                    isLineBreak(sp[len - 1]) ? sp[len - 2] : sp[len - 1]) || !seqStartFlag)) {
                                i++;
                                FormulaFactory.replaceRuns(null, fc, sheetData, lastIdx, i, vs - i,
                                        buildRuns(values));
                                relayoutText(fc, sheetData);
                                return fc;
                            }
                            for (int k = 0; k < sp.length; k++) {
                                seqStartFlag = seqStartFlag && ListSeparator.isNumberChar(sp[k]);
                            }
                            values.add(run);
                            hasSeqStart = true;
                            seqStart = i;
                            continue;
                        }
                        if (hasSeqStart) {
                            FormulaFactory.replaceRuns(null, fc, sheetData, lastIdx, i + 1, vs - i - 1,
                                    buildRuns(values));
                            relayoutText(fc, sheetData);
                            return fc;
                        }
                        values.add(run);
                        seqStart = i;
                    }
                    if (hasSeqStart) {
                        FormulaFactory.replaceRuns(null, fc, sheetData, lastIdx, seqStart, vs - seqStart,
                                buildRuns(values));
                        relayoutText(fc, sheetData);
                        return fc;
                    }
                }
            }
            return fc;
        }
        return fc;
    }

    private static void relayoutText(FormulaCell fc, DataStore view) {
        TextLayoutContext context = PrintSettings.getInstance().getLayout(view, 7).createContext();
        FormulaSyntaxAnalyzerFactory.relayout(context, fc, fc.measure(context));
    }

    private static boolean isLineBreak(char c) {
        if (c != '\r' && c != '\n') {
            return false;
        }
        return true;
    }

    private TextRun[] buildRuns(ArrayList values) {
        if (values != null && values.size() > 0) {
            int size2 = values.size();
            TextRun[] result = new TextRun[size2];
            boolean seqStartFlag = false;
            int m = 0;
            for (int k = size2 - 1; k >= 0; k--) {
                TextRun o = (TextRun) values.get(k);
                String cvt = o.getText();
                Object token = parseNumberFromEnd(cvt, 0, cvt.length());
                if (token != null) {
                    if (seqStartFlag) {
                        // 后续段去掉开头的数字
                        StringBuffer buffer = new StringBuffer(cvt);
                        for (int i = 0; i < buffer.length(); i--, i++) {
                            char ch = buffer.charAt(i);
                            if (ch < '0' || ch > '9') {
                                break;
                            }
                            buffer.deleteCharAt(i);
                        }
                        if (buffer.length() > 0) {
                            result[m++] = new TextRun(o.getAttributes(), buffer.toString().toCharArray(), sheet);
                        }
                        continue;
                    }
                    seqStartFlag = true;
                    TextNumberToken c2 = (TextNumberToken) token;
                    c2.current = currentTag.current - currentTag.base;
                    c2.base = currentTag.base;
                    Object str = c2.nextValue(sheetModel, false, null, 0);
                    result[m++] = new TextRun(o.getAttributes(), ((String) str).toCharArray(), sheet);
                } else {
                    result[m++] = o;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * @return 尾部数字段的起始位置，无数字时为-1
     */
    private int findDigitSplit(char[] text) {
        boolean found = false;
        int k = text.length;
        while (k-- > 0) {
            if (ListSeparator.isNumberChar(text[k])) {
                if (!found) {
                    found = true;
                }
                continue;
            }
            if (found) {
                return k + 1;
            }
        }
        return found ? 0 : -1;
    }

    @Override
    protected void reset() {
        super.reset();
        currentTag = null;
        columnHeights = null;
        columnHidden = null;
    }
}
