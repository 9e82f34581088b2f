package app.formula;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.formula.token.AreaCell;
import app.sheet.formula.token.CellCursor;
import emo.doors.value.CellValue;
import app.sheet.formula.token.MultipleAreaCell;
import app.sheet.formula.token.MultipleCell;
import app.sheet.calc.eval.value.NumberCell;
import emo.sheet.SheetTable;
import emo.ss1.cell.ValueHolder;
import emo.sheet.layout.EditorContextAccess;
import emo.sheet.layout.ValueUtils;

import java.util.ArrayList;

/**
 * 按行列遍历公式引用区域中单元格值的游标。
 * 取值来源可以是一个或多个数据表，也可以是数组形式的计算结果。
 */
public class CellPasteTask implements CellCursor {
    /** 引用范围的第一行行号 */
    private int firstRow;
    /** 引用范围的第一列列号 */
    private int firstCol;
    /** 当前使用的最后一行行号 */
    private int lastRow;
    /** 当前使用的最后一列列号 */
    private int lastCol;
    /** 引用范围原始的最后一行行号 */
    private int origLastRow;
    /** 引用范围原始的最后一列列号 */
    private int origLastCol;
    /** 当前单元格行号 */
    private int row;
    /** 当前单元格列号 */
    private int col;
    /** 当前数据表（或数组）在列表中的索引 */
    private int areaIndex;
    /** 当前单元格所在的数据表 */
    private SheetModel currentArea;
    /** 是否从数据表列表中取值，否则从数组值中取值 */
    private boolean singleArea;
    /** 当前数据表中是否跳过隐藏的行 */
    private boolean skipCurrent;
    /** 是否跳过隐藏的行及特定公式单元格 */
    private boolean skipHidden;
    /** 数据表未筛选时是否也跳过隐藏的行 */
    private boolean includeHidden;
    /** 是否只遍历有数据的行和列 */
    private boolean stepByCell;
    /** 当前数据表是否处于筛选状态 */
    private boolean filtered;
    /** 当前取到的值 */
    private Object value;
    /** 取值时使用的上下文 */
    private FormulaCalculator context;
    /** 要遍历的数据表列表 */
    private ArrayList areas = new ArrayList(3);
    /** 数组形式的取值结果 */
    private Object[][] values;
    /** 当前数组中的下标 */
    private int valueIndex;
    /** 预估的行数 */
    private int count;
    /**
     * Set when the sheet range or the array values cannot be resolved. next() then returns false,
     * and on the array path seek() yields ValueUtils.typeThirteen.
     */
    private boolean error;

    /**
     * 初始化遍历，不额外跳过隐藏的行。
     * @param s SheetModel   公式所在的数据表
     * @param dv CellValue   单元格或区域引用
     * @param si boolean     是否跳过隐藏的行
     * @param aws boolean    是否只遍历有数据的行和列
     * @return boolean       是否取到了第一个值
     */
    boolean begin(SheetModel s, CellValue dv, boolean si, boolean aws) {
        // Same as start with ih set to false. Hidden rows are skipped only when si is set and the
        // sheet is filtered.
        return start(s, dv, si, false, aws);
    }

