/*
 * Snapshots a target sheet's settings before a whole-sheet copy so that undo can put them back,
 * while redo repeats the copy through SheetCopyOps.copyContents. The constructor reads the
 * target's current state, so it must run before the copy changes the target. Undo and redo both
 * return false without acting when either sheet has no book.
 */
package app.clip.paste;

import app.sheet.recalc.RangeTracker;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;

import emo.doors.CellRange;
import emo.doors.undo.Command;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

/**
 * A Command that snapshots the settings of the target sheet of a whole-sheet
 * copy so that they can be restored on undo; redo repeats the copy.
 */
class RangeSnapshotCommand extends Command {

    /**
     * Target's default style key at snapshot time.
     */
    int savedIndex;
    private Vector savedObjects;// 保存CellRange对象
    private File savedFile;
    private SheetModel source;
    private SheetModel target;
    private boolean savedLocked;
    private Color savedColor;
    /**
     * Default row height. savedCol below is the default column width, and savedHidden and
     * savedFlag are the gridline and header hidden flags.
     */
    private int savedRow;
    private int savedCol;
    private boolean savedHidden;
    private boolean savedFlag;
    private RangeDirtyRegion[] savedStyles;

    RangeSnapshotCommand(SheetModel source, SheetModel target) {
        // 保存需要在SheetModel中保持的东西
        Vector rangesVec = target.getCellRanges();
        savedObjects = new Vector();
        if (rangesVec != null) {
            int size = rangesVec.size();
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange) ((CellRange) rangesVec.get(i))
                        .clone();
                savedObjects.add(range);
            }
        }
        String file = target.getLinkedFilePath();
        if (file != null) {
            savedFile = new File(file);
        }
        savedIndex = target.getDefaultStyleKey();
        this.source = source;
        this.target = target;
        savedLocked = target.isLocked();
        savedColor = target.getTabColor();
        savedStyles = target.getDirtyRegions();
        savedCol = target.getDefaultColumnWidth();
        savedRow = target.getDefaultRowHeight();
        savedHidden = target.isGridlinesHidden();
        savedFlag = target.isHeadersHidden();
    }

    @Override
    public boolean undo() {
        if (!super.undo() || target.getBook() == null || source.getBook() == null) {
            return false;
        }
        target.setCellRanges(savedObjects);
        if (savedFile != null) {
            target.setLinkedFile(savedFile);
        } else {
            target.setLinkedFilePath(null);
            target.setLinkedFileName(null);
        }
        target.setLocked(savedLocked);
        target.setTabColor(savedColor);
        target.setDefaultStyleKey(savedIndex);
        // When the width already matches, the setter is skipped and the change is only marked. The
        // row height below follows the same pattern.
        if (savedCol != target.getDefaultColumnWidth()) {
            target.setDefaultColumnWidth(savedCol);
        } else {
            target.markChanged(8L);
        }
        if (savedRow != target.getDefaultRowHeight()) {
            target.setDefaultRowHeight(savedRow);
        } else {
            target.markChanged(4L);
        }
        target.setGridlinesHidden(savedHidden);
        target.setHeadersHidden(savedFlag);
        // 恢复保存的区域
        SheetCopyOps.storeStyles(target, savedStyles);
        // Filter state is switched back on here, since copyContents switches it off when it
        // starts.
        RangeTracker.setFilterState(target, true);
        target.markChanged(16777216L);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || target.getBook() == null || source.getBook() == null) {
            return false;
        }
        // A null ChangeList makes copyContents skip cell contents, row and column properties and
        // objects. Redo therefore reapplies sheet settings, ranges, linked file, defaults and
        // names, but not cells.
        SheetCopyOps.copyContents(source, target, null);
        target.markChanged(262144L);
        target.markChanged(16777216L);
        return true;
    }

    @Override
    public void dispose() {
        // Drops the sheet and range references; the other saved fields are kept.
        super.dispose();
        savedObjects = null;
        source = null;
        target = null;
    }

}
