/*
 * Declares what callers can ask of one workbook sheet: cell values and objects, styles, row
 * heights and column widths, hidden and filtered lines, merged ranges, selection, protection,
 * stored records and formula regions. Nearly all of it is abstract, and many methods return a
 * Change for the undo history. The default methods build on abstract ones: selectRanges feeds
 * setSelection, isEditing walks from the workbook to its active view, and createRepaintEdit and
 * removeValidation wrap edits in changes whose undo and redo fire events or restore a list. Blocks
 * are passed either by end cell or by start cell and counts, and some parameter lists put the
 * column first.
 */
package app.model.sheet;

import app.style.CellStyle;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import java.util.Map;
import java.util.Vector;

/**
 * A sheet of a workbook: its cells, styles, rows and columns, merged ranges, selection and protection.
 */
public interface SheetModel extends app.core.sheet.Sheet {

    Workbook getWorkbook();

    Workbook getBook();

    DocumentModel getDocument();

    DocumentModel getOwner();

    DocumentModel getBinder();

    int getId();

    void setId(int id);

    int getSheetId();

    int getIndex();

    int getSheetIndex();

    String getName();

    String getSheetName();

    void setName(String name);

    /** Names the sheet after the name linked at the index of its linker's name table (268435484). */
    default void setNameId(int id) {
        // With no linker there is nothing to look the name up in, so the call leaves the sheet's
        // name unchanged.
        emo.doors.SheetLinker linker = getLinker();
        Object name = linker == null ? null : linker.get(268435484, id);
        // Only a String result renames the sheet. No entry, or an entry of another type, leaves
        // the name as it is, and nothing reports that the id matched no name.
        if (name instanceof String) {
            setName((String) name);
        }
    }

    boolean isChartSheet();

    void setDeleted(boolean deleted);

    CellData getSheetData();

    CellData getCell(int row, int col);

    CellData getCellData(int row, int col);

    Object getCellValue(int row, int col);

    Formula getValue(int row, int col);

    Object getCellObject(int row, int col);

    Object getCellObject(int row, int col, int kind);

    void setCellObject(int row, int col, Object o);

    void setCellObject(int row, int col, Object o, int flags);

    void putCellObject(int row, int col, Object o);

    /**
     * With six arguments (start cell, rows, cols, the object and flags) this setCellObject is
     * chosen. It reads a block size rather than an end cell and, unlike the void overloads,
     * returns a Change.
     */
    Change setCellObject(int row, int col, int rows, int cols, Object o, int flags);

    void setValue(int row, int col, Object value);

    void putValue(int row, int col, Object value, int flags);

    void putCellValue(int row, int col, Object value, int flags);

    void putCellData(int row, int col, CellData cell, int flags);

    void setCellValue(int row, int col, Object value);

    /**
     * A String argument, and a bare null, bind to this overload rather than to setCellValue(int,
     * int, Object), because String is the more specific parameter type.
     */
    void setCellValue(int row, int col, String value);

    void setCellValue(int row, int col, Object value, int flags);

    void setCell(int row, int col, CellData cell);

    void setCell(int row, int col, CellData cell, int flags);

    void setCellData(int row, int col, CellData cell);

    void setCellData(int row, int col, CellData cell, int flags);

    int getStyleIndex(int row, int col);

    int getCellStyleIndex(int row, int col);

    /**
     * Five ints select this block form, read as startRow, startCol, endRow, endCol and style;
     * setStyleRange declares the same parameter list.
     */
    void setStyleIndex(int startRow, int startCol, int endRow, int endCol, int style);

    /**
     * Four ints select this overload, so the third argument is read as the style and the fourth as
     * flags. setStyleIndex(1, 2, 3, 4) therefore applies style 3 to cell (1, 2) rather than to a
     * block; a block needs the five-argument form.
     */
    void setStyleIndex(int row, int col, int style, int flags);

    /**
     * An int third argument binds here (style index, then flags). A CellStyle third argument with
     * int flags binds to the overload that returns a Change, and a CellStyle with a boolean binds
     * to setCellStyle(int, int, CellStyle, boolean).
     */
    void setCellStyle(int row, int col, int style, int flags);

    CellStyle getCellStyle(int row, int col);

    Change setCellStyle(int row, int col, CellStyle style, int flags);

    /**
     * setRowStyle is overloaded on its second argument: an int style with a mode here, a CellStyle
     * alone, or a CellFormat with flags. The static type of that argument decides which one runs.
     */
    void setRowStyle(int row, int style, int mode);

    void setColumnStyle(int col, int style, int mode);

    void setRowStyle(int row, CellStyle style);

    /**
     * The one-argument setStyleIndex takes only a style and no cell; the other overloads address a
     * single cell with flags, or a block by its end cell.
     */
    void setStyleIndex(int style);

    void setDefaultStyle(int style);

    int getRowStyle(int row);

    int getRowStyleIndex(int row);

    void setRowStyleIndex(int row, int style, int mode);

    int getColumnStyle(int col);

    int getColumnStyleIndex(int col);

    void setColumnStyleIndex(int col, int style, int mode);

    int getSheetStyleIndex();

    void setSheetStyleIndex(int style);

    int getDefaultStyle();

    boolean isRowHidden(int row);

    boolean isColumnHidden(int col);

    boolean isColHidden(int col);

    void setRowHidden(int row, boolean hide);

    void setRowHidden(int row, boolean hide, int flags);

    void setColumnHidden(int col, boolean hide);

    void setRowFiltered(int row, boolean filtered, int flags);

    void setRowFiltered(int row, boolean filtered);

    boolean isFiltered();

    boolean hasHidden(boolean rows, int index);

    int getRowHeight(int row);

    int getRowHeight(int row, boolean evenHidden);

    void setRowHeight(int row, int height, boolean custom);

    Change setDefaultRowHeight(int height, int flags);

    boolean isRowHeightCustom(int row);

    Change setRowHeight(int row, int height, boolean custom, int flags);

    /**
     * Of the three setRowHeight overloads, only this one covers a Vector of ranges. It and the
     * single-row form with flags return a Change, while setRowHeight(int, int, boolean) returns
     * nothing.
     */
    Change setRowHeight(java.util.Vector ranges, int height, boolean custom, int flags);

    int getColumnWidth(int col);

    int getColumnWidth(int col, boolean evenHidden);

    int getRawColumnWidth(int col, boolean evenHidden);

    boolean isColumnWidthCustom(int col);

    Change setColumnWidth(int col, int width, boolean custom, int flags);

    void setColumnWidth(int col, int width, boolean custom);

    int getDefaultRowHeight();

    void setDefaultRowHeight(int height);

    int getDefaultColumnWidth();

    void setDefaultColumnWidth(int width);

    int getTotalColumnWidth();

    int getRowCount();

    int getUsedRowCount();

    int getMaxRow();

    int getMaxRowCount();

    int getMaxColumnCount();

    int getLastRow();

    int getLastColumn();

    int getMaxColumn();

    int getColumnCount();

    int getUsedColumnCount();

    int getColumnCount(int row);

    int getRowLength(int row);

    int getLastColumnInRow(int row);

    int getLastColumn(int row);

    int getFirstColumnInRow(int row);

    int getRowCellCount(int row);

    SheetModel copyTo(emo.sheet.SheetTable target, int newId);

    float getScale();

    float getScaleX();

    float getScaleY();

    int getZoom();

    Change insertCells(Vector ranges, int mode, boolean option, int flags);

    /**
     * This five-argument clearRange reads the block by its end cell and returns a Change.
     * clearRange(int, int, int, int) near the end reads a start with row and column counts and
     * returns nothing, so the argument count changes what the third and fourth numbers mean.
     */
    Change clearRange(int startRow, int startCol, int endRow, int endCol, int flags);

    void clearContents(int startRow, int startCol, int endRow, int endCol);

    /**
     * createRepaintEdit calls this with a one-range Vector and flags 0, and puts the returned
     * Change in its list.
     */
    Change clearContents(Vector ranges, int flags);

    Change clearAll(Vector ranges, int flags);

    Change applyStyle(int startRow, int startCol, int endRow, int endCol, CellStyle style, int flags);

    boolean isWorksheet();

    boolean isAuxSheet();

    int getSheetType();

    /**
     * The parameter is a byte, and method calls do not narrow int constants, so setSheetType(1)
     * does not compile; pass (byte) 1 or a byte variable. setKind and setState(byte) follow the
     * same rule.
     */
    void setSheetType(byte type);

    void setKind(byte type);

    boolean isEmpty();

    boolean hasContent();

    boolean canDelete();

    void dispose();

    void clearCell(int row, int col);

