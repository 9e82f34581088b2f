package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * A drawing object with its encoded name.
 */
public class SolidObjectBase extends ISolidObject {

    private short[] nameData;

    public short[] getNameData() {
        return nameData;
    }

    public void setNameData(short[] nameData) {
        this.nameData = nameData;
    }
}
