package app.sheet.pivot.layout;

import app.style.IndexList;
import app.ss.util.EmbedSSUtil;
import emo.sheet.Cell;
import app.report.core.Field;
import app.report.core.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.pivot.field.ChartDataSet;
import app.pivot.field.FieldItem;
import app.pivot.field.PivotField;
import app.input.SheetView;
import app.sheet.layout.CellUtil;
import emo.doors.Disposable;
import emo.doors.undo.ChangeList;
import emo.ss.dialog.pivot.PivotResultDialog;
import emo.sheet.PivotContainer;
import emo.sheet.layout.RowHeightKit;
import java.util.Vector;

/**
 * Lays out the cells of a pivot table on its sheet.
 */
public class CellStyleFactory implements Disposable,PivotItem{

    // start and end of the source rows currently being laid out
    private int[] range = new int[2];
    private CellRange columnItems; //列项目

    private static IndexList sharedCache;
    public static Vector instances = new Vector<>();

    private int[][] offsets;
    private SheetModel sheet;
    private CellSet model;
    private PivotListener listener;
    private PivotBlinker blinker;
    private int[][] cellFlags; //缓存
    private emo.doors.CellRange dimensions, bodyBounds, origin, cellBounds, bounds;
    private int cellIndex; //当前的单元格索引
    private int borderCount;
    private int activeIndex = 0; //当前分组索引
    private int currentSpan = -1;

    /**
     * Values past row 1048575 or column 16383 are dropped; these are the last zero-based row and
     * column of a 1,048,576 by 16,384 grid.
     */
    private void putCellValue(SheetModel sheet, int row, int col, Object object) {
        // cells beyond the sheet's last row or column are skipped
        if (row > 1048575 || col > 16383) {
            return;
        }
        sheet.setCellValue(row, col, object);
    }

    private void mergeRegionLists(SheetModel sheet) {
        Vector couples = sheet.getPendingDoors();
        // Without pending doors the existing doors are left unchanged.
        if (couples == null || couples.size() == 0) {
            return;
        }
        Vector existing = sheet.getDoors();
        CellUtil.expandDoors(couples, existing);

        sheet.setDoors(existing);
    }

    // Expand auto width.
    private void adjustHeaderSizes(SheetModel sheet, ChangeList list) {
        int row = origin.getStartRow();
        int column = origin.getStartColumn();
        // Padding scales with zoom: zoom 1.25 gives 20.
        int PADDING = (int) (sheet.getZoom() * 16);

        if (model.getBodyCells().size() > 0) {
            fitRowsToContent(sheet, row + dimensions.getStartRow(), column, row + dimensions.getStartRow(), column + dimensions.getEndColumn(), list, PADDING);
            if (model.getBodyCells().size() > 1) {
                int rowStart = row + dimensions.getStartRow() + 1;
                Cell[][] cells = columnItems.getCells();
                if(cells != null) {
                    int t;
                    // Visits indexes cells.length - 2 down to 0, so the last entry of cells is not
                    // measured.
                    for (int i = cells.length - 1; i-- > 0;) {
                        int size = 0;
                        int colIndex = column + i;
                        Cell[] ones = cells[i];
                        t = ones.length;
                        while (t-- > 0) {
                            // Null and total cells do not widen the column.
                            if (ones[t] == null||ones[t].isTotal()) {
                                continue;
                            }

                            int rowIndex = rowStart + t;
                            size = Math.max(size, RowHeightKit.getColumnAutoHeight(sheet, rowIndex, rowIndex, colIndex));
                        }
                        // update column width
                        if (sheet.getColumnWidth(colIndex) < size) {
                            sheet.setColumnWidthEdit(colIndex, size, false);
                        }
                    }
                }
            }
        }
        if (model.getFooterCells().size() > 0 || model.getMergeArea().getCount() > 0) {
            fitRowsToContent(sheet, row, column + cellBounds.getStartColumn(), row + cellBounds.getEndRow(), column + cellBounds.getEndColumn(), list, PADDING);
        }
        // Each offsets entry holds a row offset at [1] and a column offset at [2] from origin.
        // That column and the next are widened, and the next one gets PADDING added.
        if (offsets != null && offsets.length > 0) {
            for (int i = offsets.length; i-- >0;) {
                int rowIndex = offsets[i][1] + row;
                int colIndex = offsets[i][2] + column;
                int size = RowHeightKit.getColumnAutoHeight(sheet, rowIndex, rowIndex, colIndex);

                // Widths only grow here. With a ChangeList the change is recorded as an edit;
                // otherwise it is applied directly.
                if(size > sheet.getColumnWidth(colIndex)){
                    if(list != null){
                        list.addEdit(sheet.setColumnWidthEdit(colIndex , size ,false));
                    }
                    else{
                        sheet.setColumnWidth(colIndex , size ,false , 1);
                    }
                }
                size = RowHeightKit.getColumnAutoHeight(sheet, rowIndex, rowIndex, colIndex + 1) + PADDING;
                if(size > sheet.getColumnWidth(colIndex + 1)){
                    if(list != null){
                        list.addEdit(sheet.setColumnWidthEdit(colIndex + 1 , size ,false));
                    }
                    else{
                        sheet.setColumnWidth(colIndex + 1 , size ,false , 1);
                    }
                }
            }
        }
        int size = RowHeightKit.getColumnAutoHeight(sheet, row, row + cellBounds.getEndRow(), column + dimensions.getEndColumn());

        if(size > sheet.getColumnWidth(column + dimensions.getEndColumn())){
            if(list != null){
                list.addEdit(sheet.setColumnWidthEdit(column + dimensions.getEndColumn() , size ,false));
            }
            else{
                sheet.setColumnWidth(column + dimensions.getEndColumn() , size ,false , 1);
            }
        }
        size = RowHeightKit.getColumnAutoHeight(sheet, row, row, column);

        if(size > sheet.getColumnWidth(column)){
            if(list != null){
                list.addEdit(sheet.setColumnWidthEdit(column , size ,false));
            }
            else{
                sheet.setColumnWidth(column , size ,false , 1);
            }
        }

        // Row heights are fitted once, after all the column widths above.
        if(list != null){
            list.addEdit(sheet.fitRowHeightsEdit(row, row + cellBounds.getEndRow()));
        }else{
            sheet.fitRowHeights(row , row + cellBounds.getEndRow(), 1);
        }
    }

