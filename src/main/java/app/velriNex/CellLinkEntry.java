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

    public CellLinkEntry(CellLinkManager cellLinkManager, int n) {
        this.cellLinkManager = cellLinkManager;
        this.column = n;
    }

    public CellLinkEntry(int n, int n2, ObjectValue objectValue, CellLinkManager cellLinkManager) {
        this.column = n;
        this.row = n2;
        this.object = objectValue;
        this.cellLinkManager = cellLinkManager;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public void setColumn(int n) {
        this.column = n;
    }

    public void setRow(int n) {
        this.row = n;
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
