/*
 * Declares the sheet model's accessors (workbook, document, rows, columns, cells, selection,
 * validations) as abstract members, and builds every other member as a default on top of them.
 * getCellSheet and getSheetView return this sheet cast when its class is of that type, else null.
 * getAppContext and getContentStore go through getDocument and give null without a document;
 * comment and object removal go through getObjectLayer. Most mutating defaults do nothing or
 * return a new empty Change, so a sheet that must act overrides them.
 */
package app.core.sheet;

import app.calc.cell.FormulaCell;
import app.cell.comment.DocFlags;
import app.core.model.EditContext;
import app.model.sheet.Formula;
import app.model.sheet.SheetView;
import app.model.sheet.Workbook;
import app.paste.PasteOptionsPopup;
import app.persist.CellStore;
import app.style.CellStyle;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Locale;
import java.util.Vector;

/**
 * A sheet as the comment, clipboard and validation code see it. It is the sheet model under
 * another name: {@code app.model.sheet.SheetModel} is meant to extend it, so every sheet model
 * is a Sheet. The abstract members are those of the sheet model; the default members are the
 * few the sheet model has no member for, written over the abstract ones.
 */
public interface Sheet {

    // members the sheet model declares with the same signatures

    Workbook getWorkbook();

    Workbook getBook();

    Workbook getBookModel();

    DocumentModel getBinder();

    DocumentModel getDocument();

    int getId();

    int getIndex();

    boolean isChartSheet();

    boolean isProtected();

    int getProtectFlags();

    boolean isFormulaView();

    boolean isRightToLeft();

    int getColumnCount(int row);

    int getRowLength(int row);

    int getLastRow();

    int getMaxRow();

    int getMaxColumn();

    boolean isRowHidden(int row);

    boolean isColumnHidden(int col);

    int getRowHeight(int row);

    int getColumnWidth(int col);

    int getStoredRowHeight(int row, boolean includeHidden);

    void setRowHeight(int row, int height, boolean custom);

    void setColumnWidth(int col, int width, boolean custom);

    int getSheetWidth();

    int getSheetHeight();

    int getZoom();

    CellData getCell(int row, int col);

    Formula getValue(int row, int col);

    Object getCellValue(int row, int col);

    CellStyle getCellStyle(int row, int col);

    int getStyleId(int row, int col);

    CellRange getMergedRange(int row, int col);

    DocFlags getObjectLayer();

    int getActiveRow();

    int getActiveColumn();

    int[] getActiveCell();

    Vector getSelectedRanges();

    int getSelectionStart();

    int getSelectionEnd();

    Vector getValidations();

    void setValidations(Vector validations);

    // members only callers of Sheet use

    /** The cell sheet behind this sheet (this sheet when it is one). */
    default emo.doors.CellSheet getCellSheet() {
        Object self = this;
        // Gives this sheet only when its class is also a CellSheet; otherwise null, which callers
        // must handle.
        return self instanceof emo.doors.CellSheet ? (emo.doors.CellSheet) self : null;
    }

    /** Selects rows startRow..endRow; gives the change. */
    default Change selectRows(int startRow, int endRow, boolean whole, int flags) {
        // Selects nothing by default; the returned Change is new and empty, so there is nothing to
        // undo.
        return new Change();
    }

    default void setStyle(int row, int col, CellStyle style, int flags) {
        // Goes through applyStyle, so a class that overrides applyStyle changes setStyle too; with
        // both left as defaults nothing is styled.
        applyStyle(row, col, style, flags);
    }

    default void importLayout(String layout) {
    }

    default void setHyperlink(int row, int col, app.common.link.Hyperlink link, int flags) {
    }

    default AppContext getAppContext() {
        DocumentModel doc = getDocument();
        // Without a document the result is null rather than an exception.
        return doc == null ? null : doc.getAppContext();
    }

