/*
 * Builds spreadsheet clipboard items from a document selection and carries out paste-side actions
 * for them. buildClipItem copies the visible cells of the selected segments into the clip item's
 * workbook, rebased so the bounding box starts at row 0 and column 0. It also records merged areas
 * and tab-separated text, and attaches a ClipAssistant holding copied formula cells and reference
 * data. paste uses that assistant's row value to clear, move, remove or release the current
 * selection. execute picks a ClipHandler by the item's source object type and runs its paste,
 * inside an editing session for sheet clips.
 */
package app.sheet.clip;

import app.api.element.base.Segment;
import app.api.element.base.SheetElement;
import app.api.element.container.ContainerElement;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.calc.cell.FormulaCell;
import app.common.data.ReferenceParser;
import app.core.model.Settings;
import app.text.view.DocumentView;
import emo.file.print.PrintSettings;
import app.doc.util.RangeUtils;
import app.doc.util.SectionLookup;
import app.doc.util.SheetUtils;
import app.sheet.edit.ClipSession;
import app.clip.source.ClipSource;
import app.style.CellStyle;
import app.text.cell.CellHelper;
import app.text.cell.CellNode;
import app.text.cell.ExtDocumentModel;
import app.text.cursor.CursorManager;
import app.text.cursor.ItemUtil;
import app.text.session.SessionManager;
import app.ss.util.ClassLoaderUtil;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DataBinder;
import emo.doors.SheetLinker;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 剪贴板数据传输类
 */
public class ClipTransfer {

