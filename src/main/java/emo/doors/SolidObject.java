package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * The class type of SolidObject.
 */
public class SolidObject extends ISolidObject {
    public void notifySheet(Object value, int n1, int n2) {
    }
}
