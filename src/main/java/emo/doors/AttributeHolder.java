package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * A drawing object that carries a key/value attribute array.
 */
public class AttributeHolder extends ISolidObject {

    private short[] attributes;

    public short[] getAttributes() {
        return attributes;
    }

    public void setAttributes(short[] attributes) {
        this.attributes = attributes;
    }
}
