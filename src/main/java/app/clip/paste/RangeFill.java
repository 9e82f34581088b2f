package app.clip.paste;

import app.style.CellStyle;
import app.cell.ChartValue;
import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.tree.node.NodeRef;
import app.model.object.ObjectValue;
import app.persist.ShareMessages;
import app.cell.comment.DocFlags;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.doors.obj.FillCellBinding;
import app.sheet.edit.obj.RevisionEntry;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaRefUtil;
import app.formula.FormulaWriter;
import app.hyperlink.LinkUtil;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.ss1.cell.ValueHolder;
import emo.system.MessageBox;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * 把一个数值/格式范围数据粘贴到一个区域内的Utility类。
 *
 * 支持：<ul>
 *      <li>引用粘贴时的相对偏移。
 *      <li>数值多区域。
 *      <li>格式多区域。
 * </ul>
 */
public class RangeFill {
    /**
     * 较小的单元格数量上限。
     */
    private static final int smallLimit = 10000;

    /**
     * 较大的单元格数量上限。
     */
    private static final int largeLimit = 1280 * 1024;

    /**
     * 在目标区域设置值，并且删除被覆盖的小区域范围。
     *
     * @param        book        工作簿
     * @param        obj        对象数值
     * @param srcRow        数据区域的起始行
     * @param srcCol        数据区域的起始列
     * @return                修订记录
     */
    public static Change fillRange(Workbook book, SheetModel sheet,
                                   Object obj, CellStyle style, int startRow, int startCol,
                                   int endRow, int endCol, int srcRow, int srcCol) {
        return fillRangeWithUndo(book, sheet, obj, style, startRow, startCol,
                endRow, endCol, srcRow, srcCol, false);
    }

    /**
     * 在目标区域设置值，并且删除被覆盖的小区域范围。
     *
     * @param        book        工作簿
     * @param        obj        对象数值
     * @param srcRow        数据区域的起始行
     * @param srcCol        数据区域的起始列
     * @param        justdoit    是否修订保护表。
     * @return                修订记录
     */
    public static Change fillRangeWithUndo(Workbook book, SheetModel s,
                                           Object obj, CellStyle style, int startRow, int startCol,
                                           int endRow, int endCol, int srcRow, int srcCol, boolean justdoit) {
        ChangeList vcl = new ChangeList();

        RevisionTracker.editCount = 0;
        RevisionTracker.limitWarned = false;

        // 复制引用的数据
        Change vkl = fillRangeCore(book, s, obj, style, startRow, startCol,
                endRow, endCol, srcRow, srcCol, true, justdoit);
        vcl.add(vkl);

        // 记录修订行列变化
        vkl = new VerticalSliceAction(book, RevisionTracker.editCount);
        vcl.add(vkl);

        LinkUtil.refreshLinksInRange(startRow, startCol,
                endRow - startRow + 1, endCol - startCol + 1, s);

        vcl.close();
        RevisionTracker.editCount = 0;

        return vcl;
    }

    /**
     * 在目标区域设置值，并且删除被覆盖的小区域范围。
     *
     * @param        book        工作簿
     * @param        obj        对象数值
     * @param srcRow        数据区域的起始行
     * @param srcCol        数据区域的起始列
     * @param        setup    是否关闭并返回修订记录
     * @return                代表此次变化的修订记录，setup为false时返回null
     */
    public static Change fillRangeNoUndo(Workbook book, SheetModel s,
                                         Object obj, CellStyle style, int startRow, int startCol,
                                         int endRow, int endCol, int srcRow, int srcCol, boolean setup) {
        return fillRangeCore(book, s, obj, style, startRow, startCol,
                endRow, endCol, srcRow, srcCol, setup, false);
    }

