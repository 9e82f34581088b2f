/*
 * Undoable step that, when constructed, rewrites the sheet's cell map entries after a block of
 * srcRows by srcCols cells moves from (rows, cols) to (dstRows, dstCols). Entries pointing into
 * the source block shift by the move offset. Entries into the destination block that did not move
 * become -1, and kind 2 entries treat their end corner the same way. Snapshots taken before and
 * after let undo and redo re-apply either map.
 */
package app.sheet.edit;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.formula.parse.CellRefEntry;
import emo.doors.al.UndoableAction;
import emo.system.AppContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

class ShiftRefsAction extends UndoableAction {

    private static final long serialVersionUID = 1L;
    private AppContext book;
    private String sheetName;
    private int sheetIndex;
    private HashMap originalRefs;
    private HashMap changedRefs;
    private boolean dirty;

    ShiftRefsAction(AppContext book, String sheetName, int sheetIndex,
            int rows, int cols, int dstRows, int dstCols, int srcRows, int srcCols) {
        this.book = book;
        this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
        shiftRefs(rows, cols, dstRows, dstCols, srcRows, srcCols);
    }

    @Override
    public boolean undo() {
        // Returns the superclass result rather than always true.
        boolean state = super.undo();
        applyRefs(true);
        return state;
    }

    @Override
    public boolean redo() {
        boolean state = super.redo();
        applyRefs(false);
        return state;
    }

    /**
     * Does nothing unless construction changed an entry. Because of this, originalRefs, which is
     * null when the map was empty, and changedRefs, which is null when nothing changed, are never
     * read while null. With calcEnabled set, the owner formula of every entry in the chosen map is
     * flagged, not only the entries that changed.
     */
    private void applyRefs(boolean useOriginal) {
        HashMap refs = useOriginal ? originalRefs : changedRefs;

        if (dirty) {
            if (SheetRanges.calcEnabled) {
                Set entries = refs.entrySet();

                Object key;
                // The update clause flags the entry for the key read in the body, once per entry.
                for (Iterator it = entries.iterator(); it.hasNext(); applyRef((CellRefEntry) refs.get(key))) {
                    key = ((Entry) it.next()).getKey();
                }
            }

            SheetRanges.applyCellsWithFlags(book, sheetName, sheetIndex, refs, 0);
            SheetRanges.applyCellMapToSheet(book, refs);
        }
    }

    /**
     * Requires the owner cell to hold a Formula; the value 8192 is passed unchanged to setFlag.
     */
    private void applyRef(CellRefEntry ref) {
        Workbook workbook = SheetRanges.getModel(book, sheetName);
        SheetModel sheet = workbook.getSheet(sheetIndex);
        Formula formula = (Formula) sheet.getCellValue(ref.getOwnerRow(), ref.getOwnerCol());
        formula.setFlag(true, 8192);
    }

    /**
     * For example, moving a 2x3 block from (4, 1) to (10, 5) gives offsets +6 and +4. An entry at
     * (5, 2) lies in the source rows 4..5 and columns 1..3, so it becomes (11, 6). An entry at
     * (10, 6) lies in the destination and becomes (-1, -1).
     */
    private void shiftRefs(int rows, int cols, int dstRows, int dstCols,
            int srcRows, int srcCols) {
        HashMap refs = SheetRanges.getCellMap(book, sheetName, sheetIndex);

        if (!refs.isEmpty()) {
            int rowOffset = dstRows - rows;
            int colOffset = dstCols - cols;
            // The snapshot is taken before the loop edits entries of the live map.
            originalRefs = SheetRanges.cloneCellMap(refs);
            Set entries = refs.entrySet();
            Iterator it = entries.iterator();

            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                CellRefEntry ref = (CellRefEntry) entry.getValue();
                int type = ref.getKind();
                int refRow = ref.getRow();
                int refCol = ref.getCol();
                int endRow = ref.getEndRow();
                int endCol = ref.getEndCol();
                boolean needsUpdate = false;
                boolean startMoved = false;
                boolean endMoved = false;

                // References into the moved block follow it
                if (refRow >= rows && refRow < rows + srcRows && refCol >= cols && refCol < cols + srcCols) {
                    ref.setRow(refRow + rowOffset);
                    ref.setCol(refCol + colOffset);
                    startMoved = true;
                    needsUpdate = true;
                }

                if (type == 2 && endRow >= rows && endRow < rows + srcRows && endCol >= cols && endCol < cols + srcCols) {
                    ref.setEndRow(endRow + rowOffset);
                    ref.setEndCol(endCol + colOffset);
                    endMoved = true;
                    needsUpdate = true;
                }

                // References into the overwritten block become invalid
                if (!startMoved && refRow >= dstRows && refRow < dstRows + srcRows && refCol >= dstCols && refCol < dstCols + srcCols) {
                    ref.setRow(-1);
                    ref.setCol(-1);
                    needsUpdate = true;
                }

                if (type == 2 && !endMoved && endRow >= dstRows && endRow < dstRows + srcRows && endCol >= dstCols && endCol < dstCols + srcCols) {
                    ref.setEndRow(-1);
                    ref.setEndCol(-1);
                    needsUpdate = true;
                }

                if (needsUpdate) {
                    dirty = true;
                    if (SheetRanges.calcEnabled) {
                        applyRef(ref);
                    }
                }
            }

            // The edited map is snapshotted and applied right away, so construction itself
            // performs the first do.
            if (dirty) {
                changedRefs = SheetRanges.cloneCellMap(refs);
                SheetRanges.applyCellsWithFlags(book, sheetName, sheetIndex, changedRefs, 0);
                SheetRanges.applyCellMapToSheet(book, changedRefs);
            }
        }
    }

    @Override
    public void release() {
        book = null;
    }
}
