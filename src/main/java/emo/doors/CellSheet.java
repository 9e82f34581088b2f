package emo.doors;

import emo.interfaces.graphics.ISolidObject;

/**
 * The cell sheet of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellSheet {
    private app.model.sheet.Workbook parentBook;

    public app.model.sheet.Workbook getParentBook() {
        return parentBook;
    }

    public void replaceObject(int type, int index, ISolidObject iSolidObject) {
    }
}
