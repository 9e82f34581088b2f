/*
 * Keeps records tied to sheet cells in step with cell moves, as undoable changes. Each record is
 * an Object array whose first element is an int array: entries 3, 4 and 5 hold its sheet index,
 * row and column, and entries 1 and 2 key it and build the IndexedRange written into a cell.
 * beginMove shifts every record inside a moved block and returns a change only if one moved.
 * restoreMove puts a single record into a cell, or takes it out and restores the cell, through
 * relocate. undo and redo replay the matching step for whichever mode the command was built in.
 */
package app.input;

import app.cell.IndexedRange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RecalcEngine;
import app.autofill.AbstractFill;
import app.formula2.ReferenceInput;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.AbstractChange;
import emo.doors.undo.Change;
import emo.sheet.RangeOps;
import emo.system.AppContext;
import emo.system.RefreshInfo;

public class MoveCellsCommand extends AbstractChange {

    /**
     * Owning document; null after dispose, which makes relocate return at once.
     */
    private DocumentModel w;

    private int k1s;//源sheet索引
    private int k2s;//起始列
    private int k3s;//起始行
    private int k4s;//结束列
    private int k5s;//结束行

    private int m1s;//目标sheet索引
    private int m2s;//目标起始列
    private int m3s;//目标起始行

    /**
     * The single record handled in restoreMove mode. When it is null the command is a block shift
     * from beginMove, and undo and redo branch on this.
     */
    private Object[] m;
    /**
     * Swap slot: relocate stores the cell value it replaces here and writes the previously held
     * value back, so alternating undo and redo exchange the two values.
     */
    private Object content;

    private MoveCellsCommand(DocumentModel w){
        this.w = w;
    }

    /**
     * Returns null when no record lay in the source block, so callers get an undo entry only for a
     * real shift. The refresh below runs either way. Nothing moves unless both sheet indexes are
     * positive.
     */
    public static Change beginMove(Workbook workbook, int fromSheet, int startColumn, int startRow, int endColumn, int endRow, int toSheet, int toColumn, int toRow){
        DocumentModel w = workbook.getDocument();
        MoveCellsCommand command = null;
        if(shiftRecords(w, fromSheet, startColumn, startRow, endColumn, endRow, toSheet, toColumn, toRow)){
            command = new MoveCellsCommand(w);
            command.w = w;
            command.k1s = fromSheet;
            command.k2s = startColumn;
            command.k3s = startRow;
            command.k4s = endColumn;
            command.k5s = endRow;
            command.m1s = toSheet;
            command.m2s = toColumn;
            command.m3s = toRow;
        }
        // 更新刷新标志
        AppContext appContext = w.getAppContext();
        // Refresh info from the source sheet is applied and the target sheet is refreshed, so
        // records that changed sheet show on both.
        RefreshInfo refreshInfo = appContext.getRecordManager().getRefreshInfo(w, workbook.getSheet(fromSheet));
        if (refreshInfo != null) {
            appContext.getRecordManager().applyRefresh(w, refreshInfo, true);
            appContext.getRecordManager().refresh(w, workbook.getSheet(toSheet), true);
        }
        return command;
    }

    /**
     * With a non-negative row and column, the target is the active-sheet cell chosen by
     * findFillTarget, and the call stops if there is none. Negative coordinates leave the target
     * sheet index at -1. A record already on a positive sheet index is taken out of its cell;
     * otherwise it is put into the target.
     */
    public static void restoreMove(DocumentModel document, Object[] record, int row, int column) {
        MoveCellsCommand command = new MoveCellsCommand(document);
        SheetModel sheet = null;
        int sheetIndex = -1;
        if (row >= 0 && column >= 0) {
            sheet = document.getWorkbook().getActiveSheet();
            sheetIndex = sheet.getIndex();
            int[] position = AbstractFill.findFillTarget(sheet, row, column, 0);
            if (null != position) {
                row = position[0];
                column = position[1];
            } else {
                return;
            }
        }

        command.m1s = sheetIndex;
        command.m2s = column;
        command.m3s = row;
        command.m = record;

        int[] info = (int[])record[0];
        command.k1s = info[3];
        command.k3s = info[4];
        command.k2s = info[5];
        // Seeds the swap slot that relocate exchanges with the cell it writes.
        if(sheetIndex > 0){
            command.content = sheet.getCellValue(row, column);
        }
        command.applyMove();
        // relocate leaves entries 3 to 5 unchanged when the sheet is read-only or the workbook
        // check refuses. In that case no undo entry is posted.
        if (info[3] == command.k1s && info[4] == command.k3s && info[5] == command.k2s) {
            return;
        }
        EmbedSSUtil.postWorkbookEdit(command, document.getWorkbook(), "移动应用");
    }

