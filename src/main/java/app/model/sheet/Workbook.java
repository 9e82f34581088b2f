/*
 * Declares what a workbook offers the rest of the program: its sheets by index, id and name, the
 * selection, styles, stored data tables, revisions, sharing, editing and view control. Nearly all
 * members are abstract, and the default methods are built only from them. The selected-sheet lists
 * wrap the selected index and id arrays, getTable, getPalette and getCellStyles delegate, and
 * select and selectCells act only when the application's active view shows this very workbook.
 * Embedded items being edited are kept in the CLIP_ITEMS map, which all workbooks share because
 * interface fields are static. Its keys are the workbooks and then the sheet indexes, but a chart
 * sheet is answered by getChartSheetHolder instead.
 */
package app.model.sheet;

import app.persist.CellStore;
import app.style.CellStyle;
import emo.doors.CellData;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.system.AppContext;
import java.util.Vector;

/**
 * A workbook: its sheets, the active and selected sheets, the style table, names and properties.
 */
public interface Workbook extends app.view.model.WorkbookModel {

    /**
     * getStorage reads the save state from this document and returns null when there is none.
     */
    DocumentModel getDocument();

    SheetModel getActiveSheet();

    /**
     * getTable delegates to this overload. Java picks it for int arguments, while a char argument
     * selects getSheet(char) and an Object selects getSheet(Object).
     */
    SheetModel getSheet(int index);

    DocumentModel getBinder();

    String getName();

    SheetModel[] getSelectedSheets();

    /**
     * getPalette and getCellStyles both return this same table, so a style registered through one
     * of the three is seen through the others.
     */
    StyleTable getStyleTable();

    /** The open books a reference's book part names: the book itself when it is one, else this book. */
    default Workbook[] findBooks(app.view.model.WorkbookModel bookRef) {
        // The result always holds exactly one book. If bookRef is another Workbook, for example
        // book B asked from book A, the answer is [B]. Any other reference, including null, gives
        // [this].
        return new Workbook[]{bookRef instanceof Workbook ? (Workbook) bookRef : this};
    }

    AppContext getApplication();

    DocumentModel getOwner();

    emo.doors.DocumentModel getModel();

    Vector getSheets();

    /**
     * getClipItem uses this to find out whether the sheet at an index is a chart sheet before it
     * looks in CLIP_ITEMS.
     */
    SheetModel getSheetAt(int index);

    Vector getSelectionRanges();

    /**
     * getSelectedSheetIndexList copies this array into a Vector, and a null result there becomes
     * an empty list.
     */
    int[] getSelectedSheetIndexes();

    /**
     * setEntry writes through the part this returns and does nothing when it returns null.
     */
    CellData getDataTable(int key);

    FrameContext getContext();

    Object getProperty(int index, int sect, int key);

    DocumentModel getDocumentModel();

    /**
     * select and selectCells take the active view from this context, so a null context makes them
     * do nothing.
     */
    AppContext getMainControl();

    String getBookId();

    String getFilePath();

    FrameContext getFrame();

    String getFileName();

    String getBookName();

    int getActiveSheetIndex();

    emo.doors.undo.Change applyFormat(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int flags);

    void setEventsEnabled(boolean on);

    CellStyle getDefaultStyle();

    SheetModel getSheetByIndex(int index);

    Object getExtension(String name);

    /** What setData put at (key, table, slot): the revision settings and tables are kept at 600010. */
    Object getData(int key, int table, int slot);

    Vector getSelectedRanges();

    int indexOf(Object item);

    Vector getSheetList();

    void setSelectedRanges(Vector ranges, boolean fire);

    String getBookPath();

    Object getRecordField(int sheetId, int handle, int field);

    int getSheetCount();

    void setAutoCalc(boolean autoCalc);

    void markModified();

    boolean isReadOnly();

    void addLink(app.doors.obj.LinkCell linkCell);

    app.model.sheet.SheetModel getBook();

    void setRecording(boolean recording);

    String getId();

    /**
     * getSelectedSheetIdList boxes this array element by element; a null array gives an empty
     * Vector.
     */
    int[] getSelectedSheetIds();

    /** The index of the view showing the book; a book has one view, index 0. */
    default int getActiveViewIndex() {
        // The value is fixed at 0 whatever the state of the book, so implementations that have
        // more views must override it.
        return 0;
    }

    /** The indexes of the selected sheets as Integers. */
    default Vector getSelectedSheetIndexList() {
        // The raw Vector gets Integer elements through autoboxing, in the order of the array.
        Vector indexes = new Vector();
        int[] selected = getSelectedSheetIndexes();
        // The null test sits in the loop condition, so a null array ends the loop at once and an
        // empty Vector is returned, never null.
        for (int i = 0; selected != null && i < selected.length; i++) {
            indexes.add(selected[i]);
        }
        return indexes;
    }

    /** The ids of the selected sheets as Integers. */
    default Vector getSelectedSheetIdList() {
        Vector ids = new Vector();
        int[] selected = getSelectedSheetIds();
        // Autoboxing turns each id into an Integer, in the order the ids come back from
        // getSelectedSheetIds.
        for (int i = 0; selected != null && i < selected.length; i++) {
            ids.add(selected[i]);
        }
        return ids;
    }

    /** Tells the views that a sheet changed; flags say what (e.g. 262144 the selection). */
    default void notifySheetChanged(SheetModel sheet, int sheetIndex, long flags) {
        // The sheet must be non-null, because its id is read to build the one-element array passed
        // on with the flags unchanged.
        applySheetFlags(new int[]{sheet.getSheetId()}, flags);
    }

    app.book.ClipState getClipState();

    boolean renameSheet(app.model.sheet.SheetModel model, String sheetName);

    /** Adds a new work sheet at a position (-1 for the end); gives it. */
    app.model.sheet.SheetModel addSheetAt(int index);

    /** Deletes the sheet with the given id. */
    void deleteSheet(int id);

    /** The application context whose formula engine this workbook uses. */
    AppContext getDocumentKey();

    boolean isEventsEnabled();

    Object getService(String name);

    void setSheetProperty(int sheetIndex, int kind, int index, Object value);

    Object getSheetAttribute(int sheetId, int kind, int index);

    String getDisplayName();