    /**
     * 在目标区域设置值，并且删除被覆盖的小区域范围。
     *
     * @param        book        工作簿
     * @param        sheet       工作表
     * @param        obj            对象数值
     * @param srcRow        数据区域的起始行
     * @param srcCol        数据区域的起始列
     * @param        setup        是否关闭并返回修订记录
     * @param        justdoit    是否修订保护表。
     * @return                代表此次变化的修订记录，setup为false时返回null
     */
    public static Change fillRangeCore(Workbook book, SheetModel sheet,
                                       Object obj, CellStyle style, int startRow, int startCol,
                                       int endRow, int endCol, int srcRow, int srcCol,
                                       boolean setup, boolean justdoit) {
        boolean isFormula = obj instanceof Formula;
        Object[][] oldVals = null;
        Formula f = null;

        justdoit = book.getDocOptions().isFlagOn() ? justdoit : true;
        if (DoorLayoutUtil.isProtectedSheet(book) && justdoit) {
            if (isFormula) {
                oldVals = new Object[endRow - startRow + 1][endCol - startCol + 1];
            }
            // 记录修订内容
            for (int i = endRow; i >= startRow; i--) {
                for (int j = endCol; j >= startCol; j--) {
                    if (isFormula) {
                        oldVals[i - startRow][j - startCol] =
                                sheet.getCellValue(i, j);
                    } else {
                        if (!RevisionTracker.limitWarned) {
                            RevisionEntry e = new RevisionEntry("修订单元格",
                                    sheet.getSheetName(),
                                    sheet.getCellValue(i, j), obj, i, j, book);
                            int q = RevisionTracker.recordCellEditCounted(book, e);
                            if (q >= 0) {
                                sheet.setCellFlag(i, j, 16249, q);
                            }
                        }
                    }
                }
            }
        }

        int bits = ValueUtil.areaCount(startRow, startCol, endRow, endCol);
        int _n = startRow == endRow ? 1 : endRow - startRow + 1;
        int _m = startCol == endCol ? 1 : endCol - startCol + 1;

        //
        // 记录动态区域，当区域较大时采用不同的策略
        //
        RangeDirtyRegion o = null;
        if (_n * _m > 5 && isFormula) {
            f = (Formula) ((Formula) obj).clone();
            f.setSource(sheet.getTimestamp());

            o = new FillCellBinding(sheet, srcRow, srcCol, startRow, startCol,
                    endRow, endCol, f);
            o.setOwnerId(sheet.getSheetIndexOf(o));
            RangeTracker.trackRange((PivotContainer) sheet, startRow,
                    startCol, o, true);
        }

        int n = isFormula ? endRow : Math.min(sheet.getMaxRowIn(startCol,
                endCol), endRow);
        int m = isFormula ? endCol : Math.min(sheet.getMaxColIn(startRow,
                endRow), endCol);

        // 选中到最后一行时，按列格式决定是否处理到末行
        if (endRow == 1048575) {
            for (int i = endCol; i >= startCol; i--) {
                CellStyle csi = sheet.getColumnFormat(i);
                if (csi != null && csi.wide) {
                    n = endRow;
                    break;
                }
            }
        }

        int rf = 1026;

        if (endCol == 16383) {
            m = 16383;
        }

        m = Math.max(startCol, m);
        n = Math.max(startRow, n);

        // do format
        if (style != null) {
            CellStyler.applyStyleToRange(book, sheet, startRow, startCol, endRow, endCol,
                    style, 3 << 10);
        }

        if (!isFormula) { // 值
            CellData bc = null;

            // 超出有效行的部分直接写入单元格数据
            for (int i = endRow; i > n; i--) {
                if (DoorLayoutUtil.isDoorColumn(sheet, i)) {
                    continue;
                }
                for (int j = endCol; j >= startCol; j--) {
                    // 以末格的数据为模板
                    if (bc == null) {
                        CellData _bc = sheet.getCellData(endRow,
                                endCol);
                        bc = _bc != null ? _bc.withValue(obj)
                                : ObjectCellPool.getCachedCell(obj);
                    }
                    sheet.setCellData(i, j, bc, rf);
                }
            }
        }

        // 区域可能会相关联
        Vector vd = sheet.getDoorList();
        if (vd != null) {
            int size = vd.size();
            Vector nvd = new Vector(size * 4 / 3 + 1);
            for (int i = 0; i < size; i++) {
                CellRange r = (CellRange) vd.get(i);
                if (r.getStartRow() > n || r.getEndRow() < startRow) {
                    continue;
                } else if (r.getStartCol() > endCol ||
                        r.getEndCol() < startCol) {
                    continue;
                }

                nvd.add(r);
            }
            vd = nvd;
        }

        Formula df = o != null ? o.getTemplateFormula() : null;
        for (int i = n; i >= startRow; i--) {
            if (DoorLayoutUtil.isDoorColumn(sheet, i)) {
                continue;
            }
            for (int j = endCol; j >= startCol; j--) {
                // 跳过区域中非起始位置的单元格
                if (vd != null) {
                    boolean flag = false;
                    for (int k = vd.size() - 1; k >= 0; k--) {
                        CellRange r = (CellRange) vd.get(k);

                        if (r.getStartRow() > i) {
                            vd.remove(k);
                            continue;
                        }

                        if (r.containsCell(i, j) &&
                                (i != r.getStartRow() ||
                                        j != r.getStartCol())) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag) {
                        continue;
                    }
                }

                // 区域较大时复制同一个公式，否则逐格调整引用
                if (isFormula) {
                    Object df2 = null;
                    if (f != null) {
                        df2 = df.clone();
                    } else {
                        df2 = (Formula) FormulaRefUtil.remapFormula(book,
                                book, (Formula) obj, sheet, null,
                                srcRow, srcCol, i - srcRow, j - srcCol,
                                false);
                    }
                    putCell(sheet, i, j, df2, rf);
                } else {
                    putCell(sheet, i, j, obj, rf);
                }
            }
        }

        if (DoorLayoutUtil.isProtectedSheet(book) && isFormula && justdoit) {
            for (int i = endRow; i >= startRow; i--) {
                for (int j = endCol; j >= startCol; j--) {
                    if (!RevisionTracker.limitWarned) {
                        RevisionEntry e = new RevisionEntry("修订单元格",
                                sheet.getSheetName(),
                                oldVals[i - startRow][j - startCol],
                                sheet.getCellValue(i, j), i, j, book);
                        int q = RevisionTracker.recordCellEditCounted(book, e);
                        if (q >= 0) {
                            sheet.setCellFlag(i, j, 16249, q);
                        }
                    }
                }
            }
        }

        RecalcEngine.recalcRangeChecked(book, sheet, startRow, startCol,
                endRow, endCol, isFormula);

        ChangeList vcl = new ChangeList();
        Change vk = RowHeightKit.buildRowOps(sheet, startRow, startCol,
                endRow, endCol, bits, srcRow,
                srcCol);
        vcl.add(vk);

        if (obj instanceof Number) {
            vk = RowHeightKit.buildColumnOps(sheet, startRow, startCol,
                    endRow, endCol, bits, srcRow,
                    srcCol);
            vcl.add(vk);
        }

        if (!book.isSecure()) {
            vcl.add(((DocFlags) sheet.getDocFlags()).getFlagSet().getFlagValue());
        }

        if (setup) {
            vcl.close();
        } else {
            vcl = null;
        }

        if (DoorLayoutUtil.isProtectedSheet(book) && justdoit) {
            sheet.setFlags(1L << 38);
        }
        sheet.setFlags(2L);

        return vcl;
    }

