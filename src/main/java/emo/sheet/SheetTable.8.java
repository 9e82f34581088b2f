package emo.sheet;

import core.common.attr.SheetAttributeSet;
import core.doc.engine.record.ActionRecorder;
import core.doc.engine.record.DocumentSettings;
import app.common.UndoSupport;
import app.ss.util.ValueUtil;
import core.graphics.GraphicsContext;
import core.model.attr.SheetAttributes;
import core.model.sheet.CellEditor;
import app.model.binding.DataSource;
import core.model.sheet.NameTable;
import app.model.sheet.Workbook;
import app.model.sheet.SheetModel;
import core.office.basic.cell.MergeTracker;
import core.office.sheet.SheetEdits;
import core.office.sheet.data.DataHandler;
import core.office.sheet.model.ReferenceInfo;
import core.office.sheet.ref.ReferenceResolver;
import core.office.sheet.refresh.SheetRefresher;
import app.sheet.edit.view.SheetData;
import app.office.doc.view.ViewArea;
import core.ui.bar.state.MergeStateNotifier;
import core.ui.bar.state.TabColorNotifier;

import emo.doors.CellRange;
import emo.doors.DataStore;
import emo.doors.Disposable;
import emo.doors.FontConstants;
import emo.doors.DocumentModel;
import emo.doors.error.ErrorReporter;
import emo.doors.undo.ChangeList;
import emo.doors.undo.UndoableChange;
import emo.file.print.PrintSetup;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.kit.RangeOps;
import emo.sheet.layout.RowHeightKit;
import emo.system.WorkState;