    int getStylePool();

    emo.doors.undo.Change applyFontAttributes(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int kind, int flags);

    void setUndoRecording(boolean undoRecording);

    String getBookIndex();

    app.conditional.SheetCache getSheetCache();

    int getRefSheetIndex(int refSheet);

    boolean isProtected();

    emo.sheet.RangeHandler getRangeHandler();

    void putNamedStyle(String name, long entry);

    int getActiveRow();

    int getActiveColumn();

    void setProperty(int index, int sect, int key, Object value);

    void setSelectedSheets(int[] indexes);

    AppContext getAppContext();

    int addRefIndex(String bookName, String bookPath, String firstSheet, String lastSheet);

    AppContext getApp();

    app.model.sheet.SheetModel findColumn(String name);

    app.sheet.layout.InputController getStatusController();

    app.sheet.recalc.RangeTracker getTracker();

    /** Whether formula references are tracked; setTracking(false) pauses it for bulk edits. */
    default boolean isTracking() {
        // The tracking state lives in RangeTracker under this book, so isTracking and setTracking
        // have to be called on the same workbook object.
        return app.sheet.recalc.RangeTracker.isTracking(this);
    }

    default void setTracking(boolean on) {
        // Calls to this should be paired, with false before the bulk edit and true after, because
        // tracking stays paused until it is switched back on.
        app.sheet.recalc.RangeTracker.setTracking(this, on);
    }

    int[] getSelectedIndexes();

    int getCommentState(app.core.sheet.Sheet sheet, int row, int column, int rowCount, int columnCount);

    app.model.sheet.SheetModel getSheet(Object key);

    CellData getCellData(int key);

    java.util.Vector getNameList();

    emo.system.AppContext getContainer();

    Vector getSelection();

    int[] getAttribute(int group, int id, int sub);

    int getDocumentId();

    SheetModel getSheetById(int id);

    int[] toSheetIndexes(SheetModel[] sheets);

    Object[] getStoredArray(int owner, int handle);

    void setStoredItem(int owner, int handle, int slot, Object value);

    emo.doors.undo.Change applyCellStyle(app.model.sheet.SheetModel[] sheetModels, int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags);

    Object[] getRefTarget(int refIndex);

    core.doc.engine.record.DocumentSettings getSettings();

    int getSheetIndex();

    void setNotifying(boolean flag);

    java.util.Vector getFormats();

    void setMessageEnabled(boolean messageEnabled);

    emo.doors.IdMapper getIdMapper();

    boolean isAutoCalc();

    app.input.SheetView getRepainter();

    void refreshView();

    app.sheet.edit.obj.MarkerObject getObject(int key, int table, int slot);

    /**
     * Java chooses this overload for a char argument, because char does not widen to byte. An int
     * goes to getSheet(int) instead.
     */
    SheetModel getSheet(char index);

    CellStore getCellStore();

    void setData(int key, int table, int slot, Object value);

    void update();

    SheetModel getSheetModel(int id);

    long getNamedStyle(String name);

    void removeStored(int owner, int handle);

    int getSheetIndex(Object key);

    emo.doors.undo.Change applyStyleToArea(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags);

    app.model.sheet.SheetModel getCurrent();

    app.model.sheet.SheetModel getItemAt(int index);

    boolean isRecording();

    /**
     * resolveSheetName relies on this returning null for a name no sheet has.
     */
    SheetModel getSheetByName(String name);

    /** The name of the sheet that {@code name} names, as the book spells it; the text itself when no sheet has it. */
    default String resolveSheetName(String name) {
        // A null name skips the lookup and is returned as null.
        SheetModel sheet = name == null ? null : getSheetByName(name);
        // When a sheet is found, the returned text is sheet.getName(), so the spelling comes from
        // the sheet and not from the caller's text.
        return sheet == null ? name : sheet.getName();
    }

    int getCapacity();

    app.input.SheetView getBookView();

    Object[] getHeapSet(int owner, int handle);

    boolean isLocked();

    boolean canEdit(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int kind, int flags);

    emo.doors.undo.Change insertCells(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean band, boolean shiftDown, boolean option);

    /**
     * This overload takes arrays and range vectors. The three-argument default overload below
     * deletes a whole sheet instead.
     */
    emo.doors.undo.Change deleteCells(app.model.sheet.SheetModel[] sheetModels, java.util.Vector sourceList, boolean band, boolean shiftUp, int flags);

    /** Deletes the sheet (scripts' removeSheet); the last sheet of a book stays unless delete is set. */
    default boolean deleteCells(app.model.sheet.SheetModel sheet, int view, boolean delete) {
        // The book's size() counts the sheets here. For example, with one sheet and delete false
        // the call returns false and nothing is removed; with delete true the last sheet is
        // removed too.
        if (sheet == null || (!delete && size() <= 1)) {
            return false;
        }
        // The sheet is deleted by id through deleteSheet, not by its position.
        deleteSheet(sheet.getId());
        return true;
    }

    int[] getSheetIndexes(SheetModel[] sheets);

    void setEventEnabled(boolean eventEnabled);

    void setRecordField(int sheetId, int handle, int field, Object value);

    int mapRow(int index);

    emo.doors.AttributeStore getAttributeStore(int sheetIndex);

    Object[] getAttributes(int kind, int index);

    void setSelection(Vector ranges, boolean fire);

    app.model.sheet.Workbook getShareManager();

    boolean isUndoRecording();

    int store(int owner, Object value);

    void setStoredInt(int owner, int handle, int slot, int value);

    void setString(int table, int row, int field, String value);

    void setAutoUpdate(boolean autoUpdate);

    boolean isProtected(app.model.sheet.SheetModel sheet, int row, int column, int rowCount, int columnCount);

    String getNameText(int index);

    emo.sheet.LayoutModel getLayoutModel();

    int indexOfName(String name);

    java.util.Vector getNamedStyleNames();

    emo.doors.CellData getSheetData(int sheetIndex);

    void setScreenUpdating(boolean screenUpdating);

    Object getNamedObject(String name);

    int getCellKind(app.core.sheet.Sheet sheet, int row, int column, int rowCount, int columnCount);

    app.model.sheet.Workbook getHost();

    int getCurrentCol();

    void selectSheets(int[] indexes, long flags);

