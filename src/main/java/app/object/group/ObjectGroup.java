/*
 * A solid object that groups others as an embedded object, holding its child array and its cell
 * data.
 */
package app.object.group;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class object group used by the sheet program.
 */
public class ObjectGroup extends ISolidObject implements app.graphics.group.EmbeddedObject {
    ISolidObject[] objects;
    CellData cellData;

    public ObjectGroup() {
    }

    /**
     * Only cellData is stored. n is not kept, and objects stays null.
     */
    public ObjectGroup(CellData cellData, int n) {
        this.cellData = cellData;
    }

    /**
     * Gives the array itself, not a copy.
     */
    public ISolidObject[] getObjects() {
        return objects;
    }

    public void setObjects(ISolidObject[] iSolidObjects, int n) {
    }
}