    /**
     * 获得选区内剪贴的对象
     *
     * @param roots 复制的选取状态数组
     * @param doc
     * @param view
     * @return
     */
    public static ClipItem buildClipItem(long[] roots, DocumentModel doc, DocumentView view) {
        // Each return after this point ends the session again, including the null return just
        // below.
        SessionManager.begin(doc);
        int i, j, k;
        // roots[0] is the number of ranges, and their start/end pairs begin at index 2, so
        // roots[len + 1] is the last range's end. For example, two ranges give len 4, pairs at 2-3
        // and 4-5, and srcEndPos = roots[5] - 1.
        int len = (int) roots[0] * 2;
        long srcEndPos = roots[len + 1] - 1;
        SheetElement element = SectionLookup.findElement(srcEndPos, doc);
        if (element == null) {
            SessionManager.end(doc, true);
            return null;
        }
        AppContext context = doc.getController().getEnvironment().getAppContext();
        ClipItem clipItem = context.getClipFactory().createClipItem(context);
        SheetModel sheet = SectionLookup.getSheet(doc, element.getSheetIndex());

        clipItem.setSourceBinderName(sheet.getContext().getBinderName());
        // The source sheet is identified from the first range's start position.
        clipItem.setSourceSheetID(doc.getSheetRef(roots[2]).getId());
        clipItem.setSourceApplicationType(context.appType);
        clipItem.setSourceObjectType(5);

        Object[] preference;
        DataBinder dataBinder = clipItem.getDataBinder();
        Workbook wb = dataBinder.getWorkbook();
        if (wb == null) {
            // A clip item without a workbook gets one created by class name and bound to its data
            // binder.
            wb = (Workbook) ClassLoaderUtil.create("emo.ss1.t", dataBinder);
        }
        SheetModel activeSheet = wb.getActiveSheet();
        CellData cellData = activeSheet.getCellData();
        CellData activeCell = cellData.getTree().findNode(doc.getActiveRef().getId());
        cellData.getSequence().setCurrent(activeCell.getId());
        // 拷贝源表的属性 203
        preference = sheet.getCellData().getProperty(203);
        // The property array is cloned, so the clip's cell data holds its own array rather than
        // the source's.
        if (preference != null) {
            cellData.setProperty(203, preference.clone());
        }
        if (CodecUtil.isValid(sheet.getName())) {
            // 链接sheet名
            activeSheet.setNameId(SheetLinker.link(sheet.getLinker(),
                    activeSheet.getMeta().getCount(),
                    268435484,
                    sheet.getName(),
                    0));
        }

        // Bounding box of all visible segments, kept by min and max; it starts inverted so that
        // the first segment sets it.
        int startRow = Integer.MAX_VALUE;
        int startCol = Integer.MAX_VALUE;
        int endRow = 0;
        int endCol = 0;
        ArrayList tempPos = new ArrayList();
        ArrayList mergeList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        // Row of the lowest full single-row segment seen so far, as long as no later segment
        // starts below it; -1 when none applies.
        int anchorLastEmptyRow = -1;
        for (i = 2; i < len + 2; i += 2) {
            // Each root pair is expanded into segments, and the merged areas met on the way are
            // collected into mergeList.
            ArrayList selectionList = FillTask.collectRange(roots[i], roots[i + 1], mergeList, element, doc);
            int listCount = selectionList.size();
            for (j = 0; j < listCount; j++) {
                Segment range = (Segment) selectionList.get(j);
                if (range.isHidden()) {
                    // Hidden segments are dropped from the list, with j and listCount stepped back
                    // to keep the index right. They also turn the last separator already in the
                    // text into a line break.
                    if (sb.length() > 0) {
                        sb.replace(sb.length() - 1, sb.length(), "\n");
                    }
                    selectionList.remove(j);
                    j--;
                    listCount--;
                    continue;
                }
                CellRange cr = range.getRange();
                int sRow = cr.getTopRow();
                int sCol = cr.getLeftCol();
                int eRow = cr.getBottomRow();
                int eCol = cr.getRightCol();
                if (range.isFull()) {// 选区完全包含当前范围
                    if (sRow == eRow) {
                        anchorLastEmptyRow = Math.max(sRow, anchorLastEmptyRow);// 单行范围，记录该行号
                    }
                }
                if (sRow > anchorLastEmptyRow) { // 之后的行出现时重置记录
                    anchorLastEmptyRow = -1;
                }
                startRow = Math.min(sRow, startRow);
                startCol = Math.min(sCol, startCol);
                endCol = Math.max(eCol, endCol);
                endRow = Math.max(eRow, endRow);

                // Full segments contribute their value text, while partial ones add only a space
                // and a tab, so the columns stay aligned.
                if (range.isFull()) {
                    FillTask.appendCellValue(doc, sheet, sRow, sCol, sb);
                } else {
                    sb.append(" ");
                    sb.append("\t");
                }
            }

            tempPos.addAll(selectionList);

            // Each root range ends its own text line; the trailing tab becomes a newline.
            if (sb.length() > 0) {
                sb.replace(sb.length() - 1, sb.length(), "\n");
            }
        }
        // For example, a full segment on row 5 followed only by segments starting on or above row
        // 5, one of them reaching row 8, cuts endRow back from 8 to 5.
        if (anchorLastEmptyRow != -1) {// 以记录的单行范围限制结束行
            endRow = Math.min(anchorLastEmptyRow, endRow);
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length()); // 删除尾部回车
        }
        int offsetRow = startRow;
        int offsetCol = startCol;

        // This is the layout ClipAssistant.getText reads back: index 2 is the clip sheet, 3 and 4
        // the origin (0, 0), and 5 and 6 the last row and column relative to it. For example, rows
        // 4 to 6 and columns 2 to 3 give 2 and 1, and a 3 by 2 dstCell grid.
        int[][][] clipRoots = new int[1][1][7];
        clipRoots[0][0][0] = 0;
        clipRoots[0][0][1] = 2818048;
        clipRoots[0][0][2] = activeSheet.getIndex();
        clipRoots[0][0][3] = 0;
        clipRoots[0][0][4] = 0;// 列从0开始
        clipRoots[0][0][5] = endRow - startRow;
        clipRoots[0][0][6] = endCol - startCol;
        clipItem.setRoots(clipRoots);
        CellNode[][] dstCell = new CellNode[clipRoots[0][0][5] + 1][clipRoots[0][0][6] + 1];// 根据起始和结束行求出实际行数