    void deleteLines(boolean row, boolean col);

    /**
     * An Integer handle selects this overload, and an int selects getHeapSet(int, int) without
     * boxing.
     */
    Object[] getHeapSet(int owner, Integer handle);

    Object getObject(String name);

    app.model.sheet.Workbook getStatusBar();

    int getActiveSheetId();

    void clearRevisionMarks();

    void acceptRevisions(java.util.Vector relatedList);

    boolean rejectCellRevision(app.model.sheet.CellAttributes cellAttributes);

    boolean rejectRangeMove(app.model.sheet.CellAttributes cellAttributes);

    boolean rejectSheetMove(app.model.sheet.CellAttributes cellAttributes);

    String getSheetName(int col);

    void setAttribute(int key, int id, int sub, Object value);

    String getDocumentName();

    java.util.Vector getGroupSheets();

    boolean isModified();

    int[] getExtra(int sheetIndex, int kind, int index);

    void commitChanges();

    int[] getSheetIndexes();

    boolean hasProtectedCells(app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int rowSpan, int colSpan);

    int getStoredItem(int owner, int handle, int slot);

    void removeObject(int kind, int index);

    void setVisited(boolean visited);

    void setSheetBooleanAttribute(int sheetId, int kind, int index, boolean value);

    void setSheetAttribute(int sheetId, int kind, int index, Object value);

    int getStyleContext();

    emo.doors.undo.Change setRangeStyle(app.model.sheet.SheetModel[] sheetModels, int startRow, int startCol, int endRow, int endCol, Object components, int flags);

    void refresh();

    emo.doors.undo.Change applyStyleToBlock(int startRow, int startCol, int rowCount, int colCount, app.style.CellStyle cellStyle);

    Object getProperty(String key);

    void removeLink(app.doors.obj.LinkCell linkCell);

    int copyRefIndex(app.model.sheet.Workbook workbook, int refIndex);

    app.model.sheet.Formula getNamedFormula(app.model.sheet.SheetModel sheetModel, String name);

    int getCurrentView();

    void focusRow(int index);

    app.model.sheet.SheetModel getItem(int id);

    int[] getSelectedIndices();

    int getCurrentRow();

    emo.doors.AttributeTable getAttributeTable();

    int getFormatVersion();

    Integer getFormulaContext();

    app.model.sheet.SheetModel[] getSheetArray();

    int[] getSelectedSheetPositions();

    boolean isNotifying();

    app.model.sheet.LinkHost getLinkHost();

    String[] getSheetNames();

    int getSheetPrintOrder(int sheetIndex);

    emo.doors.CellRange getPasteOptions();

    boolean isMessageEnabled();

    int getLayout();

    int indexOfSheet(Object sheet);

    java.util.Vector getDoors();

    void deleteSheets(int[] sheetIds);

    java.util.Vector getRangeSnapshot();

    emo.doors.undo.Change insertCellRange(app.model.sheet.SheetModel[] sheetModels, java.util.Vector targetList, boolean band, boolean shiftDown, boolean option, int flags);

    void putObject(String name, app.shape.ShapeList shapeList);

    int[] getSheetProperty(int sheetIndex, int kind, int index);

    java.util.Vector getOptions();

    boolean isEventEnabled();

    emo.doors.undo.Change setRowsHidden(app.model.sheet.SheetModel sheetModel, java.util.Vector ranges, boolean hide);

    emo.doors.undo.Change setColumnsHidden(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean hidden, int flags);

    String describeRevision(app.model.sheet.CellAttributes cellAttributes);

    emo.system.link.ClipItem copyRange(emo.system.AppContext appContext, String batch, int sourceSheet, int row, int column, int sourceWidth, int sourceHeight);

    app.model.sheet.Assistant preparePasteTarget(emo.system.AppContext appContext, String batch, int sheetIndex, int startRow, int startCol, int rows, int cols);

    void applyHighlight();

    void fireChanged();

    app.model.sheet.SheetModel findSheet(String name);

    int addRecord(int sheetId, Object[] fields);

    app.model.sheet.SheetModel getFormulaEnvironment();

    int sheetIndexOf(app.model.sheet.SheetModel sheetModel);

    emo.doors.CellData getPart(int key);

    /** The object in the slot of the table of data part key (revision records are part 0, table 20). */
    Object getEntry(int key, int table, int slot);

    /** Puts value in the slot of the table of data part index; null clears the slot. */
    default void setEntry(int index, int table, int slot, Object value) {
        // index picks the data part and table and slot address inside it, as in getEntry(int, int,
        // int). A missing part makes the call a no-op rather than an error.
        emo.doors.CellData part = getDataTable(index);
        if (part != null) {
            part.set(table, slot, value);
        }
    }

    void setModified(boolean modified);

    app.model.sheet.Workbook getShareInfo();

    app.model.sheet.SheetModel getSheetModel();

    Object[] getExtraItem(int sheetIndex, int id);

    java.util.Vector getPrimaryRefs();

    java.util.Vector getSecondaryRefs();

    app.model.sheet.SheetModel findSheet(int id);

    int getRangeKind(app.model.sheet.SheetModel sheetModel, int row, int column, int rowCount, int columnCount);

    void applyQuickStyle(app.style.CellStyle cellStyle);

    void replaceStored(int owner, int handle, Object value);

    Object[] getRow(int table, int row);

    int getEntryValue(int owner, int handle, int field);

    boolean isAutoUpdate();

    void fireSheetChanged(app.model.sheet.SheetModel sheetModel);

    app.style.CellStyle getDisplayStyle();

    void setSheetIntAttribute(int sheetId, int kind, int index, int value);

    void setLocked(boolean locked);

    int[] getSheetIndices(app.model.sheet.SheetModel[] sheetModels);

    void setRedrawEnabled(boolean redrawEnabled);

    app.style.CellStyle getUserDefaultStyle();

    app.style.CellStyle getActiveCellStyle();

    java.util.Vector getLinkList();

    Object[] getLinkTarget(int refIndex);

    String[] getRefParts(int refIndex);

    int indexOfSheetName(String sheetName);

    app.input.TextEditorHandle getTextEditor();

    emo.doors.CellData getStoreOf(int index);

