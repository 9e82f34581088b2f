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
        emo.doors.SheetLinker linker = getLinker();
        Object name = linker == null ? null : linker.get(268435484, id);
        if (name instanceof String) {
            setName((String) name);
        }
    }

    boolean isChartSheet();

    void setDeleted(boolean deleted);

    CellData getSheetData();

    CellData getCell(int a0, int a1);

    CellData getCellData(int row, int a1);

    Object getCellValue(int row, int a1);

    Formula getValue(int a0, int a1);

    Object getCellObject(int row, int a1);

    Object getCellObject(int row, int a1, int a2);

    void setCellObject(int row, int col, Object a2);

    void setCellObject(int row, int col, Object a2, int flags);

    void putCellObject(int row, int col, Object a2);

    Change setCellObject(int row, int col, int rows, int cols, Object a4, int flags);

    void setValue(int row, int col, Object value);

    void putValue(int row, int col, Object value, int flags);

    void putCellValue(int row, int col, Object value, int flags);

    void putCellData(int row, int col, CellData cell, int flags);

    void setCellValue(int a0, int a1, Object value);

    void setCellValue(int row, int col, String value);

    void setCellValue(int row, int col, Object value, int flags);

    void setCell(int row, int col, CellData cell);

    void setCell(int row, int a1, CellData cell, int flags);

    void setCellData(int row, int col, CellData cell);

    void setCellData(int row, int col, CellData cell, int flags);

    int getStyleIndex(int row, int col);

    int getCellStyleIndex(int row, int col);

    void setStyleIndex(int startRow, int startCol, int endRow, int endCol, int style);

    void setStyleIndex(int row, int col, int style, int flags);

    void setCellStyle(int row, int col, int style, int flags);

    CellStyle getCellStyle(int row, int col);

    Change setCellStyle(int row, int col, CellStyle style, int flags);

    void setRowStyle(int row, int style, int mode);

    void setColumnStyle(int col, int style, int mode);

    void setRowStyle(int row, CellStyle style);

    void setStyleIndex(int styleIndex);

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

    void setRowHeight(int a0, int a1, boolean a2);

    Change setDefaultRowHeight(int height, int flags);

    boolean isRowHeightCustom(int row);

    Change setRowHeight(int row, int height, boolean custom, int flags);

    Change setRowHeight(java.util.Vector ranges, int height, boolean custom, int flags);

    int getColumnWidth(int a0);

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

    int getRowLength(int a0);

    int getLastColumnInRow(int row);

    int getLastColumn(int a0);

    int getFirstColumnInRow(int row);

    int getRowCellCount(int row);

    SheetModel copyTo(emo.sheet.SheetTable target, int newId);

    float getScale();

    float getScaleX();

    float getScaleY();

    int getZoom();

    Change insertCells(Vector ranges, int mode, boolean option, int flags);

    Change clearRange(int startRow, int startCol, int endRow, int endCol, int flags);

    void clearContents(int startRow, int startCol, int endRow, int endCol);

    Change clearContents(Vector ranges, int flags);

    Change clearAll(Vector ranges, int flags);

    Change applyStyle(int startRow, int startCol, int endRow, int endCol, CellStyle style, int flags);

    boolean isWorksheet();

    boolean isAuxSheet();

    int getSheetType();

    void setSheetType(byte type);

    void setKind(byte kind);

    boolean isEmpty();

    boolean hasContent();

    boolean canDelete();

    void dispose();

    void clearCell(int row, int col);

    void createCell(int row, int col, Object value);

    void putCell(int row, int a1, Object a2);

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

    boolean isVisible(int a0);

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
        return getTopRow();
    }

    int getLeftColumn();

    /** The same for a view and pane of the book; a book has one view. */
    default int getLeftColumn(int view, int pane) {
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

    CellRange getMergedRange(int row, int a1);

    CellRange getMergeRange(int row, int col);

    boolean isMerged(int row, int col);

    boolean isMergedCell(int row, int col);

    emo.doors.undo.Change mergeCells(int startRow, int startCol, int rows, int cols, int flags, boolean fire);

    emo.doors.undo.Change removeMergedRegions(int startRow, int startCol, int endRow, int endCol);

    int getActiveRow();

    int getActiveColumn();

    int getActiveCol();

    void setActiveCell(int row, int a1);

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

    void setSelection(Vector selection);

    void setSelectionRanges(Vector ranges);

    void setCellRanges(Vector ranges);

    void setSelection(Vector ranges, int row, int col, boolean fire);

    /** Selects the ranges, the active cell at the first one's start. */
    default void selectRanges(Vector ranges, boolean record) {
        if (ranges != null && !ranges.isEmpty()) {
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

    void fireChange(int kind);

    void markChanged(long kind);

    void markDirty(long kind);

    void notifyChange(long kind);

    void addFlags(long flags);

    int getFlags();

    void setFlags(long flags);

    void setChangeFlags(long flags);

    SheetFilter getAutoFilter();

    void setAutoFilter(FilterSource autoFilter);

    FilterSource getFilterSource();

    void setFilterSource(FilterSource filterSource);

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

    void setCellAttribute(int a0, int a1, int a2, int a3);

    emo.file.print.PrintSettings getPrintSettings();

    void setRecordInt(int a0, int a1, int a2);

    java.util.Vector getValidationRanges();

    void refreshCell(int row, int column, app.data.cell.CellRegion cellRegion);

    void setCell(int row, int column, Object cell);

    b.core.model.CellHolder getCellHolder(int a0, int a1);

    app.style.CellStyle getCellFormat(int a0, int a1);

    int getCellAttribute(int a0, int a1, int a2);

    boolean isRightToLeft();

    /** The sheet's shared and array formula regions, by region index (null where none). */
    app.model.sheet.RangeDirtyRegion[] getRegions();

    app.sheet.shape.model.SheetShapeModel getShapeModel();

    void setCellData(int a0, int a1, Object a2);

    java.util.Vector getRegionList();

    void markRowHeader(int a0, java.awt.Color color, int a2);

    app.cell.comment.DocFlags getObjectContainer();

    emo.system.AppContext getApplication();

    java.awt.Color getGridColor();

    boolean isObjectMode();

    app.cell.comment.DocFlags getDrawing();

    app.model.sheet.SheetModel getEngine();

    java.util.Vector getDoors();

    void setIndexAt(int a0, int a1, int a2, int a3);

    boolean isRestricted();

    emo.doors.CellData getStorage();

    app.cell.comment.CellCommentMediator getObjectManager();

    void setCellData(int row, int column, Object cell, int flags);

    emo.interfaces.graphics.ISolidObject getComment(int a0, int a1);

    app.drawing.control.FlagsArranger getDocFlags();

    app.cell.comment.DocFlags getObjectLayer();

    app.model.sheet.Workbook getObjectPool();

    void setCell(int a0, int a1, Object a2, int a3);

    Object getAttribute(int a0, int a1);

    void setAutoFilter(Object autoFilter);

    int getDefaultStyleKey();

    void setRecordValue(int a0, int a1, Object a2, int a3);

    int getLastColumn(int a0, int a1);

    void setMergedRanges(Object mergedRanges);

    int getChartRow();

    app.model.sheet.Workbook getContainer();

    emo.sheet.GridModel getGrid();

    int getChartColumn();

    Object getProperty(int id, int path);

    emo.doors.CellData getSheetInfo();

    emo.doors.DocumentModel getControl();

    emo.system.AppContext getContext();

    emo.interfaces.graphics.ISolidObject getSolidObject(int a0);

    Object[] getRecord(int a0);

    int getStyleId(int row, int col);

    app.model.sheet.RangeDirtyRegion getRegionByRef(int a0);

    emo.doors.SheetContent getContent();

    int getLineIndex(int a0);

    int getCellStyleId(int a0, int a1);

    int getStoredCellStyle(int a0, int a1);

    app.model.sheet.RangeDirtyRegion[] getSharedFormulas();

    app.persist.CellStore getCellStore();

    int getRowStyleKey(int a0);

    int getColumnStyleKey(int a0);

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

    int getEffectiveStyleIndex(int a0, int a1);

    app.model.sheet.StyleTable getStyleTable();

    emo.doors.DocumentModel getFrame();

    void setRowHeaderColor(int a0, java.awt.Color color);

    emo.ss1.iter.CellIterator cellIterator(int a0, int a1, int a2, int a3);

    void setPivotArea(int a0, int a1, emo.doors.CellRange cellRange, int a3);

    void setRecordBoolean(int a0, int a1, boolean a2);

    int addRecord(Object[] objects);

    void removeRecord(int a0);

    java.util.Vector getDoorList();

    app.calc.cell.FormulaCell[] getDefinedNames();

    app.style.CellStyle getCellAttr(int a0, int a1);

    app.ss.util.mark.LineBreakMark getHyperlink(int a0, int a1);

    java.util.Vector getValidations();

    app.model.table.TableValueManager getValueManager();

    int getCursorColumn();

    int getCursorRow();

    boolean isEditingEmbedded();

    /** True while a cell of this sheet is being edited in the active view of its program. */
    default boolean isEditing() {
        Workbook book = getWorkbook();
        emo.system.AppContext ctx = book == null ? null : book.getMainControl();
        app.input.SheetView view = ctx == null ? null : ctx.getActiveView();
        return view != null && view.getActiveSheet() == this && view.isEditing();
    }

    boolean isAutoHeight(int a0);

    boolean supportsColumnDoors();

    app.model.sheet.Workbook getView();

    b.a2.editor.cell.SheetEditor getEditor();

    Object getCellContent(int a0, int a1);

    boolean hasSelection();

    void addHandlerIndex(int index);

    void fireEvent(long a0);

    app.model.sheet.Workbook getOwnerDocument();

    Change putFormula(int a0, int a1, int a2, int a3, app.model.sheet.Formula formula, int a5);

    app.doors.obj.FilterCriteria getFilterCriteria();

    emo.doors.RecordStore getRecordStore();

    void setRowColor(int row, java.awt.Color color);

    java.awt.Color getRowHeaderColor(int row);

    java.awt.Color getColumnHeaderColor(int a0);

    void setColumnHeaderColor(int a0, java.awt.Color color);

    int getRowSize(int a0);

    int getAttribute(int group, int id, int sub);

    int getSelectionMode();

    float getColumnZoom();

    app.model.sheet.SheetShapes getShapes();

    /** The value that text typed into cell (row row, column column) stands for: a number or the text. */
    Object parseValue(String a0, int row, int column);

    emo.interfaces.graphics.ISolidObject getObjectAt(int row, int column);

    int getOwnStyleIndex(int a0, int a1);

    void setOwnStyleIndex(int a0, int a1, int a2, int a3);

    void fireSheetChanged(long sheet);

    app.model.sheet.SheetModel getSheet();

    app.cell.comment.DocFlags getObjectStore();

    /** The sheet's object store under the name the embed-cell dialog uses (call 8: the selected objects). */
    default app.cell.comment.DocFlags getShapeHandler() {
        return getObjectStore();
    }

    app.cell.comment.DocFlags getLayer();

    boolean isReadOnlyView();

    app.datasource.CellFilters getCellFilters();

    void setLinkFile(java.io.File linkFile);

    void setTabColorIndex(int tabColorIndex);

    boolean isDefaultGridColor();

    void setDefaultGridColor(boolean defaultGridColor);

    void setAttribute(int a0, int a1, int a2, int a3);

    int getDocumentIndex();

    emo.ebeans.EButton getController();

    Object getRawValue(int row, int col);

    int getLastCol();

    boolean isObjectOnly();

    int getLastCellColumn(int a0);

    int getAltLineIndex(int a0);

    boolean isRowFree(int a0);

    emo.doors.DataTable getDataTable();

    app.book.data.ClipItemHolder getClipHolder();

    void setRowMarkColor(int a0, java.awt.Color color);

    app.style.CellStyle getOwnStyle(int a0, int a1);

    void setChanged(long changed);

    Object getStyleSource();

    Object getViewer();

    void addChangeFlag(long a0);

    int getFirstColumn(int pane);

    java.util.Vector getConditionRegions();

    void setRegionList(java.util.Vector regionList);

    int getColCount(int a0);

    void setValidationRanges(java.util.Vector validationRanges);

    void addChangeFlags(long a0);

    boolean isFlagged();

    emo.ss1.iter.CellIterator cellIterator(int a0, int a1, int a2, int a3, boolean a4);

    int getTotalWidth();

    app.sheet.object.model.IObjectModelForUtil getObjectModel();

    app.sheet.ui.view.ViewOptions getViewOptions();

    app.editor.core.StyleUtils getData();

    app.style.CellStyle getCellStyle(int a0, int a1, int a2);

    app.model.sheet.Workbook getBookModel();

    void markModified(long a0);

    boolean isShowFormulas();

    emo.doors.CellData getCellAt(int a0, int a1);

    int getCurrentRow();

    int getCurrentColumn();

    Workbook getNumberFormats();

    app.velriNex.CellLinkManager getCellLinkManager();

    float getRightEdge();

    app.model.object.BindingManager getBindingManager();

    /** The kind of the last edit made in the sheet's cells (0 none). */
    int getEditType();

    emo.doors.CellRange getDoorAt(int a0, int a1);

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

    int getCellId(int a0, int a1);

    void setCursor(int x, int y);

    app.cell.comment.DocFlags getPrintAreaInfo();

    app.cell.comment.DocFlags getObjectControl();

    void setPendingRange(Object pendingRange);

    void setCurrentCriteria(Object currentCriteria);

    boolean useAltMessages();

    int getIndexAt(int a0, int a1);

    app.cell.comment.DocFlags getObjectsHolder();

    emo.ss1.iter.CellIterator iterateAll();

    boolean isAutoHeightDisabled();

    int getMaxUsedColumn();

    emo.doors.DocModel getDocModel();

    int getLastRowInColumns(int a0, int a1);

    int getTotalRowHeight();

    int getResolvedStyleIndex(int a0, int a1);

    Object[] getCacheEntry(int a0);

    void addTable(app.shape.SheetTableView sheetTableView);

    java.util.Map getRenderer();

    void clearCells(int a0, int a1, int a2, int a3, boolean a4);

    Change clearFormat(int a0, int a1, int a2, int a3, int a4);

    void setProperty(int a0, int a1, Object a2);

    Object getAdvancedFilter();

    void setAdvancedFilter(Object advancedFilter);

    CellStyle getFormatStyle(int a0, int a1, int a2);

    boolean isGridVisible();

    void setGridVisible(boolean visible);

    Object getRow(int a0);

    Object getColumn(int row);

    emo.doors.AttributeStore getAttributeStore();

    int getSheetStyle();

    boolean isCustomRowHeight(int a0);

    CellStyle getCellFormatData(int a0, int a1);

    void setModifiedFlag(long modifiedFlag);

    float getZoomScale(int a0);

    java.util.Vector getRangeList();

    emo.interfaces.graphics.ISolidObject getObjectById(int a0);

    void refreshColumns(int a0, int a1);

    void setFilterSource(Object filterSource);

    void removeCellAttribute(int a0, int a1, int a2, int a3);

    int getColumnSize(int a0);

    app.style.CellStyle getStyle(int a0, int a1, int a2);

    Change adjustRowHeights(int a0, int a1, int a2);

    int storeRecord(Object a0);

    int getRecordValue(int a0, int a1);

    void releaseRecord(int stateId);

    void setCellValue(int a0, int a1, int a2);

    int getUsedColumnCount(int a0);

    emo.doors.CellData findCell(int a0, int a1);

    int nextCellColumn(int a0, int a1);

    int previousCellColumn(int a0, int a1);

    int getDefaultStyleIndex();

    int getRowZoom();

    float getTotalHeight();

    app.model.sheet.Workbook getHost();

    boolean isHeaderShown(int row);

    void setAttr(int a0, int a1, int a2, int a3);

    int getFormatId();

    void setFormatId(int formatId);

    /** Puts value a4 in the a2 by a3 cells from (a0, a1); returns the change that undoes it. */
    emo.doors.undo.Change setValue(int a0, int a1, int a2, int a3, Object a4);

    int getFormulaContext();

    void setRepaintPending(boolean repaintPending);

    void setAttribute(int a0, int a1, int[] a2);

    void clearCells(int a0, int a1, int a2, int a3, int a4);

    Change clearRowStyles(int a0, int a1);

    Change clearCondFormats(int row, int col, int rows, int cols);

    int getDefaultStyleId();

    boolean isLoaded();

    void setLoaded(boolean loaded);

    boolean hasPrintContent();

    int getNextVisibleRow(int a0);

    app.persist.ItemInfo getCalcChain();

    int getState();

    int getFormulaText(app.model.sheet.Formula formula, int a1, int a2);

    int getRowLimit();

    boolean hasRowCursors();

    void setRowCursorsEnabled(boolean rowCursorsEnabled);

    java.util.Vector getRowIndexes();

    java.util.Vector getColumnIndexes();

    void setStyleRange(int a0, int a1, int a2, int a3, int a4);

    void fireRepaint(int a0);

    int getColumnEnd(int a0);

    emo.doors.undo.Change insertDataObject(int a0, int a1, int a2, int a3, app.cell.ChartValue chartValue, int a5);

    void setCellAttributeEx(int a0, int a1, int a2, int a3, int a4);

    int getTextContext();

    Change removeCells(int a0, int a1, int a2, int a3);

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

    emo.doors.undo.Change removeDataValidations(int a0, int a1, int a2, int a3);

    app.cell.comment.DocFlags getObjectValues();

    int getAttributeTable();

    int getColLimit();

    java.util.Vector getRegions(int a0);

    void setMark(int destRow, int destCol, app.ss.util.mark.LineBreakMark lineBreakMark);

    void setCellFlag(int a0, int a1, int a2, int a3);

    java.util.Vector getObjectList();

    void clearStyle(int a0, int a1);

    app.model.sheet.RangeDirtyRegion[] getStyleRegions();

    app.model.sheet.RangeDirtyRegion[] getDirtyRegions();

    /**
     * The change that clears the block (row, col, rows, cols): the cells a drag of the fill handle
     * back into its block leaves (AutoFillTool.fillRange; the status bar: a drag inward clears),
     * repainting them each time it is undone or redone.
     */
    default Change createRepaintEdit(int row, int col, int rows, int cols) {
        Vector ranges = new Vector();
        ranges.add(new CellRange(row, col, row + rows - 1, col + cols - 1));
        emo.doors.undo.ChangeList list = new emo.doors.undo.ChangeList();
        list.add(clearContents(ranges, 0));
        // the formulas reading the cleared cells compute again, as after Delete
        app.sheet.recalc.RecalcEngine.recalcRange(getWorkbook(), this, row, col, row + rows - 1, col + cols - 1);
        list.add(firingEdit(4194304L));
        list.end();
        return list;
    }

    /** A change that repaints rows startRow..endRow (their heights) on undo and redo. */
    default Change createRowRepaintEdit(int startRow, int endRow) {
        return firingEdit(8L);
    }

    /** A change that fires the sheet's change event of this kind each time it is undone or redone. */
    private Change firingEdit(long kind) {
        final SheetModel sheet = this;
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                sheet.fireChange(kind);
                return true;
            }

            @Override
            public boolean redo() {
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

    /** The style information of the cell (row row, column column). */
    app.style.CellStyle getCellInfo(int row, int column);

    int getCellCount(int row);

    app.model.Duplicable getDuplicable();

    boolean isRangeLocked(int a0, int a1, int a2, int a3, boolean a4);

    app.style.CellStyle findStyle(int a0, int a1, int a2);

    Change fitSize(int a0, int a1, boolean a2, int a3);

    int addHyperlink(app.ss.util.mark.LineBreakMark lineBreakMark);

    emo.interfaces.graphics.ISolidObject getSolidObject(int a0, int a1);

    boolean hasAutoFormat();

    void updateBounds();

    int getBoundLastCol();

    int getLastRowInColumn(int a0);

    int nextRow(int a0);

    Vector getEmbeddedRanges();

    int getRowExtent();

    int getColumnExtent();

    int getRowExtentAt(int row);

    int getColumnExtentAt(int col);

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

    void setRowHeightWithFlags(int a0, int a1, boolean a2, int a3);

    app.cell.comment.DocFlags getCellObject();

    int getColumnLimit(int a0, int a1, boolean a2);

    int getRowLimit(int a0, int a1, boolean a2);

    /** A property of the sheet by group and key (DoorLayoutUtil reads int[] lists), or null. */
    Object getPropertyValue(int a0, int a1);

    boolean isColumnFree(int a0);

    int getStyleIndex();

    void setRowStyle(int a0, app.model.cell.CellFormat cellFormat, int a2);

    /** The outline format of a row (as set by setRowStyle with a CellFormat), or null. */
    app.model.cell.CellFormat getRowOutline(int a0);

    app.model.cell.CellFormat getColumnOutline(int a0);

    void setColumnStyle(int a0, app.model.cell.CellFormat cellFormat, int a2);

    app.sheet.edit.view.SheetData[] getStyleArray();

    void setDoors(java.util.Vector doors);

    app.cell.comment.DocFlags getViewModel();

    boolean isColumnCollapsed(int a0);

    boolean hasCustomDefaultHeight();

    int getStoredRowHeight(int row, boolean includeHidden);

    int getColumnDisplayWidth(int col);

    boolean isInvalid();

    int getLastDataRow(int a0, int a1);

    int getRowStyleId(int a0);

    int getEffectiveStyle(int a0, int a1, int a2);

    app.model.sheet.Formula parseFormula(String a0, int a1, int a2);

    boolean isBatchMode();

    void markRow(int a0, java.awt.Color color, int a2);

    void applySelection(java.util.Vector a0, boolean a1);

    emo.doors.undo.Change prepareRange(int a0, int a1, int a2, int a3);

    CellData takeCell(int a0, int a1);

    void notifyRangeChange(int a0, int a1, int a2, int a3, long a4);

    void removeTable(app.shape.SheetTableView sheetTableView);

    void removeCacheEntry(int a0);

    int addCacheEntry(Object[] a0);

    void setCacheEntry(int a0, Object[] a1);

    void removeList(String name);

    int getLastColumnIn(int a0, int a1);

    int getRowFirstColumn(int a0);

    boolean isMerged(int a0, int a1, int a2, int a3);

    void releaseObject(Integer a0);

    app.sheet.edit.view.SheetData getViewData(int a0);

    boolean isHeadingVisible();

    void setViewData(Object[] a0, int a1);

    void setHeadingVisible(boolean headingVisible);

    void revertMove(app.model.sheet.SheetModel sheetModel);

    void setPrintAreaChanged(boolean printAreaChanged);

    boolean isPageBreakPreview();

    void updatePageBreaks(boolean a0);

    CellRange getMergedRegion(int a0, int a1, int a2, int a3);

    boolean isRowHeightFixed(int a0);

    boolean isColumnWidthFixed(int a0);

    boolean isGroupEdit();

    app.calc.cell.FormulaCell[] getArrayCells();

    void setArrayCells(app.calc.cell.FormulaCell[] arrayCells);

    emo.ss1.iter.CellIterator iterator();

    boolean isRefFlagged();

    void setRefFlagged(boolean refFlagged);

    void setChanged(boolean changed);

    void autoFit(int a0, int a1);

    void markChanged(int a0, int a1, int a2, int a3, long a4);

    void registerArrayRanges(java.util.Vector a0);

    java.util.Vector getArrayRanges();

    void updateArrayRanges(java.util.Vector a0);

    void setRangeStyle(int a0, int a1, int a2, int a3, app.util.style.RangeAttribute rangeAttribute);

    void setRangeCellStyle(int a0, int a1, int a2, int a3, app.style.CellStyle cellStyle, int a5);

    void clearValues(int a0, int a1, int a2, int a3, int a4);

    void applyRules(java.util.Vector a0, int a1);

    void setFontStyle(int a0, int a1, int a2, int a3, boolean a4, boolean a5, int a6);

    void resize(int a0, int a1, int a2, int a3);

    void recordChange(int a0, int a1, int[] a2);

    void setFilterInfo(app.sheet.edit.model.FilterInfo filterInfo);

    app.cell.comment.DocFlags getExtension();

    void addState(long a0);

    void fillRange(int a0, int a1, int a2, int a3, Object a4);

    void initialize(String a0, int a1);

    void fitRange(int a0, int a1, int a2, int a3);

    boolean isShareProtected();

    void setShareProtection(Object shareProtection);

    void setCellAttribute(int a0, int a1, int a2, int a3, int a4);

    int getCellStyleKey(int a0, int a1);

    boolean isFormulaView();

    int[] getOrigin();

    int getRowLimit(int a0, int a1);

    int getColumnLimit(int a0, int a1);

    emo.doors.undo.Change applyStyle(int a0, int a1, int a2, int a3, app.style.CellStyle cellStyle, int a5, int a6);

    Object[] getPivotArea(int a0);

    void setAttributes(int a0, int a1, Object a2);

    void setRecordField(int a0, int a1, Object a2);

    void updateRecordGrid(Integer a0, Object[][] a1);

    void setRecordBool(int a0, int a1, boolean a2);

    int getSelectionRow();

    int getSelectionCol();

    int getCellAttribute(int a0, int a1);

    void putRecordValue(int a0, int a1, int[] a2);

    void deleteRecord(int a0);

    void setRecordValue(int a0, int a1, int a2, int a3);

    Object[] getPivotInfo(int a0);

    int getFormulaData(int a0);

    int getLastRow(int a0, int a1);

    app.input.SheetView getBookView();

    boolean isActive();

    void setActive(boolean active);

    emo.doors.CellData getMeta();

    int getAttr(int a0, int a1, int a2);

    app.editor.core.StyleUtils getStyles();

    void setShapes(java.util.Vector shapes);

    int getRowAttribute(int a0, int a1);

    boolean isInTable(int a0, int a1);

    void removeValidation(int a0, int a1, int a2, int a3, boolean a4);

    /**
     * Removes the validations meeting rows row.. and columns col.. (rows by cols cells) and
     * returns the change that puts them back on undo.
     */
    default emo.doors.undo.Change removeValidation(int row, int col, int rows, int cols) {
        final java.util.Vector ranges = getValidationRanges();
        final java.util.Vector before = new java.util.Vector(ranges);
        removeValidation(row, col, rows, cols, true);
        final java.util.Vector after = new java.util.Vector(ranges);
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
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

    void refresh(int bookId);

    boolean isCircular();

    void refreshAll();

    Object getAttribute(int key);

    void invalidate();

    void invalidateRows(int a0, int a1);

    app.core.sheet.CellEntry getEntryAt(int a0, int a1);

    boolean isNameOmitted();

    boolean isRowAvailable(int a0);

    boolean isColumnAvailable(int a0);

    void setRecord(int a0, Object[] a1);

    app.model.sheet.SheetModel getRecordTable();

    void autoFitColumns(int a0, int a1, int a2, int a3);

    int getLastRowIndex();

    int getMaxRowIndex();

    int getLastColumnIndex();

    void setCondFormatRegions(Object condFormatRegions);

    Change fitRowHeight(int a0, int a1, boolean a2, int a3);

    Change fitColumnWidth(int a0, int a1, int a2, int a3, int a4);

    app.cell.comment.DocFlags getAuxData();

    java.util.Vector getCellSelection();

    int getRowStart(int row);

    int getPreviousVisibleRow(int a0);

    float getScale(int a0);

    app.core.model.IExternalLink getExternalLink(int a0);

    boolean isA1Forced();

    int nextRowWithData(int a0);

    int nextColumnWithData(int a0, int a1);

    Object resolveValue(Object a0, int a1, int a2, app.formula.FormulaCalculator formulaCalculator);

    Object getCellValue(int a0, int a1, app.formula.FormulaCalculator formulaCalculator);

    app.style.CellStyle getCellAttributes(int a0, int a1);

    emo.ss1.iter.CellIterator getCellIterator();

    void setRegion(int id, app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    java.util.Vector getValidationList();

    int getCellCountInRow(int a0);

    java.util.Vector getReservedRanges();

    int getFormulaRegistry();

    boolean isShowingFormulas();

    int getPageRowLimit(int a0);

    String evaluateFormula(app.model.sheet.Formula formula, int a1, int a2);

    void resize(int a0, int a1, app.sheet.model.CellType cellType);

    /** The value that typed text gives in the cell (number, truth value, formula or text). */
    Object parseCellValue(String a0, int a1, int a2);

    app.style.CellStyle getFormatter();

    /** Puts pasted media into the rows x cols cells from (row, col); returns the change that undoes it. */
    emo.doors.undo.Change pasteData(int a0, int a1, int a2, int a3, app.media.insert.ClipPasteHelper clipPasteHelper, int a5);

    void updateCells(int a0, int a1, int a2, int a3);

    java.util.Vector getConditionalRegions();

    int getCellType(int a0, int a1);

    int getEditFlags();

    void setDefinedNames(app.doors.obj.DocObject[] definedNames);

    void removeConditions(int a0, int a1, int a2, int a3);

    app.calc.cell.FormulaCell[] getNames();

    void setNames(Object names);

    java.util.Iterator<app.sheet.core.EmbeddedItem> getEmbeddedItems();

    int getNumberContext();

    int getMediaContext();

    int[] getActiveCell();

    int getColumnStart(int a0);

    boolean hasLockedFlag();

    Change insertRowObjects(int a0, boolean a1, int a2);

    Change clearCellRange(int a0, int a1, int a2, int a3, int a4);

    Change setRowHiddenChange(int a0, boolean a1, int a2);

    boolean isColumnInUse(int a0);

    Change insertColumnRange(int a0, int a1, int a2, int a3, int a4);

    boolean isRowInUse(int a0);

    Change insertRowRange(int a0, int a1, boolean a2);

    int getRangeOwner();

    void setBackgroundFile(java.io.File backgroundFile);

    void setBackgroundImage(Object backgroundImage);

    Object getBackgroundImage();

    void setBackgroundData(Object backgroundData);

    int getColumnsInRow(int a0);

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

    void setDataKeys(int a0, int a1, Object a2);

    int registerData(Object[] a0);

    void fireChanged();

    int getFormatLevel(int a0, int a1);

    void setBorderList(java.util.Vector borderList);

    int addSharedFormula(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void setCellDataWithFlags(int a0, int a1, emo.doors.CellData cellData, int a3);

    void markCellDirty(int a0, int a1);

    int getFormulaOwner();

    emo.sheet.StyleRegistry getStyleRegistry();

    int getDefaultIndex();

    app.sheet.edit.view.SheetData getSheetDataAt(int a0);

    void setRangeList(java.util.Vector rangeList);

    int getMaxRows();

    int getRangeTracker(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void setCellProperty(int a0, int a1, int a2, int a3);

    int getValueAt(int a0, int a1);

    int addRegion(app.model.sheet.RangeDirtyRegion region);

    int getCalcStamp();

    void setColumnStyle(int a0, int a1, boolean a2);

    int getTimestamp();

    int getSheetIndexOf(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    int getMaxRowIn(int a0, int a1);

    int getMaxColIn(int a0, int a1);

    emo.sheet.UndoState getUndoState();

    void storeCell(int row, int col, Object value, int flags);

    void setRowStyleKey(int a0, int a1, int a2);

    void setColumnStyleKey(int a0, int a1, int a2);

    void markFormatRange(int a0, int a1, int a2, int a3);

    int getFormatVersion();

    app.model.sheet.FilterSource getTable();

    void setTable(app.model.sheet.FilterSource table);

    void setTabColor(java.awt.Color tabColor);

    void setDefaultStyleKey(int defaultStyleKey);

    boolean isAttached();

    int getViewRow();

    int getViewColumn();

    void setCellStyle(int a0, int a1, app.style.CellStyle cellStyle, boolean a3);

    void updateRowHeights(int a0, int a1, boolean a2);

    int getStyleType(int a0, int a1);

    app.style.CellStyle getColumnFormat(int a0);

    app.style.CellStyle getRowFormat(int a0);

    emo.doors.CellData getCellForUpdate(int a0, int a1);

    float getDefaultHeight();

    emo.doors.undo.Change createMergeEdit(int a0, int a1, int a2, int a3, int a4, boolean a5);

    void setDirtyRegion(int a0, app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void clearAttribute(int a0, int a1);

    int addDirtyRegion(app.model.sheet.RangeDirtyRegion rangeDirtyRegion);

    void setCellWithFlags(int a0, int a1, Object a2);

    java.util.Vector getSelectionList();

    void setChangeFlag(long changeFlag);

    void setCellAttributeWithMode(int a0, int a1, int a2, int a3, int a4);

    void setContent(int a0, int a1, int a2, int a3, String a4);

    void addFlags(int a0, int a1, int a2, int a3, long a4);

    int getCellFormat(int a0, int a1, int a2);

    boolean isCellOccupied(int a0, int a1);

    void setCellFormula(int a0, int a1, app.model.sheet.Formula formula, int a3);

    int getDisplayFormat(int a0, int a1);

    String getImagePath();

    void setImage(java.awt.image.BufferedImage image);

    void setImagePath(Object imagePath);

    int getColCount();

    int getLastColInRow(int a0);

    int getColumnEntry(int a0);

    int getRowEntry(int a0);

    app.view.events.SelectionListener getSelectionListener();

    app.book.data.ClipItemHolder getClipItemHolder();

    app.cell.comment.DocFlags getDrawingMediator();

    int getCurrentStyleId();

    java.util.Vector getCellRangeList();

    boolean isRowProtected(int a0);

    boolean isColumnProtected(int a0);

    /** The style a cell's value is shown with; flags 1048576 takes conditional formats in. */
    app.style.CellStyle getDisplayText(int row, int column, int flags);

    emo.doors.CellRange findMergedRange(int a0, int a1, int a2, int a3);

    int getLastRowIn(int a0, int a1);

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

    app.style.CellStyle getCellProtection(int a0, int a1);

    app.cell.comment.DocFlags getObjectController();

    boolean isFitToPage();

    boolean isCellLocked(int a0, int a1);

    void refreshRows(int a0, int a1);

    int getFormat(int a0, int a1);

    int getChartManager();

    emo.ss1.iter.CellIterator getCellIterator(int a0, int a1, int a2, int a3);

    int getLastColumn(int a0, int a1, int a2, int a3);

    int getLastRow(int a0, int a1, int a2, int a3);

    int getColumnContentCount(int a0, int a1);

    int getSpanIndexAt(int a0, int a1);

    int getDoorCount();

    int getUsedColumns();

    int getUsedRows();

    int countUsedColumns(int a0, int a1);

    int countUsedRows(int a0, int a1);

    emo.ss1.iter.CellIterator iterateCells(int a0, int a1, int a2, int a3);

    boolean isDoorRangeFree(int a0, int a1, int a2, int a3, boolean a4);

    Change collectChange(java.util.Vector a0, int a1);

    Change collectChangeHistory(java.util.Vector a0, int a1);

    Change collectChangeRange(int a0, int a1, int a2, int a3, int a4);

    boolean supportsBlockDoors();

    int getDoorFlags();

    void setConditionalFormats(java.util.Vector conditionalFormats);

    int getMergedEndCol(int a0, int a1, int a2, int a3);

    int getMergedEndRow(int a0, int a1, int a2, int a3);

    java.awt.Color getBackground();

    app.book.data.ClipItemHolder getClipItem();

    void setHiddenFlag(boolean hiddenFlag);

    app.sheet.edit.view.SheetData getStyleFor(int a0);

    emo.sheet.GridModel getGridModel();

    java.awt.Color getRowColor(int a0);

    emo.doors.CellArea getMergedArea(int a0, int a1, int a2, int a3);

    void prepareCellEdit(int a0, int a1, int a2, int a3);

    boolean useAlternateStyles();

    int getRowStatus(int a0);

    int getStandardHeight();

    emo.doors.undo.Change changeRowHeight(int a0, int a1, boolean a2);

    int getSheetHeight();

    Change resizeRow(int a0, int a1, boolean a2);

    int getCellDisplayType(int a0, int a1);

    boolean isCellInvalid(int a0, int a1);

    void placeChart(int a0, int a1, app.layout.ChartHolder chartHolder, int a3);

    /** Shows this sheet in the view. */
    default void activateView(app.input.SheetView view) {
        if (view != null && getWorkbook() != null) {
            view.selectSheet(getWorkbook().indexOf(this));
        }
    }

    /** The chart placed in cell (row, col), or null when the cell holds none. */
    default Object getCellChart(int row, int col) {
        Object o = getCellObject(row, col);
        return o instanceof app.layout.ChartHolder ? o : null;
    }

    /** Keeps the bounds the chart of this chart sheet takes in the view. */
    void setChartBounds(Object bounds);

    app.model.sheet.SheetModel getChartOwner();

    int getSplitMode(int a0);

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

    emo.doors.undo.Change setColumnWidthEdit(int a0, int a1, boolean a2);

    java.awt.Color getGridlineColor();

    int getFormatTable();

    void setSlot(int a0, int a1, emo.doors.CellRange cellRange, int a3);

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

    boolean hasFlag(int a0);

    void addView(int tabIndex);

    emo.doors.SheetLinker getLinker();

    emo.doors.DocumentModel getObjectMediator();

    void markState(long a0);

    emo.doors.DocumentModel getObjectEngine();

    app.model.sheet.Workbook getSheetControl();

    emo.doors.DocumentModel getObjectHandler();

    boolean hasLinks();

    app.cell.comment.DocFlags getEditState();

    emo.ss1.iter.CellIterator iterate(int a0, int a1, int a2, int a3);

    boolean hasLockedCells(int a0, int a1, int a2, int a3, boolean a4);

    emo.doors.undo.Change fitRowHeights(int a0, int a1, int a2);

    void setSlot(int a0, int a1, int a2, int a3);

    void setIntSlot(int a0, int a1, int a2);

    void removeHandle(int index);

    String getFolder();

    Object getMark(int a0);

    boolean isSkipped();

    app.input.SheetView getConstraintManager();

    void endUpdate();

    int getDefaultFormat();

    emo.doors.undo.Change resetRange(int a0, int a1, int a2, int a3, int a4);

    void setGroups(int[] groups);

    java.util.Vector getCorner(boolean a0, boolean a1);

    boolean usesLabelPrefix();

    void setCopied(boolean copied);

    void applyAttributes(java.util.Vector a0, boolean a1);

    emo.doors.undo.Change applyTo(java.util.Vector a0, boolean a1);

    emo.doors.undo.Change setHeight(java.util.Vector height);

    emo.doors.undo.Change setWidth(java.util.Vector a0, int a1);

    emo.doors.undo.Change renderCell(float a0, int a1, int a2);

    int getFlag(int a0, int a1);

    int getSize(int a0, int a1);

    void setBackground(java.awt.Color color, int a1);

    void setBold(boolean a0, int a1);

    java.awt.Image getImage();

    boolean isSet();

    boolean isFocusable();

    void setCurrent(boolean current);

    boolean setBorder(int a0, int a1, int a2, int a3, boolean a4);

    boolean isDirty();

    emo.doors.undo.Change getChange();

    emo.doors.undo.Change getWidthChange();

    emo.doors.undo.Change widthChange(int a0, int a1);

    emo.doors.undo.Change heightChange(int a0, int a1);

    emo.doors.undo.Change setHeightChange(int a0, int a1);

    emo.doors.undo.Change setWidthChange(int widthChange);

    void setFlagAt(boolean a0, int a1);

    boolean getFlagAt(int a0);

    boolean isUnprotected();

    emo.doors.undo.Change autoFitCell(int a0, int a1);

    void clearFlag(int a0);

    emo.doors.undo.Change removeItems(int a0, int a1, int a2, int a3, int a4);

    void removeView(int a0);

    Object findViewData(int a0);

    core.model.attr.SheetAttributes getProperties();

    void setProperties(core.common.attr.SheetAttributeSet properties);

    emo.doors.undo.Change setTabFontColor(java.awt.Color color, int a1);

    emo.doors.undo.Change updateRange(int a0, int a1, int a2);

    void setRightToLeft(boolean rightToLeft);

    app.cell.comment.DocFlags getShapeLayer();

    int appendProperty(Object[] a0);

    void replaceArray(int sect, Object[] a1);

    int getNextIndex(int a0);

    void removeProperty(int a0);

    void clearCache();

    boolean allowsEvent(emo.sheet.SheetEvent event, int kind);

    void handleEvent(emo.sheet.SheetEvent sheetEvent, emo.doors.undo.ChangeList changeList);

    app.sheet.edit.view.SheetData getWindowData(int a0);

    void setBreaksChanged(boolean breaksChanged);

    java.util.Vector getPendingDoors();

    emo.doors.undo.Change fitRowHeightsEdit(int a0, int a1);

    int adjustSize(int a0, int a1, int a2, int a3, int a4);

    Integer getSlot(int a0, int a1);

    /** Keeps the slots a0 of a new pivot table and returns the handle they are kept under. */
    int createHandle(Object[] a0);

    Object[] getSlots(int a0);

    app.model.sheet.RangeDirtyRegion getRegion(int a0);

    int getViewState(int a0);

    boolean isRevisionSheet();

    void markRange(int a0, int a1, int a2, int a3, long a4);

    void setModifyFlag(long modifyFlag);

    emo.system.AppContext getProject();

    int getFirstVisibleColumn(int a0, int a1);

    int getFirstVisibleRow(int a0, int a1);

    String getBinderName();

    boolean isZeroShown(int options);

    void setFormatId(int a0, int a1, int a2);

    void updateRegions(java.util.Vector a0);

    void findViewArea(long a0);

    emo.system.AppContext getHistory();

    emo.doors.undo.Change insertRowAt(int a0, int a1, boolean a2);

    java.awt.Color getTabTextColor();

    emo.system.AppContext getControllers();

    app.input.SheetView getActiveView();

    emo.doors.undo.Change createRowChange(int a0, int a1, int a2);

    emo.doors.undo.Change createRangeChange(int a0, int a1, int a2, int a3, int a4);

    int getScrollX();

    int getScrollY();

    int getAttributeIndex(int a0, int a1, int a2);

    void setCellMark(int a0, int a1, app.ss.util.mark.LineBreakMark lineBreakMark, int a3);

    void markRangeChanged(int a0, int a1, int a2, int a3, long a4);

    void setHyperlink(int a0, int a1, app.ss.util.mark.LineBreakMark lineBreakMark, int a3);

    void finishEditing();

    boolean allowsSheetPaste();

    java.util.Vector getColumnFormats();

    java.util.Vector getRowFormats();

    boolean ignoresErrors();

    int getAccessFlags();

    int getSelectionStart();

    int getSelectionEnd();

    void setState(byte state);

    boolean hasRowHeight(int a0);

    boolean hasColumnWidth(int a0);

    emo.doors.DocumentModel getCommandHandler();

    void markDirtyRange(int a0, int a1, int a2, int a3);

    void setFormatVersion(int formatVersion);

    void clearRowFormat(int a0, int a1, int a2, Object a3);

    int getClipboard();

    void beginOperation();

    void setAutoUpdate(boolean autoUpdate);

    boolean isR1C1();

    int getPrefs();

    boolean hasOption(int id);

    int getStyle();

    java.awt.Color getBackground(int a0);

    emo.doors.undo.Change refreshRows(int a0, int a1, int a2);

    void putCell(int a0, int a1, app.calc.cell.FormulaCell formulaCell);

    emo.doors.undo.UndoableChange mergeCells(int row1, int col1, int row2, int col2, boolean across, boolean center, int flags);

    app.sheet.edit.view.SheetData[] getViewData();

    void invalidate(long a0);

    emo.doors.undo.Change setTabColor(java.awt.Color color, int a1);

    void setProperty(int a0, int a1, Object a2, int a3);

    boolean isSet(int id);

    void clearRange(int row, int column, int rowCount, int columnCount);

    int getRowHeight();

    int getColumnWidth();

    void refresh();

    emo.doors.undo.Change clearCells(int a0, int a1, int a2, int a3, Object a4, int a5);

    void setItem(int kind, int index, app.hyperlink.AreaLink areaLink);
}
