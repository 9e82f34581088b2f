package app.sheet.pivot.layout;

import app.style.CellStyle;
import app.sheet.format.StyleCache;
import app.sheet.model.BaseField;
import emo.sheet.Cell;
import app.model.sheet.Formula;
import app.sheet.model.FormulaContext;
import app.model.sheet.SheetModel;
import app.ss.util.ObjectCellPool;

import emo.doors.CellArea;
import emo.doors.Disposable;
import java.util.Vector;

public class CellStyleFactory implements Disposable, FormulaContext {

    private int[] range = new int[2]; //当前查找到的区域,[0]开始,[1]结束

    private int[][] offsets; //标题的行列偏移

    private app.pivot.field.CellSet model;
    private app.pivot.field.ChartDataSet formulaRecord;
    private CellRange columnItems;
    private CellArea origin;
    private CellArea cellBounds;
    private SheetModel sheet;
    private int[][] cellFlags;
    private int activeIndex;
    private int bestIndex = -1;
    private int currentSpan = -1;
    private int cellIndex;
    private int borderCount;
    public static Vector pivotList = new Vector<>();
    private static StyleCache styleCache;

    private void fillBlock(CellRange rowItems, CellRange da, int deep, int startIndex, int endIndex, int parentRow, int parentCol,
                           boolean isRoot, Vector valueFrame) {

        Cell[][] cells = rowItems.getCellGrid();

        if (cells == null) {
            return;
        }
        int savedRow = parentRow;
        int savedCol = parentCol;
        Vector d_tmp = model.getRowFields(); // cs领域集
        // Below the last row field: one data row is filled, with totals added on the root pass.
        if (deep >= d_tmp.size()) {
            //已经越过所有层级,直接填写一行数据
            borderCount = 0;
            Object[] dataIn = new Object[cellBounds.getWidth()];
            Vector values = new Vector<>();
            fillValues(da, 0, 0, da.getItemCount(), parentRow, parentCol, dataIn, values);
            valueFrame.add(dataIn);
            range[0] = savedRow;
            range[1] = savedCol;
            if (isRoot) {
                fillTotals(da, -1, dataIn, values);
            }
            this.cellIndex++;
            return;
        }
        BaseField field = (BaseField) d_tmp.get(deep);
        app.pivot.field.PivotField pf = field instanceof app.pivot.field.PivotField ?
                (app.pivot.field.PivotField) field : null; //数据区域的领域对象为 null
        int itemLength = cells.length; //层级数量
        // Also the last level when only the data level lies below it.
        boolean lastLevel = deep == itemLength - 1 || (deep == itemLength - 2 && rowItems.getDataLevel() == itemLength - 1);
        boolean hasNext = pf != null && pf.hasBlankLine() && deep != itemLength - 1;

        boolean isBasic = pf == null || lastLevel || pf.isCompactForm(); // 底层标志
        // Subtotal at top only with a single subtotal function and either at most one data field
        // or no data fields on this axis.
        boolean flagi = !isBasic && pf.isSubtotalAtTop() && pf.getSubtotals().length <= 1
                && (model.getDataSettings().getCount() <= 1 || !rowItems.hasDataFields());
        int[] dataContent = pf != null && !lastLevel ? pf.getSubtotals() : null;

        int offsetA = 0;
        if (pf != null) {
            offsetA = pf.getIndex();
        }
        Cell[] levelCells = cells[deep];
        int i = startIndex;
        while (i < endIndex) { //当前层内创建新格子
            Cell cell = levelCells[i];
            if (cell == null) {
                i++;
                continue;
            }
            Vector childFrame = new Vector<>();
            valueFrame.add(childFrame);

            if (cell.isGroup()) {
                activeIndex = cell.getIndex();
                fillBlock(rowItems, da, deep + 1, i, cell.getSpan() + i, parentRow, parentCol, isRoot, childFrame);
                // cellIndex serves both as the output row counter and as the next position in
                // levelCells, so indexing here relies on rows and item cells advancing together.
                i = this.cellIndex;
                continue;
            }
            int backup = bestIndex;
            int start_tmp;
            int end_tmp;
            // A formula item uses no source rows of its own, so it takes the parent's whole range.
            if (cell.isFormula()) {
                range[0] = savedRow;
                range[1] = savedCol;
                parentRow = savedRow;
                parentCol = savedCol;
                start_tmp = savedRow;
                end_tmp = savedCol;
                setFormulaIndex(cell.getFormulaIndex());
            } else {
                int offset = partitionColumn(cellFlags, offsetA, parentRow,
                        parentCol, cell.getIndex());
                // An item with no source rows still gets a row, filled from an empty range
                // (0..-1).
                if (offset == 0) { //当前项目没有对应的数据
                    fillRange(cell.getSubtotalFunction(), da, isRoot, 0, -1, deep, childFrame);
                    this.cellIndex++;
                    i = this.cellIndex;
                    continue;
                }
                start_tmp = parentRow;
                // Matched rows of this item, e.g. parentRow 10 and offset 3 give 10..12, and the
                // next sibling starts at 13.
                end_tmp = parentRow + offset - 1;
                range[0] = start_tmp;
                range[1] = end_tmp;
                parentRow += offset;
            }

            // Collapsed item: one value row, or one per data field when data fields sit on a lower
            // level.
            if (!lastLevel && !((SpannedCell) cell).expanded) {
                if (rowItems.hasDataFields() && rowItems.getDataLevel() > deep) {
                    if (!isBasic) {
                        this.cellIndex++;
                    }
                    int sum = model.getDataFields().size();
                    for (int s = 0; s < sum; s++) {
                        activeIndex = s;
                        fillRange(cell.getSubtotalFunction(), da, isRoot, start_tmp, end_tmp, deep, childFrame);
                        this.cellIndex++;
                    }
                } else {
                    borderCount = 0;
                    fillRange(cell.getSubtotalFunction(), da, isRoot, start_tmp, end_tmp, deep, childFrame);
                    this.cellIndex++;
                }

                // The blank line after an item takes one row.
                if (hasNext)
                    this.cellIndex++;
                // Restored so the value chosen for this item does not carry over to its siblings.
                bestIndex = backup;
                i = this.cellIndex;
                continue;
            }
            int oldi = this.cellIndex;

            // Reserves a header row for an outer, non-compact item; the subtotal-at-top branch
            // below writes into it.
            if (!isBasic)
                this.cellIndex++;
            fillBlock(rowItems, da, deep + 1, i, cell.getSpan() + i,
                    start_tmp, end_tmp, isRoot, childFrame);

            range[0] = savedRow;
            range[1] = savedCol;
            // Subtotal rows go after the children, one per data field when data fields sit on a
            // lower level.
            if (!flagi && dataContent != null && dataContent.length != 0) {
                int allSure = rowItems.hasDataFields() ? model.getDataFields().size() : 1;
                // A negative value means the data level is above this one, so only one subtotal
                // row is written.
                int surveyItem = rowItems.getDataLevel() - deep - 1; //当前层剩下的层数
                if (surveyItem < 0)
                    allSure = 1;
                Object[] dataIn = new Object[cellBounds.getWidth()];
                for (int i1 = 0; i1 < allSure; i1++) { //写入分类汇总行
                    int row = this.cellIndex + cellBounds.getStartRow() + origin.getStartRow();
                    // The highest accepted row index is 0xfffff, and rows past the table's last
                    // row are not written.
                    if (row > 0xfffff || this.cellIndex > cellBounds.getLastRow())
                        break;
                    accumulate(childFrame, dataIn, surveyItem, i1);

                    int k = cellBounds.getWidth();
                    while (k-- > 0) {
                        int v = cellBounds.getStartColumn() + origin.getStartColumn() + k;
                        // Columns past index 0x3fff are skipped, and each slot is cleared for the
                        // next subtotal row.
                        if (v > 0x3fff)
                            continue;
                        writeCell(row, v, dataIn[k]);
                        dataIn[k] = null;
                    }
                    this.cellIndex++;
                }
            } else if (!isBasic && flagi && dataContent != null && dataContent.length == 1) {
                //汇总写在分组的首行
                int cIndex = this.cellIndex;
                // Rewinds to the row reserved before the recursion (oldi) so the subtotal lands on
                // the group's first row, then restores the cursor so later rows continue after the
                // children.
                this.cellIndex = oldi;

                int row = this.cellIndex + cellBounds.getStartRow() + origin.getStartRow();
                if (row > 0xfffff || this.cellIndex > cellBounds.getLastRow())
                    return;
                Object[] dataIn = new Object[cellBounds.getWidth()];
                accumulate(childFrame, dataIn, 1, 0);
                int t = cellBounds.getWidth();

                while (t-- > 0) {
                    int v = cellBounds.getStartColumn() + origin.getStartColumn() + t;
                    if (v > 0x3fff)
                        continue;
                    writeCell(row, v, dataIn[t]);
                    dataIn[t] = null;
                }
                this.cellIndex = cIndex;
            }
            if (hasNext)
                this.cellIndex++;
            i = this.cellIndex;
            bestIndex = backup;
        }
    }