    /**
     * The default deleteCells compares this count with 1 to keep the last sheet.
     */
    int size();

    void addSheet(app.model.sheet.SheetModel insertSheet);

    void applyFlags(int[] indices, long flags);

    java.util.Vector getColumns();

    Object[] getEntries(int index, int kind);

    int getSharedTable();

    void setNormalStyle(app.style.CellStyle normalStyle);

    boolean isScreenUpdating();

    void refreshScreen();

    app.doors.obj.DocObject getSourceInfo();

    app.formula.ui.FormulaBar getInputBar();

    int getCursorRow();

    int getCursorColumn();

    boolean isStructureLocked();

    void removeProperty(int index, int key);

    app.model.sheet.SheetModel getEntry(int index);

    emo.doors.DoorHelper getDoorContext();

    String getSheetName();

    emo.doors.AttrLibrary getAttrLibrary();

    void setEditing(boolean editing);

    emo.doors.undo.Change removeCells(boolean band, boolean shiftUp, java.util.Vector srcRanges);

    void writeValue(int index, int value, boolean flag);

    void setEventFlag(boolean eventFlag);

    int getEventSource();

    app.grid.model.LinkProvider getLinkProvider();

    void setRepaintEnabled(boolean repaintEnabled);

    BookConfig getConfig();

    app.sheet.select.CellDragController getSelectionGuard();

    int getViewContext();

    void selectSheetById(int id);

    int getIndex();

    /** The book's objects whose state the object undo actions save and restore: its defined names. */
    java.util.Vector getObjectList();

    /** Sheet index of the book, as the callers that see the sheets as the book's tables name it. */
    default SheetModel getTable(int index) {
        // An int index goes straight to getSheet(int), so its range rules apply unchanged.
        return getSheet(index);
    }

    /**
     * getClipItem answers chart sheets from here, passing the sheet's id, before it looks at
     * CLIP_ITEMS.
     */
    app.book.data.ClipItemHolder getChartSheetHolder(int id);

    /** The object kept under the key, such as the table list under "LIST" (app.shape.ShapeList). */
    Object getAttribute(String key);

    app.input.SheetView getCellLock();

    String[] getHiddenSheets();

    boolean hasExternalRefs();

    int getUpdateFlags();

    void notifyChange(app.model.sheet.Workbook workbook, long flags);

    int[] encodeSheets(app.model.sheet.SheetModel[] sheetModels);

    long getPropertyId(String name);

    emo.doors.DataTable getPropertyTable(int key);

    int getHeapSetItem(int owner, int handle, int slot);

    void updateSheets(int[] indexes, long flags);

    Object getList(String name);

    void markRanges(java.util.Vector ranges, boolean flag);

    int getSheetIdAt(int sheetIndex);

    Calculation getCalculation();

    int getCurrentViewId();

    int getSheetIndex(int sheetId);

    void selectSheets(int[] indexes);

    int resolveObjectId(int sheetIndex, int id);

    java.util.Vector getRelatedRevisions(app.model.sheet.CellAttributes cellAttributes);

    boolean isRevisionInScope(app.model.sheet.CellAttributes cellAttributes, int sheetIndex, int rejected, int author, emo.doors.CellRange[] cellRanges);

    void moveReferences(int sheetIndex, int fromSheet, int startRow, int startCol, int rowCount, int colCount, int toRow, int toCol);

    void moveReferencesInSheet(int startRow, int startCol, int rowCount, int colCount, int toRow, int toCol);

    void markRevision(app.model.sheet.CellAttributes cellAttributes);

    void clearRevisionLog();

    /** The workbook's data table at key (table 0 keeps the change log under key 20). */
    emo.doors.CellData getBookInfo(int key);

    boolean hasLogSheet();

    void listRevisions();

    boolean hasRevisions();

    void finishRevisionUpdate();

    void putProvider(String name, app.overlay.PrintRangeManager printRangeManager);

    Object[] loadObjects(int key, int table);

    app.overlay.PrintRangeManager getProvider(String sourceObjectType);

    int getNameIndex(String name);

    boolean hasName(String name);

    void storeObjects(int key, int table, Object[] items);

    void setRecordField(int sheetId, int handle, int field, int value);

    void removeRecord(int sheetId, int handle);

    String getDoorModel();

    void setAttributeValues(int sheetId, int recordIndex, Object[] recordValues);

    int addAttributeValues(int sheetId, Object[] recordValues);

    int[] getShareSession();

    java.util.Vector getShareUser();

    emo.doors.CellData getObjectTable(int key);

    void setObject(int key, int table, int slot, Object value);

    /**
     * An int value selects this overload, and a byte value selects the byte one below. Java
     * prefers the exact byte match over widening to int.
     */
    void setRecordValue(int sheetId, int handle, int field, int value);

    void setRecordValue(int sheetId, int handle, int field, byte value);

    boolean isRangeBlocked(app.model.sheet.SheetModel sheetModel, int row, int column, int rowCount, int columnCount);

    java.util.Vector getSharedFormulas();

    int getArrayFormulaCount();

    String getPathName();

    boolean needsSheetSync();

    java.util.Vector getSlaveSheets();

    app.errors.ErrorHandler getExtensionHandler();

    /** The handler of the ranges that other sessions of a shared book mark ('b' messages). */
    HighlightHandler getHandler();

    boolean needsAutoFit(Object source);

    void setAlignment(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, char alignType, boolean vertical, int flags);

    void setWrap(java.util.Vector ranges, char wrapType, boolean wrap);

    void clearFlag(java.util.Vector ranges, boolean flag);

    void setLocked(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, Boolean locked, int flags);

    void setHidden(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, Boolean hidden, int flags);

    void clearBorders(java.util.Vector ranges, int flags);

    void applyCellStyle(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int kind, int flags);

    void applyNumberFormat(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, app.style.CellStyle cellStyle, int index, boolean refresh, int flags);

    void applyColors(app.model.sheet.SheetModel[] sheetModels, int left, int top, int right, int bottom, app.style.CellStyle cellStyle, int flags);

    void setValidation(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean cut, boolean pasted, boolean available, int flags);

    void setProtection(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean hidden, boolean locked, int flags);

    void moveSheet(int index, int target, byte type);

    int getChangeState();

