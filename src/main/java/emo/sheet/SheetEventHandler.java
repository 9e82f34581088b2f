package emo.sheet;

import emo.doors.undo.ChangeList;

/**
 * A workbook plugin that follows edits of the workbook.
 */
public interface SheetEventHandler {

    /** Handles an edit of the workbook, adding its own changes to the change list. */
    void handle(SheetEvent event, ChangeList changes);
}