    /**
     * Widens the columns x2..y2 to fit the content of the rows firstRow..lastRow.
     */
    private void fitRowsToContent(SheetModel sheet, int firstRow, int x2, int lastRow, int y2, ChangeList list, int A) {
        // Every column x2..y2 gets the same width, the largest measured. It is set even when
        // smaller than the current width. Cells of firstRow are measured only where present and
        // get A added; rows firstRow+1..lastRow get no padding. With no cell in firstRow and
        // lastRow equal to firstRow, the width set is 0.
        int max = 0;
        for (int i = x2; i <= y2; i++) {
            if (sheet.getCell(firstRow, i) != null) {
                max = Math.max(RowHeightKit.getColumnAutoHeight(sheet, firstRow, firstRow, i) + A, max);
            }
            if (lastRow >= firstRow + 1) {
                max = Math.max(RowHeightKit.getColumnAutoHeight(sheet, firstRow + 1, lastRow, i), max);
            }
        }
        // set width
        for (int i = x2; i <= y2; i++) {
            if(list != null){
                list.addEdit(sheet.setColumnWidthEdit(i , max , false));
            }
            else{
                sheet.setColumnWidth(i , max , false , 1);
            }
        }
    }

    public void refresh() {
        refreshSheet(false);
    }

    private void refreshSheet(boolean preChange) {
        Workbook hSSFWorkbook = sheet.getWorkbook();
        ChartDataSet df = model.getSource();
        df.refresh(hSSFWorkbook);
        Vector sheets = hSSFWorkbook.getSheets();
        SheetView currentSheet = (SheetView) hSSFWorkbook.getApplication().getMainFrame().getActiveView();
        for (int i = sheets.size(); i-- > 0;) {
            PivotItem[] factoryArr = ((PivotContainer) sheets.get(i)).getPivots();
            if (factoryArr == null) {
                continue;
            }
            for (int t = factoryArr.length; t-- > 0;) {
                // Every pivot on any sheet whose source has the same handle is rebuilt, not only
                // this one.
                if (((CellStyleFactory) factoryArr[t]).getFilterState().getSource().handle == df.handle) {
                    // The preChange path rebuilds through applyModelInternal and does not notify
                    // the view.
                    if(preChange) {
                        ((CellStyleFactory) factoryArr[t]).applyModelInternal(null, null, null, true);
                    }
                    else {
                        ((CellStyleFactory) factoryArr[t]).applyModel(null, null);
                        ((CellStyleFactory) factoryArr[t]).listener.notifyView(currentSheet);
                    }
                    if(((CellStyleFactory) factoryArr[t]).blinker != null) {
                        ((CellStyleFactory) factoryArr[t]).blinker.resume();
                    }
                }
            }
        }

        PivotResultDialog pivotResultDialog = PivotDialogs.getRowLabels(currentSheet);
        if (pivotResultDialog != null) {
            pivotResultDialog.refreshFields();
            pivotResultDialog.refreshLayout();
        }

        EmbedSSUtil.getActiveUndoManager(hSSFWorkbook.getApplication().getMainFrame()).clearEdits(hSSFWorkbook.getUndoKey());
    }

