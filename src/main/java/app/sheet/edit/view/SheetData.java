package app.sheet.edit.view;

import app.model.sheet.SheetModel;
import app.sheet.ranges.CellRangeList;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * SheetData of the sheet (app.sheet.edit.view).
 */
public class SheetData {
    private int areaHeight;
    private int originY;
    private int areaWidth;
    private int originX;
    private int activePane;
    private int splitFlags;
    private int splitY;
    private int splitX;
    private int flags;
    private int styleIndex;
    private int index;
    private int tabIndex;
    private SheetModel sheet;
    private int sheetId;
    private boolean selected;
    private boolean active;

    public SheetData() {

    }

    public CellRange getRange(int p0) {
        // GEN
        return null;
    }

    public void setPaneOrigin(int p0, int p1, int p2) {
        // GEN
        
    }

    public void applyRange(int p0, Vector p1) {
        // GEN
        
    }

    public void setSheet(SheetModel p0) {
        this.sheet = p0;
    }

    public int getAreaHeight() {
        return areaHeight;
    }

    public int getOriginY() {
        return originY;
    }

    public int getAreaWidth() {
        return areaWidth;
    }

    public int getOriginX() {
        return originX;
    }

    public void clearPane(int p0) {
        // GEN
        
    }

    public int getTopRow(int p0) {
        // GEN
        return 0;
    }

    public int getLeftColumn(int p0) {
        // GEN
        return 0;
    }

    public int getActivePane() {
        return activePane;
    }

    public Object[] toArray() {
        // GEN
        return null;
    }

    public Vector getSelection(int p0) {
        // GEN
        return null;
    }

    public int getAnchorRow(int p0) {
        // GEN
        return 0;
    }

    public int getAnchorColumn(int p0) {
        // GEN
        return 0;
    }

    public void setSelection(int p0, Vector p1) {
        // GEN
        
    }

    public void setAnchor(int p0, int p1, int p2) {
        // GEN
        
    }

    public void resetPane(int p0) {
        // GEN
        
    }

    public void setPaneExtent(int p0, int p1, int p2) {
        // GEN
        
    }

    public int getSplitFlags() {
        return splitFlags;
    }

    public int getSplitY() {
        return splitY;
    }

    public int getSplitX() {
        return splitX;
    }

    public void setActivePane(int p0) {
        this.activePane = p0;
    }

    public void setSplitFlags(int p0) {
        this.splitFlags = p0;
    }

    public void setSplitCell(int p0, int p1) {
        // GEN
        
    }

    public CellRangeList getAreaRanges(int p0) {
        // GEN
        return null;
    }

    public SheetData bindTo(SheetModel p0) {
        // GEN
        return null;
    }

    public int getFlags() {
        return flags;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setSheetId(int p0) {
        this.sheetId = p0;
    }

    public void setSelected(boolean p0) {
        this.selected = p0;
    }

    public void setActive(boolean p0) {
        this.active = p0;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int p0) {
        this.tabIndex = p0;
    }
}
