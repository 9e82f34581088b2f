/*
 * Describes a block of cells taking part in a copy, cut or paste, and pastes a clip onto it. Only
 * getStartRow is abstract. Every other method has a default that answers null, 0 or false, or does
 * nothing, so an implementer reports only what it overrides. The defaults of getDocumentKey,
 * getIndex and getDataBinder are derived from getSheetId, getSheetIndex and getWorkbook.
 */
package app.model.sheet;

/**
 * The Assistant of the spreadsheet model.
 */
public interface Assistant extends app.model.assist.AssistantInterface {
    /** Moves the clip's cells onto this block (CellPasteHelper.createPasteAction) and returns the change. */
    default emo.doors.undo.Change paste(emo.system.link.ClipItem clip, byte pasteType) {
        // Passes this block as the target, together with the clip and paste type; the change comes
        // straight from the helper.
        return app.clip.paste.CellPasteHelper.createPasteAction(clip, this, pasteType);
    }


    default app.model.sheet.Workbook getWorkbook() {
        return null;
    }

    default app.model.sheet.SheetModel getSheetModel() {
        return null;
    }

    default app.model.sheet.SheetModel getSheet() {
        return null;
    }

    /**
     * The single abstract method: every implementer must supply it, even one that overrides
     * nothing else.
     */
    int getStartRow();

    default int getStartColumn() {
        // getStartColumn, getStartCol, getCol and getColumn each default to 0 on their own. None
        // forwards to another, so an implementer must override each one its callers use.
        return 0;
    }

    default int getRowCount() {
        return 0;
    }

    default String getSheetName() {
        return null;
    }

    default int getColumnCount() {
        // getColumnCount and getColCount are likewise independent defaults; overriding one leaves
        // the other at 0.
        return 0;
    }

    default int getBookKey() {
        return 0;
    }

    default int getDocumentId() {
        return 0;
    }

    default int getSheetIndex() {
        return 0;
    }

    default app.model.sheet.Workbook getBook() {
        return null;
    }

    default String validate(byte flags) {
        // Null is the default answer for this check and for check(byte) below.
        return null;
    }

    default int getRow() {
        return 0;
    }

    default String getSheetId() {
        return null;
    }

    default int getSheetKey() {
        return 0;
    }

    default emo.doors.CellData getCell(Object binder, int row, int col) {
        // Defaults to null, as do getCellAt and getSourceCell, so callers must be ready for a
        // missing cell.
        return null;
    }

    default int getBookId() {
        return 0;
    }

    default int getColumn() {
        return 0;
    }

    default String getAddress() {
        return null;
    }

    default boolean isWholeSheet() {
        return false;
    }

    default int getColCount() {
        return 0;
    }

    default boolean isValuesOnly() {
        return false;
    }

    default String getPath() {
        return null;
    }

    default app.model.assist.AssistantInterface[] getObjectData() {
        return null;
    }

    /** The cell ranges of the block, or null when it has none. */
    default emo.doors.CellRange[] getRegions() {
        return null;
    }

    default int getCol() {
        return 0;
    }

    /** The document the block belongs to, as the id of its workbook (RegionData keeps it as getSheetId). */
    default String getDocumentKey() {
        // Overriding getSheetId changes this result too; an assistant with no sheet id gives null.
        return getSheetId();
    }

    /**
     * Like every setter here, this default does nothing. A value set on an assistant that does not
     * override it is dropped, and its getter keeps its default.
     */
    default void setContentSnapshot(Object contentSnapshot) {
    }

    /** The index of the sheet the range is on (as getSheetIndex). */
    default int getIndex() {
        // For example, an assistant whose getSheetIndex returns 2 answers 2 here unless it
        // overrides getIndex.
        return getSheetIndex();
    }

    default int getBookIndex() {
        return 0;
    }

    default void setEdit(Object edit) {
    }

    default int getRowExtent() {
        return 0;
    }

    default int getColumnExtent() {
        return 0;
    }

    default int getPasteContext() {
        return 0;
    }