        int sRow, sCol, eRow, eCol;
        Vector vecRange = new Vector();
        int tpLen = tempPos.size();
        for (i = 0; i < tpLen; i++) {
            Segment seg = (Segment) tempPos.get(i);
            CellRange cr = seg.getRange();
            sRow = cr.getTopRow();
            sCol = cr.getLeftCol();
            eRow = cr.getBottomRow();
            eCol = cr.getRightCol();
            // Segment rows are clipped to endRow, which may have been cut back above.
            eRow = eRow > endRow ? endRow : eRow;
            // 区分合并区域中的锚点单元格和其他虚单元格
            boolean isAnchor = false;
            CellRange mr = null;
            // A start cell with a formula is copied into dstCell as a cell node at its clip
            // position; only these slots of dstCell are filled. A cell without a formula is
            // checked against the merged areas, but only on the clip's first row. There, an
            // overlapping merge makes the segment an anchor that reaches down to the merge's
            // bottom row, capped at endRow.
            if ((FormulaCell) SectionLookup.getFormula(sheet, sRow, sCol) == null) {
                int rlSize = mergeList.size();
                for (j = 0; j < rlSize; j++) {
                    mr = (CellRange) mergeList.get(j);
                    if (sRow == offsetRow && mr.overlaps(cr)) {
                        isAnchor = true;
                        eRow = Math.min(mr.getBottomRow(), endRow);
                        break;
                    }
                }
            } else {
                dstCell[sRow - offsetRow][sCol - offsetCol] = CellHelper.copyCell(doc, seg.getStart(), seg.getEnd() - seg.getStart(), dataBinder);
            }
            // Areas larger than one cell are recorded relative to the clip origin and become the
            // clip sheet's merged ranges; partial segments count only when they are anchors.
            if ((eRow != sRow || eCol != sCol) && (seg.isFull() || isAnchor)) { // 记录多单元格区域
                vecRange.add(new CellRange(sRow - offsetRow, sCol - offsetCol, eRow - offsetRow, eCol - offsetCol));
            }

            for (j = sRow; j <= eRow; j++) {// 计算出可复制单元格对象
                for (k = sCol; k <= eCol; k++) {
                    if (isAnchor && j == sRow && k == sCol) {// 锚点单元格从合并区域首行复制
                        int dstRow = j - offsetRow;
                        int dstCol = k - offsetCol;
                        // The anchor's content comes from the merge's top row, which lies above
                        // the clip when the merge starts before the selection.
                        CodecUtil.copyCell(sheet, mr.getTopRow(), k, activeSheet, dstRow, dstCol, 268435456);
                        // 属性 16270 有效时清零 16268 与 16270
                        if (CodecUtil.isValid(activeSheet.getAttr(dstRow, dstCol, 16270))) {
                            activeSheet.setAttr(dstRow, dstCol, 16268, 0);
                            activeSheet.setAttr(dstRow, dstCol, 16270, 0);
                        }
                        // The anchor cell then gets a lone carriage-return text, and its style is
                        // reset when the area is a single cell.
                        fillCell(wb, activeSheet, sRow, sCol, eRow, eCol, offsetRow, offsetCol);
                    } else {
                        CodecUtil.copyCell(sheet, j, k, activeSheet, j - offsetRow, k - offsetCol, 268435456);
                    }
                }
            }
        }
        // 复制整行、整列的设置
        for (i = startRow; i <= endRow; i++) {
            // Index -1 copies the whole-row settings for each row of the box; the next loop does
            // the same for columns.
            CodecUtil.copyCell(sheet, i, -1, activeSheet, i - startRow, -1, 268435456);
        }
        for (i = startCol; i <= endCol; i++) {
            CodecUtil.copyCell(sheet, -1, i, activeSheet, -1, i - startCol, 268435456);
        }