    /**
     * 初始化遍历。
     * @param s SheetModel   公式所在的数据表
     * @param dv CellValue   单元格或区域引用
     * @param si boolean     是否跳过隐藏的行
     * @param ih boolean     数据表未筛选时是否也跳过隐藏的行
     * @param aws boolean    是否只遍历有数据的行和列
     * @return boolean       是否取到了第一个值
     */
    boolean start(SheetModel s, CellValue dv, boolean si, boolean ih, boolean aws) {
        // Resolved once per walk and passed to every value lookup. release() clears it, so start
        // must run again before the cursor is reused.
        context = EditorContextAccess.getDispatcher(s.getDocument().getAppContext());
        // A single-cell reference becomes a 1x1 range. Any other token is cast to AreaCell, so dv
        // must be one of these two kinds.
        if (dv instanceof NumberCell) {
            NumberCell numTok = (NumberCell) dv;
            firstRow = origLastRow = lastRow = numTok.row;
            firstCol = origLastCol = lastCol = numTok.col;
        }
        else {
            AreaCell areaTok = (AreaCell) dv;
            firstRow = areaTok.firstRow;
            firstCol = areaTok.firstCol;
            lastRow = origLastRow = areaTok.lastRow;
            lastCol = origLastCol = areaTok.lastCol;
        }
        error = false;
        areas.clear();
        int arrayIndex = -1;
        // Only the Multiple* tokens carry an arrayIndex. Every other reference reads from the
        // formula's own sheet.
        if (!(dv instanceof MultipleCell) && !(dv instanceof MultipleAreaCell)) {
            singleArea = true;
            areas.add(s);
        }
        else {
            if (dv instanceof MultipleCell)
                arrayIndex = ((MultipleCell) dv).refIndex;
            else
                arrayIndex = ((MultipleAreaCell) dv).refIndex;
            if (arrayIndex >= 0) {
                singleArea = false;
                // A non-null first slot means a sheet range: read the sheets from index refRows[0]
                // through refRows[1] inclusive. Otherwise the values come from the stored array
                // result.
                Object[] returnValue = s.getWorkbook().getMultiSheetRef(arrayIndex);
                if (returnValue != null && returnValue[0] != null) { // 说明是跨表的引用
                    Workbook aBook = (SheetTable) returnValue[0];
                    int[] refRows = (int[]) returnValue[1];
                    int sheetIndex1 = refRows[0];
                    int sheetIndex2 = refRows[1];
                    // An unresolved sheet index still returns true, so the caller receives the
                    // error value as the first value.
                    if (sheetIndex1 == -1 || sheetIndex2 == -1) {
                        value = ValueUtils.typeThirteen;
                        error = true;
                        return true;
                    }
                    singleArea = true;
                    for (int as = sheetIndex1; as <= sheetIndex2; as++) {
                        SheetModel aSheet = aBook.getSheetAt((byte) 0, as);
                        areas.add(aSheet);
                    }
                }
                if (!singleArea) {
                    // Stays -1 when there is no row information. Any non-negative firstRow then
                    // exceeds it, which ends the walk with count 0.
                    int actualRows = -1;
                    if (returnValue[1] != null) {
                        int[] rowNums = (int[]) returnValue[1];
                        actualRows = s.getWorkbook().getArrayRowCount(arrayIndex, rowNums[0]);
                    }
                    // Example: lastRow 99 with 9 array rows gives actualRows 9. With firstRow 0,
                    // count is 10. lastRow itself shrinks only when aws is set.
                    actualRows = Math.min(lastRow, actualRows);
                    if (aws)
                        lastRow = actualRows;
                    if (firstRow > actualRows) {
                        count = 0;
                        return false;
                    }
                    count = actualRows - firstRow + 1;
                    // Each inner array is one flat, row-major block over the full
                    // firstRow..lastRow by firstCol..lastCol rectangle.
                    values = s.getWorkbook().getArrayValues(arrayIndex, firstRow, firstCol, lastRow, lastCol);
                    if (values == null) {
                        value = ValueUtils.typeThirteen;
                        error = true;
                        return true;
                    }
                }
            }
            else {
                singleArea = true;
                areas.add(s);
            }
        }
        // The walk starts on the first sheet and the first array, whatever sheet dv named.
        areaIndex = 0;
        valueIndex = 0;
        row = firstRow;
        col = firstCol;
        if (singleArea) {
            currentArea = (SheetModel) areas.get(0);
            // Clamps to the sheet's used size. Here the clamp uses getRowCount() as is, while a
            // sheet switch in advanceInArea uses getRowCount() - 1.
            if (aws && dv instanceof AreaCell) {
                lastRow = Math.min(lastRow, currentArea.getRowCount());
                lastCol = Math.min(lastCol, currentArea.getColumnCount());
                if (firstRow > lastRow || firstCol > lastCol)
                    return false;
            }
            // Counts every row in the range, including hidden rows that will later be skipped.
            count = lastRow - firstRow + 1;
            skipCurrent = false;
            if (si) {
                filtered = FilterHelper.isFiltered(currentArea);
                skipCurrent = filtered || ih;
            }
            skipHidden = si;
            includeHidden = ih;
            stepByCell = aws;
            // With this priming, advanceInArea applies the data-only and hidden-row checks to the
            // first row as well.
            row--; // 先站在起始行之前
            col = lastCol + 1; // 越过最后一列，使第一次前进时先换到下一行
            return advanceInArea();
        }
        else {
            return nextArrayValue();
        }
    }

    public boolean hasError() { return error; }

