package app.draw.group;

import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing object that groups other objects: it holds its members in drawing order.
 */
public class GroupShape extends ISolidObject {

    private final List<ISolidObject> members = new ArrayList<>();

    public void addObject(ISolidObject object) {
        members.add(object);
    }

    public void removeObject(ISolidObject object) {
        members.remove(object);
    }

    /** The members of the group. */
    public ISolidObject[] getObjects() {
        return members.toArray(new ISolidObject[0]);
    }

    @Override
    public boolean isGroup() {
        return true;
    }
}
