package app.object.group;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class object group used by the sheet program.
 */
public class ObjectGroup extends ISolidObject {
    CellData cellData;

    public ObjectGroup() {
    }

    public ObjectGroup(CellData cellData, int n) {
        this.cellData = cellData;
    }

    public void getObjects() {
    }

    public void setObjects(ISolidObject[] iSolidObjects, int n) {
    }
}
