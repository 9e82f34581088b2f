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

    void setId(int a0);

    int getSheetId();

    int getIndex();

    int getSheetIndex();

    String getName();

    String getSheetName();

    void setName(String a0);

    /** Names the sheet after the name linked at the index of its linker's name table (268435484). */
    default void setNameId(int id) {
        emo.doors.SheetLinker linker = getLinker();
        Object name = linker == null ? null : linker.get(268435484, id);
        if (name instanceof String) {
            setName((String) name);
        }
    }

    boolean isChartSheet();

    void setDeleted(boolean a0);

    CellData getSheetData();

    CellData getCell(int a0, int a1);

    CellData getCellData(int a0, int a1);

    Object getCellValue(int a0, int a1);

    Formula getValue(int a0, int a1);

    Object getCellObject(int a0, int a1);

    Object getCellObject(int a0, int a1, int a2);

    void setCellObject(int a0, int a1, Object a2);

    void setCellObject(int a0, int a1, Object a2, int a3);

    void putCellObject(int a0, int a1, Object a2);

    Change setCellObject(int a0, int a1, int a2, int a3, Object a4, int a5);

    void setValue(int a0, int a1, Object a2);

    void putValue(int a0, int a1, Object a2, int a3);

    void putCellValue(int a0, int a1, Object a2, int a3);

    void putCellData(int a0, int a1, CellData a2, int a3);

    void setCellValue(int a0, int a1, Object a2);

    void setCellValue(int a0, int a1, String a2);

    void setCellValue(int a0, int a1, Object a2, int a3);

    void setCell(int a0, int a1, CellData a2);

    void setCell(int a0, int a1, CellData a2, int a3);

    void setCellData(int a0, int a1, CellData a2);

    void setCellData(int a0, int a1, CellData a2, int a3);

    int getStyleIndex(int a0, int a1);

    int getCellStyleIndex(int a0, int a1);

    void setStyleIndex(int a0, int a1, int a2, int a3, int a4);

    void setStyleIndex(int a0, int a1, int a2, int a3);

    void setCellStyle(int a0, int a1, int a2, int a3);

    CellStyle getCellStyle(int a0, int a1);

    Change setCellStyle(int a0, int a1, CellStyle a2, int a3);

    void setRowStyle(int a0, int a1, int a2);

    void setColumnStyle(int a0, int a1, int a2);

    void setRowStyle(int a0, CellStyle a1);

    void setStyleIndex(int a0);

    void setDefaultStyle(int a0);

    int getRowStyle(int a0);

    int getRowStyleIndex(int a0);

    void setRowStyleIndex(int a0, int a1, int a2);

    int getColumnStyle(int a0);

    int getColumnStyleIndex(int a0);

    void setColumnStyleIndex(int a0, int a1, int a2);

    int getSheetStyleIndex();

    void setSheetStyleIndex(int a0);

    int getDefaultStyle();

    boolean isRowHidden(int a0);

    boolean isColumnHidden(int a0);

    boolean isColHidden(int a0);

    void setRowHidden(int a0, boolean a1);

    void setRowHidden(int a0, boolean a1, int a2);

    void setColumnHidden(int a0, boolean a1);

    void setRowFiltered(int a0, boolean a1, int a2);

    void setRowFiltered(int a0, boolean a1);

    boolean isFiltered();

    boolean hasHidden(boolean a0, int a1);

    int getRowHeight(int a0);

    int getRowHeight(int a0, boolean a1);

    void setRowHeight(int a0, int a1, boolean a2);

    Change setDefaultRowHeight(int a0, int a1);

    boolean isRowHeightCustom(int a0);

    Change setRowHeight(int a0, int a1, boolean a2, int a3);

    Change setRowHeight(java.util.Vector ranges, int height, boolean custom, int flags);

    int getColumnWidth(int a0);

    int getColumnWidth(int a0, boolean a1);

    int getRawColumnWidth(int a0, boolean a1);

    boolean isColumnWidthCustom(int a0);

    Change setColumnWidth(int a0, int a1, boolean a2, int a3);

    void setColumnWidth(int a0, int a1, boolean a2);

    int getDefaultRowHeight();

    void setDefaultRowHeight(int a0);

    int getDefaultColumnWidth();

    void setDefaultColumnWidth(int a0);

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

    int getColumnCount(int a0);

    int getRowLength(int a0);

    int getLastColumnInRow(int a0);

    int getLastColumn(int a0);

    int getFirstColumnInRow(int a0);

    int getRowCellCount(int a0);

    SheetModel copyTo(emo.sheet.SheetTable a0, int a1);

    float getScale();

    float getScaleX();

    float getScaleY();

    int getZoom();

    Change insertCells(Vector a0, int a1, boolean a2, int a3);

    Change clearRange(int a0, int a1, int a2, int a3, int a4);

    void clearContents(int a0, int a1, int a2, int a3);

    Change clearContents(Vector a0, int a1);

    Change clearAll(Vector a0, int a1);

    Change applyStyle(int a0, int a1, int a2, int a3, CellStyle a4, int a5);

    boolean isWorksheet();

    boolean isAuxSheet();

    int getSheetType();

    void setSheetType(byte a0);

    void setKind(byte a0);

    boolean isEmpty();

    boolean hasContent();

    boolean canDelete();

    void dispose();

    void clearCell(int a0, int a1);

    void createCell(int a0, int a1, Object a2);

    void putCell(int a0, int a1, Object a2);

    void putCell(int a0, int a1, Object a2, int a3);

    void setCellText(int a0, int a1, String a2);

    void setCellText(int a0, int a1, String a2, int a3);

    void setFormula(int a0, int a1, Formula a2, int a3);

    Change setRangeValue(int a0, int a1, int a2, int a3, Object a4, int a5);

    emo.doors.undo.Change setCellValues(int a0, int a1, int a2, int a3, Object a4, int a5);

    CellStyle getStyle(int a0, int a1);

    CellStyle getStyleAt(int a0, int a1);

    int getStyleIndexAt(int a0, int a1);

    void setStyle(int a0, int a1, CellStyle a2, int a3);

    /** Styles the cells from (a0, a1) to (a2, a3); returns the change that undoes it. */
    emo.doors.undo.Change setStyle(int a0, int a1, int a2, int a3, CellStyle a4, int a5);

    Change applyFont(Vector a0, CellStyle a1, int a2, int a3);

    Change clearFormats(Vector a0, int a1);

    Change unmergeCells(int a0, int a1, int a2, int a3, boolean a4);

    Change setRowsHidden(Vector a0, boolean a1, int a2);

    Change hideRows(Vector a0, boolean a1);

    boolean isVisible(int a0);

    void setVisible(boolean a0, int a1);

    Change setRowSize(int a0, int a1, boolean a2, int a3);

    Change adjustRows(int a0, int a1, boolean a2, int a3);

    Change resizeWidth(Vector a0, int a1, boolean a2, int a3);

    Change resizeWidthAt(int a0, int a1, boolean a2, int a3);

    void setDefaultWidth(int a0);

    void setDefaultHeight(int a0);

    Change shiftCells(Vector a0, int a1, int a2);

    Change removeRange(Vector a0, boolean a1, int a2);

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

    Change setCellContent(int a0, int a1, int a2, int a3, Object a4, int a5);

    void setCellContent(int a0, int a1, Object a2);

    Change createCellChange(int a0, int a1, int a2, int a3, Object a4, int a5);

    Change snapshotRange(int a0, int a1, int a2, int a3);

    Change fitRows(int a0, int a1);

    Change adjustRowHeights(int a0, int a1);

    Vector getMergedRanges();

    Vector getMergedRegions();

    Vector getMergedAreas();

    void setMergedRanges(Vector a0);

    CellRange getMergedRange(int a0, int a1);

    CellRange getMergeRange(int a0, int a1);

    boolean isMerged(int a0, int a1);

    boolean isMergedCell(int a0, int a1);

    emo.doors.undo.Change mergeCells(int a0, int a1, int a2, int a3, int a4, boolean a5);

    emo.doors.undo.Change removeMergedRegions(int a0, int a1, int a2, int a3);

    int getActiveRow();

    int getActiveColumn();

    int getActiveCol();

    void setActiveCell(int a0, int a1);

    Vector getSelectedRanges();

    Vector getSelection();

    Vector getSelections();

    Vector getSelectionRanges();

    Vector getRanges();

    Vector getRanges(Vector selection);

    Vector getCellRanges();

    void setSelectedRanges(Vector a0, boolean a1);

    void setSelections(Vector a0, boolean a1);

    void setSelection(Vector a0, boolean a1);

    void setSelection(Vector a0);

    void setSelectionRanges(Vector a0);

    void setCellRanges(Vector a0);

    void setSelection(Vector a0, int a1, int a2, boolean a3);

    /** Selects the ranges, the active cell at the first one's start. */
    default void selectRanges(Vector ranges, boolean record) {
        if (ranges != null && !ranges.isEmpty()) {
            emo.doors.CellRange first = (emo.doors.CellRange) ranges.get(0);
            setSelection(ranges, first.getStartRow(), first.getStartColumn(), record);
        }
    }

    void setRanges(Vector a0);

    boolean isProtected();

    boolean protect(String a0, int a1);

    boolean unprotect(String a0);

    /** True when password is the sheet's protection password (any is when none is set). */
    boolean checkPassword(String a0);

    int getProtection();

    int getProtectionFlags();

    int getProtectFlags();

    int getProtectOptions();

    int getProtectionOptions();

    void setLocked(boolean a0);

    void setChartSheet(boolean a0);

    boolean isLocked();

    boolean isReadOnly();

    boolean isHidden();

    boolean isHiddenSheet();

    void setHidden(boolean a0);

    void fireChange(long a0);

    void fireChange(int a0);

    void markChanged(long a0);

    void markDirty(long a0);

    void notifyChange(long a0);

    void addFlags(long a0);

    int getFlags();

    void setFlags(long a0);

    void setChangeFlags(long a0);

    SheetFilter getAutoFilter();

    void setAutoFilter(FilterSource a0);

    FilterSource getFilterSource();

    void setFilterSource(FilterSource a0);

    java.util.Vector getHiddenRows();

    java.util.Vector getHiddenColumns();

    void setHiddenRows(Vector a0);

    void setHiddenColumns(Vector a0);

    boolean isCellHidden(int a0, int a1);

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

    void refreshCell(int a0, int a1, app.data.cell.CellRegion a2);

    void setCell(int a0, int a1, Object a2);

    b.core.model.CellHolder getCellHolder(int a0, int a1);

    app.style.CellStyle getCellFormat(int a0, int a1);

    int getCellAttribute(int a0, int a1, int a2);

    boolean isRightToLeft();

    /** The sheet's shared and array formula regions, by region index (null where none). */
    app.model.sheet.RangeDirtyRegion[] getRegions();

    app.sheet.shape.model.SheetShapeModel getShapeModel();

    void setCellData(int a0, int a1, Object a2);

    java.util.Vector getRegionList();

    void markRowHeader(int a0, java.awt.Color a1, int a2);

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

    void setCellData(int a0, int a1, Object a2, int a3);

    emo.interfaces.graphics.ISolidObject getComment(int a0, int a1);

    app.drawing.control.FlagsArranger getDocFlags();

    app.cell.comment.DocFlags getObjectLayer();

    app.model.sheet.Workbook getObjectPool();

    void setCell(int a0, int a1, Object a2, int a3);

    Object getAttribute(int a0, int a1);

    void setAutoFilter(Object a0);

    int getDefaultStyleKey();

    void setRecordValue(int a0, int a1, Object a2, int a3);

    int getLastColumn(int a0, int a1);

    void setMergedRanges(Object a0);

    int getChartRow();

    app.model.sheet.Workbook getContainer();

    emo.sheet.GridModel getGrid();

    int getChartColumn();

    Object getProperty(int a0, int a1);

    emo.doors.CellData getSheetInfo();

    emo.doors.DocumentModel getControl();

    emo.system.AppContext getContext();

    emo.interfaces.graphics.ISolidObject getSolidObject(int a0);

    Object[] getRecord(int a0);

    int getStyleId(int a0, int a1);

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

    void setLinkName(Object a0);

    void setLinkLocation(Object a0);

    int getTabColorIndex();

    boolean isEmbedded();

    app.cell.comment.DocFlags getDrawingModel();

    java.util.Vector getColumnBreaks();

    java.util.Vector getRowBreaks();

    boolean supportsRowDoors();

    int getEffectiveStyleIndex(int a0, int a1);

    app.model.sheet.StyleTable getStyleTable();

    emo.doors.DocumentModel getFrame();

    void setRowHeaderColor(int a0, java.awt.Color a1);

    emo.ss1.iter.CellIterator cellIterator(int a0, int a1, int a2, int a3);

    void setPivotArea(int a0, int a1, emo.doors.CellRange a2, int a3);

    void setRecordBoolean(int a0, int a1, boolean a2);

    int addRecord(Object[] a0);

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

    void addHandlerIndex(int a0);

    void fireEvent(long a0);

    app.model.sheet.Workbook getOwnerDocument();

    Change putFormula(int a0, int a1, int a2, int a3, app.model.sheet.Formula a4, int a5);

    app.doors.obj.FilterCriteria getFilterCriteria();

    emo.doors.RecordStore getRecordStore();

    void setRowColor(int a0, java.awt.Color a1);

    java.awt.Color getRowHeaderColor(int a0);

    java.awt.Color getColumnHeaderColor(int a0);

    void setColumnHeaderColor(int a0, java.awt.Color a1);

    int getRowSize(int a0);

    int getAttribute(int a0, int a1, int a2);

    int getSelectionMode();

    float getColumnZoom();

    app.model.sheet.SheetShapes getShapes();

    /** The value that text typed into cell (row a1, column a2) stands for: a number or the text. */
    Object parseValue(String a0, int a1, int a2);

    emo.interfaces.graphics.ISolidObject getObjectAt(int a0, int a1);

    int getOwnStyleIndex(int a0, int a1);

    void setOwnStyleIndex(int a0, int a1, int a2, int a3);

    void fireSheetChanged(long a0);

    app.model.sheet.SheetModel getSheet();

    app.cell.comment.DocFlags getObjectStore();

    /** The sheet's object store under the name the embed-cell dialog uses (call 8: the selected objects). */
    default app.cell.comment.DocFlags getShapeHandler() {
        return getObjectStore();
    }

    app.cell.comment.DocFlags getLayer();

    boolean isReadOnlyView();

    app.datasource.CellFilters getCellFilters();

    void setLinkFile(java.io.File a0);

    void setTabColorIndex(int a0);

    boolean isDefaultGridColor();

    void setDefaultGridColor(boolean a0);

    void setAttribute(int a0, int a1, int a2, int a3);

    int getDocumentIndex();

    emo.ebeans.EButton getController();

    Object getRawValue(int a0, int a1);

    int getLastCol();

    boolean isObjectOnly();

    int getLastCellColumn(int a0);

    int getAltLineIndex(int a0);

    boolean isRowFree(int a0);

    emo.doors.DataTable getDataTable();

    app.book.data.ClipItemHolder getClipHolder();

    void setRowMarkColor(int a0, java.awt.Color a1);

    app.style.CellStyle getOwnStyle(int a0, int a1);

    void setChanged(long a0);

    Object getStyleSource();

    Object getViewer();

    void addChangeFlag(long a0);

    int getFirstColumn(int a0);

    java.util.Vector getConditionRegions();

    void setRegionList(java.util.Vector a0);

    int getColCount(int a0);

    void setValidationRanges(java.util.Vector a0);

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

    int getColWidth(int a0);

    int getSheetKey();

    app.model.sheet.Workbook getRowGroups();

    app.model.sheet.Workbook getColumnGroups();

    void setValidations(java.util.Vector a0);

    java.util.Vector getBorderList();

    /** The title of the sheet (its name), as formulas that name the sheet write it. */
    String getTitle();

    boolean isPivotView();

    boolean isObjectSheet();

    app.model.sheet.Workbook getParent();

    void setRuleCache(Object a0);

    int getCellId(int a0, int a1);

    void setCursor(int a0, int a1);

    app.cell.comment.DocFlags getPrintAreaInfo();

    app.cell.comment.DocFlags getObjectControl();

    void setPendingRange(Object a0);

    void setCurrentCriteria(Object a0);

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

    void addTable(app.shape.SheetTableView a0);

    java.util.Map getRenderer();

    void clearCells(int a0, int a1, int a2, int a3, boolean a4);

    Change clearFormat(int a0, int a1, int a2, int a3, int a4);

    void setProperty(int a0, int a1, Object a2);

    Object getAdvancedFilter();

    void setAdvancedFilter(Object a0);

    CellStyle getFormatStyle(int a0, int a1, int a2);

    boolean isGridVisible();

    void setGridVisible(boolean a0);

    Object getRow(int a0);

    Object getColumn(int a0);

    emo.doors.AttributeStore getAttributeStore();

    int getSheetStyle();

    boolean isCustomRowHeight(int a0);

    CellStyle getCellFormatData(int a0, int a1);

    void setModifiedFlag(long a0);

    float getZoomScale(int a0);

    java.util.Vector getRangeList();

    emo.interfaces.graphics.ISolidObject getObjectById(int a0);

    void refreshColumns(int a0, int a1);

    void setFilterSource(Object a0);

    void removeCellAttribute(int a0, int a1, int a2, int a3);

    int getColumnSize(int a0);

    app.style.CellStyle getStyle(int a0, int a1, int a2);

    Change adjustRowHeights(int a0, int a1, int a2);

    int storeRecord(Object a0);

    int getRecordValue(int a0, int a1);

    void releaseRecord(int a0);

    void setCellValue(int a0, int a1, int a2);

    int getUsedColumnCount(int a0);

    emo.doors.CellData findCell(int a0, int a1);

    int nextCellColumn(int a0, int a1);

    int previousCellColumn(int a0, int a1);

    int getDefaultStyleIndex();

    int getRowZoom();

    float getTotalHeight();

    app.model.sheet.Workbook getHost();

    boolean isHeaderShown(int a0);

    void setAttr(int a0, int a1, int a2, int a3);

    int getFormatId();

    void setFormatId(int a0);

    /** Puts value a4 in the a2 by a3 cells from (a0, a1); returns the change that undoes it. */
    emo.doors.undo.Change setValue(int a0, int a1, int a2, int a3, Object a4);

    int getFormulaContext();

    void setRepaintPending(boolean a0);

    void setAttribute(int a0, int a1, int[] a2);

    void clearCells(int a0, int a1, int a2, int a3, int a4);

    Change clearRowStyles(int a0, int a1);

    Change clearCondFormats(int a0, int a1, int a2, int a3);

    int getDefaultStyleId();

    boolean isLoaded();

    void setLoaded(boolean a0);

    boolean hasPrintContent();

    int getNextVisibleRow(int a0);

    app.persist.ItemInfo getCalcChain();

    int getState();

    int getFormulaText(app.model.sheet.Formula a0, int a1, int a2);

    int getRowLimit();

    boolean hasRowCursors();

    void setRowCursorsEnabled(boolean a0);

    java.util.Vector getRowIndexes();

    java.util.Vector getColumnIndexes();

    void setStyleRange(int a0, int a1, int a2, int a3, int a4);

    void fireRepaint(int a0);

    int getColumnEnd(int a0);

    emo.doors.undo.Change insertDataObject(int a0, int a1, int a2, int a3, app.cell.ChartValue a4, int a5);

    void setCellAttributeEx(int a0, int a1, int a2, int a3, int a4);

    int getTextContext();

    Change removeCells(int a0, int a1, int a2, int a3);

    String getFilePath();

    void setHasHeader(boolean a0);

    int getLayoutFlags();

    app.model.sheet.Workbook getRowOutlines();

    app.model.sheet.Workbook getColumnOutlines();

    void transferTo(app.model.sheet.SheetModel a0);

    String getLinkPath();

    void setGridColor(Object a0);

    String getLinkedFilePath();

    void setLinkedFile(java.io.File a0);

    void setLinkedFilePath(Object a0);

    void setLinkedFileName(Object a0);

    boolean isGridlinesHidden();

    void setGridlinesHidden(boolean a0);

    boolean isHeadersHidden();

    void setHeadersHidden(boolean a0);

    java.awt.Color getTabColor();

    void setDirtyRegions(app.model.sheet.RangeDirtyRegion[] a0);

    /** The workbook that approves changes of this sheet (its plugins and sheets vote). */
    Workbook getChangeGuard();

    java.util.Vector getConditionalFormats();

    emo.doors.undo.Change removeDataValidations(int a0, int a1, int a2, int a3);

    app.cell.comment.DocFlags getObjectValues();

    int getAttributeTable();

    int getColLimit();

    java.util.Vector getRegions(int a0);

    void setMark(int a0, int a1, app.ss.util.mark.LineBreakMark a2);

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

    /** The style information of the cell (row a0, column a1). */
    app.style.CellStyle getCellInfo(int a0, int a1);

    int getCellCount(int a0);

    app.model.Duplicable getDuplicable();

    boolean isRangeLocked(int a0, int a1, int a2, int a3, boolean a4);

    app.style.CellStyle findStyle(int a0, int a1, int a2);

    Change fitSize(int a0, int a1, boolean a2, int a3);

    int addHyperlink(app.ss.util.mark.LineBreakMark a0);

    emo.interfaces.graphics.ISolidObject getSolidObject(int a0, int a1);

    boolean hasAutoFormat();

    void updateBounds();

    int getBoundLastCol();

    int getLastRowInColumn(int a0);

    int nextRow(int a0);

    Vector getEmbeddedRanges();

    int getRowExtent();

    int getColumnExtent();

    int getRowExtentAt(int a0);

    int getColumnExtentAt(int a0);

    int getRowExtentIn(int a0, int a1);

    int getColumnExtentIn(int a0, int a1);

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

    void setRowStyle(int a0, app.model.cell.CellFormat a1, int a2);

    /** The outline format of a row (as set by setRowStyle with a CellFormat), or null. */
    app.model.cell.CellFormat getRowOutline(int a0);

    app.model.cell.CellFormat getColumnOutline(int a0);

    void setColumnStyle(int a0, app.model.cell.CellFormat a1, int a2);

    app.sheet.edit.view.SheetData[] getStyleArray();

    void setDoors(java.util.Vector a0);

    app.cell.comment.DocFlags getViewModel();

    boolean isColumnCollapsed(int a0);

    boolean hasCustomDefaultHeight();

    int getStoredRowHeight(int a0, boolean a1);

    int getColumnDisplayWidth(int a0);

    boolean isInvalid();

    int getLastDataRow(int a0, int a1);

    int getRowStyleId(int a0);

    int getEffectiveStyle(int a0, int a1, int a2);

    app.model.sheet.Formula parseFormula(String a0, int a1, int a2);

    boolean isBatchMode();

    void markRow(int a0, java.awt.Color a1, int a2);

    void applySelection(java.util.Vector a0, boolean a1);

    emo.doors.undo.Change prepareRange(int a0, int a1, int a2, int a3);

    CellData takeCell(int a0, int a1);

    void notifyRangeChange(int a0, int a1, int a2, int a3, long a4);

    void removeTable(app.shape.SheetTableView a0);

    void removeCacheEntry(int a0);

    int addCacheEntry(Object[] a0);

    void setCacheEntry(int a0, Object[] a1);

    void removeList(String a0);

    int getLastColumnIn(int a0, int a1);

    int getRowFirstColumn(int a0);

    boolean isMerged(int a0, int a1, int a2, int a3);

    void releaseObject(Integer a0);

    app.sheet.edit.view.SheetData getViewData(int a0);

    boolean isHeadingVisible();

    void setViewData(Object[] a0, int a1);

    void setHeadingVisible(boolean a0);

    void revertMove(app.model.sheet.SheetModel a0);

    void setPrintAreaChanged(boolean a0);

    boolean isPageBreakPreview();

    void updatePageBreaks(boolean a0);

    CellRange getMergedRegion(int a0, int a1, int a2, int a3);

    boolean isRowHeightFixed(int a0);

    boolean isColumnWidthFixed(int a0);

    boolean isGroupEdit();

    app.calc.cell.FormulaCell[] getArrayCells();

    void setArrayCells(app.calc.cell.FormulaCell[] a0);

    emo.ss1.iter.CellIterator iterator();

    boolean isRefFlagged();

    void setRefFlagged(boolean a0);

    void setChanged(boolean a0);

    void autoFit(int a0, int a1);

    void markChanged(int a0, int a1, int a2, int a3, long a4);

    void registerArrayRanges(java.util.Vector a0);

    java.util.Vector getArrayRanges();

    void updateArrayRanges(java.util.Vector a0);

    void setRangeStyle(int a0, int a1, int a2, int a3, app.util.style.RangeAttribute a4);

    void setRangeCellStyle(int a0, int a1, int a2, int a3, app.style.CellStyle a4, int a5);

    void clearValues(int a0, int a1, int a2, int a3, int a4);

    void applyRules(java.util.Vector a0, int a1);

    void setFontStyle(int a0, int a1, int a2, int a3, boolean a4, boolean a5, int a6);

    void resize(int a0, int a1, int a2, int a3);

    void recordChange(int a0, int a1, int[] a2);

    void setFilterInfo(app.sheet.edit.model.FilterInfo a0);

    app.cell.comment.DocFlags getExtension();

    void addState(long a0);

    void fillRange(int a0, int a1, int a2, int a3, Object a4);

    void initialize(String a0, int a1);

    void fitRange(int a0, int a1, int a2, int a3);

    boolean isShareProtected();

    void setShareProtection(Object a0);

    void setCellAttribute(int a0, int a1, int a2, int a3, int a4);

    int getCellStyleKey(int a0, int a1);

    boolean isFormulaView();

    int[] getOrigin();

    int getRowLimit(int a0, int a1);

    int getColumnLimit(int a0, int a1);

    emo.doors.undo.Change applyStyle(int a0, int a1, int a2, int a3, app.style.CellStyle a4, int a5, int a6);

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

    void setActive(boolean a0);

    emo.doors.CellData getMeta();

    int getAttr(int a0, int a1, int a2);

    app.editor.core.StyleUtils getStyles();

    void setShapes(java.util.Vector a0);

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

    void refresh(int a0);

    boolean isCircular();

    void refreshAll();

    Object getAttribute(int a0);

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

    void setCondFormatRegions(Object a0);

    Change fitRowHeight(int a0, int a1, boolean a2, int a3);

    Change fitColumnWidth(int a0, int a1, int a2, int a3, int a4);

    app.cell.comment.DocFlags getAuxData();

    java.util.Vector getCellSelection();

    int getRowStart(int a0);

    int getPreviousVisibleRow(int a0);

    float getScale(int a0);

    app.core.model.IExternalLink getExternalLink(int a0);

    boolean isA1Forced();

    int nextRowWithData(int a0);

    int nextColumnWithData(int a0, int a1);

    Object resolveValue(Object a0, int a1, int a2, app.formula.FormulaCalculator a3);

    Object getCellValue(int a0, int a1, app.formula.FormulaCalculator a2);

    app.style.CellStyle getCellAttributes(int a0, int a1);

    emo.ss1.iter.CellIterator getCellIterator();

    void setRegion(int a0, app.model.sheet.RangeDirtyRegion a1);

    java.util.Vector getValidationList();

    int getCellCountInRow(int a0);

    java.util.Vector getReservedRanges();

    int getFormulaRegistry();

    boolean isShowingFormulas();

    int getPageRowLimit(int a0);

    String evaluateFormula(app.model.sheet.Formula a0, int a1, int a2);

    void resize(int a0, int a1, app.sheet.model.CellType a2);

    /** The value that typed text gives in the cell (number, truth value, formula or text). */
    Object parseCellValue(String a0, int a1, int a2);

    app.style.CellStyle getFormatter();

    /** Puts pasted media into the rows x cols cells from (row, col); returns the change that undoes it. */
    emo.doors.undo.Change pasteData(int a0, int a1, int a2, int a3, app.media.insert.ClipPasteHelper a4, int a5);

    void updateCells(int a0, int a1, int a2, int a3);

    java.util.Vector getConditionalRegions();

    int getCellType(int a0, int a1);

    int getEditFlags();

    void setDefinedNames(app.doors.obj.DocObject[] a0);

    void removeConditions(int a0, int a1, int a2, int a3);

    app.calc.cell.FormulaCell[] getNames();

    void setNames(Object a0);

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

    void setBackgroundFile(java.io.File a0);

    void setBackgroundImage(Object a0);

    Object getBackgroundImage();

    void setBackgroundData(Object a0);

    int getColumnsInRow(int a0);

    emo.file.print.PageSetup getPageSetup();

    boolean isPaginated();

    void setStateFlag(long a0);

    void setRepaginate(boolean a0);

    void setTabState(int a0);

    boolean isFrozen();

    void setPassword(Object a0);

    void setCellFilters(app.datasource.CellFilters a0);

    int getSheetContext();

    void updateFilter(app.model.sheet.FilterSource a0);

    int[] getUsedStart();

    void setLinkedSheet(Object a0);

    int[] getFirstCell();

    boolean isShowingValues();

    void copySettingsTo(app.model.sheet.SheetModel a0);

    int getNameList();

    void setNameList(java.util.Vector a0);

    void setDataKeys(int a0, int a1, Object a2);

    int registerData(Object[] a0);

    void fireChanged();

    int getFormatLevel(int a0, int a1);

    void setBorderList(java.util.Vector a0);

    int addSharedFormula(app.model.sheet.RangeDirtyRegion a0);

    void setCellDataWithFlags(int a0, int a1, emo.doors.CellData a2, int a3);

    void markCellDirty(int a0, int a1);

    int getFormulaOwner();

    emo.sheet.StyleRegistry getStyleRegistry();

    int getDefaultIndex();

    app.sheet.edit.view.SheetData getSheetDataAt(int a0);

    void setRangeList(java.util.Vector a0);

    int getMaxRows();

    int getRangeTracker(app.model.sheet.RangeDirtyRegion a0);

    void setCellProperty(int a0, int a1, int a2, int a3);

    int getValueAt(int a0, int a1);

    int addRegion(app.model.sheet.RangeDirtyRegion a0);

    int getCalcStamp();

    void setColumnStyle(int a0, int a1, boolean a2);

    int getTimestamp();

    int getSheetIndexOf(app.model.sheet.RangeDirtyRegion a0);

    int getMaxRowIn(int a0, int a1);

    int getMaxColIn(int a0, int a1);

    emo.sheet.UndoState getUndoState();

    void storeCell(int a0, int a1, Object a2, int a3);

    void setRowStyleKey(int a0, int a1, int a2);

    void setColumnStyleKey(int a0, int a1, int a2);

    void markFormatRange(int a0, int a1, int a2, int a3);

    int getFormatVersion();

    app.model.sheet.FilterSource getTable();

    void setTable(app.model.sheet.FilterSource a0);

    void setTabColor(java.awt.Color a0);

    void setDefaultStyleKey(int a0);

    boolean isAttached();

    int getViewRow();

    int getViewColumn();

    void setCellStyle(int a0, int a1, app.style.CellStyle a2, boolean a3);

    void updateRowHeights(int a0, int a1, boolean a2);

    int getStyleType(int a0, int a1);

    app.style.CellStyle getColumnFormat(int a0);

    app.style.CellStyle getRowFormat(int a0);

    emo.doors.CellData getCellForUpdate(int a0, int a1);

    float getDefaultHeight();

    emo.doors.undo.Change createMergeEdit(int a0, int a1, int a2, int a3, int a4, boolean a5);

    void setDirtyRegion(int a0, app.model.sheet.RangeDirtyRegion a1);

    void clearAttribute(int a0, int a1);

    int addDirtyRegion(app.model.sheet.RangeDirtyRegion a0);

    void setCellWithFlags(int a0, int a1, Object a2);

    java.util.Vector getSelectionList();

    void setChangeFlag(long a0);

    void setCellAttributeWithMode(int a0, int a1, int a2, int a3, int a4);

    void setContent(int a0, int a1, int a2, int a3, String a4);

    void addFlags(int a0, int a1, int a2, int a3, long a4);

    int getCellFormat(int a0, int a1, int a2);

    boolean isCellOccupied(int a0, int a1);

    void setCellFormula(int a0, int a1, app.model.sheet.Formula a2, int a3);

    int getDisplayFormat(int a0, int a1);

    String getImagePath();

    void setImage(java.awt.image.BufferedImage a0);

    void setImagePath(Object a0);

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

    emo.interfaces.graphics.ISolidObject getCell(int a0);

    boolean isPictureOnly();

    boolean hasHeaderInset();

    java.util.Vector getColumnObjects();

    java.util.Vector getRowObjects();

    int[] getHorizontalSplitLines();

    int[] getVerticalSplitLines();

    void setVerticalSplitLines(int[] a0);

    void setHorizontalSplitLines(int[] a0);

    void setLeftMargin(int a0);

    void setTopMargin(int a0);

    void setRightMargin(int a0);

    void setBottomMargin(int a0);

    void setPrintHeaders(boolean a0);

    void setRowBreaks(java.util.Vector a0);

    void setColumnBreaks(java.util.Vector a0);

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

    void setConditionalFormats(java.util.Vector a0);

    int getMergedEndCol(int a0, int a1, int a2, int a3);

    int getMergedEndRow(int a0, int a1, int a2, int a3);

    java.awt.Color getBackground();

    app.book.data.ClipItemHolder getClipItem();

    void setHiddenFlag(boolean a0);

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

    void placeChart(int a0, int a1, app.layout.ChartHolder a2, int a3);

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

    void setSlot(int a0, int a1, emo.doors.CellRange a2, int a3);

    emo.system.AppSession getMainFrame();

    void setFocus(int a0);

    emo.doors.CellData getStore();

    boolean isFormMode();

    int getDesignFlags();

    boolean isZeroShown(java.util.Vector a0);

    void setFlag(long a0);

    emo.doors.undo.Change applyCellStyle(int a0, int a1, app.style.CellStyle a2);

    int getFileFormat();

    app.model.sheet.SheetModel getApp();

    boolean hasFlag(int a0);

    void addView(int a0);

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

    void removeHandle(int a0);

    String getFolder();

    Object getMark(int a0);

    boolean isSkipped();

    app.input.SheetView getConstraintManager();

    void endUpdate();

    int getDefaultFormat();

    emo.doors.undo.Change resetRange(int a0, int a1, int a2, int a3, int a4);

    void setGroups(int[] a0);

    java.util.Vector getCorner(boolean a0, boolean a1);

    boolean usesLabelPrefix();

    void setCopied(boolean a0);

    void applyAttributes(java.util.Vector a0, boolean a1);

    emo.doors.undo.Change applyTo(java.util.Vector a0, boolean a1);

    emo.doors.undo.Change setHeight(java.util.Vector a0);

    emo.doors.undo.Change setWidth(java.util.Vector a0, int a1);

    emo.doors.undo.Change renderCell(float a0, int a1, int a2);

    int getFlag(int a0, int a1);

    int getSize(int a0, int a1);

    void setBackground(java.awt.Color a0, int a1);

    void setBold(boolean a0, int a1);

    java.awt.Image getImage();

    boolean isSet();

    boolean isFocusable();

    void setCurrent(boolean a0);

    boolean setBorder(int a0, int a1, int a2, int a3, boolean a4);

    boolean isDirty();

    emo.doors.undo.Change getChange();

    emo.doors.undo.Change getWidthChange();

    emo.doors.undo.Change widthChange(int a0, int a1);

    emo.doors.undo.Change heightChange(int a0, int a1);

    emo.doors.undo.Change setHeightChange(int a0, int a1);

    emo.doors.undo.Change setWidthChange(int a0);

    void setFlagAt(boolean a0, int a1);

    boolean getFlagAt(int a0);

    boolean isUnprotected();

    emo.doors.undo.Change autoFitCell(int a0, int a1);

    void clearFlag(int a0);

    emo.doors.undo.Change removeItems(int a0, int a1, int a2, int a3, int a4);

    void removeView(int a0);

    Object findViewData(int a0);

    core.model.attr.SheetAttributes getProperties();

    void setProperties(core.common.attr.SheetAttributeSet a0);

    emo.doors.undo.Change setTabFontColor(java.awt.Color a0, int a1);

    emo.doors.undo.Change updateRange(int a0, int a1, int a2);

    void setRightToLeft(boolean a0);

    app.cell.comment.DocFlags getShapeLayer();

    int appendProperty(Object[] a0);

    void replaceArray(int a0, Object[] a1);

    int getNextIndex(int a0);

    void removeProperty(int a0);

    void clearCache();

    boolean allowsEvent(emo.sheet.SheetEvent a0, int a1);

    void handleEvent(emo.sheet.SheetEvent a0, emo.doors.undo.ChangeList a1);

    app.sheet.edit.view.SheetData getWindowData(int a0);

    void setBreaksChanged(boolean a0);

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

    void setModifyFlag(long a0);

    emo.system.AppContext getProject();

    int getFirstVisibleColumn(int a0, int a1);

    int getFirstVisibleRow(int a0, int a1);

    String getBinderName();

    boolean isZeroShown(int a0);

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

    void setCellMark(int a0, int a1, app.ss.util.mark.LineBreakMark a2, int a3);

    void markRangeChanged(int a0, int a1, int a2, int a3, long a4);

    void setHyperlink(int a0, int a1, app.ss.util.mark.LineBreakMark a2, int a3);

    void finishEditing();

    boolean allowsSheetPaste();

    java.util.Vector getColumnFormats();

    java.util.Vector getRowFormats();

    boolean ignoresErrors();

    int getAccessFlags();

    int getSelectionStart();

    int getSelectionEnd();

    void setState(byte a0);

    boolean hasRowHeight(int a0);

    boolean hasColumnWidth(int a0);

    emo.doors.DocumentModel getCommandHandler();

    void markDirtyRange(int a0, int a1, int a2, int a3);

    void setFormatVersion(int a0);

    void clearRowFormat(int a0, int a1, int a2, Object a3);

    int getClipboard();

    void beginOperation();

    void setAutoUpdate(boolean a0);

    boolean isR1C1();

    int getPrefs();

    boolean hasOption(int a0);

    int getStyle();

    java.awt.Color getBackground(int a0);

    emo.doors.undo.Change refreshRows(int a0, int a1, int a2);

    void putCell(int a0, int a1, app.calc.cell.FormulaCell a2);

    emo.doors.undo.UndoableChange mergeCells(int a0, int a1, int a2, int a3, boolean a4, boolean a5, int a6);

    app.sheet.edit.view.SheetData[] getViewData();

    void invalidate(long a0);

    emo.doors.undo.Change setTabColor(java.awt.Color a0, int a1);

    void setProperty(int a0, int a1, Object a2, int a3);

    boolean isSet(int a0);

    void clearRange(int a0, int a1, int a2, int a3);

    int getRowHeight();

    int getColumnWidth();

    void refresh();

    emo.doors.undo.Change clearCells(int a0, int a1, int a2, int a3, Object a4, int a5);

    void setItem(int a0, int a1, app.hyperlink.AreaLink a2);
}
