package emo.doors;

/**
 * The copyable object of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface CopyableObject {
    default Object clone() {
        return null;
    }

    default CellAttribute clone(CellData cellData1, int n1, CellData cellData2, int n2, int n3) {
        return null;
    }

    /** Copy made for a paste from one sheet into another. */
    default CellAttribute clone(app.model.sheet.SheetModel from, int n1, app.model.sheet.SheetModel to, int n2, int n3) {
        return clone((CellData) null, n1, (CellData) null, n2, n3);
    }
}