    void setLinkFormat(int index, char code, int[] sheets);

    void clearSheets(int[] sheets);

    boolean isBatchMode();

    void setAttributes(int sheetIndex, int kind, emo.doors.CellRange[] cellRanges, int flags);

    String columnName(int column);

    app.model.sheet.SheetModel newSheet();

    void resetState();

    app.persist.BookFile.IO getIO();

    void removeExtraItem(int sheetIndex, int id);

    void setExtra(int sheetIndex, int kind, int index, Object value, int flags);

    int addExtraItem(int sheetIndex, Object[] items);

    java.util.Vector getTypedViews();

    java.util.Vector getViews();

    /**
     * redraw repaints the view this returns and skips the repaint when it is null.
     */
    app.input.SheetView getMainView();

    int getDisplayMode();

    app.style.CellStyle getCurrentStyle();

    boolean isTextFormat(app.model.sheet.SheetModel sheetModel, int column, int row);

    java.util.Vector getStyleNames();

    emo.doors.undo.Change applyDefaultStyle(app.style.CellStyle cellStyle, int flags);

    emo.doors.undo.Change applyToSelection(app.style.CellStyle cellStyle, int flags);

    void applyToRange(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags);

    boolean isSuspended();

    java.util.Vector getSheetModels();

    java.util.Vector getPivotContainers();

    /** The folder path of the workbook's file (empty while it has none). */
    String getPath();

    String getTitle();

    emo.doors.CellData getStorage(int key);

    void setBoolean(int table, int row, int field, boolean value);

    int addRow(int table, Object[] fields);

    /**
     * An Integer row selects this overload, and an int row selects removeRow(int, int).
     */
    void removeRow(int table, Integer row);

    void removeRow(int table, int row);

    /**
     * This is one of four getEntry overloads, told apart by their parameters. It takes two ints
     * and gives an Object[]; three ints give an Object, and a single int gives a SheetModel.
     */
    Object[] getEntry(int owner, int handle);

    int addEntry(int owner, Object[] items);

    void setEntry(int owner, int handle, Object[] items);

    void removeEntry(int owner, int handle);

    app.model.sheet.SheetModel addSheet();

    int getState();

    void removeObject(int kind, Integer index);

    int getDefaultRowHeight();

    int getDisplayOptions();

    app.model.sheet.SheetModel getSheetOfType(byte type, int index);

    boolean isVisited();

    boolean isLoaded();

    java.util.Vector getAdditionalSheets();

    emo.sheet.PivotContainer getCalcState();

    java.util.Vector getMainObjects();

    java.util.Vector getAuxObjects();

    void pasteObject(app.model.sheet.SheetModel[] sheetModels, int x, int y, Object cellData, Object option, int flags);

    void releaseRef(int sheetIndex, int refId);

    void setIntProperty(int index, int sect, int key, int value);

    /** The directory of the book's file, ending with the separator. */
    String getDirectory();

    boolean isNameOmitted();

    Object[] getExternalReference(int index);

    app.model.sheet.SheetModel getSheet(byte type, int index);

    app.model.sheet.SheetModel insertSheet(int index);

    void fitRowHeights(java.util.Vector ranges);

    void fitColumnWidths(java.util.Vector ranges);

    void setRowHeight(int height);

    void setColumnWidth(int width);

    void setStandardRowHeight(int standardRowHeight);

    void setStandardColumnWidth(int standardColumnWidth);

    boolean isRightToLeft();

    boolean isRedrawEnabled();

    void setPrintPreview(boolean printPreview);

    app.model.sheet.Workbook getSelection(Object owner);

    String[] getLinkNames(int refIndex);

    app.model.sheet.SheetModel getSheetAt(byte type, int index);

    int getSelectedRow();

    void setSheetName(app.model.sheet.SheetModel sheetModel, String name);

    int getDefaultFont();

    boolean isAttached();

    void setAttached(boolean attached);

    void recalculate();

    void clearCells(int startRow, int startCol, int endRow, int endCol);

    void refreshRange(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol);

    /**
     * insertSheetsAt calls this once per new sheet with null positions.
     */
    app.model.sheet.SheetModel insertSheets(int index, Object positions);

    /** Inserts count new sheets at sheet index beginPos; the new sheets, or null when none could be made. */
    default app.model.sheet.SheetModel[] insertSheetsAt(int beginPos, int count) {
        // Math.max keeps a negative count from throwing NegativeArraySizeException, so the array
        // is then empty.
        app.model.sheet.SheetModel[] made = new app.model.sheet.SheetModel[Math.max(0, count)];
        for (int i = 0; i < made.length; i++) {
            // Sheet i goes to beginPos + i, so the new sheets keep their order. For example, count
            // 3 at beginPos 2 inserts at 2, 3 and 4.
            made[i] = insertSheets(beginPos + i, null);
        }
        // Any count of zero or below returns null, while a positive count returns the array even
        // if some elements are null.
        return count <= 0 ? null : made;
    }

    boolean removeByIds(int[] ids);

    String moveSheetsTo(int targetIndex, int[] fromIndices);

    int indexOfItem(app.model.sheet.SheetModel sheet);

    java.util.Vector getCurrentList();

    void setSuspended(boolean suspended);

    boolean isProtected2();

    boolean isHiddenCell();

    java.util.Vector listNames(String reference, boolean message);

    app.model.sheet.SheetModel getCellTable();

    void removeNamedStyle(String name);

    java.util.Vector getExtraSheets();

    boolean checkReplace(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, Object value, int kind, int flags);

    boolean checkModify(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int kind, int flags);

    boolean hasConflict(app.model.sheet.SheetModel sheet, int startRow, int startCol, int endRow, int endCol);

    boolean applyDoorChange(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, int kind, int flags);

    boolean isAutoCalcEnabled();

    void applyContext(emo.system.AppContext appContext);

    boolean beginCellEdit(app.model.sheet.SheetModel sheetModel, int row, int column);

    boolean isPasswordSet();

    int getColumnCount();

    void setColumnCount(int columnCount);

    boolean isShared();

    int getCurrentColumn();

    void resetViews();

    void resetSelections();

    void setSlotBoolean(int table, int slot, int field, boolean value);

    void setSlotObject(int table, int slot, int field, Object value);