    // 写入单元格，先释放原有的对象值
    private static void putCell(SheetModel sheet, int row, int col,
                                Object obj, int type) {

        Object cv = sheet.getCellValue(row, col);
        if (cv instanceof ObjectValue) {
            sheet.getUndoState().releaseValue(sheet, (ObjectValue) cv);
        } else if (cv instanceof ChartValue) {
            ChartValue dp = (ChartValue) cv;
            dp.applyTo(sheet.getSheet(), 24,
                    sheet.getSheet().getId());
        }
        sheet.storeCell(row, col, obj, type);
    }

    /**
     * 向所有选中工作表的选中区域粘贴同一个值或公式。
     *
     * @return 粘贴被阻止时返回false
     */
    public static boolean pasteRange(Workbook wb, int row, int col,
                                     Object obj, CellStyle style, ChangeList vcl) {
        boolean old = wb.isEditing();
        wb.setEditing(false);

        try {

            if (style != null) {
                style.setFlag((byte) 4);
            }

            // 没有传入修订记录时新建一个
            if (vcl == null) {
                vcl = new ChangeList();
            }

            SheetModel sheet = wb.getActiveSheet();

            // 用于协同的数据
            Vector _sis = wb.getSelectedSheetIndexList();
            Vector _dvd = wb.getDoorList();
            int _dvdSize = _dvd.size();

            StringBuffer codeStringBuffer = new StringBuffer();
            codeStringBuffer.append(CodecUtil.encode(wb.getCodec().encodeSheet(style)));
            codeStringBuffer.append((char) row);
            codeStringBuffer.append((char) col);
            String pCodeString = new String(codeStringBuffer);

            int _isi = _sis.size();
            for (int i = 0; i < _isi; i++) {
                int si = ((Integer) _sis.get(i)).intValue();
                SheetModel s = wb.getSheetAt(si);
                // a protected sheet is left out only where the ranges hold a locked cell
                if (DoorLayoutUtil.applyDoorsToSheetsBatchCheck(wb, new SheetModel[] {s}, _dvd, 0, false, false)) {
                    continue;
                }

                Object data = obj;
                if (obj instanceof Formula) {
                    data = new Object[]{obj,
                            ((Formula) obj).getValues()};
                }

                ShareMessages.sendIntMessage(wb, String.valueOf('\u0001'), new int[]{si},
                        _dvd, pCodeString, data);

                for (int k = _dvd.size() - 1; k >= 0; k--) {
                    CellRange o = (CellRange) _dvd.get(k);
                    ShapeList list = (ShapeList) wb.getNamedObject("LIST");
                    if (list != null) {
                        Collection collection = list.getShapes(s);
                        if (collection == null) {
                            collection = Collections.EMPTY_LIST;
                        }
                        Iterator lt = collection.iterator();
                        boolean returnFlag = false;
                        while (lt.hasNext()) {
                            SheetTableView ltocShape = (SheetTableView) lt.next();
                            if (ltocShape == null) {
                                continue;
                            }
                            CellRange range = ltocShape.getRange();

                            // 区域与表格部分重叠时不允许粘贴
                            if (o.getRight() >= range.getLeft() && o.getLeft() <= range.getRight() &&
                                    o.getBottom() >= range.getTop() && o.getTop() <= range.getBottom() &&
                                    ((o.getTop() < range.getTop() && o.getBottom() <= range.getBottom()) ||
                                            (o.getLeft() < range.getLeft() && o.getRight() <= range.getRight()))) {

                                MessageBox.show("w11526");
                                returnFlag = true;
                                break;
                            }
                        }
                        if (returnFlag) {
                            return false;
                        }
                    }
                    CellBlock cb = new CellBlock(wb, s, o.getStartRow(),
                            o.getStartCol(), o.getEndRow(), o.getEndCol());

                    String errorCode = cb.validateAll((byte) -1);
                    if (errorCode != "CORRECT") {
                        vcl.close();
                        vcl.discard();
                        MessageBox.show(errorCode);
                        return true;
                    }
                }

                if (DoorLayoutUtil.isProtectedSheet(wb)) {
                    Object cell = s.getCellValue(row, col);
                    if (cell instanceof Formula) {
                        Formula form = (Formula) cell;
                        int kind = form.getKind();
                        if (kind == 2) {
                            MessageBox.show("w10203");
                            return false;
                        }
                    }
                }
            }

            CellRange[] doorList = new CellRange[_dvd.size()];
            _dvd.toArray(doorList);
            if (!ValueUtil.isWithinBounds(_sis.size(), doorList, true)) {
                return false;
            }

            SheetModel[] isi = wb.getSheetArray();
            if (!wb.checkSheets(isi, doorList, 17, 0)) {
                return false;
            }

            Change vkl = DoorManager.createViewFor(wb, 0);
            vcl.add(vkl);
            wb.applySheets(isi, doorList, obj, 17, true, vcl);

            for (int i = _sis.size() - 1; i >= 0; i--) {
                SheetModel s = wb.getSheetAt(((Integer) _sis.get(i)).intValue());
                if (DoorLayoutUtil.applyDoorsToSheetsBatchCheck(wb, new SheetModel[] {s}, _dvd, 0, false, false)) {
                    continue;
                }

                RangeFill.appendRanges(s, _dvd, vcl);
                for (int k = 0; k < _dvdSize; k++) {
                    CellRange o = (CellRange) _dvd.get(k);
                    vkl = RangeFill.fillRange(wb,
                            s, obj, style, o.getStartRow(),
                            o.getStartCol(), o.getEndRow(), o
                                    .getEndCol(), row, col);
                    vcl.add(vkl);
                }
            }

            isi = wb.getSheetArray();
            wb.applySheets(isi, doorList, null, 17, false, vcl);

            vcl.close();

            Object o = (obj instanceof ValueHolder ? FormulaWriter
                    .formulaText((ValueHolder) obj, sheet,
                            row, col) : obj);
            if (o instanceof NodeRef) {
                o = ValueUtil.nodeValue((NodeRef) o);
            }
            EmbedSSUtil.embedCell(vcl, wb, MediaLocator.createInfo(o != null ? o.toString()
                    : "", _dvd, 0));

            PasteHandler.cancelPaste(wb.getDocument().getAppContext());

            ShareMessages.sendVectorRangeWith(wb, String.valueOf('\u0001'), _sis, _dvd,
                    pCodeString, obj);

            if (wb.getTracker().indexOf(wb.getBook().getBookId()) != 0) {
                wb.getTracker().track(_dvd, sheet);
            }
        } finally {
            wb.setEditing(old);
        }

        return true;
    }

