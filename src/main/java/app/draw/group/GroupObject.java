package app.draw.group;

import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of drawing objects being pasted: its direct members (which may be groups), all its
 * objects at any depth, and the location point it was copied at (cleared when it is pasted at
 * a new place).
 */
public class GroupObject extends GroupShape {

    private float[] locationPoint;

    /** The members of the group and of the groups inside it, depth first. */
    @Override
    public ISolidObject[] getObjects() {
        List<ISolidObject> all = new ArrayList<>();
        for (ISolidObject o : super.getObjects()) {
            all.add(o);
            if (o instanceof GroupShape) {
                addMembers(all, (GroupShape) o);
            }
        }
        return all.toArray(new ISolidObject[0]);
    }

    private static void addMembers(List<ISolidObject> all, GroupShape group) {
        ISolidObject[] members = group instanceof GroupObject
                ? ((GroupObject) group).getDirectChild() : group.getObjects();
        for (ISolidObject c : members) {
            all.add(c);
            if (c instanceof GroupShape) {
                addMembers(all, (GroupShape) c);
            }
        }
    }

    public ISolidObject[] getDirectChild() {
        return super.getObjects();
    }

    public float[] getLocationPoint() {
        return locationPoint;
    }

    public void setLocationPoint(float[] point) {
        this.locationPoint = point;
    }

    public void clearLocationPoint() {
        locationPoint = null;
    }
}