    int addSlot(int table, Object[] fields);

    Object[] getSheetProperty(int sheetIndex, int kind);

    void removeSheet(app.model.sheet.SheetModel sheetModel);

    int getMaxColumn();

    int getMaxRow();

    void copyRegions(app.model.sheet.SheetModel[] dstSheets, emo.doors.CellRange[] dstRanges, app.model.sheet.SheetModel[] srcSheets, emo.doors.CellRange[] srcRanges, int flags, boolean flag, Object data);

    app.model.sheet.SheetModel getCurrentSheet();

    java.util.Vector getSheetRanges();

    void setSelection(Object selection);

    void applyRanges(java.util.Vector ranges, boolean flag);

    app.model.sheet.SheetModel getPermissions();

    void updateRange(int authorIndex, int startRow, int startCol, int endRow, int endCol);

    app.model.sheet.SheetModel getDocumentInfo();

    void setSelectionRanges(Vector ranges, boolean fire);

    int getBookKey();

    /** Whether one more sheet may be added to the book (the book's sheet limit). */
    default boolean canAddSheet() {
        // The limit check is made by DoorLayoutUtil with this book as its argument.
        return emo.sheet.layout.DoorLayoutUtil.isSheetWithinLimit(this);
    }

    /** The store the book's data is saved to: its document's save state. */
    default Object getStorage() {
        // getDocument is called twice, so an implementation that returns a different document each
        // time could yield a state from another document than the one tested.
        return getDocument() == null ? null : getDocument().getSaveState();
    }

    /** Makes sheet sheetId a chart sheet showing holder; getChartSheetHolder(sheetId) then gives it. */
    void registerChartSheet(int sheetId, app.layout.ChartHolder holder);

    emo.sheet.DocOptions getDocOptions();

    boolean isSecure();

    boolean isEditing();

    java.util.Vector getDoorList();

    emo.sheet.SheetCodec getCodec();

    boolean checkSheets(app.model.sheet.SheetModel[] sheets, emo.doors.CellRange[] ranges, int type, int option);

    void applySheets(app.model.sheet.SheetModel[] sheets, emo.doors.CellRange[] ranges, Object data, int type, boolean flag, emo.doors.undo.ChangeList changes);

    boolean hasAttributes(app.model.sheet.SheetModel[] sheetModels, app.data.cell.CellRegion[] cellRegions, int kind, int flags);

    app.collab.share.msg.SaveLock getSaveLock();

    emo.doors.undo.Change insertCells(boolean band, boolean shiftDown, java.util.Vector ranges);

    emo.doors.undo.Change insertColumns(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean band, boolean shiftDown, boolean option);

    emo.doors.undo.Change removeColumns(app.model.sheet.SheetModel[] sheetModels, java.util.Vector ranges, boolean band, boolean shiftUp, int flags);

    java.util.Vector getConditionalFormats();

    int getViewId();

    int getActiveIndex();

    void stopEdit();

    void moveSheetsTo(int target);

    void copySheetsTo(int target);

    boolean hasSheetTabs();

    /** The indexes of the selected sheets (the sheets an edit of the book applies to). */
    int[] getSheetOrder();

    emo.doors.undo.Change deleteRows(java.util.Vector ranges, boolean band, boolean shiftUp);

    boolean getEventFlag();

    app.persist.DataStream getEditBuffer();

    String getKey();

    int[] getRangeIndexes();

    int getSelectionState();

    String getActiveSheetName();

    boolean isSharedEditing();

    boolean isRangeLocked(app.model.sheet.SheetModel sheet, int row, int column, int rowCount, int columnCount);

    java.util.Vector getCellRefs();

    java.util.Vector getChartRefs();

    boolean isRepaintEnabled();

    boolean isEmbedEditing();

    void flushEdits();

    boolean confirmEmbedEditing(boolean enabled);

    void setEmbedEditing(boolean embedEditing);

    void applyEmbedEditing(boolean enabled);

    app.model.sheet.SheetModel getView();

    int getSheetCodes();

    /**
     * endEdit only forwards here, so overriding this changes both names.
     */
    void stopEditing();

    /** Ends the editing of a cell of the workbook (the other name of {@link #stopEditing}). */
    default void endEdit() {
        // Nothing else is done, so the effect is whatever stopEditing does.
        stopEditing();
    }

    /** Selects rows x columns cells from (row, column) in the active view of this workbook. */
    default void select(int row, int column, int rows, int columns) {
        // Each step can end the call silently: no context, no active view, or an active view
        // showing another workbook.
        emo.system.AppContext ctx = getMainControl();
        app.input.SheetView view = ctx == null ? null : ctx.getActiveView();
        // The identity test (==) makes sure the selection only changes when this very workbook is
        // on screen.
        if (view != null && view.getWorkbook() == this) {
            // The single cell is selected first, so it stays the active cell when a larger range
            // follows.
            view.select(row, column);
            // A range is selected only when it spans more than one cell. For example, row 2,
            // column 3, rows 4, columns 1 selects (2,3) and then (2,3)-(5,3); rows 1, columns 1
            // stops after the single cell.
            if (rows > 1 || columns > 1) {
                view.select(new emo.doors.CellRange(row, column, row + rows - 1, column + columns - 1));
            }
        }
    }

    /** Selects the ranges (the first one) in the active view of this workbook, keeping the active cell. */
    default void selectCells(int activeCell, java.util.Vector ranges) {
        emo.system.AppContext ctx = getMainControl();
        app.input.SheetView view = ctx == null ? null : ctx.getActiveView();
        // Nothing happens unless this workbook is in the active view and the list is non-null,
        // non-empty and starts with a CellRange. Later elements are never selected.
        if (view != null && view.getWorkbook() == this && ranges != null && !ranges.isEmpty()
                && ranges.get(0) instanceof emo.doors.CellRange) {
            view.select((emo.doors.CellRange) ranges.get(0));
        }
    }

    void activateSheet(app.model.sheet.SheetModel sheetModel, int index, long flags);

    int getSheetPosition(app.model.sheet.SheetModel sheetModel);

    /**
     * The three-argument overload below forwards to this one with the sheet's name.
     */
    void unhideSheet(String name);