        // 补齐每行首尾非空单元格之间的空单元格
        int rowCount = clipRoots[0][0][5] - clipRoots[0][0][3];
        for (i = 0; i <= rowCount; i++) {
            int preCol = -1;
            int nextCol = -1;
            for (j = 0; j <= clipRoots[0][0][6]; j++) {
                if (activeSheet.getCell(i, j) != null) {
                    preCol = j;
                    break;
                }
            }
            for (j = clipRoots[0][0][6]; j >= 0; j--) {
                if (activeSheet.getCell(i, j) != null) {
                    nextCol = j;
                    break;
                }
            }
            // Only gaps strictly between the first and last occupied columns of a row are filled,
            // so leading and trailing empty cells stay empty. For example, cells at columns 1 and
            // 4 fill columns 2 and 3.
            if (preCol >= 0 && nextCol >= 0 && nextCol > preCol) {
                for (j = preCol + 1; j < nextCol; j++) {
                    if (activeSheet.getCell(i, j) == null) {
                        CodecUtil.copyCell(sheet, i + startRow, j + startCol, activeSheet, i, j, 268435456);
                        // Offsets are 0 because i and j are already clip positions. eRow is the
                        // last clip row and eCol is j, so fillCell's style reset applies only to
                        // gaps on that last row.
                        fillCell(wb, activeSheet, i, j, clipRoots[0][0][5] - clipRoots[0][0][3], j, 0, 0);
                    }
                }
            }
        }

        clipItem.setData(ClipItem.TEXT_DATAFLAVOR, sb.toString());
        // vecRange replaces the clip sheet's merged ranges.
        activeSheet.setMergedRanges(vecRange);
        int viewRow = -1;
        int viewCol = -1;
        // Without a view, the assistant's row and col stay -1.
        if (view != null) {
            viewRow = SheetUtils.findIndex(view, SheetUtils.getSelection(view), false);
            viewCol = SheetUtils.locate(doc, roots[2], srcEndPos);
        }

        int flag = ((Settings) element.getOwner().getSettings()).getValue();
        SheetLinker clipElementIndex = sheet.getLinker();
        SheetLinker newSheetIndex = activeSheet.getLinker();
        // Links the source and clip linkers under the element's settings value, then builds the
        // assistant's reference format from the linked entry.
        int m = SheetLinker.link(clipElementIndex, newSheetIndex, 268435469, flag, activeSheet.getIndex());
        ReferenceParser ref = new ReferenceParser(newSheetIndex.getValue(268435469, m));

