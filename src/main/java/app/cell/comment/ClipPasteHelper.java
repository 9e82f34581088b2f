package app.cell.comment;

import app.model.sheet.Workbook;
import emo.interfaces.graphics.ISolidObject;

/**
 * Clip paste helper.
 */
public class ClipPasteHelper {

    private Object sheet;
    private Workbook workbook;
    private Object tempComment;
    private ISolidObject[] commentSelection;
    private int[] usedRange;
    private String currentObjects;
    private boolean autoShape;
    private boolean active;
    private String layers;
    private Object hideTracker;

    public Object getSheet() {
        return sheet;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public void setTempComment(Object value) {
        this.tempComment = value;
    }

    public Object getTempComment() {
        return tempComment;
    }

    public ISolidObject[] getCommentSelection() {
        return commentSelection;
    }

    public int[] getUsedRange() {
        return usedRange;
    }

    public Object removeObject(ISolidObject iSolidObject, int i) {
        return null;
    }

    public Object insertObject(int i, ISolidObject iSolidObject, int i2, boolean flag) {
        return null;
    }

    public Object nextObjectId() {
        return null;
    }

    public void attachObject(ISolidObject iSolidObject) {
    }

    public ISolidObject getObject(int i) {
        return null;
    }

    public void registerMediator(CellCommentMediator cellCommentMediator, boolean flag) {
    }

    public void showTempComment(ISolidObject iSolidObject, boolean flag) {
    }

    public String getCurrentObjects() {
        return currentObjects;
    }

    public int getLayer(ISolidObject iSolidObject) {
        return 0;
    }

    public int insertAt(int i) {
        return 0;
    }

    public int removeAt(int i) {
        return 0;
    }

    public boolean hasAutoShape() {
        return autoShape;
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }

    public Object resolveCommentId(int i, int i2, int i3) {
        return null;
    }

    public String getLayers() {
        return layers;
    }

    public Object getHideTracker() {
        return hideTracker;
    }
}