    /** Shows a hidden sheet again. */
    default void unhideSheet(app.model.sheet.SheetModel sheet, int viewContext, boolean record) {
        // The sheet must be non-null, because its name is read. The lookup by that name is left to
        // unhideSheet(String).
        unhideSheet(sheet.getName());
    }

    int[] getSheetIdArray();

    int indexOfSheet(int sheetId);

    /**
     * notifySheetChanged passes a one-element array built from the sheet's getSheetId here.
     */
    void applySheetFlags(int[] indexes, long flags);

    int getSheetContext(int sheetId);

    void moveObjects(app.model.sheet.SheetModel sourceSheet, app.model.sheet.SheetModel targetSheet, int x, int y, emo.interfaces.graphics.ISolidObject[] objects);

    java.util.Vector getOtherSheets();

    int getSheetID();

    int getSheetViewID();

    void preparePageBreaks();

    int getSheetId();

    int getSheetViewId();

    int getViewState();

    int getActivePane();

    app.model.sheet.SheetModel getEditor();

    app.cell.comment.CommentManager getCommentManager();

    emo.file.print.PrintOptions getPrintOptions();

    void setPrintOptions(emo.file.print.PrintOptions printOptions);

    void startEdit();

    int getSelectedShape();

    /** The context that keeps the workbook's hyperlinks: the workbook itself. */
    default Object getLinkContext() {
        // The workbook is its own link context, so callers get the same object as this.
        return this;
    }

    /** The embedded items (charts) being edited, by workbook and sheet index. */
    java.util.Map<Workbook, java.util.Map<Integer, app.book.data.ClipItemHolder>> CLIP_ITEMS =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The embedded item being edited on the sheet, or null. */
    default app.book.data.ClipItemHolder getClipItem(int sheetIndex) {
        // The lookup in CLIP_ITEMS happens before the chart-sheet test, but its result is used
        // only for sheets that are not chart sheets.
        java.util.Map<Integer, app.book.data.ClipItemHolder> items = CLIP_ITEMS.get(this);
        SheetModel sheet = getSheetAt(sheetIndex);
        // A chart sheet is answered from getChartSheetHolder by the sheet's id, even when
        // CLIP_ITEMS holds an item for that index. A null sheet, for example at an index out of
        // range, falls through to the map.
        if (sheet != null && sheet.isChartSheet()) {
            // on a chart sheet, its chart
            return getChartSheetHolder(sheet.getId());
        }
        // A book that never called setClipItem has no inner map, and the result is null.
        return items == null ? null : items.get(sheetIndex);
    }

    default void setClipItem(int sheetIndex, app.book.data.ClipItemHolder item) {
        // computeIfAbsent makes this book's inner HashMap on first use, and each later call
        // replaces the item at that index. The outer map holds books as weak keys, so an entry can
        // go once the workbook is no longer referenced elsewhere.
        CLIP_ITEMS.computeIfAbsent(this, k -> new java.util.HashMap<>()).put(sheetIndex, item);
    }

    app.input.CopyMarker getCopyMarker();

    int getActiveCell();

    app.model.sheet.Workbook getEnvironment();

    void moveSheets(Object target, int[] sheetIndexes);

    boolean isEmbedded();

    void moveSelectedSheets(Object target);

    boolean isEmbedSupported();

    int getEmbedState();

    /** The context pastes of this book record references in (the program window of the book). */
    Object getPasteContext();

    void setEmbedState(int state);

    void setEmbedSupported(boolean supported);

    boolean references(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel);

    void onWorkbookChanged(app.model.sheet.Workbook workbook, boolean state);

    boolean isAutoRecalc();

    boolean isSilent();

    boolean isBusy();

    java.util.Vector getPendingItems();

    java.util.Vector getAlternateSheetList();

    int indexOfSheetRef(app.model.sheet.SheetModel sheetModel);

    app.sheet.edit.view.DataEntry[] getDataEntries();

    int getSheetIdMax();

    void putProperty(String key, long value);

    void setFormats(java.util.Vector list);

    int getSheetLevel(int index);

    int nextStyleId();

    Object[] getPropertyArray(int index, int sec);

    int appendProperty(int index, Object[] item);

    int getDefaultFontHeight();

    boolean isEditLocked();

    String getNewSheetName();

    void setSelection(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol);

    Object getDefaultFormat();

    app.input.SheetView getControl();

    emo.doors.DocumentModel getSession();

    boolean canEditRange(app.model.sheet.SheetModel sheetModel, emo.doors.CellRange cellRange, int kind, int flags);

    emo.doors.DocumentModel getParent();

    emo.doors.undo.Change createDoorChange(boolean option, boolean rowMode, java.util.Vector ranges);

    StyleTable getStyleCache();

    /** The colour palette that tab colour indexes refer to. */
    default app.style.color.ColorPalette getColorTable() {
        // A new palette is made on every call, so changes made to one returned palette are not
        // seen by the next call.
        return new app.style.color.ColorPalette();
    }

    /** The palette the colors of the book's styles are taken from: its style table. */
    default StyleTable getPalette() {
        // The palette is the style table itself, so colour lookups and style lookups share one
        // table.
        return getStyleTable();
    }

    /** The cell styles of the book (its style table). */
    default StyleTable getCellStyles() {
        // This returns the same object as getStyleTable and getPalette.
        return getStyleTable();
    }

    short findNameIndex(String name);

    app.editor.model.text.DocumentModel getRevisionSettings();

    void releaseDoors(java.util.Vector ranges);

    emo.doors.undo.Change createDoorRemoval(boolean option, boolean rowMode, java.util.Vector delRange);

    boolean isLocal();

    app.model.sheet.Workbook getProtection();

    void putAttribute(int key, int table, int slot, app.model.sheet.CellAttributes cellAttributes);

    void setHasFormula(boolean hasFormula);

    void setBooleanProperty(int index, int sect, int key, boolean value);

    app.style.CellStyle getCellStyle(app.model.sheet.SheetModel sheetModel, int row, int column, boolean flag);

    String getBinderName();

    int getDocId();

    int getModelRegistry();

    int getEditKey();

    app.hyperlink.LinkFactory getLinkFactory();

    boolean isLoading();

    int getUndoKey();

    int[] getIdList();

    void fireSheetEvent(int sheetId, int kind, int index, int[] rows);

