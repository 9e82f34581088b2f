/*
 * A cell link record: the column and row of a linked cell plus its object and manager, read back
 * through getters and moved by setColumn and setRow. The constructors fill cellLinkManager, while
 * setManager fills the separate manager field, so the two can differ.
 */
package app.velriNex;

import app.model.object.ObjectValue;

/**
 * Class cell link entry used by the sheet program.
 */
public class CellLinkEntry {
    int column;
    int row;
    int objectId;
    ObjectValue object;
    int controlType;
    CellLinkManager cellLinkManager;
    CellLinkManager manager;

    public CellLinkEntry() {
    }

    /**
     * The int argument becomes the column; row stays 0 until setRow is called.
     */
    public CellLinkEntry(CellLinkManager cellLinkManager, int n) {
        this.cellLinkManager = cellLinkManager;
        this.column = n;
    }

    /**
     * objectId and controlType are not set here and keep 0.
     */
    public CellLinkEntry(int column, int row, ObjectValue object, CellLinkManager cellLinkManager) {
        this.column = column;
        this.row = row;
        this.object = object;
        this.cellLinkManager = cellLinkManager;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Only the position changes; the object and managers stay, so a shifted link keeps its
     * control.
     */
    public void setColumn(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getObjectId() {
        return objectId;
    }

    public void dispose() {
    }

    public ObjectValue getObject() {
        return object;
    }

    public void setManager(CellLinkManager cellLinkManager) {
        this.manager = cellLinkManager;
    }

    public int getControlType() {
        return controlType;
    }

    public int toStoredValue() {
        return 0;
    }

    public void release() {
    }
}
