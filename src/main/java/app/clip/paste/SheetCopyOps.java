package app.clip.paste;

import app.formula.FormulaRefUtil;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.pivot.layout.SheetHitUtil;
import app.ui.pagenav.OutlineHelper;

import app.cell.ChartValue;
import app.cell.IndexedRange;
import base.chart.io.ChartSaver;
import app.layout.ChartHolder;
import app.model.object.ObjectValue;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.calc.cell.FormulaCell;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.ExtendedCell;
import emo.sheet.PivotContainer;
import emo.ss1.command.ConversionCommand;
import emo.ss1.iter.CellIterator;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.MessageBox;

import java.io.File;
import java.util.Vector;

/**
 * Whole-sheet copy: buildCopyCommand, copyContents, initCopyCommand and
 * storeStyles.
 */
public class SheetCopyOps {

    /**
     * 单表的复制方法。
     *
     * @param source 数据源表
     * @param target 目标表
     * @return 可撤销的Command
     */
    public static Change buildCopyCommand(SheetModel source, SheetModel target) {
        // 记录原有的一些参数用于还原
        ChangeList cl = new ChangeList();
        cl.add(new RangeSnapshotCommand(source, target));
        if (source.getDocument() != null) {
            cl.add(OutlineHelper.swapOutlineRanges(source,
                    target));
        }
        Object[][] values = null;
        if (DoorLayoutUtil.isProtectedSheet(target.getBook())) { //保护区域原先的值
            int dRows = target.getRowCount() - 1;
            int dCols = target.getMaxColumnCount() - 1;
            if (dRows >= 0 && dCols >= 0) {
                values = new Object[dRows + 1][];
            }
            for (int j = dRows; j >= 0; j--) {
                int cc = target.getColumnCount(j) - 1;
                if (cc >= 0) {
                    values[j] = new Object[cc + 1];
                    for (int k = cc; k >= 0; k--) {
                        values[j][k] = target.getCellValue(j, k); // 取备份用的区域值
                    }
                }
            }
        }
        // 复制东西
        copyContents(source, target, cl);

        // 更新editCount
        if (DoorLayoutUtil.isProtectedSheet(source.getBook())) {
            RevisionTracker.applyArrayEdits(values,
                    target);
            cl.add(new VerticalSliceAction(source.getBook(),
                    RevisionTracker.editCount));
            RevisionTracker.editCount = 0;
            RevisionTracker.limitWarned = false;
        }
        if (source.getDocument() != null) {
            RevisionTracker.refreshRevisionColors(source.getBook());
        }
        cl.end();
        return cl;
    }