    private int bestIndex = -1;

    public static void refreshAllPivots(Workbook sheet) {
        boolean value = sheet.isNotifying();
        try {
            // Notifications stay off for the whole batch and are restored in finally, even if a
            // refresh throws.
            sheet.setNotifying(false);
            Vector sheets = sheet.getSheets();
            Vector possibleFactories = new Vector();
            for (int i = sheets.size(); i-- > 0;) {
                PivotItem[] factoryArr = ((PivotContainer) sheets.get(i)).getPivots();

                if (factoryArr == null) {
                    continue;
                }

                for (int t = factoryArr.length; t-- > 0;) {
                    if (factoryArr[t] == null) {
                        continue;
                    }

                    possibleFactories.add(factoryArr[t]);
                }
            }

            Vector offChecked = new Vector();
            // Walking backwards lets remove(i) run without shifting entries not yet visited.
            for (int i = possibleFactories.size(); i-- > 0;) {
                ChartDataSet source = ((CellStyleFactory) possibleFactories.get(i)).getFilterState().getSource();

                // A source shared by several pivots is refreshed only once; offChecked matches
                // with indexOf.
                if (offChecked.indexOf(source) >= 0) {
                    continue;
                }

                offChecked.add(source);
                // 返回 true 刷新，返回 false 说明已删除
                if (!source.refresh(sheet)) {
                    // The removed pivot is skipped by the apply loop below.
                    possibleFactories.remove(i);
                }
            }

            for (int i = possibleFactories.size(); i-- > 0;) {
                CellStyleFactory factory = ((CellStyleFactory) possibleFactories.get(i));
                factory.applyModel(null, null);

                if(factory.blinker != null) {
                    factory.blinker.resume();
                }
                factory.listener.notifyView(null);
            }

            PivotResultDialog pivotResultDialog = PivotDialogs.getRowLabels((SheetView) sheet.getApplication().getMainFrame().getActiveView());
            if(pivotResultDialog != null && pivotResultDialog.isVisible()){
                pivotResultDialog.refreshFields();
                pivotResultDialog.refreshLayout();
            }

            // Undo history of the workbook is cleared after the refresh.
            EmbedSSUtil.getActiveUndoManager(sheet.getApplication().getMainFrame()).clearEdits(sheet.getUndoKey());
        } finally {
            sheet.setNotifying(value);
        }
    }

    public void selectField(int location, int fieldIndex, int type, int orderValue) {
        // location 0 with type 0 does nothing.
        if (location == 0 && type == 0) {
            return;
        }
        Field field = null;
        // locations 1 to 4 pick header, body, footer or merge area fields; any other value indexes
        // model.getFields().
        switch (location) {
            case 1:
                field = (Field) model.getHeaderCells().get(fieldIndex);
                break;
            case 2:
                field = (Field) model.getBodyCells().get(fieldIndex);
                break;
            case 3:
                field = (Field) model.getFooterCells().get(fieldIndex);
                break;
            case 4:
                field = model.getMergeArea().getField(fieldIndex);
                break;
            default:
                field = model.getFields()[fieldIndex];
                break;
        }
        // A hidden PivotField accepts only type 4 or 0.
        if (field == null || (field instanceof PivotField && ((PivotField)field).isHidden() && (type != 4 && type != 0)))
            return;
        // The change is made on a copy; the current model is left as is until applyModel.
        CellSet modifiedModel = model.copy();
        modifiedModel.applyChange(location, fieldIndex, type, orderValue);
        applyModel(modifiedModel, sheet);
    }