    void createCell(int row, int col, Object value);

    void putCell(int row, int col, Object value);

    void putCell(int row, int col, Object value, int flags);

    void setCellText(int row, int col, String text);

    void setCellText(int row, int col, String text, int flags);

    void setFormula(int row, int col, Formula formula, int flags);

    Change setRangeValue(int startRow, int startCol, int endRow, int endCol, Object value, int flags);

    emo.doors.undo.Change setCellValues(int startRow, int startCol, int rows, int cols, Object value, int flags);

    CellStyle getStyle(int row, int col);

    CellStyle getStyleAt(int row, int col);

    int getStyleIndexAt(int row, int col);

    void setStyle(int row, int col, CellStyle style, int flags);

    /** Styles the cells from (startRow, startCol) to (endRow, endCol); returns the change that undoes it. */
    emo.doors.undo.Change setStyle(int startRow, int startCol, int endRow, int endCol, CellStyle style, int flags);

    Change applyFont(Vector ranges, CellStyle style, int size, int flags);

    Change clearFormats(Vector ranges, int flags);

    Change unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean fire);

    Change setRowsHidden(Vector ranges, boolean hide, int flags);

    Change hideRows(Vector ranges, boolean hide);

    boolean isVisible(int row);

    void setVisible(boolean visible, int row);

    Change setRowSize(int startRow, int endRow, boolean custom, int height);

    Change adjustRows(int startRow, int endRow, boolean custom, int mode);

    Change resizeWidth(Vector ranges, int width, boolean custom, int flags);

    Change resizeWidthAt(int col, int width, boolean custom, int flags);

    void setDefaultWidth(int width);

    void setDefaultHeight(int height);

    Change shiftCells(Vector ranges, int mode, int flags);

    Change removeRange(Vector ranges, boolean fire, int flags);

    int getTopRow();

    /** The same for a view and pane of the book; a book has one view. */
    default int getTopRow(int view, int pane) {
        // Returns getTopRow() whatever view and pane are passed; for example, getTopRow(1, 3)
        // equals getTopRow().
        return getTopRow();
    }

    int getLeftColumn();

    /** The same for a view and pane of the book; a book has one view. */
    default int getLeftColumn(int view, int pane) {
        // Likewise, getLeftColumn(v, p) equals getLeftColumn() for any v and p.
        return getLeftColumn();
    }

    Change setCellContent(int row, int col, int rows, int cols, Object value, int flags);

    void setCellContent(int row, int col, Object value);

    Change createCellChange(int row, int col, int rows, int cols, Object value, int flags);

    Change snapshotRange(int row, int col, int rows, int cols);

    Change fitRows(int startRow, int endRow);

    Change adjustRowHeights(int startRow, int endRow);

    Vector getMergedRanges();

    Vector getMergedRegions();

    Vector getMergedAreas();

    void setMergedRanges(Vector ranges);

    CellRange getMergedRange(int row, int col);

    CellRange getMergeRange(int row, int col);

    boolean isMerged(int row, int col);

    boolean isMergedCell(int row, int col);

    /**
     * This mergeCells reads a start cell and sizes (rows, cols) and returns a Change. The
     * seven-argument mergeCells near the end reads two corner cells instead, so the same four
     * numbers mean different blocks in the two.
     */
    emo.doors.undo.Change mergeCells(int startRow, int startCol, int rows, int cols, int flags, boolean fire);

    emo.doors.undo.Change removeMergedRegions(int startRow, int startCol, int endRow, int endCol);

    int getActiveRow();

    int getActiveColumn();

    int getActiveCol();

    void setActiveCell(int row, int col);

    Vector getSelectedRanges();

    Vector getSelection();

    Vector getSelections();

    Vector getSelectionRanges();

    Vector getRanges();

    Vector getRanges(Vector selection);

    Vector getCellRanges();

    void setSelectedRanges(Vector ranges, boolean fire);

    void setSelections(Vector ranges, boolean fire);

    void setSelection(Vector ranges, boolean fire);

    void setSelection(Vector ranges);

    void setSelectionRanges(Vector ranges);

    void setCellRanges(Vector ranges);

    /**
     * selectRanges calls this with the first range's start as the active cell and passes its
     * record argument through as fire.
     */
    void setSelection(Vector ranges, int row, int col, boolean fire);

    /** Selects the ranges, the active cell at the first one's start. */
    default void selectRanges(Vector ranges, boolean record) {
        // A null or empty list does nothing, leaving the current selection and active cell as they
        // were.
        if (ranges != null && !ranges.isEmpty()) {
            // Element 0 is cast to CellRange, so the list must hold a CellRange there; any other
            // type throws ClassCastException before setSelection runs.
            emo.doors.CellRange first = (emo.doors.CellRange) ranges.get(0);
            setSelection(ranges, first.getStartRow(), first.getStartColumn(), record);
        }
    }

    void setRanges(Vector ranges);

    boolean isProtected();

    boolean protect(String password, int options);

    boolean unprotect(String password);

    /** True when password is the sheet's protection password (any is when none is set). */
    boolean checkPassword(String password);

    int getProtection();

    int getProtectionFlags();

    int getProtectFlags();

    int getProtectOptions();

    int getProtectionOptions();

    void setLocked(boolean locked);

    void setChartSheet(boolean chart);

    boolean isLocked();

    boolean isReadOnly();

    boolean isHidden();

    boolean isHiddenSheet();

    void setHidden(boolean hidden);

    void fireChange(long kind);

    /**
     * An int argument binds to this overload and a long to fireChange(long). firingEdit holds its
     * kind as a long, so it reaches the long form.
     */
    void fireChange(int kind);

    void markChanged(long kind);

    void markDirty(long kind);

    void notifyChange(long kind);

    void addFlags(long flags);

    int getFlags();

    void setFlags(long flags);

    void setChangeFlags(long flags);

    SheetFilter getAutoFilter();

    void setAutoFilter(FilterSource f);

    FilterSource getFilterSource();

    void setFilterSource(FilterSource f);

    java.util.Vector getHiddenRows();

    java.util.Vector getHiddenColumns();

    void setHiddenRows(Vector rows);

    void setHiddenColumns(Vector cols);

    boolean isCellHidden(int row, int col);

    void detach();

    app.core.model.PivotItem[] getPivots();

    app.core.model.PivotItem[] getPivotItems();

    emo.ss1.iter.CellIterator cellIterator();

    java.util.Vector getCondFormatRegions();

    void updateCondFormats();

    app.model.SelectDataSource getPivotArea();

    emo.doors.CellData getCellData();

    void setCellAttribute(int row, int col, int key, int value);

    emo.file.print.PrintSettings getPrintSettings();

    void setRecordInt(int recordId, int slot, int value);

    java.util.Vector getValidationRanges();

    void refreshCell(int row, int column, app.data.cell.CellRegion cellRegion);

    /**
     * setCell(int, int, Object) sits beside setCell(int, int, CellData). An argument whose static
     * type is CellData, or a bare null, binds to the CellData form, and only other types come
     * here; setCell with flags pairs the same way.
     */
    void setCell(int row, int column, Object cell);

    b.core.model.CellHolder getCellHolder(int row, int col);

    app.style.CellStyle getCellFormat(int row, int col);

    int getCellAttribute(int row, int col, int key);

    boolean isRightToLeft();

    /** The sheet's shared and array formula regions, by region index (null where none). */
    app.model.sheet.RangeDirtyRegion[] getRegions();

    app.sheet.shape.model.SheetShapeModel getShapeModel();

    /**
     * Same pairing as setCell: a CellData argument or null selects setCellData(int, int,
     * CellData), and the flags version pairs with setCellData(int, int, CellData, int).
     */
    void setCellData(int row, int column, Object cell);

    java.util.Vector getRegionList();

    void markRowHeader(int row, java.awt.Color color, int flags);

    app.cell.comment.DocFlags getObjectContainer();

    emo.system.AppContext getApplication();

    java.awt.Color getGridColor();

    boolean isObjectMode();

    app.cell.comment.DocFlags getDrawing();

    app.model.sheet.SheetModel getEngine();

    java.util.Vector getDoors();

    void setIndexAt(int row, int col, int index, int flags);

    boolean isRestricted();

    emo.doors.CellData getStorage();

    app.cell.comment.CellCommentMediator getObjectManager();

    void setCellData(int row, int column, Object cell, int flags);

    emo.interfaces.graphics.ISolidObject getComment(int row, int col);

    app.drawing.control.FlagsArranger getDocFlags();

    app.cell.comment.DocFlags getObjectLayer();

    app.model.sheet.Workbook getObjectPool();

    void setCell(int row, int column, Object cell, int flags);

    Object getAttribute(int group, int id);

    /**
     * setAutoFilter(FilterSource) and this Object form coexist. A SheetFilter, any FilterSource or
     * null binds to the FilterSource form, and only other types reach this one.
     */
    void setAutoFilter(Object autoFilter);

    int getDefaultStyleKey();

    void setRecordValue(int recordId, int slot, Object value, int flags);

    /**
     * getLastColumn has four forms told apart by argument count: none, one row, this row span, and
     * a block of four ints. getLastRow(int, int), by contrast, takes a column span.
     */
    int getLastColumn(int startRow, int endRow);

    /**
     * A Vector argument or null binds to setMergedRanges(Vector); this form receives any other
     * object.
     */
    void setMergedRanges(Object mergedRanges);

    int getChartRow();

    app.model.sheet.Workbook getContainer();

    emo.sheet.GridModel getGrid();

    int getChartColumn();

    Object getProperty(int id, int path);

    emo.doors.CellData getSheetInfo();

    emo.doors.DocumentModel getControl();

    emo.system.AppContext getContext();

    emo.interfaces.graphics.ISolidObject getSolidObject(int objectId);

    Object[] getRecord(int recordId);

    int getStyleId(int row, int col);

    app.model.sheet.RangeDirtyRegion getRegionByRef(int regionIndex);

    emo.doors.SheetContent getContent();

    int getLineIndex(int line);

    int getCellStyleId(int row, int col);

    int getStoredCellStyle(int row, int col);

    app.model.sheet.RangeDirtyRegion[] getSharedFormulas();

    app.persist.CellStore getCellStore();

    int getRowStyleKey(int row);

    int getColumnStyleKey(int col);

    emo.doors.CellData getAttributes();

    boolean isFixedSize();

    int getHeaderModel();

    void setLinkName(Object linkName);

    void setLinkLocation(Object linkLocation);

    int getTabColorIndex();

    boolean isEmbedded();

    app.cell.comment.DocFlags getDrawingModel();

    java.util.Vector getColumnBreaks();

    java.util.Vector getRowBreaks();

    boolean supportsRowDoors();

    int getEffectiveStyleIndex(int row, int col);

    app.model.sheet.StyleTable getStyleTable();

    emo.doors.DocumentModel getFrame();

    void setRowHeaderColor(int row, java.awt.Color color);

    /**
     * cellIterator comes with no arguments, with a block by end cell here, and with a fifth
     * boolean; iterate, iterateCells and getCellIterator declare the same four-int block.
     */
    emo.ss1.iter.CellIterator cellIterator(int startRow, int startCol, int endRow, int endCol);

    void setPivotArea(int recordId, int slot, emo.doors.CellRange cellRange, int flags);

    void setRecordBoolean(int recordId, int slot, boolean value);

    int addRecord(Object[] objects);

    void removeRecord(int recordId);

    java.util.Vector getDoorList();

    app.calc.cell.FormulaCell[] getDefinedNames();

    app.style.CellStyle getCellAttr(int row, int col);

    app.ss.util.mark.LineBreakMark getHyperlink(int row, int col);

    java.util.Vector getValidations();

    app.model.table.TableValueManager getValueManager();

    int getCursorColumn();

    int getCursorRow();

    boolean isEditingEmbedded();

    /** True while a cell of this sheet is being edited in the active view of its program. */
    default boolean isEditing() {
        // Each link of the chain may be null (no workbook, no main control, no active view), and
        // any null gives false instead of an exception.
        Workbook book = getWorkbook();
        emo.system.AppContext ctx = book == null ? null : book.getMainControl();
        app.input.SheetView view = ctx == null ? null : ctx.getActiveView();
        // The sheet is matched by identity against the view's active sheet, and the view must also
        // report that it is editing; a view editing another sheet gives false.
        return view != null && view.getActiveSheet() == this && view.isEditing();
    }

    boolean isAutoHeight(int row);

    boolean supportsColumnDoors();

    app.model.sheet.Workbook getView();

    b.a2.editor.cell.SheetEditor getEditor();

    Object getCellContent(int row, int col);

    boolean hasSelection();

    void addHandlerIndex(int index);

    void fireEvent(long event);

    app.model.sheet.Workbook getOwnerDocument();

    Change putFormula(int row, int col, int rows, int cols, app.model.sheet.Formula formula, int flags);

    app.doors.obj.FilterCriteria getFilterCriteria();

    emo.doors.RecordStore getRecordStore();

    void setRowColor(int row, java.awt.Color color);

    java.awt.Color getRowHeaderColor(int row);

    java.awt.Color getColumnHeaderColor(int col);

    void setColumnHeaderColor(int col, java.awt.Color color);

    int getRowSize(int row);

    /**
     * getAttribute comes in three forms told apart by argument count. One key, or a group and an
     * id, give an Object; this form, with a third int, gives an int.
     */
    int getAttribute(int group, int id, int sub);

    int getSelectionMode();

    float getColumnZoom();

    app.model.sheet.SheetShapes getShapes();

    /** The value that text typed into cell (row, col) stands for: a number or the text. */
    Object parseValue(String text, int row, int col);

    emo.interfaces.graphics.ISolidObject getObjectAt(int row, int column);

    int getOwnStyleIndex(int row, int col);

    void setOwnStyleIndex(int row, int col, int style, int flags);

    void fireSheetChanged(long sheet);

    app.model.sheet.SheetModel getSheet();

    app.cell.comment.DocFlags getObjectStore();

    /** The sheet's object store under the name the embed-cell dialog uses (call 8: the selected objects). */
    default app.cell.comment.DocFlags getShapeHandler() {
        // Returns whatever getObjectStore returns, null included, with nothing added.
        return getObjectStore();
    }

    app.cell.comment.DocFlags getLayer();

    boolean isReadOnlyView();

    app.datasource.CellFilters getCellFilters();

    void setLinkFile(java.io.File linkFile);

    void setTabColorIndex(int tabColorIndex);

    boolean isDefaultGridColor();

    void setDefaultGridColor(boolean defaultGridColor);

    void setAttribute(int row, int col, int key, int value);

    int getDocumentIndex();

    emo.ebeans.EButton getController();

    Object getRawValue(int row, int col);

    int getLastCol();

    boolean isObjectOnly();

    int getLastCellColumn(int rowIndex);

    int getAltLineIndex(int line);

    boolean isRowFree(int row);

    emo.doors.DataTable getDataTable();

    app.book.data.ClipItemHolder getClipHolder();

    void setRowMarkColor(int row, java.awt.Color color);

    app.style.CellStyle getOwnStyle(int row, int col);

    void setChanged(long changed);

    Object getStyleSource();

    Object getViewer();

    void addChangeFlag(long flag);

    int getFirstColumn(int pane);

    java.util.Vector getConditionRegions();

    void setRegionList(java.util.Vector regionList);

    int getColCount(int row);

    void setValidationRanges(java.util.Vector validationRanges);

    void addChangeFlags(long flags);

    boolean isFlagged();

    emo.ss1.iter.CellIterator cellIterator(int startRow, int startCol, int endRow, int endCol, boolean flag);

    int getTotalWidth();

    app.sheet.object.model.IObjectModelForUtil getObjectModel();

    app.sheet.ui.view.ViewOptions getViewOptions();

    app.editor.core.StyleUtils getData();

    app.style.CellStyle getCellStyle(int row, int col, int mask);

    app.model.sheet.Workbook getBookModel();

    void markModified(long flags);

    boolean isShowFormulas();

    emo.doors.CellData getCellAt(int row, int col);

    int getCurrentRow();

    int getCurrentColumn();

    Workbook getNumberFormats();

    app.velriNex.CellLinkManager getCellLinkManager();

    float getRightEdge();

    app.model.object.BindingManager getBindingManager();

    /** The kind of the last edit made in the sheet's cells (0 none). */
    int getEditType();

    emo.doors.CellRange getDoorAt(int row, int col);

    int getColWidth(int col);

    int getSheetKey();

    app.model.sheet.Workbook getRowGroups();

    app.model.sheet.Workbook getColumnGroups();

    void setValidations(java.util.Vector validations);

    java.util.Vector getBorderList();

    /** The title of the sheet (its name), as formulas that name the sheet write it. */
    String getTitle();

    boolean isPivotView();

    boolean isObjectSheet();

    app.model.sheet.Workbook getParent();

    void setRuleCache(Object ruleCache);

    int getCellId(int row, int col);

    void setCursor(int row, int column);

    app.cell.comment.DocFlags getPrintAreaInfo();

    app.cell.comment.DocFlags getObjectControl();

    void setPendingRange(Object pendingRange);

    void setCurrentCriteria(Object currentCriteria);

    boolean useAltMessages();

    int getIndexAt(int row, int col);

    app.cell.comment.DocFlags getObjectsHolder();

    emo.ss1.iter.CellIterator iterateAll();

    boolean isAutoHeightDisabled();

    int getMaxUsedColumn();

    emo.doors.DocModel getDocModel();

    int getLastRowInColumns(int startCol, int endCol);

    int getTotalRowHeight();

    int getResolvedStyleIndex(int row, int col);

    Object[] getCacheEntry(int cacheIndex);

    void addTable(app.shape.SheetTableView sheetTableView);

    java.util.Map getRenderer();

    void clearCells(int startRow, int startCol, int endRow, int endCol, boolean flag);

    Change clearFormat(int startRow, int startCol, int endRow, int endCol, int flags);

    void setProperty(int id, int path, Object value);

    Object getAdvancedFilter();

    void setAdvancedFilter(Object advancedFilter);

    CellStyle getFormatStyle(int row, int column, int mask);

    boolean isGridVisible();

    void setGridVisible(boolean visible);

    Object getRow(int row);

    Object getColumn(int row);

    emo.doors.AttributeStore getAttributeStore();

    int getSheetStyle();

    boolean isCustomRowHeight(int row);

    CellStyle getCellFormatData(int row, int col);

    void setModifiedFlag(long modifiedFlag);

    float getZoomScale(int level);

    java.util.Vector getRangeList();

    emo.interfaces.graphics.ISolidObject getObjectById(int objectId);

    void refreshColumns(int startCol, int endCol);

    /**
     * Like setAutoFilter, setFilterSource pairs a FilterSource form with this Object form; a
     * FilterSource argument or null goes to the former.
     */
    void setFilterSource(Object filterSource);

    void removeCellAttribute(int row, int col, int key, int flags);

    int getColumnSize(int col);

    app.style.CellStyle getStyle(int row, int col, int mask);

    Change adjustRowHeights(int startRow, int endRow, int flags);

    int storeRecord(Object record);

    int getRecordValue(int recordId, int slot);

    void releaseRecord(int stateId);

    /**
     * An int argument binds here rather than to setCellValue(int, int, Object), since an exact
     * primitive match is found before boxing is tried. Pass an Integer to reach the Object form.
     */
    void setCellValue(int row, int col, int value);

    int getUsedColumnCount(int row);

    emo.doors.CellData findCell(int row, int col);

    int nextCellColumn(int row, int col);

    int previousCellColumn(int row, int col);

    int getDefaultStyleIndex();

    int getRowZoom();

    float getTotalHeight();

    app.model.sheet.Workbook getHost();

    boolean isHeaderShown(int row);

    void setAttr(int row, int col, int key, int value);

    int getFormatId();

    void setFormatId(int formatId);

    /** Puts value in the rows by cols cells from (row, col); returns the change that undoes it. */
    emo.doors.undo.Change setValue(int row, int col, int rows, int cols, Object value);

    int getFormulaContext();

    void setRepaintPending(boolean repaintPending);

    void setAttribute(int group, int id, int[] value);

    /**
     * This clearCells and clearCells(int, int, int, int, boolean) differ only in the last
     * argument's type, so a boolean there picks the other one. The six-argument clearCells near
     * the end reads a start with counts instead.
     */
    void clearCells(int startRow, int startCol, int endRow, int endCol, int flags);

    Change clearRowStyles(int startRow, int endRow);

    Change clearCondFormats(int row, int col, int rows, int columns);

    int getDefaultStyleId();

    boolean isLoaded();

    void setLoaded(boolean loaded);

    boolean hasPrintContent();

    int getNextVisibleRow(int row);

    app.persist.ItemInfo getCalcChain();

    int getState();

    /**
     * Returns an int, not text; RangeDirtyRegion.getFormulaText() likewise gives an int.
     */
    int getFormulaText(app.model.sheet.Formula formula, int row, int col);

    int getRowLimit();

    boolean hasRowCursors();

    void setRowCursorsEnabled(boolean rowCursorsEnabled);

    java.util.Vector getRowIndexes();

    java.util.Vector getColumnIndexes();

    void setStyleRange(int startRow, int startCol, int endRow, int endCol, int style);

    void fireRepaint(int flags);

    int getColumnEnd(int row);

    emo.doors.undo.Change insertDataObject(int row, int col, int rows, int cols, app.cell.ChartValue chartValue, int flags);

    void setCellAttributeEx(int row, int col, int key, int value, int flags);

    int getTextContext();

    Change removeCells(int row, int col, int rows, int cols);

    String getFilePath();

    void setHasHeader(boolean flag);

    int getLayoutFlags();

    app.model.sheet.Workbook getRowOutlines();

    app.model.sheet.Workbook getColumnOutlines();

    void transferTo(app.model.sheet.SheetModel sheetModel);

    String getLinkPath();

    void setGridColor(Object gridColor);

    String getLinkedFilePath();

    void setLinkedFile(java.io.File linkedFile);

    void setLinkedFilePath(Object linkedFilePath);

    void setLinkedFileName(Object linkedFileName);

    boolean isGridlinesHidden();

    void setGridlinesHidden(boolean gridlinesHidden);

    boolean isHeadersHidden();

    void setHeadersHidden(boolean headersHidden);

    java.awt.Color getTabColor();

    void setDirtyRegions(app.model.sheet.RangeDirtyRegion[] dirtyRegions);

    /** The workbook that approves changes of this sheet (its plugins and sheets vote). */
    Workbook getChangeGuard();

    java.util.Vector getConditionalFormats();

    emo.doors.undo.Change removeDataValidations(int row, int col, int rows, int cols);

    app.cell.comment.DocFlags getObjectValues();

    int getAttributeTable();

    int getColLimit();

    /**
     * getRegions(int) returns a Vector, while getRegions() returns a RangeDirtyRegion array; the
     * two differ in return type as well as in arguments.
     */
    java.util.Vector getRegions(int kind);

    void setMark(int destRow, int destCol, app.ss.util.mark.LineBreakMark lineBreakMark);

    void setCellFlag(int row, int col, int key, int value);

    java.util.Vector getObjectList();

    void clearStyle(int row, int col);

    app.model.sheet.RangeDirtyRegion[] getStyleRegions();

    app.model.sheet.RangeDirtyRegion[] getDirtyRegions();

    /**
     * The change that clears the block (row, col, rows, cols): the cells a drag of the fill handle
     * back into its block leaves (AutoFillTool.fillRange; the status bar: a drag inward clears),
     * repainting them each time it is undone or redone.
     */
    default Change createRepaintEdit(int row, int col, int rows, int cols) {
        // clearContents takes a list of ranges, so a fresh Vector carries this one block.
        Vector ranges = new Vector();
        // rows and cols are counts, turned here into an inclusive end cell: row 2, col 1, rows 3,
        // cols 2 gives (2, 1) to (4, 2). A count of 0 gives an end one before the start; for
        // example, rows 0 on row 2 ends at row 1.
        ranges.add(new CellRange(row, col, row + rows - 1, col + cols - 1));
        // The list joins the clearing change and the firing change into the single Change the
        // caller records.
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        // The clearing change is added first, with flags 0.
        list.add(clearContents(ranges, 0));
        // the formulas reading the cleared cells compute again, as after Delete
        app.sheet.recalc.RecalcEngine.recalcRange(getWorkbook(), this, row, col, row + rows - 1, col + cols - 1);
        // The recalculation above runs once, when this edit is made; undo and redo of the list
        // replay its two changes but not that call. After each successful undo or redo, the firing
        // change fires kind 4194304 on the sheet.
        list.add(firingEdit(4194304L));
        list.end();
        return list;
    }

    /** A change that repaints rows startRow..endRow (their heights) on undo and redo. */
    default Change createRowRepaintEdit(int startRow, int endRow) {
        // Each call returns a new change that fires kind 8 on the sheet after each successful undo
        // or redo.
        return firingEdit(8L);
    }

    /** A change that fires the sheet's change event of this kind each time it is undone or redone. */
    private Change firingEdit(long kind) {
        // The sheet is captured in a final local because, inside the anonymous Change, this refers
        // to the change and not to the sheet.
        final SheetModel sheet = this;
        return new Change() {
            @Override
            public boolean undo() {
                // When the base undo fails, the method returns false and fires nothing, so no
                // event follows a state that did not change.
                if (!super.undo()) {
                    return false;
                }
                // kind is a long, so this calls fireChange(long), not fireChange(int).
                sheet.fireChange(kind);
                return true;
            }

            @Override
            public boolean redo() {
                // Redo keeps the same rule as undo: it fires only after the base redo succeeds.
                if (!super.redo()) {
                    return false;
                }
                sheet.fireChange(kind);
                return true;
            }
        };
    }

    /**
     * How the sheet's row heights follow their content: 0 by hand, 1 or more fitted to the
     * content again after an edit.
     */
    int getRowHeightMode();

    void setRowHeightMode(int mode);

    /** The style information of the cell (row, column). */
    app.style.CellStyle getCellInfo(int row, int column);

    int getCellCount(int row);

    app.model.Duplicable getDuplicable();

    boolean isRangeLocked(int startRow, int startCol, int endRow, int endCol, boolean flag);

    app.style.CellStyle findStyle(int row, int col, int mask);

    Change fitSize(int startRow, int endRow, boolean wholeRows, int kind);

    int addHyperlink(app.ss.util.mark.LineBreakMark lineBreakMark);

    emo.interfaces.graphics.ISolidObject getSolidObject(int row, int col);

    boolean hasAutoFormat();

    void updateBounds();

    int getBoundLastCol();

    int getLastRowInColumn(int column);

    int nextRow(int row);

    Vector getEmbeddedRanges();

    int getRowExtent();

    int getColumnExtent();

    int getRowExtentAt(int column);

    int getColumnExtentAt(int row);

    int getRowExtentIn(int start, int end);

    int getColumnExtentIn(int start, int end);

    boolean hasCells();

    int getStartRow();

    int getEndRow();

    java.util.Vector getRowSplitPositions();

    java.util.Vector getExtraRowBreaks();

    boolean hasHiddenLines();

    boolean hasPrintArea();

    java.util.Vector getColumnSplitPositions();

    java.util.Vector getExtraColumnBreaks();

    int getStartColumn();

    int getEndColumn();

    int getLeftMargin();

    int getTopMargin();

    int getRightMargin();

    int getBottomMargin();

    boolean isPrintHeaders();

    int getTableRange();

    int getPageWidth();

    int getEditMode();

    FilterState getFilterState();

    int getBookId();

    void setRowHeightWithFlags(int row, int height, boolean custom, int flags);

    app.cell.comment.DocFlags getCellObject();

    int getColumnLimit(int startRow, int endRow, boolean flag);

    int getRowLimit(int startCol, int endCol, boolean flag);

    /** A property of the sheet by group and key (DoorLayoutUtil reads int[] lists), or null. */
    Object getPropertyValue(int id, int path);

    boolean isColumnFree(int col);

    int getStyleIndex();

    void setRowStyle(int row, app.model.cell.CellFormat cellFormat, int flags);

    /** The outline format of a row (as set by setRowStyle with a CellFormat), or null. */
    app.model.cell.CellFormat getRowOutline(int row);

    app.model.cell.CellFormat getColumnOutline(int col);

    void setColumnStyle(int col, app.model.cell.CellFormat cellFormat, int flags);

    app.sheet.edit.view.SheetData[] getStyleArray();

    void setDoors(java.util.Vector doors);

    app.cell.comment.DocFlags getViewModel();

    boolean isColumnCollapsed(int col);

    boolean hasCustomDefaultHeight();

    int getStoredRowHeight(int row, boolean includeHidden);

    int getColumnDisplayWidth(int col);

    boolean isInvalid();

    int getLastDataRow(int startCol, int endCol);

    int getRowStyleId(int row);

    int getEffectiveStyle(int row, int col, int mask);

    app.model.sheet.Formula parseFormula(String text, int row, int col);

    boolean isBatchMode();

    void markRow(int row, java.awt.Color color, int flags);

    void applySelection(java.util.Vector selection, boolean flag);

    emo.doors.undo.Change prepareRange(int row, int col, int rows, int cols);

    CellData takeCell(int row, int col);

    void notifyRangeChange(int startRow, int startCol, int endRow, int endCol, long flags);

    void removeTable(app.shape.SheetTableView sheetTableView);

    void removeCacheEntry(int cacheIndex);

    int addCacheEntry(Object[] entry);

    void setCacheEntry(int cacheIndex, Object[] entry);

    void removeList(String name);

    int getLastColumnIn(int startRow, int endRow);

    int getRowFirstColumn(int row);

    boolean isMerged(int startRow, int startCol, int endRow, int endCol);

    /**
     * Takes a boxed Integer, so an int argument is autoboxed and a null can be passed, unlike the
     * int ids taken by getObjectById.
     */
    void releaseObject(Integer objectId);

    app.sheet.edit.view.SheetData getViewData(int viewId);

    boolean isHeadingVisible();

    void setViewData(Object[] state, int viewId);

    void setHeadingVisible(boolean headingVisible);

    void revertMove(app.model.sheet.SheetModel sheetModel);

    void setPrintAreaChanged(boolean printAreaChanged);

    boolean isPageBreakPreview();

    void updatePageBreaks(boolean flag);

    CellRange getMergedRegion(int startRow, int startCol, int endRow, int endCol);

    boolean isRowHeightFixed(int row);

    boolean isColumnWidthFixed(int col);

    boolean isGroupEdit();

    app.calc.cell.FormulaCell[] getArrayCells();

    void setArrayCells(app.calc.cell.FormulaCell[] arrayCells);

    emo.ss1.iter.CellIterator iterator();

    boolean isRefFlagged();

    void setRefFlagged(boolean refFlagged);

    void setChanged(boolean changed);

    /**
     * autoFit declares the column before the row, the reverse of most cell methods here.
     */
    void autoFit(int col, int row);

    /**
     * This markChanged takes columns first (startCol, startRow, endCol, endRow) plus flags, unlike
     * markRangeChanged and notifyRangeChange, which take rows first. The one-argument markChanged
     * takes only a kind.
     */
    void markChanged(int startCol, int startRow, int endCol, int endRow, long flags);

    void registerArrayRanges(java.util.Vector ranges);

    java.util.Vector getArrayRanges();

    void updateArrayRanges(java.util.Vector ranges);

    void setRangeStyle(int startRow, int startCol, int endRow, int endCol, app.util.style.RangeAttribute rangeAttribute);

    void setRangeCellStyle(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int flags);

    void clearValues(int startRow, int startCol, int endRow, int endCol, int flags);

    void applyRules(java.util.Vector rules, int flags);

    void setFontStyle(int startRow, int startCol, int endRow, int endCol, boolean active, boolean flag, int flags);

    void resize(int row, int col, int rows, int cols);

    void recordChange(int id, int path, int[] value);

    void setFilterInfo(app.sheet.edit.model.FilterInfo filterInfo);

    app.cell.comment.DocFlags getExtension();

    void addState(long state);

    /**
     * fillRange and fitRange both take their block column first: startCol, startRow, endCol,
     * endRow.
     */
    void fillRange(int startCol, int startRow, int endCol, int endRow, Object value);

    void initialize(String text, int kind);

    void fitRange(int startCol, int startRow, int endCol, int endRow);

    boolean isShareProtected();

    void setShareProtection(Object shareProtection);

    void setCellAttribute(int row, int col, int key, int value, int flags);

    int getCellStyleKey(int row, int col);

    boolean isFormulaView();

    int[] getOrigin();

    int getRowLimit(int startCol, int endCol);

    int getColumnLimit(int startRow, int endRow);

    /**
     * Seven arguments select this applyStyle, with a mode before the flags; six arguments select
     * the form without a mode.
     */
    emo.doors.undo.Change applyStyle(int startRow, int startCol, int endRow, int endCol, app.style.CellStyle cellStyle, int mode, int flags);

    Object[] getPivotArea(int recordId);

    void setAttributes(int row, int col, Object attributes);

    void setRecordField(int recordId, int slot, Object value);

    void updateRecordGrid(Integer recordId, Object[][] grid);

    void setRecordBool(int recordId, int slot, boolean value);

    int getSelectionRow();

    int getSelectionCol();

    int getCellAttribute(int row, int col);

    void putRecordValue(int recordId, int slot, int[] value);

    void deleteRecord(int recordId);

    /**
     * An int value binds to this form, and any other object to setRecordValue(int, int, Object,
     * int), because the exact primitive match wins before boxing.
     */
    void setRecordValue(int recordId, int slot, int value, int flags);

    Object[] getPivotInfo(int areaIndex);

    int getFormulaData(int token);

    /**
     * This getLastRow takes a column span (startCol, endCol), the mirror of getLastColumn(int,
     * int); four ints select the block form.
     */
    int getLastRow(int startCol, int endCol);

    app.input.SheetView getBookView();

    boolean isActive();

    void setActive(boolean active);

    emo.doors.CellData getMeta();

    int getAttr(int row, int col, int key);

    app.editor.core.StyleUtils getStyles();

    void setShapes(java.util.Vector newShapes);

    int getRowAttribute(int row, int key);

    boolean isInTable(int row, int col);

    /**
     * The four-argument removeValidation below calls this with true and builds the undo change
     * around it; a direct call goes without that change.
     */
    void removeValidation(int row, int col, int rows, int cols, boolean flag);

    /**
     * Removes the validations meeting rows row.. and columns col.. (rows by cols cells) and
     * returns the change that puts them back on undo.
     */
    default emo.doors.undo.Change removeValidation(int row, int col, int rows, int cols) {
        // The change keeps this Vector object and later rewrites its contents, so undo and redo
        // act on the sheet only if getValidationRanges returns the list the sheet itself uses. A
        // null return throws NullPointerException on the next line.
        final java.util.Vector ranges = getValidationRanges();
        // Copying the elements freezes the list as it was before the removal; later edits to
        // ranges leave this snapshot untouched.
        final java.util.Vector before = new java.util.Vector(ranges);
        // The snapshot on the next line is taken after this call, so it records the list as the
        // removal left it.
        removeValidation(row, col, rows, cols, true);
        final java.util.Vector after = new java.util.Vector(ranges);
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                // Undo replaces the whole content with the earlier snapshot rather than re-adding
                // the removed entries one by one; redo does the same with the later snapshot.
                ranges.clear();
                ranges.addAll(before);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                ranges.clear();
                ranges.addAll(after);
                return true;
            }
        };
    }

    SheetSettings getSettings();

    /** The largest id given to an object of the sheet (scenarios count from it). */
    int getMaxId();

    boolean isValid();

    int getLinkTable();

    boolean isRepaintPending();

    /**
     * refresh(int) takes a book id, while refresh() near the end takes no argument.
     */
    void refresh(int bookId);

    boolean isCircular();

    void refreshAll();

    Object getAttribute(int key);

    void invalidate();

    void invalidateRows(int startRow, int endRow);

    app.core.sheet.CellEntry getEntryAt(int row, int col);

    boolean isNameOmitted();

    boolean isRowAvailable(int row);

    boolean isColumnAvailable(int col);

    void setRecord(int recordId, Object[] record);

    app.model.sheet.SheetModel getRecordTable();

    void autoFitColumns(int startCol, int endCol, int count, int row);

    int getLastRowIndex();

    int getMaxRowIndex();

    int getLastColumnIndex();

    void setCondFormatRegions(Object condFormatRegions);

    Change fitRowHeight(int startRow, int endRow, boolean flag, int flags);

    Change fitColumnWidth(int startCol, int startRow, int endCol, int endRow, int flags);

    app.cell.comment.DocFlags getAuxData();

    java.util.Vector getCellSelection();

    int getRowStart(int row);

    int getPreviousVisibleRow(int row);

    /**
     * getScale(int) takes a level and getScale() takes none; getZoomScale(int) also takes a level.
     */
    float getScale(int level);

    app.core.model.IExternalLink getExternalLink(int linkIndex);

    boolean isA1Forced();

    int nextRowWithData(int row);

    int nextColumnWithData(int row, int col);

    Object resolveValue(Object value, int row, int column, app.formula.FormulaCalculator formulaCalculator);

    Object getCellValue(int row, int column, app.formula.FormulaCalculator formulaCalculator);

    app.style.CellStyle getCellAttributes(int row, int col);

    emo.ss1.iter.CellIterator getCellIterator();

    void setRegion(int id, app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    java.util.Vector getValidationList();

    int getCellCountInRow(int row);

    java.util.Vector getReservedRanges();

    int getFormulaRegistry();

    boolean isShowingFormulas();

    int getPageRowLimit(int row);

    String evaluateFormula(app.model.sheet.Formula formula, int row, int col);

    /**
     * Three arguments ending in a CellType select this resize; four ints select resize(row, col,
     * rows, cols).
     */
    void resize(int rows, int cols, app.sheet.model.CellType cellType);

    /** The value that typed text gives in the cell (number, truth value, formula or text). */
    Object parseCellValue(String text, int row, int col);

    app.style.CellStyle getFormatter();

    /** Puts pasted media into the rows x cols cells from (row, col); returns the change that undoes it. */
    emo.doors.undo.Change pasteData(int row, int col, int rows, int cols, app.media.insert.ClipPasteHelper clipPasteHelper, int flags);

    void updateCells(int row, int col, int rows, int cols);

    java.util.Vector getConditionalRegions();

    int getCellType(int row, int col);

    int getEditFlags();

    void setDefinedNames(app.doors.obj.DocObject[] definedNames);

    void removeConditions(int row, int col, int rows, int cols);

    app.calc.cell.FormulaCell[] getNames();

    void setNames(Object names);

    java.util.Iterator<app.sheet.core.EmbeddedItem> getEmbeddedItems();

    int getNumberContext();

    int getMediaContext();

    int[] getActiveCell();

    int getColumnStart(int row);

    boolean hasLockedFlag();

    Change insertRowObjects(int row, boolean flag, int flags);

    Change clearCellRange(int startRow, int startCol, int endRow, int endCol, int flags);

    Change setRowHiddenChange(int row, boolean hide, int flags);

    boolean isColumnInUse(int col);

    /**
     * insertColumnRange takes its block column first, unlike insertRowRange(startRow, endRow,
     * flag).
     */
    Change insertColumnRange(int startCol, int startRow, int endCol, int endRow, int flags);

    boolean isRowInUse(int row);

    Change insertRowRange(int startRow, int endRow, boolean flag);

    int getRangeOwner();

    void setBackgroundFile(java.io.File backgroundFile);

    void setBackgroundImage(Object backgroundImage);

    Object getBackgroundImage();

    void setBackgroundData(Object backgroundData);

    int getColumnsInRow(int row);

    emo.file.print.PageSetup getPageSetup();

    boolean isPaginated();

    void setStateFlag(long stateFlag);

    void setRepaginate(boolean repaginate);

    void setTabState(int tabState);

    boolean isFrozen();

    void setPassword(Object password);

    void setCellFilters(app.datasource.CellFilters cellFilters);

    int getSheetContext();

    void updateFilter(app.model.sheet.FilterSource filterSource);

    int[] getUsedStart();

    void setLinkedSheet(Object linkedSheet);

    int[] getFirstCell();

    boolean isShowingValues();

    void copySettingsTo(app.model.sheet.SheetModel sheetModel);

    int getNameList();

    void setNameList(java.util.Vector nameList);

    void setDataKeys(int id, int path, Object value);

    int registerData(Object[] data);

    void fireChanged();

    int getFormatLevel(int row, int col);

    void setBorderList(java.util.Vector borderList);

    int addSharedFormula(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void setCellDataWithFlags(int row, int col, emo.doors.CellData cellData, int flags);

    void markCellDirty(int row, int col);

    int getFormulaOwner();

    emo.sheet.StyleRegistry getStyleRegistry();

    int getDefaultIndex();

    app.sheet.edit.view.SheetData getSheetDataAt(int state);

    void setRangeList(java.util.Vector rangeList);

    int getMaxRows();

    int getRangeTracker(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void setCellProperty(int row, int col, int key, int value);

    int getValueAt(int row, int col);

    int addRegion(app.model.sheet.RangeDirtyRegion region);

    int getCalcStamp();

    /**
     * A boolean third argument binds to this setColumnStyle and an int to setColumnStyle(int, int,
     * int), so passing true or false instead of a numeric mode changes which one runs.
     */
    void setColumnStyle(int col, int style, boolean flag);

    int getTimestamp();

    int getSheetIndexOf(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    int getMaxRowIn(int startCol, int endCol);

    int getMaxColIn(int startRow, int endRow);

    emo.sheet.UndoState getUndoState();

    void storeCell(int row, int col, Object value, int flags);

    void setRowStyleKey(int row, int style, int mode);

    void setColumnStyleKey(int col, int style, int mode);

    /**
     * markFormatRange declares its sizes with cols before rows, after a row-first start: (row,
     * col, cols, rows).
     */
    void markFormatRange(int row, int col, int cols, int rows);

    int getFormatVersion();

    app.model.sheet.FilterSource getTable();

    void setTable(app.model.sheet.FilterSource table);

    void setTabColor(java.awt.Color tabColor);

    void setDefaultStyleKey(int defaultStyleKey);

    boolean isAttached();

    int getViewRow();

    int getViewColumn();

    /**
     * A CellStyle with a boolean fourth argument selects this setCellStyle; an int there selects
     * the form that returns a Change.
     */
    void setCellStyle(int row, int col, app.style.CellStyle cellStyle, boolean record);

    void updateRowHeights(int startRow, int endRow, boolean flag);

    int getStyleType(int row, int col);

    app.style.CellStyle getColumnFormat(int col);

    app.style.CellStyle getRowFormat(int row);

    emo.doors.CellData getCellForUpdate(int row, int col);

    float getDefaultHeight();

    emo.doors.undo.Change createMergeEdit(int row, int col, int rows, int cols, int flags, boolean flag);

    void setDirtyRegion(int regionIndex, app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void clearAttribute(int row, int col);

    int addDirtyRegion(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void setCellWithFlags(int row, int col, Object value);

    java.util.Vector getSelectionList();

    void setChangeFlag(long changeFlag);

    void setCellAttributeWithMode(int row, int col, int key, int value, int mode);

    /**
     * setContent takes the column, the row, then cols and rows, with the text last.
     */
    void setContent(int col, int row, int cols, int rows, String text);

    /**
     * This addFlags takes a block column first plus a long; addFlags(long) takes only the flags.
     */
    void addFlags(int startCol, int startRow, int endCol, int endRow, long flags);

    /**
     * With a mask, getCellFormat returns an int, while getCellFormat(int, int) returns a
     * CellStyle; the argument count decides which type the call gives.
     */
    int getCellFormat(int row, int col, int mask);

    boolean isCellOccupied(int row, int col);

    void setCellFormula(int row, int col, app.model.sheet.Formula formula, int flags);

    int getDisplayFormat(int row, int col);

    String getImagePath();

    void setImage(java.awt.image.BufferedImage image);

    void setImagePath(Object imagePath);

    int getColCount();

    int getLastColInRow(int row);

    int getColumnEntry(int index);

    int getRowEntry(int index);

    app.view.events.SelectionListener getSelectionListener();

    app.book.data.ClipItemHolder getClipItemHolder();

    app.cell.comment.DocFlags getDrawingMediator();

    int getCurrentStyleId();

    java.util.Vector getCellRangeList();

    boolean isRowProtected(int row);

    boolean isColumnProtected(int col);

    /** The style a cell's value is shown with; flags 1048576 takes conditional formats in. */
    app.style.CellStyle getDisplayText(int row, int column, int flags);

    /**
     * findMergedRange takes its block column first, unlike getMergedRegion and isMerged, which
     * take rows first.
     */
    emo.doors.CellRange findMergedRange(int startCol, int startRow, int endCol, int endRow);

    /**
     * getLastRowIn takes a column span, while getLastColumnIn takes a row span.
     */
    int getLastRowIn(int startCol, int endCol);

    int getCellFlags();

    int[] getPivotBounds();

    emo.interfaces.graphics.ISolidObject getCell(int index);

    boolean isPictureOnly();

    boolean hasHeaderInset();

    java.util.Vector getColumnObjects();

    java.util.Vector getRowObjects();

    int[] getHorizontalSplitLines();

    int[] getVerticalSplitLines();

    void setVerticalSplitLines(int[] verticalSplitLines);

    void setHorizontalSplitLines(int[] horizontalSplitLines);

    void setLeftMargin(int leftMargin);

    void setTopMargin(int topMargin);

    void setRightMargin(int rightMargin);

    void setBottomMargin(int bottomMargin);

    void setPrintHeaders(boolean printHeaders);

    void setRowBreaks(java.util.Vector rowBreaks);

    void setColumnBreaks(java.util.Vector columnBreaks);

    int getSelectedRow();

    int getSelectedColumn();

    app.book.data.ClipItemHolder getChartHolder();

    int getDataId();

    app.cell.comment.DocFlags getCommentFlags();

    app.style.CellStyle getCellProtection(int row, int col);

    app.cell.comment.DocFlags getObjectController();

    boolean isFitToPage();

    boolean isCellLocked(int row, int col);

    void refreshRows(int startRow, int endRow);

    int getFormat(int row, int col);

    int getChartManager();

    emo.ss1.iter.CellIterator getCellIterator(int startRow, int startCol, int endRow, int endCol);

    int getLastColumn(int startRow, int startCol, int endRow, int endCol);

    int getLastRow(int startRow, int startCol, int endRow, int endCol);

    int getColumnContentCount(int startCol, int endCol);

    int getSpanIndexAt(int row, int col);

    int getDoorCount();

    int getUsedColumns();

    int getUsedRows();

    int countUsedColumns(int startRow, int endRow);

    int countUsedRows(int startCol, int endCol);

    emo.ss1.iter.CellIterator iterateCells(int startRow, int startCol, int endRow, int endCol);

    boolean isDoorRangeFree(int startRow, int startCol, int endRow, int endCol, boolean flag);

    Change collectChange(java.util.Vector ranges, int flags);

    Change collectChangeHistory(java.util.Vector ranges, int flags);

    Change collectChangeRange(int startRow, int startCol, int endRow, int endCol, int flags);

    boolean supportsBlockDoors();

    int getDoorFlags();

    void setConditionalFormats(java.util.Vector conditionalFormats);

    int getMergedEndCol(int startRow, int startCol, int endRow, int endCol);

    int getMergedEndRow(int startRow, int startCol, int endRow, int endCol);

    java.awt.Color getBackground();

    app.book.data.ClipItemHolder getClipItem();

    void setHiddenFlag(boolean hiddenFlag);

    app.sheet.edit.view.SheetData getStyleFor(int key);

    emo.sheet.GridModel getGridModel();

    java.awt.Color getRowColor(int row);

    emo.doors.CellArea getMergedArea(int startRow, int startCol, int endRow, int endCol);

    void prepareCellEdit(int row, int col, int kind, int flags);

    boolean useAlternateStyles();

    int getRowStatus(int row);

    int getStandardHeight();

    emo.doors.undo.Change changeRowHeight(int row, int height, boolean custom);

    int getSheetHeight();

    Change resizeRow(int row, int height, boolean custom);

    int getCellDisplayType(int row, int col);

    boolean isCellInvalid(int row, int col);

    void placeChart(int row, int col, app.layout.ChartHolder chartHolder, int flags);

    /** Shows this sheet in the view. */
    default void activateView(app.input.SheetView view) {
        // Nothing happens when the view or the workbook is null; otherwise the view selects the
        // position that the workbook's indexOf gives for this sheet.
        if (view != null && getWorkbook() != null) {
            view.selectSheet(getWorkbook().indexOf(this));
        }
    }

    /** The chart placed in cell (row, col), or null when the cell holds none. */
    default Object getCellChart(int row, int col) {
        // The object is returned unchanged when it is a ChartHolder; no object, or any other type,
        // gives null.
        Object o = getCellObject(row, col);
        return o instanceof app.layout.ChartHolder ? o : null;
    }

    /** Keeps the bounds the chart of this chart sheet takes in the view. */
    void setChartBounds(Object bounds);

    app.model.sheet.SheetModel getChartOwner();

    int getSplitMode(int viewId);

    int getSheetWidth();

    emo.doors.CellData getDataBinder();

    app.cell.comment.CellCommentMediator getObjectContext();

    Object getCommentHolder();

    emo.doors.DocumentModel getObjectSheet();

    emo.doors.DocumentModel getSession();

    int getVersion();

    app.cell.comment.DocFlags getLayout();

    app.cell.comment.DocFlags getAttachment();

    emo.doors.CellRange getViewSize();

    java.awt.Color getBorderColor();

    Workbook getBookData();

    emo.doors.undo.Change setColumnWidthEdit(int col, int width, boolean custom);

    java.awt.Color getGridlineColor();

    int getFormatTable();

    /**
     * setSlot is overloaded on its third argument: a CellRange here, and an int in setSlot(int,
     * int, int, int).
     */
    void setSlot(int recordId, int slot, emo.doors.CellRange cellRange, int flags);

    emo.system.AppSession getMainFrame();

    void setFocus(int focus);

    emo.doors.CellData getStore();

    boolean isFormMode();

    int getDesignFlags();

    boolean isZeroShown(java.util.Vector options);

    void setFlag(long flag);

    emo.doors.undo.Change applyCellStyle(int row, int column, app.style.CellStyle cellStyle);

    int getFileFormat();

    app.model.sheet.SheetModel getApp();

    boolean hasFlag(int flag);

    void addView(int tabIndex);

    emo.doors.SheetLinker getLinker();

    emo.doors.DocumentModel getObjectMediator();

    void markState(long state);

    emo.doors.DocumentModel getObjectEngine();

    app.model.sheet.Workbook getSheetControl();

    emo.doors.DocumentModel getObjectHandler();

    boolean hasLinks();

    app.cell.comment.DocFlags getEditState();

    emo.ss1.iter.CellIterator iterate(int startRow, int startCol, int endRow, int endCol);

    boolean hasLockedCells(int startRow, int startCol, int endRow, int endCol, boolean flag);

    emo.doors.undo.Change fitRowHeights(int startRow, int endRow, int flags);

    void setSlot(int recordId, int slot, int value, int flags);

    void setIntSlot(int recordId, int slot, int value);

    void removeHandle(int index);

    String getFolder();

    Object getMark(int markIndex);

    boolean isSkipped();

    app.input.SheetView getConstraintManager();

    void endUpdate();

    int getDefaultFormat();

    emo.doors.undo.Change resetRange(int startRow, int startCol, int endRow, int endCol, int flags);

    void setGroups(int[] groups);

    java.util.Vector getCorner(boolean first, boolean second);

    boolean usesLabelPrefix();

    void setCopied(boolean copied);

    void applyAttributes(java.util.Vector items, boolean recursive);

    emo.doors.undo.Change applyTo(java.util.Vector ranges, boolean option);

    emo.doors.undo.Change setHeight(java.util.Vector height);

    emo.doors.undo.Change setWidth(java.util.Vector widths, int flags);

    emo.doors.undo.Change renderCell(float scale, int mode, int flags);

    int getFlag(int row, int col);

    int getSize(int row, int col);

    void setBackground(java.awt.Color color, int flags);

    void setBold(boolean bold, int flags);

    java.awt.Image getImage();

    boolean isSet();

    boolean isFocusable();

    void setCurrent(boolean current);

    boolean setBorder(int startRow, int startCol, int endRow, int endCol, boolean enabled);

    boolean isDirty();

    emo.doors.undo.Change getChange();

    emo.doors.undo.Change getWidthChange();

    emo.doors.undo.Change widthChange(int size, int flags);

    emo.doors.undo.Change heightChange(int size, int flags);

    emo.doors.undo.Change setHeightChange(int height, int flags);

    emo.doors.undo.Change setWidthChange(int widthChange);

    void setFlagAt(boolean enabled, int view);

    boolean getFlagAt(int view);

    boolean isUnprotected();

    emo.doors.undo.Change autoFitCell(int row, int col);

    void clearFlag(int flag);

    emo.doors.undo.Change removeItems(int startRow, int startCol, int endRow, int endCol, int kind);

    void removeView(int tabIndex);

    Object findViewData(int viewIndex);

    core.model.attr.SheetAttributes getProperties();

    void setProperties(core.common.attr.SheetAttributeSet properties);

    emo.doors.undo.Change setTabFontColor(java.awt.Color color, int flags);

    emo.doors.undo.Change updateRange(int startRow, int endRow, int flags);

    void setRightToLeft(boolean rightToLeft);

    app.cell.comment.DocFlags getShapeLayer();

    int appendProperty(Object[] property);

    void replaceArray(int sect, Object[] array);

    int getNextIndex(int sect);

    void removeProperty(int key);

    void clearCache();

    boolean allowsEvent(emo.sheet.SheetEvent event, int kind);

    void handleEvent(emo.sheet.SheetEvent sheetEvent, emo.doors.undo.ChangeList changeList);

    app.sheet.edit.view.SheetData getWindowData(int windowIndex);

    void setBreaksChanged(boolean breaksChanged);

    java.util.Vector getPendingDoors();

    emo.doors.undo.Change fitRowHeightsEdit(int startRow, int endRow);

    int adjustSize(int row, int col, int rows, int cols, int flags);

    /**
     * The slot comes back as a boxed Integer; assigning it to an int unboxes it, which throws
     * NullPointerException if it is null.
     */
    Integer getSlot(int recordId, int slot);

    /** Keeps the slots of a new pivot table and returns the handle they are kept under. */
    int createHandle(Object[] slots);

    Object[] getSlots(int recordId);

    app.model.sheet.RangeDirtyRegion getRegion(int regionIndex);

    int getViewState(int viewId);

    boolean isRevisionSheet();

    /**
     * markRange takes columns first, while markRangeChanged takes rows first.
     */
    void markRange(int startCol, int startRow, int endCol, int endRow, long mask);

    void setModifyFlag(long modifyFlag);

    emo.system.AppContext getProject();

    int getFirstVisibleColumn(int x, int y);

    int getFirstVisibleRow(int x, int y);

    String getBinderName();

    /**
     * isZeroShown takes either an int or a Vector of options; the argument's static type picks the
     * form.
     */
    boolean isZeroShown(int options);

    void setFormatId(int row, int col, int formatId);

    void updateRegions(java.util.Vector regions);

    void findViewArea(long flags);

    emo.system.AppContext getHistory();

    emo.doors.undo.Change insertRowAt(int row, int height, boolean custom);

    java.awt.Color getTabTextColor();

    emo.system.AppContext getControllers();

    app.input.SheetView getActiveView();

    emo.doors.undo.Change createRowChange(int startRow, int endRow, int flags);

    /**
     * createRangeChange takes its block column first, while createRowChange takes only a row span.
     */
    emo.doors.undo.Change createRangeChange(int startCol, int startRow, int endCol, int endRow, int flags);

    int getScrollX();

    int getScrollY();

    int getAttributeIndex(int row, int col, int key);

    void setCellMark(int row, int col, app.ss.util.mark.LineBreakMark lineBreakMark, int flags);

    void markRangeChanged(int startRow, int startCol, int endRow, int endCol, long flags);

    void setHyperlink(int row, int col, app.ss.util.mark.LineBreakMark lineBreakMark, int flags);

    void finishEditing();

    boolean allowsSheetPaste();

    java.util.Vector getColumnFormats();

    java.util.Vector getRowFormats();

    boolean ignoresErrors();

    int getAccessFlags();

    int getSelectionStart();

    int getSelectionEnd();

    void setState(byte state);

    boolean hasRowHeight(int row);

    boolean hasColumnWidth(int col);

    emo.doors.DocumentModel getCommandHandler();

    void markDirtyRange(int row, int col, int rows, int cols);

    void setFormatVersion(int formatVersion);

    /**
     * The last parameter is an Object, unlike the other counts, so an int passed there is boxed.
     */
    void clearRowFormat(int row, int col, int rows, Object cols);

    int getClipboard();

    void beginOperation();

    void setAutoUpdate(boolean autoUpdate);

    boolean isR1C1();

    int getPrefs();

    boolean hasOption(int id);

    int getStyle();

    java.awt.Color getBackground(int key);

    /**
     * Three arguments select this refreshRows, which returns a Change; refreshRows(int, int)
     * returns nothing.
     */
    emo.doors.undo.Change refreshRows(int startRow, int endRow, int sheet);

    void putCell(int row, int col, app.calc.cell.FormulaCell formulaCell);

    /**
     * This mergeCells reads two corner cells (row1, col1, row2, col2) and returns an
     * UndoableChange, while the six-argument mergeCells reads a start and sizes. Here (0, 0, 1, 1)
     * would read as corners (0, 0) and (1, 1), a 2 by 2 block, but as start and sizes in the other
     * form it reads as one cell.
     */
    emo.doors.undo.UndoableChange mergeCells(int row1, int col1, int row2, int col2, boolean across, boolean center, int flags);

    app.sheet.edit.view.SheetData[] getViewData();

    /**
     * invalidate(long) takes flags, while invalidate() takes none.
     */
    void invalidate(long flags);

    /**
     * This setTabColor takes flags and returns a Change, while setTabColor(Color) returns nothing.
     */
    emo.doors.undo.Change setTabColor(java.awt.Color color, int flags);

    void setProperty(int id, int path, Object value, int flags);

    /**
     * isSet(int) asks about one id, while isSet() takes no argument.
     */
    boolean isSet(int id);

    /**
     * Four arguments select this void clearRange, read as a start cell plus rowCount and
     * columnCount; five ints select the Change-returning form, which reads them as end row and end
     * column.
     */
    void clearRange(int row, int column, int rowCount, int columnCount);

    /**
     * getRowHeight() and getColumnWidth() take no row or column and sit next to the per-row and
     * per-column overloads.
     */
    int getRowHeight();

    int getColumnWidth();

    void refresh();

    /**
     * This clearCells reads a start cell with row and column counts, plus a value and flags, and
     * returns a Change, unlike the two void five-argument forms that read an end cell.
     */
    emo.doors.undo.Change clearCells(int row, int col, int rows, int cols, Object value, int flags);

    void setItem(int kind, int index, app.hyperlink.AreaLink areaLink);
}