    private void accumulate(Vector childFrame, Object[] dataIn, int deep, int col) {
        int childSum = childFrame.size();
        if (childSum == 0)
            return;
        // Column-wise sum of numbers from the first row array only. Non-numbers in datas are
        // skipped, and a non-number already in dataIn is kept. E.g. datas {null, 3, "x", 4} into
        // dataIn {2, null, null, "a"} gives {5.0, 3, null, "a"}.
        if (childFrame.get(0) instanceof Object[]) { //最下面一层
            Object[] datas = (Object[]) childFrame.get(0);
            int s = datas.length;
            while (s-- > 0) {
                if (datas[s] instanceof Number) {
                    if (dataIn[s] == null) {
                        dataIn[s] = datas[s];
                    } else if (dataIn[s] instanceof Number) {
                        dataIn[s] = ((Number) dataIn[s]).doubleValue() + ((Number) datas[s]).doubleValue();
                    }
                }
            }
            return;
        }

        // deep counts down each level; at 0 only the branch of data field col is summed. A
        // negative start never reaches 0, so every branch is summed.
        if (deep == 0) {
            accumulate((Vector) childFrame.get(col), dataIn, deep - 1, col);
            return;
        }
        //不是最下一层,全部是vector类型
        for (int i1 = 0; i1 < childSum; i1++) {
            accumulate((Vector) childFrame.get(i1), dataIn, deep - 1, col);
        }
    }