    @Override
    public boolean undo() {
        if(!super.undo()) return false;
        if(m != null){
            if(k1s > 0) {
                //把记录放回k1s所在的单元格
                relocate(k1s, k3s, k2s, false);
            } else {
                //恢复m1s单元格的原内容
                relocate(m1s, m3s, m2s, true);
            }
        }else{
            // The target block has the source's size, so its far corner is the target origin plus
            // the source extent. Example: source columns 2-4, rows 10-11 moved to column 7, row 20
            // is shifted back from columns 7-9, rows 20-21.
            shiftRecords(w, m1s, m2s, m3s, m2s+k4s-k2s, m3s+k5s-k3s, k1s, k2s, k3s);
            // Both sheet m1s and sheet k1s are refreshed here, as in beginMove.
            SheetModel sheet = w.getWorkbook().getSheet(m1s);
            // 更新刷新标志
            AppContext appContext = w.getAppContext();
            RefreshInfo refreshInfo = appContext.getRecordManager().getRefreshInfo(w, sheet);
            if (refreshInfo != null) {
                appContext.getRecordManager().applyRefresh(w, refreshInfo, true);
                appContext.getRecordManager().refresh(w, sheet, true);
                appContext.getRecordManager().refresh(w, w.getWorkbook().getSheet(k1s), true);
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        if(!super.redo()) return false;
        if(m != null){
            applyMove();
        }else{
            // Repeats the original shift with the stored coordinates; only the target sheet is
            // refreshed here.
            shiftRecords(w, k1s, k2s, k3s, k4s, k5s, m1s, m2s, m3s);
            SheetModel sheet = w.getWorkbook().getSheet(m1s);
            // 更新刷新标志
            AppContext appContext = w.getAppContext();
            RefreshInfo refreshInfo = appContext.getRecordManager().getRefreshInfo(w, sheet);
            if (refreshInfo != null) {
                appContext.getRecordManager().applyRefresh(w, refreshInfo, true);
                appContext.getRecordManager().refresh(w, sheet, true);
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        // After this, relocate sees a null document and does nothing.
        this.w = null;
        this.m = null;
        this.content = null;
    }

    /**
     * Chooses the opposite branch from undo for the same k1s test, so redo and undo mirror each
     * other.
     */
    private void applyMove(){
        if(k1s > 0){
            //恢复k1s单元格的原内容，并移除记录
            relocate(k1s, k3s, k2s, true);
        }else{
            //把记录放到m1s所在的单元格
            relocate(m1s, m3s, m2s, false);
        }
    }

    /**
     * Detaches the record before touching the cell and reattaches it on every path past the
     * read-only test. When the workbook's replace or modify check refuses, the swap slot is
     * restored. On success it writes either the saved value or an IndexedRange built from entries
     * 1 and 2. It then notifies listeners, refreshes the record and recalculates the cell from its
     * old value to its new one.
     */
    private void relocate(int sheetIndex, int row, int column, boolean clearSource){
        if(w == null) return;
        AppContext appContext = w.getAppContext();
        Workbook workbook = w.getWorkbook();
        SheetModel sheet = workbook.getSheet(sheetIndex);
        if(!sheet.isReadOnly()) {
            appContext.getRecordManager().detachRecord(w, m);
            int[] info = (int[]) m[0];
            Object tmp = content;
            content = sheet.getCellValue(row, column);
            // The document's entry for the record, keyed by m[2] and entry 1, is updated before
            // the cell changes.
            w.updateRecord((String) m[2], info[1], m);
            if(clearSource){
                //写回单元格原内容，并清除记录的位置
                if (!workbook.checkReplace(new SheetModel[]{sheet}, new CellRange[]{new CellRange(row, column, row, column)}, tmp, 15, 0)) {
                    content = tmp;
                    appContext.getRecordManager().attachRecord(w, m, false);
                    return;
                }
                sheet.setCellValue(row, column, tmp);
                // -1 in all three entries leaves the record with no cell, so later positive-sheet
                // tests treat it as not placed.
                info[3] = -1;
                info[5] = -1;
                info[4] = -1;
                appContext.getRecordManager().setActiveRecord(w, 0, m);
            }else{
                //把记录放到该单元格
                if (!workbook.checkModify(new SheetModel[]{sheet}, new CellRange[]{new CellRange(row, column, row, column)}, 22, 0)) {
                    content = tmp;
                    appContext.getRecordManager().attachRecord(w, m, false);
                    return;
                }
                info[3] = sheetIndex;
                info[4] = row;
                info[5] = column;
                IndexedRange range = new IndexedRange(info[1], info[2]);
                tmp = range;
                sheet.putCellValue(row, column, range, 1);
                appContext.getRecordManager().setActiveRecord(w, 0, null);
                ReferenceInput.selectTarget(appContext, w.getDocumentView(), sheetIndex, row, column, 1, 1);
            }
            appContext.getRecordManager().attachRecord(w, m, false);
            notifyChanged(w, m, -1);
            appContext.getRecordManager().refresh(w, m, true);
            RecalcEngine.setCell(appContext, content, w.getDocumentView(), sheetIndex, row, column, tmp);
            sheet.addChangeFlags(16777216L);
            RangeOps.markDirty();
        }
    }

    /**
     * A negative index means the caller does not know the record's position. It is then found by
     * identity, scanning from the end of the document's record list, and falls back to 0 when the
     * record is absent.
     */
    private static void notifyChanged(DocumentModel w, Object[] m, int index) {
        if(index < 0){
            Object[][] records = w.getRecords();
            if(records != null){
                int i = records.length;
                while(i-- > 0){
                    if(m == records[i]){
                        index = i;
                        break;
                    }
                }
            }
            if(index < 0) index = 0;
        }
        w.getAppContext().getRecordManager().fireRecordChanged(w, null, index, m);
    }

    /**
     * Moves every record on fromSheet whose cell lies in the inclusive rectangle by the offset
     * between the two origins. Example: a block of rows 2-4, columns 1-3 moved to row 10, column 5
     * sends a record at row 3, column 2 to row 11, column 6. Records that change sheet are also
     * updated in the document and reattached. Returns whether any record moved.
     */
    private static boolean shiftRecords(DocumentModel w, int fromSheet, int startColumn, int startRow, int endColumn, int endRow, int toSheet, int toColumn, int toRow) {
        Object[][] records = w.getRecords();
        boolean moved = false;
        if(records != null && fromSheet > 0 && toSheet > 0){
            int index = records.length;
            while(index-- > 0) {
                Object[] m = records[index];
                int[] info = (int[])m[0];
                if(info[3] == fromSheet) {
                    int row = info[4];
                    int column = info[5];
                    if(row >= startRow && row <= endRow && column >= startColumn && column <= endColumn) {
                        info[3] = toSheet;
                        info[4] = row + toRow - startRow;
                        info[5] = column + toColumn - startColumn;
                        if(fromSheet != toSheet){
                            w.updateRecord((String)m[2], info[1], m);
                            w.getAppContext().getRecordManager().attachRecord(w, m, false);
                        }
                        notifyChanged(w, m, index);
                        moved = true;
                    }
                }
            }
        }
        return moved;
    }
}