    default int getStartCol() {
        return 0;
    }

    default int getHostId() {
        return 0;
    }

    default boolean isCutOperation() {
        return false;
    }

    default void setSnapshot(Object snapshot) {
    }

    default emo.doors.CellData getCellAt(Object binder, int row, int col) {
        return null;
    }

    default boolean isEntireSheet() {
        return false;
    }

    default boolean hasFormula() {
        return false;
    }

    default boolean isEmpty() {
        // Defaults to false, so a plain assistant never reports itself empty even though its row
        // and column counts default to 0.
        return false;
    }

    default boolean isAbsolute() {
        return false;
    }

    default void cacheSource(Object source) {
    }

    default emo.doors.CellData getSourceCell(Object binder, int row, int col) {
        return null;
    }

    /** The sheet the clip was taken from, or null when it is not known. */
    default SheetModel getOwnerSheet() {
        return null;
    }

    default boolean isWorking() {
        return false;
    }

    /** Whether the block is locked against pasting or dragging (RegionData.setLocked); false for other blocks. */
    default boolean isLocked() {
        return false;
    }

    default int getUsedColumnCount() {
        return 0;
    }

    default void mapMatrix(Object matrix) {
    }

    default boolean isCopy() {
        return false;
    }

    default int getMarkData() {
        return 0;
    }

    default boolean isAreaSelection() {
        return false;
    }

    default boolean isShapeContent() {
        return false;
    }

    default String check(byte flags) {
        return null;
    }

    default app.model.sheet.SheetModel getTargetSheet() {
        return null;
    }

    default boolean isMultiArea() {
        return false;
    }

    default emo.doors.CellRange getRange() {
        // getRange defaults to null and getAreaCount to 0, so a block with no override reports no
        // areas.
        return null;
    }

    default String getBinderName() {
        return null;
    }

    default int getAreaCount() {
        return 0;
    }

    default String getBookName() {
        return null;
    }

    default int getRowSpan() {
        return 0;
    }

    default int getColSpan() {
        return 0;
    }

    default boolean isFormatOnly() {
        return false;
    }

    default void setDataBinder(emo.doors.DocumentModel dataBinder) {
    }

    /** The document that holds the assistant's cells: the document of its workbook. */
    default emo.doors.DocumentModel getDataBinder(emo.system.AppContext context) {
        // With the default getWorkbook this is null; the default does not use the context
        // argument.
        app.model.sheet.Workbook book = getWorkbook();
        return book == null ? null : book.getDocument();
    }

    default int getBindRange(emo.system.AppContext appContext) {
        return 0;
    }

    default void setRowOffset(int rowOffset) {
    }

    default void setColumnOffset(int columnOffset) {
    }

    default void setChartCopy(boolean chartCopy) {
    }

    default String getSourceInfo() {
        return null;
    }

    default boolean isCut() {
        return false;
    }

    /**
     * Independent of getRegions; both default to null.
     */
    default emo.doors.CellRange[] getRanges() {
        return null;
    }

    default int getArea() {
        return 0;
    }

    default boolean isExclusive() {
        return false;
    }

    default boolean isRestricted() {
        return false;
    }

    default boolean containsRange(emo.doors.CellRange cellRange, boolean flag) {
        // Defaults to false for every range, so a plain assistant contains nothing.
        return false;
    }

    default boolean isComposite() {
        return false;
    }

    default String getSourceName() {
        return null;
    }

    default int getSourceIndex() {
        return 0;
    }

    default boolean isReusable() {
        return false;
    }

    default void setMarked(boolean marked) {
    }

    default void setStartRow(int startRow) {
    }

    default void setStartColumn(int startColumn) {
    }

    default void setContainsChart(boolean containsChart) {
    }

    default boolean isCopyTextObjects() {
        return false;
    }

    /**
     * Drops the nodes by default, like the other setters.
     */
    default void setTextObjectNodes(app.model.assist.AssistantInterface[] textObjectNodes) {
    }
}