    /**
     * Sums numbers depth-first and returns the first non-number unchanged. It returns null when no
     * number was found, e.g. [2, null, 3] gives 5.0 and [2, "x"] gives "x". deep == 1 picks the
     * branch for data field col; -1 never reaches 1, so all branches are summed.
     */
    private Object reduce(Vector childFrame, int deep, int col) {
        if (childFrame == null || childFrame.size() == 0) {
            return null;
        }
        int len = childFrame.size();
        double result = 0.0;
        boolean isNumber = false;
        if (childFrame.get(0) instanceof Vector) {
            if (deep == 1) {
                return reduce((Vector) childFrame.get(col), deep - 1, col);
            }
            for (int i = 0; i < len; i++) {
                Vector res = (Vector) childFrame.get(i);
                if (res == null) {
                    continue;
                }
                Object r = reduce(res, deep - 1, col);
                if (r == null) {
                    continue;
                }
                if (!(r instanceof Number)) {
                    return r;
                }
                result = result + ((Number) r).doubleValue();
                isNumber = true;
            }
            return isNumber ? result : null;

        }
        for (int i = 0; i < childFrame.size(); i++) {
            Object res = childFrame.get(i);
            if (res == null) {
                continue;
            }
            if (!(res instanceof Number)) {
                return res;
            }
            result = result + ((Number) res).doubleValue();
            isNumber = true;
        }
        return isNumber ? result : null;
    }

