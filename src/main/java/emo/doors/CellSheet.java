package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * The class type of CellSheet.
 */
public class CellSheet {
    private Object parentBook;

    public Object getParentBook() {
        return parentBook;
    }

    public void replaceObject(int n1, int n2, ISolidObject iSolidObject) {
    }
}