        short[] attrCodec = CodecUtil.buildAttributes(((ClipSource) element).getAttrs(), sheet, activeSheet, 335544320);
        ClipAssistant assistant = new ClipAssistant(dstCell, viewRow, viewCol, ref, attrCodec);
        assistant.setList(tempPos);
        clipItem.setAssistant(assistant);
        SessionManager.end(doc, true);
        return clipItem;
    }

    /**
     * 合并单元格非锚点处理
     *
     * @param wb
     * @param sheet
     * @param sRow
     * @param sCol
     * @param eRow
     * @param eCol
     * @param offsetRow
     */
    private static void fillCell(Workbook wb, SheetModel sheet, int sRow, int sCol, int eRow, int eCol, int offsetRow, int offsetCol) {
        // Writes a single carriage return as the cell's text at the offset position. Only for a
        // one-cell area is the cell's style marked not applied and registered again as its style
        // index; getText reads that mark before any merged-range handling.
        String s = Character.toString('\r');
        SectionLookup.setText(sheet, sRow - offsetRow, sCol - offsetCol, FillTask.createText(sheet.getCellData(), 0L, s));
        if (eRow == sRow && eCol == sCol) {
            CellStyle style = wb.getStyleTable().getStyle(sheet.getCellStyleId(sRow - offsetRow, sCol - offsetCol));
            if (style != null) {
                style.setApplied(false);
                sheet.setStyleIndex(sRow - offsetRow, sCol - offsetCol, wb.getStyleTable().register(style), 1);
            }
        }
    }

    /**
     * 根据剪贴辅助对象的模式处理当前选区
     *
     * @param view    视图
     * @param doc     文档
     * @param clipboard 剪贴板数据
     */
    public static void paste(DocumentView view, DocumentModel doc, ClipItem clipboard) {
        // Works on a copy, so the view's selection array is not changed; selection[0] is the range
        // count, and 0 means nothing is selected.
        long[] selection = (long[]) view.getSelection().clone();
        if (0 == selection[0]) {
            return;
        }

        // When the document is protected and the position is not allowed, the history index for
        // the last range's end is kept, so the cursor can be restored from it at the end.
        boolean cannot = doc.isProtected() && !PrintSettings.isAllowed(doc, selection[2]);
        int index = 0;
        if (cannot) {
            index = ((ExtDocumentModel) doc).getHistory().indexOf(selection[((int) selection[0]) * 2 + 1], true);
        }
        ClipAssistant assistant = (ClipAssistant) clipboard.getAssistant();
        // The assistant's row value chooses the action. 2 clears, 3 moves, and 4 removes the
        // element outside the active print mode; any other value releases the selected segments.
        int row = assistant.getRow();
        SheetElement elem = SectionLookup.findElement(selection[2], doc);
        if (row == 2) { // 清除选区
            if (!checkAllowed(view, doc, selection, elem)) {
                return;
            }
            // Ranges are cleared only when the selection model's check returns 0. The height is
            // reapplied either way, taken from the enclosing container or from the element
            // default.
            long[] ranges = SheetUtils.getRanges(view);
            if (view.getSelectionModel().checkRange(1, ranges) == 0) {
                ClipSession.clearRange(doc, ranges);
            }

            float height;
            ContainerElement cont = RangeUtils.findContainer(elem, view);
            if (cont != null) {
                height = cont.getHeight();
            } else {
                height = elem.getDefaultHeight();
            }
            SectionLookup.applyHeight(elem, height);
        } else if (row == 3) { // 移动选区
            if (!checkAllowed(view, doc, selection, elem)) {
                return;
            }
            // In the active print mode with view mode 4, the move becomes a release of the
            // selected segments.
            if (PrintSettings.isActive(doc.getViewMode())
                    && (SheetUtils.getMode(view, (byte) 1) == 4)) {
                clearRanges(view, doc, selection);
            } else {
                int len = ((int) selection[0]) * 2;
                // The range pairs start at index 2; for example, a count of 2 copies the four
                // values at indexes 2 to 5.
                long[] ranges = new long[len];
                System.arraycopy(selection, 2, ranges, 0, len);

                float height;
                ContainerElement cont = RangeUtils.findContainer(elem, view);
                if (cont != null) {
                    height = cont.getHeight();
                } else {
                    height = elem.getDefaultHeight();
                }
                // The element is extracted before the move and receives the height measured
                // beforehand.
                SheetElement elem1 = SectionLookup.extractElement(doc, ranges);
                ClipSession.moveRange(doc, ranges, true);
                SectionLookup.applyHeight(elem1, height);
            }
        } else if (!PrintSettings.isActive(doc.getViewMode()) && row == 4) { // 移除元素
            if (elem.getContext().isReadOnly()) {
                MessageBox.show("w11070");
                return;
            }
            // The element is looked up just before the first range's end.
            ClipSession.removeElement(SectionLookup.findElement(selection[3] - 1, doc));
        } else {
            clearRanges(view, doc, selection);
        }

        if (cannot) {
            CursorManager.instance.setPosition(((ExtDocumentModel) doc).getHistory().valueAt(index));
        } else if (PrintSettings.isActive(doc.getViewMode())) {
            long pos = selection[2];
            if (pos >= elem.getLength()) { // 超出元素长度时取最后一段的起点
                pos = elem.getSegment(elem.getCount() - 1).getStart();
            }
            CursorManager.instance.setPosition(pos);
        } else {
            CursorManager.instance.setPosition(selection[2]);
        }
    }

    /**
     * Read-only elements are refused with a message. A protected, disallowed position asks the
     * user and goes on unless the answer is 2.
     */
    private static boolean checkAllowed(DocumentView view, DocumentModel doc, long[] selection, SheetElement element) {
        if (element.getContext().isReadOnly()) {
            MessageBox.show("w11070");
            return false;
        } else if (doc.isProtected() && !PrintSettings.isAllowed(doc, selection[2])) {
            return MessageBox.show("q21048") != 2;
        }
        return true;
    }

    // 删除范围
    private static void clearRanges(DocumentView view, DocumentModel doc, long[] selection) {
        int i;
        // len is (count + 1) * 2, so selection[len - 1] is the last range's end. For example, two
        // ranges give len 6 and selection[5], and the loop visits the pairs at 4-5 and then 2-3.
        int len = ((int) (selection[0] + 1)) * 2;
        SheetElement srcElem = SectionLookup.findElement((selection[len - 1]) - 1, doc);
        if (srcElem == null) {
            return;
        }
        for (i = len - 2; i > 0; i -= 2) {
            long sPos = selection[i];
            long ePos = selection[i + 1];
            // Ranges covering one position or less are skipped.
            if (ePos - sPos > 1) {
                releaseRange(sPos, ePos, srcElem, doc);
            }
        }
    }

    private static void releaseRange(long sPos, long ePos, SheetElement element, DocumentModel doc) {
        // Walks backwards; after releasing a segment, j jumps to its start, so the next step
        // continues just before it and each segment is released once.
        for (long j = ePos - 1; j >= sPos; j--) {
            Segment seg = element.getSegmentAt(j, doc);
            if (seg != null) {
                seg.release();
                j = seg.getStart();
            }
        }
    }

    /**
     * 获得剪贴板转换对象
     *
     * @param clipItem 剪贴板数据
     * @return
     */
    public static ClipHandler createHandler(ClipItem clipItem) {
        ClipHandler clipHandler;
        // Type 0 gets a PlainClipHandler and type 5, which buildClipItem sets, a FillEditor; other
        // types give null. The handler is bound to the item before it is returned.
        if (clipItem.getSourceObjectType() == 0) {
            clipHandler = new PlainClipHandler();
        } else if (clipItem.getSourceObjectType() == 5) {
            clipHandler = new FillEditor();
        } else {
            return null;
        }
        clipHandler.bind(clipItem);
        return clipHandler;
    }

    /**
     * 剪贴板执行粘贴入口
     *
     * @param isPlain
     * @param selection
     * @param doc
     * @param view
     * @param clipItem
     */
    public static void execute(boolean isPlain, long[] selection, DocumentModel doc, DocumentView view, ClipItem clipItem) {
        if (view == null) {
            return;
        }
        // Sheet clips (type 5) are pasted inside an editing session that the finally block ends.
        // Type 5 always yields a handler, so the early return below never skips that end.
        if (clipItem.getSourceObjectType() == 5) {
            SessionManager.begin(doc);
        }
        ClipHandler handler = createHandler(clipItem);
        if (handler == null) {
            return;
        }
        long[] dstSelection = selection == null ? SheetUtils.getSelection(view) : selection;
        // A collapsed two-value selection is replaced by the item id at that position, used as
        // both ends.
        if (dstSelection.length == 2 && dstSelection[0] == dstSelection[1]) {
            long itemNo = ItemUtil.getItemId(view, dstSelection[0]);
            dstSelection = new long[]{itemNo, itemNo};
        }
        try {
            handler.pasteSelection(isPlain, dstSelection, doc, view, clipItem);
        } catch (ClipAbortException e) {
            FillTask.handleAbort(doc);
        } finally {
            if (clipItem.getSourceObjectType() == 5) {
                SessionManager.end(doc, false);
            }
        }
    }

    /**
     * 设置复制类型
     *
     * @param mode
     */
    public static void setMode(int mode) {
        // The field is static, so the mode applies to every ClipHandler until it is set again.
        ClipHandler.mode = mode;
    }

    // 收集形状
    public static NodeRef[] getShapes(ClipSource element, DocumentModel model) {
        ArrayList refList = new ArrayList();
        FillTask.collectShapes(element, model, refList);
        // Returns an empty array when no shapes are found, whereas getShapesOrNull returns null in
        // that case.
        return (NodeRef[]) refList.toArray(new NodeRef[refList.size()]);
    }

    public static NodeRef[] getShapesOrNull(ClipSource element, DocumentModel model) {
        ArrayList refList = new ArrayList();
        FillTask.collectShapesOrNull(element, model, refList);
        int size = refList.size();
        return size > 0 ? (NodeRef[]) refList.toArray(new NodeRef[size]) : null;
    }
}
