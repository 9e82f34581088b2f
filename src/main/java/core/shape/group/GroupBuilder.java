package core.shape.group;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

/**
 * Builds a group of drawing objects out of its children.
 */
public class GroupBuilder extends ISolidObject {
    private final CellData cellData;
    private final ISolidObject[] children;

    public GroupBuilder(CellData cellData, int size) {
        this.cellData = cellData;
        this.children = new ISolidObject[size];
    }

    /** Puts the children into the group, starting at index from. */
    public void setChildren(ISolidObject[] parts, int from) {
        for (int i = 0; parts != null && i < parts.length && from + i < children.length; i++) {
            children[from + i] = parts[i];
        }
    }

    @Override
    public ISolidObject[] getObjects() {
        return children;
    }

    public CellData getCellData() {
        return cellData;
    }
}
