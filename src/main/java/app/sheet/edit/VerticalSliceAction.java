package app.sheet.edit;

import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;
import emo.doors.al.UndoableAction;

/**
 * Works like HorizontalSliceAction: undo takes the last count entries of kind 20 in part 0 out
 * of the change log, and redo restores them with their revision borders.
 */
public class VerticalSliceAction extends UndoableAction {
    CellAttributes[] items;
    int count;
    Workbook sheet;

    public VerticalSliceAction(Workbook sheet, int Applycount) {
        this.sheet = sheet;
        count = Applycount;
        items = new CellAttributes[count];
        loadDescriptors();
    }

    // keeps the last entries of kind 20
    private void loadDescriptors() {
        // Entries are saved in index order when the action is created. With fewer than count
        // entries, none are saved.
        int rowCount = sheet.getPart(0).getCount(20);
        int itemCount = items.length;
        if (rowCount <= 0 || rowCount < itemCount)
            return; // nothing to save

        for (int i = 0; i < itemCount; i++)
            items[i] = (CellAttributes) sheet.getEntry(0, 20,
                    rowCount - itemCount + i);
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;

        for (int i = 0; i < count; i++) {
            if (items[i] == null)
                continue;
            sheet.setEntry(0, 20, items[i].getKey(), null);
            RevisionTracker.clearRevisionColors(sheet, items[i]);
        }
        // refresh the revision colors
        RevisionTracker.refreshRevisionColors(sheet);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo())
            return false;

        for (int i = 0; i < count; i++) {
            if (items[i] == null)
                continue;
            takeFreeSlot(sheet, items[i]);
            sheet.setEntry(0, 20, items[i].getKey(), items[i]);
            // the change is made again: not yet accepted or rejected
            items[i].setHandled(false);
            items[i].setAccepted(false);
            items[i].setRejected(false);
            // add the colors for the revisions (if any)
            if (RevisionTracker.isActiveRevision(items[i], sheet))
                RevisionTracker.paintRevisionBorders(sheet, items[i]);
        }        
        return true;
    }

    // a change made after a decision emptied the log may hold the slot: the log's end then
    static void takeFreeSlot(Workbook sheet, CellAttributes item) {
        if (sheet.getEntry(0, 20, item.getKey()) != null) {
            item.setIndex(sheet.getPart(0).getCount(20));
            // and its cell names that slot (attribute 16249)
            if (item.getRange() != null && item.getRange().getStartRow() >= 0)
                sheet.getSheet(item.getSheetIndex()).setCellAttribute(item.getRange().getStartRow(),
                        item.getRange().getStartColumn(), 16249, item.getKey());
        }
    }

    @Override
    public void release() {
        // Only the saved entries are dropped; the sheet reference is kept.
        items = null;
    }
}
