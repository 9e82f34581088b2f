package app.common;

import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a selection of drawing objects down to the controls (form buttons, boxes ...), the
 * objects of type 10.
 */
public class ObjectFilter {

    public static ISolidObject[] filter(ISolidObject[] objects) {
        List<ISolidObject> out = new ArrayList<>();
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o != null && o.getObjectType() == 10) {
                    out.add(o);
                }
            }
        }
        return out.toArray(new ISolidObject[0]);
    }
}