    private void fillValues(CellRange rowItems, int deep, int startIndex, int endIndex, int parentRow, int parentCol, Object[] dataIn, Vector vector) {
        Cell[][] cells = rowItems.getCellGrid();
        if (borderCount >= dataIn.length)
            return;
        if (cells == null) {
            dataIn[borderCount] = computeCell(
                    cellIndex, borderCount,
                    parentRow, parentCol, startIndex, endIndex);
            vector.add(dataIn[borderCount]);
            return;
        }
        int itemLength = cells.length; //层级数量
        if (deep >= itemLength) {
            //在最后一层找到了
            dataIn[borderCount] = computeCell(
                    cellIndex, borderCount,
                    parentRow, parentCol, startIndex, endIndex);
            vector.add(dataIn[borderCount]);
            borderCount++;
            return;
        }
        boolean lastLevel = deep == itemLength - 1 || (deep == itemLength - 2 && rowItems.getDataLevel() == itemLength - 1);
        BaseField field = (BaseField) model.getColumnFields().get(deep);
        int offsetA = 0;
        int subtotalCount = 0; //分类汇总占用的格子数
        if (field instanceof app.pivot.field.PivotField) {
            offsetA = ((app.pivot.field.PivotField) field).getIndex();
            if (!lastLevel) {
                int[] subtotals = ((app.pivot.field.PivotField) field).getSubtotals();
                if (subtotals != null) {
                    subtotalCount = subtotals.length;
                    if (rowItems.getDataLevel() > deep) {
                        // With data fields on a deeper level, each subtotal function takes one
                        // column per data field, e.g. 2 functions and 3 data fields take 6
                        // columns.
                        subtotalCount *= model.getDataFields().size();
                    }
                }
            }
        }
        Cell[] levelCells = cells[deep];
        int savedRow = parentRow;
        int savedCol = parentCol;
        int i1 = startIndex;
        while (i1 < endIndex) { //当前层内创建新格子
            Cell cell = levelCells[i1];
            if (cell == null) {
                i1++;
                // An empty slot still takes a column.
                borderCount++;
                continue;
            }
            Vector childFrame = new Vector<>();
            vector.add(childFrame);

            if (cell.isGroup()) {
                activeIndex = cell.getIndex();
                fillValues(rowItems, deep + 1, i1, cell.getSpan() + i1, parentRow, parentCol, dataIn, childFrame);
                // borderCount is both the column cursor in dataIn and the next position in
                // levelCells.
                i1 = borderCount;
                continue;
            }
            int backup = bestIndex;
            int start_tmp;
            int end_tmp;
            if (cell.isFormula()) {
                range[0] = savedRow;
                range[1] = savedCol;
                start_tmp = savedRow;
                end_tmp = savedCol;
                setFormulaIndex(cell.getFormulaIndex());
            } else {
                int offset = partitionColumn(cellFlags, offsetA, parentRow,
                        parentCol, cell.getIndex());
                start_tmp = parentRow;
                end_tmp = parentRow + offset - 1;
                parentRow += offset;
                range[0] = start_tmp;
                range[1] = end_tmp;
                if (offset == 0) { //当前项目没有对应的数据
                    // The span includes the subtotal columns, which fillTotals writes after the
                    // children, so they are left out of the recursion.
                    fillValues(rowItems, deep + 1, i1, cell.getSpan() + i1 - subtotalCount,
                            start_tmp, end_tmp, dataIn, childFrame);
                    // When the recursion wrote nothing, the column cursor is still at this cell,
                    // so one value is written here to move it on; without this the loop would spin
                    // forever on the same cell.
                    if (i1 == borderCount) {
                        if (borderCount >= dataIn.length)
                            return;
                        dataIn[borderCount] = computeCell(cellIndex, borderCount, 0, -1, startIndex, endIndex);
                        childFrame.add(dataIn[borderCount]);
                        borderCount++;
                    }
                    i1 = borderCount;
                    continue;
                }
            }
            if (!lastLevel && !((SpannedCell) cell).expanded) {
                if (rowItems.hasDataFields() && rowItems.getDataLevel() > deep) {
                    int dif = model.getDataSettings().getCount();
                    for (int m = 0; m < dif; m++) {
                        activeIndex = m;
                        if (borderCount >= dataIn.length)
                            return;
                        dataIn[borderCount] = computeCell(cellIndex, borderCount, start_tmp, end_tmp, startIndex, endIndex);
                        childFrame.add(dataIn[borderCount]);
                        borderCount++;
                    }
                } else {
                    if (borderCount >= dataIn.length)
                        return;
                    dataIn[borderCount] = computeCell(cellIndex, borderCount, start_tmp, end_tmp, startIndex, endIndex);
                    childFrame.add(dataIn[borderCount]);
                    borderCount++;
                }
                i1 = borderCount;
                bestIndex = backup;
                continue;
            }
            fillValues(rowItems, deep + 1, i1, cell.getSpan() + i1 - subtotalCount,
                    start_tmp, end_tmp, dataIn, childFrame);
            int span = currentSpan;
            if (subtotalCount > 0) {
                fillTotals(rowItems, deep, dataIn, childFrame);
            }
            currentSpan = span;
            i1 = borderCount;
            bestIndex = backup;
        }
    }