    void selectSheet(int index);

    boolean isRangeProtected(app.model.sheet.SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, boolean warn);

    emo.doors.ObjectMap getObjectMap();

    int[] getShareId();

    void updateRefRange(int refIndex, int firstRow, int firstCol, int lastRow, int lastCol);

    String getFolder();

    Object getSheetRef(int sheetId);

    app.model.chart.ObjectLayer getObjectLayer(int index);

    java.util.Vector getSelections();

    int getUndoMark();

    int getSelectionMark();

    void restoreUndoMark(int mark);

    void restoreSelectionMark(int mark);

    void setProtected(boolean protect);

    void setUpdating(boolean state);

    app.model.book.SourceAttachment getPasteSession();

    int getActiveArea();

    int getActiveId();

    app.model.sheet.SheetModel getActiveModel();

    void insertRows(java.util.Vector ranges, boolean band, boolean shiftDown);

    app.model.sheet.SheetModel getSheetManager();

    /** What a sheet reference stands for in this book: the book it resolves to, then its sheet indexes; null when it does not resolve. */
    Object[] resolveReference(Object sheetRef);

    int getRefStyle();

    void refreshNames();

    app.model.binding.DataSource getDataHandler();

    app.model.sheet.ModelView getModelView();

    int getProtector();

    emo.sheet.SheetBase.Overlay getOverlay();

    int getEventTarget();

    int getHeaderWidth();

    Object getManager(String name);

    void setInt(int chartId, int part, int key, int value);

    void setInt(int table, int row, int field, Object value);

    emo.doors.CellData getFilterData(int sheetIndex);

    void showMessage(app.model.sheet.SheetModel sheetModel, String message);

    app.resource.text.ResourceTable getResourceTable();

    void setSlotInt(int table, int slot, int field, int value);

    void restoreCellValue(app.model.sheet.SheetModel sheetModel, int row, int column, Object value);

    app.input.SheetView getObjectManager();

    boolean refersTo(app.model.sheet.Workbook workbook, app.model.sheet.SheetModel sheetModel);

    int getDocuments();

    void setActiveCell(app.model.sheet.SheetModel sheetModel, int row, int column);

    String getWindowName();

    boolean intersectsArrayFormula(app.model.sheet.SheetModel sheetModel, int startCol, int startRow, int colCount, int rowCount);

    void applyStyleUndoable(app.style.CellStyle cellStyle, int flags, String editName);

    byte getType();

    boolean hasValidation();

    void setValidationId(int validationId);

    boolean isNameDefined(int sheetId, String name);

    void applyStyle(Object style, int mergeMode, boolean option, int flags);

    boolean isR1C1Style();

    Object[] getMultiSheetRef(int arrayIndex);

    int getArrayRowCount(int arrayIndex, int row);

    Object[][] getArrayValues(int arrayIndex, int firstRow, int firstCol, int lastRow, int lastCol);

    void updateRefRange(Object[] reference, int firstRow, int firstCol, int lastRow, int lastCol);

    boolean isCellProtected(app.model.sheet.SheetModel sheetModel, int row, int column);

    app.overlay.PrintRangeManager getComponent(String name);

    void applyStyle(app.model.sheet.SheetModel sheetModel, java.util.Vector ranges, app.style.CellStyle cellStyle, int flags);

    void showSheet(app.model.sheet.SheetModel sheetModel, int index, boolean flag);

    void cancelInput();

    int addAuthor(String bookName, String bookPath, String firstSheet, String lastSheet);

    app.layout.ChartHolder getSheetObject(int sheetId);

    app.book.data.ClipItemHolder getChartHolder(int sheetIndex);

    Object getCellObject(int sheetIndex, int cellRow, int cellColumn);

    boolean isManualUpdate();

    emo.system.AppContext getEditState();

    boolean isQuiet();

    app.print.model.ShapeList getShapeList(String name);

    java.util.Vector getSelectionList();

    Workbook getRedrawer();

    /** Repaints the book's main view. */
    default void redraw() {
        // When there is no main view, nothing is repainted and no error is raised.
        app.input.SheetView view = getMainView();
        if (view != null) {
            view.repaint();
        }
    }

    void setSelectionState(int selectionState);

    void setActiveSheetId(int id);

    app.book.data.ClipItemHolder getChartItem(int sheetIndex);

    boolean isUpdating();

    boolean canPaste(app.model.sheet.SheetModel[] sheets, emo.doors.CellRange[] ranges, app.model.sheet.Assistant assistant, int flags, int mode);

    boolean checkEdit(app.model.sheet.SheetModel[] sheetModels, emo.doors.CellRange[] cellRanges, app.model.sheet.Assistant assistant, int flags, int mode);

    int getUndoSource();

    int getActiveState();

    void notifyPaste(app.model.sheet.SheetModel[] srcSheets, emo.doors.CellRange[] srcRanges, app.model.sheet.SheetModel[] dstSheets, emo.doors.CellRange[] dstRanges, int flags, boolean before, emo.doors.undo.ChangeList changes);

    boolean isStructureProtected();

    emo.doors.CellData getSheetState(int index);

    emo.system.AppContext getRecalcOptions();

    boolean isRectFree(String sheetId, int startRow, int startCol, int endRow, int endCol);

    void setGridVisible(boolean visible);

    void fireEvent(app.model.sheet.Workbook workbook, int kind, long flags);

    int addSharedObject(int kind, Object value);

    void toText(emo.doors.value.CellValue value);

    boolean canModify(emo.doors.CellRange[] cellRanges);

    emo.doors.ObjectCopier getObjectCopier();

    void notifyChange(app.model.sheet.Workbook workbook, int kind, long flags);

    boolean canEdit(emo.doors.CellRange[] cellRanges);

    void update(app.model.sheet.SheetModel sheetModel);

    int[] getSelectedIndexes(app.model.sheet.Workbook workbook);

    void refreshView(int kind);

    emo.interfaces.graphics.ISolidObject getObject(int type, int index);

    Object getData();

    void setAdvancedFilter(boolean option, boolean enabled);

    void setFilter(boolean option, boolean enabled);

    void removeFilter(boolean option, boolean enabled);

    void removeHyperlink();

    boolean canFilter();
}