    private static Change appendRanges(SheetModel sheet, Vector ranges,
                                       ChangeList vcl) {
        if (vcl == null) {
            return null;
        }

        // 有效区域
        int count = ranges != null ? ranges.size()
                : 0;
        for (int i = 0; i < count; i++) {
            CellRange r = (CellRange) ranges.get(i);
            int startRow = r.getStartRow();
            int startCol = r.getStartCol();
            int endRow = r.getEndRow();
            int endCol = r.getEndCol();
            ConversionCommand vkl = new ConversionCommand(sheet, startRow, startCol, endRow, endCol);
            vcl.add(vkl);
        }

        return vcl;
    }

    /**
     * 判断各区域的单元格总数乘以给定倍数后是否小于上限。
     *
     * @param type   倍数
     * @param region 区域列表
     * @param small  是否使用较小的上限
     * @return 小于上限时返回true
     */
    public static boolean isWithinLimit(int type, Vector region, boolean small) {
        long length = 0;

        // 测量区域的统计数量
        int i = region.size() - 1;

        while (i >= 0) {
            CellRange d = (CellRange) region.get(i);
            length += (long) d.getRowCount() * d.getColCount();
            i--;
        }

        if (length * type < (small ? smallLimit : largeLimit)) {
            return true;
        } else {
            return false;
        }
    }
}