    /**
     * Partitions column
     */
    private int partitionColumn(int[][] cellFlags, int fieldIndex, int left, int right, int label) {
        // Moves every column whose value in row fieldIndex equals label to the front of
        // left..right and returns how many moved; an empty range returns 0. Whole columns are
        // swapped, so each record's values stay together. Example: row [5,3,5,2], left 0, right 3,
        // label 5 gives [5,5,3,2] and returns 2. Matching columns keep their order; the others may
        // not.
        int[] array = cellFlags[fieldIndex];
        int pivot = left;
        int curr = pivot;
        while (curr <= right) {
            if (array[curr] == label) { // swap
                swapColumns(cellFlags, curr, pivot++);
            }
            curr += 1;
        }
        return pivot - left;
    }

    private void swapColumns(int[][] cellFlags, int curr, int pivot) {
        if (curr == pivot) {
            return;
        }
        for (int i = cellFlags.length; i-- > 0;) {
            // Rows of cellFlags can be null and are skipped.
            if (cellFlags[i] == null) {
                continue;
            }
            int temp = cellFlags[i][curr];
            cellFlags[i][curr] = cellFlags[i][pivot];
            cellFlags[i][pivot] = temp;
        }
    }

    private int countVisibleBefore(FieldItem[] cells, int id) {
        // Counts visible items before the first item with this id; if the id is absent, all
        // visible items are counted.
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].getId() == id) {
                break;
            }

            if (!cells[i].isHidden()) {
                count += 1;
            }
        }
        return count;
    }

    private void buildPivotRows(CellRange contextRange, CellRange dataRange, int iDepth, int i, int size, int parameterC, int parameterD, boolean update) {
        Cell[][] arrays;

        if ((arrays = contextRange.getCells()) == null) {
            return;
        }

        int a = parameterC;
        int b = parameterD;

        Vector instead1 = model.getBodyCells();
        // Past the last body field the record range is a leaf: its columns are laid out and range
        // is then restored to the caller's a..b.
        if (iDepth >= instead1.size()) { // 超出边界
            borderCount = 0;
            buildPivotColumns(dataRange, 0, 0, dataRange.getLength(), parameterC, parameterD);
            range[0] = a;
            range[1] = b;
            if(update) {
                emitLeafRows(dataRange, parameterC, parameterD, iDepth-1);
            }
            cellIndex++;
            return;
        }

        Field fc = (Field) instead1.get(iDepth);
        PivotField field = (fc instanceof PivotField) ? (PivotField) fc: null;
        int len = arrays.length;
        // 最后一级，或倒数第二级且数据级为最后一级
        boolean flg = (iDepth == len - 1) || (iDepth == len-2 && contextRange.getDataLevel() == len - 1);
        // 非最后一级时，每项之后多占一行
        boolean childStick = (field == null) ? false: field.hasBlankRow() && iDepth != len - 1;
        // 隐藏
        boolean hide = (field == null) ? true: (flg) ? true: field.isVisible();
        // 不隐藏
        boolean viewSub = !hide && field.isExpanded() && field.getSelectedItemIndexes().length <= 1 && !((model.getMergeArea().getCount() > 1) && contextRange.hasDataItems());
        int[] subItems = (field == null || flg) ? null: field.getSelectedItemIndexes();
        int columnPos = (field == null) ? 0: field.getCacheIndex(); //得到选中field的key或title的index
        Cell[] mainRc = arrays[iDepth];
        for (; i < size; ) {
            if ((mainRc[i]) == null) {
                i++;
                continue;
            }

            if (mainRc[i].isCopy()) {
                activeIndex = mainRc[i].getKey(); // 副本
                buildPivotRows(contextRange, dataRange, iDepth + 1, i, i + mainRc[i].getSpan(), parameterC, parameterD, update);
                // Steps past the copy only when the child walk did not move cellIndex, so the loop
                // always advances.
                cellIndex = (i == cellIndex) ? (cellIndex + 1) : cellIndex;
                i = cellIndex;
                continue;
            }

            // bestIndex is restored after each item, so updateBestIndex from a subtotal reaches
            // only that item's subtree.
            int oldBestIndex = bestIndex;

            int start, end;
            if(mainRc[i].isSubtotal()) {
                // A subtotal covers the parent's whole range a..b. parameterC and parameterD are
                // reset to it, so a sibling after a subtotal searches from a again.
                range[0] = a;
                range[1] = b;
                parameterC = a;
                parameterD = b;
                start = a;
                end = b;
                updateBestIndex(mainRc[i].getSubtotalType());
            }
            else {
                // cellFlags is reordered in place. This item's records end up at
                // parameterC..parameterC+result-1, and the next sibling searches only what
                // follows. Example: parameterC 10 and result 3 give start 10, end 12, and the next
                // search starts at 13.
                int result = partitionColumn(cellFlags, columnPos, parameterC, parameterD, mainRc[i].getKey()); // 树行寻址
                if (result == 0) { // 无此树行
                    // An item with no records still gets its span, with the empty range 0..-1, so
                    // its position is kept.
                    buildSpanAt(mainRc[i].getItemIndex(), dataRange, update, 0, -1, iDepth);
                    cellIndex++;
                    i = cellIndex;
                    continue;
                }
                start = parameterC;
                end = parameterC + result - 1;
                // Values selected.
                range[0] = start;
                range[1] = end;
                parameterC += result;
            }

            if (!flg && !((SpannedCell) mainRc[i]).segment) { // 非最后一级且非段字段
                // When the data level lies deeper, one row is emitted per entry of
                // model.getRowCells(), and activeIndex carries its index.
                if (contextRange.hasDataItems() && contextRange.getDataLevel() > iDepth) {
                    if (!hide) {
                        cellIndex++;
                    }
                    int prdDim = model.getRowCells().size();
                    for (int t = 0; t < prdDim; t++) {
                        activeIndex = t;
                        buildSpanAt(mainRc[i].getItemIndex(), dataRange, update, start, end, iDepth);
                        cellIndex++;
                    }
                }
                else {
                    borderCount = 0;
                    buildSpanAt(mainRc[i].getItemIndex(), dataRange, update, start, end, iDepth);
                    cellIndex++;
                }

                // childStick leaves one blank row after the item.
                if(childStick){
                    cellIndex++;
                }
                bestIndex = oldBestIndex;
                i = cellIndex;
                continue;
            }

            if (!hide) { // 隐藏
                // Only a single selected subtotal is placed above the children.
                if(viewSub && subItems != null && subItems.length == 1) {
                    buildSpanAt(subItems[0], dataRange, update, start, end, iDepth);
                }
                cellIndex++;
            }

            buildPivotRows(contextRange, dataRange, iDepth + 1, i, i + mainRc[i].getSpan(), start, end, update);
            range[0] = a;
            range[1] = b;

            // Subtotals go below the children only when viewSub is false. With viewSub they were
            // placed above, so an item never gets both.
            if(!viewSub && subItems != null) {
                for (int t = 0, len1 = subItems.length; t < len1 && cellIndex < size; t++) {
                    if(contextRange.getDataLevel() > iDepth) {
                        for (int l = 0, t2 = model.getRowCells().size(); l < t2; l++) {
                            activeIndex = l;
                            buildSpanAt(subItems[t], dataRange, update, start, end, iDepth);
                            cellIndex++;
                        }
                    }
                    else {
                        buildSpanAt(subItems[t], dataRange, update, start, end, iDepth);
                        cellIndex++;
                    }
                }
            }

            if (childStick) {
                cellIndex++;
            }

            i = cellIndex;
            bestIndex = oldBestIndex;
        }
    }

    private void buildPivotColumns(CellRange contextRange,  int iDepth, int i, int size, int parameterC, int parameterD) {
        Cell[][] arrays;

        if ((arrays = contextRange.getCells()) == null) {
            return;
        }

        int len = arrays.length;

        // Below the last column level, one cell is produced at (cellIndex, borderCount) for the
        // current record range.
        if (iDepth >= len) {
            computeCell(cellIndex, borderCount, parameterC, parameterD, i, size);
            borderCount++;
            return;
        }

        boolean flg = iDepth == len - 1 || (iDepth == len-2 && contextRange.getDataLevel() == len - 1);

        Field field = (Field) model.getFooterCells().get(iDepth);
        int columnPos = 0;
        int childStackLen = 0;
        if(field instanceof PivotField) {
            columnPos = ((PivotField) field).getCacheIndex();

            if(!flg){
                // Reserves one column per selected item. It is multiplied by the row cell count
                // when the data level lies deeper. Example: 2 selected items and 3 row cells
                // reserve 6.
                int[] x = ((PivotField) field).getSelectedItemIndexes();
                if(x != null){
                    childStackLen = x.length;
                    if (contextRange.getDataLevel() > iDepth) {
                        childStackLen *= model.getRowCells().size();
                    }
                }
            }
        }

        Cell[] arr = arrays[iDepth];
        Cell rc;
        int a = parameterC;
        int b = parameterD;
        for (int l = i; l < size; ) {
            if ((rc = arr[l]) == null) {
                // Empty entries still advance borderCount so later columns keep their positions.
                l++; borderCount++;
                continue;
            }

            if (rc.isCopy()) {
                activeIndex = rc.getKey();
                // 迭代子节点
                buildPivotColumns(contextRange, iDepth + 1, l, l + rc.getSpan(), parameterC, parameterD);
                // borderCount already points past the copy's children, so scanning resumes there.
                l = borderCount;
                continue;
            }

            int oldBestIndex = bestIndex;
            int start, end;
            if(rc.isSubtotal()) {
                range[0] = a;
                range[1] = b;
                start = a;
                end = b;
                updateBestIndex(rc.getSubtotalType());
            }
            else {
                int result = partitionColumn(cellFlags, columnPos, parameterC, parameterD, rc.getKey()); // 树行寻址
                start = parameterC;
                end = parameterC + result - 1;
                parameterC += result;
                // selected value
                range[0] = start;
                range[1] = end;
                if (result == 0) { // 无此树行
                    computeCell(cellIndex, borderCount, 0, -1, i, size);
                    borderCount++;
                    l = borderCount;
                    continue;
                }
            }

            if (!flg && !((SpannedCell) rc).segment) { // 非最后一级且非段字段
                if (contextRange.hasDataItems() && contextRange.getDataLevel() > iDepth) {
                    int t2 = model.getMergeArea().getCount();
                    for (int t = 0; t < t2; t++) {
                        activeIndex = t;
                        computeCell(cellIndex, borderCount, start, end, i, size);
                        borderCount++;
                    }
                }
                else {
                    computeCell(cellIndex, borderCount, start, end, i, size);
                    borderCount++;
                }
                l = borderCount;
                bestIndex = oldBestIndex;
                continue;
            }

            // The last childStackLen positions of this span are kept from the children; the loop
            // below fills them with the total cells that follow.
            buildPivotColumns(contextRange, iDepth + 1, l, l + rc.getSpan() - childStackLen, start, end);

            int cSpan = currentSpan;
            // activeIndex and currentSpan are saved around the total loop, which numbers totals
            // from 0.
            int aIndex = activeIndex; // 保存副本index
            activeIndex = 0;
            while(borderCount < size) { // 输出其后的汇总项
                if(arr[borderCount] == null) {
                    break;
                }
                if(!arr[borderCount].isTotal()) {
                    break;
                }
                computeCell(cellIndex, borderCount, start, end, i, size);
                borderCount++;
                activeIndex++;
            }

            activeIndex = aIndex; // 还原副本index
            currentSpan = cSpan;
            l = borderCount;
            bestIndex = oldBestIndex;
        }
    }


    private void buildSpanAt(int currentSpan, CellRange contextRange, boolean update, int start, int end, int iDepth) {
        borderCount = 0;
        this.currentSpan = currentSpan;
        // range is saved here and restored at the end, so the caller's range survives the nested
        // layout. currentSpan is -1 again on return.
        int oaziss=range[0], osig=range[1];

        buildPivotColumns(contextRange, 0, 0, contextRange.getLength(), start, end);

        range[0] = start;  range[1] = end;

        if(update) {
            emitLeafRows(contextRange, start, end, iDepth);
        }

        range[0] = oaziss;  range[1] = osig;
        this.currentSpan = -1;
    }

    private void emitLeafRows(CellRange contextRange, int start, int end, int iDepth) {
        if(contextRange.hasDataItems()) {
            int prdDim = model.getMergeArea().getCount();
            for (int t = 0; t < prdDim; t++) {
                activeIndex = t;
                // borderCount continues from where the column walk stopped. One cell is produced
                // per merge area entry.
                computeCell(cellIndex, borderCount++, start, end, 0, contextRange.getLength());
            }
        }
        else{
            computeCell(cellIndex, borderCount++, start, end, 0, contextRange.getLength());
        }
    }

}
