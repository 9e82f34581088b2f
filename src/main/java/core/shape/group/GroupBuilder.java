package core.shape.group;

import emo.interfaces.graphics.ISolidObject;
import emo.doors.CellData;

/**
 * Builds a group of drawing objects out of its children.
 */
public class GroupBuilder extends ISolidObject {

    private final CellData cellData;

    public GroupBuilder(CellData cellData, int size) {
        this.cellData = cellData;
        setObjects(new ISolidObject[size]);
    }

    /** Puts the children into the group, starting at index from. */
    public void setChildren(ISolidObject[] children, int from) {
        ISolidObject[] objects = getObjects();
        for (int i = 0; children != null && i < children.length && from + i < objects.length; i++) {
            objects[from + i] = children[i];
        }
        setObjects(objects);
    }
}
