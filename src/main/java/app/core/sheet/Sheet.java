package app.core.sheet;

import app.common.link.Hyperlink;
import app.core.model.EditContext;
import app.editor.model.text.DocumentModel;
import app.model.sheet.SheetView;
import app.paste.PasteOptionsPopup;
import app.persist.CellStore;
import app.style.CellStyle;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Sheet.
 */
public class Sheet {

    private Object workbook;
    private Object binder;
    private SheetView sheetView;
    private Vector dataRanges;
    private CellStore contentStore;
    private DocumentModel document;
    private boolean chartSheet;
    private int id;
    private Object book;
    private int index;
    private Object objectLayer;
    private int sheetWidth;
    private boolean protectedValue;
    private int protectFlags;
    private boolean formulaView;
    private boolean rightToLeft;
    private Object objectVector;
    private Rectangle visibleRect;
    private int zoomX;
    private int zoomY;
    private Object bookModel;
    private int activeRow;
    private int activeColumn;
    private AppContext appContext;
    private int editorType;
    private EditContext editContext;
    private float zoom;
    private Point locationOnScreen;
    private int editRow;
    private int editColumn;
    private Object locale;
    private int maxRow;
    private int maxColumn;
    private int tableStyleId;
    private int lastRow;
    private Vector validations;
    private Object selectedRanges;
    private Object activeCell;
    private int editingIndex;
    private long modified;
    private boolean commentsHidden;
    private boolean indicatorsHidden;
    private float sheetHeight;
    private boolean pastePending;
    private long selectionStart;
    private int selectionEnd;
    private boolean showing;
    private Object editCore;

    public Object getWorkbook() {
        return workbook;
    }

    public Object getBinder() {
        return binder;
    }

    public SheetView getSheetView() {
        return sheetView;
    }

    public Vector getDataRanges() {
        return dataRanges;
    }

    public CellStore getContentStore() {
        return contentStore;
    }

    public DocumentModel getDocument() {
        return document;
    }

    public boolean isChartSheet() {
        return chartSheet;
    }

    public int getId() {
        return id;
    }

    public int getColumnCount(int i) {
        return 0;
    }

    public Object getBook() {
        return book;
    }

    public int getIndex() {
        return index;
    }

    public boolean isRowHidden(int i) {
        return false;
    }

    public Object getObjectLayer() {
        return objectLayer;
    }

    public Object mergeCells(int i, int i2, int i3, int i4, boolean flag, boolean flag2, int i5) {
        return null;
    }

    public int getSheetWidth() {
        return sheetWidth;
    }

    public boolean isProtected() {
        return protectedValue;
    }

    public int getProtectFlags() {
        return protectFlags;
    }

    public boolean isColumnHidden(int i) {
        return false;
    }

    public CellStyle getCellStyle(int i, int i2) {
        return null;
    }

    public boolean isFormulaView() {
        return formulaView;
    }

    public CellEntry getCellEntry(int i, int i2) {
        return null;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public Object getObjectVector() {
        return objectVector;
    }

    public Rectangle getVisibleRect() {
        return visibleRect;
    }

    public int getZoomX() {
        return zoomX;
    }

    public int getZoomY() {
        return zoomY;
    }

    public CellData getCell(int i, int i2) {
        return null;
    }

    public int getStyleId(int i, int i2) {
        return 0;
    }

    public void putEntry(int i, int i2, CellEntry cellEntry, int i3) {
    }

    public ISolidObject getCommentObject(int i, int i2) {
        return null;
    }

    public CellRange getMergedRange(int i, int i2) {
        return null;
    }

    public Object getBookModel() {
        return bookModel;
    }

    public int getActiveRow() {
        return activeRow;
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public int getEditorType() {
        return editorType;
    }

    public EditContext getEditContext() {
        return editContext;
    }

    public float getZoom() {
        return zoom;
    }

    public Point getLocationOnScreen() {
        return locationOnScreen;
    }

    public int getEditRow() {
        return editRow;
    }

    public int getEditColumn() {
        return editColumn;
    }

    public Object getLocale() {
        return locale;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public int getMaxColumn() {
        return maxColumn;
    }

    public int getRowHeight(int i) {
        return 0;
    }

    public int getColumnWidth(int i) {
        return 0;
    }

    public int getTableStyleId() {
        return tableStyleId;
    }

    public void clearCell(int i, int i2, Object value) {
    }

    public void applyStyle(int i, int i2, CellStyle cellStyle, int i3) {
    }

    public void setValue(int i, int i2, Object value, int i3) {
    }

    public void setHyperlink(int i, int i2, Hyperlink hyperlink, int i3) {
    }

    public boolean hasArrayFormula(int i, int i2, int i3, int i4, boolean flag) {
        return false;
    }

    public Object getValue(int i, int i2) {
        return null;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getRowLength(int i) {
        return 0;
    }

    public Vector getValidations() {
        return validations;
    }

    public void setValidations(Vector vector) {
        this.validations = vector;
    }

    public Object getSelectedRanges() {
        return selectedRanges;
    }

    public Object getActiveCell() {
        return activeCell;
    }

    public void setDataRanges(Object value) {
        this.dataRanges = value;
    }

    public Object removeDataRanges(int i, int i2, int i3, int i4, boolean flag) {
        return null;
    }

    public void refreshArea(int i, int i2, int i3, int i4, int i5) {
    }

    public boolean hasCustomHeight(int i) {
        return false;
    }

    public int getStoredRowHeight(int i, boolean flag) {
        return 0;
    }

    public void resizeRow(int i, int i2, boolean flag, int i3) {
    }

    public int getEditingIndex() {
        return editingIndex;
    }

    public Object removeComments(int i, int i2, int i3, int i4) {
        return null;
    }

    public Object removeObjects(int i, int i2, int i3, int i4) {
        return null;
    }

    public void setModified(long l) {
        this.modified = l;
    }

    public boolean isCommentsHidden() {
        return commentsHidden;
    }

    public boolean isIndicatorsHidden() {
        return indicatorsHidden;
    }

    public float getSheetHeight() {
        return sheetHeight;
    }

    public boolean isPastePending() {
        return pastePending;
    }

    public long getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public void setPastePending(boolean flag) {
        this.pastePending = flag;
    }

    public PasteOptionsPopup findPasteOptionsPopup(AppContext appContext) {
        return null;
    }

    public PasteOptionsPopup getPasteOptionsPopup(AppContext appContext) {
        return null;
    }

    public boolean isShowing() {
        return showing;
    }

    public Object getEditCore() {
        return editCore;
    }
}