    /** The sheet's model (the sheet itself when it is one). */
    default app.model.sheet.SheetModel getSheetView() {
        Object self = this;
        // Same pattern as getCellSheet: this sheet when its class is a SheetModel, otherwise null.
        return self instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) self : null;
    }

    default Locale getLocale() {
        // The JVM's default locale, whatever language the document uses.
        return Locale.getDefault();
    }

    /** The cell store of the sheet's contents (its document's store). */
    default CellStore getContentStore() {
        DocumentModel doc = getDocument();
        // Null when the sheet has no document; otherwise whatever store the document hands out.
        return doc == null ? null : doc.getCellStore();
    }

    default Vector getDataRanges() {
        // A fresh empty Vector each call, so anything added to it is not kept by the sheet.
        return new Vector();
    }

    default void setDataRanges(Vector ranges) {
    }

    default Change removeDataRanges(int row1, int col1, int row2, int col2, boolean undoable) {
        return new Change();
    }

    default Change removeComments(int row, int col, int rowCount, int colCount) {
        DocFlags layer = getObjectLayer();
        if (layer != null) {
            // Walks the rectangle cell by cell: row 2, col 1 with 2 rows and 3 columns clears
            // (2,1) through (3,3), six cells. A count of zero or less clears nothing.
            for (int r = row; r < row + rowCount; r++) {
                for (int c = col; c < col + colCount; c++) {
                    layer.removeComment(r, c);
                }
            }
        }
        // The removals are not recorded in the returned Change, which is new and empty.
        return new Change();
    }

    default Change removeObjects(int row, int col, int rowCount, int colCount) {
        DocFlags layer = getObjectLayer();
        if (layer != null) {
            // getObjects takes inclusive last row and column, hence the minus one: row 4 with a
            // row count of 3 asks for rows 4 to 6. Each object found is cast to ISolidObject
            // before removal.
            for (Object o : layer.getObjects(row, row + rowCount - 1, col, col + colCount - 1, true)) {
                layer.removeObject((ISolidObject) o, 0);
            }
        }
        return new Change();
    }

    default ISolidObject getCommentObject(int row, int col) {
        DocFlags layer = getObjectLayer();
        // Looks up the cell's comment number in the object layer and returns the object with that
        // number; no layer gives null.
        return layer == null ? null : layer.getObject(layer.getCommentNumber(row, col));
    }

    default DocFlags getObjectVector() {
        return getObjectLayer();
    }

    default CellEntry getCellEntry(int row, int col) {
        CellData cell = getCell(row, col);
        // Wraps the cell in a new CellEntry on each call; null when there is no cell data.
        return cell == null ? null : new CellEntry(cell);
    }

    default void putEntry(int row, int col, CellEntry entry, int flags) {
    }

    default void updateCellHeight(int row, int col, CellEntry entry, int flags) {
    }

    default void resizeRow(int row, int height, boolean custom, int flags) {
        // The flags are dropped; only the height and the custom mark reach setRowHeight.
        setRowHeight(row, height, custom);
    }

    default boolean hasCustomHeight(int row) {
        // True when the height stored for the row (asked with includeHidden false) differs from
        // the height getRowHeight reports.
        return getStoredRowHeight(row, false) != getRowHeight(row);
    }

    default Change mergeCells(int row1, int col1, int row2, int col2, boolean across, boolean center, int flags) {
        return new Change();
    }

    default void clearCell(int row, int col, Object flags) {
    }

    default void applyStyle(int row, int col, CellStyle style, int flags) {
    }

    default void setValue(int row, int col, Object value, int flags) {
    }

    default void setValue(int row, int col, FormulaCell value, int flags) {
        // The cast to Object selects the Object overload; without it the call would resolve to
        // this same method and recurse until the stack overflows.
        setValue(row, col, (Object) value, flags);
    }

    default boolean hasArrayFormula(int row1, int col1, int row2, int col2, boolean any) {
        return false;
    }

    default void refreshArea(int row1, int col1, int row2, int col2, int flags) {
    }

    default void setModified(long flags) {
    }

    default int getTableStyleId() {
        return 0;
    }

    default String exportLayout(String key) {
        // Gives the key back unchanged.
        return key;
    }

    default boolean isCommentsHidden() {
        return false;
    }

    default boolean isIndicatorsHidden() {
        return false;
    }

    // the text editor of a cell being edited

    default int getEditorType() {
        return 0;
    }

    default EditContext getEditContext() {
        // No edit context by default, so callers must allow null.
        return null;
    }

    default Object getEditCore() {
        return null;
    }

    default int getEditRow() {
        // Without an editor of its own, the edit position is the active cell.
        return getActiveRow();
    }

    default int getEditColumn() {
        return getActiveColumn();
    }

    default int getEditingIndex() {
        // The sheet's own index stands for the index being edited.
        return getIndex();
    }

    default boolean isPastePending() {
        return false;
    }

    default void setPastePending(boolean pending) {
    }

    default PasteOptionsPopup findPasteOptionsPopup(AppContext context) {
        return null;
    }

    default PasteOptionsPopup getPasteOptionsPopup(AppContext context) {
        // Both popup lookups end in findPasteOptionsPopup, so overriding that one method covers
        // both.
        return findPasteOptionsPopup(context);
    }

    // screen geometry

    default float getZoomX() {
        // getZoom is a percentage: 150 gives 1.5f, and the float divisor keeps fractions such as
        // 0.75 for 75. Both axes use the same factor.
        return getZoom() / 100f;
    }

    default float getZoomY() {
        return getZoom() / 100f;
    }

    default Rectangle getVisibleRect() {
        // The whole sheet from the origin, sized by getSheetWidth and getSheetHeight.
        return new Rectangle(0, 0, getSheetWidth(), getSheetHeight());
    }

    default Point getLocationOnScreen() {
        return new Point(0, 0);
    }

    default boolean isShowing() {
        // Not on screen by default: the location is (0,0) and the sheet reports itself as not
        // showing.
        return false;
    }
}
