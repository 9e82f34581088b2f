package emo.sheet;

import app.persist.ShareMessages;
import app.ss.util.EmbedSSUtil;
import app.style.CellStyle;
import app.layout.Host;
import app.book.ClipState;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorManager;
import app.sheet.edit.FillPlanner;
import app.sheet.edit.RefShifter;
import app.print.action.BorderRangeAction;
import app.clip.paste.PasteHandler;
import app.sheet.pivot.layout.SheetHitUtil;
import app.command.BorderCommand;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.NumberCodec;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.util.RangeOps;
import emo.system.AppContext;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook {
    public int activeIndex = -1;
    private DocumentModel document;
    public StyleTable calcEngine;
    private ClipState cellEditor;

    public void insertColumn(boolean shiftDown, boolean shiftRight) {
        insertCells(getCurrentList(), shiftDown, shiftRight, "插入列", false);
    }

    public void insertCell(boolean shiftDown, boolean shiftRight) {
        insertCells(getCurrentList(), shiftDown, shiftRight, "插入单元格", false);
    }

    private Change insertCells(Vector ranges, boolean shiftDown, boolean shiftRight, String title, boolean option) {
        if (ranges == null) {
            return null;
        } else {
            CellRange[] rangeArray = new CellRange[ranges.size()];
            ranges.toArray(rangeArray);
            int mode = (shiftDown ? 1 : 0) << 1 | (shiftRight ? 1 : 0);
            if (mode == 0) {
                mode = 4;
            } else if (mode == 1) {
                mode = 2;
            } else if (mode == 2) {
                mode = 8;
            } else if (mode == 3) {
                mode = 6;
            }

            if (!this.canProcess(this.getSelectedCells(), rangeArray, mode, 0)) {
                return null;
            } else {
                String args = new StringBuilder(String.valueOf(String.valueOf(shiftDown ? '1' : '0'))).append(shiftRight ? '1' : '0').append(option ? '1' : '0').toString();
                Change change = this.applyToCellsWithHistory(this.getSelectedCells(), ranges, shiftDown, shiftRight, option, 4);
                if (title != null) {
                    EmbedSSUtil.embedCellWith(this.document.getHandle(), change, title, this.getSheetName(), this.getCellIndexArray(), true, false);
                    PasteHandler.reset(this.document.getHandle());
                }

                ShareMessages.notifyChange(this, String.valueOf('\u001e'), this.getCellIndexArray(), ranges, args);
                return change;
            }
        }
    }

    public Change applyToSelection(boolean shiftDown, boolean shiftRight, Vector ranges) {
        return this.applyToCells(this.getSelectedCells(), ranges, shiftDown, shiftRight, false);
    }

    public Change applyToSelectionFlagged(boolean shiftDown, boolean shiftRight, Vector ranges, boolean option) {
        return this.applyToCells(this.getSelectedCells(), ranges, shiftDown, shiftRight, option);
    }

    public Change applyToCells(SheetModel[] models, Vector ranges, boolean shiftDown, boolean shiftRight, boolean option) {
        return this.applyToCellsWithHistory(models, ranges, shiftDown, shiftRight, option, 4);
    }

    public Change applyToCellsWithHistory(SheetModel[] models, Vector ranges, boolean shiftDown, boolean shiftRight, boolean option, int flags) {
        // shiftDown goes into bit 1, shiftRight into bit 0
        int mode = (shiftDown ? 1 : 0) << 1 | (shiftRight ? 1 : 0);
        if (models != null && ranges != null) {
            boolean suspended = this.isSuspended();
            this.setSuspended(false);
            try {
                Vector sorted = CellArrayUtil.sortDoors(ranges, shiftDown, shiftRight);
                FillPlanner planner = new FillPlanner(this, models, sorted);
                // bit 4 asks for the changes to be collected
                ChangeList changes = null;
                if ((flags & 4) != 0) {
                    changes = new ChangeList();
                }

                RefShifter shifter = new RefShifter(this, models, sorted);
                Change startChange = shifter.begin(this);
                if (changes != null) {
                    changes.add(startChange);
                }

                Change step;
                if (!shiftDown) {
                    step = planner.planRight(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }

                    step = shifter.shiftRight(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }
                } else {
                    step = planner.planDown(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }

                    step = shifter.shiftDown(true, shiftRight);
                    if (changes != null) {
                        changes.add(step);
                    }
                }

                for (int index = 0; index < models.length; ++index) {
                    RangeTracker.markDirty(this.getModel().getHandle(), this.getSheetName(), models[index].getIndex(), false);
                    Change sheetChange = models[index].insertCells(sorted, mode, option, flags);
                    if (changes != null) {
                        changes.add(sheetChange);
                    }
                }

                BorderRangeAction borderAction = new BorderRangeAction(this, this.getCellIndexArray(), sorted, shiftDown, true, shiftRight, 0, shifter);
                if (changes != null) {
                    changes.add(borderAction);
                }

                Change formulaChange = shifter.shiftFormulas(shiftDown, true, shiftRight);
                if (changes != null) {
                    changes.add(formulaChange);
                }

                Host host = new Host(this.document.getHandle(), this.getSheetName(), this.toIds(models), sorted, shiftDown, true, shiftRight);
                if (changes != null) {
                    changes.add(host);
                }

                shifter.finish(this);
                if (changes != null) {
                    changes.add(startChange);
                    changes.end();
                }

                this.startUpdate();
                // bit 0x4000000 suppresses the share message
                if ((flags & 67108864) == 0) {
                    String args = new StringBuilder(String.valueOf(String.valueOf(shiftDown ? '1' : '0'))).append(shiftRight ? '1' : '0').append(option ? '1' : '0').toString();
                    ShareMessages.beforeChange(this, String.valueOf('\u001e'), this.getCellIndexArray(), sorted, args, null);
                }

                if (mode == 3) {
                    BorderCommand.afterInsertDownRight(this.document.getHandle());
                } else if (mode == 2) {
                    BorderCommand.afterInsertDown(this.document.getHandle());
                } else if (mode == 1) {
                    BorderCommand.afterInsertRight(this.document.getHandle());
                } else if (mode == 0) {
                    BorderCommand.afterInsert(this.document.getHandle());
                }

                return changes;
            } finally {
                this.setSuspended(suspended);
            }
        } else {
            return null;
        }
    }

    public void setCellFormat(CellStyle style) {
        this.setCellFormatWithHistory(style, 37);
    }

    public Change setCellFormatWithHistory(CellStyle style, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        Change formatChange;
        try {
            if (style != null) {
                ShareMessages.beforeChange(this, String.valueOf('\n'), this.getCellIndexArray(), this.getCurrentList(), null, style);
                ChangeList changes = new ChangeList();
                formatChange = this.buildFormatChange(style, flags);
                changes.add(formatChange);
                if (changes.isEmpty()) {
                    return null;
                }

                changes.end();
                this.startUpdate();
                ShareMessages.afterChange(this, String.valueOf('\n'), this.getCellIndexArray(), this.getCurrentList(), null, this.calcEngine.toRecord(style));
                return changes;
            }

            formatChange = null;
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

        return formatChange;
    }

    public void setCellStyle(CellStyle style, int mergeMode, boolean option, int flags) {
        SheetModel[] models = this.getSelectedCells();
        Vector ranges = this.getCurrentList();
        String args = new StringBuilder(String.valueOf(NumberCodec.encode(mergeMode))).append(option ? '1' : '0').toString();
        ShareMessages.beforeChange(this, String.valueOf('\u000b'), this.toIds(models), ranges, args, style);
        Change change = this.buildCellStyleChange(models, ranges, style, mergeMode, option, flags);
        EmbedSSUtil.postEdit(change, this, "设置单元格格式");
        ShareMessages.afterChange(this, String.valueOf('\u000b'), this.toIds(models), ranges, args, this.calcEngine.toRecord(style));
    }

    public Change buildCellStyleChange(SheetModel[] models, Vector ranges, CellStyle style, int mergeMode, boolean option, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        Change result;
        try {
            ChangeList changes = new ChangeList();
            if (mergeMode == 2) {
                if (RangeOps.allowsAll(models, ranges)) {
                    changes.add(this.collectMergeActions(models, ranges, option, flags));
                }
            } else if (mergeMode == 0) {
                changes.add(this.createRangeCommand(models, ranges, option));
            }

            if (style != null) {
                changes.add(this.formatEachCell(models, ranges, style, flags));
            }

            changes.end();
            this.startUpdate();
            result = changes;
            return result;
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }
    }

    private Change buildFormatChange(CellStyle style, int flags) {
        SheetModel[] models = this.getSelectedCells();
        Vector ranges = this.getCurrentList();
        return this.formatEachCell(models, ranges, style, flags);
    }

    /**
     * 格式化范围内的所有单元格
     */
    public Change formatEachCell(SheetModel[] models, Vector ranges, CellStyle style, int flags) {
        if (models != null && ranges != null) {
            if (this.getCurrent().isProtected() && this.getCurrent().getProtectOptions() % 4 == 0) {
                return null;
            } else {
                if ((flags & 4194304) == 0) {
                    flags &= -2;
                }

                ChangeList changes = null;
                if ((flags & 4) != 0) {
                    changes = new ChangeList();
                }

                int count = ranges.size();

                for (int index = 0; index < count; ++index) {
                    CellRange range = (CellRange) ranges.get(index);
                    if (range != null) {
                        Change cellChange = this.formatCell(models, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), style, flags);
                        if (changes != null) {
                            changes.add(cellChange);
                        }
                    }
                }

                if (changes != null) {
                    changes.end();
                }

                PasteHandler.reset(this.document.getHandle());
                return changes;
            }
        } else {
            return null;
        }
    }

    /**
     * 格式化指定的范围
     */
    public Change formatCell(SheetModel[] models, int startRow, int startColumn, int endRow, int endColumn, CellStyle style, int flags) {
        if (models == null) {
            return null;
        } else {
            if (this.cellEditor != null) {
                this.cellEditor.setActive(false);
            }

            ChangeList changes = null;
            if ((flags & 4) != 0) {
                changes = new ChangeList();
            }

            for (int index = 0; index < models.length; ++index) {
                Change sheetChange = models[index].applyStyle(startRow, startColumn, endRow, endColumn, style, flags);
                if (changes != null) {
                    changes.add(sheetChange);
                }
            }

            if (changes != null) {
                changes.end();
            }

            return changes;
        }
    }

    public Change setRangeFormat(int row, int column, int rowCount, int columnCount, CellStyle style) {
        return this.setRangeFormatOnAll(row, column, row + rowCount - 1, column + columnCount - 1, style, 260);
    }

    public Change setRangeFormatOnAll(int startRow, int startColumn, int endRow, int endColumn, CellStyle style, int flags) {
        SheetModel[] models = this.getSelectedCells();
        return this.setRangeFormatWithHistory(models, startRow, startColumn, endRow, endColumn, style, flags);
    }

    public Change setRangeFormatWithHistory(SheetModel[] models, int startRow, int startColumn, int endRow, int endColumn, CellStyle style, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        Change result;
        try {
            if (style != null) {
                // 0: collect and post as an edit, 1: collect only, 2: collect nothing
                byte recordMode = (byte) ((flags & 4) == 0 ? ((flags & 256) == 0 ? 2 : 1) : 0);
                if (recordMode == 0) {
                    flags = flags & -5 | 256;
                }

                ChangeList changes = null;
                if (recordMode != 2) {
                    changes = new ChangeList();
                }

                ShareMessages.beforeRangeChange(this, String.valueOf('\n'), this.toIds(models), new int[][]{{startRow, startColumn, endRow, endColumn}}, null, style);
                Change cellChange = this.formatCell(models, startRow, startColumn, endRow, endColumn, style, flags);
                if (changes != null) {
                    changes.add(cellChange);
                    changes.end();
                }

                if (recordMode == 0) {
                    EmbedSSUtil.postEdit(changes, this, "设置单元格格式");
                }

                if ((flags & 4194304) == 0) {
                    ShareMessages.afterRangeChange(this, String.valueOf('\n'), this.toIds(models), new int[][]{{startRow, startColumn, endRow, endColumn}}, null, this.calcEngine.toRecord(style));
                }

                EmbedSSUtil.refreshView(this.document.getHandle());
                this.startUpdate();
                PasteHandler.reset(this.document.getHandle());
                return changes;
            }

            result = null;
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

        return result;
    }

    public void setFont(CellStyle style) {
        this.setFontWithSize(style, 0, null);
    }

    public void setFontWithSize(CellStyle style, int size, String title) {
        this.applyFontChange(style, size, title, 4);
    }

    public void applyFontChange(CellStyle style, int size, String title, int flags) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            Vector ranges = this.getCurrentList();
            if (ranges == null) {
                return;
            }

            SheetModel[] models = this.getSelectedCells();
            String args = new StringBuilder(String.valueOf(NumberCodec.encode(style.fontIndex))).append(NumberCodec.encode(size)).toString();
            ChangeList changes = new ChangeList();
            Change fontChange = this.buildFontChange(models, ranges, style, size, flags);
            changes.add(fontChange);
            changes.end();
            EmbedSSUtil.postEdit(changes, this, title != null ? title : "字体");
            ShareMessages.afterChange(this, String.valueOf('\n'), this.toIds(models), ranges, args, this.calcEngine.toRecord(style));
            ShareMessages.beforeChange(this, String.valueOf('\n'), this.toIds(models), ranges, args, style);
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildFontChange(SheetModel[] models, Vector ranges, CellStyle style, int size, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        PasteHandler.reset(this.document.getHandle());
        if ((flags & 67108864) == 0) {
            String args = new StringBuilder(String.valueOf(NumberCodec.encode(style.fontIndex))).append(NumberCodec.encode(size)).toString();
            ShareMessages.beforeChange(this, String.valueOf('\n'), this.toIds(models), ranges, args, style);
        }

        if (this.cellEditor != null) {
            this.cellEditor.setActive(false);
        }

        int index = models.length;

        while (index-- > 0) {
            Change sheetChange = models[index].applyFont(ranges, style, size, flags);
            if (changes != null) {
                changes.add(sheetChange);
            }
        }

        if (changes != null) {
            changes.end();
        }

        return changes;
    }

    public void clearContents(SheetModel[] models, Vector ranges) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            ChangeList changes = new ChangeList();
            if (models == null || ranges == null || !DoorLayoutUtil.canMergeDoors(this, models, ranges) || !DoorLayoutUtil.canApplyDoorsWithBorders(this, models, ranges, changes)) {
                changes.end();
                return;
            }

            ShareMessages.beforeChange(this, String.valueOf('\u0014'), this.toIds(models), ranges, null, null);
            Change clearChange = this.buildClearContents(models, ranges, 4);
            changes.add(clearChange);
            changes.end();
            EmbedSSUtil.postEdit(changes, this, "清除单元格");
            this.getCurrent().markChanged(32768L);
            PasteHandler.reset(this.document.getHandle());
            ShareMessages.notifyChange(this, String.valueOf('\u0014'), this.toIds(models), ranges, null);
            BorderCommand.afterClearAll(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildClearContents(SheetModel[] models, Vector ranges, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        Change viewChange = DoorManager.createViewFor(this, 0);
        if (changes != null && viewChange != null) {
            changes.add(viewChange);
        }

        int index = models.length;

        while (true) {
            Change sheetChange;
            do {
                if (index-- <= 0) {
                    if (changes != null) {
                        changes.end();
                    }
                    return changes;
                }

                sheetChange = models[index].clearAll(ranges, flags);
            } while (changes == null || sheetChange == null);

            changes.add(sheetChange);
        }
    }

    public void clearSelection() {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            SheetModel[] models = this.getSelectedCells();
            Vector ranges = this.getCurrentList();
            if (models == null || ranges == null || DoorLayoutUtil.rejectsChange(this, models, ranges, 4, true, false)) {
                return;
            }

            ChangeList changes = new ChangeList();
            if (!DoorLayoutUtil.canApplyDoorsWithBorders(this, models, ranges, changes)) {
                changes.end();
                return;
            }

            Change clearChange = this.buildClearSelection(models, ranges, 4);
            changes.add(clearChange);
            changes.end();
            EmbedSSUtil.postEdit(changes, this, "清除单元格格式");
            SheetModel current = this.getCurrent();
            if (current != null) {
                current.markChanged(32768L);
            }

            FormatRefresher.refresh(this.document.getHandle());
            PasteHandler.reset(this.document.getHandle());
            this.startUpdate();
            ShareMessages.notifyChange(this, String.valueOf('\u0016'), this.toIds(models), ranges, null);
            ShareMessages.beforeChange(this, String.valueOf('\u0016'), this.toIds(models), ranges, null, null);
            BorderCommand.afterClearFormats(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildClearSelection(SheetModel[] models, Vector ranges, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        for (int index = models.length; index-- > 0; ) {
            Change sheetChange = models[index].clearFormats(ranges, flags);
            if (changes != null) {
                changes.add(sheetChange);
            }
        }

        if (changes != null) {
            changes.end();
        }

        return changes;
    }

    public void clearCellContents() {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            PasteHandler.reset(this.document.getHandle());
            SheetModel[] models = this.getSelectedCells();
            Vector ranges = this.getCurrentList();
            if (models == null || ranges == null) {
                return;
            }

            if (DoorLayoutUtil.needsTableClear(models, ranges)) {
                RecalcEngine.clearTable(this.document.getHandle(), this);
                SheetModel current = this.getCurrent();
                if (current != null) {
                    current.markChanged(16777216L);
                }

                return;
            }

            if (!DoorLayoutUtil.canClearContents(this, models, ranges)) {
                return;
            }

            ShareMessages.beforeChange(this, String.valueOf('\u0015'), this.toIds(models), ranges, null, null);
            ChangeList changes = new ChangeList();
            Change clearChange = this.buildClearCellContents(models, ranges, 4);
            changes.add(clearChange);
            CellRange[] rangeArray = new CellRange[ranges.size()];
            ranges.toArray(rangeArray);
            this.dispatchEvent(models, rangeArray, 10, changes);
            changes.end();
            this.getCurrent().markChanged(16384L);
            EmbedSSUtil.postEdit(changes, this, "清除单元格内容");
            this.startUpdate();
            ShareMessages.notifyChange(this, String.valueOf('\u0015'), this.toIds(models), ranges, null);
            BorderCommand.afterClearContents(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public Change buildClearCellContents(SheetModel[] models, Vector ranges, int flags) {
        ChangeList changes = null;
        if ((flags & 4) != 0) {
            changes = new ChangeList();
        }

        Change extraChange = DoorManager.createViewFor(this, 0);
        if (changes != null) {
            changes.add(extraChange);
        }

        int index = models.length;

        while (true) {
            Change sheetChange;
            do {
                if (index-- <= 0) {
                    extraChange = SheetHitUtil.collectChanges(models, ranges);
                    if (changes != null) {
                        changes.add(extraChange);
                        changes.end();
                    }
                    return changes;
                }

                sheetChange = models[index].clearContents(ranges, flags);
            } while (changes == null);

            changes.add(sheetChange);
        }
    }

    public void clearRange(int row, int column, int rowCount, int columnCount) {
        AppContext.setBusy(true);
        boolean suspended = this.isSuspended();
        this.setSuspended(false);

        try {
            Vector ranges = new Vector<CellRange>();
            ranges.add(new CellRange(row, column, row + rowCount - 1, column + columnCount - 1));
            if (!DoorLayoutUtil.canClearRanges(this, ranges)) {
                return;
            }

            ShareMessages.beforeChange(this, String.valueOf('\u0015'), this.getCellIndexArray(), ranges, null, null);
            ChangeList changes = new ChangeList();
            Change viewChange = DoorManager.createViewFor(this, 0);
            changes.add(viewChange);
            Change clearChange = DoorLayoutUtil.clearRangeContents(this.getSelectedCells(), ranges);
            changes.add(clearChange);
            changes.end();
            EmbedSSUtil.postEdit(changes, this, "清除单元格内容");
            PasteHandler.reset(this.document.getHandle());
            ShareMessages.notifyChange(this, String.valueOf('\u0015'), this.getCellIndexArray(), ranges, null);
            BorderCommand.afterClearContents(this.document.getHandle());
        } finally {
            this.setSuspended(suspended);
            AppContext.setBusy(false);
        }

    }

    public void removeHyperlink() {
        ChangeList changes = new ChangeList();
        CellRange range = (CellRange) this.getCurrentList().elementAt(0);
        Change removeChange = this.getCurrent().removeItems(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), 5);
        changes.add(removeChange);
        changes.end();
        EmbedSSUtil.postEdit(changes, this, "删除超链接");
    }

    public boolean applyFlag(Vector ranges, boolean option) {
        return this.mergeRanges(this.getSelectedCells(), ranges, option);
    }
}
