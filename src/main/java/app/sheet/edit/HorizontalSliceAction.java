package app.sheet.edit;

import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;
import emo.doors.al.UndoableAction;

/**
 * The last count entries of kind 20 in part 0, which an edit just recorded: undo takes them out of
 * the change log, and redo puts them back with their revision borders. They are saved when the
 * action is created.
 */
public class HorizontalSliceAction extends UndoableAction {
    int count;
    CellAttributes[] items;
    Workbook sheet;

    public HorizontalSliceAction(Workbook sheet, int Applycount) {
        count = Applycount;
        this.sheet = sheet;
        items = new CellAttributes[count];
        loadDescriptors();
    }

    // keeps the last entries of kind 20
    private void loadDescriptors() {
        // Entries are saved in index order. With fewer than count entries, none are saved.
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
        if (! super.undo())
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
        if (! super.redo())
            return false;

        for (int i = 0; i < count; i++) {
            if (items[i] == null)
                continue;
            VerticalSliceAction.takeFreeSlot(sheet, items[i]);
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

    @Override
    public void release() {
        // Drops both the sheet and the saved entries.
        sheet = null;
        items = null;
    }
}
