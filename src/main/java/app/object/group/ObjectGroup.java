package app.object.group;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class object group used by the sheet program.
 */
public class ObjectGroup {
    public ObjectGroup() {
    }

    public ObjectGroup(CellData cellData, int n) {
    }

    public void getObjects() {
    }

    public void setObjects(ISolidObject[] iSolidObjects, int n) {
    }
}
