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
}