    /**
     * 前进到下一个可读取的单元格，并取出其值。
     * @return boolean  是否还有可读取的单元格
     */
    public boolean advanceInArea() {
        // Also moves on to the next sheet in areas once the current one runs past lastRow.
        while (true) { // 循环到能被取值为止
            if (col > lastCol) { // 当前行已取完，前进到下一个可读取的行
                while (true) {
                    row++;
                    // Jumps straight to the next row holding data. A result of -1 pushes row past
                    // lastRow, which moves the walk to the next sheet.
                    if (stepByCell && row <= lastRow) {
                        row = currentArea.nextRowWithData(row);
                        if (row < 0) row = lastRow + 1;
                    }
                    if (row > lastRow) {
                        areaIndex++;
                        if (areaIndex == areas.size()) return false;
                        currentArea = (SheetModel) areas.get(areaIndex);
                        filtered = FilterHelper.isFiltered(currentArea);
                        // Each sheet decides separately whether to skip hidden rows, based on its
                        // own filter state.
                        skipCurrent = skipHidden && (filtered || includeHidden);
                        if (stepByCell) {
                            // lastRow is recomputed from origLastRow for each sheet, so a short
                            // earlier sheet does not shorten later ones.
                            lastRow = Math.min(origLastRow, currentArea.getRowCount() - 1);
                        }
                        row = firstRow;
                    }
                    if (stepByCell) {
                        // In data-only mode, the row's own length can end the row before
                        // origLastCol.
                        lastCol = Math.min(origLastCol, currentArea.getRowLength(row) - 1);
                    }
                    if (skipCurrent && currentArea.isRowHidden(row)) {
                        continue;
                    }
                    if (!stepByCell) {
                        col = firstCol;
                        break;
                    }
                    // If the row has no data column inside firstCol..lastCol, the search continues
                    // on the next row.
                    col = currentArea.nextColumnWithData(row, firstCol); // 找不到时返回 -1
                    if (col >= 0 && col <= lastCol) break;
                }
            }
            value = currentArea.getCellObject(row, col);
            // When skipHidden is set, array-formula cells are passed over and the column advances.
            // Every other cell is resolved and returned.
            if (!skipHidden || !(value instanceof ValueHolder) || !FormulaRefUtil.isArrayFormula((ValueHolder) value, currentArea)) {
                value = currentArea.resolveValue(value, row, col, context);
                return true;
            }
            col++;
        }
    }

    /**
     * 取出数组中的下一个值。
     */
    public boolean nextArrayValue() {
        // No bounds check here. valueIndex counts values read from the current array and is reset
        // to 0 when the walk moves to the next array.
        Object returnValue = values[areaIndex][valueIndex];
        value = returnValue;
        valueIndex++;
        return true;
    }

    /**
     * 前进到下一个可读取的单元格，并取出其值。
     * @return boolean  是否还有可读取的单元格
     */
    public boolean next() {
        if (error) return false;
        if (singleArea) return advanceArea();
        else return advanceArray();
    }

    private boolean advanceArray() {
        // On the array path, row and col only track the position for getRowOffset and
        // getColOffset. The values themselves come from valueIndex.
        col++;
        if (col > lastCol) { // 列越界时换到下一行
            row++;
            if (row > lastRow) {
                areaIndex++;
                if (areaIndex == values.length) return false;
                row = firstRow;
                valueIndex = 0;
            }
            col = firstCol;
        }
        return nextArrayValue();
    }

    /**
     * 在数据表中前进到下一个可读取的单元格，并取出其值。
     * @return boolean  是否还有可读取的单元格
     */
    private boolean advanceArea() {
        col++;
        return advanceInArea();
    }

    /**
     * 按相对于引用起始单元格的位置取值。
     * @param row int   相对行号
     * @param col int   相对列号
     * @return boolean  是否取到了值
     */
    public boolean seek(int row, int col) {
        if (singleArea) {
            int sheetRow = row + firstRow;
            int sheetCol = col + firstCol;
            // row and col are relative to the reference's top-left cell. Reads use currentArea,
            // the sheet the walk is on now.
            if (sheetRow < 1048575 && sheetCol < 16383) {
                value = currentArea.getCellValue(sheetRow, sheetCol, context);
                return true;
            }
            return false;
        }
        if (error) {
            value = ValueUtils.typeThirteen;
            return true;
        }
        Object[] collen = values[areaIndex];
        // Row-major index into the flat array. Example: a 3-column area gives relative (1, 2) the
        // index 1*3+2 = 5.
        int pos = row * (lastCol - firstCol + 1) + col;
        if (pos < collen.length) {
            value = collen[pos];
            return true;
        }
        return false;
    }

    /**
     * 按相对于引用起始单元格的位置取值并返回。
     */
    public Object getValueAt(int row, int col) {
        // The result of seek is ignored. An out-of-range position returns whatever value was read
        // last.
        seek(row, col);
        return getValue();
    }

    /**
     * 从数据表取值时返回数据表个数，否则返回数组个数。
     * @return int
     */
    public int size() {
        // Counts sheets on the sheet path and arrays on the array path.
        return singleArea ? areas.size() : values.length;
    }

    /**
     * 获取预估的行数，不考虑跳过的隐藏行。
     * @return int
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取当前取到的值。
     * @return Object
     */
    public Object getValue() {
        return value;
    }

    /**
     * 获取当前单元格相对于引用起始行的偏移。
     * @return int
     */
    public int getRowOffset() {
        return row - firstRow;
    }

    /**
     * 获取当前单元格相对于引用起始列的偏移。
     * @return int
     */
    public int getColOffset() {
        return col - firstCol;
    }

    /**
     * 清理引用对象及相关内存
     */
    public void release() {
        currentArea = null;
        context = null;
        areas.clear();
        values = null;
    }

}