    private void fillRange(int function, CellRange rowItems, boolean isRoot, int startRow, int endRow, int deep, Vector vector) {
        this.borderCount = 0;
        // The subtotal function overrides the data field's own function in evaluate until it is
        // reset to -1 below.
        this.currentSpan = function;
        // fillValues overwrites range, so it is saved here and restored before returning.
        int savedStart = range[0];
        int savedEnd = range[1];
        Object[] dataIn = new Object[cellBounds.getWidth()];
        Vector values = new Vector<>();
        fillValues(rowItems, 0, 0, rowItems.getItemCount(), startRow,
                endRow, dataIn, values);

        range[0] = startRow;
        range[1] = startRow;

        if (isRoot) {
            this.fillTotals(rowItems, 0, dataIn, values);
        }
        vector.add(dataIn);
        range[0] = savedStart;
        range[1] = savedEnd;
        this.currentSpan = -1;
    }

    private void fillTotals(CellRange rowItems, int deep, Object[] dataIn, Vector parent) {

        int absoluteRow = cellIndex + cellBounds.getStartRow() + origin.getStartRow(); //实际写入的行
        // One total per data field when data fields lie on a lower level, otherwise a single
        // total.
        if (rowItems.hasDataFields() && rowItems.getDataLevel() > deep) {
            for (int col = 0; col < model.getDataSettings().getCount(); col++) {
                if (borderCount >= dataIn.length)
                    return;
                dataIn[borderCount] = reduce(parent, rowItems.getDataLevel() - deep, col);
                int absoluteCol = cellBounds.getStartColumn() + origin.getStartColumn() + borderCount;
                if (absoluteCol > 0x3fff)
                    return;
                writeCell(absoluteRow, absoluteCol, dataIn[borderCount]);

                borderCount++;
            }
            return;
        }
        if (borderCount >= dataIn.length)
            return;
        dataIn[borderCount] = reduce(parent, -1, 0);
        int absoluteCol = cellBounds.getStartColumn() + origin.getStartColumn() + borderCount;
        if (absoluteCol > 0x3fff)
            return;
        writeCell(absoluteRow, absoluteCol, dataIn[borderCount]);
        borderCount++;
    }