    /**
     * 将数据源表的所有东西复制到目标表
     *
     * @param source   数据源表
     * @param target   目标表
     * @param compound 将来的执行命令; 为null时不复制单元格内容
     */
    public static void copyContents(SheetModel source, SheetModel target,
                                    ChangeList compound) {
        boolean o = target.getBook().isTracking();
        try {
            // 复制期间先关闭，复制完再恢复
            target.getBook().setTracking(false);
            String string = source.getDocument() == null ? null
                    : SheetClipUtils.findRegionCodes(source.getDocument().getAppContext(),
                    source.getBook().getBookId(), source.getSheetId(), 0, 0, 1048576,
                    16384);
            if (DoorLayoutUtil.isProtectedSheet(target.getBook()) && string != null) {
                // 每5个字符为一组，组首为标记字符时提示并放弃复制
                for (int i = 0; i < string.length() / 5; i++) {
                    if (string.charAt(5 * i) == '\u0002') {
                        MessageBox.show("w11031");
                        return;
                    }
                }
            }
            RangeTracker.setFilterState(target,
                    false);
            // 清空对方
            if (compound != null) {
                compound.add(new ConversionCommand(target, -1, -1,
                        1048575, -1));
                compound.add(new ConversionCommand(target, -1, -1, -1,
                        16383));
                compound.add(SheetClipUtils.clearRangeCommand(target, 0, 0,
                        1048575,
                        16383, 0));
                compound.add(DoorManager.createViewFor(target.getBook(), 0));
                DoorManager.clearPending();
                DoorManager.setValid(false);
                int[] fl = source.getFirstCell();
                int firstRow = fl[0];
                int firstCol = fl[1];
                // 准备数据，现有的横纵轴大小
                int borderRow = source.getUsedRowCount() - 1;
                int borderCol = source.getUsedColumnCount() - 1;
                int flags = 1342177280;
                if (source.getBook() != target.getBook()) {
                    flags |= 0x4000000;
                }
                CellIterator it = source.cellIterator(firstRow, firstCol, borderRow, borderCol);
                while (it.hasNext()) {
                    CellData cell = (CellData) it.next();
                    int row = it.getRow();
                    int col = it.getColumn();
                    if (cell == null) continue;
                    // 同一工作簿内的普通单元格直接设置，其它的通过CodecUtil复制
                    boolean copyChartRef = (target.getBook() == source.getBook() && !(cell instanceof ExtendedCell)
                            && (cell == null || !(cell.getContent() instanceof ChartValue))
                            && (cell == null || !(cell.getContent() instanceof ChartHolder))
                            && (cell == null || !(cell.getContent() instanceof ObjectValue))
                            && (cell == null || !(cell.getContent() instanceof FormulaCell))
                            && (cell == null || !(cell.getContent() instanceof Formula))) ? false : true;
                    if (copyChartRef) {
                        CodecUtil.copyCell(source, row, col, target, row, col, flags);
                    } else {
                        target.setCell(row, col, cell);
                    }
                    Object cellValue = target.getCellValue(row, col);
                    if (cellValue instanceof IndexedRange) {
                        if (source.getDocument() != null) {
                            target.setCellValue(row, col,
                                    ((IndexedRange) cellValue).rebind(source.getDocument()));
                        } else {
                            target.setCellValue(row, col, null);
                        }
                    } else if (cellValue instanceof ObjectValue) { // 对象值特殊处理
                        target.getObjectManager().copyObject(target, row, col,
                                (ObjectValue) cellValue);
                    } else if (cellValue instanceof ChartHolder) {
                        ChartSaver s = ((ChartHolder) cellValue)
                                .getSaver();
                        if (s != null) {
                            s.justSave(target.getDocument().getStore(),
                                    ((ChartHolder) cellValue).getChartKey(),
                                    ((ChartHolder) cellValue).getChartData(), 0, false,
                                    0);
                        }
                    } else if (cellValue instanceof Formula) {
                        if (((Formula) cellValue).getType() == 3
                                || source.isShowingValues()) {
                            target.setCellValue(row, col, ((Formula) cellValue).getResult());
                        }
                    }
                }
                if (string != null && string.length() != 0) {
                    compound.add(DoorManager.buildMarkDoor(source.getDocument().getAppContext(), source
                            .getBook().getBookId(), source.getSheetId(), target.getBook()
                            .getBookId(), target.getSheetId()));
                }
                // 复制行属性
                for (int i = borderRow; i >= 0; i--) {
                    CodecUtil.copyCell(source, i, -1, target, i, -1, flags);
                }
                // 复制列属性
                for (int i = borderCol; i >= 0; i--) {
                    CodecUtil.copyCell(source, -1, i, target, -1, i, flags);
                }
                // 对象拷贝
                SheetHitUtil.copyObjects(source, target,
                        compound);
            }
            source.copySettingsTo(target);
            if (compound != null) {
                compound.add(RangeTracker
                        .createFilterCommand(target));
            }
            target.setCellRanges(ValueUtil
                    .deepCopy(source.getCellRanges()));
            String file = source.getLinkedFilePath();
            if (file != null) {
                target.setLinkedFile(new File(file));
            } else {
                target.setLinkedFilePath(null);
                target.setLinkedFileName(null);
            }
            // 引用的处理
            if (compound != null) {
                SheetModel[] source_array = new SheetModel[]{source};
                SheetModel[] target_array = new SheetModel[]{target};
                FormulaRefUtil.updateRefsInSheets(source.getBook(),
                        target.getBook(), source_array, target_array, true);
            }
            // 其它
            if (source.getDefaultColumnWidth() != target.getDefaultColumnWidth()) {
                target.setDefaultColumnWidth(source.getDefaultColumnWidth());
            } else {
                target.markChanged(8L);
            }
            if (source.getDefaultRowHeight() != target.getDefaultRowHeight()) {
                target.setDefaultRowHeight(source.getDefaultRowHeight());
            } else {
                target.markChanged(4L);
            }
            if (source.isGridlinesHidden()) {
                target.setGridlinesHidden(true);
            }
            if (source.isHeadersHidden()) {
                target.setHeadersHidden(true);
            }
            if (source.getDefaultStyleKey() > -1) {
                target.setDefaultStyleKey(target.getBook().getStyleTable()
                        .register(source.getBook().getStyleTable().getStyle(
                                source.getDefaultStyleKey())));
            }
            RecalcEngine.recalcLocalCell(target.getBook(), target);
            SheetClipUtils.remapValidations(source, target, source.getBook(),
                    target.getBook());
            target.setNameList((Vector) ValueUtil.deepCopy(source
                    .getNameList()));
            target.setLocked(source.isLocked());
            target.setTabColor(source.getTabColor());
            // 重置滚动位置
            ((PivotContainer) target).scrollRow = 0;
            ((PivotContainer) target).scrollColumn = 0;
            ((PivotContainer) target).scrollRowOffset = 0;
            ((PivotContainer) target).scrollColumnOffset = 0;
            target.markChanged(16777216L);
        } finally {
            // 恢复
            target.getBook().setTracking(o);
        }
    }