import java.awt.Color;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook {
    private DocumentModel document;
    private DataStore controller;
    public NameTable calcEngine;
    /**
     * Capacity grows by exactly one element each time it fills.
     */
    private Vector columns = new Vector<>(0, 1);
    private Vector auxShapes;
    private ViewArea[] cellHandlers;
    public GraphicsContext cursor;
    private GraphicsContext context;
    private DocumentSettings formatter;
    public int column = -1;
    public int alignedWidth = -1;
    private int activeIndex3;
    /**
     * Bit flags: 1 busy, 2 painting, 4 editing, 8 printing, 32 updating, 64 rebuilding, 128
     * scrolling, 256 dragging. Each setter's negative mask clears only its own bit; -3 is ~2, for
     * example.
     */
    private short stateFlags;
    private int lockDepth;
    private int dirtyMark = -1;
    private PrintSetup printJob;
    private DataHandler overlay;
    private CellEditor cellEditor;

    public boolean mergeRanges(SheetModel[] sheets, Vector ranges, boolean option) {
        WorkState.setBusy(true);
        // The suspended state is cleared for the merge and restored in finally, even on an early
        // return or an exception.
        boolean suspended = isSuspended();
        setSuspended(false);
        try {
            // Refuses before anything is recorded, so no recordStart is left without its recordEnd
            // on this path.
            if (!DoorLayoutUtil.allDoorsRemovable(sheets, ranges)) {
                return false;
            }
            ActionRecorder.recordStart(this, String.valueOf('('), toIds(sheets), ranges, option ? "1" : "0", null);
            if (this.cellEditor != null) {
                this.cellEditor.setEnabled(false);
            }
            // Flag 4 makes collectMergeActions gather a ChangeList. Without it, that method
            // returns null and nothing could be undone.
            UndoSupport.postEdit(collectMergeActions(sheets, ranges, option, 4), this, "合并单元格");
            SheetRefresher.refresh(this.document.getMainControl());
            ActionRecorder.recordEnd(this, String.valueOf('('), toIds(sheets), ranges, option ? "1" : "0");
            MergeStateNotifier.mergeChanged(this.document.getMainControl(), option);
        } finally {
            setSuspended(suspended);
            WorkState.setBusy(false);
        }
        return true;
    }

    public UndoableChange collectMergeActions(SheetModel[] sheets, Vector ranges, boolean option, int flag) {
        if (sheets == null) {
            return null;
        }
        // Merges still run on every sheet when bit 4 is absent; only the undo list is skipped, and
        // null is returned.
        ChangeList slist = (flag & 4) != 0 ? new ChangeList() : null;
        // The selection edit goes into the list ahead of the merges, so the undo entry holds the
        // selection as well as the cell changes.
        UndoableChange change = SheetEdits.createSelectionEdit(this, 0);
        if (slist != null) {
            slist.add(change);
        }
        int size = ranges.size();
        for (int i = sheets.length - 1; i >= 0; i--) {
            for (int j = 0; j < size; j++) {
                // Every element of ranges must be a CellRange, or the cast throws.
                CellRange cell = (CellRange) ranges.elementAt(j);
                int startRow = cell.getStartRow();
                int startColumn = cell.getStartColumn();
                int endRow = cell.getEndRow();
                int endColumn = cell.getEndColumn();
                UndoableChange change2 = sheets[i].mergeCells(startRow, startColumn, endRow, endColumn, option, false, flag);
                if (slist != null) {
                    slist.add(change2);
                }
            }
        }
        if (slist != null) {
            slist.end();
        }
        return slist;
    }

    public boolean mergeRegion(int row, int col, int rowCount, int colCount) {
        WorkState.setBusy(true);
        try {
            // The end cell is inclusive: row 2 with rowCount 3 covers rows 2 to 4.
            if (!DoorLayoutUtil.canClearRange(this, row, col, (row + rowCount) - 1, (col + colCount) - 1)) {
                return false;
            }
            ActionRecorder.recordStart(this, String.valueOf(')'), getSelectedIds(), getSelectedRanges(), null, null);
            UndoableChange change2 = RangeOps.mergeRegion(getSelectedCells(), row, col, (row + rowCount) - 1, (col + colCount) - 1, 4);
            SheetRefresher.refresh(this.document.getMainControl());
            UndoSupport.postEdit(change2, this, "合并单元格");
            ActionRecorder.recordEnd(this, String.valueOf(')'), getSelectedIds(), getSelectedRanges(), null);
            MergeStateNotifier.regionMerged(this.document.getMainControl());
        } finally {
            WorkState.setBusy(false);
        }
        return true;
    }

    public boolean unmergeRanges(Vector ranges, boolean flag) {
        WorkState.setBusy(true);
        boolean suspended = isSuspended();
        setSuspended(false);
        try {
            SheetModel[] sheets = getSelectedCells();
            if (sheets == null) {
                return false;
            }
            String sheetIds = "";
            ChangeList slist = new ChangeList();
            ActionRecorder.recordStart(this, String.valueOf('*'), toIds(sheets), getSelectedRanges(), null, null);
            for (int i = 0; i < sheets.length; i++) {
                SheetModel dt = sheets[i];
                int size = ranges.size();
                for (int j = 0; j < size; j++) {
                    CellRange cell = (CellRange) ranges.elementAt(j);
                    int startRow = cell.getStartRow();
                    int startColumn = cell.getStartColumn();
                    int endRow = cell.getEndRow();
                    int endColumn = cell.getEndColumn();
                    slist.add(dt.unmergeCells(startRow, startColumn, endRow, endColumn, flag));
                    MergeTracker.onUnmerge(this, dt, startRow, startColumn, endRow, endColumn);
                    // One char is appended per sheet per range, so a sheet's id repeats once for
                    // each range. With two ranges on sheet ids 1 and 3, the string holds ids 1, 1,
                    // 3, 3.
                    sheetIds = new StringBuilder(String.valueOf(sheetIds)).append((char) dt.getId()).toString();
                }
            }
            slist.end();
            // Nothing is posted or refreshed when no unmerge produced a change, and false is
            // returned.
            if (slist.isEmpty()) {
                return false;
            }
            UndoSupport.postSheetEdit(this.document.getMainControl(), slist, "取消单元格合并", this.document.getDocId(), sheetIds);
            SheetRefresher.refresh(this.document.getMainControl());
            ActionRecorder.recordEnd(this, String.valueOf('*'), toIds(sheets), getSelectedRanges(), null);
            MergeStateNotifier.unmerged(this.document.getMainControl());
            return true;
        } finally {
            setSuspended(suspended);
            WorkState.setBusy(false);
        }
    }

    /**
     * Same unmerge loop as unmergeRanges, but the list is returned rather than posted. The caller
     * decides whether it reaches the undo history.
     */
    private UndoableChange createRangeCommand(SheetModel[] sheets, Vector ranges, boolean flag) {
        if (sheets == null) {
            return null;
        }
        String sheetIds = "";
        ActionRecorder.recordStart(this, String.valueOf('*'), toIds(sheets), ranges, null, null);
        ChangeList slist = new ChangeList();
        for (int i = 0; i < sheets.length; i++) {
            SheetModel dt = sheets[i];
            int size = ranges.size();
            for (int j = 0; j < size; j++) {
                CellRange cell = (CellRange) ranges.elementAt(j);
                slist.add(dt.unmergeCells(cell.getStartRow(), cell.getStartColumn(), cell.getEndRow(), cell.getEndColumn(), flag));
                sheetIds = new StringBuilder(String.valueOf(sheetIds)).append((char) dt.getId()).toString();
            }
        }
        slist.end();
        SheetRefresher.refresh(this.document.getMainControl());
        ActionRecorder.recordEnd(this, String.valueOf('*'), toIds(sheets), ranges, null);
        MergeStateNotifier.unmerged(this.document.getMainControl());
        return slist;
    }

    /**
     * 16384 is 2^14 columns; the row limit 1048576 is 2^20.
     */
    public int getMaxColumnCount() {
        return 16384;
    }

    public int getMaxRowCount() {
        return 1048576;
    }

    public int getTopRow() {
        return getCurrent().getTopRow();
    }

    public int getLeftColumn() {
        return getCurrent().getLeftColumn();
    }

    public ViewArea createViewArea(int tabIndex) {
        int count = 0;
        byte tabType = ValueUtil.getTabType(tabIndex);
        int sheetId;
        if (this.cellHandlers != null) {
            ViewArea[] areas = this.cellHandlers;
            count = areas.length;
            for (int i = 0; i < count; i++) {
                // An existing area for this tab is reused. It becomes active, and every sheet gets
                // the view added again for tab type 0.
                if (tabIndex == areas[i].getTabIndex()) {
                    this.activeIndex3 = tabIndex;
                    if (tabType == 0) {
                        int j = this.columns.size();
                        while (j-- > 0) {
                            ((SheetModel) this.columns.get(j)).addView(tabIndex);
                        }
                    }
                    return areas[i];
                }
            }
            // The array grows by one, and the new area always lands in the last slot (index
            // count).
            this.cellHandlers = new ViewArea[count + 1];
            System.arraycopy(areas, 0, this.cellHandlers, 0, count);
            if (tabType == 0) {
                SheetModel dt = getItemById(tabIndex);
                sheetId = dt == null ? getFocusedColumnId() : dt.getId();
                // Ids at or above 465537 are replaced by the id of the first sheet in columns when
                // one exists.
                if (sheetId >= 465537) {
                    SheetModel dt2 = this.columns != null ? (SheetModel) this.columns.get(0) : null;
                    if (dt2 != null) {
                        sheetId = dt2.getId();
                    }
                }
            } else {
                sheetId = tabIndex;
            }
        } else {
            this.cellHandlers = new ViewArea[1];
            // The very first area of a type 0 tab always points at sheet id 1.
            sheetId = tabType == 0 ? 1 : tabIndex;
        }
        this.cellHandlers[count] = new ViewArea(this);
        this.cellHandlers[count].setTabIndex(tabIndex);
        this.cellHandlers[count].setSheetId(sheetId);
        this.cellHandlers[count].setSheetIndexes(new int[]{indexOfId(sheetId)});
        this.cellHandlers[count].setZoom(0.618);
        if (tabType == 0) {
            int j = this.columns.size();
            while (j-- > 0) {
                ((SheetModel) this.columns.get(j)).addView(tabIndex);
            }
        } else if (tabType == 10 && this.auxShapes != null) {
            int j = this.auxShapes.size();
            while (j-- > 0) {
                SheetModel shape = (SheetModel) this.auxShapes.get(j);
                if (shape.getId() == tabIndex) {
                    shape.addView(tabIndex);
                    break;
                }
            }
        }
        setSheetIndex(tabIndex);
        updateIndices();
        return this.cellHandlers[count];
    }

    public void removeViewArea(int tabIndex) {
        if (this.cellHandlers == null) {
            return;
        }
        int length = this.cellHandlers.length;
        if (length == 0) {
            return;
        }
        int i = 0;
        while (i < length) {
            if (this.cellHandlers[i].getTabIndex() != tabIndex) {
                i++;
                continue;
            }
            // The stored property is dropped using the store id of the area being removed, before
            // the array is rebuilt.
            removeProperty(0, this.cellHandlers[i].getStoreId());
            // Only the first match is removed. With length 3 and i = 1, slot 0 is copied and slot
            // 2 moves to slot 1.
            ViewArea[] t = new ViewArea[length - 1];
            System.arraycopy(this.cellHandlers, 0, t, 0, i);
            System.arraycopy(this.cellHandlers, i + 1, t, i, (length - i) - 1);
            this.cellHandlers = t;
            if (this.columns != null) {
                int j = this.columns.size();
                while (j-- > 0) {
                    ((SheetModel) this.columns.get(j)).removeView(tabIndex);
                }
                return;
            }
            break;
        }
    }

    private void applyLayoutTo(int[] indexs, int sheetId) {
        if (this.cellHandlers == null) {
            return;
        }
        for (int i = this.cellHandlers.length - 1; i >= 0; i--) {
            int xId = this.cellHandlers[i].getSheetId();
            for (int j = indexs.length - 1; j >= 0; j--) {
                // Every view area whose sheet id appears in indexs is pointed at sheetId; the
                // others keep theirs.
                if (xId == indexs[j]) {
                    this.cellHandlers[i].setSheetId(sheetId);
                    break;
                }
            }
        }
    }

    public void renameViewArea(int oldIndex, int newIndex) {
        if (this.cellHandlers == null) {
            return;
        }
        int length = this.cellHandlers.length;
        for (int i = 0; i < length; i++) {
            // Only the first area with oldIndex is renamed. The active tab follows it through
            // setSheetIndex.
            if (this.cellHandlers[i].getTabIndex() == oldIndex) {
                this.cellHandlers[i].setTabIndex(newIndex);
                if (this.activeIndex3 == oldIndex) {
                    setSheetIndex(newIndex);
                }
                break;
            }
        }
        // Each sheet's view data is retagged too, so the areas and the sheets agree on the new tab
        // index.
        int j = this.columns.size();
        while (j-- > 0) {
            SheetData[] dtArr = (SheetData[]) ((SheetModel) this.columns.get(j)).getViewData();
            for (int i1 = 0; i1 < dtArr.length; i1++) {
                if (dtArr[i1].getTabIndex() == oldIndex) {
                    dtArr[i1].setTabIndex(newIndex);
                    break;
                }
            }
        }
    }

    public ViewArea[] prepareViewAreas(SheetModel item) {
        // Areas are checked only for items with ids below 100000.
        if (this.cellHandlers != null && item.getId() < 100000) {
            verifyViewAreas();
        }
        return this.cellHandlers;
    }

    public ViewArea[] getViewAreas() {
        return this.cellHandlers;
    }

    // True when no view area slot is empty and no sheet lacks view data for the active tab.
    private boolean verifyViewAreas() {
        int i = this.cellHandlers.length;
        while (i-- > 0) {
            if (this.cellHandlers[i] == null) {
                return false;
            }
        }
        int j = this.columns.size();
        while (j-- > 0) {
            SheetModel column = (SheetModel) this.columns.get(j);
            if (column != null && column.getId() > 0 && getProperty(0, 1, 8) != null && column.findViewData(this.activeIndex3) == null) {
                return false;
            }
        }
        return true;
    }

    private ViewArea getActiveViewArea() {
        if (this.cellHandlers == null) {
            return null;
        }
        int length = this.cellHandlers.length;
        for (int i = 0; i < length; i++) {
            if (this.cellHandlers[i].getTabIndex() == this.activeIndex3) {
                return this.cellHandlers[i];
            }
        }
        return null;
    }

    /**
     * A replacement keeps the old store id, so removeViewArea can still drop its stored property
     * later.
     */
    public void replaceViewArea(ViewArea handler) {
        for (int i = this.cellHandlers.length - 1; i >= 0; i--) {
            if (this.cellHandlers[i].getTabIndex() == handler.getTabIndex()) {
                handler.setStoreId(this.cellHandlers[i].getStoreId());
                this.cellHandlers[i] = handler;
                return;
            }
        }
        // When no area has the handler's tab index, the handler is not added; the current item is
        // invalidated instead.
        SheetModel item = getCurrent();
        if (item != null) {
            item.invalidate(150994944L);
        }
    }

    public ViewArea findViewArea(int tabIndex) {
        // -1 stands for the active tab. Unlike getActiveViewArea, this search skips empty slots.
        if (tabIndex == -1) {
            tabIndex = this.activeIndex3;
        }
        if (this.cellHandlers != null) {
            int length = this.cellHandlers.length;
            for (int i = 0; i < length; i++) {
                if (this.cellHandlers[i] != null && this.cellHandlers[i].getTabIndex() == tabIndex) {
                    return this.cellHandlers[i];
                }
            }
            return null;
        }
        return null;
    }

    public void setActiveZoom(double sp) {
        ViewArea zoom = getActiveViewArea();
        if (zoom != null) {
            zoom.setZoom(sp);
        }
    }

    public DocumentSettings getSettings() {
        return this.formatter;
    }

    public NameTable getNameManager() {
        return this.calcEngine;
    }

    private void initDataHandler() {
        SheetSetup.reset(this.document.getMainControl());
        // Files below format version 39 are converted from the legacy form only when feature 16 is
        // present. Otherwise the method returns before the load step.
        if (this.formatter.getVersion(0) < 39) {
            if (ValueUtil.getFeatureCount(this.controller, 16) <= 0) {
                return;
            }
            this.overlay = new DataHandler(this);
            this.overlay.convertLegacy();
        }
        if (ValueUtil.classify(getStoreOf(600007)) < 2) {
            return;
        }
        // A handler made for the legacy conversion is reused for loading.
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        this.overlay.load();
    }

    public Object getHandlerValue(int row, int column, int index2) {
        if (this.overlay == null) {
            ErrorReporter.report(13);
        }
        return this.overlay.getCellObject(row, column, index2);
    }

    public DataSource getDataHandler() {
        return this.overlay;
    }

    /**
     * This method, findInHandler and registerHandler create the handler lazily. The other handler
     * accessors never create it and return a fixed default when it is absent.
     */
    public DataSource ensureDataHandler() {
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        return this.overlay;
    }

    public int findInHandler(String requestId, String responseText, String url, String action) {
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        return this.overlay.findEntry(this.document.getMainControl(), requestId, responseText, url, action);
    }

    public String[] getHandlerEntry(int classify) {
        if (this.overlay == null) {
            // Four empty strings when no handler exists.
            return new String[]{"", "", "", ""};
        }
        return this.overlay.getEntry(classify);
    }

    public boolean canHandle(Workbook tabDoc, SheetModel tabItem) {
        return this.overlay != null ? this.overlay.canHandle(tabDoc, tabItem) : false;
    }

    public void updateHandler(Workbook handler, boolean state) {
        if (this.overlay != null) {
            this.overlay.update(handler, state);
        }
    }

    public void resetHandler() {
        if (this.overlay != null) {
            this.overlay.reset();
            this.overlay.clear();
        }
    }

    public Object[][] getHandlerData(int anchorRow, int row1, int col1, int row2, int col2) {
        if (this.overlay == null) {
            return null;
        }
        return this.overlay.getData(anchorRow, row1, col1, row2, col2);
    }

    public int getHandlerIndex(int index2, int classify) {
        if (this.overlay == null) {
            return -1;
        }
        return this.overlay.indexOf(index2, classify);
    }

    public void setHandlerRange(int index2, int i0, int i1, int i2, int bottom) {
        if (this.overlay != null) {
            this.overlay.setRange(index2, i0, i1, i2, bottom);
        }
    }

    public void applyHandlerRange(int index2, int i0, int i1, int i2, int bottom) {
        if (this.overlay != null) {
            this.overlay.applyRange(index2, i0, i1, i2, bottom);
        }
    }

    public int registerHandler(Workbook handler, int type) {
        if (this.overlay == null) {
            this.overlay = new DataHandler(this);
        }
        // The other book's data source must be a DataHandler, or the cast throws.
        return this.overlay.register((DataHandler) handler.getDataHandler(), type);
    }

    public Object[] getHandlerValues(int classify) {
        return this.overlay != null ? this.overlay.getValues(classify) : null;
    }

    public boolean isHandlerClear() {
        if (this.overlay == null) {
            return true;
        }
        return this.overlay.isEmpty();
    }

    public int getNameIndex(String name) {
        return resolveName(this, null, name);
    }

    public int resolveName(Workbook fromBook, SheetModel fromSheet, String key) {
        // Resolves through fromBook when given, else this book. A resolved name replaces the raw
        // key; otherwise the key is looked up as given.
        ReferenceResolver h = ReferenceResolver.forBook(fromBook != null ? fromBook : this);
        ReferenceInfo referenceInfo = h != null ? h.resolve(fromSheet, key) : null;
        return ((SheetNameTable) this.calcEngine).indexOf(referenceInfo != null ? referenceInfo.getName() : key);
    }

    public String getNameAt(int tabIndex) {
        return this.calcEngine != null ? ((SheetNameTable) this.calcEngine).nameAt(tabIndex) : null;
    }

    private void initDimensions() {
        // column and alignedWidth stay -1 until this runs. alignedWidth is the scaled column width
        // rounded to a multiple of 8.
        this.column = RowHeightKit.getColumnWidth(this.cursor);
        this.alignedWidth = alignToEightPixels((int) (this.column * FontConstants.widthScale));
    }

    // Rounds to the nearest multiple of 8.
    private int alignToEightPixels(int pixels) {
        // Worked numbers: 11 has rest 3 and becomes 8. 12 has rest 4 and becomes 16, so a tie
        // rounds up. 13 becomes 16.
        int rest = pixels % 8;
        return rest > 3 ? pixels + (8 - rest) : pixels - rest;
    }

    public GraphicsContext getPainter() {
        if (this.context == null) {
            this.context = new GraphicsContext(this);
        }
        return this.context;
    }

    public boolean isDocumentReady() {
        return this.document != null ? this.document.isReady() : false;
    }

    /**
     * Unlike isDocumentReady, this assumes a document is set.
     */
    public boolean isDocumentOpen() {
        return this.document.isOpen();
    }

    public void setBusy(boolean busy) {
        if (busy) {
            this.stateFlags = (short) (this.stateFlags | 1);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-2));
        }
    }

    public boolean isBusy() {
        return (this.stateFlags & 1) != 0;
    }

    public void setPainting(boolean paint) {
        if (paint) {
            this.stateFlags = (short) (this.stateFlags | 2);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-3));
        }
    }

    public boolean isPainting() {
        return (this.stateFlags & 2) != 0;
    }

    public void setEditing(boolean editing) {
        if (editing) {
            this.stateFlags = (short) (this.stateFlags | 4);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-5));
        }
    }

    public boolean isEditing2() {
        return (this.stateFlags & 4) != 0;
    }

    public void setPrinting(boolean printing) {
        if (printing) {
            this.stateFlags = (short) (this.stateFlags | 8);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-9));
        }
    }

    public boolean isPrinting() {
        return (this.stateFlags & 8) != 0;
    }

    public void startUpdate() {
        setUpdating(true);
    }

    public synchronized void setUpdating(boolean state) {
        // Does nothing while the lock depth is above zero or the document is missing or inactive,
        // so a locked table keeps its current update bits.
        if (this.lockDepth > 0 || this.document == null || !this.document.isActive()) {
            return;
        }
        short flags = this.stateFlags;
        if (state) {
            // 0x120 is bits 32 and 256, so starting an update also sets the dragging bit.
            // fireUpdate runs only on the change from not updating to updating, so repeated calls
            // fire once.
            this.stateFlags = (short) (flags | 0x120);
            setRebuilding(true);
            if ((flags & 32) == 0) {
                this.document.fireUpdate();
            }
            return;
        }
        // -289 is ~0x120, which clears both the updating (32) and dragging (256) bits together.
        this.stateFlags = (short) (flags & (-289));
    }

    public synchronized void adjustLockDepth(boolean state) {
        // Unlocking never takes the depth below zero, so extra releases are harmless.
        if (state) {
            this.lockDepth++;
        } else if (this.lockDepth > 0) {
            this.lockDepth--;
        }
    }

    public synchronized void resetFlags(int timeout) {
        // The lock depth is zeroed before the document check, so an inactive document still comes
        // out unlocked.
        this.lockDepth = 0;
        if (this.document == null || !this.document.isActive()) {
            return;
        }
        // Bit 1 clears updating and dragging. Bit 4 clears only dragging and is ignored when bit 1
        // is also set. Bit 16 clears rebuilding on its own.
        if ((timeout & 1) != 0) {
            this.stateFlags = (short) (this.stateFlags & (-289));
        } else if ((timeout & 4) != 0) {
            this.stateFlags = (short) (this.stateFlags & (-257));
        }
        if ((timeout & 16) != 0) {
            this.stateFlags = (short) (this.stateFlags & (-65));
        }
    }

    public boolean isUpdating() {
        return (this.stateFlags & 32) != 0;
    }

    public void setRebuilding(boolean rebuild) {
        // Like setUpdating, this is ignored while locked or without an active document. The busy,
        // painting, editing, printing and scrolling setters have no such guard.
        if (this.lockDepth > 0 || this.document == null || !this.document.isActive()) {
            return;
        }
        if (rebuild) {
            this.stateFlags = (short) (this.stateFlags | 64);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-65));
        }
    }

    public boolean isRebuilding() {
        return (this.stateFlags & 64) != 0;
    }

    public void setDragging(boolean dragging) {
        if (this.lockDepth > 0 || this.document == null || !this.document.isActive()) {
            return;
        }
        if (dragging) {
            this.stateFlags = (short) (this.stateFlags | 256);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-257));
        }
    }

    public boolean isDragging() {
        return (this.stateFlags & 256) != 0;
    }

    public void setScrolling(boolean scroll) {
        if (scroll) {
            this.stateFlags = (short) (this.stateFlags | 128);
        } else {
            this.stateFlags = (short) (this.stateFlags & (-129));
        }
    }

    public boolean isScrolling() {
        return (this.stateFlags & 128) != 0;
    }

    public void setProtectedMode(boolean protect) {
        setFrozen(protect);
    }

    public SheetAttributes getCellFormat(int index) {
        SheetModel item = getItem(index);
        if (item != null) {
            return item.getProperties();
        }
        return null;
    }

    public void putCellFormat(int index, SheetAttributeSet format2) {
        // The index must name an existing item, whereas getCellFormat returns null for a missing
        // one.
        getItem(index).setProperties(format2);
    }

    public SheetAttributes getFormatAt(int index) {
        return getCellFormat(index);
    }

    public void setFormatAt(int index, SheetAttributes format) {
        // The format must be a SheetAttributeSet, or the cast throws.
        putCellFormat(index, (SheetAttributeSet) format);
    }

    public void setPrintPage(int index) {
        this.dirtyMark = index;
    }

    public int getPrintPage() {
        return this.dirtyMark;
    }

    /**
     * -1 marks "no print page".
     */
    public boolean hasPrintPage() {
        return this.dirtyMark != -1;
    }

    public void setPrintSettings(PrintSetup settings) {
        this.printJob = settings;
    }

    public PrintSetup getPrintSettings() {
        return this.printJob;
    }

    public void setSheetBackground(Color color) {
        SheetModel[] dtArr = getSelectedCells();
        if (dtArr == null) {
            return;
        }
        ChangeList slist = new ChangeList();
        int i1 = dtArr.length;
        while (i1-- > 0) {
            // Locked sheets are skipped, yet the list is still closed and posted when every sheet
            // was locked.
            if (!dtArr[i1].isLocked()) {
                slist.add(dtArr[i1].setTabColor(color, 4));
            }
        }
        slist.end();
        UndoSupport.postEdit(slist, this, "工作表标签背景颜色");
        // Only the background change notifies the tab colour listener; setSheetFontColor does not.
        TabColorNotifier.colorChanged(this.document.getMainControl(), color);
        startUpdate();
    }

    public void setSheetFontColor(Color color) {
        SheetModel[] dtArr = getSelectedCells();
        if (dtArr == null) {
            return;
        }
        ChangeList slist = new ChangeList();
        int i1 = dtArr.length;
        while (i1-- > 0) {
            if (!dtArr[i1].isLocked()) {
                slist.add(dtArr[i1].setTabFontColor(color, 4));
            }
        }
        slist.end();
        UndoSupport.postEdit(slist, this, "工作表标签字体颜色");
        startUpdate();
    }

    public float getDefaultScale() {
        return FontConstants.defaultScale;
    }

    public String getDefaultFontName() {
        return FontConstants.defaultFontName;
    }
}