    private Object computeCell(int row, int col, int first, int last, int startIndex, int endIndex) {
        int absoluteRow = row
                + cellBounds.getStartRow() + origin.getStartRow();

        int absoluteCol = col
                + cellBounds.getStartColumn() + origin.getStartColumn();
        // Outside the sheet limits or the table bounds nothing is written, and null goes into
        // dataIn.
        if (absoluteRow <= 0xfffff && absoluteCol <= 0x3fff && row <= cellBounds.getLastRow() && col <= cellBounds.getLastColumn()) { //超出表格范围则不写
            Object value = evaluate(cellFlags, first, last); //计算对应层级的值
            writeCell(absoluteRow, absoluteCol, value);
            return value;
        }
        return null;
    }

    private void writeCell(int row, int col, Object v) {
        // Null becomes the empty text when that is shown, otherwise 0. An error value becomes the
        // error text only when enabled. An empty string is never written.
        if (v == null && model.showsEmptyText())
            v = model.getEmptyText();
        else if (v instanceof emo.doors.values.CellValue) {
            if (model.showsErrorText()) {
                v = model.getErrorText();
            }
        } else if (v == null) {
            v = 0L;
        }
        if (v == null || (v instanceof String && ((String) v).length() == 0))
            return; //数值为空则不进行写数据

        //取得数字格式
        int fs = model.getDataSettings().getFormatId(activeIndex);
        if (fs > 0) {
            CellStyle cs = new CellStyle(sheet);
            // The existing style is copied first so only the number format changes.
            cs.copyFrom(sheet.getCellStyle(row, col)); //先克隆
            cs.formatSet = true;
            cs.formatId = fs;
            cs.formatInfo = model.getDataSettings().getFormatInfo(activeIndex);

            sheet.setCellStyle(row, col, cs, 0);
        }
        sheet.setValue(row, col, v);
    }

    private Object evaluate(int[][] cellFlags, int first, int last) {
        // pivotList is shared by every instance and is emptied before each evaluation, so values
        // from one cell never mix into the next.
        pivotList.removeAllElements();

        // A non-negative bestIndex makes a formula result replace the aggregation. A deleted
        // formula gives null.
        if (bestIndex >= 0) {
            Formula f = formulaRecord.getFormula(bestIndex, false);
            if (f == null) //公式删除了
                return null;
            return app.formula.FormulaCalculator.calculate(f, sheet, cellIndex, borderCount, this);
        }
        return evaluateRange(cellFlags, first, last, ((app.pivot.field.PivotField)
                        model.getDataFields().get(activeIndex)).getIndex(),
                currentSpan == -1 ? model.getDataSettings().getFunction(activeIndex)
                        : currentSpan, false, pivotList);
    }

    private Object evaluateRange(int[][] cellFlags2, int first,
                                 int last, int fieldIndex, int function, boolean skipItemFormula, Vector pivotList2) {
        app.pivot.field.PivotField pf = model.getField(fieldIndex);
        if (pf == null)
            return null;
        // Only the flags row is redirected to the alias source; pf is still looked up with the
        // original index.
        if (formulaRecord.isAlias(fieldIndex))
            fieldIndex = formulaRecord.getSourceIndex(fieldIndex);
        if (pf.isCalculated()) {
            Formula f = formulaRecord.getFormula(pf.getFormulaIndex(), true);
            if (f == null) //公式删除了
                return null;

            Object res = app.formula.FormulaCalculator.calculate(f, sheet, cellIndex, borderCount, this);
            // A calculated field with no result shows as 0.
            if (res == null) {
                res = 0L;
            }
            return res;
        }
        if (!skipItemFormula) {
            Object object = evaluateNameIndex();
            if (object != null)
                return object;
        }
        for (int k = first; k <= last; k++) {
            int address2 = cellFlags2[fieldIndex][k];
            // A -1 entry marks a source row outside the data area.
            if (address2 == -1)
                continue; //得到的点不在数据区域
            Object item = formulaRecord.getValue(fieldIndex, address2);
            if (item != null && item != "")
                pivotList2.add(item);
        } // 将计算区域的数据都放到集合里面
        return computeSummary(function, pivotList2, 0, pivotList2.size());
    }

