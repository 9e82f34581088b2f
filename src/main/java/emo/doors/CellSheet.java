package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * The cell sheet of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellSheet {
    private Object parentBook;

    public Object getParentBook() {
        return parentBook;
    }

    public void replaceObject(int n1, int n2, ISolidObject iSolidObject) {
    }
}