    /***************************************************************************
     * 初始化要执行的数据拷贝命令，把数据源表的内容复制到目标表
     *
     * @param source 数据源表
     * @param target 目标表
     */
    public static Change initCopyCommand(SheetModel source, SheetModel target) {
        // 记录原有的一些参数用于还原
        RangeSnapshotCommand preCommand = new RangeSnapshotCommand(source,
                target);
        // 1 ) 首先把不要的东西清除
        SheetClipUtils.clearRangeCommand(target, 0, 0,
                1048576,
                16384, 0);
        // 2 ) 复制过来
        // 准备数据，现有的横纵轴大小
        int dRows = source.getUsedRowCount();
        int dCols = source.getUsedColumnCount();
        // 复制先行后列，连同-1（行头、列头）位置一起复制
        for (int j = dRows - 1; j >= -1; j--) {
            for (int k = dCols - 1; k >= -1; k--) {
                CodecUtil.copyCell(source, j, k, target, j, k,
                        1342177280);
            }
        }
        target.setCellRanges(ValueUtil.deepCopy(source.getCellRanges()));
        return preCommand;
    }

    /***************************************************************************
     * 存储相关东西
     *
     * @param target sheet model
     * @param ranges regions to store
     */
    protected static void storeStyles(SheetModel target,
                                      RangeDirtyRegion[] ranges) {
        if (ranges == null || ranges.length == 0) {
            target.setDirtyRegions(ranges);
            target.setDataKeys(210,
                    15, null);
            return;
        }
        int size = ranges.length;
        int[] data = new int[size];
        for (int j = 0; j < size; j++) {
            RangeDirtyRegion p = ranges[j];
            if (p != null) {
                p.setActive(true);
                p.update();
                data[j] = target
                        .registerData(new Object[]{new Integer(p.getKind()),
                                new Integer(p.getOptions()),
                                new CellRange(p.getFirstRow(), p.getFirstColumn(), p
                                        .getLastRow(), p.getLastColumn()), p.getName()});
            }
        }
        target.setDirtyRegions(ranges);
        target.setDataKeys(210,
                15, data);
    }
}