    private Object evaluateNameIndex() {

        if (bestIndex >= 0) {
            Formula f = formulaRecord.getFormula(bestIndex, false);
            if (f == null) //公式删除了
                return null;
            Object obj = app.formula.FormulaCalculator.calculate(f, sheet, cellIndex, borderCount, this);
            if (obj != null && obj != "") {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns the shared range array rather than a copy, so the next search or fill step
     * overwrites it. It returns null when value is absent. E.g. row {1,2,2,2,5}, value 2, from 0,
     * to 4 gives [1,3].
     */
    private int[] findRange(int[][] cellFlags, int from, int to, int value, int fieldIndex) {
        //在有序的索引行中二分查找value所在的连续区间
        int[] row = cellFlags[fieldIndex];
        if (to >= row.length) {
            to = row.length - 1;
        }
        int m = from;
        int n = to;

        while (m < n) {
            int p = (m + n) / 2;
            if (row[p] == value) {
                //找到之后向两边扩展
                int low = p;
                int high = p;
                for (int k = p - 1; k >= from; k--) {
                    if (row[k] != value) {
                        low = k + 1;
                        break;
                    }
                    if (k == from) {
                        low = from;
                        break;
                    }
                }
                for (int k = p + 1; k <= to; k++) {
                    if (row[k] != value) {
                        high = k - 1;
                        break;
                    }
                    if (k == to) {
                        high = to;
                        break;
                    }
                }
                range[0] = low;
                range[1] = high;
                return range;
            }
            if (value > row[p]) {
                m = p + 1;
                continue;
            }
            n = p - 1;
        }

        // The loop stops once m meets n without testing that slot, so it is checked here.
        if (m == n && row[m] == value) {
            range[0] = m;
            range[1] = n;
            return range;
        }
        return null;
    }

    private int[][] buildIndexTable(Vector dataItem, app.pivot.field.CellSet fieldsManager, CellArea range) {
        int mod;
        if (dataItem == null || (mod = dataItem.size()) == 0)
            return null;
        int per = fieldsManager.getFieldsPerLine(); //每行(列)放置的字段数,0表示不换行
        boolean isDimension = fieldsManager.isDownThenOver();
        // The first label row sits above the table: one blank row plus the label rows. E.g. 5
        // fields, 2 per line: across gives -1-3 = -4, and down gives -1-2 = -3. With no wrap and
        // across, a single row at -2.
        int firstRow = -2;
        if (isDimension) {
            if (per != 0 && mod >= per) {
                firstRow = -1 - per;
            } else {
                firstRow = -1 - mod;
            }
        } else if (per != 0) {
            firstRow = -1 - mod / per - (mod % per > 0 ? 1 : 0);
        }

        int top = firstRow + range.getStartRow();
        // Mutates the caller's CellArea: it moves the table down by as many rows as the labels
        // would overflow above row 0.
        if (top < 0)
            range.setStartRow(range.getStartRow() - top); //区域上方放不下时整体下移
        int nextRow = firstRow;
        int nextStartPosition = 0;
        // Each entry is {field index, row offset, column offset}; columns step by 3 per field.
        int[][] indexTable = new int[mod][3];
        if (per == 0) {
            int currentItem = 0;
            while (currentItem < mod) {
                app.pivot.field.PivotField f = (app.pivot.field.PivotField) dataItem.get(currentItem);
                indexTable[currentItem][0] = f.getIndex();
                indexTable[currentItem][1] = nextRow;
                indexTable[currentItem][2] = nextStartPosition;
                if (++currentItem >= mod)
                    break;

                if (isDimension) {
                    nextRow++;
                    continue;
                }
                nextStartPosition += 3;
            }
            return indexTable;
        }
        int currentItem = 0;
        int counter = 0; //当前行(列)已放置的字段数
        while (currentItem < mod) {
            app.pivot.field.PivotField f = (app.pivot.field.PivotField) dataItem.get(currentItem);
            indexTable[currentItem][0] = f.getIndex();
            indexTable[currentItem][1] = nextRow;
            indexTable[currentItem][2] = nextStartPosition;
            counter++;
            if (++currentItem >= mod)
                break;
            if (isDimension) {
                nextRow++;
            } else {
                nextStartPosition += 3;
            }

            // After per fields, down-then-over returns to the first row and moves 3 columns right,
            // while over-then-down moves to the next row at column 0.
            if (counter == per) {
                counter = 0;
                if (isDimension) {
                    nextRow = firstRow;
                    nextStartPosition += 3;
                    continue;
                }
                nextStartPosition = 0;
                nextRow++;
            }
        }
        return indexTable;
    }

    private void decorateResults(SheetModel sheet, Vector fields, CellArea range) {
        // fields must hold at least offsets.length entries, since the two are paired by index.
        if (fields == null || fields.size() == 0 || offsets == null) {
            return;
        }

        CellStyle cs = new CellStyle(sheet);
        cs.rightBorderSet = true;
        cs.topBorderSet = true;
        cs.leftBorderSet = true;
        cs.bottomBorderSet = true;
        cs.rightBorderType = 0;
        cs.topBorderType = 0;
        cs.leftBorderType = 0;
        cs.bottomBorderType = 0;

        cs.rightBorderWidth = 0.25F;
        cs.topBorderWidth = 0.25F;
        cs.leftBorderWidth = 0.25F;
        cs.bottomBorderWidth = 0.25F;
        cs.setLineStyle(1);
        // The thin border style is registered once and its index is shared by every label cell.
        int i = sheet.getWorkbook().getStyleTable().addStyle(cs); // 得到样式索引号
        Object temp = null;
        int x = range.getStartRow();
        int y = range.getStartColumn();
        int l = offsets.length;

        while (--l >= 0) {
            writeSummaryLabel(sheet, offsets[l][1] + x, offsets[l][2] + y,
                    (app.pivot.field.PivotField) fields.get(l), i);
        }
    }

    private void writeSummaryLabel(SheetModel sheet, int row, int col,
                                   app.pivot.field.PivotField pivotField, int i) {
        if ((row > 0xfffff) | (col > 0x3fff))
            return;
        // The name is written to both cells with the bordered style, and the second is then
        // overwritten by the filter text.
        sheet.setCell(row, col, ObjectCellPool.getCachedTypedCell(pivotField.getDisplayName(), i));
        sheet.setCell(row, col + 1, ObjectCellPool.getCachedTypedCell(pivotField.getDisplayName(), i));

        app.pivot.field.PivotItem[] item = pivotField.getItems();
        int length = item.length;
        int index = pivotField.getSelectedIndex();
        int offsetIndex = pivotField.getIndex();
        // One selected item shows its text in the field's own number format.
        if (index != -1) {
            if (pivotField.getFormatId() > 0) {
                CellStyle cs = new CellStyle(sheet);
                cs.formatSet = true;
                cs.formatId = pivotField.getFormatId();
                cs.formatInfo = pivotField.getFormatInfo();
                sheet.setCellStyle(row, col + 1, cs, 1024); //设置该格对应的数字格式
                Object temp = null;
            }
            sheet.setValue(row, col + 1,
                    model.getItemText(offsetIndex, item[index].getValue(), false));
            return;
        }
        // Any hidden item shows the multiple label unless show-all is on; otherwise the all label
        // is shown.
        if (!model.isShowAll()) {
            for (int i1 = 0; i1 < length; i1++) {
                if (item[i1].isHidden()) {
                    sheet.setValue(row, col + 1, "(多项)"); //标题表述为多项
                    return;
                }
            }
        }

        sheet.setValue(row, col + 1, "(全部)");
    }
}
